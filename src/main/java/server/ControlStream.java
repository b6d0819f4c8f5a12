package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The control protocol spoken on the server controller's TCP port.  The
 * server (ServerStream), the controller's end of each connection
 * (ControllerStream) and every client (ConsoleStream, ControlPanelStream,
 * LauncherStream, ClusterStream) exchange the signals nested here.
 *
 * Requests from a client to the server are ServerSignals: the controller
 * checks them and relays them to the server.  Replies and notifications
 * from the server are ClientSignals: the controller relays them to the
 * client whose session number they carry.  The other signals are meant
 * for the controller itself, or are sent by it.  Each signal calls its
 * handler on the stream that receives it; the handlers here do nothing,
 * and each stream overrides those it needs.
 */
public abstract class ControlStream extends TCPSignalStream
{
    public static final int siStartSession                    = 1;
    public static final int siSetSessionNo                    = 2;
    public static final int siStartServer                     = 3;
    public static final int siStartServerStandalone           = 4;
    public static final int siStopServer                      = 5;
    public static final int siEmpty                           = 6;
    public static final int siRestore                         = 7;
    public static final int siSetLoginName                    = 8;
    public static final int siGetStartTime                    = 9;
    public static final int siSetStartTime                    = 10;
    public static final int siStateChange                     = 11;
    public static final int siSetClusterMode                  = 12;
    public static final int siServerStarted                   = 13;
    public static final int siHeartbeat                       = 14;
    public static final int siUpdateClusterMode               = 15;
    public static final int siSetErrorMessage                 = 16;
    public static final int siSetLoginInfo                    = 17;
    public static final int siShutDown                        = 18;
    public static final int siRemoveSyncSession               = 19;
    public static final int siAck                             = 20;
    public static final int siAddDeviceStatusChoice           = 21;
    public static final int siAddMember                       = 22;
    public static final int siBackup                          = 23;
    public static final int siChangeSite                      = 24;
    public static final int siChangeSiteSelected              = 25;
    public static final int siChangeTextMessageStatus         = 26;
    public static final int siCheckAdminCredentials           = 27;
    public static final int siCheckPageableResult             = 28;
    public static final int siCheckUserCredentials            = 29;
    public static final int siCiscoKeyPress                   = 30;
    public static final int siCiscoResponse                   = 31;
    public static final int siClearDeptCallInfo               = 32;
    public static final int siClearDeptCallInfoForSite        = 33;
    public static final int siCreateEntity                    = 34;
    public static final int siCreateEntityFromKVSet           = 35;
    public static final int siDataCheck                       = 36;
    public static final int siExpandUsers                     = 37;
    public static final int siGetAppLicense                   = 38;
    public static final int siGetBackupFileInfo               = 39;
    public static final int siGetBadgeStatusForMACAddr        = 40;
    public static final int siGetBadgeStatusSet               = 41;
    public static final int siGetCallCounts                   = 42;
    public static final int siGetChatRoomUsers                = 43;
    public static final int siGetCiscoDisplayText             = 44;
    public static final int siGetCiscoLoginStatus             = 45;
    public static final int siGetCiscoUserWithDeviceName      = 46;
    public static final int siGetClusterStatusAll             = 47;
    public static final int siGetCostCentersForUser           = 48;
    public static final int siGetCountNames                   = 49;
    public static final int siGetDepartments                  = 50;
    public static final int siGetDepartmentsForUser           = 51;
    public static final int siGetDevicesWithLabel             = 52;
    public static final int siGetDevicesWithSerialNo          = 53;
    public static final int siGetDisplayLevel                 = 54;
    public static final int siGetEntityData                   = 55;
    public static final int siGetFileChunk                    = 56;
    public static final int siGetFreqDeptInfoSet              = 57;
    public static final int siGetGroupStatus                  = 58;
    public static final int siGetGroupStatusOverview          = 59;
    public static final int siGetGroupsWithDeviceManager      = 60;
    public static final int siGetGroupsWithManager            = 61;
    public static final int siGetGroupsWithMember             = 62;
    public static final int siGetGroupsWithUser               = 63;
    public static final int siGetLicenseInfo                  = 64;
    public static final int siGetLocaleInfo                   = 65;
    public static final int siGetMasterHostName               = 66;
    public static final int siGetMembers                      = 67;
    public static final int siGetNameInfo                     = 68;
    public static final int siGetNameInfoSubset               = 69;
    public static final int siGetNextTrans                    = 70;
    public static final int siGetPBXSite                      = 71;
    public static final int siGetPermissions                  = 72;
    public static final int siGetPersonaInfo                  = 73;
    public static final int siGetRemoteCountPartitions        = 74;
    public static final int siGetRemoteEntityInfo             = 75;
    public static final int siGetRemoteEntityNames            = 76;
    public static final int siGetRemoteFileChunk              = 77;
    public static final int siGetRemoteSystemInfo             = 78;
    public static final int siGetReportLogFileInfo            = 79;
    public static final int siGetRingTones                    = 80;
    public static final int siGetSubgroups                    = 81;
    public static final int siGetSystemInfo                   = 82;
    public static final int siGetTelStatusSet                 = 83;
    public static final int siGetTextMessageResponses         = 84;
    public static final int siGetTextMessages                 = 85;
    public static final int siGetUserDataForLoginName         = 86;
    public static final int siGetUserDataForMACAddr           = 87;
    public static final int siGetUserPermissions              = 88;
    public static final int siGetUserWithIPAddr               = 89;
    public static final int siGetVersionInfo                  = 90;
    public static final int siHandOffSessionInfoResult        = 91;
    public static final int siLoadCallCounts                  = 92;
    public static final int siLoadData                        = 93;
    public static final int siLoginAdmin                      = 94;
    public static final int siLoginUser                       = 95;
    public static final int siProcessHandOffRequest           = 96;
    public static final int siReadApplicationData             = 97;
    public static final int siRecognizeUtterance              = 98;
    public static final int siRegisterAlertClient             = 99;
    public static final int siRegisterHandOffServer           = 100;
    public static final int siRegisterIPListener              = 101;
    public static final int siRegisterMessageListener         = 102;
    public static final int siRegisterPageGateway             = 103;
    public static final int siRemoveDeviceStatusChoice        = 104;
    public static final int siRemoveEntity                    = 105;
    public static final int siRemoveMember                    = 106;
    public static final int siRenameDeviceStatusChoice        = 107;
    public static final int siSendAlert                       = 108;
    public static final int siSendCiscoXSICommand             = 109;
    public static final int siSendPageResult                  = 110;
    public static final int siSendTextMessage                 = 111;
    public static final int siSendTextMessageResponse         = 112;
    public static final int siSetGroups                       = 113;
    public static final int siSetupContactCall                = 114;
    public static final int siSetupThirdPartyCall             = 115;
    public static final int siSplitBrain                      = 116;
    public static final int siStartDChannelTrace              = 117;
    public static final int siStartSyncSession                = 118;
    public static final int siUnloadData                      = 119;
    public static final int siUnregisterIPListener            = 120;
    public static final int siUnregisterMessageListener       = 121;
    public static final int siUpdateChatRoomUsers             = 122;
    public static final int siUpdateDepartments               = 123;
    public static final int siUpdateDisplayLevel              = 124;
    public static final int siUpdateEntity                    = 125;
    public static final int siUpdateEntityFromKVSet           = 126;
    public static final int siUpdateMembers                   = 127;
    public static final int siUpdateSystemInfo                = 128;
    public static final int siUploadBadgeLogs                 = 129;
    public static final int siWriteAppCertificateFile         = 130;
    public static final int siWriteApplicationData            = 131;
    public static final int siCheckPageable                   = 132;
    public static final int siNotifyAlertAck                  = 133;
    public static final int siNotifyAlertResponse             = 134;
    public static final int siNotifyChangeTextMessageStatus   = 135;
    public static final int siNotifyConnectedAndLoggedIn      = 136;
    public static final int siNotifyConnectedAndLoggedOut     = 137;
    public static final int siNotifyDeleteTextMessage         = 138;
    public static final int siNotifyDisconnected              = 139;
    public static final int siNotifyHandOffSessionInfo        = 140;
    public static final int siNotifyIncomingTextMessage       = 141;
    public static final int siNotifyLogin                     = 142;
    public static final int siNotifySRTResult                 = 143;
    public static final int siReportStatus                    = 144;
    public static final int siSendPage                        = 145;
    public static final int siSetAlertResultSet               = 146;
    public static final int siSetBackupFileInfo               = 147;
    public static final int siSetBadgeStatus                  = 148;
    public static final int siSetBadgeStatusSet               = 149;
    public static final int siSetCallCounts                   = 150;
    public static final int siSetChatRoomUsers                = 151;
    public static final int siSetCiscoDisplayText             = 152;
    public static final int siSetCiscoLoginStatus             = 153;
    public static final int siSetCiscoUserWithDeviceName      = 154;
    public static final int siSetClusterStatusAll             = 155;
    public static final int siSetCostCenters                  = 156;
    public static final int siSetCountNames                   = 157;
    public static final int siSetDepartments                  = 158;
    public static final int siSetDeviceNames                  = 159;
    public static final int siSetDisplayLevel                 = 160;
    public static final int siSetEntityData                   = 161;
    public static final int siSetExpandedUsers                = 162;
    public static final int siSetFileChunk                    = 163;
    public static final int siSetFreqDeptInfoSet              = 164;
    public static final int siSetGroupStatus                  = 165;
    public static final int siSetGroupStatusOverview          = 166;
    public static final int siSetGroupsWithDeviceManager      = 167;
    public static final int siSetGroupsWithManager            = 168;
    public static final int siSetGroupsWithMember             = 169;
    public static final int siSetLicenseInfo                  = 170;
    public static final int siSetListener                     = 171;
    public static final int siSetLocaleInfo                   = 172;
    public static final int siSetMasterHostName               = 173;
    public static final int siSetMembers                      = 174;
    public static final int siSetNameInfo                     = 175;
    public static final int siSetNextTrans                    = 176;
    public static final int siSetPBXSite                      = 177;
    public static final int siSetPermissions                  = 178;
    public static final int siSetPersonaInfo                  = 179;
    public static final int siSetRemoteCountPartitions        = 180;
    public static final int siSetRemoteEntityInfo             = 181;
    public static final int siSetRemoteEntityNames            = 182;
    public static final int siSetRemoteFileChunk              = 183;
    public static final int siSetRemoteSystemInfo             = 184;
    public static final int siSetReportLogFileInfo            = 185;
    public static final int siSetRingTones                    = 186;
    public static final int siSetSiteInfoAll                  = 187;
    public static final int siSetSubgroups                    = 188;
    public static final int siSetSystemInfo                   = 189;
    public static final int siSetTelStatusSet                 = 190;
    public static final int siSetTextMessageResponses         = 191;
    public static final int siSetTextMessages                 = 192;
    public static final int siSetUserPermissions              = 193;
    public static final int siSetUserWithIPAddr               = 194;
    public static final int siSetVSet                         = 195;
    public static final int siSetVersionInfo                  = 196;
    public static final int siSetWarnings                     = 197;
    public static final int siUpdateNameInfo                  = 198;

    public static final String[] sNames = {
        "None", "StartSession", "SetSessionNo", "StartServer", "StartServerStandalone",
        "StopServer", "Empty", "Restore", "SetLoginName", "GetStartTime", "SetStartTime",
        "StateChange", "SetClusterMode", "ServerStarted", "Heartbeat", "UpdateClusterMode",
        "SetErrorMessage", "SetLoginInfo", "ShutDown", "RemoveSyncSession", "Ack",
        "AddDeviceStatusChoice", "AddMember", "Backup", "ChangeSite", "ChangeSiteSelected",
        "ChangeTextMessageStatus", "CheckAdminCredentials", "CheckPageableResult",
        "CheckUserCredentials", "CiscoKeyPress", "CiscoResponse", "ClearDeptCallInfo",
        "ClearDeptCallInfoForSite", "CreateEntity", "CreateEntityFromKVSet", "DataCheck",
        "ExpandUsers", "GetAppLicense", "GetBackupFileInfo", "GetBadgeStatusForMACAddr",
        "GetBadgeStatusSet", "GetCallCounts", "GetChatRoomUsers", "GetCiscoDisplayText",
        "GetCiscoLoginStatus", "GetCiscoUserWithDeviceName", "GetClusterStatusAll",
        "GetCostCentersForUser", "GetCountNames", "GetDepartments", "GetDepartmentsForUser",
        "GetDevicesWithLabel", "GetDevicesWithSerialNo", "GetDisplayLevel", "GetEntityData",
        "GetFileChunk", "GetFreqDeptInfoSet", "GetGroupStatus", "GetGroupStatusOverview",
        "GetGroupsWithDeviceManager", "GetGroupsWithManager", "GetGroupsWithMember",
        "GetGroupsWithUser", "GetLicenseInfo", "GetLocaleInfo", "GetMasterHostName", "GetMembers",
        "GetNameInfo", "GetNameInfoSubset", "GetNextTrans", "GetPBXSite", "GetPermissions",
        "GetPersonaInfo", "GetRemoteCountPartitions", "GetRemoteEntityInfo", "GetRemoteEntityNames",
        "GetRemoteFileChunk", "GetRemoteSystemInfo", "GetReportLogFileInfo", "GetRingTones",
        "GetSubgroups", "GetSystemInfo", "GetTelStatusSet", "GetTextMessageResponses",
        "GetTextMessages", "GetUserDataForLoginName", "GetUserDataForMACAddr", "GetUserPermissions",
        "GetUserWithIPAddr", "GetVersionInfo", "HandOffSessionInfoResult", "LoadCallCounts",
        "LoadData", "LoginAdmin", "LoginUser", "ProcessHandOffRequest", "ReadApplicationData",
        "RecognizeUtterance", "RegisterAlertClient", "RegisterHandOffServer", "RegisterIPListener",
        "RegisterMessageListener", "RegisterPageGateway", "RemoveDeviceStatusChoice",
        "RemoveEntity", "RemoveMember", "RenameDeviceStatusChoice", "SendAlert",
        "SendCiscoXSICommand", "SendPageResult", "SendTextMessage", "SendTextMessageResponse",
        "SetGroups", "SetupContactCall", "SetupThirdPartyCall", "SplitBrain", "StartDChannelTrace",
        "StartSyncSession", "UnloadData", "UnregisterIPListener", "UnregisterMessageListener",
        "UpdateChatRoomUsers", "UpdateDepartments", "UpdateDisplayLevel", "UpdateEntity",
        "UpdateEntityFromKVSet", "UpdateMembers", "UpdateSystemInfo", "UploadBadgeLogs",
        "WriteAppCertificateFile", "WriteApplicationData", "CheckPageable", "NotifyAlertAck",
        "NotifyAlertResponse", "NotifyChangeTextMessageStatus", "NotifyConnectedAndLoggedIn",
        "NotifyConnectedAndLoggedOut", "NotifyDeleteTextMessage", "NotifyDisconnected",
        "NotifyHandOffSessionInfo", "NotifyIncomingTextMessage", "NotifyLogin", "NotifySRTResult",
        "ReportStatus", "SendPage", "SetAlertResultSet", "SetBackupFileInfo", "SetBadgeStatus",
        "SetBadgeStatusSet", "SetCallCounts", "SetChatRoomUsers", "SetCiscoDisplayText",
        "SetCiscoLoginStatus", "SetCiscoUserWithDeviceName", "SetClusterStatusAll",
        "SetCostCenters", "SetCountNames", "SetDepartments", "SetDeviceNames", "SetDisplayLevel",
        "SetEntityData", "SetExpandedUsers", "SetFileChunk", "SetFreqDeptInfoSet", "SetGroupStatus",
        "SetGroupStatusOverview", "SetGroupsWithDeviceManager", "SetGroupsWithManager",
        "SetGroupsWithMember", "SetLicenseInfo", "SetListener", "SetLocaleInfo",
        "SetMasterHostName", "SetMembers", "SetNameInfo", "SetNextTrans", "SetPBXSite",
        "SetPermissions", "SetPersonaInfo", "SetRemoteCountPartitions", "SetRemoteEntityInfo",
        "SetRemoteEntityNames", "SetRemoteFileChunk", "SetRemoteSystemInfo", "SetReportLogFileInfo",
        "SetRingTones", "SetSiteInfoAll", "SetSubgroups", "SetSystemInfo", "SetTelStatusSet",
        "SetTextMessageResponses", "SetTextMessages", "SetUserPermissions", "SetUserWithIPAddr",
        "SetVSet", "SetVersionInfo", "SetWarnings", "UpdateNameInfo"
    };

    private static final String[] saLoadTypes = {
        "Users", "Groups", "Group Members", "Locations", "Devices", "Addresses", "Access Points", "Sites"
    };

    public ControlStream(String sName)
    {
        super(sName);
    }

    // Every process talks to the server controller on this port.
    //
    public int getPortNo()
    {
        return new ServerConfig().getControlListeningPortNo();
    }

    protected Signal readSignal(DataInputStream is) throws IOException
    {
        return ControlSignal.read(is);
    }

    // Returns the text for a result code carried by an Ack.
    //
    public static String getErrorMessage(int iResultCode)
    {
        switch (iResultCode)
        {
            case 0:
                return "";
            case 4:
                return Text.get("T.User already exists");
            case 5:
                return Text.get("T.No such user");
            case 6:
                return Text.get("T.Invalid password");
            case 7:
                return Text.get("T.No such group");
            case 8:
                return Text.get("T.A group cannot be a member of itself");
            case 9:
                return Text.get("T.No such location");
            case 10:
                return Text.get("T.Group already exists");
            case 11:
                return Text.get("T.License limit exceeded");
            case 12:
                return Text.get("T.Location already exists");
            case 14:
                return Text.get("T.Administrator permission required");
            case 17:
                return Text.get("T.Login license limit exceeded");
            case 18:
                return Text.get("T.Site already exists");
            case 19:
                return Text.get("T.No such site");
            case 21:
                return Text.get("T.Not authenticated");
            case 22:
                return Text.get("T.No active server");
            case 23:
                return Text.get("T.Not connected to the server");
            case 24:
                return Text.get("T.No such name");
            case 25:
                return Text.get("T.Invalid MAC address");
            case 26:
                return Text.get("T.Invalid data file");
            case 27:
                return Text.get("T.The members of this group cannot be changed explicitly");
            case 28:
                return Text.get("T.Invalid value");
            case 29:
                return Text.get("T.Invalid application name or certificate");
            case 30:
                return Text.get("T.Could not create the certificate");
            case 31:
                return Text.get("T.This server is not a member of the cluster");
            case 32:
                return Text.get("T.File error");
            case 33:
                return Text.get("T.Device already exists");
            case 34:
                return Text.get("T.No such device");
            case 35:
                return Text.get("T.Could not write the application file");
            case 36:
                return Text.get("T.Phone access license limit exceeded");
            case 37:
                return Text.get("T.Could not load dictation");
            case 39:
                return Text.get("T.No sync transaction available");
            case 40:
                return Text.get("T.No such department");
            case 41:
                return Text.get("T.The operation failed");
            case 44:
                return Text.get("T.The device request failed");
            default:
                return Text.format("T.Error %1", String.valueOf(iResultCode));
        }
    }

    // Returns the name of a LoadData/UnloadData type, for the audit log.
    //
    public static String getLoadTypeString(int iLoadType)
    {
        return saLoadTypes[iLoadType];
    }

    // Strings may be null (a stream does not always know its login), so
    // each one is preceded by a flag.
    //
    private static void writeString(DataOutputStream s, String sValue) throws IOException
    {
        s.writeBoolean(sValue != null);
        if (sValue != null)
        {
            s.writeUTF(sValue);
        }
    }

    private static String readString(DataInputStream s) throws IOException
    {
        if (s.readBoolean())
        {
            return s.readUTF();
        }
        return null;
    }

    private static void writeInts(DataOutputStream s, int[] ia) throws IOException
    {
        s.writeInt(ia.length);
        for (int i = 0; i < ia.length; i++)
        {
            s.writeInt(ia[i]);
        }
    }

    private static int[] readInts(DataInputStream s) throws IOException
    {
        int[] ia = new int[s.readInt()];
        for (int i = 0; i < ia.length; i++)
        {
            ia[i] = s.readInt();
        }
        return ia;
    }

    // Relay hooks.  A request or a reply runs its own handler by default;
    // the controller overrides these to pass the signal on instead.
    //
    protected void handleServerSignal(ServerSignal si)
    {
        si.handle(this);
    }

    protected void handleClientSignal(ClientSignal si)
    {
        si.handle(this);
    }

    // Client hooks, called once the new server state or cluster mode is known.
    //
    protected void handleServerStateChange(int iState)
    {
    }

    protected void handleClusterModeChange(int iClusterMode)
    {
    }

    // Handlers of the controller-level signals.
    //
    protected void handleStartSession()
    {
    }

    protected void handleSetSessionNo(int iSession, int iState, int iClusterMode, long iTimestamp)
    {
    }

    protected void handleStartServer(String sLogin)
    {
    }

    protected void handleStartServerStandalone(String sLogin)
    {
    }

    protected void handleStopServer(String sLogin, int iExitCode, int iReasonCode)
    {
    }

    protected void handleEmpty(String sLogin)
    {
    }

    protected void handleRestore(String sLogin, String sFileName)
    {
    }

    protected void handleSetLoginName(int iSession, String sLogin)
    {
    }

    protected void handleGetStartTime(int iSession, String sLogin)
    {
    }

    protected void handleSetStartTime(long iStartTime)
    {
    }

    protected void handleStateChange(int iState)
    {
    }

    protected void handleSetClusterMode(int iClusterMode)
    {
    }

    protected void handleServerStarted()
    {
    }

    protected void handleHeartbeat()
    {
    }

    protected void handleUpdateClusterMode(int iClusterMode)
    {
    }

    protected void handleSetErrorMessage(String sError)
    {
    }

    protected void handleSetLoginInfo(int iSession, String sLogin, String sIPAddr,
                                      boolean bAuthenticated)
    {
    }

    protected void handleShutDown(int iSession, String sLogin, int iExitCode, int iReason)
    {
    }

    protected void handleRemoveSyncSession(int iSession)
    {
    }

    // Handlers of the client requests, run by the server.
    //
    protected void handleAddDeviceStatusChoice(int iSession, String sLogin, String sStatus,
                                               String sDescription)
    {
    }

    protected void handleAddMember(int iSession, String sLogin, String sGroupName,
                                   String sMemberName)
    {
    }

    protected void handleBackup(int iSession, String sLogin)
    {
    }

    protected void handleChangeSite(int iSession, String sLogin, String sSiteOld, String sSiteNew)
    {
    }

    protected void handleChangeSiteSelected(int iSession, String sLogin, StringSet ssNames,
                                            String sSite)
    {
    }

    protected void handleChangeTextMessageStatus(int iSession, String sLogin, String sUserName,
                                                 int iSeqNo, int iStatus, boolean bAdd)
    {
    }

    protected void handleCheckAdminCredentials(int iSession, String sLogin, String sLoginID,
                                               String sPassword, long iTimestamp, String sAppName,
                                               String sFileName)
    {
    }

    protected void handleCheckPageableResult(int iSession, String sLogin, String sName,
                                             boolean bPageable)
    {
    }

