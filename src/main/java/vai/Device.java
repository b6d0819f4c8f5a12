package vai;

import server.DeviceInfo;
import server.MACAddr;
import server.NameInfo;
import server.NameInfoSet;
import server.StringSet;

/**
 * Represents a <code>Device</code> entity.
 *
 * <P>The following table lists the property names and descriptions
 * for all <code>Device</code> functions:
 * <TABLE BORDER COLS="2" WIDTH="100%" >
 *  <TH WIDTH="30%">Name
 *  <TH WIDTH="70%">Description
 *
 *  <TR><TD>MAC Address<TD>MAC address of device
 *  <TR><TD>Serial No<TD>Serial no of device
 *  <TR><TD>Label<TD>Label
 *  <TR><TD>Status<TD>Status of device
 *  <TR><TD>Tracking Time<TD>Tracking time
 *  <TR><TD>Owning Group<TD>Group device belongs to
 *  <TR><TD>Notes<TD>Notes
 *  <TR><TD>Site<TD>Site name
 *  <TR><TD>Shared<TD>Is device shared
 * </TABLE>
 */

public class Device extends Entity {


/**
 * Device type: unknown.
 */

public static final int dtUnknown    = 0;


/**
 * Device type: B1000A.
 */

public static final int dtB1000A     = 2;


/**
 * Device type: B2000.
 */

public static final int dtB2000      = 3;


/**
 * One array serves as both the get keys and the update keys, and the public getters hand it out
 * directly. Callers must not write into it.
 */
private static final String[] saKeys = {

  "MAC Address",
  "Serial No",
  "Label",
  "Status",
  "Tracking Time",
  "Owning Group",
  "Notes",
  "Site",
  "Shared"
};

/**
 * Built once from saKeys. create checks incoming keys against it, and getProperties filters by it,
 * so a key added to saKeys becomes both accepted and returned.
 */
private static final StringSet ssKeys = new StringSet(saKeys);


/**
 * The NameInfo must be a NameInfo.DeviceNameInfo, because getDeviceType and getSerialNo cast it
 * without checking.
 */
Device (VAI vai, NameInfo ni) {

  super(vai, ni);
}


/**
 * Gets <code>Sets</code> of all <code>Devices</code>.
 *
 * @param vai             VAI object.
 * @exception VAIException Error retrieving <code>Devices</code>.
 */

public static DeviceSet getDevices(VAI vai) throws VAIException {

  // The empty string selects the default site of the logical organization.
  return getDevices(vai, "");
}


/**
 * Gets <code>Sets</code> of all <code>Devices</code> for a <code>Site</code>.
 *
 * @param vai             VAI object.
 * @param sSiteName        Name of a Site, as a String.  To use the default site in your logical
 *                           organization, specify an empty String.
 * @exception VAIException Error retrieving <code>Devices</code>.
 */

public static DeviceSet getDevices(VAI vai, String sSiteName) throws VAIException {

  // The set from getDeviceNameInfo is passed through copy() before it is wrapped. DeviceSet.add
  // inserts into whatever set it wraps.
  return new DeviceSet(vai, vai.getDeviceNameInfo(sSiteName).copy());
}


/**
 * Gets <code>Device</code> with the specified internal name.
 *
 * @param vai             VAI object.
 * @param sInternalName    Internal name of the <code>Device</code>.
 * @return the Device corresponding to sInternalName.
 * @exception VAIException Error retrieving <code>Device</code>.
 */

public static Device getDeviceWithInternalName(VAI vai, String sInternalName) throws VAIException {

  // A name whose subtype is not tyDevice is rejected with error 28 before any lookup is made.
  return (Device)getEntityWithInternalName(vai, sInternalName, tyDevice);
}


/**
 * Gets <code>Device</code> with the specified MAC Addr.
 *
 * @param vai             VAI object.
 * @param sMACAddr   MAC address.
 * @return the Device corresponding to sMACAddr.
 * @exception VAIException Error retrieving <code>Device</code>.
 */

public static Device getDeviceWithMACAddr(VAI vai, String sMACAddr) throws VAIException {

  // This searches only the default site, whatever site the device belongs to.
  NameInfoSet nis = vai.getDeviceNameInfo("");
  int i = nis.findFirstMatch(sMACAddr);
  // No match gives null, not an error. The match is fetched without the tyDevice check that
  // getDeviceWithInternalName applies.
  return i == -1 ? null : (Device)vai.getEntityWithInternalName(nis.elementAt(i).getName());
}

/**
 * Gets <code>Device</code> with the specified serial no.
 *
 * @param vai             VAI object.
 * @param sSerialNo    Serial no of the <code>Device</code>.
 * @return the Device corresponding to sSerialNo.
 * @exception VAIException Error retrieving <code>Device</code>.
 */

public static Device getDeviceWithSerialNo(VAI vai, String sSerialNo) throws VAIException {

  // If several devices share the serial number, only the first one in set order is returned. If
  // none do, the result is null.
  DeviceSet ds = getDevices(vai, vai.getDevicesWithSerialNo(sSerialNo));
  return ds.size() > 0 ? ds.elementAt(0) : null;
}


/**
 * Gets all <code>Devices</code> with the specified label.
 *
 * @param vai             VAI object.
 * @param sLabel        Name of the label for <code>Devices</code>.
 * @return the Devices corresponding to sLabel.
 * @exception VAIException Error retrieving <code>Device</code>.
 */

public static DeviceSet getDevicesWithLabel(VAI vai, String sLabel) throws VAIException {

  // A label with no devices gives an empty set. A null result from the lookup is rejected with
  // error 28.
  return getDevices(vai, vai.getDevicesWithLabel(sLabel));
}


/**
 * Gets all <code>Devices</code> with the specified owner.
 *
 * @param vai             VAI object.
 * @param gOwner        Owner of the <code>Devices</code>.
 * @return the Devices corresponding to gOwner.
 * @exception VAIException Error retrieving <code>Device</code>.
 */

public static DeviceSet getDevicesWithOwner(VAI vai, Group gOwner) throws VAIException {

  // The owner is passed by internal name, and the search runs in the default site.
  return getDevices(vai, vai.getDevicesWithOwner(gOwner.getInternalName(), ""));
}


/**
 * Gets all <code>Devices</code> with the specified owner.
 *
 * @param vai             VAI object.
 * @param gOwner        Owner of the <code>Devices</code>.
 * @param sSiteName        Name of a Site, as a String.  To use the default site in your logical
 *                        organization, specify an empty String.
 * @return the Devices corresponding to gOwner.
 * @exception VAIException Error retrieving <code>Device</code>.
 */

public static DeviceSet getDevicesWithOwner(
  VAI vai,
  Group gOwner,
  String sSiteName) throws VAIException {

  return getDevices(vai, vai.getDevicesWithOwner(gOwner.getInternalName(), sSiteName));
}


/**
 * Creates a <code>Device</code>.
 *
 * @param vai             VAI object.
 * @param ps                new entitys's properties.
 * @return the newly created device.
 * @exception VAIException Error creating <code>Device</code>.
 */

public static Device create(VAI vai, KeyedPropertySet ps) throws VAIException {

  // Keys are checked before anything is sent, so an unlisted key fails the whole create.
  ps.checkKeys(ssKeys);
  return (Device)vai.createEntity(5, ps.getKVSet());
}


/**
 * Add Device Status Choice
 *
 * @param vai           VAI object.
 * @param sStatus         A device status
 * @param sDescription    A brief description of the device status
 * @exception VAIException Error.
 */

public static void addStatusChoice(VAI vai, String sStatus, String sDescription) throws VAIException {

  vai.addDeviceStatusChoice(sStatus, sDescription);
}


/**
 * Remove Device Status Choice
 *
 * @param vai           VAI object.
 * @param sStatus       Device status to be removed
 * @param sReplace      Status to map to for devices that are currently in sStatus state after its deletion
 * @exception VAIException Error.
 */

public static void removeStatusChoice(VAI vai, String sStatus, String sReplace) throws VAIException {

  vai.removeDeviceStatusChoice(sStatus, sReplace);
}


/**
 * Rename Device Status Choice
 *
 * @param vai           VAI object.
 * @param sStatusOld    Device status to be renamed
 * @param sStatusNew    New device status name
 * @param sDescriptionNew    New description of the device status
 * @exception VAIException Error.
 */

public static void renameStatusChoice(VAI vai, String sStatusOld, String sStatusNew, String sDescriptionNew) throws VAIException {

  vai.renameDeviceStatusChoice(sStatusOld, sStatusNew, sDescriptionNew);
}


/**
 * Gets the name.
 *
 * @return the name.
 */

public String getName() {

  // This is the external name, not getInternalName. toString and set listings show it.
  return ni.getExtName();
}


/**
 * Gets the device type.
 *
 * @return the device type.
 * @see #getDeviceType(int iType)
 */

public int getDeviceType() {

  // The cast holds only for device NameInfo objects; any other kind throws ClassCastException.
  return ((NameInfo.DeviceNameInfo)ni).getDeviceType();
}


/**
 * Gets the device type description.
 *
 * @return the device type description.
 */

public static String getDeviceType(int iType) {

  // Takes a type code such as dtB1000A. It does not depend on any device instance.
  return DeviceInfo.Profile.getDeviceTypeString(iType);
}


/**
 * Gets the serial number.
 *
 * @return the serial number.
 */

public String getSerialNo() {

  return((NameInfo.DeviceNameInfo)ni).getSerialNo();
}


/**
 * Gets the color string from the serial number.
 * @param sSerialNo serial number.
 * @return the color
 * @exception VAIException invalid serial number.
 */

public String getColorFromSerialNo(String sSerialNo) throws VAIException {

  // This works on the argument, not on this device's own serial number. An invalid serial number
  // raises error 28 before any color lookup.
  if (!DeviceInfo.isValidSerialNo(sSerialNo))
    VAI.error(28);
  return DeviceInfo.getColorString(sSerialNo);
}


/**
 * Gets an array of property keys for getting <code>Devices</code>.
 *
 */

public static String[] getPropertyKeys() {

  // This returns the same array instance as getPropertyKeysForUpdate.
  return saKeys;
}


/**
 * Gets an array of property keys for updating <code>Devices</code>.
 *
 */

public static String[] getPropertyKeysForUpdate() {

  return saKeys;
}

/**
 * Uploads event logs for a specified badge.
 *
 * @param vai             VAI object.
 * @param sMACAddr   String containing MAC address of badge.
 * @exception VAIException Error uploading event logs.
 */

public static void uploadBadgeLogs(VAI vai, String sMACAddr) throws VAIException {

  // A string that fromHexString cannot parse comes back null and is rejected with error 28 before
  // any upload.
  MACAddr ma = MACAddr.fromHexString(sMACAddr);
  if (ma == null)
    VAI.error(28);
  vai.uploadBadgeLogs(ma);
}


/**
 * Gets a string representation of the <code>Device</code>.
 *
 * @return the name.
 */

public String toString() {

  return getName();
}


/**
 * Overrides the Entity default, which fails. getProperties filters by this set, and update checks
 * against it.
 */
StringSet getPropertyKeySet() {

  return ssKeys;
}


/**
 * A null set is rejected. Every name goes through getDeviceWithInternalName, so one name of
 * another subtype fails the whole call with error 28.
 */
static DeviceSet getDevices(VAI vai, StringSet ssDevices) throws VAIException {

  if (ssDevices == null)
    VAI.error(28);

  DeviceSet ds = new DeviceSet(vai);

  for (int i = 0; i < ssDevices.size(); ++i)
    ds.add(getDeviceWithInternalName(vai, ssDevices.elementAt(i)));

  return ds;
}


} // class Device
