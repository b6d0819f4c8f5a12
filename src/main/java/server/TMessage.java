/*
 * Holds one spooled text message for a user: its type, status bit flags, spool sequence number,
 * device slot, header, text, reply choices, WAV file names and client ID, on top of the base
 * Message time stamp, sender and recipient. It is saved and loaded three ways: a binary
 * DataOutputStream form (also used by toByteArray/fromByteArray), a named-field VSDataOutputStream
 * form (also reached through fromKVSet), and a device-specific form written by writeToBadge.
 * Prompt builders turn the text, the responses and the sender into spoken prompts.
 * isImmediateDelivery reads the enunciate mode from the server config to decide whether a message
 * is spoken at once.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * TCP Message object.
 * The message carries the sequence number and slot of the persisted copy so the user agent can inform
 * the server when a message's status has changed.
 */

public class TMessage extends Message {
	// Status
	public static final int msNew = 0;
	/**
	 * Each status flag is a single bit, so several can be set together; msNew is the value with no
	 * bits set.
	 */
	public static final int msDelivered = 1 << 0;
	public static final int msRead = 1 << 1;
	public static final int msDeleted = 1 << 2;
	public static final int msArchived = 1 << 3;
	public static final int msAlerted = 1 << 4;
	public static final int msUrgent = 1 << 5;

	/**
	 * msBadge is the five low flags without msUrgent (1|2|4|8|16 = 31); msServer drops Archived
	 * and Alerted but keeps Urgent (1|2|4|32 = 39).
	 */
	public static final int msBadge = msDelivered | msRead | msDeleted | msArchived | msAlerted;
	public static final int msServer = msDelivered | msRead | msDeleted | msUrgent;

	/**
	 * Entry i names bit 1 << i, so this order must match the ms constants for getStatusString and
	 * the VS stream.
	 */
	public static final String[] saStatus = {
		"Delivered", "Read", "Deleted", "Archived", "Alerted", "Urgent"
	};

	// Type
	public static final int mtGeneric = 0;
	public static final int mtConsole = 1;
	public static final int mtEMail = 2;
	public static final int mtVMI = 3;
	public static final int mtAlert = 4;

	/**
	 * Indexed by the mt constants, so entries must stay in the same order as mtGeneric through
	 * mtAlert.
	 */
	public static final String[] saType = {
		"Generic", "Console", "EMail", "VMI", "Alert",
	};

	// Enunciate mode.  Controls which messages are spoken immediately.

	private static final int emUrgentVMI = 0; // Urgent VMI, alert and email messages
	/**
	 * These mode values are compared against the configured mode in isImmediateDelivery; emDefault
	 * is passed to the config getters.
	 */
	private static final int emUrgent = 1;
	private static final int emVMI = 2;
	private static final int emAll = 3;
	private static final int emDefault = emUrgentVMI;

	// Priorities

	public static final int pcNormal = 0;
	public static final int pcHigh = 1;
	public static final int pcUrgent = 2;

	// Responses

	public static final int cMaxResponses = 5;
	/**
	 * filterResponses keeps at most cMaxResponses responses and truncates each to cMaxResponse
	 * characters.
	 */
	public static final int cMaxResponse = 15;
	/**
	 * A comma is not allowed, so a kept response can never split the comma-separated sResponses
	 * list.
	 */
	private static final String sValidResponseChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz '-_0123456789";

	private int iType;
	private int iSeqNo; // A sequence number in the Server's Spool of Messages
	private int iSlot; // The slot location of this Message in the badge's Message store
	private String sHeader;
	private String sText;
	private int iMessageID; // Unique ID for SMS messages
	private String sPhoneNo; // The phone # that generated the message
	private String sResponses; // Ordered CSV
	private String sWAVFiles; // WAV file names.  The 1st is always for the Text, the 2nd to N+1 are for the Responses.
	private String sClientID; // A phone's client ID

	/**
	 * Uses status New, sequence number 0, slot 0 and message ID 0, and passes empty strings rather
	 * than null so the equals("") checks and writeUTF calls work.
	 */
	public TMessage(long iTimeStamp, int iType, String sFrom, String sTo, String sHeader, String sText) {
		this(iTimeStamp, iType, 0, sFrom, sTo, 0, 0, sHeader, sText, 0, "", "", "", "");
	}

