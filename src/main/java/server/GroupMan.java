/*
 * Keeps in-memory indexes of every group, loaded from the database, and keeps them in step with
 * database writes, cluster notifications and grammar rebuilds whenever groups are created, changed
 * or removed. load feeds each stored group through loadGroup, which fills the name, external-name,
 * member, manager, phone, chat-room and department indexes. Creation, profile changes and removal
 * all go through updateGroupInfo: it takes a group out of every index under its old keys, swaps in
 * the new info, and re-indexes under the new keys. Member edits touch the member index directly.
 * Each write is bracketed by db.pushTrans/popTrans, and batches are wrapped in GrammarMan defer
 * calls so grammars are rebuilt once per batch. Group removal is queued and only carried out when
 * the reaper reports no active work.
 */
package server;

import java.util.Enumeration;
import java.util.Hashtable;

import util.Util;

//
// Manages group data
//

public class GroupMan {

  /**
   * Source of the config, the database and the other managers (cluster, grammar, user, ref and
   * site) that every change is reported to.
   */
  private Server s;
  private ServerConfig sc;
  private DB db;
  /**
   * htName maps a group name to its Group. htExternal maps a lowercased external name, and htPhone
   * a filtered phone number, to a GroupSet. htMembers maps a member name to the groups that list
   * it directly. htManaged and htDeviceManaged map a manager group name to the groups naming it.
   * htChatRooms maps a group name to a StringSet. htDeptSites maps a site to a Hashtable of
   * department name to Group.
   */
  private Hashtable htName, htMembers, htManaged, htDeviceManaged, htChatRooms,
      htExternal, htPhone, htDeptSites;
  private DeptPartitionMan dpm;
  /**
   * Names of groups waiting for deferred removal. Filled by removeGroup and drained one site at a
   * time by checkRemoveGroups.
   */
  private StringSet ssRemove;
  /**
   * Divisor used to turn a group serial number into a grammar partition index. It is re-read from
   * config on every initialize.
   */
  private int cGroupsPerPartition;
  /**
   * Name of the global site's everyone group. Other sites append "-" plus the site name, and
   * isEveryoneGroupName matches this text as a prefix.
   */
  private final static String sEveryone = "g-everyone";
  private final static String sExtEveryone = "T.Everyone";
  private final static String sEveryoneEverywhere = "g-everyoneeverywhere";
  private final static String sExtEveryoneEverywhere = "T.Everyone Everywhere";
  private final static String sEE = "00000";
  /**
   * Static, so it is shared by all instances and survives clear(). checkEE sets it to the most
   * recently loaded or updated group whose profile phone equals sEE.
   */
  private static Group gEE;

  /**
   * dpm is built once here, so clear() leaves it in place while it rebuilds every index.
   */
  public GroupMan(Server s) {
    this.s = s;
    this.dpm = new DeptPartitionMan(s);
    initialize();
  }

  /**
   * Drops every index and the pending-removal queue without touching the database. load must run
   * again to repopulate the indexes.
   */
  public void clear() {
    initialize();
  }

  private void initialize() {
    sc = s.getConfig();
    db = s.getDB();
    htName = new Hashtable();
    htExternal = new Hashtable();
    htPhone = new Hashtable();
    htMembers = new Hashtable();
    htManaged = new Hashtable();
    htDeviceManaged = new Hashtable();
    htChatRooms = new Hashtable();
    htDeptSites = new Hashtable();
    ssRemove = new StringSet();
    cGroupsPerPartition = sc.getCountGroupsPerPartition();
  }

  /**
   * Reads all stored groups and indexes each one through loadGroup.
   */
  public void load() {
    Log.log("Loading groups into memory");
    GroupSet gs = db.getGroups();
    for (int i = 0; i < gs.size(); i++) {
      loadGroup(gs.elementAt(i));
    }
  }

  /**
   * Indexes one stored group without writing to the database. It also claims the group's own
   * serial number in its site's pool, so later allocations cannot hand out the same number.
   */
  private void loadGroup(Group g) {
    addToNameHash(g);
    addToExternalHash(g);
    addToMemberHash(g);
    addToManagedHash(g);
    addToDeviceManagedHash(g);
    addToPhoneHash(g);
    addToChatRooms(g);
    addToDeptHash(g);
    checkEE(g);
    getSerialNoMan(g.getSiteName()).allocate(g.getSerialNo());
    s.getEntityPhoneNumberMan().add(g.getName());
    g.load();
  }

  private void checkEE(Group g) {
    // Compares the profile phone exactly, with no phone filtering as used by htPhone.
    if (g.getGroupInfo().p.sPhone.equals(sEE)) {
      gEE = g;
    }
  }

  public static String getEveryone() {
    return sEveryone;
  }

  public static String getExtNameEveryone() {
    return Text.get(sExtEveryone);
  }

  /**
   * For example, site "s-west" gives "g-everyone-s-west", while the global site gives plain
   * "g-everyone".
   */
  public static String getEveryone(String sSite) {
    if (sSite.equals(SiteMan.getGlobal())) {
      return getEveryone();
    }
    return sEveryone + "-" + sSite;
  }

  public Group getEveryoneGroup(String sSite) {
    return getGroup(getEveryone(sSite));
  }

  public static String getEveryoneEverywhere() {
    return sEveryoneEverywhere;
  }

  public static String getExtNameEveryoneEverywhere() {
    return Text.get(sExtEveryoneEverywhere);
  }

  public Group getEveryoneEverywhereGroup() {
    return getGroup(getEveryoneEverywhere());
  }

  public static Group getEE() {
    return gEE;
  }

  /**
   * Creates a site's everyone group in one transaction. For the global site it first creates the
   * everyone-everywhere group and uses the config's default permissions. Any other site copies the
   * global everyone group's permissions, so the global one must already exist. Either way, the new
   * group then becomes a member of everyone-everywhere.
   */
  public void createEveryone(String sSite) {
    db.pushTrans();
    GroupInfo.PermissionsInfo pi;
    String sName = getEveryone(sSite);
    GroupInfo.Profile p =
        new GroupInfo.Profile(
            0, 0, getExtNameEveryone(), Text
                .get("T.everybody"), Text.get("T.everyone"), Text
                .get("T.users"), "", "", "", "", "", 0, false, false, false,
            false, sSite);
    if (sSite.equals(SiteMan.getGlobal())) {
      createEveryoneEverywhere();
      pi = new GroupInfo.PermissionsInfo(s.getConfig().getDefaultPermissions(), 0L, "",
          "", "");
    } else {
      // A copy is taken so that later edits to this site's permissions leave the global everyone
      // group's permissions unchanged.
      pi = getEveryoneGroup(SiteMan.getGlobal()).getGroupInfo().pi.copy();
    }
    createGroup(sName, new GroupInfo(p, new GroupInfo.MemberSet(), new GroupInfo.ForwardingInfo(),
        pi));
    // Needs the everyone-everywhere group, which only the global-site branch creates; so the
    // global everyone group must be created before any other site's.
    addMember(getEveryoneEverywhereGroup(), getGroup(sName));
    db.popTrans();
  }

  private void createEveryoneEverywhere() {
    GroupInfo.Profile p =
        new GroupInfo.Profile(
            0, 0, getExtNameEveryoneEverywhere(),
            "", Text.get("T.everyone everywhere"), Text
                .get("T.users everywhere"), "", "", "", "", "", 0, false,
            false, false, false, "s-global");
    // Starts from a default PermissionsInfo instead of the config defaults used for the global
    // everyone group.
    GroupInfo.PermissionsInfo pi = new GroupInfo.PermissionsInfo();
    createGroup(sEveryoneEverywhere, new GroupInfo(p, new GroupInfo.MemberSet(),
        new GroupInfo.ForwardingInfo(), pi));
  }

