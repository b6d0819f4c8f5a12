/*
 * Carries a license object together with per-category counts and a usage string, and converts it
 * to and from a binary stream. read must consume fields in exactly the order write produces them:
 * the license's own encoding, then eight 4-byte big-endian ints, then a modified UTF-8 string.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LicenseInfo
{
    public VoceraLicense liVocera;
    public int cUsers;
    public int cLogins;
    public int cAnalog;
    public int cDigital;
    public int cIP;
    public int cDictation;
    public int cDevices;
    public int cPhoneAccess;
    public String sAppUses;

    public LicenseInfo(VoceraLicense liVocera, int cUsers, int cLogins, int cAnalog, int cDigital,
                       int cIP, int cDictation, int cDevices, int cPhoneAccess, String sAppUses)
    {
        this.liVocera = liVocera;
        this.cUsers = cUsers;
        this.cLogins = cLogins;
        this.cAnalog = cAnalog;
        this.cDigital = cDigital;
        this.cIP = cIP;
        this.cDictation = cDictation;
        this.cDevices = cDevices;
        this.cPhoneAccess = cPhoneAccess;
        this.sAppUses = sAppUses;
    }

    public static LicenseInfo read(DataInputStream s)
        throws IOException
    {
        VoceraLicense liVocera = VoceraLicense.read(s);
        int cUsers = s.readInt();
        int cLogins = s.readInt();
        int cAnalog = s.readInt();
        int cDigital = s.readInt();
        int cIP = s.readInt();
        int cDictation = s.readInt();
        int cDevices = s.readInt();
        int cPhoneAccess = s.readInt();
        // readUTF expects a 2-byte length prefix followed by the encoded bytes, as writeUTF
        // produces.
        String sAppUses = s.readUTF();
        return new LicenseInfo(liVocera, cUsers, cLogins, cAnalog, cDigital, cIP, cDictation, cDevices, cPhoneAccess, sAppUses);
    }

    public void write(DataOutputStream s)
        throws IOException
    {
        liVocera.write(s);

        s.writeInt(cUsers);
        s.writeInt(cLogins);
        s.writeInt(cAnalog);
        s.writeInt(cDigital);
        s.writeInt(cIP);
        s.writeInt(cDictation);
        s.writeInt(cDevices);
        s.writeInt(cPhoneAccess);
        // writeUTF throws a NullPointerException on a null sAppUses and a UTFDataFormatException
        // when its encoding exceeds 65535 bytes.
        s.writeUTF(sAppUses);
    }
}
