/*
 * Gives client code an administrative session with a server through one ConsoleStream, and turns
 * that stream's failure results into VAIException. A session starts with open or one of the
 * certificate-based opens. Each of these starts the session, logs in, loads the name info and
 * fetches license info, in that order. Every later instance call goes through getCS, which throws
 * until a session is open or once close has run. Nearly every server call follows one pattern:
 * pass the shared ErrorInfo ei, and when the call returns false, null or -1, throw from error()
 * with the message and code left in ei. Classes such as Entity, Site and KeyedPropertySet are
 * given this object, and the static key tables list which dotted system property keys can be read
 * or updated and which bare names are encrypted or fingerprinted.
 */
package vai;

import server.BadgeStatusSet;
import server.CallCountSet;
import server.Certificate;
import server.ConsoleStream;
import server.ControlStream;
import server.DLException;
import server.EntityData;
import server.ErrorInfo;
import server.KVSet;
import server.MACAddr;
import server.NameInfo;
import server.NameInfoSet;
import server.PKCrypto;
import server.SRTParms;
import server.ServerController;
import server.StringSet;
import server.SystemInfo;
import server.Text;
import server.ThirdPartyCallInfo;
import server.UserData;
import server.UserInfo;
import server.VSDataOutputStream;
import server.VSet;

/**
 * Instance state is only cs, ei and li; none of it is set until an open method runs, and ei is
 * replaced on each open.
 */
public class VAI
{
    /**
     * Creates an unopened object: cs, ei and li stay null, so any server call throws through getCS
     * and getLicenseInfo returns null until an open method succeeds.
     */
    public VAI()
    {
    }

    /**
     * Fetches the entity's stored data by internal name and re-encodes it as a KVSet. It writes
     * the EntityData into a VSDataOutputStream that wraps an empty KVSet, then returns that
     * stream's KVSet. A null EntityData throws from error(), so the write never runs on null.
     */
    KVSet getEntityKVSet(Entity e)  throws VAIException
    {
        EntityData ed = getCS().getEntityData(e.getInternalName(), ei);
        if (ed == null)
            error();

        VSDataOutputStream s = new VSDataOutputStream(new KVSet());
        ed.write(s);
        return s.getKVSet();
    }

    /**
     * Removes by internal name; a false result throws with the message and code the stream left in
     * ei.
     */
    void removeEntity(Entity e) throws VAIException
    {
        if (!getCS().removeEntity(e.getInternalName(), ei))
            error();
    }

    /**
     * Sends kvs as the new data for the entity, then replaces the entity's cached NameInfo e.ni
     * with the one the stream now holds for that internal name. The returned EntityData is only
     * checked for null and is not used otherwise.
     */
    void updateEntity(Entity e, KVSet kvs) throws VAIException
    {
        EntityData ed = getCS().updateEntity(e.getInternalName(), kvs, ei);
        if (ed == null)
            error();
        // No refreshNameInfo call is made here, unlike getEntityWithInternalName, so e.ni is
        // whatever name info the stream already holds.
        e.ni = getCS().getNameInfoForEntity(e.getInternalName());
    }

    /**
     * Creates an entity of the given numeric type from kvs. It returns an Entity looked up by the
     * name carried in the returned EntityData, and that lookup reloads the name info before
     * searching it.
     */
    Entity createEntity(int iEntityType, KVSet kvs) throws VAIException
    {
        EntityData ed = getCS().createEntity(iEntityType, kvs, ei);
        if (ed == null)
            error();
        return getEntityWithInternalName(ed.getName());
    }

    /**
     * Reloads the name info, then looks up sName. A failed reload throws with ei's error. A name
     * missing from the reloaded info throws result code 24, with its message taken from
     * ControlStream.
     */
    Entity getEntityWithInternalName(String sName) throws VAIException
    {
        if (!getCS().refreshNameInfo(ei))
            error();
        NameInfo ni = getCS().getNameInfoForEntity(sName);
        if (ni == null)
            error(24);
        return Entity.create(this, ni);
    }

    /**
     * Opens a session and logs in as administrator with a login and password. The four steps
     * short-circuit in order: login runs only after the session starts, the name info load only
     * after login, and the license fetch last. getServerLicenseInfo stores li as a side effect of
     * the last step.
     */
    public void open(String sServerList, String sLogin, String sPassword,
                     VAIListener vail) throws VAIException
    {
        // A fresh ErrorInfo per session means errors recorded during an earlier session are not
        // the ones reported here.
        ei = new ErrorInfo();
        cs = new ConsoleStream(sServerList, "VAI", vail);
        if (!cs.startSession(ei) || !cs.loginAdmin(sLogin, sPassword, ei)
            || !cs.refreshNameInfo(ei) || !getServerLicenseInfo())
        {
            // Message and code are read from cs before close(), because close sets cs to null and
            // they could not be read afterwards. Here they come from the stream, not from ei.
            String sError = cs.getErrorMessage();
            int iResultCode = cs.getResultCode();
            // Closing before throwing leaves the object unopened, so a later call fails in getCS
            // instead of using a half-opened stream.
            close();
            error(sError, iResultCode);
        }
    }

    /**
     * Certificate text already in hand is passed straight through with an empty application name,
     * the same way openWithCertificateFile passes it after reading its file.
     */
    public void openWithCertificateString(String sServerList, String sLogin,
                                          String sPassword, String sCertificate,
                                          VAIListener vail)
        throws VAIException
    {
        openWithCertificate(sServerList, sLogin, sPassword, "", sCertificate,
                            vail);
    }

    /**
     * Reads the certificate text from the named file first. A file that cannot be read throws code
     * 29 before any ConsoleStream is created, so nothing is left to close.
     */
    public void openWithCertificateFile(String sServerList, String sLogin,
                                        String sPassword,
                                        String sCertificateFileName,
                                        VAIListener vail)
        throws VAIException
    {
        openWithCertificate(sServerList, sLogin, sPassword, "",
                            readCertificateFile(sCertificateFileName), vail);
    }

    public void openWithAppCertificateFile(String sServerList, String sLogin,
                                           String sPassword, String sAppName,
                                           String sCertificateFileName,
                                           VAIListener vail)
        throws VAIException
    {
        // An empty application name is rejected with code 29 and a localized message from Text,
        // before any connection is attempted.
        if (sAppName.equals(""))
            error(Text.get("T.Invalid application name"), 29);
        openWithCertificate(sServerList, sLogin, sPassword, sAppName,
                            sCertificateFileName, vail);
    }

    /**
     * Returns the text from Certificate.readFile and turns a null result into code 29, with the
     * message ControlStream gives for that code.
     */
    private String readCertificateFile(String sCertificateFileName)
        throws VAIException
    {
        String sCertificate = Certificate.readFile(sCertificateFileName);
        if (sCertificate == null)
            error(29);
        return sCertificate;
    }

