/*
 * Represents a named group of users: it wraps a GroupInfo record holding profile, indirection,
 * forwarding and member data, and answers questions about names, prompts, membership, forwarding
 * and department calls by reading that record or asking the server's managers. Member names are
 * resolved to entities on each call, and getMembers and expand flatten nested groups recursively.
 * Because setGroupInfo swaps the record, later getters see the new values. A plurality index from
 * 0 to 3 ties prompt file names to spoken names. Department call data lives in a DeptCallMan
 * created with the group; load fills it, and getGroupData snapshots it.
 */
package server;

import java.util.Hashtable;

import util.Util;

/* Local Variables: */
/* c-basic-offset: 2 */
/* End: */

/*!!
//public
This class represents a group of users.
Its main attributes are a name and a phone numbers.
//endpublic
!!*/

public class Group extends Entity {

  /* Attributes */

  private GroupInfo gi;
  private DeptCallMan dcm;

  /* Construction */

  public Group(Server s, String sGroupName, GroupInfo gi) {
    
    super(2, s, sGroupName);

    this.gi = gi;
    // The department call manager is bound to this group at construction and is only filled when
    // load is called.
    dcm = new DeptCallMan(this);
  }

  public void load() {

    dcm.load();
  }

  public String getGroupName() {
     
    return sName;
  }
 
  public int getSerialNo() {
    // Profile fields are read through gi.p on each call, so they follow any record installed later
    // by setGroupInfo.
    return gi.p.iSerialNo;
  }

  public String getSiteName() {
    return gi.p.sSite;
  }

  public int getPartition() {
    // The partition is not stored here; GroupMan computes it from the current GroupInfo.
    return s.getGroupMan().getPartition(gi);
  }

  public GroupInfo getGroupInfo() {

    return gi;
  }

  public void setGroupInfo(GroupInfo gi) {
    this.gi = gi;
  }

  public String getExtName() {
     
    return gi.p.sExtName;
  }

  public String getQualDisplayName() {
    // Groups on a global site get no site suffix; otherwise the site's external name is appended.
    if (getSite().isGlobal()) {
      return Text.format("T.Group %1", getDisplayName());
    }
    else {
      return Text.format("T.Group %1 in %2", getDisplayName(), getSite().getExtName());
    }
  }

  public String getSpokenName() {
     
    return getExtName();
  }

  public StringSet getSpokenNames() {
     
    return gi.p.getSpokenNames();
  }

  public StringSet getSpokenNamesForDepartmentQual() {
     
    return gi.p.getSpokenNamesForDepartmentQual();
  }

  public String getMemberSpokenName() {
     
    // The fallback chain is sMembersSpoken, then sMemberSpoken, then the external name. For
    // example, if both spoken fields are empty, getMembersSpokenName returns getExtName().
    if (gi.p.sMemberSpoken.length() == 0) {
      return getSpokenName();
    }
    else {
      return gi.p.sMemberSpoken;
    }
  }

  public String getMembersSpokenName() {
     
    if (gi.p.sMembersSpoken.length() == 0) {
      return getMemberSpokenName();
    }
    else {
      return gi.p.sMembersSpoken;
    }
  }

  public boolean hasPluralForm() {

    // Only the plural field decides this, so a group with a singular member name but no plural
    // name has no plural form.
    return !gi.p.sMembersSpoken.equals("");
  }

  public String getAllMembersSpokenName() {
     

    // Without a plural form the "all" phrase uses the group's own spoken name instead of the
    // members name.
    if (!hasPluralForm()) {
      return Text.format("T.all %1", getSpokenName());
    }
    else {
      return Text.format("T.all %1", getMembersSpokenName());
    }
  }

  public StringSet getSpelledNames() {
     
    return gi.p.getSpelledNames();
  }

  public Prompt getNamePrompt(){
     
    return getNamePrompt(0);
  }

  public Prompt getNamePrompt(int iPlurality) {
     
    // The prompt name picks the recorded file, and the spoken name for the same plurality goes
    // with it.
    return new FilePrompt(getPromptName(iPlurality), getSpokenName(iPlurality));
  }

  public String getNamePromptText() {
     
    return getSpokenName(0);
  }

  public String getNamePromptFile(int iPlurality) {
     
    return getPromptFile(getPromptName(iPlurality));
  }

