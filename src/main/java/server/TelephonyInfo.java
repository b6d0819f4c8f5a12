/*
 * Holds the server's telephony settings as public fields plus nested records for toll ranges,
 * access codes, DID ranges, paging formats, dynamic phone ranges, per-site entries and a CiscoInfo
 * block. It moves them between a ServerConfig, a positional binary stream and a keyed
 * VSDataOutputStream/VSDataInputStream form. Each type pairs a copy constructor with copy(), and
 * has a binary write/read and a keyed write/read that falls back to a supplied default for each
 * missing key. A static instance built by init is shared state: getExtensionLength and the
 * PagingInfo getters answer from it, so init must run before them. NumberRange.isMatch drives the
 * lookups in the toll, access-code and DID sets.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Fields are public and are changed directly by callers. Use the copy constructor to get an
 * independent instance: it duplicates each nested record and shares only the immutable strings.
 */
public class TelephonyInfo {
	public boolean bEnabled;
	/**
	 * The getCount methods report this only for the interface type selected by iInterface, and
	 * only while bEnabled is set.
	 */
	public int cLines;
	/**
	 * One of tiAnalog, tiDigital or tiIP. It indexes saInterfaceTypeNames in the keyed form and
	 * picks which name table iProtocol indexes.
	 */
	public int iInterface;
	/**
	 * Index into the table that getProtocolNames returns for the current iInterface, so the same
	 * number names a different protocol when iInterface changes.
	 */
	public int iProtocol;
	public int iISDNProtocol;
	public String sCallingPartyNo;
	public int iFraming;
	public int iLineCode;
	public String sAreaCode;
	public String sLocalAccess;
	public String sLongDistanceAccess;
	public String sVoiceMailAccess;
	public String sSystemPhoneNo;
	public String sGeniePhoneNo;
	public boolean bSevenDigit;
	public AccessCodeInfoSet acs;
	public TollInfoSet tis;
	public DIDInfoSet dis;
	/**
	 * An empty value means getPINSetUp supplies a built-in format chosen by interface type.
	 */
	public String sPINSetUp;
	public String sDefaultPIN;
	/**
	 * Read through getExtensionLength, which ignores this field on every instance except the one
	 * built by init.
	 */
	public int cExtensionLength;
	public PagingInfo pi;
	public DynamicPhoneInfo dpi;
	public SharedServerInfoSet sis;
	/**
	 * Not taken from ServerConfig; both field-setting constructors start it empty.
	 */
	public String sCallSignalingAddr;

	public CiscoInfo ci;

	public static final int tiAnalog = 0;

	public static final int tiDigital = 1;

	public static final int tiIP = 2;

	public static final int tiDefault = tiAnalog;

	/**
	 * Indexed by the ti constants, so the entries must stay in the order of their values 0, 1, 2
	 * for the keyed form to store and resolve the right name.
	 */
	public static final String[] saInterfaceTypeNames = { "Analog", "Digital", "IP" };
	// Digital Protocols
	public static final int spISDNPRI = 0;

	public static final int spEUROISDN = spISDNPRI+1;

	public static final int spWinkStart = spISDNPRI+2;

	public static final int spDefault = spISDNPRI;

	/**
	 * Order matches spISDNPRI, spEUROISDN and spWinkStart. getProtocolNames returns this table for
	 * both analog and digital interfaces.
	 */
	public static final String[] saDigitalProtocolNames = { "ISDN PRI", "EURO ISDN PRI", "Wink Start", };
	// ISDN Protocols
	public static final int spiNI2 = 0;

	public static final int spiDMS = 1;

	public static final int spi5ESS = 2;

	public static final int spi4ESS = 3;

	public static final int spiNT1 = 4;

	public static final int spCTR4 = 5;

	public static final int spQTE = 6;

	public static final int spNE1 = 7;

	public static final int spQNT = 8;

	public static final int spiDefault = spiNI2;

	/**
	 * Indexed by the nine ISDN protocol values 0 through 8 above. Reordering it changes which name
	 * the keyed form stores for a given index.
	 */
	public static final String[] saISDNProtocolNames = { "NI2", "DMS", "5ESS", "4ESS", "NT1", "CTR4", "QTE", "NE1", "QNT" };
	// Framing (ISDN PRI)
	public static final int frESF = 0;

	public static final int frD4 = 1;

	public static final int frCEPT1 = 2;

	public static final int frDefault = frESF;

	public static final String[] saFramingNames = { "ESF", "D4", "CEPT1" };
	// Line Code (ISDN PRI)
	public static final int lcB8ZS = 0;

	public static final int lcAMI = 1;

	public static final int lcHDB3 = 2;

	public static final int lcDefault = lcB8ZS;

	public static final String[] saLineCodeNames = { "B8ZS", "AMI", "HDB3" };
	// IP Protocols
	public static final int spSIPv20 = 0;
	
	/**
	 * The single entry matches spSIPv20. It serves as the protocol table when iInterface is tiIP.
	 */
	public static final String[] saIPProtocolNames = { "SIP Version 2.0" };

	/**
	 * Returned by getPINSetUp for analog interfaces when sPINSetUp is empty. The format on the
	 * next line is returned for every other interface type.
	 */
	public static final String sDefaultAnalogPINSetUp = "%N,%P";
	public static final String sDefaultDigitalPINSetUp = "%N%P";
	
	/**
	 * Set only by init. getExtensionLength and the PagingInfo getters dereference it, so calling
	 * them before init throws NullPointerException.
	 */
	private static TelephonyInfo tiInit;
	
	/**
	 * Replaces the shared instance. Instances built earlier keep their own fields, but their
	 * delegating getters now answer from the new one.
	 */
	public static void init(ServerConfig sc) {
		tiInit = new TelephonyInfo(sc);
	}
	
	/**
	 * Analog and digital share the digital protocol table, and IP gets the one-entry IP table. Any
	 * other value reports through Debug.fail and returns null, which the keyed write and read then
	 * receive as their name table.
	 */
	public static String[] getProtocolNames(int iInterface) {
		switch (iInterface) {
			case tiAnalog:
			case tiDigital:
				return saDigitalProtocolNames;
			case tiIP:
				return saIPProtocolNames;
			default:
				Debug.fail();
				return null;
		}
	}

	/**
	 * Scalar settings come from the config, and PagingInfo and DynamicPhoneInfo are built from it.
	 * The toll, access-code, DID and shared-server sets start empty because no config getter here
	 * supplies their entries.
	 */
	public TelephonyInfo(ServerConfig sc) {
		bEnabled = sc.isTelephonyEnabled();
		cLines = sc.getTelephonyLines();
		iInterface = sc.getTelephonyInterface();
		iProtocol = sc.getTelephonyProtocol();
		iISDNProtocol = sc.getTelephonyISDNProtocol();
		sCallingPartyNo = sc.getTelephonyCallingPartyNo();
		iFraming = sc.getTelephonyFraming();
		iLineCode = sc.getTelephonyLineCode();
		sAreaCode = sc.getTelephonyAreaCode();
		sLocalAccess = sc.getTelephonyLocalAccess();
		sLongDistanceAccess = sc.getTelephonyLongDistanceAccess();
		sVoiceMailAccess = sc.getTelephonyVoiceMailAccess();
		sSystemPhoneNo = sc.getTelephonySystemPhoneNo();
		sGeniePhoneNo = sc.getTelephonyGeniePhoneNo();
		bSevenDigit = sc.isTelephonySevenDigit();
		acs = new AccessCodeInfoSet();
		tis = new TollInfoSet();
		dis = new DIDInfoSet();
		sPINSetUp = sc.getTelephonyPINSetUp();
		sDefaultPIN = sc.getTelephonyDefaultPIN();
		cExtensionLength = sc.getTelephonyExtensionLength();
		pi = new PagingInfo(sc);
		dpi = new DynamicPhoneInfo(sc);
		sis = new SharedServerInfoSet();
		sCallSignalingAddr = "";
		
		ci = new CiscoInfo(sc);
	}

	/**
	 * Gives every String field an empty value and every nested field an empty object, so readers
	 * can overwrite fields one at a time. Numbers and flags keep Java's 0 and false, so iInterface
	 * starts as tiAnalog.
	 */
	public TelephonyInfo() {
		sCallingPartyNo = "";
		sAreaCode = "";
		sLocalAccess = "";
		sLongDistanceAccess = "";
		sVoiceMailAccess = "";
		sSystemPhoneNo = "";
		sGeniePhoneNo = "";
		acs = new AccessCodeInfoSet();
		tis = new TollInfoSet();
		dis = new DIDInfoSet();
		sPINSetUp = "";
		sDefaultPIN = "";
		pi = new PagingInfo();
		dpi = new DynamicPhoneInfo();
		sis = new SharedServerInfoSet();
		sCallSignalingAddr = "";
		
		ci = new CiscoInfo();
	}

