/*
 * Holds a session's identifying details in public fields and moves them over Java data streams.
 * read and write use the same fixed order: session ID, customer ID, app type, user ID, other user
 * ID. A change to one must be mirrored in the other.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 *
 * HandOffSessionInfo
 *
 *
 */

public class HandOffSessionInfo
{
	public String sSessionID;
	public int iCustomerID;
	public int iAppType;
	public String sUserID;
	public String sOtherUserID;

	public HandOffSessionInfo(String sSessionID,
			int iCustomerID, int iAppType, String sUserID,
			String sOtherUserID)
	{
		this.sSessionID = sSessionID;
		this.iCustomerID = iCustomerID;
		this.iAppType = iAppType;
		this.sUserID = sUserID;
		this.sOtherUserID = sOtherUserID;
	}

	public static HandOffSessionInfo read(DataInputStream s) throws IOException
	{
		String sSessionID = s.readUTF();
		int iCustomerID = s.readInt();
		int iAppType = s.readInt();
		String sUserID = s.readUTF();
		String sOtherUserID = s.readUTF();
		return new HandOffSessionInfo(sSessionID, iCustomerID, iAppType,
				sUserID, sOtherUserID);
	}

	public void write(DataOutputStream s) throws IOException
	{
		// writeUTF throws NullPointerException for a null string, so all three string fields must
		// be non-null before writing.
		s.writeUTF(sSessionID);
		s.writeInt(iCustomerID);
		s.writeInt(iAppType);
		s.writeUTF(sUserID);
		s.writeUTF(sOtherUserID);
	}
}