  public Prompt getGreetingPrompt(){
    
    return new FilePrompt(sName + "-Greeting");
  }

  public String getGreetingPromptFile(){
    
    return getPromptFile(sName + "-Greeting");
  }

  private String getPromptFile(String sRoot){
    // For example, group "sales" with plurality 1 resolves to the prompts directory plus
    // "/sales-member.wav".
    return s.getSystemInfo().getPromptsDir() + "/" + sRoot + ".wav";
  }

  public void getFileNames(StringSet ssFileNames){
    
    // All four plurality prompts, the greeting and the notes files are collected, whether or not
    // the files exist.
    ssFileNames.addMulti(getNamePromptFile(0));
    ssFileNames.addMulti(getNamePromptFile(1));
    ssFileNames.addMulti(getNamePromptFile(2));
    ssFileNames.addMulti(getNamePromptFile(3));
    ssFileNames.addMulti(getGreetingPromptFile());
    ssFileNames.addMulti(s.getNotesMan().getNotesFiles(this));
  }

  public String getPromptName(int iPlurality) {
     
    // The plurality codes are 0 for the name, 1 for member, 2 for members and 3 for all. Any other
    // value hits Debug.fail and yields null.
    switch(iPlurality) {
    case 0:
      return getGroupName();
    case 1:
      return getGroupName() + "-member";
    case 2:
      return getGroupName() + "-members";
    case 3:
      return getGroupName() + "-all";
    default:
      Debug.fail();
      return null;
    }
  }

  public String getSpokenName(int iPlurality) {
     
    switch(iPlurality) {
    case 0:
      return getSpokenName();
    case 1:
      return getMemberSpokenName();
    case 2:
      return getMembersSpokenName();
    case 3:
      return getAllMembersSpokenName();
    default:
      Debug.fail();
      return null;
    }
  }

  public Prompt getIdentPrompt() {
     
    return getIdentPrompt(0);
  }

  public Prompt getIdentPrompt(int iPlurality) {
     
    // Member and members forms are played bare, and every other plurality is wrapped in the
    // "P.group" carrier prompt.
    switch(iPlurality) {
      case 1:
      case 2:
      return getNamePrompt(iPlurality);
    default:                    //"the group A"
      return new FatPrompt("P.group,1", getNamePrompt(iPlurality));
    }
  }

  public String getIdentPromptText() {
     
    return Text.format("T.group %1",   getNamePromptText());
  }

  public EntitySet getImmediateMembers() {

    return Entity.getEntities(s, gi.msMembers.getMemberNames());
  }

  public EntitySet getMembers() {

    // The result starts as a copy of the immediate members. Nested members are added on top, so
    // subgroup entities appear alongside their own members.
    EntitySet es = getImmediateMembers(), esMembers = new EntitySet(es);

    for (int i = 0; i < es.size(); i++) {
      if (es.elementAt(i).isGroup()) {
        esMembers.add(((Group)es.elementAt(i)).getMembers());
      }
    }
    return esMembers;
  }

  public GroupSet getImmediateSubgroups() {
    GroupSet gs = new GroupSet();

    for (int i = 0; i < gi.msMembers.size(); i++) {
      String sName = gi.msMembers.elementAt(i).sName;

      // Only names that Entity.isGroupName accepts are looked up in GroupMan; user members are
      // skipped.
      if (Entity.isGroupName(sName)) {
        gs.addMulti(s.getGroupMan().getGroup(sName));
      }
    }
    return gs;
  }

  public GroupSet getSubgroups() {
    GroupSet gs = getImmediateSubgroups();

    // gs.size() is reread on each pass, so subgroups appended during the loop are also walked,
    // reaching every nesting level.
    for (int i = 0; i < gs.size(); i++) {
      gs.add(gs.elementAt(i).getImmediateSubgroups());
    }
    return gs;
  }

  public int getCountDeptMembers() {
    return s.getGroupMan().getCountDeptMembers(this);
  }

  public boolean hasImmediateMember(Entity e) {

    return gi.hasImmediateMember(e.getName());
  }

  public boolean hasMember(Entity e) {

    // The full recursive member set is rebuilt on every call.
    return getMembers().contains(e);
  }

  public boolean isOrdinary() {
    return gi.p.isOrdinary();
  }

  public boolean isDepartment() {
    return gi.p.isDepartment();
  }

  public boolean isSubdepartment() {
    return gi.p.isSubdepartment();
  }

