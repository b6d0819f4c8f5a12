/*
 * Routes server log events by category to the console and to a rotating log file, while keeping
 * the most recent thousand events in memory for failure reports. Each public log overload, under
 * the class lock, takes a slot from a reusable ring buffer, fills it with a category, an optional
 * party and up to five objects, and hands it to the private dispatcher. The dispatcher tests the
 * category bit against the file mask and against the display mask chosen by the display level. The
 * Fail category instead writes the failure, the buffered history of the last few minutes and all
 * stack traces, then saves the file. init must run before any logging, because it sets the config,
 * the file and the masks.
 */
package server;

import java.io.File;

import util.LogFile;
import util.Zipper;

/**
* Call logging facility.
*/

public class Log
{
      // log categories
   public static final int lcNone = 0;
   /**
    * Category numbers index both sCategories and iMasks; Fail is never filtered by the masks and
    * is routed to logFail instead.
    */
   public static final int lcFail = 1;
   public static final int lcGeneral = 2;
   public static final int lcCallEvent = 3;
   public static final int lcSpeechEvent = 4;
   public static final int lcCallRejectTimer = 5;
   public static final int lcCallWaitingBeep = 6;
   public static final int lcRecordTimer = 7;
   public static final int lcCheckMail = 8;
   public static final int lcReceiveMail = 9;
   public static final int lcAllocPhoneLine = 10;
   public static final int lcReap = 11;
   public static final int lcConnectionFailed = 12;
   public static final int lcAllocedSpeechPort = 13;
   public static final int lcSweep = 14;
   public static final int lcBadgeSignalTX = 15;
   public static final int lcBadgeSignalRX = 16;
   public static final int lcPingSignal = 17;
   public static final int lcControlSignalTX = 18;
   public static final int lcControlSignalRX = 19;
   public static final int lcCallStateTransition = 20;
   public static final int lcSpeechThread = 21;
   public static final int lcSpeechRec = 22;
   public static final int lcSpeechBusy = 23;
   public static final int lcLogFromBadge = 24;
   public static final int lcSQL = 25;
   public static final int lcPhoneSignalTX = 26;
   public static final int lcPhoneSignalRX = 27;
   public static final int lcUpdater = 28;
   public static final int lcCallDetail = 29;
   public static final int lcSpeechThreadDetail = 30;
   public static final int lcSpeechStats = 31;
   public static final int lcDataLoad = 32;
   public static final int lcTouch = 33;
   public static final int lcGatewaySignalRX = 34;
   public static final int lcGatewaySignalTX = 35;
   public static final int lcVMI = 36;

   /**
    * One bit per category: entry n is 1 << (n - 1), so category 3 (CallEvent) maps to 0x4 and
    * category 33 (Touch) maps to 0x100000000L; entry 0 has no bit. The L suffix from 0x80000000L
    * onward keeps these values positive longs rather than sign-extended negative ints.
    */
   private static long[] iMasks = new long[] { 0x0, 0x1, 0x2, 0x4, 0x8,
      0x10, 0x20, 0x40, 0x80, 0x100,
      0x200, 0x400, 0x800, 0x1000, 0x2000,
      0x4000, 0x8000, 0x10000, 0x20000, 0x40000,
      0x80000, 0x100000, 0x200000, 0x400000, 0x800000,
      0x1000000, 0x2000000, 0x4000000, 0x8000000, 0x10000000,
      0x20000000, 0x40000000, 0x80000000L, 0x100000000L, 0x200000000L,
      0x400000000L, 0x800000000L, 0x1000000000L, 0x2000000000L, 0x4000000000L,
      0x8000000000L
   };


   public static final int cLogFailMinutes = 5; 
   /**
    * 5 * 60 * 1000 = 300000 ms, which is how far back before the failure the report replays
    * buffered events.
    */
   public static final int cLogFailMillis = cLogFailMinutes * 60 * 1000; 
   
      // category names - order corresponds to category numbers
   public static final String[] sCategories = new String[] {
      "None",
      "Fail",
      "General",
      "CallEvent",
      "SpeechEvent",
      "CallRejectTimer",
      "CallWaitingBeep",
      "RecordTimer",    // 7
      "CheckMail",
      "ReceiveMail",
      "AllocPhoneLine",
      "Reap",
      "ConnectionFailed",
      "AllocedSpeechPort",
      "MessageSweep",   // 14
      "BadgeSignalTX",
      "BadgeSignalRX",
      "PingSignal",
      "ControlSignalTX",
      "ControlSignalRX",
      "CallStateTransition",
      "SpeechThread",
      "SpeechRec",      // 22
      "SpeechBusy",
      "LogFromBadge",
      "SQL",
      "PhoneSignalTX",
      "PhoneSignalRX",
      "UpdaterSignal",
      "CallDetail",
      "SpeechThreadDetail", // 30
      "SpeehStats",
      "DataLoader",
      "Touch",
      "GatewaySignalRX",
      "GatewaySignalTX",
      "VMI"

   };
   
