/*
 * Drives a database restore on the local server at startup. start picks one of three paths:
 * emptying the database, an explicit restore of a given session and file, or an automatic restore;
 * all three run inside a push/pop pair that defers grammar updates. A restore empties the
 * database, recreates the global site, unzips the chosen or newest backup zip if one exists, then
 * runs the inherited restore, which reads the newest unload text file through getInputStream and
 * takes a loader for each entity type from getLoader. The inner loaders override base-loader hooks
 * to clamp system settings, reset serial numbers, skip trim and license steps, and rename records
 * whose external names clash only by letter case. Backup and unload files are found by glob
 * pattern in their configured directories and ranked newest first by modification time.
 */
package server;

import java.io.File;
import java.io.FileFilter;

import util.Pattern;
import util.Unzipper;
import util.Util;

/**
* class RestoreMan
*/
class LocalRestoreMan extends RestoreMan {

  /**
  * Start.
  */
  public static void start() {
    ServerConfig       sc = BackupRestoreMan.s.getConfig();

    // Each branch below runs between this push and the matching pop, so grammar changes made while
    // data is rebuilt are held until the end.
    BackupRestoreMan.s.getGrammarMan().pushDeferGrammarUpdates();

    // Empty wins over restore when both config flags are set; it deletes data and grammar files
    // and leaves only a fresh global site.
    if ( sc.isEmptyDB() ) {
      ReportLog.audit(sc.getLogin(), "Empty");
      deleteDataAndGrammarFiles();
      BackupRestoreMan.s.getSiteMan().createGlobal();
    }
    else if ( sc.isRestore() ) {
      ReportLog.audit(BackupRestoreMan.s.getConfig().getLogin(), "Restore");
      restore(sc.getRestoreSession(), sc.getRestoreFile());
    }
    else {
      // With neither flag set, a restore may still happen automatically, subject to the checks in
      // checkAutoRestore.
      checkAutoRestore();
    }

    BackupRestoreMan.s.getGrammarMan().popDeferGrammarUpdates();
  }

  /**
  * Returns the backup files in the backup directory, newest first.
  */
  public static FileInfoSet getBackupFileInfo() {
    final String     sDir = BackupRestoreMan.s.getSystemInfo().getBackupDir();

    // Names come back newest first by last-modified time; a missing directory yields an empty set.
    return new FileInfoSet(sDir, getSortedFileNames("backup*.zip", sDir));
  }

  /**
  * Restores automatically on a structure upgrade, or on a virgin system
  * when auto restore is configured.
  */
  private static void checkAutoRestore() {
    SystemInfoMan   sim = BackupRestoreMan.s.getSystemInfoMan();

    // Continues only for a structure upgrade, or when auto restore is configured and the system is
    // virgin; a virgin system without auto restore returns here untouched.
    if ( !sim.isStructureUpgrade() &&
         !(BackupRestoreMan.s.getConfig().isAutoRestore() && sim.isVirgin()) ) {
      return;
    }

    // Either source is enough: a backup zip is unzipped before loading, while an unload file alone
    // restores only the data stream.
    if ( !getMostRecentBackupFileName().equals("") ||
         !getMostRecentUnloadFileName().equals("") ) {
      if ( sim.isStructureUpgrade() ) {
        Log.log("Performing service pack upgrade restore. No users will be logged out.");
      }
      else {
        Log.log("Performing auto restore...");
      }
      ReportLog.audit("", "Auto Restore");
      // Session 0 with an empty file name selects the newest backup, and a failure then stops the
      // server rather than exiting.
      restore(0, "");
    }
    else {
      if ( sim.isStructureUpgrade() ) {
        // An upgrade with nothing to restore from stops the server; a virgin auto restore simply
        // starts with a new global site.
        BackupRestoreMan.s.stop("Could not perform upgrade. No backup file found!");
      }
      BackupRestoreMan.s.getSiteMan().createGlobal();
    }
  }

  /**
   * Each call builds a fresh instance bound to the session number, which later decides between
   * stopping and exiting on failure.
   */
  private static void restore(int iSession, String sRestoreFile) {
    new LocalRestoreMan(iSession).restore(sRestoreFile);
  }

