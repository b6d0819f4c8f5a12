package server;

import java.io.File;
import java.io.FilenameFilter;

import util.Util;

/**
 * The FamilyNotes class manages access to the family notes directory.
 */
public class FamilyNotesMan {
    
    // The maximum length, in seconds, of a record
    private static final int cDefaultRecordTimeout = 180;

    // The length of a patient encounter ID
    private static final int cDefaultPatientID = 5;

    // The maximum number of family notes
    private static final int cDefaultMaxFamilyNotes = 100;

    // Server
    private Server s;

    // The directory containing family notes files
    private String sDir;
    private File   fDir;

    // The last generated time stamp (see getUniqueTimeStamp)
    private long iLastTimeStamp;

    // The amount of time, in ms., to allot for family-notes recording
    private int cRecordTimeoutMillis;
    
    // The length of an patient encounter
    private int cPatientID;

    // The  maximum number of notes to save
    private int cMaxFiles;

    /**
     * Instantiates a FamilyNotes manager
     */
    public FamilyNotesMan(Server s) {
        ServerConfig sc = s.getConfig();
        this.s = s;
        // The configured maximum is in seconds and is stored in ms. For example, the default of
        // 180 s becomes 180000 ms.
        cRecordTimeoutMillis = sc.getMaxFamilyNotesLength(cDefaultRecordTimeout)*1000;
        cPatientID = sc.getFamilyNotesIDLength(cDefaultPatientID);
        cMaxFiles = sc.getMaxFamilyNotes(cDefaultMaxFamilyNotes);
    }
    
    /**
     * Starts the directory manager
     */
    public void start() {
        // sDir and fDir are set only here, so every file-name and lookup method below needs
        // start() to have run first.
        sDir = s.getSystemInfo().getNotesDir();
        fDir = new File(sDir);
    }

    /**
     * Returns the family-notes recording timeout in ms.
     * 
     * @return Timeout in ms. 
     */
    public int getRecordTimeoutMillis() {
        return cRecordTimeoutMillis;
    }

    /**
     * Returns the length of the patient's encounter ID
     * 
     * @return  The length of encounter ID
     */
    public int getPatientIDLength() {
        return cPatientID;
    }

    /**
     * Returns the fullname of a patient name file
     * 
     * @param sPatient  The patient name
     * @param iTimeStamp  The timestamp for this file
     * @return fullname
     */
    public String createPatientFileName(String sPatient, long iTimeStamp) {
        // Name recordings use the "family-notes-name-" prefix, unlike notes files. The '#' marks
        // where the timestamp starts for extractTimestamp. For example,
        // "/notes/family-notes-name-smith#1000.wav".
        return sDir + "/family-notes-name-" + sPatient + "#" + iTimeStamp + ".wav";
    }

    /**
     * Returns the fullname of a family note file
     * 
     * @param sPatient  The patient name
     * @param iTimeStamp  The timestamp for this file
     * @return fullname
     */
    public String createNotesFileName(String sPatient, long iTimeStamp) {
        // For example, sDir "/notes", patient "smith" and timestamp 1000 give
        // "/notes/family-notes-smith#1000.wav".
        return sDir + "/family-notes-" + sPatient + "#" + iTimeStamp + ".wav";
    }
    
    /**
     * deletes all of the old notes files
     * @param sPatient The patient name
     */
    public void deleteOld(String sPatient) {
        String fileName;
        // Index cMaxFiles is the first file past the newest cMaxFiles notes, because index 0 is
        // the newest. Each successful delete shifts the next older file into the same index. For
        // example, with a limit of 100 and 103 files, indexes 100, 101 and 102 (the three oldest)
        // are removed. Name files are never touched.
        int iItemNo = cMaxFiles;
        while ((fileName = getFileName(sPatient, iItemNo, false)) != null) {
            // Step past a file that can't be deleted, or the loop would find it again forever.
            if (!new File(fileName).delete()) iItemNo++;
        }
    }