	/**
	 * Copies every field; the strings are shared, which works because Java strings are immutable.
	 */
	public TMessage(TMessage m) {
		super(m);
		iType = m.iType;
		iSeqNo = m.iSeqNo;
		iSlot = m.iSlot;
		sHeader = m.sHeader;
		sText = m.sText;
		iMessageID = m.iMessageID;
		sPhoneNo = m.sPhoneNo;
		sResponses = m.sResponses;
		sWAVFiles = m.sWAVFiles;
		sClientID = m.sClientID;
	}

	public TMessage(long iTimeStamp, int iType, int iStatus, String sFrom, String sTo, int iSeqNo, int iSlot, String sHeader, String sText, int iMessageID, String sPhoneNo, String sResponses, String sWAVFiles, String sClientID) {
		super(iTimeStamp, iStatus, sFrom, sTo);
		this.iType = iType;
		this.iSeqNo = iSeqNo;
		this.iSlot = iSlot;
		this.sHeader = sHeader;
		this.sText = sText;
		this.iMessageID = iMessageID;
		this.sPhoneNo = sPhoneNo;
		this.sResponses = sResponses;
		this.sWAVFiles = sWAVFiles;
		this.sClientID = sClientID;
	}

	/**
	 * Used only by read(DataInputStream), which fills every field after reading the base part.
	 */
	private TMessage() {
	}

	public TMessage copy() {
		return new TMessage(this);
	}

	public int getType() {
		return iType;
	}

	public boolean isNew() {
		return !hasStatus(msRead);
	}

	public String getHeader() {
		return sHeader;
	}

	public String getText() {
		return sText;
	}

	public int getSeqNo() {
		return iSeqNo;
	}

	public void setSeqNo(int iSeqNo) {
		this.iSeqNo = iSeqNo;
	}

	public int getSlot() {
		// Asserts that the slot is below 20 before handing it out.
		Debug.assertx(iSlot < 20);
		return iSlot;
	}

	public void setSlot(int iSlot) {
		this.iSlot = iSlot;
	}

	public boolean isDelivered() {
		return hasStatus(msDelivered);
	}

	public static boolean isDelivered(int iStatus) {
		return (iStatus & msDelivered) != 0;
	}

	public boolean isRead() {
		return hasStatus(msRead);
	}

	public static boolean isRead(int iStatus) {
		return (iStatus & msRead) != 0;
	}

	public boolean isDeleted() {
		return hasStatus(msDeleted);
	}

	public static boolean isDeleted(int iStatus) {
		return (iStatus & msDeleted) != 0;
	}

	public int getMessageID() {
		return iMessageID;
	}

	/**
	 * Urgency is the msUrgent status bit, separate from the pc priority values used by
	 * isImmediateDelivery.
	 */
	public boolean isUrgent() {
		return (iStatus & msUrgent) != 0;
	}

	public boolean isVMI() {
		return (iType == mtVMI);
	}

	public boolean isAlert() {
		return (iType == mtAlert);
	}

	public String getPhoneNo() {
		return sPhoneNo;
	}

	public String getResponses() {
		return sResponses;
	}

	public StringSet getResponseSet() {
		return StringSet.fromDelimited(sResponses, ",");
	}

	/**
	 * Parses the CSV again on every call; an empty list or an index past the end gives "" instead
	 * of failing.
	 */
	public String getResponse(int i) {
		if (sResponses.equals("")) {
			return "";
		}
		StringSet ssResponses = getResponseSet();
		if (i >= ssResponses.size()) {
			return "";
		}
		return ssResponses.elementAt(i);
	}

	public String getWAVFiles() {
		return sWAVFiles;
	}

	public String getClientID() {
		return sClientID;
	}

	public boolean isImmediateDelivery(User u, int iPriority) {
		return isImmediateDelivery(u, iPriority, iType);
	}

