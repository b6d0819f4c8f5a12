/*
 * Connects to the server controller over a socket and serves its requests, each tagged with a
 * session number and the requesting login. Incoming signals are logged and then handed to their
 * own dispatch with this stream. Most handlers follow one pattern: they look up and validate names
 * through the check helpers, call one of the managers cached from the Server, send any result
 * signal, and then send an Ack for that session with a result code, where 0 is success. A check
 * helper that fails has already sent the error Ack and returns null, so the handler must return
 * without acking again. Changes made on behalf of a login are written to ReportLog as audit
 * entries, and the notify and send methods push signals to the controller that it did not ask for.
 */
package server;

import java.io.IOException;
import java.net.Socket;

import util.Util;

public class ServerStream extends ControlStream
{
  /**
   * The Server this stream works for; it supplies the managers below and is used directly for
   * loaders, license, cluster, Cisco and alert calls, and for s.post of queued text-message
   * events.
   */
  private Server s;
  /**
   * This field and the manager fields after it are fetched once from s in the constructor and are
   * shared by every handler; no method reassigns them.
   */
  private SystemInfoMan sim;
  private UserMan um;
  private LocationMan lm;
  private SiteMan sm;
  private GroupMan gm;
  private DeviceMan dm;
  private NameInfoMan nim;
  private ClusterMan cm;
  private AuthenticationMan am;
  private ApplicationEventMan aem;

  public ServerStream(Server s)
  {
    // The name given to ControlStream identifies this stream to the base class.
    super("ServerStream");
    this.s = s;
    // The managers are read once here, so s must already have built them when this stream is
    // constructed.
    sim = s.getSystemInfoMan();
    um = s.getUserMan();
    lm = s.getLocationMan();
    sm = s.getSiteMan();
    gm = s.getGroupMan();
    dm = s.getDeviceMan();
    nim = s.getNameInfoMan();
    cm = s.getClusterMan();
    am = s.getAuthenticationMan();
    aem = s.getApplicationEventMan();
  }

  public void start()
  {
    try
    {
      // Connects to the configured host address on this stream's port, binding the local end to
      // the configured local address; port 0 lets the operating system pick the local port.
      Socket so = new Socket(ServerConfig.getHostIPAddress(), getPortNo(), ServerConfig.getHostInetAddress(), 0);
      // The base class reads and writes signals on this socket and is given the server's queue,
      // which postSignal below uses for signals that are not immediate.
      start(so, s.getQ());
    }
    catch (IOException e)
    {
      // A failed connection is reported through Debug.fail and no socket is kept, so start must
      // succeed before any send is useful.
      Debug.fail("Could not connect to server controller: ", e);
    }
  }

  public void serverStarted()
  {
    sendSignal(new ServerStarted());
  }

  public void updateClusterMode(int iClusterMode)
  {
    sendSignal(new UpdateClusterMode(iClusterMode));
  }

  public void sendHeartbeat()
  {
    sendSignal(new Heartbeat());
  }

  public void setErrorMessage(String sError)
  {
    sendSignal(new SetErrorMessage(sError));
  }

  /**
   * Forwards all six values unchanged in one ReportStatus signal; no range check is made on
   * iPercentDone here.
   */
  public void reportStatus(int iSession, String sTitle, int iStatus, String sStatus, int iPercentDone, String sError)
  {
    sendSignal(new ReportStatus(iSession, sTitle, iStatus, sStatus, iPercentDone, sError));
  }

  protected void handleConnectionFailed()
  {
    // The stream is closed before the failure is reported, so the socket is released even if
    // Debug.fail does not return.
    close();
    Debug.fail("Connection to server controller failed");
  }

  public void receiveSignal(Signal si)
  {
    // Only the log line depends on isLoggable; every signal still reaches dispatch. The cast
    // assumes each signal on this stream is a ControlSignal, and dispatch is given this stream so
    // it can call back into the handle methods. RX lines use log level 19 and TX lines use level
    // 18.
    if (si.isLoggable())
    {
      Log.log(19, null, "ServerStream RX " + si);
    }

    ((ControlSignal)si).dispatch(this);
  }

  protected void postSignal(Signal si)
  {
    // Immediate signals skip the queue and are handled at once on the calling thread. A null
    // signal is not treated as immediate and goes to the base class.
    if (si != null && si.isImmediate())
    {
      receiveSignal(si);
    }
    else
    {
      // Signals that are not immediate go to ControlStream's own posting, which holds the queue
      // given in start.
      super.postSignal(si);
    }
  }

  public void sendSignal(Signal si)
  {
    // Every outgoing signal, replies and Acks included, passes through here, so this is the one
    // place where TX logging happens.
    if (si.isLoggable())
    {
      Log.log(18, null, "TX " + si);
    }

    super.sendSignal(si);
  }

  public void handleShutDown(int iSession, String sLogin, int iExitCode, int iReason)
  {
    // No Ack is sent for a shutdown; the session number is not used.
    s.shutDown(sLogin, iExitCode, iReason);
  }

  public void handleCreateEntity(int iSession, String sLogin, EntityData ed)
  {
    try
    {
      // The loader is chosen by the entity type stored in ed. The entity data returned by create,
      // not the request, is sent back and its name is used for the audit entry.
      EntityData edCreate = Loader.getLoader(s, iSession, ed.getType()).create(ed);
      sendEntityData(iSession, edCreate);
      ReportLog.audit(sLogin, "Create", edCreate.getName());
    }
    catch (DLException e)
    {
      // Any DLException from lookup, create or send becomes an Ack carrying the exception's own
      // result code and message. The audit entry is then skipped, because it comes after the send.
      sendAck(iSession, e.getResultCode(), e.getMessage());
    }
  }

  public void handleUpdateEntity(int iSession, String sLogin, EntityData edNew, EntityData edBase)
  {
    try
    {
      // Both the new copy and the base copy go to the loader's update; the result it returns is
      // what is sent back. The audit uses the base copy's name.
      sendEntityData(iSession, Loader.getLoader(s, iSession, edNew.getType()).update(edNew, edBase));
      ReportLog.audit(sLogin, "Update", edBase.getName());
    }
    catch (DLException e)
    {
      sendAck(iSession, e.getResultCode(), e.getMessage());
    }
  }

  public void handleRemoveEntity(int iSession, String sLogin, String sName)
  {
    try
    {
      // The audit entry is written before the removal is tried, so it exists even when remove
      // throws and the DLException Ack is sent.
      ReportLog.audit(sLogin, "Delete", sName);
      // Here the loader is picked from the entity name, not from a type code as in the EntityData
      // overloads.
      Loader.getLoader(s, iSession, sName).remove(sName);
      sendAck(iSession, 0);
    }
    catch (DLException e)
    {
      sendAck(iSession, e.getResultCode(), e.getMessage());
    }
  }

  public void handleCreateEntity(int iSession, String sLogin, int iEntityType, KVSet kvs)
  {
    try
    {
      // The key/value set is wrapped in a VSDataInputStream and loaded as a new entity of the
      // given type; the result follows the same reply and audit path as the EntityData create.
      EntityData edCreate = Loader.getLoader(s, iSession, iEntityType).load(new VSDataInputStream(kvs));
      sendEntityData(iSession, edCreate);
      ReportLog.audit(sLogin, "Create", edCreate.getName());
    }
    catch (DLException e)
    {
      sendAck(iSession, e.getResultCode(), e.getMessage());
    }
  }