	/**
	 * Strings are shared, which is harmless since they are immutable. Each nested set and record
	 * is duplicated through its own copy, so edits to the copy's sets never reach the source.
	 */
	public TelephonyInfo(TelephonyInfo ti) {
		bEnabled = ti.bEnabled;
		cLines = ti.cLines;
		iInterface = ti.iInterface;
		iProtocol = ti.iProtocol;
		iISDNProtocol = ti.iISDNProtocol;
		sCallingPartyNo = ti.sCallingPartyNo;
		iFraming = ti.iFraming;
		iLineCode = ti.iLineCode;
		sAreaCode = ti.sAreaCode;
		sLocalAccess = ti.sLocalAccess;
		sLongDistanceAccess = ti.sLongDistanceAccess;
		sVoiceMailAccess = ti.sVoiceMailAccess;
		sSystemPhoneNo = ti.sSystemPhoneNo;
		sGeniePhoneNo = ti.sGeniePhoneNo;
		bSevenDigit = ti.bSevenDigit;
		acs = ti.acs.copy();
		tis = ti.tis.copy();
		dis = ti.dis.copy();
		sPINSetUp = ti.sPINSetUp;
		sDefaultPIN = ti.sDefaultPIN;
		cExtensionLength = ti.cExtensionLength;
		pi = ti.pi.copy();
		dpi = ti.dpi.copy();
		sis = ti.sis.copy();
		sCallSignalingAddr = ti.sCallSignalingAddr;
		
		ci = ti.ci.copy();
	}

	public TelephonyInfo copy() {
		return new TelephonyInfo(this);
	}

	public boolean isAnalog() {
		return iInterface == tiAnalog;
	}

	public boolean isDigital() {
		return iInterface == tiDigital;
	}

	public boolean isIP() {
		return iInterface == tiIP;
	}

	public int getCountLicenses(Server s) {
		return getCountLicenses(s.getLicenseMan().getVoceraLicense());
	}

	/**
	 * Returns the licensed count for the current interface type only. For example, an IP
	 * configuration reports vl.cIPLines whatever the analog and digital counts are. An unknown
	 * interface value reports through Debug.fail and counts as 0.
	 */
	public int getCountLicenses(VoceraLicense vl) {
		switch (iInterface) {
			case tiAnalog:
				return vl.cAnalogLines;
			case tiDigital:
				return vl.cDigitalLines;
			case tiIP:
				return vl.cIPLines;
			default:
				Debug.fail();
				return 0;
		}
	}

	/**
	 * At most one of the three getCount methods is nonzero for an instance, and all are 0 while
	 * telephony is disabled. For example, with bEnabled true, tiDigital and cLines 23, only
	 * getCountDigital returns 23.
	 */
	public int getCountAnalog() {
		return bEnabled && iInterface == tiAnalog ? cLines : 0;
	}

	public int getCountDigital() {
		return bEnabled && iInterface == tiDigital ? cLines : 0;
	}

	public int getCountIP() {
		return bEnabled && iInterface == tiIP ? cLines : 0;
	}

	/**
	 * An empty stored format falls back by interface type. Analog gets the format with a comma
	 * between %N and %P; digital and IP both get the one without it.
	 */
	public String getPINSetUp() {
		if(this.sPINSetUp.equals(""))
			return isAnalog() ? sDefaultAnalogPINSetUp : sDefaultDigitalPINSetUp;
		else
			return this.sPINSetUp;
	}
	
	public String getDefaultPIN() {
		return sDefaultPIN;
	}
	
	
	/**
	 * On any instance other than tiInit, this forwards to tiInit. A copy or a configuration read
	 * from a stream therefore reports the init-time length, not its own cExtensionLength. The
	 * forwarded call ends there because it runs on tiInit itself.
	 */
	public int getExtensionLength()
		{
		if(this != tiInit)
			return tiInit.getExtensionLength();
		else
			return cExtensionLength;
		}
	/**
	 * A site entry with a non-empty system number overrides the global one. An unknown site and a
	 * site with an empty number both yield sSystemPhoneNo, because SharedServerInfoSet returns an
	 * empty string in both cases.
	 */
	public String getSystemPhoneNo(String sSiteName) {
		String sPhoneNo = sis.getSystemPhoneNo(sSiteName);
		if(sPhoneNo.equals(""))
			return sSystemPhoneNo;
		else
			return sPhoneNo;
	}
		
	/**
	 * Applies the same fallback as getSystemPhoneNo to the per-site and global sGeniePhoneNo
	 * values.
	 */
	public String getGeniePhoneNo(String sSiteName) {
		String sPhoneNo = sis.getGeniePhoneNo(sSiteName);
		if(sPhoneNo.equals(""))
			return this.sGeniePhoneNo;
		else
			return sPhoneNo;
	}

	public String getGeniePhoneNo() {
		return sGeniePhoneNo;
	}
	
	/**
	 * The set starts with the global number, and addNonEmpty skips sites whose number is empty.
	 */
	public StringSet getSystemPhoneNos() {
		StringSet ss = new StringSet(sSystemPhoneNo);
			for(int i = 0; i < sis.size(); i++)
				ss.addNonEmpty(sis.elementAt(i).sSystemPhoneNo);
		return ss;
	}

	public String getCallSignalingAddr() {
		return sCallSignalingAddr;
	}
	
	/**
	 * The binary layout is positional: fields are read in exactly the order
	 * write(DataOutputStream) emits them, and then each nested structure reads its own block. A
	 * change to either method's order or field list must be mirrored in the other, or every later
	 * field is misread.
	 */
	public static TelephonyInfo read(DataInputStream s) throws IOException {
		TelephonyInfo ti = new TelephonyInfo();
		ti.bEnabled = s.readBoolean();
		ti.cLines = s.readInt();
		ti.iInterface = s.readInt();
		ti.iProtocol = s.readInt();
		ti.iISDNProtocol = s.readInt();
		ti.sCallingPartyNo = s.readUTF();
		ti.iFraming = s.readInt();
		ti.iLineCode = s.readInt();
		ti.sAreaCode = s.readUTF();
		ti.sLocalAccess = s.readUTF();
		ti.sLongDistanceAccess = s.readUTF();
		ti.sVoiceMailAccess = s.readUTF();
		ti.sSystemPhoneNo = s.readUTF();
		ti.sGeniePhoneNo = s.readUTF();
		ti.bSevenDigit = s.readBoolean();
		ti.acs = AccessCodeInfoSet.read(s);
		ti.tis = TollInfoSet.read(s);
		ti.dis = DIDInfoSet.read(s);
		ti.sPINSetUp = s.readUTF();
		ti.sDefaultPIN = s.readUTF();
		ti.cExtensionLength = s.readInt();
		ti.pi = PagingInfo.read(s);
		ti.dpi = DynamicPhoneInfo.read(s);
		ti.sis = SharedServerInfoSet.read(s);
		ti.sCallSignalingAddr = s.readUTF();

		ti.ci = CiscoInfo.read(s);

		return ti;
	}

	/**
	 * Emits the layout that read(DataInputStream) expects. writeUTF throws UTFDataFormatException
	 * when a string's modified UTF-8 form exceeds 65535 bytes, and a failure part way through
	 * leaves a truncated record on the stream.
	 */
	public void write(DataOutputStream s) throws IOException {
		s.writeBoolean(bEnabled);
		s.writeInt(cLines);
		s.writeInt(iInterface);
		s.writeInt(iProtocol);
		s.writeInt(iISDNProtocol);
		s.writeUTF(sCallingPartyNo);
		s.writeInt(iFraming);
		s.writeInt(iLineCode);
		s.writeUTF(sAreaCode);
		s.writeUTF(sLocalAccess);
		s.writeUTF(sLongDistanceAccess);
		s.writeUTF(sVoiceMailAccess);
		s.writeUTF(sSystemPhoneNo);
		s.writeUTF(sGeniePhoneNo);
		s.writeBoolean(bSevenDigit);
		acs.write(s);
		tis.write(s);
		dis.write(s);
		s.writeUTF(sPINSetUp);
		s.writeUTF(sDefaultPIN);
		s.writeInt(cExtensionLength);
		pi.write(s);
		dpi.write(s);
		sis.write(s);
		s.writeUTF(sCallSignalingAddr);

		ci.write(s);
	}

	/**
	 * Wraps the keyed fields in a set named sKey so the matching keyed read can find them;
	 * writeSet and endWriteSet must stay paired.
	 */
	public void write(VSDataOutputStream s, String sKey) {
		s.writeSet (sKey);
		write(s);
		s.endWriteSet();
	}

	/**
	 * Integer choices are written through their name tables, so the stored value is a name, not an
	 * index. The protocol uses the table for the current interface, so iInterface must hold a
	 * known value for it to resolve.
	 */
	public void write(VSDataOutputStream s) {
		s.write("Telephony Enabled", bEnabled);
		s.write("Telephony # of Lines", cLines);
		s.write("Telephony Interface Type", saInterfaceTypeNames, iInterface);
		s.write("Telephony Protocol", getProtocolNames(iInterface), iProtocol);
		s.write("Telephony ISDN Protocol", saISDNProtocolNames, iISDNProtocol);
		s.write("Telephony Framing", saFramingNames, iFraming);
		s.write("Telephony Line Code", saLineCodeNames, iLineCode);
		s.write("ISDN Calling Party Number", sCallingPartyNo);
		s.write("Area Code", sAreaCode);
		s.write("Local Access", sLocalAccess);
		s.write("Long Distance Access", sLongDistanceAccess);
		s.write("System Phone Number", sSystemPhoneNo);
		s.write("Direct Access Phone Number", sGeniePhoneNo);
		s.write("Voice Mail Access", sVoiceMailAccess);
		s.write("Seven Digit Dialing", bSevenDigit);
		s.write("PIN Setup", sPINSetUp);
		s.write("Default PIN", sDefaultPIN);
		s.write("Telephony Extension Length", cExtensionLength);
		acs.write(s, "Access Code Info");
		tis.write(s, "Toll Info");
		dis.write(s, "DID Info");
		pi.write(s, "Paging Info");
		dpi.write(s, "Dynamic Phone Info");
		sis.write(s, "Shared Server Info");
		s.write("Call Signaling Addr", sCallSignalingAddr);
		ci.write(s, "Cisco Info");
	}

