package server;

import util.Util;

/**
 * Device entity.
 */
public class Device extends Entity {
	private DeviceInfo di;
	private int iLabelHash;
/**
 * Constructor.
 */
public Device(Server s, String sName, DeviceInfo di) {
	super(5, s, sName);
	this.di = di;
	// The hash is derived from the label at this point. setDeviceInfo recomputes it, so replace
	// the info through that method to keep the two consistent.
	iLabelHash = Util.getStringHash(di.p.sLabel);
}
/**
 * @return the name of the entity.
 */
public String getDeviceName() {
	return sName;
}
/**
 * @return the site name of the entity.
 */
public String getSiteName() {
	return di.p.sSite;
}
/**
 * @return the ext name of the entity.
 */
public String getExtName() {
	return di.getExtName();
}
/**
 * @return the display name.
 */
public String getDisplayName() {
	return di.getDisplayName();
}
/**
 * @return the qualified display name.
 */
public String getQualDisplayName() {
	// Devices on the global site omit the site name. Others append the site's ext name.
	return getSite().isGlobal() ? Text.format("T.Device %1", getDisplayName()) : Text.format("T.Device %1 in %2", getDisplayName(), getSite().getExtName());
}
/**
 * @return the MAC address.
 */
public MACAddr getMACAddr() {
	return di.p.ma;
}
/**
 * @return the serial number.
 */
public String getSerialNo() {
	return di.p.sSerialNo;
}
/**
 * @return the label.
 */
public String getLabel() {
	return di.p.sLabel;
}
/**
 * @return the label hash.
 */
public int getLabelHash() {
	return iLabelHash;
}
/**
 * @return the status.
 */
public String getStatus() {
	return di.p.sStatus;
}
/**
 * @return the name of the group that owns the device.
 */
public String getOwnerGroupName() {
	return di.p.sGroup;
}
/**
 * @return the tracking time.
 */
public long getTrackingTime() {
	return di.p.iTrackingTime;
}
/**
 * @return the notes.
 */
public String getNotes() {
	return di.p.sNotes;
}
/**
 * @return the spoken name of the entity.
 */
public String getSpokenName() {
	return getExtName();
}
/**
 * @return multiple spoken names. 
 */
public StringSet getSpokenNames() {
	// A device has exactly one spoken name, its ext name.
	return new StringSet(getSpokenName());
}
/**
 * @return the device info.
 */
public DeviceInfo getDeviceInfo() {
	return di;
}
/**
 * Set the device info and label hash.
 */
public void setDeviceInfo(DeviceInfo di) {
	this.di = di;
	iLabelHash = Util.getStringHash(di.p.sLabel);
}
/**
 * @return a tts prompt.
 */
public Prompt getNamePrompt() {
	return new TTSPrompt(getExtName());
}
/**
 * Get the file names for proper spoken names and return in the string set.
 * @param ssFileNames out for the file names (without ".wav" or ".prc").
 */
public void getFileNames(StringSet ssFileNames) {
}
/**
 * @return the entity data.
 */
public EntityData getEntityData() {
	return getDeviceData();
}
/**
 * @return the device entity data.
 */
public DeviceData getDeviceData() {
	// A new DeviceData is built from the current info on every call.
	return new DeviceData(sName, di);
}
/**
 * @return the user associated with the device if there is one.
 */
public User getLoggedInUser() {
	// Looked up by MAC address on each call, not cached.
	return s.getUserMan().getUserWithMACAddr(getMACAddr());
}
/**
 * @return a string representation.
 */
public String toString() {
	return getExtName();
}
}
