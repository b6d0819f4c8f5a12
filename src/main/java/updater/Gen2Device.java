/*
 * Gen 2 device settings that switch on Gen 2 file-list handling and set its name rules.
 */
package updater;

public class Gen2Device extends Device
   {
   public Gen2Device(DeviceMgr dm)
      {
      super(dm, "Gen 2", "gen2", "B2.", 1);
      }

   boolean isGen2() { return true; }

   /**
    * Leading characters FileList strips from listed names.
    */
   int getFileListPrefixStripCount() { return 5; }

   protected String getMasterHashDevicePrefix()
      {
      return getBadgePropNamePrefix();
      }
   
   // Gen2: unique\<macaddr>.properties
   String getUniquePropertiesFileName(String sMACAddr)
      {
      return "unique\\" + sMACAddr + ".properties";
      }
   }
