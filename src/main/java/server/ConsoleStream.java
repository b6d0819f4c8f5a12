/*
 * Client-side control stream for an administration console: each public operation wraps its
 * arguments in a request object, sends it with the inherited send() and, on success, returns a
 * value that one of the handle* reply methods stored in a field of this stream. Name information
 * is held in a NameInfoCache that refreshNameInfo keeps current, either by applying server deltas
 * or by rebuilding it in 2000-entry pages per entity subtype. Files are downloaded in 4000-byte
 * chunks, and server callbacks are forwarded to one listener per kind; callbacks that need an
 * answer are posted to qCallback and answered from there. Reply fields are shared by many requests
 * and overwritten by each reply, so a result is only meaningful right after the send() that
 * produced it.
 */
package server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Almost every request method follows one pattern: build a message with the inherited iSession,
 * call send(message, ei), and on true read the field that the matching handle* method filled. On
 * false it returns null, -1 or false. For example, getEntityData, createEntity, updateEntity,
 * loginUser and getUserDataForLoginName all read the single ed field.
 */
public class ConsoleStream extends CControlStream
{
    /**
     * Both methods are reached only through handleServerStateChange and handleReportStatus, and
     * only when a non-null listener was given to the constructor, so passing null is allowed.
     */
    public interface Listener
    // for consumers who want async notification of server events
    {
        // server sent us a notification that state changed
        public void
        handleServerStateChange(int iState);
        // server sent us a status report
        public void
        handleReportStatus(String sTitle, int iStatus, String sStatus,
                            int iPercentDone, String sError);
    }
    public ConsoleStream(Listener l)
    {
        // An empty host string and the client name Console are passed to the three-argument
        // constructor, which does all the setup.
        this("", "Console", l);
    }
    public ConsoleStream(String sHosts, Listener l)
    {
        this(sHosts, "Console", l);
    }
    public ConsoleStream(String sHosts, String sClient, Listener l)
    {
        // The superclass must be constructed first; the listener, the delta counter and the sync
        // manager are set only after it returns.
        super("ConsoleStream", sHosts, sClient);
        this.l = l;
        // say name infos are invalid
        cDeltas = -1;
        // Setting cDeltas to -1 sends a -1 counter on the first GetNameInfo request. This
        // constructor does not set nic, so it stays null until getAllNameInfo succeeds. The sync
        // manager is created last and is given this stream.
        nism = new NameInfoSyncMan(this);
    }

    // these elements are for implementing the Stream interface
    public int
    getPortNo()
    {
        // Returns the fixed port constant 5251, the same for every instance.
        return iListeningPort;
    }
    public Q
    getCallbackQ()
    {
        return qCallback;
    }
    /**
     * The cast means any signal that is not a ControlSignal throws ClassCastException. Dispatch is
     * given this stream so that the signal can call back into the handle* methods below.
     */
    public void
    receiveSignal(Signal si)
    {
        ((ControlSignal)si).dispatch(this);
    }
    public long
    getStartTime()
    {
        return iStartTime;
    }

    // login commands
    // ei can be null
    public UserInfo
    loginUser(String sLoginName, String sPassword,
            StringBuffer sbUserName, ErrorInfo ei)
    {
        // An empty IP address is passed; the result is written through the five-argument overload
        // below.
        return loginUser(sLoginName, sPassword, "", sbUserName, ei);
    }
    // ei can be null
    public UserInfo
    loginUser(String sLoginName, String sPassword, String sIPAddr,
            StringBuffer sbUserName, ErrorInfo ei)
    {
        UserData ud;
        // The full name is appended to sbUserName, not assigned, so a caller that reuses a
        // non-empty buffer gets the old text followed by the name. Only the UserInfo part of the
        // returned UserData is passed back.
        if ((ud = loginUser(sLoginName, sPassword, sIPAddr, ei)) != null) {
            // save the full name
            sbUserName.append(ud.sName);
            return ud.ui;
        } else
            // failure
            return null;
    }
    // ei can be null
    public UserData
    loginUser(String sLoginName, String sPassword, ErrorInfo ei)
    {
        // Same as the IP-address variant, with an empty address string.
        return loginUser(sLoginName, sPassword, "", ei);
    }
    // ei can be null
    public UserData
    loginUser(String sLoginName, String sPassword, String sIPAddr,
            ErrorInfo ei)
    {
        // The password travels only as the hash from encryptPassword, built with the inherited
        // iTimestamp. On success the ed field filled by handleSetEntityData is cast to UserData,
        // which throws ClassCastException if the reply carried another entity type.
        if (send(new LoginUser(iSession, sClient, sLoginName,
                encryptPassword(sPassword), sIPAddr, 0), ei))
            return (UserData)ed;
        else
            // failure
            return null;
    }
    // ei can be null
    public boolean
    checkUserCredentials(String sLoginName, String sPassword, ErrorInfo ei)
    {
        // The same iTimestamp is both hashed into the password and sent as a separate field of the
        // request.
        return send(
            new CheckUserCredentials(iSession, sClient, sLoginName,
                encryptPassword(sPassword), iTimestamp), ei);
    }

    public boolean
    loginAdmin(String sLoginName, String sPassword, ErrorInfo ei)
    {
        // Chains through the overloads, filling the IP address, application name and certificate
        // with empty strings.
        return loginAdmin(sLoginName, sPassword, "", ei);
    }
    public boolean
    loginAdmin(String sLoginName, String sPassword, String sIPAddr,
            ErrorInfo ei)
    {
        return loginAdmin(sLoginName, sPassword, sIPAddr, "", "", ei);
    }
    public boolean
    loginAdmin(String sLoginName, String sPassword, String sIPAddr,
            String sAppName, String sCertificate, ErrorInfo ei)
    {
        // Of the loginAdmin overloads, this one alone carries an application name and certificate;
        // the password hash uses iTimestamp.
        return send(new LoginAdmin(iSession, sClient, sLoginName,
            encryptPassword(sPassword), sIPAddr, 0, sAppName, sCertificate),
            ei);
    }
    public boolean
    loginAdmin(String sLoginName, String sPassword, long iBaseTimestamp,
            ErrorInfo ei)
    {
        // Unlike the other overloads, the hash is built from the caller's iBaseTimestamp instead
        // of the inherited iTimestamp. The IP, application name and certificate are empty.
        return send(new LoginAdmin(iSession, sClient, sLoginName,
            encryptPassword(sPassword, iBaseTimestamp), "", 0, "", ""), ei);
    }
    public boolean
    checkAdminCredentials(String sLoginName, String sPassword,
        String sAppName, String sFileName, ErrorInfo ei)
    {
        // Works like checkUserCredentials, but also carries the application name and file name.
        return send(
            new CheckAdminCredentials(iSession, sClient, sLoginName,
                encryptPassword(sPassword), iTimestamp,
                sAppName, sFileName), ei);
    }
    public boolean
    setLoginName(String sLogin, ErrorInfo ei)
    {
        return send(new SetLoginName(iSession, sLogin), ei);
    }
    public boolean
    writeAppCertificateFile(String sAppName, String sFileName,
    Certificate c, ErrorInfo ei)
    {
        return send(
            new WriteAppCertificateFile(iSession, sClient, sAppName,
                sFileName, c), ei);
    }

    /**
     * Binds the hash to the current inherited iTimestamp; the login and credential requests above
     * all go through here, except the base-timestamp admin login.
     */
    private String
    encryptPassword(String sPassword)
    {
        return encryptPassword(sPassword, iTimestamp);
    }

    /**
     * Hashes twice: first the plain password, then that fingerprint joined with "#" and the
     * timestamp. For a timestamp of 1234 the second input is fingerprint(password) + "#1234", so
     * the same password gives a different result for each timestamp.
     */
    private String
    encryptPassword(String sPassword, long iTimestamp)
    {
        return PKCrypto.makeFingerPrint(new StringBuffer()
            .append(PKCrypto.makeFingerPrint(sPassword))
            .append("#").append(iTimestamp).toString());
    }

    // ei can be null
    public boolean
    stopServer(ErrorInfo ei)
    {
        // shutdown request for the whole cluster
        return send(
            new StopServer(iSession, "", 0, 4), ei);
    }
    // ei can be null
    public boolean
    startServer(ErrorInfo ei)
    {
        // Only StopServer carries the extra numeric arguments. stopServer and restartServer send
        // the same request type and differ only in the third argument, 0 versus 3.
        return send(new StartServer(iSession, ""), ei);
    }
    // ei can be null
    public boolean
    restartServer(ErrorInfo ei)
    {
        // restart request for the whole cluster
        return send(
            new StopServer(iSession, "", 3, 4), ei);
    }
    // ei can be null
    public boolean
    empty(ErrorInfo ei)
    {
        // Sends the Empty request with an empty target string, like the other server-wide
        // operations here.
        return send(new Empty(iSession, ""), ei);
    }
    // ei can be null
    public boolean
    backup(ErrorInfo ei)
    {
        return send(new Backup(iSession, ""), ei);
    }
    // ei can be null
    public StringSet
    getBackupFileNames(ErrorInfo ei)
    {
        // Returns null when the backup file list could not be fetched; otherwise only the names
        // are kept from the FileInfoSet.
        FileInfoSet fis;
        if ((fis = getBackupFileInfo(ei)) == null)
            return null;
        return fis.getFileNames();
    }
    // ei can be null
    public FileInfoSet
    getBackupFileInfo(ErrorInfo ei)
    {
        // fisBackup is filled by handleSetBackupFileInfo from the reply.
        if (send(new GetBackupFileInfo(iSession, ""), ei))
            return fisBackup;
        else
            return null;
    }
    // ei can be null
    public boolean
    restore(String sFileName, ErrorInfo ei)
    {
        // The file name is passed to the server as given.
        return send(new Restore(iSession, "", sFileName), ei);
    }

