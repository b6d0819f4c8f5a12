/*
 * Holds an ordered Vector of DeptCallInfo records. addMulti appends without checking for a
 * duplicate department name. merge joins two sets by department name through a Hashtable. sort
 * puts the records in descending order of weighted total, which getTotal and getCallCounts build
 * on. Records are stored either as a count followed by binary records, or as nested VS sets under
 * a key.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DeptCallInfoSet
	{
	// Instance data.
	private Vector vCallInfo = new Vector(100);

	// Instance creation.
	public DeptCallInfoSet()
		{}
	
	// Creates deep copy of dcis.
	public DeptCallInfoSet(DeptCallInfoSet dcis)
		{
		// Each record is copied, so changing counts in the new set does not touch dcis.
		this();
		for (int i = 0; i < dcis.size(); ++i)
			addMulti(dcis.elementAt(i).copy());
		}

	public DeptCallInfoSet copy()
		{ return new DeptCallInfoSet(this); }

	// Collection support (mutating ops).
	public void addMulti(DeptCallInfo dci)
		{ vCallInfo.addElement(dci); }

	public void remove(DeptCallInfo dci)
		{
		// Matches by name, so only the first record with dci's name is removed, even if it is a
		// different object.
		int i = find(dci.sDeptName);
		if (i != -1)
			remove(i);
		}

	public void remove(int i)
		{ vCallInfo.removeElementAt(i); }

	/**
	 * Return merged with dcisM.  Source sets are not modified.  Result is in no
	 * particular order.
	 */
	public DeptCallInfoSet merge(DeptCallInfoSet dcisM)
		{
		// Accumulate merged info in ht.
		Hashtable ht = new Hashtable();
		// If this set repeats a name, the later record replaces the earlier one in ht.
		for (int i = 0; i < size(); ++i)
			ht.put(elementAt(i).sDeptName, elementAt(i));
		for (int j = 0; j < dcisM.size(); ++j)
			{
			DeptCallInfo dciM = dcisM.elementAt(j);
			DeptCallInfo dci = (DeptCallInfo)ht.get(dciM.sDeptName);
			// A matched name gets a new summed record, while an unmatched record from dcisM goes
			// into the result as the same object. A name repeated in dcisM keeps adding into the
			// running sum. For example, this {A:{0,2,0,0,0}} and dcisM {A:{0,3,0,0,0}, B} give A
			// {0,5,0,0,0} plus B itself.
			ht.put(dciM.sDeptName, (dci == null ? dciM : dci.merge(dciM)));
			}

		// Put merged info in result set.
		DeptCallInfoSet dcis = new DeptCallInfoSet();
		Enumeration e = ht.elements();
		while (e.hasMoreElements())
			dcis.addMulti((DeptCallInfo)e.nextElement());
		
		return dcis;
		}

	// Collection access (non-mutating ops).
	public DeptCallInfo elementAt(int i)
		{ return (DeptCallInfo)vCallInfo.elementAt(i); }

	public int find(String sDeptName)
		{
		int c = size();
		for (int i = 0; i < c; ++i)
			if (sDeptName.equals(elementAt(i).sDeptName))
				return i;
		return -1;
		}

	public StringSet getDeptNames()
		{
		StringSet ss = new StringSet();
		for (int i = 0; i < size(); ++i)
			ss.addMulti(elementAt(i).sDeptName);
		return ss;
		}

	/**
	 * Each record becomes a CallCount from sDeptName to that record's department. The weighted
	 * total is truncated, so 3.9 becomes 3.
	 */
	public CallCountSet getCallCounts(String sDeptName)
		{
		CallCountSet ccs = new CallCountSet();
		for (int i = 0; i < size(); ++i)
			{
			DeptCallInfo dci = elementAt(i);
			ccs.addMulti(new CallCount(
				sDeptName, dci.sDeptName, (int)dci.getTotal()));
			}
		return ccs;
		}

	public int size()
		{ return vCallInfo.size(); }

	// Sort in descending order of weighted call totals.
	public void sort()
		{
		// Insertion sort that shifts only on a strictly smaller total, so records with equal
		// totals keep their relative order.
		int c = vCallInfo.size();
		for (int i = 1; i < c; ++i)
			{
			DeptCallInfo dci = elementAt(i);
			int j;
			for (j = i-1; j >= 0; --j)
				{
				if (elementAt(j).getTotal() < dci.getTotal())
					vCallInfo.setElementAt(vCallInfo.elementAt(j), (j+1));
				else
					break;
				}
			vCallInfo.setElementAt(dci, (j+1));
			}
		}

	public double getTotal()
		{
		double d = 0;
		int c = size();
		for (int i = 0; i < c; ++i)
			d += elementAt(i).getTotal();
		return d;
		}

	public void empty()
		{ vCallInfo.removeAllElements(); }

	/**
	 * Shrinking drops the records at the end. Growing pads the Vector with null entries.
	 */
	public void setSize(int cSize)
		{ vCallInfo.setSize(cSize); }

	// Stream I/O.
	public void write(DataOutputStream s) throws IOException
		{
		// The count comes first so read knows how many records follow.
		int c = size();
		s.writeInt(c);
		for (int i = 0; i < c; ++i)
			elementAt(i).write(s);
		}

	public static DeptCallInfoSet read(DataInputStream s) throws IOException
		{
		DeptCallInfoSet dcis = new DeptCallInfoSet();
		int c = s.readInt();
		for (int i = 0; i < c; ++i)
			dcis.addMulti(DeptCallInfo.read(s));
		return dcis;
		}

	// VS stream I/O.
	public void write(VSDataOutputStream s, String sKey)
		{
		s.writeSetX(sKey);
		for (int i = 0; i < size(); ++i)
			{
			s.writeSet();
			elementAt(i).write(s);
			s.endWriteSet();
			}
		s.endWriteSet();
		}

	public static DeptCallInfoSet read(
		VSDataInputStream s, String sKey, DeptCallInfoSet dcisDefault) throws DLException
		{
		// A missing key yields a deep copy of the default, so the caller can change it freely.
		if (!s.readSetX(sKey))
			return dcisDefault.copy();
		DeptCallInfoSet dcis = new DeptCallInfoSet();
		for (int i = 0; i < s.size(); ++i)
			{
			// readSet(i) enters the i-th nested set, and endReadSet must follow each record so the
			// next index is read from the outer set.
			s.readSet(i);
			dcis.addMulti(DeptCallInfo.read(s));
			s.endReadSet();
			}
		s.endReadSet();
		return dcis;
		}
	}
