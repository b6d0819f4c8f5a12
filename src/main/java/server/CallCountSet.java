/*
 * Holds a list of CallCount records. It serialises them as an int count followed by each record,
 * and can map the caller departments to their site names through the server's group manager.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class CallCountSet {
    private Vector vCallCount = new Vector();
    
    public CallCountSet() {}

    /**
     * Appends as-is; records with the same department pair are not merged.
     */
    public void addMulti(CallCount cs) {
        vCallCount.addElement(cs);
    }

    public void add(CallCountSet ccs) {
        for (int i = 0; i < ccs.size(); i++) {
            addMulti(ccs.elementAt(i));
        }
    }
    
    public CallCount elementAt(int i) {
        DebugX.assertx(0 <= i && i < size());
        return (CallCount) vCallCount.elementAt(i);
    }

    public int size() {
        return vCallCount.size();
    }
    
    /**
     * Looks only at the caller department. Names with no group, or whose group is not a
     * department, are skipped.
     */
    public StringSet getSiteNames(Server s) {
        StringSet ssSites = new StringSet();
        GroupMan gm = s.getGroupMan();
        for (int i = 0; i < size(); i++) {
            Group g = gm.getGroup(elementAt(i).sDeptCaller);
            if (g != null && g.isDepartment()) {
                ssSites.add(g.getSiteName());
            }
        }
        return ssSites;
    }
    
    public static CallCountSet read(DataInputStream s) throws IOException {
        CallCountSet ccs = new CallCountSet();
        // Reads exactly as many records as the leading count. A count of zero or less yields an
        // empty set, because the test is made before each decrement.
        for (int c = s.readInt(); c-- > 0; ) {
            ccs.addMulti(CallCount.read(s));
        }
        return ccs;
    }
    
    /**
     * The count is written first so that read knows how many records follow.
     */
    public void write(DataOutputStream s) throws IOException {
        int c = size();
        s.writeInt(c);
        for (int i = 0; i < c; i++) {
            elementAt(i).write(s);
        }
    }

    
}