	/**
	 * Smartphones read a separate mode setting. Example: in emUrgentVMI mode with pcUrgent, an
	 * mtEMail message returns true and an mtConsole message returns false. In emAll mode a
	 * non-urgent message is spoken only while no urgent message is playing, and any unknown mode
	 * returns false.
	 */
	public static boolean isImmediateDelivery(User u, int iPriority, int iType) {
    ServerConfig sc = u.getServer().getConfig();
		int iMode;
    if (u.isSmartphone())
      iMode = sc.getMessageEnunciateModeSmartphone(emDefault);
    else
      iMode = sc.getMessageEnunciateMode(emDefault);

		switch (iMode) {
			case emUrgentVMI:
				return iPriority == pcUrgent && (iType == mtVMI || iType == mtAlert || iType == mtEMail);
			case emUrgent:
				return iPriority == pcUrgent;
			case emVMI:
				return iType == mtVMI || iType == mtAlert;
			case emAll:
				return iPriority == pcUrgent || !u.getState().isPlayingUrgentMessage(); // Don't talk over urgent messages
			default:
				return false;
		}
	}

	/**
	 * Generic messages have no sender party, console messages look up sFrom as an entity, email
	 * wraps the address, and VMI messages use the client ID.
	 */
	public Party getFromParty(Server s) {
		switch (iType) {
			case mtGeneric:
				return null;
			case mtConsole:
				return (Party) Entity.getEntity(s, sFrom);
			case mtEMail:
				return new EMail(s, sFrom);
			case mtVMI:
				return new VMI(s, sClientID);
			case mtAlert:
				return getAlertFromParty(s);
			default:
				Debug.fail();
				return null;
		}
	}

	private Party getAlertFromParty(Server s) {
		// An alert with an empty sender came from a VMI client; otherwise it came from another
		// user.
		if (sFrom.equals("")) {
			return new VMI(s, sClientID);
		} else { // From another user
			return (Party) Entity.getEntity(s, sFrom);
		}
	}

	public String getStatusString() {
		return getStatusString(getStatus());
	}

	/**
	 * The loop covers only the five low bits, so Urgent is never listed. Example: status 3 gives
	 * "[Delivered Read ]" and status 32 gives "[]".
	 */
	public static String getStatusString(int iStatus) {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		if (iStatus == msNew) {
			sb.append("New");
		} else {
			for (int i = 0; i < 5; i++) {
				if ( (iStatus & (1 << i)) != 0) {
					sb.append(saStatus[i] + " ");
				}
			}
		}
		sb.append("]");
		return sb.toString();
	}

	public Prompt getPrompt() {
		return getPrompt(isUrgent(), sText, sWAVFiles);
	}

	public static Prompt getPrompt(boolean bUrgent, String sText, String sWAVFiles) {
		CatPrompt p = new CatPrompt();
		// Urgent messages begin with half a second of silence; entry 0 of the WAV list is the
		// text's recording.
		if (bUrgent) {
			p.add(new SilencePrompt(0.5));
		}
		String sTextWAVFile = getWAVFile(0, sWAVFiles);
		if (sTextWAVFile.equals("")) {
			p.add(new TextPrompt(sText));
		}
		else {
			p.add(new AtomPrompt(sTextWAVFile, sText));
		}
		return p;
	}

	/**
	 * Response i uses WAV entry i + 1; it falls back to a TTS text prompt when there is no such
	 * entry.
	 */
	public Prompt getResponsePrompt(int i) {
		String sResponseWAVFile = getResponseWAVFile(i);
		if (sResponseWAVFile.equals("")) {
			return new TextPrompt(getResponse(i));
		}
		else {
			return new AtomPrompt(sResponseWAVFile, getResponse(i));
		}
	}

	public Prompt getResponsePrompt(String sResponse) {
		return getResponsePrompt(getResponseSet().indexOf(sResponse));
	}

	private String getTextWAVFile() {
		return getWAVFile(0, sWAVFiles);
	}

	public String getResponseWAVFile(int i) {
		return getWAVFile(1+i, sWAVFiles);
	}

	/**
	 * Gives a "P."-prefixed prompt name, or "" when the list is empty or too short. Example:
	 * "t,a,b" with i = 2 (response 1) gives "P.b".
	 */
	private static String getWAVFile(int i, String sWAVFiles) {
		if (sWAVFiles.equals("")) {
			return "";
		}
		StringSet ssWAVFiles = StringSet.fromDelimitedMulti(sWAVFiles, ",");
		if (i >= ssWAVFiles.size()) {
			return "";
		}
		return "P." + ssWAVFiles.elementAt(i);
	}

	public Prompt getFromPrompt(Server s) {
		switch (iType) {
			case mtGeneric:
				return getGenericFromPrompt();
			case mtEMail:
				return getEMailFromPrompt();
			case mtVMI:
				return getVMIFromPrompt();
			// Alerts share the console sender prompt.
			case mtAlert:
			case mtConsole:
				return getConsoleFromPrompt(s);
			default:
				Debug.fail();
				return null;
		}
	}

