package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import vai.KeyedPropertySet;
import vai.VAI;

// Outside applications on VMIMan's ports of a running server licensed for one application: they
// log in and send text messages to users and groups; a user's badge (UDP datagrams as a badge
// sends them) answers, an administrator's client watches and marks the messages. Alert clients
// on the control port send alerts, which come back the same way.
public class VMIManTest {

    private static final int iVMIPort = 5005;
    private static final int iVMISecurePort = 5007;
    private static final int iBadgePort = 5002;
    private static final String sMACAddr = "0009ef050001";

    private static Server s;
    private static ConsoleStream cs;
    private static String sUserName;
    private static String sNoBadgeUserName;
    private static int iBadgeSerialNo;
    private static Vector vApplications = new Vector();     // those a test connected

    @BeforeClass
    public static void startServer() throws Exception
    {
        s = RunningServer.start("IPVMISecureEnable=true", 10, 2);

        // a user with a badge, created as an administrator does
        VAI vaiAdmin = new VAI();
        vaiAdmin.open("localhost", "Administrator", "", null);
        KeyedPropertySet ps = new KeyedPropertySet(vaiAdmin);
        ps.putString("User ID", "jdoe");
        ps.putString("First Name", "John");
        ps.putString("Last Name", "Doe");
        ps.putString("MAC Address", sMACAddr);
        sUserName = vai.User.create(vaiAdmin, ps).getInternalName();
        // one without a badge, one whose badge is off the network
        ps = new KeyedPropertySet(vaiAdmin);
        ps.putString("User ID", "asmith");
        ps.putString("First Name", "Anna");
        ps.putString("Last Name", "Smith");
        vai.User.create(vaiAdmin, ps);
        ps = new KeyedPropertySet(vaiAdmin);
        ps.putString("User ID", "bkim");
        ps.putString("First Name", "Ben");
        ps.putString("Last Name", "Kim");
        ps.putString("MAC Address", "0009ef050002");
        vai.User.create(vaiAdmin, ps);
        // a group of one user on the network and one without a badge
        ps = new KeyedPropertySet(vaiAdmin);
        ps.putString("Name", "Pharmacy Team");
        vai.Group g = vai.Group.create(vaiAdmin, ps);
        g.addMember(vai.User.getUserWithLoginName(vaiAdmin, "jdoe"));
        g.addMember(vai.User.getUserWithLoginName(vaiAdmin, "asmith"));
        sNoBadgeUserName = vai.User.getUserWithLoginName(vaiAdmin, "asmith").getInternalName();
        vaiAdmin.close();

        cs = new ConsoleStream(null);
        ErrorInfo ei = new ErrorInfo();
        assertTrue(cs.startSession(ei));
        assertTrue(ei.getErrorMessage(), cs.loginAdmin("Administrator", "", ei));
    }

    @Test
    public void applicationLogsInWithinTheLicensedCount() throws Exception
    {
        SimulatedApplication sa1 = connect();
        assertEquals(VMIMan.rcAccepted, sa1.logIn("Pharmacy"));
        SimulatedApplication sa2 = connectAnother();
        assertEquals(VMIMan.rcLicenseFailed, sa2.logIn("Lab"));
    }

    @Test
    public void textMessageReachesTheUserAndTheResponseTheApplication() throws Exception
    {
        ping();
        SimulatedApplication sa = connect();
        assertEquals(VMIMan.rcAccepted, sa.logIn("Nurse Call"));
        assertEquals(VMIMan.rcAccepted, sa.sendMessage(17, "jdoe", "Bed 4 needs help", VMIMan.pcNormal, "Coming,Busy"));

        TextMessage tm = getTextMessage("Bed 4 needs help");
        assertNotNull(tm);
        assertEquals(TMessage.mtVMI, tm.iType);

        sendResponse(tm.iSeqNo, "Coming");
        Vector v = sa.readVMISignal(SimulatedApplication.siResponseVMI);
        assertEquals(Integer.valueOf(17), v.elementAt(0));
        assertEquals("jdoe", v.elementAt(1));
        assertEquals("Coming", v.elementAt(2));
    }