  public void handleUpdateEntity(int iSession, String sLogin, String sName, KVSet kvs)
  {
    try
    {
      // The update form that takes key/value pairs names the entity, reads the new values from kvs
      // and sends back the updated data; the audit uses the requested name.
      sendEntityData(iSession, Loader.getLoader(s, iSession, sName).update(new VSDataInputStream(kvs)));
      ReportLog.audit(sLogin, "Update", sName);
    }
    catch (DLException e)
    {
      sendAck(iSession, e.getResultCode(), e.getMessage());
    }
  }

  public void handleLoginUser(int iSession, String sLogin, String sLoginID, String sPassword, String sIPAddr, long iTimestamp)
  {
    // An unknown login ID has already been acked with code 5 by the helper, so the method just
    // returns.
    User u = checkUserWithLoginExists(iSession, sLoginID);
    if (u == null)
    {
      return;
    }
    
    // A result of 0 means the login succeeded and the user's entity data is the reply;
    // sendEntityData also sends the success Ack. Any other result goes back as a bare Ack.
    int iResult = am.checkLoginUser(iSession, sLogin, u, sPassword, sIPAddr, iTimestamp);
    if (iResult == 0)
    {
      sendEntityData(iSession, u);
    }
    else
    {
      sendAck(iSession, iResult);
    }
  }

  public void handleCheckUserCredentials(int iSession, String sLogin, String sLoginID, String sPassword, long iTimestamp)
  {
    User u = checkUserWithLoginExists(iSession, sLoginID);
    if (u != null)
    {
      // Unlike handleLoginUser, success sends only an Ack with the credential check's result and
      // no user data.
      sendAck(iSession, am.checkUserCredentials(iSession, sLogin, u, sPassword, iTimestamp));
    }
  }

  public void handleLoginAdmin(int iSession, String sLogin, String sLoginID, String sPassword, String sIPAddr, long iTimestamp, String sAppName, String sCertificate)
  {
    // Admin login does no user lookup here; the authentication manager gets the raw login ID, and
    // its result code is the Ack.
    sendAck(iSession, am.checkLoginAdmin(iSession, sLogin, sLoginID, sPassword, sIPAddr, iTimestamp, sAppName, sCertificate));
  }

  public void handleCheckAdminCredentials(int iSession, String sLogin, String sLoginID, String sPassword, long iTimestamp, String sAppName, String sFileName)
  {
    sendAck(iSession, am.checkAdminCredentials(iSession, sLogin, sLoginID, sPassword, iTimestamp, sAppName, sFileName));
  }

  public void handleGetUserDataForLoginName(int iSession, String sLogin, String sLoginName)
  {
    // When the user is missing, the helper has sent code 5 and returns null; the Entity overload
    // of sendEntityData then sends nothing more, so exactly one Ack goes out.
    sendEntityData(iSession, checkUserWithLoginExists(iSession, sLoginName));
  }

  public void handleGetUserDataForMACAddr(int iSession, String sLogin, MACAddr ma)
  {
    // MAC lookup goes through the MACAddr overload of checkUserExists, which treats a user with an
    // empty name as missing.
    sendEntityData(iSession, checkUserExists(iSession, ma));
  }

  public void handleGetEntityData(int iSession, String sLogin, String sName)
  {
    sendEntityData(iSession, checkEntityExists(iSession, sName));
  }

  public void handleGetSystemInfo(int iSession, String sLogin)
  {
    // The system info comes from s directly, while handleUpdateSystemInfo goes through the
    // SystemInfoMan field.
    sendSignal(new SetSystemInfo(iSession, s.getSystemInfo()));
    sendAck(iSession, 0);
  }

  public void handleUpdateSystemInfo(int iSession, String sLogin, SystemInfo siNew, SystemInfo siBase)
  {
    // siNew is merged in place with the current system info and siBase, the copy the client
    // started from, before the merged result is stored.
    siNew.merge(sim.getSystemInfo(), siBase);
    sim.updateSystem(siNew);
    ReportLog.audit(sLogin, "Update System");
    sendAck(iSession, 0);
  }

  public void handleGetNameInfo(int iSession, String sLogin, int cDeltas)
  {
    NameInfoDeltaSet nids;
    // If the deltas since cDeltas are still cached, only those are sent; otherwise every delta is
    // sent, as a full resync.
    if (nim.areDeltasCached(cDeltas))
    {
      nids = nim.getDeltas(cDeltas);
    }
    else // full sync
    {
      nids = nim.getAllDeltas();
    }
    // The reply also carries the current delta count, so the receiver knows which position this
    // set brings it up to.
    sendSignal(new UpdateNameInfo(iSession, nids, nim.getCountDeltas()));
    sendAck(iSession, 0);
  }

  public void handleGetBadgeStatusSet(int iSession, String sLogin, StringSet ssUserNames)
  {
    sendSignal(new SetBadgeStatusSet(iSession, um.getBadgeStatusSet(ssUserNames)));
    sendAck(iSession, 0);
  }

  public void handleGetTelStatusSet(int iSession, String sLogin)
  {
    sendSignal(new SetTelStatusSet(iSession, sm.getTelStatusSet()));
    sendAck(iSession, 0);
  }

  public void handleGetGroupsWithManager(int iSession, String sLogin, String sManager)
  {
    User uManager = checkUserExists(iSession, sManager);
    if (uManager != null)
    {
      // The manager must be a user; if not, checkUserExists has already sent code 5 and no group
      // list is sent.
      sendSignal(new SetGroupsWithManager(iSession, uManager.getManagedGroups().getNames()));
      sendAck(iSession, 0);
    }
  }

  public void handleGetGroupsWithDeviceManager(int iSession, String sLogin, String sDeviceManager)
  {
    User uManager = checkUserExists(iSession, sDeviceManager);
    if (uManager != null)
    {
      sendSignal(new SetGroupsWithDeviceManager(iSession, uManager.getDeviceManagedGroups().getNames()));
      sendAck(iSession, 0);
    }
  }

  public void handleGetGroupsWithUser(int iSession, String sLogin, String sUserName, String sSiteName, boolean bImmediate)
  {
    StringSet ssGroupNames = new StringSet();
    // An empty user name stands for no user: the reply is the requested site's Everyone group,
    // plus the Everyone-Everywhere group unless only immediate groups were asked for.
    if (sUserName.equals(""))
    {
      ssGroupNames.add(GroupMan.getEveryone(sSiteName));
      if (!bImmediate)
      {
        ssGroupNames.add(GroupMan.getEveryoneEverywhere());
      }
    }
    else
    {
      // A named user who does not exist ends the request, with the Ack already sent by the helper.
      User u = checkUserExists(iSession, sUserName);
      if (u == null)
      {
        return;
      }
      if (bImmediate)
      {
        ssGroupNames.add(u.getImmediateGroups().getNames());
      }
      else
      {
        ssGroupNames.add(u.getGroups().getNames());
      }
      // The Everyone group of the user's own site is swapped for that of sSiteName. For example, a
      // user at site A asked about with site B comes back with Everyone of B and not of A.
      ssGroupNames.remove(GroupMan.getEveryone(u.getSiteName()));
      ssGroupNames.add(GroupMan.getEveryone(sSiteName));
    }
    sendSignal(new SetGroupsWithMember(iSession, ssGroupNames));
    sendAck(iSession, 0);
  }

  public void handleGetGroupsWithMember(int iSession, String sLogin, String sMemberName, boolean bImmediate)
  {
    Entity e = checkEntityExists(iSession, sMemberName);
    if (e == null)
    {
      return;
    }
    // The member must be a user or a group; any other kind of entity gets code 5, the same code
    // used when a user is missing.
    if (!e.isUser() && !e.isGroup())
    {
      sendAck(iSession, 5);
      return;
    }

    StringSet ssGroupNames;
    if (bImmediate)
    {
      // bImmediate chooses between groups that list the member directly and groups that contain it
      // at any depth.
      ssGroupNames = gm.getGroupsWithImmediateMember(sMemberName).getNames();
    }
    else
    {
      ssGroupNames = gm.getGroupsWithMember(sMemberName).getNames();
    }
    sendSignal(new SetGroupsWithMember(iSession, ssGroupNames));
    sendAck(iSession, 0);
  }

