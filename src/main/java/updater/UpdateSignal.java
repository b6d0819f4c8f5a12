/*
 * Parses update requests from a UDP packet into typed signal objects and writes the matching reply
 * for each. Updater.readSignal passes the stream and sender address to UpdateSignal.read, which
 * checks a fixed signature, takes the code and sequence number, and hands the rest to the reader
 * of the nested class for that code. Updater.receiveSignal then gives the object to sendSignal
 * with its own address, and each class's write override emits the reply fields after the shared
 * header. Reply data comes from the Updater passed in (firmware images, script file) or from
 * DeviceMgr.
 */
package updater;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import server.Debug;
import server.MACAddr;
import server.Signal;
import server.Version;

//////////////////////////////////////////////////////////////////////////////
// Class makes the assumption that there is an InetAddress associated with 
//  the signal.
//
class UpdateSignal extends Signal
{
    /**
     * Echoed back unchanged after the Signal header, so a reply carries the same number as the
     * request it answers.
     */
    protected int iSequenceNumber;
    /**
     * Sender of the request and destination of the reply; toString and getIPAddr both rely on it
     * being non-null.
     */
    protected InetAddress ina;
    /**
     * Shared source of reply data: the firmware image array and the script file, read at write
     * time rather than when the request arrives.
     */
    protected Updater u;

    protected UpdateSignal( int iCode, int iSequenceNumber, 
    			    InetAddress ina, Updater u )
	{
	super( iCode );
	this.iSequenceNumber = iSequenceNumber;
	this.ina = ina;
	this.u = u;
	}

    /**
     * Consumes the 10-byte header (4-byte signature, 2-byte code, 4-byte sequence number) before
     * any check, then leaves the code-specific fields to the subclass reader. Returns null for a
     * bad signature, which Updater.receiveSignal logs as an invalid packet.
     */
    public static UpdateSignal read( DataInputStream s, 
                                     InetAddress ina, Updater u )
	throws IOException
	{
	int iSignature = s.readInt();
	int iCode = s.readShort();
	int iSequenceNumber = s.readInt();

	// All three header fields are read before this test, so the stream is already past the header
	// even when the packet is dropped.
	if ( iSignature != -1364283730 )
	    // Invalid signature.  Drop the packet.
	    return null;  

	// Codes 1 to 8 are contiguous and 0x10 to 0x12 form a second group; any value in between, or
	// one that readShort sign-extended to a negative number, goes to the default branch.
	switch (iCode)
	    {
	    case 1: return FirmwareVersions.read( s, iSequenceNumber, ina, u );
	    case 2: return FirmwareChunk.read( s, iSequenceNumber, ina, u );
	    case 3: return OpenSession.read( s, iSequenceNumber, ina, u );
	    case 4: return CloseSession.read( s, iSequenceNumber, ina, u );
	    case 5: return ScriptFileInfo.read( s, iSequenceNumber, ina, u );
	    case 6: return ScriptFileLine.read( s, iSequenceNumber, ina, u );
	    case 7: return ScriptFileError.read( s, iSequenceNumber, ina, u );
            case 8: return BadgeVersionInfo.read( s, iSequenceNumber, ina, u );
            case siFileIndexGetChunkGen2: 
                return GetFileIndexChunkGen2.read( s, iSequenceNumber, ina, u );
            case siGetTime: return GetTime.read( s, iSequenceNumber, ina, u );
            case siFileNameGetChunk: 
                return GetFileNameChunk.read( s, iSequenceNumber, ina, u );
	    // Unknown codes call Debug.fail; if that call returns, control reaches the null return
	    // below, the same outcome as a bad signature.
	    default: Debug.fail();
	    }
	return null;
	}

    /**
     * Every subclass override calls this first, so the sequence number always sits directly after
     * whatever Signal.write emits and before any payload.
     */
    public void write( DataOutputStream s ) throws IOException
	{
	// The real Signal write is at the beginning
	super.write( s );
	s.writeInt( iSequenceNumber );
	}