	/**
	 * Responses past the first five are discarded before validation. Each kept one is cut to 15
	 * characters and then checked, and an invalid one is logged and dropped, so later responses
	 * move down an index. Example: "Yes,No,Maybe?" becomes "Yes,No" because '?' is not an allowed
	 * character.
	 */
	public static String filterResponses(String sResponses) {
		StringSet ssResponses = StringSet.fromDelimited(sResponses, ",");
		StringSet ssFiltered = new StringSet();
		int cResponses = Math.min(ssResponses.size(), cMaxResponses);
		for (int i = 0; i < cResponses; i++) {
			String sFiltered = ssResponses.elementAt(i);
			if (sFiltered.length() > cMaxResponse) {
				sFiltered = sFiltered.substring(0, cMaxResponse);
			}
			if (isValidResponse(sFiltered)) {
				ssFiltered.add(sFiltered);
			}
			else {
				Log.log("Filtering invalid message response: " + sFiltered);
			}
		}
		return ssFiltered.toDelimited(",");
	}

	private static boolean isValidResponse(String sResponse) {
		// Trims only for the check, so an all-blank response is rejected, while a kept response
		// keeps its outer spaces in the result.
		sResponse = sResponse.trim();
		if (sResponse.equals("")) {
			return false;
		}
		for (int i = 0; i < sResponse.length(); i++) {
			if (sValidResponseChars.indexOf(sResponse.charAt(i)) == -1) {
				return false;
			}
		}
		return true;
	}

	private Prompt getGenericFromPrompt() {
		// A generic message with no sender reuses the email sender prompt.
		if (sFrom.equals("")) {
			return new AtomPrompt("P.message_from_email");
		}
		if (isUrgent()) {
			return new FatPrompt("P.urgent_message_from,1", new TTSPrompt(sFrom));
		}
		else {
			return new FatPrompt("P.message_from,1", new TTSPrompt(sFrom));
		}
	}

	private Prompt getConsoleFromPrompt(Server s) {
		Party pFrom = getFromParty(s);
		// The sender's name prompt is built for the recipient, and a missing sender becomes the
		// unknown-user prompt.
		Prompt prFrom = (pFrom == null) ? new AtomPrompt("P.unknown_user") : pFrom.getNamePrompt(getToUser(s));
		if (isUrgent()) {
			return new FatPrompt("P.urgent_message_from,1", prFrom);
		}
		else {
			return new FatPrompt("P.message_from,1", prFrom);
		}
	}

	private Prompt getEMailFromPrompt() {
		return new AtomPrompt("P.message_from_email");
	}

	private Prompt getVMIFromPrompt() {
		if (isUrgent()) {
			return new AtomPrompt("P.urgent_message");
		}
		else {
			// A non-urgent VMI message gets a 0.01-second silence instead of a spoken sender.
			return new SilencePrompt(0.01);
		}
	}

	/**
	 * Field order must match read(DataInputStream) exactly. The slot is written as a short, and
	 * writeUTF throws on a null string, so every string field must be non-null.
	 */
	public void write(DataOutputStream s) throws IOException {
		writeBase(s);
		s.writeInt(iType);
		s.writeInt(iSeqNo);
		s.writeShort(iSlot);
		s.writeUTF(sHeader);
		s.writeUTF(sText);
		s.writeInt(iMessageID);
		s.writeUTF(sPhoneNo);
		s.writeUTF(sResponses);
		s.writeUTF(sWAVFiles);
		s.writeUTF(sClientID);
	}

	/**
	 * Reads the fields back in the same order that write used.
	 */
	public static TMessage read(DataInputStream s) throws IOException {
		TMessage m = new TMessage();
		m.readBase(s);
		m.iType = s.readInt();
		m.iSeqNo = s.readInt();
		m.iSlot = s.readShort();
		m.sHeader = s.readUTF();
		m.sText = s.readUTF();
		m.iMessageID = s.readInt();
		m.sPhoneNo = s.readUTF();
		m.sResponses = s.readUTF();
		m.sWAVFiles = s.readUTF();
		m.sClientID = s.readUTF();
		return m;
	}