  public String createGroup(GroupInfo gi) {
    return createGroup("", gi);
  }

  /**
   * An empty name means a name is generated from the profile. The group is first indexed and
   * stored with empty info, so that updateGroupInfo can find it by name and treat the call as a
   * change from null info. That reuses the update path for serial allocation, refs, indexes and
   * grammars. Everyone groups are not announced to the cluster.
   */
  public String createGroup(String sGroupName, GroupInfo gi) {
    db.pushTrans();
    if (sGroupName.equals("")) {
      sGroupName = makeGroupName(gi);
    }
    // Must be put into htName before updateGroupInfo, which looks the group up with getGroup.
    Group g = new Group(s, sGroupName, new GroupInfo());
    addToNameHash(g);
    addToExternalHash(g);
    db.addGroup(sGroupName, GroupInfo.giNull);
    updateGroupInfo(sGroupName, gi);
    if (!isEveryoneGroupName(sGroupName)) {
      s.getClusterMan().notifyCreate(sGroupName);
    }
    db.popTrans();
    s.getEntityPhoneNumberMan().add(sGroupName);
    return sGroupName;
  }

  /**
   * Builds "g-" plus the lowercased external name, with an "-owner" suffix when an owner is set
   * and spaces turned into underscores. For example, "Night Shift" owned by "o1" gives
   * "g-night_shift-o1"; if that is taken, "g-night_shift-o10", then "g-night_shift-o11" and so on.
   * A name "Everyone" with no owner would give "g-everyone", so it is changed to "g-xeveryone".
   */
  private String makeGroupName(GroupInfo gi) {
    String sRoot = gi.p.sExtName;
    if (!gi.p.sOwner.equals("")) {
      sRoot = sRoot + "-" + gi.p.sOwner;
    }
    sRoot = "g-" + sRoot.replace(' ', '_').toLowerCase();
    String sGroupName = sRoot;
    if (isEveryoneGroupName(sGroupName)) {
      sGroupName = "g-x" + sGroupName.substring(2);
    }
    for (int i = 0; getGroup(sGroupName) != null; i++) {
      sGroupName = sRoot + i;
    }
    return sGroupName;
  }

  /**
   * Removal is deferred: the name is queued and the cluster is told. It is carried out at once
   * only if checkRemoveGroups finds the reaper idle; otherwise handleAllInactive retries later.
   */
  public void removeGroup(String sGroupName) {
    ssRemove.add(sGroupName);
    s.getClusterMan().notifyDeferredRemove(sGroupName);
    checkRemoveGroups();
  }

  /**
   * Removes every group at the site immediately, under one grammar deferral. Each name is also
   * dropped from the pending queue, because checkRemoveGroups would otherwise look up a group that
   * no longer exists.
   */
  public void removeGroupsAtSite(String sSiteName) {
    StringSet ssNames = getGroupNames(sSiteName);
    GrammarMan gm = s.getGrammarMan();
    gm.pushDeferGrammarUpdates();
    for (int i = 0; i < ssNames.size(); i++) {
      removeGroupImmediate(ssNames.elementAt(i));
      ssRemove.remove(ssNames.elementAt(i));
    }
    gm.popDeferGrammarUpdates();
  }

  /**
   * Retry point for queued removals once the reaper has no active work.
   */
  public void handleAllInactive() {
    checkRemoveGroups();
  }

  public int getCountDeptMembers(StringSet ssGroupNames) {
    int c = 0;
    for (int i = 0; i < ssGroupNames.size(); i++) {
      c += getCountDeptMembers(ssGroupNames.elementAt(i));
    }
    return c;
  }

  public int getCountDeptMembers(String sGroupName) {
    return getCountDeptMembers(getGroup(sGroupName));
  }

  /**
   * Groups that are not departments count as zero, whatever their membership.
   */
  public int getCountDeptMembers(Group g) {
    return g.isDepartment() ? dpm.getCountDeptMembers(g.getName(), g
        .getSiteName()) : 0;
  }

  public int getCountDeptMembers(String sDept, String sSite) {
    return dpm.getCountDeptMembers(sDept, sSite);
  }

  public int getCountDeptMembersForSite(String sSite) {
    return dpm.getCountDeptMembers(sSite);
  }

  public int getCountNoDeptMembersForSite(String sSite) {
    return dpm.getCountNoDeptMembers(sSite);
  }

  /**
   * Sums the department and no-department member counts of every listed site.
   */
  public int getCountDeptAndNoDeptMembersForSites(StringSet ssSites) {
    int c = 0;
    for (int i = 0; i < ssSites.size(); i++) {
      c += dpm.getCountDeptAndNoDeptMembers(ssSites.elementAt(i));
    }
    return c;
  }

  public int getCountDeptAndNoDeptMembersForSite(String sSite) {
    return dpm.getCountDeptAndNoDeptMembers(sSite);
  }

  public int getCountDeptAndNoDeptMembersForPartition(String sSite,
      int iPartition) {
    return dpm.getCountDeptAndNoDeptMembers(sSite, iPartition);
  }

  public int getCountUserPartitions(String sSite) {
    return dpm.getCountPartitions(sSite);
  }

  public UserSet getDeptMembers(String sDept, String sSite) {
    return dpm.getDeptMembers(sDept, sSite);
  }

  public void writeDeptGrammars(StringSet ssDeptNames, String sSite) {
    dpm.writeDeptGrammars(ssDeptNames, sSite);
  }

  public void deleteDeptGrammars(String sSite) {
    dpm.deleteDeptGrammars(sSite);
  }

  public int getDeptPartition(String sDept, String sSite) {
    return dpm.getPartition(sDept, sSite);
  }

  /**
   * Runs only when removals are queued and the reaper count is zero. Each pass removes just the
   * queued groups at the same site as the first queued name, then posts an event to handle the
   * rest. For example, a queue of [a@s1, b@s2, c@s1] removes c and a in the first pass and b in
   * the next. The queue is walked from the end so that remove(i) never shifts entries not yet
   * visited.
   */
  private void checkRemoveGroups() {
    if (ssRemove.size() > 0 && s.getReaper().getCountActive() == 0) {
      db.pushTrans();
      GrammarMan gm = s.getGrammarMan();
      gm.pushDeferGrammarUpdates();
      String sSite = getGroup(ssRemove.elementAt(0)).getSiteName();
      for (int i = ssRemove.size(); i-- > 0;) {
        if (getGroup(ssRemove.elementAt(i)).getSiteName().equals(sSite)) {
          removeGroupImmediate(ssRemove.elementAt(i));
          ssRemove.remove(i);
        }
      }
      if (ssRemove.size() > 0) {
        class CheckRemove extends Q.Event {
          public void dispatch() {
            checkRemoveGroups();
          }
        }
        // The follow-up pass runs later from the server's event queue and checks the reaper
        // condition again before doing anything.
        s.post(new CheckRemove());
      }
      gm.popDeferGrammarUpdates();
      db.popTrans();
    }
  }

  /**
   * The order matters. Parents, referrers, prompts, recent calls and enrollments are all cleared
   * while the group is still indexed, because each step looks it up by name. updateGroupInfo with
   * null info frees the serial number and drops the group's refs and index keys, but it re-adds
   * the name key. That is why removeFromNameHash has to come after the database delete.
   */
  private void removeGroupImmediate(String sGroupName) {
    db.pushTrans();
    s.getClusterMan().notifyPreUpdate(sGroupName);
    removeFromGroups(sGroupName);
    removeFromRefs(sGroupName);
    removePrompts(sGroupName);
    s.getUserMan().removeRecentCalls(sGroupName);
    updateGroupInfo(sGroupName, GroupInfo.giNull);
    s.getEnrollmentMan().removeEnrollmentsForName(sGroupName);
    db.removeGroup(sGroupName);
    removeFromNameHash(getGroup(sGroupName));
    htChatRooms.remove(sGroupName);
    s.getClusterMan().notifyRemove(sGroupName);
    db.popTrans();
    s.getEntityPhoneNumberMan().remove(sGroupName);
  }

