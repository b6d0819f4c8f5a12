package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import vai.Group;
import vai.KeyedPropertySet;
import vai.User;
import vai.VAI;

// Logins of administrators, users and cluster peers against a running server, with an admin
// password set in the settings and rejected logins remembered for three seconds.
public class AuthenticationManTest {

    private static final String sAdminPassword = "Secret1";
    private static final long cPeriodMillis = 3000;

    @BeforeClass
    public static void startServer() throws Exception
    {
        RunningServer.start("SysAdminPassword=" + sAdminPassword + ",SysMaxRejectedLoginsPeriod=" + cPeriodMillis, 10, 2);
    }

    @Test
    public void clusterPeerFromAHostNotInTheClusterIsRefused() throws Exception
    {
        ClusterStream cs = new ClusterStream("localhost", 2000, 10000);
        assertTrue(cs.startSession(new ErrorInfo()));
        assertFalse(cs.login());
        assertEquals(31, cs.getResultCode());
        assertEquals("This server is not a member of the cluster", cs.getErrorMessage());
        cs.disconnect();
    }

    // The answer to the password holds for the session it was made for only: the controller puts
    // the session's time stamp in the login, whatever the client sends.
    @Test
    public void answerHoldsOnlyForItsOwnSession() throws Exception
    {
        ConsoleStream cs = startSession();
        long iTimestamp = cs.iTimestamp;
        String sAnswer = PKCrypto.makeFingerPrint(PKCrypto.makeFingerPrint(sAdminPassword) + "#" + iTimestamp);
        assertTrue(cs.send(new ControlStream.LoginAdmin(cs.iSession, "Console", "Administrator", sAnswer, "", 0, "", ""), null));
        cs.disconnect();

        cs = startSession();
        assertFalse(cs.send(new ControlStream.LoginAdmin(cs.iSession, "Console", "Administrator", sAnswer, "", iTimestamp, "", ""), null));
        assertEquals(6, cs.getResultCode());
        assertEquals("Invalid password", cs.getErrorMessage());
        cs.disconnect();
    }

    @Test
    public void repeatedRejectionsLockTheLoginOutForThePeriod() throws Exception
    {
        VAI vai = openAdmin();
        createUser(vai, "lkent", "Kent", "Lock1");

        ConsoleStream cs = startSession();
        ErrorInfo ei = new ErrorInfo();
        for (int i = 0; i < 5; i++) {
            assertEquals(null, cs.loginUser("lkent", "Wrong1", ei));
            assertEquals(6, ei.getResultCode());
        }
        assertEquals(null, cs.loginUser("lkent", "Lock1", ei));
        assertEquals(6, ei.getResultCode());

        Thread.sleep(cPeriodMillis + 500);
        assertNotNull(cs.loginUser("lkent", "Lock1", ei));
        cs.disconnect();
        vai.close();
    }

    // A user logs in as an administrator with the rights of a group that may administer.
    @Test
    public void userWithAdministrationRightsLogsInAsAdministrator() throws Exception
    {
        VAI vai = openAdmin();
        User u = createUser(vai, "tadams", "Adams", "Tier1");

        ConsoleStream cs = startSession();
        ErrorInfo ei = new ErrorInfo();
        assertFalse(cs.loginAdmin("tadams", "Tier1", ei));
        assertEquals(14, ei.getResultCode());
        cs.disconnect();

        KeyedPropertySet ps = new KeyedPropertySet(vai);
        ps.putString("Name", "Admins");
        KeyedPropertySet psPermissions = new KeyedPropertySet(vai);
        psPermissions.putBoolean("Perform System Administration", true);
        ps.putSet("Permissions", psPermissions);
        Group.create(vai, ps).addMember(u);

        cs = startSession();
        assertTrue(cs.loginAdmin("tadams", "Tier1", ei));
        cs.disconnect();
        vai.close();
    }

    private static ConsoleStream startSession()
    {
        ConsoleStream cs = new ConsoleStream("localhost", null);
        assertTrue(cs.startSession(new ErrorInfo()));
        return cs;
    }

    private static VAI openAdmin() throws Exception
    {
        VAI vai = new VAI();
        vai.open("localhost", "Administrator", sAdminPassword, null);
        return vai;
    }

    private static User createUser(VAI vai, String sLogin, String sLastName, String sPassword) throws Exception
    {
        KeyedPropertySet ps = new KeyedPropertySet(vai);
        ps.putString("First Name", "Pat");
        ps.putString("Last Name", sLastName);
        ps.putString("User ID", sLogin);
        ps.putString("Password", sPassword);
        return User.create(vai, ps);
    }
}