  public void handleGetSubgroups(int iSession, String sLogin, String sGroupName, boolean bImmediate)
  {
    Group g = checkGroupExists(iSession, sGroupName);
    if (g == null)
    {
      return;
    }
    // Subgroups are either the direct ones or all nested ones; the names are sent sorted, and the
    // sort is given s.
    GroupSet gs = (bImmediate ? g.getImmediateSubgroups() : g.getSubgroups());
    sendSignal(new SetSubgroups(iSession, gs.getSortedNames(s)));
    sendAck(iSession, 0);
  }

  public void handleSetGroups(int iSession, String sLogin, String sUserName, StringSet ssGroupsNew, StringSet ssGroupsBase)
  {
    User u = checkUserExists(iSession, sUserName);
    if (u == null)
    {
      return;
    }
    // Every group named in ssGroupsNew must exist; the first missing one gets code 7 from the
    // helper and nothing is changed.
    GroupSet gsNew = checkGroupsExist(iSession, ssGroupsNew);
    if (gsNew == null)
    {
      return;
    }
    // Three-way merge: the requested groups are merged with the user's current immediate groups
    // and with the base groups that still exist, and the result replaces the user's groups.
    GroupSet gsMerge = gsNew.merge(u.getImmediateGroups(), gm.getExistingGroups(ssGroupsBase));
    u.setGroups(gsMerge);
    sendAck(iSession, 0);
  }

  public void handleAddMember(int iSession, String sLogin, String sGroupName, String sMemberName)
  {
    try
    {
      // GroupLoader throws DLException for invalid group or member names; the audit and success
      // Ack only happen if addMember returns normally.
      new GroupLoader(s, iSession).addMember(sGroupName, sMemberName);
      ReportLog.audit(sLogin, "Add Group Member", sGroupName, sMemberName);
      sendAck(iSession, 0);
    }
    catch (DLException e)
    {
      sendAck(iSession, e.getResultCode(), e.getMessage());
    }
  }

  public void handleRemoveMember(int iSession, String sLogin, String sGroupName, String sMemberName)
  {
    try
    {
      new GroupLoader(s, iSession).removeMember(sGroupName, sMemberName);
      ReportLog.audit(sLogin, "Remove Group Member", sGroupName, sMemberName);
      sendAck(iSession, 0);
    }
    catch (DLException e)
    {
      sendAck(iSession, e.getResultCode(), e.getMessage());
    }
  }

  public void handleUpdateMembers(int iSession, String sLogin, String sGroupName, StringSet ssMemberNames)
  {
    try
    {
      // Replaces the group's member list with ssMemberNames in one call; failures come back as the
      // DLException's code and message.
      new GroupLoader(s, iSession).updateMembers(sGroupName, ssMemberNames);
      ReportLog.audit(sLogin, "Update Group Members", sGroupName);
      sendAck(iSession, 0);
    }
    catch (DLException e)
    {
      sendAck(iSession, e.getResultCode(), e.getMessage());
    }
  }

  public void handleGetPermissions(int iSession, String sLogin, StringSet ssGroups, boolean bAntiPermissions)
  {
    GroupSet gs = new GroupSet();
    Group g;
    // Each named group counts along with every group that contains it. For example, asking for
    // group G that belongs to H gives the permissions of both G and H. One missing group name ends
    // the request with code 7 and sends no permissions.
    for (int i = 0; i < ssGroups.size(); i++)
    {
      if ((g = checkGroupExists(iSession, ssGroups.elementAt(i))) == null)
      {
        return;
      }
      gs.add(g);
      gs.add(gm.getGroupsWithMember(g.getName()));
    }
    // bAntiPermissions chooses which of the two permission sets of the collected groups is sent.
    sendSignal(new SetPermissions(iSession, bAntiPermissions ? gs.getAntiPermissions() : gs.getPermissions()));
    sendAck(iSession, 0);
  }

  public void handleGetUserPermissions(int iSession, String sLogin, String sUserName, boolean bAntiPermissions)
  {
    User u = checkUserExists(iSession, sUserName);
    if (u == null)
    {
      return;
    }
    sendSignal(new SetUserPermissions(iSession, bAntiPermissions ? u.getAntiPermissions() : u.getPermissions()));
    sendAck(iSession, 0);
  }

  public void handleGetLicenseInfo(int iSession, String sLogin)
  {
    sendSignal(new SetLicenseInfo(iSession, s.getLicenseMan().getLicenseInfo()));
    sendAck(iSession, 0);
  }

  public void handleBackup(int iSession, String sLogin)
  {
    // The Ack is sent only after backup returns, so the caller's Ack also means the backup call
    // has finished.
    BackupMan.backup(iSession);
    ReportLog.audit(sLogin, "Backup");
    sendAck(iSession, 0);
  }

  public void handleGetBackupFileInfo(int iSession, String sLogin)
  {
    sendSignal(new SetBackupFileInfo(iSession, LocalRestoreMan.getBackupFileInfo()));
    sendAck(iSession, 0);
  }
  
  public void handleLoadData(int iSession, String sLogin, int iLoadType, int iLoadOp, String sFileName, boolean bValidate)
  {
    // iLoadType chooses the loader and method; types 2, 3, 5, 6 and 7 do not take the load
    // operation. The same numbering is used by handleUnloadData and by
    // ControlStream.getLoadTypeString.
    switch(iLoadType)
    {
      case 0:
        new UserCSVLoader(s, iSession).loadUsersFromCSV(sFileName, iLoadOp, bValidate);
        break;
      case 1:
        new GroupCSVLoader(s, iSession).loadGroupsFromCSV(sFileName, iLoadOp, bValidate);
        break;
      case 2:
        new GroupCSVLoader(s, iSession).loadMembersFromCSV(sFileName, bValidate);
        break;
      case 3:
        new LocationCSVLoader(s, iSession).loadLocationsFromCSV(sFileName, bValidate);
        break;
      case 4:
        new DeviceCSVLoader(s, iSession).loadDevicesFromCSV(sFileName, iLoadOp, bValidate);
        break;
      case 5:
        new UserCSVLoader(s, iSession).loadAddressesFromCSV(sFileName, bValidate);
        break;
      case 6:
        new LocationCSVLoader(s, iSession).loadAPsFromCSV(sFileName, bValidate);
        break;
      case 7:
        new SiteCSVLoader(s, iSession).loadSitesFromCSV(sFileName, bValidate);
        break;
      default:
      Debug.fail();
    }
    // Validation-only runs write no audit entry; real loads record the load operation and data
    // type.
    if (!bValidate)
    {
      ReportLog.audit(sLogin, Loader.getLoadOpString(iLoadOp) + " " + ControlStream.getLoadTypeString(iLoadType));
    }
    sendAck(iSession, 0);
  }
  
