package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

// A badge user says "hand-off menu": the hand-off server registered on the control port is given
// the session, the hand-off phone is dialled on a line of the telephony server, and once it
// answers it is sent the session ID as touch tones and the badge is started on the line's audio,
// until the hand-off server ends the session.
public class HandOffCMStateTest {

    private static final long cWaitMillis = 10000;

    @Test
    public void callIsHandedOffFromTheBadgeToThePhone() throws Exception
    {
        VoceraLicense li = RunningServer.makeLicence(10, 3);
        li.cAnalogLines = 2;
        Server s = RunningServer.start("TelLines=2", li);
        AdminConsole ac = new AdminConsole();
        ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        ac.close();

        // the hand-off server, at phone 2500, customer 12
        final Vector vSessions = new Vector();
        ConsoleStream cs = new ConsoleStream(null);
        assertTrue(cs.startSession(null));
        assertTrue(cs.loginAdmin("Administrator", "", null));
        SystemInfo siBase = cs.getSystemInfo(null);
        SystemInfo siNew = cs.getSystemInfo(null);
        siNew.hoi = new SystemInfo.HandOffInfo(true, 12, "2500", "");
        assertTrue(cs.updateSystemInfo(siNew, siBase, null));
        cs.setHandOffListener(new ConsoleStream.HandOffListener() {
            public int notifySessionInfo(HandOffSessionInfo hosi) {
                vSessions.addElement(hosi.sSessionID + " " + hosi.iAppType + " " + hosi.sUserID);
                return HandOffMan.rcSuccess;
            }
        });
        assertTrue(cs.registerHandOffServer(null));

        SimulatedGateway g = new SimulatedGateway(s);
        g.initGateway("");
        g.waitFor(PhoneSignal.siConfiguration, cWaitMillis);
        g.ready();
        long iEnd = System.currentTimeMillis() + cWaitMillis;
        while (s.getPhoneMan().getCountLinesAvailable(s.getSiteMan().getGlobalSite()) == 0 && System.currentTimeMillis() < iEnd)
            Thread.sleep(50);
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        b.logIn();
        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=HandOff snHandOffType=HandOffMenu");

        SimulatedGateway.Received r = g.waitFor(PhoneSignal.siDial, cWaitMillis);
        assertEquals("2500", r.get(0));
        assertEquals("[012001 " + HandOffMan.atHandOffMenu + " jsmith]", vSessions.toString());
        g.dialResult(0, r.iSession, Phone.drHuman);
        String sDTMF = "";
        while (sDTMF.length() < 6)
            sDTMF += g.waitFor(PhoneSignal.siDTMF, cWaitMillis).get(0);
        assertEquals("012001", sDTMF);
        b.waitForStartAudio(AudioSettings.mUnicast, "127.0.0.1:" + s.getConfig().getBasePhonePortNo());

        // the hand-off server ends the session: the badge hears its last words, the line is hung up
        assertTrue(cs.processHandOffRequest(new HandOffRequest.EndSession("012001", "Report saved"), null));
        assertEquals(0, g.waitFor(PhoneSignal.siHangUp, cWaitMillis).iLine);
        String sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("handoff menu") != -1)
            sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts Report saved") != -1);
        b.waitFor(BadgeSignal.siEndCall);
        cs.disconnect();
        b.close();
        g.close();
    }
}
