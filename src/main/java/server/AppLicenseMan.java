/*
 * Grants per-user app licenses against counts parsed from a license string such as "AB5+CD10",
 * which allows five concurrent users of AB and ten of CD. Each app has a set of uses, one per
 * user, and each use expires a fixed window after its last grant or renewal. Expired uses are
 * purged before counting. A repeat request from a user who already holds a use renews that use
 * instead of taking a new one. Near or over the limit a warning goes through the mail manager, and
 * getAppUsage reports current use for each licensed app.
 */
package server;

import java.util.Hashtable;
import java.util.Vector;

public class AppLicenseMan {

    private Server s;
    private AppLicenseSet als;
    /**
     * Maps an app ID to its AppUseSet, which getUseSet creates on first lookup.
     */
    private Hashtable ht;
    private int cWarningInterval;

// interface

    public AppLicenseMan(Server s, String sAppsLicense) {
        this.s = s;
        als = new AppLicenseSet(sAppsLicense);
        ht = new Hashtable();
        cWarningInterval = s.getConfig().getAppLicenseAlertInterval(cDefaultWarningInterval);
    }

    public boolean getAppLicense(String sUserName, String sAppID) {
        // An empty app ID needs no license and is always granted.
        if (sAppID.equals("")) {
            return true;
        } else {
            int cLicenses = als.getCountUses(sAppID);
            AppUseSet aus = getUseSet(sAppID);
            aus.removeExpired();
            int cUsed = aus.size();
            AppUse au = aus.find(sUserName);
            if (au != null) {

                au.renew();

            } else if (cUsed++ < cLicenses) {
                aus.addMulti(new AppUse(sUserName, sAppID));
            }

            // For an existing user who was renewed, cUsed is the unchanged set size, so that user
            // is granted even at the limit.
            if (cLicenses >= cUsed) {
                Log.log("Granted app license for <user,app>: <" + sUserName + "," + sAppID + ">. "
                    + "Have now used " + cUsed + "/" + cLicenses + " licenses for this app.");
            } else {
                Log.log("Denying app license for <user,app>: <" + sUserName + "," + sAppID + ">. "
                    + " All " + cLicenses + " licenses are currently in use.");
            }

            checkWarning(cLicenses, cUsed, sAppID, sUserName);
            
            return cLicenses >= cUsed;

        }
    }

    private void checkWarning(int cLicenses, int cUsed, String sAppID, String sUserName) {
        User u = s.getUserMan().getUser(sUserName);
        // Over the limit means this request was just denied. Otherwise the early warning fires
        // when one more use would reach the threshold share: with 10 licenses and a threshold of
        // 0.9, cUsed 8 gives 9 >= 9 and warns.
        if (cUsed > cLicenses) {
            sendWarning(Text.format("T.WARNING - the license limit of %1 simultaneous uses of app %2 has been reached. Denying login for user %3",
                new Integer(cLicenses), sAppID, u.getFullName()));
        } else if (cUsed + 1 >= cLicenses * s.getConfig().getAppLicenseAlertThreshold(dDefaultAlertThreshold)) {
            sendWarning(Text.format("T.WARNING - the system is close to exceeding the license limit of %1 simultaneous uses of app %2",
                new Integer(cLicenses), sAppID));
        }
    }

    private void sendWarning(String sText) {
        // Passes the fixed category "applicense" and the configured interval along with the text.
        s.getMailMan().sendWarning(sText, "applicense", cWarningInterval);
    }

    public String getAppUsage() {

        StringBuffer sb = new StringBuffer();

        // Produces each licensed app ID followed by its current unexpired use count, joined by
        // '+', for example "AB3+CD0".
        for (int i = 0; i < als.size(); i++) {
            AppLicense al = als.elementAt(i);
            if (i > 0) { 
                sb.append('+'); 
            }
            sb.append(al.sID);
            sb.append(getUseSet(al.sID).size());
        }
            
        return sb.toString();
    }

// implementation

    private AppUseSet getUseSet(String sAppID) {
        AppUseSet aus = (AppUseSet)ht.get(sAppID);
        if (aus == null) {
            aus = new AppUseSet();
            ht.put(sAppID, aus);
        }
        // Expired uses are dropped on every lookup, so callers see only live ones.
        aus.removeExpired();
        return aus;
    }

