/*
 * Represents a license as counts of permitted resources plus product, license number,
 * applications, mode and expiry, all guarded by a checksum. A license is either built from
 * explicit values, with the checksum computed, or parsed from the dash-separated key of
 * letter-prefixed tokens that makeLicenseKey produces. isValid recomputes the checksum from the
 * fields and compares. read and write carry every field, checksum included, in a fixed binary
 * order. Expiry is kept as an MMddyy string, with "0" meaning none, and is turned into a time only
 * when checked.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

// License

public class VoceraLicense {
    public String sProduct;
    public int iLicenseNo;

    /**
     * These numbers specify how many of a particular license resource (users,
     * logins, etc.) this server instance permits.
     */
    public int cUsers;
    public int cLogins; // concurrent logins
    public int cAnalogLines;
    public int cDigitalLines;
    public int cIPLines;
    public int cSpeechPorts;
    public int cLanguages;
    public int cVMI; // VMI ports
    public int cDictation;
    public int cDevices; // Mobile devices
    public int cPhoneAccess;

    public int iVRS; // Reports level (Basic, Scheduling)
    public String sApps; // Optional applications

    public int iGovernment; // Government-Configured Device mode

    public String sExpire; // Expiration date (MMddyy) or "0" if no expiration.

    public String sCheckSum; // checksum over the license fields

    public static final int vrsBasic = 1;
    public static final int vrsScheduler = 2;

    public static final int gcNone = 0;
    public static final int gcDoD = 1;

    /**
     * One day in milliseconds, used to turn a remaining time into whole days.
     */
    private static final long cMillisPerDay = 1000L * 60 * 60 * 24;

    public VoceraLicense(
            String sProduct,
            int iLicenseNo,
            int cUsers,
            int cLogins,
            int cAnalogLines,
            int cDigitalLines,
            int cIPLines,
            int cSpeechPorts,
            int cLanguages,
            int cVMI,
            int cDictation,
            int cDevices,
            int cPhoneAccess,
            int iVRS,
            String sApps,
            int iGovernment,
            String sExpire,
            String sCheckSum) {
        // Stores every value as given, the checksum included, without checking it; isValid is what
        // verifies a license built this way.
        this.sProduct = sProduct;
        this.iLicenseNo = iLicenseNo;
        this.cUsers = cUsers;
        this.cLogins = cLogins;
        this.cAnalogLines = cAnalogLines;
        this.cDigitalLines = cDigitalLines;
        this.cIPLines = cIPLines;
        this.cSpeechPorts = cSpeechPorts;
        this.cLanguages = cLanguages;
        this.cVMI = cVMI;
        this.cDictation = cDictation;
        this.cDevices = cDevices;
        this.cPhoneAccess = cPhoneAccess;
        this.iVRS = iVRS;
        this.sApps = sApps;
        this.iGovernment = iGovernment;
        this.sExpire = sExpire;
        this.sCheckSum = sCheckSum;
    }

    public VoceraLicense(
            String sProduct,
            int iLicenseNo,
            int cUsers,
            int cLogins,
            int cAnalogLines,
            int cDigitalLines,
            int cIPLines,
            int cSpeechPorts,
            int cLanguages,
            int cVMI,
            int cDictation,
            int cDevices,
            int cPhoneAccess,
            int iVRS,
            String sApps,
            int iGovernment,
            String sExpire) {
        // Computes the checksum from the same values passed on, so a license built through this
        // constructor passes isValid as long as its fields are not changed afterwards.
        this(sProduct, iLicenseNo, cUsers, cLogins, cAnalogLines, cDigitalLines, cIPLines,
                cSpeechPorts, cLanguages, cVMI, cDictation, cDevices, cPhoneAccess, iVRS,
                sApps, iGovernment, sExpire, makeCheckSum(sProduct, iLicenseNo, cUsers, cLogins,
                        cAnalogLines, cDigitalLines, cIPLines, cSpeechPorts, cLanguages, cVMI,
                        cDictation, cDevices, cPhoneAccess, iVRS, sApps, iGovernment, sExpire));
    }

    public VoceraLicense(
            String sProduct,
            int iLicenseNo,
            int cUsers,
            int cLogins,
            int cAnalogLines,
            int cDigitalLines,
            int cIPLines,
            int cSpeechPorts,
            int cLanguages,
            int cVMI,
            int cDictation,
            int cDevices,
            int cPhoneAccess,
            int iVRS,
            String sApps,
            int iGovernment,
            long tsExpire) {
        // The timestamp is reduced to an MMddyy string before the checksum is computed, so its
        // time of day is lost. When checked, the license ends at noon of that day, and a timestamp
        // of 0 means no expiry.
        this(sProduct, iLicenseNo, cUsers, cLogins, cAnalogLines,
                cDigitalLines, cIPLines, cSpeechPorts, cLanguages,
                cVMI, cDictation, cDevices, cPhoneAccess, iVRS,
                sApps, iGovernment, makeExpireString(tsExpire));
    }

    public VoceraLicense(String sLicenseKey) {
        // Tokens are split on '-', so no field value may contain a dash, or it would be broken
        // into separate tokens and its prefix lookup would return only the first piece.
        StringSet ssTokens = parseKey(sLicenseKey);

        sProduct = getStringToken(ssTokens, "P");
        // A token missing from the key leaves int fields at 0 and string fields empty, which
        // matches makeLicenseKey leaving out zero counts. For example, "P4.3-U50-E0-L7" yields
        // sProduct "4.3", cUsers 50, cLogins 0, sApps "", iLicenseNo 7 and sCheckSum "".
        iLicenseNo = getIntToken(ssTokens, "L");

        cUsers = getIntToken(ssTokens, "U");
        cLogins = getIntToken(ssTokens, "S");
        cAnalogLines = getIntToken(ssTokens, "T");
        cDigitalLines = getIntToken(ssTokens, "D");
        cIPLines = getIntToken(ssTokens, "J");
        cSpeechPorts = getIntToken(ssTokens, "G");

        cVMI = getIntToken(ssTokens, "N");

        cDictation = getIntToken(ssTokens, "R");

        cDevices = getIntToken(ssTokens, "I");

        cPhoneAccess = getIntToken(ssTokens, "A");
        cLanguages = getIntToken(ssTokens, "F");
        iVRS = getIntToken(ssTokens, "V");
        sApps = getStringToken(ssTokens, "X");

        iGovernment = getIntToken(ssTokens, "M");

        sExpire = getStringToken(ssTokens, "E");
        // The checksum is taken as written in the key; nothing in this constructor checks it
        // against the other fields.
        sCheckSum = getStringToken(ssTokens, "C");
    }

    /**
     * Leaves every field at its Java default, strings null, for copy and read to fill in.
     */
    public VoceraLicense() {
    }

    /**
     * Generate a license key string for license enforcement.
     */
    public String makeLicenseKey() {
        StringBuffer sb = new StringBuffer();
        // The product token leads. Zero counts and empty applications are left out, while the
        // expiry, license number and checksum tokens always close the key in that order.
        sb.append("P").append(sProduct);

        if (cUsers > 0)
            sb.append("-U").append(cUsers);
        if (cLogins > 0)
            sb.append("-S").append(cLogins);
        if (cAnalogLines > 0)
            sb.append("-T").append(cAnalogLines);
        if (cDigitalLines > 0)
            sb.append("-D").append(cDigitalLines);
        if (cIPLines > 0)
            sb.append("-J").append(cIPLines);
        if (cSpeechPorts > 0)
            sb.append("-G").append(cSpeechPorts);
        if (cLanguages > 0)
            sb.append("-F").append(cLanguages);
        if (cVMI > 0)
            sb.append("-N").append(cVMI);
        if (cDictation > 0)
            sb.append("-R").append(cDictation);
        if (cDevices > 0)
            sb.append("-I").append(cDevices);
        if (cPhoneAccess > 0)
            sb.append("-A").append(cPhoneAccess);
        if (iVRS > 0)
            sb.append("-V").append(iVRS);
        if (sApps.length() > 0)
            sb.append("-X").append(sApps);
        if (iGovernment > 0)
            sb.append("-M").append(iGovernment);

        // A license without expiry gets the token "E0", which parses back to the "0" that
        // isExpired treats as never expiring.
        sb.append("-E").append(sExpire);
        sb.append("-L").append(iLicenseNo);
        sb.append("-C").append(sCheckSum);

        return sb.toString();
    }

    /**
     * @return True if this license is checksum-valid.
     */
    public boolean isValid() {
        // Recomputes from the current field values, so editing a field after construction can
        // leave the stored checksum stale and make this return false.
        return sCheckSum.equals(makeCheckSum(sProduct, iLicenseNo, cUsers, cLogins, cAnalogLines,
                cDigitalLines, cIPLines, cSpeechPorts, cLanguages, cVMI, cDictation, cDevices,
                cPhoneAccess, iVRS, sApps, iGovernment, sExpire));
    }

    /**
     * @return True if this license has expired.
     */
    public boolean isExpired() {
        // An expiry string that does not parse makes getExpireTime return 0, which counts as
        // already expired.
        return !sExpire.equals("0") && System.currentTimeMillis() > getExpireTime();
    }

    /**
     * @return The number of days until this license expires, or -1 if it won't
     * expire.
     */
    public int getDaysToExpiration() {
        if (sExpire.equals("0"))
            return -1;
        // Integer division truncates toward zero: 36 hours left gives 1, and 12 hours past expiry
        // still gives 0 before the value turns negative.
        return (int) ((getExpireTime() - System.currentTimeMillis()) / cMillisPerDay);
    }

    public VoceraLicense copy() {
        // Field-by-field copy that includes the stored checksum, so the copy validates exactly
        // when the original does.
        VoceraLicense li = new VoceraLicense();
        li.sProduct = sProduct;
        li.iLicenseNo = iLicenseNo;
        li.cUsers = cUsers;
        li.cLogins = cLogins;
        li.cAnalogLines = cAnalogLines;
        li.cDigitalLines = cDigitalLines;
        li.cIPLines = cIPLines;
        li.cSpeechPorts = cSpeechPorts;
        li.cLanguages = cLanguages;
        li.cVMI = cVMI;
        li.cDictation = cDictation;
        li.cDevices = cDevices;
        li.cPhoneAccess = cPhoneAccess;
        li.iVRS = iVRS;
        li.sApps = sApps;
        li.iGovernment = iGovernment;
        li.sExpire = sExpire;
        li.sCheckSum = sCheckSum;
        return li;
    }

    /**
     * Field order must match write. The checksum is read as stored and is not checked here.
     */
    public static VoceraLicense read(DataInputStream s) throws IOException {
        VoceraLicense li = new VoceraLicense();
        li.sProduct = s.readUTF();
        li.iLicenseNo = s.readInt();
        li.cUsers = s.readInt();
        li.cLogins = s.readInt();
        li.cAnalogLines = s.readInt();
        li.cDigitalLines = s.readInt();
        li.cIPLines = s.readInt();
        li.cSpeechPorts = s.readInt();
        li.cLanguages = s.readInt();
        li.cVMI = s.readInt();
        li.cDictation = s.readInt();
        li.cDevices = s.readInt();
        li.cPhoneAccess = s.readInt();
        li.iVRS = s.readInt();
        li.sApps = s.readUTF();
        li.iGovernment = s.readInt();
        li.sExpire = s.readUTF();
        li.sCheckSum = s.readUTF();
        return li;
    }

    public void write(DataOutputStream s) throws IOException {
        // Unlike makeCheckSum, every field is written whether zero or not, so the binary form has
        // a fixed layout that read relies on.
        s.writeUTF(sProduct);
        s.writeInt(iLicenseNo);
        s.writeInt(cUsers);
        s.writeInt(cLogins);
        s.writeInt(cAnalogLines);
        s.writeInt(cDigitalLines);
        s.writeInt(cIPLines);
        s.writeInt(cSpeechPorts);
        s.writeInt(cLanguages);
        s.writeInt(cVMI);
        s.writeInt(cDictation);
        s.writeInt(cDevices);
        s.writeInt(cPhoneAccess);
        s.writeInt(iVRS);
        s.writeUTF(sApps);
        s.writeInt(iGovernment);
        s.writeUTF(sExpire);
        s.writeUTF(sCheckSum);
    }

    private static StringSet parseKey(String sLicenseKey) {
        // The false flag keeps the dashes themselves out of the token stream.
        StringTokenizer st = new StringTokenizer(sLicenseKey, "-", false);
        StringSet ssTokens = new StringSet();
        try {
            while (st.hasMoreTokens()) {
                ssTokens.add(st.nextToken());
            }
        } catch (NoSuchElementException e) {
            DebugX.fail(e);
        }

        return ssTokens;
    }

    private static String getStringToken(StringSet ssTokens, String sPrefix) {
        for (int i = 0; i < ssTokens.size(); i++) {
            // Returns the remainder of the first token, in the set's index order, that starts with
            // the prefix. If no token has the prefix, the result is the empty string.
            if (ssTokens.elementAt(i).startsWith(sPrefix)) {
                return ssTokens.elementAt(i).substring(sPrefix.length());
            }
        }
        return "";
    }

    private static int getIntToken(StringSet ssTokens, String sPrefix) {
        String sToken = getStringToken(ssTokens, sPrefix);

        try {
            // A missing token's empty string, or any non-numeric text, throws and falls back to 0.
            return Integer.parseInt(sToken, 10);
        } catch (Exception e) {
            return 0;
        }
    }

    private static long getLongToken(StringSet ssTokens, String sPrefix) {
        String sToken = getStringToken(ssTokens, sPrefix);

        try {
            return Long.parseLong(sToken, 10);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String parseAppID(String sToken) {
        for (int i = 1; i < sToken.length(); i++) {
            if (Character.isDigit(sToken.charAt(i))) {
                return sToken.substring(1, i);
            }
        }
        Debug.fail();
        return null;
    }

    private static int parseAppCount(String sToken) {
        try {
            return Integer.parseInt(sToken, 10);
        } catch (Exception e) {
            Debug.fail();
            return 0;
        }
    }

    private long getExpireTime() {
        try {
            // Parses the MMddyy string in the default time zone to midnight of that day, before
            // the noon offset is added.
            SimpleDateFormat df = new SimpleDateFormat("MMddyy");
            // make it expire at noon
            return df.parse(sExpire).getTime() + 1000L * 60 * 60 * 12;
        } catch (Exception e) {
            // Unparseable expiry text gives 0, the epoch, so the license reads as long expired
            // with a large negative day count.
            return 0;
        }
    }

    private static String makeExpireString(long tsExpire) {
        // A timestamp of 0 becomes "0", which isExpired and getDaysToExpiration treat as never
        // expiring.
        if (tsExpire == 0)
            return "0";
        SimpleDateFormat df = new SimpleDateFormat("MMddyy");
        // Formats in the default time zone, so the day chosen for a timestamp depends on the
        // server's zone.
        return df.format(new Date(tsExpire));
    }

    private static String makeCheckSum(String sProduct, int iLicenseNo, int cUsers, int cLogins,
            int cAnalogLines, int cDigitalLines, int cIPLines, int cSpeechPorts, int cLanguages,
            int cVMI, int cDictation, int cDevices, int cPhoneAccess, int iVRS, String sApps,
            int iGovernment, String sExpire) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(200);
            DataOutputStream s = new DataOutputStream(bos);

            // Fields go in a fixed order that differs from the key's token order. Changing this
            // order, the skip rules or the encodings changes every checksum, so existing keys
            // would stop validating.
            s.writeUTF(sProduct);
            s.writeInt(iLicenseNo);
            if (cUsers > 0)
                s.writeInt(cUsers);
            if (cLogins > 0)
                s.writeInt(cLogins);
            // Written even when zero, unlike the counts around it; the existing checksums depend
            // on this.
            s.writeInt(cAnalogLines);
            if (cDigitalLines > 0)
                s.writeInt(cDigitalLines);
            if (cIPLines > 0)
                s.writeInt(cIPLines);
            if (cSpeechPorts > 0)
                s.writeInt(cSpeechPorts);
            if (cVMI > 0)
                s.writeInt(cVMI);
            if (cDictation > 0)
                s.writeInt(cDictation);
            if (cDevices > 0)
                s.writeInt(cDevices);
            if (cPhoneAccess > 0)
                s.writeInt(cPhoneAccess);
            if (cLanguages > 0)
                s.writeInt(cLanguages);
            if (iVRS > 0)
                s.writeInt(iVRS);
            if (sApps.length() > 0)
                s.writeUTF(sApps);
            if (iGovernment > 0)
                s.writeInt(iGovernment);

            if (sExpire.equals("0")) {
                // No expiration is written as a long.
                s.writeLong(0);
            } else {
                s.writeUTF(sExpire);
            }

            // Keeps the first 12 characters of the fingerprint PKCrypto computes over the
            // serialized bytes. isValid compares the stored checksum against this same prefix.
            String sCheck = PKCrypto.makeFingerPrint(bos.toByteArray()).substring(0, 12);
            return sCheck;
        } catch (IOException e) {
            Debug.fail(e);
            return null;
        }
    }

}
