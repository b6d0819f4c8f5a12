package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class PKCryptoTest {

    // a stored fingerprint is deterministic, "" stands for no password, and
    // both pass the well-formedness check that rejects anything else
    @Test
    public void fingerPrintsAreStableAndWellFormed()
    {
        String sFingerPrint = PKCrypto.makeFingerPrint("secret");
        assertEquals(sFingerPrint, PKCrypto.makeFingerPrint("secret"));
        assertFalse(sFingerPrint.equals(PKCrypto.makeFingerPrint("secret2")));
        assertEquals("", PKCrypto.makeFingerPrint(""));
        assertTrue(PKCrypto.getFingerPrintPlainTextLength(sFingerPrint) != -1);
        assertTrue(PKCrypto.getFingerPrintPlainTextLength("") != -1);
        assertEquals(-1, PKCrypto.getFingerPrintPlainTextLength("secret"));
        assertEquals(-1, PKCrypto.getFingerPrintPlainTextLength(sFingerPrint.substring(1)));
        assertTrue(PKCrypto.makeFingerPrint(new byte[] { 1, 2, 3 }).length() >= 12);
    }

    // stored secrets decrypt to what was encrypted; the same secret gives the
    // same string (settings are compared encrypted); damage gives -1
    @Test
    public void encryptedStringsRoundTrip()
    {
        String sEncrypted = PKCrypto.encryptString("smtp pässword");
        assertEquals("smtp pässword", PKCrypto.decryptString(sEncrypted));
        assertEquals(sEncrypted, PKCrypto.encryptString("smtp pässword"));
        assertEquals(13, PKCrypto.getPlainTextLength(sEncrypted));
        assertEquals("", PKCrypto.decryptString(PKCrypto.encryptString("")));
        assertEquals(0, PKCrypto.getPlainTextLength(""));

        char c = sEncrypted.charAt(40) == '0' ? '1' : '0';
        String sDamaged = sEncrypted.substring(0, 40) + c + sEncrypted.substring(41);
        assertEquals(-1, PKCrypto.getPlainTextLength(sDamaged));
        assertEquals(-1, PKCrypto.getPlainTextLength("plain text"));
        try {
            PKCrypto.decryptString("plain text");
            fail("malformed string decrypted");
        }
        catch (IllegalArgumentException e) {
        }
    }

    // certificates: text without '#', readable with the password only
    @Test
    public void bytesEncryptedWithPasswordNeedThatPassword() throws IOException
    {
        byte[] by = new byte[] { 0, 1, 2, 3, (byte) 0xFF };
        String sCipher = PKCrypto.encryptBytesUsingPassword("admin", by);
        assertEquals(-1, sCipher.indexOf('#'));
        byte[] byPlain = PKCrypto.decryptBytesUsingPassword("admin", sCipher);
        assertEquals(by.length, byPlain.length);
        for (int i = 0; i < by.length; i++)
            assertEquals(by[i], byPlain[i]);
        try {
            PKCrypto.decryptBytesUsingPassword("other", sCipher);
            fail("decrypted with the wrong password");
        }
        catch (IOException e) {
        }
    }
}
