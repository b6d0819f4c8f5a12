package updater;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;

import server.Log;
import server.Server;
import server.ServerConfig;
import server.Signal;
import server.UDPSignalStream;

import util.Util;

public class Updater extends UDPSignalStream
    {
    private static final int cVCL4Dot1SPx = 0x0001; 		// VCL for 4.1SPx
    private static final int iDefaultVCL = cVCL4Dot1SPx; 	// Default VCL
    static private final int cVCLForceForegroundUpdate = 0xffff; // Force
    private static final String sFCIDir = "/config/fci";
    private static final String sBPDir = "/config";

    static Updater upd;
    static DeviceMgr dm;
    InetAddress ina;

    private Server s;
    private FCI[] fcia;
    private ScriptFile sf;
    private String sFullFCIDir;
    private String sFullBPDir;
    private int iFirmwareVersion;		// Firmware Version
    private int iPropertyVersion;		// Version of badge.properities
    private int iVersion;			// 16-bit Property + Firmware
    private boolean bIgnoreVersions;
    private boolean bStarted;
    private boolean bIgnoreSuppressFirmwareDownload;
    private int iVCL;

    public Updater( Server s )
        {
        super( "UpdaterSignalStream", 
                 s.getConfig().getUpdaterPortNo(),
                 s.getConfig().getUpdaterPortNo(),
	    	 false );
	
	this.s = s;
	Arguments.parse( null );
	upd = this;					// Must be set before
							// DeviceMgr constructor
	dm = new DeviceMgr();
        }

    public static Updater get() { return upd; }

    //////////////////////////////////////////////////////////////////////////
    // First call loads the firmware files; later calls reload the script file.
    public synchronized void start()
        {
        ServerConfig sc = s.getConfig();
	iVCL = sc.getVCL(iDefaultVCL);
	if ( bStarted )
	    {
	    sf = new ScriptFile( sFullBPDir, ServerConfig.getPrimaryLocale() );
	    iPropertyVersion = sf.getPropsVersion();
	    // Restart only reloads the script file. Firmware version, flags and directories keep the
	    // values from the first call.
	    iVersion = ( iPropertyVersion << 16 ) | iFirmwareVersion;
	    Log.log( "Restarting updater." + 
			" iFirmwareVersion=" + iFirmwareVersion +
			" iPropertyVersion=" + iPropertyVersion +
			" iVersion=" + iVersion );
	    print();
	    }
	else
	    {
	    sFullFCIDir = 
	    	ServerConfig.getVoceraHome() + sFCIDir;
	    sFullBPDir = 
	        ServerConfig.getVoceraHome() + sBPDir;
	    fcia = FCI.loadAll( sFullFCIDir );
	    sf = new ScriptFile( sFullBPDir, ServerConfig.getPrimaryLocale() );

	    // Firmware version is the low 12 bits of the last FCI entry's minor version. loadAll must
	    // return at least one entry, or this index throws.
	    iFirmwareVersion = ( fcia[fcia.length-1].getMinorVersion() & 
	    			      0xfff );
	    iPropertyVersion = sf.getPropsVersion();
	    // Property version fills the upper 16 bits and firmware the low bits. For example,
	    // property 5 with firmware 0x123 gives 0x00050123.
	    iVersion = ( iPropertyVersion << 16 ) | iFirmwareVersion;
	    bIgnoreVersions = sc.isIgnoreVersions();
	    bIgnoreSuppressFirmwareDownload = 
	        sc.isIgnoreSuppressFirmwareDownload();

	    Log.log( "Starting updater." +
			" iFirmwareVersion=" + iFirmwareVersion +
			" iPropertyVersion=" + iPropertyVersion +
			" iVersion=" + iVersion );
	    print();

	    start( s.getQ() );

	    // Set only after the full load succeeds, so an exception above leaves the next call to
	    // retry the first-time path.
	    bStarted = true;
	    }

        // Runs on both first start and restart.
        dm.start( ServerConfig.getPrimaryLocale() );
        }

    public String getWorkingDirectory()
        {
	return sFullBPDir;
	}

    public int getVersion()
        {
	return iVersion;
	}

    public int getFirmwareVersion()
        {
        return iFirmwareVersion;
        }

    public boolean isVersionMismatch( int iBadgeVersion )
        {
	// For now call through to the private method
	return checkIsVersionMismatch( iBadgeVersion );
	}

    //////////////////////////////////////////////////////////////////////////
    // Force a foreground update when suppress-download is ignored.  Otherwise
    // return the VCL read from the config in start()
    public int getVersionSignalVersionWord()
        {
	if ( bIgnoreSuppressFirmwareDownload )
	    return cVCLForceForegroundUpdate;
	else
	    return iVCL;
	}

    //////////////////////////////////////////////////////////////////////////
    public static boolean isGen1( int iBadgeVersion )
        {
        // Bits 12 to 14 hold the device code, and 0 means Gen1. For example, 0x1123 gives code 1.
        return ( ( iBadgeVersion & 0x7000 ) >> 12 ) == 0;
        }

    //////////////////////////////////////////////////////////////////////////
    // Evaluate all version words in priority order, dispatching to 
    //   the appropriate  check method
    private boolean checkIsVersionMismatch( int iBadgeVersion )
        {
	// If the server is not ready and not in cluster sync mode, delay
	//  version checking until it is.
	if ( !s.isReady() && !s.getClusterMan().isSyncMode() )
	    return false;

	// Version word 1 is always treated as a match.
	if ( iBadgeVersion == 1 )
	    return false;

	if ( !checkIVMAllVersions( iBadgeVersion ) )
	    return false;

        // Check for appropriate badge Generation
        int iBadgeDeviceCode = ( iBadgeVersion & 0x7000 ) >> 12;

        // Device codes 3 to 7 are never reported as a mismatch.
        switch( iBadgeDeviceCode )
            {
            case 0:		// Generation 1.x
		return checkIVMGen1( iBadgeVersion );

            case 1: 		// Later generations
            case 2:
		return checkIVMGenN( iBadgeVersion );

            default:
		return false;
            }
	}

    /**
     * Returns false to stop checking (no mismatch) and true to continue. Bit 15 of the version
     * word is the badge's suppress-download flag.
     */
    private boolean checkIVMAllVersions( int iBadgeVersion )
        {
	if ( bIgnoreVersions )
	    return false;

        /////////////////////////////////////////////////////////////////
        // Should we suppress the firmware download and script file download?

        if ( ( iBadgeVersion & 0x8000) != 0 && 
	     !bIgnoreSuppressFirmwareDownload )
	    // Drop this version packet, because suppress firmware download
	    // flag is set (and we are not ignoring the bit)
            return false;

	return true;
	}

    //////////////////////////////////////////////////////////////////////////
    // Version check code for Generation 1 badges
    //
    private boolean checkIVMGen1( int iBadgeVersion )
        {
        // Compute the badge's Property and Firmware Version from
        // the badge's Version Word.

        int iBadgePropertyVersion = ( iBadgeVersion & 0xffff0000 ) >> 16;
        // Low 12 bits, the same mask start applies to the server's firmware version. Bits 12 to 15
        // never take part in this comparison.
        int iBadgeFirmwareVersion = ( iBadgeVersion & 0x0fff );

	// If the two firmware versions don't match, return true immediately
	if ( iBadgeFirmwareVersion != iFirmwareVersion )
	    {
	    Log.log( "Badge firmware mismatch." + 
			"  Firmware version=" + iFirmwareVersion +
			" BadgeFirmwareVersion=" + iBadgeFirmwareVersion );
	    return true;
	    }

	// Property version 0 on either side skips the property comparison and counts as a match.
	if ( iPropertyVersion == 0 || iBadgePropertyVersion == 0 )
	    return false;

        if ( iPropertyVersion != iBadgePropertyVersion ) 
	    {
	    Log.log( "Badge property mismatch." + 
			"  PropertyVersion=" + iPropertyVersion +
			" BadgePropertyVersion=" + iBadgePropertyVersion );
	    }

        // Compare property versions
        return iPropertyVersion != iBadgePropertyVersion;
	}

    //////////////////////////////////////////////////////////////////////////
    // Version check code for Generation N+ badges
    //
    private boolean checkIVMGenN( int iBadgeVersion )
        {
        // Pass this package on to device mgr.
        // True=mismatch, False=match.
        return dm.checkIVM( iBadgeVersion );
        }

    public FCI[] getFCI() { return fcia; }
    public ScriptFile getScriptFile() { return sf; }

    //////////////////////////////////////////////////////////////////////////
    // Read and create updater signals

    public synchronized Signal readSignal( DataInputStream is, 
    					   InetAddress ina )
	throws IOException
	{
	// Remembers the sender of the most recent packet.
	this.ina = ina;
	return UpdateSignal.read( is, ina, this );
	}

    public synchronized void receiveSignal( Signal s )
	{
	UpdateSignal us = (UpdateSignal)s;
	if ( us == null )
	    Log.log( 28, null, "Error: invalid updater signal packet" );
	else
	    {
	    Log.log( 28, null, us.toString() );
	    // The parsed request object is sent back to its source address. Its own write supplies the
	    // reply body.
	    sendSignal( us, us.getIPAddr() );
	    }
        }

    public void print()
        {
	log( "Updater version " + Util.toHexFromInt( getVersion() ) );
	log( "Updater .fci directory: " + sFullFCIDir );
	log( "Updater badge.properties directory: " + sFullBPDir );
	for ( int i = 0 ; i < fcia.length ; i++ ) fcia[i].log();
	sf.log();
	dm.print();
	}

    protected void log( String s )
	{
	Log.log( 28, null, s );
	}

    protected void logGenN( String s )
	{
	log( s );
	}
    }
