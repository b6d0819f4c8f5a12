/*
 * Keeps the in-progress broadcast calls in a list that holds each call object at most once, and
 * looks a call up by its group.
 */
package server;

import java.util.Vector;

// The set of in-progress broadcasts.
//
public class BroadcastCallSet
{
	private Vector
		vBroadcastCall;

	public BroadcastCallSet()
	{
		vBroadcastCall = new Vector();
	}

	public boolean add(BroadcastCall c)
	{
		if (vBroadcastCall.contains(c))
			return(false);

		vBroadcastCall.addElement(c);
		return(true);
	}

	public void remove(BroadcastCall c)
	{
		vBroadcastCall.removeElement(c);
	}

	/**
	 * Compares by reference and scans the whole list, so its cost grows with the number of calls.
	 */
	public boolean contains(BroadcastCall c)
	{
		for (int i = 0 ; i < size() ; i++)
			if (c == elementAt(i))
				return(true);

		return(false);
	}

	public BroadcastCall elementAt(int i)
	{
		Debug.assertx(0 <= i && i < size());

		return (BroadcastCall)vBroadcastCall.elementAt(i);
	}

	public void setElementAt(BroadcastCall c, int i)
	{
		Debug.assertx(0 <= i && i <= size());

		vBroadcastCall.setElementAt(c, i);
	}

	public int size()
	{
		return(vBroadcastCall.size());
	}

	// Find Broadcast call for group.
	//
	public BroadcastCall find(Group g)
	{
		int c = size();

		// Returns the first call whose group is the same object as g, or null.
		// BroadcastCall.isFinished treats a call as finished once this returns another call or
		// null for its group.
		for (int i = 0 ; i < c ; i++)
			if (g == elementAt(i).getGroup())
				return(elementAt(i));

		return(null);
	}
}
