/*
 * Static file helpers resolve relative names against a working directory set once through
 * setConfigDirectory. They normalize backslashes to forward slashes before building a File. They
 * also cover creating, deleting, reading and appending, plus hex formatting and fixed-width
 * padding used in log output. Logging goes through DeviceMgr.get, so setConfigDirectory needs a
 * DeviceMgr to have been constructed first.
 */
package updater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import server.Debug;

public class FU
{
	// 
	// Static Variables ------------------------------
	// 

	static String sConfigDirectory;

	// 
	// Private Methods ------------------------------
	// 

	private FU()
		{ }

	// 
	// Public Static Methods ------------------------------
	// 

	public static void setConfigDirectory( String sConfigDirectory ) {
		FU.sConfigDirectory = sConfigDirectory;
		log( "Working Directory: " + sConfigDirectory );
	}

	public static File newFile( String sFile )
		throws IOException
	{
		sFile = normalizePathName( sFile );
		// sFile has already been converted to forward slashes, so "gen2\metadata" becomes
		// "gen2/metadata" under the config directory.
		File f = sConfigDirectory == null
			? new File( sFile )
			: new File( sConfigDirectory, sFile );
		return f;
	}

	public static FileReader newFileReader( String sFile )
		throws IOException
		{ return new FileReader( newFile( sFile )); }

	public static FileWriter newFileWriter( String sFile )
		throws IOException
		{ return new FileWriter( newFile( sFile )); }

	// Create the file, optionally deleting any existing file first.
	public static void createFile( String sFile, boolean bDeleteFirst )
		throws IOException {
		// The delete result is not checked; createNewFile then leaves an existing file untouched.
		if ( bDeleteFirst ) deleteFile( sFile );
		newFile( sFile ).createNewFile(); }

	public static void deleteFile( String sFile )
		throws IOException
		{ newFile( sFile ).delete(); }

	public static void makeDirectories( String sDir )
		throws IOException
		{ newFile( sDir ).mkdirs(); }

	public static boolean isDir( String sDir )
	throws IOException
		{ return newFile( sDir ).isDirectory(); }

	public static String forceDirectoryDelimiter( String sDir ) {
		// Only appends a backslash when neither delimiter is present, so "dir/" is returned
		// unchanged.
		if ( sDir.endsWith( "\\" ) || sDir.endsWith( "/" ))
			return sDir;
		return sDir + "\\"; }

	public static String stripDirectoryDelimiter( String sDir ) {
		if ( sDir.endsWith( "\\" ) || sDir.endsWith( "/" ))
			return sDir.substring( 0, sDir.length() - 1 );
		return sDir; }

	// Return filename in forward slash format.
	public static String normalizePathName( String sPath )
		{ return sPath.replace( '\\', '/' ); }

	public static byte[] readFile( String sFile )
		throws IOException
	{
		Debug.assertx( sFile != null && sFile.length() != 0 );
		File f = newFile( sFile );
		// A missing file gives null rather than an exception; callers must check for it.
		if ( !f.exists() ) return null;
		FileInputStream fis = new FileInputStream( f );
		byte[] byData = new byte[ (int)f.length() ];
		fis.read( byData );
		fis.close();
		return byData;
	}

	public static boolean exists( String sFile ) {
		// An IOException while building the path is reported as "does not exist".
		try { return newFile( sFile ).exists(); }
		catch( IOException e ) { return false; }
	}

	public static void appendLineToFile( String sFile, String sText )
		throws IOException
	{
		// Opened in append mode, so the line is added after any existing content, and a missing
		// file is created.
		PrintWriter pw = new PrintWriter( new FileOutputStream(
			newFile( sFile ), true ));
		pw.println( sText );
		pw.close();
	}

	// Write int as an 8-digit hex value (ex: 46f0b32e)
	public static String toHexFromInt( int i ) {
		// The mask after the shift discards sign extension, so 0x46f0b32e gives "46f0" + "b32e",
		// and -1 gives "ffffffff".
		int iHi = i >> 16 & 0xffff;
		int iLo = i & 0x0000ffff;
		return toHexFromShort( iHi ) + toHexFromShort( iLo );
	}

	public static String toHexFromShort( int i ) {
		// The mask keeps only the low 16 bits, so a negative short such as -1 gives "ffff", and
		// 0xa3 is padded to "00a3".
		String s = Integer.toHexString( i & 0xffff );
		switch( s.length() ) {
			case 1 : return "000" + s;
			case 2 : return "00" + s;
			case 3 : return "0" + s;
		}
		return s;
	}

	static String forceStringLength( String s, int nChars ) {
		int n = s.length();
		StringBuffer sb = new StringBuffer( nChars );
		// Pads with spaces on the right up to nChars, e.g. "abc" with 5 gives "abc  "; longer
		// strings are returned as is, not truncated.
		if ( n < nChars ) {
			sb.append( s );
			nChars -= n;
			for( int i=0; i<nChars; i++ ) sb.append( ' ' );
			return new String( sb ); }
		return s;
	}


	// 
	// Private Methods ------------------------------
	// 

	private static void log( String s )
		{ DeviceMgr.get().log( s ); }
}
