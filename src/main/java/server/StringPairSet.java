/*
 * Each pair i sits at index i of both lists, and every insertion goes through addMulti, so the two
 * lists always have the same length. add skips a pair that is already present, found by a linear
 * scan, so each insert costs time in proportion to the set's size.
 */
package server;

public class StringPairSet {

    // A set of String pairs, kept as two parallel string lists.

    public StringSet ssmX;
    public StringSet ssmY;

    public StringPairSet() {
        ssmX = new StringSet();
        ssmY = new StringSet();
    }

    public StringPairSet(StringSet ssX, StringSet ssY) {

        this();

        // Builds the cross product. For example, X values a, b and Y values c, d, e add six pairs,
        // or fewer when input values repeat.
        for (int i = 0; i < ssX.size(); i++)
            for (int j = 0; j < ssY.size(); j++)
                add(ssX.elementAt(i), ssY.elementAt(j));

    }

    public String elementXAt(int i) {
        return ssmX.elementAt(i);
    }        

    public String elementYAt(int i) {
        return ssmY.elementAt(i);
    }        

    /**
     * Appends to both lists without the contains check that add makes, so the same pair can be
     * stored twice.
     */
    public void addMulti(String sX, String sY) {
        ssmX.addMulti(sX);
        ssmY.addMulti(sY);
    }

    public boolean add(String sX, String sY) {
        if (!contains(sX, sY)) {
            addMulti(sX, sY);
            return true;
        } else return false;
    }

    public void add(StringSet ssX, String sY) {
        for (int i = 0; i < ssX.size(); i++)
            add(ssX.elementAt(i), sY);
    }

    public int size() {
        return ssmX.size();
    }

    /**
     * A pair matches only when both strings sit at the same index.
     */
    public boolean contains(String sX, String sY) {
        for (int i = 0; i < ssmX.size(); i++)
            if (sX.equals(elementXAt(i)) && 
                sY.equals(elementYAt(i))) return true;
        return false;
    }

    /**
     * Returns, in this set's order, the pairs not found in sps; neither set is changed.
     */
    public StringPairSet difference(StringPairSet sps) {
        StringPairSet spsDiff = new StringPairSet();
        for (int i = 0; i < size(); i++)
            if (!sps.contains(elementXAt(i), elementYAt(i)))
                spsDiff.add(elementXAt(i), elementYAt(i));
        return spsDiff;
    }

}