  private LocalRestoreMan(int iSession) { super(iSession); }

  public void emptyDB() {
    Log.log("Emptying database...");
    ReportLog.audit(BackupRestoreMan.s.getConfig().getLogin(), "Empty");
    BackupRestoreMan.s.getDB().empty();
  }

  public void restore(String sRestoreFile) {
    setRestoring(true);

    // Data and grammar files are wiped only when a backup zip exists to refill them, so an
    // unload-only restore keeps the files on disk.
    if ( !getMostRecentBackupFileName().equals("") ) {
      reportStatus(Text.get("T.Emptying directories to be restored..."),
                   "", 0);
      deleteDataAndGrammarFiles();
    }

    // The database is always emptied and the global site recreated first, so loaded records land
    // on a clean base.
    BackupRestoreMan.s.getDB().empty();
    BackupRestoreMan.s.getSiteMan().createGlobal();
    // Short-circuits: if unzipping fails the data restore is never attempted. A failure with
    // session 0 stops the server with a message; any other session exits the process.
    if ( !readBackupFile(sRestoreFile) || !restore() ) {
      Log.log("Restore failed");

      if ( iSession == 0 ) {
        BackupRestoreMan.s.stop(Text.get("T.restore failed - please see log"));
      }
      else {
        BackupRestoreMan.s.exit(0, 6);
      }
    }
    else {  // indicate that the restore was successful
      // The restoring flag is cleared only on success.
      setRestoring(false);
      reportDone("", Text.get("T.Restore complete"));
    }
  }

  /**
   * Entity type codes 0 to 4 get the local system, site, group, user and location loaders; any
   * other code falls back to the base class. Each loader shares this restore's session number and
   * error buffer.
   */
  protected Loader getLoader(int iEntityType) {
    switch (iEntityType) {
      case 0:
        return new LocalRestoreSystemLoader(BackupRestoreMan.s, iSession, sbError);
      case 1:
        return new LocalRestoreSiteLoader(BackupRestoreMan.s, iSession, sbError);
      case 2:
        return new LocalRestoreGroupLoader(BackupRestoreMan.s, iSession, sbError);
      case 3:
        return new LocalRestoreUserLoader(BackupRestoreMan.s, iSession, sbError);
      case 4:
        return new LocalRestoreLocationLoader(BackupRestoreMan.s, iSession, sbError);
    }
    return super.getLoader(iEntityType);
  }

  // Unzips the backup file, if there is one; returns false if unzipping fails.
  private boolean readBackupFile(String sFileName) {

    // An empty name resolves to the newest backup zip, or stays empty when only an unload file
    // exists; then nothing is unzipped and true is returned.
    sFileName = getBackupFile(sFileName);
    if ( !sFileName.equals("") ) {
      // The zip is read from the backup directory and extracted under the drive root taken from
      // system info.
      final String       sZipName = getBackupDir() + "/" + sFileName;
      final Unzipper     z = new Unzipper(sZipName,
                                          BackupRestoreMan.s.getSystemInfo().getVoceraDrive()
                                          + "/");

      reportStatus(Text.get("T.Unzipping backup file..."), sFileName,
                   0);
      if ( !z.unzip() ) {
            // The failure is reported with the unzipper's exception message before returning
            // false.
            reportDone("", Text.format("T.Error unzipping backup file  %1: %2",
                                       sFileName, z.getException().getMessage()));
        return false;
      }
    }
    return true;
  }

  /**
   * Chooses, in order, the caller's explicit name, the newest backup zip, or an empty name when
   * only an unload file exists; with neither, Debug.fail is called.
   */
  private String getBackupFile(String sFileName) {
    if ( !sFileName.equals("") ) {
      return sFileName;
    }
    else if ( !getMostRecentBackupFileName().equals("") ) {
      return getMostRecentBackupFileName();
    }
    else if ( !getMostRecentUnloadFileName().equals("") ) {
      reportStatus(Text.get("T.Backing up..."),
                   Text.get("T.No backup file found.  Restoring from unload file. Voiceprints and learned names will NOT be restored"),
                   0);
      return "";
    }
    else {
      Debug.fail(Text.get("T.Could not find backup file or unload file"));
    }
    return null;
  }

