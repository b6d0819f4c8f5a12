package server;

import java.util.Enumeration;
import java.util.Hashtable;

// Checks users for duplicates (also addresses) serial numbers
public class SerialNoChecker {
    private Server s;
    private UserMan um;
    private long cCheckIntervalMillis;              // check interval

    public static final long cDefaultCheckIntervalMillis = 60000L; // 1 minute

    // Constructor
    public SerialNoChecker(Server s) {
        this.s = s;
        this.um = s.getUserMan();
        cCheckIntervalMillis = s.getConfig().getSerialNoCheckInterval();
    }

    // Get going
    public void start() {
        // The first check runs at once, and each dispatch after that reposts the event for the
        // next interval.
        s.post(new CheckEvent());
    }

    // Check users for unique serial numbers
    private void check() {
        // Put users and addresses with serial nos in hashtable
        Hashtable ht = new Hashtable();
        // Users and addresses are kept in separate tables, so a user and an address that share a
        // number do not count as duplicates.
        Hashtable htAddresses = new Hashtable();

        // Go
        int cErrors = 0;
        Log.log("Checking serial nos.");
        for (Enumeration e = um.getUserEnum(); e.hasMoreElements(); ) {
            User u = (User)e.nextElement();
            // Only addresses and ordinary users are checked; every other kind of user is skipped.
            if (u.isAddress() || u.isOrdinary()) {
                int iSerial = u.getSerialNo();

                // Check for serial no 0
                if (iSerial == 0) {
                    // Zero counts as an error and is never added to a table.
                    Log.log("SERIAL NO ERROR #"+(++cErrors)+": User/Address "+u.getName()+" has serial no. 0");
                    continue;
                }

                // Check for dups
                String sSerial = ""+iSerial;
                Hashtable htCheck = u.isAddress() ? htAddresses : ht;
                UserSet us = getFromHash(htCheck, sSerial);
                // A duplicate is counted only within the same site; sites may reuse a number, and
                // a duplicate is not stored, so later clashes are reported against the first
                // holder.
                if (us != null && findUserWithSite(us, u.getSiteName()) != null) {
                    Log.log("SERIAL NO ERROR #"+(++cErrors)+": Users/Addresss "+u.getName()+" and "+findUserWithSite(us, u.getSiteName()).getName()+" both have serial no "+sSerial);
                    continue;
                }

                // Remember this serial no for later checks
                addToHash(htCheck, sSerial, u);
            }
        }

        // Report
        Log.log("Found "+cErrors+" serial number errors.");
        // The mail alert is sent only when at least one error is found.
        if (cErrors > 0)
            s.getMailMan().sendAlert("Found "+cErrors+" serial number errors -- see log");
    }

    // Get user/address set with the specified serial number.
    private UserSet getFromHash(Hashtable ht, String sKey) {
        return (UserSet)ht.get(sKey);
    }

    // Add user to the hashtable under the specified key
    private void addToHash(Hashtable ht, String sKey, User u) {
        // Add first
        UserSet us = getFromHash(ht, sKey);
        // A number can be mapped to several users, one per site.
        if (us == null)
            ht.put(sKey, new UserSet(u));

        // Else add multiple
        else
            us.addMulti(u);
    }

    // Find a user with the specified site name
    private User findUserWithSite(UserSet us, String sSite) {
        for (int i = 0; i < us.size(); i++) {
            User u = us.elementAt(i);
            if (u.getSiteName().equals(sSite))
                return u;
        }
        return null;
    }

    // Check timer
    private class CheckEvent extends Q.Event {
        // Report
        public void log() {
        }

        // Dispatch
        public void dispatch() {
            // Check for serial number duplicates
            check();

            // Go around again
            s.post(cCheckIntervalMillis, this);
        }
    }
}