    public SystemInfo
    getSystemInfo(ErrorInfo ei)
    {
        // The si field read here is also refreshed by renameDeviceStatusChoice, which calls this
        // method.
        if (send(new GetSystemInfo(iSession, ""), ei))
            return si;
        else
            return null;
    }
    public boolean
    updateSystemInfo(SystemInfo siNew, SystemInfo siBase, ErrorInfo ei)
    {
        // Both snapshots are wrapped in SystemData. Success means updateEntity returned a non-null
        // EntityData, which it does exactly when send() succeeded.
        return updateEntity(new SystemData(siNew), new SystemData(siBase), ei)
            != null;
    }
    public LicenseInfo
    getLicenseInfo(ErrorInfo ei)
    {
        // lin is set by handleSetLicenseInfo.
        if (send(new GetLicenseInfo(iSession, ""), ei))
            return lin;
        else
            return null;
    }
    public boolean
    getAppLicense(String sUserName, String sAppID, ErrorInfo ei)
    {
        // Returns only success or failure; no field is read after this request.
        return send(new GetAppLicense(iSession, "", sUserName, sAppID), ei);
    }
    public LocaleInfoSet
    getLocaleInfo(ErrorInfo ei)
    {
        // lis is set by handleSetLocaleInfo.
        if (send(new GetLocaleInfo(iSession, ""), ei))
            return lis;
        else
            return null;
    }
    public StringSet
    getGeniePersonas(ErrorInfo ei)
    {
        // Sends the same GetPersonaInfo request as getPersonaInfo and keeps only the names of the
        // returned set.
        if (send(new GetPersonaInfo(iSession, ""), ei)) {
            return pis.getNames();
        } else
            return null;
    }
    public PersonaInfoSet
    getPersonaInfo(ErrorInfo ei)
    {
        // pis is set by handleSetPersonaInfo; getGeniePersonas reads the same field.
        if (send(new GetPersonaInfo(iSession, ""), ei))
            return pis;
        else
            return null;
    }
    public StringSet
    getRingTones(ErrorInfo ei)
    {
        // ssRingTones is set by handleSetRingTones.
        if (send(new GetRingTones(iSession, ""), ei))
            return ssRingTones;
        else
            return null;
    }
    public VersionInfo
    getVersionInfo(ErrorInfo ei)
    {
        // vi is set by handleSetVersionInfo.
        if (send(new GetVersionInfo(iSession, ""), ei))
            return vi;
        else
            return null;
    }
    public boolean
    startDChannelTrace(String sSiteName, ErrorInfo ei)
    {
        return send(new StartDChannelTrace(iSession, "", sSiteName), ei);
    }
    public boolean
    downloadReportLogs(String sDir, ErrorInfo ei)
    {
        // A last-modified value of 0 is passed through to the report log file query.
        return downloadReportLogs(sDir, (long)0, ei);
    }
    public boolean
    downloadReportLogs(String sDir, long iLastMod, ErrorInfo ei)
    {
        FileInfoSet fis;
        // get the list of files
        if ((fis = getReportLogFileInfo(iLastMod, ei)) == null)
            return false;
        // The file list is fetched first and each listed file is then downloaded into sDir. Either
        // step failing returns false, and files already written by earlier iterations are left in
        // place.
        return downloadFiles(fis, sDir, ei);
    }

    // internal helper method used by downloadReportLogs()
    private FileInfoSet
    getReportLogFileInfo(long iLastMod, ErrorInfo ei)
    {
        // iLastMod is forwarded unchanged to the server query; fisReportLogs is filled by
        // handleSetReportLogFileInfo.
        if (send(new GetReportLogFileInfo(iSession, "", iLastMod), ei))
            return fisReportLogs;
         else
            return null;
    }

    public String
    getPBXSite(String sSiteName, ErrorInfo ei)
    {
        // sPBXSiteName is set by handleSetPBXSite.
        if (send(new GetPBXSite(iSession, "", sSiteName), ei))
            return sPBXSiteName;
        else
            return null;
    }
    public WarningSet
    checkNames(ErrorInfo ei)
    {
        // check mask for name setups
        return dataCheck(1, ei);
    }
    public WarningSet
    dataCheck(int iCheckMask, ErrorInfo ei)
    {
        // ws is set by handleSetWarnings; the mask is forwarded unchanged.
        if (send(new DataCheck(iSession, "", iCheckMask), ei))
            return ws;
        else
            return null;
    }
    public int
    getCountNames(String sSite, ErrorInfo ei)
    {
        // Returns -1 on failure, so a successful count of 0 can be told apart from an error.
        if (send(new GetCountNames(iSession, "", sSite), ei))
            return cNames;
        else
            return -1;
    }
    public ClusterStatusSet
    getClusterStatusAll(ErrorInfo ei)
    {
        // css is set by handleSetClusterStatusAll.
        if (send(new GetClusterStatusAll(iSession, ""), ei))
            return css;
        else
            return null;
    }
    // use this to extract the prompt name from a WAVE file name
    public String
    getPromptName(String sFileName)
    {
        // No request is sent; the WAVE root name helper works on the string alone.
        return WaveReader.getRootName(sFileName);
    }

    public NameInfoSet
    getUserNameInfo(ErrorInfo ei)
    {
        // Passes an empty site name, as do all the no-site name info overloads below.
        return getUserNameInfo("", ei);
    }
    public NameInfoSet
    getUserNameInfo(String sSiteName, ErrorInfo ei)
    {
        // Only an alias: user name info is the ordinary-name subset of the cache.
        return getOrdinaryUserNameInfo(sSiteName, ei);
    }
    public NameInfoSet
    getOrdinaryUserNameInfo(ErrorInfo ei)
    {
        return getOrdinaryUserNameInfo("", ei);
    }
    public NameInfoSet
    getOrdinaryUserNameInfo(String sSiteName, ErrorInfo ei)
    {
        // As in every cache-based getter, the cache is brought up to date first; if that fails
        // null is returned, even though an older cache may still exist.
        if (refreshNameInfo(ei))
            return nic.getOrdinaryNameInfo(sSiteName);
        else
            return null;
    }
    public NameInfoSet
    getAddressNameInfo(ErrorInfo ei)
    {
        return getAddressNameInfo("", ei);
    }
    public NameInfoSet
    getAddressNameInfo(String sSiteName, ErrorInfo ei)
    {
        // Reads the address subset of the refreshed cache for the given site name.
        if (refreshNameInfo(ei))
            return nic.getAddressNameInfo(sSiteName);
        else
            return null;
    }
    public NameInfoSet
    getPersonalNameInfo(ErrorInfo ei)
    {
        return getPersonalNameInfo("", ei);
    }
    public NameInfoSet
    getPersonalNameInfo(String sSiteName, ErrorInfo ei)
    {
        // Reads the personal-name subset of the refreshed cache for the given site name.
        if (refreshNameInfo(ei))
            return nic.getPersonalNameInfo(sSiteName);
        else
            return null;
    }
    public NameInfoSet
    getUserAndGroupNameInfo(ErrorInfo ei)
    {
        return getUserAndGroupNameInfo("", ei);
    }
    public NameInfoSet
    getUserAndGroupNameInfo(String sSiteName, ErrorInfo ei)
    {
        // Reads the combined user and group subset of the refreshed cache for the given site name.
        if (refreshNameInfo(ei))
            return nic.getUserAndGroupNameInfo(sSiteName);
        else
            return null;
    }
    public NameInfoSet
    getUserGroupAndAddressNameInfo(ErrorInfo ei)
    {
        return getUserGroupAndAddressNameInfo("", ei);
    }
    public NameInfoSet
    getUserGroupAndAddressNameInfo(String sSiteName, ErrorInfo ei)
    {
        // Reads the combined user, group and address subset of the refreshed cache for the given
        // site name.
        if (refreshNameInfo(ei))
            return nic.getUserGroupAndAddressNameInfo(sSiteName);
        else
            return null;
    }
    public BadgeStatusSet
    getBadgeStatusSet(ErrorInfo ei)
    {
        // Delegates with a freshly created, empty name set.
        return getBadgeStatusSet(new StringSet(), ei);
    }
    // special variant of above which operates on user names
    public BadgeStatusSet
    getBadgeStatusSet(StringSet ssUserNames, ErrorInfo ei)
    {
        // bss is set by handleSetBadgeStatusSet; the name set is sent as given.
        if (send(new GetBadgeStatusSet(iSession, "", ssUserNames), ei))
            return bss;
        else
            return null;
    }
    // special variant of above which operates on MAC addresses
    public BadgeStatus
    getBadgeStatusForMACAddr(MACAddr ma, ErrorInfo ei)
    {
        // Fills the separate bs field through handleSetBadgeStatus, not bss.
        if (send(new GetBadgeStatusForMACAddr(iSession, "", ma), ei))
            return bs;
        else
            return null;
    }
    public TelStatusSet
    getTelStatusSet(ErrorInfo ei)
    {
        // tss is set by handleSetTelStatusSet.
        if (send(new GetTelStatusSet(iSession, ""), ei))
            return tss;
        else
            return null;
    }
    public UserInfo
    getUserInfoForUserName(String sUserName, ErrorInfo ei)
    {
        // GetEntityData is also used for groups, locations, devices and sites; this cast throws
        // ClassCastException if the name belongs to a non-user entity.
        if (send(new GetEntityData(iSession, "", sUserName), ei))
            return ((UserData)ed).ui;
        else
            return null;
    }
    public UserData
    getUserDataForLoginName(String sLoginName, ErrorInfo ei)
    {
        // Returns the full UserData from ed, not only its UserInfo.
        if (send(new GetUserDataForLoginName(iSession, "", sLoginName), ei))
            return (UserData)ed;
        else
            return null;
    }
    public UserInfo
    getUserInfo(MACAddr ma, ErrorInfo ei)
    {
        // Alias kept next to getUserInfoForMACAddr; both give the same result.
        return getUserInfoForMACAddr(ma, ei);
    }
    public UserInfo
    getUserInfoForMACAddr(MACAddr ma, ErrorInfo ei)
    {
        UserData ud;

        // Null from the lookup is passed on; otherwise only the UserInfo part is returned.
        if ((ud = getUserDataForMACAddr(ma, ei)) == null)
            return null;
        else
            return ud.ui;
    }
    public UserData
    getUserDataForMACAddr(MACAddr ma, ErrorInfo ei)
    {
        if (send(new GetUserDataForMACAddr(iSession, "", ma), ei))
            return (UserData)ed;
        else
            return null;
    }
    public StringSet
    getDepartmentsForUser(String sUserName, ErrorInfo ei)
    {
        // ssDepartments is shared with getDepartments; both overwrite it.
        if (send(new GetDepartmentsForUser(iSession, "", sUserName), ei))
            return ssDepartments;
        else
            return null;
    }
    public StringSet
    getCostCentersForUser(String sUserName, ErrorInfo ei)
    {
        // ssCostCenters is set by handleSetCostCenters.
        if (send(new GetCostCentersForUser(iSession, "", sUserName), ei))
            return ssCostCenters;
        else
            return null;
    }
    public FreqDeptInfoSet
    getFreqDeptInfoSet(String sDeptName, ErrorInfo ei)
    {
        // fdis is set by handleSetFreqDeptInfoSet.
        if (send(new GetFreqDeptInfoSet(iSession, "", sDeptName), ei))
            return fdis;
        else
            return null;
    }
    public boolean
    clearDeptCallInfo(String sDeptName, ErrorInfo ei)
    {
        // Clears for one department; the variant below clears by site.
        return send(new ClearDeptCallInfo(iSession, "", sDeptName), ei);
    }
    public boolean
    clearDeptCallInfoForSite(String sSiteName, ErrorInfo ei)
    {
        return send(new ClearDeptCallInfoForSite(iSession, "", sSiteName), ei);
    }
    public long
    getUserPermissions(String sUserName, ErrorInfo ei)
    {
        // Both public variants go through the private helper, which differs only in the
        // anti-permissions flag.
        return getUserPermissions(sUserName, false, ei);
    }
    public long
    getUserAntiPermissions(String sUserName, ErrorInfo ei)
    {
        return getUserPermissions(sUserName, true, ei);
    }

