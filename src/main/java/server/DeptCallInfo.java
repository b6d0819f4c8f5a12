/*
 * Keeps one department's call counts for cPeriods periods, with the current period first, plus a
 * time stamp for that period. getTotal weights each count by the static daWeights, which init
 * loads from the server config and which must be set before any total is taken. copy and merge
 * return new objects with their own count arrays. Records move through a fixed binary layout or
 * through named VS fields, where counts are joined with ".".
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DeptCallInfo
	{
	// Static data.
	public static double[] daWeights;

	// Constants.
	public static final int cPeriods = 5;
	/**
	 * The current period has weight 0, so only finished periods count. For example, counts
	 * {7,2,0,1,0} give a total of 3.
	 */
	public static final String sDefaultWeights = "0.,1.,1.,1.,1.";

	public static void init(Server s)
		{
		StringSet ssWeights = StringSet.fromDelimited(
			s.getConfig().getCallInfoWeights(sDefaultWeights), ",");
		// getTotal reads daWeights[0..cPeriods-1], so the configured list needs at least cPeriods
		// entries.
		daWeights = toDoubleArray(ssWeights);
		}

	private static double[] toDoubleArray(StringSet ss)
		{
		double[] da = new double[ss.size()];
		for (int i = 0; i < da.length; ++i)
			{
			try
				{ da[i] = Double.parseDouble(ss.elementAt(i)); }
			catch (Exception e)
				{ Debug.fail(); }
			}
		return da;
		}

	// Instance variables. 
	public String sDeptName;
	public long   iTimeStamp;	// Most recent time counts (at index 0) represent.
	public int[]  caCounts;	// Counts per period, most recent first.

	// Instance creation.
	public DeptCallInfo(String sDeptName, long iTimeStamp, int[] caCounts)
		{
		this.sDeptName = sDeptName;
		this.iTimeStamp = iTimeStamp;
		this.caCounts = caCounts;
		}

	public DeptCallInfo(String sDeptName)
		{ this(sDeptName, 1); }

	/**
	 * Puts c in the current period, stamped with the present time. The other periods start at
	 * zero.
	 */
	public DeptCallInfo(String sDeptName, int c)
		{
		this(sDeptName, System.currentTimeMillis(), new int[cPeriods]);
		caCounts[0] = c;
		}

	/**
	 * The counts array is duplicated, so changing the copy's counts leaves dci untouched.
	 */
	public DeptCallInfo(DeptCallInfo dci)
		{ this(dci.sDeptName, dci.iTimeStamp, copyCounts(dci.caCounts)); }

	private static int[] copyCounts(int[] ca)
		{
		int[] caC = new int[ca.length];
		for (int i = 0; i < caC.length; ++i)
			caC[i] = ca[i];
		return caC;
		}

	/**
	 * Return weighted total.
	 */
	public double getTotal()
		{
		double dTotal = 0;
		for (int i = 0; i < cPeriods; ++i)
			dTotal += caCounts[i] * daWeights[i];
		return dTotal;
		}

	/**
	 * Return merged data--this copied and add dci's caCounts to respective
	 * elements.
	 */
	public DeptCallInfo merge(DeptCallInfo dci)
		{
		// The name and time stamp come from this, and dci's time stamp is ignored. Counts add
		// period by period, so {0,2,1,0,0} merged with {1,3,0,0,4} gives {1,5,1,0,4}.
		DeptCallInfo dciM = copy();
		for (int i = 0; i < cPeriods; ++i)
			dciM.caCounts[i] += dci.caCounts[i];
		return dciM;
		}

	public DeptCallInfo copy()
		{ return new DeptCallInfo(this); }

	// Stream I/O.
	public byte[] toByteArray()
		{
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
		DataOutputStream dos = new DataOutputStream(bos);
		try
			{ write(dos); }
		catch (IOException e)
			{ Debug.fail(e); }
		return bos.toByteArray();
		}

	/**
	 * If the bytes cannot be read, Debug.fail is called and null is returned.
	 */
	public static DeptCallInfo fromByteArray(byte[] byA)
		{
		ByteArrayInputStream bis = new ByteArrayInputStream(byA);
		DataInputStream dis = new DataInputStream(bis);
		try
			{ return read(dis); }
		catch (Exception e)
			{ Debug.fail(e); return null; }
		}

	// Stream I/O for regular files.
	public void write(DataOutputStream s) throws IOException
		{
		// The layout is the name, the time stamp, then exactly cPeriods ints.
		// read(DataInputStream) expects the same order.
		s.writeUTF(sDeptName);
		s.writeLong(iTimeStamp);
		for (int i = 0; i < cPeriods; ++i)
			s.writeInt(caCounts[i]);
		}

	public static DeptCallInfo read(DataInputStream s) throws IOException
		{
		String sDeptName = s.readUTF();
		long iTimeStamp = s.readLong();
		int[] caCounts = new int[cPeriods];
		for (int i = 0; i < cPeriods; ++i)
			caCounts[i] = s.readInt();
		return new DeptCallInfo(sDeptName, iTimeStamp, caCounts);
		}

	// VS stream I/O.
	public void write(VSDataOutputStream s)
		{
		s.write("Department", sDeptName);
		s.write("Time Stamp", iTimeStamp);
		s.write("Counts", intArrayToString(caCounts));
		}

	public static DeptCallInfo read(VSDataInputStream s) throws DLException
		{
		// Missing fields give an empty name, time stamp 0 and all-zero counts.
		String sDeptName = s.read("Department", "");
		long iTimeStamp = s.read("Time Stamp", 0L);
		String sCallCounts = s.read("Counts", "");
		return new DeptCallInfo(sDeptName, iTimeStamp, stringToIntArray(sCallCounts));
		}
	
	public String getCountsString()
		{ return intArrayToString(caCounts); }

	/**
	 * For example, {3,0,1,0,0} becomes "3.0.1.0.0", with no trailing separator.
	 */
	private static String intArrayToString(int[] caCounts)
		{
		String s = "";
		for (int i = 0; i < caCounts.length; ++i)
			if (i == caCounts.length-1)
				s = s + caCounts[i];
			else
				s = s + caCounts[i] + ".";
		return s;
		}

	/**
	 * The result always has cPeriods slots. Fewer parts leave the trailing periods at 0, and a
	 * part that is not a number reads as 0 through parseInt.
	 */
	private static int[] stringToIntArray(String s)
		{
		StringSet ss = StringSet.fromDelimited(s, ".");
		int[] ia = new int[cPeriods];
		int c = ss.size();
		for (int i = 0; i < c; ++i)
			ia[i] = parseInt(ss.elementAt(i));
		return ia;
		}

	private static int parseInt(String s)
		{
		try
			{ return Integer.parseInt(s); }
		catch (Exception e)
			{ return 0; }
		}
	}