    /**
     * Shared by the certificate-based opens. It runs the same four ordered steps as open, but the
     * login also passes the application name and certificate text along with an empty string
     * argument. On failure it closes and then throws from error(), which reads ei. Because close
     * does not clear ei, the recorded message survives the close.
     */
    private void openWithCertificate(String sServerList, String sLogin,
                                     String sPassword, String sAppName,
                                     String sCertificate, VAIListener vail)
        throws VAIException
    {
        ei = new ErrorInfo();
        cs = new ConsoleStream(sServerList, "VAI", vail);
        if (!cs.startSession(ei) ||
            !cs.loginAdmin(sLogin, sPassword, "", sAppName, sCertificate, ei) ||
            !cs.refreshNameInfo(ei) || !getServerLicenseInfo())
        {
            close();
            error();
        }
    }

    /**
     * Fetches the server's license record and wraps it in this package's LicenseInfo.
     * server.LicenseInfo is written out in full because the unqualified name refers to the class
     * in package vai. It returns false on null so the open chains treat it like their other failed
     * steps; in that case li keeps its previous value.
     */
    private boolean getServerLicenseInfo()
    {
        server.LicenseInfo sli = cs.getLicenseInfo(ei);
        if (sli == null)
            return false;
        li = new LicenseInfo(sli);
        return true;
    }

    /**
     * Returns true for valid user credentials and false when the check fails with result code 5, 6
     * or 31; any other failure code throws. The code is read from cs, which is non-null here
     * because getCS has already succeeded.
     */
    public boolean checkUserCredentials(String sName, String sPassword)
            throws VAIException
    {
        if (getCS().checkUserCredentials(sName, sPassword, ei))
            return true;
        else
        {
            switch (cs.getResultCode())
            {
            case 5:
            case 6:
            case 31:
                break;
            default:
                error();
            }
        }
        return false;
    }

    /**
     * Administrator credentials are checked as application credentials with an empty application
     * name and file name, so the same tolerated codes apply.
     */
    public boolean checkAdminCredentials(String sAdminName,
                                         String sAdminPassword)
            throws VAIException
    {
        return checkAppCredentials(sAdminName, sAdminPassword, "", "");
    }

    /**
     * Works like checkUserCredentials but also tolerates code 14: codes 5, 6, 14 and 31 give
     * false, and any other failure throws. For example, a failure with code 14 returns false here,
     * while checkUserCredentials would throw on it.
     */
    public boolean checkAppCredentials(String sAdminName,
                                       String sAdminPassword,
                                       String sAppName,
                                       String sFileName) throws VAIException
    {
        if (getCS().checkAdminCredentials(sAdminName, sAdminPassword,
                                          sAppName, sFileName, ei))
            return true;
        else
        {
            switch (cs.getResultCode())
            {
            case 5:
            case 6:
            case 14:
            case 31:
                break;
            default:
                error();
            }
        }
        return false;
    }

    /**
     * Disconnects and drops the stream; calling it again, or before any open, does nothing. ei and
     * li are kept, so getLicenseInfo still returns the last license info after close.
     */
    public void close()
    {
        if (cs != null)
        {
            cs.disconnect();
            cs = null;
        }
    }

    /**
     * Server control calls each turn a false result into a VAIException carrying ei's message and
     * code.
     */
    public void startServer() throws VAIException
    {
        if (!getCS().startServer(ei))
            error();
    }

    public void stopServer() throws VAIException
    {
        if (!getCS().stopServer(ei))
            error();
    }

    public void restartServer() throws VAIException
    {
        if (!getCS().restartServer(ei))
            error();
    }

    /**
     * Returns the stream's backup file names as an array; a null set means failure and throws
     * before toArray is reached.
     */
    public String[] getBackupFileNames() throws VAIException
    {
        StringSet ss = getCS().getBackupFileNames(ei);
        if (ss == null)
            error();
        return ss.toArray();
    }

    public void backup() throws VAIException
    {
        if (!getCS().backup(ei))
            error();
    }

    public void restore(String sFileName) throws VAIException
    {
        if (!getCS().restore(sFileName, ei))
            error();
    }

    public void emptyDatabase() throws VAIException
    {
        if (!getCS().empty(ei))
            error();
    }

    /**
     * Returns the license info stored by the last successful open without any server call, or null
     * if no open has got that far.
     */
    public LicenseInfo getLicenseInfo()
    {
        return li;
    }

    /**
     * An empty site name is sent as empty; any other name is first resolved to the site's internal
     * name. A count of -1 from the stream signals failure and throws, while 0 is returned as a
     * valid count.
     */
    public int getCountNames(String sSiteName) throws VAIException
    {
        int cNames = getCS().getCountNames(resolveSiteName(sSiteName), ei);
        if (cNames == -1)
            error();
        return cNames;
    }

    /**
     * Reads the system settings and serializes them into a KVSet the same way getEntityKVSet does.
     * It wraps them in a KeyedPropertySet and then passes the readable key set from saKeys to
     * filterKeys.
     */
    public KeyedPropertySet getSystemProperties() throws VAIException
    {
        SystemInfo si = getCS().getSystemInfo(ei);
        if (si == null)
            error();
        VSDataOutputStream s = new VSDataOutputStream(new KVSet());
        si.write(s);
        KeyedPropertySet ps = new KeyedPropertySet(this, s.getKVSet());
        ps.filterKeys(getPropertyKeySet());
        return ps;
    }

    /**
     * Checks the keys in ps against the update key set and then sends the whole KVSet as an entity
     * update on the internal name "x-system". The check comes first, so if it throws, nothing is
     * sent.
     */
    public void updateSystemProperties(KeyedPropertySet ps) throws VAIException
    {
        ps.checkKeys(getPropertyKeySetForUpdate());
        if (getCS().updateEntity("x-system", ps.getKVSet(), ei) == null)
            error();
    }

    /**
     * Static helper that needs no session; the text comes from ServerController.
     */
    public static String getServerStateString(int iServerState)
    {
        return ServerController.getStateString(iServerState);
    }

    /**
     * Builds certificate text without a session. The admin password and each extra password go
     * through PKCrypto.makeFingerPrint before being placed in the Certificate. A null string from
     * toString throws code 30.
     */
    public static String makeCertificateString(String sAdminName,
                                               String sAdminPassword,
                                               String[] saPasswords,
                                               boolean bDoOwnVoiceprint)
            throws VAIException
    {
        String sCertificate = new Certificate(
            sAdminName,
            PKCrypto.makeFingerPrint(sAdminPassword),
            makeFingerPrints(saPasswords),
            bDoOwnVoiceprint).toString();
        if (sCertificate == null)
            error(30);
        return sCertificate;
    }