    protected void handleCheckUserCredentials(int iSession, String sLogin, String sLoginID,
                                              String sPassword, long iTimestamp)
    {
    }

    protected void handleCiscoKeyPress(int iSession, String sLogin, String sDeviceName,
                                       int iTouchCode)
    {
    }

    protected void handleCiscoResponse(int iSession, String sLogin, String sDeviceName,
                                       String sResponse)
    {
    }

    protected void handleClearDeptCallInfo(int iSession, String sLogin, String sDeptName)
    {
    }

    protected void handleClearDeptCallInfoForSite(int iSession, String sLogin, String sSiteName)
    {
    }

    protected void handleCreateEntity(int iSession, String sLogin, EntityData ed)
    {
    }

    protected void handleCreateEntity(int iSession, String sLogin, int iEntityType, KVSet kvs)
    {
    }

    protected void handleDataCheck(int iSession, String sLogin, int iCheckMask)
    {
    }

    protected void handleExpandUsers(int iSession, String sLogin, StringSet ssNames)
    {
    }

    protected void handleGetAppLicense(int iSession, String sLogin, String sUserName, String sAppID)
    {
    }

    protected void handleGetBackupFileInfo(int iSession, String sLogin)
    {
    }

    protected void handleGetBadgeStatusForMACAddr(int iSession, String sLogin, MACAddr ma)
    {
    }

    protected void handleGetBadgeStatusSet(int iSession, String sLogin, StringSet ssUserNames)
    {
    }

    protected void handleGetCallCounts(int iSession, String sLogin, String sSiteName)
    {
    }

    protected void handleGetChatRoomUsers(int iSession, String sLogin, String sChatGroup)
    {
    }

    protected void handleGetCiscoDisplayText(int iSession, String sLogin, String sDeviceName)
    {
    }

    protected void handleGetCiscoLoginStatus(int iSession, String sLogin, String sDeviceName)
    {
    }

    protected void handleGetCiscoUserWithDeviceName(int iSession, String sLogin, String sDeviceName)
    {
    }

    protected void handleGetClusterStatusAll(int iSession, String sLogin)
    {
    }

    protected void handleGetCostCentersForUser(int iSession, String sLogin, String sUserName)
    {
    }

    protected void handleGetCountNames(int iSession, String sLogin, String sSite)
    {
    }

    protected void handleGetDepartments(int iSession, String sLogin)
    {
    }

    protected void handleGetDepartmentsForUser(int iSession, String sLogin, String sUserName)
    {
    }

    protected void handleGetDevicesWithLabel(int iSession, String sLogin, String sLabel)
    {
    }

    protected void handleGetDevicesWithSerialNo(int iSession, String sLogin, String sSerialNo)
    {
    }

    protected void handleGetDisplayLevel(int iSession, String sLogin)
    {
    }

    protected void handleGetEntityData(int iSession, String sLogin, String sName)
    {
    }

    protected void handleGetFileChunk(int iSession, String sLogin, String sSourceFile, long iPos,
                                      int nMaxBytes)
    {
    }

    protected void handleGetFreqDeptInfoSet(int iSession, String sLogin, String sDeptName)
    {
    }

    protected void handleGetGroupStatus(int iSession, String sLogin, String sGroupName,
                                        boolean bOwned)
    {
    }

    protected void handleGetGroupStatusOverview(int iSession, String sLogin, StringSet ssGroupNames,
                                                boolean bOwned)
    {
    }

    protected void handleGetGroupsWithDeviceManager(int iSession, String sLogin,
                                                    String sDeviceManager)
    {
    }

    protected void handleGetGroupsWithManager(int iSession, String sLogin, String sManager)
    {
    }

    protected void handleGetGroupsWithMember(int iSession, String sLogin, String sMemberName,
                                             boolean bImmediate)
    {
    }

    protected void handleGetGroupsWithUser(int iSession, String sLogin, String sUserName,
                                           String sSiteName, boolean bImmediate)
    {
    }

    protected void handleGetLicenseInfo(int iSession, String sLogin)
    {
    }

    protected void handleGetLocaleInfo(int iSession, String sLogin)
    {
    }

    protected void handleGetMasterHostName(int iSession, String sLogin)
    {
    }

    protected void handleGetMembers(int iSession, String sLogin, String sGroupName,
                                    boolean bImmediate)
    {
    }

    protected void handleGetNameInfo(int iSession, String sLogin, int cDeltas)
    {
    }

    protected void handleGetNameInfoSubset(int iSession, String sLogin, int iEntitySubtype,
                                           String sSortKey, int cElements)
    {
    }

    protected void handleGetNextTrans(int iSession, String sLogin, long iReceiveTime)
    {
    }

    protected void handleGetPBXSite(int iSession, String sLogin, String sSiteName)
    {
    }

    protected void handleGetPermissions(int iSession, String sLogin, StringSet ssGroups,
                                        boolean bAntiPermissions)
    {
    }

    protected void handleGetPersonaInfo(int iSession, String sLogin)
    {
    }

    protected void handleGetRemoteCountPartitions(int iSession, String sLogin, String sSite)
    {
    }

    protected void handleGetRemoteEntityInfo(int iSession, String sLogin, String sName)
    {
    }

    protected void handleGetRemoteEntityNames(int iSession, String sLogin, int iEntityType,
                                              String sSite, int iPartition)
    {
    }

    protected void handleGetRemoteFileChunk(int iSession, String sLogin, FileInfo fi, long iPos,
                                            int nMaxBytes)
    {
    }

    protected void handleGetRemoteSystemInfo(int iSession, String sLogin)
    {
    }

    protected void handleGetReportLogFileInfo(int iSession, String sLogin, long iLastMod)
    {
    }

    protected void handleGetRingTones(int iSession, String sLogin)
    {
    }

    protected void handleGetSubgroups(int iSession, String sLogin, String sGroupName,
                                      boolean bImmediate)
    {
    }

    protected void handleGetSystemInfo(int iSession, String sLogin)
    {
    }

    protected void handleGetTelStatusSet(int iSession, String sLogin)
    {
    }

    protected void handleGetTextMessageResponses(int iSession, String sLogin, String sUserName,
                                                 int iSeqNo)
    {
    }

    protected void handleGetTextMessages(int iSession, String sLogin, String sUserName)
    {
    }

    protected void handleGetUserDataForLoginName(int iSession, String sLogin, String sLoginName)
    {
    }

    protected void handleGetUserDataForMACAddr(int iSession, String sLogin, MACAddr ma)
    {
    }

    protected void handleGetUserPermissions(int iSession, String sLogin, String sUserName,
                                            boolean bAntiPermissions)
    {
    }

    protected void handleGetUserWithIPAddr(int iSession, String sLogin, String sIPAddr)
    {
    }

    protected void handleGetVersionInfo(int iSession, String sLogin)
    {
    }

    protected void handleHandOffSessionInfoResult(int iSession, String sLogin, String sSessionID,
                                                  int iResult)
    {
    }

    protected void handleLoadCallCounts(int iSession, String sLogin, CallCountSet ccs)
    {
    }

    protected void handleLoadData(int iSession, String sLogin, int iLoadType, int iLoadOp,
                                  String sFileName, boolean bValidate)
    {
    }

    protected void handleLoginAdmin(int iSession, String sLogin, String sLoginID, String sPassword,
                                    String sIPAddr, long iTimestamp, String sAppName,
                                    String sCertificate)
    {
    }

    protected void handleLoginUser(int iSession, String sLogin, String sLoginID, String sPassword,
                                   String sIPAddr, long iTimestamp)
    {
    }

    protected void handleProcessHandOffRequest(int iSession, String sLogin, HandOffRequest r)
    {
    }

    protected void handleReadApplicationData(int iSession, String sLogin, String sAppName,
                                             String sFileName, String sPropertyPath)
    {
    }

    protected void handleRecognizeUtterance(int iSession, String sLogin, SRTParms srp)
    {
    }

    protected void handleRegisterAlertClient(int iSession, String sLogin, String sClientID,
                                             boolean bRegister)
    {
    }

    protected void handleRegisterHandOffServer(int iSession, String sLogin, boolean bRegister)
    {
    }

    protected void handleRegisterIPListener(int iSession, String sLogin, String sIPAddr)
    {
    }

    protected void handleRegisterMessageListener(int iSession, String sLogin, String sUserName)
    {
    }

    protected void handleRegisterPageGateway(int iSession, String sLogin, boolean bRegister)
    {
    }

    protected void handleRemoveDeviceStatusChoice(int iSession, String sLogin, String sStatus,
                                                  String sReplace)
    {
    }

    protected void handleRemoveEntity(int iSession, String sLogin, String sName)
    {
    }

    protected void handleRemoveMember(int iSession, String sLogin, String sGroupName,
                                      String sMemberName)
    {
    }

    protected void handleRenameDeviceStatusChoice(int iSession, String sLogin, String sStatusOld,
                                                  String sStatusNew, String sDescriptionNew)
    {
    }

    protected void handleSendAlert(int iSession, String sLogin, String sClientID, int iMessageID,
                                   String sFrom, StringSet ssTo, int iPriority, String sHeader,
                                   String sText, String sPhoneNo, String sResponses,
                                   String sWAVFiles)
    {
    }

    protected void handleSendCiscoXSICommand(int iSession, String sLogin, String sDeviceName,
                                             String sXSICommand)
    {
    }

    protected void handleSendPageResult(int iSession, String sLogin, String sName, int iResult)
    {
    }

    protected void handleSendTextMessage(int iSession, String sLogin, String sUserName,
                                         StringSet ssTo, String sHeader, String sText,
                                         boolean bUrgent)
    {
    }

    protected void handleSendTextMessageResponse(int iSession, String sLogin, String sUserName,
                                                 int iSeqNo, String sResponse)
    {
    }

    protected void handleSetGroups(int iSession, String sLogin, String sUserName,
                                   StringSet ssGroupsNew, StringSet ssGroupsBase)
    {
    }

    protected void handleSetupContactCall(int iSession, String sLogin, String sUserName, int iOp,
                                          String sEntityName)
    {
    }

    protected void handleSetupThirdPartyCall(int iSession, String sLogin, ThirdPartyCallInfo ci)
    {
    }

    protected void handleSplitBrain(int iSession, String sLogin, String sHost, long iStartTime)
    {
    }

    protected void handleStartDChannelTrace(int iSession, String sLogin, String sSiteName)
    {
    }

    protected void handleStartSyncSession(int iSession, String sLogin, String sHost)
    {
    }

    protected void handleUnloadData(int iSession, String sLogin, int iLoadType, String sFileName,
                                    String sSite)
    {
    }

    protected void handleUnregisterIPListener(int iSession, String sLogin, int iListener,
                                              String sIPAddr)
    {
    }

    protected void handleUnregisterMessageListener(int iSession, String sLogin, int iListener,
                                                   String sUserName)
    {
    }

    protected void handleUpdateChatRoomUsers(int iSession, String sLogin, String sChatGroup,
                                             StringSet ssUsers)
    {
    }

    protected void handleUpdateDepartments(int iSession, String sLogin, StringSet ssGroupNames)
    {
    }

    protected void handleUpdateDisplayLevel(int iSession, String sLogin, int iDisplayLevel)
    {
    }

    protected void handleUpdateEntity(int iSession, String sLogin, EntityData edNew,
                                      EntityData edBase)
    {
    }

    protected void handleUpdateEntity(int iSession, String sLogin, String sName, KVSet kvs)
    {
    }

    protected void handleUpdateMembers(int iSession, String sLogin, String sGroupName,
                                       StringSet ssMemberNames)
    {
    }

    protected void handleUpdateSystemInfo(int iSession, String sLogin, SystemInfo siNew,
                                          SystemInfo siBase)
    {
    }

    protected void handleUploadBadgeLogs(int iSession, String sLogin, MACAddr ma)
    {
    }

    protected void handleWriteAppCertificateFile(int iSession, String sLogin, String sAppName,
                                                 String sFileName, Certificate c)
    {
    }

    protected void handleWriteApplicationData(int iSession, String sLogin, String sAppName,
                                              String sFileName, String sPropertyPath, VSet vs)
    {
    }

    // Handlers of the replies and notifications, run by the clients.
    //
    protected void handleAck(int iResultCode, String sMessage)
    {
    }

    protected void handleCheckPageable(String sName)
    {
    }

    protected void handleNotifyAlertAck(String sClientID, int iMessageID, String sUserName,
                                        int iAckCode)
    {
    }

    protected void handleNotifyAlertResponse(String sClientID, int iMessageID, String sUserName,
                                             String sResponse)
    {
    }

    protected void handleNotifyChangeTextMessageStatus(int iListener, String sUserName,
                                                       int iTextMessageSeqNo, int iStatus)
    {
    }

    protected void handleNotifyConnectedAndLoggedIn(int iListener, String sIPAddr, String sUserName)
    {
    }

    protected void handleNotifyConnectedAndLoggedOut(int iListener, String sIPAddr, String sInfo)
    {
    }

    protected void handleNotifyDeleteTextMessage(int iListener, String sUserName,
                                                 int iOriginalSeqNo)
    {
    }

    protected void handleNotifyDisconnected(int iListener, String sIPAddr)
    {
    }

    protected void handleNotifyHandOffSessionInfo(HandOffSessionInfo hosi)
    {
    }

    protected void handleNotifyIncomingTextMessage(int iListener, String sUserName, TextMessage tm)
    {
    }

    protected void handleNotifyLogin(int iListener, String sUserName, boolean bLogin)
    {
    }

    protected void handleNotifySRTResult(SRTResult r)
    {
    }

    protected void handleReportStatus(String sTitle, int iStatus, String sStatus, int iPercentDone,
                                      String sError)
    {
    }

    protected void handleSendPage(String sFrom, String sTo, String sHeader, String sText)
    {
    }

    protected void handleSetAlertResultSet(AlertResult.Set ars)
    {
    }

    protected void handleSetBackupFileInfo(FileInfoSet fisBackup)
    {
    }

    protected void handleSetBadgeStatus(BadgeStatus bs)
    {
    }

    protected void handleSetBadgeStatusSet(BadgeStatusSet bss)
    {
    }

    protected void handleSetCallCounts(CallCountSet ccs)
    {
    }

    protected void handleSetChatRoomUsers(StringSet ssChatRoomUsers)
    {
    }

    protected void handleSetCiscoDisplayText(String sCiscoDisplayText)
    {
    }

    protected void handleSetCiscoLoginStatus(String sCiscoLoginStatus)
    {
    }

    protected void handleSetCiscoUserWithDeviceName(String sCiscoUserWithDeviceName)
    {
    }

    protected void handleSetClusterStatusAll(ClusterStatusSet css)
    {
    }

    protected void handleSetCostCenters(StringSet ssCostCenters)
    {
    }

    protected void handleSetCountNames(int cNames)
    {
    }

    protected void handleSetDepartments(StringSet ssDepartments)
    {
    }

    protected void handleSetDeviceNames(StringSet ssDevices)
    {
    }

    protected void handleSetDisplayLevel(int iDisplayLevel)
    {
    }

    protected void handleSetEntityData(EntityData ed)
    {
    }

    protected void handleSetExpandedUsers(StringSet ssExpandedUsers)
    {
    }

    protected void handleSetFileChunk(int nFileChunk, byte[] byFileChunk)
    {
    }

    protected void handleSetFreqDeptInfoSet(FreqDeptInfoSet fdis)
    {
    }

    protected void handleSetGroupStatus(BadgeStatusSet bssGroup)
    {
    }

    protected void handleSetGroupStatusOverview(int[] iaStatus)
    {
    }

    protected void handleSetGroupsWithDeviceManager(StringSet ssGroupsWithDeviceManager)
    {
    }

    protected void handleSetGroupsWithManager(StringSet ssGroupsWithManager)
    {
    }

    protected void handleSetGroupsWithMember(StringSet ssGroupsWithMember)
    {
    }

    protected void handleSetLicenseInfo(LicenseInfo lin)
    {
    }

    protected void handleSetListener(int iListener)
    {
    }

    protected void handleSetLocaleInfo(LocaleInfoSet lis)
    {
    }

    protected void handleSetMasterHostName(String sMasterHostName)
    {
    }

    protected void handleSetMembers(StringSet ssMembers)
    {
    }

    protected void handleSetNameInfo(NameInfoSet nisEntity)
    {
    }

    protected void handleSetNextTrans(SyncTrans st)
    {
    }

    protected void handleSetPBXSite(String sPBXSiteName)
    {
    }

    protected void handleSetPermissions(long iPermissions)
    {
    }

    protected void handleSetPersonaInfo(PersonaInfoSet pis)
    {
    }

    protected void handleSetRemoteCountPartitions(int cPartitions)
    {
    }

    protected void handleSetRemoteEntityInfo(EntityInfo ei)
    {
    }

    protected void handleSetRemoteEntityNames(StringSet ssEntityNames)
    {
    }

    protected void handleSetRemoteFileChunk(int nFileChunk, byte[] byFileChunk)
    {
    }

    protected void handleSetRemoteSystemInfo(KVSet kvsSystemInfo, FileInfoSet fisSystem)
    {
    }

    protected void handleSetReportLogFileInfo(FileInfoSet fisReportLogs)
    {
    }

    protected void handleSetRingTones(StringSet ssRingTones)
    {
    }

    protected void handleSetSiteInfoAll(SiteInfoSet sis)
    {
    }

    protected void handleSetSubgroups(StringSet ssSubgroups)
    {
    }

    protected void handleSetSystemInfo(SystemInfo si)
    {
    }

    protected void handleSetTelStatusSet(TelStatusSet tss)
    {
    }

    protected void handleSetTextMessageResponses(StringSet ssResponses)
    {
    }

    protected void handleSetTextMessages(TextMessageSet tms)
    {
    }

    protected void handleSetUserPermissions(long iUserPermissions)
    {
    }

    protected void handleSetUserWithIPAddr(String sUserWithIPAddr)
    {
    }

    protected void handleSetVSet(VSet vs)
    {
    }

    protected void handleSetVersionInfo(VersionInfo vi)
    {
    }

    protected void handleSetWarnings(WarningSet ws)
    {
    }

    protected void handleUpdateNameInfo(NameInfoDeltaSet nids, int cDeltas)
    {
    }

    // Base classes of the control signals

    public abstract static class ControlSignal extends Signal
    {
        public ControlSignal(int iCode)
        {
            super(iCode);
        }

        public String getName()
        {
            Debug.assertx(iCode < sNames.length);
            return sNames[iCode];
        }

        public String toString()
        {
            return getName();
        }

        // Every receiving stream dispatches through here.
        //
        public void dispatch(ControlStream cs)
        {
            handle(cs);
        }

