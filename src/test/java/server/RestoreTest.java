package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

// A restore at server start, as the controller restarts the server for it: the options Restore,
// RestoreFile (and RestoreSession) against a database that holds other data.
public class RestoreTest {

    @Test
    public void restoreAtStartBringsBackTheBackedUpData() throws Exception
    {
        // a server in a process of its own backs up Alice and Nurses, then holds Bob and Porters
        File fDir = new File(System.getenv("VOCERA_DRIVE") + "/vocera/backup");
        File[] fa = fDir.listFiles();
        for (int i = 0; fa != null && i < fa.length; i++)
            fa[i].delete();
        ProcessBuilder pb = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), "server.BackupMaker" });
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File("target/BackupMaker.txt"));
        Process p = pb.start();
        boolean bEnded = p.waitFor(60, TimeUnit.SECONDS);
        if (!bEnded)
            p.destroyForcibly();
        assertTrue(bEnded);
        assertEquals(0, p.exitValue());
        String[] saBackups = fDir.list();
        assertEquals(1, saBackups.length);

        Server s = RunningServer.start("DbEmpty=false,Restore=true,RestoreFile=" + saBackups[0], 10, 2);
        Site sit = s.getSiteMan().getSiteWithExtName("North");
        User u = s.getUserMan().getUserWithLogin("aarcher");
        Group g = s.getGroupMan().getGroupWithExtName("Nurses", sit.getName());
        assertEquals("Alice", u.getFirstName());
        assertTrue(g.getMembers().contains(u));
        assertNull(s.getUserMan().getUserWithLogin("bbaker"));
        assertNull(s.getGroupMan().getGroupWithExtName("Porters", sit.getName()));
        UserSet usDB = s.getDB().getUsers();
        assertNotNull(usDB.find(u.getUserName()));
        assertNull(usDB.find("u-bbaker"));
        assertTrue(new File(s.getSystemInfo().getPromptsDir(), BackupMaker.sPrompt).isFile());
    }
}