  /**
   * Each ref names an entity whose setting points at this group; removeFromRef clears that setting
   * so no entity is left naming a removed group.
   */
  private void removeFromRefs(String sGroupName) {
    RefSet rs = s.getRefMan().getRefs(sGroupName);
    for (int i = rs.size(); i-- > 0;) {
      removeFromRef(rs.elementAt(i));
    }
  }

  // Remove from ref from single entry
  private void removeFromRef(Ref r) {
    // r.getName() is the referring entity. Each ref type clears the setting recorded for it:
    // buddy, exception, user forwarding, group forwarding, manager group, member-domain group,
    // chat group, panic group, device owner group or device manager group. An unknown type reaches
    // Debug.fail.
    switch (r.getType()) {
      case 1:
        s.getUserMan().removeBuddy(r.getName(), r.getRef());
        break;
      case 2:
        s.getUserMan().removeException(r.getName(), r.getRef());
        break;
      case 3:
        s.getUserMan().removeForwarding(r.getName());
        break;
      case 4:
        removeForwarding(r.getName());
        break;
      case 5:
        removeManagerGroup(r.getName());
        break;
      case 6:
        removeMemberDomainGroup(r.getName());
        break;
      case 7:
        s.getUserMan().setChatGroup(r.getName(), "");
        break;
      case 8:
        s.getSiteMan().setPanicGroup(r.getName(), "");
        break;
      case 10:
        s.getDeviceMan().setOwnerGroup(r.getName(), "");
        break;
      case 11:
        removeDeviceManagerGroup(r.getName());
        break;
      default:
        Debug.fail();
        break;
    }
  }

  /**
   * Deletes the group's four name-prompt files, indexes 0 to 3.
   */
  private void removePrompts(String sGroupName) {
    Group g = getGroup(sGroupName);
    Util.fileDelete(g.getNamePromptFile(0));
    Util.fileDelete(g.getNamePromptFile(1));
    Util.fileDelete(g.getNamePromptFile(2));
    Util.fileDelete(g.getNamePromptFile(3));
  }

  /**
   * Wraps the update in pre-update and update cluster notifications. Internal paths such as
   * createGroup call updateGroupInfo directly and skip these notifications.
   */
  public void updateGroup(String sGroupName, GroupInfo giNew) {
    s.getClusterMan().notifyPreUpdate(sGroupName);
    updateGroupInfo(sGroupName, giNew);
    s.getClusterMan().notifyUpdate(sGroupName);
  }

  /**
   * Core update. bSameMembers is taken before the swap because updateMemberHash reads the old
   * members from g. Every index is cleared under keys computed from the old info, which includes
   * the old department and site used by removeFromDeptHash, and then re-filled from the new info
   * once setGroupInfo runs. The serial number is set on giNew first so that partition-based
   * grammar updates see it. Members are written to the database only when they changed.
   */
  private void updateGroupInfo(String sGroupName, GroupInfo giNew) {
    db.pushTrans();
    Group g = getGroup(sGroupName);
    GroupInfo gi = g.getGroupInfo();
    boolean bSameMembers = gi.msMembers.isEqual(giNew.msMembers);
    updateSerialNo(gi, giNew);
    removeFromNameHash(g);
    removeFromExternalHash(g);
    removeFromManagedHash(g);
    removeFromDeviceManagedHash(g);
    removeFromPhoneHash(g);
    removeFromDeptHash(g);
    updateRefs(sGroupName, gi, giNew);
    updateDeptCallInfo(g, gi, giNew);
    if (!bSameMembers) {
      updateMemberHash(g, giNew);
    }
    g.setGroupInfo(giNew);
    addToDeptHash(g);
    addToPhoneHash(g);
    addToManagedHash(g);
    addToDeviceManagedHash(g);
    addToNameHash(g);
    addToExternalHash(g);
    checkEE(g);
    s.getNameInfoMan().update(sGroupName, gi, giNew);
    updateGrammars(g, gi, giNew, bSameMembers);
    if (bSameMembers) {
      db.updateGroupInfo(sGroupName, giNew);
    } else {
      db.updateGroup(sGroupName, giNew);
    }
    db.popTrans();
  }

  /**
   * Mutates giNew in place. New info that is null frees the old serial number. A site change frees
   * the old number at the old site and allocates a fresh one at the new site. Otherwise
   * getSerialNo keeps or claims the number.
   */
  private void updateSerialNo(GroupInfo giOld, GroupInfo giNew) {
    if (giNew.isNull()) {
      freeSerialNo(giOld.p.sSite, giOld.p.iSerialNo);
    } else if (!giOld.isNull() && !giOld.p.sSite.equals(giNew.p.sSite)) {
      freeSerialNo(giOld.p.sSite, giOld.p.iSerialNo);
      giNew.p.iSerialNo = getSerialNo(giNew.p.sSite, 0, 0);
    } else {
      giNew.p.iSerialNo =
          getSerialNo(giNew.p.sSite, giOld.p.iSerialNo, giNew.p.iSerialNo);
    }
  }

  /**
   * Worked cases: old 5 and new 0 keeps 5; old 0 and new 0 allocates the next free number; old 5
   * and new 9 claims 9 in the pool and returns it.
   */
  private int getSerialNo(String sSite, int iOldSerialNo, int iNewSerialNo) {
    SerialNoMan snm = getSerialNoMan(sSite);
    if (iNewSerialNo == 0 || iNewSerialNo == iOldSerialNo) {
      return iOldSerialNo == 0 ? snm.allocate() : iOldSerialNo;
    } else {
      snm.allocate(iNewSerialNo);
      return iNewSerialNo;
    }
  }

  private void freeSerialNo(String sSite, int iSerialNo) {
    getSerialNoMan(sSite).free(iSerialNo);
  }

  private SerialNoMan getSerialNoMan(String sSite) {
    return s.getSiteMan().getSite(sSite).getGroupSerialNoMan();
  }

  // Returns FALSE if there is no room to place this group
  public boolean checkCapacity(GroupInfo gi) {
    // Only the site's serial-number pool is checked, using gi.p.sSite; a full pool means a new
    // group there could get no serial number.
    return !getSerialNoMan(gi.p.sSite).isFull();
  }

  /**
   * Skipped entirely while a restore is running. Both grammar updates share one deferral so they
   * are applied together when it is popped.
   */
  private void updateGrammars(Group g, GroupInfo giOld, GroupInfo giNew,
      boolean bSameMembers) {
    if (RestoreMan.isRestoring()) {
      return;
    }
    GrammarMan gm = s.getGrammarMan();
    gm.pushDeferGrammarUpdates();
    updateGroupNamesGrammars(giOld, giNew);
    updateUserGrammars(g.getName(), giOld, giNew, bSameMembers);
    gm.popDeferGrammarUpdates();
  }

  /**
   * For a new group, only its own site and partition grammar is rebuilt. Otherwise the old site
   * and partition is rebuilt, which covers renames and removals, and the new one is rebuilt too
   * when the site moved.
   */
  private void updateGroupNamesGrammars(GroupInfo giOld, GroupInfo giNew) {
    if (isGroupNamesGrammarChange(giOld, giNew)) {
      if (giOld.isNull()) {
        updateGroupNamesGrammar(giNew);
      } else {
        updateGroupNamesGrammar(giOld);
        if (!giNew.isNull() && !giNew.p.sSite.equals(giOld.p.sSite)) {
          updateGroupNamesGrammar(giNew);
        }
      }
    }
  }

