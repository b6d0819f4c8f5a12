package server;

import java.util.Vector;

/**
 * Ordered set in insertion order. Membership uses Party.equals(Party), so two distinct Phone
 * objects on the same line with the same number count as one member.
 */
public class PartySet {
    /**
     * Shared instance. Anything added to it is seen by every holder.
     */
    public static final PartySet psNull = new PartySet();
    private Vector vParties = new Vector(); // set of Party

    // Create empty set.
    public PartySet() {
    }

    // Create singleton set.
    public PartySet(Party p) {
        add(p);
    }

    // Create set containing specified parties.
    public PartySet(PartySet ps) {
        for (int i = 0; i < ps.size(); i++)
            add(ps.elementAt(i));
    }

    // Create set cast from specified user set.
    public PartySet(UserSet us) {
        for (int i = 0; i < us.size(); i++)
            add(us.elementAt(i));
    }

    // Return Vector of parties.
    public Vector getVector() {
        // Returns the backing Vector itself. Adding through it bypasses the duplicate check.
        return vParties;
    }

    // Add party 'p' (unless already present);
    // return true unless already present.
    public boolean add(Party p) {
        if (contains(p))
            return false;
        vParties.addElement(p);
        return true;
    }

    // Add specified parties.
    public void add(PartySet ps) {
        for (int i = 0; i < ps.size(); i++)
            add(ps.elementAt(i));
    }

    // Add parties of specified user set.
    public void add(UserSet us) {
        add(new PartySet(us));
    }

    // Remove specified party.
    public void remove(Party p) {
        // Vector.removeElement matches with equals(Object), not the Party overload that contains()
        // and add() use.
        vParties.removeElement(p);
    }

    // Remove specified parties.
    public void remove(PartySet ps) {
        for (int i = 0; i < ps.size(); i++)
            remove(ps.elementAt(i));
    }

    // Return index of specified party, or -1 if not found.
    public int indexOf(Party p) {
        return vParties.indexOf(p);
    }

    // Return true iff this set contains party 'p'.
    public boolean contains(Party p) {
        // Linear scan, so adding n parties one by one costs O(n²) comparisons.
        for (int i = 0; i < size(); i++)
            if (elementAt(i).equals(p))
                return true;
        return false;
    }

    // Return true iff specified set is a subset of this set.
    public boolean contains(PartySet ps) {
        for (int i = 0; i < ps.size(); i++)
            if (!contains(ps.elementAt(i)))
                return false;
        return true;
    }

    // Return true iff specified set is a subset of this set.
    public boolean contains(UserSet us) {
        for (int i = 0; i < us.size(); i++)
            if (!contains(us.elementAt(i)))
                return false;
        return true;
    }

    // Return party element at specified index.
    public Party elementAt(int i) {
        Debug.assertx(0 <= i && i < size());
        return (Party)vParties.elementAt(i);
    }

    // Set specified element at specified index.
    public void setElementAt(int i, Party p) {
        Debug.assertx(0 <= i && i <= size());
        vParties.setElementAt(p, i);
    }

    // Return number of elements in this set.
    public int size() {
        return vParties.size();
    }

    // Return union of this set with specified set.
    public PartySet union(PartySet ps) {
        // Keeps this set's order, then appends the members of ps not already present.
        PartySet psUnion = new PartySet(this);
        psUnion.add(ps);
        return psUnion;
    }

    // Return union of this set with singleton set.
    public PartySet union(Party p) {
        return union(new PartySet(p));
    }

    // Return intersection this set & specified set.
    public PartySet intersection(PartySet ps) {
        PartySet psI = new PartySet();
        // The result keeps this set's order, not that of ps.
        for (int i = 0; i < size(); i++)
            if (ps.contains(elementAt(i)))
                psI.add(elementAt(i));
        return psI;
    }

    // Return difference between this set and specified set.
    public PartySet difference(PartySet ps) {
        PartySet psD = new PartySet();
        for (int i = 0; i < size(); i++)
            if (!ps.contains(elementAt(i)))
                psD.add(elementAt(i));
        return psD;
    }

    // Return a string describing the set.
    public String toString() {
        // An empty set yields "". Members are separated by single spaces.
        String s = "";
        for (int c = size(), i = 0; i < c; i++) {
            if (i != 0)
                s += " ";
            s += elementAt(i);
        }
        return s;
    }

    // Get a StringSet consisting of names of parties in this set.
    public StringSet getNames() {
        StringSet ssNames = new StringSet();
        for (int c = size(), i = 0; i < c; i++)
            ssNames.add(elementAt(i).getName());
        return ssNames;
    }
}
