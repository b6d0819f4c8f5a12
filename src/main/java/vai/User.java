package vai;

import server.NameInfo;
import server.NameInfoSet;
import server.StringSet;
import server.UserData;

/**
 * Represents a <code>User</code> entity.
 *
 * <P>The following table lists the property names and descriptions
 * for all <code>User</code> functions:
 * <TABLE BORDER="0" COLS="2" WIDTH="100%" >
 *  <TH WIDTH="30%">Name
 *  <TH WIDTH="70%">Description
 *
 *  <TR><TD>User ID<TD>Login name
 *  <TR><TD>Password<TD>Password
 *  <TR><TD>Phone Password<TD>Password for access from a phone
 *  <TR><TD>Last Name<TD>Last name
 *  <TR><TD>First Name<TD>First name
 *  <TR><TD>Alt Spoken Names<TD>Alternate spoken names
 *  <TR><TD>Ident Phrase<TD>Identifying phrase
 *  <TR><TD>Email Address<TD>Email address
 *  <TR><TD>Desk Phone<TD>Desk phone number
 *  <TR><TD>Cell Phone<TD>Cell phone number
 *  <TR><TD>Home Phone<TD>Home phone number
 *  <TR><TD>Pager Phone<TD>Pager number
 *  <TR><TD>Conference Group<TD>Conference group
 *  <TR><TD>Employee ID<TD>Employee ID
 *  <TR><TD>Cost Center<TD>Cost Center
 *  <TR><TD>PIN<TD>PIN setting
 *  <TR><TD>Site<TD>Site user is in
 *  <TR><TD>Expire Time<TD>Expiry time of a temporary user
 *  <TR><TD>Vocera Phone<TD>Vocera phone number
 *  <TR><TD>MAC Address<TD>MAC address of the user's badge
 *  <TR><TD>Departments<TD>Departments the user belongs to
 *  <TR><TD>Verbal Call Announcement ... Timestamp Played Text Messages<TD>Badge options
 *  <TR><TD>Ring Tone<TD>Ring tone
 *  <TR><TD>Genie Persona<TD>Genie persona
 *  <TR><TD>Forwarding<TD>Number(s) to use for forwarding
 *  <TR><TD>Forwarding Number<TD>Forwarding number
 *  <TR><TD>Forwarding Name<TD>Forwarding name
 *  <TR><TD>Forwarding When<TD>When to forward
 * </TABLE>
 */

