package server;

import util.Util;

/**
 * Base class for restore managers. Extends BackupRestoreMan.
 * 
 */
abstract class RestoreMan extends BackupRestoreMan {
  /**
   * Class constructor
   * 
   * @param iSession the session
   */
  protected RestoreMan(int iSession) {
    super(iSession);
  }

  /**
   * Loads the entities from the input stream, checks licenses and writes them to the database.
   * On failure, clears the entities and the database.
   * 
   * @return true if successful
   */
  protected boolean restore() {
    try {
      // The transaction opened here is popped exactly once on each path: by commit on success, or
      // after the wipe on failure.
      s.getDB().pushTrans();
      VSDataInputStream dis = getInputStream();
      for (int i = 0; i < iaEntityTypes.length; i++) {
        // saEntityKeys is indexed in step with iaEntityTypes, so both arrays must have the same
        // length.
        getLoader(iaEntityTypes[i]).load(dis, saEntityKeys[i]);
      }
      // Removed objects are trimmed before counting, so they do not count against the license
      // limits.
      trimRemoved();
      checkLicenses();
      // This is set before the database write, so isRestored() is already true while the data is
      // being flushed.
      bRestored = true;
      Log.log("Writing to database...");
      Log.logMemoryUsage("Before flush");
      s.getDB().flush();
      System.gc();
      Log.logMemoryUsage("After flush. About to commit.");
      s.getDB().popTrans();
      Log.logMemoryUsage("After commit.");
      Log.log("Finished writing to database");
      // This runs after commit, outside the restore transaction.
      checkAutoSetSubdepartments();
      return true;
    }
    catch (DLException e) {
      // The error is reported first, then memory and the database are reset to an empty state with
      // the global site recreated, and only then is the transaction popped.
      reportDone("", Text.format("T.Error restoring data: %1", e.getMessage()));
      clearEntitiesAndDB();
      s.getDB().popTrans();
      return false;
    }
    finally {
      // The flag is cleared on every exit, including unchecked exceptions.
      bRestoring = false;
    }
  }

  /**
   * Sets the "is restoring" state.
   * 
   * @param bRestoring the state
   */
  protected void setRestoring(boolean bRestoring) {
    // The flag is static, so it is shared by every restore manager.
    RestoreMan.bRestoring = bRestoring;
  }

  /**
   * Removes objects marked as removed.
   */
  protected void trimRemoved() {
    for (int i = 0; i < iaEntityTypes.length; i++) {
      getBaseLoader(iaEntityTypes[i]).trimRemoved();
    }
  }

  /**
   * Checks that the number of users and phone access users in the restored data does not exceed
   * the licensed counts.
   * 
   * @throws DLException if license limits exceeded
   */
  protected void checkLicenses() throws DLException {
    LicenseMan lm = s.getLicenseMan();
    UserMan um = s.getUserMan();
    int cLicenses;
    cLicenses = lm.getCountUsers();
    // A user license count of 0 means unlimited. The phone access check below has no such
    // exemption, so 0 there allows none.
    if (cLicenses != 0) {        
      if (um.getCountUsers() > cLicenses) {
      throw new DLException(Text.get("T.User license limit exceeded"),
          11);
      }
    }
    cLicenses = lm.getCountPhoneAccess();
    if (cLicenses < um.getCountPhoneAccess()) {   
      throw new DLException(Text.get("T.Phone access license limit exceeded"),
          11);
      }
  }

  /**
   * Clears existing entities and database contents. Used when a restore fails in order to restore
   * the system to a blank, consistent state.
   * 
   */
  protected void clearEntitiesAndDB() {
    // The database is emptied first, then system info and in-memory entities are reset, and
    // finally the global site is recreated so the system still has one.
    s.getDB().empty();
    s.getSystemInfoMan().initSystemInfo();
    clearEntities();
    s.getSiteMan().createGlobal();
  }

  /**
   * Automatically sets subdepartments, if this is a restore of data from before 4.2.
   * 
   */
  private void checkAutoSetSubdepartments() {
    if (!s.getConfig().isAutoSetSubdepartments()) return;
    // This is skipped unless the config enables it and the restored data reports a version below
    // 4.2.0.
    if (s.getSystemInfo().compareVersion(4, 2, 0) >= 0) return;
    Log.log("Automatically setting subdepartments");
    s.getGroupMan().autoSetSubdepartments();
  }

  /**
   * Returns a <code>VSDataInputStream</code> to load entities from. Must be implemented by derived
   * classes to provide a suitable stream.
   * 
   * @return the stream
   * @throws DLException if the stream could not be opened
   */
  protected abstract VSDataInputStream getInputStream() throws DLException;

  /**
   * Returns the "is restoring" state.
   * 
   * @return true if restoring
   */
  public static boolean isRestoring() {
    return bRestoring;
  }

  /**
   * Returns the "is successfully restored" state.
   * 
   * @return true if successfully restored
   */
  public static boolean isRestored() {
    return bRestored;
  }

  /**
   * Deletes all grammar and data files.
   * 
   */
  protected static void deleteDataAndGrammarFiles() {
    deleteFiles(getFilesToZip());
    deleteFiles(getGrammarFiles());
    // Custom dictionary files are recreated right after the grammar files are deleted.
    NamesGrammar.createCustomDictFiles();
  }

  /**
   * Deletes a list of files.
   * 
   * @param ssFileNames the list of files to delete
   */
  protected static void deleteFiles(StringSet ssFileNames) {
    for (int i = 0; i < ssFileNames.size(); i++) {
      Util.fileDelete(ssFileNames.elementAt(i));
    }
  }

  /**
   * Creates a list of files.
   * 
   * @param ssFileNames the list of files to create
   */
  protected static void createFiles(StringSet ssFileNames) {
    for (int i = 0; i < ssFileNames.size(); i++) {
      Util.fileCreate(ssFileNames.elementAt(i));
    }
  }

  /**
   * Deletes the files for the named entity.
   * 
   * @param sName the entity key
   */
  protected static void deleteFilesForEntity(String sName) {
    Entity e = Entity.getEntity(s, sName);
    // The entity must still exist, since its file names are read from it.
    Debug.assertx(e != null);
    StringSet ssFileNames = new StringSet();
    e.getFileNames(ssFileNames);
    deleteFiles(ssFileNames);
  }

  /**
   * Update all entities (into memory).
   * 
   */
  protected void loadEntities() {
    // Entities are loaded in this fixed order, and clearEntities uses the same order.
    s.getSiteMan().load();
    s.getGroupMan().load();
    s.getUserMan().load();
    s.getLocationMan().load();
    s.getDeviceMan().load();
    s.getEnrollmentMan().load();
    s.getRefMan().load();
    s.getNameInfoMan().load();
  }

  /**
   * Clear entities (from memory, with updates to database).
   * 
   */
  protected void clearEntities() {
    s.getSiteMan().clear();
    s.getGroupMan().clear();
    s.getUserMan().clear();
    s.getLocationMan().clear();
    s.getDeviceMan().clear();
    s.getEnrollmentMan().clear();
    s.getRefMan().clear();
    s.getNameInfoMan().clear();
  }

  private static boolean bRestoring; // true if restoring
  private static boolean bRestored; // true if successfully restored
}
