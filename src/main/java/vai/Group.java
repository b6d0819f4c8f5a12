package vai;

import server.NameInfo;
import server.NameInfoSet;
import server.StringSet;

/**
 * Represents a <code>Group</code> entity.
 *
 * <P>The following table lists the property names and descriptions
 * for all <code>Group</code> functions:
 * <TABLE BORDER="0" COLS="2" WIDTH="100%" >
 *  <TH WIDTH="30%">Name
 *  <TH WIDTH="70%">Description
 *
 *  <TR><TD>Group Type<TD>Group type
 *  <TR><TD>Name<TD>Group name
 *  <TR><TD>Spoken Name<TD>Spoken name
 *  <TR><TD>Spoken Member Name<TD>Spoken member name
 *  <TR><TD>Spoken Members Name<TD>Spoken members name
 *  <TR><TD>Phone<TD>Phone number
 *  <TR><TD>Pager<TD>Pager number
 *  <TR><TD>Scheduling Type<TD>Which scheduling type to use
 *  <TR><TD>PIN<TD>PIN setting
 *  <TR><TD>Cost Center<TD>Cost Center
 *  <TR><TD>Auto Remove<TD>Auto remove setting
 *  <TR><TD>Off Site Calls<TD>Are calls off-site allowed?
 *  <TR><TD>Off Site Broadcasts<TD>Are off-site broadcasts allowed?
 *  <TR><TD>No Call<TD>No call setting
 *  <TR><TD>Site<TD>Site group is in
 *  <TR><TD>Forwarding<TD>Number(s) to use for forwarding
 *  <TR><TD>Forwarding Number<TD>Forwarding number
 *  <TR><TD>Forwarding Name<TD>Forwarding name
 *  <TR><TD>Forwarding When<TD>When to forward
 *  <TR><TD>Manager Group<TD>Name of group that manages the group
 *  <TR><TD>Member Domain Group<TD>Name of group to limit group membership to
 *  <TR><TD>Device Manager Group<TD>Name of group to limit group device management domain to
 *  <TR><TD>Permissions<TD>Permissions to grant group
 *  <TR><TD>AntiPermissions<TD>Permissions to revoke from group
 * </TABLE>
 *
 * <P>The format of the keys for the set and get Permissions and AntiPermissions
 * functions are <i>strKey</i>.<i>strSubkey</i>.  If the permission does not have
 * a subkey, then only <i>strKey</i> is needed.
 *
 * <P>The keys and subkeys that can be used for the Permissions and
 * AntiPermissions functions are those returned by {@link #getPropertyKeys()}.
 */

