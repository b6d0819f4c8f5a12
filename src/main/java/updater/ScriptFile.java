/*
 * Loads a badge.properties file from a directory into an ordered list of name/value pairs,
 * decrypting values marked "encrypted:" and dropping names that contain a dot. A 16-bit property
 * version is built by XOR-ing the string hash codes of every kept name and value. Two entries are
 * then appended: PrimaryLocale with the given locale, which also enters the hash, and
 * PropertyVersion, which holds that hash in hex. A missing file still yields those two entries.
 * Callers read the pairs by index or log them with secret values masked.
 */
package updater;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Vector;

import server.Debug;
import server.Log;
import server.PKCrypto;

import util.Util;

class ScriptFile
   {
   /**
    * Only the low 16 bits of the running XOR are kept, because the compound ^= narrows each update
    * to short.
    */
   private short iPropsVersion;

   private static final String sEncrypted = "encrypted:";
   private static final String sBPFileName = "badge.properties";
   
   File f;
   LineNumberReader lnr;
   Vector vCmds;
   String sFullFileName, sPrimaryLocale;
   
   public ScriptFile(String sDir, String sPrimaryLocale)
      {
      this.sFullFileName = sDir + "/" + sBPFileName;
      this.sPrimaryLocale = sPrimaryLocale;
      
      // Called with true, so every dotted name is dropped.
      loadFile(true);
      }

   public void log()
      {
      int nProp = 0;
      for (int i=0; i < vCmds.size(); i++)
         {
         // Split i'th tuple.
         String[] s = (String[])vCmds.elementAt(i);

         // Skip Gen2-style properties.
         String sName = s[0];
         if (sName.startsWith("B2.")) continue;

         // mask passwords/keys in the log
         String sValue = s[1];
         if (sValue.length() > 0)
            {
            // Empty values are logged as they are; any non-empty value of a listed secret name is
            // replaced by asterisks.
            if (isEncryptedProperty(sName)) sValue = "********";
            }

         Log.log(28, null, "Property " + ++nProp + ": " + sName + " " + sValue);
         }
      }

   private boolean isEncryptedProperty(String sName)
      {
      return
         sName.equals("WEPKey1") ||
         sName.equals("WEPKey2") ||
         sName.equals("WEPKey3") ||
         sName.equals("WEPKey4") ||
         sName.equals("Password") ||
         sName.equals("PreSharedKey");
      }

   public int getNumberProperties()
      {
      // The count includes the PrimaryLocale and PropertyVersion entries added after loading.
      return vCmds.size();
      }

   // iNth is zero-based.
   public String[] getNthProperty(int iNth)
      {
      return (String[])vCmds.elementAt(iNth);
      }
   
   public int getPropsVersion()
      {
      return iPropsVersion;
      }
   
   private void loadFile(boolean bSkipDottedNames) 
      {
      vCmds = new Vector();
      f = new File(sFullFileName);

      // create the script file parser
      BPLineTokenizer bplt = new BPLineTokenizer();

      if (f.exists())
         {
         try {
            lnr = new LineNumberReader(new FileReader(f));
   
            String sLine;
            while ((sLine = lnr.readLine()) != null)
               {
               String[] sBP = bplt.tokenizeLine(sLine);

               if (sBP == null) continue;

               // names containing a dot are skipped when
               // bSkipDottedNames is set
               if (bSkipDottedNames && sBP[0].indexOf('.') >= 0) continue;

               if (sBP[1].startsWith(sEncrypted))
                  sBP[1] = PKCrypto.decryptString(sBP[1].substring(sEncrypted.length()));

               updatePropsVersion(sBP[0], sBP[1]);

               vCmds.addElement(sBP);
               }

            lnr.close();
            } catch (Exception e)
               {
               // Any read or decrypt failure goes through error, which adds the current line
               // number once the reader exists.
               error("Fatal -- loadFile " + e.getMessage());
               }
         }
      addSpecialProperties();
      }

   private void updatePropsVersion(String sName, String sValue)
      {
      iPropsVersion ^= sName.hashCode() ^ sValue.hashCode();
      }

   private void addSpecialProperties()
      {
      // always have a PrimaryLocale.
      String[] sTokensPL = new String[2];
      String[] sTokensPV = new String[2];

      sTokensPL[0] = "PrimaryLocale";
      sTokensPL[1] = sPrimaryLocale;
      vCmds.addElement(sTokensPL);
      updatePropsVersion(sTokensPL[0], sTokensPL[1]);

      // 0 and -1 are replaced by 1, so PropertyVersion is never either of them.
      if (iPropsVersion == 0 || iPropsVersion == -1) iPropsVersion = 1;

      sTokensPV[0] = "PropertyVersion";
      // Added after the hash is final, and not hashed itself.
      sTokensPV[1] = Util.toHexFromShort(iPropsVersion);
      vCmds.addElement(sTokensPV);
      }

   private void error(String sMessage) 
      {
      if (lnr == null) 
         {
         Debug.fail(1, "Error: " + sMessage); 
         } 
      else 
         {
         Debug.fail(1, "Error in script file " + sFullFileName + " at Line " + lnr.getLineNumber() + ": " + sMessage); 
         }
      }
   }