  public void handleUnloadData(int iSession, String sLogin, int iLoadType, String sFileName, String sSite)
  {
    // The export switch follows the same type numbering as handleLoadData; type 7 exports sites
    // and is the only case that does not take sSite.
    switch(iLoadType)
    {
      case 0:
        new UserCSVLoader(s, iSession).unloadUsersToCSV(sFileName, sSite);
        break;
      case 1:
        new GroupCSVLoader(s, iSession).unloadGroupsToCSV(sFileName, sSite);
        break;
      case 2:
        new GroupCSVLoader(s, iSession).unloadMembersToCSV(sFileName, sSite);
        break;
      case 3:
        new LocationCSVLoader(s, iSession).unloadLocationsToCSV(sFileName, sSite);
        break;
      case 4:
        new DeviceCSVLoader(s, iSession).unloadDevicesToCSV(sFileName, sSite);
        break;
      case 5:
        new UserCSVLoader(s, iSession).unloadAddressesToCSV(sFileName, sSite);
        break;
      case 6:
        new LocationCSVLoader(s, iSession).unloadAPsToCSV(sFileName, sSite);
        break;
      case 7:
        new SiteCSVLoader(s, iSession).unloadSitesToCSV(sFileName);
        break;
      default:
        Debug.fail();
    }
    // Exports are always audited, as there is no validation mode here.
    ReportLog.audit(sLogin, "Export " + ControlStream.getLoadTypeString(iLoadType));
    sendAck(iSession, 0);
  }

  public void handleGetDisplayLevel(int iSession, String sLogin)
  {
    sendSignal(new SetDisplayLevel(iSession, Log.getDisplayLevel()));
    sendAck(iSession, 0);
  }

  public void handleUpdateDisplayLevel(int iSession, String sLogin, int iDisplayLevel)
  {
    // The new display level is applied without any range check and the old value is not reported.
    Log.setDisplayLevel(iDisplayLevel);
    sendAck(iSession, 0);
  }

  public void handleGetChatRoomUsers(int iSession, String sLogin, String sChatGroup)
  {
    // Only checks that the chat group exists; the user names come from GroupMan by group name.
    if (checkGroupExists(iSession, sChatGroup) == null)
    {
      return;
    }
    sendSignal(new SetChatRoomUsers(iSession, gm.getChatRoomNames(sChatGroup)));
    sendAck(iSession, 0);
  }

  public void handleUpdateChatRoomUsers(int iSession, String sLogin, String sChatGroup, StringSet ssUsers)
  {
    try
    {
      // Unlike the other group changes, a chat-room update writes no audit entry.
      new GroupLoader(s, iSession).updateChatGroup(sChatGroup, ssUsers);
      sendAck(iSession, 0);
    }
    catch (DLException e)
    {
      sendAck(iSession, e.getResultCode(), e.getMessage());
    }
  }

  public void handleExpandUsers(int iSession, String sLogin, StringSet ssNames)
  {
    // Names are expanded to users through Entity.expand, and only the resulting user names are
    // sent.
    sendSignal(new SetExpandedUsers(iSession, Entity.expand(s, ssNames).getNames()));
    sendAck(iSession, 0);
  }

  public void handleChangeSite(int iSession, String sLogin, String sSiteOld, String sSiteNew)
  {
    // Both sites must exist. Because of short-circuit evaluation, a missing old site is acked with
    // code 19 and the new site is not checked, so only one Ack is ever sent.
    if (checkSiteExists(iSession, sSiteOld) == null || checkSiteExists(iSession, sSiteNew) == null)
    {
      return;
    }
    try
    {
      new SiteLoader(s, iSession).changeSiteAll(sSiteOld, sSiteNew);
      ReportLog.audit(sLogin, "Move All To Site", sSiteOld, sSiteNew);
      sendAck(iSession, 0);
    }
    catch (DLException e)
    {
      sendAck(iSession, e.getResultCode(), e.getMessage());
    }
  }

  public void handleChangeSiteSelected(int iSession, String sLogin, StringSet ssNames, String sSite)
  {
    try
    {
      // Selected entities are not checked here; SiteLoader reports bad names through DLException.
      new SiteLoader(s, iSession).changeSite(ssNames, sSite);
      ReportLog.audit(sLogin, "Move Selected To Site", sSite);
      sendAck(iSession, 0);
    }
    catch (DLException e)
    {
      sendAck(iSession, e.getResultCode(), e.getMessage());
    }
  }

  public void handleGetFreqDeptInfoSet(int iSession, String sLogin, String sDeptName)
  {
    // checkDeptExists sends code 40 both for an unknown group and for a group that is not a
    // department.
    Group g = checkDeptExists(iSession, sDeptName);
    if (g == null)
    {
      return;
    }
    sendSignal(new SetFreqDeptInfoSet(iSession, DeptCallMan.getFreqDeptCallCounts(g)));
    sendAck(iSession, 0);
  }

  public void handleClearDeptCallInfo(int iSession, String sLogin, String sDeptName)
  {
    if (checkDeptExists(iSession, sDeptName) == null)
    {
      return;
    }
    gm.clearDeptCallInfo(sDeptName);
    sendAck(iSession, 0);
  }

  public void handleClearDeptCallInfoForSite(int iSession, String sLogin, String sSiteName)
  {
    // An empty site name skips the check and is passed to the clear as it is; any other name must
    // be an existing site.
    if (!sSiteName.equals("") && checkSiteExists(iSession, sSiteName) == null)
    {
      return;
    }
    gm.clearDeptCallInfoForSite(sSiteName);
    sendAck(iSession, 0);
  }

  public void handleGetDepartments(int iSession, String sLogin)
  {
    // Department names are sent sorted, using the same sort as handleGetSubgroups.
    sendSignal(new SetDepartments(iSession, gm.getDepartmentGroups().getSortedNames(s)));
    sendAck(iSession, 0);
  }

  public void handleGetDepartmentsForUser(int iSession, String sLogin, String sUserName)
  {
    User u = checkUserExists(iSession, sUserName);
    if (u == null)
    {
      return;
    }
    sendSignal(new SetDepartments(iSession, u.getDepartments().getNames()));
    sendAck(iSession, 0);
  }

  public void handleUpdateDepartments(int iSession, String sLogin, StringSet ssGroupNames)
  {
    new GroupLoader(s, iSession).updateDepartments(ssGroupNames);
    ReportLog.audit(sLogin, "Update Departments");
    sendAck(iSession, 0);
  }

  public void handleGetCostCentersForUser(int iSession, String sLogin, String sUserName)
  {
    User u = checkUserExists(iSession, sUserName);
    if (u == null)
    {
      return;
    }
    sendSignal(new SetCostCenters(iSession, u.getCostCenters()));
    sendAck(iSession, 0);
  }

  public void handleGetLocaleInfo(int iSession, String sLogin)
  {
    sendSignal(new SetLocaleInfo(iSession, s.getLocaleMan().getLocaleInfo()));
    sendAck(iSession, 0);
  }

  public void handleGetPersonaInfo(int iSession, String sLogin)
  {
    sendSignal(new SetPersonaInfo(iSession, um.getPersonaInfo().sortCI()));
    sendAck(iSession, 0);
  }

  public void handleGetRingTones(int iSession, String sLogin)
  {
    sendSignal(new SetRingTones(iSession, um.getRingTones().sortCI()));
    sendAck(iSession, 0);
  }

  public void handleGetVersionInfo(int iSession, String sLogin)
  {
    // A new VersionInfo is built for each request.
    sendSignal(new SetVersionInfo(iSession, new VersionInfo()));
    sendAck(iSession, 0);
  }

  public void handleStartDChannelTrace(int iSession, String sLogin, String sSiteName)
  {
    // The trace starts only for an existing site; otherwise the helper has sent code 19.
    Site sit = checkSiteExists(iSession, sSiteName); 
    if (sit != null)
    {
      sit.startDChannelTrace();
      sendAck(iSession, 0);
    }
  }

  public void handleDataCheck(int iSession, String sLogin, int iCheckMask)
  {
    // No Ack is sent here; DataChecker is given the session number along with the check mask.
    DataChecker.check(iSession, s, iCheckMask);
  }