    // an application that answers the gateway's heartbeat and acks stays connected
    @Test
    public void applicationHeartbeatAndAckKeepItsConnection() throws Exception
    {
        ping();
        SimulatedApplication sa = connect();
        assertEquals(VMIMan.rcAccepted, sa.logIn("Pharmacy"));
        sa.sendHeartbeatAndAck(0);
        assertEquals(VMIMan.rcAccepted, sa.sendMessage(61, "jdoe", "Linen cart is here", VMIMan.pcNormal, ""));
    }

    @Test
    public void clientListeningToTheUserIsToldOfTheMessage() throws Exception
    {
        final Vector vTexts = new Vector();
        ConsoleStream csListener = new ConsoleStream(null);
        assertTrue(csListener.startSession(null));
        assertTrue(csListener.loginAdmin("Administrator", "", null));
        csListener.setMessageListener(new ConsoleStream.MessageListener() {
            public void notifyIncomingTextMessage(int iListener, String sUser, TextMessage tm) {
                vTexts.addElement(sUser + ":" + tm.sText);
            }
        });
        assertTrue(csListener.registerMessageListener(sUserName, null) != -1);

        ping();
        SimulatedApplication sa = connect();
        assertEquals(VMIMan.rcAccepted, sa.logIn("Dietary"));
        assertEquals(VMIMan.rcAccepted, sa.sendMessage(41, "jdoe", "Tray is late", VMIMan.pcNormal, ""));
        long iEnd = System.currentTimeMillis() + 10000;
        while (vTexts.isEmpty() && System.currentTimeMillis() < iEnd)
            Thread.sleep(50);
        assertEquals("[" + sUserName + ":Tray is late]", vTexts.toString());
        csListener.disconnect();
    }

    // An alert sent through the control port comes back to its client as VMI messages come back
    // to their application: the response and the delivery.
    @Test
    public void alertReachesTheUserAndTheResponseAndDeliveryTheAlertClient() throws Exception
    {
        final Vector vEvents = new Vector();
        ConsoleStream csAlert = new ConsoleStream(null);
        assertTrue(csAlert.startSession(null));
        assertTrue(csAlert.loginAdmin("Administrator", "", null));
        csAlert.setAlertListener(new ConsoleStream.AlertListener() {
            public void notifyAlertAck(String sClientID, int iMessageID, String sUser, int iAckCode) {
                vEvents.addElement(sClientID + " " + iMessageID + " " + sUser + " ack " + iAckCode);
            }
            public void notifyAlertResponse(String sClientID, int iMessageID, String sUser, String sResponse) {
                vEvents.addElement(sClientID + " " + iMessageID + " " + sUser + " " + sResponse);
            }
        });
        assertTrue(csAlert.registerAlertClient("Monitor", null));

        ping();
        StringSet ssTo = new StringSet();
        ssTo.add(sUserName);
        AlertResult.Set ars = csAlert.sendAlert("Monitor", 61, "", ssTo, VMIMan.pcNormal, "Alarm", "Bed 7 alarm", "", "Going,Later", "", null);
        assertEquals(AlertResult.scAccepted, ars.elementAt(ars.find(sUserName)).iStatusCode);
        long iEnd = System.currentTimeMillis() + 10000;
        while (getTextMessage("Bed 7 alarm") == null && System.currentTimeMillis() < iEnd)
            Thread.sleep(50);
        TextMessage tm = getTextMessage("Bed 7 alarm");
        assertEquals(TMessage.mtAlert, tm.iType);

        sendResponse(tm.iSeqNo, "Going");
        iEnd = System.currentTimeMillis() + 10000;
        while (vEvents.size() < 1 && System.currentTimeMillis() < iEnd)
            Thread.sleep(50);
        assertTrue(cs.deliverTextMessage(sUserName, tm.iSeqNo, null));
        while (vEvents.size() < 2 && System.currentTimeMillis() < iEnd)
            Thread.sleep(50);
        assertEquals("[Monitor 61 " + sUserName + " Going, Monitor 61 " + sUserName + " ack " + AlertMan.acDelivered + "]", vEvents.toString());
        csAlert.disconnect();
    }