    /**
     * Writes the same certificate as makeCertificateString to sFileName, and a false result from
     * toFile throws code 30. A null saPasswords array reaches the Certificate as null through
     * makeFingerPrints.
     */
    public static void makeCertificateFile(String sFileName,
                                           String sAdminName,
                                           String sAdminPassword,
                                           String[] saPasswords,
                                           boolean bDoOwnVoiceprint)
        throws VAIException
    {
        if (!new Certificate(
            sAdminName,
            PKCrypto.makeFingerPrint(sAdminPassword),
            makeFingerPrints(saPasswords),
            bDoOwnVoiceprint).toFile(sFileName))
            error(30);
    }

    /**
     * Needs an open session, unlike the static builders. The Certificate is built locally but
     * written through the stream's writeAppCertificateFile under sAppName, and a failure reports
     * ei's error.
     */
    public void makeAppCertificateFile(String sAppName,
                                       String sCertificateFileName,
                                       String sAdminName, String sAdminPassword,
                                       String[] saPasswords,
                                       boolean bDoOwnVoiceprint)
        throws VAIException
    {
        Certificate c = new Certificate(
            sAdminName,
            PKCrypto.makeFingerPrint(sAdminPassword),
            makeFingerPrints(saPasswords),
            bDoOwnVoiceprint);
        if (!getCS().writeAppCertificateFile(sAppName, sCertificateFileName, c,
                                              ei))
            error();
    }

    /**
     * Key paths join levels with dots, and some include "*" as a level; getPropertyKeySet holds
     * the same keys as a StringSet.
     */
    public static String[] getPropertyKeys()
    {
        return saKeys;
    }

    /**
     * Update keys differ from the readable ones. Entries such as "Time Last Update" and "Locale"
     * are missing, and entries such as "Admin Password" and "Default User.Password" are added.
     */
    public static String[] getPropertyKeysForUpdate()
    {
        return saKeysForUpdate;
    }

    /**
     * Returns this class's own version constant, not anything read from the server.
     */
    public String getVersion()
    {
        return sVersion;
    }

    /**
     * Maps each password to its PKCrypto fingerprint at the same index, so a three-element array
     * gives three fingerprints in the same order. A null array gives null, and an empty array
     * gives an empty array.
     */
    private static String[] makeFingerPrints(String[] saPasswords)
    {
        if (saPasswords == null)
            return null;
        String[] saFingerPrints = new String[saPasswords.length];
        for (int i = 0; i < saPasswords.length; i++)
            saFingerPrints[i] = PKCrypto.makeFingerPrint(saPasswords[i]);
        return saFingerPrints;
    }

    /**
     * Sends the member set for sName as given; a false result throws with ei's error.
     */
    void updateMembers(String sName, StringSet ssMembers) throws VAIException
    {
        if (!getCS().updateMembers(sName, ssMembers, ei))
            error();
    }

    void updateChatRoomUsers(String sName, StringSet ssNames)
            throws VAIException
    {
        if (!getCS().updateChatRoomUsers(sName, ssNames, ei))
            error();
    }

    void removeMember(String sName, String sMemberName) throws VAIException
    {
        if (!getCS().removeMember(sName, sMemberName, ei))
            error();
    }

    void addMember(String sName, String sMemberName) throws VAIException
    {
        if (!getCS().addMember(sName, sMemberName, ei))
            error();
    }

    /**
     * bDeep is passed to the stream unchanged; a null set means failure and throws.
     */
    StringSet getSubgroups(String sName, boolean bDeep) throws VAIException
    {
        StringSet ssNames = getCS().getSubgroups(sName, bDeep, ei);
        if (ssNames == null)
            error();
        return ssNames;
    }

    StringSet getMembers(String sName, boolean bDeep) throws VAIException
    {
        StringSet ssNames = getCS().getMembers(sName, bDeep, ei);
        if (ssNames == null)
            error();
        return ssNames;
    }

    StringSet getChatRoomUsers(String sName) throws VAIException
    {
        StringSet ssNames = getCS().getChatRoomUsers(sName, ei);
        if (ssNames == null)
            error();
        return ssNames;
    }

    StringSet getGroupsWithManager(String sUser) throws VAIException
    {
        StringSet ssNames = getCS().getGroupsWithManager(sUser, ei);
        if (ssNames == null)
            error();
        return ssNames;
    }

    StringSet getDepartments() throws VAIException
    {
        StringSet ssNames = getCS().getDepartments(ei);
        if (ssNames == null)
            error();
        return ssNames;
    }

    StringSet getGroupsWithMember(String sUser, boolean bDeep)
            throws VAIException
    {
        StringSet ssNames = getCS().getGroupsWithMember(sUser, bDeep, ei);
        if (ssNames == null)
            error();
        return ssNames;
    }

    /**
     * A null result with result code 5 in ei is returned as null instead of thrown, so callers
     * must handle null; any other null throws. The code is read from ei here, while the credential
     * checks read it from cs.
     */
    UserData getUserDataForLoginName(String sLoginName) throws VAIException
    {
        UserData ud = getCS().getUserDataForLoginName(sLoginName, ei);
        if (ud == null && ei.getResultCode() != 5)
            error();
        return ud;
    }

    UserInfo getUserInfoForUserName(String sName) throws VAIException
    {
        UserInfo ui = getCS().getUserInfoForUserName(sName, ei);
        if (ui == null)
            error();
        return ui;
    }

    /**
     * Parses the address from hex first, and a string MACAddr.fromHexString cannot parse throws
     * code 25 before any server call. After that, a null result with code 5 is returned to the
     * caller, as in getUserDataForLoginName.
     */
    UserData getUserDataForMACAddr(String sAddress) throws VAIException
    {
        MACAddr ma = MACAddr.fromHexString(sAddress);
        if (ma == null)
            error(25);
        UserData ud = getCS().getUserDataForMACAddr(ma, ei);
        if (ud == null && ei.getResultCode() != 5)
            error();
        return ud;
    }

    /**
     * Turns a site name into the internal name from Site.getSiteWithName. The empty string skips
     * that lookup and stays empty, so methods taking a site name pass "" on unchanged.
     */
    String resolveSiteName(String sSiteName) throws VAIException
    {
        return sSiteName.equals("") ? "" : Site.getSiteWithName(this,
            sSiteName).getInternalName();
    }

    /**
     * This and the NameInfoSet queries below resolve the site name first, so the stream receives
     * only an internal site name or the empty string.
     */
    NameInfoSet getUserAndGroupNameInfo(String sSiteName) throws VAIException
    {
        NameInfoSet nis = getCS().getUserAndGroupNameInfo(resolveSiteName(
            sSiteName), ei);
        if (nis == null)
            error();
        return nis;
    }

    NameInfoSet getOrdinaryUserNameInfo(String sSiteName) throws VAIException
    {
        NameInfoSet nis = getCS().getOrdinaryUserNameInfo(resolveSiteName(
            sSiteName), ei);
        if (nis == null)
            error();
        return nis;
    }

    NameInfoSet getAddressNameInfo(String sSiteName) throws VAIException
    {
        NameInfoSet nis = getCS().getAddressNameInfo(resolveSiteName(sSiteName),
                                                     ei);
        if (nis == null)
            error();
        return nis;
    }

