package server;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;

import util.LogFile;

/**
 * ReportLog logs events required for standard reports.
 * 
 */
public class ReportLog {
  // report masks
  public static final int rmNone = 0x00;
  public static final int rmEvents = 0x01;
  public static final int rmNames = 0x02;

  private static SimpleDateFormat df; // date+time format
  private static LogFile lf;
  private static Server s;
  private static int iReportMask;
  private static long iLastTimeStamp;
  private static long cReportSyncInterval;
  private static boolean bStarted;

  /**
   * Initializes the ReportLog. This must be called before any other ReportLog methods are called.
   * 
   * @param s the server
   */
  public static void init(Server s) {
    ServerConfig sc;

    sc = s.getConfig();
    ReportLog.s = s;
    df = new SimpleDateFormat("MM/dd/yy,HH:mm:ss");
    // Buffered lines are saved every 3000 ms, and the file count and line limits come from the
    // server config.
    lf =
        new ReportLogFile(sc.getLogDir(), "report", ".txt", false /*bConsole*/, 3000 /* cSaveMillis */, sc
            .getMaxReportLogLines(), sc.getMaxReportLogFiles());
    iReportMask = sc.getReportMask();
    cReportSyncInterval = sc.getReportSyncIntervalMillis();
  }

  /**
   * This must be called after init(), and before any standard report events are generated.
   * 
   */
  public static void start() {
    // This must be set before the company and user lines are logged, or log() drops them.
    bStarted = true;
    logCompany();
    logUsersAndGroups();
    // The first sync runs one interval after start. ReportSyncEvent reposts itself, so it repeats
    // for the life of the server.
    s.post(cReportSyncInterval, new ReportSyncEvent());
  }

  /**
   * Starts a new log file. All future calls to log() will write to the new file.
   * 
   */
  public static void startNewLogFile() {
    lf.startNewLogFile();
  }

  /**
   * Writes a log line to the report log.
   * 
   * @param sType
   * @param iSerial the serial number, or 0 if N/A
   * @param e the <code>User</code> or <code>Group</code>, or <code>null</code> of N/A
   * @param sAction the action to log
   */
  public static void log(final String sType, final int iSerial, final Entity e, final String sAction) {
    // Events are dropped unless start() has run and the mask is nonzero. Any set bit enables every
    // event type; only the name listing checks rmNames.
    if (bStarted && iReportMask != rmNone) { // if we've started
      class LogEvent extends Q.Event {
        private String sType;
        private int iSerial;
        private String sEntity;
        private String sAction;

        public LogEvent(String sType, int iSerial, Entity e, String sAction) {
          this.sType = sType;
          this.iSerial = iSerial;
          // The entity's report name is captured when the event is posted, so a rename before
          // dispatch does not change the line. A null entity gives an empty field.
          sEntity = (e == null ? "" : e.getReportName());
          this.sAction = sAction;
        }

        public void log() {
        }

        /**
         * The line, with its wall-clock time and unique stamp, is built at dispatch time, not when
         * log() was called.
         */
        public void dispatch() {
          write(makeLogLine());
        }

        private String makeLogLine() {
          StringBuffer sb = new StringBuffer();

          // Field order: date,time,stamp,type,serial,entity,action. Values are not quoted, so a
          // comma inside a value shows up as extra columns.
          sb.append(df.format(new Date()));
          sb.append(",");
          sb.append(getUniqueTimeStamp());
          sb.append(",");
          sb.append(sType);
          sb.append(",");
          sb.append(iSerial);
          sb.append(",");
          sb.append(sEntity);
          sb.append(",");
          sb.append(sAction);
          return sb.toString();
        }

        public String toString() {
          return "LogEvent: Type: " + sType + " Serial: " + iSerial + " Entity: "
              + sEntity + " Action: " + sAction;
        }
      }

      s.post(new LogEvent(sType, iSerial, e, sAction));
    }
  }

  /**
   * Actually writes a line of log text to the report log.
   * 
   * @param sLine
   */
  public static void write(String sLine) {
    lf.println(sLine);
  }

  /**
   * Saves the report log.
   * 
   */
  public static void save() {
    lf.save();
  }

  /**
   * Logs that some operation was performed by a login.
   * 
   * @param sLogin the login, or "" if N/A
   * @param sOperation the operation performed
   */
  public static void audit(String sLogin, String sOperation) {
    audit(sLogin, sOperation, "", "");
  }

  /**
   * Logs that some operation on an entity or entity key occurred.
   * 
   * @param sLogin the login
   * @param sOperation the operation performed
   * @param sName1 the entity key being accessed, or "x-system" if N/A
   */
  public static void audit(String sLogin, String sOperation, String sName1) {
    audit(sLogin, sOperation, sName1, "");
  }

  /**
   * Logs that some operation on an entity or entity key occurred.
   * 
   * @param sLogin the login
   * @param sOperation the operation performed
   * @param sName1 the entity key being accessed, or "x-system" if N/A
   * @param sName2 the entity key being accessed, or "x-system" if N/A
   */
  public static void audit(String sLogin, String sOperation, String sName1, String sName2) {
    // The user may be null for an unknown or empty login, which leaves the entity field empty.
    Party p = s.getUserMan().getUserWithLogin(sLogin);
    log("Audit", 0, p, (new StringBuffer()).append(sLogin).append(",").append(sOperation).append(
        ",").append(getReportName(sName1)).append(",").append(getReportName(sName2)).toString());
  }

