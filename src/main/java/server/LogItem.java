/*
 * Formats one buffered log event either as a line for the console or file, or as a comma-separated
 * record. Items are preallocated and refilled by the log ring buffer, so their fields hold
 * whatever the latest event set. All formatting shares one static StringBuffer, one date format
 * and one cached minute string, so calls must not overlap; the log dispatcher calls it under its
 * class lock.
 */
package server;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
* Single log item.
* This is mutable so allocated once and reused thereafter.
*/

public class LogItem
{
   /**
    * Longer lines are cut to 2000 characters.
    */
   private static final int cMaxLogLine = 2000;
   
   private static StringBuffer sb = new StringBuffer();
   private static DateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm");
   /**
    * Start of the last formatted minute and its text, reused until a timestamp falls outside that
    * minute.
    */
   private static long iLastTime;
   private static String sLastTime;
   private static int iClusterMode = 1;
   
   public int iCategory;
   public long iTimeStamp;
   public boolean bSlave;
   public Party p;
   public int cLog;
   public Object o1;
   public Object o2;
   public Object o3;
   public Object o4;
   public Object o5;
   
   public String makeLogLine()
   {
      try {
         sb.setLength(0);
               
         String sSession;
         appendClusterModeMark();
         appendTimeStamp(iTimeStamp);

         sb.append("  ");

         if (p != null) {
            sSession = (p.getSessionNo() == 0) ? "" : " " + p.getSessionNo() + " " + p.getSpeechPortNo();
            // The header is padded to 24 columns with at least one space, so a 10-character "[name
            // 3 7]" gets 14 spaces; a session number of 0 omits both session and speech port.
            pad("[" + p.getLogName() + sSession + "]", 24);  // columnize balance of item header
            sb.append(p.getState().getStateName());
            sb.append(": ");
         }

         // Null arguments are skipped, and an Exception adds its stack trace after its text.
         append(o1);
         append(o2);
         append(o3);
         append(o4);
         append(o5);
         String sLine = sb.toString();
         return (sLine.length() <= cMaxLogLine) ? sLine : sLine.substring(0, cMaxLogLine);
      }
      catch (Exception e) {
         return "Exception in LogItem.makeLogLine()" + e.getMessage();
      }
   }

      // marks lines logged while the cluster is in mode 4
   private void appendClusterModeMark()
   {
      if (iClusterMode == 4) sb.append("*");
   }

   public static void updateClusterMode(int iClusterMode)
   {
      LogItem.iClusterMode = iClusterMode;
   }
   
   public String makeCSVLogLine()
   {
      try {
         sb.setLength(0);
               
         appendTimeStamp(iTimeStamp);
         sb.append(", ");
         sb.append(Log.getCategoryName(iCategory));
         if (p != null) {
            sb.append(", [");
            sb.append(p.getFullName());
            sb.append("], ");
            sb.append(p.getSessionNo());
            sb.append(", ");
         }
         else {
            // Without a party, empty name and session fields keep the CSV columns aligned with the
            // party case.
            sb.append(",,, ");
         }
         append(o1);
         append(o2);
         append(o3);
         append(o4);
         append(o5);
         return sb.toString();
      }
      catch (Exception e) {
         return "Exception in LogItem.makeCSVLogLine";
      }
   }
   
   private void append(Object o)
   {
      if (o != null) {
         sb.append(o.toString());
         if (o instanceof Exception) sb.append(Debug.getStackTrace((Exception)o));
      }
   }
   

   public String getTimeStamp()
   {
      return df.format(new Date(iTimeStamp));
   }

   private static void pad(String s, int cWidth)
   {
      sb.append(s);
      spaces(Math.max(1, cWidth - s.length()));
   }
        
   private static void spaces(int cSpaces)
   {
      while (cSpaces-- > 0) sb.append(' ');
   }

   private static void appendTimeStamp(long iTime)
   {
      // Reformats the date only when the time moves past the cached minute or goes backwards.
      // Example: a time 5,500 ms after a minute boundary caches that minute and appends ":05.500"
      // after its "MM/dd/yy HH:mm" text.
      if (iTime - iLastTime >= 60000 || iTime < iLastTime) {
         iLastTime = iTime - (iTime % 60000);
         sLastTime = df.format(new Date(iLastTime));
      }
      sb.append(sLastTime);
      sb.append(":");
      long iDelta = iTime - iLastTime;
      padZeroes(iDelta / 1000, 2);
      sb.append(".");
      padZeroes(iDelta % 1000, 3);
   }
    
   private static void padZeroes(long i, int cWidth)
   {
      String s = "" + i;
      zeroes(cWidth - s.length());
      sb.append(s);
   }
        
   private static void zeroes(int cZeroes)
   {
      while (cZeroes-- > 0) sb.append('0');
   }
}
