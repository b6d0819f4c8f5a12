/*
 * Holds a site's configuration as a Profile (names, cost center, time zone, panic group and chime
 * flag) plus a TelephonyInfo, and moves it to and from two stream formats. The binary form writes
 * the profile fields and then the telephony info with no keys, so the readers must consume them in
 * exactly that order. The keyed VSDataInputStream form reads each value by name against a supplied
 * default. Copies go through each part's own copy method, and merge hands three versions to a
 * private merger.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SiteInfo {
	/*
	 * PUBLIC METHODS
	 */

	public SiteInfo() {
		this(new Profile(), new TelephonyInfo());
	}

	public SiteInfo(ServerConfig sc) {
		this(new Profile(), new TelephonyInfo(sc));
	}

	public SiteInfo(Profile p, TelephonyInfo ti) {
		this.p = p;
		this.ti = ti;
	}

	/**
	 * Only the three given names are set; cost center, time zone and panic group are empty and the
	 * chime flag is false.
	 */
	public SiteInfo(String sExtName, String sDescription, String sSpoken) {
		this(new Profile(sExtName, sDescription, sSpoken, "", "", "", false), new TelephonyInfo());
	}

	/**
	 * Copies both parts through their own copy methods instead of sharing them, so assigning to
	 * the copy's profile fields does not change si.
	 */
	public SiteInfo(SiteInfo si) {
		p = si.p.copy();
		ti = si.ti.copy();
	}

	public SiteInfo copy() {
		return new SiteInfo(this);
	}

	/**
	 * A site counts as null when its profile has an empty external name; the telephony part is not
	 * consulted.
	 */
	public boolean isNull() {
		return p.isNull();
	}

	public void write(DataOutputStream s) throws IOException {
		p.write(s);
		ti.write(s);
	}

	public static SiteInfo read(DataInputStream s) throws IOException {
		Profile p = Profile.read(s);
		TelephonyInfo ti = TelephonyInfo.read(s);
		return new SiteInfo(p, ti);
	}

	/**
	 * Wraps the fields in a set under sKey; the matching reader is read(s, sKey, siDefault).
	 */
	public void write(VSDataOutputStream s, String sKey) {
		s.writeSet(sKey);
		write(s);
		s.endWriteSet();
	}

	public void write(VSDataOutputStream s) {
		p.write(s);
		ti.write(s, "Telephony Info");
	}

	public static SiteInfo read(VSDataInputStream s, String sKey,
			SiteInfo siDefault) throws DLException {
		// When no set exists under sKey, a copy of the default is returned so the caller cannot
		// alter siDefault through the result; endReadSet is only called after readSet succeeded.
		if (s.readSet(sKey) == false)
			return siDefault.copy();
		SiteInfo si = read(s, siDefault);
		s.endReadSet();
		return si;
	}

	public static SiteInfo read(VSDataInputStream s, SiteInfo siDefault)
			throws DLException {
		Profile p = Profile.read(s, siDefault.p);
		TelephonyInfo ti = TelephonyInfo.read(s, "Telephony Info", siDefault.ti);
		return new SiteInfo(p, ti);
	}

	// Reads only the telephony info; the profile is left empty.
	public static SiteInfo readDefault(VSDataInputStream s, String sKey,
			SiteInfo siDefault) throws DLException {
		// Unlike read, a missing key returns siDefault itself rather than a copy.
		if (s.readSet(sKey) == false)
			return siDefault;
		SiteInfo si = new SiteInfo(new Profile(), TelephonyInfo.read(s,
				"Telephony Info", siDefault.ti));
		s.endReadSet();
		return si;
	}

	public static class Profile {
		public String sExtName;
		public String sDescription;
		public String sSpoken;
		public String sCostCenter;
		public String sTimeZone;
		public String sPanicGroup; // points at group name, not an ext name
		public boolean bInhibitPanicChime;

		public Profile() {
			this.sExtName = "";
			this.sDescription = "";
			this.sSpoken = "";
			this.sCostCenter = "";
			this.sTimeZone = "";
			this.sPanicGroup = "";
			this.bInhibitPanicChime = false;
		}

		public Profile(String sExtName, String sDescription, String sSpoken,
				String sCostCenter, String sTimeZone, String sPanicGroup,
				boolean bInhibitPanicChime) {
			this.sExtName = sExtName;
			this.sDescription = sDescription;
			this.sSpoken = sSpoken;
			this.sCostCenter = sCostCenter;
			this.sTimeZone = sTimeZone;
			this.sPanicGroup = sPanicGroup;
			this.bInhibitPanicChime = bInhibitPanicChime;
		}

		public Profile(Profile p) {
			this.sExtName = p.sExtName;
			this.sDescription = p.sDescription;
			this.sSpoken = p.sSpoken;
			this.sCostCenter = p.sCostCenter;
			this.sTimeZone = p.sTimeZone;
			this.sPanicGroup = p.sPanicGroup;
			this.bInhibitPanicChime = p.bInhibitPanicChime;
		}

		public Profile copy() {
			return new Profile(this);
		}

		public boolean isNull() {
			return sExtName.equals("");
		}

		/**
		 * Collects the spoken name and the external name, skipping empty ones; a profile with an
		 * empty spoken name yields only its external name.
		 */
		public StringSet getSpokenNames() {
			StringSet ss = new StringSet();
			if (sSpoken.length() > 0)
				ss.add(sSpoken);
			if (sExtName.length() > 0)
				ss.add(sExtName); // so it can be found via speech
			return ss;
		}

		public StringSet getSpelledNames() {
			StringSet ss = new StringSet();
			if (sExtName.length() > 0)
				ss.add(sExtName);
			return ss;
		}

		/**
		 * Field order here must match Profile.read(DataInputStream) exactly, since the binary form
		 * carries no keys.
		 */
		public void write(DataOutputStream s) throws IOException {
			s.writeUTF(sExtName);
			s.writeUTF(sDescription);
			s.writeUTF(sSpoken);
			s.writeUTF(sCostCenter);
			s.writeUTF(sTimeZone);
			s.writeUTF(sPanicGroup);
			s.writeBoolean(bInhibitPanicChime);
		}

		public static Profile read(DataInputStream s) throws IOException {
			String sExtName = s.readUTF();
			String sDescription = s.readUTF();
			String sSpoken = s.readUTF();
			String sCostCenter = s.readUTF();
			String sTimeZone = s.readUTF();
			String sPanicGroup = s.readUTF();
			boolean bInhibitPanicChime = s.readBoolean();
			return new Profile(sExtName, sDescription, sSpoken, sCostCenter,
					sTimeZone, sPanicGroup, bInhibitPanicChime);
		}

		public void write(VSDataOutputStream s) {
			s.write("Name", sExtName);
			s.write("Spoken Name", sSpoken);
			s.write("Description", sDescription);
			s.write("Cost Center", sCostCenter);
			s.write("Time Zone", sTimeZone);
			s.writeEntityName("Panic Group", sPanicGroup);
			s.write("Inhibit Panic Chime", bInhibitPanicChime);
		}

		/**
		 * Each field is read by key with the matching field of pDefault passed as its default.
		 */
		public static Profile read(VSDataInputStream s, Profile pDefault)
				throws DLException {
			String sExtName = s.readName("Name", pDefault.sExtName, true);
			String sSpoken = s.readName("Spoken Name", pDefault.sSpoken, false);
			String sDescription = s.readDescription("Description",
					pDefault.sDescription);
			String sCostCenter = s.read("Cost Center", pDefault.sCostCenter);
			String sTimeZone = s.read("Time Zone", pDefault.sTimeZone);
			String sPanicGroup = s.readGroupName("Panic Group",
					pDefault.sPanicGroup, false);
			boolean bInhibitPanicChime = s.read("Inhibit Panic Chime",
					pDefault.bInhibitPanicChime);
			return new Profile(sExtName, sDescription, sSpoken, sCostCenter,
					sTimeZone, sPanicGroup, bInhibitPanicChime);
		}
	}

	/**
	 * Passes this, siOld and siBase, in that order, to a fresh Merger; the merge logic itself
	 * lives in ThreeWayMerger.
	 */
	public void merge(SiteInfo siOld, SiteInfo siBase) {
		new Merger().merge(this, siOld, siBase);
	}

	/*
	 * INTERNAL METHODS
	 */

	private static class Merger extends ThreeWayMerger {
		/**
		 * Empty list of bit-vector field names handed to the base merger.
		 */
		static String[] sBitVectors = {};

		public Merger() {
			super(sBitVectors);
		}

		/**
		 * Adds the two telephony set classes AccessCodeInfoSet and TollInfoSet to whatever the
		 * base class already reports as atomic.
		 */
		public boolean isAtomic(Class c) {
			if (super.isAtomic(c))
				return true;
			if (c == TelephonyInfo.AccessCodeInfoSet.class || c == TelephonyInfo.TollInfoSet.class)
				return true;
			return false;
		}
	}

	public Profile p;
	public TelephonyInfo ti;

	/**
	 * Shared empty instance; its profile name is empty, so isNull returns true for it.
	 */
	public static SiteInfo siNull = new SiteInfo();
}
