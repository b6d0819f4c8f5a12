package util;

import java.util.Comparator;

import vai.Device;
import vai.KeyedPropertySet;
import vai.VAI;
import vai.VAIException;

/***
 Sorting that performs well on most data distributions
 ***/
public class QuickSort {
    private Object[] oa;
    /**
     * The counters accumulate across sort calls, and they include the swaps made by shuffle.
     */
    int n, cExchanges, cComparisons;
    private Comparator c;

    public QuickSort(Object[] oa, Comparator c) {
        this.oa = oa;
        n = oa.length;
        this.c = c;

    }

    public void sort() {
        shuffle();
        // With n of 0 the range is (0, -1), and sort returns at once.
        sort(0, n - 1);
    }

    public int getCountExchanges() {
        return cExchanges;
    }

    public int getCountComparisons() {
        return cComparisons;
    }

    private void shuffle() {
        // do a random assortment of object exchanges to guarantee against pathological conditions
        for (int i = 0; i < n; i++) {
            // Each slot is swapped with a random slot at or after it, which gives every order an
            // equal chance. This keeps sorted input from hitting the worst case of the
            // last-element pivot.
            int iRandom = i + (int) (Math.random() * (n - i));
            exchange(i, iRandom);
        }

    }

    private void sort(int iLeft, int iRight) {
        // if the sort group contains only one element - done
        if (iRight <= iLeft) {
            return;
        }

        // sort the partition 'split down the middle by iRight'
        int i = getPartition(iLeft, iRight);

        // sort the left and right recursively
        sort(iLeft, i - 1);
        sort(i + 1, iRight);
    }

    private int getPartition(int iLeft, int iRight) {
        // iterate "in toward" each value starting from the left and right objects in the partition.
        // Simultaneously iterate in towards the split object -
        // when any of the  objects are in the wrong place according to
        // the split object, exchange them -
        // (from a non-mathematical visualization airplanes exchange places when they cross)"
        int i = iLeft - 1;
        // oa[iRight] is the pivot. j starts on it and is decremented before its first compare.
        int j = iRight;

        for (;;) {
            // iterate from the left up to the first greater-than-split value
            while (isLess(++i, iRight)) {
                ;
            }

            // iterate from the right up to the first less-than-split value (or the left)
            while (isLess(iRight, --j) && j != iLeft) {
                ;
            }

            // stop iterating when j is less than i
            if (i >= j) {
                break;
            }

            // exchange the two current airplanes
            exchange(i, j);
        }

        // exchange the split airplane so it can "see its airport"
        exchange(i, iRight);

        return i;
    }

    // swap two objects
    private void exchange(int i, int j) {
        Object oSwap = oa[i];
        oa[i] = oa[j];
        oa[j] = oSwap;
        cExchanges++;
    }

    // return true if one object is less than another
    private boolean isLess(int iA, int iB) {
        cComparisons++;
        return c.compare(oa[iA], oa[iB]) < 0;
    }

    public static void main(String[] saArgs) {
        VAI vai1 = new VAI();
        try { 
            KeyedPropertySet ps;
            ps = new KeyedPropertySet(vai1);
            ps.putString("MAC Address", "123451234512" );
            ps.putString("Serial No", "123Serial" );
            ps.putString("Label", "123Label" );
            ps.putString( "Site", "s-global" );
            Device d = null;
    
            vai1.open(System.getProperty("vai.host", "192.168.0.2"), "Administrator", "PASSWORD", null);
            d = Device.create(vai1,ps);
        }
        catch( VAIException e ) {
            System.out.println( e.getMessage());
        }
        vai1.close();
    }
}
