package server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// The serial numbers a site hands its users and groups: each number in use is held by one only.
public class SerialNoManTest {

    // a number freed in a full word is handed out again, and the next one after the run
    @Test
    public void freedNumberIsHandedOutOnce()
    {
        SerialNoMan snm = new SerialNoMan(100);
        for (int i = 1; i <= 40; i++)
            assertEquals(i, snm.allocate());
        snm.free(5);
        assertEquals(5, snm.allocate());
        assertEquals(41, snm.allocate());
    }
}
