/*
 * Builds one device's badge.properties.server file and its in-memory copy. It copies the
 * device-prefixed entries from the shared badge.properties, decrypting any value marked as
 * encrypted, then appends a PrimaryLocale line and a MasterHash line. The MasterHash comes from
 * the device's FileList. The finished file is handed to the MFMgr and deleted from disk, so later
 * reads go through the MFMgr. The stored master hash is kept so that version words reported by a
 * badge can be compared against it.
 */
package updater;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;

import server.PKCrypto;

public class Device
{
	/**
	 * A value that begins with this prefix has the remainder decrypted through PKCrypto before it
	 * is written to the BPD file.
	 */
	private static final String sEncrypted = "encrypted:";

	/**
	 * Each directory constant ends in a backslash so the getters can concatenate them directly;
	 * FU.newFile turns the backslashes into forward slashes when the path is opened.
	 */
	private static final String sBadgeDir = "badge\\";
	private static final String sLinuxDir = "linux\\";
	private static final String sDataDir = "data\\";
	private static final String sResDir = "res\\";

	private static final String sCustomDir = "custom\\";
	private static final String sPromptsDir = "prompts\\";
	private static final String sCertDir = "certificates\\";

	private static final String sMetaDataDir = "metadata\\";
	private static final String sFileListName = "filelist.txt";
	private static final String sConfigFileName = "config.txt";
	private static final String sBadgeProperties = "badge.properties";
	private static final String sProfilesTxt = "profiles.txt";
	private static final String sServerBPFileExtension = ".server";

	protected static final String sUnique = "unique\\";

	private DeviceMgr dm;
	private MFMgr mfm;
	/**
	 * sBPDevicePrefix decides which keys of the shared badge.properties belong to this device.
	 * iDeviceBits is compared against the 3-bit device code that DeviceMgr extracts from a badge
	 * version word.
	 */
	private String sDeviceTitle, sDeviceDir, sBPDevicePrefix;
	private int iDeviceBits;
	private FileList fl;
	/**
	 * Set by addMasterHashToBPD during initialize; it stays zero until then, and checkIVM compares
	 * against it.
	 */
	private short iMasterHash;

	// 
	// Public Methods ------------------------------
	// 

	public Device( DeviceMgr dm, String sDeviceTitle, String sDeviceDir, String sBPDevicePrefix, int iDeviceBits ) {
		this.dm = dm;
		this.sDeviceTitle = sDeviceTitle;
		// Guarantees a trailing delimiter so later concatenation forms valid paths, e.g. "gen2"
		// becomes "gen2\".
		this.sDeviceDir = FU.forceDirectoryDelimiter( sDeviceDir );
		this.sBPDevicePrefix = sBPDevicePrefix;
		this.iDeviceBits = iDeviceBits;
		mfm = dm.getMFMgr();
		fl = new FileList( this ); }

	MFMgr getMFMgr()
		{ return dm.getMFMgr(); }

	FileList getFileList()
		{ return fl; }

	static String getFilelistName()
		{ return sFileListName; }

	static String getBadgePropertiesServerName()
		{ return sBadgeProperties + sServerBPFileExtension; }

	String getDeviceTitle()
		{ return sDeviceTitle; }

	String getBadgePropNamePrefix()
		{ return sBPDevicePrefix; }

	String getDeviceDirectory()
		{ return sDeviceDir; }

	boolean isGen2()
		{ return false; }

	boolean isThisDevice( int iDeviceBits )
		{ return iDeviceBits == this.iDeviceBits; }

	int getFileListPrefixStripCount()
		{ return 0; }

	protected String getMasterHashDevicePrefix()
		{ return getBadgePropNamePrefix(); }

	/**
	 * The order matters: directories must exist before the BPD file is written. The file list must
	 * be built before its master hash is calculated. The hash line must be appended before the BPD
	 * is moved into the MFMgr, because printBadgeProperties reads it from there.
	 */
	void initialize( String sLocale )
		throws IOException
	{
		createDirectories();
		buildBPD( sLocale );
		fl.buildFileList();
		addMasterHashToBPD();
		printFileVersions();
		loadUUNPData();
		printBadgeProperties();
	}

	void print() {
		// Any IOException while printing is swallowed, so print produces partial or no output
		// instead of failing.
		try { printFileVersions(); printBadgeProperties(); }
		catch( IOException e ) { }
	}

	// 
	// Package Methods ------------------------------
	// 

	String getCustomDirectory()
		{ return sCustomDir; }

	String getMetadataDirectory()
		{ return getDeviceDirectory() + sMetaDataDir; }

