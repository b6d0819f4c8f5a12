/*
 * Gathers the server's runtime settings from two sources and serves them through typed getters.
 * When the class is first used, it runs a shell `set` command once and stores the values of a
 * fixed list of environment variables in a static array. The static getters read that array,
 * falling back to defaults when a value is empty. Each instance is a Properties table filled in
 * order: the property file, then the first command-line argument, then the `VOCERA_PROPERTIES`
 * value. The instance getters look up one key each and parse it through the private getString,
 * getInt, getLong, getDouble and getBoolean helpers, which return the caller's default when the
 * key is absent or unparsable.
 */
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Properties;

import util.Util;

/**
 * Vocera server configuration data generally consists of a mixture of parameters read from a configuration file and parameters read from a collection of
 * environment variables.
 * <p>
 * The parameters are read from a configuration file named <code>properties.txt</code>, or from a file named <code>properties.dev</code> if it exists. Both
 * are looked up in the <code>server</code> directory below the Vocera home directory. The files use the standard properties format.
 * <p>
 * Integer and long values may be written in hex (suffix <code>H</code>) or binary (suffix <code>B</code>).
 * <p>
 * The following environment variables are read by the server:
 * <ul>
 * <li><code>VOCERA_DRIVE</code> is the name of the drive on which the Vocera Server runs.
 * <li><code>VOCERA_DATA_DRIVE</code> is the name of the drive that contains the log directory. If empty, it defaults to <code>VOCERA_DRIVE</code>.
 * <li><code>VOCERA_PROPERTIES</code> holds additional properties as comma-separated <code>key=value</code> pairs.
 * <li><code>VOCERA_LOCALE</code> is the primary locale ("US" if empty).
 * <li><code>VOCERA_SECONDARY_LOCALES</code> is the list of secondary locales.
 * <li><code>VOCERA_LICENSE</code> is the name of the license file.
 * <li><code>NUANCE</code> is the root of the Nuance installation directory
 * <li><code>JNUANCE</code>
 * <li><code>JAVA_HOME</code> is the root of the JDK installation directory
 * <li><code>VOCERA_LOCAL_HOST_ADDRESS</code> is the IP address of the local host (if empty, 127.0.0.1 is used).
 * <li><code>NUANCE_RECCLIENT_ADDRESS</code> is the IP address of the recognition client (if empty, 127.0.0.1 is used).
 * <li><code>VOCERA_DB_URL</code> is the JDBC URL of the database used by the server.
 * </ul>
 */
public class ServerConfig extends Properties
{
  //
  // Indexes of the environment variables in saEnvVars and saEnvValues.
  //

  private static final int evVoceraDrive = 0;
  private static final int evProperties = 1;
  private static final int evVoceraLicense = 2;
  private static final int evNuanceHome = 3;
  private static final int evLocale = 4;
  private static final int evVoceraDataDrive = 5;
  private static final int evVoceraHostAddress = 6;
  private static final int evVoceraDBURL = 7;
  private static final int evNuanceRCAddress = 8;
  private static final int evJavaHome = 9;
  private static final int evJNuance = 10;
  private static final int evSecondaryLocales = 11;
  /**
   * Positions here must match the ev index constants: `VOCERA_DRIVE` at 0 through
   * `VOCERA_SECONDARY_LOCALES` at 11. getEnvValues sizes its result from this array's length, so
   * adding a variable means appending its name here and declaring a new index equal to its
   * position.
   */
  private static final String[] saEnvVars = new String[] { "VOCERA_DRIVE", "VOCERA_PROPERTIES", "VOCERA_LICENSE", "NUANCE", "VOCERA_LOCALE", "VOCERA_DATA_DRIVE",
    "VOCERA_LOCAL_HOST_ADDRESS", "VOCERA_DB_URL", "NUANCE_RECCLIENT_ADDRESS", "JAVA_HOME", "JNUANCE", "VOCERA_SECONDARY_LOCALES" };

  /**
   * Both names begin with a slash because tryLoad appends them directly to getVoceraHome(). With a
   * `VOCERA_DRIVE` of "D:" the production file is looked for at "D:/vocera/server/properties.txt".
   */
  private static final String sPropFileName = "/server/properties.txt";
  private static final String sDevPropFileName = "/server/properties.dev";

  /**
   * Filled once, during class initialization. It must stay below saEnvVars in the source, because
   * static initializers run in textual order and getEnvValues would otherwise receive a null
   * array. Every slot is a non-null string, empty when the variable was not found, which is why
   * the getters call equals on it without a null check.
   */
  private static final String[] saEnvValues = getEnvValues(saEnvVars);

  /**
   * The lo constants are positions in saLocales: loUS is 0 and so selects "US", loNZ is 2 and
   * selects "NZ".
   */
  public static final int loUS = 0;
  public static final int loAusNZ = 1;
  public static final int loNZ = 2;

  private static final String[] saLocales = new String[] { "US", "AUSNZ", "NZ" };

  /**
   * Cached lookup results, null until a lookup succeeds. They are read and written only inside the
   * synchronized static getters below.
   */
  private static InetAddress inaHost;
  private static InetAddress inaRecClient;

  /**
   * Reads only the property file; no command-line or `VOCERA_PROPERTIES` overrides are applied.
   */
  public ServerConfig()
  {
    load();
  }

  /**
   * The order sets precedence, since each step puts into the same table and a later put replaces
   * an earlier value. With DebugLevel=2 in the file, "DebugLevel=4" as the first argument and
   * "DebugLevel=5" in `VOCERA_PROPERTIES`, getDebugLevel returns 5.
   */
  public ServerConfig(String[] saArgs)
  {
    load();
    loadCommandLine(saArgs);
    loadEnvProperties();
  }

  public static String getVoceraDrive()
  {
    // Returns the raw snapshot value, which is the empty string if the variable was not set at
    // startup. getVoceraHome would then return just "/vocera".
    return saEnvValues[evVoceraDrive];
  }

  public static String getVoceraDataDrive()
  {
    // The fallback applies only when the data-drive value is empty. isClustered tests the same raw
    // value, so a non-empty `VOCERA_DATA_DRIVE` both selects the log drive and marks the server as
    // clustered.
    String sDrive = saEnvValues[evVoceraDataDrive];
    return sDrive.equals("") ? getVoceraDrive() : sDrive;
  }

  public static String getVoceraProperties()
  {
    return saEnvValues[evProperties];
  }

  public static String getVoceraLicense()
  {
    return saEnvValues[evVoceraLicense];
  }

  /**
   * Returns the primary locale. If the primary locale is empty, "US" is returned.
   */

  public static String getPrimaryLocale()
  {
    if (saEnvValues[evLocale].equals("")) {
      return "US";
    }
    else {
      return saEnvValues[evLocale];
    }
  }

  /**
   * Returns the list of secondary locales.
   */

  public static String getSecondaryLocales()
  {
    return saEnvValues[evSecondaryLocales];
  }

  /**
   * Returns the IP address of the local host on which the Vocera server runs.
   */

  public static String getHostIPAddress()
  {
    // Uses the same emptiness test as isSingleHosted. So the loopback address is returned exactly
    // when isSingleHosted is true.
    String sHost = saEnvValues[evVoceraHostAddress];
    return sHost.equals("") ? "127.0.0.1" : sHost;
  }

  /**
   * Returns <code>true</code> if the local host IP address is empty. Return <code>false</code> if the local IP address is supplied via an environment
   * variable.
   */

  public static boolean isSingleHosted()
  {
    return saEnvValues[evVoceraHostAddress].equals("");
  }

  /**
   * Returns the inet address of the local host on which the Vocera server runs.
   */

  synchronized public static InetAddress getHostInetAddress()
  {
    // Resolves once and then reuses the result. Because the method is static synchronized,
    // concurrent first callers cannot start two lookups. The field is assigned only when getByName
    // returns normally, so after a failed lookup it stays null and the next call tries again.
    if (inaHost == null) {
      try {
        inaHost = InetAddress.getByName(getHostIPAddress());
      }
      catch (Exception e) {
        DebugX.fail(e);
      }
    }

    return inaHost;
  }

