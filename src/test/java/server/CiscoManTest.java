package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

// Cisco phones: a site whose Cisco settings are enabled has CiscoMan open the site's call manager
// (the JTAPI stand-in with the phones of stubs/data/ciscophones.txt), and the console's Cisco
// requests reach those phones.
public class CiscoManTest {

    private static final long cWaitMillis = 10000;

    private static Server s;
    private static ConsoleStream cs;
    private static ErrorInfo ei = new ErrorInfo();
    private static File fPhones;

    // The global site's Cisco lines are 2000-2999 on the call manager at localhost, with Genie on
    // access number 5000. A user, not logged in.
    @BeforeClass
    public static void startServer() throws Exception
    {
        // the call manager's phones, in a copy of the stand-in's file that a test changes
        fPhones = new File("target/ciscophones-test.txt");
        Files.copy(new File("stubs/data/ciscophones.txt").toPath(), fPhones.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("jtapi.phones", fPhones.getPath());
        VoceraLicense li = RunningServer.makeLicence(10, 2);
        li.cAnalogLines = 2;
        s = RunningServer.start("TelLines=2", li);
        cs = new ConsoleStream(null);
        assertTrue(cs.startSession(ei));
        UserInfo ui = new UserInfo();
        ui.p.sFirst = "Ann";
        ui.p.sLast = "Lee";
        ui.p.sLogin = "alee";
        assertTrue(cs.createUser(ui, ei) != null);

        SiteInfo siBase = cs.getSiteInfo(SiteMan.getGlobal(), ei);
        SiteInfo siNew = siBase.copy();
        siNew.ti.ci = new TelephonyInfo.CiscoInfo(true, false, "5000", "2000", "2999", "localhost",
            "deviceadmin", PKCrypto.encryptString("secret"));
        assertTrue(cs.updateSite(SiteMan.getGlobal(), siNew, siBase, ei));
    }

    // A key press on a phone with both its lines calls Genie; a phone without lines, or one the
    // call manager does not have, is refused.
    @Test
    public void keyPressReachesThePhonesOfTheCallManager() throws Exception
    {
        assertTrue(cs.ciscoKeyPress("SEP001C58CD4DA0", CiscoMan.tcAppURL, ei));
        assertFalse(cs.ciscoKeyPress("SEP001E7A000003", CiscoMan.tcAppURL, ei));
        assertEquals(44, ei.getResultCode());
        assertFalse(cs.ciscoKeyPress("SEP0000000000AA", CiscoMan.tcAppURL, ei));
        assertEquals("Logged Out", cs.getCiscoLogInStatus("SEP001C58CD4DA0", ei));
    }

    // The call manager's call from a Cisco line to the access number comes in on a telephony
    // server's line: it is the phone's, and the user who says their name is logged in on it.
    @Test
    public void callFromACiscoLineLogsInOnItsPhone() throws Exception
    {
        SimulatedGateway g = new SimulatedGateway(s);
        DatagramSocket ds = SimulatedGateway.openLine(s, 0);
        g.initGateway("");
        g.waitFor(PhoneSignal.siConfiguration, cWaitMillis);
        g.ready();
        long iEnd = System.currentTimeMillis() + cWaitMillis;
        while (s.getPhoneMan().getCountLinesAvailable(s.getSiteMan().getGlobalSite()) == 0 && System.currentTimeMillis() < iEnd)
            Thread.sleep(50);

        g.incoming(0, 4, "2002", "5000");
        SimulatedGateway.Received r = g.waitFor(PhoneSignal.siStartAudio, cWaitMillis);
        String sHeard = SimulatedGateway.hear(ds, "LISTENING");
        assertTrue(sHeard, sHeard.endsWith("tts say or spell your first and last name\nLISTENING usernameorconnect-Global\n"));
        SimulatedGateway.speak(ds, r, "UTT usernameorconnect snName1=u-alee");

        iEnd = System.currentTimeMillis() + cWaitMillis;
        while (!"u-alee".equals(cs.getCiscoUserWithDeviceName("SEP00233341B6DF", ei)) && System.currentTimeMillis() < iEnd)
            Thread.sleep(100);
        assertEquals("u-alee", cs.getCiscoUserWithDeviceName("SEP00233341B6DF", ei));
        assertEquals("Ann Lee", cs.getCiscoDisplayText("SEP00233341B6DF", ei));
        ds.close();
        g.close();
    }

    // A phone added to the call manager while the server runs becomes known to CiscoMan, and
    // unknown again when it is removed.
    @Test
    public void phonesAddedAndRemovedWhileRunning() throws Exception
    {
        assertFalse(cs.ciscoKeyPress("SEP001E7A000005", CiscoMan.tcAppURL, ei));
        byte[] byPhones = Files.readAllBytes(fPhones.toPath());
        FileWriter fw = new FileWriter(fPhones, true);
        fw.write("SEP001E7A000005   2005  Internal   inservice     127.0.0.5  -\n");
        fw.write("SEP001E7A000005   2905  Internal   inservice     127.0.0.5  aa\n");
        fw.close();
        long iEnd = System.currentTimeMillis() + cWaitMillis;
        while (!cs.ciscoKeyPress("SEP001E7A000005", CiscoMan.tcAppURL, ei) && System.currentTimeMillis() < iEnd)
            Thread.sleep(200);
        assertEquals(0, ei.getResultCode());

        // an XSI command is sent to a known phone, whose line is now busy
        assertTrue(cs.sendCiscoXSICommand("SEP001E7A000005", "<CiscoIPPhoneText/>", ei));
        Files.write(fPhones.toPath(), byPhones);
        iEnd = System.currentTimeMillis() + cWaitMillis;
        while (cs.sendCiscoXSICommand("SEP001E7A000005", "<CiscoIPPhoneText/>", ei) && System.currentTimeMillis() < iEnd)
            Thread.sleep(200);
        assertEquals(44, ei.getResultCode());
    }
}
