package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//
// Class DeviceInfo represents a device (badge or smartphone).
//
// Data members (held in the Profile):
//
//	MACAddr ma
//		MAC address of the device.
//
//	String sSerialNo
//		Serial number, or the empty string if none.
//
//	String sLabel
//		User-definable label. Any string.
//
//	String sStatus
//		Device status.
//
//	long iTrackingTime
//		Tracking time.
//
//	String sGroup
//		Full name of group that owns this entity.
//
//	String sNotes
//		User-entered comments. Any string.
//
//	String sSite
//		Full site name.
//
//	boolean bShared
//		Whether this entity is shared across groups: true or false.
//
public class DeviceInfo
{
	// MAC address ranges for B3000 badges and for Apple, BlackBerry,
	// Cisco and Android devices.
	private static final long iB3000MACAddrLow   = 0x0009EF110000L;
	private static final long iB3000MACAddrHigh  = 0x0009EF1FFFFFL;
	private static final long iAppleMACAddrLow   = 0xAAAA00000000L;
	private static final long iAppleMACAddrHigh  = 0xAAAAFFFFFFFFL;
	private static final long iBBMACAddrLow      = 0xBBBB00000000L;
	private static final long iBBMACAddrHigh     = 0xBBBBFFFFFFFFL;
	private static final long iCiscoMACAddrLow   = 0xCCCC00000000L;
	private static final long iCiscoMACAddrHigh  = 0xCCCCFFFFFFFFL;
	private static final long iDroidMACAddrLow   = 0xDDDD00000000L;
	private static final long iDroidMACAddrHigh  = 0xDDDDFFFFFFFFL;

	// Default MAC address ranges for M1000 smartphones, used unless
	// ServerConfig supplies other ranges.
	private static final long[] iaDefaultM1000MACAddrLow  = {0xEEEE00000000L, 0x2100000000L, 0x23A0000000L};
	/**
	 * The low and high arrays are paired by index: entry i of each bounds one inclusive range, so
	 * both arrays must keep the same length.
	 */
	private static final long[] iaDefaultM1000MACAddrHigh = {0xEEEEFFFFFFFFL, 0x2210FFFFFFL, 0x23AFFFFFFFL};

	/**
	 * In milliseconds, 30 s. With the timeout formula, 30000 * 2 + 10000 gives a 70000 ms timeout.
	 */
	private static final long iDefaultPingInterval = 30 * 1000;
	/**
	 * 120 s for dtApple devices, which gives a 250000 ms timeout.
	 */
	private static final long iDefaultApplePingInterval = 120 * 1000;

	/**
	 * These hold null arrays and zero bounds and intervals until an init method runs. A type
	 * lookup that reaches isM1000 before that throws NullPointerException.
	 */
	private static long iaM1000MACAddrLow[];
	private static long iaM1000MACAddrHigh[];
	private static long iTestB3000MACAddrLow;
	private static long iTestB3000MACAddrHigh;
	private static long iPingInterval;
	private static long iApplePingInterval;

	// Initializes the MAC address ranges from a default ServerConfig.
	public static void init()
	{
		// Sets only the MAC ranges; the ping intervals keep their current values.
		ServerConfig sc = new ServerConfig();

		initRanges( sc );
	}

	// Initializes the DeviceInfo class from the supplied ServerConfig:
	// MAC address ranges and ping intervals.
	public static void init( ServerConfig sc )
	{
		// initRanges must run before logM1000Ranges, which prints the static arrays rather than
		// reading the config.
		initRanges( sc );
		logM1000Ranges( sc );
		initPingIntervals( sc );
	}

	private static void initRanges( ServerConfig sc )
	{
		iTestB3000MACAddrLow = sc.getB3000MACAddrLow( iB3000MACAddrLow );
		iTestB3000MACAddrHigh = sc.getB3000MACAddrHigh( iB3000MACAddrHigh );

		iaM1000MACAddrLow  = sc.getM1000MACAddrRangesLow( iaDefaultM1000MACAddrLow );
		iaM1000MACAddrHigh = sc.getM1000MACAddrRangesHigh( iaDefaultM1000MACAddrHigh );
	}

	// Logs the M1000 ranges if they were configured in ServerConfig.
	public static void logM1000Ranges( ServerConfig sc )
	{
		// A null default is what marks the ranges as not configured, and in that case nothing is
		// logged.
		if (sc.getM1000MACAddrRangesLow( null ) == null)
			return;

		StringBuffer sb = new StringBuffer();
		sb.append( "M1000 MAC Address Ranges: " );
		// Loops over the low array and indexes the high array with the same i, so a shorter high
		// array throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < iaM1000MACAddrLow.length; i++)
		{
			if (i > 0)
				sb.append( ", " );
			// Prints hex without leading zeros, e.g. 0x2100000000 appears as "2100000000".
			sb.append( Long.toString( iaM1000MACAddrLow[ i ], 16 ) );
			sb.append( "-" );
			sb.append( Long.toString( iaM1000MACAddrHigh[ i ], 16 ) );
		}
		Log.log( sb.toString() );
	}