  // Opens the most recent unload file as the data stream to restore from
  protected VSDataInputStream getInputStream() throws DLException {
    // Always reads the newest unload file, independent of which backup zip was unzipped; an empty
    // name means no file in the unload directory matched.
    final String     sFileName = getMostRecentUnloadFileName();

    if ( sFileName.equals("") ) {
      throw new DLException(0, Text.format("T.No unload files found in %1",
                                           getUnloadDir()));
    }

    final KVReader   r = new KVReader(BackupRestoreMan.s, getUnloadDir() + "/" + sFileName);
    // The file's first key/value must be a set keyed Data; that set becomes the root of the
    // restore stream.
    final KV         kv = r.read();

    if ( !kv.getKey().equals("Data") || !kv.isKVSet() ) {
      throw new DLException(kv, Text.get("T.Expecting data file"),
                            26);
    }

    return new VSLocalRestoreStream(this, (KVSet)kv.getValue());
  }

  private String getUnloadDir(){
    return BackupRestoreMan.s.getSystemInfo().getUnloadDir();
  }
  private static String getMostRecentBackupFileName() {
    return getMostRecentFileName("backup*.zip", BackupRestoreMan.s.getSystemInfo().getBackupDir());
  }

  private static String getMostRecentUnloadFileName() {
    return getMostRecentFileName("unload*.txt", BackupRestoreMan.s.getSystemInfo().getUnloadDir());
  }

  private static String getMostRecentFileName(String sPattern, String sDir) {
    // Element 0 of the sorted set is the newest file; an empty string signals no match, which
    // callers test with equals("").
    final StringSet   ssNames = getSortedFileNames(sPattern, sDir);

    if ( ssNames.size() > 0 ) {
      return ssNames.elementAt(0);
    }
    else {
      return "";
    }
  }

  public static void deleteFiles(StringSet ssFileNames) {
    // Each name is passed as given to Util.fileDelete, so callers must supply usable paths.
    for ( int i = 0; i < ssFileNames.size(); i++  ) {
      Util.fileDelete(ssFileNames.elementAt(i));
    }
  }

  private static StringSet getSortedFileNames(String sPattern, String sDir){
    final File        fDir = new File(sDir);
    // The local class captures sPattern, so listFiles keeps only names matching the glob, e.g.
    // backup*.zip or unload*.txt.
    class Filter implements FileFilter {
      public boolean accept(File f) {
        return Pattern.matches(f.getName(), sPattern);
      }
    }

    File[]            fList = fDir.listFiles(new Filter());
    final StringSet   ssNames = new StringSet();

    // listFiles returns null when the directory is missing or unreadable; substituting an empty
    // array makes the result an empty set.
    if ( fList == null ) {
      fList = new File[0];
    }

    sort(fList);
    for ( int i = 0; i < fList.length; i++ ) {
      ssNames.add(fList[i].getName());
    }

    return ssNames;
  }

  // Sorts the files newest first
  private static void sort(File[] fa)  {
    // Exchange sort in place, quadratic in the file count: after pass i, slot i holds the newest
    // of the remaining files. E.g. times 5, 9, 7 become 9, 5, 7 after i=0, then 9, 7, 5. Equal
    // times are never swapped.
    for ( int i = 0; i < fa.length; i++ ) {
      for ( int j = i + 1; j < fa.length; j++ ) {
        if ( fa[j].lastModified() > fa[i].lastModified() ) {
          File       fSwap = fa[i];

          fa[i] = fa[j];
          fa[j] = fSwap;
        }
      }
    }
  }

  /**
  * class SystemLoader
  */
  private class LocalRestoreSystemLoader extends SystemLoader {
    public LocalRestoreSystemLoader(Server s, int iSession, StringBuffer sb) {
      super(s, iSession, sb);
    }

