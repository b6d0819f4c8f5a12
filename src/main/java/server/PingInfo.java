/*
 * Holds status fields that a badge or a phone client reports, read field by field from a binary
 * stream. The two readers consume the same sequence of fields, except that the phone-client reader
 * stops before the label hash and sets it to 0, so each stream must be read with the reader that
 * matches its sender.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;

public class PingInfo
{
	public int iBadgeState;
	public int iOptions;
	public boolean bDND;
	public MACAddr maAP;
	public boolean bInCharger;
	public String sUserName;
	public String sFullName;
	public byte[] byMessageStatus;
	public int iServerNamesHash;
	public int cFirstPings;
	public int iLabelHash;

	// Ping info used by the badge client.
	public static PingInfo read(DataInputStream s) throws IOException
	{
		// Fields are read strictly in wire order, and any short stream ends in an IOException.
		PingInfo pi = new PingInfo();
		// State is a signed 16-bit field widened to int.
		pi.iBadgeState = s.readShort();
		pi.iOptions = s.readInt();
		pi.bDND = s.readBoolean();
		pi.maAP = MACAddr.read(s);
		pi.bInCharger = s.readBoolean();
		pi.sUserName = s.readUTF();
		pi.sFullName = s.readUTF();
		// The message status block is a fixed 20 bytes; readFully throws EOFException if the
		// stream ends sooner.
		pi.byMessageStatus = new byte[20];
		s.readFully(pi.byMessageStatus, 0, 20);
		pi.iServerNamesHash = s.readInt();
		pi.cFirstPings = s.readInt();
		pi.iLabelHash = s.readInt();

		return pi;
	}
	
	// Ping info used by the phone client.
	public static PingInfo readFromPhoneClient(DataInputStream s) throws IOException
	{
		// Identical to read up to cFirstPings, so any change to one field sequence must be made in
		// both methods.
		PingInfo pi = new PingInfo();
		pi.iBadgeState = s.readShort();
		pi.iOptions = s.readInt();
		pi.bDND = s.readBoolean();
		pi.maAP = MACAddr.read(s);
		pi.bInCharger = s.readBoolean();
		pi.sUserName = s.readUTF();
		pi.sFullName = s.readUTF();
		pi.byMessageStatus = new byte[20];
		s.readFully(pi.byMessageStatus, 0, 20);
		pi.iServerNamesHash = s.readInt();
		pi.cFirstPings = s.readInt();

		// Don't expect hash value from phone client.
		pi.iLabelHash = 0;

		return pi;
	}

	public String toString()
	{
		// Only some fields are shown, and the state is turned into a name through BadgeMan.
		return
			"Opt=" + iOptions +
			" DND=" + bDND +
			" AP=" + maAP +
			" State=" + BadgeMan.getBadgeStateName(iBadgeState) +
			" User=" + sUserName +
			" FirstPings=" + cFirstPings;
	}
}