  public void handleGetCountNames(int iSession, String sLogin, String sSite)
  {
    sendSignal(new SetCountNames(iSession, Entity.getCountNames(s, sSite)));
    sendAck(iSession, 0);
  }

  public void handleGetRemoteSystemInfo(int iSession, String sLogin)
  {
    sendSignal(new SetRemoteSystemInfo(iSession, cm.getSystemInfo(), cm.getSystemFileInfoSet()));
    sendAck(iSession, 0);
  }
  
  public void handleGetRemoteCountPartitions(int iSession, String sLogin, String sSite)
  {
    sendSignal(new SetRemoteCountPartitions(iSession, cm.getMaxCountPartitions(sSite)));
    sendAck(iSession, 0);
  }

  public void handleGetRemoteEntityNames(int iSession, String sLogin, int iEntityType, String sSite, int iPartition)
  {
    sendSignal(new SetRemoteEntityNames(iSession, cm.getEntityNames(iEntityType, sSite, iPartition)));
    sendAck(iSession, 0);
  }
  
  public void handleGetRemoteEntityInfo(int iSession, String sLogin, String sName)
  {
    EntityInfo ei = cm.getEntityInfo(iSession, sName);
    sendSignal(new SetRemoteEntityInfo(iSession, ei));
    sendAck(iSession, 0);
  }

  public void handleGetRemoteFileChunk(int iSession, String sLogin, FileInfo fi, long iPos, int nMaxBytes)
  {
    // The buffer holds nMaxBytes, but the cluster manager returns how many bytes it filled. The
    // whole array is sent together with that count, so the receiver must read only the first
    // nBytes.
    byte[] by = new byte[nMaxBytes];
    int nBytes = cm.getFileChunk(fi, iPos, by, nMaxBytes);
    sendSignal(new SetRemoteFileChunk(iSession, nBytes, by));
    sendAck(iSession, 0);
  }

  public void handleStartSyncSession(int iSession, String sLogin, String sHost)
  {
    // The sync session is keyed by this request's session number, which handleRemoveSyncSession
    // later uses to remove it.
    cm.startSyncSession(iSession, sHost);
    ReportLog.audit(sLogin, "Cluster Sync");
    sendAck(iSession, 0);
  }

  public void handleGetNextTrans(int iSession, String sLogin, long iReceiveTime)
  {
    // When there is another transaction it is sent with an Ack that is not logged, through the
    // private overload; null ends the stream of transactions with code 39 and no data.
    SyncTrans tr = cm.getNextTrans(iSession, iReceiveTime);
    if (tr != null)
    {
      sendSignal(new SetNextTrans(iSession, tr));
      sendAck(iSession, 0, "", false);
    }
    else
    {
      sendAck(iSession, 39);
    }
  }

  public void handleGetGroupStatusOverview(int iSession, String sLogin, StringSet ssGroupNames, boolean bOwned)
  { 
    // Every group named must exist before the overview is built; the first missing one gets code
    // 7.
    if (checkGroupsExist(iSession, ssGroupNames) != null)
    {
      sendSignal(new SetGroupStatusOverview(iSession, gm.getGroupStatusOverview(ssGroupNames, bOwned)));
      sendAck(iSession, 0);
    }
  }

  public void handleGetGroupStatus(int iSession, String sLogin, String sGroupName, boolean bOwned)
  { 
    if (checkGroupExists(iSession, sGroupName) != null)
    {
      sendSignal(new SetGroupStatus(iSession, gm.getGroupStatus(sGroupName, bOwned)));
      sendAck(iSession, 0);
    }
  }

  public void handleGetClusterStatusAll(int iSession, String sLogin)
  {
    sendSignal(new SetClusterStatusAll(iSession, s.getClusterMan().getClusterStatusAll()));
    sendAck(iSession, 0);
  }

  public void handleGetMasterHostName(int iSession, String sLogin)
  {
    // A null master host name is reported as code 22; otherwise the name is fetched again from the
    // cluster manager for the reply.
    String sMasterHostName = s.getClusterMan().getMasterHostName(); 
    if (sMasterHostName == null)
    {
      sendAck(iSession, 22);
    }
    else
    {
      sendSignal(new SetMasterHostName(iSession, s.getClusterMan().getMasterHostName()));
      sendAck(iSession, 0);
    }
  }

  public void handleGetMembers(int iSession, String sLogin, String sGroupName, boolean bImmediate)
  {
    Group g = checkGroupExists(iSession, sGroupName);
    if (g != null)
    {
      // bImmediate chooses direct members or all members reached through nested groups.
      EntitySet es = bImmediate ? g.getImmediateMembers() : g.getMembers();
      sendSignal(new SetMembers(iSession, es.getNames()));
      sendAck(iSession, 0);
    }
  }

  public void handleGetReportLogFileInfo(int iSession, String sLogin, long iLastMod)
  {
    // The file info is sent first and a new report log file is started after it, so the info sent
    // describes the files as they were before this request.
    sendSignal(new SetReportLogFileInfo(iSession, ReportLog.getReportLogFileInfo(iLastMod)));
    ReportLog.startNewLogFile();
    sendAck(iSession, 0);
  }

  public void handleGetPBXSite(int iSession, String sLogin, String sSiteName)
  {
    Site sit = checkSiteExists(iSession, sSiteName);
    if (sit == null)
    {
      return;
    }
    // The reply is the name of the PBX site that getPBXSite returns for the given site.
    sendSignal(new SetPBXSite(iSession, sit.getPBXSite().getName()));
    sendAck(iSession, 0);
  }

  public void handleGetFileChunk(int iSession, String sLogin, String sSourceFile, long iPos, int nMaxBytes)
  {
    try
    {
      // Reads up to nMaxBytes from sSourceFile at offset iPos. The count Util.fileRead returns is
      // sent with the whole buffer, as in the remote chunk handler.
      byte[] by = new byte[nMaxBytes];
      int nBytes = Util.fileRead(sSourceFile, iPos, by, nMaxBytes);
      sendSignal(new SetFileChunk(iSession, nBytes, by));
      sendAck(iSession, 0);
    }
    catch (IOException e)
    {
      // A read failure is acked with code 32 and the IOException's message, and no chunk signal is
      // sent.
      sendAck(iSession, 32, e.getMessage());
    }
  }

  public void handleGetNameInfoSubset(int iSession, String sLogin, int iEntitySubtype, String sSortKey, int cElements)
  {
    // Looks up the name info through s rather than the cached NameInfoMan field; both come from
    // the same Server.
    sendSignal(new SetNameInfo(iSession, s.getNameInfoMan().getNameInfoSubset(iEntitySubtype, sSortKey, cElements)));
    sendAck(iSession, 0);
  }

  public void handleRemoveSyncSession(int iSession)
  {
    // This signal carries no login, and no Ack is sent.
    cm.removeSyncSession(iSession);
  }

  public void handleGetDevicesWithSerialNo(int iSession, String sLogin, String sSerialNo)
  {
    sendSignal(new SetDeviceNames(iSession, dm.getDeviceNamesWithSerialNo(sSerialNo)));
    sendAck(iSession, 0);
  }

  public void handleGetDevicesWithLabel(int iSession, String sLogin, String sLabel)
  {
    sendSignal(new SetDeviceNames(iSession, dm.getDeviceNamesWithLabel(sLabel)));
    sendAck(iSession, 0);
  }

  public void handleAddDeviceStatusChoice(int iSession, String sLogin, String sStatus, String sDescription)
  {
    try
    {
      // Device status choices are changed through DeviceLoader; failures go back as the
      // DLException's code and message.
      new DeviceLoader(s, iSession).addStatusChoice(sStatus, sDescription);
      sendAck(iSession, 0);
    }
    catch (DLException e)
    {
      sendAck(iSession, e.getResultCode(), e.getMessage());
    }
  }