  /**
   * Only spoken names, spelled names, site and the no-call flag affect the group-names grammar;
   * other profile fields do not trigger a rebuild.
   */
  private boolean isGroupNamesGrammarChange(GroupInfo giOld, GroupInfo giNew) {
    if (!giNew.p.getSpokenNames().equals(giOld.p.getSpokenNames())) {
      return true;
    }
    if (!giNew.p.getSpelledNames().equals(giOld.p.getSpelledNames())) {
      return true;
    }
    if (!giNew.p.sSite.equals(giOld.p.sSite)) {
      return true;
    }
    if (giNew.p.bNoCall != giOld.p.bNoCall) {
      return true;
    }
    return false;
  }

  /**
   * The partition comes from the serial number, so updateSerialNo must have run before this.
   */
  private void updateGroupNamesGrammar(GroupInfo gi) {
    s.getGrammarMan().updateGroupNames(gi.p.sSite, getPartition(gi));
  }

  /**
   * Collects (name, site) pairs whose user grammars need rebuilding. If members, department or
   * subdepartment type, or site changed, a department adds its own name at its old and new sites,
   * and a subdepartment adds the departments above it. Any such pair also adds "no-dept" at both
   * sites. For example, department D at s1 gaining a member yields (D, s1) and (no-dept, s1). A
   * department whose qualifying spoken names changed adds itself as well.
   */
  private void updateUserGrammars(String sGroupName, GroupInfo giOld,
      GroupInfo giNew, boolean bSameMembers) {
    StringPairSet sps = new StringPairSet();
    if ((!bSameMembers)
        || giOld.p.isDepartment() != giNew.p.isDepartment()
        || giOld.p.isSubdepartment() != giNew.p.isSubdepartment()
        || !giOld.p.sSite.equals(giNew.p.sSite)) {
      if (giOld.p.isDepartment() || giNew.p.isDepartment()) {
        addNonNull(giOld, sGroupName, sps);
        addNonNull(giNew, sGroupName, sps);
      }
      if (giOld.p.isSubdepartment()) {
        sps.add(getDepartmentsWithMember(sGroupName).getNames(), giOld.p.sSite);
      }
      if (giNew.p.isSubdepartment()) {
        sps.add(getDepartmentsWithMember(sGroupName).getNames(), giNew.p.sSite);
      }
      if (sps.size() > 0) {
        addNonNull(giOld, "no-dept", sps);
        addNonNull(giNew, "no-dept", sps);
      }
    }
    if (giNew.p.isDepartment()) {
      if (!giOld.p.getSpokenNamesForDepartmentQual().equals(
          giNew.p.getSpokenNamesForDepartmentQual())) {
        sps.add(sGroupName, giNew.p.sSite);
      }
    }
    for (int i = 0; i < sps.size(); i++) {
      s.getGrammarMan().updateUserNames(sps.elementYAt(i),
          new StringSet(sps.elementXAt(i)));
    }
  }

  /**
   * Null info is skipped, so a removed or newly created group contributes only the side that has a
   * real site.
   */
  private void addNonNull(GroupInfo gi, String sGroupName, StringPairSet sps) {
    if (!gi.isNull()) {
      sps.add(sGroupName, gi.p.sSite);
    }
  }

  /**
   * Used after single-member edits. Ordinary groups need no user-grammar change. A department
   * rebuilds itself plus "no-dept"; a subdepartment rebuilds every department that contains it
   * plus "no-dept", all at the group's own site.
   */
  private void updateUserGrammars(Group g) {
    if (!g.isDepartment() && !g.isSubdepartment()) {
      return;
    }
    StringSet ss = new StringSet("no-dept");
    if (g.isDepartment()) {
      ss.add(g.getName());
    } else {
      ss.add(getDepartmentsWithMember(g.getName()).getNames());
    }
    s.getGrammarMan().updateUserNames(g.getSiteName(), ss);
  }

  public int getPartition(Group g) {
    return getPartition(g.getGroupInfo());
  }

  public int getPartition(GroupInfo gi) {
    return getPartition(gi.p.iSerialNo);
  }

  /**
   * With 50 groups per partition, serial numbers 1 to 50 map to 0 and 51 maps to 1. Serial 0 gives
   * -1/50, which Java truncates to 0.
   */
  public int getPartition(int iSerialNo) {
    return (iSerialNo - 1) / cGroupsPerPartition;
  }

  /**
   * An empty site counts every site. No-call groups add nothing, since they are left out of the
   * spoken-name totals.
   */
  public int getCountNames(String sSite) {
    Group g;
    int cNames = 0;
    for (Enumeration e = getGroupEnum(); e.hasMoreElements();) {
      g = (Group) e.nextElement();
      if ((!sSite.equals("") && !g.getSiteName().equals(sSite))) {
        continue;
      }
      if (g.isNoCall()) {
        continue;
      }
      cNames += g.getSpokenNames().size() + g.getSpelledNames().size();
    }
    return cNames;
  }

  public int getCountGroups() {
    // Groups with an empty name are never put in htName, so they are not counted.
    return htName.size();
  }

  private GroupSet getDepartments(Group g) {
    GroupSet gs = new GroupSet();
    if (g.isDepartment()) {
      gs.addMulti(g);
    } else {
      GroupSet gsC = getGroupsWithImmediateMember(g.getName());
      for (int i = 0; i < gsC.size(); i++) {
        gs.add(getDepartments(gsC.elementAt(i)));
      }
    }
    return gs;
  }

  /**
   * Returns the live index set when one exists. Callers that remove members while iterating either
   * copy it, as removeFromAutoRemove does, or rely on it shrinking, as removeFromGroups does.
   */
  public GroupSet getGroupsWithImmediateMember(String sName) {
    GroupSet gs = (GroupSet) htMembers.get(sName);
    if (gs == null) {
      gs = new GroupSet();
    }
    return gs;
  }

  /**
   * Climbs only through subdepartments: a user in subdepartment S, where S belongs to department
   * D, yields {D}. Ordinary groups end the climb.
   */
  public GroupSet getDepartmentsWithMember(String sName) {
    GroupSet gs = getGroupsWithImmediateMember(sName);
    GroupSet gsDepts = new GroupSet();
    for (int i = 0; i < gs.size(); i++) {
      Group g = gs.elementAt(i);
      if (g.isDepartment()) {
        gsDepts.add(g);
      } else if (g.isSubdepartment()) {
        gsDepts.add(getDepartmentsWithMember(g.getName()));
      }
    }
    return gsDepts;
  }

  /**
   * True when gDept lists the member directly (compared by identity) or through a chain of
   * subdepartments.
   */
  public boolean isDepartmentMember(String sMemberName, Group gDept) {
    GroupSet gs = (GroupSet) htMembers.get(sMemberName);
    if (gs == null) {
      return false;
    }
    for (int i = 0; i < gs.size(); i++) {
      Group g = gs.elementAt(i);
      if (g == gDept
          || (g.isSubdepartment() && isDepartmentMember(g.getName(), gDept))) {
        return true;
      }
    }
    return false;
  }

  public boolean isDepartmentMember(String sMemberName) {
    // An empty site name means a department at any site qualifies.
    return isDepartmentMemberAtSite(sMemberName, "");
  }

  public boolean isDepartmentMemberAtSite(String sMemberName, String sSiteName) {
    GroupSet gs = (GroupSet) htMembers.get(sMemberName);
    if (gs == null) {
      return false;
    }
    for (int i = 0; i < gs.size(); i++) {
      Group g = gs.elementAt(i);
      if ((g.isDepartment() && (sSiteName.equals("") || g.getSiteName().equals(
          sSiteName)))
          || (g.isSubdepartment() && isDepartmentMemberAtSite(g.getName(),
              sSiteName))) {
        return true;
      }
    }
    return false;
  }

  public UserSet getDepartmentUsers(Group gDept) {
    UserSet us = new UserSet();
    getDepartmentUsers(gDept, us);
    return us;
  }

