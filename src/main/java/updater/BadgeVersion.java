package updater;

public class BadgeVersion
{
	private int iProductMajorVersion;
	private int iProductMinorVersion;
	private int iProductRevision;
	private int iProductBuildNumber;
	private int iDeviceCode;
	
	public BadgeVersion()
	{
		this(1,0,0,0,0);
	}

	public BadgeVersion(
		int iProductMajorVersion,
		int iProductMinorVersion,
		int iProductRevision,
		int iProductBuildNumber,
		int iDeviceCode)
	{
		this.iProductMajorVersion = iProductMajorVersion;
		this.iProductMinorVersion = iProductMinorVersion;
		this.iProductRevision = iProductRevision;
		this.iProductBuildNumber = iProductBuildNumber;
		this.iDeviceCode = iDeviceCode;
	}
	
	public int getProductMajorVersion()
	{
		return iProductMajorVersion;
	}
	
	public int getProductMinorVersion()
	{
		return iProductMinorVersion;
	}
	
	public int getProductRevision()
	{
		return iProductRevision;
	}
	
	public int getProductBuildNumber()
	{
		return iProductBuildNumber;
	}
	
	public int getDeviceCode()
	{
		// Keeps bits 8 to 10 only, giving 0 to 7. For example, 0x0305 & 0x700 = 0x300, and
		// shifting right by 8 gives 3.
		return (iDeviceCode & 0x700) >> 8;
	}
	
	public String toString()
	{
		return " " + 
			iProductMajorVersion + "." +
			iProductMinorVersion + "." +
			iProductRevision + "." +
			iProductBuildNumber +
			(getDeviceCode() != 0 ? " ** NON GEN 1.X BADGE **" : "");
	}
}