  /**
   * Returns the NuanceRecClient setting (default <code>true</code>).
   */

  public boolean isNuanceRecClient()
  {
    // Unlike the static network getters around it, this is an instance method. It reads the
    // property table rather than the environment snapshot.
    return getBoolean("NuanceRecClient", true);
  }

  /**
   * Returns the IP address of the recognition client.
   */

  public static String getRecClientIPAddress()
  {
    String sRecClient = saEnvValues[evNuanceRCAddress];
    return sRecClient.equals("") ? "127.0.0.1" : sRecClient;
  }

  /**
   * Returns the inet address of the recognition client.
   */

  synchronized public static InetAddress getRecClientInetAddress()
  {
    // Follows the same pattern as getHostInetAddress. It caches on the first success and retries
    // on later calls while the field is still null.
    if (inaRecClient == null) {
      try {
        inaRecClient = InetAddress.getByName(getRecClientIPAddress());
      }
      catch (Exception e) {
        DebugX.fail(e);
      }
    }

    return inaRecClient;
  }

  public static String getNuanceHome()
  {
    return saEnvValues[evNuanceHome];
  }

  public static String getVoceraHome()
  {
    // Builds a path by concatenation with no separator check: a `VOCERA_DRIVE` of "C:" gives
    // "C:/vocera".
    return getVoceraDrive() + "/vocera";
  }

  public static String getJavaHome()
  {
    return saEnvValues[evJavaHome];
  }

  public static String getDefaultLogDir()
  {
    // Uses the data drive rather than getVoceraHome(). With `VOCERA_DRIVE` "C:" and
    // `VOCERA_DATA_DRIVE` "E:", logs default to "E:/vocera/logs" while
    // getDefaultBadgePropertiesDir stays "C:/vocera/config".
    return getVoceraDataDrive() + "/vocera/logs";
  }

  public static String getDefaultBadgePropertiesDir()
  {
    return getVoceraHome() + "/config";
  }

  public String getAdminPassword()
  {
    // Read as an ordinary property, so it comes from the file, the command line or
    // `VOCERA_PROPERTIES`. An absent key yields the empty string.
    return getString("SysAdminPassword", "");
  }

  /**
   * The caller supplies the default, which is also returned when the stored value cannot be parsed
   * as an int.
   */
  public int getMaxRejectedLogins(int iDefault)
  {
    return getInt("SysMaxRejectedLogins", iDefault);
  }

  public long getMaxRejectedLoginsPeriod(long iDefault)
  {
    return getLong("SysMaxRejectedLoginsPeriod", iDefault);
  }

  public int getSystemOptions()
  {
    // Integer keys accept the H and B suffixes, so "3", "3H" and "11B" all yield 3 here.
    return getInt("SysOptions", 2);
  }

  public boolean isWriteCheckSum()
  {
    return getBoolean("SysWriteCheckSum", false);
  }

  public boolean isUpdateGrammarsOnStartUp()
  {
    return getBoolean("SysUpdateGrammarsOnStartUp", true);
  }

  public boolean isUpdateGrammarsOnClusterStartUp()
  {
    return getBoolean("SysUpdateGrammarsOnClusterStartUp", true);
  }

  public boolean isSplitOutRecServers()
  {
    return getBoolean("SysSplitOutRecServers", false);
  }

  public String getHTTPGrammarPath(String sDefault)
  {
    return getString("SysHTTPGrammarPath", sDefault);
  }

  public boolean isIgnoreSuppressFirmwareDownload()
  {
    return getBoolean("SysIgnoreSuppressFirmwareDownload", false);
  }

  public boolean isBroadcastResponse()
  {
    return getBoolean("SysBroadcastResponse", true);
  }

  /**
   * Clustered is true when the VOCERA_DATA_DRIVE env var is set.
   */

  public boolean isClustered()
  {
    // Checks the raw environment value, not getVoceraDataDrive(). The result is true whenever
    // `VOCERA_DATA_DRIVE` is non-empty, even if it names the same drive as `VOCERA_DRIVE`.
    return !saEnvValues[evVoceraDataDrive].equals("");
  }

  public boolean isNoLogoutOnRestore()
  {
    return getBoolean("SysNoLogoutOnRestore", false);
  }

  public int getPromptVariationLevel()
  {
    return getInt("SysPromptVariationLevel", 1);
  }

  public double getMessageDeliveryFactor()
  {
    // Double keys are parsed by Double.parseDouble alone. The H and B suffixes understood by the
    // integer getters do not apply here.
    return getDouble("SysMessageDeliveryFactor", 0.67);
  }

  /**
   * Returns the department options bitmask.
   */

  public int getDepartmentOptions()
  {
    // The default 3 sets the two lowest bits of the mask.
    return getInt("SysDepartmentOptions", 3);
  }

  public long getMinCallHoldMillis()
  {
    return getLong("SysMinCallHoldMillis", 450);
  }

  public int getChatSessionTimeoutSecs()
  {
    return getInt("SysChatSessionTimeoutSecs", 10);
  }

  public long getButtonsOnlyAcceptTimeout()
  {
    return getLong("SysButtonsOnlyAcceptTimeout", 4000);
  }

  /**
   * The maximum number of partitions to allow for the address grammar.
   */

  public int getMaxPartitions()
  {
    return getInt("SysMaxPartitions", 50);
  }

  /**
   * The maximum number of address partitions to allow.
   */

  public int getMaxAddressPartitions()
  {
    return getInt("SysMaxAddressPartitions", 50);
  }

  /**
   * The maximum number of group partitions to allow.
   */

  public int getMaxGroupPartitions()
  {
    return getInt("SysMaxGroupPartitions", 50);
  }

  public boolean isDoNBest()
  {
    return getBoolean("SysDoNBest", true);
  }

  public int getMaxResults()
  {
    return getInt("SysMaxResults", 2);
  }

  public int getConfirmConfidenceDelta()
  {
    // A negative default is returned unchanged when the key is absent. Callers must treat -1 as a
    // possible value.
    return getInt("SysConfirmConfidenceDelta", -1);
  }

  public int getConfidenceRejectionThreshold()
  {
    return getInt("SysConfidenceRejectionThreshold", 40);
  }

  public String getRecParms(String sDefault)
  {
    return getString("SysRecParms", sDefault);
  }

  public String getRecordParms(String sDefault)
  {
    return getString("SysRecordParms", sDefault);
  }

  public boolean isTCPAudioProvider()
  {
    return getBoolean("SysTCPAudioProvider", false);
  }

  public int getAudioProviderPrebuffering()
  {
    return getInt("SysAudioProviderPrebuffering", 20);
  }

  public int getAudioProviderLogLevel()
  {
    return getInt("SysAudioProviderLogLevel", 0);
  }

  public boolean isDynamicAccuracy()
  {
    return getBoolean("SysDynamicAccuracy", false);
  }

  public boolean isPreserveCalls()
  {
    return getBoolean("SysPreserveCalls", true);
  }

  public boolean isPreservePhoneClientCalls()
  {
    return getBoolean("SysPreservePhoneClientCalls", true);
  }

  public int getCountUsersPerPartition()
  {
    return getInt("SysUsersPerPartition", 1000);
  }

  public int getCountGroupsPerPartition()
  {
    return getInt("SysGroupsPerPartition", 1000);
  }

  public String getForceBlankMarker()
  {
    // The marker comes back verbatim, apart from the trailing-whitespace trim that getString
    // performs.
    return getString("SysForceBlank", "*blank*");
  }

  public int getAutoLogoutPeriod()
  {
    return getInt("SysAutoLogoutPeriod", 60);
  }