    /**
     * Clamps the restored mail check interval into the configured range; e.g. with max 60000 and
     * min 1000, 120000 becomes 60000. The minimum is applied second, so it wins if min exceeds
     * max.
     */
    protected void checkMailCheckInterval(SystemInfo siNew) {
      if ( siNew.mi.iCheckIntervalMillis > s.getConfig().getMaxMailCheckInterval() ) {
        siNew.mi.iCheckIntervalMillis = s.getConfig().getMaxMailCheckInterval();
      }

      if ( siNew.mi.iCheckIntervalMillis < s.getConfig().getMinMailCheckInterval() ) {
        siNew.mi.iCheckIntervalMillis = s.getConfig().getMinMailCheckInterval();
      }
    }

    protected void checkMaxMessageLength(SystemInfo siNew) throws DLException {
      // Only the upper bound applies; a restored length above the configured maximum is cut down
      // to it.
      if ( siNew.cMaxMessageLength > s.getConfig().getMaxMaxMessageLength() ) {
        siNew.cMaxMessageLength = s.getConfig().getMaxMaxMessageLength();
      }
    }

    protected void checkPhoneAccessLicense(SystemInfo siNew) {}

    /**
    * Creates the default system data.
    */
    protected SystemData getDefaultSystemData() {
      return new SystemData(new SystemInfo(s.getConfig(),
                                           s.getLocaleMan()));
    }

    // Loads the dictation dictionaries when the dictation option is set.
    protected void checkLoadDictation(SystemInfo siOld, SystemInfo siNew)
        throws DLException {
      // Dictionaries are loaded only when option bit 16 is set; a load error is reported rather
      // than thrown.
      if (siNew.hasOptions(16L)) {
        String sError = s.getDictMan().load();
        if (sError != null )
          reportError("Loading System...", sError, 0);
      }
    }

    protected void checkDeviceStatusChoices(SystemInfo siNew) throws DLException {
      dl.checkDeviceStatusChoices(siNew, true);
    }
  }

  /**
  * class UserLoader
  */
  private class LocalRestoreUserLoader extends UserLoader {
    /**
     * These flags are read once at construction and apply to every user this loader creates.
     */
    private boolean  bNoLogoutOnRestore;
    private boolean  bStructureUpgrade;
    private boolean  bRenumbering;

    public LocalRestoreUserLoader(Server s, int iSession, StringBuffer sb) {
      super(s, iSession, sb);
      bNoLogoutOnRestore = s.getConfig().isNoLogoutOnRestore();
      bRenumbering       = s.getConfig().isRenumberOnRestore();
      bStructureUpgrade  = s.getSystemInfoMan().isStructureUpgrade();
    }

    protected void create(UserData ud) {
      // Outside a structure upgrade, each user's local site is reset to its home site, and the MAC
      // address is cleared when option 2 is set and logout on restore is allowed.
      if ( !bStructureUpgrade ) {
        ud.ui.p.sLocalSite = ud.ui.p.sSite;
        if ( !bNoLogoutOnRestore && s.getSystemInfo().hasOptions(2L) ) {
          ud.ui.ma = MACAddr.maNull;
        }
      }
      // Renumbering hands a zero serial number to the base create, and applies even during an
      // upgrade.
      if ( bRenumbering ) {
        ud.ui.p.iSerialNo = 0;
      }
      super.create(ud);
    }

    protected void resetDeliveryStatus(TMessageSet tms) {
      for ( int i = 0; i < tms.size(); i++ ) {
        TMessage   tm = tms.elementAt(i);

        // Status code 1 is removed from each message in place.
        tm.removeStatus(1);
      }
    }

    /**
    * Does nothing; licenses are not checked on a local restore.
    */
    protected void checkLicense(UserInfo ui) {}

    /**
    * Does nothing.
    *
    * @return         - A zero.
    */
    public int trimRemoved(UserInfo ui) { return 0; }
  }

  /**
  * class VSLocalRestoreStream
  */
  private static class VSLocalRestoreStream extends VSDataInputStream {
    /**
     * dl is not kept; only the key/value set is passed to the base stream.
     */
    public VSLocalRestoreStream(LocalRestoreMan dl, KVSet kvs) { super(kvs); }

