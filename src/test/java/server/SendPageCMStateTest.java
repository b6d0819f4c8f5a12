package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

// A badge user says "send a page to <name>": a pager number is dialled on a line of the telephony
// server, through the outside page set-up (the number, then the system phone number and the
// sender's desk phone to call back); a pager of the paging gateway (a number "w...") is paged
// through the page gateway registered on the control port, and the sender is told the result.
public class SendPageCMStateTest {

    private static final long cWaitMillis = 10000;

    private static Server s;
    private static String sVMPSender;
    private static String sPagee;
    private static String sVMPPagee;

    // Area code 408, system phone number 4085550100; the sender has the desk phone 2345.
    @BeforeClass
    public static void startServer() throws Exception
    {
        VoceraLicense li = RunningServer.makeLicence(10, 3);
        li.cAnalogLines = 2;
        s = RunningServer.start("TelLines=2,TelAreaCode=408,TelSystemPhoneNo=4085550100", li);
        AdminConsole ac = new AdminConsole();
        UserInfo ui = AdminConsole.newUser("jsmith", "John", "Smith", "0009ef000001");
        ui.p.sDeskPhone = "2345";
        ac.createUser(ui);
        ui = AdminConsole.newUser("akim", "Ann", "Kim", "0009ef000002");
        ui.p.sDeskPhone = "2346";
        sVMPSender = ac.createUser(ui);
        sPagee = ac.createUser(newPagee("mjones", "Mary", "Jones", "408-555-7777"));
        sVMPPagee = ac.createUser(newPagee("pbrown", "Paul", "Brown", "w-pbrown"));
        ac.close();
    }

    private static UserInfo newPagee(String sLogin, String sFirst, String sLast, String sPagerPhone)
    {
        UserInfo ui = AdminConsole.newUser(sLogin, sFirst, sLast, "");
        ui.p.sPagerPhone = sPagerPhone;
        ui.o.iOptions |= UserInfo.Options.boEnablePages;
        return ui;
    }

    @Test
    public void pageIsDialledWithTheOutsidePageSetUp() throws Exception
    {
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
        b.say("mainmenu snAction=SendPage snName1=" + sPagee);
        String sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts paging\ntts Mary Jones") != -1);

        SimulatedGateway.Received r = g.waitFor(PhoneSignal.siDial, cWaitMillis);
        assertEquals("94085557777;40855501002345", r.get(0));
        g.dialResult(0, r.iSession, Phone.drHuman);
        b.waitForStartAudio(AudioSettings.mUnicast, "127.0.0.1:" + s.getConfig().getBasePhonePortNo());
        b.close();
        g.close();
    }

    @Test
    public void pageThroughThePageGatewayIsToldToTheSender() throws Exception
    {
        final Vector vPages = new Vector();
        ConsoleStream cs = new ConsoleStream(null);
        assertTrue(cs.startSession(null));
        assertTrue(cs.loginAdmin("Administrator", "", null));
        cs.setPageListener(new ConsoleStream.PageListener() {
            public int sendPage(String sFrom, String sTo, String sHeader, String sText) {
                vPages.addElement(sFrom + " " + sTo + " " + sText);
                return VMPPageMan.rcDeliveredToDevice;
            }
        });
        assertTrue(cs.registerPageGateway(null));

        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.3", "0009ef000002");
        b.logIn();
        b.pressCall();
        b.waitForSpeech("LISTENING mainmenu");
        b.say("mainmenu snAction=SendPage snName1=" + sVMPPagee);
        String sPlayed = b.waitForSpeech("PLAYED");
        while (sPlayed.indexOf("page sent") == -1)
            sPlayed = b.waitForSpeech("PLAYED");
        assertTrue(sPlayed, sPlayed.indexOf("tts page sent and delivered") != -1);
        assertEquals("[" + sVMPSender + " " + sVMPPagee + " 40855501002346]", vPages.toString());
        cs.disconnect();
        b.close();
    }
}