	/**
	 * To is not written, because read is given the user name and uses it as the recipient.
	 */
	public void write(VSDataOutputStream s) {
		s.write("Time Stamp", iTimeStamp);
		s.write("From", sFrom);
		s.write(saType, iType);
		s.write(saStatus, iStatus);
		s.write("Sequence Number", iSeqNo);
		s.write("Slot", iSlot);
		s.write("Header", sHeader);
		s.writeText("Text", sText);
		s.write("Message ID", iMessageID);
		s.write("Phone No", sPhoneNo);
		s.write("Responses", sResponses);
		s.write("WAV Files", sWAVFiles);
		s.write("Client ID", sClientID);
	}

	public static TMessage read(VSDataInputStream s, String sUserName) throws DLException {
		// Absent keys fall back to defaults, such as sequence number 1, type Generic and status
		// New.
		long iTimeStamp = s.read("Time Stamp", 0L);
		String sFrom = s.read("From", "");
		// To is always the user name
		int iType = s.read(TMessage.saType, TMessage.mtGeneric);
		int iStatus = s.read(saStatus, TMessage.msNew);
		int iSeqNo = s.read("Sequence Number", 1);
		int iSlot = s.read("Slot", 0);
		String sHeader = s.read("Header", "");
		String sText = s.readText("Text", "");
		int iMessageID = s.read("Message ID", 0);
		String sPhoneNo = s.read("Phone No", "");
		String sResponses = s.read("Responses", "");
		String sWAVFiles = s.read("WAV Files", "");
		String sClientID = s.read("Client ID", "");
		return new TMessage(iTimeStamp, iType, iStatus, sFrom, sUserName, iSeqNo, iSlot, sHeader, sText, iMessageID, sPhoneNo, sResponses, sWAVFiles, sClientID);
	}

