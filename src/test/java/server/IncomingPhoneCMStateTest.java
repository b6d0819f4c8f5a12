package server;

import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// An outside caller on a line of a telephony server: the server answers the call with the phone
// menu, which asks for a name or takes the extension keyed in.
public class IncomingPhoneCMStateTest {

    private static final long cWaitMillis = 10000;

    private static Server s;
    private SimulatedGateway g;
    private DatagramSocket ds;
    private SimulatedGateway.Received rStartAudio;

    // A user with desk extension 2345, not logged in.
    @BeforeClass
    public static void startServer() throws Exception
    {
        VoceraLicense li = RunningServer.makeLicence(10, 2);
        li.cAnalogLines = 2;
        s = RunningServer.start("TelLines=2", li);
        ConsoleStream cs = new ConsoleStream(null);
        ErrorInfo ei = new ErrorInfo();
        assertTrue(cs.startSession(ei));
        UserInfo ui = new UserInfo();
        ui.p.sFirst = "Ann";
        ui.p.sLast = "Lee";
        ui.p.sLogin = "alee";
        ui.p.sDeskPhone = "2345";
        assertTrue(cs.createUser(ui, ei) != null);
        cs.disconnect();
    }

    // A caller on line 0: the server starts the line's audio to a speech port, whose prompts the
    // line's audio port hears.
    @Before
    public void call() throws Exception
    {
        g = new SimulatedGateway(s);
        ds = SimulatedGateway.openLine(s, 0);
        g.initGateway("");
        g.waitFor(PhoneSignal.siConfiguration, cWaitMillis);
        g.ready();
        long iEnd = System.currentTimeMillis() + cWaitMillis;
        while (s.getPhoneMan().getCountLinesAvailable(s.getSiteMan().getGlobalSite()) == 0 && System.currentTimeMillis() < iEnd)
            Thread.sleep(50);
        g.incoming(0, 2, "4085550000", "");
        rStartAudio = g.waitFor(PhoneSignal.siStartAudio, cWaitMillis);
        String sHeard = SimulatedGateway.hear(ds, "LISTENING");
        assertTrue(sHeard, sHeard.indexOf("tts say the full name to reach") != -1);
    }

    @After
    public void hangUp() throws Exception
    {
        ds.close();
        g.close();
    }

    @Test
    public void callerReachesTheExtensionKeyedIn() throws Exception
    {
        g.dtmf(0, 2, "2345#");
        String sHeard = SimulatedGateway.hear(ds, "LISTENING");
        assertTrue(sHeard, sHeard.indexOf("tts calling\ntts Ann Lee\n") != -1);
        assertTrue(sHeard, sHeard.indexOf("tts Ann Lee\ntts is not logged in\n") != -1);
        assertTrue(sHeard, sHeard.endsWith("LISTENING yesorno-Global\n"));
    }

    // The line's audio goes to the speech port, which hears the name said.
    @Test
    public void callerReachesTheNameSaid() throws Exception
    {
        SimulatedGateway.speak(ds, rStartAudio, "UTT UserGroupAddressname snName1=u-alee");
        String sHeard = SimulatedGateway.hear(ds, "LISTENING");
        assertTrue(sHeard, sHeard.indexOf("tts calling\ntts Ann Lee\n") != -1);
        assertTrue(sHeard, sHeard.endsWith("LISTENING yesorno-Global\n"));
    }

    // An extension no one has: after a pause the caller is told and asked again.
    @Test
    public void unknownExtensionIsNotRecognized() throws Exception
    {
        g.dtmf(0, 2, "9876");
        String sHeard = SimulatedGateway.hear(ds, "LISTENING");
        assertTrue(sHeard, sHeard.indexOf("extension not recognized") != -1);
        assertTrue(sHeard, sHeard.endsWith("LISTENING UserGroupAddressname-Global\n"));
    }
}
