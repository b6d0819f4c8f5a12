/*
 * Holds a snapshot of one user's device and call state, built either from a live User or from
 * given field values, and moves it over a byte stream. write and read handle the eleven fields in
 * the same fixed order, so a record written by write is read back field for field. A new field
 * must be added at the same position in both methods. bsNull is the empty record, with blank
 * strings and false flags.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BadgeStatus
{
	// The null badge status.
	//
	public static final BadgeStatus bsNull = new BadgeStatus(
		"", MACAddr.maNull, "", "", "", false, false, "", "", false, "");

	public String
		sUser;

	public MACAddr
		ma;

	public String
		sSerial;

	public String
		sIPAddr;

	public String
		sLocation;

	public boolean
		bDND;

	public boolean
		bHold;

	public String
		sCallState;

	public String
		sLocalSite;

	public boolean
		bInCharger;

	public String
		sLabel;

	// Take a snapshot of the user's current status. Device fields are
	// empty if the user has no device.
	//
	public BadgeStatus(User u)
	{
		Device d = u.getDevice();

		sUser = u.getUserName();
		ma = u.getMACAddr();
		// Serial number and label come from the Device and fall back to an empty string when the
		// user has none. The other fields are read from the User directly.
		sSerial = d == null ? "" : d.getSerialNo();
		sIPAddr = u.getDottedDeviceIPAddr();
		sLocation = u.getLocationName();
		bDND = u.isDND();
		bHold = u.isCallOnHold();
		sCallState = u.getCallStatus();
		sLocalSite = u.getUserInfo().p.sLocalSite;
		bInCharger = u.isInCharger();
		sLabel = d == null ? "" : d.getLabel();
	}

	public BadgeStatus(
		String sUser, MACAddr ma, String sSerial, String sIPAddr,
		String sLocation, boolean bDND, boolean bHold,
		String sCallState, String sLocalSite, boolean bInCharger,
		String sLabel)
	{
		this.sUser = sUser;
		this.ma = ma;
		this.sSerial = sSerial;
		this.sIPAddr = sIPAddr;
		this.sLocation = sLocation;
		this.bDND = bDND;
		this.bHold = bHold;
		this.sCallState = sCallState;
		this.sLocalSite = sLocalSite;
		this.bInCharger = bInCharger;
		this.sLabel = sLabel;
	}

	public BadgeStatus()
	{
	}

	public boolean isNull()
	{
		// Both tests must hold. A record with a user name but a null MAC address, or a blank name
		// with a real address, is not null.
		return ma.isNull() && sUser.equals("");
	}


	public static BadgeStatus read(DataInputStream s)
		throws IOException
	{
		new BadgeStatus();

		// Fields are read in exactly the order write emits them. readUTF consumes a two-byte
		// length and then the encoded bytes, so one field out of order misreads every later field.
		String sUser = s.readUTF();
		MACAddr ma = MACAddr.read(s);
		String sSerial = s.readUTF();
		String sIPAddr = s.readUTF();
		String sLocation = s.readUTF();
		boolean bDND = s.readBoolean();
		boolean bHold = s.readBoolean();
		String sCallState = s.readUTF();
		String sLocalSite = s.readUTF();
		boolean bInCharger = s.readBoolean();
		String sLabel = s.readUTF();

		return new BadgeStatus(
			sUser, ma, sSerial, sIPAddr, sLocation,
			bDND, bHold, sCallState, sLocalSite, bInCharger, sLabel);
	}

	public void write(DataOutputStream s)
		throws IOException
	{
		// No string field may be null here, because writeUTF fails on null.
		s.writeUTF(sUser);
		ma.write(s);
		s.writeUTF(sSerial);
		s.writeUTF(sIPAddr);
		s.writeUTF(sLocation);
		s.writeBoolean(bDND);
		s.writeBoolean(bHold);
		s.writeUTF(sCallState);
		s.writeUTF(sLocalSite);
		s.writeBoolean(bInCharger);
		s.writeUTF(sLabel);
	}
}
