/*
 * Ordered list of per-host ClusterStatus entries, which addMulti appends without any duplicate
 * check. Lookups find the host that is in active mode or the entry for a given host. The binary
 * form is an int count followed by each entry.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ClusterStatusSet
	{
	private Vector vClusterStatus= new Vector();	// Vector<ClusterStatus>

	public void addMulti (ClusterStatus cs)
		{
		vClusterStatus.addElement(cs);
		}


	public ClusterStatus elementAt (int i)
		{
		DebugX.assertx(0 <= i && i < size());
		return (ClusterStatus)vClusterStatus.elementAt(i);
		}


	public int size ()
		{
		return vClusterStatus.size();
		}

	// Get the host name of active server
	public String getMaster ()
		{
		for (int i=0; i< size(); i++)
			{
			// Returns the first active host found; null when no entry is in active mode.
			if (elementAt(i).iClusterMode == ClusterMan.cmMaster)
				return elementAt(i).sHost;
			}
		return null;
		}

	public ClusterStatus getStatus (String sHost)
		{
		for (int i=0; i<size(); i++)
			{
			// Exact string comparison, unlike the host matching in ClusterInfo; a null sHost
			// throws.
			if (sHost.equals(elementAt(i).sHost))
				return elementAt(i);
			}
		return null;
		}

	/*
	** Get a stringset of the host names
	*/
	public StringSet getHostNames ()
		{
		StringSet ssNames= new StringSet();
		for (int i=0; i<size(); i++)
			ssNames.addMulti(elementAt(i).sHost);

		return ssNames;
		}


	//
	// Serialization
	//
	public static ClusterStatusSet read (DataInputStream s) throws IOException
		{
		ClusterStatusSet css= new ClusterStatusSet();
		// Reads the count once, then counts down; a zero or negative count gives an empty set.
		for (int c= s.readInt(); c > 0; c--)
			css.addMulti(ClusterStatus.read(s));

		return css;
		}

	public void write (DataOutputStream s) throws IOException
		{
		int c= size();
		s.writeInt(c);
		for (int i= 0; i<c; i++)
			elementAt(i).write(s);
		}
	}