  /**
   * Adds users listed directly and recurses into subdepartment members; ordinary group members and
   * their contents are ignored.
   */
  private void getDepartmentUsers(Group gDept, UserSet us) {
    Entity eMember;
    GroupInfo.MemberSet ms = gDept.getGroupInfo().msMembers;
    for (int i = 0, c = ms.size(); i < c; i++) {
      eMember = Entity.getEntity(s, ms.elementAt(i).sName);
      if (eMember.isUser()) {
        us.addMulti((User) eMember);
      } else if (((Group) eMember).isSubdepartment()) {
        getDepartmentUsers((Group) eMember, us);
      }
    }
  }

  private GroupSet getSubdepartments(Group gDept) {
    Group g;
    GroupSet gs = new GroupSet();
    GroupInfo.MemberSet ms = gDept.getGroupInfo().msMembers;
    for (int i = 0, c = ms.size(); i < c; i++) {
      if (Entity.isGroupName(ms.elementAt(i).sName)) {
        g = getGroup(ms.elementAt(i).sName);
        if (g.isSubdepartment()) {
          gs.addMulti(g);
        }
      }
    }
    return gs;
  }

  public GroupSet getGroupsWithMember(String sName) {
    GroupSet gs = new GroupSet();
    getGroupsWithMember(sName, gs);
    return gs;
  }

  /**
   * Collects the transitive set of groups above sName: its direct groups, then their groups, and
   * so on. For example, user u in A, and A in B, gives {A, B}.
   */
  private void getGroupsWithMember(String sName, GroupSet gs) {
    GroupSet gsImmediate = (GroupSet) htMembers.get(sName);
    if (gsImmediate != null) {
      gs.add(gsImmediate);
      for (int i = 0; i < gsImmediate.size(); i++) {
        getGroupsWithMember(gsImmediate.elementAt(i).getName(), gs);
      }
    }
  }

  /**
   * Everyone groups are filtered only after the full climb, so a group reached through an everyone
   * group still appears.
   */
  public GroupSet getNonEveryoneGroupsWithMember(String sName) {
    GroupSet gsAll = getGroupsWithMember(sName);
    GroupSet gs = new GroupSet();
    for (int i = 0; i < gsAll.size(); i++) {
      Group g = gsAll.elementAt(i);
      if (!g.isEveryone()) {
        gs.addMulti(g);
      }
    }
    return gs;
  }

  public void addMember(Group g, Entity e) {
    addMember(g, e.getName());
  }

  public void addMember(Group g, String sMemberName) {
    addMember(g, sMemberName, true);
  }

  /**
   * Updates the in-memory info, the member index and the database together, then notifies the
   * cluster. Batch callers pass false and rebuild grammars once at the end.
   */
  private void addMember(Group g, String sMemberName, boolean bUpdateGrammars) {
    db.pushTrans();
    s.getClusterMan().notifyPreUpdate(g.getName());
    GroupInfo gi = g.getGroupInfo();
    gi.addMember(sMemberName);
    addToMemberHash(g, new StringSet(sMemberName));
    db.addMember(g.getGroupName(), sMemberName);
    if (bUpdateGrammars) {
      updateUserGrammars(g);
    }
    s.getClusterMan().notifyAddMember(g.getName(), sMemberName);
    db.popTrans();
  }

  public void removeMember(Group g, Entity e) {
    removeMember(g, e.getName());
  }

  public void removeMember(Group g, String sMemberName) {
    removeMember(g, sMemberName, true);
  }

  /**
   * Mirrors addMember. removeFromMemberHash removes g from the live set held in htMembers, which
   * removeFromGroups depends on.
   */
  private void removeMember(Group g, String sMemberName, boolean bUpdateGrammars) {
    db.pushTrans();
    s.getClusterMan().notifyPreUpdate(g.getName());
    GroupInfo gi = g.getGroupInfo();
    gi.removeMember(sMemberName);
    removeFromMemberHash(g, new StringSet(sMemberName));
    db.removeMember(g.getGroupName(), sMemberName);
    if (bUpdateGrammars) {
      updateUserGrammars(g);
    }
    s.getClusterMan().notifyRemoveMember(g.getName(), sMemberName);
    db.popTrans();
  }

  /**
   * Removes every current member, walking backwards because each removal shrinks the live member
   * set, then adds the new list. Grammars are rebuilt once at the end instead of for every member.
   */
  public void updateMembers(Group g, StringSet ssMembers) {
    db.pushTrans();
    GroupInfo.MemberSet ms = g.getGroupInfo().msMembers;
    for (int i = ms.size(); i-- > 0;) {
      removeMember(g, ms.elementAt(i).sName, false);
    }
    for (int j = 0; j < ssMembers.size(); j++) {
      addMember(g, ssMembers.elementAt(j), false);
    }
    updateUserGrammars(g);
    db.popTrans();
  }

  public void addToEveryone(String sUserName, String sSiteName) {
    // Skipped during restore, unlike removeFromEveryone.
    if (!RestoreMan.isRestoring()) {
      addMember(getGroup(getEveryone(sSiteName)), sUserName);
    }
  }

  public void removeFromEveryone(String sUserName, String sSiteName) {
    removeMember(getGroup(getEveryone(sSiteName)), sUserName);
  }

  public void removeFromAutoRemove(String sUserName) {
    // Copied because removeMember shrinks the live index set during the loop.
    GroupSet gs = getGroupsWithImmediateMember(sUserName).copy();
    GrammarMan gm = s.getGrammarMan();
    gm.pushDeferGrammarUpdates();
    for (int i = gs.size(); i-- > 0;) {
      if (gs.elementAt(i).isAutoRemove()) {
        removeMember(gs.elementAt(i), sUserName);
      }
    }
    gm.popDeferGrammarUpdates();
  }

  public void setSite(String sGroupName, String sSite) {
    GroupInfo giOld = getGroup(sGroupName).getGroupInfo();
    // The profile is copied so giOld keeps the old site; otherwise updateGroupInfo would see no
    // site change and would skip serial reallocation, index moves and grammar rebuilds.
    GroupInfo giNew =
        new GroupInfo(giOld.p.copy(), giOld.msMembers, giOld.fi, giOld.pi);
    giNew.p.sSite = sSite;
    updateGroup(sGroupName, giNew);
  }

  /**
   * Applies only the difference between the user's current and wanted direct groups. Everyone
   * groups are never added or removed here, and auto-remove groups are joined only by users with
   * an assigned badge.
   */
  public void setGroups(User u, GroupSet gsNew) {
    db.pushTrans();
    GroupSet gsOld = u.getImmediateGroups();
    GroupSet gsAdd = gsNew.difference(gsOld);
    GroupSet gsRemove = gsOld.difference(gsNew);
    GrammarMan gm = s.getGrammarMan();
    gm.pushDeferGrammarUpdates();
    for (int i = 0; i < gsRemove.size(); i++) {
      if (!isEveryoneGroupName(gsRemove.elementAt(i).getName())) {
        removeMember(gsRemove.elementAt(i), u);
      }
    }
    for (int i = 0; i < gsAdd.size(); i++) {
      Group g = gsAdd.elementAt(i);
      if (!isEveryoneGroupName(g.getName())
          && (u.isBadgeAssigned() || !g.isAutoRemove())) {
        addMember(g, u);
      }
    }
    gm.popDeferGrammarUpdates();
    db.popTrans();
  }

  public void setForwarding(String sGroupName, GroupInfo.ForwardingInfo fi) {
    GroupInfo giOld = getGroup(sGroupName).getGroupInfo();
    // Only the forwarding info changes; profile, members and permissions are shared with the old
    // info.
    GroupInfo giNew = new GroupInfo(giOld.p, giOld.msMembers, fi, giOld.pi);
    updateGroup(sGroupName, giNew);
  }