   public static final long lcAll = 0xFFFFFFFFFFFFFFFFL;
   /**
    * 0x4000 | 0x8000 = 0xC000, the two badge signal bits.
    */
   public static final long lcAllBadgeSignals = getMask(lcBadgeSignalTX) | getMask(lcBadgeSignalRX);

      // log enable mask
   public static final long lcLogMask = lcAll;

   public static final long lcNormalDisplay = lcAll;
   public static final long lcDetailedDisplay = lcAll;

         // display levels
   public static final int dlNormal = 0;
   /**
    * Display levels select the console mask in getDisplayMask; dlOff gives mask 0, so only failure
    * lines, which bypass the masks, still reach stdout.
    */
   public static final int dlDetailed = 1;
   public static final int dlOff = 2;
      
   private static Server s;
   private static ServerConfig sc;

   /**
    * Ring buffer of recent events; init replaces it with a fresh one, which drops anything queued
    * before that call.
    */
   private static LogQ q = new LogQ();
   /**
    * Bits of the categories written to the log file; set from config in init and later by setMask.
    */
   private static long iLogMask;
   /**
    * Bits of the categories printed to stdout, derived from iDisplayLevel; set the level only
    * through setDisplayLevel so that the two stay in step.
    */
   private static long iDisplayMask;
   private static int iDisplayLevel;
   private static ServerLogFile lf;
    
   public static void init(Server s)
   {
      // The config must be read before setDisplayLevel, because getDisplayMask reads the normal
      // and detailed masks from sc.
      Log.s = s;
      sc = s.getConfig();
      iLogMask = sc.getLogMask();
      q = new LogQ();
      // Log files use root "log" and extension ".txt" under the configured directory, with no
      // console echo, a 3000 ms save interval, and line and file limits taken from config.
      lf = new ServerLogFile(sc.getLogDir(), "log", ".txt", false, 3000,
         sc.getMaxLogLines(), sc.getMaxLogFiles());
      setDisplayLevel(sc.getDisplayLevel());
   }

   public static void setMask(long iMask)
   {
      iLogMask = iMask;
   }
   
   public static String getCategoryName(int iCategory)
   {
      Debug.assertx(iCategory < sCategories.length);
      return sCategories[iCategory];
   }

   public static long getMask(int iCategory)
   {
      // Category 0 (None) has no bit and is rejected by this assertion.
      Debug.assertx(1 <= iCategory && iCategory < sCategories.length);
      return iMasks[iCategory];
   }

   public static int getDisplayLevel()
   {
      return iDisplayLevel;
   }
   
   public static void setDisplayLevel(int iDisplayLevel)
   {
      Log.iDisplayLevel = iDisplayLevel;
      iDisplayMask = getDisplayMask(iDisplayLevel);
   }
   
   public static void save()
   {
      lf.save();
   }

   /**
    * Maps a display level to a category mask; an unknown level is reported through Debug.fail and
    * yields 0, which means no console output.
    */
   private static long getDisplayMask(int iDisplayLevel)
   {
      switch (iDisplayLevel) {
         case dlNormal: return sc.getNormalDisplayMask();
         case dlDetailed: return sc.getDetailedDisplayMask();
         case dlOff: return 0;
         default:
            Debug.fail();
            return 0;
      }
   }
  
      // general log
      
   public static synchronized void log(Object o)
   {
      // Every overload is synchronized on the class, so ring-buffer allocation, the shared LogItem
      // formatter and the file writes run one caller at a time.
      log(q.alloc(lcGeneral, null, o, null, null, null, null));
   }

      // general party log

   public static synchronized void log(Party p, Object o)
   {
      log(q.alloc(lcGeneral, p, o, null, null, null, null));
   }

   public static synchronized void log(int iCategory, Object o)
   {
      log(q.alloc(iCategory, null, o, null, null, null, null));
   }