        // Calls the stream's handler for this signal.
        //
        protected void handle(ControlStream cs)
        {
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSignature = s.readInt();
            if (iSignature != iSignalSignature)
            {
                throw new IOException("Invalid signal or corrupt stream");
            }
            int iCode = s.readShort();
            switch (iCode)
            {
                case siStartSession:
                    return StartSession.read(s);
                case siSetSessionNo:
                    return SetSessionNo.read(s);
                case siStartServer:
                    return StartServer.read(s);
                case siStartServerStandalone:
                    return StartServerStandalone.read(s);
                case siStopServer:
                    return StopServer.read(s);
                case siEmpty:
                    return Empty.read(s);
                case siRestore:
                    return Restore.read(s);
                case siSetLoginName:
                    return SetLoginName.read(s);
                case siGetStartTime:
                    return GetStartTime.read(s);
                case siSetStartTime:
                    return SetStartTime.read(s);
                case siStateChange:
                    return StateChange.read(s);
                case siSetClusterMode:
                    return SetClusterMode.read(s);
                case siServerStarted:
                    return ServerStarted.read(s);
                case siHeartbeat:
                    return Heartbeat.read(s);
                case siUpdateClusterMode:
                    return UpdateClusterMode.read(s);
                case siSetErrorMessage:
                    return SetErrorMessage.read(s);
                case siSetLoginInfo:
                    return SetLoginInfo.read(s);
                case siShutDown:
                    return ShutDown.read(s);
                case siRemoveSyncSession:
                    return RemoveSyncSession.read(s);
                case siAck:
                    return Ack.read(s);
                case siAddDeviceStatusChoice:
                    return AddDeviceStatusChoice.read(s);
                case siAddMember:
                    return AddMember.read(s);
                case siBackup:
                    return Backup.read(s);
                case siChangeSite:
                    return ChangeSite.read(s);
                case siChangeSiteSelected:
                    return ChangeSiteSelected.read(s);
                case siChangeTextMessageStatus:
                    return ChangeTextMessageStatus.read(s);
                case siCheckAdminCredentials:
                    return CheckAdminCredentials.read(s);
                case siCheckPageableResult:
                    return CheckPageableResult.read(s);
                case siCheckUserCredentials:
                    return CheckUserCredentials.read(s);
                case siCiscoKeyPress:
                    return CiscoKeyPress.read(s);
                case siCiscoResponse:
                    return CiscoResponse.read(s);
                case siClearDeptCallInfo:
                    return ClearDeptCallInfo.read(s);
                case siClearDeptCallInfoForSite:
                    return ClearDeptCallInfoForSite.read(s);
                case siCreateEntity:
                    return CreateEntity.read(s);
                case siCreateEntityFromKVSet:
                    return CreateEntityFromKVSet.read(s);
                case siDataCheck:
                    return DataCheck.read(s);
                case siExpandUsers:
                    return ExpandUsers.read(s);
                case siGetAppLicense:
                    return GetAppLicense.read(s);
                case siGetBackupFileInfo:
                    return GetBackupFileInfo.read(s);
                case siGetBadgeStatusForMACAddr:
                    return GetBadgeStatusForMACAddr.read(s);
                case siGetBadgeStatusSet:
                    return GetBadgeStatusSet.read(s);
                case siGetCallCounts:
                    return GetCallCounts.read(s);
                case siGetChatRoomUsers:
                    return GetChatRoomUsers.read(s);
                case siGetCiscoDisplayText:
                    return GetCiscoDisplayText.read(s);
                case siGetCiscoLoginStatus:
                    return GetCiscoLoginStatus.read(s);
                case siGetCiscoUserWithDeviceName:
                    return GetCiscoUserWithDeviceName.read(s);
                case siGetClusterStatusAll:
                    return GetClusterStatusAll.read(s);
                case siGetCostCentersForUser:
                    return GetCostCentersForUser.read(s);
                case siGetCountNames:
                    return GetCountNames.read(s);
                case siGetDepartments:
                    return GetDepartments.read(s);
                case siGetDepartmentsForUser:
                    return GetDepartmentsForUser.read(s);
                case siGetDevicesWithLabel:
                    return GetDevicesWithLabel.read(s);
                case siGetDevicesWithSerialNo:
                    return GetDevicesWithSerialNo.read(s);
                case siGetDisplayLevel:
                    return GetDisplayLevel.read(s);
                case siGetEntityData:
                    return GetEntityData.read(s);
                case siGetFileChunk:
                    return GetFileChunk.read(s);
                case siGetFreqDeptInfoSet:
                    return GetFreqDeptInfoSet.read(s);
                case siGetGroupStatus:
                    return GetGroupStatus.read(s);
                case siGetGroupStatusOverview:
                    return GetGroupStatusOverview.read(s);
                case siGetGroupsWithDeviceManager:
                    return GetGroupsWithDeviceManager.read(s);
                case siGetGroupsWithManager:
                    return GetGroupsWithManager.read(s);
                case siGetGroupsWithMember:
                    return GetGroupsWithMember.read(s);
                case siGetGroupsWithUser:
                    return GetGroupsWithUser.read(s);
                case siGetLicenseInfo:
                    return GetLicenseInfo.read(s);
                case siGetLocaleInfo:
                    return GetLocaleInfo.read(s);
                case siGetMasterHostName:
                    return GetMasterHostName.read(s);
                case siGetMembers:
                    return GetMembers.read(s);
                case siGetNameInfo:
                    return GetNameInfo.read(s);
                case siGetNameInfoSubset:
                    return GetNameInfoSubset.read(s);
                case siGetNextTrans:
                    return GetNextTrans.read(s);
                case siGetPBXSite:
                    return GetPBXSite.read(s);
                case siGetPermissions:
                    return GetPermissions.read(s);
                case siGetPersonaInfo:
                    return GetPersonaInfo.read(s);
                case siGetRemoteCountPartitions:
                    return GetRemoteCountPartitions.read(s);
                case siGetRemoteEntityInfo:
                    return GetRemoteEntityInfo.read(s);
                case siGetRemoteEntityNames:
                    return GetRemoteEntityNames.read(s);
                case siGetRemoteFileChunk:
                    return GetRemoteFileChunk.read(s);
                case siGetRemoteSystemInfo:
                    return GetRemoteSystemInfo.read(s);
                case siGetReportLogFileInfo:
                    return GetReportLogFileInfo.read(s);
                case siGetRingTones:
                    return GetRingTones.read(s);
                case siGetSubgroups:
                    return GetSubgroups.read(s);
                case siGetSystemInfo:
                    return GetSystemInfo.read(s);
                case siGetTelStatusSet:
                    return GetTelStatusSet.read(s);
                case siGetTextMessageResponses:
                    return GetTextMessageResponses.read(s);
                case siGetTextMessages:
                    return GetTextMessages.read(s);
                case siGetUserDataForLoginName:
                    return GetUserDataForLoginName.read(s);
                case siGetUserDataForMACAddr:
                    return GetUserDataForMACAddr.read(s);
                case siGetUserPermissions:
                    return GetUserPermissions.read(s);
                case siGetUserWithIPAddr:
                    return GetUserWithIPAddr.read(s);
                case siGetVersionInfo:
                    return GetVersionInfo.read(s);
                case siHandOffSessionInfoResult:
                    return HandOffSessionInfoResult.read(s);
                case siLoadCallCounts:
                    return LoadCallCounts.read(s);
                case siLoadData:
                    return LoadData.read(s);
                case siLoginAdmin:
                    return LoginAdmin.read(s);
                case siLoginUser:
                    return LoginUser.read(s);
                case siProcessHandOffRequest:
                    return ProcessHandOffRequest.read(s);
                case siReadApplicationData:
                    return ReadApplicationData.read(s);
                case siRecognizeUtterance:
                    return RecognizeUtterance.read(s);
                case siRegisterAlertClient:
                    return RegisterAlertClient.read(s);
                case siRegisterHandOffServer:
                    return RegisterHandOffServer.read(s);
                case siRegisterIPListener:
                    return RegisterIPListener.read(s);
                case siRegisterMessageListener:
                    return RegisterMessageListener.read(s);
                case siRegisterPageGateway:
                    return RegisterPageGateway.read(s);
                case siRemoveDeviceStatusChoice:
                    return RemoveDeviceStatusChoice.read(s);
                case siRemoveEntity:
                    return RemoveEntity.read(s);
                case siRemoveMember:
                    return RemoveMember.read(s);
                case siRenameDeviceStatusChoice:
                    return RenameDeviceStatusChoice.read(s);
                case siSendAlert:
                    return SendAlert.read(s);
                case siSendCiscoXSICommand:
                    return SendCiscoXSICommand.read(s);
                case siSendPageResult:
                    return SendPageResult.read(s);
                case siSendTextMessage:
                    return SendTextMessage.read(s);
                case siSendTextMessageResponse:
                    return SendTextMessageResponse.read(s);
                case siSetGroups:
                    return SetGroups.read(s);
                case siSetupContactCall:
                    return SetupContactCall.read(s);
                case siSetupThirdPartyCall:
                    return SetupThirdPartyCall.read(s);
                case siSplitBrain:
                    return SplitBrain.read(s);
                case siStartDChannelTrace:
                    return StartDChannelTrace.read(s);
                case siStartSyncSession:
                    return StartSyncSession.read(s);
                case siUnloadData:
                    return UnloadData.read(s);
                case siUnregisterIPListener:
                    return UnregisterIPListener.read(s);
                case siUnregisterMessageListener:
                    return UnregisterMessageListener.read(s);
                case siUpdateChatRoomUsers:
                    return UpdateChatRoomUsers.read(s);
                case siUpdateDepartments:
                    return UpdateDepartments.read(s);
                case siUpdateDisplayLevel:
                    return UpdateDisplayLevel.read(s);
                case siUpdateEntity:
                    return UpdateEntity.read(s);
                case siUpdateEntityFromKVSet:
                    return UpdateEntityFromKVSet.read(s);
                case siUpdateMembers:
                    return UpdateMembers.read(s);
                case siUpdateSystemInfo:
                    return UpdateSystemInfo.read(s);
                case siUploadBadgeLogs:
                    return UploadBadgeLogs.read(s);
                case siWriteAppCertificateFile:
                    return WriteAppCertificateFile.read(s);
                case siWriteApplicationData:
                    return WriteApplicationData.read(s);
                case siCheckPageable:
                    return CheckPageable.read(s);
                case siNotifyAlertAck:
                    return NotifyAlertAck.read(s);
                case siNotifyAlertResponse:
                    return NotifyAlertResponse.read(s);
                case siNotifyChangeTextMessageStatus:
                    return NotifyChangeTextMessageStatus.read(s);
                case siNotifyConnectedAndLoggedIn:
                    return NotifyConnectedAndLoggedIn.read(s);
                case siNotifyConnectedAndLoggedOut:
                    return NotifyConnectedAndLoggedOut.read(s);
                case siNotifyDeleteTextMessage:
                    return NotifyDeleteTextMessage.read(s);
                case siNotifyDisconnected:
                    return NotifyDisconnected.read(s);
                case siNotifyHandOffSessionInfo:
                    return NotifyHandOffSessionInfo.read(s);
                case siNotifyIncomingTextMessage:
                    return NotifyIncomingTextMessage.read(s);
                case siNotifyLogin:
                    return NotifyLogin.read(s);
                case siNotifySRTResult:
                    return NotifySRTResult.read(s);
                case siReportStatus:
                    return ReportStatus.read(s);
                case siSendPage:
                    return SendPage.read(s);
                case siSetAlertResultSet:
                    return SetAlertResultSet.read(s);
                case siSetBackupFileInfo:
                    return SetBackupFileInfo.read(s);
                case siSetBadgeStatus:
                    return SetBadgeStatus.read(s);
                case siSetBadgeStatusSet:
                    return SetBadgeStatusSet.read(s);
                case siSetCallCounts:
                    return SetCallCounts.read(s);
                case siSetChatRoomUsers:
                    return SetChatRoomUsers.read(s);
                case siSetCiscoDisplayText:
                    return SetCiscoDisplayText.read(s);
                case siSetCiscoLoginStatus:
                    return SetCiscoLoginStatus.read(s);
                case siSetCiscoUserWithDeviceName:
                    return SetCiscoUserWithDeviceName.read(s);
                case siSetClusterStatusAll:
                    return SetClusterStatusAll.read(s);
                case siSetCostCenters:
                    return SetCostCenters.read(s);
                case siSetCountNames:
                    return SetCountNames.read(s);
                case siSetDepartments:
                    return SetDepartments.read(s);
                case siSetDeviceNames:
                    return SetDeviceNames.read(s);
                case siSetDisplayLevel:
                    return SetDisplayLevel.read(s);
                case siSetEntityData:
                    return SetEntityData.read(s);
                case siSetExpandedUsers:
                    return SetExpandedUsers.read(s);
                case siSetFileChunk:
                    return SetFileChunk.read(s);
                case siSetFreqDeptInfoSet:
                    return SetFreqDeptInfoSet.read(s);
                case siSetGroupStatus:
                    return SetGroupStatus.read(s);
                case siSetGroupStatusOverview:
                    return SetGroupStatusOverview.read(s);
                case siSetGroupsWithDeviceManager:
                    return SetGroupsWithDeviceManager.read(s);
                case siSetGroupsWithManager:
                    return SetGroupsWithManager.read(s);
                case siSetGroupsWithMember:
                    return SetGroupsWithMember.read(s);
                case siSetLicenseInfo:
                    return SetLicenseInfo.read(s);
                case siSetListener:
                    return SetListener.read(s);
                case siSetLocaleInfo:
                    return SetLocaleInfo.read(s);
                case siSetMasterHostName:
                    return SetMasterHostName.read(s);
                case siSetMembers:
                    return SetMembers.read(s);
                case siSetNameInfo:
                    return SetNameInfo.read(s);
                case siSetNextTrans:
                    return SetNextTrans.read(s);
                case siSetPBXSite:
                    return SetPBXSite.read(s);
                case siSetPermissions:
                    return SetPermissions.read(s);
                case siSetPersonaInfo:
                    return SetPersonaInfo.read(s);
                case siSetRemoteCountPartitions:
                    return SetRemoteCountPartitions.read(s);
                case siSetRemoteEntityInfo:
                    return SetRemoteEntityInfo.read(s);
                case siSetRemoteEntityNames:
                    return SetRemoteEntityNames.read(s);
                case siSetRemoteFileChunk:
                    return SetRemoteFileChunk.read(s);
                case siSetRemoteSystemInfo:
                    return SetRemoteSystemInfo.read(s);
                case siSetReportLogFileInfo:
                    return SetReportLogFileInfo.read(s);
                case siSetRingTones:
                    return SetRingTones.read(s);
                case siSetSiteInfoAll:
                    return SetSiteInfoAll.read(s);
                case siSetSubgroups:
                    return SetSubgroups.read(s);
                case siSetSystemInfo:
                    return SetSystemInfo.read(s);
                case siSetTelStatusSet:
                    return SetTelStatusSet.read(s);
                case siSetTextMessageResponses:
                    return SetTextMessageResponses.read(s);
                case siSetTextMessages:
                    return SetTextMessages.read(s);
                case siSetUserPermissions:
                    return SetUserPermissions.read(s);
                case siSetUserWithIPAddr:
                    return SetUserWithIPAddr.read(s);
                case siSetVSet:
                    return SetVSet.read(s);
                case siSetVersionInfo:
                    return SetVersionInfo.read(s);
                case siSetWarnings:
                    return SetWarnings.read(s);
                case siUpdateNameInfo:
                    return UpdateNameInfo.read(s);
                default:
                    throw new IOException("Unknown control signal code: " + iCode);
            }
        }
    }

    // A request from a client to the server, relayed by the controller.
    //
    public abstract static class ServerSignal extends ControlSignal
    {
        protected int iSession;
        protected String sLogin;

        public ServerSignal(int iCode, int iSession, String sLogin)
        {
            super(iCode);
            this.iSession = iSession;
            this.sLogin = sLogin;
        }

        public boolean isLoginSignal()
        {
            return false;
        }

        public void setLogin(String sLogin)
        {
            this.sLogin = sLogin;
        }

        public void dispatch(ControlStream cs)
        {
            cs.handleServerSignal(this);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
            writeString(s, sLogin);
        }

        public String toString()
        {
            return getName() + " Session=" + iSession + " Login=" + sLogin;
        }
    }

    // A request that logs a client in.  The controller fills in the
    // client's address and the session's time stamp.
    //
    public abstract static class LoginSignal extends ServerSignal
    {
        protected String sIPAddr;
        protected long iTimestamp;

        public LoginSignal(int iCode, int iSession, String sLogin, String sIPAddr, long iTimestamp)
        {
            super(iCode, iSession, sLogin);
            this.sIPAddr = sIPAddr;
            this.iTimestamp = iTimestamp;
        }

        public boolean isLoginSignal()
        {
            return true;
        }

        public String getIPAddr()
        {
            return sIPAddr;
        }

        public void setIPAddr(String sIPAddr)
        {
            this.sIPAddr = sIPAddr;
        }

        public void setTimestamp(long iTimestamp)
        {
            this.iTimestamp = iTimestamp;
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sIPAddr);
            s.writeLong(iTimestamp);
        }

        public String toString()
        {
            return super.toString() + " IPAddr=" + sIPAddr + " Timestamp=" + iTimestamp;
        }
    }

    // A reply or a notification from the server to a client, relayed by
    // the controller to the client's session.
    //
    public abstract static class ClientSignal extends ControlSignal
    {
        protected int iSession;

        public ClientSignal(int iCode, int iSession)
        {
            super(iCode);
            this.iSession = iSession;
        }

        public int getSessionNo()
        {
            return iSession;
        }

        public void dispatch(ControlStream cs)
        {
            cs.handleClientSignal(this);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
        }

        public String toString()
        {
            return getName() + " Session=" + iSession;
        }
    }