    public String getName()
	{
	// Indexes sNames by the code, so the table must have an entry at every code this class can
	// construct.
	return sNames[ getCode() ];
	}

    public InetAddress getIPAddr()
	{
	return ina;
	}

    public String toString()
	{
	// Produces the form "[address seq] Name"; subclasses append their own fields after it.
	return new StringBuffer().append( "[" ).
	    append( ina.getHostAddress() ).append( " " ).
	    append( iSequenceNumber ).append( "]" ).append( " " ).
	    append( getName() ).
	    toString();	    
	}

    /**
     * Writes one length byte, then the string's bytes in the platform default charset. The length
     * byte holds only the low 8 bits of the character count, so strings must stay under 256
     * characters. The byte count also matches only when each character encodes to a single byte.
     */
    protected void writeCharString( DataOutputStream dos, String s )
            throws IOException
        {
        dos.writeByte( s.length() );
        dos.write( s.getBytes() );
        }


    /////////////////////// Base Signals //////////////////////////

    public static final int siFirmwareVersions	= 0x01;
    public static final int siFirmwareChunk	= 0x02;
    public static final int siOpenSession	= 0x03;
    public static final int siCloseSession	= 0x04;
    public static final int siScriptFileInfo	= 0x05;
    public static final int siScriptFileLine	= 0x06;
    public static final int siScriptFileError	= 0x07;
    public static final int siBadgeVersionInfo	= 0x08;

    /**
     * The second group starts at 0x10, so sNames pads indices 9 to 15 with empty strings to keep
     * 16, 17 and 18 aligned.
     */
    public static final int siFileIndexGetChunkGen2 = 0x10;
    public static final int siGetTime 		= 0x11;
    public static final int siFileNameGetChunk 	= 0x12;

    /**
     * Index equals signal code: entry 0 has no signal, entries 1 to 8 are the base codes, and
     * entries 16 to 18 are the 0x10 to 0x12 codes.
     */
    public static final String[] sNames = 
        {
	"None",
	"FirmwareVersions",
	"FirmwareChunk",
	"OpenSession",
	"CloseSession",
	"ScriptFileInfo",
	"ScriptFileLine",
	"ScriptFileError",
	"BadgeVersionInfo",
	"", "", "", "", "", "", "", 				// Reserved
	"GetFileIndexChunkGen2",
	"GetTime",
	"GetFileNameChunkGen2" };


    /////////////////////// Concrete Signal Class //////////////////////////

    private static class FirmwareVersions extends UpdateSignal
	{
	private FirmwareVersions( int iSequenceNumber,
	    		  	  InetAddress ina, Updater u )
	    {
	    super( siFirmwareVersions, iSequenceNumber, ina, u );
	    }

	/**
	 * The request carries no fields beyond the header, so nothing more is read.
	 */
	public static UpdateSignal read( DataInputStream s, 
	    				 int iSequenceNumber,
	    			 	 InetAddress ina, Updater u )
	    throws IOException
	    {
	    return new FirmwareVersions( iSequenceNumber, ina, u );
	    }

	/**
	 * The reply lists every loaded firmware image, then the server product version, then a second
	 * terminator.
	 */
	public void write( DataOutputStream s ) throws IOException
	    {
	    super.write( s );

	    FCI[] fci = u.getFCI();
	    // Each entry is 12 bytes: a 2-byte handle equal to its array index, a 4-byte offset, a
	    // 4-byte word count and a 2-byte minor version. With two images this makes 24 bytes, then
	    // 2 for the terminator, 8 for the version shorts and 2 for the final -1, giving 36 bytes
	    // after the header.
	    for ( int i = 0 ; i < fci.length ; i++ )
		{
		// The handle sent here is the array index that a later FirmwareChunk request passes back
		// as h.
		s.writeShort( i );			// Handle
		s.writeInt( fci[i].getFlashOffset() );	// Offset
		s.writeInt( fci[i].getNumberWords() );  // Flash data length
		s.writeShort( fci[i].getMinorVersion() );
							// Minor version number
		}
	    // A handle of 0xffff marks the end of the list, so no real image may sit at index 0xffff.
	    s.writeShort( -1 );				// 0xffff end-of-list
	    s.writeShort( Version.iProductMajorVersion );
	    s.writeShort( Version.iProductMinorVersion );
	    s.writeShort( Version.iProductRevision );
	    s.writeShort( Version.iMinor );
	    s.writeShort( -1 );
	    }

	}

