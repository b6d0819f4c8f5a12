package server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Split brain: two active servers of a cluster, the one in this JVM and a peer (127.0.0.3) started
// on its own (StartStandalone, with the split-brain test option); the server in this JVM, active
// the longer, tells the peer, which leaves active mode and restarts (exit code 4).
public class SplitBrainManTest {

    @Test
    public void laterActiveServerRestartsWhenTold() throws Exception
    {
        // a server checks for another active server every half second while it has data
        RunningServer.start(ClusterManTest.sCluster + ",ClusterFirstSplitBrainCheckTimeMillis=500,ClusterSplitBrainCheckIntervalMillis=500", 10, 2);

        // the peer has data of its own and does not check
        ClusterPeer cp = new ClusterPeer("StartStandalone=true,ClusterTestSplitBrain=true,ClusterFirstSplitBrainCheckTimeMillis=-1," + ClusterManTest.sClusterPeer);
        try {
            cp.waitFor(2, ClusterMan.cmMaster);
            AdminConsole ac = new AdminConsole(ClusterPeer.sHost);
            ac.createUser("ppeer", "Pat", "Peer", "");
            ac.close();

            ac = new AdminConsole();
            ac.createUser("aarcher", "Alice", "Archer", "");
            ac.close();
            assertEquals(4, cp.waitForExit());
        }
        finally {
            cp.kill();
        }
    }
}
