/*
 * Gen 3 device that only passes its settings to Device.
 */
package updater;

public class Gen3Device extends Device
   {
   public Gen3Device(DeviceMgr dm)
      {
      super(dm, "Gen 3", "gen3", "B3.", 2);
      }
   }