	/**
	 * An IOException is reported through Debug.fail, and null is returned.
	 */
	public byte[] toByteArray() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			write(dos);
			return bos.toByteArray();
		}
		catch (IOException e) {
			Debug.fail(e);
			return null;
		}
	}

	/**
	 * Any exception, such as truncated input, is reported through Debug.fail, and null is
	 * returned.
	 */
	public static TMessage fromByteArray(byte[] byMessage) {
		ByteArrayInputStream bis = new ByteArrayInputStream(byMessage);
		DataInputStream dis = new DataInputStream(bis);
		try {
			return read(dis);
		}
		catch (Exception e) {
			Debug.fail(e);
			return null;
		}
	}

	// Stream for writing to a TCP client
	public void writeToBadge(DataOutputStream s, User u) throws IOException {
		// The status goes out as one byte, and all six flags fit in its low bits. The WAV names
		// are written only when both the config and the device allow custom tones, so the reader
		// must make the same decision to stay aligned.
		s.writeInt(iSeqNo);
		s.writeShort(iSlot);
		s.writeUTF(sHeader);
		s.writeUTF(getBadgeText(u));
		s.writeByte(iStatus);
		// WAV files are only sent when custom message tones are enabled and the device supports them
		if (u.getServer().getConfig().isCustomMessageTones() && DeviceInfo.isCustomMessageTones(u.getMACAddr())) {
			s.writeUTF(sWAVFiles);
		}
		// Phone clients get extra fields whose layout depends on the SP5 setting: the local time,
		// full sender name, sender phone and sPhoneNo, or an SMS timestamp, sender phone and the
		// responses.
		if (u.isPhoneClient()) {
			if (!u.getServer().getConfig().isSP5()) {
				s.writeLong(getLocalTimeStamp(u)); // iSMTPTime
				s.writeUTF(getFromFullName(u)); // From
				s.writeUTF(getFromEntityPhoneNo(u)); // FromPhoneNo
				s.writeUTF(sPhoneNo); // EnumPhoneNo
			} else {
				SMSTimestamp ts = new SMSTimestamp(iTimeStamp, u.getLocalSite());
				// This local variable hides the field, so the value written is the sender entity's
				// number, not the stored sPhoneNo.
				String sPhoneNo = getFromEntityPhoneNo(u);
        ts.write(s);
        s.writeUTF(sPhoneNo);
        s.writeUTF(sResponses);
			}
		}
	}

  // Convert to message with site and user dependent text, from info, and a time stamp that is corrected for timezone
  public TextMessage toTextMessage(User u) {
    // Unlike the badge text, only email messages get a trailer here, and it has no date.
    return new TextMessage(iType, iSeqNo, sHeader, getContactsText(u), (byte) iStatus, getLocalTimeStamp(u),
    		getFromFullName(u), getFromName(u));
  }

	private long getLocalTimeStamp(User u) {
		// Adds the user site's time zone offset to the stored time stamp.
		return iTimeStamp + u.getSite().getTimeZoneOffset();
	}

  private String getFromEntityPhoneNo(User u) {
  	String sFrom = getFromName(u);
    // An empty sender name returns "" without asking the phone number manager.
    if (sFrom.equals(""))
      return "";
    else
      return u.getServer().getEntityPhoneNumberMan().getPhoneNo(sFrom);
  }

	public String getFromName(User u) {
		// Only console and alert messages have a user as sender; all other types return "".
		if (iType != mtConsole && iType != mtAlert) {
      return ""; // From name is a separate field
    }
		else {
    	User uFrom = getFromUser(u.getServer());
    	if (uFrom == null)
      	return "";
    	else
      	return uFrom.getName();
    }
	}

	private String getFromFullName(User u) {
		if (iType != mtConsole && iType != mtAlert) {
      return ""; // From name is a separate field
    }
		else {
    	User uFrom = getFromUser(u.getServer());
    	if (uFrom == null)
      	return "";
    	else
      	return uFrom.getFullName();
    }
	}

	private String getBadgeText(User u) {
		// Console, email and alert messages get a sender trailer with a date on the badge; other
		// types are only truncated.
		switch (iType) {
			case mtConsole:
			case mtEMail:
			case mtAlert:
				return getTextWithTrailer(u, true);
			default:
				return getText(u);
		}
	}

	private String getContactsText(User u) {
		switch (iType) {
			case mtEMail:
				return getTextWithTrailer(u, false);
			default:
				return getText(u);
		}
	}

	// Return the usual text with a trailer naming the sender and, optionally, the date
	private String getTextWithTrailer(User u, boolean bDate) {
		// The content is cut so that content plus trailer fits the device limit. Example: with a
		// 150-character limit and a 30-character trailer, a 140-character body is cut to 120.
		String sContent = sText.trim();
		if (sContent.equals("")) {
			sContent = "[Blank Message]";
		}
		String sTrailer =
			"\n" +
			getFromText(u.getServer()) +
			(bDate ? "\n" + getDateString() : "");
		int cMaxText = getMaxTextLength(u);
		if (sContent.length() + sTrailer.length() > cMaxText) {
			sContent = sContent.substring(0, cMaxText - sTrailer.length());
		}
		return sContent + sTrailer;
	}

	private String getText(User u) {
		int cMaxText = getMaxTextLength(u);
		if (sText.length() <= cMaxText) {
			return sText;
		}
		else {
			return sText.substring(0, cMaxText);
		}
	}

	private int getMaxTextLength(User u) {
		// Gen1 devices take 150 characters, others 256.
		return u.isGen1() ? 150 : 256;
	}

	private String getFromText(Server s) {
		// Other types return the raw sFrom address. An unknown user gives localized "Sender
		// unknown" text, except a VMI alert with an empty sender, which gives "".
		if (iType != mtConsole && iType != mtAlert) {
			return sFrom; // From email
		}
		else {
			User uFrom = s.getUserMan().getUser(sFrom);
			if (uFrom == null) {
				if (iType == mtAlert && sFrom.equals("")) { // VMI alert
					return "";
				}
				else {
					return Text.get("T.[Sender unknown]");
				}
			}
			else {
				return uFrom.getDisplayName();
			}
		}
	}

	/**
	 * Wraps the KVSet in a VS stream and reads it with the user name as recipient.
	 */
	public static TMessage fromKVSet(String sUserName, KVSet kvs) throws DLException {
		return read(new VSDataInputStream(kvs), sUserName);
	}

	public String toString() {
		return
			"TMessage: SeqNo: " + iSeqNo + " Slot: " + iSlot + " Header: " + sHeader + " Text: " + sText + " Status: " +
			iStatus + " PhoneNo: " + sPhoneNo + " Responses: " + sResponses + " " + " WAVFiles: " + sWAVFiles + " ClientID: " + sClientID + " " +
			super.toString();
	}
}