  public void handleRemoveDeviceStatusChoice(int iSession, String sLogin, String sStatus, String sReplace)
  {
    try
    {
      new DeviceLoader(s, iSession).removeStatusChoice(sStatus, sReplace);
      sendAck(iSession, 0);
    }
    catch (DLException e)
    {
      sendAck(iSession, e.getResultCode(), e.getMessage());
    }
  }

  public void handleRenameDeviceStatusChoice(int iSession, String sLogin, String sStatusOld, String sStatusNew, String sDescriptionNew)
  {
    try
    {
      new DeviceLoader(s, iSession).renameStatusChoice(sStatusOld, sStatusNew, sDescriptionNew);
      sendAck(iSession, 0);
    }
    catch (DLException e)
    {
      sendAck(iSession, e.getResultCode(), e.getMessage());
    }
  }

  public void handleReadApplicationData(int iSession, String sLogin, String sAppName, String sFileName, String sPropertyPath)
  {
    // No Ack is sent here; the application data manager is given the session number for both read
    // and write.
    s.getApplicationDataMan().read(iSession, sAppName, sFileName, sPropertyPath);
  }

  public void handleWriteApplicationData(int iSession, String sLogin, String sAppName, String sFileName, String sPropertyPath, VSet vs)
  {
    s.getApplicationDataMan().write(iSession, sAppName, sFileName, sPropertyPath, vs);
  }
  
  public void handleWriteAppCertificateFile(int iSession, String sLogin, String sAppName, String sFileName, Certificate c)
  {
    // Certificate writing returns its own result code, which is passed back unchanged; the audit
    // entry is written only when it is 0.
    int iResultCode = s.getApplicationDataMan().writeCertificateFile(sAppName, sFileName, c);
    if (iResultCode == 0)
    {
      ReportLog.audit(sLogin, "Write Certificate " + sAppName);
    }
    sendAck(iSession, iResultCode);
  }
  
  public void handleSplitBrain(int iSession, String sLogin, String sHost, long iStartTime)
  {
    s.getClusterMan().handleSplitBrain(sHost, iStartTime);

    sendAck(iSession, 0);
  }

  public void handleGetBadgeStatusForMACAddr(int iSession, String sLogin, MACAddr ma)
  {
    sendSignal(new SetBadgeStatus(iSession, um.getBadgeStatusForMACAddr(ma)));
    sendAck(iSession, 0);
  }

  public void handleGetUserWithIPAddr(int iSession, String sLogin, String sIPAddr)
  {
    // A null user name means no user has that IP address and is acked as code 41.
    String sUserName = um.getUserWithIPAddr(sIPAddr);
    if (sUserName == null)
    {
      sendAck(iSession, 41);
    }
    else
    {
      sendSignal(new SetUserWithIPAddr(iSession, sUserName));
      sendAck(iSession, 0);
    }
  }

  public void handleRegisterIPListener(int iSession, String sLogin, String sIPAddr)
  {
    // A listener number of -1 is reported as code 28; any other value is sent back so the client
    // can later unregister with it.
    int iListener = aem.registerIPListener(iSession, sIPAddr);
    if (iListener == -1)
    {
      sendAck(iSession, 28);
    }
    else
    {
      sendSignal(new SetListener(iSession, iListener));
      sendAck(iSession, 0);
    }
  }

  public void handleUnregisterIPListener(int iSession, String sLogin, int iListener, String sIPAddr)
  {
    aem.unregisterIPListener(iListener, sIPAddr);
    sendAck(iSession, 0);
  }
  
  public void handleGetTextMessages(int iSession, String sLogin, String sUserName)
  {
    User u = checkUserExists(iSession, sUserName);
    if (u != null)
    {
      sendSignal(new SetTextMessages(iSession, u.getTMessageMan().getTextMessages()));
      sendAck(iSession, 0);
    }
  }

  /**
   * The sender must be an existing user. Recipients that cannot be found are skipped without an
   * error, so the final Ack is 0 even when nothing was posted.
   */
  public void handleSendTextMessage(int iSession, String sLogin, String sUserName, StringSet ssTo, String sHeader, String sText, final boolean bUrgent)
  {
    if (checkUserExists(iSession, sUserName) == null)
    {
      return;
    }

    for (int i = 0; i < ssTo.size(); i++)
    {
      handleSendTextMessage(sLogin, sUserName, ssTo.elementAt(i), sHeader, sText, bUrgent);
    }

    sendAck(iSession, 0);
  }

  private void handleSendTextMessage(String sLogin, final String sUserName, String sTo, final String sHeader, final String sText, final boolean bUrgent)
  {
    // Each recipient name may be any entity; expand turns it into the set of users it covers, for
    // example every member of a group.
    Entity e = Entity.getEntity(s, sTo);
    if (e == null)
    {
      return;
    }
    UserSet usTo = e.expand();

    for (int i = 0; i < usTo.size(); i++)
    {
      // The local class captures the final sender, header, text and urgency parameters; the
      // recipient name is passed in, one event per user.
      class PostMessage extends Q.Event
      {
        private String sTo;
        
        public PostMessage(String sTo)
        {
          this.sTo = sTo;
        }

        public void dispatch()
        {
          // The recipient is looked up again when the event is dispatched from the server's queue,
          // so a user removed in the meantime is skipped.
          User uTo = um.getUser(sTo);
          if (uTo != null)
          {
            uTo.getTMessageMan().postMessage(1, sUserName, sHeader, sText, bUrgent);
          }
        }
      }

      // Messages are delivered through the queue, not at once, so they may arrive after this
      // handler has already acked.
      s.post(new PostMessage(usTo.elementAt(i).getName()));
    }

    // One audit entry is written per recipient name as given, not per expanded user.
    ReportLog.audit(sLogin, "Send Text Message", sTo);
  }

  public void handleChangeTextMessageStatus(int iSession, String sLogin, String sUserName, int iSeqNo, int iStatus, boolean bAdd)
  {
    User u = checkUserExists(iSession, sUserName);
    if (u != null)
    {
      // The text message manager's result is the Ack code, so a bad sequence number or status
      // shows up only there.
      int iResult = u.getTMessageMan().changeTextMessageStatus(iSeqNo, iStatus, bAdd);
      sendAck(iSession, iResult);
    }
  }

  public void handleGetTextMessageResponses(int iSession, String sLogin, String sUserName, int iSeqNo)
  {
    User u = checkUserExists(iSession, sUserName);
    if (u != null)
    {
      sendSignal(new SetTextMessageResponses(iSession, u.getTMessageMan().getTextMessageResponses(iSeqNo)));
      sendAck(iSession, 0);
    }
  }

  public void handleSendTextMessageResponse(int iSession, String sLogin, String sUserName, int iSeqNo, String sResponse)
  {
    User u = checkUserExists(iSession, sUserName);
    if (u != null)
    {
      u.getTMessageMan().handleResponses(iSeqNo, sResponse);
      sendAck(iSession, 0);
    }
  }

  public void handleRegisterMessageListener(int iSession, String sLogin, String sUserName)
  {
    if (checkUserExists(iSession, sUserName) == null)
    {
      return;
    }
    // The listener number from the event manager is sent back and is what
    // handleUnregisterMessageListener later receives.
    sendSignal(new SetListener(iSession, aem.registerMessageListener(iSession, sUserName)));
    sendAck(iSession, 0);
  }

