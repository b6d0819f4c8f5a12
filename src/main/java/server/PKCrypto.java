package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *  Fingerprints and encryption of the secrets the server stores.
 *
 *  A fingerprint is a one-way digest (SHA-256, lower-case hex) that is
 *  stored instead of a password; the empty password has the empty
 *  fingerprint, which stands for "no password".  Clients prove a password
 *  by sending makeFingerPrint(makeFingerPrint(sPassword) + "#" + iTimestamp).
 *
 *  An encrypted string is the hex form of a built-in-key AES-GCM
 *  encryption whose IV is derived from the plain text, so that the same
 *  secret always encrypts to the same string (stored settings are compared
 *  by their encrypted values).  The empty string encrypts to itself.
 *
 *  Bytes encrypted with a password (certificates) use a key derived from
 *  the password with PBKDF2, a random salt and a random IV.  All text forms
 *  are hex, so they never contain '#' or '-'.
 */
public final class PKCrypto {
    // JDBC password of the database user (DbUserName, default "nuance")
    private static final String sDBPassword = "AcmeDb802";

    private static final String sDigestAlgorithm = "SHA-256";
    private static final int cDigestBytes = 32;

    private static final String sCipherAlgorithm = "AES/GCM/NoPadding";
    private static final int cIVBytes = 12;
    private static final int cTagBits = 128;
    private static final int cTagBytes = cTagBits / 8;

    private static final String sKeyAlgorithm = "PBKDF2WithHmacSHA256";
    private static final int cSaltBytes = 16;
    private static final int cIterations = 10000;
    private static final int cKeyBits = 128;

    // built-in keys for stored secrets: AES key and IV-derivation key
    private static final byte[] byStringKey =
        fromHex("6b1f0e7d3a92c4580d2f61ae9b37c8e4");
    private static final byte[] byIVKey =
        fromHex("d4a1737e05c96b2e8f1340ba57e6c29d1f08a36c74b5e9d2");

    private static SecureRandom sr = new SecureRandom();

    private PKCrypto() {
    }

    /**
     *  The JDBC password of the database user.
     */
    public static String getDBPassword() {
        return sDBPassword;
    }

