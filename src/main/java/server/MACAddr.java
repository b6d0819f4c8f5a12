/*
 * Holds a six-byte hardware address and converts it between raw bytes, a twelve-digit hex string,
 * a long and a binary stream form. The all-zero address stands for no address: it prints as an
 * empty string, parses back from an empty string and converts to 0. Equality compares the six
 * bytes and hashing uses the hex text, so two instances with the same bytes match in collections.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MACAddr {

    private byte[] by;

    public static final MACAddr maNull = new MACAddr();
    public static final String sVoceraPrefix = "0009EF";
    public static final String sMarvellPrefix = "001641";
    public static final String sValidHexChars = "0123456789ABCDEFabcdef";
    
    
    // make a null address;
    public MACAddr() {
        by = new byte[6];
    }

    public MACAddr(int b0,
                   int b1,
                   int b2,
                   int b3,
                   int b4,
                   int b5)
    {
        by = new byte[6];
        by[0] = (byte) b0;
        by[1] = (byte) b1;
        by[2] = (byte) b2;
        by[3] = (byte) b3;
        by[4] = (byte) b4;
        by[5] = (byte) b5;
    }

    /**
     * The array is kept, not copied, so later changes by the caller show through; equals, write
     * and toHexString read indices 0 to 5, so it needs at least six bytes.
     */
    public MACAddr(byte[] by) {
        this.by = by;
    }

    public boolean isNull() {
        // The null address is all zero bytes, compared byte by byte with maNull.
        return equals(maNull);
    }
    
    public byte[] getBytes() {
        return by;
    }
    
    public void write(DataOutputStream s) throws IOException {
        s.write(getBytes(), 0, 6);
    }

    /**
     * Fills the zeroed array of a fresh instance straight from the next six stream bytes;
     * readFully throws EOFException if fewer remain.
     */
    public static MACAddr read(DataInputStream s) throws IOException {
        MACAddr ma = new MACAddr();
        s.readFully(ma.getBytes(), 0, 6);
        return ma;
    }

    /**
     * Layout is a four-byte count followed by that many six-byte addresses, the same as writeArray
     * produces.
     */
    public static MACAddr[] readArray(DataInputStream s) throws IOException {
        int c = s.readInt();
        MACAddr[] ma = new MACAddr[c];
        for (int i=0; i<c; i++)
            ma[i] = read(s);
        return ma;
    }

    public static void writeArray(DataOutputStream s,
                                  MACAddr[] ma)
    throws IOException
    {
        s.writeInt(ma.length);
        for (int i=0; i<ma.length; i++)
            ma[i].write(s);
    }

    /**
     * Accepts exactly twelve characters, each a hex digit in either case, so separators such as
     * colons are rejected.
     */
    public static boolean isValidHex(String sHex) {
        if (sHex.length() != 12)
            return false;
        for (int i = 0; i < 12; i++) {
            if (sValidHexChars.indexOf(sHex.charAt(i)) == -1)
                return false;
        }
        return true;
    }    

    public String toHexString() {
        if (isNull())
            return "";
        String s = "";
        Debug.assertx(by.length == 6);
        for (int i = 0; i < 6; i++) {
            // byteToInt maps the signed byte to 0..255 so that byte -1 gives "ff" and not a
            // sign-extended value; the loop then pads single digits, e.g. 0x0A gives "a" and
            // becomes "0a".
            String sHex = Integer.toHexString(byteToInt(by[i]));
            while (sHex.length() < 2)
                sHex = "0" + sHex;
            s += sHex;
        }
        return s;
    }

    public static MACAddr fromHexString(String s) {
        // An empty string gives the shared maNull instance, while invalid text gives null, so
        // callers must handle both.
        if (s.equals(""))
            return MACAddr.maNull;
        if (!isValidHex(s))
            return null;            
        byte[] by = new byte[6];
        // Each pair of digits is parsed as base 16 and narrowed, e.g. "EF" gives 239, which
        // intToByte turns into -17.
        for (int i = 0; i < 6; i++) {
            try {
                by[i] = intToByte(Integer.parseInt(s.substring(
                    i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                Debug.fail(e);
            }
        }
        return new MACAddr(by);
    }

    public long toLong() {
        try {
            // Twelve hex digits fit in 48 bits, so parseLong cannot overflow; e.g. "000000000102"
            // gives 258.
            return isNull() ? 0 : Long.parseLong(toHexString(), 16);
        } catch (NumberFormatException e) {
            Debug.fail();
            return 0;
        }
    }

    private static int byteToInt(byte by) {
        // Undoes sign extension, e.g. byte -17 becomes 256 - 17 = 239.
        return (by < 0) ?
            0x100 + (int) by :
            (int) by;
    }

    /**
     * Values up to 0x7F cast directly; larger ones wrap, e.g. 239 - 256 = -17, which has the same
     * bit pattern.
     */
    private static byte intToByte(int i) {
        // argument must be from 0x00 to 0xFF
        return (i <= 0x7f) ? (byte) i : (byte) (i - 0x100);
    }

    public String toString() {
        return toHexString();
    }

    public int hashCode() {
        return toString().hashCode();
    }
    
    public boolean equals(Object o) {
        // Only the first six bytes of each array are compared.
        byte[] by = ((MACAddr)o).by;
        for (int i = 0; i < 6; i++)
            if (this.by[i] != by[i])
                return false;
        return true;
    }
    
}
