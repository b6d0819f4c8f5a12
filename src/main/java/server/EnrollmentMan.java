package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import util.Util;

import vcommerce.core.util.VoicePhrase;

/***
 * This class manages the learned names for name dialing.  It is the single point for
 * adding and removing learned names.  It loads them into hash tables indexed by user
 * name or by enrolled name, and keeps those hash tables in sync with the DB on enroll
 * and unenroll.
 *
 */

public class EnrollmentMan
{
  private Server s;
  private DB db;
  private Hashtable htUser; // hash of (user name, EnrollmentSet) pairs
  private Hashtable htName; // hash of (en. name, EnrollmentSet) pairs

  /**
   * Static, so all EnrollmentMan instances draw phrase IDs from the same sequence.
   */
  private static long iLastTimeStamp = 0;  // guarantees persistent time stamps are unique

// public

  public EnrollmentMan(Server s)
  {
    this.s = s;
    initialize();
  }

  public void clear()
  {
    initialize();
  }

  private void initialize()
  {
    db = s.getDB();
    htUser = new Hashtable();
    htName = new Hashtable();
  }

  // load learned names from the DB into the hash tables

  public void load()
  {
    Log.log("Loading enrollments into memory");

    EnrollmentSet es = db.getEnrollments();

    for (int i=0; i<es.size(); i++)
    {
      // Skips enrollments already in memory, so duplicate DB rows are loaded only once.
      if (!checkEnrollmentExists(es.elementAt(i)))
        addToHash(es.elementAt(i));
    }
  }

  ///// Methods to create new enrollments or load them

  // add learned names to the dynamic grammar and the DB for this machine

  public void loadEnrollments(EnrollmentSet es)
  {
    db.pushTrans();

    for (int i=0; i<es.size(); i++)
    {
       Enrollment e = es.elementAt(i);

      if (!checkEnrollmentExists(e))
      {
        // if the enrollment file exists, add to db and read its data

        String sKey = makeEnrollmentKey(e);

        // An enrollment whose file is missing or empty is dropped. It goes neither to the DB nor
        // to the hash tables.
        if (isEnrollmentFile(sKey))
        {
          addEnrollmentToDB(e);
          readEnrollmentFile(sKey);
        }
      }
    }

    db.popTrans();
  }

  // Commit this (uncommitted) VoicePort enrollment as a persistent enrollment.
  // Returns the new enrollment if successfully committed, otherwise null.

  public Enrollment commitEnrollment(SpeechPort sp, User u, String sName)
  {
    db.pushTrans();

    String sPhraseID = createVoicePhraseID(u);

    // The phrase's grammar returns sName itself as its result.
    VoicePhrase vp = new VoicePhrase(sPhraseID, "", "riff", "{return (" + sName + ")}", 1.0);
    boolean bSuccess = sp.enrollCommitPhrase(vp);

    db.popTrans();

    // Nothing is added to the DB or hash tables here. The caller must still pass the returned
    // enrollment to addEnrollment.
    return bSuccess ? new Enrollment(u.getName(), sName, sPhraseID) : null;
  }

  public void restoreEnrollment(String sKey)
  {
    db.pushTrans();

    // Without a usable file, the in-memory grammar for the key is deleted rather than left without
    // a file behind it.
    if (isEnrollmentFile(sKey))
      readEnrollmentFile(sKey);
    else
      SpeechPort.deleteDynamicGrammar(sKey);

    db.popTrans();
  }

  // add the enrollment to the DB, write its enrollment file and notify the cluster

  public void addEnrollment(Enrollment e, boolean bReplace)
  {
    db.pushTrans();

    // Announced before any change to the DB, grammar or file.
    s.getClusterMan().notifyPreUpdate(e.sUserName);

    // Must run before addEnrollmentToDB, or the new enrollment, having the same name and package,
    // would be removed along with the old ones.
    if (bReplace)
      removeSimilarEnrollments(e);

    addEnrollmentToDB(e);

    // update read-only data inside cluster

    String sKey = makeEnrollmentKey(e);
    // A zero argument keeps the file's own write time. That time goes to the cluster so the peers'
    // copies get the same last-modified time.
    long iLastMod = writeEnrollmentFile(sKey, 0);
    s.getClusterMan().notifyAddEnrollment(e.sUserName, e, sKey, bReplace, iLastMod);

    db.popTrans();
  }

