/*
 * Keeps an ordered list of InnerCircleMember entries that may contain duplicates. It offers a set
 * difference based on name-and-timestamp equality and two serialized forms that mirror those of
 * InnerCircleMember. The copy constructor copies each entry, while difference shares entries with
 * the source set.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class InnerCircleMemberSet {

    private Vector vMembers;

    public InnerCircleMemberSet() {
        vMembers = new Vector(100);
    }

    public InnerCircleMemberSet(StringSet ssNames) {
        this();

        // All members created from one name set share a single timestamp.
        long iTime = System.currentTimeMillis();
        for (int i = 0; i < ssNames.size(); i++)
            addMulti(new InnerCircleMember(ssNames.elementAt(i), iTime));
    }

    public InnerCircleMemberSet(InnerCircleMemberSet icms) {
        this();

        for (int i = 0; i < icms.size(); i++)
            addMulti(icms.elementAt(i).copy());
    }

    public InnerCircleMemberSet copy() {
        return new InnerCircleMemberSet(this);
    }

    public void addMulti(InnerCircleMember m) {
        vMembers.addElement(m);
    }

    public InnerCircleMember elementAt(int i) {
        return (InnerCircleMember)vMembers.elementAt(i);
    }

    public StringSet getMemberNames() {
        StringSet ss = new StringSet();
        for (int i = 0; i < size(); i++)
            ss.addMulti(elementAt(i).sMemberName);

        return ss;
    }

    public int size() {
        return vMembers.size();
    }

    /**
     * Keeps the entries of this set that icms has no entry matching in both name and timestamp;
     * for example {a@1, b@2} minus {a@1, b@3} gives {b@2}. The cost is the product of the two
     * sizes.
     */
    public InnerCircleMemberSet difference(InnerCircleMemberSet icms) {
        InnerCircleMemberSet icmsD = new InnerCircleMemberSet();
        for (int i = 0; i < size(); i++) {
            if (!icms.contains(elementAt(i)))
                icmsD.addMulti(elementAt(i));
        }
        return icmsD;
    }

    public boolean contains(InnerCircleMember m) {
        for (int i = 0; i < size(); i++) {
            if (m.equals(elementAt(i)))
                return true;
        }
        return false;
    }
    
    /**
     * Writes a count followed by each member, the layout that read expects.
     */
    public void write(DataOutputStream s) throws IOException {
        int c = size();
        s.writeInt(c);
        for (int i = 0; i < c; i++)
            elementAt(i).write(s);
    }
    
    public static InnerCircleMemberSet read(DataInputStream s) throws IOException
    {
        InnerCircleMemberSet icms = new InnerCircleMemberSet();
        int c = s.readInt();
        for (int i = 0; i < c; i++)
            icms.addMulti(InnerCircleMember.read(s));
        return icms;
    }
    
    public void write(VSDataOutputStream s, String sKey) {
        s.writeSetX(sKey);
        for (int i = 0; i < size(); i++) {
            s.writeSet();
            elementAt(i).write(s);
            s.endWriteSet();
        }
        s.endWriteSet();
    }
    /**
     * When the key is absent, a copy of the default is returned, so callers cannot change the
     * shared default through the result.
     */
    public static InnerCircleMemberSet read(VSDataInputStream s, String sKey, InnerCircleMemberSet icmsDefault) throws DLException {
        if (!s.readSetX(sKey))
            return icmsDefault.copy();

        InnerCircleMemberSet ms = new InnerCircleMemberSet();
        for (int i = 0; i < s.size(); i++) {
            s.readSet(i);
            ms.addMulti(InnerCircleMember.read(s));
            s.endReadSet();
        }
        s.endReadSet();

        return ms;
    }
}
