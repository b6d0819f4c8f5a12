package server;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import util.Util;

// UserMan maintains an in-memory cache of users.

public class UserMan
    {
    private Server s;

    private DB db;

    private int cLogins;		// # of badges that are logged in
    private int cPhoneAccess;		// # of users who have phone access

    private HomonymsMan hm;

    private RecentCallMan rcm;

    // Hash tables for looking up users quickly
    private Hashtable htMACAddr;		// MACAddr -> User
    private Hashtable htName;			// String -> User
    private Hashtable htLogin;			// String -> User
    private Hashtable htAddress;		// String -> UserSet
    private Hashtable htDeskPhone;		// String -> UserSet
    private Hashtable htCellPhone;		// String -> User
    private Hashtable htVoceraPhone;		// String -> UserSet
    private Hashtable htDynamicPhone;		// String -> UserSet
    private Hashtable htFirstMF;
    private Hashtable htLastMF;
    private Hashtable htIPAddr;			// String -> User
    private Hashtable htCiscoLine;		// String -> UserSet

    private StringSet ssRemove;		// Names of users to remove

    private int cUsersPerPartition;

    private static StringSet ssRingTones;

    public static void init()
	{
	ssRingTones = getInstalledRingTones();
	}


public UserMan(Server s)
    {
    this.s = s;
    this.rcm = new RecentCallMan(s, this);

    initialize();
    }

public void clear()
    {
    // rcm was created in the constructor and is not recreated here; the hash tables, counters and
    // hm are.
    initialize();
    }

private void initialize()
    {
    db = s.getDB();

    htMACAddr = new Hashtable();
    htName = new Hashtable();
    htLogin = new Hashtable();
    htAddress = new Hashtable();
    htDeskPhone = new Hashtable();
    htCellPhone = new Hashtable();
    htVoceraPhone = new Hashtable();
    htDynamicPhone = new Hashtable();
    htFirstMF = new Hashtable();
    htLastMF = new Hashtable();
    htIPAddr = new Hashtable();
    htCiscoLine = new Hashtable();

    this.ssRemove = new StringSet();

    ServerConfig sc = s.getConfig();
    this.cUsersPerPartition = sc.getCountUsersPerPartition();

    cLogins = 0;
    cPhoneAccess = 0;

    hm = new HomonymsMan(s);
    }
    
public void load()
    {
    Log.log("Loading users into memory");
    
    UserSet us = db.getUsers();
    int c = us.size();
    for(int i = 0; i < c; i++)
	{
	User u = us.elementAt(i);
	// Serial numbers already in the DB are reserved so later allocations skip them. Only ordinary
	// users count toward logins and phone access.
	if(u.isOrdinary())
	    {
	    getSerialNoMan(u.getSiteName()).allocate(u.getSerialNo());
	    if(!u.getMACAddr().isNull())
		cLogins++;
	    cPhoneAccess += getPhoneAccessCount(u.getUserInfo());
	    u.load();
	    rcm.load(u);
	    }
	else if (u.isAddress())
	    getAddressSerialNoMan(u.getSiteName()).allocate(
                u.getSerialNo());
	// Every user is hashed, including personal ones and ones with null info.
	addToHash(u);
        s.getEntityPhoneNumberMan().add(u.getName());
	}
    }

public String createUser(UserInfo ui)
    {
    return createUser("", ui);
    }

// Create a new user.  
public String createUser(String sUserName, UserInfo ui)
    {
    // The whole creation runs in one transaction, closed at popTrans below, so the DB sees the
    // user, group membership, serial number and badge together.
    db.pushTrans();

    // Choose a new user name
    if(sUserName.equals(""))
	sUserName = makeUserName(ui);

    // Add to everyone group
    ui.p.sLocalSite = ui.p.sSite;
    // The name is entered in memory and in the DB before updateUserInfo runs, because
    // updateUserInfo finds the user with getUser and reads its current info as the "old" side of
    // the change.
    addToHash(new User(s, sUserName, new UserInfo()));
    db.addUser(sUserName, UserInfo.uiNull);
    if(ui.p.iUserType == 0)	// ordinary
	s.getGroupMan().addToEveryone(sUserName, ui.p.sSite);

    // Assign serial no and badge
    updateUserInfo(sUserName, ui);
    assignBadge(sUserName, ui.ma);

    // Update rest of cluster
    s.getClusterMan().notifyCreate(sUserName);

    db.popTrans();

    s.getEntityPhoneNumberMan().add(sUserName);

    return sUserName;
    }

private String makeUserName(UserInfo ui)
    {
    String sRootName = makeRootName(ui);
    String sUserName = sRootName;
    int i = 0;
    // Appends 0, 1, 2 and so on until the name is free. For example "u-jsmith" taken gives
    // "u-jsmith0", then "u-jsmith1".
    while(getUser(sUserName) != null)
	{
	sUserName = sRootName + i;
	i++;
	}
    return sUserName;
    }

private String makeRootName(UserInfo ui)
    {
    switch(ui.p.iUserType)
	{
    case 0:	// ordinary
	// Takes the first letter of the first name plus the last name, turns spaces into underscores
	// and lowercases it. For example "John" and "Van Dyke" give "u-jvan_dyke".
	return "u-" + (getFirstLetter(ui.p.sFirst) + 
	    ui.p.sLast).replace(' ', '_').toLowerCase();

    case 1:	// personal
	// The owner part is not lowercased, so the owner name appears as stored.
	return "u-p-" + ui.p.sOwner + "-" + 
	    (getFirstLetter(ui.p.sFirst) + ui.p.sLast).replace(' ', '_').
	    toLowerCase();

    case 2:	// address
	return "u-a-" + (getFirstLetter(ui.p.sFirst) +
	    ui.p.sLast).replace(' ', '_').toLowerCase();
	}
    // Any user type other than 0, 1 or 2 fails here and yields null.
    Debug.fail();
    return null;
    }

private String getFirstLetter(String s)
    {
    return (s.length() > 0) ? "" + s.charAt(0) : ""; 
    }

// User type from the name prefix: 1 personal, 2 address, 0 ordinary
public static int getUserType(String sUserName)
    {
    // Only the prefix decides the type. Any name without "u-p-" or "u-a-", including one not
    // starting with "u-", counts as ordinary.
    if(sUserName.startsWith("u-p-"))
	return 1;
    if(sUserName.startsWith("u-a-"))
	return 2;
    return 0;
    }

public static boolean isOrdinaryName(String sUserName)
    {
    return !isPersonalName(sUserName) &&
	!isAddressName(sUserName);
    }

public static boolean isPersonalName(String sUserName)
    {
    return getUserType(sUserName) == 1;
    }

public static boolean isAddressName(String sUserName)
    {
    return getUserType(sUserName) == 2;
    }

// Remove user immediately or as convenient
public void removeUser(String sUserName)
    {
    // The name is only queued. The actual removal waits until checkRemoveUsers finds no active
    // calls, either now or later from handleAllInactive.
    ssRemove.add(sUserName);
    // Tell the cluster the removal is deferred
    s.getClusterMan().notifyDeferredRemove(sUserName);
    checkRemoveUsers();
    }

// remove all users on the given site
public void removeUsersAtSite(String sSiteName)
    {
    // collect the names first, since removal changes the hash tables
    StringSet ssNames = getUserNames(sSiteName);
    s.getGrammarMan().pushDeferGrammarUpdates();
    for(int i = 0; i < ssNames.size(); i++)
	{
	String sName = ssNames.elementAt(i);
	// Personal contacts are skipped here; removeUserImmediate removes them along with their owner.
	// Removing the name from ssRemove keeps a pending deferred removal from running again for a
	// user already gone.
	if(!isPersonalName(sName))
	    {
	    removeUserImmediate(sName);
	    ssRemove.remove(sName);
	    }
	}
    s.getGrammarMan().popDeferGrammarUpdates();
    }

// called to check deferred remove when all servers
// are quiescent.
public void handleAllInactive()
    {
    checkRemoveUsers();
    }

private void checkRemoveUsers()
    {
    // Queued removals run only when the reaper reports nothing active. Otherwise the names stay
    // queued for the next check.
    if((ssRemove.size() > 0) && (s.getReaper().getCountActive() == 0))
	{
	// More than 50 queued removals stop the queue timer before the batch runs.
	if(ssRemove.size() > 50)
	    s.getQ().stopTimer();
	// Grammar updates are deferred so the whole batch triggers a single grammar rebuild.
	s.getGrammarMan().pushDeferGrammarUpdates();
	for(int i = 0; i < ssRemove.size(); i++)
	    removeUserImmediate(ssRemove.elementAt(i));
	s.getGrammarMan().popDeferGrammarUpdates();
	ssRemove.empty();
	}
    }

private void removeUserImmediate(String sUserName)
    {
    db.pushTrans();

    s.getClusterMan().notifyPreUpdate(sUserName);

    s.getGrammarMan().pushDeferGrammarUpdates();

    // A personal contact is first taken out of its owner's buddy list while it can still be looked
    // up by name.
    if(isPersonalName(sUserName))
	removeBuddy(getUser(sUserName).getUserInfo().p.sOwner, sUserName);
    
    // Update references
    s.getGroupMan().removeFromGroups(sUserName);
    s.getEntityPhoneNumberMan().remove(sUserName);
    removeFromRefs(sUserName);

    // These cleanup steps read the user's current info (prompt files, buddies). They must run
    // before updateUserInfo below replaces it with the null info.
    removePromptsGreetingAndMessages(sUserName);
    removeVoiceprint(sUserName);
    // This recurses: each personal contact owned by this user is removed immediately, along with
    // the user.
    removePersonalContacts(sUserName);
    removeRecentCalls(sUserName);

    // Passing the null info releases the serial number, the badge, the phone access count, the
    // hash entries and the refs through the normal update path.
    updateUserInfo(sUserName, UserInfo.uiNull);

    s.getEnrollmentMan().removeEnrollmentsForName(sUserName);
    // Remove participation in any enrollments
    s.getEnrollmentMan().removeEnrollments(sUserName, "");

    // Remove from our hash table
    htName.remove(sUserName);

    // Delete from DB
    db.removeUser(sUserName);

    s.getGrammarMan().popDeferGrammarUpdates();
    
    s.getClusterMan().notifyRemove(sUserName);

    db.popTrans();
    }

// Remove from other users' Refs
private void removeFromRefs(String sUserName)
    {
    // Iterates over a copy because each removal goes through updateUser, which rewrites the refs
    // in RefMan while the loop runs.
    RefSet rs = s.getRefMan().getRefs(sUserName).copy();
    for(int i = 0; i < rs.size(); i++)
	removeFromRef(rs.elementAt(i));
    }

// Remove entry with type and name from given user's Refs
private void removeFromRef(Ref r)
    {
    switch(r.getType()){
	case 1:	// buddy
	    removeBuddy(r.getName(), r.getRef());
	    break;
	case 2:	// screening exception
	    removeException(r.getName(), r.getRef());
	    break;
	case 3:	// user forwarding
	    removeForwarding(r.getName());
	    break;
	case 4:	// group forwarding
	    s.getGroupMan().removeForwarding(r.getName());
	    break;
	default:
	    Debug.fail();
	}
    }

// Remove buddy sBuddy from user sUserName
public void removeBuddy(String sUserName, String sBuddy)
    {
    // The user may not exist
    User u = getUser(sUserName);
    // Unlike removeException, this tolerates a name that no longer exists.
    if(u == null)
	return;
    
    // Remove from UserInfo.
    UserInfo uiOld = u.getUserInfo();
    // The screening info is copied so the old UserInfo keeps its buddies. updateUserInfo diffs old
    // against new for refs and grammars, so changing the old set in place would hide the change.
    UserInfo uiNew = new UserInfo(uiOld.p, uiOld.sc.copy(), uiOld.o,
	uiOld.ma, uiOld.fi, uiOld.rci, uiOld.bi);
    uiNew.sc.bsBuddies.remove(sBuddy);
    updateUser(sUserName, uiNew);
    }

// Remove exception sException from user sUserName
public void removeException(String sUserName, String sException)
    {
    // Remove from UserInfo
    UserInfo uiOld = getUser(sUserName).getUserInfo();
    UserInfo uiNew = new UserInfo(uiOld.p, uiOld.sc.copy(), uiOld.o, 
	uiOld.ma, uiOld.fi, uiOld.rci, uiOld.bi);
    uiNew.sc.ssBlock.remove(sException);
    uiNew.sc.ssAccept.remove(sException);
    updateUser(sUserName, uiNew);
    }

// Clear user sUserName's forwarding
public void removeForwarding(String sUserName)
    {
    // A freshly constructed ForwardingInfo stands for no forwarding.
    setForwarding(sUserName, new UserInfo.ForwardingInfo());
    }

// Delete the user's greeting and prompt files
private void removePromptsGreetingAndMessages(String sUserName)
    {
    new StringSet();
    User u = getUser(sUserName);
    // Delete greetings
    Util.fileDelete(u.getGreetingPromptFile());
    // Delete prompts
    Util.fileDelete(u.getNamePromptFile());
    Util.fileDelete(u.getFirstNamePromptFile());
    Util.fileDelete(u.getIdentPromptFile());
    }

// Remove a user's personal contacts
private void removePersonalContacts(String sUserName)
    {
    BuddySet bs = getUser(sUserName).getUserInfo().sc.bsBuddies;
    for(int i = 0; i < bs.size(); i++)
        if(bs.elementAt(i).isPersonal())
            removeUserImmediate(bs.elementAt(i).getName());
    }

public void removeRecentCalls(String sName)
    {
    rcm.removeRecentCalls(sName);
    }

// Remove a user's voiceprint
private void removeVoiceprint(String sUserName)
    {
    SpeechPort.deleteSVModel(sUserName);
    }

// update an existing user - uiNew should be a copy of old
// but with some fields modified
public void updateUser(String sUserName, UserInfo uiNew)
    {
    // Update all the old information in the cluster, then
    // update our information with modifications and notify
    // the cluster again.
    s.getClusterMan().notifyPreUpdate(sUserName);
    // notifyPreUpdate runs before the change and notifyUpdate after it, so the cluster sees both
    // the old and the new state of the user.
    updateUserInfo(sUserName, uiNew);
    s.getClusterMan().notifyUpdate(sUserName);
    }

// update the user info for a login
public void loginUser(String sUserName, MACAddr ma)
    {
    s.getClusterMan().notifyPreUpdate(sUserName);
    assignBadge(sUserName, ma);
    s.getClusterMan().notifyUpdate(sUserName);
    }

// log out user, notifying the cluster as updateUser does
public void logoutUser(String sUserName)
    {
    s.getClusterMan().notifyPreUpdate(sUserName);
    deassignBadge(getUser(sUserName));
    s.getClusterMan().notifyUpdate(sUserName);
    }

// Update all information associated with an existing user based
// on new information.
private void updateUserInfo(String sUserName, UserInfo uiNew)
    {
    db.pushTrans();

    User u = getUser(sUserName);
    UserInfo ui = u.getUserInfo();

    // Reregister user with MAC address.  User may or may not
    // be currently logged in.
    assignBadge(sUserName, uiNew.ma);

    // Update serial number.
    updateSerialNo(sUserName, ui, uiNew);

    // Update phone access count
    updatePhoneAccess(ui, uiNew);

    // if site changed and user is ordinary, change everyone and local site
    updateEveryoneAndLocalSite(sUserName, ui, uiNew);
    
    // Remove from hash tables
    removeFromHash(u);

    // Update Refs
    updateRefs(sUserName, ui, uiNew);

    // Update User
    u.setUserInfo(uiNew);
    addToHash(u);

    // update name info
    s.getNameInfoMan().update(sUserName, ui, uiNew);

    // Update user-related phrases.
    updateGrammars(u, ui, uiNew);

    // Update DB
    updateDB(u);

    db.popTrans();
    } 

private void updateSerialNo(String sUserName, UserInfo uiOld, 
    UserInfo uiNew)
    {
    // If the new info is null, the serial number is freed. If the site changes, the old number is
    // freed and a fresh one is taken at the new site. Otherwise the old number is kept, or the new
    // one is used when it is given and differs. For example, old 7 and new 0 keep 7, and old 0 and
    // new 0 allocate the next free number.
    if(uiNew.isNull())
	freeSerialNo(sUserName, uiOld.p.sSite, uiOld.p.iSerialNo);
    else if ((!uiOld.isNull()) && 
	(!uiOld.p.sSite.equals(uiNew.p.sSite)))
	{
	// site change
	freeSerialNo(sUserName, uiOld.p.sSite, uiOld.p.iSerialNo);
	uiNew.p.iSerialNo = getSerialNo(sUserName, uiNew.p.sSite, 
	    0, 0);
	}
    else
	// no site change (possibly new user)
	uiNew.p.iSerialNo = getSerialNo(sUserName, uiNew.p.sSite, 
	    uiOld.p.iSerialNo, uiNew.p.iSerialNo);
    }

private void updatePhoneAccess(UserInfo uiOld, UserInfo uiNew)
    {
    cPhoneAccess -= getPhoneAccessCount(uiOld);
    cPhoneAccess += getPhoneAccessCount(uiNew);
    }

private int getPhoneAccessCount(UserInfo ui)
    {
    // Each user contributes 0 or 1 to cPhoneAccess. Only non-null ordinary users with phone access
    // count.
    return (!ui.isNull() 
	&& ui.p.isOrdinary() 
	&& ui.o.isPhoneAccess(s.getSystemInfo())) ? 1 : 0;
    }

private int getSerialNo(String sUserName, String sSite, 
    int iOldSerialNo, int iNewSerialNo)
    {
    switch(getUserType(sUserName))
	{
    case 0:	// ordinary
	SerialNoMan snm = getSerialNoMan(sSite);
	return getSerialNo(snm, iOldSerialNo, iNewSerialNo);
    case 2:	// address
	return getSerialNo(getAddressSerialNoMan(sSite),
	    iOldSerialNo, iNewSerialNo);
    default:
	// Personal users get no serial number (0).
	return 0;
	}
    }

private int getSerialNo(SerialNoMan snm,
    int iOldSerialNo, int iNewSerialNo)
    {
    // if new serial no given and it's different from old one
    // use new serial no
    if((iNewSerialNo != 0) && (iNewSerialNo != iOldSerialNo))
	{
	// A requested serial number is reserved as given. Otherwise a number is allocated only when
	// the user has none yet.
	snm.allocate(iNewSerialNo);
	return iNewSerialNo;
	}
    else
	return (iOldSerialNo == 0) ?
	    snm.allocate() : iOldSerialNo;
    }

private void freeSerialNo(String sUserName, String sSite, int iSerialNo)
    {
    switch(getUserType(sUserName))
	{
    case 0:	// ordinary
	getSerialNoMan(sSite).free(iSerialNo);
	break;
    case 2:	// address
	getAddressSerialNoMan(sSite).free(iSerialNo);
	break;
	}
    }

private SerialNoMan getSerialNoMan(String sSite)
    {
    return s.getSiteMan().getSite(sSite).getSerialNoMan();
    }

private SerialNoMan getAddressSerialNoMan(String sSite)
    {
    return s.getSiteMan().getSite(sSite).getAddressSerialNoMan();
    }

// Check whether the site has capacity for the user.
public boolean checkCapacity(UserInfo ui)
    {
    if(ui.p.isOrdinary())
	return !getSerialNoMan(ui.p.sSite).isFull();
    else if (ui.p.isAddress())
	return !getAddressSerialNoMan(ui.p.sSite).isFull();
    else
	return true;
    }

// take the User's badge away; the MAC is then held by a new
// nameless user
public void deassignBadge(User u)
    {
    MACAddr ma = u.getMACAddr();
    // Nameless users and users without a MAC have no badge to take away.
    if(u.getUserName().equals("") || ma.isNull())
	return;
    
    // Deassign the MAC address
    u.getUserInfo().ma = MACAddr.maNull;
    cLogins--;
    updateDB(u);

    // Remove from auto remove groups
    s.getGroupMan().removeFromAutoRemove(u.getUserName());
    
    // Move the badge's managers to a new nameless user bound to the mac
    User uNew = new User(s, "", ma);
    uNew.set(u.getBadgeMan(), u.getSignalMan(), u.getCallMan());
    if (uNew.isConnected())
	{
	// Tell the badge to log out
	uNew.getBadgeMan().sendLogOutSignal();
	// set the new mac-bound user's IP address
	setIPAddr(uNew);
	}
    // give the user passed in fresh managers
    u.set(new BadgeMan(u), new SignalMan(u), new UserCallMan(u));
    // Put the new user in the mac hash
    htMACAddr.put(ma, uNew);

    // Notify applications
    s.getApplicationEventMan().notifyLogin(u, false);
    }

// take a User's badge away (if necessary) and assign a new mac
public void assignBadge(String sUserName, MACAddr ma)
    {
    // add transaction to keep the following operations atomic
    db.pushTrans();
    assignBadgeWithinTrans(sUserName, ma);
    db.popTrans();
    }

private void assignBadgeWithinTrans(String sUserName, MACAddr ma)
    {
    // If the mac is unchanged there's nothing to be done
    User u = getUser(sUserName);

    // An unchanged MAC is a no-op, which also makes repeated calls with the same MAC harmless.
    if(ma.equals(u.getMACAddr()))
	return;
    
    // Release the current badge; done if the new mac is null
    deassignBadge(u);
    if(ma.isNull())
	return;

    // Remove the existing user if there is one
    User uOld = getUser(ma);
    deassignBadge(uOld);

    // Assign new
    UserInfo ui = u.getUserInfo();
    ui.ma = ma;
    // set up cisco line stuff if a cisco device
    setCiscoLines(ui, u);
    // cLogins is kept in step with the MAC assignments: it goes up here and down in deassignBadge.
    cLogins++;
    updateDB(u);

    // After the deassign above, the MAC maps to a nameless holder whose managers this user takes
    // over.
    User uNew = getUser(ma);
    u.set(uNew.getBadgeMan(), uNew.getSignalMan(), uNew.getCallMan());

    setIPAddr(u);

    // Reassign the MAC hash
    htMACAddr.put(ma, u);

    // Notify applications
    s.getApplicationEventMan().notifyLogin(u, true);
    }

// assign cisco lines if we are logging in a cisco device
private void setCiscoLines(UserInfo ui, User u)
    {
    if(DeviceInfo.isCisco(ui.ma))
	{
	CiscoMan cm = s.getCiscoMan();
	if(cm.isEMEnabled(ui.ma))
	    {
	    ui.p.sCiscoLine = cm.getLine(ui.ma);
	    ui.p.sCiscoAutoAnswerLine = cm.getAutoAnswerLine(ui.ma);
	    // The Cisco line hash is updated here directly, because this user is not re-hashed after
	    // the line is set.
	    addToHash(htCiscoLine, ui.p.sCiscoLine, u);
	    }
	}
    }

// remove cisco line stuff from this user
private void clearCiscoLines(UserInfo ui)
    {
    htCiscoLine.remove(ui.p.sCiscoLine);
    ui.p.sCiscoLine = "";
    ui.p.sCiscoAutoAnswerLine = "";
    }

// remember badge IP address
public void setIPAddr(User u)
    {
    String sIPAddr = u.getDottedDeviceIPAddr();
    if(u.isConnected())
	{
	Log.log("Adding " 
	    + sIPAddr 
	    + " to IP hash table with user " 
	    + u.getName());
	htIPAddr.put(sIPAddr, u);
	}
    }

// get user with given badge IP address
public String getUserWithIPAddr(String sIPAddr)
    {
    // Entries go stale when a badge disconnects or changes IP. They are dropped lazily here on
    // lookup rather than when the change happens.
    User u = (User) htIPAddr.get(sIPAddr);
    if(u == null)
	return null;
    if(u.isConnected() && sIPAddr.equals(u.getDottedDeviceIPAddr()))
	return u.getName();
    else
	{
	if(!u.isConnected())
	    Log.log("Removing IP " 
		+ sIPAddr
		+ " from IP hash table.  User "
		+ u.getName()
		+ " is no longer connected.");
	else
	    Log.log("Removing IP " 
		+ sIPAddr
		+ " from IP hash table."
		+ "  Connected user "
		+ u.getName() 
		+ " now has IP "
		+ u.getDottedDeviceIPAddr());
	htIPAddr.remove(sIPAddr);
	return null;
	}
    }

// Change a user's site field.
public void setSite(String sUserName, String sSite)
    {
    UserInfo uiOld = getUser(sUserName).getUserInfo();
    UserInfo uiNew = new UserInfo(uiOld.p.copy(), uiOld.sc, uiOld.o,
	uiOld.ma, uiOld.fi, uiOld.rci, uiOld.bi);
    uiNew.p.sSite = sSite;
    // Moving to another site clears the dynamic phone.
    if(!sSite.equals(uiOld.p.sSite))
	uiNew.p.sDynamicPhone = "";
    updateUser(sUserName, uiNew);
    }

// reset local site to home site for all users with this local site
public void clearLocalSite(String sSiteName)
    {
    int c = htName.size();
    Enumeration e = getUserEnum();
    for(int i = 0; i < c; i++)
	{
	User u = (User) e.nextElement();
	if(u.getLocalSiteName().equals(sSiteName))
	    setLocalSite(u.getName(), u.getSiteName());
	}
    }

// Set a bit in a user's options
public void setOptions(User u, int iMask, boolean bSet)
    {
    // tell the cluster manager about the new options
    s.getClusterMan().notifyPreUpdate(u.getName());
    u.setOptions(iMask, bSet);
    updateDB(u);
    // tell the cluster manager about the new options again
    s.getClusterMan().notifyUpdate(u.getName());
    }

// set badge settings without removing existing settings
public void setBadgeSettings(User u, BadgeSettingSet bss)
    {
    s.getClusterMan().notifyPreUpdate(u.getName());
    u.getUserInfo().bi.bss.merge(bss);
    updateDB(u);
    s.getClusterMan().notifyUpdate(u.getName());
    }

// Set forwarding info
public void setForwarding(String sUserName, UserInfo.ForwardingInfo fi)
    {
    UserInfo uiOld = getUser(sUserName).getUserInfo();
    UserInfo uiNew = new UserInfo(
	uiOld.p,
	uiOld.sc,
	uiOld.o,
	uiOld.ma,
	fi,
	uiOld.rci,
	uiOld.bi);
    updateUser(sUserName, uiNew);
    }

// Set call handling-related options and callers
public void setScreening(User u, boolean bBlock, boolean bOnly, 
    boolean bExcept, boolean bBuddies, StringSet ssUserNames)
    {
    UserInfo uiOld = u.getUserInfo();
    UserInfo uiNew = new UserInfo(uiOld.p, uiOld.sc.copy(), uiOld.o,
	uiOld.ma, uiOld.fi, uiOld.rci, uiOld.bi);
    uiNew.sc.update(bBlock, bOnly, bExcept, bBuddies, ssUserNames);
    updateUser(u.getUserName(), uiNew);
    }

// update chat group as a whole
public void updateChatGroup(StringSet ssUsers, String sChatGroup)
    {
    // unconfigure users not in the new set
    StringSet ssOld = s.getGroupMan().getChatRoomNames(sChatGroup);
    // This local set hides the field of the same name; the deferred-removal set is not touched.
    StringSet ssRemove = ssOld.difference(ssUsers);
    StringSet ssAdd = ssUsers.difference(ssOld);
    for(int i = 0; i < ssRemove.size(); i++)
	setChatGroup(ssRemove.elementAt(i), "");
    for(int j = 0; j < ssAdd.size(); j++)
	setChatGroup(ssAdd.elementAt(j), sChatGroup);
    }

// Set user's chat room
public void setChatGroup(String sUserName, String sChatGroup)
    {
    UserInfo uiOld = getUser(sUserName).getUserInfo();
    UserInfo uiNew = new UserInfo(uiOld.p.copy(), uiOld.sc,
	uiOld.o, uiOld.ma, uiOld.fi, uiOld.rci, uiOld.bi);
    uiNew.p.sChatGroup = sChatGroup;
    updateUser(sUserName, uiNew);
    }

// Set user's dynamic phone
public void setDynamicPhone(String sUserName, String sDynamicPhone)
    {
    UserInfo uiOld = getUser(sUserName).getUserInfo();
    UserInfo uiNew = new UserInfo(uiOld.p.copy(), uiOld.sc,
	uiOld.o, uiOld.ma, uiOld.fi, uiOld.rci, uiOld.bi);
    uiNew.p.sDynamicPhone = sDynamicPhone;
    // Clearing the dynamic phone also clears its timestamp to 0.
    uiNew.p.iDynamicPhoneTime = (sDynamicPhone.equals("")) ?
	0 : System.currentTimeMillis();
    updateUser(sUserName, uiNew);
    }

// Set user's Vocera phone
public void setVoceraPhone(String sUserName, String sVoceraPhone)
    {
    UserInfo uiOld = getUser(sUserName).getUserInfo();
    UserInfo uiNew = new UserInfo(uiOld.p.copy(), uiOld.sc,
	uiOld.o, uiOld.ma, uiOld.fi, uiOld.rci, uiOld.bi);
    uiNew.p.sVoceraPhone = sVoceraPhone;
    updateUser(sUserName, uiNew);
    }

// replace the user's departments with the supplied set
public void updateDepartments(String sUserName, StringSet ssNew)
    {
    db.pushTrans();
    GroupMan gm = s.getGroupMan();
    UserInfo ui = getUser(sUserName).getUserInfo();
    User uA = getUser(sUserName);
    StringSet ssOld = gm.getDepartmentsWithMember(sUserName).getNames();
    StringSet ssAdd = ssNew.difference(ssOld);
    StringSet ssRemove = ssOld.difference(ssNew);

    // defer grammar updates until all group activity done
    s.getGrammarMan().pushDeferGrammarUpdates();

    for(int i = 0; i < ssRemove.size(); i++)
	gm.removeMember(gm.getGroup(ssRemove.elementAt(i)), sUserName);
    for(int i = 0; i < ssAdd.size(); i++)
	gm.addMember(gm.getGroup(ssAdd.elementAt(i)), sUserName);

    // update grammars if necessary
    s.getGrammarMan().popDeferGrammarUpdates();

    db.popTrans();
    }

// Set user's local site
public void setLocalSite(String sUserName, String sLocalSite)
    {
    UserInfo uiOld = getUser(sUserName).getUserInfo();
    UserInfo uiNew = new UserInfo(uiOld.p.copy(), uiOld.sc,
	uiOld.o, uiOld.ma, uiOld.fi, uiOld.rci, uiOld.bi);
    uiNew.p.sLocalSite = sLocalSite;
    updateUser(sUserName, uiNew);
    }

private void updateEveryoneAndLocalSite(String sUserName, UserInfo uiOld, UserInfo uiNew)
    {
    // when an existing ordinary user moves to another site, move them
    // between everyone groups and sync local site to the new site
    if(!uiNew.p.sSite.equals(uiOld.p.sSite)
	&& (!uiOld.isNull()
	&& !uiNew.isNull())
	&& uiNew.p.isOrdinary())
	{
	db.pushTrans();
	GroupMan gm = s.getGroupMan();
	gm.removeFromEveryone(sUserName, uiOld.p.sSite);
	gm.addToEveryone(sUserName, uiNew.p.sSite);
	uiNew.p.sLocalSite = uiNew.p.sSite;
	db.popTrans();
	}
    }

// post a recent call
public void postRecentCall(Party pCaller, Entity eOther, Group g, int iCallType,
    int iResult)
    {
    rcm.postRecentCall(pCaller, eOther, g, iCallType, iResult);
    }

// get a user's recent calls
public RecentCallSet getRecentCalls(String sUserName)
    {
    return getUser(sUserName).getUserInfo().rci.rcs;
    }

// set a user's recent calls
public void setRecentCalls(String sUserName, RecentCallSet rcs)
    {
    s.getClusterMan().notifyPreUpdate(sUserName);
    User u = getUser(sUserName);
    if (u == null)
	return;
    u.getUserInfo().rci.rcs = rcs;
    updateDB(u);
    s.getClusterMan().notifyUpdateRecentCalls(sUserName, rcs);
    }

public void updateSystemInfo(SystemInfo siNew, SystemInfo siOld)
    {
    // rebuild user name grammars if department options changed,
    // unless restoring a database
    if(isDepartmentOptionsChange(siNew, siOld) && !RestoreMan.isRestoring())
	{
	GrammarMan gm = s.getGrammarMan();
	gm.pushDeferGrammarUpdates();
	gm.updateUserNames();
	gm.popDeferGrammarUpdates();
	}
    // When the system overrides phone access, every ordinary user counts (htLogin size) or none
    // does, whatever the per-user options are.
    if(siNew.oi.areOverridden(UserInfo.Options.boPhoneAccess))
	cPhoneAccess = siNew.oi.hasOptions(UserInfo.Options.boPhoneAccess) ? getCountUsers() : 0;
    }

// determine whether department options have changed
private boolean isDepartmentOptionsChange(SystemInfo siNew, SystemInfo siOld)
    {
    // A flip of either department option bit counts as a change.
    if(siNew.di.hasOptions(1L) !=
	siOld.di.hasOptions(1L))
	return true;
    if(siNew.di.hasOptions(2L) !=
	siOld.di.hasOptions(2L))
	return true;
    return false;
    }

// update grammar phrases that were changed by user update
private void updateGrammars(User u, UserInfo uiOld, UserInfo uiNew)
    {
    // update user names grammar if needed, and if not restoring
    if(isUserNamesGrammarChange(uiOld, uiNew))
	{
	s.getGrammarMan().pushDeferGrammarUpdates();
	if(!RestoreMan.isRestoring())
	    updateUserNamesGrammars(u, uiOld, uiNew);
	s.getGrammarMan().popDeferGrammarUpdates();
	}
    if(!RestoreMan.isRestoring()
	&& (!uiNew.sc.bsBuddies.getSpokenNames(s).equals(uiOld.sc.bsBuddies.getSpokenNames(s))
	|| !uiNew.sc.bsBuddies.getSpelledNames(s).equals(uiOld.sc.bsBuddies.getSpelledNames(s))))
	updateBuddyNamesGrammars(uiOld, uiNew);
    }

private boolean isUserNamesGrammarChange(UserInfo uiOld, UserInfo uiNew)
    {
    if(!uiNew.p.getSpokenNames().equals(uiOld.p.getSpokenNames()))
	return true;
    if(!uiNew.p.getSpelledNames().equals(uiOld.p.getSpelledNames()))
	return true;
    // A change of site or local site also requires a name grammar update, even when the names are
    // the same.
    if(uiNew.p.sSite.equals(uiOld.p.sSite)
	&& uiNew.p.sLocalSite.equals(uiOld.p.sLocalSite))
	return false;
    return true;
    }

private void updateUserNamesGrammars(User u, UserInfo uiOld, UserInfo uiNew)
    {
    // if old user record null, just update for new user
    if(uiOld.isNull())
	updateUserNamesGrammar(u, uiNew);
    else
	{
	// update for old record
	updateUserNamesGrammar(u, uiOld);
	// An ordinary user away from home also appears in the local site's name grammar, so that
	// grammar needs updating too.
	if(uiOld.p.isOrdinary() && !uiOld.p.sLocalSite.equals(uiOld.p.sSite))
	    updateLocalSiteUserNamesGrammar(uiOld);
	// see if new record needs an update
	if(!uiNew.isNull())
	    {
	    if(!getSiteName(uiNew).equals(getSiteName(uiOld)))
		{
		updateUserNamesGrammar(u, uiNew);
		if(uiNew.p.isOrdinary() && !uiNew.p.sLocalSite.equals(uiNew.p.sSite))
		    updateLocalSiteUserNamesGrammar(uiNew);
		}
	    else if(!uiNew.p.sLocalSite.equals(uiOld.p.sLocalSite))
		updateLocalSiteUserNamesGrammar(uiNew);
	    }
	}
    }

private void updateUserNamesGrammar(User u, UserInfo ui)
    {
    switch(ui.p.iUserType)
	{
    case 0:	// ordinary
	updateOrdinaryUserNamesGrammar(u, ui);
	break;
    case 1:	// personal
	// personal contacts are in the buddy names of the owner's site
	s.getGrammarMan().updateBuddyNames(getSiteName(ui));
	break;
    case 2:	// address
	s.getGrammarMan().updateAddressNames(ui.p.sSite, getPartition(ui));
	break;
    default:
	Debug.fail();
	break;
	}
    }

private void updateOrdinaryUserNamesGrammar(User u, UserInfo ui)
    {
    // Users with no department are listed under "no-dept" so they still appear in the name
    // grammar.
    StringSet ssNames = u.getDepartments(ui.p.sSite).getNames();
    // if the person is not in any departments, at least assign to a bogus
    // department so that her name will appear by default.
    if(ssNames.isEmpty())
	ssNames.addMulti("no-dept");
    s.getGrammarMan().updateUserNames(ui.p.sSite, ssNames);
    }

private void updateLocalSiteUserNamesGrammar(UserInfo ui)
    {
    s.getGrammarMan().updateUserNames(ui.p.sLocalSite,
	new StringSet("no-dept"));
    }

private void updateBuddyNamesGrammars(UserInfo uiOld, UserInfo uiNew)
    {
    // same logic as user names
    if(uiOld.isNull())
	updateBuddyNamesGrammar(uiNew);
    else
	{
	updateBuddyNamesGrammar(uiOld);
	if((!uiNew.isNull()) && (!uiNew.p.sSite.equals(uiOld.p.sSite)))
	    updateBuddyNamesGrammar(uiNew);
	}
    }

private void updateBuddyNamesGrammar(UserInfo ui)
    {
    s.getGrammarMan().updateBuddyNames(ui.p.sSite);
    }

private String getSiteName(UserInfo ui)
    {
    // A personal contact uses its owner's site, so the owner must still exist.
    if(ui.p.isPersonal())
	ui = getUser(ui.p.sOwner).getUserInfo();
    return ui.p.sSite;
    }

public StringSet getHomonyms(String sFirst)
    {
    return hm.getHomonyms(sFirst);
    }

public int getPartition(User u)
    {
    return getPartition(u.getUserInfo());
    }

public int getPartition(UserInfo ui)
    {
    return getPartition(ui.p.iSerialNo);
    }

public int getPartition(int iSerialNo)
    {
    // Partitions are zero-based blocks of cUsersPerPartition serial numbers. For example, with 100
    // per partition, serials 1 to 100 give 0 and 101 gives 1. Serial 0 also gives 0, because Java
    // integer division truncates toward zero.
    return (iSerialNo - 1) / cUsersPerPartition;
    }

// Update DB
private void updateDB(User u)
    {
    db.pushTrans();
    db.updateUser(u.getUserName(), u.getUserInfo());
    db.popTrans();
    }

// Update references.  Assumes those in uiOld are still present in
// the RefMan.
private void updateRefs(String sUserName, UserInfo uiOld, UserInfo uiNew)
    {
    RefMan rm = s.getRefMan();
    
    // ref types: 1 buddy, 2 exception, 3 forwarding, 7 chat group
    rm.updateRefs(sUserName, 1, uiOld.sc.bsBuddies.getNames(),
	uiNew.sc.bsBuddies.getNames());
    rm.updateRefs(sUserName, 2,
	uiOld.sc.getExceptions(),
	uiNew.sc.getExceptions());
    rm.updateRefs(sUserName, 3,
	getForwardingNames(uiOld),
	getForwardingNames(uiNew));
    rm.updateRefs(sUserName, 7,
	getChatGroupNames(uiOld),
	getChatGroupNames(uiNew));
    // Others are taken care of elsewhere.
    }

private StringSet getForwardingNames(UserInfo ui)
    {
    StringSet ssForwarding = new StringSet();
    if(ui.fi.iForwarding == 6)	// forwarding to a named entity
	ssForwarding.addNonEmpty(ui.fi.sForwardingName);
    // The user and group names in these GC fields are counted as refs whatever the forwarding
    // mode.
    ssForwarding.addNonEmpty(ui.fi.sUserNameGC);
    ssForwarding.addNonEmpty(ui.fi.sGroupNameGC);
    return ssForwarding;
    }

private StringSet getChatGroupNames(UserInfo ui)
    {
    return ui.p.sChatGroup.equals("") ? new StringSet() : new StringSet(ui.p.sChatGroup);
    }

// Returns the user assigned a given MAC address
public User getUser(MACAddr ma)
    {
    // This lookup has a side effect: an unknown MAC creates and hashes a nameless user.
    User u = (User) htMACAddr.get(ma);
    if(u == null)
	{
	u = new User(s, "", ma);
	addToHash(u);
	}
    return u;
    }

public User getUserWithMACAddr(MACAddr ma)
    {
    return (User) htMACAddr.get(ma);
    }

public boolean isUser(String sUserName)
    {
    return (getUser(sUserName) != null);
    }

// Returns the user with the given name
public User getUser(String sUserName)
    {
    return (User) htName.get(sUserName);
    }

// used to get users at login
public User getUserWithLogin(String sLogin)
    {
    // Logins are hashed in lowercase, so this lookup ignores case.
    return (User) htLogin.get(Text.toLowerCase(sLogin));
    }

// Returns the user with the given extended name, or null if
// none exists. 
public User getAddressWithExtName(String sExtName, String sSite)
    {
    UserSet us = getAddressesWithExtName(sExtName, sSite);
    if(us.size() == 0)
	return null;
    return us.elementAt(0);
    }

// Returns the users with the given extended name.
public UserSet getAddressesWithExtName(String sExtName, String sSite)
    {
    // An empty site matches addresses at all sites.
    UserSet us = (UserSet) htAddress.get(Text.toLowerCase(sExtName));
    UserSet usA = new UserSet();
    if (us != null)
        for(int i = 0; i < us.size(); i++)
            if(us.elementAt(i).getSiteName().equals(sSite) || sSite.equals(""))
                usA.addMulti(us.elementAt(i));
    return usA;
    }

// Returns user with desk phone
public User getUserWithDeskPhone(String sDeskPhone, Site sitPBX)
    {
    return getUserWithPhone(sDeskPhone, sitPBX,
	false, htDeskPhone);
    }

public User getOrdinaryUserWithDeskPhone(String sDeskPhone, Site sitPBX)
    {
    return getUserWithPhone(sDeskPhone, sitPBX,
	true, htDeskPhone);
    }

public UserSet getUsersWithDeskPhone(String sDeskPhone, Site sitPBX)
    {
    return getUsersWithPhone(sDeskPhone, sitPBX,
	false, htDeskPhone);
    }

public User getUserWithVoceraPhone(String sVoceraPhone, Site sitPBX)
    {
    return getUserWithPhone(sVoceraPhone, sitPBX,
	false, htVoceraPhone);
    }

public UserSet getUsersWithVoceraPhone(String sVoceraPhone, Site sitPBX)
    {
    return getUsersWithPhone(sVoceraPhone, sitPBX,
	false, htVoceraPhone);
    }

public UserSet getUsersWithDynamicPhone(String sDynamicPhone, Site sitPBX)
    {
    return getUsersWithPhone(sDynamicPhone, sitPBX, false, htDynamicPhone);
    }

// disambiguate between vocera phones, desk phones and dynamic phones:
// first check vocera phones, then desk phones, then dynamic phones.
public User getUserWithVoceraDeskOrDynamicPhone(String sPhone, Site sitPBX)
    {
    // look up vocera phone.
    User u = getUserWithVoceraPhone(sPhone, sitPBX);
    if(u == null)
	{
	// look up desk phone, then verify that the user has no Vocera phone
	u = getUserWithDeskPhone(sPhone, sitPBX);
	// A desk phone match is rejected when the user has a Vocera phone. In that case the result is
	// null and the dynamic phone lookup is skipped.
	if ((u != null) && !u.getVoceraPhone().equals(""))
	    return null;
	}
    // otherwise fall back to a dynamic phone lookup
    return u != null ? u : s.getDynamicPhoneMan().getUserWithDynamicPhone(sPhone, sitPBX);
    }

public User getUserWithCellPhone(String sPhone)
    {
    String sPhoneF = PhoneNumber.filterPhoneNo(sPhone);
    if(!sPhoneF.equals(""))
	 return (User) htCellPhone.get(sPhoneF);
    return null;
    }

public User getUserWithCiscoLine(String sCiscoLine, String sPBXSite)
    {
    return getUserWithPhone(sCiscoLine, s.getSiteMan().getSite(sPBXSite), true, htCiscoLine);
    }

private User getUserWithPhone(String sPhone, Site sitPBX, 
    boolean bOnlyOrdinary, Hashtable ht)
    {
    UserSet us = getUsersWithPhone(sPhone, sitPBX, bOnlyOrdinary, ht);
    return (us.size() > 0) ? us.elementAt(0) : null;
    }

private UserSet getUsersWithPhone(String sPhone, Site sitPBX, 
    boolean bOnlyOrdinary, Hashtable ht)
    {
    String sPhoneF = PhoneNumber.filterPhoneNo(sPhone);   
    UserSet us;
    UserSet usSite = new UserSet();
    // A number that filters to empty matches nothing.
    if(!sPhoneF.equals(""))
	{
	us = (UserSet) ht.get(PhoneNumber.
	    filterPhoneNo(sPhone));
	if(us != null)
	    for(int i = 0; i < us.size(); i++)
		if((!bOnlyOrdinary) || us.elementAt(i).isOrdinary())
		    {
		    Site sit = us.elementAt(i).getSite();
		    // Only users whose site belongs to the same PBX site object are kept.
		    if(sit.getPBXSite() == sitPBX)
			usSite.addMulti(us.elementAt(i));
		    }
	}
    return usSite;
    }

public StringSet getUserNames()
    {
    return getUserNames("");
    }

// Get names of all users at specified site ("" for all sites)
public StringSet getUserNames(String sSiteName)
    {
    Enumeration e = getUserEnum();
    int c = htName.size();
    StringSet ssNames = new StringSet();
    for(int i = 0; i < c; i++)
	{
	User u = (User) e.nextElement();
	if(sSiteName.equals("") || u.getSiteName().equals(sSiteName))
	    ssNames.addMulti(u.getName());
	}
    return ssNames;
    }

// Get names of all users at specified site and partition
// pass in sSite of "" to get all sites or pass in specific site
public StringSet getUserNames(String sSite, int iPartition)
    {
    Enumeration e = getUserEnum();
    int c = htName.size();
    StringSet ssNames = new StringSet();
    for(int i = 0; i < c; i++)
	{
	User u = (User) e.nextElement();
	if((sSite.equals("") || u.getSiteName().equals(sSite))
	    && (getPartition(u) == iPartition))
	    ssNames.addMulti(u.getName());
	}
    return ssNames;
    }

public UserSet getUsers(StringSet ssUserNames)
    {
    UserSet us = new UserSet();
    for(int i = 0; i < ssUserNames.size(); i++)
	us.addMulti(getUser(ssUserNames.elementAt(i)));
    return us;
    }

public UserSet getUsers()
    {
    Enumeration e = getUserEnum();
    int c = htName.size();
    UserSet us = new UserSet();
    for(int i = 0; i < c; i++)
	us.addMulti((User) e.nextElement());
    return us;
    }

public UserSet getOrdinaryUsers()
    {
    Enumeration e = getUserEnum();
    int c = htName.size();
    UserSet us = new UserSet();
    for(int i = 0; i < c; i++)
	{
	User u = (User) e.nextElement();
	if(u.isOrdinary())
	    us.addMulti(u);
	}
    return us;
    }

// get all MAC-assigned users
public Enumeration getAllUsersWithMAC()
    {
    return htMACAddr.elements();
    }

// get all users
public Enumeration getUserEnum()
    {
    return htName.elements();
    }

// Returns the number of users who have login names (ordinary users)
public int getCountUsers()
    {
    return htLogin.size();
    }

// Returns the number of users who are logged in
public int getCountLogins()
    {
    return cLogins;
    }

// get the count of all users (ordinary, personal, address)
public int getCountAllUsers()
    {
    return htName.size();
    }

// Return the number of users who have phone access.
public int getCountPhoneAccess()
    {
    return cPhoneAccess;
    }

// Returns the number of users on the given sites
public int getCountUsers(StringSet ssSiteNames)
    {
    int c = 0;
    for(int i = 0; i < ssSiteNames.size(); i++)
        c += getCountUsers(ssSiteNames.elementAt(i));
    return c;
    }

// Returns the number of users on the given site
public int getCountUsers(String sSiteName)
    {
    return s.getSiteMan().getSite(sSiteName).getCountUsers();
    }

// Return data used to generate phrases for all users
public NameInfoSet getUserNameInfo()
    {
    NameInfoSet nis = new NameInfoSet();
    Enumeration e = htName.elements();
    int c = htName.size();
    while(c-- > 0)
        {
	User u = (User) e.nextElement();
	nis.insertSorted(new NameInfo.UserNameInfo(u.getName(), u.getUserInfo()));
        }
    return nis;
    }

public int getCountPartitions(String sSite)
    {
    // For example, with 100 per partition, a maximum allocated serial of 250 gives 1 + 249/100 =
    // 3. A maximum of 0 still gives 1.
    return 1 + (getSerialNoMan(sSite).getMaxAllocated() - 1) /
	cUsersPerPartition;
    }

public int getCountAddressPartitions(String sSite)
    {
    return 1 + (getAddressSerialNoMan(sSite).getMaxAllocated() - 1) /
	cUsersPerPartition;
    }

public int getMaxCountPartitions(String sSite)
    {
    return Math.max(getCountPartitions(sSite),
	getCountAddressPartitions(sSite));
    }

// Get count of names to be generated for all users
public int getCountNames(String sSite)
    {
    int cNames = 0;
    Enumeration e = getUserEnum();
    while(e.hasMoreElements())
	{
	User u = (User) e.nextElement();
	if((sSite.equals("") || sSite.equals(u.getSiteName()))
	    && !u.isPersonal())
	    cNames += u.getSpokenNames().size()
		+ u.getSpelledNames().size();
	}
    return cNames;
    }

// Get badge status of connected users (all if ssUserNames is empty)
public BadgeStatusSet getBadgeStatusSet(StringSet ssUserNames)
    {
    BadgeStatusSet bss = new BadgeStatusSet();
    // An empty name set means all connected users.
    if(ssUserNames.isEmpty())
	{
	int c = htName.size();
	Enumeration e = getUserEnum();
	for(int i = 0; i < c; i++)
	    {
	    User u = (User) e.nextElement();
	    if(u.isConnected())
		bss.addMulti(new BadgeStatus(u));
	    }
	}
    else
	{
	for(int i = 0; i < ssUserNames.size(); i++)
	    {
	    User u = getUser(ssUserNames.elementAt(i));
	    if((u != null) && u.isConnected())
		bss.addMulti(new BadgeStatus(u));
	    }
	}
    return bss;
    }

BadgeStatus getBadgeStatusForMACAddr(MACAddr ma)
    {
    User u = getUserWithMACAddr(ma);
    // A MAC with no user yields the null status. Unlike getUser(MACAddr), this lookup creates
    // nothing.
    if(u == null)
	return BadgeStatus.bsNull;
    else
	return new BadgeStatus(u);
    }

// Update hash tables to reflect existence of user
private void addToHash(User u)
    {
    // mac hash
    if(!u.getMACAddr().isNull())
	htMACAddr.put(u.getMACAddr(), u);

    // name hash
    if(u.getUserName().equals(""))
	return;
    htName.put(u.getUserName(), u);
    // Users with null info are findable by name but kept out of every other table.
    if(u.getUserInfo().isNull())
	return;

    if(u.isOrdinary())
	htLogin.put(Text.toLowerCase(u.getLoginName()), u);
    if(u.isAddress())
	addToHash(htAddress, Text.toLowerCase(u.getExtName()), u);
    if(!u.getDeskPhone().equals("") && !u.isPersonal())
	addToHash(htDeskPhone, PhoneNumber.filterPhoneNo(u.getDeskPhone()), u);
    // Cell phones map to one user each; a later user with the same number replaces the earlier
    // one.
    if(!u.getCellPhone().equals(""))
	htCellPhone.put(PhoneNumber.filterPhoneNo(u.getCellPhone()), u);
    if(!u.getVoceraPhone().equals(""))
	addToHash(htVoceraPhone, PhoneNumber.filterPhoneNo(u.getVoceraPhone()), u);
    // Dynamic phones are keyed unfiltered, unlike the other phone tables.
    if(!u.getDynamicPhone().equals(""))
	addToHash(htDynamicPhone, u.getDynamicPhone(), u);
    if(u.getChatGroup() != null)
	s.getGroupMan().addToChatRoom(u.getUserName(), u.getChatGroup().getName());
    if(!u.getCiscoLine().equals(""))
	addToHash(htCiscoLine, u.getCiscoLine(), u);
    }

private void removeFromHash(User u)
    {
    // mac hash
    if(!u.getMACAddr().isNull())
	htMACAddr.remove(u.getMACAddr());

    // name hash
    if(u.getUserName().equals(""))
	return;
    htName.remove(u.getUserName());

    if(u.isOrdinary())
	htLogin.remove(Text.toLowerCase(u.getLoginName()));
    if(u.isAddress())
	removeFromHash(htAddress, Text.toLowerCase(u.getExtName()), u);
    if(!u.getDeskPhone().equals("") && !u.isPersonal())
	removeFromHash(htDeskPhone, PhoneNumber.filterPhoneNo(u.getDeskPhone()), u);
    if(!u.getCellPhone().equals(""))
	htCellPhone.remove(PhoneNumber.filterPhoneNo(u.getCellPhone()));
    if(!u.getVoceraPhone().equals(""))
	removeFromHash(htVoceraPhone, PhoneNumber.filterPhoneNo(u.getVoceraPhone()), u);
    if(!u.getDynamicPhone().equals(""))
	removeFromHash(htDynamicPhone, u.getDynamicPhone(), u);
    if(u.getChatGroup() != null)
	s.getGroupMan().removeFromChatRoom(u.getUserName(), u.getChatGroup().getName());
    if(!u.getCiscoLine().equals(""))
	removeFromHash(htCiscoLine, u.getCiscoLine(), u);
    }

// add u to the set keyed by sKey
private void addToHash(Hashtable ht, String sKey, User u)
    {
    UserSet us = (UserSet) ht.get(sKey);
    if(us == null)
	ht.put(sKey, new UserSet(u));
    else
	us.addMulti(u);
    }

// add sValue to the set keyed by sKey
private void addToHash(Hashtable ht, String sKey, String sValue)
    {
    StringSet ss = (StringSet) ht.get(sKey);
    if(ss == null)
	ht.put(sKey, new StringSet(sValue));
    else
	ss.addMulti(sValue);
    }

// add sValue to the sets keyed by each of ssKeys
private void addToHash(Hashtable ht, StringSet ssKeys, String sValue)
    {
    for(int i = 0; i < ssKeys.size(); i++)
	addToHash(ht, ssKeys.elementAt(i), sValue);
    }

// remove u reference from hash
private void removeFromHash(Hashtable ht, String sKey, User u)
    {
    UserSet us = (UserSet) ht.get(sKey);
    if(us != null)
	{
	us.remove(u);
	// Empty sets are dropped so that a lookup returns null rather than an empty set.
	if(us.size() == 0)
	    ht.remove(sKey);
	}
    }

// remove sValue reference from hash
private void removeFromHash(Hashtable ht, String sKey, String sValue)
    {
    StringSet ss = (StringSet) ht.get(sKey);
    if(ss != null)
        {
	ss.remove(sValue);
	if(ss.size() == 0)
	    ht.remove(sKey);
	}
    }

// remove sValue reference from the hash entries keyed by each of ssKeys
private void removeFromHash(Hashtable ht, StringSet ssKeys, String sValue)
    {
    for(int i = 0; i < ssKeys.size(); i++)
	removeFromHash(ht, ssKeys.elementAt(i), sValue);
    }

private StringSet getFromHash(Hashtable ht, StringSet ssKeys)
    {
    StringSet ss = new StringSet();
    for(int i = 0; i < ssKeys.size(); i++)
        {
        StringSet ssI = (StringSet) ht.get(ssKeys.elementAt(i));
        if(ssI != null)
            ss.add((StringSet) ht.get(ssKeys.elementAt(i)));
        }
    return ss;
    }

private static StringSet getInstalledRingTones()
    {
    String[] saRingTones = new String[0];
    // Read filename(s) into StringSet
    try
	{
	File f = new File(SystemInfo.getRingTonesDir());
	saRingTones = f.list();
	}
    catch(Exception e)
	{
	Debug.fail(e);
	}
    // list() returns null if the directory can't be read
    if(saRingTones == null)
	saRingTones = new String[0];
    StringSet ssRingTones = new StringSet();
    for(int i = 0; i < saRingTones.length; i++)
	ssRingTones.add(saRingTones[i].substring(0,
	    saRingTones[i].length() - 4));
    return ssRingTones;
    }

public StringSet getRingTones()
    {
    return ssRingTones;
    }

public StringSet getPersonas()
    {
    return s.getLocaleMan().getPersonas();
    }

public PersonaInfoSet getPersonaInfo()
    {
    PersonaInfoSet pis = new PersonaInfoSet();
    StringSet ssPersonas = getPersonas();
    for(int i = 0; i < ssPersonas.size(); i++)
	pis.add(getPersonaInfo(ssPersonas.elementAt(i)));
    return pis;
    }   

public PersonaInfo getPersonaInfo(String sPersona)
    {
    LocaleMan lm = s.getLocaleMan();
    SystemInfo si = s.getSystemInfo();
    
    String sLocale = lm.getPersonaLocale(sPersona);
    String sLanguageName = lm.getLanguageName(sLocale);
    // A persona is secondary when its locale is not the primary locale.
    boolean bIsSecondary = !lm.getPrimaryLocale().equals(sLocale);
    String sIntroFileName = si.getPersonaIntroductionFileName(sPersona);
    String sEarconFileName = si.getGenieEarconFileName(sPersona);
    String sGenieFileName = si.getGenieFileName(sPersona);
    
    return new PersonaInfo(sPersona, sLanguageName, bIsSecondary, 
	sIntroFileName, sEarconFileName, sGenieFileName);
    }
    
    }
