package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringHashTest {

    // entity phone numbers are built from these values, so they must not
    // change between runs, JVMs or versions
    @Test
    public void hashIsStable()
    {
        byte[] by = "Four score and seven years ago".getBytes();
        assertEquals(0x50f2424bL, new StringHash().hash(by, 0));
        assertEquals(0x89deae7eL, new StringHash().hash(by, 1));
    }

    // values stay in [0, 2^32), also when seeded with a previous value
    @Test
    public void hashStaysBelow2To32()
    {
        StringHash sh = new StringHash();
        for (int i = 0; i < 2000; i++) {
            byte[] by = ("Entity Name " + i).getBytes();
            long iRight = sh.hash(by, 0);
            long iLeft = sh.hash(by, iRight);
            assertTrue(iRight >= 0 && iRight < (1L << 32));
            assertTrue(iLeft >= 0 && iLeft < (1L << 32));
        }
    }
}