	private static void initPingIntervals( ServerConfig sc )
	{
		iPingInterval = sc.getPingInterval( iDefaultPingInterval );
		iApplePingInterval = sc.getApplePingInterval( iDefaultApplePingInterval );
	}

	// Constructs a null DeviceInfo object.
	public DeviceInfo()
	{
		this(new Profile());
	}
	
	public DeviceInfo(Profile p)
	{
		// The Profile is kept by reference, not copied, so changes made through either holder are
		// seen by both.
		this.p = p;
	}

	// Constructs a new DeviceInfo object with the specified fields.
	public DeviceInfo(MACAddr ma, String sSerialNo, String sLabel, String sStatus,
					  long iTrackingTime, String sGroup, String sNotes,
					  String sSite, boolean bShared)
	{
		this(new Profile(ma, sSerialNo, sLabel, sStatus, iTrackingTime, sGroup,
					     sNotes, sSite, bShared));
	}
	
	// Constructs a copy of the supplied DeviceInfo object.
	public DeviceInfo( DeviceInfo di )
	{
		// Copies the Profile so this object does not share field storage with di; see
		// Profile(Profile) for what is still shared.
		this(di.p.copy());
	}

	// Returns a copy of this DeviceInfo object.
	public DeviceInfo copy()
	{
		return new DeviceInfo( this );
	}

	// Returns true if this is a null DeviceInfo item, false if not.
	public boolean isNull()
	{
		return p.isNull();
	}
	
	// Returns the MACAddr.
	public MACAddr getMACAddr()
	{
		return p.ma;
	}
	
	// Returns the MAC address.
	public String getMACAddrString()
	{
		return p.ma.toHexString();
	}
	
	// Returns the serial number.
	public String getSerialNo()
	{
		return p.sSerialNo;
	}
	
	// Returns the device type.
	public int getDeviceType()
	{
		return p.getDeviceType();
	}
	
	public String getDeviceTypeString()
	{
		return p.getDeviceTypeString();
	}

	// Returns true if the specified serial number is valid, false if not.
	// A 12 character serial number must be a valid B2000 or B3000 serial
	// number; serial numbers of any other length are accepted.
	public static boolean isValidSerialNo(String sSerialNo)
	{
		return isValidSerialNo(sSerialNo, new StringBuffer());
	}
	
	// Returns true if the specified MAC address string is a valid hex string
	// belonging to a known device type, false if not.
	public static boolean isValidMACAddrString(String sMACAddr)
	{
		return Profile.isValidMACAddrString(sMACAddr, new StringBuffer());
	}
	
	// Returns false if the MAC address has some problem, true if all is
	// well.  Populates a buffer with a localizable error message when it
	// returns false.  Checks if the MAC address is a valid hex string and
	// if it belongs to a known device type.
	public static boolean isValidMACAddrString(String sMACAddr, StringBuffer sb)
	{
		return Profile.isValidMACAddrString(sMACAddr, sb);
	}
	
	// Returns true if this MAC address belongs to a known device type,
	// false if unknown.
	public static boolean isValidMACAddr(MACAddr ma, StringBuffer sb)
	{
		return Profile.isValidMACAddr(ma, sb);
	}
	
	// Returns false if this serial number has some problem, true if all is
	// well.  Populates a buffer with a localizable error message when it
	// returns false.
	public static boolean isValidSerialNo(String sSerialNo, StringBuffer sb)
	{
		return Profile.isValidSerialNo(sSerialNo, sb);
	}
	
	// Returns a device type constant for the specified serial number.
	public static int getDeviceType(String sSerialNo)
	{
		return Profile.getDeviceType(sSerialNo);
	}

	// Returns a device type String for the specified serial number.
	public static String getDeviceTypeString(String sSerialNo)
	{
		return Profile.getDeviceTypeString(sSerialNo);
	}

	// Returns a device type constant for the specified MAC address.
	public static int getDeviceType(MACAddr ma)
	{
		return Profile.getDeviceType(ma);
	}

	// Returns a device type String for the specified MAC address.
	public static String getDeviceTypeString(MACAddr ma)
	{
		return Profile.getDeviceTypeString(getDeviceType(ma));
	}

	// Returns true if the device is a Badge (B1000A, B2000, B3000) or an MC70,
	// false if not.
	public static boolean isBadge(MACAddr ma)
	{
		return Profile.isBadge(ma);
	}
	
	// Returns true if the device supports TCPGenie, false if not.
	public static boolean isTCPGenie(MACAddr ma)
	{
		return Profile.isTCPGenie(ma);
	}
	
	// Returns true if the device is an Apple smartphone, false if not.
	public static boolean isApple(MACAddr ma)
	{
		return Profile.isApple(ma);
	}

	// Returns true if the device is a BlackBerry, false if not.
	public static boolean isBlackBerry(MACAddr ma)
	{
		return Profile.isBlackBerry(ma);
	}

