package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

// Text messages on the badge: a message from an outside application or the administrator's console
// reaches the user's badge, which acks it; the user reads it, asks for its responses and answers with
// one. The application hears of the delivery, the reading and the answer; the console sees the
// message's status change. The answer "call" calls back the message's phone number.
public class TMessageManTest {

    private static final long cWaitMillis = 10000;

    private static Server s;
    private static String sSender;
    private static String sRecipient;

    @BeforeClass
    public static void startServer() throws Exception
    {
        VoceraLicense li = RunningServer.makeLicence(10, 2);
        li.cAnalogLines = 2;
        li.cVMI = 2;
        s = RunningServer.start("TelLines=2,TelAreaCode=408", li);
        AdminConsole ac = new AdminConsole();
        ac.createUser("jsmith", "John", "Smith", "0009ef000001");
        sSender = ac.createUser("mjones", "Mary", "Jones", "0009ef000002");
        sRecipient = ac.createUser("akim", "Ann", "Kim", "0009ef000003");
        ac.createUser("pbrown", "Paul", "Brown", "0009ef000004");
        ac.close();
    }

    @Test
    public void applicationsMessageIsReadAndAnsweredOnTheBadge() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.2", "0009ef000001");
        b.logIn();
        SimulatedApplication sa = SimulatedApplication.connect(s.getConfig().getVMIListeningPortNo());
        assertEquals(VMIMan.rcAccepted, sa.logIn("Nurse Call"));
        assertEquals(VMIMan.rcAccepted, sa.sendMessage(17, "jsmith", "Bed 4 needs help", VMIMan.pcNormal, "Coming,Busy"));

        SimulatedBadge.Received r = b.waitFor(BadgeSignal.siMessage);
        assertEquals("Bed 4 needs help", r.getField(3));
        int iSeqNo = ((Integer)r.getField(0)).intValue();
        Vector v = sa.readVMISignal(SimulatedApplication.siAckVMI);
        assertEquals("[17, jsmith, " + VMIMan.acDelivered + "]", v.toString());

        b.setMessageStatus(((Integer)r.getField(1)).intValue(), TMessage.msDelivered | TMessage.msRead);
        b.ping();
        v = sa.readVMISignal(SimulatedApplication.siAckVMI);
        assertEquals("[17, jsmith, " + VMIMan.acRead + "]", v.toString());

        b.respond(iSeqNo, "");
        assertEquals("Coming,Busy", b.waitFor(BadgeSignal.siResponses).getField(1));
        b.respond(iSeqNo, "Coming");
        v = sa.readVMISignal(SimulatedApplication.siResponseVMI);
        assertEquals("[17, jsmith, Coming]", v.toString());
        sa.close();
        b.close();
    }

    @Test
    public void consolesMessageReachesTheBadgeAndItsStatusTheConsole() throws Exception
    {
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.3", "0009ef000003");
        b.logIn();
        ConsoleStream cs = new ConsoleStream(null);
        assertTrue(cs.startSession(null));
        assertTrue(cs.loginAdmin("Administrator", "", null));
        assertTrue(cs.sendTextMessage(sSender, new StringSet(sRecipient), "Lunch", "At noon", false, null));

        SimulatedBadge.Received r = b.waitFor(BadgeSignal.siMessage);
        assertEquals("Lunch", r.getField(2));
        assertTrue((String)r.getField(3), ((String)r.getField(3)).startsWith("At noon"));
        int iSeqNo = ((Integer)r.getField(0)).intValue();
        waitForStatus(cs, iSeqNo, TMessage.msDelivered);
        b.setMessageStatus(((Integer)r.getField(1)).intValue(), TMessage.msDelivered | TMessage.msRead);
        b.ping();
        waitForStatus(cs, iSeqNo, TMessage.msDelivered | TMessage.msRead);
        cs.disconnect();
        b.close();
    }

    // The user answers "call" to a message with a phone number: the number is dialled on a line
    // of the telephony server, and the application is told when the call starts and ends.
    @Test
    public void callBackAnswerDialsTheMessagesPhoneNumber() throws Exception
    {
        SimulatedGateway g = new SimulatedGateway(s);
        g.initGateway("");
        g.waitFor(PhoneSignal.siConfiguration, cWaitMillis);
        g.ready();
        long iEnd = System.currentTimeMillis() + cWaitMillis;
        while (s.getPhoneMan().getCountLinesAvailable(s.getSiteMan().getGlobalSite()) == 0 && System.currentTimeMillis() < iEnd)
            Thread.sleep(50);
        SimulatedBadge b = new SimulatedBadge(s, "127.0.0.4", "0009ef000004");
        b.logIn();
        SimulatedApplication sa = SimulatedApplication.connect(s.getConfig().getVMIListeningPortNo());
        assertEquals(VMIMan.rcAccepted, sa.logIn("Lab"));
        assertEquals(VMIMan.rcAccepted, sa.sendMessage(23, "pbrown", "Results are in", VMIMan.pcNormal, "4085551234", ""));
        int iSeqNo = ((Integer)b.waitFor(BadgeSignal.siMessage).getField(0)).intValue();
        b.respond(iSeqNo, "");
        assertEquals("CALL", b.waitFor(BadgeSignal.siResponses).getField(1));
        b.respond(iSeqNo, "CALL");

        SimulatedGateway.Received r = g.waitFor(PhoneSignal.siDial, cWaitMillis);
        assertEquals("94085551234", r.get(0));
        g.dialResult(0, r.iSession, Phone.drHuman);
        b.waitForStartAudio(AudioSettings.mUnicast, null);
        assertEquals("[23, pbrown, " + VMIMan.acDelivered + "]", sa.readVMISignal(SimulatedApplication.siAckVMI).toString());
        assertEquals("[23, pbrown, " + VMIMan.acCallStarted + "]", sa.readVMISignal(SimulatedApplication.siAckVMI).toString());
        b.pressCall();
        assertEquals("[23, pbrown, " + VMIMan.acCallEnded + "]", sa.readVMISignal(SimulatedApplication.siAckVMI).toString());
        sa.close();
        b.close();
        g.close();
    }

    // Waits until the recipient's message of the sequence number given has the status given, as the
    // console sees it.
    private static void waitForStatus(ConsoleStream cs, int iSeqNo, int iStatus) throws InterruptedException
    {
        long iEnd = System.currentTimeMillis() + cWaitMillis;
        int iStatusNow = -1;
        while (iStatusNow != iStatus && System.currentTimeMillis() < iEnd) {
            TextMessageSet tms = cs.getTextMessages(sRecipient, null);
            for (int i = 0; i < tms.size(); i++)
                if (tms.elementAt(i).iSeqNo == iSeqNo)
                    iStatusNow = tms.elementAt(i).byStatus & TMessage.msBadge;
            Thread.sleep(50);
        }
        assertEquals(iStatus, iStatusNow);
    }
}
