package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Two servers of a cluster on this machine: the active server, a peer in a process of its own
// (127.0.0.3), and the standby in this JVM (127.0.0.1), which finds it among the cluster members,
// restores from it and syncs.
public class ClusterManTest {

    // the options take no list (a value ends at a comma): each server names the other
    static final String sClusterPeer = "ClusterEnabled=true,ClusterMembers=127.0.0.1";
    static final String sCluster = "ClusterEnabled=true,ClusterMembers=" + ClusterPeer.sHost;

    private static ClusterPeer cp;
    private static Server s;

    @BeforeClass
    public static void startCluster() throws Exception
    {
        cp = startActiveAndStandby();
        // the standby, started above
        s = RunningServer.start("", 0, 0);
    }

    @AfterClass
    public static void stopCluster() throws Exception
    {
        if (cp != null)
            cp.kill();
    }

    // Starts the peer as the active server, with the user Alice Archer, then the server of this
    // JVM as its standby; returns the peer once the standby syncs.
    static ClusterPeer startActiveAndStandby() throws Exception
    {
        ClusterPeer cp = new ClusterPeer(sClusterPeer);
        cp.waitFor(2, ClusterMan.cmMaster);
        AdminConsole ac = new AdminConsole(ClusterPeer.sHost);
        ac.createUser("aarcher", "Alice", "Archer", "");
        ac.close();

        Server s = RunningServer.start(sCluster, RunningServer.makeLicence(10, 2), false);
        long iEnd = System.currentTimeMillis() + 60000;
        while (s.getClusterMan().getClusterMode() != ClusterMan.cmSlaveSync && System.currentTimeMillis() < iEnd)
            Thread.sleep(100);
        return cp;
    }

    @Test
    public void standbyRestoresFromTheActiveServerAndSyncs() throws Exception
    {
        assertEquals(ClusterMan.cmSlaveSync, s.getClusterMan().getClusterMode());
        assertEquals("Alice", s.getUserMan().getUserWithLogin("aarcher").getFirstName());
        assertNotNull(s.getDB().getUsers().find("u-aarcher"));
        ClusterPeer.waitFor("127.0.0.1", 8, ClusterMan.cmSlaveSync);

        AdminConsole ac = new AdminConsole(ClusterPeer.sHost);
        assertEquals(ClusterMan.cmSlaveSync, ac.getClusterMode("127.0.0.1"));
        ac.close();
    }

    @Test
    public void userCreatedOnTheActiveServerReachesTheStandby() throws Exception
    {
        AdminConsole ac = new AdminConsole(ClusterPeer.sHost);
        ac.createUser("bbaker", "Bob", "Baker", "");
        ac.close();

        long iEnd = System.currentTimeMillis() + 10000;
        while (s.getUserMan().getUserWithLogin("bbaker") == null && System.currentTimeMillis() < iEnd)
            Thread.sleep(100);
        assertEquals("Baker", s.getUserMan().getUserWithLogin("bbaker").getLastName());
    }
}