    // helper for above
    private long
    getUserPermissions(String sUserName, boolean bAntiPermissions,
                ErrorInfo ei)
    {
        // Returns -1 on failure; on success iUserPermissions holds the bit value from
        // handleSetUserPermissions.
        if (send(new GetUserPermissions(iSession,
                                "", sUserName, bAntiPermissions), ei))
            return iUserPermissions;
        else
            return -1;
    }

    public StringSet
    expandUsers(StringSet ssNames, ErrorInfo ei)
    {
        // ssExpandedUsers is set by handleSetExpandedUsers.
        if (send(new ExpandUsers(iSession, "", ssNames), ei))
            return ssExpandedUsers;
        else
            return null;
    }

    public String
    createUser(UserInfo ui, ErrorInfo ei)
    {
        EntityData ed;

        // Returns the name carried by the EntityData in the reply, not one taken from ui.
        if ((ed = createEntity(new UserData(ui), ei)) != null)
            return ed.getName();
        else
            return null;
    }
    public boolean
    updateUserInfoForUserName(String sUserName, UserInfo uiNew, UserInfo uiBase,
            ErrorInfo ei)
    {
        // Alias for updateUser.
        return updateUser(sUserName, uiNew, uiBase, ei);
    }
    public boolean
    updateUser(String sUserName, UserInfo uiNew, UserInfo uiBase,
            ErrorInfo ei)
    {
        // Both snapshots get the same user name, so the server receives the old and new data for
        // one entity.
        return updateEntity(
            new UserData(sUserName, uiNew), new UserData(sUserName, uiBase),
            ei) != null;
    }
    public boolean
    removeUser(String sUserName, ErrorInfo ei)
    {
        // Entity removal is by name only, shared with groups, locations, devices and sites.
        return removeEntity(sUserName, ei);
    }
    public NameInfoSet
    getGroupNameInfo(ErrorInfo ei)
    {
        return getGroupNameInfo("", ei);
    }
    public NameInfoSet
    getGroupNameInfo(String sSiteName, ErrorInfo ei)
    {
        // Reads the group subset of the refreshed cache for the given site name.
        if (refreshNameInfo(ei))
            return nic.getGroupNameInfo(sSiteName);
        else
            return null;
    }
    public int[]
    getGroupStatusOverview(StringSet ssGroupNames, ErrorInfo ei)
    {
        // Defaults bOwned to false.
        return getGroupStatusOverview(ssGroupNames, false, ei);
    }
    // helper method used by getGroupStatusOverview
    public int[]
    getGroupStatusOverview(StringSet ssGroupNames, boolean bOwned,
        ErrorInfo ei)
    {
        // iaStatus is set by handleSetGroupStatusOverview; null on failure.
        if (send(new GetGroupStatusOverview(iSession, "",
                ssGroupNames, bOwned), ei))
            return iaStatus;
        else
            return null;
    }
    public BadgeStatusSet
    getGroupStatus(String sGroupName, ErrorInfo ei)
    {
        // Defaults bOwned to false; getBadgeStatusSetForGroup uses true.
        return getGroupStatus(sGroupName, false, ei);
    }

    // helper method used by getGroupStatus() and
    // getBadgeStatusSetForGroup
    public BadgeStatusSet
    getGroupStatus(String sGroupName, boolean bOwned, ErrorInfo ei)
    {
        // Fills bssGroup, kept separate from the bss field used by getBadgeStatusSet.
        if (send(new GetGroupStatus(iSession, "", sGroupName, bOwned), ei))
            return bssGroup;
        else
            return null;
    }
    public BadgeStatusSet
    getBadgeStatusSetForGroup(String sGroupName, ErrorInfo ei)
    {
        // Same request as getGroupStatus with bOwned set to true.
        return getGroupStatus(sGroupName, true, ei);
    }
    public BadgeStatusSet
    getBadgeStatusSetForGroups(StringSet ssGroupNames, ErrorInfo ei)
    {
        return new BadgeStatusSet();
    }
    public StringSet
    getGroupsWithManager(String sManager, ErrorInfo ei)
    {
        // ssGroupsWithManager is set by handleSetGroupsWithManager.
        if (send(new GetGroupsWithManager(iSession, "", sManager), ei))
            return ssGroupsWithManager;
        else
            return null;
    }
    public StringSet
    getGroupsWithDeviceManager(String sManager, ErrorInfo ei)
    {
        // ssGroupsWithDeviceManager is set by its own handler, kept apart from the manager list.
        if (send(new GetGroupsWithDeviceManager(iSession, "", sManager), ei))
            return ssGroupsWithDeviceManager;
        else
            return null;
    }
    public StringSet
    getGroupsWithMember(String sUserName, String sSiteName,
                        boolean bImmediate, ErrorInfo ei)
    {
        // Sends GetGroupsWithUser with a site name. The two-argument overload sends
        // GetGroupsWithMember instead, yet both read ssGroupsWithMember.
        if (send(new GetGroupsWithUser(iSession, "", sUserName, sSiteName,
                bImmediate), ei))
            return ssGroupsWithMember;
        else
            return null;
    }
    public StringSet
    getGroupsWithMember(String sMemberName, boolean bImmediate, ErrorInfo ei)
    {
        // This overload has no site name and sends GetGroupsWithMember.
        if (send(new GetGroupsWithMember(iSession, "", sMemberName,
                bImmediate), ei))
            return ssGroupsWithMember;
        else
            return null;
    }
    public StringSet
    getSubgroups(String sGroupName, boolean bImmediate, ErrorInfo ei)
    {
        // ssSubgroups is set by handleSetSubgroups; getSubgroupsNameInfo uses its own local of the
        // same name.
        if (send(new GetSubgroups(iSession, "", sGroupName, bImmediate), ei))
            return ssSubgroups;
        else
            return null;
    }
    public NameInfoSet
    getSubgroupsNameInfo(String sGroupName, boolean bImmediate, ErrorInfo ei)
    {
    	StringSet ssSubgroups;
    	NameInfoSet nis = null;

    	// Two steps must both succeed: fetch the subgroup names, then refresh the cache. Each name
    	// is then looked up in the cache with getNameInfoForEntity and added through
    	// addMultiNonNull. Null is returned if either step fails.
    	if ((ssSubgroups = getSubgroups(sGroupName, bImmediate, ei)) != null) {
    		if (refreshNameInfo(ei)) {
    			nis = new NameInfoSet();
    			for (int i = 0; i < ssSubgroups.size(); i++)
    				nis.addMultiNonNull(getNameInfoForEntity(ssSubgroups.elementAt(i)));
    		}
    	}
    	return nis;
    }
    public StringSet
    getDepartments(ErrorInfo ei)
    {
        // Shares the ssDepartments field with getDepartmentsForUser.
        if (send(new GetDepartments(iSession, ""), ei))
            return ssDepartments;
        else
            return null;
    }
    public GroupInfo
    getGroupInfo(String sGroupName, ErrorInfo ei)
    {
        // Casts to GroupData; a name of another entity type throws ClassCastException.
        if (send(new GetEntityData(iSession, "", sGroupName), ei))
            return ((GroupData)ed).gi;
        else
            return null;
    }
    public StringSet
    getMembers(String sGroupName, boolean bImmediate, ErrorInfo ei)
    {
        // ssMembers is set by handleSetMembers.
        if (send(new GetMembers(iSession, "", sGroupName, bImmediate), ei))
            return ssMembers;
        else
            return null;
    }
    public StringSet
    getChatRoomUsers(String sChatGroup, ErrorInfo ei)
    {
        // ssChatRoomUsers is set by handleSetChatRoomUsers.
        if (send(new GetChatRoomUsers(iSession, "", sChatGroup), ei))
            return ssChatRoomUsers;
        else
            return null;
    }

    public long
    getPermissions(StringSet ssGroups, ErrorInfo ei)
    {
        // Group permissions go through the private helper below, with the anti flag false here and
        // true in getAntiPermissions.
        return getPermissions(ssGroups, false, ei);
    }

    public long
    getAntiPermissions(StringSet ssGroups, ErrorInfo ei)
    {
        return getPermissions(ssGroups, true, ei);
    }

    // helper for above
    private long
    getPermissions(StringSet ssGroups, boolean bAntiPermissions,
                ErrorInfo ei)
    {
        // Returns -1 on failure; iPermissions is separate from iUserPermissions.
        if (send(new GetPermissions(iSession, "", ssGroups, bAntiPermissions),
            ei))
            return iPermissions;
        else
            return -1;
    }

    public String
    createGroup(GroupInfo gi, ErrorInfo ei)
    {
        EntityData ed;

        // Returns the name from the server's reply EntityData.
        if ((ed = createEntity(new GroupData(gi), ei)) != null)
            return ed.getName();
        else
            return null;
    }