    /**
     * Returns the list of existing "family-notes-<sPatient>#*.wav" files
     * 
     * @param sPatient Patient name
     * @return Set of notes files
     */
    public StringSet getFamilyNotesFiles(final String sPatient) {
        // Filter accepting family-notes-<sPatient>#*
        class Filter implements FilenameFilter {
            public boolean accept(File fDir, String sFileName) {
                // Matches on prefix only, so files without a parsable timestamp or a ".wav" ending
                // are also listed.
                return sFileName.startsWith("family-notes-" + sPatient + "#");
            }
        }
        
        // Get all of the matching wave files
        File[] faFiles = fDir.listFiles(new Filter());
        // listFiles returns null when the directory is missing or unreadable; that case is treated
        // as no files.
        if (faFiles == null) faFiles = new File[0];
        StringSet ssFiles = new StringSet();
        for (int i = 0; i < faFiles.length; i++) ssFiles.addMulti(faFiles[i].getPath());
        Log.log("Family notes files for: " + sPatient + ": " + ssFiles);
        return ssFiles; 
    }

    /**
     * Returns the fullname of the iItemNo'th family-notes item for a patient.
     * 
     * @param sPatient  Name of the patient
     * @param iItemNo  The number of the item to get (0 is first)
     * @param bName if true names else notes
     * @return Fullname of nth family-notes message for sPatient
     */
    public String getFileName(String sPatient, int iItemNo, boolean bName) {
        File f = getFile(sPatient, iItemNo, bName);
        if (f != null) return f.getPath();
        else           return null;
    }

    /**
     * Returns the prompt name(root name) of the iItemNo'th family-notes item for a patient.
     * 
     * @param sPatient  Name of the patient
     * @param iItemNo  The number of the item to get (0 is first)
     * @param bName if true names else notes
     * @return Relative name of nth family-notes message for sPatient
     */
    public String getPromptName(String sPatient, int iItemNo, boolean bName) {
        File f = getFile(sPatient, iItemNo, bName);
        if (f != null) return Util.fileRootName(f.getName());
        else           return null;
    }

    /**
     * Returns the iItemNo'th newest matching file, or null when there are fewer than iItemNo+1
     * matches. Each call lists and sorts the directory again.
     */
    public File getFile(final String sPatient, int iItemNo, final boolean bName) {
        
        // Filter accepting family-notes[-name]-<sPatient>#<timestamp>.wav
        class Filter implements FilenameFilter {
            public boolean accept(File f, String sFileName) {
                return extractTimestamp(sPatient, sFileName, bName) != -1;
            }
        }
        
        // Get all of the matching wave files, newest first
        File[] fa = fDir.listFiles(new Filter());
        // Only files with a parsable timestamp pass the filter, so every element here sorts by a
        // real timestamp.
        if (fa != null && fa.length >= iItemNo+1) {
            sort(sPatient, fa, bName);
            return fa[iItemNo];
        }
        else {
            return null;
        }
    }
    
    /**
     * Returns the number between the '#' and the last ".wav", or -1 when the prefix differs or
     * that text isn't a long. For example, "family-notes-smith#1234.wav" gives 1234. A missing
     * ".wav" makes substring throw, which also gives -1. A stored timestamp of -1 can't be told
     * apart from a rejected name.
     */
    public long extractTimestamp(String sPatient, String sFileName, boolean bName) {
        String sPrefix = (bName ? "family-notes-name-" : "family-notes-") + sPatient + "#"; 
        if (!sFileName.startsWith(sPrefix)) return -1;
        try {
            // Prefix ends with a '#', parse the remaining pattern as a timestamp
            return Long.parseLong(sFileName.substring(sPrefix.length(), sFileName.lastIndexOf(".wav")));
        }
        catch (Exception e) {
            return -1;
        }
    }
    
    // Sort by timestamp in descending order
    private void sort(String sPatient, File[] fa, boolean bName) {
        // Swap sort, quadratic in the file count, that parses both timestamps on every comparison.
        // Afterwards index 0 holds the newest file.
        for (int i = 0; i < fa.length; i++)
            for (int j = i+1; j < fa.length; j++)
                if (extractTimestamp(sPatient, fa[j].getName(), bName) > extractTimestamp(sPatient, fa[i].getName(), bName)) {
                    File fSwap = fa[i];
                    fa[i] = fa[j];
                    fa[j] = fSwap;
                }
    }

    /** 
     * Returns a unique ms time stamp suitable for a new file name.
     */
    public long getUniqueTimeStamp() {
        // if an attempt is made to generate two different timestamps within a ms, the
        // second will simply be one ms after the first.
        iLastTimeStamp = Math.max(System.currentTimeMillis(), iLastTimeStamp+1);
        // Taking the max with last+1 keeps results strictly increasing even if the clock moves
        // backwards. For example, last 5000 and clock 4990 give 5001.
        return iLastTimeStamp;
    }
}