    NameInfoSet getGroupNameInfo(String sSiteName) throws VAIException
    {
        NameInfoSet nis = getCS().getGroupNameInfo(resolveSiteName(sSiteName),
                                                   ei);
        if (nis == null)
            error();
        return nis;
    }

    NameInfoSet getLocationNameInfo(String sSiteName) throws VAIException
    {
        NameInfoSet nis = getCS().getLocationNameInfo(resolveSiteName(
            sSiteName), ei);
        if (nis == null)
            error();
        return nis;
    }

    NameInfoSet getDeviceNameInfo(String sSiteName) throws VAIException
    {
        NameInfoSet nis = getCS().getDeviceNameInfo(resolveSiteName(
            sSiteName), ei);
        if (nis == null)
            error();
        return nis;
    }

    /**
     * The site list itself takes no site argument.
     */
    NameInfoSet getSiteNameInfo() throws VAIException
    {
        NameInfoSet nis = getCS().getSiteNameInfo(ei);
        if (nis == null)
            error();
        return nis;
    }

    /**
     * Permissions come back as a long with -1 marking failure; any other value, including a
     * negative one such as -2, is returned as is.
     */
    long getUserPermissions(String sName) throws VAIException
    {
        long iPermissions = getCS().getUserPermissions(sName, ei);
        if (iPermissions == -1)
            error();
        return iPermissions;
    }

    StringSet getDevicesWithSerialNo(String sSerialNumber) throws VAIException
    {
        StringSet ssNames = getCS().getDevicesWithSerialNo(sSerialNumber, ei);
        if (ssNames == null)
            error();
        return ssNames;
    }

    StringSet getDevicesWithLabel(String sLabel) throws VAIException
    {
        StringSet ssNames = getCS().getDevicesWithLabel(sLabel, ei);
        if (ssNames == null)
            error();
        return ssNames;
    }

    /**
     * Only the site name is resolved; sOwner goes to the stream as given.
     */
    StringSet getDevicesWithOwner(String sOwner, String sSiteName)
            throws VAIException
    {
        StringSet ssNames = getCS().getDevicesWithOwner(sOwner,
            resolveSiteName(sSiteName), ei);
        if (ssNames == null)
            error();
        return ssNames;
    }

    void addDeviceStatusChoice(String sStatus, String sDescription)
            throws VAIException
    {
        if (!getCS().addDeviceStatusChoice(sStatus, sDescription, ei))
            error();
    }

    /**
     * Both the status to remove and its replacement go to the stream unchanged.
     */
    void removeDeviceStatusChoice(String sStatus, String sReplacement)
            throws VAIException
    {
        if (!getCS().removeDeviceStatusChoice(sStatus, sReplacement, ei))
            error();
    }

    void renameDeviceStatusChoice(String sOldStatus, String sNewStatus,
                                  String sNewDescription) throws VAIException
    {
        if (!getCS().renameDeviceStatusChoice(sOldStatus, sNewStatus,
                                              sNewDescription, ei))
            error();
    }

    /**
     * Only the new site name is resolved; sOldSiteName is passed to the stream as given.
     */
    void changeSite(String sOldSiteName, String sNewSiteName)
            throws VAIException
    {
        if (!getCS().changeSite(sOldSiteName, resolveSiteName(sNewSiteName), ei))
            error();
    }

    /**
     * ssNames passes through unchanged, while sNewSite is resolved as in changeSite.
     */
    void changeSiteSelected(StringSet ssNames, String sNewSite)
            throws VAIException
    {
        if (!getCS().changeSiteSelected(ssNames, resolveSiteName(sNewSite), ei))
            error();
    }

    /**
     * Every message sent through this method goes out with the stream's boolean argument set to
     * false; callers cannot change it.
     */
    void sendTextMessage(String sSender, StringSet ssRecipients,
                         String sSubject, String sMessage)
        throws VAIException
    {
        if (!getCS().sendTextMessage(sSender, ssRecipients, sSubject, sMessage,
                                     false, ei))
            error();
    }

    void setupThirdPartyCall(ThirdPartyCallInfo ci) throws VAIException
    {
        if (!getCS().setupThirdPartyCall(ci, ei))
            error();
    }

    BadgeStatusSet getBadgeStatusSet() throws VAIException
    {
        BadgeStatusSet bss = getCS().getBadgeStatusSet(ei);
        if (bss == null)
            error();
        return bss;
    }

    StringSet getCostCentersForUser(String sName) throws VAIException
    {
        StringSet ss = getCS().getCostCentersForUser(sName, ei);
        if (ss == null)
            error();
        return ss;
    }

    /**
     * A null PBX site throws, while an empty string is returned as a valid answer.
     */
    String getPBXSite(String sName) throws VAIException
    {
        String sPBXSite = getCS().getPBXSite(sName, ei);
        if (sPBXSite == null)
            error();
        return sPBXSite;
    }

    /**
     * Only the success or failure of the request is checked here; setSRTResultListener registers a
     * listener on the same stream.
     */
    void recognizeUtterance(SRTParms srp)
            throws VAIException
    {
        if (!getCS().recognizeUtterance(srp, ei))
            error();
    }

    void loadCallCounts(CallCountSet ccs) throws VAIException
    {
        if (!getCS().loadCallCounts(ccs, ei))
            error();
    }

    /**
     * sSiteName goes to the stream as given, without resolveSiteName.
     */
    CallCountSet getCallCounts(String sSiteName) throws VAIException
    {
        CallCountSet ccs = getCS().getCallCounts(sSiteName, ei);
        if (ccs == null)
            error();
        return ccs;
    }

    /**
     * Registers the listener directly on the stream. There is no result to check, so the only
     * possible exception is getCS's when no session is open.
     */
    void setSRTResultListener(ConsoleStream.SRTResultListener srtrl)
            throws VAIException
    {
        getCS().setSRTResultListener(srtrl);
    }

    void getAppLicense(String sUserName, String sAppID)
            throws VAIException
    {
        if (!getCS().getAppLicense(sUserName, sAppID, ei))
            error();
    }

    void uploadBadgeLogs(MACAddr ma) throws VAIException
    {
        if (!getCS().uploadBadgeLogs(ma, ei))
            error();
    }

    /**
     * Reads the stream's current name info without refreshing it and without a null check.
     * Whatever the stream returns, including null, is passed back, where getEntityWithInternalName
     * would throw code 24 instead.
     */
    NameInfo getNameInfoForEntity(String sEntityInternalName)
            throws VAIException
    {
        return getCS().getNameInfoForEntity(sEntityInternalName);
    }

    /**
     * Reads and writes address application data by application name, file name and property path;
     * a null VSet or a false result throws.
     */
    VSet readApplicationData(String sAppName, String sFileName,
                             String sPropertyPath)
        throws VAIException
    {
        VSet vs = getCS().readApplicationData(sAppName, sFileName, sPropertyPath,
                                              ei);
        if (vs == null)
            error();
        return vs;
    }