  public GroupSet getManagedGroups() {
    return s.getGroupMan().getManagedGroups(getName());
  }

  public Group getManagerGroup() {
    String sManagerGroup = gi.pi.sManagerGroup;

    // An empty manager group name means there is none, so the method returns null instead of doing
    // a lookup.
    return sManagerGroup.equals("")? null : s.getGroupMan().getGroup(sManagerGroup);
  }

  public Group getDeviceManagerGroup() {
    String sDeviceManagerGroup = gi.pi.sDeviceManagerGroup;

    return sDeviceManagerGroup.equals("")? null : s.getGroupMan().getGroup(sDeviceManagerGroup);
  }

  public Group getMemberDomainGroup() {
    String sMemberDomainGroup = gi.pi.sMemberDomainGroup;

    return sMemberDomainGroup.equals("")? null : s.getGroupMan().getGroup(sMemberDomainGroup);
  }

  public StringSet getChatRoomNames() {
    return s.getGroupMan().getChatRoomNames(sName);
  }

  public boolean isEmpty(){

    // Emptiness is judged on expanded users, so a group holding only groups without users counts
    // as empty.
    return expand().isEmpty();
  }

  public boolean isEveryone(){

    return gi.p.sExtName.equals(GroupMan.getExtNameEveryone()) ||
           gi.p.sExtName.equals(GroupMan.getExtNameEveryoneEverywhere());
  }

  public UserSet expand() {
     
    UserSet us = new UserSet();
    EntitySet es = getMembers();
    // tracks users already added, so each user appears once
    Hashtable ht = new Hashtable(10000);
    for (int i = 0; i < es.size(); i++) {
      UserSet usE = es.elementAt(i).expand();

      for (int j = 0; j < usE.size(); j++) {
        User u = usE.elementAt(j);

        // Users are keyed by object in the table. The first occurrence is kept, so the order
        // follows the order of getMembers.
        if (ht.get(u) == null) {
          ht.put(u, u);
          us.addMulti(u);
        }
      }
    }
    return us;
  }

  public boolean isAvailable(Party pCaller, int iPriority, boolean bMessage, boolean bForwarding){
     

    // When forwarding is allowed, group-level forwarding makes the group available without
    // checking any member.
    if (bForwarding && isForwarding()) return true;

    for (int i = 0; i < gi.msMembers.size(); i++) {
      GroupInfo.Member m= gi.msMembers.elementAt(i);
      Entity e= Entity.getEntity(s, m.sName);

      // A user member who forwards this group's calls also counts as available, but only when
      // bForwarding is set.
      if (        bForwarding &&
          e.isUser() &&
          ((User)e).isForwardingGroupCalls(getName())
              ) return true;
      // Members are checked with forwarding off, and the first available one returns true. An
      // empty member list yields false.
      if (Entity.getEntity(s, m.sName).isAvailable(pCaller, iPriority, bMessage, false) ) return true;
    }
    return false;
  }

  public boolean isGreeting() {

    return Util.fileExists(getGreetingPromptFile());
  }

  public boolean isForwarding() {

    // Codes 0 and 3 are not counted as forwarding; code 3 is the pager case tested by
    // isForwardingToPager.
    switch (gi.fi.iForwarding) {
    case 0:
    case 3:
      return false;
    default:
      return true;
    }
  }

  public boolean isForwardingToPager(){
     
    return (gi.fi.iForwarding == 3);
  }

  public boolean isForwardingAlways() {
    // The "always" case requires iForwardWhen to be 1 in addition to forwarding.
    return isForwarding() && gi.fi.iForwardWhen == 1;
  }

  public boolean isForwardingToPagerAlways(){
     
    return isForwardingToPager() && (gi.fi.iForwardWhen == 1);
  }

  public boolean hasForwardingPermissions() {
    return true;
  }

  public boolean isPageable(){
     
    // Paging needs both a pager number and the pager forwarding code 3.
    return (!gi.p.sPager.equals("")) && (isForwardingToPager());
  }

  public boolean isNoCall() {

    return gi.p.bNoCall;
  }

  public String getPagerPhone() {
     
    return gi.p.sPager;
  }

  public boolean isAutoRemove() {
    return gi.p.isAutoRemove();
  }

  public boolean isOffSiteCalls() {
    return gi.p.isOffSiteCalls();
  }