	/**
	 * When the named set is absent, the caller gets a copy of the default, never the default
	 * itself, so later edits can't alter it. In this method and the next, the parameter tiDefault
	 * hides the static int constant of the same name.
	 */
	public static TelephonyInfo read(VSDataInputStream s, String sKey, TelephonyInfo tiDefault) throws DLException {
		if(!s.readSet(sKey))
			return tiDefault.copy();
		
		TelephonyInfo ti = read(s, tiDefault);
		s.endReadSet();
        return ti;
	}
	
	/**
	 * Every key falls back to the matching field of tiDefault, so a partly populated set yields a
	 * mix of stored and default values. The interface is read before the protocol because
	 * getProtocolNames picks the protocol's name table from the interface value just read, not
	 * from the default's.
	 */
	public static TelephonyInfo read(VSDataInputStream s, TelephonyInfo tiDefault) throws DLException {
		TelephonyInfo ti = new TelephonyInfo();
		ti.bEnabled = s.read("Telephony Enabled", tiDefault.bEnabled);
		ti.cLines = s.read("Telephony # of Lines", tiDefault.cLines);
		ti.iInterface = s.read("Telephony Interface Type", saInterfaceTypeNames, tiDefault.iInterface);
		ti.iProtocol = s.read("Telephony Protocol", getProtocolNames(ti.iInterface), tiDefault.iProtocol);
		ti.iISDNProtocol = s.read("Telephony ISDN Protocol", saISDNProtocolNames, tiDefault.iISDNProtocol);
		ti.iFraming = s.read("Telephony Framing", saFramingNames, tiDefault.iFraming);
		ti.iLineCode = s.read("Telephony Line Code", saLineCodeNames, tiDefault.iLineCode);
		ti.sCallingPartyNo = s.read("ISDN Calling Party Number", tiDefault.sCallingPartyNo);
		ti.sAreaCode = s.read("Area Code", tiDefault.sAreaCode);
		ti.sLocalAccess = s.read("Local Access", tiDefault.sLocalAccess);
		ti.sLongDistanceAccess = s.read("Long Distance Access", tiDefault.sLongDistanceAccess);
		ti.sVoiceMailAccess = s.read("Voice Mail Access", tiDefault.sVoiceMailAccess);
		ti.sSystemPhoneNo = s.read("System Phone Number", tiDefault.sSystemPhoneNo);
		ti.sGeniePhoneNo = s.read("Direct Access Phone Number", tiDefault.sGeniePhoneNo);
		ti.bSevenDigit = s.read("Seven Digit Dialing", tiDefault.bSevenDigit);
		ti.sPINSetUp = s.read("PIN Setup", tiDefault.sPINSetUp);
		ti.sDefaultPIN = s.read("Default PIN", tiDefault.sDefaultPIN);
		ti.cExtensionLength = s.read("Telephony Extension Length", tiDefault.cExtensionLength);
		ti.acs = AccessCodeInfoSet.read(s, "Access Code Info", tiDefault.acs);
		ti.tis = TollInfoSet.read(s, "Toll Info", tiDefault.tis);
		ti.dis = DIDInfoSet.read(s, "DID Info", tiDefault.dis);
		ti.pi = PagingInfo.read(s, "Paging Info", tiDefault.pi);
		ti.dpi = DynamicPhoneInfo.read(s, "Dynamic Phone Info", tiDefault.dpi);
		ti.sis = SharedServerInfoSet.read(s, "Shared Server Info", tiDefault.sis);
		ti.sCallSignalingAddr = s.read("Call Signaling Addr", tiDefault.sCallSignalingAddr);
		ti.ci = CiscoInfo.read(s, "Cisco Info", tiDefault.ci);
		return ti;
	}

	/**
	 * Pairs a number range with a toll-free flag. TollInfoSet.isTollFree returns the flag of the
	 * first entry whose range matches.
	 */
	public static class TollInfo {
		public NumberRange nr;
		public boolean bTollFree;

		/**
		 * Keeps the given range by reference; the copy constructor makes an independent one.
		 */
		public TollInfo(NumberRange nr, boolean bTollFree) {
			this.nr = nr;
			this.bTollFree = bTollFree;
		}

		public TollInfo(TollInfo ti) {
			nr = ti.nr.copy();
			bTollFree = ti.bTollFree;
		}

		public TollInfo() {
			nr = new NumberRange();
			bTollFree = false;
		}

		public TollInfo copy() {
			return new TollInfo(this);
		}

		public void write(DataOutputStream s) throws IOException {
			nr.write(s);
			s.writeBoolean(bTollFree);
		}

		public static TollInfo read(DataInputStream s) throws IOException {
			TollInfo ti = new TollInfo();
			NumberRange nr = NumberRange.read(s);
			boolean bTollFree = s.readBoolean();
			ti = new TollInfo(nr, bTollFree);
			return ti;
		}

		public void write(VSDataOutputStream s) {
			nr.write(s, "Number Range");
			s.write("Toll Free", bTollFree);
		}

		/**
		 * The range falls back to tiDefault.nr when its named set is missing, and the flag falls
		 * back to tiDefault.bTollFree.
		 */
		public static TollInfo read(VSDataInputStream s, TollInfo tiDefault) throws DLException {
			NumberRange nr = NumberRange.read(s, "Number Range", tiDefault.nr);
			boolean bTollFree = s.read("Toll Free", tiDefault.bTollFree);
			return new TollInfo(nr, bTollFree);
		}
	}

	/**
	 * Pairs a number range with the access code that AccessCodeInfoSet.getAccessCode returns for
	 * digits matching it.
	 */
	public static class AccessCodeInfo {
		public NumberRange nr;
		public String sAccessCode;

		public AccessCodeInfo(NumberRange nr, String sAccessCode) {
			this.nr = nr;
			this.sAccessCode = sAccessCode;
		}

		public AccessCodeInfo(AccessCodeInfo ti) {
			nr = ti.nr.copy();
			sAccessCode = ti.sAccessCode;
		}

		public AccessCodeInfo() {
			nr = new NumberRange();
	        sAccessCode = "";
		}

		public AccessCodeInfo copy() {
			return new AccessCodeInfo(this);
		}

		public void write(DataOutputStream s) throws IOException {
			nr.write(s);
			s.writeUTF(sAccessCode);
		}

		public static AccessCodeInfo read(DataInputStream s) throws IOException {
			NumberRange nr = NumberRange.read(s);
			String sAccessCode = s.readUTF();
			AccessCodeInfo aci = new AccessCodeInfo(nr, sAccessCode);
			return aci;
		}

		public void write(VSDataOutputStream s) {
			nr.write(s, "Number Range");
			s.write("Access Code", sAccessCode);
		}

		public static AccessCodeInfo read(VSDataInputStream s, AccessCodeInfo aciDefault) throws DLException {
			NumberRange nr = NumberRange.read(s, "Number Range", aciDefault.nr);
			String sAccessCode = s.read("Access Code", aciDefault.sAccessCode);
			return new AccessCodeInfo(nr, sAccessCode);
		}
	}

	/**
	 * Pairs an extension range with the prefix that DIDInfoSet strips from a dialed number or adds
	 * to an extension.
	 */
	public static class DIDInfo {
		public NumberRange nr;
		public String sPrefix;

		public DIDInfo(NumberRange nr, String sPrefix) {
			this.nr = nr;
			this.sPrefix = sPrefix;
		}

		public DIDInfo(DIDInfo di) {
			nr = di.nr.copy();
			sPrefix = di.sPrefix;
		}

		public DIDInfo() {
			nr = new NumberRange();
			sPrefix = "";
		}

		public DIDInfo copy() {
			return new DIDInfo(this);
		}

		public void write(DataOutputStream s) throws IOException {
			nr.write(s);
			s.writeUTF(sPrefix);
		}

		public static DIDInfo read(DataInputStream s) throws IOException {
			NumberRange nr = NumberRange.read(s);
			String sPrefix = s.readUTF();
			DIDInfo di = new DIDInfo(nr, sPrefix);
			return di;
		}

		public void write(VSDataOutputStream s) {
			nr.write(s, "Number Range");
			s.write("Prefix", sPrefix);
		}

		public static DIDInfo read(VSDataInputStream s, DIDInfo diDefault) throws DLException {
			NumberRange nr = NumberRange.read(s, "Number Range", diDefault.nr);
			String sPrefix = s.read("Prefix", diDefault.sPrefix);
			return new DIDInfo(nr, sPrefix);
		}
	}

	/**
	 * Ordered list of TollInfo. Lookups scan in insertion order and stop at the first match, so
	 * where ranges overlap the earlier entry wins.
	 */
	public static class TollInfoSet {
		private Vector vTollInfo;