    void writeApplicationData(String sAppName, String sFileName,
                              String sPropertyPath, VSet vs)
        throws VAIException
    {
        if (!getCS().writeApplicationData(sAppName, sFileName, sPropertyPath,
                                          vs, ei))
            error();
    }

    /**
     * Instance accessors for the StringSet forms of the key tables, used by getSystemProperties
     * and updateSystemProperties.
     */
    StringSet getPropertyKeySet()
    {
        return ssKeys;
    }

    StringSet getPropertyKeySetForUpdate()
    {
        return ssKeysForUpdate;
    }

    /**
     * These membership checks use small sets of bare key names such as "Password", not the dotted
     * paths found in the key tables.
     */
    static boolean isEncryptedKey(String sKey)
    {
        return ssEncryptedKeys.contains(sKey);
    }

    /**
     * "Admin Password" and "Password" both count as fingerprint keys; only "Admin Password" is
     * also in the required set.
     */
    static boolean isFingerPrintKey(String sKey)
    {
        return ssFingerPrintKeys.contains(sKey);
    }

    static boolean isRequiredFingerPrintKey(String sKey)
    {
        return ssRequiredFingerPrintKeys.contains(sKey);
    }

    /**
     * "Phone Password" is kept in its own set, and isFingerPrintKey does not count it.
     */
    static boolean isPhoneFingerPrintKey(String sKey)
    {
        return ssPhoneFingerPrintKeys.contains(sKey);
    }

    /**
     * Rethrows a DLException's message and result code as a VAIException.
     */
    void error(DLException e) throws VAIException
    {
        error(e.getMessage(), e.getResultCode());
    }

    /**
     * Reports whatever the preceding stream call left in ei, so it belongs right after a call that
     * was given ei.
     */
    void error() throws VAIException
    {
        error(ei.getErrorMessage(), ei.getResultCode());
    }

    /**
     * Gate for every instance call that uses the stream. Before open, after close, or after a
     * failed open, cs is null and code 23 is thrown.
     */
    private ConsoleStream getCS() throws VAIException
    {
        if (cs == null)
            error(23);
        return cs;
    }

    /**
     * Takes the text for a bare result code from ControlStream, so failures found without an
     * ErrorInfo still carry a message.
     */
    static void error(int iResultCode) throws VAIException
    {
        error(ControlStream.getErrorMessage(iResultCode), iResultCode);
    }

    /**
     * The single place a VAIException is thrown. Every error overload ends here, so each call to
     * any of them always throws and never returns.
     */
    static void error(String sMessage, int iResultCode) throws VAIException
    {
        throw new VAIException(sMessage, iResultCode);
    }

    static final private String sVersion = "1.0";