  /**
   * If this parameter is set to true, duplicate members are removed from groups. By default, it is set to <code>false</code>.
   */

  public boolean isRemoveDuplicateMembers()
  {
    return getBoolean("SysRemoveDuplicateMembers", false);
  }

  public boolean isFunnyGenieEnabled()
  {
    return getBoolean("SysFunnyGenie", true);
  }

  public boolean isDeviceAutoLoad()
  {
    return getBoolean("SysDeviceAutoLoad", true);
  }

  public boolean isGenieAccessEnabled()
  {
    return getBoolean("SysGenieAccessFromPhone", true);
  }

  public boolean isHomonymsEnabled()
  {
    return getBoolean("SysHomonyms", false);
  }

  public boolean isRecordNotes()
  {
    return getBoolean("SysRecordNotes", true);
  }

  public int getMaxRecentCalls(int cDefault)
  {
    return getInt("SysMaxRecentCalls", cDefault);
  }

  public int getDataCheckerSmallDeptSize(int cDefault)
  {
    return getInt("SysDataCheckerSmallDeptSize", cDefault);
  }

  public int getDataCheckerLargeDeptSize(int cDefault)
  {
    return getInt("SysDataCheckerLargeDeptSize", cDefault);
  }

  public boolean isAutoSetSubdepartments()
  {
    return getBoolean("SysAutoSetSubdepartments", true);
  }

  public long getCheckPageableTimeoutMillis(long iDefault)
  {
    return getLong("SysCheckPageableTimeoutMillis", iDefault);
  }

  public long getPageTimeoutMillis(long iDefault)
  {
    return getLong("SysPageTimeoutMillis", iDefault);
  }

  public long getHandOffSessionInfoTimeoutMillis(long iDefault)
  {
    // The HandOff and Cluster keys below carry no "Sys" prefix. Lookups are by exact key, so the
    // file must use these names as written.
    return getLong("HandOffSessionInfoTimeoutMillis", iDefault);
  }

  public int getHandOffCustomerID(int iDefault)
  {
    return getInt("HandOffCustomerID", iDefault);
  }

  public int getHandOffMaxCustomerID(int iDefault)
  {
    return getInt("HandOffMaxCustomerID", iDefault);
  }

  public String getHandOffPhone(String sDefault)
  {
    return getString("HandOffPhone", sDefault);
  }

  public String getHandOffIPAddr(String sDefault)
  {
    return getString("HandOffIPAddr", sDefault);
  }

  public double getHandOffTimeoutSecs(double dDefault)
  {
    return getDouble("HandOffTimeoutSecs", dDefault);
  }

  public long getHandOffDTMFSpacing(long iDefault)
  {
    return getLong("HandOffDTMFSpacing", iDefault);
  }

  public int getClusterMode()
  {
    // The default mode 2 is returned when the key is absent or not an int. Values may also be
    // given with the hex or binary suffix.
    return getInt("ClusterMode", 2);
  }

  public String getClusterMembers()
  {
    return getString("ClusterMembers", "");
  }

  public boolean isClusterEnabled()
  {
    return getBoolean("ClusterEnabled", false);
  }

  public boolean isStartStandalone()
  {
    return getBoolean("StartStandalone", false);
  }

  public boolean isTestSplitBrain()
  {
    return getBoolean("ClusterTestSplitBrain", false);
  }

  /**
   * Returns the interval in milliseconds between sync report log entries.
   */

  public long getReportSyncIntervalMillis()
  {
    // Long keys share the suffix rules of parseLong, so "EA60H" yields the same 60000 as the
    // default.
    return getLong("ClusterSyncReportLogInterval", 60000);
  }

  /**
   * Returns the cluster connection timeout in milliseconds.
   */

  public long getClusterConnectTimeout()
  {
    return getLong("ClusterConnectTimeout", 2000);
  }

  /**
   * Returns the cluster response timeout in milliseconds.
   */

  public long getClusterResponseTimeout()
  {
    return getLong("ClusterResponseTimeout", 10000);
  }

  /**
   * Returns the max number of tries to attempt restoring from a backup host before giving up.
   */

  public int getClusterMaxRestoreTries(int iDefault)
  {
    return getInt("ClusterMaxRestoreTries", iDefault);
  }

  /**
   * Returns the max number of tries for a sync message.
   */

  public int getClusterMaxSyncTries(int iDefault)
  {
    return getInt("ClusterMaxSyncTries", iDefault);
  }

  /**
   * Returns the max number of cluster members.
   */

  public int getMaxClusterMembers()
  {
    return getInt("ClusterMaxMembers", 4);
  }

  /**
   * Returns the max number of messages allowed in the sync queue.
   */

  public int getSyncMaxQueueSize()
  {
    return getInt("ClusterMaxSyncQueue", 10000);
  }

  /**
   * Returns the interval in milliseconds to flush the sync queue.
   */

  public long getSyncIntervalMillis()
  {
    return getLong("ClusterSyncIntervalMillis", 300);
  }

  /**
   * Returns the spacing in milliseconds between successive sync messages.
   */

  public long getSyncSpacingMillis()
  {
    return getLong("ClusterSyncSpacingMillis", 0);
  }

  /**
   * Returns the interval in milliseconds to synchronize cluster file contents.
   */

  public long getFileSyncIntervalMillis(long cDefaultMillis)
  {
    return getLong("ClusterFileSyncIntervalMillis", cDefaultMillis);
  }

  /**
   * Returns the maximum sync service time in milliseconds; defaults to the cluster response timeout.
   */

  public long getSyncMaxServiceTimeMillis()
  {
    // The default is itself read from another key. With ClusterResponseTimeout=5000 and no
    // ClusterSyncMaxServiceTimeMillis, this returns 5000. With neither key set, it returns 10000.
    return getLong("ClusterSyncMaxServiceTimeMillis", getClusterResponseTimeout());
  }

  /**
   * Returns the sync timeout in milliseconds.
   */

  public long getSyncTimeoutMillis(long iDefault)
  {
    return getLong("ClusterSyncTimeoutMillis", iDefault);
  }

  /**
   * Returns the interval in milliseconds to reap dead sync queue entries.
   */

  public long getSyncReapIntervalMillis(long iDefault)
  {
    return getLong("ClusterSyncReapIntervalMillis", iDefault);
  }

  /**
   * Returns the time in milliseconds of the first split brain check.
   */

  public long getFirstSplitBrainCheckTimeMillis(long iDefault)
  {
    return getLong("ClusterFirstSplitBrainCheckTimeMillis", iDefault);
  }

  public boolean isRedirectAcks()
  {
    return getBoolean("ClusterRedirectAcks", false);
  }

  public long getSplitBrainCheckIntervalMillis(long iDefault)
  {
    return getLong("ClusterSplitBrainCheckIntervalMillis", iDefault);
  }

  public boolean isRecordPhoneUtterances()
  {
    return getBoolean("TestRecordPhoneUtterances", false);
  }

  public boolean isRecordLoginUtterances()
  {
    return getBoolean("TestRecordLoginUtterances", false);
  }

  public String getRecordUtterancesFactor()
  {
    return getString("TestRecordUtterancesFactor", "1.0");
  }

  public boolean isCompileNamesGrammars()
  {
    return getBoolean("TestCompileNamesGrammars", false);
  }

  public boolean isSpelledNames()
  {
    return getBoolean("TestSpelledNames", true);
  }

  /**
   * The comma-delimited list of disabled logout sites.
   */

  public String getDisabledLogoutSites()
  {
    return getString("TestDisabledLogoutSites", "");
  }

  public double getMinFreeDiskRecordUtterances()
  {
    // The int literal default is widened to the double 1000.0.
    return getDouble("TestFreeDiskRecordUtterances", 1000);
  }

  /**
   * Returns the interval in seconds in which to check free disk space usage.
   */

  public int getDiskSpaceCheckInterval()
  {
    return getInt("SysFreeDiskSpaceCheckInterval", 300);
  }