		public TollInfoSet() {
			vTollInfo = new Vector();
		}

		public TollInfoSet(TollInfoSet tis) {
			this();
			for(int i = 0; i < tis.size(); i++)
				add(tis.elementAt(i).copy());
		}

		public TollInfoSet copy() {
			return new TollInfoSet(this);
		}

		/**
		 * Returns Boolean so a caller can tell no matching range (null) from a matching range that
		 * is not toll-free (false).
		 */
		public Boolean isTollFree(String sDigits) {
			for(int i = 0; i < size(); i++)
				if (elementAt(i).nr.isMatch(sDigits))
					return new Boolean(elementAt(i).bTollFree);
			return null;
		}

		/**
		 * contains relies on Vector.contains and so on equals, which TollInfo doesn't override.
		 * Only the very same instance counts as present, so two records with equal fields are both
		 * added.
		 */
		public boolean add(TollInfo ti) {
			if (contains(ti))
				return false;
	
			vTollInfo.addElement(ti);
			return true;
		}

		/**
		 * Appends with no presence check; the keyed reader uses it.
		 */
		public void addMulti(TollInfo ti) {
			vTollInfo.addElement(ti);
		}

		/**
		 * Vector.remove drops the first occurrence by equals, which here means by identity.
		 */
		public void remove(TollInfo ti) {
			vTollInfo.remove(ti);
		}

		/**
		 * Compares by reference and replaces every slot that holds tiOld. A record with the same
		 * content in a different instance is left alone.
		 */
		public void replace(TollInfo tiOld, TollInfo tiNew) {
			for (int i = 0; i < size(); i++) {
				if (elementAt(i) == tiOld)
					vTollInfo.setElementAt(tiNew, i);
			}
		}

		public TollInfo elementAt(int i) {
			return (TollInfo)vTollInfo.elementAt(i);
		}

		public boolean contains(TollInfo ti) {
			return vTollInfo.contains(ti);
		}

		public int size() {
			return vTollInfo.size();
		}

		/**
		 * The count goes first so read knows how many records follow.
		 */
		public void write(DataOutputStream s) throws IOException {
			s.writeInt(size());
			for(int i = 0; i < size(); i++)
				elementAt(i).write(s);
		}

		/**
		 * A zero or negative count reads no records. Records go through add, but each read creates
		 * a fresh instance, so the presence check never rejects one.
		 */
		public static TollInfoSet read(DataInputStream s) throws IOException {
			TollInfoSet tis = new TollInfoSet();
			int c = s.readInt();
			for(int i = 0; i < c; i++)
				tis.add(TollInfo.read(s));
			return tis;
		}
		
		/**
		 * Opens an indexed set under sKey and writes each record in its own unnamed sub-set. Each
		 * record's writeSet needs its endWriteSet before the next record starts, and the outer set
		 * is closed last.
		 */
		public void write(VSDataOutputStream s, String sKey) {
			s.writeSetX(sKey);
			for(int i = 0; i < size(); i++) {
				s.writeSet();
				elementAt(i).write(s);
				s.endWriteSet();
			}
			s.endWriteSet();
		}
		
		/**
		 * A missing set yields a copy of the default. Otherwise the stored records fully replace
		 * it, and each record is read against a blank TollInfo, so a key missing inside a record
		 * falls back to empty values, not to the default set. s.size() serves as the record count
		 * of the open set.
		 */
		public static TollInfoSet read(VSDataInputStream s, String sKey, TollInfoSet tisDefault) throws DLException {
			if(!s.readSetX(sKey))
				return tisDefault.copy();

			TollInfoSet tis = new TollInfoSet();
			for(int i = 0; i < s.size(); i++) {
				s.readSet(i);
				tis.addMulti(TollInfo.read(s, new TollInfo()));
				s.endReadSet();
			}
			s.endReadSet();
			return tis;
		}
	}

	public static class AccessCodeInfoSet {
		private Vector vAccessCodeInfo;

		public AccessCodeInfoSet() {
			vAccessCodeInfo = new Vector();
		}

		public AccessCodeInfoSet(AccessCodeInfoSet acs) {
			this();
			for(int i = 0; i < acs.size(); i++)
				add(acs.elementAt(i).copy());
		}

		public AccessCodeInfoSet copy() {
			return new AccessCodeInfoSet(this);
		}

		/**
		 * Returns the code of the first entry whose range matches, or null when none does.
		 */
		public String getAccessCode(String sDigits) {
			for(int i = 0; i < size(); i++)
				if (elementAt(i).nr.isMatch(sDigits))
					return elementAt(i).sAccessCode;
			return null;
		}

		/**
		 * Presence check by identity, as in TollInfoSet.add.
		 */
		public boolean add(AccessCodeInfo aci) {
			if (contains(aci))
				return false;
	
			vAccessCodeInfo.addElement(aci);
			return true;
		}

		public void addMulti(AccessCodeInfo aci) {
			vAccessCodeInfo.addElement(aci);
		}

		public void remove(AccessCodeInfo aci) {
			vAccessCodeInfo.remove(aci);
		}

		public void replace(AccessCodeInfo aciOld, AccessCodeInfo aciNew) {
			for (int i = 0; i < size(); i++) {
				if (elementAt(i) == aciOld)
					vAccessCodeInfo.setElementAt(aciNew, i);
			}
		}

		public AccessCodeInfo elementAt(int i) {
			return (AccessCodeInfo)vAccessCodeInfo.elementAt(i);
		}

		public boolean contains(AccessCodeInfo aci) {
			return vAccessCodeInfo.contains(aci);
		}

		public int size() {
			return vAccessCodeInfo.size();
		}

		public static AccessCodeInfoSet read(DataInputStream s) throws IOException {
			AccessCodeInfoSet acs = new AccessCodeInfoSet();
			int c = s.readInt();
			for(int i = 0; i < c; i++)
				acs.add(AccessCodeInfo.read(s));
			return acs;
		}

		public void write(DataOutputStream s) throws IOException {
			s.writeInt(size());
			for(int i = 0; i < size(); i++)
				elementAt(i).write(s);
		}
		
		public void write(VSDataOutputStream s, String sKey) {
			s.writeSetX(sKey);
			for(int i = 0; i < size(); i++) {
				s.writeSet();
				elementAt(i).write(s);
				s.endWriteSet();
			}
			s.endWriteSet();
		}

		/**
		 * A missing set gives a copy of acsDefault. Otherwise the stored records replace it, and
		 * each record starts from a blank AccessCodeInfo.
		 */
		public static AccessCodeInfoSet read(VSDataInputStream s, String sKey, AccessCodeInfoSet acsDefault) throws DLException {
			if(!s.readSetX(sKey))
				return acsDefault.copy();

			AccessCodeInfoSet acs = new AccessCodeInfoSet();
			for(int i = 0; i < s.size(); i++) {
				s.readSet(i);
				acs.addMulti(AccessCodeInfo.read(s, new AccessCodeInfo()));
				s.endReadSet();
			}
			s.endReadSet();
			return acs;
		}
	}

	public static class DIDInfoSet {
		private Vector vDIDInfo;

		public DIDInfoSet() {
			vDIDInfo = new Vector();
		}

		public DIDInfoSet(DIDInfoSet dis) {
			this();
			for(int i = 0; i < dis.size(); i++)
				add(dis.elementAt(i).copy());
		}

		public DIDInfoSet copy() {
			return new DIDInfoSet(this);
		}

		/**
		 * For each entry in order, the entry's prefix digits must begin the input's digits, and
		 * the rest of the input must match the entry's range. For example, input digits 4085551234
		 * and prefix digits 408555 leave 1234, which is returned if the range accepts it. An empty
		 * prefix tests the whole number. Returns null when no entry fits.
		 */
		public String getDIDExtension(String s) {
			String sDigits = PhoneNumber.getDigits(s);
			for (int i = 0; i < size(); i++) {
				DIDInfo di = elementAt(i);
				String sPrefixDigits = PhoneNumber.getDigits(di.sPrefix);
				if (sDigits.startsWith(sPrefixDigits)) {
					String sExtension = sDigits.substring(sPrefixDigits.length());
					if (di.nr.isMatch(sExtension))
						return sExtension;
				}
			}
			return null;
		}

		/**
		 * The first entry whose range accepts the extension digits supplies its prefix digits. For
		 * example, prefix digits 408555 and extension 1234 give 4085551234. Returns null when no
		 * range accepts the extension.
		 */
		public String getDIDFullNumber(String sDIDExtension) {
			String sDigits = PhoneNumber.getDigits(sDIDExtension);

			for (int i = 0; i < size(); i++) {
				DIDInfo di = elementAt(i);
				if (di.nr.isMatch(sDigits))
					return PhoneNumber.getDigits(di.sPrefix) + sDigits;
			}
			return null;
		}

		/**
		 * Unlike getDIDFullNumber, this matches the extension as given and returns the stored
		 * prefix without digit filtering. Returns null when no range matches.
		 */
		public String getPrefix(String sExtension) {
			for(int i = 0; i < size(); i++)
				if (elementAt(i).nr.isMatch(sExtension))
					return elementAt(i).sPrefix;
			return null;
		}

		public boolean add(DIDInfo di) {
			if (contains(di))
				return false;
	
			vDIDInfo.addElement(di);
			return true;
		}