    /**
     * Readable system property keys, with levels joined by dots and "*" used as a level under
     * entries such as "Cluster Info.Cluster Members". Static fields initialize in textual order,
     * so this array must stay above ssKeys, which is built from it.
     */
    static final private String[] saKeys = new String[]
    {
        "Product Major Version",
        "Product Minor Version",
        "Product Revision",
        "Time Last Update",
        "Self Register",
        "Badge Log In",
        "Voice Prints Enabled",
        "Auto Record Voice Prints",
        "Dictation Enabled",
        "Block all VMI Messages in DND",
        "Block non-urgent VMI Messages in DND",
        "VMP Enabled",
        "Company",
        "Days To Keep Messages",
        "Time To Sweep",
        "Locale",
        "Override Info",
        "OverrideInfo.Verbal Call Announcement",
        "OverrideInfo.Verbal Genie Greeting",
        "OverrideInfo.Tonal Genie Greeting",
        "OverrideInfo.Auto Answer",
        "OverrideInfo.Auto Who Called",
        "OverrideInfo.Out Of Range Alert",
        "OverrideInfo.Low Battery Alert",
        "OverrideInfo.Auto Logout",
        "OverrideInfo.AP Tour",
        "OverrideInfo.VMessage Alert",
        "OverrideInfo.TMessage Alert",
        "OverrideInfo.Disable Alerts In DND",
        "OverrideInfo.Play Older Messages First",
        "OverrideInfo.Timestamp Played Messages",
        "OverrideInfo.Fast Call Setup",
        "OverrideInfo.VMessage Reminder",
        "OverrideInfo.TMessage Reminder",
        "OverrideInfo.DND Reminder",
        "OverrideInfo.Enable Pages",
        "OverrideInfo.Announce Through Speaker",
        "OverrideInfo.Press Button To Accept Call",
        "OverrideInfo.Announce Group Calls",
        "OverrideInfo.Block Voice Messages",
        "OverrideInfo.Enable Genie Access From Phone",
        "OverrideInfo.Ring Tone",
        "OverrideInfo.Genie Persona",
        "OverrideInfo.Override Opt Verbal Call Announcement",
        "OverrideInfo.Override Opt Verbal Genie Greeting",
        "OverrideInfo.Override Opt Tonal Genie Greeting",
        "OverrideInfo.Override Opt Auto Answer",
        "OverrideInfo.Override Opt Auto Who Called",
        "OverrideInfo.Override Opt Out Of Range Alert",
        "OverrideInfo.Override Opt Low Battery Alert",
        "OverrideInfo.Override Opt Auto Logout",
        "OverrideInfo.Override Opt AP Tour",
        "OverrideInfo.Override Opt VMessage Alert",
        "OverrideInfo.Override Opt TMessage Alert",
        "OverrideInfo.Override Opt Disable Alerts In DND",
        "OverrideInfo.Override Opt Play Older Messages First",
        "OverrideInfo.Override Opt Timestamp Played Messages",
        "OverrideInfo.Override Opt Fast Call Setup",
        "OverrideInfo.Override Opt VMessage Reminder",
        "OverrideInfo.Override Opt TMessage Reminder",
        "OverrideInfo.Override Opt DND Reminder",
        "OverrideInfo.Override Opt Enable Pages",
        "OverrideInfo.Override Opt Announce Through Speaker",
        "OverrideInfo.Override Opt Block Voice Messages",
        "OverrideInfo.Override Opt Enable Genie Access From Phone",
        "OverrideInfo.Override Opt Ring Tone",
        "OverrideInfo.Override Opt Genie Persona",
        "Mail Info",
        "Mail Info.Server Type",
        "Mail Info.Host",
        "Mail Info.User Name",
        "Mail Info.SMTP Host",
        "Mail Info.SMTP User Name",
        "Mail Info.SMTP Password",
        "Mail Info.SMTP Authentication",
        "Mail Info.Mail Check Interval",
        "Mail Info.Default Recipient",
        "Mail Info.Domain Name",
        "Backup Info",
        "Backup Info.Auto Backup Enabled",
        "Backup Info.Auto Backup Frequency",
        "Backup Info.Auto Backup Time",
        "Backup Info.Max Backup Files",
        "Logging Info",
        "LoggingInfo.Auto Mail Enabled",
        "LoggingInfo.Auto Mail Only On Restart",
        "LoggingInfo.Auto Mail Recipient 1",
        "LoggingInfo.Auto Mail Recipient 2",
        "Department Info",
        "Department Info.Rec First Name and Department",
        "Department Info.Rec Full Name and Department",
        "Freq Dept Info",
        "Freq Dept Info.Frequent Dept Preference Enabled",
        "Freq Dept Info.Frequent Dept Adaptation Enabled",
        "Cluster Info",
        "Cluster Info.Cluster Enabled",
        "Cluster Info.Cluster Members",
        "Cluster Info.Cluster Members.*",
        "Cluster Info.Cluster Members.*.Host",
        "Cluster Info.Cluster Members.*.Description",
        "Report Server Info",
        "Report Server Info.Report Server IP Address",
        "Device Info",
        "Device Info.Status Choices",
        "Device Info.Status Choices.*",
        "Auto Logout Info",
        "Auto Logout Info.Auto Logout Enabled",
        "Auto Logout Info.Auto Logout Period",
        "Application Info",
        "Application Info.Application Server IP Address",
        "HandOff Info",
        "HandOff Info.HandOff Enabled",
        "HandOff Info.HandOff Customer ID",
        "HandOff Info.HandOff Server Phone",
        "HandOff Info.HandOff Server IP Addr",
        "Default User",
        "Default User.Verbal Call Announcement",
        "Default User.Verbal Genie Greeting",
        "Default User.Tonal Genie Greeting",
        "Default User.Auto Answer",
        "Default User.Auto Who Called",
        "Default User.Out Of Range Alert",
        "Default User.Low Battery Alert",
        "Default User.Auto Logout",
        "Default User.VMessage Alert",
        "Default User.TMessage Alert",
        "Default User.Disable Alerts In DND",
        "Default User.Play Older Messages First",
        "Default User.Timestamp Played Messages",
        "Default User.Fast Call Setup",
        "Default User.VMessage Reminder",
        "Default User.TMessage Reminder",
        "Default User.DND Reminder",
        "Default User.Enable Pages",
        "Default User.Announce Through Speaker",
        "Default User.Block Voice Messages",
        "Default User.Enable Genie Access From Phone",
        "Default User.Ring Tone",
        "Default User.Genie Persona",
        "Default Site",
        "Default Site.Telephony Info",
        "Default Site.Telephony Info.Telephony Enabled",
        "Default Site.Telephony Info.Telephony Interface Type",
        "Default Site.Telephony Info.Telephony # of Lines",
        "Default Site.Telephony Info.Telephony Protocol",
        "Default Site.Telephony Info.Telephony ISDN Protocol",
        "Default Site.Telephony Info.Telephony Framing",
        "Default Site.Telephony Info.Telephony Line Code",
        "Default Site.Telephony Info.Area Code",
        "Default Site.Telephony Info.Local Access",
        "Default Site.Telephony Info.Long Distance Access",
        "Default Site.Telephony Info.System Phone Number",
        "Default Site.Telephony Info.User Access Phone Number",
        "Default Site.Telephony Info.Voice Mail Access",
        "Default Site.Telephony Info.Seven Digit Dialing",
        "Default Site.Telephony Info.PIN Setup",
        "Default Site.Telephony Info.Default PIN",
        "Default Site.Telephony Info.Telephony Extension Length",
        "Default Site.Telephony Info.Access Code Info",
        "Default Site.Telephony Info.Access Code Info.*",
        "Default Site.Telephony Info.Access Code Info.*.Number Range",
        "Default Site.Telephony Info.Access Code Info.*.Number Range.Area Code",
        "Default Site.Telephony Info.Access Code Info.*.Number Range.Match Type",
        "Default Site.Telephony Info.Access Code Info.*.Number Range.Starts With",
        "Default Site.Telephony Info.Access Code Info.*.Number Range.From",
        "Default Site.Telephony Info.Access Code Info.*.Number Range.To",
        "Default Site.Telephony Info.Access Code Info.*.Access Code",
        "Default Site.Telephony Info.Toll Info",
        "Default Site.Telephony Info.Toll Info.*",
        "Default Site.Telephony Info.Toll Info.*.Number Range",
        "Default Site.Telephony Info.Toll Info.*.Number Range.Area Code",
        "Default Site.Telephony Info.Toll Info.*.Number Range.Match Type",
        "Default Site.Telephony Info.Toll Info.*.Number Range.Starts With",
        "Default Site.Telephony Info.Toll Info.*.Number Range.From",
        "Default Site.Telephony Info.Toll Info.*.Number Range.To",
        "Default Site.Telephony Info.Toll Info.*.Toll Free",
        "Default Site.Telephony Info.Paging Info",
        "Default Site.Telephony Info.Paging Info.Pager Number Length",
        "Default Site.Telephony Info.Paging Info.Outside Page Setup",
        "Default Site.Telephony Info.Paging Info.Inside Page Setup",
        "Default Site.Telephony Info.Paging Info.Outside Page Setup for DialIn",
        "Default Site.Telephony Info.Paging Info.Inside Page Setup for DialIn",
        "Default Site.Telephony Info.DID Info",
        "Default Site.Telephony Info.DID Info.*",
        "Default Site.Telephony Info.DID Info.*.Number Range",
        "Default Site.Telephony Info.DID Info.*.Number Range.Prefix",
        "Default Site.Telephony Info.DID Info.*.Number Range.Match Type",
        "Default Site.Telephony Info.DID Info.*.Number Range.Starts With",
        "Default Site.Telephony Info.DID Info.*.Number Range.From",
        "Default Site.Telephony Info.DID Info.*.Number Range.To",
        "Default Site.Telephony Info.DID Info.*.Prefix",
        "Default Site.Telephony Info.Dynamic Phone Info",
        "Default Site.Telephony Info.Dynamic Phone Info.Enabled",
        "Default Site.Telephony Info.Dynamic Phone Info.First",
        "Default Site.Telephony Info.Dynamic Phone Info.Last",
        "Default Site.Telephony Info.Dynamic Phone Info.Last Allocated",
        "Default Site.Telephony Info.Dynamic Phone Info.Lifetime",
        "Default Site.Telephony Info.Dynamic Phone Info.Hours",
        "Default Site.Telephony Info.Shared Server Info",
        "Default Site.Telephony Info.Shared Server Info.*",
        "Default Site.Telephony Info.Shared Server Info.*.Site",
        "Default Site.Telephony Info.Shared Server Info.*.System Phone Number",
        "Default Site.Telephony Info.Shared Server Info.*.First Reserved Line No",
        "Default Site.Telephony Info.Shared Server Info.*.Reserved Line Count",
        "Default Site.Telephony Info.Shared Server Info.*.Extension Prefix",
        "Default Site.Telephony Info.Call Signaling Addr",
        "Default Site.Telephony Info.Cisco Info",
        "Default Site.Telephony Info.Cisco Info.Enabled",
        "Default Site.Telephony Info.Cisco Info.Extension Mobility Enabled",
        "Default Site.Telephony Info.Cisco Info.Phone",
        "Default Site.Telephony Info.Cisco Info.First Line",
        "Default Site.Telephony Info.Cisco Info.Last Line",
        "Default Site.Telephony Info.Cisco Info.IP Address",
        "Default Site.Telephony Info.Cisco Info.User Name"
    };
    /**
     * Set form returned by getPropertyKeySet and used to filter getSystemProperties.
     */
    static final private StringSet ssKeys = new StringSet(saKeys);