    /**
     *  The fingerprint of a text: "" for "", else the hex SHA-256 digest
     *  of its UTF-8 bytes.
     */
    public static String makeFingerPrint(String s) {
        if (s.equals(""))
            return "";
        return makeFingerPrint(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     *  The hex SHA-256 digest of some bytes (64 characters).
     */
    public static String makeFingerPrint(byte[] by) {
        try {
            return toHex(MessageDigest.getInstance(sDigestAlgorithm).digest(by));
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     *  Checks the form of a fingerprint.  A digest cannot give back its
     *  plain text, so a well-formed fingerprint reports the length of the
     *  digest it carries (0 for the empty fingerprint).
     *
     *  @return   the length, or -1 if the string is not a fingerprint
     */
    public static int getFingerPrintPlainTextLength(String sFingerPrint) {
        if (sFingerPrint == null)
            return -1;
        if (sFingerPrint.equals(""))
            return 0;
        if (sFingerPrint.length() != 2 * cDigestBytes ||
            !sFingerPrint.equals(sFingerPrint.toLowerCase()))
            return -1;
        return fromHex(sFingerPrint) == null ? -1 : cDigestBytes;
    }

    /**
     *  Encrypt a stored secret.  The result is deterministic.
     */
    public static String encryptString(String s) {
        if (s.equals(""))
            return "";
        byte[] byPlain = s.getBytes(StandardCharsets.UTF_8);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(byIVKey, "HmacSHA256"));
            byte[] byIV = new byte[cIVBytes];
            System.arraycopy(mac.doFinal(byPlain), 0, byIV, 0, cIVBytes);
            Cipher c = Cipher.getInstance(sCipherAlgorithm);
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(byStringKey, "AES"),
                   new GCMParameterSpec(cTagBits, byIV));
            return toHex(concat(byIV, c.doFinal(byPlain)));
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     *  Decrypt a string made by encryptString.
     *
     *  @throws IllegalArgumentException if the string is not well formed
     */
    public static String decryptString(String sEncrypted) {
        String s = decrypt(sEncrypted);
        if (s == null)
            throw new IllegalArgumentException("Malformed encrypted string");
        return s;
    }

    /**
     *  @return   the length of the plain text of an encrypted string, or -1
     *            if the string is not well formed
     */
    public static int getPlainTextLength(String sEncrypted) {
        String s = decrypt(sEncrypted);
        return s == null ? -1 : s.length();
    }

    /**
     *  Encrypt bytes with a password: hex of salt, IV and cipher text.
     */
    public static String encryptBytesUsingPassword(String sPassword, byte[] by) {
        byte[] bySalt = new byte[cSaltBytes];
        byte[] byIV = new byte[cIVBytes];
        sr.nextBytes(bySalt);
        sr.nextBytes(byIV);
        try {
            Cipher c = Cipher.getInstance(sCipherAlgorithm);
            c.init(Cipher.ENCRYPT_MODE, makeKey(sPassword, bySalt),
                   new GCMParameterSpec(cTagBits, byIV));
            return toHex(concat(concat(bySalt, byIV), c.doFinal(by)));
        }
        catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     *  Decrypt bytes made by encryptBytesUsingPassword.
     *
     *  @throws IOException if the text is not well formed or the password
     *          is wrong
     */
    public static byte[] decryptBytesUsingPassword(String sPassword, String sCipher)
        throws IOException {
        byte[] by = fromHex(sCipher);
        if (by == null || by.length < cSaltBytes + cIVBytes + cTagBytes)
            throw new IOException("Malformed cipher text");
        byte[] bySalt = new byte[cSaltBytes];
        System.arraycopy(by, 0, bySalt, 0, cSaltBytes);
        try {
            Cipher c = Cipher.getInstance(sCipherAlgorithm);
            c.init(Cipher.DECRYPT_MODE, makeKey(sPassword, bySalt),
                   new GCMParameterSpec(cTagBits, by, cSaltBytes, cIVBytes));
            return c.doFinal(by, cSaltBytes + cIVBytes,
                             by.length - cSaltBytes - cIVBytes);
        }
        catch (GeneralSecurityException e) {
            throw new IOException("Could not decrypt: " + e.getMessage());
        }
    }

    // implementation

    // the plain text of an encrypted string, or null if it is not well formed
    private static String decrypt(String sEncrypted) {
        if (sEncrypted == null)
            return null;
        if (sEncrypted.equals(""))
            return "";
        byte[] by = fromHex(sEncrypted);
        if (by == null || by.length < cIVBytes + cTagBytes)
            return null;
        try {
            Cipher c = Cipher.getInstance(sCipherAlgorithm);
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(byStringKey, "AES"),
                   new GCMParameterSpec(cTagBits, by, 0, cIVBytes));
            byte[] byPlain = c.doFinal(by, cIVBytes, by.length - cIVBytes);
            return new String(byPlain, StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static SecretKeySpec makeKey(String sPassword, byte[] bySalt)
        throws GeneralSecurityException {
        PBEKeySpec ks = new PBEKeySpec(sPassword.toCharArray(), bySalt,
                                       cIterations, cKeyBits);
        byte[] byKey = SecretKeyFactory.getInstance(sKeyAlgorithm)
            .generateSecret(ks).getEncoded();
        return new SecretKeySpec(byKey, "AES");
    }

    private static byte[] concat(byte[] byA, byte[] byB) {
        byte[] by = new byte[byA.length + byB.length];
        System.arraycopy(byA, 0, by, 0, byA.length);
        System.arraycopy(byB, 0, by, byA.length, byB.length);
        return by;
    }

    private static final String sHexDigits = "0123456789abcdef";

    private static String toHex(byte[] by) {
        StringBuffer sb = new StringBuffer(2 * by.length);
        for (int i = 0; i < by.length; i++) {
            sb.append(sHexDigits.charAt((by[i] >> 4) & 0xF));
            sb.append(sHexDigits.charAt(by[i] & 0xF));
        }
        return sb.toString();
    }

    // null if the string is not an even number of hex digits
    private static byte[] fromHex(String s) {
        if (s.length() % 2 != 0)
            return null;
        byte[] by = new byte[s.length() / 2];
        for (int i = 0; i < by.length; i++) {
            int iHigh = sHexDigits.indexOf(Character.toLowerCase(s.charAt(2 * i)));
            int iLow = sHexDigits.indexOf(Character.toLowerCase(s.charAt(2 * i + 1)));
            if (iHigh == -1 || iLow == -1)
                return null;
            by[i] = (byte) ((iHigh << 4) | iLow);
        }
        return by;
    }
}
