package server;

import util.Util;

/**
 * This class periodically checks free disk space and memory.  It logs a
 * warning if either drops below its warning threshold (and e-mails it for
 * low disk space), stops the server if free disk space drops below its stop
 * threshold, and restarts the server if free memory drops below its stop
 * threshold.
 */
public class DiskSpaceChecker {
   /**
    * Seconds between checks; dispatch multiplies by 1000 before reposting. The threshold defaults
    * below are in MB, matching the shifted values in dispatch.
    */
   public static final int cDefaultCheckInterval = 300;
   public static final int cDefaultWarningInterval = 300 * 60;
   public static final int cDefaultDiskWarningThreshold = 3000;
   public static final int cDefaultDiskStopThreshold = 1500;
   public static final int cDefaultMemWarningThreshold = 50;
   public static final int cDefaultMemStopThreshold = 25;

   private Server s;
   private String sDrive;
   private int cCheckInterval;
   private int cWarningInterval;
   private int cDiskWarningThreshold;
   private int cDiskStopThreshold;
   private int cMemWarningThreshold;
   private int cMemStopThreshold;

   public DiskSpaceChecker(Server s)
   {
      this.s = s;
   }

   public void start()
   {
      ServerConfig sc = s.getConfig();

      sDrive = ServerConfig.getVoceraDataDrive();

      cCheckInterval = sc.getDiskSpaceCheckInterval();
      cWarningInterval = sc.getDiskSpaceWarningInterval();
      cDiskWarningThreshold = sc.getDiskSpaceWarningThreshold();
      cDiskStopThreshold = sc.getDiskSpaceStopThreshold();
      cMemWarningThreshold = sc.getMemoryWarningThreshold();
      cMemStopThreshold = sc.getMemoryStopThreshold();

      // Only the first check is posted here; each dispatch reposts itself, so checks continue at
      // cCheckInterval seconds.
      s.post(new CheckSpaceEvent());
   }

   private class CheckSpaceEvent extends Q.Event {
      @Override
      public void log() {}

      @Override
      public void dispatch()
      {
         // Check free disk space and memory (in MB)
         Runtime rt = Runtime.getRuntime();
         // Shifting right by 20 turns bytes into whole MB, truncating: 3,221,225,472 bytes becomes
         // 3072.
         long iFreeSpace = Util.fileFreeDiskSpace(sDrive) >> 20;
         long iTotalMem  = rt.totalMemory() >> 20;
         long iFreeMem = rt.freeMemory() >> 20;
         long iMaxMem = rt.maxMemory() >> 20;
         long iUsedMem = iTotalMem - iFreeMem;
         // Headroom is what the heap can still grow to, not just the free part of the current
         // allocation. For example, max 1024, total 512 and free 100 give used 412 and remaining
         // 612.
         long iRemainingMem = iMaxMem - iUsedMem;

         // Log results
         Log.log("Checking disk space and memory. FreeDisk=" + iFreeSpace + "MB (MinDiskNeeded="+cDiskStopThreshold+"MB)." +
                "  MemUsed="+iUsedMem+"MB (MemAvailFromOS="+iMaxMem+"MB MemAllocedFromOS= " + iTotalMem + "MB).");

         // If free space is below stop threshold, issue warning message and then stop the server
         checkStopThreshold(iFreeSpace, iRemainingMem);

         // If free space or memory is below warning threshold, issue warning message
         checkWarningThreshold(iFreeSpace, iRemainingMem);

         // Post next check
         s.post(cCheckInterval * 1000L, this);
      }

      private void checkStopThreshold(long iFreeSpace, long iRemainingMem)
      {
         // Disk is tested before memory, and the stop check runs before the warning check. The
         // alert and the error message are issued before exit is called.
         if (iFreeSpace < cDiskStopThreshold) {
            Log.log(getDiskStopMessage());
            s.getMailMan().sendAlert(getDiskStopMessage());
            s.getServerStream().setErrorMessage(getDiskStopMessage());
            s.exit(0, 9);
         }

         // Low memory calls shutDown rather than exit, which the class comment describes as a
         // restart.
         if (iRemainingMem < cMemStopThreshold) {
            Log.log(getMemStopMessage());
            s.getMailMan().sendAlert(getMemStopMessage());
            s.shutDown("Low Memory", 4, 10);
         }
      }

      private void checkWarningThreshold(long iFreeSpace, long iRemainingMem)
      {
         // Either low value produces one log line. When both are low, the disk message is the one
         // used.
         if (iFreeSpace < cDiskWarningThreshold || iRemainingMem < cMemWarningThreshold) {

            Log.log(getWarningMessage(iFreeSpace));

            // Only low disk space is mailed; low memory is just logged
            if (iFreeSpace < cDiskWarningThreshold) {
               // The interval and the fixed key are handed to sendWarning so that repeated
               // low-disk e-mails are spaced out.
               s.getMailMan().sendWarning(getWarningMessage(iFreeSpace), "low disk space or memory", cWarningInterval);
            }
         }
      }

      /**
       * Disk takes precedence: the memory text is returned only when disk is at or above its
       * warning threshold.
       */
      private String getWarningMessage(long iFreeSpace)
      {
         if (iFreeSpace < cDiskWarningThreshold) {
            return getDiskWarningMessage();
         } else {
            return getMemWarningMessage();
         }
      }

      private String getDiskWarningMessage()
      {
         return Text.format("T.WARNING: LOW DISK SPACE. Free space on data drive %1 is below %2 MB.",
             sDrive, new Integer(cDiskWarningThreshold));
      }

      private String getMemWarningMessage()
      {
         return Text.format("T.WARNING: LOW MEMORY. Java memory in main server process is below %1 MB.",
               new Integer(cMemWarningThreshold));
      }

      private String getDiskStopMessage()
      {
         return Text.format("T.WARNING: STOPPING VOCERA SERVER. Free space on data drive %1 is below %2 MB.",
               sDrive, new Integer(cDiskStopThreshold));
      }

      private String getMemStopMessage()
      {
         return Text.format("T.WARNING: RESTARTING VOCERA SERVER. Java memory in main server process is below %1 MB.",
               new Integer(cMemStopThreshold));
      }
   }
}