public class Group extends Entity {


/**
 * Permission keys use the form key.subkey; a plain "Permissions" or "AntiPermissions" has no
 * subkey. The same array is returned for both get and update.
 */
private static final String[] saKeys = {

  "Group Type",
  "Name",
  "Spoken Name",
  "Spoken Member Name",
  "Spoken Members Name",
  "Phone",
  "Pager",
  "Scheduling Type",
  "PIN",
  "Cost Center",
  "Auto Remove",
  "Off Site Calls",
  "Off Site Broadcasts",
  "No Call",
  "Site",
  "Forwarding",
  "Forwarding Number",
  "Forwarding Name",
  "Forwarding When",
  "Manager Group",
  "Member Domain Group",
  "Device Manager Group",
  "Permissions",
  "Permissions.Perform System Administration",
  "Permissions.Record Name Prompts for Another User",
  "Permissions.Log In as Another User",
  "Permissions.Call Internal Numbers",
  "Permissions.Call Toll-Free Numbers",
  "Permissions.Call Toll Numbers",
  "Permissions.Forward Calls to Badges",
  "Permissions.Forward Calls to Internal Numbers",
  "Permissions.Forward Calls to Toll-Free Numbers",
  "Permissions.Forward Calls to Toll Numbers",
  "Permissions.Initiate Broadcasts",
  "Permissions.Initiate Broadcasts to Everyone",
  "Permissions.Initiate Urgent Broadcasts",
  "Permissions.Place Urgent Calls",
  "Permissions.Call Users at Other Sites",
  "Permissions.Join Conference",
  "Permissions.Send Messages To Everyone",
  "Permissions.Have Toll-Free Pager Number",
  "Permissions.Have Toll Pager Number",
  "Permissions.Require Authentication to Log In",
  "Permissions.Require Authentication to Play Messages",
  "Permissions.Record your Voiceprint",
  "Permissions.Erase your Voiceprint",
  "Permissions.Erase Voiceprint of Another User",
  "Permissions.Locate Users or Group Members",
  "Permissions.Have VIP Status",
  "Permissions.Block and Accept Calls",
  "Permissions.Record Utterances",
  "Permissions.Monitor Users from Administration Console",
  "Permissions.Add/Edit/Delete Users",
  "Permissions.Add/Edit/Delete Temporary Users",
  "Permissions.Edit Users",
  "Permissions.Add/Edit/Delete Address Book Entries",
  "Permissions.Access Genie from Phone Using Caller ID",
  "Permissions.Perform System Device Management",
  "AntiPermissions",
  "AntiPermissions.Perform System Administration",
  "AntiPermissions.Record Name Prompts for Another User",
  "AntiPermissions.Log In as Another User",
  "AntiPermissions.Call Internal Numbers",
  "AntiPermissions.Call Toll-Free Numbers",
  "AntiPermissions.Call Toll Numbers",
  "AntiPermissions.Forward Calls to Badges",
  "AntiPermissions.Forward Calls to Internal Numbers",
  "AntiPermissions.Forward Calls to Toll-Free Numbers",
  "AntiPermissions.Forward Calls to Toll Numbers",
  "AntiPermissions.Initiate Broadcasts",
  "AntiPermissions.Initiate Broadcasts to Everyone",
  "AntiPermissions.Initiate Urgent Broadcasts",
  "AntiPermissions.Place Urgent Calls",
  "AntiPermissions.Call Users at Other Sites",
  "AntiPermissions.Join Conference",
  "AntiPermissions.Send Messages To Everyone",
  "AntiPermissions.Have Toll-Free Pager Number",
  "AntiPermissions.Have Toll Pager Number",
  "AntiPermissions.Require Authentication to Log In",
  "AntiPermissions.Require Authentication to Play Messages",
  "AntiPermissions.Record your Voiceprint",
  "AntiPermissions.Erase your Voiceprint",
  "AntiPermissions.Erase Voiceprint of Another User",
  "AntiPermissions.Locate Users or Group Members",
  "AntiPermissions.Have VIP Status",
  "AntiPermissions.Block and Accept Calls",
  "AntiPermissions.Record Utterances",
  "AntiPermissions.Monitor Users from Administration Console",
  "AntiPermissions.Add/Edit/Delete Users",
  "AntiPermissions.Add/Edit/Delete Temporary Users",
  "AntiPermissions.Edit Users",
  "AntiPermissions.Add/Edit/Delete Address Book Entries",
  "AntiPermissions.Access Genie from Phone Using Caller ID",
  "AntiPermissions.Perform System Device Management"
};

/**
 * create checks incoming keys against this set, and getProperties filters by it.
 */
private static final StringSet ssKeys = new StringSet(saKeys);


/**
 * Package-private: groups come from lookups and GroupSet.elementAt.
 */
Group (VAI vai, NameInfo ni) {

  super(vai, ni);
}


/**
 * Gets all <code>Groups</code>.
 *
 * @param vai             VAI object.
 * @return the Groups.
 * @exception VAIException Error retrieving <code>Groups</code>.
 */

public static GroupSet getGroups(VAI vai) throws VAIException {

  // The empty string selects the default site.
  return getGroups(vai, "");
}


/**
 * Gets all <code>Groups</code> for a <code>Site</code>.
 *
 * @param vai             VAI object.
 * @param sSiteName        Name of a Site, as a String.  To use the default site in your logical
 *                        organization, specify an empty String.
 * @return the Groups corresponding to sSiteName.
 * @exception VAIException Error retrieving <code>Groups</code>.
 */

public static GroupSet getGroups(VAI vai, String sSiteName) throws VAIException {

  // The lookup result is passed through copy() before it is wrapped.
  return new GroupSet(vai, vai.getGroupNameInfo(sSiteName).copy());
}


/**
 * Gets <code>Group</code> with the specified internal name.
 *
 * @param vai             VAI object.
 * @param sInternalName    Internal name of the <code>Group</code>.
 * @return the Group corresponding to sInternalName.
 * @exception VAIException Error retrieving <code>Group</code>.
 */

public static Group getGroupWithInternalName(VAI vai, String sInternalName) throws VAIException {

  // A name whose subtype is not tyGroup is rejected with error 28.
  return (Group)getEntityWithInternalName(vai, sInternalName, tyGroup);
}


/**
 * Gets <code>Groups</code> with the specified name.
 *
 * @param vai             VAI object.
 * @param sGroupName        Name of <code>Groups</code>.
 * @return the Groups corresponding to sGroupName.
 * @exception VAIException Error retrieving <code>Groups</code>.
 */

public static GroupSet getGroupsWithName(
  VAI vai,
  String sGroupName) throws VAIException {

  // This searches only the default site.
  NameInfoSet nis = vai.getGroupNameInfo("");
  NameInfoSet nisMatching = nis.findMatches(sGroupName);
  // The matches are wrapped directly, without the copy() that getGroups applies.
  return new GroupSet(vai, nisMatching);
}


/**
 * Gets <code>Group</code> with the specified name and site.
 *
 * @param vai             VAI object.
 * @param sGroupName        Name of <code>Group</code>.
 * @param sSiteName        Name of a Site, as a String.  To use the default site in your logical
 *                        organization, specify an empty String.
 * @return the Group corresponding to sGroupName and sSiteName.
 * @exception VAIException Error retrieving <code>Group</code>.
 */

public static Group getGroupWithName(
  VAI vai,
  String sGroupName,
  String sSiteName) throws VAIException {

  NameInfoSet nis = vai.getGroupNameInfo(sSiteName);
  int i = nis.findFirstMatch(sGroupName);
  // Only the first match is returned, built directly from its NameInfo without a server lookup. No
  // match gives null.
  return i != -1 ? new Group(vai, nis.elementAt(i)) : null;
}


/**
 * Gets the <code>Groups</code> that a user with a particular
 * internal name manages.
 *
 * @param vai             VAI object.
 * @param u               <code>User</code> with the internal name.
 * @return the Groups.
 * @exception VAIException Error retrieving <code>Groups</code>.
 */

public static GroupSet getGroupsWithManager(
  VAI vai,
  User u) throws VAIException {

  // The user is passed by internal name. A null result is rejected with error 28.
  return getGroups(vai, vai.getGroupsWithManager(u.getInternalName()));
}


/**
 * Gets all <code>Groups</code> that are departments.
 *
 * @param vai             VAI object.
 * @return the Groups.
 * @exception VAIException Error retrieving <code>Groups</code>.
 */

public static GroupSet getDepartments(VAI vai) throws VAIException {

  return getGroups(vai, vai.getDepartments());
}


/**
 * Creates a <code>Group</code>.
 * @param vai             VAI object.
 * @param ps                new entitys's properties.
 * @return the newly created group.
 *
 * @exception VAIException Error creating <code>Group</code>.
 */

public static Group create(VAI vai, KeyedPropertySet ps) throws VAIException {

  ps.checkKeys(ssKeys);
  // The properties are checked against ssKeys before creation, so unknown keys abort it.
  return (Group)vai.createEntity(2, ps.getKVSet());
}


/**
 * Gets the name.
 *
 * @return the name.
 */

public String getName() {

  return ni.getExtName();
}


/**
 * Gets groups this group is in.
 *
 * @return the Groups.
 * @exception VAIException Error retrieving <code>Groups</code>.
 */

public GroupSet getContainingGroups(VAI vai, boolean bImmediate) throws VAIException {

  // This uses the vai argument, not this group's own vai field. A false bImmediate includes
  // indirect containers as well.
  return getGroups(vai, vai.getGroupsWithMember(getInternalName(), bImmediate));
}


/**
 * Gets group's members.
 *
 * @param bImmediate     if false, get transitive closure of group.
 * @return the entities.
 * @exception VAIException Error retrieving <code>Entities</code>.
 */

public EntitySet getMembers(boolean bImmediate) throws VAIException {

  // Members may be of any entity type, so no subtype check is applied.
  return getEntities(vai, vai.getMembers(getInternalName(), bImmediate));
}


/**
 * Gets subgroups.
 *
 * @param bImmediate     if false, get transitive closure of group.
 * @return the subgroups.
 * @exception VAIException Error retrieving <code>Groups</code>.
 */

public GroupSet getSubgroups(boolean bImmediate) throws VAIException {

  // Each subgroup goes through getGroupWithInternalName, so a non-group name fails the call with
  // error 28.
  return getGroups(vai, vai.getSubgroups(getInternalName(), bImmediate));
}


/**
 * Updates members.
 *
 * @param eaMembers      members.
 * @exception VAIException Error updating entity.
 */

public void updateMembers(Entity[] eaMembers) throws VAIException {

  StringSet ssMembers = new StringSet();

  // Members are sent by internal name. An empty array sends an empty set, and a null element
  // throws NullPointerException.
  for (int i = 0; i < eaMembers.length; ++i)
    ssMembers.addMulti(eaMembers[i].getInternalName());

  vai.updateMembers(getInternalName(), ssMembers);
}


/**
 * Gets the member internal names.
 *
 * @param bImmediate      if true get immediate members only.
 * @return the members.
 * @exception VAIException Error getting members.
 */

public String[] getMemberInternalNames(boolean bImmediate) throws VAIException {

  // Returns the names without building Entity objects.
  return vai.getMembers(getInternalName(), bImmediate).toArray();
}


/**
 * Adds member.
 *
 * @param e      member.
 * @exception VAIException Error adding member.
 */

public void addMember(Entity e) throws VAIException {

  // Both the group and the member are passed by internal name.
  vai.addMember(getInternalName(), e.getInternalName());
}


/**
 * Removes member.
 *
 * @param e      member.
 * @exception VAIException Error removing member.
 */

public void removeMember(Entity e) throws VAIException {

  vai.removeMember(getInternalName(), e.getInternalName());
}


/**
 * Gets conference group's users [only applicable for conference groups].
 *
 * @return the users of this conference group.
 * @exception VAIException Error retrieving <code>Users</code>.
 */

public UserSet getConferenceGroupUsers() throws VAIException {

  // Conference membership is read through the chat room calls, not through getMembers.
  return User.getUsers(vai, vai.getChatRoomUsers(getInternalName()));
}


/**
 * Sets conference group's users [only applicable for conference groups].
 *
 * @param us      The new set of users for this conference group.
 * @exception VAIException Error updating <code>Users</code>.
 */

public void setConferenceGroupUsers(UserSet us) throws VAIException {

  // Sends the internal names of all users in us.
  vai.updateChatRoomUsers(getInternalName(), us.getInternalNames());
}


/**
 * Gets an array of property keys for getting <code>Groups</code>.
 *
 */

public static String[] getPropertyKeys() {

  return saKeys;
}


/**
 * Gets an array of property keys for updating <code>Groups</code>.
 *
 */

public static String[] getPropertyKeysForUpdate() {

  // This returns the same array instance as getPropertyKeys.
  return saKeys;
}


/**
 * Gets a string representation of the <code>Group</code>.
 *
 * @return the name.
 */

public String toString() {

  return getName();
}


/**
 * Overrides the Entity default, which fails.
 */
StringSet getPropertyKeySet() {

  return ssKeys;
}


/**
 * A null set is rejected. Every name must have the group subtype, or the call fails with error 28.
 */
static GroupSet getGroups(VAI vai, StringSet ssGroups) throws VAIException {

  if (ssGroups == null)
    VAI.error(28);

  GroupSet gs = new GroupSet(vai);

  for (int i = 0; i < ssGroups.size(); ++i)
    gs.add(getGroupWithInternalName(vai, ssGroups.elementAt(i)));

  return gs;
}


} // class Group