    /**
     * Keys checked by updateSystemProperties. Entries such as "Mail Info.Password" and "Default
     * Site.Telephony Info.Cisco Info.Password" appear only here. For the same initialization-order
     * reason as saKeys, it must stay above ssKeysForUpdate.
     */
    static final private String[] saKeysForUpdate = new String[]
    {
        "Self Register",
        "Badge Log In",
        "Voice Prints Enabled",
        "Auto Record Voice Prints",
        "Dictation Enabled",
        "Block all VMI Messages in DND",
        "Block non-urgent VMI Messages in DND",
        "VMP Enabled",
        "Company",
        "Admin Password",
        "Days To Keep Messages",
        "Time To Sweep",
        "Override Info",
        "OverrideInfo.Verbal Call Announcement",
        "OverrideInfo.Verbal Genie Greeting",
        "OverrideInfo.Tonal Genie Greeting",
        "OverrideInfo.Auto Answer",
        "OverrideInfo.Auto Who Called",
        "OverrideInfo.Out Of Range Alert",
        "OverrideInfo.Low Battery Alert",
        "OverrideInfo.Auto Logout",
        "OverrideInfo.AP Tour",
        "OverrideInfo.Lost Badge Finder",
        "OverrideInfo.VMessage Alert",
        "OverrideInfo.TMessage Alert",
        "OverrideInfo.Disable Alerts In DND",
        "OverrideInfo.Play Older Messages First",
        "OverrideInfo.Timestamp Played Messages",
        "OverrideInfo.Fast Call Setup",
        "OverrideInfo.VMessage Reminder",
        "OverrideInfo.TMessage Reminder",
        "OverrideInfo.DND Reminder",
        "OverrideInfo.Enable Pages",
        "OverrideInfo.Announce Through Speaker",
        "OverrideInfo.Press Button To Accept Call",
        "OverrideInfo.Announce Group Calls",
        "OverrideInfo.Block Voice Messages",
        "OverrideInfo.Enable Genie Access From Phone",
        "OverrideInfo.Ring Tone",
        "OverrideInfo.Genie Persona",
        "OverrideInfo.Override Opt Verbal Call Announcement",
        "OverrideInfo.Override Opt Verbal Genie Greeting",
        "OverrideInfo.Override Opt Tonal Genie Greeting",
        "OverrideInfo.Override Opt Auto Answer",
        "OverrideInfo.Override Opt Auto Who Called",
        "OverrideInfo.Override Opt Out Of Range Alert",
        "OverrideInfo.Override Opt Low Battery Alert",
        "OverrideInfo.Override Opt Auto Logout",
        "OverrideInfo.Override Opt AP Tour",
        "OverrideInfo.Override Opt Lost Badge Finder",
        "OverrideInfo.Override Opt VMessage Alert",
        "OverrideInfo.Override Opt TMessage Alert",
        "OverrideInfo.Override Opt Disable Alerts In DND",
        "OverrideInfo.Override Opt Play Older Messages First",
        "OverrideInfo.Override Opt Timestamp Played Messages",
        "OverrideInfo.Override Opt Fast Call Setup",
        "OverrideInfo.Override Opt VMessage Reminder",
        "OverrideInfo.Override Opt TMessage Reminder",
        "OverrideInfo.Override Opt DND Reminder",
        "OverrideInfo.Override Opt Enable Pages",
        "OverrideInfo.Override Opt Announce Through Speaker",
        "OverrideInfo.Override Opt Press Button To Accept Call",
        "OverrideInfo.Override Opt Announce Group Calls",
        "OverrideInfo.Override Opt Block Voice Messages",
        "OverrideInfo.Override Opt Enable Genie Access From Phone",
        "OverrideInfo.Override Opt Ring Tone",
        "OverrideInfo.Override Opt Genie Persona",
        "Mail Info",
        "Mail Info.Server Type",
        "Mail Info.Host",
        "Mail Info.User Name",
        "Mail Info.Password",
        "Mail Info.SMTP Host",
        "Mail Info.SMTP User Name",
        "Mail Info.SMTP Password",
        "Mail Info.SMTP Authentication",
        "Mail Info.Mail Check Interval",
        "Mail Info.Default Recipient",
        "Mail Info.Domain Name",
        "Backup Info",
        "Backup Info.Auto Backup Enabled",
        "Backup Info.Auto Backup Frequency",
        "Backup Info.Auto Backup Time",
        "Backup Info.Max Backup Files",
        "Logging Info",
        "LoggingInfo.Auto Mail Enabled",
        "LoggingInfo.Auto Mail Only On Restart",
        "LoggingInfo.Auto Mail Recipient 1",
        "LoggingInfo.Auto Mail Recipient 2",
        "Department Info",
        "Department Info.Rec First Name and Department",
        "Department Info.Rec Full Name and Department",
        "Freq Dept Info",
        "Freq Dept Info.Frequent Dept Preference Enabled",
        "Freq Dept Info.Frequent Dept Adaptation Enabled",
        "Cluster Info",
        "Cluster Info.Cluster Enabled",
        "Cluster Info.Cluster Members",
        "Cluster Info.Cluster Members.*",
        "Cluster Info.Cluster Members.*.Host",
        "Cluster Info.Cluster Members.*.Description",
        "Report Server Info",
        "Report Server Info.Report Server IP Address",
        "Device Info",
        "Auto Logout Info",
        "Auto Logout Info.Auto Logout Enabled",
        "Auto Logout Info.Auto Logout Period",
        "Application Info",
        "Application Info.Application Server IP Address",
        "HandOff Info",
        "HandOff Info.HandOff Enabled",
        "HandOff Info.HandOff Customer ID",
        "HandOff Info.HandOff Server Phone",
        "HandOff Info.HandOff Server IP Addr",
        "Default User",
        "Default User.Password",
        "Default User.Phone Password",
        "Default User.Verbal Call Announcement",
        "Default User.Verbal Genie Greeting",
        "Default User.Tonal Genie Greeting",
        "Default User.Auto Answer",
        "Default User.Auto Who Called",
        "Default User.Out Of Range Alert",
        "Default User.Low Battery Alert",
        "Default User.Auto Logout",
        "Default User.VMessage Alert",
        "Default User.TMessage Alert",
        "Default User.Disable Alerts In DND",
        "Default User.Play Older Messages First",
        "Default User.Timestamp Played Messages",
        "Default User.Fast Call Setup",
        "Default User.VMessage Reminder",
        "Default User.TMessage Reminder",
        "Default User.DND Reminder",
        "Default User.Enable Pages",
        "Default User.Announce Through Speaker",
        "Default User.Ring Tone",
        "Default User.Genie Persona",
        "Default Site",
        "Default Site.Telephony Info",
        "Default Site.Telephony Info.Telephony Enabled",
        "Default Site.Telephony Info.Telephony Interface Type",
        "Default Site.Telephony Info.Telephony # of Lines",
        "Default Site.Telephony Info.Telephony Protocol",
        "Default Site.Telephony Info.Telephony ISDN Protocol",
        "Default Site.Telephony Info.Telephony Framing",
        "Default Site.Telephony Info.Telephony Line Code",
        "Default Site.Telephony Info.Area Code",
        "Default Site.Telephony Info.Local Access",
        "Default Site.Telephony Info.Long Distance Access",
        "Default Site.Telephony Info.System Phone Number",
        "Default Site.Telephony Info.User Access Phone Number",
        "Default Site.Telephony Info.Voice Mail Access",
        "Default Site.Telephony Info.Seven Digit Dialing",
        "Default Site.Telephony Info.PIN Setup",
        "Default Site.Telephony Info.Default PIN",
        "Default Site.Telephony Info.Telephony Extension Length",
        "Default Site.Telephony Info.Access Code Info",
        "Default Site.Telephony Info.Access Code Info.*",
        "Default Site.Telephony Info.Access Code Info.*.Number Range",
        "Default Site.Telephony Info.Access Code Info.*.Number Range.Area Code",
        "Default Site.Telephony Info.Access Code Info.*.Number Range.Match Type",
        "Default Site.Telephony Info.Access Code Info.*.Number Range.Starts With",
        "Default Site.Telephony Info.Access Code Info.*.Number Range.From",
        "Default Site.Telephony Info.Access Code Info.*.Number Range.To",
        "Default Site.Telephony Info.Access Code Info.*.Access Code",
        "Default Site.Telephony Info.Toll Info",
        "Default Site.Telephony Info.Toll Info.*",
        "Default Site.Telephony Info.Toll Info.*.Number Range",
        "Default Site.Telephony Info.Toll Info.*.Number Range.Area Code",
        "Default Site.Telephony Info.Toll Info.*.Number Range.Match Type",
        "Default Site.Telephony Info.Toll Info.*.Number Range.Starts With",
        "Default Site.Telephony Info.Toll Info.*.Number Range.From",
        "Default Site.Telephony Info.Toll Info.*.Number Range.To",
        "Default Site.Telephony Info.Toll Info.*.Toll Free",
        "Default Site.Telephony Info.Paging Info",
        "Default Site.Telephony Info.Paging Info.Pager Number Length",
        "Default Site.Telephony Info.Paging Info.Outside Page Setup",
        "Default Site.Telephony Info.Paging Info.Inside Page Setup",
        "Default Site.Telephony Info.Paging Info.Outside Page Setup for DialIn",
        "Default Site.Telephony Info.Paging Info.Inside Page Setup for DialIn",
        "Default Site.Telephony Info.DID Info",
        "Default Site.Telephony Info.DID Info.*",
        "Default Site.Telephony Info.DID Info.*.Number Range",
        "Default Site.Telephony Info.DID Info.*.Number Range.Prefix",
        "Default Site.Telephony Info.DID Info.*.Number Range.Match Type",
        "Default Site.Telephony Info.DID Info.*.Number Range.Starts With",
        "Default Site.Telephony Info.DID Info.*.Number Range.From",
        "Default Site.Telephony Info.DID Info.*.Number Range.To",
        "Default Site.Telephony Info.DID Info.*.Prefix",
        "Default Site.Telephony Info.Dynamic Phone Info",
        "Default Site.Telephony Info.Dynamic Phone Info.Enabled",
        "Default Site.Telephony Info.Dynamic Phone Info.First",
        "Default Site.Telephony Info.Dynamic Phone Info.Last",
        "Default Site.Telephony Info.Dynamic Phone Info.Lifetime",
        "Default Site.Telephony Info.Dynamic Phone Info.Hours",
        "Default Site.Telephony Info.Shared Server Info",
        "Default Site.Telephony Info.Shared Server Info.*",
        "Default Site.Telephony Info.Shared Server Info.*.Site",
        "Default Site.Telephony Info.Shared Server Info.*.System Phone Number",
        "Default Site.Telephony Info.Shared Server Info.*.First Reserved Line No",
        "Default Site.Telephony Info.Shared Server Info.*.Reserved Line Count",
        "Default Site.Telephony Info.Shared Server Info.*.Extension Prefix",
        "Default Site.Telephony Info.Call Signaling Addr",
        "Default Site.Telephony Info.Cisco Info",
        "Default Site.Telephony Info.Cisco Info.Enabled",
        "Default Site.Telephony Info.Cisco Info.Extension Mobility Enabled",
        "Default Site.Telephony Info.Cisco Info.Phone",
        "Default Site.Telephony Info.Cisco Info.First Line",
        "Default Site.Telephony Info.Cisco Info.Last Line",
        "Default Site.Telephony Info.Cisco Info.IP Address",
        "Default Site.Telephony Info.Cisco Info.User Name",
        "Default Site.Telephony Info.Cisco Info.Password"
    };
    static final private StringSet ssKeysForUpdate = new StringSet(
        saKeysForUpdate);