  /**
   * Returns the interval in seconds in which to display a warning about free disk space usage.
   */

  public int getDiskSpaceWarningInterval()
  {
    return getInt("SysFreeDiskSpaceWarningInterval", 18000);
  }

  /**
   * Returns the warning threshold for free disk space in megabytes.
   */

  public int getDiskSpaceWarningThreshold()
  {
    return getInt("SysFreeDiskSpaceWarningThreshold", 3000);
  }

  /**
   * Returns the stop threshold for free disk space in megabytes.
   */

  public int getDiskSpaceStopThreshold()
  {
    return getInt("SysFreeDiskSpaceStopThreshold", 1500);
  }

  /**
   * Returns the warning threshold for low memory in megabytes.
   */

  public int getMemoryWarningThreshold()
  {
    return getInt("SysLowMemoryWarningThreshold", 50);
  }

  /**
   * Returns the stop threshold for low memory in megabytes.
   */

  public int getMemoryStopThreshold()
  {
    return getInt("SysLowMemoryStopThreshold", 25);
  }

  public int getQStatsInterval(int cDefaultIntervalSecs)
  {
    return getInt("SysQStatsInterval", cDefaultIntervalSecs);
  }

  public int getQStatsDepthThreshold(int cDefaultDepthThreshold)
  {
    return getInt("SysQStatsDepthThreshold", cDefaultDepthThreshold);
  }

  public long getQStatsLongDispatchMillis(long cDefaultLongDispatchMillis)
  {
    return getLong("SysQStatsLongDispatchMilllis", cDefaultLongDispatchMillis);
  }

  public int getMaxNotesReports(int cDefaultMaxNotes)
  {
    return getInt("SysMaxNotes", cDefaultMaxNotes);
  }

  public int getMaxNotesLength(int cDefaultNotesLength)
  {
    return getInt("SysMaxNotesLengthSecs", cDefaultNotesLength);
  }

  public int getMaxFamilyNotesLength(int cDefaultNotesLength)
  {
    return getInt("SysMaxFamilyNotesLengthSecs", cDefaultNotesLength);
  }

  public int getFamilyNotesIDLength(int cDefaultNotesIDLength)
  {
    return getInt("SysFamilyNotesIDLength", cDefaultNotesIDLength);
  }

  public int getMaxFamilyNotes(int cDefaultMaxFamilyNotes)
  {
    return getInt("SysMaxFamilyNotes", cDefaultMaxFamilyNotes);
  }

  public String getFamilyNotesExtension()
  {
    return getString("SysFamilyNotesExtension", "");
  }

  public String getCallLogDir(String sDefault)
  {
    return getString("NuanceCallLogDir", sDefault);
  }

  public int getNuanceTraceChannels()
  {
    return getInt("TestNuanceTraceChannels", 0);
  }

  public String getNuanceLoggingLevel()
  {
    return getString("TestNuanceLoggingLevel", "VD_INFO");
  }

  public int getDefaultOptions()
  {
    // The default is taken from UserInfo.Options.boDefault, and any unparsable value falls back to
    // it as well.
    return getInt("UserDefaultOptions", UserInfo.Options.boDefault);
  }

  public int getOptionsOverride()
  {
    return getInt("UserDefaultOptionsOverride", 0);
  }

  public long getDefaultPermissions()
  {
    // The default comes from GroupInfo.PermissionsInfo.pDefault and is returned when the key is
    // missing or not a valid long.
    return getLong("UserDefaultPermissions", GroupInfo.PermissionsInfo.pDefault);
  }

  public String getDefaultUserPassword()
  {
    return getString("UserDefaultPassword", "");
  }

  public String getDefaultPhonePassword()
  {
    return getString("UserDefaultPhonePassword", "");
  }

  public String getDefaultDeskPhoneNo()
  {
    return getString("UserDefaultDeskPhoneNo", "");
  }

  public String getDefaultRingTone()
  {
    return getString("UserDefaultRingTone", "Ring-Tone-01");
  }

  public boolean isUnavailabilityReason()
  {
    return getBoolean("UserUnavailabilityReason", true);
  }

  /**
   * Each port key is read on its own. The defaults 5001, 5002, 5005 to 5007, 5100, 5200, 5250,
   * 5251, 5300, 5400, 6300 and 8200 are not compared with one another anywhere in this class.
   */
  public int getSignalPortNo()
  {
    return getInt("IPSignalPortNo", 5002);
  }

  public long getSignalRetryMillis()
  {
    return getLong("SysSignalRetryMillis", 800);
  }

  /**
   * Base port number (inclusive)
   */

  public int getBaseSpeechPortNo()
  {
    return getInt("IPBaseSpeechPortNo", 5100);
  }

  /**
   * Base port number (inclusive)
   */

  public int getBadgeAudioPortNo()
  {
    return getInt("IPBadgeAudioPortNo", 5200);
  }

  /**
   * Updater port
   */

  public int getUpdaterPortNo()
  {
    return getInt("IPUpdaterPortNo", 5400);
  }

  public int getCountPacketsPerChunk()
  {
    return getInt("TestPacketsPerChunk", 2);
  }

  public int getBaseAudioRecorderPortNo()
  {
    return getInt("IPBaseAudioRecorderPortNo", 8200);
  }

  public int getPhoneListeningPortNo()
  {
    return getInt("IPPhoneListeningPortNo", 5001);
  }

  public int getPhoneClientListeningPortNo()
  {
    return getInt("IPPhoneClientListeningPortNo", 5006);
  }

  public int getBasePhonePortNo()
  {
    return getInt("IPBasePhonePortNo", 5300);
  }

  public int getBasePhoneClientPortNo()
  {
    return getInt("IPBasePhoneClientPortNo", 6300);
  }

  public int getConsoleListeningPortNo()
  {
    return getInt("IPConsoleListeningPortNo", 5250);
  }

  public int getControlListeningPortNo()
  {
    return getInt("IPControlListeningPortNo", 5251);
  }

  public int getVMIListeningPortNo()
  {
    return getInt("IPVMIListeningPortNo", 5005);
  }

  public boolean isEnableVMI()
  {
    return getBoolean("IPVMIEnable", true);
  }

  public int getVMISecureListeningPortNo()
  {
    return getInt("IPVMISecureListeningPortNo", 5007);
  }

  public boolean isEnableVMISecure()
  {
    return getBoolean("IPVMISecureEnable", false);
  }

  public String getServerSSLKeyStoreURLString()
  {
    // The default URL is computed from the classpath on every call, before the key is even looked
    // up. A configured value replaces it.
    String sDefaultURL = getClass().getResource("/resources/.keystore").toString();
    return getString("SSLKeyStoreURLString", sDefaultURL);
  }

  public String getBaseMulticastAddr()
  {
    // Returned as a dotted string with no parsing or validation. getMulticastRange supplies the
    // companion count.
    return getString("IPBaseMulticastAddr", "230.230.0.0");
  }

  public int getMulticastRange()
  {
    return getInt("IPMulticastRange", 4096);
  }

  public int getDaysToKeepMessages(int cDefault)
  {
    return getInt("MsgDaysToKeep", cDefault);
  }

  public boolean isDisableSkipMessageResponse()
  {
    return getBoolean("MsgDisableSkipMessageResponse", true);
  }

  public int getTimeToSweep()
  {
    return getInt("MsgTimeToSweep", 0);
  }

  public long getSweepInterval()
  {
    return getLong("TestSweepInterval", 0);
  }

  /**
   * Maximum message length in seconds. Default is 1 minute.
   */

  public int getMaxMessageLength()
  {
    return getInt("MsgMaxMessageLength", 60);
  }

  /**
   * Maximum for the maximum message length in seconds. Default is 3 minutes.
   */

  public int getMaxMaxMessageLength()
  {
    return getInt("MsgMaxMaxMessageLength", 180);
  }