    public boolean
    updateGroupInfo(String sGroupName, GroupInfo giNew, GroupInfo giBase,
        ErrorInfo ei)
    {
        // Alias for updateGroup.
        return updateGroup(sGroupName, giNew, giBase, ei);
    }
    public boolean
    updateGroup(String sGroupName, GroupInfo giNew, GroupInfo giBase,
        ErrorInfo ei)
    {
        // Both snapshots use the same group name.
        return updateEntity(
            new GroupData(sGroupName, giNew), new GroupData(sGroupName, giBase),
            ei) != null;
    }
    public boolean
    removeGroup(String sGroupName, ErrorInfo ei)
    {
        // Delegates to the generic removeEntity.
        return removeEntity(sGroupName, ei);
    }
    public boolean
    setGroups(String sUserName, StringSet ssGroupsNew, StringSet ssGroupsBase,
        ErrorInfo ei)
    {
        // Sends both the desired and the base group lists for the user.
        return send(
            new SetGroups(iSession, "", sUserName, ssGroupsNew, ssGroupsBase),
            ei);
    }
    // same as above, but just set
    public boolean
    setGroups(String sUserName, StringSet ssGroups, ErrorInfo ei)
    {
        // Passes the same set as both new and base.
        return setGroups(sUserName, ssGroups, ssGroups, ei);
    }

    public boolean
    addMember(String sGroupName, String sMemberName, ErrorInfo ei)
    {
        // Single-member change; updateMembers replaces the member list with a whole set.
        return send(new AddMember(iSession, "", sGroupName, sMemberName),
            ei);
    }

    public boolean
    removeMember(String sGroupName, String sMemberName, ErrorInfo ei)
    {
        return send(new RemoveMember(iSession, "", sGroupName, sMemberName),
            ei);
    }

    public boolean
    updateMembers(String sGroupName, StringSet ssMemberNames, ErrorInfo ei)
    {
        // Sends the complete member set for the group.
        return send(new UpdateMembers(iSession, "", sGroupName, ssMemberNames),
            ei);
    }
    public boolean
    updateDepartments(StringSet ssGroupNames, ErrorInfo ei)
    {
        return send(new UpdateDepartments(iSession, "", ssGroupNames),
            ei);
    }
    public boolean
    updateChatRoomUsers(String sChatGroup, StringSet ssUsers, ErrorInfo ei)
    {
        // Sends the complete user set for the chat group.
        return send(new UpdateChatRoomUsers(iSession, "", sChatGroup,
            ssUsers), ei);
    }
    public NameInfoSet
    getLocationNameInfo(ErrorInfo ei)
    {
        return getLocationNameInfo("", ei);
    }
    public NameInfoSet
    getLocationNameInfo(String sSiteName, ErrorInfo ei)
    {
        // Reads the location subset of the refreshed cache for the given site name.
        if (refreshNameInfo(ei))
            return nic.getLocationNameInfo(sSiteName);
        else
            return null;
    }
    public LocationInfo
    getLocationInfo(String sLocationName, ErrorInfo ei)
    {
        // Casts to LocationData; a name of another type throws ClassCastException.
        if (send(new GetEntityData(iSession, "", sLocationName), ei))
            return ((LocationData)ed).li;
        else
            return null;
    }
    public String
    createLocation(LocationInfo li, ErrorInfo ei)
    {
        EntityData ed;

        // Returns the name from the reply EntityData.
        if ((ed = createEntity(new LocationData(li), ei)) != null)
            return ed.getName();
        else
            return null;
    }
    public boolean
    updateLocationInfo(String sLocationName, LocationInfo liNew,
        ErrorInfo ei)
    {
        // Alias for updateLocation.
        return updateLocation(sLocationName, liNew, ei);
    }
    public boolean
    updateLocation(String sLocationName, LocationInfo liNew, ErrorInfo ei)
    {
        // Unlike users, groups and sites, no base snapshot is taken: the same LocationData object
        // is passed as both new and base.
        LocationData ld = new LocationData(sLocationName, liNew);
        return updateEntity(ld, ld, ei) != null;
    }
    public boolean
    removeLocation(String sLocationName, ErrorInfo ei)
    {
        // Delegates to the generic removeEntity.
        return removeEntity(sLocationName, ei);
    }
    public NameInfoSet
    getDeviceNameInfo(ErrorInfo ei)
    {
        return getDeviceNameInfo("", ei);
    }
    public NameInfoSet
    getDeviceNameInfo(String sSiteName, ErrorInfo ei)
    {
        // Reads the device subset of the refreshed cache for the given site name.
        if (refreshNameInfo(ei))
            return nic.getDeviceNameInfo(sSiteName);
        else
            return null;
    }

    public DeviceInfo
    getDeviceInfo(String sDeviceName, ErrorInfo ei)
    {
        // Casts to DeviceData; a name of another type throws ClassCastException.
        if (send(new GetEntityData(iSession, "", sDeviceName), ei))
            return ((DeviceData)ed).di;
        else
            return null;
    }

    // special methods for devices
    public StringSet
    getDevicesWithSerialNo(String sSerialNo, ErrorInfo ei)
    {
        // ssDevices is shared with getDevicesWithLabel, and handleSetDeviceNames fills it for
        // both.
        if (send(new GetDevicesWithSerialNo(iSession, "", sSerialNo), ei))
            return ssDevices;
        else
            return null;
    }
    public StringSet
    getDevicesWithLabel(String sLabel, ErrorInfo ei)
    {
        // Fills the same ssDevices field as the serial-number lookup.
        if (send(new GetDevicesWithLabel(iSession, "", sLabel), ei))
            return ssDevices;
        else
            return null;
    }
    public StringSet
    getDevicesWithOwner(String sOwnerGroup, String sSiteName, ErrorInfo ei)
    {
NameInfoSet nis;

        // No server query by owner is sent: after refreshing, the device subset for the site is
        // filtered with a case-sensitive String.equals on the owner. Only matching names are
        // collected into a new set.
        if (refreshNameInfo(ei)) {
StringSet ssDevices = new StringSet();

            // This local ssDevices hides the ssDevices field, so the filter does not disturb the
            // server-reply field.
            nis = nic.getDeviceNameInfo(sSiteName);
            for (int i = 0;i < nis.size(); i++)
                if (nis.elementAt(i).getOwner().equals(sOwnerGroup))
                    ssDevices.addMulti(nis.elementAt(i).getName());
            return ssDevices;
        } else
            return null;
    }

    public NameInfoSet
    getDeviceNameInfoWithOwner(String sOwnerGroup, String sSiteName, ErrorInfo ei)
    {
NameInfoSet nis, nisOwner;

        // Same filter as getDevicesWithOwner, but it keeps the whole NameInfo entries instead of
        // only their names.
        if (refreshNameInfo(ei)) {
            nis = nic.getDeviceNameInfo(sSiteName);
            nisOwner = new NameInfoSet();
            for (int i = 0;i < nis.size(); i++)
                if (nis.elementAt(i).getOwner().equals(sOwnerGroup))
                    nisOwner.addMulti(nis.elementAt(i));
            return nisOwner;
        } else
            return null;
    }

    public String
    createDevice(DeviceInfo di, ErrorInfo ei)
    {
        EntityData ed;

        // Returns the name from the reply EntityData.
        if ((ed = createEntity(new DeviceData(di), ei)) != null)
            return ed.getName();
        else
            return null;
    }

    public boolean
    updateDevice(String sDeviceName, DeviceInfo diNew, ErrorInfo ei)
    {
        DeviceData dd;

        dd = new DeviceData(sDeviceName, diNew);
        // The same DeviceData object is passed as both new and base.
        return updateEntity(dd, dd, ei) != null;
    }

    public boolean
    removeDevice(String sDeviceName, ErrorInfo ei)
    {
        return removeEntity(sDeviceName, ei);
    }

    public boolean
    addDeviceStatusChoice(String sStatus, String sDescription, ErrorInfo ei)
    {
        // Adds a status choice together with its description.
        return send(new AddDeviceStatusChoice(iSession, "",
            sStatus, sDescription), ei);
    }
    public boolean
    removeDeviceStatusChoice(String sStatus, String sReplace, ErrorInfo ei)
    {
        // sReplace is sent with the removal; only the server uses it.
        return send(new RemoveDeviceStatusChoice(iSession, "",
            sStatus, sReplace), ei);
    }
    public boolean
    renameDeviceStatusChoice(String sStatusOld, String sStatusNew, ErrorInfo ei)
    {
        // keeps the description the choice has
        SystemInfo siOld = getSystemInfo(ei);
        // The old status is matched ignoring case. If it is not found, iStatus is -1 and an empty
        // description is sent; otherwise the description at the same index of ssDescriptions is
        // kept. Because of the short-circuit &&, no rename request is sent when the system info
        // fetch fails, and that call also overwrites the si field.
        int iStatus = siOld == null ? -1 : siOld.dei.ssStatus.findIgnoreCase(sStatusOld);
        return siOld != null && send(new RenameDeviceStatusChoice(iSession, "",
            sStatusOld, sStatusNew, iStatus == -1 ? "" : siOld.dei.ssDescriptions.elementAt(iStatus)), ei);
    }
    public boolean
    renameDeviceStatusChoice(String sStatusOld, String sStatusNew,
        String sDescriptionNew, ErrorInfo ei)
    {
        // The caller supplies the new description, so no system info fetch is made.
        return send(new RenameDeviceStatusChoice(iSession, "",
            sStatusOld, sStatusNew, sDescriptionNew), ei);
    }
    public NameInfoSet
    getSiteNameInfo(ErrorInfo ei)
    {
        // No site name is taken; the whole site subset is returned.
        if (refreshNameInfo(ei))
            return nic.getSiteNameInfo();
        else
            return null;
    }
    public SiteInfo
    getSiteInfo(String sSiteName, ErrorInfo ei)
    {
        // Casts to SiteData; a name of another type throws ClassCastException.
        if (send(new GetEntityData(iSession, "", sSiteName), ei))
            return ((SiteData)ed).si;
        else
            return null;
    }

    public String
    createSite(SiteInfo si, ErrorInfo ei)
    {
        EntityData ed;

        // Returns the name from the reply EntityData.
        if ((ed = createEntity(new SiteData(si), ei)) != null)
            return ed.getName();
        else
            return null;
    }