		public void addMulti(DIDInfo di) {
			vDIDInfo.addElement(di);
		}

		public void remove(DIDInfo di) {
			vDIDInfo.remove(di);
		}

		public void replace(DIDInfo diOld, DIDInfo diNew) {
			for (int i = 0; i < size(); i++) {
				if (elementAt(i) == diOld)
					vDIDInfo.setElementAt(diNew, i);
			}
		}

		public DIDInfo elementAt(int i) {
			return (DIDInfo)vDIDInfo.elementAt(i);
		}

		public boolean contains(DIDInfo di) {
			return vDIDInfo.contains(di);
		}

		public int size() {
			return vDIDInfo.size();
		}

		public static DIDInfoSet read(DataInputStream s) throws IOException {
			DIDInfoSet dis = new DIDInfoSet();
			int c = s.readInt();
			for(int i = 0; i < c; i++)
				dis.add(DIDInfo.read(s));
			return dis;
		}

		public void write(DataOutputStream s) throws IOException {
			s.writeInt(size());
			for(int i = 0; i < size(); i++)
				elementAt(i).write(s);
		}

		public void write(VSDataOutputStream s, String sKey) {
			s.writeSetX(sKey);
			for(int i = 0; i < size(); i++) {
				s.writeSet();
				elementAt(i).write(s);
				s.endWriteSet();
			}
			s.endWriteSet();
		}

		/**
		 * Same keyed pattern as the other sets: a copy of disDefault when the set is absent, and
		 * otherwise records read against a blank DIDInfo.
		 */
		public static DIDInfoSet read(VSDataInputStream s, String sKey, DIDInfoSet disDefault) throws DLException {
			if(!s.readSetX(sKey))
				return disDefault.copy();

			DIDInfoSet dis = new DIDInfoSet();
			for(int i = 0; i < s.size(); i++) {
				s.readSet(i);
				dis.addMulti(DIDInfo.read(s, new DIDInfo()));
				s.endReadSet();
			}
			s.endReadSet();
			return dis;
		}
	}

	/**
	 * Selects digit strings in two steps: a leading area code compared literally, then the
	 * remainder tested by one of three match types.
	 */
	public static class NumberRange {
		public static final int mtAll = 0;

		public static final int mtStartsWith = 1;

		public static final int mtRange = 2;

		/**
		 * Indexed by the mt constants, so the keyed form stores these names in place of 0, 1 and
		 * 2.
		 */
		public static final String[] saMatchTypes = { "All", "Starts With", "Range" };

		public String sAreaCode;
		public int iMatchType;
		public String sStartsWith;
		public String sFrom;
		public String sTo;

		public NumberRange(NumberRange nr) {
			sAreaCode = nr.sAreaCode;
			iMatchType = nr.iMatchType;
			sStartsWith = nr.sStartsWith;
			sFrom = nr.sFrom;
			sTo = nr.sTo;
		}

		public NumberRange() {
			sAreaCode = "";
			iMatchType = mtAll;
			sStartsWith = "";
			sFrom = "";
			sTo = "";
		}

		public NumberRange copy() {
			return new NumberRange(this);
		}

		/**
		 * The area code is checked as a plain prefix of the input before any digit filtering, and
		 * an empty area code accepts every input. The remainder is filtered through getDigits and
		 * then tested. mtAll accepts it; mtStartsWith needs the filtered sStartsWith as its
		 * prefix, and an empty sStartsWith accepts all. For example, area code 408 with Starts
		 * With 555 accepts 4085551234 but rejects 4084441234. An unknown type reports through
		 * Debug.fail and fails the match.
		 */
		public boolean isMatch(String sDigits) {
			if (!sDigits.startsWith(sAreaCode))
				return false;
			String sSubscriber = PhoneNumber.getDigits(sDigits.substring(sAreaCode.length()));
			switch (iMatchType) {
				case mtAll:
					return true;
				case mtStartsWith:
					return sSubscriber.startsWith(PhoneNumber.getDigits(sStartsWith));
				case mtRange:
					return isRangeMatch(sSubscriber);
				default:
					Debug.fail();
					return false;
			}
		}

		/**
		 * The subscriber must have the same digit count as both bounds before the values are
		 * compared. With From 0100 and To 0199, 0150 matches, but 150 fails the length test even
		 * though its value lies between the bounds.
		 */
		private boolean isRangeMatch(String sSubscriber) {
			String sFromD = PhoneNumber.getDigits(sFrom);
			String sToD = PhoneNumber.getDigits(sTo);
			if (sSubscriber.length() != sFromD.length() || sSubscriber.length() != sToD.length())
				return false;
			else {
				long iSubscriber = toLong(sSubscriber);
				return toLong(sFrom) <= iSubscriber && iSubscriber <= toLong(sTo);
			}
		}
		
		/**
		 * A parse failure, such as an empty string or a value above Long.MAX_VALUE, reports
		 * through Debug.fail and counts as 0.
		 */
		private long toLong(String s) {
			try {
				return Long.parseLong(PhoneNumber.getDigits(s));
			} catch (Exception e) {
				Debug.fail(e);
				return 0;
			}
		}

		public void write(DataOutputStream s) throws IOException {
			s.writeUTF(sAreaCode);
			s.writeInt(iMatchType);
			s.writeUTF(sStartsWith);
			s.writeUTF(sFrom);
			s.writeUTF(sTo);
		}

		public static NumberRange read(DataInputStream s) throws IOException {
			NumberRange nr = new NumberRange();
			nr.sAreaCode = s.readUTF();
			nr.iMatchType = s.readInt();
			nr.sStartsWith = s.readUTF();
			nr.sFrom = s.readUTF();
			nr.sTo = s.readUTF();
			return nr;
		}

		public void write(VSDataOutputStream s, String sKey) {
			s.writeSet(sKey);
			s.write("Area Code", sAreaCode);
			s.write("Match Type", saMatchTypes, iMatchType);
			s.write("Starts With", sStartsWith);
			s.write("From", sFrom);
			s.write("To", sTo);
			s.endWriteSet();
		}

		/**
		 * A missing named set gives a copy of nrDefault. Otherwise each key falls back to
		 * nrDefault's field, and endReadSet closes only the set that was opened.
		 */
		public static NumberRange read(VSDataInputStream s, String sKey, NumberRange nrDefault) throws DLException {
			if(!s.readSet(sKey))
				return nrDefault.copy();

			NumberRange nr = new NumberRange();
			nr.sAreaCode = s.read("Area Code", nrDefault.sAreaCode);
			nr.iMatchType = s.read("Match Type", saMatchTypes, nrDefault.iMatchType);
			nr.sStartsWith = s.read("Starts With", nrDefault.sStartsWith);
			nr.sFrom = s.read("From", nrDefault.sFrom);
			nr.sTo = s.read("To", nrDefault.sTo);
			s.endReadSet();
			return nr;
		}
	}

	/**
	 * Holds dial-string formats for paging in outside and inside variants for the plain, DialIn
	 * and DID cases, plus a pager number length. The getters replace an empty stored format with
	 * the matching constant below.
	 */
	public static class PagingInfo {
		/**
		 * The plain, DialIn and DID defaults differ only after the semicolon, and each inside
		 * default equals its outside one.
		 */
		public static final String sDefaultOutsidePageSetUp = "%N;%V%D";
		public static final String sDefaultInsidePageSetUp = "%N;%V%D";
		public static final String sDefaultOutsidePageSetUpDI = "%N;%X";
		public static final String sDefaultInsidePageSetUpDI = "%N;%X";
		public static final String sDefaultOutsidePageSetUpDID = "%N;%I";
		public static final String sDefaultInsidePageSetUpDID = "%N;%I";
		
		public int cPagerNumberLength;
		public String sOutsidePageSetUp;
		public String sInsidePageSetUp;
		public String sOutsidePageSetUpDI;
		public String sInsidePageSetUpDI;
		public String sOutsidePageSetUpDID;
		public String sInsidePageSetUpDID;

		/**
		 * The length and all six formats are taken from the config as given. Empty values are
		 * replaced later, by the getters, not here.
		 */
		public PagingInfo(ServerConfig sc) {
			cPagerNumberLength = sc.getTelephonyPagerNumberLength();
			sOutsidePageSetUp = sc.getTelephonyOutsidePageSetUp();
			sInsidePageSetUp = sc.getTelephonyInsidePageSetUp();
			sOutsidePageSetUpDI = sc.getTelephonyOutsidePageSetUpDI();
			sInsidePageSetUpDI = sc.getTelephonyInsidePageSetUpDI();
			sOutsidePageSetUpDID = sc.getTelephonyOutsidePageSetUpDID();
			sInsidePageSetUpDID = sc.getTelephonyInsidePageSetUpDID();
		}

		public PagingInfo() {
			cPagerNumberLength = 0;
            sOutsidePageSetUp = "";
			sInsidePageSetUp = "";
			sOutsidePageSetUpDI = "";
			sInsidePageSetUpDI = "";
			sOutsidePageSetUpDID = "";
			sInsidePageSetUpDID = "";
		}