  /**
   * Returns a <code>FileInfoSet</code> of the report files.
   * 
   * @param iLastMod the last modification time, or 0 to return all files
   * @return the file info set
   */
  public static FileInfoSet getReportLogFileInfo(final long iLastMod) {
    File fDir = new File(s.getConfig().getLogDir());
    class Filter implements FileFilter {
      public boolean accept(File f) {
        // The comparison is strictly greater, so a file modified exactly at iLastMod is excluded.
        // With 0, every matching file with a positive modification time is returned.
        return f.getName().startsWith("report") && f.getName().endsWith(".txt")
            && f.lastModified() > iLastMod;
      }
    }
    File[] fList = fDir.listFiles(new Filter());

    // listFiles returns null when the directory is missing or cannot be read, so the result is an
    // empty set.
    if (fList == null) fList = new File[0];
    FileInfoSet fis = new FileInfoSet();
    for (int i = 0; i < fList.length; i++) {
      fis.add(new FileInfo(fList[i].getPath()));
    }
    return fis;
  }

  /**
   * Returns the report name for an entity key.
   * 
   * @param sName the entity key, or x-system
   * @return the report name
   */
  private static String getReportName(String sName) {
    // An empty key gives an empty field. A key that no longer resolves gives "[Deleted]".
    if (sName.equals("")) {
      return "";
    }
    else if (sName.equals("x-system")) {
      return Text.get("T.System");
    }
    else {
      Entity e = Entity.getEntity(s, sName);
      if (e == null) {
        return "[Deleted]";
      }
      else {
        return e.getReportName();
      }
    }
  }

  /**
   * Returns a unique time stamp, by incrementing the last time stamp issued if necessary.
   * 
   * @return the next time stamp
   */
  private static long getUniqueTimeStamp() {
    // The result is strictly increasing even if the clock stalls or goes back. For example, with a
    // last stamp of 1000 and a clock reading of 998 or 1000, it returns 1001.
    iLastTimeStamp = Math.max(System.currentTimeMillis(), iLastTimeStamp + 1);
    return iLastTimeStamp;
  }

  /**
   * Logs company info.
   */
  private static void logCompany() {
    log("Company", 0, null, s.getSystemInfo().sCompany);
  }

  /**
   * Logs all users and groups.
   * 
   */
  private static void logUsersAndGroups() {
    // The company line is written whenever any mask bit is set. Users, groups and members are
    // written only with rmNames.
    if ((iReportMask & rmNames) != 0) {
      NameInfoSet nis = Entity.getNameInfoSet(s, "");
      logUsers(nis.getUserNames());
      logGroups(nis.getGroupNames());
    }
  }

  /**
   * Logs a list of users.
   * 
   * @param ssUsers the user names
   */
  private static void logUsers(StringSet ssUsers) {
    for (int i = 0; i < ssUsers.size(); i++) {
      logUser(ssUsers.elementAt(i));
    }
  }

  /**
   * Logs one user.
   * 
   * @param sUser the user name
   */
  private static void logUser(String sUser) {
    User u = s.getUserMan().getUser(sUser);
    // Each name comes from the entity name set, so the user is expected to exist.
    Debug.assertx(u != null);
    log("User", 0, null, (new StringBuffer()).append(u.getReportName()).append(",").append(
        u.getName()).append(",").append(u.getMACAddr()).append(",").append(
        u.getDepartments().getNames()).toString());
  }

  /**
   * Logs a list of groups.
   * 
   * @param ssGroups the group names
   */
  private static void logGroups(StringSet ssGroups) {
    for (int i = 0; i < ssGroups.size(); i++) {
      logGroup(ssGroups.elementAt(i));
    }
  }

  /**
   * Logs one group.
   * 
   * @param sGroup the groups name
   */
  private static void logGroup(String sGroup) {
    Group g = s.getGroupMan().getGroup(sGroup);
    Debug.assertx(g != null);
    // Group and Member lines separate their two values with ", " (comma and space), unlike the
    // other line types.
    log("Group", 0, null, (new StringBuffer()).append(g.getReportName()).append(", ").append(
        g.getName()).toString());
    EntitySet esMembers = g.getImmediateMembers();
    // Only direct members are listed; members of nested groups are not expanded.
    for (int i = 0; i < esMembers.size(); i++) {
      log("Member", 0, null, (new StringBuffer()).append(g.getReportName()).append(", ").append(
          esMembers.elementAt(i).getReportName()).toString());
    }
  }

  // ----------------------- private classes ----------------------------

  /**
   * Report log that logs the server version when each new log is opened.
   * 
   */
  private static class ReportLogFile extends LogFile {
    public ReportLogFile(String sLogDir, String sLogFileRoot, String sLogFileExt,
        boolean bLogToConsole, long cLogSaveMillis, int cMaxLogLines, int cMaxLogFiles) {
      super(sLogDir, sLogFileRoot, sLogFileExt, bLogToConsole, cLogSaveMillis, cMaxLogLines,
          cMaxLogFiles);
    }

    /**
     * The version line is written for every new file except the first. It goes through log(), so
     * it is queued and is dropped before start() or when the mask is zero.
     */
    public void newLog(boolean bFirstLog) {
      if (!bFirstLog) {
        ReportLog.log("Server", 0, null, "Version," + s.getVersionString());
      }
      bNewLog = true;
      this.bFirstLog = bFirstLog;
    }

    private boolean bNewLog; // true for new log
    private boolean bFirstLog; // true for first log
  }

  /**
   * Periodically notify other servers in the cluster that they should refresh their report logs.
   * The message is sent out unconditionally.
   * 
   */
  private static class ReportSyncEvent extends Q.Event {
    public void log() {

    }

    public void dispatch() {
      s.getClusterMan().notifyReportLogs();
      s.post(cReportSyncInterval, this);
    }
  }
}
