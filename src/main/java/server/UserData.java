/*
 * Holds what is stored for one user: its UserInfo, voice and text message sets, enrollments and
 * department names. It moves that data through two formats. The binary pair writes the EntityData
 * part and then the five parts in a fixed order, and read expects those five in the same order,
 * with the name supplied by its caller. The labelled VSData pair writes named sections and reads
 * them back, taking each section's default from a template UserData. The shorter constructors fill
 * any part they are not given with empty sets and UserInfo.uiNull.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UserData extends EntityData
{
	/**
	 * Starts from the server's default user info, with an empty internal name and empty sets.
	 */
	public UserData(Server s)
	{ this(s.getSystemInfo().getDefaultUserInfo()); }
	public UserData(UserInfo ui)
	{ this("", ui); }
	public UserData(String sName, UserInfo ui)
	{ this(sName, ui, new VMessageSet(), new TMessageSet(), new EnrollmentSet(), new StringSet()); }
	public UserData(String sName, UserInfo ui, VMessageSet vms,
                            TMessageSet tms, EnrollmentSet es, StringSet ssDepartments)
	{
		// The sets are stored by reference, as passed, so the caller and this object share them.
		super(3, sName);

		this.ui = ui;
		this.vms = vms;
		this.tms = tms;
		this.es = es;
		this.ssDepartments = ssDepartments;
	}
	public UserData(String sName, VMessageSet vms)
	{ this(sName, UserInfo.uiNull, vms, new TMessageSet(), new EnrollmentSet(), new StringSet()); }
	public UserData(String sName, TMessageSet tms)
	{ this(sName, UserInfo.uiNull, new VMessageSet(), tms, new EnrollmentSet(), new StringSet()); }
	public UserData(String sName, EnrollmentSet es)
	{ this(sName, UserInfo.uiNull, new VMessageSet(), new TMessageSet(), es, new StringSet()); }
        public UserData()
        { this("", UserInfo.uiNull, new VMessageSet(), new TMessageSet(), new EnrollmentSet(), new StringSet()); }

	/**
	 * The order here must match read(DataInputStream, String) below: after the EntityData part
	 * come ui, vms, tms, es and then ssDepartments.
	 */
	public void write(DataOutputStream s) throws IOException
	{
		super.write(s);
		ui.write(s);
		vms.write(s);
		tms.write(s);
		es.write(s);
                ssDepartments.write(s);
	}

        /**
         * Each helper writes one labelled section, and write(VSDataOutputStream) calls them in
         * this order after the internal name.
         */
        public void writeUserInfo(VSDataOutputStream s) { ui.write(s); }
        public void writeVMessages(VSDataOutputStream s) { vms.write(s, "Voice Messages"); }
        public void writeTMessages(VSDataOutputStream s) { tms.write(s, "Text Messages"); }
        public void writeEnrollments(VSDataOutputStream s) { es.write(s, "Enrollments"); }
        public void writeDepartments(VSDataOutputStream s)
        { s.writeEntityNames("Departments", ssDepartments); }

	/**
	 * Reads only the five parts and takes the name from the caller, so whatever super.write put
	 * before them must already have been consumed.
	 */
	public static UserData read(DataInputStream s, String sName) throws IOException
	{
		UserInfo ui = UserInfo.read(s);
		VMessageSet vms  = VMessageSet.read(s);
		TMessageSet tms  = TMessageSet.read(s);
		EnrollmentSet es = EnrollmentSet.read(s);
                StringSet ssDepartments = StringSet.read(s);

		return new UserData(sName, ui, vms, tms, es, ssDepartments);
	}

        public void write(VSDataOutputStream s)
        {
                s.writeEntityName("Internal Name", sName);
                writeUserInfo(s);
                writeVMessages(s);
                writeTMessages(s);
                writeEnrollments(s);
                writeDepartments(s);
        }

        /**
         * Each section is read with udDefault's matching part passed in as its default. The name
         * read first is handed on to the message and enrollment readers. UserLoader passes server
         * defaults when creating a user and the existing user's data when updating one.
         */
        public static UserData read(VSDataInputStream s, UserData udDefault) throws DLException
        {
                String sName = s.readUserName("Internal Name", udDefault.sName, false);
                UserInfo ui = readUserInfo(s, udDefault);
		VMessageSet vms  = readVMessages(s, sName, udDefault);
		TMessageSet tms  = readTMessages(s, sName, udDefault);
		EnrollmentSet es = readEnrollments(s, sName, udDefault);
                StringSet ssDepartments = readDepartments(s, udDefault);

		return new UserData(sName, ui, vms, tms, es, ssDepartments);
        }

        /**
         * These static readers let a caller read one section at a time with the same defaults that
         * read uses.
         */
        public static UserInfo readUserInfo(VSDataInputStream s, UserData udDefault) throws DLException
        { return UserInfo.read(s, udDefault.ui); }
        public static VMessageSet readVMessages(VSDataInputStream s, String sName, UserData udDefault) throws DLException
        { return VMessageSet.read(s, "Voice Messages", sName, udDefault.vms); }
        public static TMessageSet readTMessages(VSDataInputStream s, String sName, UserData udDefault) throws DLException
        { return TMessageSet.read(s, "Text Messages", sName, udDefault.tms); }
        public static EnrollmentSet readEnrollments(VSDataInputStream s, String sName, UserData udDefault) throws DLException
        { return EnrollmentSet.read(s, "Enrollments", sName, udDefault.es); }
        public static StringSet readDepartments(VSDataInputStream s, UserData udDefault) throws DLException
        { return s.readDepartmentNames("Departments", udDefault.ssDepartments); }

	/**
	 * These fields are public and mutable, and UserLoader reads them directly.
	 */
	public UserInfo ui;
	public VMessageSet vms;
	public TMessageSet tms;
	public EnrollmentSet es;
        public StringSet ssDepartments;
}