		public PagingInfo(PagingInfo pi) {
			cPagerNumberLength = pi.cPagerNumberLength;
			sOutsidePageSetUp = pi.sOutsidePageSetUp;
			sInsidePageSetUp = pi.sInsidePageSetUp;
			sOutsidePageSetUpDI = pi.sOutsidePageSetUpDI;
			sInsidePageSetUpDI = pi.sInsidePageSetUpDI;
			sOutsidePageSetUpDID = pi.sOutsidePageSetUpDID;
			sInsidePageSetUpDID = pi.sInsidePageSetUpDID;
		}

		public PagingInfo copy() {
			return new PagingInfo(this);
		}

		/**
		 * On any instance other than tiInit.pi, this forwards there, so copies and configurations
		 * read from a stream report the init-time value. It requires init to have run.
		 */
		public int getPagerNumberLength()
			{
			if(this != tiInit.pi)
				return tiInit.pi.getPagerNumberLength();
			else
				return cPagerNumberLength;
			}
			
		/**
		 * Uses the same delegation. On the init instance it returns the stored outside format, or
		 * the default when that is empty. It reads through tiInit.pi, which on that branch is this
		 * object.
		 */
		public String getOutsidePageSetUp()
			{
			if(this != tiInit.pi)
				return tiInit.pi.getOutsidePageSetUp();
			else
				return tiInit.pi.sOutsidePageSetUp.equals("")
				  ? tiInit.pi.sDefaultOutsidePageSetUp
				  : tiInit.pi.sOutsidePageSetUp;
			}
	    
		/**
		 * This getter and the three that follow apply the same delegate-then-default rule, each to
		 * its own field and constant.
		 */
		public String getInsidePageSetUp()	
			{
			if(this != tiInit.pi)
				return tiInit.pi.getInsidePageSetUp();
			else
				return sInsidePageSetUp.equals("")
				  ? sDefaultInsidePageSetUp
				  : sInsidePageSetUp;
			}
	    
		public String getOutsidePageSetUpDI()
			{
			if(this != tiInit.pi)
				return tiInit.pi.getOutsidePageSetUpDI();
			else
				return sOutsidePageSetUpDI.equals("")
				  ? sDefaultOutsidePageSetUpDI
				  : sOutsidePageSetUpDI;
			}

		public String getOutsidePageSetUpDID()
			{
			if(this != tiInit.pi)
				return tiInit.pi.getOutsidePageSetUpDID();
			else
				return sOutsidePageSetUpDID.equals("")
				  ? sDefaultOutsidePageSetUpDID
				  : sOutsidePageSetUpDID;
			}

		public String getInsidePageSetUpDI()
			{
			if(this != tiInit.pi)
				return tiInit.pi.getInsidePageSetUpDI();
			else
				return sInsidePageSetUpDI.equals("")
				  ? sDefaultInsidePageSetUpDI
				  : sInsidePageSetUpDI;
			}
	    
		public String getInsidePageSetUpDID()
			{
			if(this != tiInit.pi)
				return tiInit.pi.getInsidePageSetUpDID();
			else
				return sInsidePageSetUpDID.equals("")
				  ? sDefaultInsidePageSetUpDID
				  : sInsidePageSetUpDID;
			}

		public void write(DataOutputStream s) throws IOException {
			s.writeInt(cPagerNumberLength);
			s.writeUTF(sOutsidePageSetUp);
			s.writeUTF(sInsidePageSetUp);
			s.writeUTF(sOutsidePageSetUpDI);
			s.writeUTF(sInsidePageSetUpDI);
			s.writeUTF(sOutsidePageSetUpDID);
			s.writeUTF(sInsidePageSetUpDID);
		}

		public static PagingInfo read(DataInputStream s) throws IOException {
			PagingInfo pi = new PagingInfo();
			pi.cPagerNumberLength = s.readInt();
			pi.sOutsidePageSetUp = s.readUTF();
			pi.sInsidePageSetUp = s.readUTF();
			pi.sOutsidePageSetUpDI = s.readUTF();
			pi.sInsidePageSetUpDI = s.readUTF();
			pi.sOutsidePageSetUpDID = s.readUTF();
			pi.sInsidePageSetUpDID = s.readUTF();
			return pi;
		}
		
		public void write(VSDataOutputStream s, String sKey) {
			s.writeSet(sKey);
			s.write("Pager Number Length", cPagerNumberLength);
			s.write("Outside Page Setup", sOutsidePageSetUp);
			s.write("Inside Page Setup", sInsidePageSetUp);
			s.write("Outside Page Setup For DialIn", sOutsidePageSetUpDI);
			s.write("Inside Page Setup For DialIn", sInsidePageSetUpDI);
			s.write("Outside Page Setup For DID", sOutsidePageSetUpDID);
			s.write("Inside Page Setup For DID", sInsidePageSetUpDID);
			s.endWriteSet();
		}

		/**
		 * A missing set gives a copy of piDefault. Otherwise each key falls back to the matching
		 * field of piDefault.
		 */
		public static PagingInfo read(VSDataInputStream s, String sKey, PagingInfo piDefault) throws DLException {
			if(!s.readSet(sKey))
				return piDefault.copy();
				
			PagingInfo pi = new PagingInfo();
			pi.cPagerNumberLength = s.read("Pager Number Length", piDefault.cPagerNumberLength);
			pi.sOutsidePageSetUp = s.read("Outside Page Setup", piDefault.sOutsidePageSetUp);
			pi.sInsidePageSetUp = s.read("Inside Page Setup", piDefault.sInsidePageSetUp);
			pi.sOutsidePageSetUpDI = s.read("Outside Page Setup For DialIn", piDefault.sOutsidePageSetUpDI);
			pi.sInsidePageSetUpDI = s.read("Inside Page Setup For DialIn", piDefault.sInsidePageSetUpDI);
			pi.sOutsidePageSetUpDID = s.read("Outside Page Setup For DID", piDefault.sOutsidePageSetUpDID);
			pi.sInsidePageSetUpDID = s.read("Inside Page Setup For DID", piDefault.sInsidePageSetUpDID);
			s.endReadSet();
			
			return pi;
		}
	}

	/**
	 * Holds a number range from sFirst to sLast, an enabled flag, a lifetime counted in hours or
	 * days, and an sLastAllocated string. This class stores and copies sLastAllocated but never
	 * interprets it.
	 */
	public static class DynamicPhoneInfo {
		public boolean bEnabled;
		public String sFirst;
		public String sLast;
		public int cLifetime;
		public boolean bHours;
		public String sLastAllocated;
		
		public static final int cDefaultLifetime = 7;
		
		
		public DynamicPhoneInfo(boolean bEnabled, String sFirst, String sLast, int cLifetime, boolean bHours, String sLastAllocated) {
			this.bEnabled = bEnabled;
			this.sFirst = sFirst;
			this.sLast = sLast;
			this.cLifetime = cLifetime;
			this.bHours = bHours;
			this.sLastAllocated = sLastAllocated;
		}

		/**
		 * Only the lifetime comes from the config. Both flags stay false and the strings empty, so
		 * the lifetime counts in days until bHours is set.
		 */
		public DynamicPhoneInfo(ServerConfig sc) {
			this();
			cLifetime = sc.getTelephonyDynamicPhoneLifetime();
		}

		/**
		 * Leaves cLifetime at 0 and both flags false.
		 */
		public DynamicPhoneInfo() {
			sFirst = "";
			sLast = "";
			sLastAllocated = "";
		}

		public DynamicPhoneInfo(DynamicPhoneInfo dpi) {
			bEnabled = dpi.bEnabled;
			sFirst = dpi.sFirst;
			sLast = dpi.sLast;
			cLifetime = dpi.cLifetime;
			bHours = dpi.bHours;
			sLastAllocated = dpi.sLastAllocated;
		}

		/**
		 * Checks the arguments, not the fields of the same names. An empty first bound is valid
		 * only with an empty last bound. Otherwise last may not be shorter than first, and first
		 * must parse as a non-negative long no greater than last; an unparsable value counts as -1
		 * and fails. For example, 100 to 199 passes, 100 to 99 fails on length, and 100 to abc
		 * fails on value.
		 */
		public boolean checkValidRange(String sFirst, String sLast) {
			if (sFirst.equals("")) {
				return sLast.equals("");
			}
			return
				sLast.length() >= sFirst.length() &&
				toLong(sFirst) >= 0 && toLong(sFirst) <= toLong(sLast);
		}
		/**
		 * A non-zero forced lifetime from the server config wins and is returned as is. Otherwise
		 * the stored lifetime counts as hours, or as days multiplied by 24, so 7 with bHours false
		 * gives 168.
		 */
		public int getLifetimeHours(Server s) {
			int iForced = s.getConfig().getTelephonyForcedDynamicPhoneLifetime();
			return
				iForced != 0 ? iForced :
				bHours ? cLifetime : cLifetime * 24;
		}
	
		/**
		 * Unlike NumberRange.toLong, this parses the raw string without digit filtering and
		 * returns -1 on failure without reporting it.
		 */
		private long toLong(String s) {
			try {
				return Long.parseLong(s);
			} catch(NumberFormatException e) {
				return -1;
			}
		}
		
		public DynamicPhoneInfo copy() {
			return new DynamicPhoneInfo(this);
		}

		public void write(DataOutputStream s) throws IOException {
			s.writeBoolean(bEnabled);
			s.writeUTF(sFirst);
			s.writeUTF(sLast);
			s.writeInt(cLifetime);
			s.writeBoolean(bHours);
			s.writeUTF(sLastAllocated);
		}

