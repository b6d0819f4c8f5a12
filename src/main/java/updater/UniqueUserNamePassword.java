/*
 * Reads an optional CSV of MAC address, user name and password, whose file name comes from the
 * program arguments. For each valid line it adds an in-memory properties file for that MAC to the
 * device's MFMgr. Comment and blank lines are skipped. Malformed lines are counted and logged, and
 * only after the whole file is processed does it fail with a RuntimeException if any were found.
 */
package updater;

import java.io.IOException;
import java.io.LineNumberReader;

public class UniqueUserNamePassword
   {
   Device d;
   MFMgr mfm;
   
   int nParseErrors;
   int nLineNumber;
   
   
   public UniqueUserNamePassword(Device d)
      {
      this.d = d;
      this.mfm = d.getMFMgr();
      }

   public void loadData() throws IOException
      {
      String sUUNPFileName;
      
	   if ((sUUNPFileName = Arguments.get().getUUNPFileName()) == null)
		   return;
	   
	   LineNumberReader lnr = new LineNumberReader(FU.newFileReader(sUUNPFileName));
	   
	   while (true)
	      {
	      String sLine;
	      
	      if ((sLine = lnr.readLine()) == null)
	         break;

	      // Skip comments and blank lines.
	      nLineNumber++;
	      // nLineNumber was advanced before this point, so comment and blank lines still count and
	      // logged numbers match the file.
	      sLine = sLine.trim();
	      if (sLine.startsWith("#")) continue;
	      if (sLine.length() == 0) continue;

	      // process a noncomment line
	      processLine(sLine);
	      }
	   
	   lnr.close();
	   
	   if (nParseErrors > 0)
	      {
	      throw new RuntimeException("" + nParseErrors + " parsing " + sUUNPFileName);
	      }
      }

   private void processLine(String sLine) throws IOException
      {
      // split drops trailing empty fields, so "mac,user," gives two tokens and counts as an error.
      String[] sTokens = sLine.split(",");
      
      if (sTokens.length != 3)
         {
         nParseErrors++;
         d.log("Line " + nLineNumber + "  is not in proper csv format");
         return;
         }
      
      writeToMFMgr(sTokens[0].trim(), sTokens[1].trim(), sTokens[2].trim());
      }
   
   private void writeToMFMgr(String sMACAddr, String sUserName, String sPassword) throws IOException
      {
      String sUUNPData =
            d.getBadgePropNamePrefix() + "UniqueUserName " + sUserName + "\n" +
            d.getBadgePropNamePrefix() + "UniquePassword " + sPassword;
      // The MAC is lower-cased so its file name is the same whatever case the CSV uses.
      sMACAddr = sMACAddr.toLowerCase();
      mfm.addFile(d.getUniquePropertiesFileName(sMACAddr), sUUNPData.getBytes());
      }
	}
