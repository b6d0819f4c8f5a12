/*
 * Converts between 16-bit linear audio samples and 8-bit mu-law samples.
 */
package server;

public class MuLaw {

    public final static int iSegmentEnd[] = new int[] { 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF, 0x3FFF, 0x7FFF };
    public final static int iQuant_Mask = 0xF;
    public final static int iSeg_Shift = 4;
    public final static int iSeg_Mask = 0x70;
    public final static int iBias = 0x84;
    public final static int iSign_Bit = 0x80;
    
    // Encode a 16-bit linear value into an 8-bit mu-law sample.
    public static byte encodeSample(int iSample)
    {
        int iMask;
        int iSegment;
        if (iSample < 0) {
            iSample = iBias - iSample;
            iMask = 0x7F;
        } else {
            iSample += iBias; 
            iMask = 0xFF;
        }
    
        // Finds the first segment whose bound holds the biased magnitude. Past the last bound, the
        // sample is clipped to the loudest code.
        for (iSegment = 0; iSegment < 8; iSegment++) { 
            if (iSample <= iSegmentEnd[iSegment]) { 
                break;
            }
        }
    
        if (iSegment == 8) {
            return (byte)(0x7F ^ iMask);
        } else {
            // For example, input 0 biases to 132 and lands in segment 0. The quantum is (132 >> 3)
            // & 0xF = 0, and the mask inverts the result to 0xFF.
            return (byte)(((iSegment << iSeg_Shift) | ((iSample >> (iSegment + 3)) & iQuant_Mask)) ^ iMask);
        }
    }
    
    
    // Decode a mu-law sample to 16-bit linear
    public static int decodeSample(int i)  // receive a byte
    {
        // Only the low eight bits are used afterwards, so a sign-extended byte decodes the same.
        // For example, 0xFF gives t = 132 and returns 0.
        i = i ^ 0xFFFFFFFF;
    
        int t =  ((i & iQuant_Mask) << 3) + iBias;
        t <<= (i & iSeg_Mask) >> iSeg_Shift;
        return (i & iSign_Bit) != 0 ? (iBias - t) : (t - iBias);
    }
}