  public boolean isOffSiteBroadcasts() {
    return gi.p.isOffSiteBroadcasts();
  }

  public UserSet getDepartmentMembers() {
     
    UserSet us = new UserSet();
    getDepartmentMembers(us);
    return us;
  }

  private void getDepartmentMembers(UserSet us) {
     
    EntitySet es = getImmediateMembers();

    for(int i = 0; i < es.size(); i++) {
      Entity e = es.elementAt(i);

      // Users are added directly. Nested groups are followed only when they are subdepartments,
      // and other groups are skipped.
      if(e.isUser()) us.addMulti((User)e);
      else if(e.isGroup() && ((Group)e).isSubdepartment()) ((Group)e).getDepartmentMembers(us);
    }
  }

  public int getCountDepartmentMembers() {
    int cMembers = 0;
    GroupInfo.MemberSet ms = gi.msMembers;
    GroupMan gm = s.getGroupMan();

    for(int i = 0; i < ms.size(); i++) {
      String sName = ms.elementAt(i).sName;

      // Counting works on names without resolving users. For example, two user members plus a
      // subdepartment with three users gives 2 + 3 = 5, while a non-subdepartment group adds 0.
      if (Entity.isUserName(sName)) {
        cMembers += 1;
      }
      else {
        Group g = gm.getGroup(sName);

        if (g.isSubdepartment()) cMembers += g.getCountDepartmentMembers();
      }
    }
    return cMembers;
  }

  public String getForwardingName(){
    // A forwarding name is returned only for code 2, and a phone number only for code 1; any other
    // code gives null.
    if( gi.fi.iForwarding == 2)
      return gi.fi.sForwardingName;
    return null;
  }

  public PhoneNumber getForwardingNo(Party pCaller){

    if(gi.fi.iForwarding == 1)
      return PhoneNumber.create(getSite(), null, gi.fi.sForwardingNo, getForwardingPIN());
    return null;
  }

  public String getPIN() {

    return gi.p.sPIN;
  }
  public String getForwardingPIN(){

    // An empty group PIN falls back to the PIN of the site's PBX.
    if(getPIN().equals("")) {

      return getSite().getPBXSite().getPIN();
    }
    else {

      return getPIN();
    }
  }

  public String getCostCenter(){

    return gi.p.sCostCenter;
  }

  public EntityData getEntityData() {

    return getGroupData();
  }

  public GroupData getGroupData() {

    // The snapshot combines the name, the current record and the department call info held by dcm.
    return new GroupData(sName, gi, dcm.getDeptCallInfoSet());
  }

  public UserSet getConnectedMembers() {

    EntitySet es = getImmediateMembers();
    UserSet us = new UserSet();

    for(int i = 0; i < es.size(); i++) {

      Entity e = es.elementAt(i);

      // Only immediate user members are checked, so users reachable only through subgroups are
      // left out.
      if(e.isUser() && ((User)e).isConnected()) us.addMulti((User)e);
    }
    return us;
  }

  public UserSet getConnectedUsersWithOwnedDevices(){
    DeviceSet ds = s.getDeviceMan().getDevicesOwnedByGroup(getName());
    UserSet us = new UserSet();

    for(int i = 0; i < ds.size(); i++){

      User u = ds.elementAt(i).getLoggedInUser();
      // Devices with no logged-in user, or whose user is not connected, are skipped.
      if(u == null || !u.isConnected()) continue;

      us.addMulti(u);
    }

    return us;
  }

  public DeptCallMan getDeptCallMan(){

    return dcm;
  }

  public void addDeptCallInfo(StringSet ssNames) {

    dcm.addDeptCallInfo(ssNames);
  }

  public void clearDeptCallInfo() {

    dcm.clearDeptCallInfo();
  }

  public FreqDeptInfoSet getFreqDeptInfoSet(){
    // By default only the group's own site is searched.
    return getFreqDeptInfoSet(new StringSet(getSiteName()));
  }

  public FreqDeptInfoSet getFreqDeptInfoSet(StringSet ssSites){

    return DeptCallMan.getFreqDeptInfoSet(new GroupSet(this), ssSites);
  }

  public void updateFreqDeptInfoSet(FreqDeptInfoSet fdis) {

    dcm.updateFreqDeptInfoSet(fdis);
  }

  public String toString(){

    return getExtName();
  }

}
