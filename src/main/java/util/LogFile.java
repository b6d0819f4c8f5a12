package util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import server.DebugX;

 /***
   Logs saved to sequentially named files in a specified directory
   <root>-<date><ext>
 ***/
public class LogFile
{
    private String sDir;
    private String sRoot;
    private String sExt;
    private boolean bConsole;
    private long cSaveMillis;
    private FileWriter fw;
    private BufferedWriter bw;
    private long iMidnight;
    private ConsoleBuffer cb;
    private SimpleDateFormat df;
    private String sLogFileName;
    private int cLines;
    private int cMaxLines;
    private int cMaxLogFiles;
    private boolean bStartNew;

    /**
     * 86,400,000 milliseconds.
     */
    private static final long cMillisPerDay = 24 * 60 * 60 * 1000;

    public LogFile(String sDir,
                   String sRoot,
                   String sExt,
                   boolean bConsole,
                   long cSaveMillis,
                   int cMaxLines,
                   int cMaxLogFiles)
    {
        // store config values
        this.sDir = sDir;
        this.sRoot = sRoot;
        this.sExt = sExt;
        this.bConsole = bConsole;
        this.cSaveMillis = cSaveMillis;
        this.cMaxLines = cMaxLines;
        this.cMaxLogFiles = cMaxLogFiles;

        // clear rollover time and dateformatter
        iMidnight = 0;
        df = new SimpleDateFormat("MMM-dd-yy-HHmm");

        // start console output if requested
        if (bConsole) {
            cb = new ConsoleBuffer();
            cb.start();
        }

        // create the log directory
        makeLogDir();

        // start thread to auto-save logs
        SaveTimer st = new SaveTimer(this);
        // The timer flushes every cSaveMillis. It is started last, after the configuration is
        // stored and the log directory exists.
        st.start();
    }

    // Display a string
    public void println(String s)
    {
        try {
            writeLine(s, bConsole);
        }
        catch (IOException e) {
            System.out.println(e);
        }
    }

    // Display a string, override default console logging policy
    public void println(String s, boolean bAlsoConsole)
    {
        try {
            writeLine(s, bAlsoConsole);
        }
        catch (IOException e) {
            System.out.println(e);
        }
    }

    // Write a line using the default console policy
    public void writeLine(String s) throws IOException
    {
        writeLine(s, bConsole);
    }

    // Write a line of text to the log
    public synchronized void writeLine(String s, boolean bAlsoConsole) throws IOException
    {
        openLogFile();

        bw.write(s);
        bw.newLine();
        cLines++;

        if (bAlsoConsole && cb != null) {
            cb.println(s);
        }
    }

    // Start a new log file on the next write
    public void startNewLogFile()
    {
        bStartNew = true;
    }

    // Create the log directory if it does not exist
    private void makeLogDir()
    {
        File fDir = new File(sDir);
        if (!fDir.isDirectory() && !fDir.mkdir()) {
            DebugX.fail("Could not create log directory " + sDir);
        }
    }

    // Opens a new log file at midnight, when full or on request
    private void openLogFile() throws IOException
    {
        // check if we've rolled to the next day
        boolean bFirst = iMidnight == 0;
        // A new file is opened on the first write, once the next local midnight has passed, once
        // cLines exceeds cMaxLines, or after startNewLogFile. Because cLines <= cMaxLines keeps
        // the file open, a file holds up to cMaxLines + 1 lines.
        if (iMidnight != 0 &&
            System.currentTimeMillis() < iMidnight &&
            cLines <= cMaxLines &&
            !bStartNew) {
            return;
        }
        long iNow = System.currentTimeMillis();
        // bFirst was read before this call, because setMidnight makes iMidnight nonzero.
        setMidnight();

        // close current
        if (bw != null) {
            bw.close();
        }

        // delete old files
        deleteOldest();

        // create new
        String sFullName = makeUniqueFileName();
        // Old files are pruned before the new one is created. When every delete succeeds, at most
        // cMaxLogFiles matching files exist afterwards.
        File f = new File(sFullName);
        f.createNewFile();
        fw = new FileWriter(sFullName, true);
        bw = new BufferedWriter(fw);
        cLines = 0;
        bStartNew = false;
        // This runs inside writeLine's lock, after the new writer is ready. bFirst is true only
        // for the first file this instance opens.
        newLog(bFirst);
    }

