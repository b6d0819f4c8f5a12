/*
 * Keeps an ordered list of BadgeStatus records that can reject or allow duplicates, and writes it
 * to a stream as an int count followed by each record in order.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class BadgeStatusSet
{
	private Vector
		vBadgeStatus;

	public BadgeStatusSet()
	{
		vBadgeStatus = new Vector();
	}

	public boolean add(BadgeStatus bs)
	{
		// BadgeStatus does not override equals, so only the very same object counts as already
		// present.
		if (vBadgeStatus.contains(bs))
			return(false);

		vBadgeStatus.addElement(bs);
		return(true);
	}

	// Add an entry even if it is already there.
	//
	public void addMulti(BadgeStatus bs)
	{
		vBadgeStatus.addElement(bs);
	}

	public void addMulti(BadgeStatusSet bss)
	{
		for (int i = 0 ; i < bss.size() ; i++)
			addMulti(bss.elementAt(i));
	}

	public BadgeStatus elementAt(int i)
	{
		Debug.assertx(0 <= i && i < size());

		return (BadgeStatus)vBadgeStatus.elementAt(i);
	}

	public int size()
	{
		return(vBadgeStatus.size());
	}

	public static BadgeStatusSet read(DataInputStream s)
		throws IOException
	{
		int c = s.readInt();
		BadgeStatusSet bss = new BadgeStatusSet();

		for (int i = 0 ; i < c ; i++)
			bss.add(BadgeStatus.read(s));

		return bss;
	}

	public void write(DataOutputStream s)
		throws IOException
	{
		int c = size();

		s.writeInt(c);
		for (int i = 0 ; i < c ; i++)
			elementAt(i).write(s);
	}
}
