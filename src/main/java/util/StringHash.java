package util;

/***
 A 32-bit hash of a byte string (Bob Jenkins' public-domain "lookup2"
 hash).  The value depends only on the bytes and the initial value, so it is
 the same in every run and JVM.  Hashing again with the previous result as
 the initial value gives a second, independent 32-bit value.
 ***/
public class StringHash {
    private static final int iGoldenRatio = 0x9e3779b9;

    private int a, b, c;

    public StringHash() {
    }

    // returns the hash of the bytes, 0 <= hash < 2^32
    public synchronized long hash(byte[] by, long iInit) {
        int cLength = by.length;
        int cLeft = cLength;
        int i = 0;

        a = iGoldenRatio;
        b = iGoldenRatio;
        c = (int) iInit;

        // handle most of the bytes, 12 at a time
        while (cLeft >= 12) {
            a += getWord(by, i);
            b += getWord(by, i + 4);
            c += getWord(by, i + 8);
            mix();
            i += 12;
            cLeft -= 12;
        }

        // handle the last 11 bytes; the low byte of c is for the length
        c += cLength;
        switch (cLeft) {
            case 11: c += getByte(by, i + 10) << 24;
            case 10: c += getByte(by, i + 9) << 16;
            case 9:  c += getByte(by, i + 8) << 8;
            case 8:  b += getByte(by, i + 7) << 24;
            case 7:  b += getByte(by, i + 6) << 16;
            case 6:  b += getByte(by, i + 5) << 8;
            case 5:  b += getByte(by, i + 4);
            case 4:  a += getByte(by, i + 3) << 24;
            case 3:  a += getByte(by, i + 2) << 16;
            case 2:  a += getByte(by, i + 1) << 8;
            case 1:  a += getByte(by, i);
            default:
        }
        mix();

        return c & 0xFFFFFFFFL;
    }

    // mix three 32-bit values reversibly
    private void mix() {
        a -= b; a -= c; a ^= (c >>> 13);
        b -= c; b -= a; b ^= (a << 8);
        c -= a; c -= b; c ^= (b >>> 13);
        a -= b; a -= c; a ^= (c >>> 12);
        b -= c; b -= a; b ^= (a << 16);
        c -= a; c -= b; c ^= (b >>> 5);
        a -= b; a -= c; a ^= (c >>> 3);
        b -= c; b -= a; b ^= (a << 10);
        c -= a; c -= b; c ^= (b >>> 15);
    }

    private static int getByte(byte[] by, int i) {
        return by[i] & 0xFF;
    }

    // four bytes, least significant first
    private static int getWord(byte[] by, int i) {
        return getByte(by, i)
            + (getByte(by, i + 1) << 8)
            + (getByte(by, i + 2) << 16)
            + (getByte(by, i + 3) << 24);
    }
}
