/*
 * Loads dictation settings from a directory of .cfg property files and a user-profile CSV, and
 * writes one data file per recording from a template. load builds a new DictInfo by running
 * loadConfigSet and then loadProfileSet, and installs it only if both succeed; the per-login
 * getters read that shared di and assume a load has succeeded. Fatal problems go through
 * configError or profileError, which write the error log and throw DictException, while bad
 * profile lines only produce warnings and are skipped. getID supplies the identifier that names
 * both the wave file and the data file, and writeOutputDataFile fills the config's template with
 * profile, data and special values.
 */
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import server.DictInfo.Config;
import server.DictInfo.ConfigSet;
import server.DictInfo.DataField;
import server.DictInfo.DataFieldSet;
import server.DictInfo.FieldType;
import server.DictInfo.Profile;
import server.DictInfo.ProfileSet;
import util.Pattern;

public class DictMan {
    private static final String sProfileFileName =
        "userprofiles.csv";
    private static final String sErrorLogFileName =
        "error.log";
    private static final String sDefaultOutputDataFileExt =
        ".data";
    private static final int cDefaultMaxRecordingLength =
        600;
    private static final boolean bDefaultSaveOnDisconnect =
        false;

    // WARNING: If you change this array of special data field keys
    // also add handling for the new special key(s) in
    // DataWriter::getSpecialValues()
    public static final String[] saSpecialKeys = {
        "JobID",
        "UserID",
        "UserName",
        "Length",
        "WaveFileName",
        "FullWaveFileName",
        "Date",
        "Time"
        };

    /**
     * Static, so each constructor call replaces the server reference seen by every instance and by
     * DataWriter.
     */
    private static Server s;

    /**
     * Dictation directory holding the .cfg files, their .template files, userprofiles.csv and
     * error.log.
     */
    private String sDir;

    /**
     * Null until the first successful load; a failed reload leaves the previous value in place.
     */
    private DictInfo di;

    /**
     * Last identifier handed out by getID; kept so identifiers keep rising even within one
     * 10-second window.
     */
    private long iLastID;

    /**
     * Formats the Date and Time special values of data files from the recording time.
     */
    private SimpleDateFormat dfDate;
    private SimpleDateFormat dfTime;

    public DictMan(Server server) {
        s = server;
        dfDate = new SimpleDateFormat("MM-dd-yy");
        dfTime = new SimpleDateFormat("HH:mm");

        sDir = s.getSystemInfo().getDictationDir();
    }

    public void start() {
        // Option flag 16 enables dictation
        if (s.getSystemInfo().hasOptions(16L))
        {
            // A failure is logged by load and also sent as an alert; if this was the first load,
            // di stays null.
            String sError = load();
            if (sError != null)
            {
                s.getMailMan().sendAlert(sError);
            }
        }
    }

    /**
     * Tries to load configuration.
     * @return an error message if something went wrong, null otherwise
     */
    public String load() {
        // Only DictException is caught; any other exception leaves the local copy unused and
        // propagates.
        try {
            // We construct this locally and only assign it to di if
            // we don't throw an exception.  That way, if there's an
            // error reloading the file, we'll keep the "old" DictInfo.
            DictInfo di = new DictInfo();
            di.cs = loadConfigSet();
            // Profiles are checked against the configs just loaded, so configs must be loaded
            // first.
            di.ps = loadProfileSet(di.cs);

            this.di = di;
            Log.log("Dictation configuration files successfully loaded");
        } catch (DictException e) {
            Log.log("WARNING: " + e.getMessage());
            return e.getMessage();
        }

        return null;
    }

    public DictInfo getDictInfo() {
        return di;
    }

    public boolean isDictUser(String sLogin) {
        if (di != null) {
            // Membership depends on whether the login has a profile, not on the user list.
            return di.ps.find(sLogin) != null;
        }
        return false;
    }

    /**
     * Assumes a successful load, since di is dereferenced without a null check.
     */
    public Config getConfig(String sLogin) {
        return di.getConfig(sLogin);
    }