  public int getMessageEnunciateMode(int iDefault)
  {
    return getInt("MsgEnunciateMode", iDefault);
  }

  public int getMessageEnunciateModeSmartphone(int iDefault)
  {
    return getInt("MsgEnunciateModeSmartphone", iDefault);
  }

  public boolean isBlockVoiceMessages()
  {
    return getBoolean("MsgDisableVoiceMessageNotifications", false);
  }

  /**
   * The default is -1.
   */

  public long getMessageAgingPeriod()
  {
    // -1 is returned when the key is absent or unparsable, so callers need to handle a negative
    // period.
    return getLong("MsgAgingPeriod", -1);
  }

  public String getVMIResponseMapping()
  {
    return getString("VMIResponseMapping", "");
  }

  public String getVMITouchCallResponse()
  {
    return getString("VMITouchCallResponse", "");
  }

  public String getVMITouchDNDResponse()
  {
    return getString("VMITouchDNDResponse", "");
  }

  public String getVMITouchCallHoldResponse()
  {
    return getString("VMITouchCallHoldResponse", "");
  }

  public long getVMIResponseTimeout(long iDefault)
  {
    return getLong("VMIResponseTimeout", iDefault);
  }

  public String getVMITimeoutResponse()
  {
    return getString("VMITimeoutResponse", "");
  }

  public boolean isVMIBroadcastEnabled()
  {
    return getBoolean("VMIBroadcastEnabled", false);
  }

  public boolean isPhoneClientAutoAnswer()
  {
    return getBoolean("T1000AutoAnswer", false);
  }

  public boolean isTelephonyEnabled()
  {
    return getBoolean("TelEnabled", true);
  }

  public int getTelephonyInterface()
  {
    return getInt("TelInterface", 0);
  }

  public int getTelephonyLines()
  {
    return getInt("TelLines", 0);
  }

  public int getTelephonyProtocol()
  {
    return getInt("TelProtocol", 0);
  }

  public int getTelephonyISDNProtocol()
  {
    return getInt("TelISDNProtocol", 0);
  }

  /**
   * The telephony number and code settings are read as strings rather than ints, so leading zeros
   * and symbols survive. "091" stays "091" and "#" stays "#".
   */
  public String getTelephonyCallingPartyNo()
  {
    return getString("TelCallingPartyNo", "");
  }

  public int getTelephonyFraming()
  {
    return getInt("TelFraming", 0);
  }

  public int getTelephonyLineCode()
  {
    return getInt("TelLineCode", 0);
  }

  public String getTelephonyAreaCode()
  {
    return getString("TelAreaCode", "");
  }

  public String getTelephonyLocalAccess()
  {
    return getString("TelLocalAccess", "9");
  }

  public String getTelephonyLongDistanceAccess()
  {
    return getString("TelLongDistanceAccess", "91");
  }

  public String getTelephonyVoiceMailAccess()
  {
    return getString("TelVoiceMailAccess", "");
  }

  public String getTelephonySecurityPhoneNo()
  {
    return getString("TelSecurityPhoneNo", "0");
  }

  public String getTelephonySystemPhoneNo()
  {
    return getString("TelSystemPhoneNo", "");
  }

  public String getTelephonyGeniePhoneNo()
  {
    return getString("TelGenieAccessPhoneNo", "");
  }

  public boolean isTelephonySevenDigit()
  {
    return getBoolean("TelSevenDigit", false);
  }

  public String getTelephonyPINSetUp()
  {
    return getString("TelPINSetUp", "");
  }

  public String getTelephonyDefaultPIN()
  {
    return getString("TelDefaultPIN", "");
  }

  public String getTelephonyOutsidePageSetUp()
  {
    // These page set-up patterns are returned verbatim. getString trims only trailing whitespace,
    // so any characters inside the pattern are left for the caller to interpret.
    return getString("TelOutsidePageSetUp", "%N;%V%D");
  }

  public String getTelephonyInsidePageSetUp()
  {
    return getString("TelInsidePageSetUp", "%N;%V%D");
  }

  public String getTelephonyOutsidePageSetUpDI()
  {
    return getString("TelOutsidePageSetUpForDialIn", "%N;%X");
  }

  public String getTelephonyInsidePageSetUpDI()
  {
    return getString("TelInsidePageSetUpForDialIn", "%N;%X");
  }

  public String getTelephonyOutsidePageSetUpDID()
  {
    return getString("TelOutsidePageSetUpForDID", "%N;%I");
  }

  public String getTelephonyInsidePageSetUpDID()
  {
    return getString("TelInsidePageSetUpForDID", "%N;%I");
  }

  public int getTelephonyExtensionLength()
  {
    return getInt("TelExtensionLength", 0);
  }

  public int getTelephonyPagerNumberLength()
  {
    return getInt("TelPagerNumberLength", 0);
  }

  public int getTelephonyDynamicPhoneLifetime()
  {
    // The default 7 applies when the key is absent. getTelephonyForcedDynamicPhoneLifetime below
    // is a separate key whose default is 0.
    return getInt("TelDynamicPhoneLifetime", 7);
  }

  /**
   * Testing purposes.
   */

  public int getTelephonyForcedDynamicPhoneLifetime()
  {
    return getInt("TelForcedDynamicPhoneLifetime", 0);
  }

  public int getTelephonyDynamicPhoneAlertSpacing(int cDefault)
  {
    return getInt("TelDynamicPhoneAlertSpacing", cDefault);
  }

  public int getTelephonyWarningInterval(int cDefault)
  {
    return getInt("TelWarningInterval", cDefault);
  }

  public String getPhoneBroadcastCode()
  {
    return getString("TelBroadcast", "666");
  }

  public String getGenieAccessCode()
  {
    return getString("TelGenieAccess", "#");
  }

  public boolean isAskForTelephonySite()
  {
    return getBoolean("TelIsAskForSite", true);
  }

  /**
   * Milliseconds
   */

  public long getDTMFSpacing(long iDefault)
  {
    return getLong("TelDTMFSpacing", iDefault);
  }

  public String getForcedCallerID()
  {
    return getString("TelForcedCallerID", "");
  }

  public String getForcedDID()
  {
    return getString("TelForcedDID", "");
  }

  public String getEntityPhoneNoPrefix(String sDefault)
  {
    return getString("TelEntityPhoneNoPrefix", sDefault);
  }

  public boolean isVTSEarlyHangUp()
  {
    return getBoolean("TelVTSEarlyHangUp", false);
  }

  public String getMailServerType()
  {
    return getString("MailServerType", "pop3");
  }

  public String getMailHost()
  {
    return getString("MailHost", "");
  }

  public String getMailUserName()
  {
    return getString("MailUserName", "");
  }

  public String getMailPassword()
  {
    return getString("MailPassword", "");
  }

  public String getMailSMTPHost()
  {
    return getString("MailSMTPHost", "");
  }

  public String getMailSMTPUserName()
  {
    return getString("MailSMTPUserName", "");
  }

  public String getMailSMTPPassword()
  {
    return getString("MailSMTPPassword", "");
  }

  public boolean isMailSMTPAuthentication()
  {
    return getBoolean("MailSMTPAuthentication", true);
  }

  public int getMailCheckInterval()
  {
    // The mail intervals are ints, so values above Integer.MAX_VALUE fail to parse and yield the
    // default.
    return getInt("MailCheckInterval", 30000);
  }

  public int getMaxMailCheckInterval()
  {
    return getInt("MailMaxCheckInterval", 90000);
  }

  public int getMinMailCheckInterval()
  {
    return getInt("MailMinCheckInterval", 15000);
  }

  public String getMailDefaultRecipient()
  {
    return getString("MailDefaultRecipient", "");
  }

  public String getMailDomainName()
  {
    return getString("MailDomainName", "");
  }

  public boolean isReturnEmailsWithInvalidRecipients()
  {
    return getBoolean("MailReturnEmailsWithInvalidRecipients", false);
  }

