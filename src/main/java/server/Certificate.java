package server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 *  An administrative certificate.
 */
public class Certificate {
    private String sAdminLogin, sAdminPassword;  // admin login and password
    private StringSet ssPasswords;               // set of online passwords
    private boolean bUserIDPassword;             // allow security ID as password

    /**
     *  Create a Certificate.
     *
     *  @param  sAdminLogin   -  administrative login
     *  @param  sAdminPassword-  administrative password
     *  @param  ssPasswords   -  set of online passwords
     *  @param  bUserIDPassword - allow security ID as password
     */
    public Certificate(String sAdminLogin, String sAdminPassword,
                       StringSet ssPasswords, boolean bUserIDPassword) {
        this.sAdminLogin = sAdminLogin;
        this.sAdminPassword = sAdminPassword;
        this.ssPasswords = ssPasswords;
        this.bUserIDPassword = bUserIDPassword;
    }

    /**
     *  Create a Certificate.
     *
     *  @param  sAdminLogin   -  administrative login
     *  @param  sAdminPassword-  administrative password
     *  @param  saPasswords   -  array of online passwords
     *  @param  bUserIDPassword - allow security ID as password
     */
    public Certificate(String sAdminLogin, String sAdminPassword,
                       String[] saPasswords, boolean bUserIDPassword) {
        // A null array becomes an empty set, so write() always has a set to serialize.
        this(sAdminLogin, sAdminPassword,
             (saPasswords == null) ? new StringSet() : new StringSet(saPasswords),
             bUserIDPassword);
    }

    public String getAdminLogin() {
        return sAdminLogin;
    }

    public String getAdminPassword() {
        return sAdminPassword;
    }

    /**
     * Returns the stored set itself, so changes made by the caller change this certificate.
     */
    public StringSet getPasswords() {
        return ssPasswords;
    }

    public boolean isUserIDPassword() {
        return bUserIDPassword;
    }

    /**
     *  Convert a Certificate to a String: the admin login, "#", and the
     *  certificate encrypted with the admin password.
     *
     *  @return   -   the encoded cert
     */
    public String toString() {
        try {
            // 100 is only the starting buffer size; it grows as needed.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(100);
            DataOutputStream dos = new DataOutputStream(bos);
            write(dos);
            return (sAdminLogin + "#" +
                    PKCrypto.encryptBytesUsingPassword(sAdminPassword, bos.toByteArray()));
        }
        catch (IOException e) {
            // A null result here makes toFile() return false without creating the file.
            return null;
        }
    }

    /**
     *  Convert a string to a Certificate.
     *
     *  @param  sCertificate  -  the cert
     *  @param  sAdminPassword -  the password
     *
     *  @return               -  the decoded cert
     */
    public static Certificate fromString(String sCertificate,
                                         String sAdminPassword) {
        // Splits at the last "#", so a "#" inside the login stays on the login side. This relies
        // on the encrypted part containing no "#".
        int iSharp = sCertificate.lastIndexOf("#");
        if (iSharp == -1)
            return null;
        String sCipher = sCertificate.substring(iSharp + 1);
        try {
            // The login before "#" is not compared with the decoded login. Only the text after "#"
            // is decrypted, with the supplied password.
            byte[] by = PKCrypto.decryptBytesUsingPassword(sAdminPassword, sCipher);
            ByteArrayInputStream bis = new ByteArrayInputStream(by);
            DataInputStream dis = new DataInputStream(bis);
            return read(dis);
        }
        catch (IOException e) {
            return null;
        }
    }

    public static String getAdminLoginFromString(String sCertificate) {
        int iSharp = sCertificate.lastIndexOf("#");
        if (iSharp == -1)
            return null;
        // Everything before the last "#", which may be empty.
        return sCertificate.substring(0, iSharp);
    }

    public static String getAdminLoginFromFile(String sFileName) {
        String sCertificate = readFile(sFileName);
        if (sCertificate == null)
            return null;
        return getAdminLoginFromString(sCertificate);
    }

    /**
     *  Write the encrypted certificate to a file.
     *
     *  @param  sFileName     -  file to write certificate to
     *
     *  @return               -  true iff certificate was successfully written
     */
    public boolean toFile(String sFileName) {
        BufferedWriter br = null;
        String sCipher = toString();
        if (sCipher == null)
            return false;
        try {
            // false means the file is overwritten rather than appended to.
            br = new BufferedWriter(new FileWriter(sFileName, false));
            br.write(sCipher);
            // Closing inside the try flushes the buffer, so a write error is still caught and
            // reported as false.
            br.close();
            return true;
        }
        catch (IOException e) {
        }
        // Reached only after an exception, to release the writer if it was opened.
        try {
            if (br != null)
                br.close();
        }
        catch (IOException eClose) {
        }
        return false;
    }

    /**
     *  Create a Certificate from a file written by toFile.
     *
     *  @param sFileName       -  the file to read the certificate from
     *  @param sPassword       -  to decrypt certificate
     *
     *  @return             -  the cert/null if unable to read
     */
    public static Certificate fromFile(String sFileName, String sPassword) {
        String sCertificate = readFile(sFileName);
        if (sCertificate == null)
            return null;
        else
            return fromString(sCertificate, sPassword);
    }

    public static String readFile(String sFileName) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(new File(sFileName)));
            // Only the first line is read, which is what toFile() writes. An empty file gives
            // null.
            String sCertificate = br.readLine();
            br.close();
            return sCertificate;
        }
        catch (IOException e) {
        }
        try {
            if (br != null)
                br.close();
        }
        catch (IOException eClose) {
        }
        return null;
    }

    /**
     *  Write a Certificate to a DataOutputStream.
     *
     *  @param  s          -   the stream
     */
    public void write(DataOutputStream s) throws IOException {
        // The field order must match read(). writeUTF throws on a null string or on one over 65535
        // encoded bytes.
        s.writeUTF(sAdminLogin);
        // The admin password is stored inside the payload, which is then encrypted with that same
        // password.
        s.writeUTF(sAdminPassword);
        ssPasswords.write(s);
        s.writeBoolean(bUserIDPassword);
    }

    /**
     *  Read a Certificate from a DataInputStream.
     *
     *  @param  s          -   the stream
     *  @return            -   the certificate
     */
    public static Certificate read(DataInputStream s) throws IOException {
        // Reads the fields in the same order write() wrote them.
        String sAdminLogin = s.readUTF();
        String sAdminPassword = s.readUTF();
        StringSet ssPasswords = StringSet.read(s);
        boolean bUserIDPassword = s.readBoolean();
        return new Certificate(sAdminLogin, sAdminPassword, ssPasswords,
                               bUserIDPassword);
    }
}