  /**
   * Receiving side of notifyAddEnrollment. It sends no notification, loads the grammar from the
   * given bytes and stamps its file with the sender's time.
   */
  public void addEnrollment(Enrollment e, byte[] bya, boolean bReplace, long iLastMod)
  {
    db.pushTrans();

    if (bReplace)
      removeSimilarEnrollments(e);

    addEnrollmentToDB(e);

    String sKey = makeEnrollmentKey(e);
    // The grammar must be loaded from the bytes before the file is written, or the file would not
    // hold the received data.
    readEnrollmentByteArray(sKey, bya);
    writeEnrollmentFile(sKey, iLastMod);

    db.popTrans();
  }

  private void removeSimilarEnrollments(Enrollment e)
  {
    User u = s.getUserMan().getUser(e.sUserName);

    // Limited to enrollments in the user's current package, so same-name enrollments from other
    // packages are kept.
    EnrollmentSet es = getEnrollmentsForPersona(u, e.sName);

    for (int i=0; i<es.size(); i++)
    {
      if (es.elementAt(i).sName.equals(e.sName))
      {
         SpeechPort.removePhraseFromDynamicGrammar(makeEnrollmentKey(es.elementAt(i)), es.elementAt(i).sPhraseID);
         removeEnrollmentFromDB(es.elementAt(i));
      }
    }
  }

  ///// Methods to access or remove learned names

  // return the enrollments recorded for a given user and/or name.

  public EnrollmentSet getEnrollments(String sUserName, String sName)
  {
    // An empty user or name acts as a wildcard. With one side empty, the returned set is the one
    // stored in the hash table. Callers that change it change the table.
    if (sUserName.equals(""))
      return getEnrollmentsForName(sName);

    if (sName.equals(""))
      return getEnrollmentsForUser(sUserName);

    return getEnrollmentsForName(sName).intersect(getEnrollmentsForUser(sUserName));
  }

  public EnrollmentSet getEnrollmentsForUser(String sUserName)
  {
    // Returns the stored set itself, or a new empty set when the user has none.
    EnrollmentSet es = (EnrollmentSet)htUser.get(sUserName);
    return es == null ? new EnrollmentSet() : es;
  }

  public EnrollmentSet getEnrollmentsForName(String sName)
  {
    EnrollmentSet es = (EnrollmentSet)htName.get(sName);
    return es == null ? new EnrollmentSet() : es;
  }

  public EnrollmentSet getEnrollmentsForPersona(User u, String sName)
  {
    // filter enrollments by package...

    EnrollmentSet es = getEnrollments(u.getName(), sName).copy();
    int iPackageCode = getPackageCode(u);

    // Runs backwards so removing an entry does not skip the one after it.
    for (int i=es.size(); i-- > 0; )
    {
      if (iPackageCode != extractPackageCodeFromPhraseID(es.elementAt(i).sPhraseID))
          es.remove(es.elementAt(i));
    }

    return es;
  }

  public void removeEnrollments(String sUserName, String sName)
  {
    EnrollmentSet es = getEnrollments(sUserName, sName);
    removeEnrollments(es);
  }

  public void removeEnrollmentsForName(String sName)
  { removeEnrollments("", sName); }

  public void removeEnrollmentsForPersona(User u, String sName)
  {
    EnrollmentSet es = getEnrollmentsForPersona(u, sName);
    removeEnrollments(es);
  }

  // Remove a set of learned name enrollments

  public void removeEnrollments(EnrollmentSet es)
  {
    db.pushTrans();

    EnrollmentSet esC = es.copy(); // call copy since the set may be modified

    for (int i=0; i<esC.size(); i++)
      removeEnrollment(esC.elementAt(i));

    db.popTrans();
  }

  // Remove a learned name enrollment from the dynamic grammar and DB, then
  // rewrite or delete its enrollment file and notify the cluster.

