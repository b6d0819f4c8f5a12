package server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Fail-over: the standby in this JVM becomes the active server when the active server, a peer in
// a process of its own, goes away.
public class ClusterFailoverTest {

    @Test
    public void standbyBecomesActiveWhenTheActiveServerFails() throws Exception
    {
        ClusterPeer cp = ClusterManTest.startActiveAndStandby();
        // the standby, started above
        Server s = RunningServer.start("", 0, 0);
        assertEquals(ClusterMan.cmSlaveSync, s.getClusterMan().getClusterMode());

        cp.kill();
        ClusterPeer.waitFor("127.0.0.1", 2, ClusterMan.cmMaster);
        assertEquals(ClusterMan.cmMaster, s.getClusterMan().getClusterMode());
        assertEquals("Alice", s.getUserMan().getUserWithLogin("aarcher").getFirstName());
    }
}
