/*
 * Pairs a host name with its cluster mode, one of ClusterMan's mode constants. The binary form is
 * the host as a UTF string followed by the mode as an int, and read consumes them in that order.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ClusterStatus
	{
	public String sHost;
	public int iClusterMode;


	public ClusterStatus (String sHost, int iClusterMode)
		{
		this.sHost= sHost;
		this.iClusterMode= iClusterMode;
		}


	public int getClusterMode ()
		{
		return iClusterMode;
		}


	public String getClusterModeString ()
		{
		return ClusterMan.getClusterModeString(iClusterMode);
		}


	public void write (DataOutputStream s) throws IOException
		{
		s.writeUTF(sHost);
		s.writeInt(iClusterMode);
		}


	public static ClusterStatus read (DataInputStream s) throws IOException
		{
		String sHost= s.readUTF();
		int iClusterMode= s.readInt();

		return new ClusterStatus(sHost, iClusterMode);
		}
	}