    //
    // Generate an identifier that will later be used to identify the output
    // data and wave file.  Each call returns a larger value than the last.
    //
    public String getID(String sLogin) {
        // Dividing by 10,000 gives 10-second resolution; the modulus limits
        // the number to 8 digits (99999999).
        iLastID = Math.max(iLastID + 1, (System.currentTimeMillis() / 10000) % 100000000);
        // For example 1234567890123 ms becomes 123456789 and then 23456789; a second call in the
        // same 10-second window returns 23456790, and after the modulus wraps the max keeps
        // returning the previous value plus one.
        return "" + iLastID;
    }

    public String getOutputWaveFileName(String sLogin, String sID) {
        Config c = di.getConfig(sLogin);
        // For example, login u1 with ID 23456789 gives u1-23456789.wav; the data file uses the
        // same stem.
        return sLogin + "-" + sID + ".wav";
    }

    public String getFullOutputWaveFileName(String sLogin, String sID) {
        Config c = di.getConfig(sLogin);
        // Full path under the output directory of the login's config.
        return c.sOutputDir + "/" + getOutputWaveFileName(sLogin, sID);
    }

    private String getOutputDataFileName(String sLogin, String sID) {
        Config c = di.getConfig(sLogin);
        // Uses the config's extension, which is .data unless OutputDataFileExtension is set.
        return c.sOutputDir + "/" + sLogin + "-" + sID + c.sOutputDataFileExt;
    }

    public int getMaxRecordingLength(String sLogin) {
        Config c = di.getConfig(sLogin);
        return c.cMaxRecordingLength;
    }

    public boolean isSaveOnDisconnect(String sLogin) {
        Config c = di.getConfig(sLogin);
        return c.bSaveOnDisconnect;
    }

    public int getCountProfiles() {
        // Zero before any successful load.
        return di == null ? 0 : di.ps.size();
    }

    public boolean writeOutputDataFile(String sLogin,
                                       String sFullName,
                                       String sID,
                                       StringSet ssDataValues,
                                       int cRecordingLength,
                                       long iTime,
                                       StringBuffer sbError) {
        // A new DataWriter is built on each call, so keys and values reflect the current config
        // and profile; on failure it returns false and appends a message to sbError.
        return new DataWriter(sLogin,
                              sFullName,
                              sID,
                              ssDataValues,
                              cRecordingLength,
                              iTime).writeFile(sbError);
    }

    private ConfigSet loadConfigSet() throws DictException {
        ConfigSet cs = new ConfigSet();

        File[] fa = getConfigFiles();
        // A single failing config aborts the whole set, because loadConfig's DictException is not
        // caught here.
        for (int i = 0; i < fa.length; i++) {
            cs.addMulti(loadConfig(fa[i]));
        }

        return cs;
    }

    private File[] getConfigFiles() {
        File fDir = new File(sDir);
        class Filter implements FileFilter {
            public boolean accept(File f) {
                // Names are matched with util.Pattern against the wildcard "*.cfg".
                return Pattern.matches(f.getName(), "*.cfg");
            }
        };
        // listFiles yields null when the directory cannot be listed; that becomes an empty array,
        // so no configs are loaded instead of failing.
        File[] fList = fDir.listFiles(new Filter());
        if (fList == null) {
            fList = new File[0];
        }
        return fList;
    }