  public void removeEnrollment(Enrollment e)
  {
    db.pushTrans();

    s.getClusterMan().notifyPreUpdate(e.sUserName);

    String sKey = makeEnrollmentKey(e);

    SpeechPort.removePhraseFromDynamicGrammar(sKey, e.sPhraseID);

    removeEnrollmentFromDB(e);

    // The key's remaining phrases decide the outcome. The file is rewritten if any are left.
    // Otherwise both file and grammar are deleted, and 0 is sent to the cluster as the time.
    StringSet ssPhraseIDs = SpeechPort.getPhraseIDs(sKey);
    long iLastMod;

    // if no learned names remain in dynamic grammar, delete the enrollment file and dynamic grammar

    if (ssPhraseIDs.size() > 0)
      iLastMod = writeEnrollmentFile(sKey, 0);
    else
    {
      deleteEnrollmentFile(sKey);
      SpeechPort.deleteDynamicGrammar(sKey);
      iLastMod = 0;
    }

    s.getClusterMan().notifyRemoveEnrollment(e.sUserName, e, iLastMod);

    db.popTrans();
  }

  /**
   * Receiving side of notifyRemoveEnrollment. It makes the same changes without notifying, and
   * stamps any rewritten file with the sender's time.
   */
  public void removeEnrollment(Enrollment e, long iLastMod)
  {
    db.pushTrans();

    String sKey = makeEnrollmentKey(e);

    SpeechPort.removePhraseFromDynamicGrammar(sKey, e.sPhraseID);

    removeEnrollmentFromDB(e);

    StringSet ssPhraseIDs = SpeechPort.getPhraseIDs(sKey);

    if (ssPhraseIDs.size() > 0)
      writeEnrollmentFile(sKey, iLastMod);
    else
    {
      deleteEnrollmentFile(sKey);
      SpeechPort.deleteDynamicGrammar(sKey);
    }

    db.popTrans();
  }

  /**
   * The hash tables and the DB change together here. This keeps them in sync.
   */
  private void addEnrollmentToDB(Enrollment e)
  {
    addToHash(e);
    db.addEnrollment(e);
  }

  private void removeEnrollmentFromDB(Enrollment e)
  {
    removeFromHash(e);
    db.removeEnrollment(e.sUserName, e.sPhraseID);
  }

//////////// Methods for getting the enrollment file names of a user

  public StringSet getEnrollmentFileNames(String sUserName)
  {
    StringSet ssFileNames = new StringSet();
    EnrollmentSet es = getEnrollmentsForUser(sUserName);

    for (int i=0; i<es.size(); i++)
      ssFileNames.add(makeEnrollmentFileName(makeEnrollmentKey(es.elementAt(i))));

    return ssFileNames;
  }

///////// methods to make learned name dynamic grammar keys

  // keyword names (prefixed "k-") get a key of their own, other names
  // get a key by entity type

  public String makeEnrollmentKey(Enrollment e)
  { return makeEnrollmentKey(e.sUserName, e.sName, extractPackageCodeFromPhraseID(e.sPhraseID)); }

  private String makeEnrollmentKey(String sUserName, String sName, int iPackageCode)
  {
    // Names starting "k-" get a per-keyword key, e.g. "bob-k-home". Other names share a key per
    // entity type, e.g. a group name with code 7 gives "bob-GROUP-EN-7".
    if (sName.startsWith("k-"))
      return appendPackageCode(makeKeywordEnrollmentKey(sUserName, sName), iPackageCode);
    else
      return appendPackageCode(makeNameEnrollmentKey(sUserName, sName) + "-EN", iPackageCode);
  }

  private String appendPackageCode(String sKey, int iCode)
  {
    // A zero code leaves the key unchanged, so primary-package keys keep their plain form.
    return iCode == 0 ? sKey : sKey + "-" + iCode;
  }

  private String appendPackageCode(String sKey, User u)
  { return appendPackageCode(sKey, getPackageCode(u)); }

  public String makeEnrollmentKey(User u, String sName)
  { return makeEnrollmentKey(u.getName(), sName, getPackageCode(u)); }

  public String makeUserEnrollmentKey(User u)
  { return appendPackageCode(makeUserKey(u.getName()) + "-EN", u); }

  public String makeGroupEnrollmentKey(User u)
  { return appendPackageCode(makeGroupKey(u.getName()) + "-EN", u); }

