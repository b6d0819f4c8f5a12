/*
 * Holds one group's record as four parts: profile, member list, forwarding settings and permission
 * bit masks. Copying goes part by part through each part's copy(), so a copied group shares no
 * mutable part with its source. Each part has two serial forms: a binary DataOutputStream layout
 * and a keyed VSDataOutputStream layout, and each read method has to consume fields in exactly the
 * order its matching write produced them. Member checks can recurse into member groups through the
 * Server's group manager. A nested three-way merger combines two edited versions of a group
 * against their common base, with its own rule for member lists.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

// Group information: profile, members, forwarding and permissions.
public class GroupInfo {
	public Profile p;					// user-supplied profile information
	public MemberSet msMembers;			// user-supplied members
	public ForwardingInfo fi;			// forwarding information
	public PermissionsInfo pi;			// permissions information
	/**
	 * One instance shared by every caller; it comes from the default constructor, so its empty
	 * profile name makes isNull() true. Its fields are public and mutable.
	 */
	public static GroupInfo giNull = new GroupInfo();

	/**
	 * Gives an empty profile (so isNull() is true), no members, forwarding code foNone and both
	 * permission masks at 0.
	 */
	public GroupInfo() {
		this(new Profile(), new MemberSet(), new ForwardingInfo(), new PermissionsInfo());
	}

	public GroupInfo(Profile p) {
		this(p, new MemberSet());
	}

	/**
	 * Forwarding and permissions start at their defaults: foNone, unanswered, and zero masks.
	 */
	public GroupInfo(Profile p, MemberSet msMembers) {
		this(p, msMembers, new ForwardingInfo(), new PermissionsInfo());
	}

	/**
	 * Stores the four references as given, without copying, so the caller and this group share
	 * those objects.
	 */
	public GroupInfo(Profile p, MemberSet msMembers, ForwardingInfo fi, PermissionsInfo pi) {
		this.p = p;
		this.msMembers = msMembers;
		this.fi = fi;
		this.pi = pi;
	}

	/**
	 * Deep copy: each part is rebuilt through its own copy(). MemberSet's copy also copies every
	 * Member, so changing a timestamp on the copy leaves the source unchanged.
	 */
	public GroupInfo(GroupInfo gi) {
		this(gi.p.copy(), gi.msMembers.copy(), gi.fi.copy(), gi.pi.copy());
	}

	public GroupInfo copy() {
		return new GroupInfo(this);
	}

	/**
	 * Null-ness depends only on the profile's external name being empty; members, forwarding and
	 * permissions are not consulted.
	 */
	public boolean isNull() {
		return p.isNull();
	}

	/**
	 * Updates only the first member whose name matches. An unknown name is ignored without any
	 * error.
	 */
	public void setTimeStamp(String sName, long iTimeStamp) {
		Member m = msMembers.find(sName);
		if (m != null)
			m.iTimeStamp = iTimeStamp;
	}

	/**
	 * Checks direct entries only, unlike hasMember, which also searches nested groups.
	 */
	public boolean hasImmediateMember(String sName) {
		return msMembers.find(sName) != null;
	}

	/**
	 * The find check makes this method add a given name at most once, even though addMulti itself
	 * allows duplicates. New members start with timestamp 0.
	 */
	public void addMember(String sName) {
		if (msMembers.find(sName) == null)
			msMembers.addMulti(new Member(sName, 0));
	}

	/**
	 * Depth-first search. A direct name match returns true at once. Any member whose name
	 * Entity.isGroupName accepts is looked up through s.getGroupMan().getGroup and searched the
	 * same way with the same server. Example: group A lists group B, and B lists "alice", so
	 * hasMember(s, "alice") on A returns true through B.
	 */
	public boolean hasMember(Server s, String sName) {
		for (int i = 0; i < msMembers.size(); i++) {
			String sMemberName = msMembers.elementAt(i).sName;
			if (sName.equals(sMemberName))
				return true;
			if (Entity.isGroupName(sMemberName)) {
				Group gMember = s.getGroupMan().getGroup(sMemberName);
				if (gMember.getGroupInfo().hasMember(s, sName))
					return true;
			}
		}
		return false;
	}

	/**
	 * Removes only the first entry with that name; any further duplicates added through addMulti
	 * stay.
	 */
	public void removeMember(String sName) {
		Member m = msMembers.find(sName);
		if (m != null)
			msMembers.remove(m);
	}

	/**
	 * Binary order is profile, members, forwarding, permissions. read(DataInputStream) consumes
	 * the same sequence, so a change here needs the same change there.
	 */
	public void write(DataOutputStream s) throws IOException {
		p.write(s);
		msMembers.write(s);
		fi.write(s);
		pi.write(s);
	}

	/**
	 * Leaves out the member block entirely, so only readWithoutMembers can read this output back.
	 */
	public void writeWithoutMembers(DataOutputStream s) throws IOException {
		p.write(s);
		fi.write(s);
		pi.write(s);
	}

	/**
	 * Starts from a default group and replaces each part in write order. A short or malformed
	 * stream surfaces as an IOException from the part readers.
	 */
	public static GroupInfo read(DataInputStream s) throws IOException {
		GroupInfo gi = new GroupInfo();
		gi.p = Profile.read(s);
		gi.msMembers = MemberSet.read(s);
		gi.fi = ForwardingInfo.read(s);
		gi.pi = PermissionsInfo.read(s);
		return gi;
	}

	public static GroupInfo readWithoutMembers(DataInputStream s) throws IOException {
		GroupInfo gi = new GroupInfo();
		gi.p = Profile.read(s);
		// No member block exists in this form, so the group always gets a fresh empty member set.
		gi.msMembers = new MemberSet();
		gi.fi = ForwardingInfo.read(s);
		gi.pi = PermissionsInfo.read(s);
		return gi;
	}

	// support for human-readable persistent store and IPC
	public void write(VSDataOutputStream s) {
		// In the keyed form, members come last under the key "Members", unlike the binary order
		// where they follow the profile. read(VSDataInputStream, GroupInfo) mirrors this order.
		p.write(s);
		fi.write(s);
		pi.write(s);
		msMembers.write(s, "Members");
	}

	public void writeWithoutMembers(VSDataOutputStream s) {
		p.write(s);
		fi.write(s);
		pi.write(s);
	}

	public void writeWithoutUserMembers(VSDataOutputStream s) {
		p.write(s);
		fi.write(s);
		pi.write(s);
		// Only members whose names Entity.isGroupName accepts are written, so user members are
		// left out of this output.
		msMembers.writeWithoutUserMembers(s, "Members");
	}

	public static GroupInfo read(VSDataInputStream s, String sKey, GroupInfo giDefault) throws DLException {
		// When readSet finds no set under sKey, the result is a copy of giDefault, so the caller's
		// default object is never handed back to be modified.
		if (!s.readSet(sKey))
			return giDefault.copy();
		GroupInfo gi = read(s, giDefault);
		// Closes the set opened by readSet; it has to pair with it before the caller reads
		// anything else from the stream.
		s.endReadSet();
		return gi;
	}

	/**
	 * Each part falls back to the matching part of giDefault for any field the stream lacks. The
	 * order matches write(VSDataOutputStream).
	 */
	public static GroupInfo read(VSDataInputStream s, GroupInfo giDefault) throws DLException {
		GroupInfo gi = new GroupInfo();

		gi.p = Profile.read(s, giDefault.p);
		gi.fi = ForwardingInfo.read(s, giDefault.fi);
		gi.pi = PermissionsInfo.read(s, giDefault.pi);
		gi.msMembers = MemberSet.read(s, "Members", giDefault.msMembers);
		return gi;
	}

	public static GroupInfo readWithoutMembers(VSDataInputStream s, GroupInfo giDefault) throws DLException {
		// Members stay as the empty set from new GroupInfo(); giDefault's members are not used
		// here.
		GroupInfo gi = new GroupInfo();

		gi.p = Profile.read(s, giDefault.p);
		gi.fi = ForwardingInfo.read(s, giDefault.fi);
		gi.pi = PermissionsInfo.read(s, giDefault.pi);
		return gi;
	}
	
	// END support for human-readable persistent store and IPC

	public void merge(GroupInfo giOld, GroupInfo giBase) {
		// Passes this as the new side, giOld as the other edited version and giBase as their
		// common ancestor. Member sets take Merger's custom path, and ForwardingInfo is added to
		// the classes the merger treats as atomic.
		new Merger().merge(this, giOld, giBase);
	}

	// group profile
	public static class Profile {
		/**
		 * Group type codes index saGroupTypes, so getTypeName only works for values 0 to 2.
		 */
		public static final int gtOrdinary = 0;
		public static final int gtDepartment = 1;
		public static final int gtSubdepartment = 2;
		public static final String[] saGroupTypes = { "Ordinary", "Department", "Subdepartment" };

		/**
		 * Scheduling codes index saSchedulingTypes; only 0 and 1 have names.
		 */
		public static final int stSequential = 0;
		public static final int stRoundRobin = 1;
		public static final String[] saSchedulingTypes = { "Sequential", "Round Robin" };

		public int iSerialNo;
		public int iGroupType;
		public String sExtName;
		public String sAltSpoken;					// alternate spoken name
		public String sMemberSpoken;
		public String sMembersSpoken;
		public String sPIN;
		public String sCostCenter;
		public String sOwner;
		public String sPhone;
		public String sPager;
		public int iSchedulingType;
		public boolean bAutoRemove;
		public String sSite;
		public boolean bOffSiteCalls;
		public boolean bOffSiteBroadcasts;
		public boolean bNoCall;

		/**
		 * Defaults: all strings empty except site "s-global"; ordinary type; sequential
		 * scheduling; off-site calls and broadcasts allowed; auto-remove and no-call off. The
		 * empty sExtName makes isNull() true.
		 */
		public Profile() {
			iSerialNo = 0;
			iGroupType = gtOrdinary;
			sExtName = "";
			sAltSpoken = "";
			sMemberSpoken = "";
			sMembersSpoken = "";
			sPIN = "";
			sCostCenter = "";
			sOwner = "";
			sPhone = "";
			sPager = "";
			iSchedulingType = stSequential;
			bAutoRemove = false;
			bOffSiteCalls = true;
			bOffSiteBroadcasts = true;
			bNoCall = false;
			sSite = "s-global";
		}

		public Profile(int iSerialNo, int iGroupType, String sExtName, String sAltSpoken, String sMemberSpoken, String sMembersSpoken, String sPIN, String sCostCenter, String sOwner, String sPhone, String sPager, int iSchedulingType, boolean bAutoRemove, boolean bOffSiteCalls, boolean bOffSiteBroadcasts, boolean bNoCall, String sSite) {
			this.iSerialNo = iSerialNo;
			this.iGroupType = iGroupType;
			this.sExtName = sExtName;
			this.sAltSpoken = sAltSpoken;
			this.sMemberSpoken = sMemberSpoken;
			this.sMembersSpoken = sMembersSpoken;
			this.sCostCenter = sCostCenter;
			this.sPIN = sPIN;
			this.sOwner = sOwner;
			this.sPhone = sPhone;
			this.sPager = sPager;
			this.iSchedulingType = iSchedulingType;
			this.bAutoRemove = bAutoRemove;
			this.bOffSiteCalls = bOffSiteCalls;
			this.bOffSiteBroadcasts = bOffSiteBroadcasts;
			this.bNoCall = bNoCall;
			this.sSite = sSite;
		}

		/**
		 * Fills the remaining fields with the same values the no-arg constructor uses.
		 */
		public Profile(int iSerialNo, int iGroupType, String sExtName, String sMemberSpoken, String sSite) {
			this(iSerialNo, iGroupType, sExtName, "", sMemberSpoken, "", "", "", "", "", "", stSequential, false, true, true, false, sSite);
		}

		/**
		 * Field-by-field copy. Strings are immutable, so the copy is fully independent.
		 */
		public Profile(Profile p) {
			this(p.iSerialNo, p.iGroupType, p.sExtName, p.sAltSpoken, p.sMemberSpoken, p.sMembersSpoken, p.sPIN, p.sCostCenter, p.sOwner, p.sPhone, p.sPager, p.iSchedulingType, p.bAutoRemove, p.bOffSiteCalls, p.bOffSiteBroadcasts, p.bNoCall, p.sSite);
		}

		public Profile copy() {
			return new Profile(this);
		}

		/**
		 * Compares exactly with "", so a name made only of spaces still counts as non-null.
		 */
		public boolean isNull() {
			return sExtName.equals("");
		}

		public boolean isOrdinary() {
			return iGroupType == gtOrdinary;
		}

		public boolean isDepartment() {
			return iGroupType == gtDepartment;
		}

		public boolean isSubdepartment() {
			return iGroupType == gtSubdepartment;
		}

		public boolean isAutoRemove() {
			return bAutoRemove;
		}

		public boolean isOffSiteCalls() {
			return bOffSiteCalls;
		}

		public boolean isOffSiteBroadcasts() {
			return bOffSiteBroadcasts;
		}

		public boolean isNoCall() {
			return bNoCall;
		}

		/**
		 * Throws ArrayIndexOutOfBoundsException if iGroupType lies outside 0 to 2;
		 * getSchedulingTypeName has the same limit, 0 to 1.
		 */
		public String getTypeName() {
			return saGroupTypes[iGroupType];
		}

		public String getSchedulingTypeName() {
			return saSchedulingTypes[iSchedulingType];
		}

		/**
		 * sExtName is passed untrimmed, while the three spoken variants are trimmed first. A
		 * spoken field holding only spaces therefore reaches addNonEmpty as "".
		 */
		public StringSet getSpokenNames() {
			StringSet ss = new StringSet();
			ss.addNonEmpty(sExtName);
			ss.addNonEmpty(sAltSpoken.trim());
			ss.addNonEmpty(sMemberSpoken.trim());
			ss.addNonEmpty(sMembersSpoken.trim());
			return ss;
		}

		/**
		 * Returns the same set as getSpelledNames: the name and the alternate spoken name, without
		 * the member and members forms.
		 */
		public StringSet getSpokenNamesForDepartmentQual() {
			StringSet ss = new StringSet();
			ss.addNonEmpty(sExtName);
			ss.addNonEmpty(sAltSpoken.trim());
			return ss;
		}

		public StringSet getSpelledNames() {
			StringSet ss = new StringSet();
			ss.addNonEmpty(sExtName);
			ss.addNonEmpty(sAltSpoken.trim());
			return ss;
		}

		/**
		 * Layout: two ints, nine UTF strings, the scheduling int, four booleans, then the site
		 * string. writeUTF throws UTFDataFormatException for a string whose modified UTF-8 form
		 * exceeds 65535 bytes.
		 */
		public void write(DataOutputStream s) throws IOException {
			s.writeInt(iSerialNo);
			s.writeInt(iGroupType);
			s.writeUTF(sExtName);
			s.writeUTF(sAltSpoken);
			s.writeUTF(sMemberSpoken);
			s.writeUTF(sMembersSpoken);
			s.writeUTF(sPIN);
			s.writeUTF(sCostCenter);
			s.writeUTF(sOwner);
			s.writeUTF(sPhone);
			s.writeUTF(sPager);
			s.writeInt(iSchedulingType);
			s.writeBoolean(bAutoRemove);
			s.writeBoolean(bOffSiteCalls);
			s.writeBoolean(bOffSiteBroadcasts);
			s.writeBoolean(bNoCall);
			s.writeUTF(sSite);
		}

		/**
		 * Reads into locals in exactly the order write used, then builds the profile in one call.
		 */
		public static Profile read(DataInputStream s) throws IOException {
			int iSerialNo = s.readInt();
			int iGroupType = s.readInt();
			String sExtName = s.readUTF();
			String sAltSpoken = s.readUTF();
			String sMemberSpoken = s.readUTF();
			String sMembersSpoken = s.readUTF();
			String sPIN = s.readUTF();
			String sCostCenter = s.readUTF();
			String sOwner = s.readUTF();
			String sPhone = s.readUTF();
			String sPager = s.readUTF();
			int iSchedulingType = s.readInt();
			boolean bAutoRemove = s.readBoolean();
			boolean bOffSiteCalls = s.readBoolean();
			boolean bOffSiteBroadcasts = s.readBoolean();
			boolean bNoCall = s.readBoolean();
			String sSite = s.readUTF();
			return new Profile(iSerialNo, iGroupType, sExtName, sAltSpoken, sMemberSpoken, sMembersSpoken, sPIN, sCostCenter, sOwner, sPhone, sPager, iSchedulingType, bAutoRemove, bOffSiteCalls, bOffSiteBroadcasts, bNoCall, sSite);
		}

		// support for human-readable persistent store and IPC
		public void write(VSDataOutputStream s) {
			// Group and scheduling types go out as names taken from their arrays, not as raw ints.
			// Phone and Pager come before PIN here, which differs from the binary order.
			s.write("Serial No", iSerialNo);
			s.write("Group Type", saGroupTypes, iGroupType);
			s.write("Name", sExtName);
			s.write("Spoken Name", sAltSpoken);
			s.write("Spoken Member Name", sMemberSpoken);
			s.write("Spoken Members Name", sMembersSpoken);
			s.write("Phone", sPhone);
			s.write("Pager", sPager);
			s.write("Scheduling Type", saSchedulingTypes, iSchedulingType);
			s.write("PIN", sPIN);
			s.write("Cost Center", sCostCenter);
			s.writeEntityName("Owner", sOwner);
			s.write("Auto Remove", bAutoRemove);
			s.write("Off Site Calls", bOffSiteCalls);
			s.write("Off Site Broadcasts", bOffSiteBroadcasts);
			s.write("No Call", bNoCall);
			s.writeEntityName("Site", sSite);
		}

		/**
		 * Every field falls back to pDefault. The boolean passed to readName and readSiteName is
		 * true only for Name and Site.
		 */
		public static Profile read(VSDataInputStream s, Profile pDefault) throws DLException {
			Profile p = new Profile();
			p.iSerialNo = s.read("Serial No", pDefault.iSerialNo);
			p.iGroupType = s.read("Group Type", saGroupTypes, pDefault.iGroupType);
			p.sExtName = s.readName("Name", pDefault.sExtName, true);
			p.sAltSpoken = s.readName("Spoken Name", pDefault.sAltSpoken, false);
			p.sMemberSpoken = s.readName("Spoken Member Name", pDefault.sMemberSpoken, false);
			p.sMembersSpoken = s.readName("Spoken Members Name", pDefault.sMembersSpoken, false);
			p.sPhone = s.readPhoneNo("Phone", pDefault.sPhone);
			p.sPager = s.readPhoneNo("Pager", pDefault.sPager);
			p.iSchedulingType = s.read("Scheduling Type", saSchedulingTypes, pDefault.iSchedulingType);
			p.sPIN = s.read("PIN", pDefault.sPIN);
			p.sCostCenter = s.read("Cost Center", pDefault.sCostCenter);
			p.sOwner = s.readOrdinaryUserName("Owner", pDefault.sOwner);
			p.bAutoRemove = s.read("Auto Remove", pDefault.bAutoRemove);
			p.bOffSiteCalls = s.read("Off Site Calls", pDefault.bOffSiteCalls);
			p.bOffSiteBroadcasts = s.read("Off Site Broadcasts", pDefault.bOffSiteBroadcasts);
			p.bNoCall = s.read("No Call", pDefault.bNoCall);
			p.sSite = s.readSiteName("Site", pDefault.sSite, true);
			return p;
		}
		
		// END support for human-readable persistent store and IPC
	}

	// group member
	public static class Member {
		public String sName;
		/**
		 * Members added through GroupInfo.addMember start at 0; setTimeStamp and the merger
		 * replace or choose this value.
		 */
		public long iTimeStamp;

		public Member(String sName, long iTimeStamp) {
			this.sName = sName;
			this.iTimeStamp = iTimeStamp;
		}

		/**
		 * Leaves sName null and iTimeStamp 0. The readers below fill both fields right after.
		 */
		public Member() {
		}

		public Member(Member m) {
			this(m.sName, m.iTimeStamp);
		}

		public Member copy() {
			return new Member(this);
		}

		/**
		 * Equality needs both the same name and the same timestamp, whereas MemberSet.find matches
		 * by name alone.
		 */
		public boolean isEqual(Member m) {
			return m.sName.equals(sName) && m.iTimeStamp == iTimeStamp;
		}

		/**
		 * A UTF name followed by an 8-byte long; read consumes the same pair.
		 */
		public void write(DataOutputStream s) throws IOException {
			s.writeUTF(sName);
			s.writeLong(iTimeStamp);
		}

		public static Member read(DataInputStream s) throws IOException {
			Member m = new Member();
			m.sName = s.readUTF();
			m.iTimeStamp = s.readLong();
			return m;
		}
		
		public void write(VSDataOutputStream s) {
			s.writeEntityName("Name", sName);
			s.write("Time Stamp", iTimeStamp);
		}
		
		public static Member read(VSDataInputStream s, Member mDefault) throws DLException {
			Member m = new Member();
			// The name read passes true as its flag, and falls back to mDefault's name.
			m.sName = s.readMemberName("Name", mDefault.sName, true);
			m.iTimeStamp = s.read("Time Stamp", mDefault.iTimeStamp);
			return m;
		}
	}

	// set of group members; a multiset that maintains insertion order
	public static class MemberSet {
		/**
		 * Holds Member objects in insertion order, with duplicates possible through addMulti. The
		 * raw Vector is why elementAt casts.
		 */
		private Vector vMembers;

		public MemberSet() {
			vMembers = new Vector();
		}

		public MemberSet(Member m) {
			this();
			addMulti(m);
		}

		/**
		 * Copies every Member, so the two sets share no Member objects.
		 */
		public MemberSet(MemberSet ms) {
			this();
			for (int i = 0; i < ms.size(); i++)
				vMembers.addElement(ms.elementAt(i).copy());
		}

		public MemberSet copy() {
			return new MemberSet(this);
		}

		// disallow duplicate members
		public boolean add(Member m) {
			// Uniqueness is by name only. A member with a known name but a different timestamp is
			// rejected and the set stays unchanged.
			if (find(m.sName) != null)
				return false;
			vMembers.addElement(m);
			return true;
		}

		// add a member, allowing duplicates
		public void addMulti(Member m) {
			vMembers.addElement(m);
		}

		/**
		 * Goes through add(Member), so names already present are skipped. The same Member objects
		 * are inserted, not copies.
		 */
		public void add(MemberSet ms) {
			for (int i = 0; i < ms.size(); i++)
				add(ms.elementAt(i));
		}

		/**
		 * Vector.removeElement uses equals, and Member does not override it, so this removes the
		 * first occurrence of this exact object. contains and indexOf match by identity in the
		 * same way.
		 */
		public void remove(Member m) {
			vMembers.removeElement(m);
		}

		public void remove(int i) {
			vMembers.removeElementAt(i);
		}

		public int indexOf(Member m) {
			return vMembers.indexOf(m);
		}

		/**
		 * Keeps this set's entries that have no name-and-timestamp match in ms, in this set's
		 * order and with duplicates. Example: {a@1, b@2} minus {a@1, b@5} gives {b@2}.
		 */
		public MemberSet difference(MemberSet ms) {
			MemberSet msD = new MemberSet();
			for (int i = 0; i < size(); i++)
				if (!ms.containsEqual(elementAt(i)))
					msD.addMulti(elementAt(i));
			return msD;
		}

		/**
		 * Order-sensitive: entries are compared position by position, so the same members in a
		 * different order count as unequal.
		 */
		public boolean isEqual(MemberSet ms) {
			if (size() != ms.size())
				return false;
			for (int i = 0; i < ms.size(); i++)
				if (!ms.elementAt(i).isEqual(elementAt(i)))
					return false;
			return true;
		}

		/**
		 * Keeps this set's entries, in this set's order, that have a name-and-timestamp match in
		 * ms.
		 */
		public MemberSet intersection(MemberSet ms) {
			MemberSet msI = new MemberSet();
			for (int i = 0; i < size(); i++)
				if (ms.containsEqual(elementAt(i)))
					msI.addMulti(elementAt(i));
			return msI;
		}

		public boolean contains(Member m) {
			return vMembers.contains(m);
		}

		/**
		 * True when every entry of ms has an equal entry here. Multiplicity is ignored, and an
		 * empty ms gives true.
		 */
		public boolean containsEqual(MemberSet ms) {
			for (int i = 0; i < ms.size(); i++)
				if (!containsEqual(ms.elementAt(i)))
					return false;
			return true;
		}

		public boolean containsEqual(Member m) {
			for (int i = 0; i < size(); i++)
				if (elementAt(i).isEqual(m))
					return true;
			return false;
		}

		public Member elementAt(int i) {
			return (Member) vMembers.elementAt(i);
		}

		public void setElementAt(int i, Member m) {
			vMembers.setElementAt(m, i);
		}

		public int size() {
			return vMembers.size();
		}

		/**
		 * Returns the first entry with the name, or null if there is none.
		 */
		public Member find(String sName) {
			for (int i = 0; i < size(); i++)
				if (elementAt(i).sName.equals(sName))
					return elementAt(i);
			return null;
		}

		/**
		 * Duplicate names are kept, because addMulti is used.
		 */
		public StringSet getMemberNames() {
			StringSet ss = new StringSet();
			for (int i = 0; i < size(); i++)
				ss.addMulti(elementAt(i).sName);
			return ss;
		}

		/**
		 * Keeps only names that Entity.isUserName accepts, preserving order and duplicates.
		 */
		public StringSet getUserMemberNames() {
			StringSet ss = new StringSet();
			for (int i = 0; i < size(); i++) {
				String sName = elementAt(i).sName;
				if (Entity.isUserName(sName))
					ss.addMulti(sName);
			}
			return ss;
		}

		public void empty() {
			vMembers.removeAllElements();
		}

		public String toString() {
			String s = "";
			for (int i = 0; i < size(); i++) {
				if (i != 0)
					s += " ";
				s += elementAt(i);
			}
			return s;
		}

		/**
		 * A count prefix followed by each member; read trusts that count.
		 */
		public void write(DataOutputStream s) throws IOException {
			s.writeInt(size());
			for (int i = 0; i < size(); i++)
				elementAt(i).write(s);
		}

		/**
		 * Reads exactly c members. A negative count yields an empty set, because the loop never
		 * runs.
		 */
		public static MemberSet read(DataInputStream s) throws IOException {
			MemberSet ms = new MemberSet();
			int c = s.readInt();
			for (int i = 0; i < c; i++)
				ms.addMulti(Member.read(s));
			return ms;
		}
		
		/**
		 * writeSetX opens the collection under sKey, and each member goes into its own nested set.
		 * Every open call is matched by endWriteSet.
		 */
		public void write(VSDataOutputStream s, String sKey) {
			s.writeSetX(sKey);
			int c = size();
			for (int i = 0; i < c; i++) {
				s.writeSet();
				elementAt(i).write(s);
				s.endWriteSet();
			}
			s.endWriteSet();
		}
		
		public void writeWithoutUserMembers(VSDataOutputStream s, String sKey) {
			// persist only the members that are groups
			MemberSet membersOfGroups = getGroupMembers();
			membersOfGroups.write(s, sKey);
		}

		/**
		 * Returns the same Member objects, not copies, whose names Entity.isGroupName accepts, in
		 * the original order.
		 */
		private MemberSet getGroupMembers() {
			MemberSet ms = new MemberSet();
			for (int i = 0; i < size(); i++) {
				Member m = elementAt(i);
				if (Entity.isGroupName(m.sName)) {
					ms.addMulti(m);
				}
			}
			return ms;
		}

		public static MemberSet read(VSDataInputStream s, String sKey, MemberSet msDefault) throws DLException {
			// If no collection exists under sKey, the result is a copy of msDefault. Otherwise
			// each element falls back to an empty name and timestamp 0, not to msDefault's
			// entries.
			if (!s.readSetX(sKey))
				return msDefault.copy();
			MemberSet ms = new MemberSet();
			int c = s.size();
			for (int i = 0; i < c; i++) {
				s.readSet(i);
				ms.addMulti(Member.read(s, new Member("", 0L)));
				s.endReadSet();
			}
			s.endReadSet();
			return ms;
		}
	}

	// forwarding information for group account
	public static class ForwardingInfo {
		/**
		 * Forwarding codes index saForwarding; the label for foBadge is "User".
		 */
		public static final int foNone = 0;
		public static final int foPhone = 1;
		public static final int foBadge = 2;
		public static final int foPager = 3;
		public static final String[] saForwarding = { "None", "Phone", "User", "Pager" };

		public static final int fwUnanswered = 0;
		public static final int fwAll = 1;
		/**
		 * fwDefault equals fwUnanswered. getForwardWhenString throws for any value outside 0 to 1.
		 */
		public static final int fwDefault = fwUnanswered;
		public static final String[] saForwardWhen = { "Unanswered", "All" };

		public int iForwarding;
		public String sForwardingNo;
		public String sForwardingName;
		public int iForwardWhen;

		public ForwardingInfo() {
			this(foNone, "", "", fwDefault);
		}

		public ForwardingInfo(int iForwarding, String sForwardingNo, String sForwardingName, int iForwardWhen) {
			this.iForwarding = iForwarding;
			this.sForwardingNo = sForwardingNo;
			this.sForwardingName = sForwardingName;
			this.iForwardWhen = iForwardWhen;
		}

		public ForwardingInfo(ForwardingInfo fi) {
			this(fi.iForwarding, fi.sForwardingNo, fi.sForwardingName, fi.iForwardWhen);
		}

		public ForwardingInfo copy() {
			return new ForwardingInfo(this);
		}

		public String getForwardWhenString() {
			return saForwardWhen[iForwardWhen];
		}

		/**
		 * Two ints wrapped around two UTF strings; read consumes them in the same order.
		 */
		public void write(DataOutputStream s) throws IOException {
			s.writeInt(iForwarding);
			s.writeUTF(sForwardingNo);
			s.writeUTF(sForwardingName);
			s.writeInt(iForwardWhen);
		}

		public static ForwardingInfo read(DataInputStream s) throws IOException {
			int iForwarding = s.readInt();
			String sForwardingNo = s.readUTF();
			String sForwardingName = s.readUTF();
			int iForwardWhen = s.readInt();
			return new ForwardingInfo(iForwarding, sForwardingNo, sForwardingName, iForwardWhen);
		}
		
		//support for human-readable persistent store and IPC
		public void write(VSDataOutputStream s) {
			s.write("Forwarding", saForwarding, iForwarding);			
			s.write("Forwarding Number", sForwardingNo);
			s.writeEntityName("Forwarding Name", sForwardingName);
			s.write("Forwarding When", saForwardWhen, iForwardWhen);
		}
		
		public static ForwardingInfo read(VSDataInputStream s, ForwardingInfo fiDefault) throws DLException {
			ForwardingInfo fi = new ForwardingInfo();
			fi.iForwarding = s.read("Forwarding", saForwarding, fiDefault.iForwarding);
			// The flag for the number is true only when the forwarding code just read is foPhone,
			// and the flag for the name only when it is foBadge. This is why "Forwarding" has to
			// be read first.
			fi.sForwardingNo = s.readPhoneNo("Forwarding Number", fiDefault.sForwardingNo, fi.iForwarding == ForwardingInfo.foPhone);
			fi.sForwardingName = s.readForwardingName("Forwarding Name", fiDefault.sForwardingName, fi.iForwarding == ForwardingInfo.foBadge);
			fi.iForwardWhen = s.read("Forwarding When", saForwardWhen, fiDefault.iForwardWhen);
			return fi;
		}
		
		// END support for human-readable persistent store and IPC
		
	}

	// full permissions information for group account
	public static class PermissionsInfo {
		/**
		 * Each permission is one bit of a long. Bit index i lines up with index i of
		 * saPermissions, saPermissionsText and iCategories, which each cover bits 0 to 34.
		 */
		public static final long pAdministration						= bit(0);
		public static final long pRecordNamesPrompts					= bit(1);
		public static final long pLogInAsAnotherUser					= bit(2);
		/**
		 * Bits 0 to 2 combined, which is the value 7.
		 */
		public static final long pAdministrationAdmin					= pAdministration | pRecordNamesPrompts | pLogInAsAnotherUser;
		public static final long pAddRemoveUser							= bit(3);
		public static final long pModifyUser							= bit(4);
		public static final long pAddRemoveTempUser						= bit(5);
		public static final long pAddressBookEntry						= bit(6);
		public static final long pMonitor								= bit(7);
		public static final long pDevices								= bit(8);
		/**
		 * Bits 3 to 8 combined.
		 */
		public static final long pTieredAdmin							= pAddRemoveUser | pModifyUser | pAddRemoveTempUser | pAddressBookEntry | pMonitor | pDevices;
		public static final long pInternalCalls							= bit(9);
		public static final long pTollFreeCalls							= bit(10);
		public static final long pTollCalls								= bit(11);
		public static final long pForwardToBadges						= bit(12);
		public static final long pForwardToInternal						= bit(13);
		public static final long pForwardToTollFree						= bit(14);
		public static final long pForwardToToll							= bit(15);
		public static final long pBroadcast								= bit(16);
		public static final long pBroadcastToEveryone					= bit(17);
		public static final long pUrgentBroadcast						= bit(18);
		public static final long pUrgentCall							= bit(19);
		public static final long pIntersite								= bit(20);
		public static final long pChat									= bit(21);			// join conference
		public static final long pSendMessageToEveryone					= bit(22);			// send message to everyone
		public static final long pCallingAdmin							= pInternalCalls | pTollFreeCalls | pTollCalls | pForwardToBadges | pForwardToInternal | pForwardToTollFree | pForwardToToll | pBroadcast | pBroadcastToEveryone | pUrgentBroadcast | pUrgentCall | pIntersite | pChat | pSendMessageToEveryone;
		public static final long pTollFreePager							= bit(23);
		public static final long pTollPager								= bit(24);
		public static final long pPagingAdmin							= pTollFreePager | pTollPager;
		public static final long pVerifyOnLogin							= bit(25);
		public static final long pVerifyOnMessagePlay					= bit(26);
		public static final long pRecordVoiceprint						= bit(27);
		public static final long pEraseVoiceprint						= bit(28);
		public static final long pEraseOthersVoiceprint					= bit(29);
		public static final long pAllAuthentication						= pVerifyOnLogin | pVerifyOnMessagePlay | pRecordVoiceprint | pEraseVoiceprint | pEraseOthersVoiceprint;
		public static final long pAuthenticationAdmin					= pRecordVoiceprint | pEraseVoiceprint | pEraseOthersVoiceprint;
		public static final long pLocateCommands						= bit(30);
		public static final long pVIP									= bit(31);
		public static final long pBlockAndAccept						= bit(32);
		public static final long pRecordUtterances						= bit(33);
		public static final long pGenieAccessWithCallerID				= bit(34);
		/**
		 * Bits 30, 31, 32 and 34 combined; bit 33 is not included.
		 */
		public static final long pGeneralAdmin							= pLocateCommands | pVIP | pBlockAndAccept | pGenieAccessWithCallerID;

		public static final long pDefaultAdmin							= 0;
		public static final long pDefaultCalling						= pInternalCalls | pTollFreeCalls | pForwardToBadges | pForwardToInternal | pForwardToTollFree | pChat;
		public static final long pDefaultPaging							= pTollFreePager;
		public static final long pDefaultAuthentication					= 0;
		public static final long pDefaultGeneral						= pLocateCommands | pIntersite;
		public static final long pDefaultTiered							= 0;
		/**
		 * The union of the per-area defaults. The no-arg PermissionsInfo constructor starts from
		 * 0, not from this value.
		 */
		public static final long pDefault								= pDefaultAdmin | pDefaultCalling | pDefaultPaging | pDefaultAuthentication | pDefaultGeneral | pDefaultTiered;

		/**
		 * Covers every bit from 0 to 34 except 25, 26 and 33. getImpliedPermissions adds this set
		 * when the administration bit is on.
		 */
		public static final long pImpliedAdmin							= pAdministrationAdmin | pCallingAdmin | pPagingAdmin | pAuthenticationAdmin | pGeneralAdmin | pTieredAdmin;
		/**
		 * Labels used by the keyed stream to write and read the bit vectors; position equals bit
		 * index.
		 */
		public static final String[] saPermissions						= { "Perform System Administration", "Record Name Prompts for Another User", "Log In as Another User", "Add/Edit/Delete Users", "Edit Users", "Add/Edit/Delete Temporary Users", "Add/Edit/Delete Address Book Entries", "View Users and Groups", "Perform System Device Management", "Call Internal Numbers", "Call Toll-Free Numbers", "Call Toll Numbers", "Forward Calls to Badges", "Forward Calls to Internal Numbers", "Forward Calls to Toll-Free Numbers", "Forward Calls to Toll Numbers", "Initiate Broadcasts", "Initiate Broadcasts to Everyone", "Initiate Urgent Broadcasts", "Place Urgent Calls", "Call Users at Other Sites", "Join Conference", "Send Messages To Everyone", "Have Toll-Free Pager Number", "Have Toll Pager Number", "Require Authentication to Log In", "Require Authentication to Play Messages", "Record your Voiceprint", "Erase your Voiceprint", "Erase Voiceprint of Another User", "Locate Users or Group Members", "Have VIP Status", "Block and Accept Calls", "Record Utterances", "Access Genie from Phone Using Caller ID" };
		/**
		 * Lookup keys that getPermissionStrings passes to Text.get, in bit order.
		 */
		public static final String[] saPermissionsText					= { "T.Perform System Administration", "T.Record Name Prompts for Another User", "T.Log In as Another User", "T.Add/Edit/Delete Users", "T.Edit Users", "T.Add/Edit/Delete Temporary Users", "T.Add/Edit/Delete Address Book Entries", "T.View Users and Groups", "T.Perform System Device Management", "T.Call Internal Numbers", "T.Call Toll-Free Numbers", "T.Call Toll Numbers", "T.Forward Calls to Badges", "T.Forward Calls to Internal Numbers", "T.Forward Calls to Toll-Free Numbers", "T.Forward Calls to Toll Numbers", "T.Initiate Broadcasts", "T.Initiate Broadcasts to Everyone", "T.Initiate Urgent Broadcasts", "T.Place Urgent Calls", "T.Call Users at Other Sites", "T.Join Conference", "T.Send Messages To Everyone", "T.Have Toll-Free Pager Number", "T.Have Toll Pager Number", "T.Require Authentication to Log In", "T.Require Authentication to Play Messages", "T.Record your Voiceprint", "T.Erase your Voiceprint", "T.Erase Voiceprint of Another User", "T.Locate Users or Group Members", "T.Have VIP Status", "T.Block and Accept Calls", "T.Record Utterances", "T.Access Vocera Anywhere Using Caller ID" };

		public static final int pcAdmin									= 0;
		public static final int pcCalling								= 1;
		public static final int pcAuthentication						= 2;
		public static final int pcGeneral								= 3;
		public static final int pcTiered								= 4;
		/**
		 * Maps each bit index to a pc category code. The pager bits 23 and 24 are mapped to
		 * pcCalling.
		 */
		public static final int[] iCategories							= {
			pcAdmin, pcAdmin, pcAdmin, pcTiered, pcTiered, pcTiered, pcTiered, pcTiered, pcTiered,
			pcCalling, pcCalling, pcCalling, pcCalling, pcCalling, pcCalling, pcCalling, pcCalling, pcCalling,
			pcCalling, pcCalling, pcCalling, pcCalling, pcCalling, pcCalling, pcCalling, pcAuthentication,
			pcAuthentication, pcAuthentication, pcAuthentication, pcAuthentication, pcGeneral, pcGeneral, pcGeneral,
			pcGeneral, pcGeneral
		};

		public long iPermissions;
		/**
		 * Has the same bit layout as iPermissions and is stored and serialized alongside it.
		 */
		public long iAntiPermissions;
		public String sManagerGroup;
		public String sMemberDomainGroup;
		public String sDeviceManagerGroup;

		public PermissionsInfo() {
			this(0, 0, "", "", "");
		}

		public PermissionsInfo(long iPermissions, long iAntiPermissions, String sManagerGroup, String sMemberDomainGroup, String sDeviceManagerGroup) {
			this.iPermissions = iPermissions;
			this.iAntiPermissions = iAntiPermissions;
			this.sManagerGroup = sManagerGroup;
			this.sMemberDomainGroup = sMemberDomainGroup;
			this.sDeviceManagerGroup = sDeviceManagerGroup;
		}

		public PermissionsInfo(PermissionsInfo pi) {
			this(pi.iPermissions, pi.iAntiPermissions, pi.sManagerGroup, pi.sMemberDomainGroup, pi.sDeviceManagerGroup);
		}

		public PermissionsInfo copy() {
			return new PermissionsInfo(this);
		}

		/**
		 * Tests the lowest bit and then shifts right, 35 times in total, so bit i picks
		 * saPermissionsText[i]. Bits above 34 are ignored. Example: the value 5 (bits 0 and 2)
		 * yields the texts for administration and for logging in as another user.
		 */
		public static StringSet getPermissionStrings(long iPermissions) {
			StringSet ssPermissions = new StringSet();
			for (int i = 0; i < PermissionsInfo.saPermissionsText.length; i++) {
				if ((iPermissions & 1) != 0)
					ssPermissions.addMulti(Text.get(PermissionsInfo.saPermissionsText[i]));
				iPermissions >>= 1;
			}
			return ssPermissions;
		}

		/**
		 * Two longs and then three UTF strings; read consumes them in the same order.
		 */
		public void write(DataOutputStream s) throws IOException {
			s.writeLong(iPermissions);
			s.writeLong(iAntiPermissions);
			s.writeUTF(sManagerGroup);
			s.writeUTF(sMemberDomainGroup);
			s.writeUTF(sDeviceManagerGroup);
		}

		public static PermissionsInfo read(DataInputStream s) throws IOException {
			long iPermissions = s.readLong();
			long iAntiPermissions = s.readLong();
			String sManagerGroup = s.readUTF();
			String sMemberDomainGroup = s.readUTF();
			String sDeviceManagerGroup = s.readUTF();
			return new PermissionsInfo(iPermissions, iAntiPermissions, sManagerGroup, sMemberDomainGroup, sDeviceManagerGroup);
		}
		
		// support for human-readable persistent store and IPC
		public void write(VSDataOutputStream s) {
			// The three group names come first, then both masks, each written against the
			// saPermissions labels.
			s.writeEntityName("Manager Group", sManagerGroup);
			s.writeEntityName("Member Domain Group", sMemberDomainGroup);
			s.writeEntityName("Device Manager Group", sDeviceManagerGroup);
			s.write("Permissions", saPermissions, iPermissions);
			s.write("AntiPermissions", saPermissions, iAntiPermissions);			
		}
		
		public static PermissionsInfo read(VSDataInputStream s, PermissionsInfo piDefault) throws DLException {
			PermissionsInfo pi = new PermissionsInfo();
			// Each of the three group names passes false as its flag and falls back to piDefault.
			pi.sManagerGroup = s.readGroupName("Manager Group", piDefault.sManagerGroup, false);
			pi.sMemberDomainGroup = s.readGroupName("Member Domain Group", piDefault.sMemberDomainGroup, false);
			pi.sDeviceManagerGroup = s.readGroupName("Device Manager Group", piDefault.sDeviceManagerGroup, false);
			// Both masks are read as bit vectors against saPermissions, falling back to
			// piDefault's masks.
			pi.iPermissions = s.readBitVector("Permissions", saPermissions, piDefault.iPermissions);
			pi.iAntiPermissions = s.readBitVector("AntiPermissions", saPermissions, piDefault.iAntiPermissions);
			return pi;
		}
		
		// END support for human-readable persistent store and IPC

		public String getName(int i) {
			// Besides the assertion, the array access itself throws for an index outside 0 to 34.
			Debug.assertx(i >= 0 && i < saPermissions.length);
			return saPermissions[i];
		}

		public int getCategory(int i) {
			Debug.assertx(i >= 0 && i < iCategories.length);
			return iCategories[i];
		}

		/**
		 * Does not modify the stored mask. Example: if only pAdministration is set, the result is
		 * every bit in pImpliedAdmin, which still leaves 25, 26 and 33 off. Without bit 0,
		 * iPermissions is returned as is.
		 */
		public long getImpliedPermissions() {
			if ((iPermissions & pAdministration) != 0)
				return iPermissions | pImpliedAdmin;
			else
				return iPermissions;
		}

		public boolean isPermissionSet(int i) {
			// Java masks a long shift count to its low six bits, so i = 64 would test bit 0.
			return (iPermissions & (1L << i)) != 0;
		}

		/**
		 * Changes only the grant mask; setAntiPermission changes the other mask in the same way.
		 */
		public void setPermission(int i, boolean bSet) {
			if (bSet)
				iPermissions |= bit(i);
			else
				iPermissions &= ~bit(i); 
		}

		public boolean isAntiPermissionSet(int i) {
			return (iAntiPermissions & bit(i)) != 0;
		}

		public void setAntiPermission(int i, boolean bSet) {
			if (bSet)
				iAntiPermissions |= bit(i);
			else
				iAntiPermissions &= ~bit(i); 
		}

		/**
		 * Used by the static initializers above, so every permission constant is 1L shifted left
		 * by its index.
		 */
		private static long bit(int i) {
			return 1L << i;
		}

	}

	/**
	 * Customizes two hooks of ThreeWayMerger: which classes count as atomic, and how a MemberSet
	 * value is merged.
	 */
	private static class Merger extends ThreeWayMerger {
		public Merger() {
			super(new String[] { });
		}

		protected boolean isAtomic(Class c) {
			// Adds ForwardingInfo to whatever super.isAtomic already accepts.
			return super.isAtomic(c) || c == ForwardingInfo.class;
		}

		protected Object mergeClass(Class c, Object oNew, Object oOld, Object oBase) {
			// MemberSet values take the name-based merge below; every other class goes to the
			// superclass.
			if (c == MemberSet.class)
				return merge((MemberSet) oNew, (MemberSet) oOld, (MemberSet) oBase);
			else
				return super.mergeClass(c, oNew, oOld, oBase);
		}

		// merging member set requires (1) keeping timestamps that have changed in the new or old set and
		// (2) including member names that have been added in either the new or old set and (3)
		// excluding members that have been deleted in either the new or old set
		private MemberSet merge(MemberSet msNew, MemberSet msOld, MemberSet msBase) {
			Log.log("Beginning member set merge");
			// Each table maps a name to the last member with that name in its set, so duplicate
			// names collapse during lookups.
			Hashtable htNew = new Hashtable(), htOld = new Hashtable(), htBase = new Hashtable();
			loadHash(htNew, msNew);
			loadHash(htOld, msOld);
			loadHash(htBase, msBase);
			MemberSet msMerge = new MemberSet();
			// Example: base {a@1, b@1}, new {a@5, c@0}, old {a@1, b@1, d@0}. a is in old, and
			// base's a@1 equals old's a@1, so the new a@5 is kept. c is in neither old nor base,
			// so it is kept as an addition. The result is {a@5, c@0, d@0}: new's order first, then
			// the additions from old.
			for (int i = 0; i < msNew.size(); i++) {
				Member m = msNew.elementAt(i);
				// The new entry wins only when base has the name and base's entry equals old's. If
				// old changed, or both sides changed, old's entry is used. A name that is in base
				// but missing from old was deleted there and is dropped.
				if (contains(htOld, m))
					msMerge.addMulti(contains(htBase, m) && ((Member) htBase.get(m.sName)).isEqual((Member) htOld.get(m.sName)) ? m : (Member) htOld.get(m.sName));		// use old member description unless only the new one changed
				else if (!contains(htBase, m))
					msMerge.addMulti(m);								// added in the new set
			}
			// Old entries absent from both new and base were added on the old side. Old entries
			// that are in base but missing from new were deleted there and are dropped.
			for (int i = 0; i < msOld.size(); i++) {
				Member m = msOld.elementAt(i);
				if (!contains(htNew, m) && !contains(htBase, m))
					msMerge.addMulti(m);								// added in the old set
			}
			Log.log("Ending member set merge");
			return msMerge;
		}

		/**
		 * Later entries with the same name overwrite earlier ones. Hashtable throws
		 * NullPointerException for a null name.
		 */
		private void loadHash(Hashtable h, MemberSet ms) {
			for (int i = 0; i < ms.size(); i++) {
				Member m = ms.elementAt(i);
				h.put(m.sName, m);
			}
		}

		/**
		 * Presence is decided by name alone; timestamps are not compared here.
		 */
		private boolean contains(Hashtable h, Member m) {
			Member mH = (Member) h.get(m.sName);
			return mH != null && mH.sName.equals(m.sName);
		}
	}
}