	// Returns true if the device is a Cisco, false if not.
	public static boolean isCisco(MACAddr ma)
	{
		return Profile.isCisco(ma);
	}
	
	// Returns true if the device is an Android, false if not.
	public static boolean isDroid(MACAddr ma)
	{
		return Profile.isDroid(ma);
	}
	
	// Returns true if the device can be located, false if not.
	// All known device types except Cisco can be located.
	public static boolean isLocateable(MACAddr ma)
	{
		return Profile.isLocateable(ma);
	}
	
	// Returns true if the device can upload its logs, false if not.
	public static boolean isUploadBadgeLogs(MACAddr ma)
	{
		return Profile.isUploadBadgeLogs(ma);
	}
	
	// Returns true if the device can download badge labels, false if not.
	public static boolean isDownloadLabel(MACAddr ma)
	{
		return Profile.isDownloadLabel(ma);
	}
	
	// Returns true if the device has custom message tones, false if not.
	public static boolean isCustomMessageTones(MACAddr ma)
	{
		return Profile.isCustomMessageTones(ma);
	}
	
	// Returns a Color constant for the specified serial number: the badge
	// color for a B2000 or B3000 serial number, or black otherwise.
	public static int getColor(String sSerialNo)
	{
		return Profile.getColor(sSerialNo);
	}
	
	// Returns the localized user-visible string for a Color constant: White,
	// Black or Unknown.
	public static String getColorString(String sSerialNo)
	{
		return Profile.getColorString(sSerialNo);
	}

	// Returns a MACAddr object corresponding to the specified serial number.
	public static MACAddr getMACAddr(String sSerialNo)
	{
		return Profile.getMACAddr(sSerialNo);
	}
	
	// Returns the MAC address corresponding to the specified serial number.
	public static String getMACAddrString(String sSerialNo)
	{
		return Profile.getMACAddrString(sSerialNo);
	}
	
	// Returns the number of milliseconds for ping timeout.  This is 
	// approximately 2 times the ping interval specified in ServerConfig.
	// Note that this calculation assumes that the ping timeout period
	// must be longer than the ping interval time.  Otherwise, the 
	// server will think the device is lost each time it sends a ping.
	public static long getPingTimeoutMillis( MACAddr ma )
	{
		return Profile.getPingTimeoutMillis( ma );
	}
	
	// Returns a string that uniquely identifies this device: the MAC
	// address as a hex string.
	public String getExtName()
	{
		return p.getExtName();
	}

	// Returns a user-visible string identifying this device.
	// If the user has defined a label string, returns that, else if the
	// serial number is non-empty, returns the serial number, else if
	// the MAC address is non-null, returns the address, else returns
	// the empty string.
	public String getDisplayName()
	{
		return p.getDisplayName();
	}

	// Writes this DeviceInfo to the specified data stream.
	public void write(DataOutputStream s)
		throws IOException
	{
		p.write(s);
	}
	
	// Reads a DeviceInfo from the specified data stream.
	public static DeviceInfo read(DataInputStream s)
		throws IOException
	{
		Profile p = Profile.read(s);
		return new DeviceInfo(p);
	}

	// Writes this DeviceInfo to the specified stream as fields of a
	// linear field set of type sKey.
	public void write( VSDataOutputStream s, String sKey )
	{
		// writeSet and endWriteSet bracket the fields. The matching reader is
		// read(VSDataInputStream, String, DeviceInfo) called with the same sKey.
		s.writeSet( sKey );
		write( s );
		s.endWriteSet();
	}

	// Writes this DeviceInfo to the specified stream as fields.
	public void write( VSDataOutputStream s )
	{
		p.write( s );
	}
		
		
	// Reads a linear field set of type sKey from the data stream and returns
	// the corresponding DeviceInfo.
	// Returns a copy of the default if the set is not present.
	public static DeviceInfo read( VSDataInputStream s, String sKey, DeviceInfo diDefault )
		throws DLException
	{
		// When the set is absent nothing is consumed and endReadSet is not called. A copy is
		// returned so the caller can modify it without changing diDefault.
		if (!s.readSet( sKey ))
			return diDefault.copy();
		
		DeviceInfo di = read( s, diDefault );
	
		s.endReadSet();
		return di;
	}

	
	// Reads the fields of a DeviceInfo from the data stream, using the
	// supplied default for missing fields, and returns it.
	public static DeviceInfo read( VSDataInputStream s, DeviceInfo diDefault )
		throws DLException
	{
		// diDefault must be non-null; its Profile supplies every missing field. The Profile made
		// by this constructor is replaced at once.
		DeviceInfo di = new DeviceInfo();
		di.p = Profile.read(s, diDefault.p);
		return di;
	}

