package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

// Telephony servers (VTS) on PhoneMan's port: the lines each is given within the line licences of
// its interface type, the lines calls hold, and calls dialled out through them.
public class PhoneManTest {

    private static final long cWaitMillis = 10000;

    private static Server s;
    private static ConsoleStream cs;
    private static ErrorInfo ei = new ErrorInfo();
    private static String sUser;

    // The global site has 4 analog lines and area code 408; the licence allows 2 analog and 3
    // digital lines. A user whose groups may call out.
    @BeforeClass
    public static void startServer() throws Exception
    {
        VoceraLicense li = RunningServer.makeLicence(10, 2);
        li.cAnalogLines = 2;
        li.cDigitalLines = 3;
        s = RunningServer.start("TelLines=4,TelAreaCode=408", li);
        cs = new ConsoleStream(null);
        assertTrue(cs.startSession(ei));
        UserInfo ui = new UserInfo();
        ui.p.sFirst = "Ann";
        ui.p.sLast = "Lee";
        ui.p.sLogin = "alee";
        ui.p.sPIN = "4321";
        sUser = cs.createUser(ui, ei);
        GroupInfo giBase = cs.getGroupInfo("g-everyone", ei);
        GroupInfo giNew = giBase.copy();
        giNew.pi.iPermissions |= GroupInfo.PermissionsInfo.pCallingAdmin;
        assertTrue(cs.updateGroup("g-everyone", giNew, giBase, ei));
    }

    @Test
    public void gatewayGetsItsLinesWithinTheLineLicences() throws Exception
    {
        SimulatedGateway g = new SimulatedGateway(s);
        g.initGateway("");
        SimulatedGateway.Received r = g.waitFor(PhoneSignal.siConfiguration, cWaitMillis);
        assertEquals(Integer.valueOf(4), r.get(1));
        assertEquals(Integer.valueOf(2), r.get(8));

        g.ready();
        waitForLines(s.getSiteMan().getGlobalSite(), 2);
        g.close();
    }

    @Test
    public void dialOutSendsTheDialStringOfTheNumber() throws Exception
    {
        SimulatedGateway g = connectReady();
        Vector vResult = setupThirdPartyCall("650-555-1234");

        // long distance access, the number, the analog PIN set-up; the user calls, with ringback
        SimulatedGateway.Received r = g.waitFor(PhoneSignal.siDial, cWaitMillis);
        assertEquals("916505551234,4321", r.get(0));
        assertEquals("Ann Lee;", r.get(2));
        assertEquals(Boolean.TRUE, r.get(3));

        g.dialResult(1, r.iSession, Phone.drHuman);
        assertEquals(Boolean.TRUE, waitFor(vResult));
        // the line's call ends when no one presses '*' in the five waits of ThirdPartyCaller.WaitForDTMF
        SimulatedGateway.Received rHangUp = g.waitFor(PhoneSignal.siHangUp, 3 * cWaitMillis);
        assertEquals(1, rHangUp.iLine);
        assertEquals(r.iSession, rHangUp.iSession);
        g.close();
    }

    @Test
    public void lineLicencesAreCountedPerInterfaceType() throws Exception
    {
        assertTrue(cs.createSite(new SiteInfo(new SiteInfo.Profile("East", "", "", "", "", "", false),
            makeTelephonyInfo(TelephonyInfo.tiDigital, 5)), ei) != null);
        assertTrue(cs.createSite(new SiteInfo(new SiteInfo.Profile("West", "", "", "", "", "", false),
            makeTelephonyInfo(TelephonyInfo.tiIP, 2)), ei) != null);

        SimulatedGateway gAnalog = new SimulatedGateway(s);
        gAnalog.initGateway("");
        assertEquals(Integer.valueOf(2), gAnalog.waitFor(PhoneSignal.siConfiguration, cWaitMillis).get(8));
        SimulatedGateway gDigital = new SimulatedGateway(s);
        gDigital.initGateway("East");
        assertEquals(Integer.valueOf(3), gDigital.waitFor(PhoneSignal.siConfiguration, cWaitMillis).get(8));
        SimulatedGateway gIP = new SimulatedGateway(s);
        gIP.initGateway("West");
        assertEquals(Integer.valueOf(0), gIP.waitFor(PhoneSignal.siConfiguration, cWaitMillis).get(8));
        gAnalog.close();
        gDigital.close();
        gIP.close();
    }

