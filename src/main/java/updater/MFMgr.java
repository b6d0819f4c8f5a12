/*
 * Holds file contents in memory, keyed by normalized path name, so later update steps can read
 * files by name without going back to disk. Files are added either from disk or from given bytes.
 * Adding a name that normalizes the same as an existing one replaces the earlier entry. MemoryFile
 * serves the stored bytes whole, in chunks, or as lines.
 */
package updater;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;

import server.Debug;

public class MFMgr
   {
   Hashtable htMF;

   DeviceMgr dm;

   public MFMgr(DeviceMgr dm)
      {
      this.dm = dm;
      this.htMF = new Hashtable();
      }

   public void clearMemMgrFiles()
      {
      htMF.clear();
      }

   public void addFile(String sFileName) throws IOException
      {
      addFile(sFileName, FU.readFile(sFileName));
      }

   void addFile(String sFileName, byte[] byData) throws IOException
      {
      MemoryFile mf = new MemoryFile(sFileName);

      mf.putData(byData);

      // Lookups normalize the name the same way, so two spellings that normalize alike share one
      // entry.
      htMF.put(FU.normalizePathName(sFileName), mf);
      }

   MemoryFile getFile(String sFileName) 
      {
      MemoryFile mf = (MemoryFile)htMF.get(FU.normalizePathName(sFileName));
      return mf;
      }

   MemoryFile get(String sFileName) 
      {
      return getFile(sFileName);
      }

   class MemoryFile
      {
      String sFileName;
      int nBytes;
      byte[] byData;
   
      MemoryFile(String sFileName) 
         {
         this.sFileName = FU.normalizePathName(sFileName);
         }

      void putData(byte[] byData)
         {   
         this.nBytes = byData.length;
         this.byData = new byte[nBytes];
         // putData keeps its own copy, so later changes to the caller's array do not affect the
         // stored data.
         System.arraycopy(byData, 0, this.byData, 0, nBytes);
         }
   
      /**
       * An offset equal to the size yields an empty array. With 10 bytes, an offset of 8 and a
       * request of 5, two bytes are returned.
       */
      public byte[] getChunk(int iOffset, int nBytesRequested)
         {
         Debug.assertx(iOffset <= nBytes);
         
         if (iOffset >= nBytes)
            return new byte[0];
         
         int nBytesInChunk; 
         
         if (iOffset + nBytesRequested > nBytes)
            {
            nBytesInChunk = nBytes - iOffset; 
            }
         else
            {
            nBytesInChunk = nBytesRequested;
            }
         
         byte[] byChunk = new byte[nBytesInChunk];
         
         System.arraycopy(byData, iOffset, byChunk, 0, byChunk.length);
         
         return byChunk;
         }
   
      public byte[] getData()
         {
         // Returns the stored array itself, not a copy.
         return byData;
         }
   
      public LineNumberReader getLineNumberReader()
         {
         // Decodes with the platform default charset.
         return new LineNumberReader(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(byData))));
         }
   
   	}
    
   }