  /**
   * Additional JavaMail properties.
   */

  public String getJavaMailProps()
  {
    return getString("MailProps", "");
  }

  public boolean isSqlDB()
  {
    // The key name DbMySQL controls this flag, and its default is true.
    return getBoolean("DbMySQL", true);
  }

  public boolean isSQLGrammar()
  {
    return getBoolean("DbMySQLGrammar", true);
  }

  public boolean isEmptyDB()
  {
    return getBoolean("DbEmpty", false);
  }

  public String getLogin()
  {
    return getString("Login", "");
  }

  public String getDbURL()
  {
    String sDBURL = saEnvValues[evVoceraDBURL];
    // Taken from the `VOCERA_DB_URL` environment snapshot, not from the property table. A DbURL
    // key in the file has no effect here, and the fixed JDBC URL is used when the variable is
    // empty.
    return sDBURL.equals("") ? "jdbc:mysql://localhost:3306/vocera802_11" : sDBURL;
  }

  public String getDbUserName()
  {
    return getString("DbUserName", "nuance");
  }

  public String getDbDriver()
  {
    return getString("DbDriver", "org.gjt.mm.mysql.Driver");
  }

  public String getDbPassword()
  {
    // The password is obtained entirely from PKCrypto. No key in this configuration is consulted.
    return PKCrypto.getDBPassword();
  }

  public long getDbHeartRate(long msDefaultHeartRate)
  {
    return getLong("DbHeartRate", msDefaultHeartRate);
  }

  public int getDebugLevel()
  {
    return getInt("DebugLevel", 2);
  }

  public int getDisplayLevel()
  {
    return getInt("DisplayLevel", 0);
  }

  public long getNormalDisplayMask()
  {
    // 0xFFFFFFFF is an int literal equal to -1. Widened to long it becomes -1L with all 64 bits
    // set, not 4294967295. The two masks below share this default.
    return getLong("NormalDisplayMask", 0xFFFFFFFF);
  }

  public long getDetailedDisplayMask()
  {
    return getLong("DetailedDisplayMask", 0xFFFFFFFF);
  }

  public long getLogMask()
  {
    return getLong("LogMask", 0xFFFFFFFF);
  }

  /**
   * The logging mask for certain server activity reports (as a bitmap).
   */

  public int getReportMask()
  {
    // An int bitmap whose default 1 enables only the lowest bit.
    return getInt("ReportMask", 1);
  }

  public String getLogDir()
  {
    // The default depends on the environment snapshot through getDefaultLogDir, so it changes with
    // `VOCERA_DATA_DRIVE`.
    return getString("SysLogDir", getDefaultLogDir());
  }

  public String getJTAPILogLevel(String sDefault)
  {
    return getString("SysJTAPILogLevel", sDefault);
  }

  public String getJTAPILogType(String sDefault)
  {
    return getString("SysJTAPILogType", sDefault);
  }

  public String getBadgePropertiesDir()
  {
    // Falls back to the config directory under getVoceraHome() when SysBadgePropertiesDir is
    // absent.
    return getString("SysBadgePropertiesDir", getDefaultBadgePropertiesDir());
  }

  public boolean isHeartbeatEnabled()
  {
    return getBoolean("SysHeartbeatEnabled", false);
  }

  public boolean isCheckAutoLogin()
  {
    return getBoolean("SysAutoCheckLogin", false);
  }

  public long getCheckAutoLoginPeriodSecs()
  {
    return getLong("SysAutoCheckLoginPeriod", 0);
  }

  public long getAutoLoginTimeout(long cDefaultMillis)
  {
    return getLong("SysAutoLoginTimeout", cDefaultMillis);
  }

  public double getLoginLicenseAlertThreshold(double dDefault)
  {
    return getDouble("SysLoginLicenseAlertThreshold", dDefault);
  }

  public int getLoginLicenseAlertInterval(int cDefault)
  {
    return getInt("SysLoginLicenseAlertInterval", cDefault);
  }

  public double getAppLicenseAlertThreshold(double dDefault)
  {
    return getDouble("SysAppLicenseAlertThreshold", dDefault);
  }

  public int getAppLicenseAlertInterval(int cDefault)
  {
    return getInt("SysAppLicenseAlertInterval", cDefault);
  }

  public long getCiscoRingTimeoutMillis(long cDefault)
  {
    return getLong("CiscoRingTimeout", cDefault);
  }

  public int getCiscoBroadcastLimit(int cDefault)
  {
    return getInt("CiscoBroadcastLimit", cDefault);
  }

  public boolean isHeartbeatTest()
  {
    return getBoolean("TestHeartbeat", false);
  }

  public boolean isSweepTest()
  {
    return getBoolean("TestSweep", false);
  }

  public long getSerialNoCheckInterval()
  {
    return getLong("TestSerialNoCheckInterval", 0);
  }

  public boolean isBatteryTest()
  {
    return getBoolean("TestBattery", false);
  }

  /**
   * When on, only one speech action from each phone is permitted.
   */

  public boolean isSingleAction()
  {
    return getBoolean("TestSingleAction", false);
  }

  /**
   * For testing speech port limitations. A negative value (or the absence of this parameter) means the number of ports detected is used.
   */

  public int getCountSpeechPorts()
  {
    // Any negative value, including the default -1 for an absent key, is returned as-is for the
    // caller to interpret.
    return getInt("TestSpeechPorts", -1);
  }

  public boolean createTestUsers()
  {
    return getBoolean("TestCreateUsers", false);
  }

  public boolean isDemo()
  {
    return getBoolean("TestDemo", false);
  }

  public boolean isDemo2()
  {
    return getBoolean("TestDemo2", false);
  }

  public boolean bCheckMissingPrompts()
  {
    return getBoolean("TestCheckMissingPrompts", false);
  }

  public boolean isMuLaw()
  {
    return getBoolean("TestMuLaw", false);
  }

  public boolean isIgnoreVersions()
  {
    return getBoolean("TestIgnoreVersions", false);
  }

  public boolean isRenumberOnRestore()
  {
    return getBoolean("TestRenumberOnRestore", false);
  }

  /**
   * For testing.
   */

  public int getVCL(int iDefault)
  {
    return getInt("SysForcedVCL", iDefault);
  }

  public boolean isG2()
  {
    return getBoolean("TestGen2", false);
  }

  public double getOverall()
  {
    return getDouble("VPOverall", -1);
  }

  public int getMinUtts()
  {
    return getInt("VPNumUtts", 3);
  }

  public boolean isAdaptationActive()
  {
    return getBoolean("VPAdaptationActive", false);
  }

  public int getLogLevel()
  {
    return getInt("LogLevel", 1);
  }

  public boolean isAutoMailLogs()
  {
    return getBoolean("LogAutoMail", false);
  }

  public boolean isAutoMailLogsOnlyOnRestart()
  {
    return getBoolean("LogAutoMailOnlyOnRestart", false);
  }

  public String getLogRecipient1()
  {
    return getString("LogAutoMailRecipient1", "");
  }

  public String getLogRecipient2()
  {
    return getString("LogAutoMailRecipient2", "");
  }

  public int getMaxLogLines()
  {
    return getInt("LogMaxLines", 250000);
  }

  public int getMaxLogFiles()
  {
    return getInt("LogMaxFiles", 100);
  }

  public int getMaxReportLogLines()
  {
    return getInt("ReportLogMaxLines", 50000);
  }

  public int getMaxReportLogFiles()
  {
    return getInt("ReportLogMaxFiles", 150);
  }

  /**
   * A comma-delimited list of rec results log filters
   */

  public String getRecResultsLogFilter()
  {
    return getString("ReportRecResultsFilterSet", "");
  }

  /**
   * Returns the call count weights specification string.
   */

  public String getCallInfoWeights(String sDefault)
  {
    return getString("SysCallCountWeights", sDefault);
  }