	/**
	 * Holds one device's fields plus the static rules that map MAC addresses and serial numbers to
	 * device types.
	 */
	public static class Profile {
		// Device types.
		public static final int dtUnknown   = 0;
		public static final int dtB1000     = 1;
		public static final int dtB1000A    = 2;
		public static final int dtB2000     = 3;
		public static final int dtM1000     = 4;
		public static final int dtMC70      = 5;
		public static final int dtB3000     = 6;	
		public static final int dtBlackBerry= 7;	
		public static final int dtCisco     = 8;	
		public static final int dtApple     = 9;	
		public static final int dtDroid     = 10;	
		/**
		 * Indexed by the dt constants, so the order must match them, and a new type needs its
		 * string at the same index.
		 */
		private static final String[] saTypes = { "T.Unknown",
												  "T.B1000",
												  "T.B1000A",
												  "T.B2000",
												  "T.Smartphone",
												  "T.MC70",
												  "T.B3000",
												  "T.BlackBerry",
												  "T.Cisco",
												  "T.Apple",
												  "T.Android"
												};
	
		// Badge colors.
		public static final int coUnknown = 0; 
		public static final int coBlack   = 1;
		public static final int coWhite   = 2;
		/**
		 * Indexed by the co constants in the same way.
		 */
		private static final String[] saColors = { "T.Unknown", "T.Black", "T.White" };	
		
		public MACAddr ma;
		public String sSerialNo;
		public String sLabel;
		public String sStatus;
		public long iTrackingTime;
		public String sGroup;
		public String sNotes;
		public String sSite;
		public boolean bShared;
		
		// Constructs a null profile object.
		public Profile() {
			// Only ma decides isNull. The other values, site "s-global" and shared true, are what
			// a new profile carries.
			ma = MACAddr.maNull;
			sSerialNo = "";
			sLabel = "";
			sStatus = "";
			iTrackingTime = 0;
			sGroup = "";
			sNotes = "";
			sSite = "s-global";
			bShared = true;
		}
		
		// Constructs a new Profile object with the specified fields.
		public Profile( MACAddr ma, String sSerialNo, String sLabel, String sStatus,
						long iTrackingTime, String sGroup, String sNotes, String sSite,
						boolean bShared ) {
			this.ma = ma;		
			this.sSerialNo = sSerialNo;
			this.sLabel = sLabel;
			this.sStatus = sStatus;	
			this.iTrackingTime = iTrackingTime;
			this.sGroup = sGroup;
			this.sNotes = sNotes;
			this.sSite = sSite;
			this.bShared = bShared;
		}
		
		// Constructs a copy of the supplied Profile object.
		public Profile( Profile p ) {
			// Copies references: the strings are immutable, and ma is the same MACAddr object as
			// in p.
			this.ma = p.ma;		
			this.sSerialNo = p.sSerialNo;
			this.sLabel = p.sLabel;
			this.sStatus = p.sStatus;	
			this.iTrackingTime = p.iTrackingTime;
			this.sGroup = p.sGroup;
			this.sNotes = p.sNotes;
			this.sSite = p.sSite;
			this.bShared = p.bShared;
		}
		
		// Returns a copy of this Profile object.
		public Profile copy() {
			return new Profile( this );
		}

		// Returns true if this is a null Profile, false if not.
		public boolean isNull()
		{
			return ma.isNull();
		}
	
		// Returns false if this serial number has some problem, true if all
		// is well.  Populates a buffer with a localizable error message when
		// it returns false.
		public static boolean isValidSerialNo( String sSerialNo, StringBuffer sb )
		{
			// A 12 character serial number must be a B2000 or B3000 serial
			// number; other lengths (including empty) are accepted
			if (sSerialNo.length() == 12 &&
			    !isB2000SerialNo( sSerialNo ) && 
			    !isB3000SerialNo( sSerialNo ))
			{
				// The message is appended, not replaced, so a reused buffer also keeps earlier
				// messages. sSerialNo must be non-null because length() is called on it.
				sb.append( Text.format( "T.Serial number %1 is not a valid " +
										"Vocera B2000 serial number", sSerialNo ) );
				return false;
			}
			
			return true;
		}
		
		// Returns a StringSet containing localizable strings for all
		// device types.
		public static StringSet getDeviceTypeStrings()
		{
			StringSet ssTypes = new StringSet();
			for (int i = 0; i < saTypes.length; i++)
				ssTypes.addMulti( Text.get( saTypes[ i ] ) );
			return ssTypes;
		}
		
		private static boolean isB2000SerialNo( String sSerialNo )
		{
			// A serial also carries a MAC address, so valid characters alone are not enough: the
			// derived address must fall in a B2000 range.
			if (sSerialNo.length() != 12)
				return false;
			char chManu = sSerialNo.charAt( 0 );
			if (!Character.isLetter( chManu ))
				return false;
			char chModel = sSerialNo.charAt( 1 );
			if (chModel != '2' && chModel != '3')
				return false;
	
			String sMACAddr = extractMACAddrString( sSerialNo );
			if (!isValidMACAddrString( sMACAddr, new StringBuffer() ))
				return false;
			if (getDeviceType( sMACAddr ) != dtB2000)
				return false;

			return true;
		}
		