    @Test
    public void messageToAGroupReachesItsMembersOnTheNetwork() throws Exception
    {
        ping();
        SimulatedApplication sa = connect();
        assertEquals(VMIMan.rcAccepted, sa.logIn("Pharmacy"));
        assertEquals(VMIMan.rcAccepted, sa.sendMessage(51, "Pharmacy Team", "Refill bed 9", VMIMan.pcNormal, ""));
        long iEnd = System.currentTimeMillis() + 10000;
        while (getTextMessage(sUserName, "Refill bed 9") == null && System.currentTimeMillis() < iEnd)
            Thread.sleep(50);
        assertNotNull(getTextMessage(sUserName, "Refill bed 9"));
        assertNull(getTextMessage(sNoBadgeUserName, "Refill bed 9"));
    }

    @Test
    public void applicationReconnectingWithItsIDReplacesItsOldConnection() throws Exception
    {
        SimulatedApplication sa1 = connect();
        assertEquals(VMIMan.rcAccepted, sa1.logIn("Pharmacy"));
        SimulatedApplication sa2 = connectAnother();
        assertEquals(VMIMan.rcAccepted, sa2.logIn("Pharmacy"));
        assertTrue(sa1.isClosedByServer());
    }

    @Test
    public void messageForAUserWithoutABadgeOnTheNetworkIsRejected() throws Exception
    {
        SimulatedApplication sa = connect();
        assertEquals(VMIMan.rcAccepted, sa.logIn("Nurse Call"));
        assertEquals(VMIMan.rcUserNotLoggedIn, sa.sendMessage(1, "asmith", "Call the desk", VMIMan.pcNormal, ""));
        assertEquals(VMIMan.rcUserNotOnline, sa.sendMessage(2, "bkim", "Call the desk", VMIMan.pcNormal, ""));
        assertEquals(VMIMan.rcNoUsersAvailable, sa.sendMessage(3, "nobody", "Call the desk", VMIMan.pcNormal, ""));
    }

    @Test
    public void deliveryAndReadingAreReportedToTheApplication() throws Exception
    {
        ping();
        SimulatedApplication sa = connect();
        assertEquals(VMIMan.rcAccepted, sa.logIn("Lab"));
        assertEquals(VMIMan.rcAccepted, sa.sendMessage(21, "jdoe", "Results are in", VMIMan.pcNormal, ""));
        TextMessage tm = getTextMessage("Results are in");

        assertTrue(cs.deliverTextMessage(sUserName, tm.iSeqNo, null));
        Vector v = sa.readVMISignal(SimulatedApplication.siAckVMI);
        assertEquals(Integer.valueOf(21), v.elementAt(0));
        assertEquals("jdoe", v.elementAt(1));
        assertEquals(Integer.valueOf(VMIMan.acDelivered), v.elementAt(2));

        assertTrue(cs.readTextMessage(sUserName, tm.iSeqNo, null));
        v = sa.readVMISignal(SimulatedApplication.siAckVMI);
        assertEquals(Integer.valueOf(21), v.elementAt(0));
        assertEquals(Integer.valueOf(VMIMan.acRead), v.elementAt(2));
    }

    @Test
    public void applicationDeletesItsMessage() throws Exception
    {
        ping();
        SimulatedApplication sa = connect();
        assertEquals(VMIMan.rcAccepted, sa.logIn("Transport"));
        assertEquals(VMIMan.rcAccepted, sa.sendMessage(31, "jdoe", "Wheelchair at door 2", VMIMan.pcNormal, ""));
        assertNotNull(getTextMessage("Wheelchair at door 2"));

        assertEquals(VMIMan.rcAccepted, sa.deleteMessage(31, "jdoe"));
        assertNull(getTextMessage("Wheelchair at door 2"));
        assertEquals(VMIMan.rcMessageNotFound, sa.deleteMessage(31, "jdoe"));
    }