    // A telephony server that connects again replaces its old connection, whose lines it gets back.
    @Test
    public void reconnectingGatewayGetsItsLinesBack() throws Exception
    {
        SimulatedGateway gOld = connectReady();
        SimulatedGateway g = new SimulatedGateway(s);
        g.initGateway("");
        assertEquals(Integer.valueOf(2), g.waitFor(PhoneSignal.siConfiguration, cWaitMillis).get(8));
        g.ready();
        waitForLines(s.getSiteMan().getGlobalSite(), 2);
        gOld.close();
        g.close();
    }

    @Test
    public void incomingCallHoldsItsLineUntilTheCallerHangsUp() throws Exception
    {
        SimulatedGateway g = connectReady();
        Site sit = s.getSiteMan().getGlobalSite();
        g.incoming(0, 2, "4085550000", "");
        waitForLines(sit, 1);
        g.hangUp(0, 2, TelGateway.hrNormal);
        waitForLines(sit, 2);
        g.close();
    }

    // A gateway that has not reported ready has no line to dial on: the call fails at once.
    @Test
    public void dialWithoutAReadyLineFails() throws Exception
    {
        SimulatedGateway g = new SimulatedGateway(s);
        g.initGateway("");
        g.waitFor(PhoneSignal.siConfiguration, cWaitMillis);
        Vector vResult = setupThirdPartyCall("650-555-1234");
        assertEquals(Boolean.FALSE, waitFor(vResult));
        assertEquals(Integer.valueOf(44), vResult.elementAt(1));
        g.close();
    }

    private static TelephonyInfo makeTelephonyInfo(int iInterface, int cLines)
    {
        TelephonyInfo ti = new TelephonyInfo(s.getConfig());
        ti.iInterface = iInterface;
        ti.cLines = cLines;
        return ti;
    }

    private static SimulatedGateway connectReady() throws Exception
    {
        SimulatedGateway g = new SimulatedGateway(s);
        g.initGateway("");
        g.waitFor(PhoneSignal.siConfiguration, cWaitMillis);
        g.ready();
        waitForLines(s.getSiteMan().getGlobalSite(), 2);
        return g;
    }

    private static void waitForLines(Site sit, int cLines) throws InterruptedException
    {
        long iEnd = System.currentTimeMillis() + cWaitMillis;
        while (s.getPhoneMan().getCountLinesAvailable(sit) != cLines && System.currentTimeMillis() < iEnd)
            Thread.sleep(50);
        assertEquals(cLines, s.getPhoneMan().getCountLinesAvailable(sit));
    }

    // The console's third-party call waits for the dial result: it runs on a thread and in a
    // console session of its own, and leaves in the vector returned its result, then its result code.
    private static Vector setupThirdPartyCall(final String sPhoneNo)
    {
        final Vector vResult = new Vector();
        Thread t = new Thread("ThirdPartyCall") {
            public void run() {
                ConsoleStream csCall = new ConsoleStream(null);
                ErrorInfo eiCall = new ErrorInfo();
                boolean bResult = csCall.startSession(eiCall)
                    && csCall.setupThirdPartyCall(new ThirdPartyCallInfo(sUser, sPhoneNo, "2345", 0), eiCall);
                synchronized (vResult) {
                    vResult.addElement(Boolean.valueOf(bResult));
                    vResult.addElement(Integer.valueOf(eiCall.getResultCode()));
                }
                csCall.disconnect();
            }
        };
        t.setDaemon(true);
        t.start();
        return vResult;
    }

    private static Object waitFor(Vector v) throws InterruptedException
    {
        long iEnd = System.currentTimeMillis() + cWaitMillis;
        while (v.isEmpty() && System.currentTimeMillis() < iEnd)
            Thread.sleep(50);
        assertFalse("no result", v.isEmpty());
        return v.firstElement();
    }
}
