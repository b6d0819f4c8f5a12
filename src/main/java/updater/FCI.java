package updater;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;

import server.Debug;
import server.Log;

import util.Util;

class FCI
{
	// All values in .fci file are shorts.

	private static final int cFlashFileIdentifyWord = 0x1947;

	private static final int cTIBootTableIdentifier = 0x10aa;
	private static final int cTIBootTableHeaderWords = 0x0005;

	/**
	 * The cast makes this the negative value -26815, so it equals a sign-extended short read from
	 * the file. As the plain int 38721 it would never match.
	 */
	private static final int cVersionTableIdentifier = (short)0x9741;

	// 
	// Private Static Variables ------------------------------
	// 

	private static FCI[] fcia;

	// 
	// Variables ------------------------------
	// 

	File f;
	String sFileName, sComponentName;
	int iMajorVersion, iMinorVersion, iFlashOffset;
	short[] iWords;

	// 
	// Constructor ------------------------------
	// 

	private FCI( File f ) {
		this.f = f;
		load();
	}

	// 
	// Package Methods ------------------------------
	// 

	int getNumberWords() {
		return iWords.length; }

	short[] getData() {
		return iWords; }

	int getFlashOffset() {
		return iFlashOffset; }

	int getMinorVersion() {
		return iMinorVersion; }

	boolean isComponent( String sName ) {
		return sComponentName.equalsIgnoreCase( sName ); }

	String getComponentName() {
		return sComponentName; }

	// 
	// Private Methods ------------------------------
	// 

	private void load() {

		// Pull out the interesting info from the header table
		sFileName = f.getName();
		// The header fields sit in the first 32 words. The whole file is read again further down.
		short[] iData = getWords( 32 );
		if ( iData[0] != cFlashFileIdentifyWord ) {
			Debug.fail( 1, ".fci file " + sFileName +
				" has invalid header identifier word " +
				Integer.toHexString( iData[0] )); }
		// Words 4 and 5 hold the high and low halves of the flash offset.
		iFlashOffset = makeLong( iData[4], iData[5] );
		// A stored offset of 0x7fff is treated as offset 0.
		if ( iFlashOffset == 0x7fff ) iFlashOffset = 0;

		// Is there a TI boot table in this file, and if so where?
		int iVersionTable;
		if ( iData[6] == cTIBootTableIdentifier ) {
			iVersionTable = 14; }
		else if ( iData[11] == cTIBootTableIdentifier ) {
			// Newer file with extra words located
			//   right after the flash file header.
			iVersionTable = 19; }
		else {
			// The version table starts at word 6 with no boot table, at word 14 after a boot table
			// at word 6, and at word 19 after one at word 11.
			iVersionTable = 6; }

		// Pull out the version info from the table
		if ( iData[iVersionTable] != cVersionTableIdentifier ) {
			Debug.fail( 1, ".fci file " + sFileName +
				" has invalid version table identifier " +
				Integer.toHexString( iData[iVersionTable] )); }
		iMajorVersion = iData[iVersionTable+1];
		iMinorVersion = iData[iVersionTable+2];
		StringBuffer sb = new StringBuffer();
		// The component name starts 6 words into the version table, one character per word, and
		// ends at a zero word.
		for( int i = iVersionTable + 6; ; i++ ) {
			if ( iData[i] == 0 ) break;
			sb.append( (char)(iData[i]) ); }
		sComponentName = new String( sb );

		// Read in the rest of the file
		int nWords = (int)(f.length() / 2); // convert from bytes to words
		iWords = getWords( nWords );
	}

	private short[] getWords( int nWords ) {
		short[] s = new short[ nWords ];
		try {
			DataInputStream dis =
				new DataInputStream( new FileInputStream( f ));
			for( int i=0; i<nWords; i++ ) {
				// DataInputStream reads each word big-endian.
				s[i] = dis.readShort(); }
			dis.close(); }
		catch( IOException e ) {
			Debug.fail( 1, "IOException in reading .fci file " + f.getName() ); }
		return s;
	}

	public void log()
		{ Log.log( 28, null, toString() ); }

	public String toString() {
		return "Updater file "    + Util.pad( sFileName, 16 )
			+ "  component "    + Util.pad( sComponentName, 10 )
			+ "  offset 0x"     + Integer.toHexString( iFlashOffset )
			+ "  version 0."    + iMinorVersion;
	}

	// 
	// Public Static Methods ------------------------------
	// 

	public static FCI[] loadAll( String sDir ) {

		// Get all the files in the directory
		class Filter implements FileFilter {
			public boolean accept( File f ) {
				return f.getName().toLowerCase().endsWith( ".fci" ); }}
		// listFiles returns null when the directory is missing or unreadable, which is handled
		// below as no files.
		File[] f = new File( sDir ).listFiles( new Filter() );

		// No files?
		if ( f == null ) f = new File[0];

		// This replaces the shared static array, so only the latest loadAll result is kept.
		fcia = new FCI[ f.length ];
		for( int i=0; i<fcia.length; i++ ) {
			fcia[i] = new FCI( f[i] ); }

		// Files with the same component name or the same flash
		//   offset are an error.
		checkForDuplicateComponents();

		// Component "b" is moved to the last slot. When it is missing, the files stay in directory
		// order.
		if ( !swapComponent( "b", fcia.length - 1 )) {
			Log.log( 28, null,
				"WARNING: b.fci not found.  Gen 1 Updater functionality uncertain." );
			return fcia; }

		// The updater component goes first.
		// Make sure the match is an exact match.
		//   (Don't match "updaterTest")
		int iFirstSort = 0;
		// Once placed, the updater stays at index 0 and is left out of the sort.
		if ( swapComponent( "updater", 0 )) iFirstSort = 1;

		// Sort files by memory offset
		sortComponents( iFirstSort, fcia.length - 1 );
		return fcia;
	}

	private static boolean swapComponent( String sName, int iSwapTo ) {
		for( int i=0; i<fcia.length; i++ ) {
			if ( !fcia[i].isComponent( sName )) continue;
			swapComponent( i, iSwapTo );
			return true; }
		return false;
	}

	private static void sortComponents( int iStart, int iStop ) {

		// Sort files by memory offset.
		for( int i = iStart; i < iStop; i++ ) {
			for( int j = i + 1; j <iStop; j++ ) {
				if ( fcia[i].iFlashOffset > fcia[j].iFlashOffset ) swapComponent( i, j ); }}
	}

	private static void checkForDuplicateComponents() {
		for( int i=0; i<fcia.length; i++ ) {
			FCI fciI = fcia[i];
			for( int j=i+1; j<fcia.length; j++ ) {
				FCI fciJ = fcia[j];
				if ( fciI.sComponentName.equalsIgnoreCase( fciJ.sComponentName )) {
					Debug.fail( 1, "Fatal: Files " + fciI.sFileName + " and "
						+ fciJ.sFileName + " each contain the component "
						+ fciI.sComponentName ); }
				if ( fciI.iFlashOffset == fciJ.iFlashOffset ) {
					Debug.fail( 1, "Fatal: Files " + fciI.sFileName + " and "
						+ fciJ.sFileName + " each contain identical flash offsets." ); }
			}
		}
	}

	private static void swapComponent( int i, int j ) {
		FCI fciSwap = fcia[i];
		fcia[i] = fcia[j];
		fcia[j] = fciSwap; }

	static int makeLong( short iHi, short iLo )
		{ return (((int)iHi)<<16 & 0xffff0000) | (((int)iLo)<<0 & 0x0000ffff); }
}
