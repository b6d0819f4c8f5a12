package server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// A badge whose MAC address an administrator gave a user logs in with its first ping: the
// server knows the badge's user and sends the badge the user's name.
public class BadgeLoginTest {

    @Test
    public void firstPingLogsTheUserIn() throws Exception
    {
        Server s = RunningServer.start("", 10, 2);
        AdminConsole ac = new AdminConsole();
        String sUserName = ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        ac.close();

        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        b.ping();
        SimulatedBadge.Received r = b.waitFor(BadgeSignal.siName);
        assertEquals(sUserName, r.getField(0));
        assertEquals(sUserName, s.getUserMan().getUser(b.getMACAddr()).getUserName());
        b.close();
    }
}