//------------------------------- Signals to, from and of the server controller --------------------

    public static class StartSession extends ControlSignal
    {
        public StartSession()
        {
            super(siStartSession);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            return new StartSession();
        }

        protected void handle(ControlStream cs)
        {
            cs.handleStartSession();
        }
    }

    public static class SetSessionNo extends ControlSignal
    {
        private int iSession;
        private int iState;
        private int iClusterMode;
        private long iTimestamp;

        public SetSessionNo(int iSession, int iState, int iClusterMode, long iTimestamp)
        {
            super(siSetSessionNo);
            this.iSession = iSession;
            this.iState = iState;
            this.iClusterMode = iClusterMode;
            this.iTimestamp = iTimestamp;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int iState = s.readInt();
            int iClusterMode = s.readInt();
            long iTimestamp = s.readLong();
            return new SetSessionNo(iSession, iState, iClusterMode, iTimestamp);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
            s.writeInt(iState);
            s.writeInt(iClusterMode);
            s.writeLong(iTimestamp);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetSessionNo(iSession, iState, iClusterMode, iTimestamp);
        }

        public String toString()
        {
            return super.toString() +
                " Session=" + iSession +
                " State=" + iState +
                " ClusterMode=" + iClusterMode +
                " Timestamp=" + iTimestamp;
        }
    }

    public static class StartServer extends ControlSignal
    {
        private int iSession;
        private String sLogin;

        public StartServer(int iSession, String sLogin)
        {
            super(siStartServer);
            this.iSession = iSession;
            this.sLogin = sLogin;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new StartServer(iSession, sLogin);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
            writeString(s, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleStartServer(sLogin);
        }

        public String toString()
        {
            return super.toString() + " Session=" + iSession + " Login=" + sLogin;
        }
    }

    public static class StartServerStandalone extends ControlSignal
    {
        private int iSession;
        private String sLogin;

        public StartServerStandalone(int iSession, String sLogin)
        {
            super(siStartServerStandalone);
            this.iSession = iSession;
            this.sLogin = sLogin;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new StartServerStandalone(iSession, sLogin);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
            writeString(s, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleStartServerStandalone(sLogin);
        }

        public String toString()
        {
            return super.toString() + " Session=" + iSession + " Login=" + sLogin;
        }
    }

    public static class StopServer extends ControlSignal
    {
        private int iSession;
        private String sLogin;
        private int iExitCode;
        private int iReasonCode;

        public StopServer(int iSession, String sLogin, int iExitCode, int iReasonCode)
        {
            super(siStopServer);
            this.iSession = iSession;
            this.sLogin = sLogin;
            this.iExitCode = iExitCode;
            this.iReasonCode = iReasonCode;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            int iExitCode = s.readInt();
            int iReasonCode = s.readInt();
            return new StopServer(iSession, sLogin, iExitCode, iReasonCode);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
            writeString(s, sLogin);
            s.writeInt(iExitCode);
            s.writeInt(iReasonCode);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleStopServer(sLogin, iExitCode, iReasonCode);
        }

        public String toString()
        {
            return super.toString() +
                " Session=" + iSession +
                " Login=" + sLogin +
                " ExitCode=" + iExitCode +
                " ReasonCode=" + iReasonCode;
        }
    }

    public static class Empty extends ControlSignal
    {
        private int iSession;
        private String sLogin;

        public Empty(int iSession, String sLogin)
        {
            super(siEmpty);
            this.iSession = iSession;
            this.sLogin = sLogin;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new Empty(iSession, sLogin);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
            writeString(s, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleEmpty(sLogin);
        }

        public String toString()
        {
            return super.toString() + " Session=" + iSession + " Login=" + sLogin;
        }
    }

    public static class Restore extends ControlSignal
    {
        private int iSession;
        private String sLogin;
        private String sFileName;

        public Restore(int iSession, String sLogin, String sFileName)
        {
            super(siRestore);
            this.iSession = iSession;
            this.sLogin = sLogin;
            this.sFileName = sFileName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sFileName = readString(s);
            return new Restore(iSession, sLogin, sFileName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
            writeString(s, sLogin);
            writeString(s, sFileName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleRestore(sLogin, sFileName);
        }

        public String toString()
        {
            return super.toString() +
                " Session=" + iSession +
                " Login=" + sLogin +
                " FileName=" + sFileName;
        }
    }

    public static class SetLoginName extends ControlSignal
    {
        private int iSession;
        private String sLogin;

        public SetLoginName(int iSession, String sLogin)
        {
            super(siSetLoginName);
            this.iSession = iSession;
            this.sLogin = sLogin;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new SetLoginName(iSession, sLogin);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
            writeString(s, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetLoginName(iSession, sLogin);
        }

        public String toString()
        {
            return super.toString() + " Session=" + iSession + " Login=" + sLogin;
        }
    }

    public static class GetStartTime extends ControlSignal
    {
        private int iSession;
        private String sLogin;

        public GetStartTime(int iSession, String sLogin)
        {
            super(siGetStartTime);
            this.iSession = iSession;
            this.sLogin = sLogin;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new GetStartTime(iSession, sLogin);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
            writeString(s, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetStartTime(iSession, sLogin);
        }

        public String toString()
        {
            return super.toString() + " Session=" + iSession + " Login=" + sLogin;
        }
    }

    public static class SetStartTime extends ControlSignal
    {
        private int iSession;
        private long iStartTime;

        public SetStartTime(int iSession, long iStartTime)
        {
            super(siSetStartTime);
            this.iSession = iSession;
            this.iStartTime = iStartTime;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            long iStartTime = s.readLong();
            return new SetStartTime(iSession, iStartTime);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
            s.writeLong(iStartTime);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetStartTime(iStartTime);
        }

        public String toString()
        {
            return super.toString() + " Session=" + iSession + " StartTime=" + iStartTime;
        }
    }

    public static class StateChange extends ControlSignal
    {
        private int iSession;
        private int iState;

        public StateChange(int iSession, int iState)
        {
            super(siStateChange);
            this.iSession = iSession;
            this.iState = iState;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int iState = s.readInt();
            return new StateChange(iSession, iState);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
            s.writeInt(iState);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleStateChange(iState);
        }

        public String toString()
        {
            return super.toString() + " Session=" + iSession + " State=" + iState;
        }
    }

    public static class SetClusterMode extends ControlSignal
    {
        private int iSession;
        private int iClusterMode;

        public SetClusterMode(int iSession, int iClusterMode)
        {
            super(siSetClusterMode);
            this.iSession = iSession;
            this.iClusterMode = iClusterMode;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int iClusterMode = s.readInt();
            return new SetClusterMode(iSession, iClusterMode);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
            s.writeInt(iClusterMode);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetClusterMode(iClusterMode);
        }

        public String toString()
        {
            return super.toString() + " Session=" + iSession + " ClusterMode=" + iClusterMode;
        }
    }

    public static class ServerStarted extends ControlSignal
    {
        public ServerStarted()
        {
            super(siServerStarted);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            return new ServerStarted();
        }

        protected void handle(ControlStream cs)
        {
            cs.handleServerStarted();
        }
    }

    public static class Heartbeat extends ControlSignal
    {
        public Heartbeat()
        {
            super(siHeartbeat);
        }

        public boolean isLoggable()
        {
            return false;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            return new Heartbeat();
        }

        protected void handle(ControlStream cs)
        {
            cs.handleHeartbeat();
        }
    }

    public static class UpdateClusterMode extends ControlSignal
    {
        private int iClusterMode;

        public UpdateClusterMode(int iClusterMode)
        {
            super(siUpdateClusterMode);
            this.iClusterMode = iClusterMode;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iClusterMode = s.readInt();
            return new UpdateClusterMode(iClusterMode);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iClusterMode);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleUpdateClusterMode(iClusterMode);
        }

        public String toString()
        {
            return super.toString() + " ClusterMode=" + iClusterMode;
        }
    }

    public static class SetErrorMessage extends ControlSignal
    {
        private String sError;

        public SetErrorMessage(String sError)
        {
            super(siSetErrorMessage);
            this.sError = sError;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            String sError = readString(s);
            return new SetErrorMessage(sError);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sError);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetErrorMessage(sError);
        }

        public String toString()
        {
            return super.toString() + " Error=" + sError;
        }
    }

    public static class SetLoginInfo extends ControlSignal
    {
        private int iSession;
        private String sLogin;
        private String sIPAddr;
        private boolean bAuthenticated;

        public SetLoginInfo(int iSession, String sLogin, String sIPAddr, boolean bAuthenticated)
        {
            super(siSetLoginInfo);
            this.iSession = iSession;
            this.sLogin = sLogin;
            this.sIPAddr = sIPAddr;
            this.bAuthenticated = bAuthenticated;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sIPAddr = readString(s);
            boolean bAuthenticated = s.readBoolean();
            return new SetLoginInfo(iSession, sLogin, sIPAddr, bAuthenticated);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
            writeString(s, sLogin);
            writeString(s, sIPAddr);
            s.writeBoolean(bAuthenticated);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetLoginInfo(iSession, sLogin, sIPAddr, bAuthenticated);
        }

        public String toString()
        {
            return super.toString() +
                " Session=" + iSession +
                " Login=" + sLogin +
                " IPAddr=" + sIPAddr +
                " Authenticated=" + bAuthenticated;
        }
    }

    public static class ShutDown extends ControlSignal
    {
        private int iSession;
        private String sLogin;
        private int iExitCode;
        private int iReason;

        public ShutDown(int iSession, String sLogin, int iExitCode, int iReason)
        {
            super(siShutDown);
            this.iSession = iSession;
            this.sLogin = sLogin;
            this.iExitCode = iExitCode;
            this.iReason = iReason;
        }

        // handled as soon as it arrives, even when the server is busy
        //
        public boolean isImmediate()
        {
            return true;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            int iExitCode = s.readInt();
            int iReason = s.readInt();
            return new ShutDown(iSession, sLogin, iExitCode, iReason);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
            writeString(s, sLogin);
            s.writeInt(iExitCode);
            s.writeInt(iReason);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleShutDown(iSession, sLogin, iExitCode, iReason);
        }

        public String toString()
        {
            return super.toString() +
                " Session=" + iSession +
                " Login=" + sLogin +
                " ExitCode=" + iExitCode +
                " Reason=" + iReason;
        }
    }

    public static class RemoveSyncSession extends ControlSignal
    {
        private int iSession;

        public RemoveSyncSession(int iSession)
        {
            super(siRemoveSyncSession);
            this.iSession = iSession;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            return new RemoveSyncSession(iSession);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iSession);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleRemoveSyncSession(iSession);
        }

        public String toString()
        {
            return super.toString() + " Session=" + iSession;
        }
    }

    // Ends the reply to every request; its result code is 0 on success.
    //
    public static class Ack extends ClientSignal
    {
        private int iResultCode;
        private String sMessage;
        private boolean bLoggable;

        public Ack(int iSession, int iResultCode)
        {
            this(iSession, iResultCode, getErrorMessage(iResultCode), true);
        }

        public Ack(int iSession, int iResultCode, String sMessage, boolean bLoggable)
        {
            super(siAck, iSession);
            this.iResultCode = iResultCode;
            this.sMessage = sMessage;
            this.bLoggable = bLoggable;
        }

        public boolean isLoggable()
        {
            return bLoggable;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int iResultCode = s.readInt();
            String sMessage = readString(s);
            boolean bLoggable = s.readBoolean();
            return new Ack(iSession, iResultCode, sMessage, bLoggable);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iResultCode);
            writeString(s, sMessage);
            s.writeBoolean(bLoggable);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleAck(iResultCode, sMessage);
        }

        public String toString()
        {
            return super.toString() + " ResultCode=" + iResultCode + " Message=" + sMessage;
        }
    }

//------------------------------- Requests from the clients to the server --------------------------

    public static class AddDeviceStatusChoice extends ServerSignal
    {
        private String sStatus;
        private String sDescription;

        public AddDeviceStatusChoice(int iSession, String sLogin, String sStatus,
                                     String sDescription)
        {
            super(siAddDeviceStatusChoice, iSession, sLogin);
            this.sStatus = sStatus;
            this.sDescription = sDescription;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sStatus = readString(s);
            String sDescription = readString(s);
            return new AddDeviceStatusChoice(iSession, sLogin, sStatus, sDescription);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sStatus);
            writeString(s, sDescription);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleAddDeviceStatusChoice(iSession, sLogin, sStatus, sDescription);
        }

        public String toString()
        {
            return super.toString() + " Status=" + sStatus + " Description=" + sDescription;
        }
    }

    public static class AddMember extends ServerSignal
    {
        private String sGroupName;
        private String sMemberName;

        public AddMember(int iSession, String sLogin, String sGroupName, String sMemberName)
        {
            super(siAddMember, iSession, sLogin);
            this.sGroupName = sGroupName;
            this.sMemberName = sMemberName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sGroupName = readString(s);
            String sMemberName = readString(s);
            return new AddMember(iSession, sLogin, sGroupName, sMemberName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sGroupName);
            writeString(s, sMemberName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleAddMember(iSession, sLogin, sGroupName, sMemberName);
        }

        public String toString()
        {
            return super.toString() + " GroupName=" + sGroupName + " MemberName=" + sMemberName;
        }
    }

    public static class Backup extends ServerSignal
    {
        public Backup(int iSession, String sLogin)
        {
            super(siBackup, iSession, sLogin);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new Backup(iSession, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleBackup(iSession, sLogin);
        }
    }

    public static class ChangeSite extends ServerSignal
    {
        private String sSiteOld;
        private String sSiteNew;

        public ChangeSite(int iSession, String sLogin, String sSiteOld, String sSiteNew)
        {
            super(siChangeSite, iSession, sLogin);
            this.sSiteOld = sSiteOld;
            this.sSiteNew = sSiteNew;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sSiteOld = readString(s);
            String sSiteNew = readString(s);
            return new ChangeSite(iSession, sLogin, sSiteOld, sSiteNew);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sSiteOld);
            writeString(s, sSiteNew);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleChangeSite(iSession, sLogin, sSiteOld, sSiteNew);
        }

        public String toString()
        {
            return super.toString() + " SiteOld=" + sSiteOld + " SiteNew=" + sSiteNew;
        }
    }

    public static class ChangeSiteSelected extends ServerSignal
    {
        private StringSet ssNames;
        private String sSite;

        public ChangeSiteSelected(int iSession, String sLogin, StringSet ssNames, String sSite)
        {
            super(siChangeSiteSelected, iSession, sLogin);
            this.ssNames = ssNames;
            this.sSite = sSite;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            StringSet ssNames = StringSet.read(s);
            String sSite = readString(s);
            return new ChangeSiteSelected(iSession, sLogin, ssNames, sSite);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssNames.write(s);
            writeString(s, sSite);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleChangeSiteSelected(iSession, sLogin, ssNames, sSite);
        }

        public String toString()
        {
            return super.toString() + " Site=" + sSite;
        }
    }

    public static class ChangeTextMessageStatus extends ServerSignal
    {
        private String sUserName;
        private int iSeqNo;
        private int iStatus;
        private boolean bAdd;

        public ChangeTextMessageStatus(int iSession, String sLogin, String sUserName, int iSeqNo,
                                       int iStatus, boolean bAdd)
        {
            super(siChangeTextMessageStatus, iSession, sLogin);
            this.sUserName = sUserName;
            this.iSeqNo = iSeqNo;
            this.iStatus = iStatus;
            this.bAdd = bAdd;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sUserName = readString(s);
            int iSeqNo = s.readInt();
            int iStatus = s.readInt();
            boolean bAdd = s.readBoolean();
            return new ChangeTextMessageStatus(iSession, sLogin, sUserName, iSeqNo, iStatus, bAdd);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sUserName);
            s.writeInt(iSeqNo);
            s.writeInt(iStatus);
            s.writeBoolean(bAdd);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleChangeTextMessageStatus(iSession, sLogin, sUserName, iSeqNo, iStatus, bAdd);
        }

        public String toString()
        {
            return super.toString() +
                " UserName=" + sUserName +
                " SeqNo=" + iSeqNo +
                " Status=" + iStatus +
                " Add=" + bAdd;
        }
    }

    public static class CheckAdminCredentials extends ServerSignal
    {
        private String sLoginID;
        private String sPassword;
        private long iTimestamp;
        private String sAppName;
        private String sFileName;

        public CheckAdminCredentials(int iSession, String sLogin, String sLoginID, String sPassword,
                                     long iTimestamp, String sAppName, String sFileName)
        {
            super(siCheckAdminCredentials, iSession, sLogin);
            this.sLoginID = sLoginID;
            this.sPassword = sPassword;
            this.iTimestamp = iTimestamp;
            this.sAppName = sAppName;
            this.sFileName = sFileName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sLoginID = readString(s);
            String sPassword = readString(s);
            long iTimestamp = s.readLong();
            String sAppName = readString(s);
            String sFileName = readString(s);
            return new CheckAdminCredentials(iSession, sLogin, sLoginID, sPassword, iTimestamp,
                                             sAppName, sFileName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sLoginID);
            writeString(s, sPassword);
            s.writeLong(iTimestamp);
            writeString(s, sAppName);
            writeString(s, sFileName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleCheckAdminCredentials(iSession, sLogin, sLoginID, sPassword, iTimestamp,
                                           sAppName, sFileName);
        }

        public String toString()
        {
            return super.toString() +
                " LoginID=" + sLoginID +
                " Timestamp=" + iTimestamp +
                " AppName=" + sAppName +
                " FileName=" + sFileName;
        }
    }

    public static class CheckPageableResult extends ServerSignal
    {
        private String sName;
        private boolean bPageable;

        public CheckPageableResult(int iSession, String sLogin, String sName, boolean bPageable)
        {
            super(siCheckPageableResult, iSession, sLogin);
            this.sName = sName;
            this.bPageable = bPageable;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sName = readString(s);
            boolean bPageable = s.readBoolean();
            return new CheckPageableResult(iSession, sLogin, sName, bPageable);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sName);
            s.writeBoolean(bPageable);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleCheckPageableResult(iSession, sLogin, sName, bPageable);
        }

        public String toString()
        {
            return super.toString() + " Name=" + sName + " Pageable=" + bPageable;
        }
    }

    public static class CheckUserCredentials extends ServerSignal
    {
        private String sLoginID;
        private String sPassword;
        private long iTimestamp;

        public CheckUserCredentials(int iSession, String sLogin, String sLoginID, String sPassword,
                                    long iTimestamp)
        {
            super(siCheckUserCredentials, iSession, sLogin);
            this.sLoginID = sLoginID;
            this.sPassword = sPassword;
            this.iTimestamp = iTimestamp;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sLoginID = readString(s);
            String sPassword = readString(s);
            long iTimestamp = s.readLong();
            return new CheckUserCredentials(iSession, sLogin, sLoginID, sPassword, iTimestamp);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sLoginID);
            writeString(s, sPassword);
            s.writeLong(iTimestamp);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleCheckUserCredentials(iSession, sLogin, sLoginID, sPassword, iTimestamp);
        }

        public String toString()
        {
            return super.toString() + " LoginID=" + sLoginID + " Timestamp=" + iTimestamp;
        }
    }

    public static class CiscoKeyPress extends ServerSignal
    {
        private String sDeviceName;
        private int iTouchCode;

        public CiscoKeyPress(int iSession, String sLogin, String sDeviceName, int iTouchCode)
        {
            super(siCiscoKeyPress, iSession, sLogin);
            this.sDeviceName = sDeviceName;
            this.iTouchCode = iTouchCode;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sDeviceName = readString(s);
            int iTouchCode = s.readInt();
            return new CiscoKeyPress(iSession, sLogin, sDeviceName, iTouchCode);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sDeviceName);
            s.writeInt(iTouchCode);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleCiscoKeyPress(iSession, sLogin, sDeviceName, iTouchCode);
        }

        public String toString()
        {
            return super.toString() + " DeviceName=" + sDeviceName + " TouchCode=" + iTouchCode;
        }
    }

    public static class CiscoResponse extends ServerSignal
    {
        private String sDeviceName;
        private String sResponse;

        public CiscoResponse(int iSession, String sLogin, String sDeviceName, String sResponse)
        {
            super(siCiscoResponse, iSession, sLogin);
            this.sDeviceName = sDeviceName;
            this.sResponse = sResponse;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sDeviceName = readString(s);
            String sResponse = readString(s);
            return new CiscoResponse(iSession, sLogin, sDeviceName, sResponse);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sDeviceName);
            writeString(s, sResponse);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleCiscoResponse(iSession, sLogin, sDeviceName, sResponse);
        }

        public String toString()
        {
            return super.toString() + " DeviceName=" + sDeviceName + " Response=" + sResponse;
        }
    }

    public static class ClearDeptCallInfo extends ServerSignal
    {
        private String sDeptName;

        public ClearDeptCallInfo(int iSession, String sLogin, String sDeptName)
        {
            super(siClearDeptCallInfo, iSession, sLogin);
            this.sDeptName = sDeptName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sDeptName = readString(s);
            return new ClearDeptCallInfo(iSession, sLogin, sDeptName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sDeptName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleClearDeptCallInfo(iSession, sLogin, sDeptName);
        }

        public String toString()
        {
            return super.toString() + " DeptName=" + sDeptName;
        }
    }

    public static class ClearDeptCallInfoForSite extends ServerSignal
    {
        private String sSiteName;

        public ClearDeptCallInfoForSite(int iSession, String sLogin, String sSiteName)
        {
            super(siClearDeptCallInfoForSite, iSession, sLogin);
            this.sSiteName = sSiteName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sSiteName = readString(s);
            return new ClearDeptCallInfoForSite(iSession, sLogin, sSiteName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sSiteName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleClearDeptCallInfoForSite(iSession, sLogin, sSiteName);
        }

        public String toString()
        {
            return super.toString() + " SiteName=" + sSiteName;
        }
    }

    public static class CreateEntity extends ServerSignal
    {
        private EntityData ed;

        public CreateEntity(int iSession, String sLogin, EntityData ed)
        {
            super(siCreateEntity, iSession, sLogin);
            this.ed = ed;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            EntityData ed = EntityData.read(s);
            return new CreateEntity(iSession, sLogin, ed);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ed.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleCreateEntity(iSession, sLogin, ed);
        }
    }

    public static class CreateEntityFromKVSet extends ServerSignal
    {
        private int iEntityType;
        private KVSet kvs;

        public CreateEntityFromKVSet(int iSession, String sLogin, int iEntityType, KVSet kvs)
        {
            super(siCreateEntityFromKVSet, iSession, sLogin);
            this.iEntityType = iEntityType;
            this.kvs = kvs;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            int iEntityType = s.readInt();
            KVSet kvs = KVSet.read(s);
            return new CreateEntityFromKVSet(iSession, sLogin, iEntityType, kvs);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iEntityType);
            kvs.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleCreateEntity(iSession, sLogin, iEntityType, kvs);
        }

        public String toString()
        {
            return super.toString() + " EntityType=" + iEntityType;
        }
    }

    public static class DataCheck extends ServerSignal
    {
        private int iCheckMask;

        public DataCheck(int iSession, String sLogin, int iCheckMask)
        {
            super(siDataCheck, iSession, sLogin);
            this.iCheckMask = iCheckMask;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            int iCheckMask = s.readInt();
            return new DataCheck(iSession, sLogin, iCheckMask);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iCheckMask);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleDataCheck(iSession, sLogin, iCheckMask);
        }

        public String toString()
        {
            return super.toString() + " CheckMask=" + iCheckMask;
        }
    }

    public static class ExpandUsers extends ServerSignal
    {
        private StringSet ssNames;

        public ExpandUsers(int iSession, String sLogin, StringSet ssNames)
        {
            super(siExpandUsers, iSession, sLogin);
            this.ssNames = ssNames;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            StringSet ssNames = StringSet.read(s);
            return new ExpandUsers(iSession, sLogin, ssNames);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssNames.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleExpandUsers(iSession, sLogin, ssNames);
        }
    }

    public static class GetAppLicense extends ServerSignal
    {
        private String sUserName;
        private String sAppID;

        public GetAppLicense(int iSession, String sLogin, String sUserName, String sAppID)
        {
            super(siGetAppLicense, iSession, sLogin);
            this.sUserName = sUserName;
            this.sAppID = sAppID;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sUserName = readString(s);
            String sAppID = readString(s);
            return new GetAppLicense(iSession, sLogin, sUserName, sAppID);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sUserName);
            writeString(s, sAppID);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetAppLicense(iSession, sLogin, sUserName, sAppID);
        }

        public String toString()
        {
            return super.toString() + " UserName=" + sUserName + " AppID=" + sAppID;
        }
    }

    public static class GetBackupFileInfo extends ServerSignal
    {
        public GetBackupFileInfo(int iSession, String sLogin)
        {
            super(siGetBackupFileInfo, iSession, sLogin);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new GetBackupFileInfo(iSession, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetBackupFileInfo(iSession, sLogin);
        }
    }

    public static class GetBadgeStatusForMACAddr extends ServerSignal
    {
        private MACAddr ma;

        public GetBadgeStatusForMACAddr(int iSession, String sLogin, MACAddr ma)
        {
            super(siGetBadgeStatusForMACAddr, iSession, sLogin);
            this.ma = ma;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            MACAddr ma = MACAddr.read(s);
            return new GetBadgeStatusForMACAddr(iSession, sLogin, ma);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ma.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetBadgeStatusForMACAddr(iSession, sLogin, ma);
        }

        public String toString()
        {
            return super.toString() + " MACAddr=" + ma;
        }
    }

    public static class GetBadgeStatusSet extends ServerSignal
    {
        private StringSet ssUserNames;

        public GetBadgeStatusSet(int iSession, String sLogin, StringSet ssUserNames)
        {
            super(siGetBadgeStatusSet, iSession, sLogin);
            this.ssUserNames = ssUserNames;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            StringSet ssUserNames = StringSet.read(s);
            return new GetBadgeStatusSet(iSession, sLogin, ssUserNames);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssUserNames.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetBadgeStatusSet(iSession, sLogin, ssUserNames);
        }
    }

    public static class GetCallCounts extends ServerSignal
    {
        private String sSiteName;

        public GetCallCounts(int iSession, String sLogin, String sSiteName)
        {
            super(siGetCallCounts, iSession, sLogin);
            this.sSiteName = sSiteName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sSiteName = readString(s);
            return new GetCallCounts(iSession, sLogin, sSiteName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sSiteName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetCallCounts(iSession, sLogin, sSiteName);
        }

        public String toString()
        {
            return super.toString() + " SiteName=" + sSiteName;
        }
    }

    public static class GetChatRoomUsers extends ServerSignal
    {
        private String sChatGroup;

        public GetChatRoomUsers(int iSession, String sLogin, String sChatGroup)
        {
            super(siGetChatRoomUsers, iSession, sLogin);
            this.sChatGroup = sChatGroup;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sChatGroup = readString(s);
            return new GetChatRoomUsers(iSession, sLogin, sChatGroup);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sChatGroup);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetChatRoomUsers(iSession, sLogin, sChatGroup);
        }

        public String toString()
        {
            return super.toString() + " ChatGroup=" + sChatGroup;
        }
    }

    public static class GetCiscoDisplayText extends ServerSignal
    {
        private String sDeviceName;

        public GetCiscoDisplayText(int iSession, String sLogin, String sDeviceName)
        {
            super(siGetCiscoDisplayText, iSession, sLogin);
            this.sDeviceName = sDeviceName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sDeviceName = readString(s);
            return new GetCiscoDisplayText(iSession, sLogin, sDeviceName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sDeviceName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetCiscoDisplayText(iSession, sLogin, sDeviceName);
        }

        public String toString()
        {
            return super.toString() + " DeviceName=" + sDeviceName;
        }
    }

    public static class GetCiscoLoginStatus extends ServerSignal
    {
        private String sDeviceName;

        public GetCiscoLoginStatus(int iSession, String sLogin, String sDeviceName)
        {
            super(siGetCiscoLoginStatus, iSession, sLogin);
            this.sDeviceName = sDeviceName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sDeviceName = readString(s);
            return new GetCiscoLoginStatus(iSession, sLogin, sDeviceName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sDeviceName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetCiscoLoginStatus(iSession, sLogin, sDeviceName);
        }

        public String toString()
        {
            return super.toString() + " DeviceName=" + sDeviceName;
        }
    }

    public static class GetCiscoUserWithDeviceName extends ServerSignal
    {
        private String sDeviceName;

        public GetCiscoUserWithDeviceName(int iSession, String sLogin, String sDeviceName)
        {
            super(siGetCiscoUserWithDeviceName, iSession, sLogin);
            this.sDeviceName = sDeviceName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sDeviceName = readString(s);
            return new GetCiscoUserWithDeviceName(iSession, sLogin, sDeviceName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sDeviceName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetCiscoUserWithDeviceName(iSession, sLogin, sDeviceName);
        }

        public String toString()
        {
            return super.toString() + " DeviceName=" + sDeviceName;
        }
    }

    public static class GetClusterStatusAll extends ServerSignal
    {
        public GetClusterStatusAll(int iSession, String sLogin)
        {
            super(siGetClusterStatusAll, iSession, sLogin);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new GetClusterStatusAll(iSession, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetClusterStatusAll(iSession, sLogin);
        }
    }

    public static class GetCostCentersForUser extends ServerSignal
    {
        private String sUserName;

        public GetCostCentersForUser(int iSession, String sLogin, String sUserName)
        {
            super(siGetCostCentersForUser, iSession, sLogin);
            this.sUserName = sUserName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sUserName = readString(s);
            return new GetCostCentersForUser(iSession, sLogin, sUserName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sUserName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetCostCentersForUser(iSession, sLogin, sUserName);
        }

        public String toString()
        {
            return super.toString() + " UserName=" + sUserName;
        }
    }

    public static class GetCountNames extends ServerSignal
    {
        private String sSite;

        public GetCountNames(int iSession, String sLogin, String sSite)
        {
            super(siGetCountNames, iSession, sLogin);
            this.sSite = sSite;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sSite = readString(s);
            return new GetCountNames(iSession, sLogin, sSite);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sSite);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetCountNames(iSession, sLogin, sSite);
        }

        public String toString()
        {
            return super.toString() + " Site=" + sSite;
        }
    }

    public static class GetDepartments extends ServerSignal
    {
        public GetDepartments(int iSession, String sLogin)
        {
            super(siGetDepartments, iSession, sLogin);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new GetDepartments(iSession, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetDepartments(iSession, sLogin);
        }
    }

    public static class GetDepartmentsForUser extends ServerSignal
    {
        private String sUserName;

        public GetDepartmentsForUser(int iSession, String sLogin, String sUserName)
        {
            super(siGetDepartmentsForUser, iSession, sLogin);
            this.sUserName = sUserName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sUserName = readString(s);
            return new GetDepartmentsForUser(iSession, sLogin, sUserName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sUserName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetDepartmentsForUser(iSession, sLogin, sUserName);
        }

        public String toString()
        {
            return super.toString() + " UserName=" + sUserName;
        }
    }

    public static class GetDevicesWithLabel extends ServerSignal
    {
        private String sLabel;

        public GetDevicesWithLabel(int iSession, String sLogin, String sLabel)
        {
            super(siGetDevicesWithLabel, iSession, sLogin);
            this.sLabel = sLabel;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sLabel = readString(s);
            return new GetDevicesWithLabel(iSession, sLogin, sLabel);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sLabel);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetDevicesWithLabel(iSession, sLogin, sLabel);
        }

        public String toString()
        {
            return super.toString() + " Label=" + sLabel;
        }
    }

    public static class GetDevicesWithSerialNo extends ServerSignal
    {
        private String sSerialNo;

        public GetDevicesWithSerialNo(int iSession, String sLogin, String sSerialNo)
        {
            super(siGetDevicesWithSerialNo, iSession, sLogin);
            this.sSerialNo = sSerialNo;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sSerialNo = readString(s);
            return new GetDevicesWithSerialNo(iSession, sLogin, sSerialNo);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sSerialNo);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetDevicesWithSerialNo(iSession, sLogin, sSerialNo);
        }

        public String toString()
        {
            return super.toString() + " SerialNo=" + sSerialNo;
        }
    }

    public static class GetDisplayLevel extends ServerSignal
    {
        public GetDisplayLevel(int iSession, String sLogin)
        {
            super(siGetDisplayLevel, iSession, sLogin);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new GetDisplayLevel(iSession, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetDisplayLevel(iSession, sLogin);
        }
    }

    public static class GetEntityData extends ServerSignal
    {
        private String sName;

        public GetEntityData(int iSession, String sLogin, String sName)
        {
            super(siGetEntityData, iSession, sLogin);
            this.sName = sName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sName = readString(s);
            return new GetEntityData(iSession, sLogin, sName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetEntityData(iSession, sLogin, sName);
        }

        public String toString()
        {
            return super.toString() + " Name=" + sName;
        }
    }

    public static class GetFileChunk extends ServerSignal
    {
        private String sSourceFile;
        private long iPos;
        private int nMaxBytes;

        public GetFileChunk(int iSession, String sLogin, String sSourceFile, long iPos,
                            int nMaxBytes)
        {
            super(siGetFileChunk, iSession, sLogin);
            this.sSourceFile = sSourceFile;
            this.iPos = iPos;
            this.nMaxBytes = nMaxBytes;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sSourceFile = readString(s);
            long iPos = s.readLong();
            int nMaxBytes = s.readInt();
            return new GetFileChunk(iSession, sLogin, sSourceFile, iPos, nMaxBytes);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sSourceFile);
            s.writeLong(iPos);
            s.writeInt(nMaxBytes);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetFileChunk(iSession, sLogin, sSourceFile, iPos, nMaxBytes);
        }

        public String toString()
        {
            return super.toString() +
                " SourceFile=" + sSourceFile +
                " Pos=" + iPos +
                " MaxBytes=" + nMaxBytes;
        }
    }

    public static class GetFreqDeptInfoSet extends ServerSignal
    {
        private String sDeptName;

        public GetFreqDeptInfoSet(int iSession, String sLogin, String sDeptName)
        {
            super(siGetFreqDeptInfoSet, iSession, sLogin);
            this.sDeptName = sDeptName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sDeptName = readString(s);
            return new GetFreqDeptInfoSet(iSession, sLogin, sDeptName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sDeptName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetFreqDeptInfoSet(iSession, sLogin, sDeptName);
        }

        public String toString()
        {
            return super.toString() + " DeptName=" + sDeptName;
        }
    }

    public static class GetGroupStatus extends ServerSignal
    {
        private String sGroupName;
        private boolean bOwned;

        public GetGroupStatus(int iSession, String sLogin, String sGroupName, boolean bOwned)
        {
            super(siGetGroupStatus, iSession, sLogin);
            this.sGroupName = sGroupName;
            this.bOwned = bOwned;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sGroupName = readString(s);
            boolean bOwned = s.readBoolean();
            return new GetGroupStatus(iSession, sLogin, sGroupName, bOwned);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sGroupName);
            s.writeBoolean(bOwned);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetGroupStatus(iSession, sLogin, sGroupName, bOwned);
        }

        public String toString()
        {
            return super.toString() + " GroupName=" + sGroupName + " Owned=" + bOwned;
        }
    }

    public static class GetGroupStatusOverview extends ServerSignal
    {
        private StringSet ssGroupNames;
        private boolean bOwned;

        public GetGroupStatusOverview(int iSession, String sLogin, StringSet ssGroupNames,
                                      boolean bOwned)
        {
            super(siGetGroupStatusOverview, iSession, sLogin);
            this.ssGroupNames = ssGroupNames;
            this.bOwned = bOwned;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            StringSet ssGroupNames = StringSet.read(s);
            boolean bOwned = s.readBoolean();
            return new GetGroupStatusOverview(iSession, sLogin, ssGroupNames, bOwned);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssGroupNames.write(s);
            s.writeBoolean(bOwned);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetGroupStatusOverview(iSession, sLogin, ssGroupNames, bOwned);
        }

        public String toString()
        {
            return super.toString() + " Owned=" + bOwned;
        }
    }

    public static class GetGroupsWithDeviceManager extends ServerSignal
    {
        private String sDeviceManager;

        public GetGroupsWithDeviceManager(int iSession, String sLogin, String sDeviceManager)
        {
            super(siGetGroupsWithDeviceManager, iSession, sLogin);
            this.sDeviceManager = sDeviceManager;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sDeviceManager = readString(s);
            return new GetGroupsWithDeviceManager(iSession, sLogin, sDeviceManager);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sDeviceManager);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetGroupsWithDeviceManager(iSession, sLogin, sDeviceManager);
        }

        public String toString()
        {
            return super.toString() + " DeviceManager=" + sDeviceManager;
        }
    }

    public static class GetGroupsWithManager extends ServerSignal
    {
        private String sManager;

        public GetGroupsWithManager(int iSession, String sLogin, String sManager)
        {
            super(siGetGroupsWithManager, iSession, sLogin);
            this.sManager = sManager;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sManager = readString(s);
            return new GetGroupsWithManager(iSession, sLogin, sManager);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sManager);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetGroupsWithManager(iSession, sLogin, sManager);
        }

        public String toString()
        {
            return super.toString() + " Manager=" + sManager;
        }
    }

    public static class GetGroupsWithMember extends ServerSignal
    {
        private String sMemberName;
        private boolean bImmediate;

        public GetGroupsWithMember(int iSession, String sLogin, String sMemberName,
                                   boolean bImmediate)
        {
            super(siGetGroupsWithMember, iSession, sLogin);
            this.sMemberName = sMemberName;
            this.bImmediate = bImmediate;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sMemberName = readString(s);
            boolean bImmediate = s.readBoolean();
            return new GetGroupsWithMember(iSession, sLogin, sMemberName, bImmediate);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sMemberName);
            s.writeBoolean(bImmediate);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetGroupsWithMember(iSession, sLogin, sMemberName, bImmediate);
        }

        public String toString()
        {
            return super.toString() + " MemberName=" + sMemberName + " Immediate=" + bImmediate;
        }
    }

    public static class GetGroupsWithUser extends ServerSignal
    {
        private String sUserName;
        private String sSiteName;
        private boolean bImmediate;

        public GetGroupsWithUser(int iSession, String sLogin, String sUserName, String sSiteName,
                                 boolean bImmediate)
        {
            super(siGetGroupsWithUser, iSession, sLogin);
            this.sUserName = sUserName;
            this.sSiteName = sSiteName;
            this.bImmediate = bImmediate;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sUserName = readString(s);
            String sSiteName = readString(s);
            boolean bImmediate = s.readBoolean();
            return new GetGroupsWithUser(iSession, sLogin, sUserName, sSiteName, bImmediate);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sUserName);
            writeString(s, sSiteName);
            s.writeBoolean(bImmediate);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetGroupsWithUser(iSession, sLogin, sUserName, sSiteName, bImmediate);
        }

        public String toString()
        {
            return super.toString() +
                " UserName=" + sUserName +
                " SiteName=" + sSiteName +
                " Immediate=" + bImmediate;
        }
    }

    public static class GetLicenseInfo extends ServerSignal
    {
        public GetLicenseInfo(int iSession, String sLogin)
        {
            super(siGetLicenseInfo, iSession, sLogin);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new GetLicenseInfo(iSession, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetLicenseInfo(iSession, sLogin);
        }
    }

    public static class GetLocaleInfo extends ServerSignal
    {
        public GetLocaleInfo(int iSession, String sLogin)
        {
            super(siGetLocaleInfo, iSession, sLogin);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new GetLocaleInfo(iSession, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetLocaleInfo(iSession, sLogin);
        }
    }

    public static class GetMasterHostName extends ServerSignal
    {
        public GetMasterHostName(int iSession, String sLogin)
        {
            super(siGetMasterHostName, iSession, sLogin);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new GetMasterHostName(iSession, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetMasterHostName(iSession, sLogin);
        }
    }

    public static class GetMembers extends ServerSignal
    {
        private String sGroupName;
        private boolean bImmediate;

        public GetMembers(int iSession, String sLogin, String sGroupName, boolean bImmediate)
        {
            super(siGetMembers, iSession, sLogin);
            this.sGroupName = sGroupName;
            this.bImmediate = bImmediate;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sGroupName = readString(s);
            boolean bImmediate = s.readBoolean();
            return new GetMembers(iSession, sLogin, sGroupName, bImmediate);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sGroupName);
            s.writeBoolean(bImmediate);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetMembers(iSession, sLogin, sGroupName, bImmediate);
        }

        public String toString()
        {
            return super.toString() + " GroupName=" + sGroupName + " Immediate=" + bImmediate;
        }
    }

    public static class GetNameInfo extends ServerSignal
    {
        private int cDeltas;

        public GetNameInfo(int iSession, String sLogin, int cDeltas)
        {
            super(siGetNameInfo, iSession, sLogin);
            this.cDeltas = cDeltas;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            int cDeltas = s.readInt();
            return new GetNameInfo(iSession, sLogin, cDeltas);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(cDeltas);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetNameInfo(iSession, sLogin, cDeltas);
        }

        public String toString()
        {
            return super.toString() + " Deltas=" + cDeltas;
        }
    }

    public static class GetNameInfoSubset extends ServerSignal
    {
        private int iEntitySubtype;
        private String sSortKey;
        private int cElements;

        public GetNameInfoSubset(int iSession, String sLogin, int iEntitySubtype, String sSortKey,
                                 int cElements)
        {
            super(siGetNameInfoSubset, iSession, sLogin);
            this.iEntitySubtype = iEntitySubtype;
            this.sSortKey = sSortKey;
            this.cElements = cElements;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            int iEntitySubtype = s.readInt();
            String sSortKey = readString(s);
            int cElements = s.readInt();
            return new GetNameInfoSubset(iSession, sLogin, iEntitySubtype, sSortKey, cElements);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iEntitySubtype);
            writeString(s, sSortKey);
            s.writeInt(cElements);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetNameInfoSubset(iSession, sLogin, iEntitySubtype, sSortKey, cElements);
        }

        public String toString()
        {
            return super.toString() +
                " EntitySubtype=" + iEntitySubtype +
                " SortKey=" + sSortKey +
                " Elements=" + cElements;
        }
    }

    public static class GetNextTrans extends ServerSignal
    {
        private long iReceiveTime;

        public GetNextTrans(int iSession, String sLogin)
        {
            super(siGetNextTrans, iSession, sLogin);
        }

        public boolean isLoggable()
        {
            return false;
        }

        // the server times its sync service from the arrival of the request
        //
        public void setReceiveTime()
        {
            iReceiveTime = System.currentTimeMillis();
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new GetNextTrans(iSession, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetNextTrans(iSession, sLogin, iReceiveTime);
        }
    }

    public static class GetPBXSite extends ServerSignal
    {
        private String sSiteName;

        public GetPBXSite(int iSession, String sLogin, String sSiteName)
        {
            super(siGetPBXSite, iSession, sLogin);
            this.sSiteName = sSiteName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sSiteName = readString(s);
            return new GetPBXSite(iSession, sLogin, sSiteName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sSiteName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetPBXSite(iSession, sLogin, sSiteName);
        }

        public String toString()
        {
            return super.toString() + " SiteName=" + sSiteName;
        }
    }

    public static class GetPermissions extends ServerSignal
    {
        private StringSet ssGroups;
        private boolean bAntiPermissions;

        public GetPermissions(int iSession, String sLogin, StringSet ssGroups,
                              boolean bAntiPermissions)
        {
            super(siGetPermissions, iSession, sLogin);
            this.ssGroups = ssGroups;
            this.bAntiPermissions = bAntiPermissions;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            StringSet ssGroups = StringSet.read(s);
            boolean bAntiPermissions = s.readBoolean();
            return new GetPermissions(iSession, sLogin, ssGroups, bAntiPermissions);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssGroups.write(s);
            s.writeBoolean(bAntiPermissions);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetPermissions(iSession, sLogin, ssGroups, bAntiPermissions);
        }

        public String toString()
        {
            return super.toString() + " AntiPermissions=" + bAntiPermissions;
        }
    }

    public static class GetPersonaInfo extends ServerSignal
    {
        public GetPersonaInfo(int iSession, String sLogin)
        {
            super(siGetPersonaInfo, iSession, sLogin);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new GetPersonaInfo(iSession, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetPersonaInfo(iSession, sLogin);
        }
    }

    public static class GetRemoteCountPartitions extends ServerSignal
    {
        private String sSite;

        public GetRemoteCountPartitions(int iSession, String sLogin, String sSite)
        {
            super(siGetRemoteCountPartitions, iSession, sLogin);
            this.sSite = sSite;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sSite = readString(s);
            return new GetRemoteCountPartitions(iSession, sLogin, sSite);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sSite);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetRemoteCountPartitions(iSession, sLogin, sSite);
        }

        public String toString()
        {
            return super.toString() + " Site=" + sSite;
        }
    }

    public static class GetRemoteEntityInfo extends ServerSignal
    {
        private String sName;

        public GetRemoteEntityInfo(int iSession, String sLogin, String sName)
        {
            super(siGetRemoteEntityInfo, iSession, sLogin);
            this.sName = sName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sName = readString(s);
            return new GetRemoteEntityInfo(iSession, sLogin, sName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetRemoteEntityInfo(iSession, sLogin, sName);
        }

        public String toString()
        {
            return super.toString() + " Name=" + sName;
        }
    }

    public static class GetRemoteEntityNames extends ServerSignal
    {
        private int iEntityType;
        private String sSite;
        private int iPartition;

        public GetRemoteEntityNames(int iSession, String sLogin, int iEntityType, String sSite,
                                    int iPartition)
        {
            super(siGetRemoteEntityNames, iSession, sLogin);
            this.iEntityType = iEntityType;
            this.sSite = sSite;
            this.iPartition = iPartition;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            int iEntityType = s.readInt();
            String sSite = readString(s);
            int iPartition = s.readInt();
            return new GetRemoteEntityNames(iSession, sLogin, iEntityType, sSite, iPartition);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iEntityType);
            writeString(s, sSite);
            s.writeInt(iPartition);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetRemoteEntityNames(iSession, sLogin, iEntityType, sSite, iPartition);
        }

        public String toString()
        {
            return super.toString() +
                " EntityType=" + iEntityType +
                " Site=" + sSite +
                " Partition=" + iPartition;
        }
    }

    public static class GetRemoteFileChunk extends ServerSignal
    {
        private FileInfo fi;
        private long iPos;
        private int nMaxBytes;

        public GetRemoteFileChunk(int iSession, String sLogin, FileInfo fi, long iPos,
                                  int nMaxBytes)
        {
            super(siGetRemoteFileChunk, iSession, sLogin);
            this.fi = fi;
            this.iPos = iPos;
            this.nMaxBytes = nMaxBytes;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            FileInfo fi = FileInfo.read(s);
            long iPos = s.readLong();
            int nMaxBytes = s.readInt();
            return new GetRemoteFileChunk(iSession, sLogin, fi, iPos, nMaxBytes);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            fi.write(s);
            s.writeLong(iPos);
            s.writeInt(nMaxBytes);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetRemoteFileChunk(iSession, sLogin, fi, iPos, nMaxBytes);
        }

        public String toString()
        {
            return super.toString() + " FileInfo=" + fi + " Pos=" + iPos + " MaxBytes=" + nMaxBytes;
        }
    }

    public static class GetRemoteSystemInfo extends ServerSignal
    {
        public GetRemoteSystemInfo(int iSession, String sLogin)
        {
            super(siGetRemoteSystemInfo, iSession, sLogin);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new GetRemoteSystemInfo(iSession, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetRemoteSystemInfo(iSession, sLogin);
        }
    }

    public static class GetReportLogFileInfo extends ServerSignal
    {
        private long iLastMod;

        public GetReportLogFileInfo(int iSession, String sLogin, long iLastMod)
        {
            super(siGetReportLogFileInfo, iSession, sLogin);
            this.iLastMod = iLastMod;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            long iLastMod = s.readLong();
            return new GetReportLogFileInfo(iSession, sLogin, iLastMod);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeLong(iLastMod);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetReportLogFileInfo(iSession, sLogin, iLastMod);
        }

        public String toString()
        {
            return super.toString() + " LastMod=" + iLastMod;
        }
    }

    public static class GetRingTones extends ServerSignal
    {
        public GetRingTones(int iSession, String sLogin)
        {
            super(siGetRingTones, iSession, sLogin);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new GetRingTones(iSession, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetRingTones(iSession, sLogin);
        }
    }

    public static class GetSubgroups extends ServerSignal
    {
        private String sGroupName;
        private boolean bImmediate;

        public GetSubgroups(int iSession, String sLogin, String sGroupName, boolean bImmediate)
        {
            super(siGetSubgroups, iSession, sLogin);
            this.sGroupName = sGroupName;
            this.bImmediate = bImmediate;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sGroupName = readString(s);
            boolean bImmediate = s.readBoolean();
            return new GetSubgroups(iSession, sLogin, sGroupName, bImmediate);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sGroupName);
            s.writeBoolean(bImmediate);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetSubgroups(iSession, sLogin, sGroupName, bImmediate);
        }

        public String toString()
        {
            return super.toString() + " GroupName=" + sGroupName + " Immediate=" + bImmediate;
        }
    }

    public static class GetSystemInfo extends ServerSignal
    {
        public GetSystemInfo(int iSession, String sLogin)
        {
            super(siGetSystemInfo, iSession, sLogin);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new GetSystemInfo(iSession, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetSystemInfo(iSession, sLogin);
        }
    }

    public static class GetTelStatusSet extends ServerSignal
    {
        public GetTelStatusSet(int iSession, String sLogin)
        {
            super(siGetTelStatusSet, iSession, sLogin);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new GetTelStatusSet(iSession, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetTelStatusSet(iSession, sLogin);
        }
    }

    public static class GetTextMessageResponses extends ServerSignal
    {
        private String sUserName;
        private int iSeqNo;

        public GetTextMessageResponses(int iSession, String sLogin, String sUserName, int iSeqNo)
        {
            super(siGetTextMessageResponses, iSession, sLogin);
            this.sUserName = sUserName;
            this.iSeqNo = iSeqNo;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sUserName = readString(s);
            int iSeqNo = s.readInt();
            return new GetTextMessageResponses(iSession, sLogin, sUserName, iSeqNo);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sUserName);
            s.writeInt(iSeqNo);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetTextMessageResponses(iSession, sLogin, sUserName, iSeqNo);
        }

        public String toString()
        {
            return super.toString() + " UserName=" + sUserName + " SeqNo=" + iSeqNo;
        }
    }

    public static class GetTextMessages extends ServerSignal
    {
        private String sUserName;

        public GetTextMessages(int iSession, String sLogin, String sUserName)
        {
            super(siGetTextMessages, iSession, sLogin);
            this.sUserName = sUserName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sUserName = readString(s);
            return new GetTextMessages(iSession, sLogin, sUserName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sUserName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetTextMessages(iSession, sLogin, sUserName);
        }

        public String toString()
        {
            return super.toString() + " UserName=" + sUserName;
        }
    }

    public static class GetUserDataForLoginName extends ServerSignal
    {
        private String sLoginName;

        public GetUserDataForLoginName(int iSession, String sLogin, String sLoginName)
        {
            super(siGetUserDataForLoginName, iSession, sLogin);
            this.sLoginName = sLoginName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sLoginName = readString(s);
            return new GetUserDataForLoginName(iSession, sLogin, sLoginName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sLoginName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetUserDataForLoginName(iSession, sLogin, sLoginName);
        }

        public String toString()
        {
            return super.toString() + " LoginName=" + sLoginName;
        }
    }

    public static class GetUserDataForMACAddr extends ServerSignal
    {
        private MACAddr ma;

        public GetUserDataForMACAddr(int iSession, String sLogin, MACAddr ma)
        {
            super(siGetUserDataForMACAddr, iSession, sLogin);
            this.ma = ma;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            MACAddr ma = MACAddr.read(s);
            return new GetUserDataForMACAddr(iSession, sLogin, ma);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ma.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetUserDataForMACAddr(iSession, sLogin, ma);
        }

        public String toString()
        {
            return super.toString() + " MACAddr=" + ma;
        }
    }

    public static class GetUserPermissions extends ServerSignal
    {
        private String sUserName;
        private boolean bAntiPermissions;

        public GetUserPermissions(int iSession, String sLogin, String sUserName,
                                  boolean bAntiPermissions)
        {
            super(siGetUserPermissions, iSession, sLogin);
            this.sUserName = sUserName;
            this.bAntiPermissions = bAntiPermissions;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sUserName = readString(s);
            boolean bAntiPermissions = s.readBoolean();
            return new GetUserPermissions(iSession, sLogin, sUserName, bAntiPermissions);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sUserName);
            s.writeBoolean(bAntiPermissions);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetUserPermissions(iSession, sLogin, sUserName, bAntiPermissions);
        }

        public String toString()
        {
            return super.toString() +
                " UserName=" + sUserName +
                " AntiPermissions=" + bAntiPermissions;
        }
    }

    public static class GetUserWithIPAddr extends ServerSignal
    {
        private String sIPAddr;

        public GetUserWithIPAddr(int iSession, String sLogin, String sIPAddr)
        {
            super(siGetUserWithIPAddr, iSession, sLogin);
            this.sIPAddr = sIPAddr;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sIPAddr = readString(s);
            return new GetUserWithIPAddr(iSession, sLogin, sIPAddr);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sIPAddr);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetUserWithIPAddr(iSession, sLogin, sIPAddr);
        }

        public String toString()
        {
            return super.toString() + " IPAddr=" + sIPAddr;
        }
    }

    public static class GetVersionInfo extends ServerSignal
    {
        public GetVersionInfo(int iSession, String sLogin)
        {
            super(siGetVersionInfo, iSession, sLogin);
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            return new GetVersionInfo(iSession, sLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleGetVersionInfo(iSession, sLogin);
        }
    }

    public static class HandOffSessionInfoResult extends ServerSignal
    {
        private String sSessionID;
        private int iResult;

        public HandOffSessionInfoResult(int iSession, String sLogin, String sSessionID, int iResult)
        {
            super(siHandOffSessionInfoResult, iSession, sLogin);
            this.sSessionID = sSessionID;
            this.iResult = iResult;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sSessionID = readString(s);
            int iResult = s.readInt();
            return new HandOffSessionInfoResult(iSession, sLogin, sSessionID, iResult);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sSessionID);
            s.writeInt(iResult);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleHandOffSessionInfoResult(iSession, sLogin, sSessionID, iResult);
        }

        public String toString()
        {
            return super.toString() + " SessionID=" + sSessionID + " Result=" + iResult;
        }
    }

    public static class LoadCallCounts extends ServerSignal
    {
        private CallCountSet ccs;

        public LoadCallCounts(int iSession, String sLogin, CallCountSet ccs)
        {
            super(siLoadCallCounts, iSession, sLogin);
            this.ccs = ccs;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            CallCountSet ccs = CallCountSet.read(s);
            return new LoadCallCounts(iSession, sLogin, ccs);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ccs.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleLoadCallCounts(iSession, sLogin, ccs);
        }
    }

    public static class LoadData extends ServerSignal
    {
        private int iLoadType;
        private int iLoadOp;
        private String sFileName;
        private boolean bValidate;

        public LoadData(int iSession, String sLogin, int iLoadType, int iLoadOp, String sFileName,
                        boolean bValidate)
        {
            super(siLoadData, iSession, sLogin);
            this.iLoadType = iLoadType;
            this.iLoadOp = iLoadOp;
            this.sFileName = sFileName;
            this.bValidate = bValidate;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            int iLoadType = s.readInt();
            int iLoadOp = s.readInt();
            String sFileName = readString(s);
            boolean bValidate = s.readBoolean();
            return new LoadData(iSession, sLogin, iLoadType, iLoadOp, sFileName, bValidate);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iLoadType);
            s.writeInt(iLoadOp);
            writeString(s, sFileName);
            s.writeBoolean(bValidate);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleLoadData(iSession, sLogin, iLoadType, iLoadOp, sFileName, bValidate);
        }

        public String toString()
        {
            return super.toString() +
                " LoadType=" + iLoadType +
                " LoadOp=" + iLoadOp +
                " FileName=" + sFileName +
                " Validate=" + bValidate;
        }
    }

    public static class LoginAdmin extends LoginSignal
    {
        private String sLoginID;
        private String sPassword;
        private String sAppName;
        private String sCertificate;

        public LoginAdmin(int iSession, String sLogin, String sLoginID, String sPassword,
                          String sIPAddr, long iTimestamp, String sAppName, String sCertificate)
        {
            super(siLoginAdmin, iSession, sLogin, sIPAddr, iTimestamp);
            this.sLoginID = sLoginID;
            this.sPassword = sPassword;
            this.sAppName = sAppName;
            this.sCertificate = sCertificate;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sIPAddr = readString(s);
            long iTimestamp = s.readLong();
            String sLoginID = readString(s);
            String sPassword = readString(s);
            String sAppName = readString(s);
            String sCertificate = readString(s);
            return new LoginAdmin(iSession, sLogin, sLoginID, sPassword, sIPAddr, iTimestamp,
                                  sAppName, sCertificate);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sLoginID);
            writeString(s, sPassword);
            writeString(s, sAppName);
            writeString(s, sCertificate);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleLoginAdmin(iSession, sLogin, sLoginID, sPassword, sIPAddr, iTimestamp,
                                sAppName, sCertificate);
        }

        public String toString()
        {
            return super.toString() + " LoginID=" + sLoginID + " AppName=" + sAppName;
        }
    }

    public static class LoginUser extends LoginSignal
    {
        private String sLoginID;
        private String sPassword;

        public LoginUser(int iSession, String sLogin, String sLoginID, String sPassword,
                         String sIPAddr, long iTimestamp)
        {
            super(siLoginUser, iSession, sLogin, sIPAddr, iTimestamp);
            this.sLoginID = sLoginID;
            this.sPassword = sPassword;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sIPAddr = readString(s);
            long iTimestamp = s.readLong();
            String sLoginID = readString(s);
            String sPassword = readString(s);
            return new LoginUser(iSession, sLogin, sLoginID, sPassword, sIPAddr, iTimestamp);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sLoginID);
            writeString(s, sPassword);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleLoginUser(iSession, sLogin, sLoginID, sPassword, sIPAddr, iTimestamp);
        }

        public String toString()
        {
            return super.toString() + " LoginID=" + sLoginID;
        }
    }

    public static class ProcessHandOffRequest extends ServerSignal
    {
        private HandOffRequest r;

        public ProcessHandOffRequest(int iSession, String sLogin, HandOffRequest r)
        {
            super(siProcessHandOffRequest, iSession, sLogin);
            this.r = r;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            HandOffRequest r = HandOffRequest.read(s);
            return new ProcessHandOffRequest(iSession, sLogin, r);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            r.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleProcessHandOffRequest(iSession, sLogin, r);
        }

        public String toString()
        {
            return super.toString() + " HandOffRequest=" + r;
        }
    }

    public static class ReadApplicationData extends ServerSignal
    {
        private String sAppName;
        private String sFileName;
        private String sPropertyPath;

        public ReadApplicationData(int iSession, String sLogin, String sAppName, String sFileName,
                                   String sPropertyPath)
        {
            super(siReadApplicationData, iSession, sLogin);
            this.sAppName = sAppName;
            this.sFileName = sFileName;
            this.sPropertyPath = sPropertyPath;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sAppName = readString(s);
            String sFileName = readString(s);
            String sPropertyPath = readString(s);
            return new ReadApplicationData(iSession, sLogin, sAppName, sFileName, sPropertyPath);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sAppName);
            writeString(s, sFileName);
            writeString(s, sPropertyPath);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleReadApplicationData(iSession, sLogin, sAppName, sFileName, sPropertyPath);
        }

        public String toString()
        {
            return super.toString() +
                " AppName=" + sAppName +
                " FileName=" + sFileName +
                " PropertyPath=" + sPropertyPath;
        }
    }

    public static class RecognizeUtterance extends ServerSignal
    {
        private SRTParms srp;

        public RecognizeUtterance(int iSession, String sLogin, SRTParms srp)
        {
            super(siRecognizeUtterance, iSession, sLogin);
            this.srp = srp;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            SRTParms srp = SRTParms.read(s);
            return new RecognizeUtterance(iSession, sLogin, srp);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            srp.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleRecognizeUtterance(iSession, sLogin, srp);
        }

        public String toString()
        {
            return super.toString() + " SRTParms=" + srp;
        }
    }

    public static class RegisterAlertClient extends ServerSignal
    {
        private String sClientID;
        private boolean bRegister;

        public RegisterAlertClient(int iSession, String sLogin, String sClientID, boolean bRegister)
        {
            super(siRegisterAlertClient, iSession, sLogin);
            this.sClientID = sClientID;
            this.bRegister = bRegister;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sClientID = readString(s);
            boolean bRegister = s.readBoolean();
            return new RegisterAlertClient(iSession, sLogin, sClientID, bRegister);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sClientID);
            s.writeBoolean(bRegister);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleRegisterAlertClient(iSession, sLogin, sClientID, bRegister);
        }

        public String toString()
        {
            return super.toString() + " ClientID=" + sClientID + " Register=" + bRegister;
        }
    }

    public static class RegisterHandOffServer extends ServerSignal
    {
        private boolean bRegister;

        public RegisterHandOffServer(int iSession, String sLogin, boolean bRegister)
        {
            super(siRegisterHandOffServer, iSession, sLogin);
            this.bRegister = bRegister;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            boolean bRegister = s.readBoolean();
            return new RegisterHandOffServer(iSession, sLogin, bRegister);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeBoolean(bRegister);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleRegisterHandOffServer(iSession, sLogin, bRegister);
        }

        public String toString()
        {
            return super.toString() + " Register=" + bRegister;
        }
    }

    public static class RegisterIPListener extends ServerSignal
    {
        private String sIPAddr;

        public RegisterIPListener(int iSession, String sLogin, String sIPAddr)
        {
            super(siRegisterIPListener, iSession, sLogin);
            this.sIPAddr = sIPAddr;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sIPAddr = readString(s);
            return new RegisterIPListener(iSession, sLogin, sIPAddr);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sIPAddr);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleRegisterIPListener(iSession, sLogin, sIPAddr);
        }

        public String toString()
        {
            return super.toString() + " IPAddr=" + sIPAddr;
        }
    }

    public static class RegisterMessageListener extends ServerSignal
    {
        private String sUserName;

        public RegisterMessageListener(int iSession, String sLogin, String sUserName)
        {
            super(siRegisterMessageListener, iSession, sLogin);
            this.sUserName = sUserName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sUserName = readString(s);
            return new RegisterMessageListener(iSession, sLogin, sUserName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sUserName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleRegisterMessageListener(iSession, sLogin, sUserName);
        }

        public String toString()
        {
            return super.toString() + " UserName=" + sUserName;
        }
    }

    public static class RegisterPageGateway extends ServerSignal
    {
        private boolean bRegister;

        public RegisterPageGateway(int iSession, String sLogin, boolean bRegister)
        {
            super(siRegisterPageGateway, iSession, sLogin);
            this.bRegister = bRegister;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            boolean bRegister = s.readBoolean();
            return new RegisterPageGateway(iSession, sLogin, bRegister);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeBoolean(bRegister);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleRegisterPageGateway(iSession, sLogin, bRegister);
        }

        public String toString()
        {
            return super.toString() + " Register=" + bRegister;
        }
    }

    public static class RemoveDeviceStatusChoice extends ServerSignal
    {
        private String sStatus;
        private String sReplace;

        public RemoveDeviceStatusChoice(int iSession, String sLogin, String sStatus,
                                        String sReplace)
        {
            super(siRemoveDeviceStatusChoice, iSession, sLogin);
            this.sStatus = sStatus;
            this.sReplace = sReplace;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sStatus = readString(s);
            String sReplace = readString(s);
            return new RemoveDeviceStatusChoice(iSession, sLogin, sStatus, sReplace);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sStatus);
            writeString(s, sReplace);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleRemoveDeviceStatusChoice(iSession, sLogin, sStatus, sReplace);
        }

        public String toString()
        {
            return super.toString() + " Status=" + sStatus + " Replace=" + sReplace;
        }
    }

    public static class RemoveEntity extends ServerSignal
    {
        private String sName;

        public RemoveEntity(int iSession, String sLogin, String sName)
        {
            super(siRemoveEntity, iSession, sLogin);
            this.sName = sName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sName = readString(s);
            return new RemoveEntity(iSession, sLogin, sName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleRemoveEntity(iSession, sLogin, sName);
        }

        public String toString()
        {
            return super.toString() + " Name=" + sName;
        }
    }

    public static class RemoveMember extends ServerSignal
    {
        private String sGroupName;
        private String sMemberName;

        public RemoveMember(int iSession, String sLogin, String sGroupName, String sMemberName)
        {
            super(siRemoveMember, iSession, sLogin);
            this.sGroupName = sGroupName;
            this.sMemberName = sMemberName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sGroupName = readString(s);
            String sMemberName = readString(s);
            return new RemoveMember(iSession, sLogin, sGroupName, sMemberName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sGroupName);
            writeString(s, sMemberName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleRemoveMember(iSession, sLogin, sGroupName, sMemberName);
        }

        public String toString()
        {
            return super.toString() + " GroupName=" + sGroupName + " MemberName=" + sMemberName;
        }
    }

    public static class RenameDeviceStatusChoice extends ServerSignal
    {
        private String sStatusOld;
        private String sStatusNew;
        private String sDescriptionNew;

        public RenameDeviceStatusChoice(int iSession, String sLogin, String sStatusOld,
                                        String sStatusNew, String sDescriptionNew)
        {
            super(siRenameDeviceStatusChoice, iSession, sLogin);
            this.sStatusOld = sStatusOld;
            this.sStatusNew = sStatusNew;
            this.sDescriptionNew = sDescriptionNew;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sStatusOld = readString(s);
            String sStatusNew = readString(s);
            String sDescriptionNew = readString(s);
            return new RenameDeviceStatusChoice(iSession, sLogin, sStatusOld, sStatusNew,
                                                sDescriptionNew);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sStatusOld);
            writeString(s, sStatusNew);
            writeString(s, sDescriptionNew);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleRenameDeviceStatusChoice(iSession, sLogin, sStatusOld, sStatusNew,
                                              sDescriptionNew);
        }

        public String toString()
        {
            return super.toString() +
                " StatusOld=" + sStatusOld +
                " StatusNew=" + sStatusNew +
                " DescriptionNew=" + sDescriptionNew;
        }
    }

    public static class SendAlert extends ServerSignal
    {
        private String sClientID;
        private int iMessageID;
        private String sFrom;
        private StringSet ssTo;
        private int iPriority;
        private String sHeader;
        private String sText;
        private String sPhoneNo;
        private String sResponses;
        private String sWAVFiles;

        public SendAlert(int iSession, String sLogin, String sClientID, int iMessageID,
                         String sFrom, StringSet ssTo, int iPriority, String sHeader, String sText,
                         String sPhoneNo, String sResponses, String sWAVFiles)
        {
            super(siSendAlert, iSession, sLogin);
            this.sClientID = sClientID;
            this.iMessageID = iMessageID;
            this.sFrom = sFrom;
            this.ssTo = ssTo;
            this.iPriority = iPriority;
            this.sHeader = sHeader;
            this.sText = sText;
            this.sPhoneNo = sPhoneNo;
            this.sResponses = sResponses;
            this.sWAVFiles = sWAVFiles;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sClientID = readString(s);
            int iMessageID = s.readInt();
            String sFrom = readString(s);
            StringSet ssTo = StringSet.read(s);
            int iPriority = s.readInt();
            String sHeader = readString(s);
            String sText = readString(s);
            String sPhoneNo = readString(s);
            String sResponses = readString(s);
            String sWAVFiles = readString(s);
            return new SendAlert(iSession, sLogin, sClientID, iMessageID, sFrom, ssTo, iPriority,
                                 sHeader, sText, sPhoneNo, sResponses, sWAVFiles);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sClientID);
            s.writeInt(iMessageID);
            writeString(s, sFrom);
            ssTo.write(s);
            s.writeInt(iPriority);
            writeString(s, sHeader);
            writeString(s, sText);
            writeString(s, sPhoneNo);
            writeString(s, sResponses);
            writeString(s, sWAVFiles);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSendAlert(iSession, sLogin, sClientID, iMessageID, sFrom, ssTo, iPriority,
                               sHeader, sText, sPhoneNo, sResponses, sWAVFiles);
        }

        public String toString()
        {
            return super.toString() +
                " ClientID=" + sClientID +
                " MessageID=" + iMessageID +
                " From=" + sFrom +
                " Priority=" + iPriority +
                " Header=" + sHeader +
                " Text=" + sText +
                " PhoneNo=" + sPhoneNo +
                " Responses=" + sResponses +
                " WAVFiles=" + sWAVFiles;
        }
    }

    public static class SendCiscoXSICommand extends ServerSignal
    {
        private String sDeviceName;
        private String sXSICommand;

        public SendCiscoXSICommand(int iSession, String sLogin, String sDeviceName,
                                   String sXSICommand)
        {
            super(siSendCiscoXSICommand, iSession, sLogin);
            this.sDeviceName = sDeviceName;
            this.sXSICommand = sXSICommand;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sDeviceName = readString(s);
            String sXSICommand = readString(s);
            return new SendCiscoXSICommand(iSession, sLogin, sDeviceName, sXSICommand);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sDeviceName);
            writeString(s, sXSICommand);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSendCiscoXSICommand(iSession, sLogin, sDeviceName, sXSICommand);
        }

        public String toString()
        {
            return super.toString() + " DeviceName=" + sDeviceName + " XSICommand=" + sXSICommand;
        }
    }

    public static class SendPageResult extends ServerSignal
    {
        private String sName;
        private int iResult;

        public SendPageResult(int iSession, String sLogin, String sName, int iResult)
        {
            super(siSendPageResult, iSession, sLogin);
            this.sName = sName;
            this.iResult = iResult;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sName = readString(s);
            int iResult = s.readInt();
            return new SendPageResult(iSession, sLogin, sName, iResult);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sName);
            s.writeInt(iResult);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSendPageResult(iSession, sLogin, sName, iResult);
        }

        public String toString()
        {
            return super.toString() + " Name=" + sName + " Result=" + iResult;
        }
    }

    public static class SendTextMessage extends ServerSignal
    {
        private String sUserName;
        private StringSet ssTo;
        private String sHeader;
        private String sText;
        private boolean bUrgent;

        public SendTextMessage(int iSession, String sLogin, String sUserName, StringSet ssTo,
                               String sHeader, String sText, boolean bUrgent)
        {
            super(siSendTextMessage, iSession, sLogin);
            this.sUserName = sUserName;
            this.ssTo = ssTo;
            this.sHeader = sHeader;
            this.sText = sText;
            this.bUrgent = bUrgent;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sUserName = readString(s);
            StringSet ssTo = StringSet.read(s);
            String sHeader = readString(s);
            String sText = readString(s);
            boolean bUrgent = s.readBoolean();
            return new SendTextMessage(iSession, sLogin, sUserName, ssTo, sHeader, sText, bUrgent);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sUserName);
            ssTo.write(s);
            writeString(s, sHeader);
            writeString(s, sText);
            s.writeBoolean(bUrgent);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSendTextMessage(iSession, sLogin, sUserName, ssTo, sHeader, sText, bUrgent);
        }

        public String toString()
        {
            return super.toString() +
                " UserName=" + sUserName +
                " Header=" + sHeader +
                " Text=" + sText +
                " Urgent=" + bUrgent;
        }
    }

    public static class SendTextMessageResponse extends ServerSignal
    {
        private String sUserName;
        private int iSeqNo;
        private String sResponse;

        public SendTextMessageResponse(int iSession, String sLogin, String sUserName, int iSeqNo,
                                       String sResponse)
        {
            super(siSendTextMessageResponse, iSession, sLogin);
            this.sUserName = sUserName;
            this.iSeqNo = iSeqNo;
            this.sResponse = sResponse;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sUserName = readString(s);
            int iSeqNo = s.readInt();
            String sResponse = readString(s);
            return new SendTextMessageResponse(iSession, sLogin, sUserName, iSeqNo, sResponse);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sUserName);
            s.writeInt(iSeqNo);
            writeString(s, sResponse);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSendTextMessageResponse(iSession, sLogin, sUserName, iSeqNo, sResponse);
        }

        public String toString()
        {
            return super.toString() +
                " UserName=" + sUserName +
                " SeqNo=" + iSeqNo +
                " Response=" + sResponse;
        }
    }

    public static class SetGroups extends ServerSignal
    {
        private String sUserName;
        private StringSet ssGroupsNew;
        private StringSet ssGroupsBase;

        public SetGroups(int iSession, String sLogin, String sUserName, StringSet ssGroupsNew,
                         StringSet ssGroupsBase)
        {
            super(siSetGroups, iSession, sLogin);
            this.sUserName = sUserName;
            this.ssGroupsNew = ssGroupsNew;
            this.ssGroupsBase = ssGroupsBase;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sUserName = readString(s);
            StringSet ssGroupsNew = StringSet.read(s);
            StringSet ssGroupsBase = StringSet.read(s);
            return new SetGroups(iSession, sLogin, sUserName, ssGroupsNew, ssGroupsBase);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sUserName);
            ssGroupsNew.write(s);
            ssGroupsBase.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetGroups(iSession, sLogin, sUserName, ssGroupsNew, ssGroupsBase);
        }

        public String toString()
        {
            return super.toString() + " UserName=" + sUserName;
        }
    }

    public static class SetupContactCall extends ServerSignal
    {
        private String sUserName;
        private int iOp;
        private String sEntityName;

        public SetupContactCall(int iSession, String sLogin, String sUserName, int iOp,
                                String sEntityName)
        {
            super(siSetupContactCall, iSession, sLogin);
            this.sUserName = sUserName;
            this.iOp = iOp;
            this.sEntityName = sEntityName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sUserName = readString(s);
            int iOp = s.readInt();
            String sEntityName = readString(s);
            return new SetupContactCall(iSession, sLogin, sUserName, iOp, sEntityName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sUserName);
            s.writeInt(iOp);
            writeString(s, sEntityName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetupContactCall(iSession, sLogin, sUserName, iOp, sEntityName);
        }

        public String toString()
        {
            return super.toString() +
                " UserName=" + sUserName +
                " Op=" + iOp +
                " EntityName=" + sEntityName;
        }
    }

    public static class SetupThirdPartyCall extends ServerSignal
    {
        private ThirdPartyCallInfo ci;

        public SetupThirdPartyCall(int iSession, String sLogin, ThirdPartyCallInfo ci)
        {
            super(siSetupThirdPartyCall, iSession, sLogin);
            this.ci = ci;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            ThirdPartyCallInfo ci = ThirdPartyCallInfo.read(s);
            return new SetupThirdPartyCall(iSession, sLogin, ci);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ci.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetupThirdPartyCall(iSession, sLogin, ci);
        }
    }

    public static class SplitBrain extends ServerSignal
    {
        private String sHost;
        private long iStartTime;

        public SplitBrain(int iSession, String sLogin, String sHost, long iStartTime)
        {
            super(siSplitBrain, iSession, sLogin);
            this.sHost = sHost;
            this.iStartTime = iStartTime;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sHost = readString(s);
            long iStartTime = s.readLong();
            return new SplitBrain(iSession, sLogin, sHost, iStartTime);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sHost);
            s.writeLong(iStartTime);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSplitBrain(iSession, sLogin, sHost, iStartTime);
        }

        public String toString()
        {
            return super.toString() + " Host=" + sHost + " StartTime=" + iStartTime;
        }
    }

    public static class StartDChannelTrace extends ServerSignal
    {
        private String sSiteName;

        public StartDChannelTrace(int iSession, String sLogin, String sSiteName)
        {
            super(siStartDChannelTrace, iSession, sLogin);
            this.sSiteName = sSiteName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sSiteName = readString(s);
            return new StartDChannelTrace(iSession, sLogin, sSiteName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sSiteName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleStartDChannelTrace(iSession, sLogin, sSiteName);
        }

        public String toString()
        {
            return super.toString() + " SiteName=" + sSiteName;
        }
    }

    public static class StartSyncSession extends ServerSignal
    {
        private String sHost;

        public StartSyncSession(int iSession, String sLogin, String sHost)
        {
            super(siStartSyncSession, iSession, sLogin);
            this.sHost = sHost;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sHost = readString(s);
            return new StartSyncSession(iSession, sLogin, sHost);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sHost);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleStartSyncSession(iSession, sLogin, sHost);
        }

        public String toString()
        {
            return super.toString() + " Host=" + sHost;
        }
    }

    public static class UnloadData extends ServerSignal
    {
        private int iLoadType;
        private String sFileName;
        private String sSite;

        public UnloadData(int iSession, String sLogin, int iLoadType, String sFileName,
                          String sSite)
        {
            super(siUnloadData, iSession, sLogin);
            this.iLoadType = iLoadType;
            this.sFileName = sFileName;
            this.sSite = sSite;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            int iLoadType = s.readInt();
            String sFileName = readString(s);
            String sSite = readString(s);
            return new UnloadData(iSession, sLogin, iLoadType, sFileName, sSite);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iLoadType);
            writeString(s, sFileName);
            writeString(s, sSite);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleUnloadData(iSession, sLogin, iLoadType, sFileName, sSite);
        }

        public String toString()
        {
            return super.toString() +
                " LoadType=" + iLoadType +
                " FileName=" + sFileName +
                " Site=" + sSite;
        }
    }

    public static class UnregisterIPListener extends ServerSignal
    {
        private int iListener;
        private String sIPAddr;

        public UnregisterIPListener(int iSession, String sLogin, int iListener, String sIPAddr)
        {
            super(siUnregisterIPListener, iSession, sLogin);
            this.iListener = iListener;
            this.sIPAddr = sIPAddr;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            int iListener = s.readInt();
            String sIPAddr = readString(s);
            return new UnregisterIPListener(iSession, sLogin, iListener, sIPAddr);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iListener);
            writeString(s, sIPAddr);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleUnregisterIPListener(iSession, sLogin, iListener, sIPAddr);
        }

        public String toString()
        {
            return super.toString() + " Listener=" + iListener + " IPAddr=" + sIPAddr;
        }
    }

    public static class UnregisterMessageListener extends ServerSignal
    {
        private int iListener;
        private String sUserName;

        public UnregisterMessageListener(int iSession, String sLogin, int iListener,
                                         String sUserName)
        {
            super(siUnregisterMessageListener, iSession, sLogin);
            this.iListener = iListener;
            this.sUserName = sUserName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            int iListener = s.readInt();
            String sUserName = readString(s);
            return new UnregisterMessageListener(iSession, sLogin, iListener, sUserName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iListener);
            writeString(s, sUserName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleUnregisterMessageListener(iSession, sLogin, iListener, sUserName);
        }

        public String toString()
        {
            return super.toString() + " Listener=" + iListener + " UserName=" + sUserName;
        }
    }

    public static class UpdateChatRoomUsers extends ServerSignal
    {
        private String sChatGroup;
        private StringSet ssUsers;

        public UpdateChatRoomUsers(int iSession, String sLogin, String sChatGroup,
                                   StringSet ssUsers)
        {
            super(siUpdateChatRoomUsers, iSession, sLogin);
            this.sChatGroup = sChatGroup;
            this.ssUsers = ssUsers;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sChatGroup = readString(s);
            StringSet ssUsers = StringSet.read(s);
            return new UpdateChatRoomUsers(iSession, sLogin, sChatGroup, ssUsers);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sChatGroup);
            ssUsers.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleUpdateChatRoomUsers(iSession, sLogin, sChatGroup, ssUsers);
        }

        public String toString()
        {
            return super.toString() + " ChatGroup=" + sChatGroup;
        }
    }

    public static class UpdateDepartments extends ServerSignal
    {
        private StringSet ssGroupNames;

        public UpdateDepartments(int iSession, String sLogin, StringSet ssGroupNames)
        {
            super(siUpdateDepartments, iSession, sLogin);
            this.ssGroupNames = ssGroupNames;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            StringSet ssGroupNames = StringSet.read(s);
            return new UpdateDepartments(iSession, sLogin, ssGroupNames);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssGroupNames.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleUpdateDepartments(iSession, sLogin, ssGroupNames);
        }
    }

    public static class UpdateDisplayLevel extends ServerSignal
    {
        private int iDisplayLevel;

        public UpdateDisplayLevel(int iSession, String sLogin, int iDisplayLevel)
        {
            super(siUpdateDisplayLevel, iSession, sLogin);
            this.iDisplayLevel = iDisplayLevel;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            int iDisplayLevel = s.readInt();
            return new UpdateDisplayLevel(iSession, sLogin, iDisplayLevel);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iDisplayLevel);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleUpdateDisplayLevel(iSession, sLogin, iDisplayLevel);
        }

        public String toString()
        {
            return super.toString() + " DisplayLevel=" + iDisplayLevel;
        }
    }

    public static class UpdateEntity extends ServerSignal
    {
        private EntityData edNew;
        private EntityData edBase;

        public UpdateEntity(int iSession, String sLogin, EntityData edNew, EntityData edBase)
        {
            super(siUpdateEntity, iSession, sLogin);
            this.edNew = edNew;
            this.edBase = edBase;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            EntityData edNew = EntityData.read(s);
            EntityData edBase = EntityData.read(s);
            return new UpdateEntity(iSession, sLogin, edNew, edBase);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            edNew.write(s);
            edBase.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleUpdateEntity(iSession, sLogin, edNew, edBase);
        }
    }

    public static class UpdateEntityFromKVSet extends ServerSignal
    {
        private String sName;
        private KVSet kvs;

        public UpdateEntityFromKVSet(int iSession, String sLogin, String sName, KVSet kvs)
        {
            super(siUpdateEntityFromKVSet, iSession, sLogin);
            this.sName = sName;
            this.kvs = kvs;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sName = readString(s);
            KVSet kvs = KVSet.read(s);
            return new UpdateEntityFromKVSet(iSession, sLogin, sName, kvs);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sName);
            kvs.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleUpdateEntity(iSession, sLogin, sName, kvs);
        }

        public String toString()
        {
            return super.toString() + " Name=" + sName;
        }
    }

    public static class UpdateMembers extends ServerSignal
    {
        private String sGroupName;
        private StringSet ssMemberNames;

        public UpdateMembers(int iSession, String sLogin, String sGroupName,
                             StringSet ssMemberNames)
        {
            super(siUpdateMembers, iSession, sLogin);
            this.sGroupName = sGroupName;
            this.ssMemberNames = ssMemberNames;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sGroupName = readString(s);
            StringSet ssMemberNames = StringSet.read(s);
            return new UpdateMembers(iSession, sLogin, sGroupName, ssMemberNames);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sGroupName);
            ssMemberNames.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleUpdateMembers(iSession, sLogin, sGroupName, ssMemberNames);
        }

        public String toString()
        {
            return super.toString() + " GroupName=" + sGroupName;
        }
    }

    public static class UpdateSystemInfo extends ServerSignal
    {
        private SystemInfo siNew;
        private SystemInfo siBase;

        public UpdateSystemInfo(int iSession, String sLogin, SystemInfo siNew, SystemInfo siBase)
        {
            super(siUpdateSystemInfo, iSession, sLogin);
            this.siNew = siNew;
            this.siBase = siBase;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            SystemInfo siNew = SystemInfo.read(s);
            SystemInfo siBase = SystemInfo.read(s);
            return new UpdateSystemInfo(iSession, sLogin, siNew, siBase);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            siNew.write(s);
            siBase.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleUpdateSystemInfo(iSession, sLogin, siNew, siBase);
        }
    }

    public static class UploadBadgeLogs extends ServerSignal
    {
        private MACAddr ma;

        public UploadBadgeLogs(int iSession, String sLogin, MACAddr ma)
        {
            super(siUploadBadgeLogs, iSession, sLogin);
            this.ma = ma;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            MACAddr ma = MACAddr.read(s);
            return new UploadBadgeLogs(iSession, sLogin, ma);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ma.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleUploadBadgeLogs(iSession, sLogin, ma);
        }

        public String toString()
        {
            return super.toString() + " MACAddr=" + ma;
        }
    }

    public static class WriteAppCertificateFile extends ServerSignal
    {
        private String sAppName;
        private String sFileName;
        private Certificate c;

        public WriteAppCertificateFile(int iSession, String sLogin, String sAppName,
                                       String sFileName, Certificate c)
        {
            super(siWriteAppCertificateFile, iSession, sLogin);
            this.sAppName = sAppName;
            this.sFileName = sFileName;
            this.c = c;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sAppName = readString(s);
            String sFileName = readString(s);
            Certificate c = Certificate.read(s);
            return new WriteAppCertificateFile(iSession, sLogin, sAppName, sFileName, c);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sAppName);
            writeString(s, sFileName);
            c.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleWriteAppCertificateFile(iSession, sLogin, sAppName, sFileName, c);
        }

        public String toString()
        {
            return super.toString() + " AppName=" + sAppName + " FileName=" + sFileName;
        }
    }

    public static class WriteApplicationData extends ServerSignal
    {
        private String sAppName;
        private String sFileName;
        private String sPropertyPath;
        private VSet vs;

        public WriteApplicationData(int iSession, String sLogin, String sAppName, String sFileName,
                                    String sPropertyPath, VSet vs)
        {
            super(siWriteApplicationData, iSession, sLogin);
            this.sAppName = sAppName;
            this.sFileName = sFileName;
            this.sPropertyPath = sPropertyPath;
            this.vs = vs;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sLogin = readString(s);
            String sAppName = readString(s);
            String sFileName = readString(s);
            String sPropertyPath = readString(s);
            VSet vs = VSet.readVSet(s);
            return new WriteApplicationData(iSession, sLogin, sAppName, sFileName, sPropertyPath,
                                            vs);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sAppName);
            writeString(s, sFileName);
            writeString(s, sPropertyPath);
            vs.writeVSet(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleWriteApplicationData(iSession, sLogin, sAppName, sFileName, sPropertyPath, vs);
        }

        public String toString()
        {
            return super.toString() +
                " AppName=" + sAppName +
                " FileName=" + sFileName +
                " PropertyPath=" + sPropertyPath;
        }
    }

