/*
 * Holds the server's system-wide settings as one object and moves them between a ServerConfig, two
 * stream formats and other copies of itself. A SystemInfo is built from ServerConfig and
 * LocaleMan, copied field by field with each nested settings group duplicated through its copy
 * method, or rebuilt by a read method. The DataOutputStream and DataInputStream pair depends on a
 * fixed field order. The VSDataOutputStream and VSDataInputStream pair uses named keys inside
 * named sets, and falls back to a supplied default object for any set or value that is absent. The
 * nested static classes repeat this pattern of constructors, copy and two write/read pairs, while
 * path helpers derive directory and file names from ServerConfig locations and a private Merger
 * backs merge.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import util.Util;

public class SystemInfo
//-----------------------
{
  // options
  //
  public static final int boSelfRegister          = 0x0001;
  public static final int boLogInAndOut           = 0x0002;
  public static final int boVoiceprintsEnabled    = 0x0004;
  public static final int boAutoRecordVoiceprints = 0x0008;
  public static final int boDictation             = 0x0010;
  public static final int boBlockVMIInDND         = 0x0020;
  public static final int boBlockNonUrgentVMIInDND = 0x0040;
  public static final int boVMPEnabled            = 0x0080;
  
  /**
   * Mask with only boLogInAndOut (0x0002) set; the ServerConfig constructor does not use it and
   * takes its options from sc.getSystemOptions() instead.
   */
  public static final int boDefault = boLogInAndOut;
  
  /**
   * Labels listed in the same order as the flag constants, so index i labels flag 1 << i (index 0
   * is 0x0001, index 7 is 0x0080). Both named write and read pass this array with iOptions, so a
   * new flag needs a label at the matching position.
   */
  public static final String[] saOptions = {
      "Self Register",
      "Badge Log In",
      "Voice Prints Enabled",
      "Auto Record Voice Prints",
      "Dictation Enabled",
      "Block all VMI Messages in DND",
      "Block non-urgent VMI Messages in DND",
      "VMP Enabled", };
  
  /**
   * Passed to sc.getDaysToKeepMessages as its fallback argument when building from ServerConfig.
   */
  private static final int cDefaultDaysToKeepMessages = 7;

  public int iMajorVersion;
  public int iMinorVersion;
  public int iRevision;
  /**
   * Milliseconds from System.currentTimeMillis; zero after construction from ServerConfig until
   * updateTimeStamps runs.
   */
  public long iTime;
  public int iOptions;
  /**
   * Holds the result of PKCrypto.makeFingerPrint rather than the password as given, and is copied
   * and streamed in that form.
   */
  public String sAdminPassword; 
  public String sCompany;
  public int cDaysToKeepMessages;
  public int cMaxMessageLength;
  public long iTimeToSweep;
  public int cAutoLogoutPeriod;
  
  /**
   * Nested settings groups; the copy constructor replaces each with its own copy, and both write
   * methods emit them in a fixed sequence that the matching read must follow.
   */
  public MailInfo mi;
  public UserInfo uiDefault;
  public OverrideInfo oi;
  public BackupInfo bi;
  public LoggingInfo li;
  public DepartmentInfo di;
  public SiteInfo siDefault;
  
  public FrequentDeptInfo fdi;
  public ClusterInfo ci;
  public ReportInfo ri;
  public DeviceInfo dei;
  public AutoLogoutInfo ali;
  public ApplicationInfo ai;
  public HandOffInfo hoi;
  public String sLocale;
  
  
  public static SystemInfo si;
                      

  /**
   * Version numbers come from Version, scalar settings from ServerConfig getters, and each nested
   * group from its own ServerConfig constructor. LocaleMan is needed only for UserInfo,
   * OverrideInfo and the primary locale.
   */
  public SystemInfo(ServerConfig sc, LocaleMan lm)
  //----------------------------------------------
  {
    this.iMajorVersion = Version.iProductMajorVersion;
    this.iMinorVersion = Version.iProductMinorVersion;
    this.iRevision = Version.iProductRevision;
    this.iTime = 0;
    this.iOptions = sc.getSystemOptions();
    this.sAdminPassword = PKCrypto.makeFingerPrint(sc.getAdminPassword());
    this.sCompany = "";
    this.cDaysToKeepMessages = sc.getDaysToKeepMessages(cDefaultDaysToKeepMessages);
    this.cMaxMessageLength = sc.getMaxMessageLength();
    this.iTimeToSweep = sc.getTimeToSweep();
    this.cAutoLogoutPeriod = sc.getAutoLogoutPeriod();
    mi = new MailInfo(sc);
    uiDefault = new UserInfo(sc, lm);
    oi = new OverrideInfo(sc, lm);
    bi = new BackupInfo(sc);
    li = new LoggingInfo(sc);
    di = new DepartmentInfo(sc);
    siDefault = new SiteInfo(sc);

    fdi = new FrequentDeptInfo(sc);
    ci  = new ClusterInfo(sc);
    ri = new ReportInfo(sc);
    dei = new DeviceInfo(sc);
    ali = new AutoLogoutInfo(sc);
    ai = new ApplicationInfo(sc);
    hoi = new HandOffInfo(sc);

    this.sLocale = lm.getPrimaryLocale();    
  }

  /**
   * Scalars and strings are assigned directly, while each nested group is replaced by the result
   * of its copy method rather than shared by reference with the source object.
   */
  public SystemInfo(SystemInfo si)
  //------------------------------
  {
    this.iMajorVersion = si.iMajorVersion;
    this.iMinorVersion = si.iMinorVersion;
    this.iRevision = si.iRevision;
    this.iTime = si.iTime;
    this.iOptions = si.iOptions;
    this.sAdminPassword = si.sAdminPassword;
    this.sCompany = si.sCompany;
    this.cDaysToKeepMessages = si.cDaysToKeepMessages;
    this.cMaxMessageLength = si.cMaxMessageLength;
    this.iTimeToSweep = si.iTimeToSweep;
    this.cAutoLogoutPeriod = si.cAutoLogoutPeriod;
    mi = si.mi.copy();
    uiDefault = si.uiDefault.copy();
    oi = si.oi.copy();
    bi = si.bi.copy();
    li = si.li.copy();
    di = si.di.copy();
    siDefault = si.siDefault.copy();
    
    fdi = si.fdi.copy();
    ci = si.ci.copy();
    ri = si.ri.copy();
    dei = si.dei.copy();
    ali = si.ali.copy();
    ai = si.ai.copy();
    hoi = si.hoi.copy();
    sLocale = si.sLocale;
  }

  /**
   * Used by the read methods, which fill every field themselves; until then, object fields are
   * null and numbers zero.
   */
  public SystemInfo()
  //------------------
  {
  }


  /**
   * Compares the stored version with the given one, major first, then minor, then revision,
   * returning -1, 0 or 1. The chained assignments stop at the first component that differs and
   * leave its result in iCompare. Example: stored 3.1.0 against 3.2.5 gives major 0, then minor
   * -1, so the condition fails and -1 is returned.
   */
  public int compareVersion(int iMajorVersion, int iMinorVersion, int iRevision)
  //----------------------------------------------------------------------------
  {
    int iCompare;

    if ((iCompare = compare(this.iMajorVersion, iMajorVersion)) == 0 && (iCompare = compare(this.iMinorVersion, iMinorVersion)) == 0
        && (iCompare = compare(this.iRevision, iRevision)) == 0)
      return 0;

    // Reached only when some component differed, so iCompare holds that component's nonzero
    // result.
    return iCompare;
  }

  /**
   * Uses two comparisons rather than subtraction, so any two int values give the correct sign and
   * only -1, 0 or 1 is returned.
   */
  private int compare(int i, int j)
  //-------------------------------
  {
    if (i < j)
      return -1;
    if (j < i)
      return 1;
    return 0;
  }

  /**
   * Returns the result of copy() rather than uiDefault itself; getDefaultSiteInfo does the same
   * for siDefault.
   */
  public UserInfo getDefaultUserInfo()
  //----------------------------------
  {
    return uiDefault.copy();
  }

  public SiteInfo getDefaultSiteInfo()
  //----------------------------------
  {
    return siDefault.copy();
  }

  /**
   * Static pass-through to ServerConfig. getLicenseDir, getTempDir, getDataLoadDir,
   * getSystemPromptsDir, getRingTonesDir and getBadgeCertificatesDir all build on this home
   * directory.
   */
  public static String getVoceraHome()
  //----------------------
  {
    return ServerConfig.getVoceraHome();
  }

  public SystemInfo copy()
  //----------------------
  {
    return new SystemInfo(this);
  }

  /**
   * Root of the data tree on the data drive from ServerConfig, not under the home directory; the
   * messages, dictation, notes, prompts, voiceprints, enrollments, unload, applications and custom
   * prompts helpers append to it.
   */
  public String getDataDir()
  //------------------------
  {
    return ServerConfig.getVoceraDataDrive() + "/vocera/data";
  }

  public static String getVoceraDrive()
  //-----------------------------------
  {
    return ServerConfig.getVoceraDataDrive();
  }

  public String getVMessageDir()
  //----------------------------
  {
    return getDataDir() + "/messages";
  }

  public String getDictationDir()
  //-----------------------------
  {
    return getDataDir() + "/dictation";
  }

  public String getNotesDir()
  //-------------------------
  {
    return getDataDir() + "/notes";
  }
  
  /**
   * License files are placed directly in the home directory, with no subfolder.
   */
  public String getLicenseDir()
  //---------------------------
  {
    return getVoceraHome();
  }
  
  public String getTempDir()
  //------------------------
  {
    return getVoceraHome() + "/temp";
  }
  
  public String getPromptsDir()
  //----------------------------
  {
    return getDataDir() + "/prompts";
  }

  public String getVoiceprintsDir()
  //---------------------------
  {
    return getDataDir() + "/voiceprints";
  }

  public String getEnrollmentsDir()
  //-------------------------------
  {
    return getDataDir() + "/enrollments";
  }

  public String getUnloadDir()
  //---------------------------
  {
    return getDataDir() + "/unload";
  }
  
  public String getApplicationsDir()
  //--------------------------------
  {
    return getDataDir() + "/applications";
  }

  /**
   * Joins the name as given without checks. An empty name yields the applications directory
   * followed by a slash.
   */
  public String getApplicationDir(String sAppName)
  //--------------------------------
  {
    return getApplicationsDir() + "/" + sAppName;
  }

  public String getBadgeCertificatesDir()
  //-------------------------------------
  {
    return getVoceraHome() + "/config/gen2/badge/res/certificates";
  }
  
  /**
   * Lies beside the data directory on the same data drive, not inside it.
   */
  public String getBackupDir()
  //--------------------------
  {
    return ServerConfig.getVoceraDataDrive() + "/vocera/backup";
  }

  public String getDataLoadDir()
  //----------------------------------
  {
    return getVoceraHome() + "/dataload";
  }

  public static String getSystemPromptsDir()
  //----------------------------------
  {
    return getVoceraHome() + "/prompts";
  }

  /**
   * Instance overload of the static getSystemPromptsDir that adds one subfolder; getPromptPath
   * passes a persona name here, and getCommonPromptsDir passes "common".
   */
  public String getSystemPromptsDir(String sSubdir)
  //----------------------------------
  {
    return getSystemPromptsDir() + "/" + sSubdir;
  }

  public static String getServerDir()
  //---------------------------------
  {
    return getVoceraDrive() + "/vocera/server";
  }

  /**
   * This and the two grammar helpers below build on the data drive, unlike getSystemPromptsDir,
   * which builds on the home directory.
   */
  public static String getSystemGrammarsDir()
  //-----------------------------------------
  {
    return getVoceraDrive() + "/vocera/server/grammars";
  }

  public static String getCustomDictsDir()
  //----------------------------------------
  {
    return getVoceraDrive() + "/vocera/server/grammars/custom";
  }

  public static String getNamesGrammarsDir()
  //----------------------------------------
  {
    return getVoceraDrive() + "/vocera/server/grammars/names";
  }

  public String getCommonPromptsDir()
  //----------------------------------
  {
    return getSystemPromptsDir("common");
  }

  /**
   * Equals getPromptsDir plus "/custom", so custom prompts sit inside the data prompts folder.
   */
  public String getCustomPromptsDir()
  //----------------------------------
  {
    return getDataDir() + "/prompts/custom";
  }

  /**
   * Unlike the other path helpers, this result ends with a slash.
   */
  public String getCustomBadgeDir()
  //----------------------------------
  {
    return getVoceraDrive() + "/vocera/config/custom/";
  }


  public static String getRingTonesDir()
  //------------------------------------
  {
    return getVoceraHome() + "/ringtones";
  }

  /**
   * Takes the default user's persona and passes it through LocaleMan.checkPersona before returning
   * it.
   */
  public String getDefaultPersona(LocaleMan lm)
  //------------------------------------------
  {
    return lm.checkPersona(uiDefault.o.sGeniePersona);
  }

  public String getPersonaIntroductionFileName(String sPersona)
  //-----------------------------------------------------------
  {
    return getPromptFileName(sPersona, "P.persona_introduction");
  }

  public String getGenieEarconFileName(String sPersona)
  //---------------------------------------------------
  {
    return getPromptFileName(sPersona, "P.genie_earcon");
  }

  public String getGenieFileName(String sPersona)
  //---------------------------------------------
  {
    return getPromptFileName(sPersona, "P.genie");
  }

  /**
   * Turns a prompt key into a relative path by dropping its first two characters. Example: persona
   * "p" with "P.genie" gives "/prompts/p/genie.wav". A key shorter than two characters makes
   * substring throw StringIndexOutOfBoundsException.
   */
  private String getPromptFileName(String sPersona, String sPrompt)
  //---------------------------------------------------------------
  {
    return "/prompts/" + sPersona + "/" + sPrompt.substring(2) + ".wav";
  }

  /**
   * Ring tone name from the default user's options; pass it to getRingToneFileName to get a
   * relative ".wav" path under "/ringtones/".
   */
  public String getDefaultRingTone()
  //--------------------------------
  {
    return uiDefault.o.sRingTone;
  }

  public String getRingToneFileName(String sRingTone)
  //-------------------------------------------------
  {
    return "/ringtones/" + sRingTone + ".wav";
  }


  /**
   * Builds a nine-entry directory list in fixed order: custom prompts, the persona's system
   * prompts, common system prompts, data prompts, messages, ring tones, temp, dictation and notes.
   * Any caller that relies on positions must change if an entry is added or moved.
   */
  public String[] getPromptPath(String sPersona)
  //--------------------------------------------
  {
    String[] sPromptPath = new String[9];
    sPromptPath[0] = getCustomPromptsDir();
    sPromptPath[1] = getSystemPromptsDir(sPersona);
    sPromptPath[2] = getCommonPromptsDir();
    sPromptPath[3] = getPromptsDir();
    sPromptPath[4] = getVMessageDir();
    sPromptPath[5] = getRingTonesDir();
    sPromptPath[6] = getTempDir();
    sPromptPath[7] = getDictationDir();
    sPromptPath[8] = getNotesDir();
    return sPromptPath;
  }

  /**
   * Same list, built for the default persona after LocaleMan has checked it.
   */
  public String[] getDefaultPromptPath(LocaleMan lm)
  //------------------------------------------------
  {
    return getPromptPath(getDefaultPersona(lm));
  }

  /**
   * True only when every bit of the mask is set, so a multi-flag mask asks for all of them.
   * Example: iOptions 0x0003 with mask 0x0006 gives 0x0002, which is not the mask, so the result
   * is false. A zero mask always gives true.
   */
  public boolean hasOptions(long iMask)
  //----------------------------------
  {
    return (iOptions & iMask) == iMask;
  }

  /**
   * Sets or clears all mask bits at once. The compound assignment narrows the long result back to
   * the int field, so only the low 32 bits of the mask have any effect.
   */
  public void setOptions(long iMask, boolean bSet)
  //---------------------------------------------
  {
    if (bSet)
      iOptions |= iMask;
    else
      iOptions &= ~iMask;
  }

  /**
   * iTime must be set first, because oi.updateTimeStamps stamps overridden slots and the default
   * user's options with si.iTime. Swapping the two lines would stamp them with the previous time.
   */
  public void updateTimeStamps()
  //----------------------------
  {
		iTime = System.currentTimeMillis();
		oi.updateTimeStamps(this);
  }

  /**
   * Fields go out in a fixed order that read(DataInputStream) consumes identically, so adding,
   * removing or moving one here needs the same change there. writeUTF throws NullPointerException
   * on null, so sAdminPassword, sCompany and sLocale must be non-null.
   */
  public void write(DataOutputStream s) throws IOException
  //------------------------------------------------------
  {
    s.writeInt(iMajorVersion);
    s.writeInt(iMinorVersion);
    s.writeInt(iRevision);
    s.writeLong(iTime);
    s.writeInt(iOptions);
    s.writeUTF(sAdminPassword);
    s.writeUTF(sCompany);
    s.writeInt(cDaysToKeepMessages);
    s.writeInt(cMaxMessageLength);
    s.writeLong(iTimeToSweep);
    s.writeInt(cAutoLogoutPeriod);
    mi.write(s);
    uiDefault.write(s);
    oi.write(s);
    bi.write(s);
    li.write(s);
    di.write(s);
    siDefault.write(s);

    fdi.write(s);
    ci.write(s);
    ri.write(s);
    dei.write(s);
    ali.write(s);
    ai.write(s);
    hoi.write(s);
    
    // The locale comes last, after every nested group, and read(DataInputStream) reads it last
    // too.
    s.writeUTF(sLocale);
  }

  /**
   * Reads fields in exactly the order write(DataOutputStream) produced them. The version numbers
   * are read as plain data and are not checked here.
   */
  public static SystemInfo read(DataInputStream s) throws IOException
  //-----------------------------------------------------------------
  {
    SystemInfo si = new SystemInfo();
    si.iMajorVersion = s.readInt();
    si.iMinorVersion = s.readInt();
    si.iRevision = s.readInt();
    si.iTime = s.readLong();
    si.iOptions = s.readInt();
    si.sAdminPassword = s.readUTF();
    si.sCompany = s.readUTF();
    si.cDaysToKeepMessages = s.readInt();
    si.cMaxMessageLength = s.readInt();
    si.iTimeToSweep = s.readLong();
    si.cAutoLogoutPeriod = s.readInt();
    si.mi = MailInfo.read(s);
    si.uiDefault = UserInfo.read(s);
    si.oi = OverrideInfo.read(s);
    si.bi = BackupInfo.read(s);
    si.li = LoggingInfo.read(s);
    si.di = DepartmentInfo.read(s);
    si.siDefault = SiteInfo.read(s);

    si.fdi = FrequentDeptInfo.read(s);
    si.ci = ClusterInfo.read(s);
    si.ri = ReportInfo.read(s);
    si.dei = DeviceInfo.read(s);
    si.ali = AutoLogoutInfo.read(s);
    si.ai = ApplicationInfo.read(s);
    si.hoi = HandOffInfo.read(s);
    si.sLocale = s.readUTF();
    return si;
  }

  /**
   * Wraps the named fields in a set under sKey, which is the set read(VSDataInputStream, String,
   * SystemInfo) looks for.
   */
  public void write(VSDataOutputStream s, String sKey)
  //--------------------------------------------------
  {
    s.writeSet(sKey);
    write(s);
    s.endWriteSet();
  }
  
  /**
   * Writes the constants from Version rather than the iMajorVersion, iMinorVersion and iRevision
   * fields, so saving records the running product version. Options go out with the saOptions
   * labels, the password through writeFingerPrint, and each nested group as its own named set.
   */
  public void write(VSDataOutputStream s)
  //-------------------------------------
  {
    s.write("Product Major Version", Version.iProductMajorVersion);
    s.write("Product Minor Version", Version.iProductMinorVersion);
    s.write("Product Revision", Version.iProductRevision);
    s.write("Time Last Update", iTime);
    s.write(saOptions, iOptions);
    s.writeFingerPrint("Admin Password", sAdminPassword);
    s.write("Company", sCompany);
    s.write("Days To Keep Messages", cDaysToKeepMessages);
    s.write("Max Message Length", cMaxMessageLength);
    s.write("Time To Sweep", iTimeToSweep);
    s.write("Auto Logout Period", cAutoLogoutPeriod);
    s.write("Locale", sLocale);
    
    oi.write(s, "Override Info");
    mi.write(s, "Mail Info");
    bi.write(s, "Backup Info");
    li.write(s, "Logging Info");
    di.write(s, "Department Info");

    fdi.write(s, "Frequent Dept Info");
    ci.write(s, "Cluster Info");
    
    ri.write(s, "Report Server Info");
    dei.write(s, "Device Info");
    ali.write(s, "Auto Logout Info");
    ai.write(s, "Application Info");
    hoi.write(s, "HandOff Info");
    
    uiDefault.write(s, "Default User");
    siDefault.write(s, "Default Site");
  }
  

  /**
   * When the set is missing, returns a new copy of siDefault, never siDefault itself; endReadSet
   * is called only after readSet succeeded.
   */
  public static SystemInfo read(VSDataInputStream s, String sKey, SystemInfo siDefault) throws DLException
  //------------------------------------------------------------------------------------------------------
  {
    if (!s.readSet(sKey))
      return siDefault.copy();
    SystemInfo si = read(s, siDefault);
    s.endReadSet();
    return si;
  }

  /**
   * Each value falls back to the matching field of siDefault, and each nested group is read as its
   * own set with siDefault's group as fallback. The password is read through readFingerPrint with
   * two keys, "Encrypted Admin Password" and "Admin Password". The default user and default site
   * use readDefault rather than read.
   */
  public static SystemInfo read(VSDataInputStream s, SystemInfo siDefault) throws DLException
  //------------------------------------------------------------------------------------------
  {
    SystemInfo si = new SystemInfo();
    si.iMajorVersion = s.read("Product Major Version", siDefault.iMajorVersion);
    si.iMinorVersion = s.read("Product Minor Version", siDefault.iMinorVersion);
    si.iRevision = s.read("Product Revision", siDefault.iRevision);
    si.iTime = s.read("Time Last Update", siDefault.iTime);
    si.iOptions = s.read(saOptions, siDefault.iOptions);
    si.sAdminPassword = s.readFingerPrint("Encrypted Admin Password", "Admin Password",
        siDefault.sAdminPassword);
    si.sCompany = s.read("Company", siDefault.sCompany);
    si.cDaysToKeepMessages = s.read("Days To Keep Messages", siDefault.cDaysToKeepMessages);
    si.cMaxMessageLength = s.read("Max Message Length", siDefault.cMaxMessageLength);
    si.iTimeToSweep = s.read("Time To Sweep", siDefault.iTimeToSweep);
    si.cAutoLogoutPeriod = s.read("Auto Logout Period", siDefault.cAutoLogoutPeriod);
    si.sLocale = s.read("Locale", siDefault.sLocale);
    si.oi = OverrideInfo.read(s, "Override Info", siDefault.oi);
    si.mi = MailInfo.read(s, "Mail Info", siDefault.mi);
    si.bi = BackupInfo.read(s, "Backup Info", siDefault.bi);
    si.li = LoggingInfo.read(s, "Logging Info", siDefault.li);
    si.di = DepartmentInfo.read(s, "Department Info", siDefault.di);

    si.fdi = FrequentDeptInfo.read(s, "Frequent Dept Info", siDefault.fdi);
    si.ci = ClusterInfo.read(s, "Cluster Info", siDefault.ci);
    si.ri = ReportInfo.read(s, "Report Server Info", siDefault.ri);
    si.dei = DeviceInfo.read(s, "Device Info", siDefault.dei);
    si.ali = AutoLogoutInfo.read(s, "Auto Logout Info", siDefault.ali);
    si.ai = ApplicationInfo.read(s, "Application Info", siDefault.ai);
    si.hoi = HandOffInfo.read(s, "HandOff Info", siDefault.hoi);
    
    
    si.uiDefault = UserInfo.readDefault(s, "Default User", siDefault.uiDefault);
    si.siDefault = SiteInfo.readDefault(s, "Default Site", siDefault.siDefault);
    return si;
  }

  /**
   * Per-slot overrides of user options: bit i of iOverridden marks slot i as overridden, iTimes
   * holds a time per slot, and iOptions holds the overriding option bits. The ring tone and
   * persona strings serve the two slots that updateTimeStamps treats apart from the bits.
   */
  public static class OverrideInfo
  //------------------------------
  {
    public int iOverridden;
    public long[] iTimes;
    public int iOptions;
    public String sRingTone;
    public String sGeniePersona;

    /**
     * Stores the given iTimes array itself, without copying it.
     */
    public OverrideInfo(int iOverridden, long[] iTimes, int iOptions, 
                        String sRingTone, String sGeniePersona)
    //-------------------------------------------------------
    {
      this.iOverridden = iOverridden;
      this.iTimes = iTimes;
      this.iOptions = iOptions;
      this.sRingTone = sRingTone;
      this.sGeniePersona = sGeniePersona;
    }

    /**
     * Values start from a fresh default UserInfo.Options. The time array gets one zeroed slot per
     * entry of UserInfo.Options.saOverrides, and the overridden slots come from
     * sc.getOptionsOverride().
     */
    public OverrideInfo(ServerConfig sc, LocaleMan lm)
    //------------------------------------------------
    {
      UserInfo.Options oDefault = new UserInfo.Options(sc, lm);
      
      iOverridden = sc.getOptionsOverride();
      iTimes =     new long[UserInfo.Options.saOverrides.length];
      iOptions =   oDefault.iOptions;
      sRingTone = oDefault.sRingTone;
      sGeniePersona = oDefault.sGeniePersona;
    }
    
    /**
     * The time array goes through Util.copyLongArray, while the ints and strings are assigned
     * directly.
     */
    public OverrideInfo(OverrideInfo oi)
    //----------------------------------
    {
      this.iOverridden   = oi.iOverridden;
      this.iTimes        = Util.copyLongArray(oi.iTimes);
      this.iOptions = oi.iOptions;
      this.sRingTone = oi.sRingTone;
      this.sGeniePersona = oi.sGeniePersona;
    }
    
    
    public OverrideInfo()
    //--------------------
    {
    }

    public OverrideInfo copy()
    //------------------------
    {
      return new OverrideInfo(this);
    }

    /**
     * For each overridden slot, stamps si.iTime into iTimes and copies that slot's current value
     * from the default user's options into this override. Example: iOverridden 0b101 updates only
     * slots 0 and 2. At the end, the default user's options get the same time, so si.iTime must be
     * set before this runs.
     */
    public void updateTimeStamps(SystemInfo si)
    //-----------------------------------------
    {
      UserInfo.Options o = si.uiDefault.o;
      
      // The bound is iTimes.length, so a bit set in iOverridden beyond the array's length is never
      // visited.
      for (int i = 0; i < iTimes.length; i++)
        if (isOverridden(i))
        {
          iTimes[i] = si.iTime;
          // override slots 28 and 29 carry the ring tone and persona, not option bits
          switch (i)
          {
          case 28:
              sRingTone = o.sRingTone;
              break;
              
          case 29:
              sGeniePersona = o.sGeniePersona;
              break;
              
          default:
  					// Copies one option bit from the default user's options into iOptions at the
  					// same position.
  					setOption(i, o.hasOption(i));
          }
        }

			o.iTime = si.iTime;
    }
    
    
    /**
     * Tests bit iOption of iOverridden. Java keeps only the low five bits of an int shift count,
     * so slot 32 tests the same bit as slot 0; usable slots are 0 to 31.
     */
    public boolean isOverridden(int iOption)
    //-------------------------------------
    {
      return (iOverridden & (1 << iOption)) != 0;
    }

    /**
     * True only when every bit in the mask is overridden; a zero mask gives true.
     */
    public boolean areOverridden(int iMask)
    //-------------------------------------
    {
      return (iOverridden & iMask) == iMask;
    }

    public boolean hasOption(int iOption)
    //-----------------------------------
    {
      return (iOptions & (1 << iOption)) != 0;
    }

    public boolean hasOptions(int iMask)
    //----------------------------------
    {
      return (iOptions & iMask) == iMask;
    }

    /**
     * Sets or clears the single bit at position iOption; for example, iOption 3 with bSet true ORs
     * in 0x8.
     */
    public void setOption(int iOption, boolean bSet)
    //----------------------------------------------
    {
      if (bSet)
        iOptions |= (1<<iOption);
      else
        iOptions &= ~(1<<iOption);
    }

    /**
     * Layout is mask, time array through Util.writeLongArray, option bits, ring tone, persona.
     * read(DataInputStream) expects the same order, and both strings must be non-null for
     * writeUTF.
     */
    public void write(DataOutputStream s) throws IOException
    //------------------------------------------------------
    {
      s.writeInt(iOverridden);
      Util.writeLongArray(s, iTimes);
      s.writeInt(iOptions);
      s.writeUTF(sRingTone);
      s.writeUTF(sGeniePersona);
    }
    
    public static OverrideInfo read(DataInputStream s) throws IOException
    //-------------------------------------------------------------------
    {
      int    iOverridden = s.readInt();
      long[] iTimes =      Util.readLongArray(s);
      int    iOptions =    s.readInt();
      String sRingTone   = s.readUTF();
      String sGeniePersona = s.readUTF();
      
      return new OverrideInfo(iOverridden, iTimes, iOptions, sRingTone, sGeniePersona);
    }
    
    public void write(VSDataOutputStream s, String sKey)
    //--------------------------------------------------
    {
      s.writeSet(sKey);
      s.write(UserInfo.Options.saOverrides, iOverridden);
      s.write("Override Times", UserInfo.Options.saOverrides, iTimes);
      s.write(UserInfo.Options.saOptions, iOptions);
      s.write("Ring Tone", sRingTone);
      s.write("Genie Persona", sGeniePersona);
      s.endWriteSet();
    }

    /**
     * A missing set returns a copy of oiDefault; otherwise each value falls back to the matching
     * default field. The mask and options are read against the same UserInfo.Options label arrays
     * that the named write used.
     */
    public static OverrideInfo read(VSDataInputStream s, String sKey, OverrideInfo oiDefault)
      throws DLException
    //---------------------------------------------------------------------------------------
    {
      if (!s.readSet(sKey))
        return oiDefault.copy();

      int    iOverridden =  s.read      (UserInfo.Options.saOverrides,oiDefault.iOverridden);
      long[] iTimes =       s.read("Override Times",UserInfo.Options.saOverrides,oiDefault.iTimes);
      int    iOptions =     s.read(UserInfo.Options.saOptions,        oiDefault.iOptions);
      String sRingTone =    s.read("Ring Tone",     oiDefault.sRingTone);
      String sGeniePersona =s.read("Genie Persona",  oiDefault.sGeniePersona);

      s.endReadSet();
      return new OverrideInfo(iOverridden, iTimes, iOptions, sRingTone, sGeniePersona);
    }
  }

  /**
   * Automatic backup settings from ServerConfig: enabled flag, frequency, time and file limit. It
   * follows the same copy and two write/read pairs as the other groups.
   */
  public static class BackupInfo
  //----------------------------
  {
    public boolean bEnabled;
    public int cFrequency;
    public long iTime;
    public int cMaxFiles;

    public BackupInfo(ServerConfig sc)
    //--------------------------------
    {
      this.bEnabled = sc.isBackupEnabled();
      this.cFrequency = sc.getBackupFrequency();
      this.iTime = sc.getBackupTime();
      this.cMaxFiles = sc.getBackupMaxFiles();
    }

    public BackupInfo(BackupInfo bi)
    //------------------------------
    {
      this.bEnabled = bi.bEnabled;
      this.cFrequency = bi.cFrequency;
      this.iTime = bi.iTime;
      this.cMaxFiles = bi.cMaxFiles;
    }

    public BackupInfo()
    //------------------
    {
    }


    public BackupInfo copy()
    //----------------------
    {
      return new BackupInfo(this);
    }

    /**
     * Order must match read(DataInputStream): boolean, int, long, int.
     */
    public void write(DataOutputStream s) throws IOException
    //-------------------------------------------------------
    {
      s.writeBoolean(bEnabled);
      s.writeInt(cFrequency);
      s.writeLong(iTime);
      s.writeInt(cMaxFiles);
    }

    public static BackupInfo read(DataInputStream s) throws IOException
    //-----------------------------------------------------------------
    {
      BackupInfo bi = new BackupInfo();
      bi.bEnabled = s.readBoolean();
      bi.cFrequency = s.readInt();
      bi.iTime = s.readLong();
      bi.cMaxFiles = s.readInt();
      return bi;
    }

    public void write(VSDataOutputStream s, String sKey)
    //--------------------------------------------------
    {
      s.writeSet(sKey);
      s.write("Auto Backup Enabled", bEnabled);
      s.write("Auto Backup Frequency", cFrequency);
      s.write("Auto Backup Time", iTime);
      s.write("Max Backup Files", cMaxFiles);
      s.endWriteSet();
    }

    /**
     * A missing set gives a copy of biDefault; otherwise each field falls back individually, and
     * endReadSet closes the set that readSet opened.
     */
    public static BackupInfo read(VSDataInputStream s, String sKey, BackupInfo biDefault)
        throws DLException
    //---------------------------------------------------------------------------------------
    {
      if (!s.readSet(sKey))
        return biDefault.copy();

      BackupInfo bi = new BackupInfo();
      bi.bEnabled = s.read("Auto Backup Enabled", biDefault.bEnabled);
      bi.cFrequency = s.read("Auto Backup Frequency", biDefault.cFrequency);
      bi.iTime = s.read("Auto Backup Time", biDefault.iTime);
      bi.cMaxFiles = s.read("Max Backup Files", biDefault.cMaxFiles);

      s.endReadSet();
      return bi;
    }
  }
  /**
   * Log mailing settings from ServerConfig: whether logs are mailed automatically, whether only on
   * restart, and two recipient strings.
   */
  public static class LoggingInfo
  //-----------------------------
  {
    public final static int llNone = 0;
    public final static int llNormal = 1;
    public final static int llDetailed = 2;
    
    public boolean bAutoMail;
    public boolean bAutoMailOnRestart;
    public String sRecipient1;
    public String sRecipient2;

    public LoggingInfo(ServerConfig sc)
    //--------------------------------
    {
      this.bAutoMail = sc.isAutoMailLogs();
      this.bAutoMailOnRestart = sc.isAutoMailLogsOnlyOnRestart();
      this.sRecipient1 = sc.getLogRecipient1();
      this.sRecipient2 = sc.getLogRecipient2();
    }

    public LoggingInfo(LoggingInfo li)
    //--------------------------------
    {
      this.bAutoMail = li.bAutoMail;
      this.bAutoMailOnRestart = li.bAutoMailOnRestart;
      this.sRecipient1 = li.sRecipient1;
      this.sRecipient2 = li.sRecipient2;
    }

    public LoggingInfo()
    //-------------------
    {
    }

    public LoggingInfo copy()
    //----------------------
    {
      return new LoggingInfo(this);
    }

    /**
     * Both recipients go through writeUTF, so they must be non-null; read(DataInputStream) takes
     * the four values back in this order.
     */
    public void write(DataOutputStream s) throws IOException
    //-------------------------------------------------------
    {
      s.writeBoolean(bAutoMail);
      s.writeBoolean(bAutoMailOnRestart);
      s.writeUTF(sRecipient1);
      s.writeUTF(sRecipient2);
    }

    public static LoggingInfo read(DataInputStream s) throws IOException
    //-------------------------------------------------------------------
    {
      LoggingInfo li = new LoggingInfo();
      li.bAutoMail = s.readBoolean();
      li.bAutoMailOnRestart = s.readBoolean();
      li.sRecipient1 = s.readUTF();
      li.sRecipient2 = s.readUTF();
      return li;
    }

    public void write(VSDataOutputStream s, String sKey)
    //--------------------------------------------------
    {
      s.writeSet(sKey);
      s.write("Auto Mail Enabled", bAutoMail);
      s.write("Auto Mail Only On Restart", bAutoMailOnRestart);
      s.write("Auto Mail Recipient 1", sRecipient1);
      s.write("Auto Mail Recipient 2", sRecipient2);
      s.endWriteSet();
    }

    public static LoggingInfo read(VSDataInputStream s, String sKey, LoggingInfo liDefault)
        throws DLException
    //-------------------------------------------------------------------------------------
    {
      if (!s.readSet(sKey))
        return liDefault.copy();

      LoggingInfo li = new LoggingInfo();
      li.bAutoMail = s.read("Auto Mail Enabled", liDefault.bAutoMail);
      li.bAutoMailOnRestart = s.read("Auto Mail Only On Restart", liDefault.bAutoMailOnRestart);
      li.sRecipient1 = s.read("Auto Mail Recipient 1", liDefault.sRecipient1);
      li.sRecipient2 = s.read("Auto Mail Recipient 2", liDefault.sRecipient2);

      s.endReadSet();
      return li;
    }
  }
  
  /**
   * Two flags, preference and adaptation. The ServerConfig constructor ignores its argument and
   * starts both as false.
   */
  public static class FrequentDeptInfo
  //-----------------------------
  {
    public boolean bEnable;
    public boolean bAdaptation;

    public FrequentDeptInfo(ServerConfig sc)
    //--------------------------------
    {
    	bEnable = false;
    	bAdaptation = false;
    }

    public FrequentDeptInfo(FrequentDeptInfo fdi)
    //--------------------------------
    {
    	bEnable = fdi.bEnable;
    	bAdaptation = fdi.bAdaptation;
    }

    public FrequentDeptInfo()
    //-------------------
    {
    }

    public FrequentDeptInfo copy()
    //----------------------
    {
      return new FrequentDeptInfo(this);
    }

    public void write(DataOutputStream s) throws IOException
    //-------------------------------------------------------
    {
      s.writeBoolean(bEnable);
      s.writeBoolean(bAdaptation);
    }

    public static FrequentDeptInfo read(DataInputStream s) throws IOException
    //-------------------------------------------------------------------
    {
      FrequentDeptInfo fdi = new FrequentDeptInfo();
      fdi.bEnable = s.readBoolean();
      fdi.bAdaptation = s.readBoolean();
      return fdi;
    }

    public void write(VSDataOutputStream s, String sKey)
        //--------------------------------------------------
        {
          s.writeSet(sKey);
          s.write("Frequent Dept Preference Enabled", bEnable);
          s.write("Frequent Dept Adaptation Enabled", bAdaptation);
          s.endWriteSet();
        }

    /**
     * A missing set gives a copy of fdiDefault; otherwise each flag falls back to the default's
     * value.
     */
    public static FrequentDeptInfo read(VSDataInputStream s, String sKey, FrequentDeptInfo fdiDefault)
        throws DLException
    //-------------------------------------------------------------------------------------
    {
      if (!s.readSet(sKey))
        return fdiDefault.copy();

      FrequentDeptInfo fdi = new FrequentDeptInfo();
      fdi.bEnable = s.read("Frequent Dept Preference Enabled", fdiDefault.bEnable);
      fdi.bAdaptation = s.read("Frequent Dept Adaptation Enabled", fdiDefault.bAdaptation);
      s.endReadSet();
      return fdi;
    }
  }

  /**
   * One address string for a report server. Built from ServerConfig, it starts as the empty
   * string, which writeUTF accepts where null would throw.
   */
  public static class ReportInfo
  //-----------------------------
  {
    public String sIPAddr;

    public ReportInfo(ServerConfig sc)
    //--------------------------------
    {
      this("");
    }
    
    public ReportInfo(String sIPAddr)
    //--------------------------------
    {
      this.sIPAddr = sIPAddr;
    }

    public ReportInfo(ReportInfo ri)
    //--------------------------------
    {
      this.sIPAddr = ri.sIPAddr;
    }

    public ReportInfo()
    //-------------------
    {
    }

    public ReportInfo copy()
    //----------------------
    {
      return new ReportInfo(this);
    }

    public void write(DataOutputStream s) throws IOException
    //-------------------------------------------------------
    {
      s.writeUTF(sIPAddr);
    }

    public static ReportInfo read(DataInputStream s) throws IOException
    //-------------------------------------------------------------------
    {
      String sIPAddr = s.readUTF();
      return new ReportInfo(sIPAddr);
    }

    public void write(VSDataOutputStream s, String sKey)
        //--------------------------------------------------
        {
          s.writeSet(sKey);
          s.write("Report Server IP Address", sIPAddr);
          s.endWriteSet();
        }

    /**
     * A missing set gives a copy of riDefault; otherwise a new object is built from the read or
     * default address.
     */
    public static ReportInfo read(VSDataInputStream s, String sKey, ReportInfo riDefault)
        throws DLException
    //-------------------------------------------------------------------------------------
    {
      if (!s.readSet(sKey))
        return riDefault.copy();

      String sIPAddr =  s.read("Report Server IP Address", riDefault.sIPAddr);
      s.endReadSet();
      return new ReportInfo(sIPAddr);
    }
  }

  /**
   * Device status choices and their descriptions, held as two StringSets. The default arrays have
   * nine entries each in matching order, so status i pairs with description i. Each entry passes
   * through Text.get when the ServerConfig constructor builds the sets.
   */
  public static class DeviceInfo
  //-----------------------------
  {
    public StringSet ssStatus;
    public StringSet ssDescriptions;
    
    private static final String[] saDefaultStatus = {
        "T.Inventory",
        "T.Active",
        "T.Spare",
        "T.Lost", 
        "T.Retired",
        "T.Sent for Repair",
        "T.Received for Repair",
        "T.Pending RMA",
        "T.RMA'ed",
    };
    
    private static final String[] saDefaultDescriptions = {
        "T.Device is in inventory but has not been deployed",
        "T.Device has been assigned to a Group Device Manager to deploy",
        "T.Device has been assigned to a Group Device Manager and is being used as a spare",
        "T.Device has been lost",
        "T.Device is no longer in use",
        
        "T.Group Device Manager has followed the process to report device as defective",
        "T.System Device Manager has received the Vocera device for diagnosis and repair",
        "T.System Device Manager has requested an RMA for the device from Vocera",
        "T.System Device Manager has shipped Vocera the device for repair or replacement", 
    };
    
    private static final String sUnregStatus = "T.Unregistered";
    private static final String sUnregDescription = "T.Device was auto-loaded by Vocera Server and the status has not been updated by System Device Manager";

    /**
     * The unregistered status and description stay outside the default sets and are looked up
     * through Text.get on every call.
     */
    public static String getUnregisteredStatusString() {
    	return Text.get(sUnregStatus);
    }
    
    public static String getUnregisteredDescriptionString() {
    	return Text.get(sUnregDescription);
    }
    
        
    public DeviceInfo(ServerConfig sc)
    //--------------------------------
    {
      this(new StringSet(Text.get(saDefaultStatus)), new StringSet(Text.get(saDefaultDescriptions)));
      }

    /**
     * Keeps both sets by reference; only the copy constructor duplicates them, through
     * StringSet.copy.
     */
    public DeviceInfo(StringSet ssStatus, StringSet ssDescriptions)
    //--------------------------------
    {
      this.ssStatus = ssStatus;
      this.ssDescriptions = ssDescriptions;
      }

    public DeviceInfo(DeviceInfo di)
    //------------------------------
      {
      this.ssStatus =      di.ssStatus.copy();
      this.ssDescriptions = di.ssDescriptions.copy();
    }

    public DeviceInfo()
    //-------------------
    {
    }

    public DeviceInfo copy()
    //----------------------
    {
      return new DeviceInfo(this);
    }

    public void write(DataOutputStream s) throws IOException
    //-------------------------------------------------------
    {
      ssStatus.write(s);
      ssDescriptions.write(s);
    }

    public static DeviceInfo read(DataInputStream s) throws IOException
    //-------------------------------------------------------------------
    {
      StringSet ssStatus = StringSet.read(s);
      StringSet ssDescriptions = StringSet.read(s);
      
      return new DeviceInfo(ssStatus, ssDescriptions);
    }

    public void write(VSDataOutputStream s, String sKey)
        //--------------------------------------------------
        {
          s.writeSet(sKey);
          s.write("Status Choices", ssStatus);
          s.write("Status Descriptions", ssDescriptions);
          s.endWriteSet();
        }

    /**
     * A missing set gives a copy of deiDefault; otherwise each StringSet falls back to the
     * default's set.
     */
    public static DeviceInfo read(VSDataInputStream s, String sKey, DeviceInfo deiDefault)
        throws DLException
    //-------------------------------------------------------------------------------------
    {
      if (!s.readSet(sKey))
        return deiDefault.copy();

      StringSet ssStatus = s.read("Status Choices", deiDefault.ssStatus);
      StringSet ssDescriptions = s.read("Status Descriptions", deiDefault.ssDescriptions);
      s.endReadSet();
      return new DeviceInfo(ssStatus, ssDescriptions);
    }
  }  

  /**
   * Auto-logout settings. Built from ServerConfig, it starts disabled, with the period from
   * sc.getAutoLogoutPeriod(), the same getter that fills SystemInfo.cAutoLogoutPeriod.
   */
  public static class AutoLogoutInfo
  //-----------------------------
  {
    public boolean bEnabled;
    public int cPeriod;

    public AutoLogoutInfo(ServerConfig sc)
    //----------------------------------
    {
      this(false, sc.getAutoLogoutPeriod());
      }


    public AutoLogoutInfo(boolean bEnabled, int cPeriod)
    //------------------------------------------------
    {
      this.bEnabled = bEnabled;
      this.cPeriod = cPeriod;
    }

    public AutoLogoutInfo(AutoLogoutInfo ali)
    //---------------------------------------
    {
      this.bEnabled = ali.bEnabled;
      this.cPeriod = ali.cPeriod;
    }

    public AutoLogoutInfo()
    //----------------------
    {
    }

    public AutoLogoutInfo copy()
    //--------------------------
    {
      return new AutoLogoutInfo(this);
    }

    public void write(DataOutputStream s) throws IOException
    //-------------------------------------------------------
    {
      s.writeBoolean(bEnabled);
      s.writeInt(cPeriod);
    }

    public static AutoLogoutInfo read(DataInputStream s) throws IOException
    //----------------------------------------------------------------------
    {
      boolean bEnabled = s.readBoolean();
      int cPeriod = s.readInt();
      return new AutoLogoutInfo(bEnabled, cPeriod);
    }

    public void write(VSDataOutputStream s, String sKey)
    //--------------------------------------------------
    {
      s.writeSet(sKey);
      s.write("Auto Logout Enabled", bEnabled);
      s.write("Auto Logout Period", cPeriod);
      s.endWriteSet();
    }

    public static AutoLogoutInfo read(VSDataInputStream s, String sKey, AutoLogoutInfo aliDefault)
        throws DLException
    //-------------------------------------------------------------------------------------------
    {
      if (!s.readSet(sKey))
        return aliDefault.copy();

      boolean bEnabled = s.read("Auto Logout Enabled", aliDefault.bEnabled);
      int cPeriod = s.read("Auto Logout Period", aliDefault.cPeriod);
      s.endReadSet();
      return new AutoLogoutInfo(bEnabled, cPeriod);
    }
  }

  /**
   * One address string for an application server. Built from ServerConfig, it starts empty so
   * write(DataOutputStream) can store it with writeUTF.
   */
  public static class ApplicationInfo
  //-----------------------------
  {
    public String sIPAddr;

    public ApplicationInfo(ServerConfig sc)
    //--------------------------------
    {
      this("");
      }

    public ApplicationInfo(String sIPAddr)
    //--------------------------------
    {
      this.sIPAddr = sIPAddr;
    }

    public ApplicationInfo(ApplicationInfo ai)
    //--------------------------------
    {
      this.sIPAddr = ai.sIPAddr;
    }

    public ApplicationInfo()
    //-------------------
    {
    }

    public ApplicationInfo copy()
    //----------------------
    {
      return new ApplicationInfo(this);
    }

    public void write(DataOutputStream s) throws IOException
    //-------------------------------------------------------
    {
      s.writeUTF(sIPAddr);
    }

    public static ApplicationInfo read(DataInputStream s) throws IOException
    //-------------------------------------------------------------------
    {
      String sIPAddr = s.readUTF();
      return new ApplicationInfo(sIPAddr);
    }

    public void write(VSDataOutputStream s, String sKey)
        //--------------------------------------------------
        {
          s.writeSet(sKey);
          s.write("Application Server IP Address", sIPAddr);
          s.endWriteSet();
        }

    public static ApplicationInfo read(VSDataInputStream s, String sKey, ApplicationInfo aiDefault)
        throws DLException
    //-------------------------------------------------------------------------------------
    {
      if (!s.readSet(sKey))
        return aiDefault.copy();

      String sIPAddr = s.read("Application Server IP Address", aiDefault.sIPAddr);
      s.endReadSet();
      return new ApplicationInfo(sIPAddr);
    }
  }
  /**
   * Hand-off settings: enabled flag, customer number, phone string and address string. The
   * ServerConfig constructor ignores the config and starts disabled, with 0 and empty strings, so
   * writeUTF never receives null from a fresh object.
   */
  public static class HandOffInfo
  //-----------------------------
  {
    public boolean bEnabled;
    public int     iCustomerID;
    public String  sPhone;
    public String  sIPAddr;

    public HandOffInfo(ServerConfig sc)
    //--------------------------------
    {
      this(false, 0, "", "");
      }

    public HandOffInfo(boolean bEnabled, int iCustomerID, String sPhone, String sIPAddr)
    //-----------------------------------------------------------------
    {
      this.bEnabled    = bEnabled;
      this.iCustomerID = iCustomerID;
      this.sPhone      = sPhone;
      this.sIPAddr     = sIPAddr;
    }

    public HandOffInfo(HandOffInfo hoi)
    //---------------------------------
    {
      this.bEnabled    =   hoi.bEnabled;
      this.iCustomerID =   hoi.iCustomerID;
      this.sPhone      =   hoi.sPhone;
      this.sIPAddr     =   hoi.sIPAddr;
    }

    public HandOffInfo()
    //-------------------
    {
    }

    public HandOffInfo copy()
    //----------------------
    {
      return new HandOffInfo(this);
    }

    public void write(DataOutputStream s) throws IOException
    //-------------------------------------------------------
    {
      s.writeBoolean(bEnabled);
      s.writeInt    (iCustomerID);
      s.writeUTF    (sPhone);
      s.writeUTF    (sIPAddr);
    }

    /**
     * Reads the four values in the order write(DataOutputStream) produced them and builds the
     * object through the full constructor.
     */
    public static HandOffInfo read(DataInputStream s) throws IOException
    //----------------------------------------------------------------------
    {
      boolean  bEnabled    = s.readBoolean();
      int      iCustomerID = s.readInt();
      String   sPhone      = s.readUTF();
      String   sIPAddr     = s.readUTF();
    
      return new HandOffInfo(bEnabled, iCustomerID, sPhone, sIPAddr);
    }

    public void write(VSDataOutputStream s, String sKey)
    //--------------------------------------------------
    {
      s.writeSet(sKey);
      s.write("HandOff Enabled", bEnabled);
      s.write("HandOff Customer ID", iCustomerID);
      s.write("HandOff Server Phone", sPhone);
      s.write("HandOff Server IP Addr", sIPAddr);
      s.endWriteSet();
      }

    /**
     * A missing set gives a copy of hoiDefault; otherwise each value falls back to the matching
     * default field.
     */
    public static HandOffInfo read(VSDataInputStream s, String sKey, HandOffInfo hoiDefault)
        throws DLException
    //-------------------------------------------------------------------------------------------
    {
      if (!s.readSet(sKey))
        return hoiDefault.copy();

      boolean  bEnabled    = s.read("HandOff Enabled",       hoiDefault.bEnabled);
      int      iCustomerID = s.read("HandOff Customer ID",   hoiDefault.iCustomerID);
      String   sPhone      = s.read("HandOff Server Phone",  hoiDefault.sPhone);
      String   sIPAddr     = s.read("HandOff Server IP Addr",hoiDefault.sIPAddr);

      s.endReadSet();
      return new HandOffInfo(bEnabled, iCustomerID, sPhone, sIPAddr);
    }
  }
  
  /**
   * Passes this object, siOld and siBase, in that order, to a new Merger; each call builds its own
   * Merger.
   */
  public void merge(SystemInfo siOld, SystemInfo siBase)
  //----------------------------------------------------
  {
    new Merger().merge(this, siOld, siBase);
  }
  
  private static class Merger extends ThreeWayMerger
  //------------------------------------------------------------------------------
  {
    /**
     * Field names handed to the ThreeWayMerger constructor; the only entry is "iOptions".
     */
    static String[] sBitVectors = new String[] 
    {
      "iOptions",
    };                                         
                                                            
    public Merger()
    //-------------
    {
      super(sBitVectors);
    }
    
    /**
     * True when ThreeWayMerger already says so, or when c is one of twelve listed classes. Each
     * class is looked up by its binary name, with $ before a nested class's name, on the first
     * call that reaches its test. It is then cached in the static fields below, so later calls
     * compare references only. Any other class gives false.
     */
    public boolean isAtomic(Class c)
    //------------------------------
    {
      if (super.isAtomic(c))
        return true;
      if (c == (classForwardingInfo == null ?
          classForwardingInfo = classForName("server.UserInfo$ForwardingInfo"):
          classForwardingInfo))
        return true;
      if (c == (classBuddySet == null ?
          classBuddySet = classForName("server.BuddySet") :
          classBuddySet))
        return true;
      if (c == (classDepartmentInfo == null ?
          classDepartmentInfo = classForName("server.DepartmentInfo"):
          classDepartmentInfo))
        return true;
      if (c == (classSiteInfo == null ? 
          classSiteInfo = classForName("server.SiteInfo") :
          classSiteInfo))
        return true;
      if (c == (classClusterInfo == null ?
          classClusterInfo = classForName("server.ClusterInfo"):
          classClusterInfo))
        return true;
      if (c == (classFrequentDeptInfo == null ?
          classFrequentDeptInfo = classForName("server.SystemInfo$FrequentDeptInfo"):
          classFrequentDeptInfo))
        return true;
      if (c == (classReportInfo == null ?
          classReportInfo = classForName("server.SystemInfo$ReportInfo"):
          classReportInfo))
        return true;
      if (c == (classDeviceInfo == null ?
          classDeviceInfo = classForName("server.SystemInfo$DeviceInfo"):
          classDeviceInfo))
        return true;
      if (c == (classApplicationInfo == null ?
          classApplicationInfo = classForName("server.SystemInfo$ApplicationInfo"):
          classApplicationInfo))
        return true;
      if (c == (classHandOffInfo == null ?
          classHandOffInfo = classForName("server.SystemInfo$HandOffInfo"):
          classHandOffInfo))
        return true;
      if (c == (classRecentCallInfo == null ?
          classRecentCallInfo = classForName("server.UserInfo$RecentCallInfo"):
          classRecentCallInfo))
        return true;
      if (c == (classBadgeInfo == null ?
          classBadgeInfo = classForName("server.UserInfo$BadgeInfo"):
          classBadgeInfo))
        return true;
      return false;
    }	
  }

  /**
   * Wraps Class.forName and turns the checked ClassNotFoundException into NoClassDefFoundError, an
   * unchecked Error, so isAtomic needs no throws clause. The message is kept, but the exception is
   * not attached as the cause.
   */
  static Class classForName(String className)
  //---------------------------------------
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Lazily filled caches for isAtomic; each stays null until its test first runs.
   */
  static Class classBuddySet;
  static Class classClusterInfo;
  static Class classDepartmentInfo;
  static Class classSiteInfo;
  static Class classApplicationInfo;
  static Class classDeviceInfo;
  static Class classFrequentDeptInfo;
  static Class classHandOffInfo;
  static Class classReportInfo;
  static Class classBadgeInfo;
  static Class classForwardingInfo;
  static Class classRecentCallInfo;
}
