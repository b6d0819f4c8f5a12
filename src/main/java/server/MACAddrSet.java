/*
 * Keeps an ordered list of MAC addresses, normally free of duplicates: add skips an address
 * already present, using MACAddr.equals through the Vector's contains. addMulti bypasses that
 * check, and removeDups later drops the extra copies. The binary form is a count then six bytes
 * per address, the same layout as MACAddr.writeArray, and read deduplicates as it loads.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MACAddrSet {

    private Vector vMACAddrs = new Vector();

    public MACAddrSet() {
    }

    public MACAddrSet(MACAddr ma) {
        add(ma);
    }
    
    /**
     * Copies the element references of mas; the MACAddr objects themselves are shared.
     */
    public MACAddrSet(MACAddrSet mas)
    {
        this();
        add(mas);
    }

    /**
     * Returns the live backing Vector, so changes made through it skip the duplicate check.
     */
    public Vector getVector() {
        return vMACAddrs;
    }

    public MACAddrSet copy() {
        return new MACAddrSet(this);
    }

    /** @return true if ma was not already in the set */
    public boolean add(MACAddr ma) {
        if (vMACAddrs.contains(ma))
            return false;
        vMACAddrs.addElement(ma);
        return true;
    }

    /** add ma even if already in the set */
    public void addMulti(MACAddr ma)
    {
        vMACAddrs.addElement(ma);
    }

    public void add(MACAddrSet mas)
    {
        for (int i=0; i<mas.size(); ++i)
            add(mas.elementAt(i));
    }

    public void remove(MACAddr ma) {
        vMACAddrs.removeElement(ma);
    }

    public int indexOf(MACAddr ma)
    {
        return vMACAddrs.indexOf(ma);
    }

    public boolean contains(MACAddr ma)
    {
        return vMACAddrs.contains(ma);
    }

    /** @return true if any were removed */
    public boolean removeDups()
    {
        // Walks from the end so a removal does not shift indices still to be visited; an element
        // goes when an earlier equal one exists, keeping the first, e.g. [A, B, A] loses index 2
        // and becomes [A, B].
        int c = size();
        int i = c;
        while (i-- > 0)
            if (vMACAddrs.indexOf(elementAt(i)) != i)
                vMACAddrs.remove(i);
        return c != size();
    }

    public MACAddr elementAt(int i) {
        Debug.assertx(0 <= i && i < size());
        return (MACAddr) vMACAddrs.elementAt(i);
    }

    public int size() {
        return vMACAddrs.size();
    }

    public void write(DataOutputStream s) throws IOException {
        s.writeInt(size());
        for (int i=0; i<size(); i++)
            elementAt(i).write(s);
    }

    /**
     * Uses add, so repeated addresses in the stream are dropped and the set can end up smaller
     * than the count read.
     */
    public static MACAddrSet read(DataInputStream s) throws IOException {
        MACAddrSet mas = new MACAddrSet();
        int c = s.readInt();
        for (int i=0; i<c; i++)
            mas.add(MACAddr.read(s));
        return mas;
    }

}