  public void handleUnregisterMessageListener(int iSession, String sLogin, int iListener, String sUserName)
  {
    aem.unregisterMessageListener(iListener, sUserName);
    sendAck(iSession, 0);
  }

  public void handleSetupContactCall(int iSession, String sLogin, String sUserName, int iOp, String sEntityName)
  {
    if (checkUserExists(iSession, sUserName) == null)
    {
      return;
    }
    // The target may be any entity kind; if it is missing, checkEntityExists sends the code for
    // that name's type.
    if (checkEntityExists(iSession, sEntityName) != null)
    {
      um.getUser(sUserName).setContactCallInfo(new ContactCallInfo(iOp, sEntityName));
      sendAck(iSession, 0);
    }
  }

  public void handleSetupThirdPartyCall(int iSession, String sLogin, ThirdPartyCallInfo ci)
  {
    if (checkUserExists(iSession, ci.sUserName) == null)
    {
      return;
    }
    
    // No Ack is sent here; the caller object is given the session number and the server.
    ThirdPartyCaller tpc = new ThirdPartyCaller(iSession, s, ci);
    tpc.place();
  }

  public void handleCiscoKeyPress(int iSession, String sLogin, String sDeviceName, int iTouchCode)
  {
    // A false result from the Cisco manager becomes code 44.
    sendAck(iSession, s.getCiscoMan().handleKeyPress(sDeviceName, iTouchCode) ? 0 : 44);
  }

  public void handleGetCiscoDisplayText(int iSession, String sLogin, String sDeviceName)
  {
    sendSignal(new SetCiscoDisplayText(iSession, s.getCiscoMan().getDisplayText(sDeviceName)));
    sendAck(iSession, 0);
  }

  public void handleGetCiscoUserWithDeviceName(int iSession, String sLogin, String sDeviceName)
  {
    sendSignal(new SetCiscoUserWithDeviceName(iSession, s.getCiscoMan().getUserWithDeviceName(sDeviceName)));
    sendAck(iSession, 0);
  }

  public void handleSendCiscoXSICommand(int iSession, String sLogin, String sDeviceName, String sXSICommand)
  {
    if (s.getCiscoMan().sendXSICommand(sDeviceName, sXSICommand))
    {
      sendAck(iSession, 0);
    }
    else
    {
      sendAck(iSession, 44);
    }
  }

  public void handleCiscoResponse(int iSession, String sLogin, String sDeviceName, String sResponse)
  {
    s.getCiscoMan().handleResponse(sDeviceName, sResponse);
    sendAck(iSession, 0);
  }

  public void handleGetCiscoLoginStatus(int iSession, String sLogin, String sDeviceName)
  {
    sendSignal(new SetCiscoLoginStatus(iSession, s.getCiscoMan().getLoginStatus(sDeviceName)));
    sendAck(iSession, 0);
  }

  public void handleUploadBadgeLogs(int iSession, String sLogin, MACAddr ma)
  {
    if (!DeviceInfo.isUploadBadgeLogs(ma))
    {
      // Devices that do not support log upload get code 34 with a message naming the device type;
      // for the others the user found by MAC address is asked to upload, and a false result gives
      // code 41.
      sendAck(iSession, 34, Text.format("T.Upload is not supported for %1 devices.", DeviceInfo.getDeviceTypeString(ma)));
    }
    else if (um.getUser(ma).getBadgeMan().uploadBadgeLogs())
    {
      sendAck(iSession, 0);
    }
    else
    {
      sendAck(iSession, 41);
    }
  }

  public void handleRegisterHandOffServer(int iSession, String sLogin, boolean bRegister)
  {
    s.getHandOffMan().registerHandOffServer(iSession, bRegister);
    sendAck(iSession, 0);
  }

  public void handleHandOffSessionInfoResult(int iSession, String sLogin, String sSessionID, int iResult)
  {
    s.getHandOffMan().handleSessionInfoResult(sSessionID, iResult);
    sendAck(iSession, 0);
  }

  public void handleProcessHandOffRequest(int iSession, String sLogin, HandOffRequest r)
  {
    String sError;
    // A null error string means the hand-off request was accepted; any other string is sent as the
    // message with code 44.
    if ((sError = s.getHandOffMan().processHandOffRequest(r)) == null)
    {
      sendAck(iSession, 0);
    }
    else
    {
      sendAck(iSession, 44, sError);
    }
  }

  public void notifyHandOffSessionInfo(int iSession, HandOffSessionInfo hosi)
  {
    sendSignal(new NotifyHandOffSessionInfo(iSession, hosi));
  }

  public void handleRecognizeUtterance(int iSession, String sLogin, SRTParms srp)
  {
    User u = checkUserExists(iSession, srp.sUserName);
    if (u != null)
    {
      // The user runs recognition; false is acked as 44. Results come back later through
      // notifySRTResult with the same session number.
      if (u.recognizeUtterance(iSession, srp))
      {
        sendAck(iSession, 0);
      }
      else
      {
        sendAck(iSession, 44);
      }
    }
  }

  public void handleLoadCallCounts(int iSession, String sLogin, CallCountSet ccs)
  {
    DeptCallMan.loadCallCounts(ccs);
    sendAck(iSession, 0);
  }
  
  public void handleGetCallCounts(int iSession, String sLogin, String sSiteName)
  {
    // An empty site name is accepted without a check and passed to DeptCallMan; a named site must
    // exist or code 19 is sent.
    if (sSiteName.equals("") || checkSiteExists(iSession, sSiteName) != null)
    {
      sendSignal(new SetCallCounts(iSession, DeptCallMan.getCallCounts(sSiteName)));
      sendAck(iSession, 0);
    }
  }

  public void notifySRTResult(int iSession, SRTResult r)
  {
    sendSignal(new NotifySRTResult(iSession, r));
  }
  
  public void handleGetAppLicense(int iSession, String sLogin, String sUserName, String sAppID)
  {
    if (checkUserExists(iSession, sUserName) == null)
    {
      return;
    }
    
    if (s.getLicenseMan().getAppLicense(sUserName, sAppID))
    {
      sendAck(iSession, 0);
    }
    else
    {
      sendAck(iSession, 11);
    }
  }

  public void handleRegisterAlertClient(int iSession, String sLogin, String sClientID, boolean bRegister)
  {
    s.getAlertMan().registerAlertClient(iSession, sClientID, bRegister);
    sendAck(iSession, 0);
  }

  public void handleSendAlert(int iSession, String sLogin, String sClientID, int iMessageID, String sFrom, StringSet ssTo, int iPriority, String sHeader, String sText, String sPhoneNo, String sResponses, String sWAVFiles)
  {
    // The alert manager fills ars while sending, and the filled set is the reply.
    AlertResult.Set ars = new AlertResult.Set();
    
    s.getAlertMan().sendAlert(sClientID, iMessageID, sFrom, ssTo, iPriority, sHeader, sText, sPhoneNo, sResponses, sWAVFiles, ars);

    sendSignal(new SetAlertResultSet(iSession, ars));
    sendAck(iSession, 0);
  }

  public void notifyAlertAck(int iSession, String sClientID, int iMessageID, String sUserName, int iAckCode)
  {
    sendSignal(new NotifyAlertAck(iSession, sClientID, iMessageID, sUserName, iAckCode));
  }

  public void notifyAlertResponse(int iSession, String sClientID, int iMessageID, String sUserName, String sResponse)
  {
    sendSignal(new NotifyAlertResponse(iSession, sClientID, iMessageID, sUserName, sResponse));
  }

  public void handleRegisterPageGateway(int iSession, String sLogin, boolean bRegister)
  {
    s.getVMPPageMan().registerGateway(iSession, bRegister);
    sendAck(iSession, 0);
  }

