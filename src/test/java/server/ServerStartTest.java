package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The server starts every manager and service behind the licence check, and its controller
// reports it started to a client.
public class ServerStartTest {

    @Test
    public void startsAndReportsStarted() throws Exception
    {
        Server s = RunningServer.start("", 10, 2);
        assertTrue(s.isReady());

        LauncherStream ls = new LauncherStream(null);
        assertTrue(ls.startSession());
        assertEquals(2, ls.getServerState());
        ls.disconnect();
    }
}