  public String makeLocationEnrollmentKey(User u)
  { return appendPackageCode(makeLocationKey(u.getName()) + "-EN", u); }

  public String makeAddressEnrollmentKey(User u)
  { return appendPackageCode(makeAddressKey(u.getName()) + "-EN", u); }

  private static String makeKeywordEnrollmentKey(String sUserName, String sKeyWord)
  { return sUserName + "-" + sKeyWord; }

  private String makeNameEnrollmentKey(String sUserName, String sName)
  {
    // Only types 1 to 4 produce a key. Any other type reaches Debug.fail and returns null.
    switch (Entity.getType(sName))
    {
      case 2: return makeGroupKey(sUserName);
      case 3: return UserMan.isAddressName(sName) ? makeAddressKey(sUserName) : makeUserKey(sUserName);
      case 4: return makeLocationKey(sUserName);
      case 1: return makeSiteKey(sUserName);
      default : Debug.fail(); return null;
    }
  }

  private static String makeUserKey(String sUserName)
  { return sUserName; }

  private static String makeGroupKey(String sUserName)
  { return sUserName + "-GROUP"; }

  private static String makeLocationKey(String sUserName)
  { return sUserName + "-LOCATION"; }

  private static String makeAddressKey(String sUserName)
  { return sUserName + "-ADDRESS"; }

  private static String makeSiteKey(String sUserName)
  { return sUserName + "-SITE"; }

  // make a unique phrase ID from a time stamp, with the package code appended if non-zero

  private String createVoicePhraseID(User u)
  {
    int iCode = getPackageCode(u);
    // The phrase ID is "<stamp>" or "<stamp>-<code>". The code may be negative, e.g. 1000 with
    // code -5 gives "1000--5". extractPackageCodeFromPhraseID splits at the first dash and parses
    // "-5" back to -5.
    return iCode == 0 ? "" + getUniqueTimeStamp() : "" + getUniqueTimeStamp() + "-" + iCode;
  }

//////////// Methods for reading/writing learned name dynamic grammar files

  // Write the dynamic grammar for the key to disk, and return
  // the last modified date of the file.
  // If a non-zero last-modified date is passed, set the file's
  // last modified date to it.

  private long writeEnrollmentFile(String sKey, long iLastMod)
  {
    try
    {
      String sFileName = makeEnrollmentFileName(sKey);
      FileOutputStream fos = new FileOutputStream(sFileName);
      DataOutputStream dos = new DataOutputStream(fos);

      db.writeDynamicGrammar(sKey, dos);

      dos.close();
      fos.close();

      File f = new File(sFileName);

      if (iLastMod != 0)
      {
        // Set before lastModified is read, so the returned value reflects the requested time.
        f.setLastModified(iLastMod);
      }

      return f.lastModified();
    }
    catch (IOException e) { Debug.fail(e); return 0; }
  }

  private void readEnrollmentFile(String sKey)
  {
    FileInputStream fis = null;
    DataInputStream dis = null;
    try
    {
      fis = new FileInputStream(makeEnrollmentFileName(sKey));
      dis = new DataInputStream(fis);

      db.readDynamicGrammar(sKey, dis);

      dis.close();
      fis.close();
    }
    catch (IOException e) { Debug.fail(e); }
  }

  private void deleteEnrollmentFile(String sKey)
  { Util.fileDelete(makeEnrollmentFileName(sKey)); }

  private void readEnrollmentByteArray(String sKey, byte[] bya)
  {
    try
    {
      ByteArrayInputStream bis = new ByteArrayInputStream(bya);
      DataInputStream dis = new DataInputStream(bis);

      db.readDynamicGrammar(sKey, dis);

      dis.close();
      bis.close();
    }
    catch (IOException e) { Debug.fail(e); }
  }

  public byte[] writeEnrollmentByteArray(String sKey)
  {
    try
    {
      // 10000 is only the initial capacity. The stream grows as needed.
      ByteArrayOutputStream bos = new ByteArrayOutputStream(10000);
      DataOutputStream dos = new DataOutputStream(bos);

      db.writeDynamicGrammar(sKey, dos);
      byte[] bya = bos.toByteArray();

      dos.close();
      bos.close();

      return bya;
    }
    catch (IOException e) { Debug.fail(e); return null; }
  }

