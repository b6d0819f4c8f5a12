package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// A badge user says "dial <number>": the server dials it on a line of the telephony server. When a
// person answers, the badge and the line are started on each other's audio; when the line is busy
// or no one answers, the caller is told why.
public class DialCMStateTest {

    private static final long cWaitMillis = 10000;

    private static Server s;
    private static SimulatedGateway g;

    // Area code 408; two analog lines on a gateway that is ready.
    @BeforeClass
    public static void startServer() throws Exception
    {
        VoceraLicense li = RunningServer.makeLicence(10, 3);
        li.cAnalogLines = 2;
        s = RunningServer.start("TelLines=2,TelAreaCode=408", li);
        AdminConsole ac = new AdminConsole();
        ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        ac.createUser("mjones", "Mary", "Jones", "0009ef000002");
        ac.createUser("pbrown", "Paul", "Brown", "0009ef000003");
        ac.close();
        g = new SimulatedGateway(s);
        g.initGateway("");
        g.waitFor(PhoneSignal.siConfiguration, cWaitMillis);
        g.ready();
        long iEnd = System.currentTimeMillis() + cWaitMillis;
        while (s.getPhoneMan().getCountLinesAvailable(s.getSiteMan().getGlobalSite()) < 2 && System.currentTimeMillis() < iEnd)
            Thread.sleep(50);
    }

    @AfterClass
    public static void closeGateway() throws Exception
    {
        g.close();
    }

    // When the badge's user hangs up, the line is hung up and free again (the phone's goodbye
    // checked the messages of a user the phone does not have).
    @Test
    public void dialledNumberAnsweredConnectsTheBadgeAndTheLineUntilTheBadgeHangsUp() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        b.logIn();
        SimulatedGateway.Received r = dial(b, "4085551234");
        assertEquals("94085551234", r.get(0));
        assertEquals("John Smith;", r.get(2));

        g.dialResult(1, r.iSession, Phone.drHuman);
        SimulatedGateway.Received rLine = g.waitFor(PhoneSignal.siStartAudio, cWaitMillis);
        assertEquals(1, rLine.iLine);
        assertEquals(b.getIPAddr(), rLine.get(2));
        b.waitForStartAudio(AudioSettings.mUnicast, "127.0.0.1:" + (s.getConfig().getBasePhonePortNo() + 1));
        assertEquals(1, s.getPhoneMan().getCountLinesAvailable(s.getSiteMan().getGlobalSite()));

        b.pressCall();
        assertEquals(1, g.waitFor(PhoneSignal.siHangUp, cWaitMillis).iLine);
        b.waitFor(BadgeSignal.siEndCall);
        assertEquals(2, s.getPhoneMan().getCountLinesAvailable(s.getSiteMan().getGlobalSite()));
        b.close();
    }

    // Busy, no answer and no line: each is told to the caller, whose call then ends.
    @Test
    public void unansweredDialIsToldToTheCaller() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.3", "0009ef000002");
        b.logIn();
        int[] aiResults = { Phone.drBusy, Phone.drNoAnswer, Phone.drNoLineAvailable };
        String[] saHeard = { "tts line is busy", "tts no answer", "tts telephony lines busy" };
        for (int i = 0; i < aiResults.length; i++) {
            SimulatedGateway.Received r = dial(b, "4085550000");
            g.dialResult(-1, r.iSession, aiResults[i]);
            String sPlayed = b.waitForSpeech("PLAYED");
            while (sPlayed.indexOf("dialing") != -1)
                sPlayed = b.waitForSpeech("PLAYED");
            assertTrue(sPlayed, sPlayed.indexOf(saHeard[i]) != -1);
            b.waitFor(BadgeSignal.siEndCall);
        }
        b.close();
    }

    // "Dial" alone: the server asks for the extension, which the user says and confirms.
    @Test
    public void extensionAskedForIsDialled() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.4", "0009ef000003");
        b.logIn();
        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=Dial");
        String sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts say the extension") != -1);
        b.waitForSpeech("LISTENING phonenumber");
        b.say("phonenumber snPhoneType=Extension snPhoneNo=2345");
        b.waitForSpeech("LISTENING yesorno");
        b.say("yesorno snYesOrNo=yes");
        SimulatedGateway.Received r = g.waitFor(PhoneSignal.siDial, cWaitMillis);
        assertEquals("2345", r.get(0));
        g.dialResult(-1, r.iSession, Phone.drBusy);
        b.waitFor(BadgeSignal.siEndCall);
        b.close();
    }

    // The badge's user says "dial <number>" and confirms it; returns the Dial signal the gateway receives.
    private static SimulatedGateway.Received dial(SimulatedBadge b, String sNumber) throws Exception
    {
        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=Dial snPhoneNo=" + sNumber);
        String sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("is this correct") != -1);
        b.waitForSpeech("LISTENING yesorno");
        b.say("yesorno snYesOrNo=yes");
        return g.waitFor(PhoneSignal.siDial, cWaitMillis);
    }
}
