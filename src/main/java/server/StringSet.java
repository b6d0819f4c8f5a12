/*
 * An ordered list of strings, kept in a Vector, that serves as either a set or a multiset
 * depending on which add method callers use. add skips a string already present, using a linear
 * equals search, while addMulti always appends. The set operations, searches and duplicate checks
 * are built on those linear find loops, and fastDifference switches to a Hashtable once the sets
 * are large. The list also converts to and from a counted binary stream and to and from delimited
 * text.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class StringSet
{
    /**
     * Holds only Strings; elementAt casts each element back to String.
     */
    private Vector vStrings;

    public StringSet()
    {
        vStrings = new Vector();
    }
    public StringSet(String s)
    {
        this();
        add(s);
    }
    public StringSet(String sA, String sB)
    {
        this();
        add(sA);
        add(sB);
    }
    public StringSet(String sA, String sB, String sC)
    {
        this();
        add(sA);
        add(sB);
        add(sC);
    }
    public StringSet(String sA, String sB, String sC, String sD)
    {
        this(sA, sB, sC);
        add(sD);
    }
    /**
     * Duplicates in the array are dropped because each element goes through add.
     */
    public StringSet(String[] sa)
    {
        this();
        for (int i = 0; i < sa.length; ++i)
            add(sa[i]);
    }

    /**
     * Returns the backing Vector itself, so changes made through it change this set.
     */
    public Vector getVector() { return vStrings; }

    /**
     * Returns false and leaves the set unchanged when an equal string is already present, so one
     * find scan precedes each append.
     */
    public boolean add(String s)
    {
        if (contains(s))
            return false;
        vStrings.addElement(s);
        return true;
    }
    /**
     * Appends even when the string is already present; copy, read and the delimited parsers rely
     * on this to keep duplicates and order.
     */
    public void addMulti(String s)
    {
        vStrings.addElement(s);
    }
    public boolean addNonEmpty(String s)
    {
        return !s.equals("") && add(s);
    }
    public void addMultiNonEmpty(String s)
    {
        if (!s.equals(""))
            addMulti(s);
    }
    public void insert(String s, int i)
    {
        Debug.assertx(0 <= i && i <= size());
        vStrings.insertElementAt(s, i);
    }
    public void setElementAt(String s, int i)
    {
        Debug.assertx(0 <= i && i <= size());
        vStrings.setElementAt(s, i);
    }
    public void add(StringSet ss)
    {
        for (int i = 0; i < ss.size(); ++i)
            add(ss.elementAt(i));
    }
    public void addMulti(StringSet ss)
    {
        for (int i = 0; i < ss.size(); ++i)
            addMulti(ss.elementAt(i));
    }
    /**
     * Removes only the first equal element, so a multiset keeps any later copies.
     */
    public void remove(String s)
    {
        int i = find(s);
        if (i != -1)
            vStrings.removeElementAt(i);
    }
    public void remove(StringSet ss)
    {
        for (int i = 0; i < ss.size(); ++i)
            remove(ss.elementAt(i));
    }
    public void remove(int i)
    {
        vStrings.removeElementAt(i);
    }

    /**
     * Every equal element is overwritten in place, which can leave the new string present more
     * than once.
     */
    public void replace(String sOld, String sNew)
    {
        for (int i = 0; i < size(); ++i)
        {
            if (elementAt(i).equals(sOld))
                setElementAt(sNew, i);
        }
    }

    /**
     * Uses addMulti, so the copy keeps duplicates and order exactly.
     */
    public StringSet copy()
    {
        StringSet ss = new StringSet();
        ss.addMulti(this);
        return ss;
    }
    public int indexOf(String s)
    {
        return find(s);
    }
    public boolean contains(String s) { return find(s) != -1; }
    public boolean containsIgnoreCase(String s) { return findIgnoreCase(s) != -1; }
    /**
     * Subset test that is true when every string in ss is found here; an empty ss gives true.
     */
    public boolean contains(StringSet ss)
    {
        for (int i = 0; i < ss.size(); ++i)
        {
            if (!contains(ss.elementAt(i)))
                return false;
        }
        return true;
    }
    public boolean containsIgnoreCase(StringSet ss)
    {
        for (int i = 0; i < ss.size(); ++i)
        {
            if (!containsIgnoreCase(ss.elementAt(i)))
                return false;
        }
        return true;
    }
    public String elementAt(int i)
    {
        Debug.assertx(0 <= i && i < size());
        return (String)vStrings.elementAt(i);
    }
    /**
     * The result is built with add, so a string repeated in this set appears once; the order
     * follows this set.
     */
    public StringSet difference(StringSet ss)
    {
        StringSet ssDiff = new StringSet();
        for (int i = 0; i < size(); ++i)
        {
            String s = elementAt(i);
            if (!ss.contains(s))
                ssDiff.add(s);
        }
        return ssDiff;
    }
    public StringSet differenceIgnoreCase(StringSet ss)
    {
        StringSet ssDiff = new StringSet();
        for (int i = 0; i < size(); ++i)
        {
            String s = elementAt(i);
            if (!ss.containsIgnoreCase(s))
                ssDiff.add(s);
        }
        return ssDiff;
    }

    /**
     * For small inputs the nested scan is cheap. For example, sizes 5 and 9 give 45, below 50, so
     * difference is used, while 5 and 10 give 50 and take the hash path. That path adds with
     * addMulti, so repeats in this set stay in the result.
     */
    public StringSet fastDifference(StringSet ss)
    {
        // For large sets, use much faster hash-based algorithm.  Otherwise
        // use simple default algorithm.
        //
        if (size() * ss.size() < 50)
            return difference(ss);

        StringSet ssDiff = new StringSet();
        Hashtable ht = new Hashtable();

        // Add strings in second set to hash table
        //
        for (int j = 0; j < ss.size(); ++j)
            ht.put(ss.elementAt(j), "");

        for (int i = 0; i < size(); ++ i)
        {
            String s = elementAt(i);
            if (ht.get(s) == null)
                ssDiff.addMulti(s);
        }
        return ssDiff;
    }
    /**
     * Same split as fastDifference, but both sides are lowercased through Text before hashing, so
     * matching ignores case while the result keeps this set's original spelling.
     */
    public StringSet fastDifferenceIgnoreCase(StringSet ss)
    {
        // For large sets, use much faster hash-based algorithm.  Otherwise
        // use simple default algorithm.
        //
        if (size() * ss.size() < 50)
            return differenceIgnoreCase(ss);

        StringSet ssDiff = new StringSet();
        Hashtable ht = new Hashtable();

        // Add strings in second set to hash table
        //
        for (int j = 0; j < ss.size(); ++j)
            ht.put(Text.toLowerCase(ss.elementAt(j)), "");

        for (int i = 0; i < size(); ++ i)
        {
            String s = elementAt(i);
            if (ht.get(Text.toLowerCase(s)) == null)
                ssDiff.addMulti(s);
        }
        return ssDiff;
    }

    public int size() { return vStrings.size(); }

    /**
     * Returns the first index whose element equals s, or -1; most lookups in this class come down
     * to this O(n) scan.
     */
    public int find(String s)
    {
        int c = size();
        for (int i = 0; i < c; ++i)
        {
            if (s.equals(elementAt(i)))
                return i;
        }
        return -1;
    }
    public int findIgnoreCase(String s)
    {
        int c = size();
        for (int i = 0; i < c; ++i)
        {
            if (Text.equalsIgnoreCase(s, elementAt(i)))
                return i;
        }
        return -1;
    }
    /**
     * Combines a size check with the subset test in contains, so element order does not matter.
     */
    public boolean isEqual(StringSet ss)
    {
        return size() == ss.size() && contains(ss);
    }
    public boolean equals(Object o)
    {
        return isEqual((StringSet)o);
    }
    /**
     * Picks an index as the current time in milliseconds modulo the size. With a size of 3 and a
     * time ending in ...125, 125 % 3 = 2 selects the third element. An empty set returns "".
     */
    public String chooseRandom()
    {
        if (size() == 0)
            return "";
        if (size() == 1)
            return elementAt(0);
        else
        {
            int iRandom = Math.abs((int)System.currentTimeMillis())%size();
            return elementAt(iRandom);
        }
    }
    /**
     * Joins with commas without escaping, so an element that contains a comma cannot be split back
     * out.
     */
    public String toString()
    {
        String s = "";
        int c = size();
        for (int i = 0; i < c; ++i)
        {
            if (i != 0)
                s += ",";
            s += elementAt(i);
        }
        return s;
    }
    public String[] toArray()
    {
        String[] sa = new String[size()];
        vStrings.copyInto(sa);
        return sa;
    }
    /**
     * Starts from a copy of ss, keeping its order and any duplicates, then appends the elements of
     * this set not already there.
     */
    public StringSet union(StringSet ss)
    {
        StringSet ssU = ss.copy();
        ssU.add(this);
        return ssU;
    }
    /**
     * Walks ss rather than this set, so the result follows the order of ss, with duplicates
     * dropped by add.
     */
    public StringSet intersection(StringSet ss)
    {
        StringSet ssI = new StringSet();
        for (int i = 0; i < ss.size(); ++i)
        {
            if (contains(ss.elementAt(i)))
                ssI.add(ss.elementAt(i));
        }
        return ssI;
    }
    public boolean intersects(StringSet ss)
    {
        for (int i = 0; i < ss.size(); ++i)
        {
            if (contains(ss.elementAt(i)))
                return true;
        }
        return false;
    }
    public void empty() { vStrings.removeAllElements(); }
    public boolean isEmpty() { return size() == 0; }

    public void initCap()
    {
        for (int i = 0; i < size(); ++i)
            setElementAt(initCap(elementAt(i)), i);
    }

    /**
     * Uppercases the first character and lowercases the rest, so "hELLO wORLD" becomes "Hello
     * world".
     */
    public static String initCap(String s)
    {
        if (s.equals(""))
            return "";
        StringBuffer sb = new StringBuffer();
        sb.append(Character.toUpperCase(s.charAt(0)));
        for (int i = 1; i < s.length(); ++i)
            sb.append(Character.toLowerCase(s.charAt(i)));
        return sb.toString();
    }
    public StringSet toLowerCase()
    {
        StringSet ssLower = new StringSet();
        int c = size();
        for (int i = 0; i < c; ++i)
            ssLower.addMulti(elementAt(i).toLowerCase());
        return ssLower;
    }
    public StringSet getTail()
    {
        StringSet ss = new StringSet();
        for (int i = 1; i < size(); ++i)
            ss.addMulti(elementAt(i));
        return ss;
    }

    /**
     * Sorts a copy, passing the copy as its own key set, so this set is left unchanged.
     */
    public StringSet sortCI()
    {
        StringSet ssSorted = copy();
        ssSorted.sortCI(ssSorted);
        return ssSorted;
    }

    public void sort(StringSet ssKeys)
    {
        Text.sort(vStrings, ssKeys);
    }

    public void sortCI(StringSet ssKeys)
    {
        Text.sortCI(vStrings, ssKeys);
    }

    /**
     * An element counts as a duplicate when its first case-insensitive match sits at an earlier
     * index. For ["A","b","a"], index 2 finds index 0, so "a" is collected. Exact repeats are then
     * merged by add.
     */
    public StringSet getDupsCI()
    {
        StringSet ssDups = new StringSet();
        for (int i = 0; i < size(); ++i)
        {
            if (findIgnoreCase(elementAt(i)) != i)
                ssDups.add(elementAt(i));
        }
        return ssDups;
    }

    /**
     * Clamps the bounds to the list, with iEnd exclusive; if iBegin is not below iEnd, the result
     * is empty.
     */
    public StringSet getSubset(int iBegin, int iEnd)
    {
        iBegin = Math.max(iBegin, 0);
        iEnd = Math.min(iEnd, size());
        StringSet ss = new StringSet();
        for (int i = iBegin; i < iEnd; ++i)
            ss.addMulti(elementAt(i));
        return ss;
    }

    /**
     * Format is an int count followed by that many modified-UTF strings; read mirrors it with
     * addMulti, so a round trip keeps duplicates and order.
     */
    public void write(DataOutputStream s) throws IOException
    {
        int c = vStrings.size();
        s.writeInt(c);
        for (int i = 0; i < c; ++i)
            s.writeUTF(elementAt(i));
    }

    public static StringSet read(DataInputStream s) throws IOException
    {
        StringSet ss = new StringSet();
        int c = s.readInt();
        for (int i = 0; i < c; ++i)
            ss.addMulti(s.readUTF());
        return ss;
    }
    public String toDelimited(String sDelimiter)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size(); ++i)
        {
            if (i > 0)
                sb.append(sDelimiter);
            sb.append(elementAt(i));
        }
        return sb.toString();
    }
    /**
     * Splits on each occurrence of the delimiter and keeps empty pieces, so "a,,b" gives
     * ["a","","b"] and "a," gives ["a",""]. An empty input gives an empty set.
     */
    public static StringSet fromDelimited(String s, String sDelimiter)
    {
        StringSet ss = new StringSet();
        if (!s.equals(""))
        {
            int i = 0;
            int j;
            while ((j = s.indexOf(sDelimiter, i)) != -1)
            {
                ss.addMulti(s.substring(i, j));
                i = j + sDelimiter.length();
            }
            ss.addMulti(s.substring(i));
        }
        return ss;
    }
    public static StringSet fromDelimitedTrim(String s, String sDelimiter)
    {
        StringSet ss = fromDelimited(s, sDelimiter);
        StringSet ssTrim = new StringSet();
        for (int i = 0; i < ss.size(); i++)
            ssTrim.addMulti(ss.elementAt(i).trim());
        return ssTrim;
    }

    /**
     * Unlike fromDelimited, it does not special-case empty input, so "" yields a set holding one
     * empty string.
     */
    public static StringSet fromDelimitedMulti(String s, String sDelimiter)
    {
        StringSet ss = new StringSet();
        int i = 0;
        int j;
        while ((j = s.indexOf(sDelimiter, i)) != -1)
        {
            ss.addMulti(s.substring(i, j));
            i = j + sDelimiter.length();
        }
        ss.addMulti(s.substring(i));
        return ss;
    }
}