		public static DynamicPhoneInfo read(DataInputStream s) throws IOException {
			boolean bEnabled = s.readBoolean();
			String sFirst = s.readUTF();
			String sLast = s.readUTF();
			int cLifetime = s.readInt();
			boolean bHours = s.readBoolean();
			String sLastAllocated = s.readUTF();
			return new DynamicPhoneInfo(bEnabled, sFirst, sLast, cLifetime, bHours, sLastAllocated);
		}
		
		public void write(VSDataOutputStream s, String sKey) {
			s.writeSet(sKey);
			s.write("Enabled", bEnabled);
			s.write("First", sFirst);
			s.write("Last", sLast);
			s.write("Lifetime", cLifetime);
			s.write("Hours", bHours);
			s.write("Last Allocated", sLastAllocated);
			s.endWriteSet();
		}

		/**
		 * A missing set gives a copy of piDefault. Otherwise each key falls back to the matching
		 * field of piDefault.
		 */
		public static DynamicPhoneInfo read(VSDataInputStream s, String sKey, DynamicPhoneInfo piDefault) throws DLException {
			if(!s.readSet(sKey))
				return piDefault.copy();
				
			DynamicPhoneInfo dpi = new DynamicPhoneInfo();
			dpi.bEnabled = s.read("Enabled", piDefault.bEnabled);
			dpi.sFirst = s.read("First", piDefault.sFirst);
			dpi.sLast = s.read("Last", piDefault.sLast);
			dpi.cLifetime = s.read("Lifetime", piDefault.cLifetime);
			dpi.bHours = s.read("Hours", piDefault.bHours);
			dpi.sLastAllocated = s.read("Last Allocated", piDefault.sLastAllocated);
			s.endReadSet();
			
			return dpi;
		}
	}

	/**
	 * Per-site entries looked up by site name. Lookups take the first entry whose sSite equals the
	 * name exactly, so a later entry with the same site is shadowed.
	 */
	public static class SharedServerInfoSet {
		private Vector vSharedServerInfo;

		public SharedServerInfoSet() {
			vSharedServerInfo = new Vector();
		}

		public SharedServerInfoSet(SharedServerInfoSet sis) {
			this();
			for(int i = 0; i < sis.size(); i++)
				add(sis.elementAt(i).copy());
		}

		public SharedServerInfoSet copy() {
			return new SharedServerInfoSet(this);
		}

		/**
		 * Presence check by identity, since SharedServerInfo doesn't override equals.
		 */
		public boolean add(SharedServerInfo si) {
			if (contains(si)) {
				return false;
			}	
			vSharedServerInfo.addElement(si);
			return true;
		}

		public void addMulti(SharedServerInfo si) {
			vSharedServerInfo.addElement(si);
		}

		/**
		 * Appends a placeholder for the site with empty numbers, no reserved lines, tie line off
		 * and an empty prefix. It doesn't check whether the site is already present.
		 */
		public void addMulti(String sSiteName) {
			addMulti(new SharedServerInfo(sSiteName, "", "", 0, 0, false, ""));
		}

		public void remove(SharedServerInfo si) {
			vSharedServerInfo.remove(si);
		}

		/**
		 * Removes only the first entry with that site name; an unknown name is ignored.
		 */
		public void remove(String sSiteName) {
			int i = findSite(sSiteName);
			if(i != -1) {
				remove(elementAt(i));
			}
		}

		public void replace(SharedServerInfo siOld, SharedServerInfo siNew) {
			for (int i = 0; i < size(); i++) {
				if(elementAt(i) == siOld) {
					vSharedServerInfo.setElementAt(siNew, i);
				}
			}
		}

		public SharedServerInfo elementAt(int i) {
			return (SharedServerInfo)vSharedServerInfo.elementAt(i);
		}

		public boolean contains(SharedServerInfo si) {
			return vSharedServerInfo.contains(si);
		}

		public StringSet getSiteNames() {
			StringSet ssSiteNames = new StringSet();
			for(int i = 0; i < size(); i++) {
				ssSiteNames.add(elementAt(i).sSite);
			}
			return ssSiteNames;
		}

		/**
		 * An unknown site counts as tie line not enabled.
		 */
		public boolean isTieLineEnabled(String sSite) {
			int i = findSite(sSite);
			if(i != -1) {
				return elementAt(i).bTieLineEnabled;
			}
			return false;
		}

		/**
		 * Passes the stored prefix through PhoneNumber.filterPhoneNo; an unknown site gives an
		 * empty string.
		 */
		public String getExtensionPrefix(String sSite) {
			int i = findSite(sSite);
			if(i != -1) {
				return PhoneNumber.filterPhoneNo(elementAt(i).sExtensionPrefix);
			}
			return "";
		}

		public boolean containsSite(String sSite) {
			return (findSite(sSite) != -1);
		}

		/**
		 * Returns empty both for an unknown site and for a site with no number. Either way,
		 * TelephonyInfo.getSystemPhoneNo falls back to the global value.
		 */
		public String getSystemPhoneNo(String sSiteName) {
			int i = findSite(sSiteName);
			if(i == -1) {
				return "";
			}
			return elementAt(i).sSystemPhoneNo;
		}

		public String getGeniePhoneNo(String sSiteName) {
			int i = findSite(sSiteName);
			if(i == -1) {
				return "";
			}
			return elementAt(i).sGeniePhoneNo;
		}

		/**
		 * Collects the sites whose reserved block covers iLine. Passing -1 selects the sites that
		 * reserve no lines.
		 */
		public StringSet getServedSites(int iLine) {
			StringSet ssSiteNames = new StringSet();
			for(int i = 0; i < size(); i++)
				if(elementAt(i).isLineReserved(iLine)) {
					ssSiteNames.add(elementAt(i).sSite);
				}
			return ssSiteNames;
		}

		/**
		 * Linear, case-sensitive scan that returns the first matching index, or -1 when none
		 * matches.
		 */
		public int findSite(String sSite) {
			for(int i = 0; i < size(); i++) {
				if (sSite.equals(elementAt(i).sSite)) {
					return i;
				}
			}
			return -1;
		}

		public int size() {
			return vSharedServerInfo.size();
		}

		public void write(DataOutputStream s) throws IOException {
			s.writeInt(size());
			for(int i = 0; i < size(); i++)
				elementAt(i).write(s);
		}

		/**
		 * Reads the count, then that many entries. Each fresh instance passes the identity-based
		 * add check.
		 */
		public static SharedServerInfoSet read(DataInputStream s) throws IOException {
			SharedServerInfoSet sis = new SharedServerInfoSet();
			int c = s.readInt();
			for(int i = 0; i < c; i++)
				sis.add(SharedServerInfo.read(s));
			return sis;
		}

		public void write(VSDataOutputStream s, String sKey) {
			s.writeSetX(sKey);
			for(int i = 0; i < size(); i++) {
				s.writeSet();
				elementAt(i).write(s);
				s.endWriteSet();
			}
			s.endWriteSet();
		}

		/**
		 * A missing set gives a copy of sisDefault. Otherwise each stored entry is read against a
		 * blank SharedServerInfo and appended without a presence check.
		 */
		public static SharedServerInfoSet read(VSDataInputStream s, String sKey, SharedServerInfoSet sisDefault) throws DLException {
			if(!s.readSetX(sKey))
				return sisDefault.copy();

			SharedServerInfoSet sis = new SharedServerInfoSet();
			for(int i = 0; i < s.size(); i++) {
				s.readSet(i);
				sis.addMulti(SharedServerInfo.read(s, new SharedServerInfo()));
				s.endReadSet();
			}
			s.endReadSet();
			return sis;
		}
	}

	/**
	 * One site's overrides: its own system and second phone numbers, a block of reserved line
	 * numbers, a tie-line flag and an extension prefix.
	 */
	public static class SharedServerInfo {
		public String sSite;
		public String sSystemPhoneNo;
		public String sGeniePhoneNo;
		public int iFirstReservedLine;
		public int cReservedLines;
		public boolean bTieLineEnabled;
		public String sExtensionPrefix;

		public SharedServerInfo(String sSite, String sSystemPhoneNo, String sGeniePhoneNo, int iFirstReservedLine, int cReservedLines, boolean bTieLineEnabled, String sExtensionPrefix) {
			this.sSite = sSite;
			this.sSystemPhoneNo = sSystemPhoneNo;
			this.sGeniePhoneNo = sGeniePhoneNo;
			this.iFirstReservedLine = iFirstReservedLine;
			this.cReservedLines = cReservedLines;
			this.bTieLineEnabled = bTieLineEnabled;
			this.sExtensionPrefix = sExtensionPrefix;
		}

		public SharedServerInfo(SharedServerInfo si) {
			sSite = si.sSite;
			sSystemPhoneNo = si.sSystemPhoneNo;
			sGeniePhoneNo = si.sGeniePhoneNo;
			iFirstReservedLine = si.iFirstReservedLine;
			cReservedLines = si.cReservedLines;
			bTieLineEnabled = si.bTieLineEnabled;
			sExtensionPrefix = si.sExtensionPrefix;
		}

		public SharedServerInfo() {
			sSite = "";
			sSystemPhoneNo = "";
			sGeniePhoneNo = "";
			sExtensionPrefix = "";
		}