  public boolean isEnrollmentFile(String sKey)
  {
    File f = new File(makeEnrollmentFileName(sKey));

    // An empty file is treated the same as a missing one.
    if (f.exists() && f.length() > 0)
      return true;
    else
    {
      Log.log("Warning -- enrollment file " + f.getName() + " either does not exist or is empty");
      return false;
    }
  }

  /**
   * Files are "<enrollments dir>/<key>.en", so every enrollment sharing a key shares one file.
   */
  private String makeEnrollmentFileName(String sKey)
  { return s.getSystemInfo().getEnrollmentsDir() + "/" + sKey + ".en"; }

//////////// Package codes and hash tables

  private int getPackageCode(User u)
  {
    LocaleMan lm = s.getLocaleMan();
    String sPackage = lm.getPackage(u.getLocale());
    // The primary locale's package always maps to 0, so its keys and phrase IDs carry no suffix.
    // Other packages use String.hashCode, which can be any int, including negative.
    return sPackage.equals(lm.getPackage(lm.getPrimaryLocale())) ? 0 : sPackage.hashCode();
  }

  private static int extractPackageCodeFromPhraseID(String sPhraseID)
  {
    int i;
    // An ID with no dash belongs to the primary package (code 0). An unparsable suffix reaches
    // Debug.fail and also yields 0.
    if ((i = sPhraseID.indexOf("-")) == -1)
      return 0;
    else
      try {return Integer.parseInt(sPhraseID.substring(i+1));} catch (Exception e) {Debug.fail(e); return 0;}
  }

  // this function will add another enrollment even if an
  // identical one is already there

  private void addToHash(Enrollment e)
  {
    addToUserHash(e);
    addToNameHash(e);
  }

  private void addToUserHash(Enrollment e)
  {
    EnrollmentSet es = (EnrollmentSet)htUser.get(e.sUserName);

    if (es == null)
      htUser.put(e.sUserName, new EnrollmentSet(e));
    else
      es.addMulti(e);
  }

  private void addToNameHash(Enrollment e)
  {
    EnrollmentSet es = (EnrollmentSet)htName.get(e.sName);

    if (es == null)
      htName.put(e.sName, new EnrollmentSet(e));
    else
      es.addMulti(e);
  }

  // removes all matching enrollments; empty sets are dropped from the hash tables

  private void removeFromHash(Enrollment e)
  {
    removeFromUserHash(e);
    removeFromNameHash(e);
  }

  private void removeFromUserHash(Enrollment e)
  {
    EnrollmentSet es = (EnrollmentSet)htUser.get(e.sUserName);

    if (es != null)
    {
      // Removes every equal instance, so duplicates leave together. An emptied set is dropped from
      // the table.
      es.remove(e);

      if (es.size() == 0)
        htUser.remove(e.sUserName);
    }
  }

  private void removeFromNameHash(Enrollment e)
  {
    EnrollmentSet es = (EnrollmentSet)htName.get(e.sName);

    if (es != null)
    {
      es.remove(e);

      if (es.size() == 0)
        htName.remove(e.sName);
    }
  }

  /**
   * Returns the larger of the clock and the last stamp plus one, so stamps only ever increase
   * within the process. Two calls in the same millisecond at clock 1000 give 1000 and then 1001.
   */
  private static long getUniqueTimeStamp()
  {
    // guarantees unique time stamps

    return iLastTimeStamp = Math.max(System.currentTimeMillis(), iLastTimeStamp+1);
  }

//////////// Private functions

  // return true if an identical enrollment exists -- if one exists, log a warning

  private boolean checkEnrollmentExists(Enrollment e)
  {
    EnrollmentSet es = getEnrollments(e.sUserName, e.sName);

    if (es.contains(e))
    {
      // Nothing is removed here. Returning true makes load and loadEnrollments skip the duplicate.
      Log.log("WARNING - removing duplicate learned name recorded by user " + e.sUserName +
                " for " + e.sName + " with phrase id " + e.sPhraseID);
      return true;
    }
    else
      return false;
  }
}
