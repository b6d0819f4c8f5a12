package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// A user's buddy list: the buddies in the order they were added.
public class BuddySet {

    private Vector vBuddies;

    public BuddySet() {
        vBuddies = new Vector(10);
    }

    public BuddySet(BuddySet bs) {
        this();

        for (int i = 0; i < bs.size(); i++) {
            Buddy b = bs.elementAt(i);
            addMulti(new Buddy(b.sName, b.sNickName, b.bVIP, b.sRingTone));
        }
    }

    public BuddySet copy() {
        return new BuddySet(this);
    }

    public void addMulti(Buddy b) {
        vBuddies.addElement(b);
    }

    public void remove(Buddy b) {
        vBuddies.removeElement(b);
    }

    public void remove(String sName) {
        int i = findName(sName);
        if (i != -1)
            vBuddies.removeElementAt(i);
    }

    public Buddy elementAt(int i) {
        return (Buddy)vBuddies.elementAt(i);
    }

    public int size() {
        return vBuddies.size();
    }

    public int findName(String sName) {
        for (int i = 0; i < size(); i++) {
            if (elementAt(i).sName.equals(sName))
                return i;
        }
        return -1;
    }

    public Buddy getBuddyWithName(String sName) {
        int i = findName(sName);
        return (i == -1) ? null : elementAt(i);
    }

    public StringSet getNames() {
        StringSet ss = new StringSet();
        for (int i = 0; i < size(); i++)
            ss.addMulti(elementAt(i).sName);

        return ss;
    }

    public StringSet getSpokenNames(Server s) {
        StringSet ss = new StringSet();
        for (int i = 0; i < size(); i++)
            ss.add(elementAt(i).getSpokenNames(s));

        return ss;
    }

    public StringSet getSpelledNames(Server s) {
        StringSet ss = new StringSet();
        for (int i = 0; i < size(); i++)
            ss.add(elementAt(i).getSpelledNames(s));

        return ss;
    }

    // True if sUserName is a VIP buddy, or is in a group that is a VIP buddy.
    public boolean isVIPBuddy(Server s, String sUserName) {
        for (int i = 0; i < size(); i++) {
            Buddy b = elementAt(i);
            if (!b.isVIP())
                continue;
            if (b.sName.equals(sUserName))
                return true;
            Entity e = Entity.getEntity(s, b.sName);
            if (e != null && e.expand().getNames().contains(sUserName))
                return true;
        }
        return false;
    }

    // Same buddies with the same settings in the same order.
    public boolean equals(Object o) {
        BuddySet bs = (BuddySet)o;

        if (size() != bs.size())
            return false;
        for (int i = 0; i < size(); i++) {
            if (!elementAt(i).equals(bs.elementAt(i)))
                return false;
        }
        return true;
    }

    public void write(DataOutputStream s) throws IOException {
        int c = size();
        s.writeInt(c);
        for (int i = 0; i < c; i++)
            elementAt(i).write(s);
    }

    public static BuddySet read(DataInputStream s) throws IOException
    {
        BuddySet bs = new BuddySet();
        int c = s.readInt();
        for (int i = 0; i < c; i++)
            bs.addMulti(Buddy.read(s));
        return bs;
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

    public static BuddySet read(VSDataInputStream s, String sKey, BuddySet bsDefault) throws DLException {
        if (!s.readSetX(sKey))
            return bsDefault.copy();

        BuddySet bs = new BuddySet();
        Buddy bDefault = new Buddy();
        for (int i = 0; i < s.size(); i++) {
            s.readSet(i);
            bs.addMulti(Buddy.read(s, bDefault));
            s.endReadSet();
        }
        s.endReadSet();

        return bs;
    }
}