    private static class FirmwareChunk extends UpdateSignal
	{
	/**
	 * h selects the image in u.getFCI(), lOffset is a word index into its data, and nWords is the
	 * number of 16-bit words to return.
	 */
	private int h, lOffset, nWords;

	private FirmwareChunk( int iSequenceNumber,
			       InetAddress ina, Updater u,
			       int h, int lOffset, int nWords )
	    {
	    super( siFirmwareChunk, iSequenceNumber, ina, u );
	    this.h = h;
	    this.lOffset = lOffset;
	    this.nWords = nWords;
	    }

	public static UpdateSignal read( DataInputStream s, 
	    				 int iSequenceNumber,
	    			 	 InetAddress ina, Updater u )
	    throws IOException
	    {
	    // readShort sign-extends, so a handle or word count of 0x8000 or more arrives as a
	    // negative int. A negative nWords makes the write loop run zero times.
	    int h = s.readShort();			// Handle
	    int lOffset = s.readInt();			// Offset
	    int nWords = s.readShort();			// # Words
	    return new FirmwareChunk( iSequenceNumber, ina, u, 
	    			      h, lOffset, nWords );
	    }

	public void write( DataOutputStream s ) throws IOException
	    {
	    super.write( s );

	    s.writeShort( h );
	    s.writeInt( lOffset );
	    s.writeShort( nWords );

	    /*
	    ** loop over nWords, writing each word from the data array.
	    */
	    short[] iData = u.getFCI()[h].getData();
	    // Copies iData[lOffset] through iData[lOffset + nWords - 1]. For example, lOffset 100 with
	    // nWords 4 sends words 100 to 103. A range past the array end throws
	    // ArrayIndexOutOfBoundsException partway through the reply.
	    for ( int i = 0 ; i < nWords ; i++ )
		s.writeShort( iData[ lOffset + i ] );
	    }

	public String toString()
	    {
	    return new StringBuffer().append( super.toString() ).
		append( " Handle=" ).append( h ).
		append( " Offset=" ).append( lOffset ).
		append( " nWords=" ).append( nWords ).
		toString();
	    }
	}

    private static class OpenSession extends UpdateSignal
	{
	/**
	 * Parsed by MACAddr.read straight after the header. Kept on the object but not written back,
	 * since this class has no write override.
	 */
	private MACAddr ma;

	private OpenSession( 	int iSequenceNumber, 
	    			InetAddress ina, Updater u,
	    			MACAddr ma )
	    {
	    super( siOpenSession, iSequenceNumber, ina, u );
	    this.ma = ma;
	    }

	public static UpdateSignal read( DataInputStream s,
	    				 int iSequenceNumber, 
				 	 InetAddress ina, Updater u )
	    throws IOException
	    {
	    MACAddr ma = MACAddr.read( s );
	    return new OpenSession( iSequenceNumber, ina, u, ma );
	    }
	}

    private static class CloseSession extends UpdateSignal
	{
	private MACAddr ma;

	private CloseSession( 	int iSequenceNumber, 
	    			InetAddress ina, Updater u,
	    			MACAddr ma )
	    {
	    super( siCloseSession, iSequenceNumber, ina, u );
	    this.ma = ma;
	    }