    private Config loadConfig(File f) throws DictException {
        String sConfigName = getConfigName(f);

        Properties p = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            p.load(fis);
            fis.close();
        } catch (Exception e) {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ioe) { }
            // The stream is closed if it was opened, and configError throws, so parsing never
            // continues after a failed read.
            configError(sConfigName, e.getMessage());
        }

        // Each loader throws on a missing required key or a bad value; this order decides which
        // error is reported first.
        StringSet ssFields = loadProfileFields(sConfigName, p);
        DataFieldSet dfs = loadDataFieldSet(sConfigName, p);
        String sOutputDir = loadOutputDir(sConfigName, p);
        int cMaxRecordingLength = loadMaxRecordingLength(sConfigName, p);
        String sOutputDataFileExt = loadOutputDataFileExt(sConfigName, p);
        boolean bSaveOnDisconnect = loadSaveOnDisconnect(sConfigName, p);

        // Each config needs a matching <name>.template in the dictation directory, which
        // DataWriter later reads.
        if (!getTemplateFile(sConfigName).exists()) {
            configError(sConfigName,
                        "Could not find template file " +
                        getTemplateFile(sConfigName).getPath());
        }

        return new Config(sConfigName,
                          ssFields,
                          dfs,
                          sOutputDir,
                          cMaxRecordingLength,
                          sOutputDataFileExt,
                          bSaveOnDisconnect);
    }

    private String getConfigName(File f) {
        String sName = f.getName();
        // Strips the last extension: sales.cfg gives config name sales, which profiles name in
        // their second column.
        return sName.substring(0, sName.lastIndexOf("."));
    }

    private StringSet loadProfileFields(String sConfigName, Properties p) throws DictException {
        StringSet ssFields = getStringSet(sConfigName, p, "UserProfileFields");
        
        // configError always throws, so the size checks below never see a null set.
        if (ssFields == null) {
            configError(sConfigName, "Missing UserProfileFields");
        }

        // These positions match the profile CSV, whose first column is the login and whose second
        // is the config name.
        if ((ssFields.size() < 1) || !ssFields.elementAt(0).equals("UserID")) {
            configError(sConfigName,
                        "UserID must be first field listed in UserProfileFields property value");
        }

        if ((ssFields.size() < 2) || !ssFields.elementAt(1).equals("Config")) {
            configError(sConfigName,
                        "Config must be second field listed in UserProfileFields property value");
        }

        return ssFields;
    }

    private DataFieldSet loadDataFieldSet(String sConfigName, Properties p) throws DictException {
        DataFieldSet dfs = new DataFieldSet();
        // DataFields is required; each listed name then needs <name>-Type and <name>-Prompt, while
        // <name>-Confirm defaults to false. For example, DataFields=Room,Note requires Room-Type,
        // Room-Prompt, Note-Type and Note-Prompt.
        StringSet ssDataFields = getStringSet(sConfigName, p, "DataFields");

        for (int i = 0; i < ssDataFields.size(); i++) {
            String sField = ssDataFields.elementAt(i);
            String sType = getString(sConfigName, p, sField + "-Type", null);
            FieldType ft =
                FieldType.create(sType);
            String sPrompt = getString(sConfigName, p, sField + "-Prompt", null);
            boolean bConfirm = getBoolean(sConfigName, p, sField + "-Confirm", false);
            dfs.addMulti(new DataField(sField, ft,
                                       sPrompt, bConfirm));
        }

        return dfs;
    }

    private String loadOutputDir(String sConfigName, Properties p) throws DictException {
        String sOutputDir = getString(sConfigName,
                                      p,
                                      "OutputDirectory",
                                      getDefaultOutputDir());

        File fOutputDir = new File(sOutputDir);
        // The directory must already exist and be a directory; it is not created here.
        if (!fOutputDir.exists() || !fOutputDir.isDirectory()) {
            configError(sConfigName, "Output directory " + sOutputDir + " does not exist");
        }

        return sOutputDir;
    }

    private int loadMaxRecordingLength(String sConfigName, Properties p) throws DictException {
        return getInt(sConfigName,
                      p,
                      "MaxRecordingLength",
                      cDefaultMaxRecordingLength);
    }

    private String loadOutputDataFileExt(String sConfigName, Properties p) throws DictException {
        return getString(sConfigName,
                         p,
                         "OutputDataFileExtension",
                         sDefaultOutputDataFileExt);
    }

    private boolean loadSaveOnDisconnect(String sConfigName, Properties p) throws DictException {
        return getBoolean(sConfigName,
                          p,
                          "SaveOnDisconnect",
                          bDefaultSaveOnDisconnect);
    }

    private String getDefaultOutputDir() {
        // The default is a dictation subdirectory of the home directory returned by ServerConfig.
        return ServerConfig.getVoceraHome() + "/" + "dictation";
    }

    private StringSet getStringSet(String sConfigName,
                                   Properties p,
                                   String sKey) throws DictException {
        String sValue = getString(sConfigName, p, sKey, null);
        if (sValue == null) {
            return null;
        }

        // Splits on commas and trims each part.
        return StringSet.fromDelimitedTrim(sValue, ",");
    }

    private String getString(String sConfigName, Properties p, String sKey, String sDefault) throws DictException {
        String sValue = p.getProperty(sKey, null);
        // A missing key falls back to sDefault; with a null default it is an error, and
        // configError throws, so the trimming below runs only on a real value.
        if (sValue == null) {
            if (sDefault != null) {
                return sDefault;
            }
            configError(sConfigName, "Missing property with key " + sKey);
        }

        // Trim only when the value ends in whitespace.
        int c = sValue.length();
        // For example, "abc " becomes "abc", while "abc" is returned unchanged.
        if ((c == 0) || !Character.isWhitespace(sValue.charAt(c - 1))) {
            return sValue;
        }
        return sValue.trim();
    }

    private int getInt(String sConfigName,
                       Properties p,
                       String sKey,
                       int iDefault) throws DictException {
        String sValue = getString(sConfigName,
                                  p,
                                  sKey,
                                  "");
        // An empty default makes a missing or empty value mean iDefault; for example, an absent
        // MaxRecordingLength gives 600.
        if (sValue.equals("")) {
            return iDefault;
        }

        try {
            return Integer.parseInt(sValue);
        } catch (Exception e) {
            // Non-numeric text such as "10m" aborts the config load.
            configError(sConfigName,
                        "Invalid integer value for key " + sKey);
        }

        // Can't get here
        return 0;
    }

    private boolean getBoolean(String sConfigName,
                               Properties p,
                               String sKey,
                               boolean bDefault) throws DictException {
        String sBoolean = getString(sConfigName,
                                    p,
                                    sKey,
                                    bDefault ? "true" : "false");
        // Only "true", in any case, gives true; any other text, such as "yes", reads as false.
        if (sBoolean.equalsIgnoreCase("true")) {
            return true;
        } else {
            return false;
        }
    }

    private ProfileSet loadProfileSet(ConfigSet cs) throws DictException {
        FileReader fr = null;
        int iLine = 0;
        File f = getProfileFile();

        if (!f.exists()) {
            profileError(0, "File not found");
        }

        ProfileSet ps = new ProfileSet();

        try {
            fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            String sLine;
            while ((sLine = br.readLine()) != null) {
                iLine++;
                // Bad lines only produce warnings and are skipped, so loading continues past them.
                processProfileLine(iLine, sLine, cs, ps);
            }

            // This is checked after all lines are read, so only accepted profiles count; more than
            // the licensed dictation count fails the whole load.
            if (s.getLicenseMan().getCountDictation() < ps.size()) {
                profileError(0, "Number of profiles (" +
                             ps.size() + ") exceeds maximum licenses (" +
                             s.getLicenseMan().getCountDictation() + ")");
            }

            fr.close();
        } catch (DictException e) {
            close(fr);
            throw e;
        } catch (IOException e) {
            close(fr);
            profileError(iLine, e.getMessage());
        }

        return ps;
    }

    private boolean processProfileLine(int iLine,
                                       String sLine,
                                       ConfigSet cs,
                                       ProfileSet ps) {
        // Blank lines still count toward line numbers but are otherwise ignored.
        sLine = sLine.trim();
        if (sLine.length() == 0) {
            return true;
        }

        StringSet ssFields = StringSet.fromDelimitedTrim(sLine, ",");
        if (ssFields.size() < 2) {
            return profileWarning(iLine, "Profile record " + sLine + " must contain at least two fields");
        }

        String sLogin = ssFields.elementAt(0);
        // The login must exist in the user manager before the config is looked up.
        if (s.getUserMan().getUserWithLogin(sLogin) == null) {
            return profileWarning(iLine, "User with User ID " + sLogin + " not found.  Ignoring");
        }

        String sConfigName = ssFields.elementAt(1);

        Config c = cs.find(sConfigName);
        if (c == null) {
            return profileWarning(iLine, "Configuration " +
                                  sConfigName + " not found.");
        }

        // For example, a config with UserProfileFields=UserID,Config,Dept accepts "u1,sales,ER"
        // but warns on "u1,sales", since 2 differs from 3.
        if (c.ssProfileFields.size() != ssFields.size()) {
            return profileWarning(iLine, "Expecting " + c.ssProfileFields.size() +
                                  " fields in profile for " + sLogin +
                                  ".  Found " + ssFields.size());
        }

        // Values are kept in file order, which after the count check lines up by position with the
        // config's UserProfileFields.
        ps.addMulti(new Profile(ssFields));
        return true;
    }


    private void close(FileReader fr) {
        try {
            fr.close();
        } catch (IOException e) { }
    }

    private File getProfileFile() {
        return new File(sDir, sProfileFileName);
    }

    private File getTemplateFile(String sConfigName) {
        return new File(sDir, sConfigName + ".template");
    }

    private File getOutputDataFile(String sLogin, String sID) {
        return new File(getOutputDataFileName(sLogin, sID));
    }

    private File getErrorLogFile() {
        return new File(sDir, sErrorLogFileName);
    }

    private void configError(String sConfigName, String sError) throws DictException {
        error("Error loading config " + sConfigName + ": " + sError);
    }

    private void profileError(int iLine, String sError) throws DictException {
        if (iLine == 0) {
            error("Error loading dictation file " +
                  getProfileFile().getName() + ": " + sError);
        } else {
            error("Error loading dictation profile in " +
                  getProfileFile().getName() + " (line " +
                  iLine + "): " + sError);
        }
    }

    /**
     * Unlike profileError, this does not throw; it returns false so the caller can return its
     * result directly.
     */
    private boolean profileWarning(int iLine, String sError) {
        String sWarning = "WARNING: Error loading dictation profile in " +
            getProfileFile().getName() + " (line " +
            iLine + "): " + sError;
        Log.log(sWarning);
        writeErrorLog(sWarning);
        return false;
    }

    /**
     * Every error path ends here, so callers of configError and profileError can rely on them
     * never returning normally.
     */
    private void error(String sError) throws DictException {
        writeErrorLog(sError);
        throw new DictException(sError);
    }

    private void writeErrorLog(String sError) {
        FileWriter fw = null;
        SimpleDateFormat df = new SimpleDateFormat("MM-dd-yy HH:mm");

        try {
            // The file is opened without append, so each write replaces its contents with a single
            // timestamped line.
            fw = new FileWriter(getErrorLogFile());
            String sTimeStamp = df.format(new Date());
            fw.write(sTimeStamp + " " + sError + '\n');
            fw.flush();
            fw.close();
        } catch (Exception e) {
            // Failures here are only logged, so reporting an error never raises a second one.
            Log.log("Error while writing dictation error log: " + e.getMessage());
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException ioe) { }
        }
    }

    /**
     * Carries the message that load returns and that start sends as an alert.
     */
    public static class DictException extends Exception {
        public DictException(String s) {
            super(s);
        }
    }

    /**
     * Builds two parallel lists: ssKeys holds a regex for each placeholder, and ssValues holds the
     * text at the same index. Keys come from profile fields, data fields and saSpecialKeys, in
     * that order; values come from the profile's field values, the caller's ssDataValues and
     * getSpecialValues, in the same order. ssDataValues must therefore hold one value per data
     * field, in DataFields order.
     */
    private class DataWriter {
        private String sLogin;
        private Config c;
        private String sFullName;
        private String sID;
        private StringSet ssDataValues;
        private int cRecordingLength;

        private StringSet ssKeys;
        private StringSet ssValues;

        private BufferedReader br;
        private FileWriter fw;
        private long iTime;

        public DataWriter(String sLogin,
                          String sFullName,
                          String sID,
                          StringSet ssDataValues,
                          int cRecordingLength,
                          long iTime) {
            this.sLogin = sLogin;
            // The config is captured once, at construction.
            this.c = di.getConfig(sLogin);
            this.sFullName = sFullName;
            this.sID = sID;
            this.ssDataValues = ssDataValues;
            this.cRecordingLength = cRecordingLength;
            this.iTime = iTime;

            // Computed eagerly so processLine can index both lists.
            this.ssKeys = getKeys();
            this.ssValues = getValues();
        }

        public boolean writeFile(StringBuffer sbError) {
            int iLine = 0;
            br = null;
            fw = null;

            try {
                getKeys();
                getValues();

                // The template is copied one line at a time into sOutputDir/login-ID plus the data
                // extension, and each output line ends in '\n'.
                br = new BufferedReader(new FileReader(getTemplateFile(c.sName)));
                fw = new FileWriter(getOutputDataFile(sLogin, sID));
                String sLine;
                while ((sLine = br.readLine()) != null) {
                    iLine++;
                    String sProcessed = processLine(iLine, sLine);
                    fw.write(sProcessed + '\n');
                }
                fw.flush();
                close();
                
                return true;
            } catch (Exception e) {
                sbError.append("Error while writing dictation data file " +
                               getOutputDataFileName(sLogin, sID) + ": " + e.getMessage());
                close();
                
                return false;
            }
        }

        /**
         * Closes the writer before the reader and ignores a failure of either.
         */
        private void close() {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException ioe) { }
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ioe) { }
        }

        private StringSet getKeys() {
            StringSet ssKeys = new StringSet();
            ssKeys.addMulti(makeKeys(c.ssProfileFields));
            ssKeys.addMulti(makeKeys(c.dfs.getNames()));
            ssKeys.addMulti(makeKeys(getSpecialKeys()));

            return ssKeys;
        }

        private StringSet getSpecialKeys() {
            return new StringSet(saSpecialKeys);
        }

        private StringSet makeKeys(StringSet ss) {
            StringSet ssKeys = new StringSet();

            for (int i = 0; i < ss.size(); i++) {
                ssKeys.addMulti(makeKey( ss.elementAt(i)));
            }

            return ssKeys;
        }

        private String makeKey(String s) {
            // Placeholders appear in templates as $Name$; wrapping the name in \Q and \E makes it
            // match literally even if it contains regex characters. For example, UserID gives the
            // pattern for $UserID$.
            return "\\Q$" + s + "$\\E";
        }

        private StringSet getValues() {
            StringSet ssValues = new StringSet();
            ssValues.addMulti(di.getProfileFieldValues(sLogin));
            ssValues.addMulti(ssDataValues);
            ssValues.addMulti(getSpecialValues());
            
            return ssValues;
        }

        /**
         * The order must match saSpecialKeys: JobID maps to sID, UserID to the login, UserName to
         * sFullName, then length, wave file name, full wave path, date and time.
         */
        private StringSet getSpecialValues() {
            StringSet ssValues = new StringSet();
            ssValues.addMulti(sID);
            ssValues.addMulti(sLogin);
            ssValues.addMulti(sFullName);
            ssValues.addMulti(getRecordingLength());
            ssValues.addMulti(getOutputWaveFileName(sLogin, sID));
            ssValues.addMulti(getFullOutputWaveFileName(sLogin, sID));            
            ssValues.addMulti(getDate());
            ssValues.addMulti(getTime());
            
            return ssValues;
        }

        private String getRecordingLength() {
            // cRecordingLength is in milliseconds: 125000 gives 125 seconds, shown as 02:05, and
            // 6000000 gives 100:00, since padding never truncates.
            int cSecs = cRecordingLength / 1000;
            return "" + padWithZeroes("" + (cSecs / 60), 2) + ":" +
                padWithZeroes("" + (cSecs % 60), 2);
        }

        private String padWithZeroes(String s, int cPad) {
            while (s.length() < cPad) {
                // Left-pads to at least cPad characters, so "5" becomes "05".
                s = "0" + s;
            }

            return s;
        }

        private String getDate() {
            // iTime is epoch milliseconds, formatted as month-day-year.
            return dfDate.format(new Date(iTime));
        }

        private String getTime() {
            return dfTime.format(new Date(iTime));
        }

        private String processLine(int iLine, String sLine) {
            for (int i = 0; i < ssKeys.size(); i++) {
                // Keys are applied in list order, so UserID, listed both as a profile field and as
                // a special key, is filled from the profile value, and the later special key finds
                // nothing left to replace. quoteReplacement keeps any $ and backslashes in values
                // literal.
                sLine = sLine.replaceAll(ssKeys.elementAt(i),
                                         java.util.regex.Matcher.quoteReplacement(ssValues.elementAt(i)));
            }
            
            return sLine;
        }
    }
}
