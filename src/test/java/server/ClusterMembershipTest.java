package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The active server, in this JVM, takes as standby only the members of the cluster list the
// administrator sets: a peer (127.0.0.3) that is not in it stops; once listed, it joins; taken
// off the list, it stops again, and the active server no longer counts it as its standby.
public class ClusterMembershipTest {

    @Test
    public void activeServerTakesOnlyTheMembersOfItsList() throws Exception
    {
        RunningServer.start("ClusterEnabled=true", 10, 2);
        ClusterPeer cp = new ClusterPeer(ClusterManTest.sClusterPeer);
        assertEquals(0, cp.waitForExit());
        assertTrue(cp.getOutput().indexOf("This server is not configured as a cluster member on the active server") != -1);

        AdminConsole ac = new AdminConsole();
        ac.setClusterMembers(new String[] { "127.0.0.1", ClusterPeer.sHost });
        cp = new ClusterPeer(ClusterManTest.sClusterPeer);
        try {
            cp.waitFor(8, ClusterMan.cmSlaveSync);
            assertEquals(ClusterMan.cmSlaveSync, ac.getClusterMode(ClusterPeer.sHost));

            ac.setClusterMembers(new String[] { "127.0.0.1" });
            assertEquals(0, cp.waitForExit());
            ac.setClusterMembers(new String[] { "127.0.0.1", ClusterPeer.sHost });
            assertEquals(ClusterMan.cmUnknown, ac.getClusterMode(ClusterPeer.sHost));
        }
        finally {
            cp.kill();
            ac.close();
        }
    }
}
