/*
 * Holds the per-user outcome of an alert request and serializes it to data streams. Each result is
 * a user name plus a status code that indexes saStatusStrings. Set collects results in insertion
 * order and writes them as a count followed by each entry, and read rebuilds them in the same
 * order.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class AlertResult {

// fields

    public String sUserName;
    public int iStatusCode;

    // Return codes
    public static final int scAccepted = 0;                // successful return
    public static final int scInvalidUser = 1;
    public static final int scInvalidRecipient = 2;        // recipient is neither an ordinary user
                                                           //   nor a group
    public static final int scUserNotLoggedIn = 3;         // no badge assigned to user
    public static final int scUserNotOnline = 4;           // user not connected

    /**
     * The entries line up with the sc codes above, so the array index is the status code;
     * getStatusString relies on that.
     */
    public static final String[] saStatusStrings = {
        "Accepted",
        "Invalid sender user id",
        "Invalid recipient user id or qualified group name",
        "User not logged in",
        "User not on network"
    };
    
    public static final int acDelivered = 0;
    public static final int acRead = 1;

// constructors

    public AlertResult(String sUserName, int iStatusCode) {
        this.sUserName = sUserName;
        this.iStatusCode = iStatusCode;
    }

// methods

    public static String getStatusString(int iStatusCode) {
        return saStatusStrings[iStatusCode];
    }

    /**
     * The wire format is the name in modified UTF-8 via writeUTF, then the code as a 4-byte int.
     * read must consume them in the same order.
     */
    public void write(DataOutputStream s) throws IOException {
        s.writeUTF(sUserName);
        s.writeInt(iStatusCode);
    }

    public static AlertResult read(DataInputStream s) throws IOException {
        String sUserName;
        int iStatusCode;
        sUserName = s.readUTF();
        iStatusCode = s.readInt();
        return new AlertResult(sUserName, iStatusCode);
    }

// inner classes

    public static class Set {

        private Vector vResults;

        public Set() {
            vResults = new Vector();
        }

        /**
         * Keeps the first status recorded for a name; a later add with the same name is ignored.
         */
        public void add(String sUserName, int iStatusCode) {
            if (find(sUserName) == -1) {
                addMulti(new AlertResult(sUserName, iStatusCode));
            }
        }

        /**
         * Appends with no duplicate check. read uses it so that a decoded set keeps exactly the
         * entries that were written.
         */
        public void addMulti(AlertResult ar) {
            vResults.addElement(ar);
        }

        public AlertResult elementAt(int i) {
            Debug.assertx(0 <= i && i < size());
            return (AlertResult)vResults.elementAt(i);
        }

        public int size() {
            return vResults.size();
        }

        /**
         * A linear scan that returns the first matching index, or -1.
         */
        public int find(String sUserName) {
            for (int i = 0; i < size(); i++) {
                if (elementAt(i).sUserName.equals(sUserName)) {
                    return i;
                }
            }
            return -1;
        }

        public void write(DataOutputStream s) throws IOException {
            // The count comes first so that read knows how many entries to decode.
            s.writeInt(size());
            for (int i = 0; i < size(); i++) {
                elementAt(i).write(s);
            }
        }

        public static Set read(DataInputStream s) throws IOException {
            Set ars;
            int c;
            ars = new Set();
            c = s.readInt();
            for (int i = 0; i < c; i++) {
                ars.addMulti(AlertResult.read(s));
            }
            return ars;
        }
    }

}
