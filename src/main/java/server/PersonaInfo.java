/*
 * Holds one persona's base name, language name, secondary flag and three audio file names, and
 * moves them over a binary stream. read and write use the same fixed field order, so a record
 * produced by write can be read back by read. Changing the order in one without the other
 * misaligns every later field in the stream.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PersonaInfo {
    public String sPersona, // base name, e.g., "Anna"
        sLanguageName, // e.g., "U.S. English"
        sIntroFileName, sEarconFileName, sGenieFileName;
    public boolean bIsSecondary;

    // Create persona info.
    public PersonaInfo(String sPersona, String sLanguageName,
        boolean bIsSecondary, String sIntroFileName,
        String sEarconFileName, String sGenieFileName) {

        this.sPersona = sPersona;
        this.sLanguageName = sLanguageName;
        this.bIsSecondary = bIsSecondary;
        this.sIntroFileName = sIntroFileName;
        this.sEarconFileName = sEarconFileName;
        this.sGenieFileName = sGenieFileName;
    }

    // Return "Anna" (no locale suffix).
    public String makePersonaName() {
        return sPersona;
    }

    // Read persona information.
    public static PersonaInfo read(DataInputStream s) throws IOException {
        // Fields are read in exactly the order write emits them: two UTF strings, a boolean, then
        // three more UTF strings.
        String sPersona = s.readUTF(),
            sLanguageName = s.readUTF();
        boolean bIsSecondary = s.readBoolean();
        String sIntroFileName = s.readUTF();
        String sEarconFileName = s.readUTF();
        String sGenieFileName = s.readUTF();

        return new PersonaInfo(sPersona, sLanguageName, bIsSecondary,
            sIntroFileName, sEarconFileName, sGenieFileName);
    }

    // Write persona information.
    public void write(DataOutputStream s) throws IOException {
        // writeUTF throws an exception on a null string, so every string field must be set before
        // writing.
        s.writeUTF(sPersona);
        s.writeUTF(sLanguageName);
        s.writeBoolean(bIsSecondary);
        s.writeUTF(sIntroFileName);
        s.writeUTF(sEarconFileName);
        s.writeUTF(sGenieFileName);
    }

    // Generate a readable string of a PersonaInfo.
    public String toString() {
        return "Persona: " + sPersona +
            " LanguageName: " + sLanguageName +
            " Secondary: " + bIsSecondary +
            " Intro .WAV File Name: " + sIntroFileName +
            " Earcon .WAV File Name: " + sEarconFileName +
            " Genie .WAV File Name: " + sGenieFileName;
    }
}