    /**
     * "SMTP Password" is the last level of "Mail Info.SMTP Password" in both key tables, not a
     * full path.
     */
    static final private String[] saEncryptedKeys = new String[]
    {
        "SMTP Password"
    };
    static final private StringSet ssEncryptedKeys = new StringSet(
        saEncryptedKeys);

    static final private String[] saFingerPrintKeys = new String[]
    {
        "Admin Password",
        "Password"
    };
    static final private StringSet ssFingerPrintKeys = new StringSet(
        saFingerPrintKeys);

    static final private String[] saRequiredFingerPrintKeys = new String[]
    {
        "Admin Password"
    };
    static final private StringSet ssRequiredFingerPrintKeys = new StringSet(
        saRequiredFingerPrintKeys);

    static final private String[] saPhoneFingerPrintKeys = new String[]
    {
        "Phone Password"
    };
    static final private StringSet ssPhoneFingerPrintKeys = new StringSet(
        saPhoneFingerPrintKeys);

    /**
     * Live connection; null before open, after close and after a failed open.
     */
    private ConsoleStream cs;
    /**
     * Shared by every stream call of the current session; error() reads each call's failure
     * details back from it.
     */
    private ErrorInfo ei;
    /**
     * Set only by getServerLicenseInfo; null until the first successful fetch.
     */
    private LicenseInfo li;
}
