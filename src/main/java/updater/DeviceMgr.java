/*
 * Coordinates the Gen2 device and the optional Gen3 device, and serves file chunks to badges from
 * their in-memory copies. start sets the working directory and rebuilds both devices. It clears
 * the MFMgr before the devices repopulate it. File requests, by index or by name, then read from
 * the MFMgr and log session begin and end at offset zero. The last constructed instance is kept in
 * a static field so FU and other code can reach it through get.
 */
package updater;

import java.io.IOException;
import java.net.InetAddress;

import server.Debug;
import server.MACAddr;

class DeviceMgr
{
	/**
	 * Set by the constructor, so get returns the most recently constructed manager.
	 */
	static DeviceMgr dm;
	MFMgr mfm;
	/**
	 * Counts calls to start, only to choose between the "Initializing" and "Restarting" log lines.
	 */
	int nStartMethod;
	Gen2Device g2d;
	Gen3Device g3d;

	// 
	// Public Methods ------------------------------
	// 

	DeviceMgr()
		{ dm = this; mfm = new MFMgr( this ); }

	static DeviceMgr get()
		{ return dm; }

	static String getBPName()
		{ return "badge.properties"; }

	static String getBPSName()
		{ return "badge.properties.server"; }

	void start( String sPrimaryLocale ) {
		try {
			if ( nStartMethod == 0 )
				log( "============ Initializing ============" );
			else
				log( "============  Restarting  ============" );
			nStartMethod++;
			// Must come first: the device constructors and FU.isDir("gen3") resolve their paths
			// against this directory.
			FU.setConfigDirectory( getConfigWorkingDirectory() );

			g2d = new Gen2Device( this );
			// A Gen2Device is always created; a Gen3Device only when a "gen3" directory exists in
			// the working directory.
			if ( FU.isDir( "gen3" )) g3d = new Gen3Device( this );
			// Cleared before initialization because each device's initialize adds its files to the
			// MFMgr again.
			mfm.clearMemMgrFiles();
			g2d.initialize( sPrimaryLocale );
			if ( g3d != null ) g3d.initialize( sPrimaryLocale );

			runTests();

			log( "============ Ready ============" ); }
		catch( IOException e ) { Debug.fail( e ); }
	}

	void print() {
		if ( g2d != null ) g2d.print();
		if ( g3d != null ) g3d.print();
	}

	// 
	// Package Methods ------------------------------
	// 

	MFMgr getMFMgr()
		{ return mfm; }

	byte[] getDataFromFileIndex( int iOffset, int nBytesRequested,
		int iFileIndex, InetAddress ina, MACAddr ma )
		throws IOException
	{
		return getData( iOffset, nBytesRequested, getGen2Name( iFileIndex ),
			ina, ma, true );
	}

	byte[] getDataFromFileName( int iOffset, int nBytesRequested,
		String sFileName, InetAddress ina, MACAddr ma )
		throws IOException
	{
		return getData( iOffset, nBytesRequested, sFileName, ina, ma, false );
	}

	private byte[] getData( int iOffset, int nBytesRequested,
		String sFileName, InetAddress ina, MACAddr ma, boolean bMustExist )
		throws IOException
	{
		String sFound = "";
		byte[] byChunk = null;
		MFMgr.MemoryFile mf = mfm.getFile( sFileName );
		if ( mf == null ) {
			// A file requested by index must exist and fails hard; a file requested by name may be
			// missing and yields an empty chunk logged as " NOT FOUND".
			if ( bMustExist ) {
				Debug.fail( "Updater can not find required file " +
					sFileName ); }
			else {
				byChunk = new byte[0];
				sFound = " NOT FOUND";
			}
		} else {
			byChunk = mf.getChunk( iOffset, nBytesRequested ); }
// Only the first chunk of each file is logged. Requesting the filelist marks the start of a badge
// session, and requesting badge.properties.server marks its end.
if ( iOffset == 0 ) {
if ( sFileName.endsWith( Device.getFilelistName() ))
	log( ina.getHostAddress() + " Begin Session MAC " + ma.toHexString() );
log( ina.getHostAddress() + " " + sFileName + sFound );
if ( sFileName.endsWith( Device.getBadgePropertiesServerName() ))
	log( ina.getHostAddress() + " End Session MAC " + ma.toHexString() );
}
		return byChunk;
	}

	boolean checkIVM( int iBadgeVersion ) {
		// Shift binds tighter than the mask. For 0x12345000, device bits are 0x12345 & 7 = 5 and
		// version bits are 0x1234.
		int iDeviceBits = iBadgeVersion >> 12 & 0x07;
		short iVersionBits = (short)(iBadgeVersion >>> 16);

		if ( g2d.isThisDevice( iDeviceBits )) {
			return g2d.checkIVM( iVersionBits ); }
		else if (( g3d != null ) && g3d.isThisDevice( iDeviceBits )) {
			return g3d.checkIVM( iVersionBits ); }

		log( "Unrecognized device code in version word: 0x"
			+ FU.toHexFromInt( iVersionBits ));
		return false;
	}

	String getGen2Name( int iFileIndex ) {
		// Index -1 always maps to the fixed Gen2 filelist path; every other index is resolved
		// through the Gen2 file list.
		if ( iFileIndex == -1 ) return "gen2\\metadata\\filelist.txt";
		return g2d.getFileList().getFileName( iFileIndex );
	}

	void log( String s )
		{ Updater.get().logGenN( s ); }

	// 
	// Private Methods ------------------------------
	// 

	private String getConfigWorkingDirectory() {
		return Updater.get().getWorkingDirectory(); }

	private void runTests()
		throws IOException
	{
	}
}