		// Returns the number of milliseconds for ping timeout.  This is 
		// approximately 2 times the ping interval specified in ServerConfig.
		// Note that this calculation assumes that the ping timeout period
		// must be longer than the ping interval time.  Otherwise, the 
		// server will think the device is lost each time it sends a ping.
		public static long getPingTimeoutMillis( MACAddr ma )
		{
			int iDeviceType = getDeviceType( ma );
			// Twice the interval plus 10 s of slack, so a single late ping does not expire the
			// device.
			return getPingInterval( iDeviceType ) * 2 + 10000;
		}
		
		// Returns the ping interval for the specified device type
		public static long getPingInterval( int iDeviceType )
		{
			// Only dtApple has its own interval; every other type, including dtUnknown, uses
			// iPingInterval.
			switch (iDeviceType)
			{
				case dtApple:
					return iApplePingInterval;

				default:
					return iPingInterval;
			}
		}
		
		private static boolean isB3000SerialNo( String sSerialNo )
		{
			if (sSerialNo.length() != 12)
				return false;
			char chManu = sSerialNo.charAt( 0 );
			if (!Character.isLetter( chManu ))
				return false;
			sSerialNo.charAt( 1 );
	
			// Unlike the B2000 check, the second character is not restricted here. Only the MAC
			// address derived from the serial has to fall in a B3000 range.
			String sMACAddr = extractMACAddrString( sSerialNo );
			if (!isValidMACAddrString( sMACAddr, new StringBuffer() ))
				return false;
			if (getDeviceType( sMACAddr ) != dtB3000)
				return false;

			return true;
		}
		
		// Returns true if the MAC address extracted from the serial number
		// is valid and belongs to a device type other than unknown, B1000
		// or B1000A.
		private static boolean checkExtractedMACAddr( String sSerialNo )
		{
			String sMACAddr = extractMACAddrString( sSerialNo );
			if (!isValidMACAddrString( sMACAddr, new StringBuffer() ))
				return false;
	
			switch (getDeviceType( sMACAddr ))
			{
				case dtUnknown:
				case dtB1000:
				case dtB1000A:
					return false;
			}
	
			return true;
		}
	
		// Returns false if this MAC address has some problem, true if all is
		// well.  Populates a buffer with a localizable error message when it
		// returns false.  Checks if the MAC address is a valid hex string and
		// if it belongs to a known device type.
		public static boolean isValidMACAddrString( String sMACAddr, 
													StringBuffer sb )
		{
			// Short-circuit: fromHexString runs only on a string isValidHex accepted, so at most
			// one message is appended.
			return isValidHex( sMACAddr, sb ) &&
				   isValidMACAddr( MACAddr.fromHexString( sMACAddr ), sb );
		}
		
		// Returns true if the MAC address is a valid hex string, otherwise
		// appends a localizable error message and returns false.
		public static boolean isValidHex( String sMACAddr, StringBuffer sb )
		{
			if (!MACAddr.isValidHex( sMACAddr ))
			{
				// Length is checked only after validation fails, so a 12-character string that
				// fails is reported as containing invalid hex characters.
				if (sMACAddr.length() != 12)
					sb.append( Text.format( "T.MAC address %1 is invalid. " +
											"MAC addresses must have 12 characters", 
											sMACAddr ) );
				else
					sb.append( Text.format( "T.MAC address %1 contains " +
											"invalid hex characters", 
											sMACAddr ) );
				return false;
			}
				
			return true;
		}
		
		// Returns true if this MAC address belongs to a known device type,
		// otherwise appends a localizable error message and returns false.
		public static boolean isValidMACAddr( MACAddr ma, StringBuffer sb )
		{
			if (getDeviceType( ma ) == dtUnknown)
			{
				sb.append( Text.format( "T.MAC address %1 is not a valid " +
										"Vocera device MAC address.",
										ma.toHexString() ) );
				return false;
			}
			return true;
		}
		
		// Returns a device type constant for the specified serial number.
		public static int getDeviceType( String sSerialNo )
		{
			// Strings that are not exactly 12 characters give dtUnknown without parsing; a null
			// string throws.
			if (sSerialNo.equals( "" ) ||
				sSerialNo.length() != 12 )
				return Profile.dtUnknown;
			
			return getDeviceType( MACAddr.fromHexString( extractMACAddrString( sSerialNo ) ) );
		}
						