    // Callback when a new log file has been opened
    public void newLog(boolean bFirst) {}

    // Returns the second newest log file other than the current one
    public File getLastLog()
    {
        // fill the dir and mark newest
        File fDir = new File(sDir);
        class Filter implements FileFilter {
            public boolean accept(File f) {
                // The open file is excluded by name, so the result is the second newest of the
                // remaining logs.
                return f.getName().startsWith(sRoot) &&
                    f.getName().endsWith(sExt) &&
                    !f.getName().equals(sLogFileName);
            }
        }
        File[] fList = fDir.listFiles(new Filter());
        File fNewest = null;
        File fSecondNewest = null;
        for (int i = 0; i < fList.length; i++) {
            // A single pass keeps the two newest lastModified values. A file that displaces
            // fNewest pushes the old newest down to second place.
            if (fNewest == null || fNewest.lastModified() < fList[i].lastModified()) {
                fSecondNewest = fNewest;
                fNewest = fList[i];
            }
            else if (fSecondNewest == null || fSecondNewest.lastModified() < fList[i].lastModified()) {
                fSecondNewest = fList[i];
            }
        }
        return fSecondNewest;
    }

    // Deletes enough oldest log files to make sure there are less than the max
    private void deleteOldest() throws IOException
    {
        File fDir = new File(sDir);
        for (;;) {
            // fill the dir and mark oldest
            class Filter implements FileFilter {
                public boolean accept(File f) {
                    return f.getName().startsWith(sRoot) &&
                           f.getName().endsWith(sExt);
                }
            }
            File[] fList = fDir.listFiles(new Filter());
            // Each round removes the single oldest matching file and lists the directory again,
            // until fewer than cMaxLogFiles match.
            if (fList == null || fList.length < cMaxLogFiles) {
                return;
            }
            File fOldest = null;
            for (int i = 0; i < fList.length; i++) {
                if (fOldest == null || fOldest.lastModified() > fList[i].lastModified()) {
                    fOldest = fList[i];
                }
            }

            // delete oldest
            if (!fOldest.delete()) {
                // A failed delete would leave the same oldest file in the next listing, so the
                // loop stops instead of retrying.
                return;
            }
        }
    }

    // Build a log file name from the current time
    private String makeUniqueFileName()
    {
        // make sure there are no dupes by adding one minute until unique
        long iNow = System.currentTimeMillis();
        for (;;) {
            String sFullName = sDir + "/" + sRoot + "-" +
                               df.format(new Date(iNow)).toLowerCase() + sExt;
            if (!Util.fileExists(sFullName)) {
                return sFullName;
            }
            // Names resolve only to the minute, so a second file opened in the same minute moves
            // ahead one minute at a time until the name is free.
            iNow += 1000 * 60;
        }
    }

    // Compute the next local midnight
    private void setMidnight()
    {
        // round up to the next midnight
        long iTZOffset = getTimeZoneOffset();
        long iNow = System.currentTimeMillis() + iTZOffset;
        // Shifted to local time, iNow % cMillisPerDay is the time since local midnight. At local
        // 23:00 that is 82,800,000, so 3,600,000 is added, and subtracting the offset maps the
        // result back to epoch milliseconds.
        iMidnight = iNow + (cMillisPerDay - iNow % cMillisPerDay) - iTZOffset;
    }

    private long getTimeZoneOffset()
    {
        Calendar c = Calendar.getInstance();
        // Both offsets of the default zone are used, so daylight saving moves the rollover with
        // it.
        return c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
    }

    // Flush for timed write
    public synchronized void save()
    {
        try {
            if (bw != null) {
                // save shares the monitor with writeLine, so a flush never interleaves with a
                // write.
                bw.flush();
            }
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    // Saves the log to disk periodically
    private static class SaveTimer extends Thread
    {
        private final LogFile logFile;

        public SaveTimer(LogFile file) {
            super("LogFileSaveTimer");
            logFile = file;
        }

        public void run()
        {
            for (;;) {
                try {
                    // Interrupts are ignored, so the timer never ends, and each wake-up is
                    // followed by a flush.
                    Thread.sleep(logFile.cSaveMillis);
                }
                catch (Exception e) {
                }

                logFile.save();
            }
        }
    }

}
