package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

// Groups, their members and users unloaded to CSV files and loaded back through ConsoleStream's
// load and unload calls, against a running server.
public class GroupCSVLoaderTest {

    private static final long cWaitMillis = 20000;

    private static Server s;

    @BeforeClass
    public static void startServer() throws Exception
    {
        s = RunningServer.start("", 10, 2);
    }

    @Test
    public void unloadsGroupsMembersAndUsersAndLoadsThemBack() throws Exception
    {
        final Vector vStatus = new Vector();
        ConsoleStream cs = new ConsoleStream("localhost", new ConsoleStream.Listener() {
            public void handleServerStateChange(int iState) {
            }
            public void handleReportStatus(String sTitle, int iStatus, String sStatus, int iPercentDone, String sError) {
                vStatus.addElement(iStatus + " " + sStatus + " " + sError);
            }
        });
        ErrorInfo ei = new ErrorInfo();
        assertTrue(cs.startSession(ei));
        assertTrue(cs.loginAdmin("Administrator", "", ei));

        File fDir = new File("target/csv").getAbsoluteFile();
        fDir.mkdirs();
        load(cs, vStatus, 0, 0, write(fDir, "users.csv", "jdoe,Doe,Jane\nasmith,Smith,Ann\n"));
        load(cs, vStatus, 1, 0, write(fDir, "groups.csv", "Nurses,,,,,,555-1234\n"));
        load(cs, vStatus, 2, 0, write(fDir, "members.csv", "Nurses,jdoe\n"));
        checkLoaded();

        File fUsers = new File(fDir, "users2.csv"), fGroups = new File(fDir, "groups2.csv"), fMembers = new File(fDir, "members2.csv");
        unload(cs, vStatus, 0, fUsers);
        // the everyone groups are not unloaded
        assertEquals("1 Unloaded 1 groups. ", unload(cs, vStatus, 1, fGroups));
        unload(cs, vStatus, 2, fMembers);

        // remove them with the unloaded files, then load those back
        load(cs, vStatus, 1, 1, copy(fGroups, "groups3.csv"));
        assertTrue(vStatus.toString(), vStatus.contains("0 Nurses "));
        load(cs, vStatus, 0, 1, copy(fUsers, "users3.csv"));
        assertNull(s.getGroupMan().getGroupWithExtName("Nurses", SiteMan.sGlobal));
        assertNull(s.getUserMan().getUserWithLogin("jdoe"));
        load(cs, vStatus, 0, 0, fUsers);
        load(cs, vStatus, 1, 0, fGroups);
        load(cs, vStatus, 2, 0, fMembers);
        checkLoaded();
        cs.disconnect();
    }

    private static void checkLoaded()
    {
        User u = s.getUserMan().getUserWithLogin("jdoe");
        assertEquals("Doe", u.getLastName());
        assertNotNull(s.getUserMan().getUserWithLogin("asmith"));
        Group g = s.getGroupMan().getGroupWithExtName("Nurses", SiteMan.sGlobal);
        assertEquals("555-1234", g.getGroupData().gi.p.sPhone);
        assertTrue(g.hasImmediateMember(u));
        assertEquals(1, g.getImmediateMembers().size());
    }

    private static void load(ConsoleStream cs, Vector vStatus, int iLoadType, int iLoadOp, File f) throws Exception
    {
        vStatus.clear();
        assertTrue(cs.loadData(iLoadType, iLoadOp, f.getPath(), false, new ErrorInfo()));
        waitForDone(vStatus);
    }

    private static String unload(ConsoleStream cs, Vector vStatus, int iLoadType, File f) throws Exception
    {
        vStatus.clear();
        assertTrue(cs.unloadData(iLoadType, f.getPath(), "", new ErrorInfo()));
        return waitForDone(vStatus);
    }

    // Waits for the status that reports the end, and returns it.
    private static String waitForDone(Vector vStatus) throws InterruptedException
    {
        long iEnd = System.currentTimeMillis() + cWaitMillis;
        while ((vStatus.isEmpty() || ((String)vStatus.lastElement()).startsWith("0 ")) && System.currentTimeMillis() < iEnd)
            Thread.sleep(50);
        String sDone = (String)vStatus.lastElement();
        assertTrue(vStatus.toString(), sDone.startsWith("1 "));
        return sDone;
    }

    private static File write(File fDir, String sName, String sText) throws Exception
    {
        File f = new File(fDir, sName);
        FileWriter fw = new FileWriter(f);
        fw.write(sText);
        fw.close();
        return f;
    }

    private static File copy(File f, String sName) throws Exception
    {
        File fCopy = new File(f.getParentFile(), sName);
        Files.copy(f.toPath(), fCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return fCopy;
    }
}
