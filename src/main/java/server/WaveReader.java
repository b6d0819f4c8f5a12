/*
 * Loads a prompt sound file into 16-bit samples and lists the prompt files in a directory. start
 * reads a fixed 44-byte header and checks that it describes canonical mono 16-bit 8000 Hz PCM. It
 * then reads up to cMaxSamples little-endian samples from the same buffered stream, after which
 * callers read getSamples and getError. Each outcome of start is reported through signalDone,
 * which records the error (null on success) and closes the stream.
 */
package server;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class WaveReader extends Thread 
{
	private String sFileName;
	private FileInputStream fis;
	private BufferedInputStream bis;
	private WaveFileHeader h;
	private short[] iSamples;
	private String sError;
	/**
	 * This is 16000 samples, which at the required 8000 samples per second is two seconds of
	 * audio; any longer data is cut off.
	 */
	public static final int cMaxSamples = 2000 * 8;

	public WaveReader( String sFileName) 
	{
		super( "WaveReader");
		this.sFileName = sFileName;
	}

	public static String[] list( String sDir)
	{
		return list( sDir, new WaveFileFilter());
	}

	public static String[] listNonSystem( String sDir)
	{
		return list( sDir, new NonSystemWaveFileFilter());
	}

	public static String getRootName( String sFileName)
	{
		File f = new File( sFileName);
		// Drops the last four characters, which is the extension the filters require, so
		// "dir/hello.wav" gives "hello".
		return f.getName().substring( 0, f.getName().length() - 4);
	}

	/**
	 * A missing or unreadable directory gives an empty array rather than null. Names are prefixed
	 * by plain concatenation, so sDir must end in a separator: "p/" and "a.wav" give "p/a.wav".
	 */
	private static String[] list( String sDir, FilenameFilter fi)
	{
		String[] sa;

		try
		{
			File f = new File( sDir);
			sa = f.list( fi);
		}
		catch( Exception e)
		{
			sa = null;
		}

		if( sa == null)
			sa = new String[ 0];

		for( int i = 0; i < sa.length; i++)
			sa[i] = sDir + sa[i];

		return sa;
	}

	public static boolean isSystemPrompt( String sPrompt)
	{
		return sPrompt.length() > 0 && sPrompt.charAt( 0) == '$';
	}

	/**
	 * Overrides Thread.start without calling super.start, so the file is read on the caller's
	 * thread. An error already recorded by the header check or by the IOException handler is kept,
	 * because signalDone(null) runs only while sError is still null.
	 */
	public void start()
	{
		try
		{
			h = new WaveFileHeader();			
			fis = new FileInputStream( new File( sFileName));
			bis = new BufferedInputStream( fis);

			if( !h.read()) return;

			readSamples();
		}
		catch( IOException e)
		{
			signalDone( "Error opening or reading prompt file " + sFileName);
		}

		if( sError == null)
			signalDone( null);
	}

	public short[] getSamples()
	{
		return iSamples;
	}

	public String getError()
	{
		return sError;
	}

	private void readSamples() throws IOException
	{
		int cSamples = h.getCountSamples();
		iSamples = new short[ cSamples];

		for( int i = 0; i < cSamples; i++)
			iSamples[i] = readShort();
	}

	private void signalDone( String sError)
	{
		this.sError = sError;

		if( fis != null)
		{
			try{bis.close();}catch(IOException e){}
		}
	}

	private String readString() throws IOException
	{
		byte[] byFour = new byte[ 4];
		bis.read( byFour);

		return new String( byFour);
	}

	private int readInt() throws IOException
	{
		byte[] byFour = new byte[ 4];
		bis.read( byFour);

		// The bytes are little-endian, so 0x40 0x1F 0x00 0x00 give 0x1F40, which is 8000.
		return toInt( byFour[0]) | toInt( byFour[1]) << 8 | toInt( byFour[2]) << 16 | toInt( byFour[3]) << 24;
	}

	private short readShort() throws IOException
	{
		byte[] byTwo = new byte[ 2];
		bis.read( byTwo);

		// Bytes 0xFF 0x7F give 32767, while 0x00 0x80 give 0x8000, which the short cast turns into
		// -32768.
		return (short)(toInt( byTwo[0]) | toInt( byTwo[1]) << 8);
	}

	private int toInt( byte by)
	{
		// Maps a signed byte to the range 0 to 255 so that shifting it does not carry sign bits;
		// -1 becomes 255.
		return by < 0 ? 256 + by : (int)by;
	}

	private class WaveFileHeader
	{
		String sRIFF;
		int nFileLength;
		String sWave;
		String sFmt;
		int nFmtLength;	
		short iFormat;
		short cChannels;
		int iSampleRate;
		int iBytesPerSec;
		short iBlockAlign;
		short cBitsPerSample;
		String sData;
		int nData;

		/**
		 * Fields are read in the fixed order of a 44-byte canonical header, so a file with another
		 * chunk between fmt and data is rejected by the data tag check in checkIsMonoPCM.
		 */
		public boolean read() throws IOException
		{
			sRIFF = readString();
			nFileLength = readInt();
			sWave = readString();
			sFmt = readString();
			nFmtLength = readInt();	
			iFormat = readShort();
			cChannels = readShort();
			iSampleRate = readInt();
			iBytesPerSec = readInt();
			iBlockAlign = readShort();
			cBitsPerSample = readShort();
			sData = readString();
			nData = readInt();

			if( !checkIsWave())
			{
				signalDone( "File " + sFileName + " is not a WAVE file in canonical form.");
				return false;
			}

			if( !checkIsMonoPCM())
			{
				signalDone( "File " + sFileName + " is not a mono 16-bit 8K samples/sec PCM file.");
				return false;
			}

			return true;
		}

		public boolean checkIsWave()
		{
			if( !sRIFF.equals( "RIFF")) return false;	
			if( !sWave.equals( "WAVE")) return false;	
			if( !sFmt.equals( "fmt ")) return false;	

			return true;
		}

		public boolean checkIsMonoPCM()
		{
			if( iFormat != 1) return false;
			if( cChannels != 1) return false;
			if( iSampleRate != 8000) return false;
			if( cBitsPerSample != 16) return false;
			if( !sData.equals( "data")) return false;

			return true;
		}

		public int getCountSamples()
		{
			// With 16 bits per sample the data byte count is halved: 40000 bytes give 20000
			// samples, which are capped to 16000.
			return Math.min( WaveReader.this.h.nData / ( cBitsPerSample / 8), cMaxSamples);
		}
	}

	private static class WaveFileFilter implements FilenameFilter
	{
		public boolean accept( File sDirectory, String sFileName)
		{
			// Needs at least one character before a case-insensitive .wav extension, so a name of
			// just ".wav" is rejected.
			return sFileName.length() > 4 && sFileName.substring( sFileName.length() - 4).equalsIgnoreCase( ".wav");
		}
	}

	private static class NonSystemWaveFileFilter extends WaveFileFilter
	{
		public boolean accept( File sDirectory, String sFileName)
		{
			// isSystemPrompt tests the bare file name, not the directory-prefixed path.
			return super.accept( sDirectory, sFileName) && !isSystemPrompt( sFileName);
		}
	}
}