  public void sendPage(int iSession, String sFrom, String sTo, String sHeader, String sText)
  {
    sendSignal(new SendPage(iSession, sFrom, sTo, sHeader, sText));
  }

  public void handleSendPageResult(int iSession, String sLogin, String sName, int iResult)
  {
    // The page result is applied only when sName is an existing entity; otherwise the code for
    // that name's type has already been sent.
    if (checkEntityExists(iSession, sName) != null)
    {
      s.getVMPPageMan().handlePageResult(sName, iResult);
      sendAck(iSession, 0);
    }
  }

  public void checkPageable(int iSession, String sName)
  {
    sendSignal(new CheckPageable(iSession, sName));
  }

  public void handleCheckPageableResult(int iSession, String sLogin, String sName, boolean bPageable)
  {
    if (checkEntityExists(iSession, sName) != null)
    {
      s.getVMPPageMan().handleCheckPageableResult(sName, bPageable);
      sendAck(iSession, 0);
    }
  }

  /**
   * These notify methods send event signals from listeners registered through AppEventMan; each
   * one carries the listener number handed out when it was registered.
   */
  public void notifyConnectedAndLoggedIn(int iSession, int iListener, String sIPAddr, String sUserName)
  {
    sendSignal(new NotifyConnectedAndLoggedIn(iSession, iListener, sIPAddr, sUserName));
  }

  public void notifyConnectedAndLoggedOut(int iSession, int iListener, String sIPAddr, String sUserName)
  {
    sendSignal(new NotifyConnectedAndLoggedOut(iSession, iListener, sIPAddr, sUserName));
  }

  public void notifyDisconnected(int iSession, int iListener, String sIPAddr)
  {
    sendSignal(new NotifyDisconnected(iSession, iListener, sIPAddr));
  }

  public void notifyLogin(int iSession, int iListener, String sUserName, boolean bLogin)
  {
    sendSignal(new NotifyLogin(iSession, iListener, sUserName, bLogin));
  }

  public void notifyIncomingTextMessage(int iSession, int iListener, String sUserName, TextMessage tm)
  {
    sendSignal(new NotifyIncomingTextMessage(iSession, iListener, sUserName, tm));
  }

  public void notifyDeleteTextMessage(int iSession, int iListener, String sUserName, int iSeqNo)
  {
    sendSignal(new NotifyDeleteTextMessage(iSession, iListener, sUserName, iSeqNo));
  }

  public void notifyChangeTextMessageStatus(int iSession, int iListener, String sUserName, int iSeqNo, int iStatus)
  {
    sendSignal(new NotifyChangeTextMessageStatus(iSession, iListener, sUserName, iSeqNo, iStatus));
  }

  public void sendLoginInfo(int iSession, String sLogin, String sIPAddr, boolean bAuthenticated)
  {
    sendSignal(new SetLoginInfo(iSession, sLogin, sIPAddr, bAuthenticated));
  }

  private void sendEntityData(int iSession, Entity e)
  {
    // A null entity means a check helper has already sent the failure Ack, so nothing more is
    // sent.
    if (e != null)
    {
      sendEntityData(iSession, e.getEntityData());
    }
  }

  private void sendEntityData(int iSession, EntityData ed)
  {
    // Each successful data reply is always followed by an Ack of 0 for the same session.
    sendSignal(new SetEntityData(iSession, ed));
    sendAck(iSession, 0);
  }

  private Entity checkEntityExists(int iSession, String sName)
  {
    // When the entity is missing, the Ack code depends on the type that Entity.getType works out
    // from the name itself.
    Entity e = Entity.getEntity(s, sName);
    if (e == null)
    {
      sendAck(iSession, getInvalidEntityCode(sName));
    }
    return e;
  }
  
  private int getInvalidEntityCode(String sName)
  {
    // Type 1 gives 19, the code checkSiteExists sends; 2 gives 7, as in checkGroupExists; 3 gives
    // 5, as in checkUserExists; and 4 gives 9, as in checkLocationExists. Any other type reaches
    // Debug.fail and returns 0.
    switch (Entity.getType(sName))
    {
    case 1:
      return 19;
    case 2:
      return 7;
    case 3:
      return 5;
    case 4:
      return 9;
    case 5:
      return 34;
    default:
      Debug.fail();
      return 0;
    }
  }

  private User checkUserExists(int iSession, String sUserName)
  {
    // Returns the user or null. On null, code 5 has already been sent, so the caller must return
    // without acking again.
    User u = um.getUser(sUserName);
    if (u == null)
    {
      sendAck(iSession, 5);
    }
    return u;
  }

  private User checkUserExists(int iSession, MACAddr ma)
  {
    // The MAC lookup is expected to return a User; one whose name is empty counts as not found and
    // gets code 5.
    User u = um.getUser(ma);
    if (u.getUserName().equals(""))
    {
      sendAck(iSession, 5);
      return null;
    }
    return u;
  }

  private User checkUserWithLoginExists(int iSession, String sLogin)
  {
    // Looks up by login ID rather than by user name, with the same code 5 and null contract as
    // checkUserExists.
    User u = um.getUserWithLogin(sLogin);
    if (u == null)
    {
      sendAck(iSession, 5);
    }
    return u;
  }

  private Group checkGroupExists(int iSession, String sGroupName)
  {
    // On null, code 7 has already been sent for this session.
    Group g = gm.getGroup(sGroupName);
    if (g == null)
    {
      sendAck(iSession, 7);
    }
    return g;
  }

  private GroupSet checkGroupsExist(int iSession, StringSet ssGroupNames)
  {
    Group g;
    GroupSet gs = new GroupSet();
    // Stops at the first missing name, so only one code 7 Ack is sent and no partial set is
    // returned; an empty name set gives an empty GroupSet.
    for (int i = 0; i < ssGroupNames.size(); i++)
    {
      if ((g = checkGroupExists(iSession, ssGroupNames.elementAt(i))) == null)
      {
        return null;
      }
      gs.add(g);
    }
    return gs;
  }

  private Group checkDeptExists(int iSession, String sGroupName)
  {
    Group g = gm.getGroup(sGroupName);
    // Both an unknown group and a group that is not a department give code 40 and null.
    if (g == null || !g.isDepartment())
    {
      sendAck(iSession, 40);
      return null;
    }
    return g;
  }

  private Location checkLocationExists(int iSession, String sLocationName)
  {
    Location l = lm.getLocation(sLocationName);
    if (l == null)
    {
      sendAck(iSession, 9);
    }
    return l;
  }

  private Site checkSiteExists(int iSession, String sSiteName)
  {
    // On null, code 19 has already been sent, so callers such as handleChangeSite must not send
    // another Ack.
    Site sit = sm.getSite(sSiteName);
    if (sit == null)
    {
      sendAck(iSession, 19);
    }
    return sit;
  }

  private boolean entityExists(String sName)
  {
    return (Entity.getEntity(s, sName) != null);
  }

  public void sendAck(int iSession, int iResultCode)
  {
    // The message text is looked up from the result code through ControlStream, and the Ack is
    // marked loggable.
    sendSignal(new Ack(iSession, iResultCode, ControlStream.getErrorMessage(iResultCode), true));
  }

  public void sendAck(int iSession, int iReturnCode, String sMessage)
  {
    sendSignal(new Ack(iSession, iReturnCode, sMessage, true));
  }

  /**
   * Only handleGetNextTrans uses this overload, and it passes false for the loggable flag that the
   * public overloads always set to true.
   */
  private void sendAck(int iSession, int iReturnCode, String sMessage, boolean bLoggable)
  {
    sendSignal(new Ack(iSession, iReturnCode, sMessage, bLoggable));
  }
}
