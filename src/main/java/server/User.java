/*
 * Models one directory entry on the server, which is an ordinary user, an address entry or a
 * personal buddy entry, and answers questions about it from its UserInfo fields and the server's
 * managers. Construction picks a SignalMan and a CallMan from the entry's MAC address and creates
 * the message managers and a BadgeMan; load() then fills the message managers. Naming,
 * spoken-name, prompt, permission, forwarding and paging methods branch on the entry kind, and
 * personal entries often defer to their owner's User. The check methods let call-flow code test a
 * condition, move cm into a new CMState when it holds, and report whether they did so.
 */
package server;

import java.io.File;
import java.net.InetAddress;

import util.Util;

/**
 * Extends Party; many name and site methods here handle ordinary users themselves and hand the
 * other kinds back to Party's versions through super.
 */
public class User
extends Party
{
// ----------------------------------------------------------------------------

private UserInfo ui;

// These will vary depending on the kind of device they're running on.
private SignalMan sm;
/**
 * Chosen by createCallMan from the MAC address at construction; getState, isConnected, the busy
 * test and the port and IP lookups are all forwarded to it, and set() may swap it.
 */
private CallMan cm;
/**
 * Answers device-side queries such as DND, charger state, ping time, AP MAC address and IP
 * address; created last in the constructor and replaceable through set().
 */
private BadgeMan bm;
/**
 * Voice and text message managers; unlike sm, cm and bm they are never replaced, and they hold
 * stored messages only after load() has been called.
 */
private VMessageMan vmm;
private TMessageMan tmm;

/**
 * Wall-clock time in milliseconds of the last special genie prompt chosen by getVerbalGeniePrompt;
 * it starts at 0, so the first eligible call always picks the special prompt.
 */
private long iLastEE;

/**
 * When set through setFunnyGenie, getVerbalGeniePrompt returns the special prompt every time,
 * skipping both the group test and the six-minute window.
 */
private boolean bFunnyGenie;

/**
 * Stored and returned as-is by the two accessors near the end; null until setContactCallInfo is
 * called.
 */
private ContactCallInfo cci;

//----------------------------------------------------------------------------

public
User
(Server s, String sUserName, UserInfo ui)
{
// The first argument goes to Party unchanged; sName and s, used throughout, are inherited from
// Party.
super(3, s, sUserName);
// The order matters: ui must be assigned before createSignalMan and createCallMan run, because
// both read the MAC address through getMACAddr(), which reads ui.ma.
this.ui = ui;
sm = createSignalMan();
cm = createCallMan();
// The message managers start empty; stored messages are read only when load() is called after
// construction.
vmm = new VMessageMan(this);
tmm = new TMessageMan(this);
bm = new BadgeMan(this);
}

//----------------------------------------------------------------------------

public
User
(Server s, String sUserName, MACAddr ma)
{
// Builds a fresh UserInfo from the system's default user info plus the given MAC address, then
// runs the main constructor, so the device-specific managers follow that MAC.
this(s, sUserName, new UserInfo(s.getSystemInfo().getDefaultUserInfo(), ma));
}

//----------------------------------------------------------------------------

public void
load()
{
// Must run after construction before message counts or message data are read; voice messages are
// loaded before text messages.
vmm.load();
tmm.load();
}

//----------------------------------------------------------------------------

private SignalMan
createSignalMan()
{
// A null MAC gets the base SignalMan, a badge gets BadgeSignalMan, and a MAC passing the second
// DeviceInfo test also gets the base class. Every other MAC gets PhoneClientSignalMan. For
// example, a MAC that both DeviceInfo tests reject yields a PhoneClientSignalMan, which
// checkAllocAudioPort later relies on.
MACAddr ma = getMACAddr();
if (ma.isNull())
return new SignalMan(this);
else if (DeviceInfo.isBadge(ma))
return new BadgeSignalMan(this);
else if (DeviceInfo.isCisco(ma))
return new SignalMan(this);
else
return new PhoneClientSignalMan(this);
}

//----------------------------------------------------------------------------

private CallMan
createCallMan()
{
// The null test comes first, so DeviceInfo is never asked about a null MAC. Only a non-null MAC
// that passes the DeviceInfo test gets the second CallMan subclass; every other MAC gets
// UserCallMan.
MACAddr ma = getMACAddr();
if (ma.isNull() || !DeviceInfo.isCisco(ma))
return new UserCallMan(this);
else
return new CiscoCallMan(this);
}

//----------------------------------------------------------------------------

public String
getUserName()
{
return sName;
}

//----------------------------------------------------------------------------

public void
setUserName(String sUserName)
{
super.setName(sUserName);
}

//----------------------------------------------------------------------------

public String
getLoginName()
{
return ui.p.sLogin;
}

//----------------------------------------------------------------------------

public int
getSerialNo()
{
return ui.p.iSerialNo;
}

//----------------------------------------------------------------------------

public String
getSiteName()
{
return ui.p.sSite;
}

//----------------------------------------------------------------------------

public String
getLocalSiteName()
{
return ui.p.sLocalSite;
}

//----------------------------------------------------------------------------

public Site
getLocalSite()
{
// Ordinary entries look up their local site by name in the SiteMan, and an unknown name falls back
// to the global site instead of returning null. Personal entries use their owner's local site, and
// address entries use getSite().
if (isOrdinary()) {
    Site sit = s.getSiteMan().getSite(ui.p.sLocalSite);
    return sit == null ? s.getSiteMan().getGlobalSite() : sit;
}
else if (isPersonal())
    return getOwner().getLocalSite();
else
    return getSite();
}

//----------------------------------------------------------------------------

public Site
getSite()
{
// Personal entries report their owner's site instead of the one Party holds for them.
if (isPersonal())
    return getOwner().getSite();
else
    return super.getSite();
}

//----------------------------------------------------------------------------

public boolean
isOrdinary()
{
return ui.p.isOrdinary();
}

//----------------------------------------------------------------------------

public boolean
isAddress()
{
return ui.p.isAddress();
}

//----------------------------------------------------------------------------

public boolean
isPersonal()
{
return ui.p.isPersonal();
}

//----------------------------------------------------------------------------

public String
getFullName()
{
// An empty first name gives the last name alone; otherwise first and last are joined by one space,
// so first F and last L give "F L". getSortKey uses the same two fields in the other order.
if (ui.p.sFirst.equals(""))
    return ui.p.sLast;
else
    return ui.p.sFirst + " " + ui.p.sLast;
}

//----------------------------------------------------------------------------

public String
getExtName()
{
// Ordinary entries are named by login. Personal entries append a hyphen and ui.p.sOwner, as in "F
// L-owner", and address entries use the full name alone.
if (isOrdinary())
    return getLogin();
else if (isPersonal())
    return getFullName() + "-" + ui.p.sOwner;
else
    return getFullName();
}

//----------------------------------------------------------------------------

public String
getQualExtName(String sDefaultSite)
{
// Ordinary entries are never site-qualified; only address and personal entries get Party's
// qualified form. The no-argument overload below keeps the same rule.
if (isOrdinary())
    return getExtName();
else
    return super.getQualExtName(sDefaultSite);
}

//----------------------------------------------------------------------------

public String
getQualExtName()
{
if (isOrdinary())
    return getExtName();
else 
    return super.getQualExtName();
}

//----------------------------------------------------------------------------

public String
getQualName()
{
// Builds a key tagged by kind: "U-" plus the full name and, after a colon, the login for ordinary
// entries; "A-" for addresses; "B-" for personal entries. An entry of none of the three kinds
// trips Debug.fail and returns null.
if (isOrdinary())
    return "U-" + getFullName() + ":" + ui.p.sLogin;
else if (isAddress())
    return "A-" + getFullName();
else if (isPersonal())
    return "B-" + getFullName();
else {
    Debug.fail();
    return null;
}
}

//----------------------------------------------------------------------------

public String
getDisplayName()
{
return getFullName();
}

//----------------------------------------------------------------------------

/**
 * What to show user when calling, etc.
 */
public String
getQualDisplayName()
{
// Ordinary users show name and login and add the site only when it is not global. Personal entries
// name their owner through the owner's own qualified display name, and address entries always name
// their site. Text.format fills %1, %2 and %3 in argument order.
if (isOrdinary()) {
    if (getSite().isGlobal())
        return Text.format("T.User %1 (%2)", getFullName(), getLoginName());
    else
        return Text.format("T.User %1 (%2) in %3", getFullName(), getLoginName(), getSite().getExtName());
}
else if (isPersonal())
    return Text.format("T.Buddy %1 of %2", getFullName(), getOwner().getQualDisplayName());
else
    return Text.format("T.Address Entry %1 in %2", getFullName(), getSite().getExtName());
}

//----------------------------------------------------------------------------

public String
getLogName()
{
// Have to guard against a user whose name hasn't been set yet
if (sName.equals(""))
    return "" + getMACAddr();
else
    return super.getLogName();
}

//----------------------------------------------------------------------------

public String
getCallerInfo()
{
// Display name and DID number joined by a semicolon; when getDIDPhone finds no DID the number part
// is empty and the string ends in the semicolon.
return getDisplayName() + ";" + getDIDPhone();
}

//----------------------------------------------------------------------------

public String
getSpokenName()
{
return ui.p.getSpokenName();
}

//----------------------------------------------------------------------------

public StringSet
getSpokenNames()
{
// Only ordinary entries get the generated set with homonyms and department phrases; the other
// kinds use the names ui.p provides.
if (isOrdinary())
    return getOrdinarySpokenNames();
else
    return ui.p.getSpokenNames();
}

//----------------------------------------------------------------------------

public StringSet
getOrdinarySpokenNames()
{
// ssFirst and ssFull start empty and are filled by the overload below as a side effect, so the
// department variants can reuse them. Trace: first name F with homonym H and last name L gives
// ssFirst {F, H} and ssFull {"F L", "H L"}. With only the first-name option on and one
// in-department phrase P, the result also gains "F P" and "H P".
StringSet ssFirst = new StringSet();
StringSet ssFull = new StringSet();
StringSet ss = getOrdinarySpokenNames(ssFirst, ssFull);
boolean bFirstNameDept = isFirstNameDeptOption();
boolean bFullNameDept = isFullNameDeptOption();
// getInDeptPhrases walks every department, so it is built only when at least one of the two system
// options is on.
if (bFirstNameDept || bFullNameDept) {
    StringSet ssInDeptPhrases = getInDeptPhrases();
    if (bFirstNameDept)
        getFirstInDeptSpokenNames(ssFirst, ssInDeptPhrases, ss);
    if (bFullNameDept)
        getFullInDeptSpokenNames(ssFull, ssInDeptPhrases, ss);
}
return ss;
}

//----------------------------------------------------------------------------

public StringSet
getOrdinarySpokenNames(StringSet ssFirst, StringSet ssFull)
{
// The result holds full names, alternate spoken names and the trimmed ident phrase; first names
// alone are left only in ssFirst.
getFirstAndFullSpokenNames(ssFirst, ssFull);
StringSet ss = new StringSet();
ss.addMulti(ssFull);
ss.addMulti(getAltSpokenNames());
ss.addNonEmpty(getIdentPhrase());
return ss;
}

//----------------------------------------------------------------------------

private void
getFirstAndFullSpokenNames(StringSet ssFirst, StringSet ssFull)
{
// Names UserMan returns from getHomonyms for this first name are added beside it, and each
// resulting first name is then paired with the single last name.
ssFirst.addMulti(ui.p.sFirst);
StringSet ssHoms = getUserMan().getHomonyms(ui.p.sFirst);    // Will be null if none
if (ssHoms != null)
    ssFirst.addMulti(ssHoms);
for (int i = 0; i < ssFirst.size(); i++)
    ssFull.addMulti(ssFirst.elementAt(i) + " " + ui.p.sLast);
}

//----------------------------------------------------------------------------

public void
getFirstInDeptSpokenNames(StringSet ssFirst, StringSet ssInDeptPhrases, StringSet ss)
{
// Adds every pairing of a first name with a phrase to ss, in nested order. With 2 first names and
// 3 phrases that makes 6 additions; an empty phrase set adds nothing.
for (int i = 0; i < ssFirst.size(); i++) {
    String sFirst = ssFirst.elementAt(i);
    for (int j = 0; j < ssInDeptPhrases.size(); j++)
        ss.addMulti(sFirst + " " + ssInDeptPhrases.elementAt(j));
}
}

//----------------------------------------------------------------------------

public void
getFullInDeptSpokenNames(StringSet ssFull, StringSet ssInDeptPhrases, StringSet ss)
{
// Pairs full names with phrases the same way as getFirstInDeptSpokenNames, so 2 full names and 3
// phrases add 6 entries to ss.
for (int i = 0; i < ssFull.size(); i++) {
    String sFull = ssFull.elementAt(i);
    for (int j = 0; j < ssInDeptPhrases.size(); j++)
        ss.addMulti(sFull + " " + ssInDeptPhrases.elementAt(j));
}
}

//----------------------------------------------------------------------------

/** 
 * Spoken names for places where the first name alone, the last name alone, or both may be given.
 */
public StringSet
getFirstAndOrLastSpokenNames()
{
// Unlike getOrdinarySpokenNames, this set holds each first name alone and the last name alone as
// well as each first-plus-last pairing, followed by the alternates and the ident phrase. The
// homonym set is also tested for emptiness, so the log line appears only when homonyms are
// actually added.
StringSet ss = new StringSet();
StringSet ssFirst = new StringSet(ui.p.sFirst);
StringSet ssHoms = getUserMan().getHomonyms(ui.p.sFirst);
if (ssHoms != null && !ssHoms.isEmpty()) {
    Log.log("Adding homs " + ssHoms);
    ssFirst.addMulti(ssHoms);
}
ss.addMulti(ssFirst);
ss.addMulti(ui.p.sLast);
for (int i = 0; i < ssFirst.size(); i++)
    ss.addMulti(ssFirst.elementAt(i) + " " + ui.p.sLast);
ss.addMulti(getAltSpokenNames());
ss.addNonEmpty(getIdentPhrase());
return ss;
}

//----------------------------------------------------------------------------

public StringSet
getInDeptPhrases()
{
// For every department the user belongs to, each of its qualifier spoken names is wrapped by the
// "T.in %1" text template. The result is empty when the user has no departments.
StringSet ss = new StringSet();
GroupSet gs = getDepartments();
for (int i = 0; i < gs.size(); i++) {
    StringSet ssDept = gs.elementAt(i).getSpokenNamesForDepartmentQual();
    for (int j = 0; j < ssDept.size(); j++)
        ss.addMulti(Text.format("T.in %1", ssDept.elementAt(j)));
}
return ss;
}

//----------------------------------------------------------------------------

private boolean
isFirstNameDeptOption()
{
// Both department options are read from the system's di options with different masks, one for the
// first-name variant and one for the full-name variant.
return s.getSystemInfo().di.hasOptions(1L);
}

//----------------------------------------------------------------------------

private boolean
isFullNameDeptOption()
{
return s.getSystemInfo().di.hasOptions(2L);
}

//----------------------------------------------------------------------------

public StringSet
getAltSpokenNames()
{
return ui.p.ssAltSpoken;
}

//----------------------------------------------------------------------------

public String
getIdentPhrase()
{
// Trimmed so that a phrase made only of spaces compares equal to "" in isIdentPhrase.
return ui.p.sIdentPhrase.trim();
}

//----------------------------------------------------------------------------

public StringSet
getSpelledNames()
{
return ui.p.getSpelledNames();
}

//----------------------------------------------------------------------------

/** Return a version of the first name, OR the last, OR both. */
public StringSet
getFirstAndOrLastNames()
{
return ui.p.getFirstAndOrLastNames();
}

//----------------------------------------------------------------------------

public int
getPartition()
{
return getUserMan().getPartition(ui);   
}

//----------------------------------------------------------------------------

public UserInfo
getUserInfo()
{
return ui;
}

public void 
setUserInfo(UserInfo ui)
{
// Only replaces ui. sm and cm were chosen from the old MAC at construction and are not rebuilt, so
// a different MAC here changes what getMACAddr() returns but not the manager types.
this.ui = ui;
}

//----------------------------------------------------------------------------

public Server
getServer()
{
return s;
}

//----------------------------------------------------------------------------

public UserSet
expand()
{
return new UserSet(this);
}

//----------------------------------------------------------------------------

public CallMan
getCallMan()
{
return cm;
}

//----------------------------------------------------------------------------

public CMState
getState()
{
return cm.getState();
}

//----------------------------------------------------------------------------

public SignalMan
getSignalMan()
{
return sm;
}

//----------------------------------------------------------------------------

public void
set(BadgeMan bm, SignalMan sm, CallMan cm)
{
// Replaces all three device managers at once and then points each one at this User; vmm and tmm
// are kept. All three arguments must be non-null, because each receives a setUser call after the
// fields are assigned.
this.bm = bm;
this.sm = sm;
this.cm = cm;
bm.setUser(this);
sm.setUser(this);
cm.setUser(this);
}

//----------------------------------------------------------------------------

public SystemInfo
getSystemInfo()
{
return s.getSystemInfo();
}

//----------------------------------------------------------------------------

public VMessageMan
getVMessageMan()
{
return vmm;
}

//----------------------------------------------------------------------------

public TMessageMan
getTMessageMan()
{
return tmm;
}

//----------------------------------------------------------------------------

public BadgeMan
getBadgeMan()
{
return bm;
}

//----------------------------------------------------------------------------

public UserMan
getUserMan()
{
return s.getUserMan();
}

//----------------------------------------------------------------------------

public MACAddr
getMACAddr()
{
return ui.ma;
}

//----------------------------------------------------------------------------

public boolean
isBadgeAssigned()
{
// A badge counts as assigned exactly when the MAC in ui is not the null MAC; getAvailability and
// getChatAvailability both test this before asking about the connection.
return !getMACAddr().isNull();
}

//----------------------------------------------------------------------------

public InetAddress
getInetAddr()
{
return bm.getInetAddr();
}

//----------------------------------------------------------------------------

public int
getIPAddr()
{
return cm.getIPAddr();
}

//----------------------------------------------------------------------------

public String
getDottedIPAddr()
{
return cm.getDottedIPAddr();
}

//----------------------------------------------------------------------------

public String
getDottedDeviceIPAddr()
{
// The dotted device address comes from cm when cm's own device-type test is true, and from bm
// otherwise.
if (isCiscoPhone())
    return cm.getDottedDeviceIPAddr();
else
    return bm.getDottedDeviceIPAddr();
}

//----------------------------------------------------------------------------

public int
getPortNo()
{
return cm.getPortNo();
}

//----------------------------------------------------------------------------

/**
 * @return  whether the audio port is ready. If false, alloceAudioPort() will have been 
 *          called, and we will need tp wait.
 */

public boolean
checkAllocAudioPort(CMState cs, boolean bAutoAnswer)
{
// A port number of 0 means no audio port yet, and states whose isSRT() is true never need one. In
// that case sm must be a PhoneClientSignalMan or the cast throws ClassCastException; allocation is
// started and false tells the caller to wait.
if (getPortNo() == 0 && !cs.isSRT()) {
    ((PhoneClientSignalMan)sm).allocAudioPort(cs, bAutoAnswer);
    return false;
}
else
    return true;
}

//----------------------------------------------------------------------------

public MACAddr
getAPMACAddr()
{
return bm.getAPMACAddr();
}

//----------------------------------------------------------------------------

public BuddySet
getBuddySet()
{
return ui.sc.bsBuddies;
}

//----------------------------------------------------------------------------

/**
 * @return a BuddySet with only user buddies (no group buddies).
 */

public BuddySet
getUserBuddySet()
{
// Keeps only the buddies whose names Entity.isGroupName rejects, in their original order; the
// BuddySet returned is a new object, separate from ui.sc.bsBuddies.
BuddySet bs = getBuddySet();
BuddySet bsUsers = new BuddySet();
for (int i = 0; i < bs.size(); i++) {
    Buddy b = bs.elementAt(i);
    if (!Entity.isGroupName(b.sName))
        bsUsers.addMulti(b);
}
return bsUsers;
}

//----------------------------------------------------------------------------

public String[]
getPromptPath()
{
// The prompt path depends on the checked genie persona, so it follows any change to the user's
// persona option.
return getSystemInfo().getPromptPath(getGeniePersona());
}

//----------------------------------------------------------------------------

public String
getGeniePersona()
{
// The persona comes from the user options, resolved against the system info, and is passed through
// LocaleMan.checkPersona before use; getLocale and getPromptPath both depend on this checked
// value.
return s.getLocaleMan().checkPersona(ui.o.getGeniePersona(getSystemInfo()));
}

//----------------------------------------------------------------------------

public String
getLocale()
{
return s.getLocaleMan().getPersonaLocale(getGeniePersona());
}

//----------------------------------------------------------------------------

/**
 * @return a code summarizing whether pCaller can reach this User, taking priority, messaging
 * and forwarding into account.
 */

public int
getAvailability(Party pCaller, int iPriority, boolean bMessage, boolean bForwarding)
{
// Reducing the caller to its User makes the self tests (this == p, this != p) and the buddy and
// blocking lookups apply to the user behind the caller; the lookup is done once and reused.
Party p = pCaller.getUser() != null ? pCaller.getUser() : pCaller; // don't keep getting pCaller.getUser()

// Checks run in a fixed order and the first hit wins, so an earlier code hides later ones.
// Priority 3 follows the separate chat rules and skips everything below.
if (iPriority == 3)
    return getChatAvailability(p);

// When the caller allows forwarding and forwarding is active, the user counts as reachable (0)
// even without a badge or a connection.
if (bForwarding && isForwarding())
    return 0;

// Without a badge, ordinary users give 1 and other entries give 10.
if (!isBadgeAssigned())
    return isOrdinary() ? 1 : 10;

if (!isConnected())
    return 2;

// Priority 2 from anyone other than the user itself is accepted here, bypassing the busy and
// blocking checks.
if (iPriority == 2 && this != p)
    return 0;

if (isBusy(p, bMessage))
    return 3;

// Trace with priority 0, no forwarding, badge assigned, connected and not busy, but DND on and a
// VIP caller: at priority 1 the blocking test is passed over and the method goes on to the
// always-forward check, which returns 0 unless it applies. At any other priority it returns 4.
if (isBlockingCallsFrom(p) && (iPriority != 1 || !(p.isVIP() || isVIPBuddy(p)) ))
    return 4;

// Reached only when nothing has blocked the call: if the caller does not forward and the user
// always forwards, a non-message call gets 10.
if (!bForwarding && isForwardingAlways() && !bMessage)
    return 10;

return 0;
}

//----------------------------------------------------------------------------

private int
getChatAvailability(Party pCaller)
{
// User probably never logged in
if (!isBadgeAssigned())
    return 1;
// We'll never wait for this person to login
if (!isConnected())
    return 2;
// The chat codes 1 to 4 line up with getAvailability's no-badge, not-connected, busy and blocked
// results, with an active call state counting as busy here.
if (isActive())
    return 3;
// For now, just refuse the chat, instead of waiting for isDND() to become false
if (isDND())
    return 4;
// No chat with Cisco phones
if (isCiscoPhone())
    return 10;
else
    return 0;
}

//----------------------------------------------------------------------------

private boolean
isBusy(Party p, boolean bMessage)
{
// Java precedence makes this (this == p && !bMessage) || cm.isBusy() || (bMessage && isActive()).
// A user calling itself is busy unless leaving a message, anyone is busy while cm is busy, and a
// message is refused while the user's state is active.
return this == p && !bMessage || cm.isBusy() || bMessage && isActive();
}

//----------------------------------------------------------------------------

public Device
getDevice()
{
// A null reference gives null; otherwise the result is the device DeviceMan holds for this MAC.
// getDeviceLabel and getDeviceLabelHash turn a missing device into "" and 0.
MACAddr ma = getMACAddr();
if (ma == null)
    return null;
else
    return s.getDeviceMan().getDeviceWithMACAddr(ma);
}

//----------------------------------------------------------------------------

public String
getDeviceTypeString()
{
return DeviceInfo.getDeviceTypeString(getMACAddr());
}

//----------------------------------------------------------------------------

public String
getDeviceLabel()
{
Device d = getDevice();
return d == null ? "" : d.getLabel();
}

//----------------------------------------------------------------------------

public int
getDeviceLabelHash()
{
Device d = getDevice();
return d == null ? 0 : d.getLabelHash();
}

//----------------------------------------------------------------------------

public long
getPermissions()
{
// Read again from the GroupSet returned by getGroups() on every call, so group changes apply at
// once.
return getGroups().getPermissions();
}

//----------------------------------------------------------------------------

public long
getAntiPermissions()
{
return getGroups().getAntiPermissions();
}

//----------------------------------------------------------------------------

public boolean
hasPermissions(long iMask)
{
// Every bit of iMask must be present: with mask 0b110 and permissions 0b100 the AND gives 0b100,
// which differs from the mask, so the result is false. isAdmin and isTieredAdmin instead accept
// any single bit.
return (getPermissions() & iMask) == iMask;
}

//----------------------------------------------------------------------------

public boolean
isAdmin()
{
return (getPermissions() & GroupInfo.PermissionsInfo.pAdministration) != 0;
}

//----------------------------------------------------------------------------

public boolean
isTieredAdmin()
{
// True with either permission bit, or when the user manages any group or any device group; each
// call may run both GroupMan lookups.
return 
    (getPermissions() & (GroupInfo.PermissionsInfo.pAdministration | GroupInfo.PermissionsInfo.pTieredAdmin)) != 0
    || getManagedGroups().size() > 0
    || getDeviceManagedGroups().size() > 0;
}

//----------------------------------------------------------------------------

public boolean
isVIP()
{
return hasPermissions(GroupInfo.PermissionsInfo.pVIP);
}

//----------------------------------------------------------------------------

public boolean
isVerifyOnLogin()
{
// Needs both the user permission and the system option; either alone gives false.
// isVerifyOnMessagePlay tests the same system option.
return 
    hasPermissions(GroupInfo.PermissionsInfo.pVerifyOnLogin)
    && getSystemInfo().hasOptions(4L);
}

//----------------------------------------------------------------------------

public boolean
isVerifyOnMessagePlay()
{
return 
    hasPermissions(GroupInfo.PermissionsInfo.pVerifyOnMessagePlay)
    && getSystemInfo().hasOptions(4L);
}

//----------------------------------------------------------------------------

public boolean
isGreeting()
{
// Checks the file system on every call, at the greeting path built by getGreetingPromptFile.
return Util.fileExists(getGreetingPromptFile());
}

//----------------------------------------------------------------------------

public boolean 
isBlockingCallsFrom(Party p)
{
// DND blocks every caller; otherwise ui.sc.isBlocked decides from the caller's name.
return isDND() || ui.sc.isBlocked(s, p.getName()); // use the underlying Name in case it changes.
}

//----------------------------------------------------------------------------

public boolean
isConnected()
{
return cm.isConnected();
}

//----------------------------------------------------------------------------

public boolean
isActive()
{
return getState().isActive();
}

//----------------------------------------------------------------------------

public boolean
isGen1()
{
return bm.isGen1();
}

//----------------------------------------------------------------------------

public boolean
isPhoneClient()
{
return sm.isPhoneClient();
}

//----------------------------------------------------------------------------

public boolean
isSmartphone()
{
// A phone client counts here only when none of the three DeviceInfo tests called after it match
// the MAC.
return isPhoneClient() && !isBlackBerry() && !isApple() && !isDroid();
}

//----------------------------------------------------------------------------

public boolean
isApple()
{
return DeviceInfo.isApple(getMACAddr());
}

//----------------------------------------------------------------------------

public boolean
isCiscoPhone()
{
return cm.isCiscoPhone();
}

//----------------------------------------------------------------------------

public boolean
isBlackBerry()
{
return DeviceInfo.isBlackBerry(getMACAddr());
}

//----------------------------------------------------------------------------

public boolean
isDroid()
{
return DeviceInfo.isDroid(getMACAddr());
}

//----------------------------------------------------------------------------

public boolean
isTCPGenie()
{
// The badge test comes first, so DeviceInfo is consulted only for a non-null MAC.
return isBadgeAssigned() && DeviceInfo.isTCPGenie(getMACAddr());
}

//----------------------------------------------------------------------------

public long
getLastPingTime()
{
return bm.getLastPingTime();
}

//----------------------------------------------------------------------------

public boolean
isDND()
{
return bm.isDND();
}

//----------------------------------------------------------------------------

/**
 * @return whether the user is involved in any call that is on hold.
 */

public boolean
isCallOnHold()
{
return getCallMan().isCallOnHold();
}

//----------------------------------------------------------------------------

/**
 * @return the current call status of the CallManager state.
 */

public String
getCallStatus()
{
return getState().getCallStatus();
}

//----------------------------------------------------------------------------

public BadgeStatus
getBadgeStatus()
{
BadgeStatus bs = null;
// Returns null instead of a status object when cm is not connected, so callers must handle null.
if (isConnected())
    bs = new BadgeStatus(this);
return bs;
}

//----------------------------------------------------------------------------

public boolean
isBuddy(Party p)
{
// Looks the buddy up by getName(), not by any display form of the name.
return isBuddy(p.getName());
}

//----------------------------------------------------------------------------

public boolean
isBuddy(String sUserName)
{
return ui.sc.isBuddy(s, sUserName);
}

//----------------------------------------------------------------------------

public boolean
isVIPBuddy(Party p)
{
return ui.sc.isVIPBuddy(s, p.getName());
}

//----------------------------------------------------------------------------

public boolean
isAutoAnswer()
{
return hasOptions(UserInfo.Options.boAutoAnswer);
}

//----------------------------------------------------------------------------

public boolean
isPhoneAccess()
{
return hasOptions(UserInfo.Options.boPhoneAccess);
}

//----------------------------------------------------------------------------

public boolean
isAutoWhoCalled()
{
return hasOptions(UserInfo.Options.boAutoWhoCalled);
}

//----------------------------------------------------------------------------

public boolean
isVerbalCallAnnouncement()
{
return hasOptions(UserInfo.Options.boVerbalCallAnnouncement);
}

//----------------------------------------------------------------------------

public boolean
isFastCall()
{
return hasOptions(UserInfo.Options.boFastCall);
}

//----------------------------------------------------------------------------

public boolean
isPressButtonToAccept()
{
return hasOptions(UserInfo.Options.boPressButtonToAccept);
}

//----------------------------------------------------------------------------

public boolean
isAnnounceThroughSpeaker()
{
// Phone clients always announce through the speaker, whatever the option says.
return hasOptions(UserInfo.Options.boAnnounceThroughSpeaker) || isPhoneClient();
}

//----------------------------------------------------------------------------

public boolean
isAnnounceGroupCalls()
{
return hasOptions(UserInfo.Options.boAnnounceGroupCalls);
}

//----------------------------------------------------------------------------

public boolean
isBlockVoiceMessages()
{
// The server configuration can turn blocking on for everyone; the user option can only add
// blocking and never lifts the server-wide setting.
return 
hasOptions(UserInfo.Options.boBlockVoiceMessages) 
|| s.getConfig().isBlockVoiceMessages();
}

//----------------------------------------------------------------------------

public boolean
isSimpleMenu()
{
// Fixed at false; no option is consulted.
return false;
}

//----------------------------------------------------------------------------

public boolean
isPlayOlderFirst()
{
return hasOptions(UserInfo.Options.boPlayOlderFirst);
}

//----------------------------------------------------------------------------

public boolean
isSpeakVMessageDate()
{
return hasOptions(UserInfo.Options.boTimeStampPlayedMessages);
}

//----------------------------------------------------------------------------

public boolean
isSpeakTMessageDate()
{
return hasOptions(UserInfo.Options.boTimeStampPlayedTMessages);
}

//----------------------------------------------------------------------------

public boolean
isVoiceprint(SpeechPort sp)
{
// Answers from SpeechPort's check for a model stored under getName().
return SpeechPort.querySVModelExists(getName());
}

//----------------------------------------------------------------------------

/**
 * @return a ring tone that is appropriate for when you are going to call p.
 */

public Prompt
getRingTone(Party p)
{
String sRingTone;
// Non-users, and users with no buddy ring tone, fall back to this user's own ring tone. The
// assignment inside the condition runs only for users because of short-circuit evaluation, and
// both paths end in a FilePrompt naming the tone.
if (!p.isUser() || (sRingTone = getBuddyRingTone((User)p)) == null)
    sRingTone = getRingTone();
return new FilePrompt(sRingTone);
}

//----------------------------------------------------------------------------

/**
 * @return the name of the ring tone for this user.
 */

public String
getRingTone()
{
// The configured tone goes through checkRingTone, so a tone missing from UserMan's list becomes
// the system default.
return checkRingTone(ui.o.getRingTone(getSystemInfo()));
}

//----------------------------------------------------------------------------

/**
 * @param u a User who may have a non-default ring tone assigned.
 * @return null if none assigned.
 */

private String
getBuddyRingTone(User u)
{
// A direct buddy entry wins first. Only then are group buddies scanned in buddy-set order, and the
// first group that directly contains u supplies the tone. null means neither matched, which lets
// getRingTone(Party) fall back.
BuddySet bs = getBuddySet();
Buddy b;
if ((b = bs.getBuddyWithName(u.getName())) != null)
    return checkRingTone(b.getRingTone());

for (int i = 0; i < bs.size(); i++) {
    b = bs.elementAt(i);
    if (Entity.isGroupName(b.getName())
    && s.getGroupMan().getGroup(b.getName()).hasImmediateMember(u))
        return checkRingTone(b.getRingTone());
}

return null;
}

//----------------------------------------------------------------------------

private String
checkRingTone(String sRingTone)
{
// Any name not found in UserMan.getRingTones() is replaced by the system default ring tone.
if (getUserMan().getRingTones().contains(sRingTone))
    return sRingTone;
else
    return getSystemInfo().getDefaultRingTone();
}

//----------------------------------------------------------------------------

// Actual desk phone for this user, assigned at User Mgmt time.
public String
getDeskPhone()
{
return ui.p.sDeskPhone;
}

//----------------------------------------------------------------------------

public String
getHomePhone()
{
return ui.p.sHomePhone;
}

//----------------------------------------------------------------------------

public String
getCellPhone()
{
return ui.p.sCellPhone;
}

//----------------------------------------------------------------------------

public String
getPagerPhone()
{
return ui.p.sPagerPhone;
}

//----------------------------------------------------------------------------

public String
getVoceraPhone()
{
return ui.p.sVoceraPhone;
}

//----------------------------------------------------------------------------

// A Cisco line
public String
getCiscoLine()
{
return ui.p.sCiscoLine;
}

//----------------------------------------------------------------------------

// A Cisco auto-answer line
public String
getCiscoAutoAnswerLine()
{
return ui.p.sCiscoAutoAnswerLine;
}

//----------------------------------------------------------------------------

/**
 * @return the dynamic phone assigned for this user, empty string if none.
 * Used for DID.
 */

public String
getDynamicPhone()
{
return ui.p.sDynamicPhone;
}

//----------------------------------------------------------------------------

/**
 * @return the time when the dynamic phone was assigned to the user, or zero if none.
 */

public long
getDynamicPhoneTime()
{
return ui.p.iDynamicPhoneTime;
}

//----------------------------------------------------------------------------

/**
 * @return the  user's Voice Extension, or desk phone, or (alloc'ing one) a dynamic phone.
 */

public String
getOrAllocVoceraDeskOrDynamicPhone()
{
// Returns the first non-empty of the two configured phone fields, checked in order, and allocates
// a dynamic phone through DynamicPhoneMan only when both are empty.
return 
    getVoceraPhone().equals("") 
    ? (getDeskPhone().equals("") ? allocateDynamicPhone() : getDeskPhone())
    : getVoceraPhone();
}

//----------------------------------------------------------------------------

/**
 * @return the  user's Voice Extension, or desk phone, or (if assigned) a dynamic phone. 
 * Never alloc's one.
 */

public String
getVoceraDeskOrDynamicPhone()
{
// Uses the same precedence as the allocating variant above but ends with the stored dynamic phone,
// which may be "", and never allocates.
return getVoceraPhone().equals("") ? (getDeskPhone().equals("") ? getDynamicPhone() : getDeskPhone()) : 
getVoceraPhone();
}

//----------------------------------------------------------------------------

public String
allocateDynamicPhone()
{
return s.getDynamicPhoneMan().allocateDynamicPhone(this);
}

//----------------------------------------------------------------------------

/**
 * @return an appropriate DID for the site this user will be called at.
 */

public String
getDIDPhone()
{
// Uses the non-allocating lookup, so building caller info never allocates a dynamic phone. "" is
// returned when there is no phone, or when getTelephonyInfo().dis has no full DID number for it.
String sPhone = getVoceraDeskOrDynamicPhone();
if (!sPhone.equals("")) {
    String sDID = getTelephonyInfo().dis.getDIDFullNumber(sPhone);
    if (sDID != null)
        return sDID;
}
return "";
}

//----------------------------------------------------------------------------

/**
 * @return the Departments this user belongs to, at any site, in no particular order.
 */

public GroupSet
getDepartments()
{
return s.getGroupMan().getDepartmentsWithMember(getName());
}

//----------------------------------------------------------------------------

/**
 * @return all the Departments this User belongs to, choosing only those who share the same Site Name.
 */

public GroupSet
getDepartments(String sSiteName)
{
// Keeps the departments whose site name equals sSiteName exactly, so case and spacing must match.
GroupSet gs = getDepartments();
GroupSet gsSite = new GroupSet();
for (int i = 0; i < gs.size(); i++)
    if (gs.elementAt(i).getSiteName().equals(sSiteName))
	gsSite.addMulti(gs.elementAt(i));
return gsSite;
}

//----------------------------------------------------------------------------

/**
 * @return a list of Cost Centers. Tries user, then Departments, then Site.
 */

public StringSet
getCostCenters()
{
// Precedence: the user's own cost center, then every cost center of the user's departments, then
// the site's, then an empty set. The local String s hides the inherited server field s inside this
// method.
String s;
if (!(s = ui.p.sCostCenter).equals(""))
    return new StringSet(s);

StringSet ss;
if ((ss = getDepartments().getCostCenters()).size() > 0)
    return ss;

if (!(s = getSite().getCostCenter()).equals(""))
    return new StringSet(s);

return new StringSet();
}

//----------------------------------------------------------------------------

/**
 * @return a PIN. Tries User, then departments, then site.
 */

public String
getPIN()
{
// Precedence: the user's own PIN. Ordinary entries then try a department PIN, picked at random
// when departments hold several, so repeated calls may differ. Personal entries then use the
// owner's getPIN(), and the rest use the PIN of the local site's PBX site. Address entries skip
// the department step.
if (!ui.p.sPIN.equals(""))
    return ui.p.sPIN;

StringSet ssPINs;
if (isOrdinary() && (ssPINs = getDepartments().getPINs()).size() > 0)
    return ssPINs.chooseRandom();

if (isPersonal())
    return getOwner().getPIN();
else
    return getLocalSite().getPBXSite().getPIN();
}

//----------------------------------------------------------------------------

/**
 * @return true if the user has a verbal introduction to the Genie.
 */

public boolean
isVerbalGenieGreeting()
{
return hasOptions(UserInfo.Options.boVerbalGenieGreeting);
}

//----------------------------------------------------------------------------

/**
 * @return true if the user has a tonal introduction to the Genie.
 */

public boolean
isTonalGenieGreeting()
{
return hasOptions(UserInfo.Options.boTonalGenieGreeting);
}

//----------------------------------------------------------------------------

public boolean
isAutoLogOut()
{
return hasOptions(UserInfo.Options.boAutoLogOut);
}

//----------------------------------------------------------------------------

public boolean
isTour()
{
return hasOptions(UserInfo.Options.boTour);
}

//----------------------------------------------------------------------------

public boolean
hasOptions(int iMask)
{
// Every option read and write passes the system info to ui.o, so the answer depends on both the
// user's options and the system info.
return ui.o.hasOptions(iMask, getSystemInfo());
}

//----------------------------------------------------------------------------

public boolean
areOptionsOverridden(int iMask)
{
return ui.o.areOptionsOverridden(iMask, getSystemInfo());
}

//----------------------------------------------------------------------------

public int
getOptions()
{
return ui.o.getOptions(getSystemInfo());
}

//----------------------------------------------------------------------------

public void
setOptions(int iMask, boolean bSet)
{
ui.o.setOptions(iMask, bSet, getSystemInfo());
}

//----------------------------------------------------------------------------

public String
getFirstName()
{
return ui.p.sFirst;
}

//----------------------------------------------------------------------------

public String
getLastName()
{
return ui.p.sLast;
}

//----------------------------------------------------------------------------

public String
getEMail()
{
return ui.p.sEMail;
}

//----------------------------------------------------------------------------

public String
getLogin()
{
return ui.p.sLogin;
}

//----------------------------------------------------------------------------

public boolean
isIdentPhrase()
{
return !getIdentPhrase().equals("");
}

//----------------------------------------------------------------------------

public Location
getLocation()
{
return s.getLocationMan().getLocation(getAPMACAddr());
}

//----------------------------------------------------------------------------

public String
getLocationName()
{
return s.getLocationMan().getExtName(getAPMACAddr());
}

//----------------------------------------------------------------------------

public String
getQualLocationName(String sDefaultSite)
{
// Without a Location object, the plain location name from LocationMan is returned unqualified.
Location l = getLocation();
if (l == null)
    return getLocationName();
else
    return l.getQualExtName(sDefaultSite);
}

//----------------------------------------------------------------------------

/**
 * @return a prompt for the name. Eg for My Name button uses.
 */

public Prompt
getNamePrompt()
{
// The prompt file is named after sName and carries the text from getNamePromptText, which
// text-only callers use as well.
return new FilePrompt(sName, getNamePromptText());
}

//----------------------------------------------------------------------------

/**
 * @return name prompt text for a send name operation.
 */

public String
getNamePromptText()
{
String sNickName;
// Only personal entries can have a nickname, taken from the owner's buddy entry; an empty nickname
// falls back to the spoken name.
if (isPersonal() && !(sNickName = getNickName()).equals(""))
    return sNickName;
else
    // Otherwise, ordinary users and addresses. Don't have nicknames.
    return getSpokenName();
}

//----------------------------------------------------------------------------

public String
getNamePromptFile()
{
return getPromptFile(sName);
}

//----------------------------------------------------------------------------

/**
 * @return a prompt for the first name.
 */

public Prompt
getFirstNamePrompt()
{
return new FilePrompt(sName + "-First-Name", getFirstName());
}

//----------------------------------------------------------------------------

public String
getFirstNamePromptFile()
{
return getPromptFile(sName + "-First-Name");
}

//----------------------------------------------------------------------------

public String
getGreetingPromptFile()
{
return getPromptFile(sName + "-Greeting");
}

//----------------------------------------------------------------------------

public Prompt
getGreetingPrompt()
{
return new FilePrompt(sName + "-Greeting");
}

//----------------------------------------------------------------------------

/**
 * @return prompt for an ident phrase.
 */

public Prompt
getIdentPrompt()
{
// Order of choice: the recorded ident phrase, then a personal entry's nickname spoken by TTS, then
// the name with its departments, then the plain name prompt. getIdentPromptText follows the same
// order for text.
if (isIdentPhrase())
    return new FilePrompt(sName + "-Ident", getIdentPhrase());
else if (isPersonal() && !getNickName().equals(""))
    return new TTSPrompt(getNickName());
else {
    // Otherwise, it must be an ordinary user, or an address, or they don't have buddies.
    Prompt prDept = getDepartmentsPrompt();
    return prDept == null ? getNamePrompt() : prDept;
}
}

//----------------------------------------------------------------------------

private Prompt
getDepartmentsPrompt()
{
GroupSet gsDepts = getDepartments();
// No departments gives null, which getIdentPrompt turns into the plain name prompt.
if (gsDepts.size() == 0)
    return null;

CatPrompt p = new CatPrompt();
for (int i = 0; i < gsDepts.size(); i++)
    p.add(gsDepts.elementAt(i).getNamePrompt());
// FatPrompt combines the name prompt and an AndPrompt over every department's name prompt using
// the pattern string; getDepartmentsPromptText builds the matching text.
return new FatPrompt("1,P.in,2", getNamePrompt(), new AndPrompt(p));
}

//----------------------------------------------------------------------------

public String
getIdentPromptText()
{
if (isIdentPhrase())
    return getIdentPhrase();
else if (isPersonal() && !getNickName().equals(""))
    return getNickName();
else {
    String sDept = getDepartmentsPromptText();
    return sDept == null ? getNamePromptText() : sDept;
}
}

//----------------------------------------------------------------------------

private String
getDepartmentsPromptText()
{
GroupSet gsDepts = getDepartments();
if (gsDepts.size() == 0)
    return null;

StringSet ss = new StringSet();
for (int i = 0; i < gsDepts.size(); i++)
    ss.add(gsDepts.elementAt(i).getNamePromptText());
// Department name texts are collected in department order and joined by toDelimited(",") before
// the "T.%1 in %2" template places them after the name text.
return Text.format("T.%1 in %2", getNamePromptText(), ss.toDelimited(","));
}

//----------------------------------------------------------------------------

public String
getIdentPromptFile()
{
return getPromptFile(sName + "-Ident");
}

//----------------------------------------------------------------------------

public String
getNickName()
{
// Looks this entry's name up in the owner's buddy set. For entries that are not personal,
// getOwner() returns this user, so its own buddy set is searched; no match gives "".
User uOwner = getOwner();
BuddySet bs = uOwner.ui.sc.bsBuddies;
Buddy b = bs.getBuddyWithName(getName());
if (b != null)
    return b.getNickName();
else
    return "";
}

//----------------------------------------------------------------------------

public void
getFileNames(StringSet ssFileNames)
{
// Every entry contributes its name and first-name prompt paths, and only ordinary users add
// greeting, ident, enrollment, voiceprint and voice message files. Paths are added whether or not
// the files exist.
ssFileNames.addMulti(getNamePromptFile());
ssFileNames.addMulti(getFirstNamePromptFile());
if (isOrdinary()) {
    ssFileNames.addMulti(getGreetingPromptFile());
    ssFileNames.addMulti(getIdentPromptFile());
    ssFileNames.addMulti(s.getEnrollmentMan().getEnrollmentFileNames(getName()));
    ssFileNames.addMulti(SpeechPort.getSVFileName(s, getName()));
    vmm.getFileNames(ssFileNames);
}   
}

//----------------------------------------------------------------------------

public Group
getChatGroup()
{
// An empty chat group name gives null without asking GroupMan.
return ui.p.sChatGroup.equals("") ? null : s.getGroupMan().getGroup(ui.p.sChatGroup);
}

//----------------------------------------------------------------------------

public User
getOwner()
{
// Personal entries resolve to the User that UserMan holds under ui.p.sOwner; every other entry is
// its own owner, which is what getNickName and getOwner-based callers rely on.
if (isPersonal())
    return getUserMan().getUser(ui.p.sOwner);
else
    return this;
}

//----------------------------------------------------------------------------

public boolean
isLocateable()
{
return DeviceInfo.isLocateable(getMACAddr());
}

//----------------------------------------------------------------------------

/**
 * @return a prompt describing where the user is.
 */

public Prompt
getLocationPrompt()
{
return getLocationPrompt(this);
}

//----------------------------------------------------------------------------

/**
 * @param p the person who wants to know about the Location. Could be this User,
 * or could be an external caller asking.
 */

public Prompt
getLocationPrompt(Party p)
{
return s.getLocationMan().getLocationPrompt(getAPMACAddr(), p);
}

//----------------------------------------------------------------------------

private String
getPromptFile(String sRoot)
{
// Every prompt file sits directly in the system prompts directory: directory D and root
// "N-Greeting" give "D/N-Greeting.wav".
return getSystemInfo().getPromptsDir() + "/" + sRoot + ".wav";
}

//----------------------------------------------------------------------------

public String
getPassword()
{
return ui.p.sPassword;
}

//----------------------------------------------------------------------------

public String
getPhonePassword()
{
return ui.p.sPhonePassword;
}

//----------------------------------------------------------------------------

public int
getCountNewTMessages()
{
return tmm.getCountNew();
}

//----------------------------------------------------------------------------

public int
getCountUndeliveredVMessages()
{
return vmm.getCountUndelivered();
}

//----------------------------------------------------------------------------

/**
 * @return whether the request is to be forwarded.
 */

public boolean
isForwarding()
{
// For personal addresses and addresses, A record exists for them - they can only forward to their phone:
// No other forwarding possible.
if ((isPersonal() || isAddress()) && !ui.p.sDeskPhone.equals(""))
    return checkLinesAvailable();

// Beyond the special case above, the checks run in order. Forwarding type 0 gives false. Every
// type except 6, the name target getForwardingName serves, also needs a free line at the user's
// site. Type 4, the voice mail target in getForwardingNo, needs a voice mail access number, and
// the target must pass hasForwardingPermissions.
if (ui.fi.iForwarding == 0)
    return false;

if (ui.fi.iForwarding != 6 && !checkLinesAvailable())
    return false;

if (ui.fi.iForwarding == 4 && getTelephonyInfo().sVoiceMailAccess.equals(""))
    return false;

if (!hasForwardingPermissions())
    return false;

// Forward-when values 1 and 2 forward unconditionally and 3 forwards only while cm is not
// connected; any other value trips Debug.fail and gives false.
switch (ui.fi.iForwardWhen) {
    case 1: return true;
    case 2: return true;
    case 3: return !isConnected();
    default: Debug.fail(); return false;
}
}

//----------------------------------------------------------------------------

/**
 * @param sGroupName the name of the group (or Everyone) that p is a member of.
 */

public boolean
isForwardingGroupCalls(String sGroupName)
{
// Group-call forwarding needs a target user. An empty group name applies it to every group;
// otherwise only the exactly matching group name qualifies.
return 
    !getForwardingUserGC().equals("")
    && (getForwardingGroupGC().equals("") || getForwardingGroupGC().equals(sGroupName));
}

//----------------------------------------------------------------------------

public String
getForwardingUserGC()
{ 
return ui.fi.sUserNameGC; 
}

//----------------------------------------------------------------------------

public String
getForwardingGroupGC()
{ 
return ui.fi.sGroupNameGC; 
} 

//----------------------------------------------------------------------------

public boolean
isRecordUtterances()
{
// Special case: if the user has no name yet, allow or disallow utterance based on special option (so we can
// collect utterances before we know the person's name).
if (getName().equals(""))
    return s.getConfig().isRecordLoginUtterances();

// Named entries follow the permission bit from their groups.
return hasPermissions(GroupInfo.PermissionsInfo.pRecordUtterances);
}

//----------------------------------------------------------------------------

public boolean
isAllowIntersite()
{
return hasPermissions(GroupInfo.PermissionsInfo.pIntersite);
}

//----------------------------------------------------------------------------

/**
 * @return - true if and only if at least one line is available for doing a forwarding.
 */

private boolean
checkLinesAvailable()
{
// Counts lines at getSite(), so personal entries use their owner's site.
return s.getPhoneMan().getCountLinesAvailable(getSite()) > 0;
}

//----------------------------------------------------------------------------

/**
 * @return whether incoming calls are always forwarded, regardless of availability.
 */

private boolean
isForwardingAlways()
{
// Unlike isForwarding, this ignores line availability and connection state; getAvailability uses
// it to send callers on (10) only when forward-when is 1.
return 
    ui.fi.iForwarding != 0 
    && ui.fi.iForwardWhen == 1 
    && hasForwardingPermissions();
}

//----------------------------------------------------------------------------

/**
 * @return the name forwarded to, or null if not forwarding to a badge.
 */

public String
getForwardingName()
{
// Only forwarding type 6 has a name target, and every other type gives null here; getForwardingNo
// in turn returns null for type 6.
if (ui.fi.iForwarding == 6)
    return ui.fi.sForwardingName;
else
    return null;
}

//----------------------------------------------------------------------------

/**
 * @return a destination number as specified by iForwarding. Return null
 * if forwarding to a badge.
 */

public PhoneNumber
getForwardingNo(Party pCaller)
{
// For personal addresses and addresses, A record exists for them - they can only forward to their phone.
//   Therefore it's like they're always forwarding to it.
if (isPersonal() && !ui.p.sDeskPhone.equals(""))
    return PhoneNumber.create(getSite(), this, ui.p.sDeskPhone, getPIN());
// Address entries build the number for pCaller, while personal entries above build it for this
// entry; both use the desk phone whatever the forwarding settings say.
if (isAddress() && !ui.p.sDeskPhone.equals(""))
    return PhoneNumber.create(getSite(), pCaller, ui.p.sDeskPhone, getPIN());

// Type 1 uses the desk phone, 2 the cell phone, 3 the home phone, 4 voice mail and 5 the custom
// number in ui.fi. Type 6 and any unlisted type, 0 included, give null.
switch (ui.fi.iForwarding) {
    case 6: return null;
    case 1: return PhoneNumber.create(getSite(), this, ui.p.sDeskPhone, getPIN());
    case 2: return PhoneNumber.create(getSite(), this, ui.p.sCellPhone, getPIN());
    case 3: return PhoneNumber.create(getSite(), this, ui.p.sHomePhone, getPIN());
    case 4: return PhoneNumber.createVoiceMail(this);
    case 5: return PhoneNumber.create(getSite(), this, ui.fi.sForwardingNo, getPIN());
}
return null;
}

//----------------------------------------------------------------------------

public boolean
hasForwardingPermissions()
{
// iUserType 0 checks the forwarding target. Type 1 needs a desk phone the owner may call, judged
// by calling rather than forwarding permissions. Type 2 always passes, and any other value trips
// Debug.fail.
switch (ui.p.iUserType) {
    case 0: return hasForwardingPermissions(ui.fi.iForwarding);

    case 1:
        return !ui.p.sDeskPhone.equals("") && getOwner().hasCallingPermissions(ui.p.sDeskPhone);

    case 2: return true;

    default: Debug.fail(); return false;
}
}

//----------------------------------------------------------------------------

/**
 * @param iForwardingType the type of forwarding this User has. Not all types 
 * require permissions- e.g. to voice mail only, or to nothing.
 */

public boolean
hasForwardingPermissions(int iForwardingType)
{
// Phone targets are judged by hasForwardingPermissions(String). Voice mail and no forwarding
// always pass, and type 6 needs the forward-to-badges bit.
switch (iForwardingType) {
    case 1: return hasForwardingPermissions(ui.p.sDeskPhone);
    case 2: return hasForwardingPermissions(ui.p.sCellPhone);
    case 3: return hasForwardingPermissions(ui.p.sHomePhone);
    case 4: return true; // always able to forward to voice mail
    case 6: return hasPermissions(GroupInfo.PermissionsInfo.pForwardToBadges);
    case 5: return hasForwardingPermissions(ui.fi.sForwardingNo);

    case 0: return true;   // always able to forward to nothing

    default: Debug.fail(); return false;
}
}

//----------------------------------------------------------------------------

/**
 * @param sPhoneNo a phone number.
 * @return whether this user has permissions to call this phone number. 
 */

private boolean
hasCallingPermissions(String sPhoneNo)
{
// Builds the PhoneNumber at getSite() for this entry with its PIN, then applies the internal,
// toll-free and toll split below.
return hasCallingPermissions(PhoneNumber.create(getSite(), this, sPhoneNo, getPIN()));
}

//----------------------------------------------------------------------------

/**
 * @param pn a phone number.
 * @return whether this user has permissions to call this phone number. 
 */

public boolean
hasCallingPermissions(PhoneNumber pn)
{
// The tests are ordered: a number reported internal never reaches the toll-free test, and anything
// neither internal nor toll-free needs the toll permission.
if (pn.isInternal())
    return hasPermissions(GroupInfo.PermissionsInfo.pInternalCalls);
else if (pn.isTollFree())
    return hasPermissions(GroupInfo.PermissionsInfo.pTollFreeCalls);
else 
    return hasPermissions(GroupInfo.PermissionsInfo.pTollCalls);
}

//----------------------------------------------------------------------------

public boolean
hasForwardingPermissions(String sPhoneNo)
{
// Applies the same three-way split as hasCallingPermissions, but tests the forwarding permission
// bits instead.
PhoneNumber pn = PhoneNumber.create(getSite(), this, sPhoneNo, getPIN());
if (pn.isInternal())
    return hasPermissions(GroupInfo.PermissionsInfo.pForwardToInternal);
else if (pn.isTollFree())
    return hasPermissions(GroupInfo.PermissionsInfo.pForwardToTollFree);
else 
    return hasPermissions(GroupInfo.PermissionsInfo.pForwardToToll);
}

//----------------------------------------------------------------------------

/**
 * @return the User can be paged.
 */

public boolean
isPageable()
{
// Ordinary users must have the paging option set and paging permissions.
// Then anyone with a pager number is pageable, and so is any non-personal entry with an
// e-mail address when e-mail paging is enabled.
if (isOrdinary()) {
    // An ordinary user who fails either gate is never pageable, even with a pager number.
    if (!hasOptions(UserInfo.Options.boEnablePages) || !hasPagingPermissions())
        return false;
}
// For other entries, and for ordinary users past the gates, a pager number is enough; otherwise a
// non-personal entry needs an e-mail address and the system option.
return 
    !ui.p.sPagerPhone.equals("") 
    || (!isPersonal() && !ui.p.sEMail.equals("") && s.getSystemInfo().hasOptions(128L));
}

//----------------------------------------------------------------------------

/**
 * @return whether this User's badge is in its charging box.
 */

public boolean
isInCharger()
{
return bm.isInCharger();
}

//----------------------------------------------------------------------------

public BadgeSettingSet
getBadgeSettings(int iDeviceType)
{
return ui.bi.bss.find(iDeviceType);
}

//----------------------------------------------------------------------------

/**
 * @return the User can be paged based on permissions.
 */

public boolean
hasPagingPermissions()
{
// iUserType 2 always passes; any unlisted type trips Debug.fail and returns false.
switch (ui.p.iUserType) {
    case 0: return hasOrdinaryPagingPermissions();

    // Personal entries use their owner's paging permissions.
    case 1: return getOwner().hasOrdinaryPagingPermissions(ui.p.sPagerPhone);

    case 2: return true;

    default: Debug.fail(); return false;
}
}

//----------------------------------------------------------------------------

private boolean
hasOrdinaryPagingPermissions()
{
return hasOrdinaryPagingPermissions(ui.p.sPagerPhone);
}

//----------------------------------------------------------------------------

private boolean
hasOrdinaryPagingPermissions(String sPagerPhone)
{
PhoneNumber pn = PhoneNumber.create(getSite(), this, sPagerPhone, getPIN());
// Only toll-free numbers use the toll-free pager bit; internal and toll numbers both need
// pTollPager.
if (!pn.isTollFree())
    return hasPermissions(GroupInfo.PermissionsInfo.pTollPager);
else 
    return hasPermissions(GroupInfo.PermissionsInfo.pTollFreePager);
}

//----------------------------------------------------------------------------

public GroupSet
getGroups()
{
return s.getGroupMan().getGroupsWithMember(getName());
}

//----------------------------------------------------------------------------

/**
 * @return all the Groups a User belongs to, but not including Everyone.
 */

public GroupSet
getNonEveryoneGroups()
{
return s.getGroupMan().getNonEveryoneGroupsWithMember(getName());
}

//----------------------------------------------------------------------------

/**
 * @return the groups that a user is directly a member of.
 */

public GroupSet
getImmediateGroups()
{
return s.getGroupMan().getGroupsWithImmediateMember(getName());
}

//----------------------------------------------------------------------------

public GroupSet
getManagedGroups()
{
return s.getGroupMan().getManagedGroups(getName());
}

//----------------------------------------------------------------------------

public GroupSet
getDeviceManagedGroups()
{
return s.getGroupMan().getDeviceManagedGroups(getName());
}

//----------------------------------------------------------------------------

/**
 * @return a prompt with a verbal welcome message (if there is one), and a
 * tonal welcome message (if there is one).
 */

public Prompt
getGeniePrompt()
{
// The tone comes first, then the verbal prompt. With both options off, an empty CatPrompt is
// returned rather than null.
CatPrompt p = new CatPrompt();
if (isTonalGenieGreeting())
    p.add("P.genie_earcon");
if (isVerbalGenieGreeting())
    p.add(getVerbalGeniePrompt());
return p;
}

//----------------------------------------------------------------------------

private String
getVerbalGeniePrompt()
{
// Trace for a member of GroupMan.getEE(): a first call at time T picks P.ee_genie and stores T. A
// call at T+5 min falls inside the 360000 ms window and gets P.genie, and one at T+7 min picks
// P.ee_genie again and restarts the window. The window is kept per User object.
if (bFunnyGenie)
    return "P.ee_genie";
else if (!isEE())
    return "P.genie";

long iTime = System.currentTimeMillis();
if (iTime < iLastEE + 360000)   // 6 min
    return "P.genie";
else {
    iLastEE = iTime;
    return "P.ee_genie";
}
}

//----------------------------------------------------------------------------

public boolean
isFunnyGenie()
{
return bFunnyGenie;
}

//----------------------------------------------------------------------------

public void
setFunnyGenie(boolean bFunnyGenie)
{
this.bFunnyGenie = bFunnyGenie;
}

//----------------------------------------------------------------------------

private boolean
isEE()
{
// getEE() is tested for null before hasMember is called on it.
return GroupMan.getEE() != null && GroupMan.getEE().hasMember(this);
}

//----------------------------------------------------------------------------

public void
setGroups(GroupSet gs)
{
s.getGroupMan().setGroups(this, gs);
}

//----------------------------------------------------------------------------

public void
logout()
{
getUserMan().logoutUser(getName());
}

//----------------------------------------------------------------------------

/**
 * @return whether we are going into the Recording your Voiceprint menu.
 */

public boolean
checkRecordVoiceprint(boolean bVoiceprintExists)
{
// Enters voiceprint recording only when no voiceprint exists, the system option is set and the
// user has the permission; true is returned after cm has been switched.
if (bVoiceprintExists)
    return false;
if (!getSystemInfo().hasOptions(12L))
    return false;
if (!hasPermissions(GroupInfo.PermissionsInfo.pRecordVoiceprint))
    return false;
cm.setState(new RecordVoiceprintCMState(cm, true));
return true;
}

//----------------------------------------------------------------------------

/**
 * Small delegation methods. A bit much for the cm to call vmm, etc.
 * @return whether we are doing a Who Called or not.
 */

public boolean
checkNewVMessages(boolean bToMenu, boolean bForceSpeaker)
{
// Uses this user's own cm; the overload below lets a caller supply another CallMan.
return checkNewVMessages(cm, bToMenu, bForceSpeaker);
}

//----------------------------------------------------------------------------

public boolean
checkNewVMessages(CallMan cm, boolean bToMenu, boolean bForceSpeaker)
{
// New messages count only when auto who-called is on. Otherwise the message signal is sent and,
// with bToMenu, cm moves to the menu state; false then means no Who Called was started.
if (areNewMessages()) {
    cm.setState(new WhoCalledCMState(cm, bToMenu, bForceSpeaker));
    return true;
}
else {
    getVMessageMan().sendVMessagesSignal();
    if (bToMenu)
        cm.setState(new MenuCMState(cm));
    return false;
}
}

//----------------------------------------------------------------------------

public boolean
areNewMessages()
{
return isAutoWhoCalled() && vmm.areNewMessages();
}

//----------------------------------------------------------------------------

/**
 * @return whether we switched to StartChatCMState because there is a chat group going.
 */

public boolean
checkActiveChatRoom()
{
ChatCall c;
// Needs a chat group name and a ChatCall found for that group. Short-circuit evaluation means
// ChatCall.find is reached only for a non-empty name.
if (!ui.p.sChatGroup.equals("") && (c = ChatCall.find(getChatGroup())) != null) {
    cm.setState(new StartChatCMState(cm, false));
    return true;
}
else
   return false;
}

//----------------------------------------------------------------------------

/**
 * @return whether badge assignment was started because the user has no name.
 */

public boolean
checkAutoLogin()
{
// An entry with no name yet starts badge assignment; named users get false and cm is left
// unchanged.
if (getName().equals("")) {
    cm.setState(new AssignBadgeCMState(cm, true));
    return true;
}
else
    return false;
}

//----------------------------------------------------------------------------

/**
 * @param bPlayWelcome whether to play a welcome prompt or not.
 */

public boolean
checkChangeLocalSite(boolean bPlayWelcome)
{
// Nothing happens without a Location, or when its site already matches the stored local site.
// Unnamed callers just get ui.p.sLocalSite overwritten, while named users go through
// UserMan.setLocalSite. Only a named user with bPlayWelcome has cm play the welcome prompt, the
// one case that returns true.
Location l = getLocation();
if (l != null) {
    String sLocalSite = l.getSite().getName(); 
    if (!sLocalSite.equals(ui.p.sLocalSite)) {
	if (getName().equals(""))
	    // Special case for callers
	    ui.p.sLocalSite = sLocalSite;
	else {
	    getUserMan().setLocalSite(getName(), l.getSite().getName());
	    if (bPlayWelcome) {
		cm.setState(
		    new PlayPromptCMState(
			"ChangeLocalSite",
			cm,
			new FatPrompt("P.welcome_to,1", getLocation().getSite().getNamePrompt())));
		return true;
	    }
	}
    }
}
return false;
}

//----------------------------------------------------------------------------

public String
getSortKey()
{
// Last name first, then a comma with no space: last L and first F give "L,F", and an empty first
// name gives just L.
if (ui.p.sFirst.equals(""))
    return ui.p.sLast;
else
    return ui.p.sLast + "," + ui.p.sFirst;
}

//----------------------------------------------------------------------------

public EntityData
getEntityData()
{
return getUserData();
}

//----------------------------------------------------------------------------

public UserData
getUserData()
{
// Gathers both message lists, the user's enrollments and the department names into one UserData.
return new UserData(sName, ui, vmm.getMessages(), tmm.getMessages(),
s.getEnrollmentMan().getEnrollmentsForUser(sName), getDepartments().getNames());
}

//----------------------------------------------------------------------------

public UserData
getVMessageData()
{
return new UserData(sName, vmm.getMessages());
}

//----------------------------------------------------------------------------

public UserData
getTMessageData()
{
return new UserData(sName, tmm.getMessages());
}

//----------------------------------------------------------------------------

public UserData
getEnrollmentData()
{
return new UserData(sName, s.getEnrollmentMan().getEnrollmentsForUser(sName));
}

//----------------------------------------------------------------------------


/**
 * @return a list of department calling buttons needed for this user. Eg "ID/1/CC Nurses" =>
 * 1/1/CC, "ID/Neuro/CC Nurses" => Neuro/1/CC
 */

public FreqDeptInfoSet
getFreqDeptInfoSet(StringSet ssSites)
{
// Passes every department of the user, at any site, to DeptCallMan together with ssSites.
return DeptCallMan.getFreqDeptInfoSet(getDepartments(), ssSites);
}

//----------------------------------------------------------------------------

/** 
 * Collects the name if expired, otherwise sweeps the user's messages.
 */

public void
sweep(long iNewestMessage, StringSet ssExpired, StringSet ssFiles)
{
// Expired entries only have their name collected, and their messages are not swept in this pass.
// Live users sweep voice messages with ssFiles, then text messages, both against iNewestMessage.
if (isExpired())
    ssExpired.addMulti(getName());
else {
    vmm.sweep(iNewestMessage, ssFiles);
    tmm.sweep(iNewestMessage);
}
}

//----------------------------------------------------------------------------

/**
 * @return true if the User has a set expiry time, and that time has passed.
 */

public boolean
isExpired()
{
// An expiry time of zero or less means never; otherwise it is compared with the current wall-clock
// time in milliseconds.
return ui.p.iExpireTime > 0 && System.currentTimeMillis() > ui.p.iExpireTime;
}

//----------------------------------------------------------------------------

public User
getUser()
{
// A User is its own user, which lets getAvailability reduce any caller through getUser().
return this;
}

//----------------------------------------------------------------------------

public void
setContactCallInfo(ContactCallInfo cci)
{
this.cci = cci;
}

//----------------------------------------------------------------------------

public ContactCallInfo
getContactCallInfo()
{
return cci;
}

//----------------------------------------------------------------------------

/**
 * @return true if the utterance file exists and the user is idle, in which case the SRT menu is entered.
 */

public boolean
recognizeUtterance(int iSession, SRTParms srp)
{
// Refuses when the utterance file is missing or the user's state is active; otherwise cm enters
// the SRT menu state for this session.
if (!new File(srp.sFileName).exists() || isActive())
    return false;

cm.setState(new SRTMenuCMState(iSession, cm, srp));
return true;
}

//----------------------------------------------------------------------------

/**
 * @param ssNames the department users calling buttons (a list of department users: "ID/N/CC Bob").
 */

public void
addDeptCallInfo(StringSet ssNames)
{
GroupSet gs = getDepartments();
// Each department appends its own entries to the same ssNames.
for (int i = 0; i < gs.size(); i++)
    gs.elementAt(i).addDeptCallInfo(ssNames);
}

//----------------------------------------------------------------------------

/** 
 * Has the CallMan send this user's name.
 */

public void
sendName()
{
cm.sendName();
}

//----------------------------------------------------------------------------

public String
toString()
{
// The string form is the full name, so string concatenation with a User shows first and last name,
// not the login.
return getFullName();
}

//----------------------------------------------------------------------------
}

//----------------------------------------------------------------------------
