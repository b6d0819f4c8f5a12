/*
 * Holds one named badge setting value for a device type and reads or writes it in two serialized
 * forms. The binary form is int, UTF, UTF in a fixed order. The keyed form uses defaults of -1 and
 * "" for missing fields. A device type of -1 marks a setting for all badge types.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BadgeSetting {

    public int iDeviceType;
    public String sName;
    public String sValue;

    public BadgeSetting(int iDeviceType, String sName, String sValue) {
        this.iDeviceType = iDeviceType;
        this.sName = sName;
        this.sValue = sValue;
    }

    /**
     * The read order must mirror write: device type, name, value.
     */
    public static BadgeSetting read(DataInputStream s) throws IOException
    {
        int iDeviceType = s.readInt();
        String sName = s.readUTF();
        String sValue = s.readUTF();

        return new BadgeSetting(iDeviceType, sName, sValue);
    }

    public void write(DataOutputStream s) throws IOException
    {
        s.writeInt(iDeviceType);
        s.writeUTF(sName);
        s.writeUTF(sValue);
    }

    /**
     * Missing keys yield device type -1, which BadgeSettingSet treats as applying to every device
     * type.
     */
    public static BadgeSetting read(VSDataInputStream s) throws DLException
    {
        int iDeviceType = s.read("Device Type", -1);
        String sName = s.read("Name", "");
        String sValue = s.read("Value", "");

        return new BadgeSetting(iDeviceType, sName, sValue);
    }

    public void write(VSDataOutputStream s)
    {
        s.write("Device Type", iDeviceType);
        s.write("Name", sName);
        s.write("Value", sValue);
    }

}
