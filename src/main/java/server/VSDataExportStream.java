/*
 * Writes export data into an XVSet, turning internal entity names into qualified external names,
 * times into the locale's date format and an empty device status into the unregistered status
 * string.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VSDataExportStream extends VSDataOutputStream {

	private Server s;

	public VSDataExportStream(Server s) {
		super(new XVSet());
		this.s = s;
	}

	public void writeEntityName(String sKey, String sName) {
		writeQualExtName(sKey, sName);
	}

	public void writeEntityNames(String sKey, StringSet ssNames) {
		writeQualExtNames(sKey, ssNames);
	}

	/**
	 * A time of 0 is written as an empty string, which readDate in the import stream reads back as
	 * 0.
	 */
	public void writeDate(String sKey, long iTime) {
		if (iTime == 0) {
			write(sKey, "");
		} else {
			SimpleDateFormat df = new
				SimpleDateFormat(s.getLocaleMan().getDateFormat());
			String sFormat = df.format(new Date(iTime));
			write(sKey, sFormat);
		}
	}

	public void writeDeviceStatus(String sKey, String sDeviceStatus) {
		if (sDeviceStatus.equals("")) {
			sDeviceStatus = SystemInfo.DeviceInfo.
				getUnregisteredStatusString();
		}
		write(sKey, sDeviceStatus);
	}

	private void writeQualExtName(String sKey, String sName) {
		write(sKey, getQualExtName(sName));
	}

	/**
	 * Names that do not resolve become empty and addMultiNonEmpty leaves them out.
	 */
	private void writeQualExtNames(String sKey, StringSet ssNames) {
		StringSet ss = new StringSet();
		for (int i = 0; i < ssNames.size(); i++) {
			ss.addMultiNonEmpty(getQualExtName(ssNames.elementAt(i)));
		}
		write(sKey, ss);
	}

	/**
	 * Empty or unknown names give "" instead of an error.
	 */
	private String getQualExtName(String sName) {
		if (sName.equals("")) {
			return "";
		}
		Entity e = getEntity(sName);
		if (e == null) {
			return "";
		}
		return e.getQualExtName();
	}

	private Entity getEntity(String sName) {
		return Entity.getEntity(s, sName);
	}
}