    @Test
    public void applicationLogsInOverSSLWithTheShippedKeyStore() throws Exception
    {
        // the client trusts the certificate of the key store the server ships
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream is = VMIManTest.class.getResourceAsStream("/resources/.keystore");
        ks.load(is, "acmeserver".toCharArray());
        is.close();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, tmf.getTrustManagers(), null);

        waitForNoApplication();
        // a connection that never starts its handshake does not hold up the next one
        Socket soSilent = new Socket("localhost", iVMISecurePort);
        SSLSocket so = (SSLSocket)sc.getSocketFactory().createSocket("localhost", iVMISecurePort);
        so.setSoTimeout(30000);
        so.startHandshake();
        so.setSoTimeout(0);
        soSilent.close();
        SimulatedApplication sa = new SimulatedApplication(so);
        vApplications.addElement(sa);
        assertEquals(VMIMan.rcAccepted, sa.logIn("Badge Finder"));
    }

    // The message with the text given in a user's list, as the administrator sees it, or null.
    private static TextMessage getTextMessage(String sText)
    {
        return getTextMessage(sUserName, sText);
    }

    private static TextMessage getTextMessage(String sUser, String sText)
    {
        TextMessageSet tms = cs.getTextMessages(sUser, null);
        for (int i = 0; tms != null && i < tms.size(); i++)
            if (tms.elementAt(i).sText.equals(sText))
                return tms.elementAt(i);
        return null;
    }

    @After
    public void closeApplications() throws Exception
    {
        for (int i = 0; i < vApplications.size(); i++)
            ((SimulatedApplication)vApplications.elementAt(i)).close();
        vApplications.clear();
    }

    // Connects an application once the server holds no other.
    private static SimulatedApplication connect() throws Exception
    {
        waitForNoApplication();
        return connectAnother();
    }

    private static SimulatedApplication connectAnother() throws Exception
    {
        SimulatedApplication sa = SimulatedApplication.connect(iVMIPort);
        vApplications.addElement(sa);
        return sa;
    }

    private static void waitForNoApplication() throws Exception
    {
        Field f = VMIMan.class.getDeclaredField("gs");
        f.setAccessible(true);
        Object gs = f.get(s.getVMIMan());
        Method m = gs.getClass().getDeclaredMethod("size", new Class[0]);
        m.setAccessible(true);
        long iEnd = System.currentTimeMillis() + 10000;
        while (((Integer)m.invoke(gs, new Object[0])).intValue() > 0 && System.currentTimeMillis() < iEnd)
            Thread.sleep(50);
    }

    // The user's badge pings the server: on the network, in standby, not in DND.
    private static void ping() throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream os = startBadgeSignal(bos, BadgeSignal.siPing);
        os.writeShort(BadgeMan.usStandby);
        os.writeInt(0);
        os.writeBoolean(false);
        os.write(new byte[6]);
        os.writeBoolean(false);
        os.writeUTF(sUserName);
        os.writeUTF("John Doe");
        os.write(new byte[20]);
        os.writeInt(0);
        os.writeInt(1);
        os.writeInt(0);
        sendBadgeSignal(bos);
    }

    // The user answers a text message on the badge.
    private static void sendResponse(int iSeqNo, String sResponse) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream os = startBadgeSignal(bos, BadgeSignal.siResponses);
        os.writeInt(iSeqNo);
        os.writeUTF(sResponse);
        sendBadgeSignal(bos);
    }

    private static DataOutputStream startBadgeSignal(ByteArrayOutputStream bos, int iCode) throws IOException
    {
        DataOutputStream os = new DataOutputStream(bos);
        os.writeInt(Signal.iSignalSignature);
        os.writeShort(iCode);
        os.writeInt(1);                 // a version the updater never mismatches
        os.writeInt(++iBadgeSerialNo);
        MACAddr.fromHexString(sMACAddr).write(os);
        return os;
    }

    private static void sendBadgeSignal(ByteArrayOutputStream bos) throws IOException
    {
        byte[] by = bos.toByteArray();
        DatagramSocket ds = new DatagramSocket();
        ds.send(new DatagramPacket(by, by.length, InetAddress.getByName("127.0.0.1"), iBadgePort));
        ds.close();
    }
}