	String getFileListName()
		{ return getMetadataDirectory() + sFileListName; }

	String getConfigFileName()
		{ return getMetadataDirectory() + sConfigFileName; }

	String getBadgeDirectory()
		{ return getDeviceDirectory() + sBadgeDir; }

	String getLinuxDirectory()
		{ return getBadgeDirectory() + sLinuxDir; }

	String getDataDirectory()
		{ return getBadgeDirectory() + sDataDir; }

	String getCustomPomptDirectory()
		{ return getCustomDirectory() + sPromptsDir; }

	String getCustomCertDirectory()
		{ return getCustomDirectory() + sCertDir; }

	String getResDirectory()
		{ return getBadgeDirectory() + sResDir; }

	String getPTDName()
		{ return getDataDirectory() + sProfilesTxt; }

	String getProfilesTxtName()
		{ return sProfilesTxt; }

	/**
	 * For a device directory "gen2\" this gives "gen2\badge\data\badge.properties.server".
	 */
	String getBPDName()
		{ return getDataDirectory() + sBadgeProperties + sServerBPFileExtension; }

	String getUniquePropertiesFileName( String sMACAddr )
		{ return getDeviceDirectory() + sUnique + sMACAddr + ".properties"; }

	boolean isExistProfilesTxt()
		{ return FU.exists( sProfilesTxt ); }

	/**
	 * Returns true when the version reported by the badge differs from the master hash calculated
	 * at initialize.
	 */
	boolean checkIVM( short iBadgeVersion )
		{ return iBadgeVersion != iMasterHash; }

	void log( String s )
		{ dm.log( s ); }

	// 
	// Private Methods ------------------------------
	// 

	private void createDirectories()
		throws IOException
	{
		FU.makeDirectories( getDeviceDirectory() );
		FU.makeDirectories( getMetadataDirectory() );
		FU.makeDirectories( getDataDirectory() );
	}

	// Build badge.properties.server (BPD) file.
	private void buildBPD( String sLocale )
		throws IOException
	{
		copyBPFileToBPDFile();
		// Appended after the copy, so the locale line always follows the copied device properties.
		addLineToBP( getBadgePropNamePrefix() + "PrimaryLocale " + sLocale );
	}

	private void printFileVersions()
		throws IOException
	{
		new FileVersions( this ).print();
	}

	private void addMasterHashToBPD()
		throws IOException
	{
		// A device whose isGen2 returns true writes the plain key "MasterHash"; any other device
		// writes its prefix before it, e.g. prefix "Gen3" gives "Gen3MasterHash".
		String sMasterHash = (isGen2() ? "" : getBadgePropNamePrefix())
			+ "MasterHash";
		iMasterHash = fl.calculateMasterHash();
		// The hash is written as four hex digits, e.g. 0xa3 becomes "00a3".
		addLineToBP( sMasterHash + " " + FU.toHexFromShort( iMasterHash ));
		// The file is loaded into the MFMgr first, so the on-disk copy can be deleted right after.
		mfm.addFile( getBPDName() );
// And remove the file from disk.
		FU.deleteFile( getBPDName() ); }

	private void loadUUNPData()
		throws IOException
	{
		new UniqueUserNamePassword( this ).loadData(); }

	private void copyBPFileToBPDFile()
		throws IOException
	{
		BufferedReader br;
		// When no badge.properties exists, an empty reader is used, so the BPD holds only the
		// lines appended later.
		if ( FU.exists( DeviceMgr.getBPName() )) {
			br = new BufferedReader( FU.newFileReader( DeviceMgr.getBPName() ));
		} else {
			br = new BufferedReader( new CharArrayReader( new char[0] ));
		}
		// FileWriter truncates any existing BPD file, so a restart starts from a fresh copy.
		PrintWriter pw = new PrintWriter( new BufferedWriter(
			FU.newFileWriter( getBPDName() )));

		// Loop over the lines of BP file
		// Copy just the device properties.
		String sLine, sKey, sValue;
		String[] saTokens;
		for(;;) {
			sLine = readLine( br );
			if ( sLine == null ) break;

			saTokens = null;
			sKey = null;
			sValue = null;
			try { saTokens = tokenizeLine( sLine, false ); }
			catch( Exception e ) {
				throw new RuntimeException( "Error parsing line "
					+ sLine + " in " + DeviceMgr.getBPName() + ": "
					+ e.getMessage() ); }
			// tokenizeLine returns null for blank and comment lines, which are skipped.
			if ( saTokens == null ) continue;
			sKey = saTokens[0];
			sValue = saTokens[1];

			// Only keys starting with this device's prefix are copied; other devices' properties
			// are dropped.
			if ( !sKey.startsWith( sBPDevicePrefix )) continue;

			// Is it encrypted?
			if ( sValue.startsWith( sEncrypted )) {
				sValue = PKCrypto.decryptString(
					sValue.substring( sEncrypted.length() )); }

			pw.println( sKey + " " + sValue );
		}
		pw.close();
		br.close();
	}