	public static UpdateSignal read( DataInputStream s,
	    				 int iSequenceNumber, 
				 	 InetAddress ina, Updater u )
	    throws IOException
	    {
	    MACAddr ma = MACAddr.read( s );
	    return new CloseSession( iSequenceNumber, ina, u, ma );
	    }
	}

    private static class ScriptFileInfo extends UpdateSignal
	{
	private ScriptFileInfo( int iSequenceNumber, 
	    		  	InetAddress ina, Updater u )
	    {
	    super( siScriptFileInfo, iSequenceNumber, ina, u );
	    }

	public static UpdateSignal read( DataInputStream s, 
	    			 	 int iSequenceNumber,
					 InetAddress ina, Updater u )
	    throws IOException
	    {
	    return new ScriptFileInfo( iSequenceNumber, ina, u );
	    }

	/**
	 * Replies with the property count of the current script file. Updater.start can replace that
	 * file on restart, so the count reflects the file in place when the reply is written.
	 */
	public void write( DataOutputStream s ) throws IOException
	    {
	    super.write( s );

	    // Pass the Number of Lines out
	    s.writeShort( u.getScriptFile().getNumberProperties() );
	    }
	}

    private static class ScriptFileLine extends UpdateSignal
	{
	/**
	 * Zero-based index into the script file's properties, chosen by the requester.
	 */
	private int iCommand;

	private ScriptFileLine( int iSequenceNumber, 
	    		  	InetAddress ina, Updater u, int iCommand )
	    {
	    super( siScriptFileLine, iSequenceNumber, ina, u );
	    this.iCommand = iCommand;
	    }

	public static UpdateSignal read( DataInputStream s, 
	    			 	 int iSequenceNumber,
					 InetAddress ina, Updater u )
	    throws IOException
	    {
	    int iCommand = s.readShort();
	    return new ScriptFileLine( iSequenceNumber, 
	                               ina, u, iCommand );
	    }

	public void write( DataOutputStream s ) throws IOException
	    {
	    super.write( s );

	    // Takes the first two elements of the returned array. Both must be non-null for the writes
	    // below.
	    String saCommand[] = u.getScriptFile().getNthProperty( iCommand );

	    // Count of strings that follow: the literal "pc", then two values from the script file.
	    s.writeShort( 3 );
	    writeString( s, "pc" );
	    writeString( s, saCommand[0] );
	    writeString( s, saCommand[1] );
	    }

	private void writeString( DataOutputStream s, String sText )
	    throws IOException
	    {
	    // The cast keeps only the low 8 bits of the character count, and writeBytes sends the low
	    // byte of each character. A 300-character value would therefore announce 44 bytes but send
	    // 300.
	    byte b = (byte)( sText.length() );
	    s.writeByte( b );
	    s.writeBytes( sText );
	    }

	public String toString()
	    {
	    return new StringBuffer().append( super.toString() ).
		append( " Line=" ).append( iCommand ).
		toString();	    
	    }
	}

    private static class ScriptFileError extends UpdateSignal
	{
	private int iCommand;
	private String sError;

	private ScriptFileError( int iSequenceNumber, 
	    		  	 InetAddress ina, Updater u, int iCommand,
	    			 String sError )
	    {
	    super( siScriptFileError, iSequenceNumber, ina, u );
	    this.iCommand = iCommand;
	    this.sError = sError;
	    }

	public static UpdateSignal read( DataInputStream s, 
	    			 	 int iSequenceNumber,
					 InetAddress ina, Updater u )
	    throws IOException
	    {
	    // Only the line index is read from the request. The error text is always the literal
	    // "Error", and no reply payload is added beyond the header.
	    int iCommand = s.readShort();
	    return new ScriptFileError( iSequenceNumber, ina, u, 
	                                iCommand, "Error" );
	    }

	public String toString()
	    {
	    return new StringBuffer().append( super.toString() ).
		append( " Line=" ).append( iCommand ).
		append( " Error=" ).append( sError ).
		toString();	    
	    }
	}

