package server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MuLawTest {

    // G.711 mu-law code words of known 16-bit linear samples, both ways
    @Test
    public void encodesAndDecodesKnownSamples()
    {
        int iSamples[] = new int[] { 0, 100, -100, 1000, -1000, 32767, -32768 };
        int iCodes[] = new int[] { 0xFF, 0xF2, 0x72, 0xCE, 0x4E, 0x80, 0x00 };
        int iDecoded[] = new int[] { 0, 104, -104, 988, -988, 32124, -32124 };
        for (int i = 0; i < iSamples.length; i++) {
            assertEquals("encode " + iSamples[i], (byte)iCodes[i], MuLaw.encodeSample(iSamples[i]));
            assertEquals("decode " + iCodes[i], iDecoded[i], MuLaw.decodeSample(iCodes[i]));
        }
    }
}