	private String readLine( BufferedReader br )
		throws IOException
	{
		String sLine;
		for(;;) {
			sLine = br.readLine();
			if ( sLine == null ) break;
			sLine = sLine.trim();

			// Ignore blank lines and comments
			if ( sLine.equals("") ) continue;
			if ( sLine.startsWith("#") ) continue;
			break;
		}
		return sLine;
	}

	private void addLineToBP( String sText )
		throws IOException
		{ FU.appendLineToFile( getBPDName(), sText ); }

	private void printBadgeProperties()
		throws IOException
	{
		log( "============ " + getDeviceTitle() + " Properties   ============" );

		// Reads the BPD from the MFMgr copy, because the disk file was deleted in
		// addMasterHashToBPD.
		LineNumberReader lnr = mfm.get( getBPDName() ).getLineNumberReader();
		for(;;) {
			String sLine = lnr.readLine();
			if ( sLine == null ) break;
			printBadgeProperty( sLine );
		}
		lnr.close();
	}

	private void printBadgeProperty( String sLine )
	{
		// Escapes are ignored here because the BPD values were already unescaped when they were
		// copied.
		String saTokens[] = tokenizeLine( sLine, true );
		String sName = saTokens[0];
		String sValue = saTokens[1];
		// Sensitive values are shown as asterisks, but empty ones are printed as they are, so a
		// missing secret stays visible.
		if (( sValue.length() > 0 ) && isEncryptedProperty( sName ))
			sValue = "********";
		log( FU.forceStringLength( sName, 30 ) + " " + sValue );
	}

	private boolean isEncryptedProperty( String sProp )
	{
		// Matches the substring anywhere in the name, so both "Gen2Password" and "PasswordX" are
		// masked.
		return sProp.indexOf("WEPKey1") > -1
			|| sProp.indexOf("WEPKey2") > -1
			|| sProp.indexOf("WEPKey3") > -1
			|| sProp.indexOf("WEPKey4") > -1
			|| sProp.indexOf("Password") > -1
			|| sProp.indexOf("PreSharedKey") > -1;
	}

	// Tokenize a device property line.
	private String[] tokenizeLine( String sLine, boolean bIgnoreEscapes )
		throws RuntimeException
	{
		String[] sResults = new String[2];

		// Remove trailing and leading whitespace
		sLine = sLine.trim();
		int nChars = sLine.length();

		// Skip blank lines and comments
		if ( nChars == 0 ) return null;
		char ch = sLine.charAt( 0 );
		// Both ';' and '#' start a comment line.
		if (( ch == ';' ) || ( ch == '#' )) return null;

		// Get property name
		int iChar;
		// The name runs up to the first whitespace; a line with no whitespace becomes the name
		// with an empty value.
		for( iChar=0; iChar<nChars; iChar++ ) {
			if ( Character.isWhitespace( sLine.charAt( iChar ))) break;
		}
		sResults[ 0 ] = sLine.substring( 0, iChar );
		sLine = sLine.substring( iChar );

		// Get property value
		// Remove leading whitespace
		sLine = sLine.trim();

		// Remove and escape sequences so
		//    spaces and \ can be used.
		StringBuffer sb = new StringBuffer();
		nChars = sLine.length();
		for( iChar=0; iChar<nChars; iChar++ ) {
			ch = sLine.charAt( iChar );
			// With escapes active, "a\ b" yields "a b" and "a\\b" yields "a\b".
			if (( !bIgnoreEscapes ) && ( ch == '\\' )) {
				// Backslash is the start of an escape sequence.
				if (( iChar + 1 ) == nChars ) {
					throw new RuntimeException(
						"Invalid escape sequence at end of string" ); }
				iChar++;
				ch = sLine.charAt( iChar );
				// Only a backslash followed by a space or another backslash is accepted; any other
				// character after a backslash throws.
				if (( ch != ' ' ) && ( ch != '\\' )) {
					throw new RuntimeException(
						"Invalid escape sequence character" ); }
			}
			sb.append( ch );
		}
		sResults[ 1 ] = new String( sb );
		return sResults;
	}
}