    private static class BadgeVersionInfo extends UpdateSignal 
        {
        /**
         * Sent as the first reply field to every BadgeVersionInfo request.
         */
        static short iClientFlags = 0x01;
	BadgeVersion bv;

	private BadgeVersionInfo( int iSequenceNumber, 
	    		  	  InetAddress ina, Updater u,
	    			  BadgeVersion bv )
	    {
	    super( siBadgeVersionInfo, iSequenceNumber, ina, u );
	    this.bv = bv;
	    }

	/**
	 * Reads five 2-byte fields in fixed order (major, minor, revision, build, device code) and
	 * wraps them in a BadgeVersion.
	 */
	public static UpdateSignal read( DataInputStream s, 
		                         int iSequenceNumber,
					 InetAddress ina, Updater u )
	    throws IOException
	    {
	    int iProductMajorVersion = s.readShort();
	    int iProductMinorVersion = s.readShort();
	    int iProductRevision = s.readShort();
	    int iProductBuildNumber = s.readShort();
	    int iDeviceCode = s.readShort();

	    BadgeVersion bv = new BadgeVersion( iProductMajorVersion, 
				 iProductMinorVersion, 
				 iProductRevision,
				 iProductBuildNumber, 
				 iDeviceCode );
	    return new BadgeVersionInfo( iSequenceNumber, ina, u, bv );
	    }

	public void write( DataOutputStream s ) throws IOException
	    {
	    super.write( s );

	    s.writeShort( iClientFlags );
	    // Any nonzero device code gets one alert, whose text is written through writeCharString.
	    // Device code 0 gets an alert count of 0 and nothing after it.
	    if ( bv.getDeviceCode() != 0 )
		{
		s.writeShort( 1 );		// # Alerts
		writeCharString( s, "Only Gen 1.x\nBadges\nSupported" );
		}
	    else
		{
		s.writeShort( 0 );		// # Alerts
		}
	    }

	public String toString()
	    {
            StringBuffer sb = new StringBuffer();
	    sb.append( super.toString() );
            return( sb.toString() );
	    }
	}

    private static class GetFileIndexChunkGen2 extends UpdateSignal 
        {
	private int iReserved;
	private MACAddr ma;
	private int iOffset, nBytesRequested, iFileIndex;

	private GetFileIndexChunkGen2( int iSequenceNumber, 
	    		       InetAddress ina, Updater u,
	    		       int iReserved, MACAddr ma, 
	    		       int iOffset, int nBytesRequested,
	    		       int iFileIndex )
	    {
	    super( siFileIndexGetChunkGen2, iSequenceNumber, ina, u );
	    this.iReserved = iReserved;
	    this.ma = ma;
	    this.iOffset = iOffset;
	    this.nBytesRequested = nBytesRequested;
	    this.iFileIndex = iFileIndex;
	    }

	/**
	 * Field order is a 4-byte reserved value, the MAC address, then 4-byte offset, byte count and
	 * file index. Changing the order breaks parsing of every following field.
	 */
	public static UpdateSignal read( DataInputStream s, int iSequenceNumber,
					 InetAddress ina, Updater u )
	    throws IOException
	    {
	    int iReserved = s.readInt();		// Reserved
	    MACAddr ma = MACAddr.read( s );
	    int iOffset = s.readInt();			// Offset
	    int nBytesRequested = s.readInt();		// # Bytes Request
	    int iFileIndex = s.readInt();		// File Index
	    return new GetFileIndexChunkGen2( iSequenceNumber, 
				      ina, u,
				      iReserved, ma, 
				      iOffset, nBytesRequested,
				      iFileIndex );
	    }

	/**
	 * The length written is that of the array DeviceMgr returns, not nBytesRequested. A shorter or
	 * empty result still forms a valid reply, with length 0 and no data bytes.
	 */
	public void write( DataOutputStream s ) throws IOException
	    {
	    super.write( s );

            // ask device mgr for pieces of requested file.
	    byte[] byData = DeviceMgr.get().getDataFromFileIndex( iOffset, 
                    nBytesRequested, iFileIndex, ina, ma );

	    // write length out to badge
	    s.writeInt( byData.length );

	    // write all returned bytes
	    s.write( byData, 0, byData.length );
	    }
        }