   public static synchronized void log(int iCategory, Object o1, Object o2)
   {
      log(q.alloc(iCategory, null, o1, o2, null, null, null));
   }

   public static synchronized void log(int iCategory, Party p, Object o)
   {
      log(q.alloc(iCategory, p, o, null, null, null, null));
   }

   public static synchronized void log(int iCategory, Party p, Object o1, Object o2)
   {
      log(q.alloc(iCategory, p, o1, o2, null, null, null));
   }

   public static synchronized void log(int iCategory, Party p, Object o1, Object o2, Object o3)
   {
      log(q.alloc(iCategory, p, o1, o2, o3, null, null));
   }

   public static synchronized void log(int iCategory, Party p, Object o1, Object o2, Object o3, Object o4)
   {
      log(q.alloc(iCategory, p, o1, o2, o3, o4, null));
   }

   public static synchronized void log(int iCategory, Party p, Object o1, Object o2, Object o3, Object o4, Object o5)
   {
      log(q.alloc(iCategory, p, o1, o2, o3, o4, o5));
   }

   /**
    * Never throws: if toString throws, or o is null and raises a NullPointerException, the result
    * is "(Exception)".
    */
   public static String toString(Object o)
   {
      try {
         return o.toString();
      }
      catch (Exception e) {
         return "(Exception)";
      }
   }

   /**
    * Runs under the lock held by the public overloads. alloc has already placed the item in the
    * ring buffer, so it stays available for failure replay even when its category is masked out
    * here.
    */
   private static void log(LogItem li)
   {
      if (li.iCategory == lcFail) {
         logFail(li);
         return;
      }
      
      long iMask = getMask(li.iCategory);
      // Example: for category 3 (bit 0x4) with a file mask of 0x4 and a display mask of 0, the
      // line is built once and written only to the file; if neither mask has the bit, formatting
      // is skipped entirely.
      if ((iMask & (iLogMask | iDisplayMask)) == 0) return;
      
      String sLine = li.makeLogLine();
      if ((iMask & iDisplayMask) != 0) System.out.println(sLine);
      if ((iMask & iLogMask) != 0) lf.println(sLine);
   }

   public static void checkMailLog()
   {
      lf.checkMailLog();
   }

   /**
    * Failure lines bypass both masks: the failure itself, the thread name and all stack traces go
    * to both the file and stdout, and the file is then saved.
    */
   private static void logFail(LogItem li)
   {
         writeLine(li.makeLogLine());
         
         // When the file mask is lcAll, every event is already in the file, so the history replay
         // is skipped.
         if (iLogMask != lcAll) {
            lf.println("\n\n*************** FAILURE DETAIL LOG ***********************\n", false);
            lf.println("\nThe following shows detailed event info starting " + cLogFailMinutes + " minutes prior to failure:\n\n", false);
            int cLogged = q.getCount();
            // Example: a failure stamped at 1,000,000 ms replays items stamped at or after
            // 700,000; the scan skips items from the oldest forward until it reaches the first one
            // inside the window.
            long iOldest = li.iTimeStamp - cLogFailMillis;
            int i = 0;
            while (i < cLogged && q.get(i).iTimeStamp < iOldest) i++;  // find oldest event we need to print out
            // The replay includes the failure item itself, which is the newest in the buffer; each
            // item is rendered again, using its party's current state.
            for (; i < cLogged; i++) lf.println(q.get(i).makeLogLine(), false);
         }
         writeLine("Failure occurred in thread: " + Thread.currentThread().getName());
         writeLine(Debug.getAllStackTraces());
         lf.save();
   }
   
   private static void writeLine(String sLine)
   {
      lf.println(sLine);
      System.out.println(sLine);
   }
  
      // event log

   private static class LogQ
   {
      /**
       * Fixed capacity: all 1000 LogItem objects are allocated once and reused, so alloc creates
       * no new objects and a returned item is overwritten 1000 allocations later.
       */
      public static final int cMaxQ = 1000;

      private LogItem[] lia;
      private int cQ;
      /**
       * Index of the oldest live item; iNewest starts at -1 so that the first alloc lands in slot
       * 0.
       */
      private int iOldest;
      private int iNewest;
      
      public LogQ()
      {
         lia = new LogItem[cMaxQ];
         for (int i = 0; i < cMaxQ; i++) lia[i] = new LogItem();
         cQ = 0;
         iOldest = 0;
         iNewest = -1;
      }

