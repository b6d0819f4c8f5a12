/*
 * Builds a device's update file list: each file to ship gets a line with its name, byte count and
 * 16-bit hex hash in the list file, and its contents are loaded into the device's MFMgr so later
 * steps can read them from memory. buildFileList runs the sources in a fixed order: config file,
 * Linux tree, badge and metadata tree, profiles, custom prompts, certificates, then the getBPDName
 * file. It then closes the list and registers the list file itself. Directory trees are walked
 * with an explicit stack rather than recursion, and for Gen 2 devices the full names are also kept
 * in order for getFileName.
 */
package updater;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import server.Debug;

public class FileList
   {
   /**
    * Count of names stored in sFileNames; it only advances for Gen 2 devices.
    */
   int nFileName;
   int nDirStack;
   String sMetaDataDir;
   String sBadgeDir;
   /**
    * Pending directories for getFiles. Entries are full paths, and subdirectories end with a
    * delimiter because entry names are appended to them directly.
    */
   String[] sDirStack;
   String[] sFileNames;
   PrintWriter pw;
   Device d;
   MFMgr mfMgr;

   public FileList(Device d)
      {
      this.d = d;
      this.mfMgr = d.getMFMgr();
      // Both prefixes are lower-cased so isIncludedFileOrDir can match them with startsWith
      // against a lower-cased path.
      sMetaDataDir = FU.stripDirectoryDelimiter(d.getMetadataDirectory()).toLowerCase();
      sBadgeDir = FU.stripDirectoryDelimiter(d.getBadgeDirectory()).toLowerCase();
      sDirStack = new String[200];
      // Only Gen 2 devices get a name array; writeFileListData and getFileName touch it only when
      // isGen2 is true.
      if (d.isGen2()) sFileNames = new String[2000];
      }

   public void buildFileList() throws IOException
      {
      openFileListFile();
      addConfigFile();
      addLinuxFiles();
      addOtherFiles();
      addProfilesTxt();
      addCustomPrompts();
      addCertificates();
      addBPSFile();
      closeFileListFile();
      // Registered after the close so that its hash and in-memory copy see the finished list
      // contents.
      fileToFileListAndMFMgr(d.getFileListName());
      }

   // getFileName(int) can only handle gen 2 devices.
   public String getFileName(int i)
      {
      Debug.assertx(d.isGen2()); // precondition test
      // The index follows the order entries were written, so 0 is the config file, which
      // buildFileList adds first.
      return sFileNames[i];
      }

   public short calculateMasterHash() throws IOException
      {
      // Hashes the list file on disk, so the result reflects the last buildFileList run.
      return getHashOfFile(FU.newFile(d.getFileListName()));
      }
      
   private void pushDirName(String sName)
      {
      sDirStack[nDirStack++] = sName;
      }

   private String popDirName()
      {
      return sDirStack[--nDirStack];
      }

   private void addLinuxFiles() throws IOException
      {
      getFiles(d.getLinuxDirectory(), true);
      }

   private void addOtherFiles() throws IOException
      {
      getFiles(d.getBadgeDirectory(), false);
      }

   private void addProfilesTxt() throws IOException
      {
      if (!d.isExistProfilesTxt()) return;

      fileProxyToFileListAndMFMgr(d.getPTDName(), d.getProfilesTxtName());
      }

   private void addBPSFile() throws IOException
      {
      fileToFileListAndMFMgr(d.getBPDName());
      }

   private void addCustomPrompts() throws IOException
      {
      processProxyDirectory(d.getCustomPomptDirectory());
      }

   private void addCertificates() throws IOException
      {
      processProxyDirectory(d.getCustomCertDirectory(), "certificates", 1);
      }

   private void getFiles(String sStartDirectory, boolean bLinuxFiles) throws IOException
      {
      // Depth-first walk: the most recently pushed subdirectory is popped first, until the stack
      // is empty.
      pushDirName(sStartDirectory);
      while (nDirStack > 0) processDirectory(popDirName(), bLinuxFiles);
      }

   private void processDirectory(String sDir, boolean bLinuxFiles) throws IOException
      {
      File f;
      String sInDir[];
      String sFile;
      File fDir = FU.newFile(sDir);

      sInDir = fDir.list();
      // A missing, unreadable or empty directory contributes nothing.
      if (sInDir == null || sInDir.length == 0) return;

      // when not collecting linux files, skip the linux directory.
      if (!bLinuxFiles && sDir.equals(d.getLinuxDirectory())) return;

      for (int i = 0; i < sInDir.length; i++)
         {
         // sDir is expected to end with a delimiter; subdirectories pushed below get one from
         // forceDirectoryDelimiter.
         sFile = sDir + sInDir[i];
         f = FU.newFile(sFile);

         // Linux trees take every entry. In other trees each entry, subdirectories included, must
         // pass isIncludedFileOrDir.
         if (bLinuxFiles || isIncludedFileOrDir(sFile))
            {
            if (f.isDirectory())
               {
               pushDirName(FU.forceDirectoryDelimiter(sFile));
               }
            else
               {
               fileToFileListAndMFMgr(sFile);
               }
            }
         }
      }

   private void processProxyDirectory(String sDir) throws IOException
      {
      processProxyDirectory(sDir, null, 0);
      }

   /**
    * Lists each file under a proxy name in the resource directory, while the bytes come from the
    * real file. With subDir "certificates" and iRecurse 1, a file X becomes res+"certificates\X",
    * and a subdirectory Y is entered once to give res+"certificates\Y\Z"; directories inside Y are
    * skipped because iRecurse is then 0. With no subDir, as for custom prompts, subdirectories are
    * skipped entirely.
    */
   private void processProxyDirectory(String sDir, String subDir, int iRecurse) throws IOException
      {
      String sInDir[];
      String sFile;
      String sProxy;
      File fDir = FU.newFile(sDir);

      sInDir = fDir.list();
      if (sInDir == null || sInDir.length == 0) return;
  
      for (int i = 0; i < sInDir.length; i++)
         {
         sFile = sDir + sInDir[i];

         if (subDir != null)
            {
            sProxy = d.getResDirectory() + subDir + "\\" + sInDir[i]; 
            }
         else
            {
            sProxy = d.getResDirectory() + sInDir[i];
            }

         if (subDir != null && FU.newFile(sFile).isDirectory())
            {
            if (iRecurse > 0)
               {
               processProxyDirectory(sFile + "\\", subDir + "\\" + sInDir[i], iRecurse - 1);
               }
            }
         else
            {
            if (!FU.newFile(sFile).isDirectory())
               fileProxyToFileListAndMFMgr(sProxy, sFile);
            }
         }
      }
      

   private boolean isIncludedFileOrDir(String sFile)
      {
      sFile = sFile.toLowerCase();

      // Exclude Windows thumbs.db files.
      if (sFile.toLowerCase().endsWith("thumbs.db")) return false;

      // If it's not a file in the metadata directory, or the badge
      // directory, return false.
      if (!sFile.startsWith(sMetaDataDir) && !sFile.startsWith(sBadgeDir))
         return false;

      // Exclude the badge.properties and badge.properties.server files
      // from the file list.
      if (sFile.endsWith("badge.properties") || sFile.endsWith("badge.properties.server")) return false;

      return true;
      }
      
   private void fileToFileListAndMFMgr(String sFile) throws IOException
      {
      File f = FU.newFile(sFile);
      
      // The file is read twice: once here for the hash and once more by MFMgr.addFile for the
      // in-memory copy.
      writeFileListData(sFile, (int)f.length(), getHashOfFile(f));

      addFileToMFMgr(sFile);
      }

   private void fileProxyToFileListAndMFMgr(String sFile, String sFileProxy) throws IOException
      {
      File f = FU.newFile(sFileProxy);
      
      // Size and hash come from the real file (the second argument), but the list entry and the
      // MFMgr key use the proxy name passed first.
      writeFileListData(sFile, (int)f.length(), getHashOfFile(f));

      addFileToMFMgr(sFile, FU.readFile(sFileProxy));
      }

   private void writeFileListData(String sFile, int nBytes, short iHash)
      {
      String sFileListFile = sFile;

      // For gen2 devices, strip the device prefix off the front
      // of the file name written to the update file list.
      if (d.isGen2())
         {
         // Drops a fixed number of leading characters. Gen2Device sets 5, so a name like
         // "abcd\bin\x.out" is written as "bin\x.out".
         sFileListFile = sFile.substring(d.getFileListPrefixStripCount());

         // Update the file name list while we're at it.
         sFileNames[nFileName] = sFile;
         nFileName++;
         }

      // Each line holds the name, the decimal byte count and the hex hash, separated by single
      // spaces.
      writeFileListLine(sFileListFile + " " + nBytes + " " + FU.toHexFromShort(iHash));
      }

   private void addFileToMFMgr(String sName) throws IOException
      {
      mfMgr.addFile(sName);
      }

   private void addFileToMFMgr(String sName, byte[] by) throws IOException
      {
      mfMgr.addFile(sName, by);
      }

   private void addConfigFile() throws IOException
      {
      ConfigFile.create(d);
      fileToFileListAndMFMgr(d.getConfigFileName());
      }

   /**
    * Multiplicative hash over every byte taken as unsigned, with int overflow wrapping, then
    * folded to 16 bits by XOR-ing the halves. For bytes 01 02: 0*65599+1 = 1, then 1*65599+2 =
    * 65601 = 0x10041; high 0x0001 XOR low 0x0041 gives 0x0040.
    */
   private short getHashOfFile(File f) throws IOException
      {
      // Get a file's hash value.  Defines its version.
      final int PRIME = 65599;
      int iHash = 0;
      int nBytesRead;
      byte[] byData = new byte[4096];
      FileInputStream fis = new FileInputStream(f);

      do {
         // A -1 at end of file adds nothing because the inner loop then does not run.
         nBytesRead = fis.read(byData);
         for (int i=0; i < nBytesRead; i++)
            iHash = iHash * PRIME + byteToInt(byData[i]);
      } while (nBytesRead >= byData.length);

      fis.close();

      short iHi = (short)(iHash >> 16 & 0xffff);
      short iLo = (short)(iHash & 0xffff);

      return (short)(iHi ^ iLo); // XOR hi and lo
      }

   private int byteToInt(byte by)
      {
      // Java automatically (but not obviously!) sign extends
      // negative value bytes when converting to ints.  This
      // removes the sign extension.
      return by < 0 ? 256 + by : by;
      }

   private void openFileListFile() throws IOException
      {
      // With autoFlush false, lines reach disk only when closeFileListFile flushes and closes the
      // writer.
      pw = new PrintWriter(new BufferedWriter(FU.newFileWriter(d.getFileListName())), false);
      }
   
   private void closeFileListFile()
      {
      pw.close();
      }

   private void writeFileListLine(String s)
      {
      pw.println(s);
      }

   private void log(String s)
      {
      d.log(s);
      }
   }