    public boolean readSetX(String sKey) throws DLException {
      VSet      vsRead = getKVSet().get(sKey, (VSet)null);

      // An absent key returns false without pushing anything; otherwise the set is pushed with an
      // empty name as the current read scope.
      if ( vsRead == null ) {
        return false;
      }

      if ( !vsRead.isIndexed() ) {
        vsRead = new XVSet((KVSet)vsRead);  // non-indexed sets are wrapped in an XVSet
      }

      push(vsRead, "");
      return true;
    }
  }

  /**
  * class GroupLoader
  */
  private class LocalRestoreGroupLoader extends GroupLoader {
    private boolean  bRenumbering;

    public LocalRestoreGroupLoader(Server s, int iSession, StringBuffer sbError) {
      super(s, iSession, sbError);

      // Read once; when set, every group is created with serial number 0.
      bRenumbering = s.getConfig().isRenumberOnRestore();
    }

    protected void create(GroupData gd) {
      if ( bRenumbering ) {
        gd.gi.p.iSerialNo = 0;
      }
      super.create(gd);
    }

    /**
    * Does nothing.
    *
    * @return         - A zero.
    */
    public int trimRemoved(GroupInfo gi) { return 0; }

    /**
    * If the ext name differs from the existing group's only in case,
    * renames it to a unique name and returns true, else returns false.
    */
    protected boolean checkCaseVariant(GroupInfo gi, Group g) {
      // Only a case-only clash renames; an exact match or different names return false. E.g.
      // incoming nurses against existing Nurses becomes Nurses-1, or Nurses-2 if that is taken;
      // the suffix is added to the existing group's spelling.
      if (Text.equalsIgnoreCase(gi.p.sExtName, g.getExtName())) {
        if (!Text.equals(gi.p.sExtName, g.getExtName())) {
          String sNewExtName = getUniqueExtName(g.getExtName(), g.getSiteName());

          // The message names the site unless the group belongs to the global site; code 28 is
          // passed either way.
          if (gi.p.sSite.equals(SiteMan.getGlobal()))
            reportError(Text.get("T.Adding groups..."),
                        Text.format("T.Renamed group %1 as %2 to avoid name conflict with group %3", gi.p.sExtName, sNewExtName, g.getExtName()),
                        28);
          else
            reportError(Text.get("T.Adding groups..."),
                        Text.format("T.Renamed group %1 at site %2 as %3 to avoid name conflict with group %4", gi.p.sExtName, getExtName(gi.p.sSite), sNewExtName, g.getExtName()),
                        28);
          gi.p.sExtName = sNewExtName;
          return true;
        }
      }
      return false;
    }

    /**
     * Makes a group named Panic the site's emergency broadcast group when
     * the site has none.
     */
    protected void checkPanicGroup(GroupData gd) {
      // Only a group named exactly Panic is chosen, and only when the site has no emergency group
      // yet, so an existing choice is never replaced.
      if (gm.getGroup(gd.sName).getExtName().equals("Panic") &&
          s.getSiteMan().getSite(gd.gi.p.sSite).getPanicGroup() == null) {
        Log.log("Automatically setting emergency broadcast group for site " +
            s.getSiteMan().getSite(gd.gi.p.sSite).getExtName() + " to Panic");
        s.getSiteMan().setPanicGroup(gd.gi.p.sSite, gd.sName);
      }
    }

    /**
    * Gets a unique external name.
    */
    private String getUniqueExtName(String sExtName, String sSite) {
      // Tries suffixes -1, -2 and so on within the site until a name is free; the loop has no
      // upper bound.
      for ( int i = 1; ; i++ ) {
        final String sNewName = sExtName + "-" + i;

        if ( gm.getGroupWithExtName(sNewName, sSite) == null ) {
          return sNewName;
        }
      }
    }
  }

  /**
  * class LocationLoader
  */
  private class LocalRestoreLocationLoader extends LocationLoader {
    public LocalRestoreLocationLoader(Server s, int iSession, StringBuffer sbError) {
      super(s, iSession, sbError);
    }

    /**
    * Does nothing.
    *
    * @return         - A zero.
    */
    public int trimRemoved(LocationInfo li) { return 0; }