  public void removeForwarding(String sGroupName) {
    setForwarding(sGroupName, new GroupInfo.ForwardingInfo());
  }

  private void removeManagerGroup(String sGroupName) {
    GroupInfo giOld = getGroup(sGroupName).getGroupInfo();
    // The permissions are copied so the old info keeps the manager name; updateRefs can then see
    // the change, and removeFromManagedHash can use the old key.
    GroupInfo giNew =
        new GroupInfo(giOld.p, giOld.msMembers, giOld.fi, giOld.pi.copy());
    giNew.pi.sManagerGroup = "";
    updateGroup(sGroupName, giNew);
  }

  private void removeMemberDomainGroup(String sGroupName) {
    GroupInfo giOld = getGroup(sGroupName).getGroupInfo();
    GroupInfo giNew =
        new GroupInfo(giOld.p, giOld.msMembers, giOld.fi, giOld.pi.copy());
    giNew.pi.sMemberDomainGroup = "";
    updateGroup(sGroupName, giNew);
  }

  private void removeDeviceManagerGroup(String sGroupName) {
    GroupInfo giOld = getGroup(sGroupName).getGroupInfo();
    GroupInfo giNew =
        new GroupInfo(giOld.p, giOld.msMembers, giOld.fi, giOld.pi.copy());
    giNew.pi.sDeviceManagerGroup = "";
    updateGroup(sGroupName, giNew);
  }

  public GroupSet getDepartmentGroups() {
    GroupSet gs = getGroups();
    GroupSet gsDepts = new GroupSet();
    for (int i = 0; i < gs.size(); i++) {
      if (gs.elementAt(i).isDepartment()) {
        gsDepts.add(gs.elementAt(i));
      }
    }
    return gsDepts;
  }

  /**
   * An empty site name returns departments at every site.
   */
  public StringSet getDepartmentNames(String sSiteName) {
    Group g;
    StringSet ssDepts = new StringSet();
    for (Enumeration e = htName.elements(); e.hasMoreElements();) {
      g = (Group) e.nextElement();
      if (g.isDepartment() && (sSiteName.equals("") || sSiteName.equals(g.getSiteName()))) {
        ssDepts.addMulti(g.getName());
      }
    }
    return ssDepts;
  }

  /**
   * Turns groups that are newly listed into type 1 and those no longer listed into type 0, with
   * grammar updates batched across both sets.
   */
  public void setDepartments(StringSet ssNew) {
    db.pushTrans();
    StringSet ssOld = getDepartmentGroups().getNames();
    StringSet ssAdd = ssNew.difference(ssOld);
    StringSet ssRemove = ssOld.difference(ssNew);
    GrammarMan gm = s.getGrammarMan();
    gm.pushDeferGrammarUpdates();
    setGroupType(ssAdd, 1);
    setGroupType(ssRemove, 0);
    gm.popDeferGrammarUpdates();
    db.popTrans();
  }

  private void setGroupType(StringSet ssGroups, int iGroupType) {
    for (int i = 0; i < ssGroups.size(); i++) {
      setGroupType(ssGroups.elementAt(i), iGroupType);
    }
  }

  private void setGroupType(String sGroupName, int iGroupType) {
    GroupInfo giOld = getGroup(sGroupName).getGroupInfo();
    // The profile is copied so the old type stays visible to the isDepartment comparisons in
    // updateGroupInfo.
    GroupInfo giNew =
        new GroupInfo(giOld.p.copy(), giOld.msMembers, giOld.fi, giOld.pi);
    giNew.p.iGroupType = iGroupType;
    updateGroup(sGroupName, giNew);
  }

  /**
   * Loops on element 0 until the live set is empty, relying on each removeMember taking that group
   * out of this same set.
   */
  public void removeFromGroups(String sName) {
    db.pushTrans();
    Entity e = Entity.getEntity(s, sName);
    GroupSet gs = getGroupsWithImmediateMember(sName);
    GrammarMan gm = s.getGrammarMan();
    gm.pushDeferGrammarUpdates();
    while (gs.size() > 0) {
      removeMember(gs.elementAt(0), e);
    }
    gm.popDeferGrammarUpdates();
    db.popTrans();
  }

  /**
   * Live enumeration over htName, not a snapshot.
   */
  public Enumeration getGroupEnum() {
    return htName.elements();
  }

  public StringSet getGroupNames() {
    return getGroupNames("");
  }

  public StringSet getGroupNamesNoEveryone(String sSite) {
    Enumeration e = htName.elements();
    int c = htName.size();
    Group g;
    StringSet ssNames = new StringSet();
    for (int i = 0; i < c; i++) {
      g = (Group) e.nextElement();
      if ((sSite.equals("") || g.getSiteName().equals(sSite)) &&
          !isEveryoneGroupName(g.getName())) {
        ssNames.addMulti(g.getName());
      }
    }
    return ssNames;
  }

  /**
   * Walks exactly htName.size() elements. An empty site name matches every site.
   */
  public StringSet getGroupNames(String sSiteName) {
    Enumeration e = htName.elements();
    int c = htName.size();
    Group g;
    StringSet ssNames = new StringSet();
    for (int i = 0; i < c; i++) {
      g = (Group) e.nextElement();
      if (sSiteName.equals("") || g.getSiteName().equals(sSiteName)) {
        ssNames.addMulti(g.getName());
      }
    }
    return ssNames;
  }

  public GroupSet getGroups() {
    Enumeration e = htName.elements();
    int c = htName.size();
    GroupSet gs = new GroupSet();
    for (int i = 0; i < c; i++) {
      gs.addMulti((Group) e.nextElement());
    }
    return gs;
  }

  /**
   * Returns an empty enumeration when the site has no departments.
   */
  public Enumeration getDepartmentEnum(String sSite) {
    Hashtable htDept = (Hashtable) htDeptSites.get(sSite);
    if (htDept == null) {
      htDept = new Hashtable();
    }
    return htDept.elements();
  }

  public int getCountDepartments(String sSite) {
    Hashtable htDept = (Hashtable) htDeptSites.get(sSite);
    return htDept == null ? 0 : htDept.size();
  }

  public int getCountDepartments(StringSet ssSites) {
    int cDepts = 0;
    for (int i = 0; i < ssSites.size(); i++) {
      cDepts += getCountDepartments(ssSites.elementAt(i));
    }
    return cDepts;
  }

  /**
   * Each array slot holds the count of connected users for the group at the same index: members,
   * or users with owned devices when bOwned is true.
   */
  public int[] getGroupStatusOverview(StringSet ssGroupNames, boolean bOwned) {
    int[] iaStatus = new int[ssGroupNames.size()];
    for (int i = 0; i < ssGroupNames.size(); i++) {
      Group g = getGroup(ssGroupNames.elementAt(i));
      UserSet us = bOwned ? g.getConnectedUsersWithOwnedDevices() : g.getConnectedMembers();
      iaStatus[i] = us.size();
    }
    return iaStatus;
  }

  public BadgeStatusSet getGroupStatus(String sGroupName, boolean bOwned) {
    Group g = getGroup(sGroupName);
    UserSet us = bOwned ? g.getConnectedUsersWithOwnedDevices() : g.getConnectedMembers();
    BadgeStatusSet bss = new BadgeStatusSet();
    for (int i = 0; i < us.size(); i++) {
      bss.addMulti(us.elementAt(i).getBadgeStatus());
    }
    return bss;
  }

  /**
   * Records a member's timestamp in memory, in the database and across the cluster, inside one
   * transaction.
   */
  public void setTimeStamp(Group g, String sName, long iTimeStamp) {
    db.pushTrans();
    s.getClusterMan().notifyPreUpdate(g.getName());
    GroupInfo gi = g.getGroupInfo();
    gi.setTimeStamp(sName, iTimeStamp);
    db.setTimeStamp(g.getGroupName(), sName, iTimeStamp);
    s.getClusterMan().notifyMemberTimestamp(g.getName(), sName, iTimeStamp);
    db.popTrans();
  }