public class User extends Entity {


private static final String[] saKeys = {

  "User ID",
  "Password",
  "Phone Password",
  "Last Name",
  "First Name",
  "Alt Spoken Names",
  "Alt Spoken Names.*",
  "Ident Phrase",
  "Email Address",
  "Desk Phone",
  "Cell Phone",
  "Home Phone",
  "Pager Phone",
  "Conference Group",
  "Employee ID",
  "Cost Center",
  "PIN",
  "Site",
  "Expire Time",
  "Vocera Phone",
  "MAC Address",
  "Departments",
  "Departments.*",
  "Verbal Call Announcement",
  "Verbal Genie Greeting",
  "Tonal Genie Greeting",
  "Auto Answer",
  "Auto Who Called",
  "Out Of Range Alert",
  "Low Battery Alert",
  "Auto Logout",
  "AP Tour",
  "Lost Badge Finder",
  "VMessage Alert",
  "TMessage Alert",
  "Disable Alerts In DND",
  "Simple Menus",
  "Play Older Messages First",
  "Timestamp Played Messages",
  "Fast Call Setup",
  "VMessage Reminder",
  "TMessage Reminder",
  "DND Reminder",
  "Enable Pages",
  "Announce Through Speaker",
  "Press Button To Accept Call",
  "Announce Group Calls",
  "Block Voice Messages",
  "Enable Genie Access From Phone",
  "Timestamp Played Text Messages",
  "Ring Tone",
  "Genie Persona",
  "Forwarding",
  "Forwarding Number",
  "Forwarding Name",
  "Forwarding When"
};

private static final StringSet ssKeys = new StringSet(saKeys);


User (VAI vai, NameInfo ni) {

  super(vai, ni);
}


/**
 * Gets all <code>Users</code>.
 *
 * @param vai             VAI object.
 * @return the Users.
 * @exception VAIException Error retrieving <code>Users</code>.
 */

public static UserSet getUsers(VAI vai) throws VAIException {

  return getUsers(vai, "");
}


/**
 * Gets all <code>Users</code> for a <code>Site</code>.
 *
 * @param vai             VAI object.
 * @param sSiteName        Name of a Site, as a String.  To use the default site in your logical
 *                        organization, specify an empty String.
 * @return the Users corresponding to sSiteName.
 * @exception VAIException Error retrieving <code>Users</code>.
 */

public static UserSet getUsers(VAI vai, String sSiteName) throws VAIException {

  return new UserSet(vai, vai.getOrdinaryUserNameInfo(sSiteName).copy());
}


/**
 * Gets <code>User</code> with the specified internal name.
 *
 * @param vai             VAI object.
 * @param sInternalName    Internal name of the <code>User</code>.
 * @return the User corresponding to sInternalName.
 * @exception VAIException Error retrieving <code>User</code>.
 */

public static User getUserWithInternalName(VAI vai, String sInternalName) throws VAIException {

  return (User)getEntityWithInternalName(vai, sInternalName, tyUser);
}


/**
 * Gets <code>Users</code> with the specified name.
 *
 * @param vai             VAI object.
 * @param sName            Name of <code>Users</code>, as "Last, First" or the start of it.
 * @return the Users corresponding to sName.
 * @exception VAIException Error retrieving <code>Users</code>.
 */

public static UserSet getUsersWithName(VAI vai, String sName) throws VAIException {

  NameInfoSet nis = vai.getOrdinaryUserNameInfo("");
  NameInfoSet nisMatching = nis.findMatches(sName);
  return new UserSet(vai, nisMatching);
}


/**
 * Gets <code>User</code> with the specified login name.
 *
 * @param vai             VAI object.
 * @param sLoginName       Login name of the <code>User</code>.
 * @return the User, or null if there is none.
 * @exception VAIException Error retrieving <code>User</code>.
 */

public static User getUserWithLoginName(VAI vai, String sLoginName) throws VAIException {

  UserData ud = vai.getUserDataForLoginName(sLoginName);
  return ud == null ? null : getUserWithInternalName(vai, ud.getName());
}


/**
 * Gets <code>User</code> logged in on the badge with the specified MAC address.
 *
 * @param vai             VAI object.
 * @param sMACAddr         MAC address of the badge.
 * @return the User, or null if there is none.
 * @exception VAIException Error retrieving <code>User</code>.
 */

public static User getUserWithMACAddr(VAI vai, String sMACAddr) throws VAIException {

  UserData ud = vai.getUserDataForMACAddr(sMACAddr);
  return ud == null ? null : getUserWithInternalName(vai, ud.getName());
}


/**
 * Creates a <code>User</code>.
 *
 * @param vai             VAI object.
 * @param ps                new entitys's properties.
 * @return the newly created user.
 * @exception VAIException Error creating <code>User</code>.
 */

public static User create(VAI vai, KeyedPropertySet ps) throws VAIException {

  KeyedPropertySet psCopy = ps.copy();
  psCopy.checkKeys(ssKeys);
  psCopy.putString("User Type", "Ordinary User");
  return (User)vai.createEntity(3, psCopy.getKVSet());
}


/**
 * Gets the login name.
 *
 * @return the login name.
 */

public String getLoginName() {

  return ((NameInfo.UserNameInfo)ni).getLoginName();
}


/**
 * Gets the first name.
 *
 * @return the first name.
 */

public String getFirstName() {

  return ((NameInfo.UserNameInfo)ni).getFirstName();
}


/**
 * Gets the last name.
 *
 * @return the last name.
 */

public String getLastName() {

  return ((NameInfo.UserNameInfo)ni).getLastName();
}


/**
 * Gets an array of property keys for getting <code>Users</code>.
 *
 */

public static String[] getPropertyKeys() {

  return saKeys;
}


/**
 * Gets an array of property keys for updating <code>Users</code>.
 *
 */

public static String[] getPropertyKeysForUpdate() {

  return saKeys;
}


/**
 * Gets a string representation of the <code>User</code>.
 *
 * @return the first and last name.
 */

public String toString() {

  return getFirstName() + " " + getLastName();
}


StringSet getPropertyKeySet() {

  return ssKeys;
}


static UserSet getUsers(VAI vai, StringSet ssUsers) throws VAIException {

  if (ssUsers == null)
    VAI.error(28);

  UserSet us = new UserSet(vai);

  for (int i = 0; i < ssUsers.size(); ++i)
    us.add(getUserWithInternalName(vai, ssUsers.elementAt(i)));

  return us;
}


} // class User
