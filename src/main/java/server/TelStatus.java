/*
 * Holds one site's telephony status: site name, IP address, license count, available lines and
 * status text. It copies these to and from a data stream, with read and write using the same field
 * order.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Telephony status of a site.
 */
public class TelStatus
	{
	public String sSite;
	public String sIPAddr;
	public int cLicenses;
	public int cLinesAvailable;
	public String sStatus;
	
	public TelStatus(String sSite, String sIPAddr, int cLicenses, int cLinesAvailable,
		String sStatus)
		{
		this.sSite = sSite;
		this.sIPAddr = sIPAddr;
		this.cLicenses = cLicenses;
		this.cLinesAvailable = cLinesAvailable;
		this.sStatus = sStatus;
		}


	public TelStatus()
		{
		}


	public static TelStatus read(DataInputStream s) throws IOException
		{
		// The no-argument constructor leaves the fields unset until they are read here.
		TelStatus ts = new TelStatus();
		ts.sSite = s.readUTF();
		ts.sIPAddr = s.readUTF();
		ts.cLicenses = s.readInt();
		ts.cLinesAvailable = s.readInt();
		ts.sStatus = s.readUTF();
		
		return ts;
		}

		
	public void write(DataOutputStream s) throws IOException
		{
		// DataOutputStream.writeUTF throws on null, so all three strings must be set before
		// writing.
		s.writeUTF(sSite);
		s.writeUTF(sIPAddr);
		s.writeInt(cLicenses);
		s.writeInt(cLinesAvailable);
		s.writeUTF(sStatus);
		}
	}