		public SharedServerInfo copy() {
			return new SharedServerInfo(this);
		}

		public boolean isLineReserved(int iLine) {
			if(iLine == -1) {
				return cReservedLines == 0;
			}
			return iLine >= iFirstReservedLine && iLine < iFirstReservedLine + cReservedLines;
		}

		public void write(DataOutputStream s) throws IOException {
			s.writeUTF(sSite);
			s.writeUTF(sSystemPhoneNo);
			s.writeUTF(sGeniePhoneNo);
			s.writeInt(iFirstReservedLine);
			s.writeInt(cReservedLines);
			s.writeBoolean(bTieLineEnabled);
			s.writeUTF(sExtensionPrefix);
		}

		public static SharedServerInfo read(DataInputStream s) throws IOException {
			String sSite = s.readUTF();
			String sSystemPhoneNo = s.readUTF();
			String sGeniePhoneNo = s.readUTF();
			int iFirstReservedLine = s.readInt();
			int cReservedLines = s.readInt();
			boolean bTieLineEnabled = s.readBoolean();
			String sExtensionPrefix = s.readUTF();
			return new SharedServerInfo(sSite, sSystemPhoneNo, sGeniePhoneNo, iFirstReservedLine, cReservedLines, bTieLineEnabled, sExtensionPrefix);
		}

		/**
		 * The site name is written with writeEntityName and read back with readSiteName, so those
		 * two calls must stay paired.
		 */
		public void write(VSDataOutputStream s) {
			s.writeEntityName("Site", sSite);
			s.write("System Phone Number", sSystemPhoneNo);
			s.write("Genie Phone Number", sGeniePhoneNo);
			s.write("First Reserved Line No", iFirstReservedLine);
			s.write("Reserved Line Count", cReservedLines);
			s.write("TieLine Enabled", bTieLineEnabled);
			s.write("Extension Prefix", sExtensionPrefix);
		}

		public static SharedServerInfo read(VSDataInputStream s, SharedServerInfo siDefault) throws DLException {
			String sSite = s.readSiteName("Site", siDefault.sSite, true);
			String sSystemPhoneNo = s.read("System Phone Number", siDefault.sSystemPhoneNo);
			String sGeniePhoneNo = s.read("Genie Phone Number", siDefault.sGeniePhoneNo);
			int iFirstReservedLine = s.read("First Reserved Line No", siDefault.iFirstReservedLine);
			int cReservedLines = s.read("Reserved Line Count", siDefault.cReservedLines);
			boolean bTieLineEnabled = s.read("TieLine Enabled", siDefault.bTieLineEnabled);
			String sExtensionPrefix = s.read("Extension Prefix", siDefault.sExtensionPrefix);
			return new SharedServerInfo(sSite, sSystemPhoneNo, sGeniePhoneNo, iFirstReservedLine, cReservedLines, bTieLineEnabled, sExtensionPrefix);
		}
	}

	/**
	 * Holds a line range from sFirst to sLast, a phone string, an IP address and login
	 * credentials, plus an enabled flag and the extension-mobility flag.
	 */
	public static class CiscoInfo {
		public boolean bEnabled;
		public boolean bEMEnabled;	// Extension mobility enabled?
		public String sPhone;
		public String sFirst;
		public String sLast;
		public String sIPAddr;
		public String sUserName;
		public String sPassword;

		public CiscoInfo(boolean bEnabled, boolean bEMEnabled, String sPhone, String sFirst, String sLast, String sIPAddr, String sUserName, String sPassword) {
			this.bEnabled = bEnabled;
			this.bEMEnabled = bEMEnabled;
			this.sPhone = sPhone;
			this.sFirst = sFirst;
			this.sLast = sLast;
			this.sIPAddr = sIPAddr;
			this.sUserName = sUserName;
			this.sPassword = sPassword;
		}

		/**
		 * Ignores the config and yields the same empty values as the no-argument constructor.
		 */
		public CiscoInfo(ServerConfig sc) {
			this();
		}

		public CiscoInfo() {
			bEnabled = false;
			bEMEnabled = false;
			sPhone = "";
			sFirst = "";
			sLast = "";
			sIPAddr = "";
			sUserName = "";
			sPassword = "";
		}

		public CiscoInfo(CiscoInfo ci) {
			bEnabled = ci.bEnabled;
			bEMEnabled = ci.bEMEnabled;
			sPhone = ci.sPhone;
			sFirst = ci.sFirst;
			sLast = ci.sLast;
			sIPAddr = ci.sIPAddr;
			sUserName = ci.sUserName;
			sPassword = ci.sPassword;
		}

		/**
		 * Both bounds must be non-empty, last no shorter than first, and first a non-negative
		 * number no greater than last; unparsable values count as -1. For example, 2000 to 2099 is
		 * valid, while an empty bound or 2000 to 199 is not.
		 */
		public boolean isValidRange() {
			return
				!sFirst.equals("") && !sLast.equals("") &&
				sLast.length() >= sFirst.length() &&
				toLong(sFirst) >= 0 && toLong(sFirst) <= toLong(sLast);
		}

		/**
		 * The line's length must lie between the bounds' lengths, and its value between their
		 * values. A non-numeric line parses as -1 and so falls below any valid first bound. With
		 * 2000 to 2099, 2050 is in range and 205 is not.
		 */
		public boolean isInRange(String sLine) {
			return
					sFirst.length() <= sLine.length() &&
					sLine.length() <= sLast.length() &&
					toLong(sFirst) <= toLong(sLine) &&
					toLong(sLine) <= toLong(sLast);
		}

		private long toLong(String s) {
			try {
				return Long.parseLong(s);
			} catch(NumberFormatException e) {
				return -1;
			}
		}

		public CiscoInfo copy() {
			return new CiscoInfo(this);
		}

		/**
		 * Overloads rather than overrides Object.equals, so Vector.contains and other collection
		 * code still compare by identity. Compares the flags, phone and credentials but not the
		 * line range, which hasSameLineRange checks.
		 */
		public boolean equals(CiscoInfo ci) {
			return
					bEnabled == ci.bEnabled &&
					bEMEnabled == ci.bEMEnabled &&
					sPhone.equals(ci.sPhone) &&
					hasSameCredentials(ci);
		}

		/**
		 * IP address and password must match exactly; the user name is compared ignoring case.
		 */
		public boolean hasSameCredentials(CiscoInfo ci) {
			return
					sIPAddr.equals(ci.sIPAddr) &&
					sUserName.equalsIgnoreCase(ci.sUserName) &&
					sPassword.equals(ci.sPassword);
		}

		public boolean hasSameLineRange(CiscoInfo ci) {
			return
					sFirst.equals(ci.sFirst) &&
					sLast.equals(ci.sLast);
		}

		public void write(DataOutputStream s) throws IOException {
			s.writeBoolean(bEnabled);
			s.writeBoolean(bEMEnabled);
			s.writeUTF(sPhone);
			s.writeUTF(sFirst);
			s.writeUTF(sLast);
			s.writeUTF(sIPAddr);
			s.writeUTF(sUserName);
			s.writeUTF(sPassword);
		}

		public static CiscoInfo read(DataInputStream s) throws IOException {
			boolean bEnabled = s.readBoolean();
			boolean bEMEnabled = s.readBoolean();
			String sPhone = s.readUTF();
			String sFirst = s.readUTF();
			String sLast = s.readUTF();
			String sIPAddr = s.readUTF();
			String sUserName = s.readUTF();
			String sPassword = s.readUTF();
			return new CiscoInfo(bEnabled, bEMEnabled, sPhone, sFirst, sLast, sIPAddr, sUserName, sPassword);
		}

		/**
		 * The password goes through writeEncrypted, so the reader must use readEncrypted on the
		 * same key to get it back.
		 */
		public void write(VSDataOutputStream s, String sKey) {
			s.writeSet(sKey);
			s.write("Enabled", bEnabled);
			s.write("Extension Mobility Enabled", bEMEnabled);
			s.write("Phone", sPhone);
			s.write("First Line", sFirst);
			s.write("Last Line", sLast);
			s.write("IP Address", sIPAddr);
			s.write("User Name", sUserName);
			s.writeEncrypted("Password", sPassword);
			s.endWriteSet();
		}

		/**
		 * A missing set gives a copy of ciDefault. Otherwise each key falls back to ciDefault's
		 * field, and the password default is passed to readEncrypted.
		 */
		public static CiscoInfo read(VSDataInputStream s, String sKey, CiscoInfo ciDefault) throws DLException {
			if(!s.readSet(sKey))
				return ciDefault.copy();

			CiscoInfo ci = new CiscoInfo();
			ci.bEnabled = s.read("Enabled", ciDefault.bEnabled);
			ci.bEMEnabled = s.read("Extension Mobility Enabled", ciDefault.bEMEnabled);
			ci.sPhone = s.read("Phone", ciDefault.sPhone);
			ci.sFirst = s.read("First Line", ciDefault.sFirst);
			ci.sLast = s.read("Last Line", ciDefault.sLast);
			ci.sIPAddr = s.read("IP Address", ciDefault.sIPAddr);
			ci.sUserName = s.read("User Name", ciDefault.sUserName);
			ci.sPassword = s.readEncrypted("Password", ciDefault.sPassword);
			s.endReadSet();

			return ci;
		}
	}
}