    private static long getAppWindowSize(String sAppID) {
        // The app ID "VB" reads its own expiry setting with a default of seven days, and every
        // other app reads the general setting with a default of one day. A new ServerConfig is
        // created on each call.
        if (sAppID.equals("VB")) {
            return new ServerConfig().getCiscoExpireTime(cDefaultWindowSizeMillis * 7);
        } else {
            return new ServerConfig().getAppExpireTime(cDefaultWindowSizeMillis);
        }
    }

// other

    private static final long cMillisPerDay = 24*60*60*1000;
    private static final long cDefaultWindowSizeMillis = cMillisPerDay; // 1 day
    private static final int cDefaultWarningInterval = 60*60*24;         // 1 day
    private static final double dDefaultAlertThreshold = 0.9;  // 90% of license limit


    private static class AppUse {

        public String sUserName;
        public String sAppID;
        public long iExpireTime;

        public AppUse(String sUserName, String sAppID) {
            this.sUserName = sUserName;
            this.sAppID = sAppID;
            renew();
        }

        public void renew() {
            // Renewing restarts the whole window from now, so a user who keeps requesting within
            // the window does not expire.
            iExpireTime = System.currentTimeMillis() + getAppWindowSize(sAppID);
        }

        public boolean isExpired() {
            return iExpireTime < System.currentTimeMillis();
        }
    }

    private static class AppUseSet {

        private Vector vAppUses;

        public AppUseSet() {
            vAppUses = new Vector();
        }

        public void addMulti(AppUse au) {
            vAppUses.addElement(au);
        }

        public AppUse find(String sUserName) {
            for (int i = 0; i < size(); i++) {
                if (elementAt(i).sUserName.equals(sUserName)) {
                    return elementAt(i);
                }
            }
            return null;
        }

        public void removeExpired() {
            // Walks backwards so that removing an element does not shift the indexes still to be
            // visited.
            for (int i = size(); i > 0;) {
                i--;
                if (elementAt(i).isExpired()) {
                    remove(i);
                }
            }
        }

        public AppUse elementAt(int i) {
            Debug.assertx(0 <= i && i < size());
            return (AppUse)vAppUses.elementAt(i);
        }

        public void remove(int i) {
            vAppUses.removeElementAt(i);
        }

        public int size() {
            return vAppUses.size();
        }

    }

    private static class AppLicense {

        public String sID;
        public int cUses;
        
        public AppLicense(String sApp) {
            int iDigits;
            // The ID is everything before the first digit and the count is the rest, so "AB12"
            // gives ID "AB" and 12. A non-numeric tail such as "AB1C" makes parseInt throw, which
            // reaches Debug.fail.
            iDigits = findFirstDigit(sApp);
            try {
                sID = sApp.substring(0, iDigits);
                cUses = Integer.parseInt(sApp.substring(iDigits));
            } catch (Exception e) {
                Debug.fail(e);
            }
        }

        private int findFirstDigit(String s) {
            for (int i = 0; i < s.length(); i++) {
                if (Character.isDigit(s.charAt(i))) {
                    return i;
                }
            }
            // A string with no digit reaches Debug.fail and then returns 0, so the whole string is
            // handed to parseInt as the count.
            Debug.fail();
            return 0;
        }

        public AppLicense(String sID, int cUses) {
            this.sID = sID;
            this.cUses = cUses;
        }
    }

    private static class AppLicenseSet {

        private Vector vAppLicenses;

        public AppLicenseSet() {
            vAppLicenses = new Vector();
        }

        public AppLicenseSet(String sAppLicenseKey) {
            this();
            // Entries are split on '+' and each is parsed as one AppLicense. A repeated ID adds a
            // second entry, but find returns only the first.
            StringSet ss = StringSet.fromDelimited(sAppLicenseKey, "+");
            for (int i = 0; i < ss.size(); i++) {
                addMulti(new AppLicense(ss.elementAt(i)));
            }
        }

        public void addMulti(AppLicense al) {
            vAppLicenses.addElement(al);
        }

        public int getCountUses(String sID) {
            // returns zero if sID is not found
            int i;
            i = find(sID);
            if (i == -1) {
                return 0;
            } else {
                return elementAt(i).cUses;
            }
        }

        public int find(String sID) {
            for (int i = 0; i < size(); i++) {
                if (elementAt(i).sID.equals(sID)) {
                    return i;
                }
            }            
            return -1;
        }

        public AppLicense elementAt(int i) {
            Debug.assertx(0 <= i && i < size());
            return (AppLicense)vAppLicenses.elementAt(i);
        }

        public int size() {
            return vAppLicenses.size();
        }
    }
}