		// Returns a device type constant for the specified MAC address.
		// B1000 addresses are reported as B1000A.
		public static int getDeviceType( MACAddr ma )
		{
			long ima = ma.toLong();
			
			// The first matching range wins, so the order of these tests decides an address that
			// lies in two ranges, for example a configured test B3000 range or M1000 range that
			// overlaps another. B2000 is checked before B3000, and MC70 before M1000.
			if (isB2000( ima ))
				return DeviceInfo.Profile.dtB2000;
			if (isB3000( ima ))
				return DeviceInfo.Profile.dtB3000;
			if (isB1000A( ima ) || isB1000( ima ))
				return DeviceInfo.Profile.dtB1000A;
			if (isB1000( ima ))
				return DeviceInfo.Profile.dtB1000;
			if (isMC70( ima ))
				return DeviceInfo.Profile.dtMC70;
			if (isM1000( ima ))
				return DeviceInfo.Profile.dtM1000;
			if (isApple( ima ))
				return DeviceInfo.Profile.dtApple;
			if (isBlackBerry( ima ))
				return DeviceInfo.Profile.dtBlackBerry;
			if (isCisco( ima ))
				return DeviceInfo.Profile.dtCisco;
			if (isDroid( ima ))
				return DeviceInfo.Profile.dtDroid;
			return DeviceInfo.Profile.dtUnknown;
		}
										
		// Returns true if the MAC address is a B1000 badge address.
		public static boolean isB1000( long ima )
		{
			// Half-open: the upper bound is excluded, and 0x0009EF016761 is the first B1000A
			// address.
			return ima >= 0x0009EF000000L && ima < 0x0009EF016761L;
		}
											
		// Returns true if the MAC address is a B1000A badge address.
		public static boolean isB1000A( long ima ) 
		{
			return ima >= 0x0009EF016761L && ima < 0x0009EF04FFFFL;
		}
		
		// Returns true if the MAC address is a B2000 badge address.
		public static boolean isB2000( long ima )
		{
			// The standard range is half-open. Because && binds tighter than ||, the USI range is
			// an alternative, not an extra condition.
			return ima >= 0x0009EF050000L && ima < 0x0009EF10FFFFL || 
				   isUSIB2000( ima );
		}
		
		// Returns true if the MAC address is a B3000 badge address, either
		// in the standard range or in the configured test range.
		public static boolean isB3000( long ima )
		{
			// Both ranges are inclusive. The test range comes from ServerConfig and defaults to
			// the standard bounds.
			return (ima >= 0x0009EF110000L && ima <= 0x0009EF1FFFFFL) || 
					(ima >= iTestB3000MACAddrLow && ima <= iTestB3000MACAddrHigh);
		}
	 
		// Returns true if the MAC address is an Apple device address.
		public static boolean isApple( long ima )
		{
			return ima >= iAppleMACAddrLow && ima <= iAppleMACAddrHigh;
		}

		// Returns true if the MAC address is a BlackBerry device address.
 		public static boolean isBlackBerry( long ima )
		{
			return ima >= iBBMACAddrLow && ima <= iBBMACAddrHigh;
		}

		// Returns true if the MAC address is a Cisco device address.
		public static boolean isCisco( long ima )
		{
			return ima >= iCiscoMACAddrLow && ima <= iCiscoMACAddrHigh;
		}
		
		// Returns true if the MAC address is an Android device address.
		public static boolean isDroid( long ima )
		{
			return ima >= iDroidMACAddrLow && ima <= iDroidMACAddrHigh;
		}
							
		// Returns true if the MAC address is a USI B2000 badge address.
		public static boolean isUSIB2000( long ima )
		{
			return ima >= 0x1641000000L && ima <= 0x1641FFFFFFL;
		}
		    
		// Returns true if the MAC address is an M1000 smartphone address.
		public static boolean isM1000( long ima )
		{
			return isInRanges( ima, iaM1000MACAddrLow, iaM1000MACAddrHigh );
		}
		
		// Returns true if the MAC address lies within any of the given
		// inclusive ranges.
		private static boolean isInRanges( long ima, long[] iaRangesLow, long[] iaRangesHigh )
		{
			// The lengths must match because entries are paired by index. Empty arrays match no
			// address.
			Debug.assertx( iaRangesLow.length == iaRangesHigh.length );
			for (int i = 0; i < iaRangesLow.length; i++)
			{
				if (ima >= iaRangesLow[ i ] && ima <= iaRangesHigh[ i ])
					return true;
			}
			return false;
		}
	
		// Returns true if the MAC address is a MC70 smartphone address.
		public static boolean isMC70( long ima )
		{
			// Because && binds tighter than ||, each line is one inclusive range.
			return ima >= 0xA0F8000000L && ima <= 0xA0F8FFFFFFL ||   // MC70 #1
				   ima >= 0x30B4000000L && ima <= 0x30B4FFFFFFL ||	 // MC70 #2
				   ima >= 0x2368000000L && ima <= 0x2368FFFFFFL ||	 // MC70 #3
				   ima >= 0x1570000000L && ima <= 0x1570FFFFFFL ||   // MC70 #4
				   ima >= 0x0B6C000000L && ima <= 0x0B6CFFFFFFL;     // MC70 #5
		}	    
	
		// Returns true if the device is a Badge (B1000A, B2000, B3000) or an MC70.
		public static boolean isBadge( MACAddr ma )
		{
			// B1000 addresses count as badges because getDeviceType reports them as dtB1000A.
			switch (getDeviceType( ma ))
			{
				case DeviceInfo.Profile.dtB1000A:
				case DeviceInfo.Profile.dtB2000:
				case DeviceInfo.Profile.dtB3000:
				case DeviceInfo.Profile.dtMC70:
					return true;
			}
		
			return false;
		}
	

