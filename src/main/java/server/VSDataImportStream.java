/*
 * Reads import data from a VSet, reversing the export stream's conversions: qualified external
 * names are resolved to internal entity names for a given subtype, dates are parsed in the locale
 * format, and the unregistered status string becomes empty. Bad values are reported through error
 * with the key, and the try-chain readers rely on it throwing DLException to try the next kind of
 * entity.
 */
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VSDataImportStream extends VSDataInputStream {
	private Server s;

	public VSDataImportStream(Server s, VSet vs) {
		super(vs);
		this.s = s;
	}

	/**
	 * Each name reader differs only in the subtype code it passes to readEntityName or
	 * readEntityNames.
	 */
	public String readOrdinaryUserName(String sKey, String sDefault,
		boolean bRequired) throws DLException {
		return readEntityName(sKey, sDefault, bRequired, 0);
	}

	public StringSet readOrdinaryUserNames(String sKey, StringSet ssDefault) throws
		DLException {
		return readEntityNames(sKey, ssDefault, 0);
	}

	public String readAddressName(String sKey, String sDefault,
		boolean bRequired) throws DLException {
		return readEntityName(sKey, sDefault, bRequired, 1);
	}

	public String readGroupName(String sKey, String sDefault,
		boolean bRequired) throws DLException {
		return readEntityName(sKey, sDefault, bRequired, 3);
	}

	public StringSet readGroupNames(String sKey, StringSet ssDefault) throws
		DLException {
		return readEntityNames(sKey, ssDefault, 3);
	}

	/**
	 * Names are resolved with the group subtype, then each group must be a department.
	 */
	public StringSet readDepartmentNames(String sKey, StringSet ssDefault) throws
		DLException {
		StringSet ssDepts = readEntityNames(sKey, ssDefault, 3);
		// will throw exception if not a department
		for (int i = 0; i < ssDepts.size(); i++) {
			Group g = s.getGroupMan().getGroup(ssDepts.elementAt(i));
			if (!g.isDepartment()) {
				error(sKey, Text.format(
					"T.%1 is not the name of a department",
					g.getExtName()));
			}
		}
		return ssDepts;
	}

	public String readLocationName(String sKey, String sDefault,
		boolean bRequired) throws DLException {
		return readEntityName(sKey, sDefault, bRequired, 4);
	}

	public String readDeviceName(String sKey, String sDefault,
		boolean bRequired) throws DLException {
		return readEntityName(sKey, sDefault, bRequired, 6);
	}

	public String readSiteName(String sKey, String sDefault,
		boolean bRequired) throws DLException {
		return readEntityName(sKey, sDefault, bRequired, 5);
	}

	/**
	 * Tries an ordinary user first, then a group; if both fail the error message quotes the raw
	 * value read for the key.
	 */
	public String readMemberName(String sKey, String sDefault,
		boolean bRequired) throws DLException {
		try {
			return readOrdinaryUserName(sKey, sDefault, bRequired);
		} catch (DLException e) {
			try {
				return readGroupName(sKey, sDefault, bRequired);
			} catch (DLException dle) {
				error(sKey, Text.format(
					"T.%1 is not the name of a valid group member",
					read(sKey, sDefault, bRequired)));
				return null; // should never get here
			}
		}
	}

	/**
	 * Tries user, group, then address; the first that resolves wins.
	 */
	public String readForwardingName(String sKey, String sDefault,
		boolean bRequired) throws DLException {
		try {
			return readOrdinaryUserName(sKey, sDefault, bRequired);
		} catch (DLException e) {
			try {
				return readGroupName(sKey, sDefault, bRequired);
			} catch (DLException e1) {
				try {
					return readAddressName(sKey, sDefault, bRequired);
				} catch (DLException e2) {
					error(sKey, Text.format(
						"T.%1 is not the name of a valid forwarding target",
						read(sKey, sDefault, bRequired)));
					return null; // should never get here
				}
			}
		}
	}

	/**
	 * The default is turned into its qualified external name so it has the same form as values in
	 * the input; an empty value returns "" without a lookup.
	 */
	private String readEntityName(String sKey, String sDefault,
		boolean bRequired, int iSubtype) throws DLException {
		String sQualExtName = read(sKey, getQualExtName(sDefault), bRequired);
		if (sQualExtName.equals("")) {
			return "";
		} else {
			Entity e = Entity.getEntityWithQualExtName(s, iSubtype,
				sQualExtName);
			if (e == null) {
				error(sKey, Text.format("T.%1 is not the name of a %2",
					sQualExtName, Entity.getSubtypeName(iSubtype)));
			}
			return e.getName();
		}
	}

	/**
	 * Upper limit in milliseconds since the epoch; readDate rejects later dates.
	 */
	private static final long msMaxDate = 253402243200000L;

	/**
	 * An absent key gives iDefault and an empty value gives 0, matching the export stream. The
	 * parsed date is formatted again and must equal the input, since lenient parsing would turn a
	 * day of 32 into a day of the next month.
	 */
	public long readDate(String sKey, long iDefault) throws DLException {
		SimpleDateFormat df = new
			SimpleDateFormat(s.getLocaleMan().getDateFormat());
		String sDate = read(sKey, (String)null);
		if (sDate == null) {
			return iDefault;
		}
		if (sDate.equals("")) {
			return 0;
		}
		Date d;
		try {
			d = df.parse(sDate);
			if (!df.format(d).equals(sDate) || d.getTime() > msMaxDate) {
				error(sKey, Text.format(
					"T.Date %1 is invalid or is not of the form %2",
					sDate, s.getLocaleMan().getDateFormat()));
			}
		} catch (ParseException e) {
			error(sKey, e.getMessage());
			return 0;//never executed but required by compiler
		}
		return d.getTime();
	}

	/**
	 * Compared without case, so any spelling of the unregistered string is stored as empty.
	 */
	public String readDeviceStatus(String sKey, String sDefault) throws DLException {
		String s = read(sKey, sDefault);
		if (s.equalsIgnoreCase(SystemInfo.DeviceInfo.
			getUnregisteredStatusString())) {
			s = "";
		}
		return s;
	}

	/**
	 * Empty entries are skipped; each other entry must resolve for the subtype.
	 */
	private StringSet readEntityNames(String sKey, StringSet ssDefault,
		int iSubtype) throws DLException {
		StringSet ssQualExtNames = read(sKey, getQualExtNames(ssDefault));
		StringSet ssNames = new StringSet();
		for (int i = 0; i < ssQualExtNames.size(); i++) {
			String sQualExtName = ssQualExtNames.elementAt(i);
			if (!sQualExtName.equals("")) {
				Entity e = Entity.getEntityWithQualExtName(s, iSubtype,
					sQualExtName);
				if (e == null) {
					error(sKey, Text.format("T.%1 is not the name of a %2",
						sQualExtName, Entity.getSubtypeName(iSubtype)));
				}
				ssNames.addMulti(e.getName());
			}
		}
		return ssNames;
	}

	/**
	 * Internal name to qualified external name, used only to build defaults; "" maps to "".
	 */
	private String getQualExtName(String sName) {
		if (sName.equals("")) {
			return "";
		}
		return Entity.getEntity(s, sName).getQualExtName();
	}

	private StringSet getQualExtNames(StringSet ssNames) {
		StringSet ss = new StringSet();
		for (int i = 0; i < ssNames.size(); i++) {
			ss.addMulti(getQualExtName(ssNames.elementAt(i)));
		}
		return ss;
	}
}