  public int getMaxFreqDepts(int cDefaultMaxFreqDepts)
  {
    return getInt("SysMaxFrequentDepts", cDefaultMaxFreqDepts);
  }

  public int getMinFreqCalls(int cDefaultMinFreqCalls)
  {
    return getInt("SysMinFrequentCalls", cDefaultMinFreqCalls);
  }

  public long getFreqCallsPeriod(long cDefaultFreqCallsPeriod)
  {
    return getLong("SysFrequentCallsPeriod", cDefaultFreqCallsPeriod);
  }

  public int getMaxProbRatio(int cDefaultMaxProbRatio)
  {
    return getInt("SysMaxProbRatio", cDefaultMaxProbRatio);
  }

  public double getProbSpelling(double dDefault)
  {
    return getDouble("SysSpellingProbability", dDefault);
  }

  public boolean isStatsEnabled()
  {
    return getBoolean("StatsEnabled", true);
  }

  public int getStatsWindowMins()
  {
    return getInt("StatsWindowMins", 30);
  }

  public int getStatsPeriodSecs()
  {
    return getInt("StatsPeriodSecs", 60);
  }

  public boolean areHints()
  {
    return getBoolean("TestHints", true);
  }

  public boolean isBackupEnabled()
  {
    return getBoolean("BackupEnabled", true);
  }

  public int getBackupFrequency()
  {
    return getInt("BackupFrequency", 1);
  }

  public long getBackupTime()
  {
    return getLong("BackupTime", 0);
  }

  public int getBackupMaxFiles()
  {
    return getInt("BackupMaxFiles", 10);
  }

  public boolean isRestore()
  {
    return getBoolean("Restore", false);
  }

  public boolean isAutoRestore()
  {
    return getBoolean("RestoreAuto", true);
  }

  public boolean isBackup()
  {
    return getBoolean("Backup", false);
  }

  public String getRestoreFile()
  {
    return getString("RestoreFile", "");
  }

  public int getRestoreSession()
  {
    return getInt("RestoreSession", 0);
  }

  public int getControlPanelRefreshInterval()
  {
    return getInt("TestControlPanelRefreshInterval", 50);
  }

  public boolean isControlPanelOutOfProcess()
  {
    return getBoolean("TestControlPanelOutOfProcess", false);
  }

  public boolean isLogControlPanelMemory()
  {
    return getBoolean("TestLogControlPanelMemory", false);
  }

  public boolean isLogAllEvents()
  {
    return getBoolean("TestLogAllEvents", false);
  }

  public boolean isServerControllerLogging()
  {
    return getBoolean("TestLogServerController", false);
  }

  public boolean isSP5()
  {
    return getBoolean("TestSP5", false);
  }

  public long getB3000MACAddrLow(long iDefault)
  {
    return getLong("B3000MACAddrLow", iDefault);
  }

  public long getB3000MACAddrHigh(long iDefault)
  {
    return getLong("B3000MACAddrHigh", iDefault);
  }

  public long[] getM1000MACAddrRangesLow(long[] iaDefault)
  {
    // Each comma-separated entry is parsed like a long with H and B suffixes. The caller's array
    // is returned only when the key is absent. See getLongArray for how bad entries are handled.
    return getLongArray("M1000MACAddrRangesLow", iaDefault);
  }

  public long[] getM1000MACAddrRangesHigh(long[] iaDefault)
  {
    return getLongArray("M1000MACAddrRangesHigh", iaDefault);
  }

  /**
   * For testing
   */

  public boolean isRecentCallHistory()
  {
    return getBoolean("TestRecentCallHistory", false);
  }

  /**
   * For testing.
   */

  public boolean isReadJITFromFile()
  {
    return getBoolean("TestReadJITFromFile", false);
  }

  /**
   * For testing
   */

  public boolean isUniformProbabilities()
  {
    return getBoolean("TestUniformProbabilities", false);
  }

  /**
   * For testing
   */

  public boolean isDeptProbabilities()
  {
    return getBoolean("TestDeptProbabilities", false);
  }

  public boolean isEnableFreqDepts()
  {
    return getBoolean("SysEnableFrequentDepts", true);
  }

  public boolean isEnableFreqDeptsUI()
  {
    // No separate key exists: this always returns the same value as isEnableFreqDepts().
    return isEnableFreqDepts();
  }

  public String getFreqDeptRecParms(String sDefault)
  {
    return getString("SysFreqDeptRecParms", sDefault);
  }

  public long getPingInterval(long iDefault)
  {
    return getLong("SysPingIntervalMillis", iDefault);
  }

  public long getApplePingInterval(long iDefault)
  {
    return getLong("SysApplePingIntervalMillis", iDefault);
  }

  /**
   * For testing.
   */

  public boolean isDisableSmartphoneService()
  {
    return getBoolean("TestDisableSmartphoneService", false);
  }

  public boolean is42SP2DialSignaling()
  {
    return getBoolean("Test42SP2DialSignaling", true);
  }

  public boolean isDownloadLabel()
  {
    return getBoolean("TestDownloadLabel", true);
  }

  /**
   * For testing.
   */

  public boolean isCustomMessageTones()
  {
    return getBoolean("TestCustomMessageTones", true);
  }

  public long getCiscoExpireTime(long iDefault)
  {
    return getLong("TestCiscoExpireTime", iDefault);
  }

  public long getAppExpireTime(long iDefault)
  {
    return getLong("TestAppExpireTime", iDefault);
  }

  // PRIVATE METHODS
  // ---------------

  /**
   * Loads from an optional development version of the configuration file first, and then the production version if the former doesn't exist.
   */

  private void load()
  {
    // The two files are exclusive. When the development file loads, the production file is not
    // read at all, so any key missing from properties.dev falls back to the getter's default
    // rather than to properties.txt.
    if (!tryLoad(sDevPropFileName)) {
      tryLoad(sPropFileName);
    }
  }

  /**
   * Attempts to load the configuration file from the given name, returning <code>true</code> if it succeeds.
   */