		// Returns true if the device can be located.
		// All known device types except Cisco can be located.
		public static boolean isLocateable( MACAddr ma )
		{
			// dtUnknown is also excluded, so any address outside the known ranges returns false.
			switch (getDeviceType( ma ))
			{
				case DeviceInfo.Profile.dtUnknown:
				case DeviceInfo.Profile.dtCisco:
					return false;
			}
		
			return true;
		}


		// Returns true if the device can upload its logs.
		public static boolean isUploadBadgeLogs( MACAddr ma )
		{
			switch (getDeviceType( ma ))
			{
				case DeviceInfo.Profile.dtB2000:
				case DeviceInfo.Profile.dtB3000:
					return true;
			}
			
			return false;
		}

		// Returns true if the device can download badge labels.
		public static boolean isDownloadLabel( MACAddr ma )
		{
			switch (getDeviceType( ma ))
			{
				case DeviceInfo.Profile.dtB2000:
				case DeviceInfo.Profile.dtB3000:
					return true;
			}
			
			return false;
		}


		// Returns true if the device has custom message tones
		public static boolean isCustomMessageTones( MACAddr ma )
		{
			switch (getDeviceType( ma ))
			{
				case DeviceInfo.Profile.dtB2000:
				case DeviceInfo.Profile.dtB3000:
					return true;
			}
			
			return false;
		}

		// Returns true if the device supports TCPGenie
		public static boolean isTCPGenie( MACAddr ma )
		{
			switch (getDeviceType( ma ))
			{
				case DeviceInfo.Profile.dtB2000:	
				case DeviceInfo.Profile.dtB3000:
					return true;
			}
			
			return false;
		}
		
		// Returns true if the device is an Apple device.
		public static boolean isApple( MACAddr ma )
		{
			return getDeviceType( ma ) == DeviceInfo.Profile.dtApple;
		}
		
		// Returns true if the device is a BlackBerry device.
		public static boolean isBlackBerry( MACAddr ma )
		{
			return getDeviceType( ma ) == DeviceInfo.Profile.dtBlackBerry;
		}

		// Returns true if the device is a Cisco device.
		public static boolean isCisco( MACAddr ma )
		{
			return getDeviceType( ma ) == DeviceInfo.Profile.dtCisco;
		}

		// Returns true if the device is an Android device.
		public static boolean isDroid( MACAddr ma )
		{
			return getDeviceType( ma ) == DeviceInfo.Profile.dtDroid;
		}

		// Returns a device type constant for this device.
		public int getDeviceType()
		{
			return getDeviceType( ma );
		}
	
		public String getDeviceTypeString()
		{
			return getDeviceTypeString( getDeviceType() );
		}

		// Returns a device type String
		public static String getDeviceTypeString( int iDeviceType )
		{
			// iDeviceType must be between dtUnknown and dtDroid; any other value throws
			// ArrayIndexOutOfBoundsException.
			return Text.get( saTypes[ iDeviceType ] );
		}
		
		// Returns a device type String for the specified serial number.
		public static String getDeviceTypeString( String sSerialNo )
		{
			// Serials that are not 12 characters map to dtUnknown and so get the unknown type
			// string.
			return Text.get( saTypes[ getDeviceType( sSerialNo ) ] );
		}
		
		// Returns a Color constant for the specified serial number: the badge
		// color for a B2000 or B3000 serial number, or black by default.
		public static int getColor( String sSerialNo )
		{
			// A B2000 serial whose second character is '2' is white. One with '3' skips this test,
			// and because its MAC is in a B2000 range it also fails the B3000 test, so it ends up
			// black.
			if (isB2000SerialNo( sSerialNo ) && sSerialNo.charAt( 1 ) != '3')
				return coWhite;
			if (isB3000SerialNo( sSerialNo ))
			{
				// Only the second character sets the B3000 color: '5' or '7' is black, '4' or '6'
				// is white, and anything else is unknown.
				switch (sSerialNo.charAt( 1 ))
				{
					case '5':
					case '7':
						return coBlack;
					case '4':
					case '6':
						return coWhite;
					default:
						return coUnknown;
				}
			}
			return coBlack;
		}
		
		// Returns the localized user-visible string for a Color constant: White,
		// Black or Unknown.
		public static String getColorString( String sSerialNo )
		{
			return Text.get( saColors[ getColor( sSerialNo ) ] );
		}

		// Returns a MACAddr object corresponding to the specified serial number.
		public static MACAddr getMACAddr( String sSerialNo )
		{
			return MACAddr.fromHexString( getMACAddrString( sSerialNo ) );
		}
		