//------------------------------- Replies and notifications from the server to the clients ---------

    public static class CheckPageable extends ClientSignal
    {
        private String sName;

        public CheckPageable(int iSession, String sName)
        {
            super(siCheckPageable, iSession);
            this.sName = sName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sName = readString(s);
            return new CheckPageable(iSession, sName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleCheckPageable(sName);
        }

        public String toString()
        {
            return super.toString() + " Name=" + sName;
        }
    }

    public static class NotifyAlertAck extends ClientSignal
    {
        private String sClientID;
        private int iMessageID;
        private String sUserName;
        private int iAckCode;

        public NotifyAlertAck(int iSession, String sClientID, int iMessageID, String sUserName,
                              int iAckCode)
        {
            super(siNotifyAlertAck, iSession);
            this.sClientID = sClientID;
            this.iMessageID = iMessageID;
            this.sUserName = sUserName;
            this.iAckCode = iAckCode;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sClientID = readString(s);
            int iMessageID = s.readInt();
            String sUserName = readString(s);
            int iAckCode = s.readInt();
            return new NotifyAlertAck(iSession, sClientID, iMessageID, sUserName, iAckCode);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sClientID);
            s.writeInt(iMessageID);
            writeString(s, sUserName);
            s.writeInt(iAckCode);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleNotifyAlertAck(sClientID, iMessageID, sUserName, iAckCode);
        }

        public String toString()
        {
            return super.toString() +
                " ClientID=" + sClientID +
                " MessageID=" + iMessageID +
                " UserName=" + sUserName +
                " AckCode=" + iAckCode;
        }
    }

    public static class NotifyAlertResponse extends ClientSignal
    {
        private String sClientID;
        private int iMessageID;
        private String sUserName;
        private String sResponse;

        public NotifyAlertResponse(int iSession, String sClientID, int iMessageID, String sUserName,
                                   String sResponse)
        {
            super(siNotifyAlertResponse, iSession);
            this.sClientID = sClientID;
            this.iMessageID = iMessageID;
            this.sUserName = sUserName;
            this.sResponse = sResponse;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sClientID = readString(s);
            int iMessageID = s.readInt();
            String sUserName = readString(s);
            String sResponse = readString(s);
            return new NotifyAlertResponse(iSession, sClientID, iMessageID, sUserName, sResponse);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sClientID);
            s.writeInt(iMessageID);
            writeString(s, sUserName);
            writeString(s, sResponse);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleNotifyAlertResponse(sClientID, iMessageID, sUserName, sResponse);
        }

        public String toString()
        {
            return super.toString() +
                " ClientID=" + sClientID +
                " MessageID=" + iMessageID +
                " UserName=" + sUserName +
                " Response=" + sResponse;
        }
    }

    public static class NotifyChangeTextMessageStatus extends ClientSignal
    {
        private int iListener;
        private String sUserName;
        private int iTextMessageSeqNo;
        private int iStatus;

        public NotifyChangeTextMessageStatus(int iSession, int iListener, String sUserName,
                                             int iTextMessageSeqNo, int iStatus)
        {
            super(siNotifyChangeTextMessageStatus, iSession);
            this.iListener = iListener;
            this.sUserName = sUserName;
            this.iTextMessageSeqNo = iTextMessageSeqNo;
            this.iStatus = iStatus;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int iListener = s.readInt();
            String sUserName = readString(s);
            int iTextMessageSeqNo = s.readInt();
            int iStatus = s.readInt();
            return new NotifyChangeTextMessageStatus(iSession, iListener, sUserName,
                                                     iTextMessageSeqNo, iStatus);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iListener);
            writeString(s, sUserName);
            s.writeInt(iTextMessageSeqNo);
            s.writeInt(iStatus);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleNotifyChangeTextMessageStatus(iListener, sUserName, iTextMessageSeqNo,
                                                   iStatus);
        }

        public String toString()
        {
            return super.toString() +
                " Listener=" + iListener +
                " UserName=" + sUserName +
                " TextMessageSeqNo=" + iTextMessageSeqNo +
                " Status=" + iStatus;
        }
    }

    public static class NotifyConnectedAndLoggedIn extends ClientSignal
    {
        private int iListener;
        private String sIPAddr;
        private String sUserName;

        public NotifyConnectedAndLoggedIn(int iSession, int iListener, String sIPAddr,
                                          String sUserName)
        {
            super(siNotifyConnectedAndLoggedIn, iSession);
            this.iListener = iListener;
            this.sIPAddr = sIPAddr;
            this.sUserName = sUserName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int iListener = s.readInt();
            String sIPAddr = readString(s);
            String sUserName = readString(s);
            return new NotifyConnectedAndLoggedIn(iSession, iListener, sIPAddr, sUserName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iListener);
            writeString(s, sIPAddr);
            writeString(s, sUserName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleNotifyConnectedAndLoggedIn(iListener, sIPAddr, sUserName);
        }

        public String toString()
        {
            return super.toString() +
                " Listener=" + iListener +
                " IPAddr=" + sIPAddr +
                " UserName=" + sUserName;
        }
    }

    public static class NotifyConnectedAndLoggedOut extends ClientSignal
    {
        private int iListener;
        private String sIPAddr;
        private String sInfo;

        public NotifyConnectedAndLoggedOut(int iSession, int iListener, String sIPAddr,
                                           String sInfo)
        {
            super(siNotifyConnectedAndLoggedOut, iSession);
            this.iListener = iListener;
            this.sIPAddr = sIPAddr;
            this.sInfo = sInfo;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int iListener = s.readInt();
            String sIPAddr = readString(s);
            String sInfo = readString(s);
            return new NotifyConnectedAndLoggedOut(iSession, iListener, sIPAddr, sInfo);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iListener);
            writeString(s, sIPAddr);
            writeString(s, sInfo);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleNotifyConnectedAndLoggedOut(iListener, sIPAddr, sInfo);
        }

        public String toString()
        {
            return super.toString() +
                " Listener=" + iListener +
                " IPAddr=" + sIPAddr +
                " Info=" + sInfo;
        }
    }

    public static class NotifyDeleteTextMessage extends ClientSignal
    {
        private int iListener;
        private String sUserName;
        private int iOriginalSeqNo;

        public NotifyDeleteTextMessage(int iSession, int iListener, String sUserName,
                                       int iOriginalSeqNo)
        {
            super(siNotifyDeleteTextMessage, iSession);
            this.iListener = iListener;
            this.sUserName = sUserName;
            this.iOriginalSeqNo = iOriginalSeqNo;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int iListener = s.readInt();
            String sUserName = readString(s);
            int iOriginalSeqNo = s.readInt();
            return new NotifyDeleteTextMessage(iSession, iListener, sUserName, iOriginalSeqNo);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iListener);
            writeString(s, sUserName);
            s.writeInt(iOriginalSeqNo);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleNotifyDeleteTextMessage(iListener, sUserName, iOriginalSeqNo);
        }

        public String toString()
        {
            return super.toString() +
                " Listener=" + iListener +
                " UserName=" + sUserName +
                " OriginalSeqNo=" + iOriginalSeqNo;
        }
    }

    public static class NotifyDisconnected extends ClientSignal
    {
        private int iListener;
        private String sIPAddr;

        public NotifyDisconnected(int iSession, int iListener, String sIPAddr)
        {
            super(siNotifyDisconnected, iSession);
            this.iListener = iListener;
            this.sIPAddr = sIPAddr;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int iListener = s.readInt();
            String sIPAddr = readString(s);
            return new NotifyDisconnected(iSession, iListener, sIPAddr);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iListener);
            writeString(s, sIPAddr);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleNotifyDisconnected(iListener, sIPAddr);
        }

        public String toString()
        {
            return super.toString() + " Listener=" + iListener + " IPAddr=" + sIPAddr;
        }
    }

    public static class NotifyHandOffSessionInfo extends ClientSignal
    {
        private HandOffSessionInfo hosi;

        public NotifyHandOffSessionInfo(int iSession, HandOffSessionInfo hosi)
        {
            super(siNotifyHandOffSessionInfo, iSession);
            this.hosi = hosi;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            HandOffSessionInfo hosi = HandOffSessionInfo.read(s);
            return new NotifyHandOffSessionInfo(iSession, hosi);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            hosi.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleNotifyHandOffSessionInfo(hosi);
        }
    }

    public static class NotifyIncomingTextMessage extends ClientSignal
    {
        private int iListener;
        private String sUserName;
        private TextMessage tm;

        public NotifyIncomingTextMessage(int iSession, int iListener, String sUserName,
                                         TextMessage tm)
        {
            super(siNotifyIncomingTextMessage, iSession);
            this.iListener = iListener;
            this.sUserName = sUserName;
            this.tm = tm;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int iListener = s.readInt();
            String sUserName = readString(s);
            TextMessage tm = TextMessage.read(s);
            return new NotifyIncomingTextMessage(iSession, iListener, sUserName, tm);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iListener);
            writeString(s, sUserName);
            tm.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleNotifyIncomingTextMessage(iListener, sUserName, tm);
        }

        public String toString()
        {
            return super.toString() +
                " Listener=" + iListener +
                " UserName=" + sUserName +
                " TextMessage=" + tm;
        }
    }

    public static class NotifyLogin extends ClientSignal
    {
        private int iListener;
        private String sUserName;
        private boolean bLogin;

        public NotifyLogin(int iSession, int iListener, String sUserName, boolean bLogin)
        {
            super(siNotifyLogin, iSession);
            this.iListener = iListener;
            this.sUserName = sUserName;
            this.bLogin = bLogin;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int iListener = s.readInt();
            String sUserName = readString(s);
            boolean bLogin = s.readBoolean();
            return new NotifyLogin(iSession, iListener, sUserName, bLogin);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iListener);
            writeString(s, sUserName);
            s.writeBoolean(bLogin);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleNotifyLogin(iListener, sUserName, bLogin);
        }

        public String toString()
        {
            return super.toString() +
                " Listener=" + iListener +
                " UserName=" + sUserName +
                " Login=" + bLogin;
        }
    }

    public static class NotifySRTResult extends ClientSignal
    {
        private SRTResult r;

        public NotifySRTResult(int iSession, SRTResult r)
        {
            super(siNotifySRTResult, iSession);
            this.r = r;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            SRTResult r = SRTResult.read(s);
            return new NotifySRTResult(iSession, r);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            r.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleNotifySRTResult(r);
        }

        public String toString()
        {
            return super.toString() + " SRTResult=" + r;
        }
    }

    public static class ReportStatus extends ClientSignal
    {
        private String sTitle;
        private int iStatus;
        private String sStatus;
        private int iPercentDone;
        private String sError;

        public ReportStatus(int iSession, String sTitle, int iStatus, String sStatus,
                            int iPercentDone, String sError)
        {
            super(siReportStatus, iSession);
            this.sTitle = sTitle;
            this.iStatus = iStatus;
            this.sStatus = sStatus;
            this.iPercentDone = iPercentDone;
            this.sError = sError;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sTitle = readString(s);
            int iStatus = s.readInt();
            String sStatus = readString(s);
            int iPercentDone = s.readInt();
            String sError = readString(s);
            return new ReportStatus(iSession, sTitle, iStatus, sStatus, iPercentDone, sError);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sTitle);
            s.writeInt(iStatus);
            writeString(s, sStatus);
            s.writeInt(iPercentDone);
            writeString(s, sError);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleReportStatus(sTitle, iStatus, sStatus, iPercentDone, sError);
        }

        public String toString()
        {
            return super.toString() +
                " Title=" + sTitle +
                " Status=" + iStatus +
                " Status=" + sStatus +
                " PercentDone=" + iPercentDone +
                " Error=" + sError;
        }
    }

    public static class SendPage extends ClientSignal
    {
        private String sFrom;
        private String sTo;
        private String sHeader;
        private String sText;

        public SendPage(int iSession, String sFrom, String sTo, String sHeader, String sText)
        {
            super(siSendPage, iSession);
            this.sFrom = sFrom;
            this.sTo = sTo;
            this.sHeader = sHeader;
            this.sText = sText;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sFrom = readString(s);
            String sTo = readString(s);
            String sHeader = readString(s);
            String sText = readString(s);
            return new SendPage(iSession, sFrom, sTo, sHeader, sText);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sFrom);
            writeString(s, sTo);
            writeString(s, sHeader);
            writeString(s, sText);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSendPage(sFrom, sTo, sHeader, sText);
        }

        public String toString()
        {
            return super.toString() +
                " From=" + sFrom +
                " To=" + sTo +
                " Header=" + sHeader +
                " Text=" + sText;
        }
    }

    public static class SetAlertResultSet extends ClientSignal
    {
        private AlertResult.Set ars;

        public SetAlertResultSet(int iSession, AlertResult.Set ars)
        {
            super(siSetAlertResultSet, iSession);
            this.ars = ars;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            AlertResult.Set ars = AlertResult.Set.read(s);
            return new SetAlertResultSet(iSession, ars);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ars.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetAlertResultSet(ars);
        }
    }

    public static class SetBackupFileInfo extends ClientSignal
    {
        private FileInfoSet fisBackup;

        public SetBackupFileInfo(int iSession, FileInfoSet fisBackup)
        {
            super(siSetBackupFileInfo, iSession);
            this.fisBackup = fisBackup;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            FileInfoSet fisBackup = FileInfoSet.read(s);
            return new SetBackupFileInfo(iSession, fisBackup);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            fisBackup.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetBackupFileInfo(fisBackup);
        }
    }

    public static class SetBadgeStatus extends ClientSignal
    {
        private BadgeStatus bs;

        public SetBadgeStatus(int iSession, BadgeStatus bs)
        {
            super(siSetBadgeStatus, iSession);
            this.bs = bs;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            BadgeStatus bs = BadgeStatus.read(s);
            return new SetBadgeStatus(iSession, bs);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            bs.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetBadgeStatus(bs);
        }
    }

    public static class SetBadgeStatusSet extends ClientSignal
    {
        private BadgeStatusSet bss;

        public SetBadgeStatusSet(int iSession, BadgeStatusSet bss)
        {
            super(siSetBadgeStatusSet, iSession);
            this.bss = bss;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            BadgeStatusSet bss = BadgeStatusSet.read(s);
            return new SetBadgeStatusSet(iSession, bss);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            bss.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetBadgeStatusSet(bss);
        }
    }

    public static class SetCallCounts extends ClientSignal
    {
        private CallCountSet ccs;

        public SetCallCounts(int iSession, CallCountSet ccs)
        {
            super(siSetCallCounts, iSession);
            this.ccs = ccs;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            CallCountSet ccs = CallCountSet.read(s);
            return new SetCallCounts(iSession, ccs);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ccs.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetCallCounts(ccs);
        }
    }

    public static class SetChatRoomUsers extends ClientSignal
    {
        private StringSet ssChatRoomUsers;

        public SetChatRoomUsers(int iSession, StringSet ssChatRoomUsers)
        {
            super(siSetChatRoomUsers, iSession);
            this.ssChatRoomUsers = ssChatRoomUsers;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            StringSet ssChatRoomUsers = StringSet.read(s);
            return new SetChatRoomUsers(iSession, ssChatRoomUsers);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssChatRoomUsers.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetChatRoomUsers(ssChatRoomUsers);
        }
    }

    public static class SetCiscoDisplayText extends ClientSignal
    {
        private String sCiscoDisplayText;

        public SetCiscoDisplayText(int iSession, String sCiscoDisplayText)
        {
            super(siSetCiscoDisplayText, iSession);
            this.sCiscoDisplayText = sCiscoDisplayText;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sCiscoDisplayText = readString(s);
            return new SetCiscoDisplayText(iSession, sCiscoDisplayText);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sCiscoDisplayText);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetCiscoDisplayText(sCiscoDisplayText);
        }

        public String toString()
        {
            return super.toString() + " CiscoDisplayText=" + sCiscoDisplayText;
        }
    }

    public static class SetCiscoLoginStatus extends ClientSignal
    {
        private String sCiscoLoginStatus;

        public SetCiscoLoginStatus(int iSession, String sCiscoLoginStatus)
        {
            super(siSetCiscoLoginStatus, iSession);
            this.sCiscoLoginStatus = sCiscoLoginStatus;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sCiscoLoginStatus = readString(s);
            return new SetCiscoLoginStatus(iSession, sCiscoLoginStatus);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sCiscoLoginStatus);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetCiscoLoginStatus(sCiscoLoginStatus);
        }

        public String toString()
        {
            return super.toString() + " CiscoLoginStatus=" + sCiscoLoginStatus;
        }
    }

    public static class SetCiscoUserWithDeviceName extends ClientSignal
    {
        private String sCiscoUserWithDeviceName;

        public SetCiscoUserWithDeviceName(int iSession, String sCiscoUserWithDeviceName)
        {
            super(siSetCiscoUserWithDeviceName, iSession);
            this.sCiscoUserWithDeviceName = sCiscoUserWithDeviceName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sCiscoUserWithDeviceName = readString(s);
            return new SetCiscoUserWithDeviceName(iSession, sCiscoUserWithDeviceName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sCiscoUserWithDeviceName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetCiscoUserWithDeviceName(sCiscoUserWithDeviceName);
        }

        public String toString()
        {
            return super.toString() + " CiscoUserWithDeviceName=" + sCiscoUserWithDeviceName;
        }
    }

    public static class SetClusterStatusAll extends ClientSignal
    {
        private ClusterStatusSet css;

        public SetClusterStatusAll(int iSession, ClusterStatusSet css)
        {
            super(siSetClusterStatusAll, iSession);
            this.css = css;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            ClusterStatusSet css = ClusterStatusSet.read(s);
            return new SetClusterStatusAll(iSession, css);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            css.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetClusterStatusAll(css);
        }
    }

    public static class SetCostCenters extends ClientSignal
    {
        private StringSet ssCostCenters;

        public SetCostCenters(int iSession, StringSet ssCostCenters)
        {
            super(siSetCostCenters, iSession);
            this.ssCostCenters = ssCostCenters;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            StringSet ssCostCenters = StringSet.read(s);
            return new SetCostCenters(iSession, ssCostCenters);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssCostCenters.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetCostCenters(ssCostCenters);
        }
    }

    public static class SetCountNames extends ClientSignal
    {
        private int cNames;

        public SetCountNames(int iSession, int cNames)
        {
            super(siSetCountNames, iSession);
            this.cNames = cNames;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int cNames = s.readInt();
            return new SetCountNames(iSession, cNames);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(cNames);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetCountNames(cNames);
        }

        public String toString()
        {
            return super.toString() + " Names=" + cNames;
        }
    }

    public static class SetDepartments extends ClientSignal
    {
        private StringSet ssDepartments;

        public SetDepartments(int iSession, StringSet ssDepartments)
        {
            super(siSetDepartments, iSession);
            this.ssDepartments = ssDepartments;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            StringSet ssDepartments = StringSet.read(s);
            return new SetDepartments(iSession, ssDepartments);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssDepartments.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetDepartments(ssDepartments);
        }
    }

    public static class SetDeviceNames extends ClientSignal
    {
        private StringSet ssDevices;

        public SetDeviceNames(int iSession, StringSet ssDevices)
        {
            super(siSetDeviceNames, iSession);
            this.ssDevices = ssDevices;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            StringSet ssDevices = StringSet.read(s);
            return new SetDeviceNames(iSession, ssDevices);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssDevices.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetDeviceNames(ssDevices);
        }
    }

    public static class SetDisplayLevel extends ClientSignal
    {
        private int iDisplayLevel;

        public SetDisplayLevel(int iSession, int iDisplayLevel)
        {
            super(siSetDisplayLevel, iSession);
            this.iDisplayLevel = iDisplayLevel;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int iDisplayLevel = s.readInt();
            return new SetDisplayLevel(iSession, iDisplayLevel);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iDisplayLevel);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetDisplayLevel(iDisplayLevel);
        }

        public String toString()
        {
            return super.toString() + " DisplayLevel=" + iDisplayLevel;
        }
    }

    public static class SetEntityData extends ClientSignal
    {
        private EntityData ed;

        public SetEntityData(int iSession, EntityData ed)
        {
            super(siSetEntityData, iSession);
            this.ed = ed;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            EntityData ed = EntityData.read(s);
            return new SetEntityData(iSession, ed);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ed.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetEntityData(ed);
        }
    }

    public static class SetExpandedUsers extends ClientSignal
    {
        private StringSet ssExpandedUsers;

        public SetExpandedUsers(int iSession, StringSet ssExpandedUsers)
        {
            super(siSetExpandedUsers, iSession);
            this.ssExpandedUsers = ssExpandedUsers;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            StringSet ssExpandedUsers = StringSet.read(s);
            return new SetExpandedUsers(iSession, ssExpandedUsers);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssExpandedUsers.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetExpandedUsers(ssExpandedUsers);
        }
    }

    public static class SetFileChunk extends ClientSignal
    {
        private int nFileChunk;
        private byte[] byFileChunk;

        public SetFileChunk(int iSession, int nFileChunk, byte[] byFileChunk)
        {
            super(siSetFileChunk, iSession);
            this.nFileChunk = nFileChunk;
            this.byFileChunk = byFileChunk;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int nFileChunk = s.readInt();
            byte[] byFileChunk = new byte[Math.max(nFileChunk, 0)];
            s.readFully(byFileChunk);
            return new SetFileChunk(iSession, nFileChunk, byFileChunk);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(nFileChunk);
            s.write(byFileChunk, 0, Math.max(nFileChunk, 0));
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetFileChunk(nFileChunk, byFileChunk);
        }

        public String toString()
        {
            return super.toString() + " Bytes=" + nFileChunk;
        }
    }

    public static class SetFreqDeptInfoSet extends ClientSignal
    {
        private FreqDeptInfoSet fdis;

        public SetFreqDeptInfoSet(int iSession, FreqDeptInfoSet fdis)
        {
            super(siSetFreqDeptInfoSet, iSession);
            this.fdis = fdis;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            FreqDeptInfoSet fdis = FreqDeptInfoSet.read(s);
            return new SetFreqDeptInfoSet(iSession, fdis);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            fdis.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetFreqDeptInfoSet(fdis);
        }
    }

    public static class SetGroupStatus extends ClientSignal
    {
        private BadgeStatusSet bssGroup;

        public SetGroupStatus(int iSession, BadgeStatusSet bssGroup)
        {
            super(siSetGroupStatus, iSession);
            this.bssGroup = bssGroup;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            BadgeStatusSet bssGroup = BadgeStatusSet.read(s);
            return new SetGroupStatus(iSession, bssGroup);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            bssGroup.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetGroupStatus(bssGroup);
        }
    }

    public static class SetGroupStatusOverview extends ClientSignal
    {
        private int[] iaStatus;

        public SetGroupStatusOverview(int iSession, int[] iaStatus)
        {
            super(siSetGroupStatusOverview, iSession);
            this.iaStatus = iaStatus;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int[] iaStatus = readInts(s);
            return new SetGroupStatusOverview(iSession, iaStatus);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeInts(s, iaStatus);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetGroupStatusOverview(iaStatus);
        }
    }

    public static class SetGroupsWithDeviceManager extends ClientSignal
    {
        private StringSet ssGroupsWithDeviceManager;

        public SetGroupsWithDeviceManager(int iSession, StringSet ssGroupsWithDeviceManager)
        {
            super(siSetGroupsWithDeviceManager, iSession);
            this.ssGroupsWithDeviceManager = ssGroupsWithDeviceManager;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            StringSet ssGroupsWithDeviceManager = StringSet.read(s);
            return new SetGroupsWithDeviceManager(iSession, ssGroupsWithDeviceManager);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssGroupsWithDeviceManager.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetGroupsWithDeviceManager(ssGroupsWithDeviceManager);
        }
    }

    public static class SetGroupsWithManager extends ClientSignal
    {
        private StringSet ssGroupsWithManager;

        public SetGroupsWithManager(int iSession, StringSet ssGroupsWithManager)
        {
            super(siSetGroupsWithManager, iSession);
            this.ssGroupsWithManager = ssGroupsWithManager;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            StringSet ssGroupsWithManager = StringSet.read(s);
            return new SetGroupsWithManager(iSession, ssGroupsWithManager);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssGroupsWithManager.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetGroupsWithManager(ssGroupsWithManager);
        }
    }

    public static class SetGroupsWithMember extends ClientSignal
    {
        private StringSet ssGroupsWithMember;

        public SetGroupsWithMember(int iSession, StringSet ssGroupsWithMember)
        {
            super(siSetGroupsWithMember, iSession);
            this.ssGroupsWithMember = ssGroupsWithMember;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            StringSet ssGroupsWithMember = StringSet.read(s);
            return new SetGroupsWithMember(iSession, ssGroupsWithMember);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssGroupsWithMember.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetGroupsWithMember(ssGroupsWithMember);
        }
    }

    public static class SetLicenseInfo extends ClientSignal
    {
        private LicenseInfo lin;

        public SetLicenseInfo(int iSession, LicenseInfo lin)
        {
            super(siSetLicenseInfo, iSession);
            this.lin = lin;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            LicenseInfo lin = LicenseInfo.read(s);
            return new SetLicenseInfo(iSession, lin);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            lin.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetLicenseInfo(lin);
        }
    }

    public static class SetListener extends ClientSignal
    {
        private int iListener;

        public SetListener(int iSession, int iListener)
        {
            super(siSetListener, iSession);
            this.iListener = iListener;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int iListener = s.readInt();
            return new SetListener(iSession, iListener);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(iListener);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetListener(iListener);
        }

        public String toString()
        {
            return super.toString() + " Listener=" + iListener;
        }
    }

    public static class SetLocaleInfo extends ClientSignal
    {
        private LocaleInfoSet lis;

        public SetLocaleInfo(int iSession, LocaleInfoSet lis)
        {
            super(siSetLocaleInfo, iSession);
            this.lis = lis;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            LocaleInfoSet lis = LocaleInfoSet.read(s);
            return new SetLocaleInfo(iSession, lis);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            lis.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetLocaleInfo(lis);
        }
    }

    public static class SetMasterHostName extends ClientSignal
    {
        private String sMasterHostName;

        public SetMasterHostName(int iSession, String sMasterHostName)
        {
            super(siSetMasterHostName, iSession);
            this.sMasterHostName = sMasterHostName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sMasterHostName = readString(s);
            return new SetMasterHostName(iSession, sMasterHostName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sMasterHostName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetMasterHostName(sMasterHostName);
        }

        public String toString()
        {
            return super.toString() + " MasterHostName=" + sMasterHostName;
        }
    }

    public static class SetMembers extends ClientSignal
    {
        private StringSet ssMembers;

        public SetMembers(int iSession, StringSet ssMembers)
        {
            super(siSetMembers, iSession);
            this.ssMembers = ssMembers;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            StringSet ssMembers = StringSet.read(s);
            return new SetMembers(iSession, ssMembers);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssMembers.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetMembers(ssMembers);
        }
    }

    public static class SetNameInfo extends ClientSignal
    {
        private NameInfoSet nisEntity;

        public SetNameInfo(int iSession, NameInfoSet nisEntity)
        {
            super(siSetNameInfo, iSession);
            this.nisEntity = nisEntity;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            NameInfoSet nisEntity = NameInfoSet.read(s);
            return new SetNameInfo(iSession, nisEntity);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            nisEntity.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetNameInfo(nisEntity);
        }
    }

    public static class SetNextTrans extends ClientSignal
    {
        private SyncTrans st;

        public SetNextTrans(int iSession, SyncTrans st)
        {
            super(siSetNextTrans, iSession);
            this.st = st;
        }

        public boolean isLoggable()
        {
            return false;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            SyncTrans st = SyncTrans.read(s);
            return new SetNextTrans(iSession, st);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            st.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetNextTrans(st);
        }

        public String toString()
        {
            return super.toString() + " SyncTrans=" + st;
        }
    }

    public static class SetPBXSite extends ClientSignal
    {
        private String sPBXSiteName;

        public SetPBXSite(int iSession, String sPBXSiteName)
        {
            super(siSetPBXSite, iSession);
            this.sPBXSiteName = sPBXSiteName;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sPBXSiteName = readString(s);
            return new SetPBXSite(iSession, sPBXSiteName);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sPBXSiteName);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetPBXSite(sPBXSiteName);
        }

        public String toString()
        {
            return super.toString() + " PBXSiteName=" + sPBXSiteName;
        }
    }

    public static class SetPermissions extends ClientSignal
    {
        private long iPermissions;

        public SetPermissions(int iSession, long iPermissions)
        {
            super(siSetPermissions, iSession);
            this.iPermissions = iPermissions;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            long iPermissions = s.readLong();
            return new SetPermissions(iSession, iPermissions);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeLong(iPermissions);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetPermissions(iPermissions);
        }

        public String toString()
        {
            return super.toString() + " Permissions=" + iPermissions;
        }
    }

    public static class SetPersonaInfo extends ClientSignal
    {
        private PersonaInfoSet pis;

        public SetPersonaInfo(int iSession, PersonaInfoSet pis)
        {
            super(siSetPersonaInfo, iSession);
            this.pis = pis;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            PersonaInfoSet pis = PersonaInfoSet.read(s);
            return new SetPersonaInfo(iSession, pis);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            pis.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetPersonaInfo(pis);
        }
    }

    public static class SetRemoteCountPartitions extends ClientSignal
    {
        private int cPartitions;

        public SetRemoteCountPartitions(int iSession, int cPartitions)
        {
            super(siSetRemoteCountPartitions, iSession);
            this.cPartitions = cPartitions;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int cPartitions = s.readInt();
            return new SetRemoteCountPartitions(iSession, cPartitions);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(cPartitions);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetRemoteCountPartitions(cPartitions);
        }

        public String toString()
        {
            return super.toString() + " Partitions=" + cPartitions;
        }
    }

    public static class SetRemoteEntityInfo extends ClientSignal
    {
        private EntityInfo ei;

        public SetRemoteEntityInfo(int iSession, EntityInfo ei)
        {
            super(siSetRemoteEntityInfo, iSession);
            this.ei = ei;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            EntityInfo ei = EntityInfo.read(s);
            return new SetRemoteEntityInfo(iSession, ei);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ei.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetRemoteEntityInfo(ei);
        }
    }

    public static class SetRemoteEntityNames extends ClientSignal
    {
        private StringSet ssEntityNames;

        public SetRemoteEntityNames(int iSession, StringSet ssEntityNames)
        {
            super(siSetRemoteEntityNames, iSession);
            this.ssEntityNames = ssEntityNames;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            StringSet ssEntityNames = StringSet.read(s);
            return new SetRemoteEntityNames(iSession, ssEntityNames);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssEntityNames.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetRemoteEntityNames(ssEntityNames);
        }
    }

    public static class SetRemoteFileChunk extends ClientSignal
    {
        private int nFileChunk;
        private byte[] byFileChunk;

        public SetRemoteFileChunk(int iSession, int nFileChunk, byte[] byFileChunk)
        {
            super(siSetRemoteFileChunk, iSession);
            this.nFileChunk = nFileChunk;
            this.byFileChunk = byFileChunk;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            int nFileChunk = s.readInt();
            byte[] byFileChunk = new byte[Math.max(nFileChunk, 0)];
            s.readFully(byFileChunk);
            return new SetRemoteFileChunk(iSession, nFileChunk, byFileChunk);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeInt(nFileChunk);
            s.write(byFileChunk, 0, Math.max(nFileChunk, 0));
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetRemoteFileChunk(nFileChunk, byFileChunk);
        }

        public String toString()
        {
            return super.toString() + " Bytes=" + nFileChunk;
        }
    }

    public static class SetRemoteSystemInfo extends ClientSignal
    {
        private KVSet kvsSystemInfo;
        private FileInfoSet fisSystem;

        public SetRemoteSystemInfo(int iSession, KVSet kvsSystemInfo, FileInfoSet fisSystem)
        {
            super(siSetRemoteSystemInfo, iSession);
            this.kvsSystemInfo = kvsSystemInfo;
            this.fisSystem = fisSystem;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            KVSet kvsSystemInfo = KVSet.read(s);
            FileInfoSet fisSystem = FileInfoSet.read(s);
            return new SetRemoteSystemInfo(iSession, kvsSystemInfo, fisSystem);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            kvsSystemInfo.write(s);
            fisSystem.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetRemoteSystemInfo(kvsSystemInfo, fisSystem);
        }
    }

    public static class SetReportLogFileInfo extends ClientSignal
    {
        private FileInfoSet fisReportLogs;

        public SetReportLogFileInfo(int iSession, FileInfoSet fisReportLogs)
        {
            super(siSetReportLogFileInfo, iSession);
            this.fisReportLogs = fisReportLogs;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            FileInfoSet fisReportLogs = FileInfoSet.read(s);
            return new SetReportLogFileInfo(iSession, fisReportLogs);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            fisReportLogs.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetReportLogFileInfo(fisReportLogs);
        }
    }

    public static class SetRingTones extends ClientSignal
    {
        private StringSet ssRingTones;

        public SetRingTones(int iSession, StringSet ssRingTones)
        {
            super(siSetRingTones, iSession);
            this.ssRingTones = ssRingTones;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            StringSet ssRingTones = StringSet.read(s);
            return new SetRingTones(iSession, ssRingTones);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssRingTones.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetRingTones(ssRingTones);
        }
    }

    public static class SetSiteInfoAll extends ClientSignal
    {
        private SiteInfoSet sis;

        public SetSiteInfoAll(int iSession, SiteInfoSet sis)
        {
            super(siSetSiteInfoAll, iSession);
            this.sis = sis;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            SiteInfoSet sis = SiteInfoSet.read(s);
            return new SetSiteInfoAll(iSession, sis);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            sis.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetSiteInfoAll(sis);
        }
    }

    public static class SetSubgroups extends ClientSignal
    {
        private StringSet ssSubgroups;

        public SetSubgroups(int iSession, StringSet ssSubgroups)
        {
            super(siSetSubgroups, iSession);
            this.ssSubgroups = ssSubgroups;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            StringSet ssSubgroups = StringSet.read(s);
            return new SetSubgroups(iSession, ssSubgroups);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssSubgroups.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetSubgroups(ssSubgroups);
        }
    }

    public static class SetSystemInfo extends ClientSignal
    {
        private SystemInfo si;

        public SetSystemInfo(int iSession, SystemInfo si)
        {
            super(siSetSystemInfo, iSession);
            this.si = si;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            SystemInfo si = SystemInfo.read(s);
            return new SetSystemInfo(iSession, si);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            si.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetSystemInfo(si);
        }
    }

    public static class SetTelStatusSet extends ClientSignal
    {
        private TelStatusSet tss;

        public SetTelStatusSet(int iSession, TelStatusSet tss)
        {
            super(siSetTelStatusSet, iSession);
            this.tss = tss;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            TelStatusSet tss = TelStatusSet.read(s);
            return new SetTelStatusSet(iSession, tss);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            tss.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetTelStatusSet(tss);
        }
    }

    public static class SetTextMessageResponses extends ClientSignal
    {
        private StringSet ssResponses;

        public SetTextMessageResponses(int iSession, StringSet ssResponses)
        {
            super(siSetTextMessageResponses, iSession);
            this.ssResponses = ssResponses;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            StringSet ssResponses = StringSet.read(s);
            return new SetTextMessageResponses(iSession, ssResponses);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ssResponses.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetTextMessageResponses(ssResponses);
        }
    }

    public static class SetTextMessages extends ClientSignal
    {
        private TextMessageSet tms;

        public SetTextMessages(int iSession, TextMessageSet tms)
        {
            super(siSetTextMessages, iSession);
            this.tms = tms;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            TextMessageSet tms = TextMessageSet.read(s);
            return new SetTextMessages(iSession, tms);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            tms.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetTextMessages(tms);
        }
    }

    public static class SetUserPermissions extends ClientSignal
    {
        private long iUserPermissions;

        public SetUserPermissions(int iSession, long iUserPermissions)
        {
            super(siSetUserPermissions, iSession);
            this.iUserPermissions = iUserPermissions;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            long iUserPermissions = s.readLong();
            return new SetUserPermissions(iSession, iUserPermissions);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            s.writeLong(iUserPermissions);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetUserPermissions(iUserPermissions);
        }

        public String toString()
        {
            return super.toString() + " UserPermissions=" + iUserPermissions;
        }
    }

    public static class SetUserWithIPAddr extends ClientSignal
    {
        private String sUserWithIPAddr;

        public SetUserWithIPAddr(int iSession, String sUserWithIPAddr)
        {
            super(siSetUserWithIPAddr, iSession);
            this.sUserWithIPAddr = sUserWithIPAddr;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            String sUserWithIPAddr = readString(s);
            return new SetUserWithIPAddr(iSession, sUserWithIPAddr);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            writeString(s, sUserWithIPAddr);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetUserWithIPAddr(sUserWithIPAddr);
        }

        public String toString()
        {
            return super.toString() + " UserWithIPAddr=" + sUserWithIPAddr;
        }
    }

    public static class SetVSet extends ClientSignal
    {
        private VSet vs;

        public SetVSet(int iSession, VSet vs)
        {
            super(siSetVSet, iSession);
            this.vs = vs;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            VSet vs = VSet.readVSet(s);
            return new SetVSet(iSession, vs);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            vs.writeVSet(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetVSet(vs);
        }
    }

    public static class SetVersionInfo extends ClientSignal
    {
        private VersionInfo vi;

        public SetVersionInfo(int iSession, VersionInfo vi)
        {
            super(siSetVersionInfo, iSession);
            this.vi = vi;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            VersionInfo vi = VersionInfo.read(s);
            return new SetVersionInfo(iSession, vi);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            vi.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetVersionInfo(vi);
        }

        public String toString()
        {
            return super.toString() + " VersionInfo=" + vi;
        }
    }

    public static class SetWarnings extends ClientSignal
    {
        private WarningSet ws;

        public SetWarnings(int iSession, WarningSet ws)
        {
            super(siSetWarnings, iSession);
            this.ws = ws;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            WarningSet ws = WarningSet.read(s);
            return new SetWarnings(iSession, ws);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            ws.write(s);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleSetWarnings(ws);
        }
    }

    public static class UpdateNameInfo extends ClientSignal
    {
        private NameInfoDeltaSet nids;
        private int cDeltas;

        public UpdateNameInfo(int iSession, NameInfoDeltaSet nids, int cDeltas)
        {
            super(siUpdateNameInfo, iSession);
            this.nids = nids;
            this.cDeltas = cDeltas;
        }

        public static Signal read(DataInputStream s) throws IOException
        {
            int iSession = s.readInt();
            NameInfoDeltaSet nids = NameInfoDeltaSet.read(s);
            int cDeltas = s.readInt();
            return new UpdateNameInfo(iSession, nids, cDeltas);
        }

        public void write(DataOutputStream s) throws IOException
        {
            super.write(s);
            nids.write(s);
            s.writeInt(cDeltas);
        }

        protected void handle(ControlStream cs)
        {
            cs.handleUpdateNameInfo(nids, cDeltas);
        }

        public String toString()
        {
            return super.toString() + " Deltas=" + cDeltas;
        }
    }
}
