/*
 * Holds one inner-circle entry, a member name with a timestamp. It is serialized either as raw UTF
 * plus a long through java.io data streams, or as named fields through VS data streams. Two
 * entries are equal only if both the name and the timestamp match, which
 * InnerCircleMemberSet.contains relies on.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class InnerCircleMember {

    public String sMemberName;
    public long iTimeStamp;

    public InnerCircleMember(String sMemberName, long iTimeStamp) {
        this.sMemberName = sMemberName;
        this.iTimeStamp = iTimeStamp;
    }
    public InnerCircleMember(InnerCircleMember m) {
        this(m.sMemberName, m.iTimeStamp);
    }

    public InnerCircleMember copy() {
        return new InnerCircleMember(this);
    }
    
    /**
     * This overloads rather than overrides Object.equals(Object), so only callers whose argument
     * is statically an InnerCircleMember get this comparison.
     */
    public boolean equals(InnerCircleMember m) {
        return sMemberName.equals(m.sMemberName) && iTimeStamp == m.iTimeStamp;
    }

    public void write(DataOutputStream s) throws IOException {
        s.writeUTF(sMemberName);
        s.writeLong(iTimeStamp);
    }
    public static InnerCircleMember read(DataInputStream s) throws IOException {
        String sMemberName = s.readUTF();
        long iTimeStamp = s.readLong();
        return new InnerCircleMember(sMemberName, iTimeStamp);
    }

    public void write(VSDataOutputStream s) {
        s.write("Member Name", sMemberName);        
        s.write("Time Stamp", iTimeStamp);
    }
    /**
     * Missing fields default to an empty name and a timestamp of 0.
     */
    public static InnerCircleMember read(VSDataInputStream s) throws DLException {
        String sMemberName = s.read("Member Name", "");
        long iTimeStamp = s.read("Time Stamp", 0L);
        return new InnerCircleMember(sMemberName, iTimeStamp);
    }
}
