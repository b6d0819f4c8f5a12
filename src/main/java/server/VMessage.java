/*
 * Voice and call messages add a type and a priority to the base message's timestamp, status,
 * sender and recipient; type and status are bit flags tested by mask. Each message maps to a .wav
 * file in the server's message directory, named from its sender and timestamp, and to prompts
 * built from that name. Two serial forms exist, binary and labelled key-value, and each writer has
 * a static reader that restores fields in the same order.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

public class VMessage extends Message {
	/**
	 * Type bits; mtAll sets both, so hasType(mtAll) matches either kind.
	 */
	public static final int mtVoice = 0x01;
	public static final int mtCall = 0x02;
	public static final int mtAll = 0x03;

	public static final int mpNormal = 0;
	public static final int mpUrgent = 1;

	/**
	 * Status bits, one bit each, so several can be set at once.
	 */
	public static final int msNew = 0x01;
	public static final int msNotified = 0x02;
	public static final int msDelivered = 0x04;
	public static final int msAlerted = 0x08;
	public static final int msDeleted = 0x10;
	public static final int msArchived = 0x20;
	/**
	 * Both bits together (0x03), used as a mask: a message counts as undelivered while it is new
	 * or notified.
	 */
	public static final int msUndelivered = msNew | msNotified;//0x03;
	/**
	 * Mask 0x07 over new, notified and delivered; alerted, deleted and archived lie outside it.
	 */
	public static final int msAll = msNew | msNotified | msDelivered;

	private int iType, iPriority;

	/**
	 * Label tables handed to the key-value streams with the type, status and priority values;
	 * saStatus follows the status bits in bit order.
	 */
	private static final String[] saType = {"Voice", "Call"};
	private static final String[] saStatus = { "New", "Notified", "Delivered",
		"Alerted", "Deleted", "Archived" };
	private static final String[] saPriority = { "Normal", "Urgent" };

	/**
	 * A message built this way always starts with status msNew, and the urgent flag picks mpUrgent
	 * or mpNormal.
	 */
	public VMessage(long iTimeStamp, int iType, String sFrom, String sTo,
		boolean bUrgent) {
		this(iTimeStamp, msNew, iType, sFrom, sTo, bUrgent ? mpUrgent :
			mpNormal);
	}

	/**
	 * Copy constructor; the base fields come from super(m), then type and priority.
	 */
	public VMessage(VMessage m) {
		super(m);
		this.iType = m.iType;
		this.iPriority = m.iPriority;
	}

	public VMessage(long iTimeStamp, int iStatus, int iType, String sFrom,
		String sTo, int iPriority) {
		super(iTimeStamp, iStatus, sFrom, sTo);
		this.iType = iType;
		this.iPriority = iPriority;
	}

	/**
	 * Only for read(DataInputStream), which fills every field from the stream.
	 */
	private VMessage() {}

	public VMessage copy() {
		return new VMessage(this);
	}
	
	public boolean isVMessage() {
		return true;
	}

	public int getType() {
		return iType;
	}

	public boolean isNew() {
		return hasStatus(msNew);
	}

	/**
	 * Takes a VMessage rather than Object, compares every field, and is what VMessageSet.contains
	 * uses, so sets match messages by value; a null argument throws.
	 */
	public boolean equals(VMessage m) {
		return iTimeStamp == m.iTimeStamp && iStatus == m.iStatus &&
			iType == m.iType && sFrom.equals(m.sFrom) && sTo.equals(m.sTo) &&
			iPriority == m.iPriority;
	}

	public void setPriority(int iPriority) {
		this.iPriority = iPriority;
	}

	public int getPriority() {
		return iPriority;
	}

	/**
	 * Static so a path can be built without a message; for sender "x" and timestamp 100 it yields
	 * "<dir>/x-100.wav", the same form getFileName gives.
	 */
	public static String getFullFileName(Entity e, long iTimeStamp) {
		return e.getServer().getSystemInfo().getVMessageDir() + "/" +
			getPromptName(e.getName(), iTimeStamp) + ".wav";
	}

	/**
	 * The sender's name prompt, as chosen for the recipient, follows an urgent or a normal
	 * "message from" phrase.
	 */
	public Prompt getFromPrompt(Server s) {
		Prompt pFrom = getFromParty(s).getNamePrompt(getToUser(s));
		if (isUrgent()) {
			return new FatPrompt("P.urgent,P.urgent_message_from,1", pFrom);
		} else {
			return new FatPrompt("P.message_from,1", pFrom);
		}
	}

	/**
	 * Looks the sender up by name and casts it to Party; callers in VMessageMan skip messages
	 * where this returns null.
	 */
	public Party getFromParty(Server s) {
		return (Party)Entity.getEntity(s, sFrom);
	}

	public Prompt getPrompt() {
		return new FilePrompt(getPromptName());
	}

	public String getPromptName() {
		return getPromptName(sFrom, iTimeStamp);
	}

	public File getFile(Server s) {
		return new File(getFileName(s));
	}

	public String getFileName(Server s) {
		return s.getSystemInfo().getVMessageDir() + "/" + getPromptName() +
			".wav";
	}

	/**
	 * "<from>-<timestamp>", the base name for both the prompt and the .wav file.
	 */
	private static String getPromptName(String sFrom, long iTimeStamp) {
		return sFrom + "-" + iTimeStamp;
	}

	public boolean isUrgent() {
		return iPriority == mpUrgent;
	}
	
	/**
	 * True when any bit overlaps, so a mask with several bits matches any of them.
	 */
	public boolean hasType(int iTypeMask) {
		return (iType & iTypeMask) != 0;
	}
	public boolean hasStatus(int iStatusMask) {
		return (iStatus & iStatusMask) != 0;
	}
	public boolean isDeleted() {
		return hasStatus(msDeleted);
	}
	public boolean hasTypeAndStatus(int iTypeMask, int iStatusMask) {
		return hasType(iTypeMask) && hasStatus(iStatusMask);
	}

	/**
	 * Binary layout: base fields, then type, then priority as ints; read(DataInputStream) must
	 * take them in this order.
	 */
	public void write(DataOutputStream s) throws IOException {
		writeBase(s);
		s.writeInt(iType);
		s.writeInt(iPriority);
	}

	public static VMessage read(DataInputStream s) throws IOException {
		VMessage m = new VMessage();
		m.readBase(s);
		m.iType = s.readInt();
		m.iPriority = s.readInt();
		return m;
	}

	/**
	 * The recipient is not written; read(VSDataInputStream, ...) takes it as the user name
	 * argument.
	 */
	public void write(VSDataOutputStream s) {
		s.write("Time Stamp", iTimeStamp);
		s.write("From", sFrom);
		s.write(saType, iType);
		s.write(saStatus, iStatus);
		s.write("Priority", saPriority, iPriority);
	}

	/**
	 * Absent keys fall back to timestamp 0, empty sender, voice type, new status and normal
	 * priority.
	 */
	public static VMessage read(VSDataInputStream s, String sUserName) throws
		DLException {
		long iTimeStamp = s.read("Time Stamp", (long)0);
		String sFrom = s.read("From", "");
		int iType = s.read(saType, mtVoice);
		int iStatus = s.read(saStatus, msNew);
		int iPriority = s.read("Priority", saPriority, mpNormal);
		return new VMessage(iTimeStamp, iStatus, iType, sFrom, sUserName,
			iPriority);
	}

	public static VMessage fromKVSet(String sUserName, KVSet kvs) throws
		DLException {
		return read(new VSDataInputStream(kvs), sUserName);
	}

	public String toString() {
		return "VMessage: Type: " + iType + " Priority" + iPriority + " " +
			super.toString();
	}
};