      /**
       * Returns the next slot, filled with a fresh timestamp; when the buffer already holds 1000
       * items, the oldest one is dropped. Example: after 1001 allocations iOldest is 1 and iNewest
       * is 0, so get(0) returns slot 1.
       */
      public LogItem alloc(int iCategory, Party p, Object o1, Object o2, Object o3, Object o4, Object o5)
      {
            // if full, drop oldest
         if (cQ == cMaxQ) iOldest = (iOldest + 1) % cMaxQ;
         else ++cQ;
         
         iNewest = (iNewest + 1) % cMaxQ;
         LogItem li = lia[iNewest];

         // All seven payload fields are overwritten, so unused arguments become null instead of
         // keeping the previous occupant's values.
         li.iTimeStamp = System.currentTimeMillis();
         li.iCategory = iCategory;
         li.p = p;
         li.o1 = o1;
         li.o2 = o2;
         li.o3 = o3;
         li.o4 = o4;
         li.o5 = o5;

         return li;
      }
      
      public int getCount()
      {
         return cQ;
      }

      /**
       * i counts from the oldest item, from 0 to getCount() - 1.
       */
      public LogItem get(int i)
      {
         return lia[(iOldest + i) % cMaxQ];
      }
   }

      // log file

   private static class ServerLogFile extends LogFile
   {
      /**
       * Set by newLog and cleared by checkMailLog, so each new log file triggers at most one
       * mailing attempt.
       */
      private boolean bNewLog;
      private boolean bFirstLog;

      public ServerLogFile(String sLogDir, String sRoot, String sExt, 
         boolean bConsole, long cSaveMillis, int cMaxLogLines, int cMaxLogFiles)
      {
         super(sLogDir, sRoot, sExt, bConsole, cSaveMillis, cMaxLogLines, cMaxLogFiles);
      }

      /**
       * For every log file except the first, writes a header: version, company name from system
       * info, host, connected peer addresses and RecParms, plus the updater state once the server
       * is ready.
       */
      public void newLog(boolean bFirstLog)
      {
         if (!bFirstLog) {
            log(s.getVersionString() + " " + s.getSystemInfo().sCompany + " [" + NetworkMan.getHostName() + "]");
            log("Connected VTS/VSTG's: " + s.getPhoneMan().getIPAddrs() + " Connected VCG's: " + s.getPhoneClientMan().getIPAddrs());
            log("RecParms: " + RecParms.getRecParms());
            if (s.isReady()) s.getUpdater().print();
         }
         bNewLog = true;
         this.bFirstLog = bFirstLog;
      }
      
      public void checkMailLog()
      {
         if (!bNewLog) return;
         bNewLog = false;
         
         SystemInfo si = s.getSystemInfo();
         // Mails only when auto-mail is on; with bAutoMailOnRestart set, only the first log
         // qualifies, and otherwise every new log does.
         if (si.li.bAutoMail && (bFirstLog || !si.li.bAutoMailOnRestart)) {
            File fLog = getLastLog();
            // A null last log means there is nothing to mail.
            if (fLog == null) return;
            log("Mailing server log");

            String sLogName = fLog.getAbsolutePath();
            String sZipName = sLogName + ".zip";
            // Zips the finished log next to itself with a ".zip" suffix; if zipping fails, the
            // failure is logged and no mail is sent.
            Zipper z = new Zipper(sLogName, sZipName, sc.getLogDir() + "/");
            if (!z.zip()) {
               log("Could not zip " + sLogName);
               return;
            }
   
            String sSubject = "Acme Server Log " + " [" + fLog.getName() + "]";
            String sText = "Attached log was mailed automatically";
            s.getMailMan().sendTextEMail("Acme Server", getRecipients(), sSubject, sText, sZipName, "log.zip", true);
             
         }
      }

      /**
       * Adds each of the two configured recipients that is non-empty, so the set can end up empty.
       */
      private StringSet getRecipients()
      {
         SystemInfo si = s.getSystemInfo();
         StringSet ss = new StringSet();
         if (!si.li.sRecipient1.equals("")) ss.add(si.li.sRecipient1);
         if (!si.li.sRecipient2.equals("")) ss.add(si.li.sRecipient2);
         return ss;
      }
   }

   /**
    * The parameter is a message prefix; it hides the Server field s inside this method.
    */
   public static void logMemoryUsage(String s)
   {
      Runtime rt = Runtime.getRuntime();
      log(s + " Memory:  Total=" + rt.totalMemory() + " Max=" + rt.maxMemory() + " Free=" + rt.freeMemory());
   }
}