		// Returns the MAC address corresponding to the specified serial number.
		public static String getMACAddrString( String sSerialNo )
		{
			// This guard is needed because extractMACAddrString reads charAt(6) and the last six
			// characters, which would throw on shorter input.
			if (sSerialNo.length() != 12)
				return "";
	
			return extractMACAddrString( sSerialNo );
		}
		
		// Extracts a MAC address from a serial number: a prefix chosen by
		// the seventh character followed by the last six characters.
		private static String extractMACAddrString( String sSerialNo )
		{
			// The seventh character selects the prefix and is also the first of the last six
			// characters. For example, "A20000123456" gives "0009EF123456", and "A20000F12345"
			// gives "001641F12345".
			return new StringBuffer()
					.append( getMACPrefix( sSerialNo ) )
					.append( sSerialNo.substring( sSerialNo.length() - 6 ) )
					.toString();
		}
			
		private static String getMACPrefix( String sSerialNo )
		{
			// Only an F in either case selects the alternate prefix.
			switch (sSerialNo.charAt( 6 ))
			{
				case 'f':
				case 'F':
					return "001641";
			}
			
			return "0009EF";
		}
		
		// Returns a string that uniquely identifies this device: the MAC
		// address as a hex string.
		public String getExtName()
		{
			return ma.toHexString();
		}

		// Returns a user-visible string identifying this device.
		// If the user has defined a label string, returns that, else if the
		// serial number is non-empty, returns the serial number, else if
		// the MAC address is non-null, returns the address, else returns
		// the empty string.
		public String getDisplayName()
		{
			// Example: with an empty label and an empty serial but a non-null ma, this returns
			// ma.toString(), not the hex form used by getExtName.
			if (!sLabel.equals( "" ))
				return sLabel;
			
			if (!sSerialNo.equals( "" ))
				return sSerialNo;
			
			if (!ma.isNull())
				return ma.toString();

			return "";
		}

		// Writes this Profile to the specified data stream.
		public void write( DataOutputStream s ) throws IOException {
		
			// This order is the stream format and must match read(DataInputStream) field by field.
			// writeUTF throws on a null string and on a string longer than 65535 encoded bytes.
			ma.write( s );
			s.writeUTF( sSerialNo );
			s.writeUTF( sLabel );		
			s.writeUTF( sStatus );
			s.writeLong( iTrackingTime );
			s.writeUTF( sGroup );
			s.writeUTF( sNotes );
			s.writeUTF( sSite );
			s.writeBoolean( bShared );
		}
		
		// Reads a DeviceInfo Profile from the specified data stream.
		public static Profile read( DataInputStream s )
			throws IOException
		{
			// Reads in exactly the order write(DataOutputStream) produced.
			MACAddr ma			= MACAddr.read(s);
			String sSerialNo	= s.readUTF();
			String sLabel		= s.readUTF();
			String sStatus		= s.readUTF();
			long iTrackingTime	= s.readLong();
			String sGroup		= s.readUTF();
			String sNotes		= s.readUTF();
			String sSite		= s.readUTF();
			boolean bShared		= s.readBoolean();
			return new Profile( ma, sSerialNo,  sLabel, sStatus, iTrackingTime, 
					sGroup, sNotes, sSite, bShared );
		}

		// Writes this Profile to the specified stream as fields.
		public void write( VSDataOutputStream s )
		{
			// These field names are the keys read(VSDataInputStream, Profile) looks up. Renaming
			// one makes previously written data fall back to the default for that field.
			s.write( "MAC Address", ma );
			s.write( "Serial No", sSerialNo );
			s.write( "Label", sLabel );
			s.writeDeviceStatus( "Status", sStatus );
			s.writeDate( "Tracking Time", iTrackingTime );
			s.writeEntityName( "Owning Group", sGroup );
			s.write( "Notes", sNotes );
			s.writeEntityName( "Site", sSite );
			s.write( "Shared", bShared );
		}
		
		// Reads the fields of a Profile from the data stream, using the
		// supplied default for missing fields, and returns it.
		public static Profile read( VSDataInputStream s, Profile pDefault )
			throws DLException
		{
			MACAddr ma = s.read( "MAC Address", pDefault.ma, false );
			String sSerialNo = s.read( "Serial No", pDefault.sSerialNo );
			String sLabel = s.read( "Label", pDefault.sLabel );
			String sStatus = s.readDeviceStatus( "Status", pDefault.sStatus );
			long iTrackingTime = s.readDate( "Tracking Time", pDefault.iTrackingTime );
			String sGroup = s.readGroupName( "Owning Group", pDefault.sGroup, false );
			String sNotes = s.read( "Notes", pDefault.sNotes );
			String sSite = s.readSiteName( "Site", pDefault.sSite, true );
			boolean bShared = s.read( "Shared", pDefault.bShared );
			return new Profile( ma, sSerialNo, sLabel, sStatus, 
					iTrackingTime, sGroup, sNotes, sSite, bShared );
		}
	}
	// A null DeviceInfo object.
	public static DeviceInfo diNull = new DeviceInfo();

	// The Profile associated to this DeviceInfo
	public Profile p;
}
