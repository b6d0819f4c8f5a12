package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The read-in data for a group.
 */
public class GroupData extends EntityData {
  public GroupInfo gi;
  public DeptCallInfoSet dcis;

  /**
   * Constructor for GroupData
   *
   * @param gi the GroupInfo to construct from
   */
  public GroupData(GroupInfo gi) {
		// An unnamed group with an empty DeptCallInfoSet.
		this("", gi);
	}

  /**
   * Constructor for GroupData
   *
   * @param sName name of group
   * @param gi the GroupInfo to construct from
   */
  public GroupData(String sName, GroupInfo gi) {
		this(sName, gi, new DeptCallInfoSet());
	}

  /**
   * Constructor for GroupData
   *
   * @param sName name of group
   * @param gi the GroupInfo to construct from
   * @param dcis the DeptCallInfoSet to construct from
   */
  public GroupData(String sName, GroupInfo gi, DeptCallInfoSet dcis) {
		super(2, sName);
		this.gi = gi;
    this.dcis = dcis;
	}

  /**
   * Constructor for GroupData
   *
   * @param sName name of group
   * @param dcis the DeptCallInfoSet to construct from
   */
  public GroupData(String sName, DeptCallInfoSet dcis) {
    // Uses GroupInfo.giNull for the group info.
    this(sName, GroupInfo.giNull, dcis);
  }

  /** Constructs an unnamed GroupData with no group info */
  public GroupData() {
		this("", new DeptCallInfoSet());
	}

	/**
	 * The order here (base fields, then GroupInfo, then DeptCallInfoSet) must match what read
	 * consumes after the name.
	 */
	public void write(DataOutputStream s) throws IOException {
		super.write(s);
		gi.write(s);
    dcis.write(s);
	}

  /**
   * Reads GroupData from a DataInputStream
   *
   * @param s the DataInputStream to read from
   * @param sName name of group
   * @return GroupData
   * @throws IOException if a I/O error occurs
   */
  public static GroupData read(DataInputStream s, String sName) throws IOException {
		// The caller supplies the name, so this reads only GroupInfo followed by DeptCallInfoSet.
		GroupInfo gi = GroupInfo.read(s);
    DeptCallInfoSet dcis = DeptCallInfoSet.read(s);
		return new GroupData(sName, gi, dcis);
	}

	public void write(VSDataOutputStream s) {
		s.writeEntityName("Internal Name", sName);
		gi.write(s);
    writeDeptCallInfoSet(s);
	}

	public void writeWithoutMembers(VSDataOutputStream s) {
		s.writeEntityName("Internal Name", sName);
		gi.writeWithoutMembers(s);
    writeDeptCallInfoSet(s);
	}

	/**
	 * Unlike the other writers, this one leaves out the dept call info.
	 */
	public void writeWithoutUserMembers(VSDataOutputStream s) {
		s.writeEntityName("Internal Name", sName);
		gi.writeWithoutUserMembers(s);
	}

	public void writeDeptCallInfoSet(VSDataOutputStream s) {
    dcis.write(s, "Dept Call Info");
	}

	/**
	 * Each field falls back to the matching value in gdDefault when it is absent from the stream.
	 */
	public static GroupData read(VSDataInputStream s, GroupData gdDefault)
			throws DLException {
		String sName = s.readGroupName("Internal Name", gdDefault.sName, false);
		GroupInfo gi = GroupInfo.read(s, gdDefault.gi);
		DeptCallInfoSet dcis = readDeptCallInfoSet(s, gdDefault);
    return new GroupData(sName,	gi, dcis);
	}

  public static DeptCallInfoSet readDeptCallInfoSet(VSDataInputStream s, GroupData gdDefault)
       throws DLException {
    return DeptCallInfoSet.read(s, "Dept Call Info", gdDefault.dcis);
  }
}
