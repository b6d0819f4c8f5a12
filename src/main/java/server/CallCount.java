/*
 * Holds one count of calls from a caller department to a called department, and reads or writes it
 * as two UTF strings followed by an int.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CallCount {
    public String sDeptCaller;
    public String sDeptCalled;
    public int c;
    
    public CallCount(String sDeptCaller, String sDeptCalled, int c) {
        this.sDeptCaller = sDeptCaller;
        this.sDeptCalled = sDeptCalled;
        this.c = c;
    }

    /**
     * Reads fields in the same order write emits them; a truncated stream raises an IOException.
     */
    public static CallCount read(DataInputStream s) throws IOException {
        String sDeptCaller = s.readUTF();
        String sDeptCalled = s.readUTF();
        int c = s.readInt();
        return new CallCount(sDeptCaller, sDeptCalled, c);
    }
    
    public void write(DataOutputStream s) throws IOException {
        s.writeUTF(sDeptCaller);
        s.writeUTF(sDeptCalled);
        s.writeInt(c);
    }
    
}