  public void addToChatRoom(String sUserName, String sGroupName) {
    // getChatRoomNames stores an empty set on first use, so this add lands in the indexed set.
    getChatRoomNames(sGroupName).add(sUserName);
  }

  public void removeFromChatRoom(String sUserName, String sGroupName) {
    getChatRoomNames(sGroupName).remove(sUserName);
  }

  private void updateDB(Group g) {
    db.pushTrans();
    db.updateGroup(g.getGroupName(), g.getGroupInfo());
    db.popTrans();
  }

  /**
   * Pairs each ref type with the setting it tracks: 4 forwarding target, 5 manager group, 11
   * device manager group, 6 member-domain group. These are the same types removeFromRef clears.
   */
  private void updateRefs(String sGroupName, GroupInfo giOld, GroupInfo giNew) {
    updateRefs(sGroupName, 4, getForwardingNames(giOld),
        getForwardingNames(giNew));
    updateRefs(sGroupName, 5, getManagerGroupNames(giOld),
        getManagerGroupNames(giNew));
    updateRefs(sGroupName, 11, getDeviceManagerGroupNames(giOld),
        getDeviceManagerGroupNames(giNew));
    updateRefs(sGroupName, 6, getMemberDomainGroupNames(giOld),
        getMemberDomainGroupNames(giNew));
  }

  private void updateRefs(String sGroupName, int iRefType, StringSet ssOld,
      StringSet ssNew) {
    // RefMan is called only when the referenced names actually changed.
    if (!ssOld.isEqual(ssNew)) {
      s.getRefMan().updateRefs(sGroupName, iRefType, ssOld, ssNew);
    }
  }

  private StringSet getForwardingNames(GroupInfo gi) {
    // Only forwarding value 2 is treated as naming a target; any other value yields no ref.
    return gi.fi.iForwarding == 2 ?
        new StringSet(gi.fi.sForwardingName) : new StringSet();
  }

  private StringSet getManagerGroupNames(GroupInfo gi) {
    return gi.pi.sManagerGroup.equals("") ? new StringSet()
        : new StringSet(gi.pi.sManagerGroup);
  }

  private StringSet getDeviceManagerGroupNames(GroupInfo gi) {
    return gi.pi.sDeviceManagerGroup.equals("") ? new StringSet()
        : new StringSet(gi.pi.sDeviceManagerGroup);
  }

  private StringSet getMemberDomainGroupNames(GroupInfo gi) {
    return gi.pi.sMemberDomainGroup.equals("") ? new StringSet()
        : new StringSet(gi.pi.sMemberDomainGroup);
  }

  private void updateDeptCallInfo(Group g, GroupInfo giOld, GroupInfo giNew) {
    // Clears call info only when a group stops being a department.
    if (giOld.p.isDepartment() && !giNew.p.isDepartment()) {
      g.clearDeptCallInfo();
    }
  }

  public void clearDeptCallInfoForSite(String sSiteName) {
    StringSet ssDepts = getDepartmentNames(sSiteName);
    for (int i = 0; i < ssDepts.size(); i++) {
      clearDeptCallInfo(ssDepts.elementAt(i));
    }
  }

  public void clearDeptCallInfo(String sDeptName) {
    getGroup(sDeptName).clearDeptCallInfo();
  }

  public boolean isGroup(String sGroupName) {
    return getGroup(sGroupName) != null;
  }

  public static boolean isEveryoneGroupName(String sGroupName) {
    // Because of the prefix test, "g-everyone", "g-everyone-<site>" and "g-everyoneeverywhere" all
    // match.
    return sGroupName.equals(sEveryoneEverywhere)
        || sGroupName.startsWith(sEveryone);
  }

  public static boolean containsEveryoneGroupName(StringSet ssNames) {
    for (int i = 0; i < ssNames.size(); i++) {
      if (isEveryoneGroupName(ssNames.elementAt(i))) {
        return true;
      }
    }
    return false;
  }

  public static boolean isEveryoneGroupExtName(String sExtName) {
    // Compares against localized text, so the result follows the current Text strings.
    return sExtName.equals(getExtNameEveryoneEverywhere())
        || sExtName.equals(getExtNameEveryone());
  }

  /**
   * The lookup is case-insensitive through Text.toLowerCase. It returns the first group at the
   * site, or the first group of any site when sSite is empty, or null.
   */
  public Group getGroupWithExtName(String sExtName, String sSite) {
    GroupSet gs = (GroupSet) htExternal.get(Text.toLowerCase(sExtName));
    if (gs != null) {
      for (int i = 0; i < gs.size(); i++) {
        if (gs.elementAt(i).getSiteName().equals(sSite) || sSite.equals("")) {
          return gs.elementAt(i);
        }
      }
    }
    return null;
  }

  public Group getGroupWithPhoneNo(String sPhone, Site sitPBX) {
    GroupSet gs = getGroupsWithPhoneNo(sPhone, sitPBX);
    return (gs.size() == 0 ? null : gs.elementAt(0));
  }

  /**
   * The phone number is filtered the same way as when indexing. A null PBX site returns every
   * match; otherwise it keeps groups whose site shares that PBX site or is global.
   */
  public GroupSet getGroupsWithPhoneNo(String sPhone, Site sitPBX) {
    GroupSet gs = (GroupSet) htPhone.get(PhoneNumber.filterPhoneNo(sPhone));
    GroupSet gsSite = new GroupSet();
    Site s;
    if (gs != null) {
      for (int i = 0; i < gs.size(); i++) {
        s = gs.elementAt(i).getSite();
        if (sitPBX == null || sitPBX == s.getPBXSite() || s.isGlobal()) {
          gsSite.addMulti(gs.elementAt(i));
        }
      }
    }
    return gsSite;
  }

  public Group getGroup(String sGroupName) {
    return (Group) htName.get(sGroupName);
  }

  public NameInfoSet getGroupNameInfo() {
    Group g;
    NameInfoSet nis = new NameInfoSet();
    // insertSorted keeps the resulting set ordered.
    for (Enumeration e = htName.elements(); e.hasMoreElements();) {
      g = (Group) e.nextElement();
      nis.insertSorted(new NameInfo.GroupNameInfo(g.getName(), g.getGroupInfo()));
    }
    return nis;
  }

  /**
   * For example, a highest allocated serial of 120 with 50 per partition gives 1 + 119/50 = 3. A
   * highest of 0 gives 1 + (-1)/50 = 1.
   */
  public int getCountPartitions(String sSite) {
    return 1 + (getSerialNoMan(sSite).getMaxAllocated() - 1)
        / cGroupsPerPartition;
  }

  public int getMaxCountPartitions(String sSite) {
    return getCountPartitions(sSite);
  }

  public GroupSet getManagedGroups(String sUser) {
    return getManagedGroups(sUser, htManaged);
  }

  public GroupSet getDeviceManagedGroups(String sUser) {
    return getManagedGroups(sUser, htDeviceManaged);
  }

  /**
   * Uses every group the user belongs to, including nested ones, and gathers the groups that name
   * any of them as manager in the given index.
   */
  private GroupSet getManagedGroups(String sUser, Hashtable ht) {
    GroupSet gs = getGroupsWithMember(sUser);
    GroupSet gsManaged = new GroupSet();
    for (int i = 0; i < gs.size(); i++) {
      GroupSet gsM = (GroupSet) ht.get(gs.elementAt(i).getName());
      if (gsM != null) {
        gsManaged.add(gsM);
      }
    }
    return gsManaged;
  }

