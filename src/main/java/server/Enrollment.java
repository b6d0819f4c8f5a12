/*
 * Value object for one enrollment (user name, name, phrase ID) with two serial forms: a binary
 * client-server form of three UTF strings, and a keyed file form that leaves out the user name.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Enrollment {
    // Instance Data
    public String sUserName;
    public String sName;    
    public String sPhraseID;

    public Enrollment(String sUserName, String sName, String sPhraseID) {
        this.sUserName = sUserName;
        this.sName = sName;
        this.sPhraseID = sPhraseID;
    }

    public Enrollment(Enrollment e) {
        this(e.sUserName, e.sName, e.sPhraseID); 
    }

    /**
     * Takes an Enrollment, not an Object, so it overloads Object.equals rather than overriding it,
     * and collections that call equals(Object) do not use it.
     */
    public boolean equals(Enrollment e) {
        return sPhraseID.equals(e.sPhraseID) &&
            sUserName.equals(e.sUserName) &&
            sName.equals(e.sName); 
    }

    //// Client-Server Serialization //////////////////////////////////////////

    public void write(DataOutputStream s) throws IOException  {
        // Field order must match read(DataInputStream).
        s.writeUTF(sUserName);
        s.writeUTF(sName);
        s.writeUTF(sPhraseID);
    }

    public static Enrollment read(DataInputStream s) throws IOException  {
        String sUserName = s.readUTF();
        String sName = s.readUTF();
        String sPhraseID = s.readUTF();

        return new Enrollment(sUserName, sName, sPhraseID);
    }

    //// File Serialization ///////////////////////////////////////////////////

    // Note: the user name is not written to files; on read it is
    // supplied by the caller as a parameter.

    public void write(VSDataOutputStream s) {
	s.write("Name", sName);
	s.write("Phrase ID", sPhraseID);
    }

    public static Enrollment read(VSDataInputStream s, String sUserName)
            throws DLException {

	// A missing entry falls back to the given default instead of failing.
	String sName = s.read("Name", "");
	String sPhraseID = s.read("Phrase ID", "");

        return new Enrollment(sUserName, sName, sPhraseID);
    }
}
