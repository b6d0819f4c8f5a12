/*
 * Holds a user name, a phone number, another string and an integer operation code for a
 * third-party call, with binary read and write. read takes three UTF strings and then an int, in
 * the same order that write emits them, so the two must be changed together.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ThirdPartyCallInfo {
    public String sUserName, sPhoneNo, sOther;
    public int iOp;
    
    public ThirdPartyCallInfo(String sUserName, String sPhoneNo, String sOther, int iOp) {
        this.sUserName = sUserName;
        this.sPhoneNo = sPhoneNo;
        this.sOther = sOther;
        this.iOp = iOp;
    }

    //
    // read (ThirdPartyCallInfo)
    //
    public static ThirdPartyCallInfo read(DataInputStream s) throws IOException {
        String  sUserName   = s.readUTF(),
                sPhoneNo    = s.readUTF(),
                sOther      = s.readUTF();
        int iOp = s.readInt();

        return new ThirdPartyCallInfo(sUserName, sPhoneNo, sOther, iOp);
    }

    //
    // write (ThirdPartyCallInfo)
    //
    public void write(DataOutputStream s) throws IOException {
        s.writeUTF(sUserName);
        s.writeUTF(sPhoneNo);
        s.writeUTF(sOther);
        s.writeInt(iOp);
    }
}