    private static class GetTime extends UpdateSignal 
        {
	private GetTime( int iSequenceNumber, 
	                 InetAddress ina, Updater u )
	    {
	    super( siGetTime, iSequenceNumber, ina, u );
	    }

	public static UpdateSignal read( DataInputStream s, int iSequenceNumber,
					 InetAddress ina, Updater u )
	    throws IOException
	    {
	    // Takes nothing from the request beyond the header; the reply uses only the server clock.
	    return new GetTime( iSequenceNumber, ina, u );
	    }

	public void write( DataOutputStream s ) throws IOException
	    {
	    super.write( s );

            // get date/time in the format the badge expects
            byte[] byDateTime = getBadgeFormatDateTime();

            // write length out to badge
            s.writeInt( byDateTime.length );

            // write all bytes
            s.write( byDateTime );
	    }

        // MMddHHmmyyyy followed by a terminating zero byte
        private byte[] getBadgeFormatDateTime()
            {
            // The pattern ends in a space that only reserves the last byte. That byte is
            // overwritten with 0 below, so twelve digits plus the terminator give a 13-byte array,
            // and 13 is the length written first.
            SimpleDateFormat sdf = new SimpleDateFormat( "MMddHHmmyyyy " );
            String sDateTime = sdf.format( new Date() );
            byte[] byDateTime = sDateTime.getBytes();
            // Replaces the trailing space with a zero terminator. This assumes the default charset
            // encodes the formatted digits and space as one byte each.
            byDateTime[byDateTime.length-1] = 0;
            return byDateTime; 
            }
        }

    private static class GetFileNameChunk extends UpdateSignal 
        {
	private int iReserved;
	private MACAddr ma;
	private int iOffset, nBytesRequested;
        private String sFileName;

	private GetFileNameChunk( int iSequenceNumber, 
	    		       InetAddress ina, Updater u,
	    		       int iReserved, MACAddr ma, 
	    		       int iOffset, int nBytesRequested,
	    		       String sFileName )
	    {
	    super( siFileNameGetChunk, iSequenceNumber, ina, u );
	    this.iReserved = iReserved;
	    this.ma = ma;
	    this.iOffset = iOffset;
	    this.nBytesRequested = nBytesRequested;
	    this.sFileName = sFileName;
	    }

	public static UpdateSignal read( DataInputStream s, int iSequenceNumber,
					 InetAddress ina, Updater u )
	    throws IOException
	    {
	    int iReserved = s.readInt();		// Reserved
	    MACAddr ma = MACAddr.read( s );
	    int iOffset = s.readInt();			// Offset
	    int nBytesRequested = s.readInt();		// # Bytes Request
	    // readUTF expects a 2-byte length followed by modified UTF-8, unlike the single-byte
	    // length prefixes used in the replies.
	    String sFileName = s.readUTF();		// File Name
	    return new GetFileNameChunk( iSequenceNumber, 
				      ina, u,
				      iReserved, ma, 
				      iOffset, nBytesRequested,
				      sFileName );
	    }

	/**
	 * Same reply layout as GetFileIndexChunkGen2, but the data is found by file name through
	 * getDataFromFileName. A 4-byte length is followed by exactly that many bytes.
	 */
	public void write( DataOutputStream s ) throws IOException
	    {
	    super.write( s );

            // ask device mgr for pieces of requested file.
	    byte[] byData = DeviceMgr.get().getDataFromFileName( iOffset, 
                    nBytesRequested, sFileName, ina, ma );

	    // write length out to badge
	    s.writeInt( byData.length );

	    // write all returned bytes
	    s.write( byData, 0, byData.length );
	    }
        }
    }
