/*
 * Keeps an ordered list of TelStatus entries and serializes it as an int count followed by each
 * entry.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Set of telephony statuses.
 */
public class TelStatusSet
	{
	private Vector vTelStatus = new Vector();

	
	public TelStatusSet()
		{
		}


	public boolean add(TelStatus ts)
		{
		// Vector.contains uses equals, which TelStatus does not override, so only the very same
		// object counts as a duplicate.
		if (vTelStatus.contains(ts))
			return false;
		else
			vTelStatus.addElement(ts);
			
		return true;
		}


	public void addMulti(TelStatus ts)
		{
		// Appends without the duplicate check that add makes.
		vTelStatus.addElement(ts);
		}


	public void addMulti(TelStatusSet tss)
		{
		for (int i=0; i<tss.size(); i++)
			addMulti(tss.elementAt(i));
		}
		

	public TelStatus elementAt(int i)
		{
		Debug.assertx(0 <= i && i < size());
		return (TelStatus)vTelStatus.elementAt(i);
		}


	public int size()
		{
		return vTelStatus.size();
		}


	public static TelStatusSet read(DataInputStream s) throws IOException
		{
		int c = s.readInt();
		TelStatusSet tss = new TelStatusSet();
				
		for (int i=0; i<c; i++)
			tss.add(TelStatus.read(s));
			
		return tss;		
		}
			

	public void write(DataOutputStream s) throws IOException
		{
		int c = size();
		
		s.writeInt(c);
		
		for (int i=0; i<c; i++)
			elementAt(i).write(s);
		}
	
	}