    public boolean
    updateSiteInfo(String sSiteName, SiteInfo siNew, SiteInfo siBase,
                   ErrorInfo ei)
    {
        // Alias for updateSite.
        return updateSite(sSiteName, siNew, siBase, ei);
    }
    public boolean
    updateSite(String sSiteName, SiteInfo siNew, SiteInfo siBase,
                   ErrorInfo ei)
    {
        // Both snapshots use the same site name.
        return updateEntity(
            new SiteData(sSiteName, siNew), new SiteData(sSiteName, siBase),
            ei) != null;
    }
    public boolean
    removeSite(String sSiteName, ErrorInfo ei)
    {
        // Delegates to the generic removeEntity.
        return removeEntity(sSiteName, ei);
    }

    // special handling of site lifecycle
    public boolean
    changeSite(String sSiteOld, String sSiteNew, ErrorInfo ei)
    {
        // Sends both site names in one request to the server.
        return send(new ChangeSite(iSession, "", sSiteOld, sSiteNew), ei);
    }
    public boolean
    changeSiteSelected(StringSet ssNames, String sSite, ErrorInfo ei)
    {
        // Sends the name set and the target site in one request.
        return send(new ChangeSiteSelected(iSession, "", ssNames, sSite), ei);
    }
    public boolean
    loadData(int iLoadType, int iLoadOp, String sFileName, boolean bValidate,
                ErrorInfo ei)
    {
        // The load type, operation and validate flag are forwarded unchanged.
        return send(new LoadData(iSession, "", iLoadType, iLoadOp,
            sFileName, bValidate), ei);
    }
    public boolean
    unloadData(int iLoadType, String sFileName, String sSite, ErrorInfo ei)
    {
        // Forwards the load type, file name and site unchanged.
        return send(new UnloadData(iSession, "", iLoadType, sFileName, sSite),
            ei);
    }
    public EntityData
    getEntityData(String sName, ErrorInfo ei)
    {
        // Returns whatever entity type the server sent, with no cast, unlike the typed getters
        // above.
        if (send(new GetEntityData(iSession, "", sName), ei))
            return ed;
        else
            return null;
    }

    // methods to operate directly on entity data objects
    public EntityData
    createEntity(EntityData ed, ErrorInfo ei)
    {
        // The parameter ed hides the field, so this.ed is needed to return the reply's entity
        // instead of the argument.
        if (send(new CreateEntity(iSession, "", ed), ei))
            return this.ed;
        else
            return null;
    }
    public EntityData
    updateEntity(EntityData edNew, EntityData edBase, ErrorInfo ei)
    {
        // Returns the ed field as set by the reply, not edNew; every typed update wrapper only
        // checks it for non-null.
        if (send(new UpdateEntity(iSession, "", edNew, edBase), ei))
            return ed;
        else
            return null;
    }
    public boolean
    removeEntity(String sName, ErrorInfo ei)
    {
        return send(new RemoveEntity(iSession, "", sName), ei);
    }
    public EntityData
    createEntity(int iEntityType, KVSet kvs, ErrorInfo ei)
    {
        // Creates from key/value pairs and an entity type number, both forwarded unchanged.
        if (send(new CreateEntityFromKVSet(iSession, "", iEntityType, kvs), ei))
            return ed;
        else
            return null;
    }
    public EntityData
    updateEntity(String sName, KVSet kvs, ErrorInfo ei)
    {
        // Updates by name from key/value pairs; the result is again the ed field.
        if (send(new UpdateEntityFromKVSet(iSession, "", sName, kvs), ei))
            return ed;
        else
            return null;
    }
    //  misc methods
    public NameInfo
    getNameInfoForEntity(String sName)
    {
        // Does not refresh: it reads the current cache, and nic is null until a full rebuild has
        // succeeded.
        return nic.find(sName);
    }
    // applications access
    public VSet
    readApplicationData(String sAppName, String sFileName, String sPropertyPath,
                        ErrorInfo ei)
    {
        // vs is set by handleSetVSet.
        if (send(new ReadApplicationData(iSession, "",
                    sAppName, sFileName, sPropertyPath), ei))
            return vs;
        else
            return null;
    }
    public boolean
    writeApplicationData(String sAppName, String sFileName,
            String sPropertyPath, VSet vs, ErrorInfo ei)
    {
        // The value set is sent along with the app, file and property path.
        return send(new WriteApplicationData(iSession, "",
                    sAppName, sFileName, sPropertyPath, vs), ei);
    }

    // sets up a contact call for a user
    public boolean
    setupContactCall(String sUserName, int iOp, String sEntityName,
            ErrorInfo ei)
    {
        // The operation code and entity name are forwarded unchanged.
        return send(new SetupContactCall(iSession, "", sUserName,
                iOp, sEntityName), ei);
    }

    // makes a third party call
    public boolean
    setupThirdPartyCall(ThirdPartyCallInfo ci, ErrorInfo ei)
    {
        // Returns only success or failure.
        return send(new SetupThirdPartyCall(iSession, "", ci), ei);
    }

    // brings the name info cache up to date
    public boolean
    refreshNameInfo(ErrorInfo ei)
    {
        // iSync is static, so one lock serializes name refreshes across all ConsoleStream
        // instances, including any full rebuild started here.
        synchronized(iSync) {
        // The old counter must be saved before send(), because handleUpdateNameInfo overwrites
        // cDeltas and nids from the reply.
        int cOldDeltas = cDeltas;

            // The counter advance is compared with the number of deltas received. For example, old
            // 10, new 13 and 3 deltas are applied to nic and given to the sync manager with false.
            // Old -1, new 13 and an empty delta set give 14 versus 0, so the deltas go to the sync
            // manager with true and the whole cache is rebuilt.
            if (send(new GetNameInfo(iSession, "", cDeltas), ei)) {
                // if we received every delta since our last refresh
                if (cDeltas - cOldDeltas == nids.size()) {
                    // we can apply deltas we received
                    nids.apply(nic);
                    nism.addDeltas(nids, cDeltas, false);
                    return true;
                } else {
                    nism.addDeltas(nids, cDeltas, true);
                    // we need to rebuild complete cache
                    return getAllNameInfo(ei);
                }
            } else
                return false;
        }
    }

    // internal helper method
    private boolean
    getAllNameInfo(ErrorInfo ei)
    {
    // This local hides the field. The new cache is built aside and assigned to this.nic only after
    // all seven subtypes, 0 through 6, load, so a failure partway keeps the previous cache.
    NameInfoCache nic = new NameInfoCache();

        // one request series per entity subtype
        for (int iSubtype = 0; iSubtype < 7;
                iSubtype++) {
            if (!getEntityNameInfo(iSubtype, nic, ei))
                return false;
        }
        this.nic = nic;
        return true;
    }

    // internal helper method
    private boolean
    getEntityNameInfo(int iEntitySubtype, NameInfoCache nic, ErrorInfo ei)
    {
        // Paging starts from an empty sort key; each next request starts from the sort key of the
        // last entry received.
        String sSortKey = "";

        for (;;) {
            // Pages are at most cNameInfoChunk (2000) entries; a short page ends the loop. With
            // 4500 entries the pages are 2000, 2000 and 500. With exactly 4000, a third request
            // returning 0 entries is needed before the loop stops.
            if (send(new GetNameInfoSubset(iSession, "",
                         iEntitySubtype, sSortKey, cNameInfoChunk),
                         ei)) {
                // cache what we received
                nic.add(nisEntity);
                // is this everything in the subtype?
                if (nisEntity.size() < cNameInfoChunk)
                    return true;
                else
                    // setup for another request
                    sSortKey = nisEntity.elementAt(nisEntity.size() - 1)
                                    .getSortKey();
            } else
                return false;
        }
    }

    // helper methods for the file download/upload capabilities
    private boolean
    downloadFiles(FileInfoSet fis, String sDir, ErrorInfo ei)
    {
        // Only the root name of each server path is kept and joined to sDir, so two server files
        // with the same root name write to the same local path. The loop stops at the first failed
        // download.
        for (int i = 0;i < fis.size();i++) {
        FileInfo fi = fis.elementAt(i);
        // use Java to extract the root file name
        String sRootName = new File(fi.getFileName()).getName();
        // use Java to combine the directory and file names
        String sTargetName = new File(sDir, sRootName).getPath();

            // download the file
            if (!downloadFile(fi, sTargetName, ei))
                // propagate error
                return false;
        }
        return true;
    }

