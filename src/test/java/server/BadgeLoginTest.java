package server;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

// A badge logs in: a badge whose MAC address an administrator gave a user is told the user's
// name at its first ping; a badge no user has is logged in by voice, when its user presses the
// call button and says their name.
public class BadgeLoginTest {

    private static Server s;

    @BeforeClass
    public static void startServer() throws Exception
    {
        s = RunningServer.start("", 10, 2);
    }

    @Test
    public void firstPingLogsTheBadgesUserIn() throws Exception
    {
        AdminConsole ac = new AdminConsole();
        String sUserName = ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        ac.close();

        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        b.ping();
        SimulatedBadge.Received r = b.waitFor(BadgeSignal.siName);
        assertEquals(sUserName, r.getField(0));
        assertEquals("John Smith", r.getField(1));
        assertEquals(sUserName, s.getUserMan().getUser(b.getMACAddr()).getUserName());
        b.close();
    }

    @Test
    public void callButtonAndNameLogTheUserIn() throws Exception
    {
        AdminConsole ac = new AdminConsole();
        String sUserName = ac.createUser("akim", "Ann", "Kim", "");
        ac.close();

        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.3", "0009ef000009");
        b.ping();
        b.waitFor(BadgeSignal.siAPName);
        b.pressCall();
        b.waitForSpeech("LISTENING usernameorconnect");
        b.say("usernameorconnect snName1=" + sUserName);
        assertEquals(sUserName, b.waitFor(BadgeSignal.siName).getField(0));
        assertEquals(sUserName, s.getUserMan().getUser(b.getMACAddr()).getUserName());
        b.close();
    }
}