    /**
    * If the ext name differs from the existing location's only in case,
    * renames it to a unique name and returns true, else returns false.
    */
    protected boolean checkCaseVariant(LocationInfo li, Location l) {
      // Same case-only rule as for groups: e.g. incoming lobby against existing Lobby becomes
      // Lobby-1, or the next free suffix.
      if (Text.equalsIgnoreCase(li.p.sExtName, l.getExtName())) {
        if (!Text.equals(li.p.sExtName, l.getExtName())) {
          String sNewExtName = getUniqueExtName(l.getExtName(), l.getSiteName());

          if (li.p.sSite.equals(SiteMan.getGlobal()))
            reportError(Text.get("T.Adding locations..."),
                        Text.format("T.Renamed location %1 as %2 to avoid name conflict with location %3", li.p.sExtName, sNewExtName, l.getExtName()),
                        28);
          else
            reportError(Text.get("T.Adding locations..."),
                        Text.format("T.Renamed location %1 at site %2 as %3 to avoid name conflict with location %4", li.p.sExtName, getExtName(li.p.sSite), sNewExtName, l.getExtName()),
                        28);
          li.p.sExtName = sNewExtName;
          return true;
        }
      }
      return false;
    }

    /**
    * Gets a unique external name.
    */
    private String getUniqueExtName(String sExtName, String sSite) {
      // Suffixes are tried from -1 upward within the given site until no location has the name.
      for ( int i = 1; ; i++ ) {
        final String sNewName = sExtName + "-" + i;

        if ( lm.getLocationWithExtName(sNewName, sSite) == null ) {
          return sNewName;
        }
      }
    }
  }

  /**
  * class SiteLoader
  */
  private class LocalRestoreSiteLoader extends SiteLoader {
    public LocalRestoreSiteLoader(Server s, int iSession, StringBuffer sbError) {
      super(s, iSession, sbError);
    }

    /**
    * Does nothing.
    *
    * @return         - A zero.
    */
    public int trimRemoved(SiteInfo si) { return 0; }

    // Convert 3.x telephony information for a restored site
    protected void convertTelephonyInfo() {
      Site              sit, sitGlobal;
      SiteInfo          siGlobal;
      SiteSet           ss;
      final SiteMan     sm = s.getSiteMan();

      // Data from major version 4 onward needs no conversion.
      if ( s.getSystemInfo().iMajorVersion >= 4 ) {
        return;
      }

      Log.log("Converting telephony information to 4.0 format");
      sitGlobal = sm.getGlobalSite();
      // Works on a copy, so the global site changes only through updateSite. Each other site with
      // telephony disabled is added to the copy's telephony list.
      siGlobal = sitGlobal.getSiteInfo().copy();
      ss = sm.getSites();

      for ( int i = 0; i < ss.size(); i++ ) {
        sit = ss.elementAt(i);
        if ( sit != sitGlobal && !sit.getSiteInfo().ti.bEnabled ) {
          siGlobal.ti.sis.addMulti(sit.getName());
        }
      }
      sm.updateSite(SiteMan.getGlobal(), siGlobal);
    }

    /**
    * If the ext name differs from the existing site's only in case,
    * renames it to a unique name and returns true, else returns false.
    */
    protected boolean checkCaseVariant(SiteInfo si, Site sit) {
      // Site names are checked across all sites, with no per-site scope as for groups and
      // locations.
      if (Text.equalsIgnoreCase(si.p.sExtName, sit.getExtName())) {
        if (!Text.equals(si.p.sExtName, sit.getExtName())) {
          String sNewExtName = getUniqueExtName(sit.getExtName());
          reportError(Text.get("T.Adding sites..."),
                      Text.format("T.Renamed site %1 as %2 to avoid name conflict with site %3", si.p.sExtName, sNewExtName, sit.getExtName()),
                      28);
          si.p.sExtName = sNewExtName;
          return true;
        }
      }
      return false;
    }

    /**
    * Gets a unique external name.
    */
    private String getUniqueExtName(String sExtName) {
      // Suffixes are tried from -1 upward until no site has the name.
      for ( int i = 1; ; i++ ) {
        final String sNewName = sExtName + "-" + i;

        if ( sm.getSiteWithExtName(sNewName) == null ) {
          return sNewName;
        }
      }
    }
  }
}