    private boolean
    downloadFile(FileInfo fi, String sTargetFileName, ErrorInfo ei)
    {
    File f;
    FileOutputStream fos = null;
    // iPos is the byte offset requested next. For a file served as chunks of 4000, 4000 and 1000
    // bytes and then -1, it goes 0, 4000, 8000, 9000.
    long iPos = 0;

        try {
            f = new File(sTargetFileName);
            fos = new FileOutputStream(f);

            // The loop ends only when the server reports nFileChunk as -1 or a request fails;
            // bytes are written from byFileChunk as stored by handleSetFileChunk.
            for (;;) {
                // read a chunk from the server
                if (send(new GetFileChunk(iSession, "", fi.getFileName(),
                            iPos, nBytesPerChunk), ei)) {
                    // are we done?
                    if (nFileChunk == -1) {
                        fos.close();
                        // The local copy takes the server file's last-modified time, which only
                        // happens after the stream is closed.
                        f.setLastModified(fi.getLastMod());
                        return true;
                    } else {
                        fos.write(byFileChunk, 0, nFileChunk);
                        iPos = iPos + nFileChunk;
                    }
                } else {
                    fos.close();
                    // on all failures, delete the local file
                    f.delete();
                    // The partial file is closed and removed first; the return value is true only
                    // when the error result code is 32.
                    return ei.getResultCode() == 32;
                }
            }
        } catch (IOException ioe) {
            // The stream is closed if it was opened, and a second IOException is swallowed, so the
            // reported error is the original one, stored with code 32.
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                // ignore this
            }
            // signal the problem
            ei.init(32, ioe.getMessage());
            return false;
        }
    }

    // helper methods for IPAddr tracking
    // ei can be null for the following operation
    public String
    getUserWithIPAddr(String sIPAddr, ErrorInfo ei)
    {
        // sUserWithIPAddr is set by handleSetUserWithIPAddr.
        if (send(new GetUserWithIPAddr(iSession, "", sIPAddr), ei))
            return sUserWithIPAddr;
        else
            return null;
    }
    // specify interface
    public static class IPListener {
        // client informed that a device is logged in
        public void
        notifyConnectedAndLoggedIn(int iListener,
                        String sIPaddr, String sUserName)
        {
        }

        // client informed that a device is connected and logged out
        public void
        notifyConnectedAndLoggedOut(int iListener,
                        String sIPAddr, String sInfo)
        {
        }

        // client informed that a device is disconnected
        public void
        notifyDisconnected(int iListener,
                        String sIPAddr)
        {
        }
    }
    // this assumes only one IPListener per ConsoleStream
    private IPListener ipl;
    // sets the listener
    public void
    setListener(IPListener ipl)
    {
        // There is a single slot; a new listener replaces the old, and null stops delivery of the
        // IP notifications.
        this.ipl = ipl;
    }
    // ei can be null for all following operations
    public int
    registerIPListener(String sIPAddr, ErrorInfo ei)
    {
        // The listener id comes from the shared iListener field, which registerMessageListener
        // also fills; -1 means failure.
        if (send(new RegisterIPListener(iSession, "", sIPAddr), ei))
            return iListener;
        else
            return -1;
    }
    public boolean
    unregisterIPListener(int iListener, String sIPAddr, ErrorInfo ei)
    {
        // The id from registerIPListener and the address must both be given back.
        return send(new UnregisterIPListener(iSession, "", iListener, sIPAddr),
                    ei);
    }

    // helper methods for text message handling
    // ei can be null for the following operations
    public TextMessageSet
    getTextMessages(String sUserName, ErrorInfo ei)
    {
        if (send(new GetTextMessages(iSession, "", sUserName), ei))
            return tms;
        else
            return null;
    }
    public boolean
    sendTextMessage(String sUserName, StringSet ssTo,
                String sHeader, String sText, boolean bUrgent, ErrorInfo ei)
    {
        return send(new SendTextMessage(iSession, "", sUserName,
                            ssTo, sHeader, sText, bUrgent), ei);
    }
    /**
     * All five status methods send ChangeTextMessageStatus with a status value and a set-or-clear
     * flag; archive and unarchive use the same value 8 and differ only in the flag.
     */
    public boolean
    deleteTextMessage(String sUserName, int iSeqNo, ErrorInfo ei)
    {
        // pending delete state
        return send(new ChangeTextMessageStatus(iSession, "", sUserName, iSeqNo,
            4, true), ei);
    }
    public boolean
    deliverTextMessage(String sUserName, int iSeqNo, ErrorInfo ei)
    {
        // delivered state
        return send(new ChangeTextMessageStatus(iSession, "", sUserName, iSeqNo,
            17, true), ei);
    }
    public boolean
    readTextMessage(String sUserName, int iSeqNo, ErrorInfo ei)
    {
        // read state
        return send(new ChangeTextMessageStatus(iSession, "", sUserName, iSeqNo,
            2, true), ei);
    }
    public boolean
    archiveTextMessage(String sUserName, int iSeqNo, ErrorInfo ei)
    {
        // pending archive state
        return send(new ChangeTextMessageStatus(iSession, "", sUserName, iSeqNo,
            8, true), ei);
    }
    public boolean
    unarchiveTextMessage(String sUserName, int iSeqNo, ErrorInfo ei)
    {
        // clears the pending archive state
        return send(new ChangeTextMessageStatus(iSession, "", sUserName, iSeqNo,
            8, false), ei);
    }
    // ei can be null
    public StringSet
    getTextMessageResponses(String sUserName, int iSeqNo, ErrorInfo ei)
    {
        // ssResponses is set by handleSetTextMessageResponses.
        if (send(new GetTextMessageResponses(iSession, "",
                        sUserName, iSeqNo), ei))
            return ssResponses;
        else
            return null;
    }
    // ei can be null
    public boolean
    sendTextMessageResponse(String sUserName, int iSeqNo, String sResponse,
                    ErrorInfo ei)
    {
        // Sends one response text for the message with the given sequence number.
        return send(new SendTextMessageResponse(iSession, "",
                                    sUserName, iSeqNo, sResponse), ei);
    }
    // specify interface
    public static class MessageListener {
        // client informed that a user is logged in or out
        public void
        notifyLogin(int iListener, String sUserName, boolean bLogin)
        {
        }

        // client informed that a text message has been received
        public void
        notifyIncomingTextMessage(int iListener, String sUserName, TextMessage tm)
        {
        }

        // client informed that a text message is delete pending
        public void
        notifyDeleteTextMessage(int iListener, String sUserName,
                            int iTextMessageSeqNo)
        {
        }

        // client informed that a text message status has changed
        public void
        notifyChangeTextMessageStatus(int iListener, String sUserName,
                        int iTextMessageSeqNo, int iState)
        {
        }
    }
    // this assumes only one MessageListener per ConsoleStream
    private MessageListener ml;
    // sets the listener
    public void
    setMessageListener(MessageListener ml)
    {
        // Single slot; replacing it redirects all four message notifications.
        this.ml = ml;
    }
    // ei can be null
    public int
    registerMessageListener(String sUserName, ErrorInfo ei)
    {
        // Reads the same iListener field as registerIPListener; -1 means failure.
        if (send(new RegisterMessageListener(iSession, "", sUserName), ei))
            return iListener;
        else
            return -1;
    }
    public boolean
    unregisterMessageListener(int iListener, String sUserName, ErrorInfo ei)
    {
        return send(new UnregisterMessageListener(iSession, "", iListener,
                                        sUserName), ei);
    }

    // helper methods for broadcast handling
    // ei can be null for the following operations
    public boolean
    registerAlertClient(String sClientID, ErrorInfo ei)
    {
        // Registration and unregistration send the same request type and differ only in the
        // boolean flag.
        return send(new RegisterAlertClient(iSession, "",
                                        sClientID, true), ei);
    }
    public boolean
    unregisterAlertClient(String sClientID, ErrorInfo ei)
    {
        return send(new RegisterAlertClient(iSession, "",
                                          sClientID, false), ei);
    }
    // special helper for obtaining all entity names
    // returned result is ready to go
    // ei can be null
    public static class AllNameInfo {
        /**
         * Each of the seven set fields holds the copy() of one cache subset, and the delta counter
         * and start time are taken at the same moment.
         */
        public NameInfoSet nisOrdinary;
        public NameInfoSet nisAddresses;
        public NameInfoSet nisPersonal;
        public NameInfoSet nisGroups;
        public NameInfoSet nisLocations;
        public NameInfoSet nisDevices;
        public NameInfoSet nisSites;
        public int iDelta;
        public long iStartTime;

        public AllNameInfo(NameInfoCache nic, int iDelta, long iStartTime) {
            // The per-site getters are given an empty site name, the same argument the no-site
            // overloads of this class pass.
            nisOrdinary = nic.getOrdinaryNameInfo("").copy();
            nisAddresses = nic.getAddressNameInfo("").copy();
            nisPersonal = nic.getPersonalNameInfo("").copy();
            nisGroups = nic.getGroupNameInfo("").copy();
            nisLocations = nic.getLocationNameInfo("").copy();
            nisDevices = nic.getDeviceNameInfo("").copy();
            nisSites = nic.getSiteNameInfo().copy();
            this.iDelta = iDelta;
            this.iStartTime = iStartTime;
        }
    };

    public AllNameInfo
    getAllEntityNameInfo(ErrorInfo ei)
    {
        // Built under no lock after the refresh returns, from the current cDeltas and iStartTime
        // fields.
        if (refreshNameInfo(ei))
            return new AllNameInfo(nic, cDeltas, iStartTime);
        else
            return null;
    }

    // name info client side cache syncing interface
    // assumes that only one listener is used
    public static class NameInfoSyncListener {
        // called to notify a consumer level listener of changes
        public void
        notifyChanges(NameInfoDeltaSet nids, int iDelta)
        {
        }
    }
    public void  // caller is listener
    registerNameInfoSync(int iDelta, long iStartTime)
    {
        // The ErrorInfo is thrown away and the GetStartTime result is not checked. Sync starts
        // with the iStartTime argument even when handleSetStartTime has just replaced the field.
        ErrorInfo tmpei;

        // get a new start time, if possible
        tmpei = new ErrorInfo();
        send(new GetStartTime(iSession, ""), tmpei);
        nism.startSync(iDelta, iStartTime);
    }
    public void  // caller is listener
    registerNameInfoSync(int iDelta)
    {
        // The field is read before the two-argument overload sends GetStartTime, so the value
        // passed is the start time known before this call.
        registerNameInfoSync(iDelta, iStartTime);
    }
    public void  // caller is listener
    unregisterNameInfoSync()
    {
        // Only tells the sync manager to stop.
        nism.stopSync();
    }
    private NameInfoSyncMan nism;
    /**
     * Stored and returned by the accessors below; no other code in this class reads it.
     */
    private NameInfoSyncListener nisl;
    public void  // caller is listener
    setNameInfoSyncListener(NameInfoSyncListener nisl)
    {
        this.nisl = nisl;
    }
    public NameInfoSyncListener
    getNameInfoSyncListener()
    {
        return nisl;
    }

    // broadcast helper methods
    // ei can be null
    public AlertResult.Set
    sendAlert(String sClientID, int iMessageID,
            String sFrom, StringSet ssTo,
            int iPriority, String sHeader, String sText,
            String sPhoneNo, String sResponses, String sWAVFiles,
            ErrorInfo ei)
    {
        // ars is set by handleSetAlertResultSet.
        if (send(new SendAlert(iSession, "", sClientID, iMessageID,
                            sFrom, ssTo, iPriority,
                            sHeader, sText, sPhoneNo, sResponses, sWAVFiles),
                            ei))
            return ars;
        else
            return null;
    }
    public static class AlertListener {
        // client informed that an Alert was Ack ed
        public void
        notifyAlertAck(String sClientID, int iMessageID, String sUserName,
                int iAckCode)
        {
        }

        // client informed that an Alert recipient responded
        public void
        notifyAlertResponse(String sClientID, int iMessageID, String sUserName,
                String sResponse)
        {
        }
    }
    // this assumes only one AlertListener per ConsoleStream
    private AlertListener al;
    // sets the listener
    public void
    setAlertListener(AlertListener al)
    {
        // Single slot for both alert notifications.
        this.al = al;
    }

    // the following specifically supports paging gateways
    // ei can be null for all following methods
    public boolean
    registerPageGateway(ErrorInfo ei)
    {
        // Registration and unregistration differ only in the boolean flag.
        return send(new RegisterPageGateway(iSession, "", true), ei);
    }
    public boolean
    unregisterPageGateway(ErrorInfo ei)
    {
        return send(new RegisterPageGateway(iSession, "", false), ei);
    }
    public static class PageListener {
        // client informed that a page is to be sent
        // the client is expected to return a standard error code
        public int
        sendPage(String sFrom, String sTo, String sHeader, String sText)
        {
            // Default body returns 0 as the result that handleSendPage sends back; subclasses
            // override it.
            return 0;
        }
        // client asked whether the given name can be paged
        // the client should return success or failure
        public boolean
        isPageable(String sUserName)
        {
            // Default body answers false, which handleCheckPageable sends back.
            return false;
        }
    }
    // this assumes only one PageListener per ConsoleStream
    private PageListener pl;
    // sets the listener
    public void
    setPageListener(PageListener pl)
    {
        // Single slot; while it is null, page requests are answered with result 4 and pageable
        // checks with false.
        this.pl = pl;
    }

    // special methods for Cisco devices
    public boolean
    ciscoKeyPress(String sDeviceName, int iTouchCode, ErrorInfo ei)
    {
        // The touch code is forwarded unchanged.
        return send(new CiscoKeyPress(iSession, "", sDeviceName, iTouchCode), ei);
    }
    public boolean
    ciscoResponse(String sDeviceName, String sResponse, ErrorInfo ei)
    {
        return send(new CiscoResponse(iSession, "", sDeviceName, sResponse), ei);
    }
    public String
    getCiscoDisplayText(String sDeviceName, ErrorInfo ei)
    {
        // sCiscoDisplayText is set by handleSetCiscoDisplayText.
        if (send(new GetCiscoDisplayText(iSession, "", sDeviceName), ei))
            return sCiscoDisplayText;
        else
            return null;
    }

    public String
    getCiscoUserWithDeviceName(String sDeviceName, ErrorInfo ei)
    {
        // sCiscoUserWithDeviceName is set by its handler.
        if (send(new GetCiscoUserWithDeviceName(iSession, "",
                            sDeviceName), ei))
            return sCiscoUserWithDeviceName;
        else
            return null;
    }
    public boolean
    sendCiscoXSICommand(String sDeviceName, String sXSICommand,
                        ErrorInfo ei)
    {
        // The command text is forwarded unchanged.
        return send(new SendCiscoXSICommand(iSession, "",
                        sDeviceName, sXSICommand), ei);
    }
    public String
    getCiscoLogInStatus(String sDeviceName, ErrorInfo ei)
    {
        // sCiscoLoginStatus is set by handleSetCiscoLoginStatus.
        if (send(new GetCiscoLoginStatus(iSession, "",
                        sDeviceName), ei))
            return sCiscoLoginStatus;
        else
            return null;
    }

    // special methods for badge devices
    public boolean
    uploadBadgeLogs(MACAddr ma, ErrorInfo ei)
    {
        // Identified by MAC address rather than device name.
        return send(new UploadBadgeLogs(iSession, "", ma), ei);
    }

    // special methods for hand-off sessions
    public boolean
    registerHandOffServer(ErrorInfo ei)
    {
        // Registration and unregistration differ only in the boolean flag.
        return send(new RegisterHandOffServer(iSession, "", true), ei);
    }
    public boolean
    unregisterHandOffServer(ErrorInfo ei)
    {
        return send(new RegisterHandOffServer(iSession, "", false), ei);
    }
    public boolean
    processHandOffRequest(HandOffRequest r, ErrorInfo ei)
    {
        // The hand-off request object is sent as given.
        return send(new ProcessHandOffRequest(iSession, "", r), ei);
    }

    public static class HandOffListener {
        // client informed that a call is to be handed off
        // to this device
        public int
        notifySessionInfo(HandOffSessionInfo hosi)
        {
            // Default body returns 0, the result that handleNotifyHandOffSessionInfo sends back.
            return 0;
        }
    }
    // this assumes only one HandOffListener per ConsoleStream
    private HandOffListener hol;
    // sets the listener
    public void
    setHandOffListener(HandOffListener hol)
    {
        // Single slot; while it is null, hand-off notifications are answered with result 4.
        this.hol = hol;
    }

    // special method for SRT capabilities
    public boolean
    recognizeUtterance(SRTParms srp, ErrorInfo ei)
    {
        return send(new RecognizeUtterance(iSession, "", srp), ei);
    }
    public static class SRTResultListener {
        // client informed that SRT result is available
        public void
        notifySRTResult(SRTResult r)
        {
        }
    }
    private SRTResultListener srl;
    // sets the listener
    public void
    setSRTResultListener(SRTResultListener srl)
    {
        // Single slot; handleNotifySRTResult drops results while it is null.
        this.srl = srl;
    }

    // special method for trigger capabilities
    public boolean
    loadCallCounts(CallCountSet ccs, ErrorInfo ei)
    {
        // The call count set is sent as given.
        return send(new LoadCallCounts(iSession, "", ccs), ei);
    }

    // special method for callcount gui
    public CallCountSet
    getCallCounts(String sSiteName, ErrorInfo ei)
    {
        // ccs is set by handleSetCallCounts.
        if (send(new GetCallCounts(iSession, "", sSiteName), ei))
            return ccs;
        else
            return null;
    }

    //
    // handlers for replies from the server
    // entity data is cached for after operations
    // similarly for other structures
    protected void
    handleSetEntityData(EntityData ed)
    {
        // One field serves entity lookup, create, update and both login paths, so each reply
        // replaces the last.
        this.ed = ed;
    }

    protected void
    handleSetSystemInfo(SystemInfo si)
    {
        this.si = si;
    }

    protected void
    handleUpdateNameInfo(NameInfoDeltaSet nids, int cDeltas)
    {
        // Both values are read by refreshNameInfo right after its GetNameInfo send; the counter
        // check there depends on this pair arriving together.
        this.cDeltas = cDeltas;
        this.nids = nids;
    }
    protected void
    handleSetBadgeStatusSet(BadgeStatusSet bss)
    {
        this.bss = bss;
    }
    protected void
    handleSetBadgeStatus(BadgeStatus bs)
    {
        this.bs = bs;
    }
    protected void
    handleSetTelStatusSet(TelStatusSet tss)
    {
        this.tss = tss;
    }
    protected void
    handleSetSiteInfoAll(SiteInfoSet sis)
    {
        this.sis = sis;
    }
    protected void
    handleSetLicenseInfo(LicenseInfo lin)
    {
        this.lin = lin;
    }
    protected void
    handleServerStateChange(int iState)
    {
        // in server state 2 we must force name info to be refreshed
        if (iState == 2)
            cDeltas = -1;
        // notify listener if one is registered
        if (l != null)
            l.handleServerStateChange(iState);
    }
    protected void
    handleSetBackupFileInfo(FileInfoSet fisBackup)
    {
        this.fisBackup = fisBackup;
    }
    protected void
    handleReportStatus(String sTitle, int iStatus, String sStatus,
                        int iPercentDone, String sError)
    {
        // Status reports are dropped when no listener was given.
        if (l != null)
            // just pass through to listener if one is registered
            l.handleReportStatus(sTitle, iStatus, sStatus, iPercentDone,
                        sError);
    }
    protected void
    handleSetGroupsWithManager(StringSet ssGroupsWithManager)
    {
        this.ssGroupsWithManager = ssGroupsWithManager;
    }
    protected void
    handleSetGroupsWithDeviceManager(StringSet ssGroupsWithDeviceManager)
    {
        this.ssGroupsWithDeviceManager = ssGroupsWithDeviceManager;
    }
    protected void
    handleSetGroupsWithMember(StringSet ssGroupsWithMember)
    {
        this.ssGroupsWithMember = ssGroupsWithMember;
    }
    protected void
    handleSetSubgroups(StringSet ssSubgroups)
    {
        this.ssSubgroups = ssSubgroups;
    }
    protected void
    handleSetPermissions(long iPermissions)
    {
        this.iPermissions = iPermissions;
    }
    protected void
    handleSetUserPermissions(long iUserPermissions)
    {
        this.iUserPermissions = iUserPermissions;
    }
    protected void
    handleSetChatRoomUsers(StringSet ssChatRoomUsers)
    {
        this.ssChatRoomUsers = ssChatRoomUsers;
    }
    protected void
    handleSetExpandedUsers(StringSet ssExpandedUsers)
    {
        this.ssExpandedUsers = ssExpandedUsers;
    }
    protected void
    handleSetDepartments(StringSet ssDepartments)
    {
        this.ssDepartments = ssDepartments;
    }
    protected void
    handleSetCostCenters(StringSet ssCostCenters)
    {
        this.ssCostCenters = ssCostCenters;
    }
    protected void
    handleSetLocaleInfo(LocaleInfoSet lis)
    {
        this.lis = lis;
    }
    protected void
    handleSetPersonaInfo(PersonaInfoSet pis)
    {
        this.pis = pis;
    }
    protected void
    handleSetRingTones(StringSet ssRingTones)
    {
        this.ssRingTones = ssRingTones;
    }
    protected void
    handleSetVersionInfo(VersionInfo vi)
    {
        this.vi = vi;
    }
    protected void
    handleSetGroupStatus(BadgeStatusSet bssGroup)
    {
        this.bssGroup = bssGroup;
    }
    protected void
    handleSetGroupStatusOverview(int[] iaStatus)
    {
        this.iaStatus = iaStatus;
    }
    protected void
    handleSetClusterStatusAll(ClusterStatusSet css)
    {
        this.css = css;
    }
    protected void
    handleSetMembers(StringSet ssMembers)
    {
        this.ssMembers = ssMembers;
    }
    protected void
    handleSetWarnings(WarningSet ws)
    {
        this.ws = ws;
    }
    protected void
    handleSetCountNames(int cNames)
    {
        this.cNames = cNames;
    }
    protected void
    handleSetPBXSite(String sPBXSiteName)
    {
        this.sPBXSiteName = sPBXSiteName;
    }
    protected void
    handleSetReportLogFileInfo(FileInfoSet fisReportLogs)
    {
        this.fisReportLogs = fisReportLogs;
    }
    public void
    handleSetFileChunk(int nFileChunk, byte[] byFileChunk)
    {
        // nFileChunk of -1 tells downloadFile the file is complete; otherwise it is the number of
        // valid bytes in byFileChunk.
        this.nFileChunk = nFileChunk;
        this.byFileChunk = byFileChunk;
    }
    public void
    handleSetDeviceNames(StringSet ssDevices)
    {
        this.ssDevices = ssDevices;
    }
    public void
    handleSetVSet(VSet vs)
    {
        this.vs = vs;
    }

    public void
    handleSetNameInfo(NameInfoSet nisEntity)
    {
        // Holds only the latest page; getEntityNameInfo copies it into the cache being built
        // before the next request.
        this.nisEntity = nisEntity;
    }
    public void
    handleSetFreqDeptInfoSet(FreqDeptInfoSet fdis)
    {
        this.fdis = fdis;
    }
    public void
    handleSetUserWithIPAddr(String sUserWithIPAddr)
    {
        this.sUserWithIPAddr = sUserWithIPAddr;
    }
    public void
    handleSetListener(int iListener)
    {
        // Shared by the IP and message listener registrations.
        this.iListener = iListener;
    }
    public void
    handleSetTextMessages(TextMessageSet tms)
    {
        this.tms = tms;
    }
    public void
    handleSetTextMessageResponses(StringSet ssResponses)
    {
        this.ssResponses = ssResponses;
    }

    //
    // callbacks from the server
    //
    public void
    handleNotifyConnectedAndLoggedIn(int iListener,
                        String sIPAddr, String sUserName)
    {
        // IP notifications are dropped while no IPListener is set.
        if (ipl != null)
            ipl.notifyConnectedAndLoggedIn(iListener, sIPAddr, sUserName);
    }
    public void
    handleNotifyConnectedAndLoggedOut(int iListener,
                        String sIPAddr, String sInfo)
    {
        if (ipl != null)
            ipl.notifyConnectedAndLoggedOut(iListener, sIPAddr, sInfo);
    }
    public void
    handleNotifyDisconnected(int iListener,
                        String sIPAddr)
    {
        if (ipl != null)
            ipl.notifyDisconnected(iListener, sIPAddr);
    }
    public void
    handleNotifyLogin(int iListener, String sUserName, boolean bLogin)
    {
        // Message notifications are dropped while no MessageListener is set.
        if (ml != null)
            ml.notifyLogin(iListener, sUserName, bLogin);
    }
    public void
    handleNotifyIncomingTextMessage(int iListener, String sUserName, TextMessage tm)
    {
        if (ml != null)
            ml.notifyIncomingTextMessage(iListener, sUserName, tm);
    }
    public void
    handleNotifyDeleteTextMessage(int iListener, String sUserName, int iOriginalSeqNo)
    {
        if (ml != null)
            ml.notifyDeleteTextMessage(iListener, sUserName, iOriginalSeqNo);
    }
    public void
    handleNotifyChangeTextMessageStatus(int iListener, String sUserName,
                        int iTextMessageSeqNo, int iStatus)
    {
        if (ml != null)
            ml.notifyChangeTextMessageStatus(iListener, sUserName,
                        iTextMessageSeqNo, iStatus);
    }
    public void
    handleNotifySRTResult(SRTResult r)
    {
        // Dropped when no SRT listener is set.
        if (srl != null)
            srl.notifySRTResult(r);
    }
    public void
    handleSetCallCounts(CallCountSet ccs)
    {
        this.ccs = ccs;
    }
    // callback setups
    // args are in order they were specified
    public void
    handleSetAlertResultSet(AlertResult.Set ars)
    {
        // Read by sendAlert after its request succeeds.
        this.ars = ars;
    }
    public void
    handleNotifyAlertAck(String sClientID, int iMessageID, String sUserName,
                int iAckCode)
    {
        // Alert notifications are dropped while no AlertListener is set.
        if (al != null)
            al.notifyAlertAck(sClientID, iMessageID, sUserName, iAckCode);
    }
    public void
    handleNotifyAlertResponse(String sClientID, int iMessageID,
                    String sUserName, String sResponse)
    {
        if (al != null)
            al.notifyAlertResponse(sClientID, iMessageID, sUserName, sResponse);
    }
    // args are in order they were specified
    public void
    handleSendPage(String sFrom, String sTo, String sHeader, String sText)
    {
    // The local class captures the four arguments and runs on whatever thread drains qCallback. It
    // answers with SendPageResult carrying sFrom and the listener's result, or 4 without a
    // listener. Errors from that reply are discarded in a throwaway ErrorInfo.
    class SendPageEvent extends Q.Event {
        public void dispatch()
        {
        int iResult;

            if (pl == null)
                // there is no gateway registered!
                iResult = 4;
            else
                iResult = pl.sendPage(sFrom, sTo, sHeader, sText);
            // now send back a reply to the server
            send(new SendPageResult(iSession, "", sFrom, iResult),
                                    new ErrorInfo());
        }
    } // class SendPageEvent

        // all we do is stage an event and post it onto qCallback
        // this helps us get off the Q.thread() and yet process this call
        qCallback.post(new SendPageEvent());
    }
    public void
    handleCheckPageable(String sName)
    {
    // Same staging as handleSendPage; without a listener the answer sent back is false.
    class CheckPageableEvent extends Q.Event {
        public void dispatch()
        {
        boolean bSuccess;

            if (pl == null)
                bSuccess = false;
            else
                bSuccess = pl.isPageable(sName);
            // now send back a reply to the server
            send(new CheckPageableResult(iSession, "", sName, bSuccess),
                                    new ErrorInfo());
        }
    } // class CheckPageableEvent

        // all we do is stage an event and post it onto qCallback
        // this helps us get off the Q.thread() and yet process this call
        qCallback.post(new CheckPageableEvent());
    }
    public void
    handleSetCiscoDisplayText(String sCiscoDisplayText)
    {
        // Read by getCiscoDisplayText.
        this.sCiscoDisplayText = sCiscoDisplayText;
    }
    public void
    handleSetCiscoUserWithDeviceName(String sCiscoUserWithDeviceName)
    {
        this.sCiscoUserWithDeviceName = sCiscoUserWithDeviceName;
    }
    public void
    handleSetCiscoLoginStatus(String sCiscoLoginStatus)
    {
        this.sCiscoLoginStatus = sCiscoLoginStatus;
    }
    // args are in order they were specified
    public void
    handleNotifyHandOffSessionInfo(HandOffSessionInfo hosi)
    {
    // Same staging as the page events; the reply is keyed by hosi.sSessionID and carries 4 when no
    // hand-off listener is set.
    class NotifySessionInfoEvent extends Q.Event {
        public void dispatch()
        {
        int iResult;

            if (hol == null)
                // there is no handoff listener registered!
                iResult = 4;
            else
                iResult = hol.notifySessionInfo(hosi);
            // now send back a reply to the server
            send(new HandOffSessionInfoResult(iSession, "",
                            hosi.sSessionID, iResult),
                                    new ErrorInfo());
        }
    } // class NotifySessionInfoEvent

        // all we do is stage an event and post it onto qCallback
        // this helps us get off the Q.thread() and yet process this call
        qCallback.post(new NotifySessionInfoEvent());
    }
    public void
    handleSetStartTime(long iStartTime)
    {
        // Set from the GetStartTime reply; getStartTime, getAllEntityNameInfo and the one-argument
        // registerNameInfoSync read it.
        this.iStartTime = iStartTime;
    }

    // use this method to force redirection to master
    protected boolean
    isRedirectToMaster()
    {
        // Always answers true for this stream.
        return true;
    }

    // data members
    private Listener l;

    // cached info from the server, and data members for parsing
    private int cDeltas;
    /**
     * Replaced as a whole by getAllNameInfo and updated in place by delta application in
     * refreshNameInfo.
     */
    private NameInfoCache nic;
    /**
     * Holds the latest delta set from handleUpdateNameInfo until refreshNameInfo applies it.
     */
    private NameInfoDeltaSet nids;
    private SystemInfo si;
    /**
     * Shared by every entity request; see handleSetEntityData.
     */
    private EntityData ed;
    private MACAddr ma[];
    private BadgeStatusSet bss;
    private TelStatusSet tss;
    private SiteInfoSet sis;
    private LicenseInfo lin;
    private FileInfoSet fisBackup;
    private StringSet ssGroupsWithManager;
    private StringSet ssGroupsWithDeviceManager;
    private StringSet ssGroupsWithMember;
    private StringSet ssSubgroups;
    private long iPermissions;
    private long iUserPermissions;
    private StringSet ssChatRoomUsers;
    private StringSet ssExpandedUsers;
    private StringSet ssDepartments;
    private StringSet ssCostCenters;
    private StringSet ssRingTones;
    private FileInfoSet fisReportLogs;
    private VersionInfo vi;
    private LocaleInfoSet lis;
    private PersonaInfoSet pis;
    private int[] iaStatus;
    private BadgeStatusSet bssGroup;
    private ClusterStatusSet css;
    private StringSet ssMembers;
    private WarningSet ws;
    private int cNames;
    private String sPBXSiteName;
    private byte[] byFileChunk;
    /**
     * -1 marks end of file; otherwise the count of valid bytes in byFileChunk.
     */
    private int nFileChunk;
    private NameInfoSet nisEntity;
    private StringSet ssDevices;
    private VSet vs;
    private BadgeStatus bs;
    private FreqDeptInfoSet fdis;
    private String sUserWithIPAddr;
    /**
     * Id from the most recent IP or message listener registration.
     */
    private int iListener;
    private TextMessageSet tms;
    private StringSet ssResponses;
    private CallCountSet ccs;
    private AlertResult.Set ars;
    private String sCiscoDisplayText;
    private String sCiscoUserWithDeviceName;
    private String sCiscoLoginStatus;
    private long iStartTime;

    // private members used for internal use
    private static Integer iSync = new Integer(0);
    /**
     * Returned by getPortNo; being static final, it is the same for every stream.
     */
    private static final int iListeningPort = 5251;
    /**
     * Chunk size requested per GetFileChunk; a 9000-byte file needs three data chunks and one end
     * reply.
     */
    private static final int nBytesPerChunk = 4000;
    /**
     * Page size for name info requests; a page shorter than this ends paging for a subtype.
     */
    private static final int cNameInfoChunk = 2000;
}
