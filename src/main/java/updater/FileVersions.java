/*
 * Logs a table of build numbers for a fixed set of device binaries. Each binary is read from the
 * in-memory copies in the device's MFMgr rather than from disk, so those files must already have
 * been added there, as FileList does. Each binary is scanned for an embedded little-endian version
 * table, and its build number and the file's byte length form one aligned row under a three-line
 * header. Files that are missing or have no valid table get a marker text instead.
 */
package updater;

import java.io.IOException;

import server.Debug;

public class FileVersions
   {
   Device d;
   MFMgr mfm;

   public FileVersions(Device d)
      {
      this.d = d;
      mfm = d.getMFMgr();
      }

   public void print() throws IOException
      {
      printHeader();

      // Names are relative to the badge directory; FileVersion prefixes that directory before the
      // lookup.
      new FileVersion("bin\\std_b.out").print();
      new FileVersion("bin\\fips_b.out").print();
      new FileVersion("bin\\vbl.out").print();
      new FileVersion("bin\\start_vbl.out").print();
      new FileVersion("bin\\std_updater.out").print();
      new FileVersion("bin\\fips_updater.out").print();
      new FileVersion("bin\\std_vcb.out").print();
      new FileVersion("bin\\fips_vcb.out").print();
      }

   private void printHeader()
      {
      String sHeader0 = "============ " + d.getDeviceTitle() + " Files        ============";
      // Column widths match FileVersion: a 24-character name, a 5-character build and an
      // 8-character right-aligned size.
      String sHeader1 = "Name                    Fwr    Bytes ";
      String sHeader2 = "-------------------     -----  --------";

      log(sHeader0);
      log(sHeader1);
      log(sHeader2);
      }

   void log(String s)
      {
      d.log(s);
      }

   class FileVersion
      {
      /**
       * The trailing NUL is part of the search pattern, which makes it 20 bytes long.
       */
      private static final String cVTStringHeader = "gen-2-version-table\000";
      private static final int iMagicVT = 0xcdef;
      private static final int iVTVersion = 1;
      /**
       * Table size in bytes; after a header match, more than this many bytes must remain.
       */
      private static final int cVTSize = 188;
      private static final int cNameSize = 20;

      String sFileName; // name (including device specific directory prefix)
      String sPrintFileName; // used in output string
      String sShortName; // name

      FileVersion(String sShortName)
         {
         this.sShortName = sShortName;
         this.sPrintFileName = FU.forceStringLength(sShortName, 24);
         this.sFileName = d.getBadgeDirectory() + sShortName;
         }

      void print() throws IOException
         {
         log(getVersionInfo());
         }

      String getVersionInfo() throws IOException
         {
         MFMgr.MemoryFile mf = mfm.getFile(sFileName);
         if (mf == null)
            {
            return sPrintFileName + "** Not found **";
            }

         byte[] byVTStringHeader = new String(cVTStringHeader).getBytes();

         byte[] byData = mf.getData();
         ByteArrayStreamLE bas = new ByteArrayStreamLE(byData);

         // scan the buffer for a valid version table header
         while (true)
            {
            // Each pass finds the next header occurrence. When a check below fails, scanning
            // resumes from the current offset, just after the ints already read.
            if (!bas.findByteArray(byVTStringHeader) ||
                 bas.bytesLeft() <= cVTSize) return sPrintFileName + "No version data";
            if (bas.readInt() != iMagicVT) continue;
            if (bas.readInt() != iVTVersion) continue;
            if (bas.readInt() != cVTSize) continue;
            // got the header
            break;
            }

         // After the three check ints the layout is a 20-byte name, then major, minor, ptCheckIn
         // and the build number, each a 4-byte little-endian int.
         bas.readString(cNameSize); // name

         bas.readInt(); // major
         bas.readInt(); // minor
         bas.readInt(); // ptCheckIn
         int iBuildNumber = bas.readInt();

         String sBuildVersion = "" + iBuildNumber;
         // The size shown is the length of the whole in-memory file, not of the table.
         String sFileSize = forceNumberLength(byData.length, 8);

         return sPrintFileName + FU.forceStringLength(sBuildVersion, 5) + sFileSize;
         }

       /**
        * Right-aligns with leading spaces: 1234 with nChars 8 gives "    1234". Values already at
        * least nChars long are returned unchanged.
        */
       String forceNumberLength(int i, int nChars)
            {
            String s = "" + i;
            int n = s.length();

            StringBuffer sb = new StringBuffer(nChars);
            if (n < nChars)
               {
               nChars -= n;
               for (int j = 0; j < nChars; j++) sb.append(' ');
               sb.append(s);
               return new String(sb);
               }
            return s;
            }
      }

   /**
    * Sequential little-endian reader over a byte array; every read advances iOffset and asserts
    * that it stays within the array.
    */
   class ByteArrayStreamLE 
      {
      int iOffset;
      byte[] byData;
    
      ByteArrayStreamLE(byte[] byData) 
         { 
         this.byData = byData; 
         iOffset = 0;
         }

      /**
       * Bytes 01 02 03 04, read in that order, give 0x04030201.
       */
      int readInt() 
         {
         int iByte0 = byteToInt(readByte());
         int iByte1 = byteToInt(readByte());
         int iByte2 = byteToInt(readByte());
         int iByte3 = byteToInt(readByte());

       return
        (iByte3 & 0xff) << 24 |
        (iByte2 & 0xff) << 16 |
        (iByte1 & 0xff) << 8 |
        (iByte0 & 0xff);
         }

      /**
       * Always consumes nBytes, but the result stops at the first NUL, so "ab\0..." yields "ab";
       * with no NUL all nBytes are kept. Decodes with the platform default charset.
       */
      String readString(int nBytes)
         {
         int nBytesUsable;
         byte[] byData = readBytes(nBytes);
         for (nBytesUsable = 0; nBytesUsable < nBytes; nBytesUsable++)
            if (byData[nBytesUsable] == 0) break;

         byte[] byDataOk = new byte[nBytesUsable];
         System.arraycopy(byData, 0, byDataOk, 0, nBytesUsable);
         return new String(byDataOk);
         }
    
      byte readByte() 
         { 
         Debug.assertx(iOffset < byData.length);
         return byData[iOffset++]; 
         }

      byte[] readBytes(int nBytes)
         {
         byte[] byData = new byte[nBytes];
         for (int i = 0; i < nBytes; i++) byData[i] = readByte();
         return byData;
         }

      /**
       * On a first-byte match, the offset just past that byte is saved, and a mismatch rewinds to
       * it so an overlapping occurrence is not missed. On success the offset sits just after the
       * pattern; otherwise the stream ends fully consumed.
       */
      boolean findByteArray(byte[] byFindMe) 
         {
         while (bytesLeft() > 0) 
            {
	         if (readByte() == byFindMe[0]) 
               {
	            boolean bFound = true;
	            int iOffsetNow = getOffset();
	            for (int i = 1; i < byFindMe.length && bFound; i++) 
                  {
	              if (readByte() != byFindMe[i]) 
                    {
		            bFound = false;
		            break;
		            } 
	               }
	            if (bFound) return true;
	            setOffset(iOffsetNow);
	            }
	         }
	      return false;
         }
      /**
       * Maps a signed byte to 0..255; for example, -1 becomes 255.
       */
      int byteToInt(byte by) 
         {
          return (by < 0) ? 256 + by : by;
         }
      int bytesLeft() 
         {
         return byData.length - iOffset;
         }
      int getOffset() 
         {
         return iOffset;
         }
      void setOffset(int iOffset) 
         {
         this.iOffset = iOffset;
         }
      }
   }