  public StringSet getChatRoomNames(String sGroupName) {
    StringSet ssNames = (StringSet) htChatRooms.get(sGroupName);
    if (ssNames == null) {
      ssNames = new StringSet();
      htChatRooms.put(sGroupName, ssNames);
    }
    return ssNames;
  }

  public GroupSet getExistingGroups(StringSet ssNames) {
    GroupSet gs = new GroupSet();
    for (int i = 0; i < ssNames.size(); i++) {
      // Names with no matching group are skipped.
      gs.addMultiNonNull(getGroup(ssNames.elementAt(i)));
    }
    return gs;
  }

  public void autoSetSubdepartments() {
    GroupSet gs = getDepartmentGroups();
    for (int i = 0; i < gs.size(); i++) {
      autoSetSubdepartments(gs.elementAt(i));
    }
  }

  /**
   * Marks each ordinary subgroup as type 2 and descends into it. Subgroups that are already
   * departments or subdepartments are neither changed nor descended into.
   */
  private void autoSetSubdepartments(Group gDeptOrSubdept) {
    Group gSub;
    GroupSet gsSub = gDeptOrSubdept.getSubgroups();
    for (int i = 0; i < gsSub.size(); i++) {
      gSub = gsSub.elementAt(i);
      if (gSub.isOrdinary()) {
        setGroupType(gSub.getName(), 2);
        autoSetSubdepartments(gSub);
      }
    }
  }

  private void addToNameHash(Group g) {
    // Groups with an empty name stay out of htName; createGroup always supplies a name before
    // indexing.
    if (!g.getGroupName().equals("")) {
      htName.put(g.getGroupName(), g);
    }
  }

  private void removeFromNameHash(Group g) {
    if (!g.getGroupName().equals("")) {
      htName.remove(g.getGroupName());
    }
  }

  private void addToExternalHash(Group g) {
    // Lowercased so lookups ignore case.
    addToHash(htExternal, Text.toLowerCase(g.getExtName()), g);
  }

  private void removeFromExternalHash(Group g) {
    removeFromHash(htExternal, Text.toLowerCase(g.getExtName()), g);
  }

  private void addToMemberHash(Group g) {
    addToMemberHash(g, g.getGroupInfo().msMembers.getMemberNames());
  }

  private void addToMemberHash(Group g, StringSet ssMembers) {
    for (int i = 0; i < ssMembers.size(); i++) {
      addToMemberHash(g, ssMembers.elementAt(i));
    }
  }

  private void addToMemberHash(Group g, String sMember) {
    addToHash(htMembers, sMember, g);
  }

  private void removeFromMemberHash(Group g) {
    removeFromMemberHash(g, g.getGroupInfo().msMembers.getMemberNames());
  }

  private void removeFromMemberHash(Group g, StringSet ssMembers) {
    for (int i = 0; i < ssMembers.size(); i++) {
      removeFromMemberHash(g, ssMembers.elementAt(i));
    }
  }

  private void removeFromMemberHash(Group g, String sMember) {
    removeFromHash(htMembers, sMember, g);
  }

  /**
   * Touches only the names that differ between the old and new member sets; g must still hold the
   * old info when this runs.
   */
  private void updateMemberHash(Group g, GroupInfo giNew) {
    StringSet ssOld = g.getGroupInfo().msMembers.getMemberNames();
    StringSet ssNew = giNew.msMembers.getMemberNames();
    removeFromMemberHash(g, ssOld.difference(ssNew));
    addToMemberHash(g, ssNew.difference(ssOld));
  }

  private void addToManagedHash(Group g) {
    addToHash(htManaged, g.getGroupInfo().pi.sManagerGroup, g);
  }

  private void addToDeviceManagedHash(Group g) {
    addToHash(htDeviceManaged, g.getGroupInfo().pi.sDeviceManagerGroup, g);
  }

  private void removeFromManagedHash(Group g) {
    removeFromHash(htManaged, g.getGroupInfo().pi.sManagerGroup, g);
  }

  private void removeFromDeviceManagedHash(Group g) {
    removeFromHash(htDeviceManaged, g.getGroupInfo().pi.sDeviceManagerGroup, g);
  }

  private void addToPhoneHash(Group g) {
    addToHash(htPhone, PhoneNumber.filterPhoneNo(g.getGroupInfo().p.sPhone), g);
  }

  private void removeFromPhoneHash(Group g) {
    removeFromHash(htPhone, PhoneNumber.filterPhoneNo(g.getGroupInfo().p.sPhone), g);
  }

  /**
   * A two-level index: site to a table of department name to Group.
   */
  private void addToDeptHash(Group g) {
    if (g.isDepartment()) {
      Hashtable htDept = (Hashtable) htDeptSites.get(g.getSiteName());
      if (htDept == null) {
        htDept = new Hashtable();
        htDeptSites.put(g.getSiteName(), htDept);
      }
      htDept.put(g.getName(), g);
    }
  }

  private void removeFromDeptHash(Group g) {
    if (g.isDepartment()) {
      Hashtable htDept = (Hashtable) htDeptSites.get(g.getSiteName());
      // A department being removed must have been indexed under its site. The site entry is
      // dropped once it has no departments left, so getCountDepartments reports 0 for it.
      Debug.assertx(htDept != null);
      htDept.remove(g.getName());
      if (htDept.size() == 0) {
        htDeptSites.remove(g.getSiteName());
      }
    }
  }

  /**
   * Rebuilt from refs of type 7 when the group is loaded, replacing any earlier set.
   */
  private void addToChatRooms(Group g) {
    Ref r;
    StringSet ssNames = new StringSet();
    RefSet rsRefs = s.getRefMan().getRefs(g.getName());
    for (int i = 0; i < rsRefs.size(); i++) {
      r = rsRefs.elementAt(i);
      if (r.getType() == 7) {
        ssNames.addMulti(r.getName());
      }
    }
    htChatRooms.put(g.getName(), ssNames);
  }

  private void removeFromChatRooms(Group g) {
    htChatRooms.remove(g.getName());
  }

  private void addToHash(Hashtable ht, String sKey, Group g) {
    // Empty keys are never indexed, so groups with no phone or no manager group are absent from
    // those tables.
    if (!sKey.equals("")) {
      GroupSet gs = (GroupSet) ht.get(sKey);
      if (gs == null) {
        ht.put(sKey, new GroupSet(g));
      } else {
        gs.addMulti(g);
      }
    }
  }

  /**
   * Sets that become empty are removed so no key lingers with an empty GroupSet.
   */
  private void removeFromHash(Hashtable ht, String sKey, Group g) {
    if (!sKey.equals("")) {
      GroupSet gs = (GroupSet) ht.get(sKey);
      if (gs != null) {
        gs.remove(g);
        if (gs.size() == 0) {
          ht.remove(sKey);
        }
      }
    }
  }
  
  /**
   * Writes per-department, total and per-site member counts to the log. The dpm counts may include
   * the same user more than once.
   */
  public void logDeptMemberCounts() {
    int cTotal = 0, cDept;
    GroupSet gsDepts = getDepartmentGroups();
    Group g;
    for (int i = 0; i < gsDepts.size(); i++) {
      g = gsDepts.elementAt(i);
      cDept = getCountDeptMembers(g);
      cTotal += cDept;
      Log.log("Dept member count (including dups) for dept " + g.getExtName()
          + " [" + g.getSite().getExtName() + "] = " + cDept);
    }
    Log.log("Total dept member count (including dups) = " + cTotal);
    SiteSet ssSites = s.getSiteMan().getSites();
    Site sit;
    for (int j = 0; j < ssSites.size(); j++) {
      sit = ssSites.elementAt(j);
      Log.log("Dept member count (including dups) for site "
          + sit.getExtName() + " = "
          + getCountDeptMembersForSite(sit.getName())
          + ".   No-dept count = " + getCountNoDeptMembersForSite(sit.getName()));
    }
  }
}