  private boolean tryLoad(String sFileName)
  {
    try {
      // The path is formed from the environment snapshot, so the file location follows
      // `VOCERA_DRIVE`.
      File f = new File(getVoceraHome() + sFileName);
      if (!f.exists()) {
        return false;
      }

      // Properties.load reads the standard key=value format and adds each entry as it is parsed.
      // If an IOException occurs partway, the entries already read stay in the table, and load()
      // then goes on to try the production file.
      load(new FileInputStream(f));
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  /**
   * Loads properties given as comma-delimited key=value pairs in the first command-line argument.
   */

  private void loadCommandLine(String[] saArgs)
  {
    // Only the first argument is used; any further arguments are ignored here.
    if (saArgs.length > 0) {
      parseAndLoad(saArgs[0]);
    }
  }

  private void loadEnvProperties()
  {
    // When `VOCERA_PROPERTIES` is unset, its snapshot value is empty, so parseAndLoad finds no '='
    // and adds nothing.
    parseAndLoad(getVoceraProperties());
  }

  private void parseAndLoad(String sProps)
  {
    while (true) {
      // The key is everything before the first '=' and the value runs to the first ',' or the end
      // of the string. Neither is trimmed. Tracing "a=1,b=2": put("a","1"), the remainder becomes
      // "b=2", then put("b","2"), and with no comma left the loop ends. Values therefore cannot
      // contain commas.
      int iEquals = sProps.indexOf("=");
      if (iEquals == -1) {
        break;
      }
      String sKey = sProps.substring(0, iEquals);

      int iComma = sProps.indexOf(",");
      String sValue;
      if (iComma == -1) {
        sValue = sProps.substring(iEquals + 1);
      }
      else {
        sValue = sProps.substring(iEquals + 1, iComma);
      }

      put(sKey, sValue);

      if (iComma == -1) {
        break;
      }
      // The loop continues on the text after the comma, so each pass consumes exactly one pair. A
      // string with no '=' left ends the loop at the check above.
      sProps = sProps.substring(iComma + 1);
    }
  }

  // Properties which were not found return null.

  private String getString(String sKey)
  {
    // A null default lets the typed getters tell an absent key apart from a present one and apply
    // their own defaults.
    return getString(sKey, null);
  }

  private String getString(String sKey, String sDefault)
  {
    String sValue = getProperty(sKey, sDefault);
    if (sValue == null) {
      return null;
    }

    int c = sValue.length();
    // Whitespace is trimmed only when the value ends with it. "  7 " becomes "7", but " 7" is
    // returned unchanged, and getInt would then fail to parse it and fall back to its default.
    if (c == 0 || !Character.isWhitespace(sValue.charAt(c - 1))) {
      return sValue;
    }

    return sValue.trim();
  }

  private int getInt(String sKey, int iDefault)
  {
    String sValue = getString(sKey);
    if (sValue == null) {
      return iDefault;
    }

    try {
      int iRadix;
      // Only uppercase suffixes are recognised: "1FH" is hex and gives 31, and "101B" is binary
      // and gives 5. A hex value whose last digit is B needs the H suffix, because "1B" is read as
      // binary "1" and gives 1, while "1BH" gives 27. A lowercase "1fh" is not stripped and fails,
      // yielding the default.
      if (sValue.endsWith("H")) {
        iRadix = 16;
        sValue = sValue.substring(0, sValue.length() - 1);
      }
      else if (sValue.endsWith("B")) {
        iRadix = 2;
        sValue = sValue.substring(0, sValue.length() - 1);
      }
      else {
        iRadix = 10;
      }

      // Values outside the int range throw and return the default. "FFFFFFFFH" exceeds
      // Integer.MAX_VALUE, whereas "-1H" parses to -1.
      return Integer.parseInt(sValue, iRadix);
    }
    catch (NumberFormatException e) {
      return iDefault;
    }
  }

  private long getLong(String sKey, long iDefault)
  {
    String sValue = getString(sKey);
    // Parsing rules are shared with getLongArray through parseLong.
    return sValue == null ? iDefault : parseLong(sValue, iDefault);
  }

  private long[] getLongArray(String sKey, long[] iaDefault)
  {
    String sValue = getString(sKey);
    if (sValue == null) {
      return iaDefault;
    }

    // The list is split by StringSet.fromDelimited, and the result has one slot per element it
    // yields.
    StringSet ss = StringSet.fromDelimited(sValue, ",");
    long[] ia = new long[ss.size()];
    for (int i = 0; i < ss.size(); ++i) {
      // An unparsable entry becomes 0 rather than failing the whole array. "10,xyz,1FH" gives {10,
      // 0, 31}.
      ia[i] = parseLong(ss.elementAt(i), 0);
    }

    return ia;
  }

  /**
   * Decimal, hex (ending with H) or binary (ending with B) values are supported. Unparsable values yield the default.
   */

  private long parseLong(String sValue, long iDefault)
  {
    try {
      int iRadix;
      if (sValue.endsWith("H")) {
        iRadix = 16;
        sValue = sValue.substring(0, sValue.length() - 1);
      }
      else if (sValue.endsWith("B")) {
        iRadix = 2;
        sValue = sValue.substring(0, sValue.length() - 1);
      }
      else {
        iRadix = 10;
      }

      // Long.parseLong covers the 64-bit range, so "FFFFFFFFH" parses here to 4294967295 while
      // getInt rejects it.
      return Long.parseLong(sValue, iRadix);
    }
    catch (NumberFormatException e) {
      return iDefault;
    }
  }

  private double getDouble(String sKey, double dDefault)
  {
    String sValue = getString(sKey);
    if (sValue == null) {
      return dDefault;
    }

    try {
      // A value that is not a valid double, such as "0.5x", yields the default.
      return Double.parseDouble(sValue);
    }
    catch (NumberFormatException e) {
      return dDefault;
    }
  }

  private boolean getBoolean(String sKey, boolean bDefault)
  {
    String sValue = getString(sKey);
    if (sValue != null) {
      // Only "true" and "false" are recognised, in any letter case. Values like "yes" or "1" fall
      // through to the default rather than counting as false.
      if (sValue.equalsIgnoreCase("true")) {
        return true;
      }
      if (sValue.equalsIgnoreCase("false")) {
        return false;
      }
    }

    return bDefault;
  }

  private static String[] getEnvValues(String[] saEnvVars)
  {
    // Every slot starts as the empty string, so a variable that is never listed, or a failed
    // command, still leaves non-null values for the getters.
    String[] saValues = new String[saEnvVars.length];
    for (int i = 0; i < saValues.length; ++i) {
      saValues[i] = "";
    }

    try {
      Runtime r = Runtime.getRuntime();
      // Runs the Windows shell's `set` command and reads its output as NAME=value lines.
      // Runtime.exec splits this command string on whitespace.
      Process p = r.exec("cmd.exe /c set");

      BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

      String sLine;
      while ((sLine = br.readLine()) != null) {
        // The split is at the first '=', so a value that itself contains '=' is kept whole. Lines
        // without '=' are skipped.
        int iEquals = sLine.indexOf('=');
        if (iEquals != -1) {
          String sKey = sLine.substring(0, iEquals);
          // The index found selects the matching slot. If a name is listed more than once in the
          // output, the last occurrence wins.
          int iVar = Util.findStringInArrayCI(sKey, saEnvVars);
          if (iVar != -1) {
            saValues[iVar] = sLine.substring(iEquals + 1);
          }
        }
      }
    }
    catch (Exception e) {
      Debug.fail(e);
    }

    return saValues;
  }

  /**
   * Unlike the startup snapshot, this starts a new shell process on every call. It can therefore
   * see any variable, not just those in saEnvVars, and returns the value from the first line whose
   * name matches ignoring case.
   */
  public static String getEnv(String sEnv)
  {
    try {
      Runtime r = Runtime.getRuntime();
      Process p = r.exec("cmd.exe /c set");
  
      BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
      String sLine;
      while ((sLine = br.readLine()) != null) {
        int iEquals = sLine.indexOf('=');
        if (iEquals != -1) {
          String sKey = sLine.substring(0, iEquals);
          if (sKey.equalsIgnoreCase(sEnv)) {
            return sLine.substring(iEquals + 1);
          }
        }
      }
    }
    catch (Exception e) {
      Debug.fail(e);
    }

    // Null is returned when no output line matches, and also when reading reaches the end after an
    // exception is handled above.
    return null;
  }

  /**
   * Accepts a name of one of the environment variables referenced in this file and returns its value.
   */

  public static String getEnvValue(String sEnvVar)
  {
    // The name must be one of the entries in saEnvVars, and the assertion checks that a valid
    // index was found. The value comes from the startup snapshot, not from the live environment.
    int iVar = Util.findStringInArray(sEnvVar, saEnvVars);
    Debug.assertx(iVar != -1);
    return saEnvValues[iVar];
  }

  public static String expandEnv(String s)
  {
    while (true) {
      // Each pass replaces the first %NAME% pair with its snapshot value, and the search restarts
      // at the beginning of the string. With `VOCERA_DRIVE` "D:", "%VOCERA_DRIVE%/x" becomes
      // "D:/x". The loop ends once fewer than two '%' characters remain, so a single stray '%' is
      // left in place.
      int iFirst = s.indexOf('%');
      if (iFirst == -1) {
        break;
      }
  
      int iLast = s.indexOf('%', iFirst + 1);
      if (iLast == -1) {
        break;
      }
  
      String sEnvVar = s.substring(iFirst + 1, iLast);
      // The text between the two '%' characters is passed unchanged to getEnvValue, so it must
      // match a saEnvVars entry. A substituted value that itself contains '%' is scanned again on
      // the next pass.
      s = s.substring(0, iFirst) + getEnvValue(sEnvVar) + s.substring(iLast + 1);
    }
  
    return s;
  }
}
