/*
 * A value with no setters that links a name to a referenced key under one of the numbered type
 * codes; RefMan indexes these by that key.
 */
package server;

public class Ref
{
	/**
	 * These type codes are stored in iType and compared as plain ints.
	 */
	public static final int rtBuddy = 1;
	public static final int rtException = 2;
	public static final int rtForwarding = 3;
	public static final int rtGroupForwarding = 4;
	public static final int rtManagerGroup = 5;
	public static final int rtMemberDomainGroup = 6;
	public static final int rtChatGroup = 7;
	public static final int rtPanicGroup = 8;
	public static final int rtPBXSharingSite = 9;
	public static final int rtOwnerGroup = 10;
	public static final int rtDeviceManagerGroup = 11;

	private int iType;
	private String sName;	// reliant
	private String sRef;	// influence

	public Ref(int iType, String sName, String sRef)
	{
		this.iType = iType;
		this.sName = sName;
		this.sRef = sRef;
	}

	public int getType()
	{
		return iType;
	}

	public String getName()
	{
		return sName;
	}

	public String getRef()
	{
		return sRef;
	}

	public boolean equals(Object r)
	{
		// Two refs are equal only when type, name and ref all match; RefSet.add and RefSet.remove
		// rely on this comparison.
		return r instanceof Ref
			&& ((Ref)r).iType == iType && ((Ref)r).sName.equals(sName)
			&& ((Ref)r).sRef.equals(sRef);
	}
}
