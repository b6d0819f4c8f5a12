/*
 * Holds one user's recent calls as an ordered list, oldest first, and reads and writes them in two
 * formats. The binary format is an int count followed by that many calls. The keyed format is a
 * set under a key, with one nested set per call. Reading the keyed format with an absent key falls
 * back to a default list.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class RecentCallSet {
    private Vector vRecentCalls = new Vector();

    public RecentCallSet() {}

    /**
     * Shallow copy: the new set has its own list, but it holds the same RecentCall objects.
     * Removing or adding entries in the copy leaves this set unchanged.
     */
    public RecentCallSet copy() {
        RecentCallSet rcs = new RecentCallSet();
        for (int i = 0; i < size(); ++i)
            rcs.addMulti(elementAt(i));
        return rcs;
    }

    public void addMulti(RecentCall c) {
        vRecentCalls.addElement(c);
    }

    /**
     * Vector.removeElement removes only the first entry equal to c. If no entry matches, the set
     * is unchanged.
     */
    public void remove(RecentCall c) {
        vRecentCalls.removeElement(c);
    }

    public void remove(int i) {
        vRecentCalls.removeElementAt(i);
    }

    public RecentCall elementAt(int i) {
        Debug.assertx(0 <= i && i < size());
        return (RecentCall)vRecentCalls.elementAt(i);
    }

    public int size() {
        return vRecentCalls.size();
    }

    /**
     * Mirrors write(DataOutputStream): reads the leading count, then that many calls in order.
     */
    public static RecentCallSet read(DataInputStream s) throws IOException {
        RecentCallSet rcs = new RecentCallSet();

        int c = s.readInt();
        for (int i = 0; i < c; ++i)
            rcs.addMulti(RecentCall.read(s));
        return rcs;
    }

    public void write(DataOutputStream s) throws IOException {
        int c = size();
        s.writeInt(c);
        for (int i = 0; i < c; ++i)
            elementAt(i).write(s);
    }

    public void write(VSDataOutputStream s, String sKey) {
        s.writeSetX(sKey);
        for (int i = 0; i < size(); ++i) {
            s.writeSet();
            elementAt(i).write(s);
            s.endWriteSet();
        }
        s.endWriteSet();
    }

    /**
     * When sKey is absent, returns a copy of rcsDefault, so the caller can change the result
     * without altering the default.
     */
    public static RecentCallSet read(VSDataInputStream s, String sKey, RecentCallSet rcsDefault) throws DLException {
        if (!s.readSetX(sKey)) return rcsDefault.copy();

        RecentCallSet rcs = new RecentCallSet();
        for (int i = 0; i < s.size(); ++i) {
            s.readSet(i);
            rcs.addMulti(RecentCall.read(s));
            s.endReadSet();
        }
        s.endReadSet();
        return rcs;
    }
}
