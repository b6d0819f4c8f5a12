package vai;

import server.NameInfo;
import server.NameInfoSet;
import server.StringSet;
import server.Text;

/**
 * Represents a <code>Site</code> entity.
 *
 * <P>The following table lists the property names and descriptions
 * for all <code>Site</code> functions:
 * <TABLE BORDER="0" COLS="2" WIDTH="100%" >
 *  <TH WIDTH="30%">Name
 *  <TH WIDTH="70%">Description
 *
 *  <TR><TD>Name<TD>Site name
 *  <TR><TD>Spoken Name<TD>Spoken name
 *  <TR><TD>Description<TD>Description
 *  <TR><TD>Cost Center<TD>Cost Center
 *  <TR><TD>Time Zone<TD>Time zone
 *  <TR><TD>Panic Group<TD>Group called on a panic
 *  <TR><TD>Inhibit Panic Chime<TD>Inhibit panic chime setting
 *  <TR><TD>Telephony Info<TD>Telephony settings: the same keys as
 *  "Default Site.Telephony Info" in the system properties
 * </TABLE>
 */

public class Site extends Entity {


private static final String[] saProfileKeys = {

  "Name",
  "Spoken Name",
  "Description",
  "Cost Center",
  "Time Zone",
  "Panic Group",
  "Inhibit Panic Chime"
};

// The telephony keys are those of the system's default site
private static final String sDefaultSite = "Default Site.";

private static final String[] saKeys = makeKeys(VAI.getPropertyKeys());

private static final String[] saKeysForUpdate = makeKeys(VAI.getPropertyKeysForUpdate());

private static final StringSet ssKeys = new StringSet(saKeys);

private static final StringSet ssKeysForUpdate = new StringSet(saKeysForUpdate);


Site (VAI vai, NameInfo ni) {

  super(vai, ni);
}


/**
 * Gets <code>Site</code> with the specified internal name.
 *
 * @param vai             VAI object.
 * @param sInternalName    Internal name of the <code>Site</code>.
 * @return the Site corresponding to sInternalName.
 * @exception VAIException Error retrieving <code>Site</code>.
 */

public static Site getSiteWithInternalName(VAI vai, String sInternalName) throws VAIException {

  return (Site)getEntityWithInternalName(vai, sInternalName, tySite);
}


/**
 * Gets <code>Site</code> with the specified name.
 *
 * @param vai             VAI object.
 * @param sSiteName        Name of the <code>Site</code>.
 * @return the Site corresponding to sSiteName.
 * @exception VAIException No such <code>Site</code>, or error retrieving it.
 */

public static Site getSiteWithName(VAI vai, String sSiteName) throws VAIException {

  NameInfoSet nis = vai.getSiteNameInfo();

  for (int i = 0; i < nis.size(); ++i)
    if (Text.equalsIgnoreCase(nis.elementAt(i).getExtName(), sSiteName))
      return new Site(vai, nis.elementAt(i));

  VAI.error(19);
  return null;
}


/**
 * Creates a <code>Site</code>.
 *
 * @param vai             VAI object.
 * @param ps                new entitys's properties.
 * @return the newly created site.
 * @exception VAIException Error creating <code>Site</code>.
 */

public static Site create(VAI vai, KeyedPropertySet ps) throws VAIException {

  ps.checkKeys(ssKeys);
  return (Site)vai.createEntity(1, ps.getKVSet());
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
 * Gets an array of property keys for getting <code>Sites</code>.
 *
 */

public static String[] getPropertyKeys() {

  return saKeys;
}


/**
 * Gets an array of property keys for updating <code>Sites</code>.
 *
 */

public static String[] getPropertyKeysForUpdate() {

  return saKeysForUpdate;
}


/**
 * Gets a string representation of the <code>Site</code>.
 *
 * @return the name.
 */

public String toString() {

  return getName();
}


StringSet getPropertyKeySet() {

  return ssKeys;
}


StringSet getPropertyKeySetForUpdate() {

  return ssKeysForUpdate;
}


private static String[] makeKeys(String[] saSystemKeys) {

  StringSet ss = new StringSet(saProfileKeys);

  for (int i = 0; i < saSystemKeys.length; ++i)
    if (saSystemKeys[i].startsWith(sDefaultSite))
      ss.addMulti(saSystemKeys[i].substring(sDefaultSite.length()));

  return ss.toArray();
}


} // class Site
