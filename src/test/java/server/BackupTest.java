package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Backups asked for through vai: the zip the server writes in its backup folder, the backups it
// keeps and lists.
public class BackupTest {

    private static Server s;
    private static BackupMaker bm;

    @BeforeClass
    public static void startServer() throws Exception
    {
        s = RunningServer.start("BackupMaxFiles=2", 10, 2);
        bm = new BackupMaker();
    }

    @AfterClass
    public static void close()
    {
        bm.close();
    }

    @Test
    public void backupZipsTheUnloadedDataAndTheFilesAndIsListed() throws Exception
    {
        bm.createData("North", "Nurses", "Alice", "Archer", "aarcher");
        SystemInfo si = s.getSystemInfo();
        write(si.getPromptsDir() + "/greeting.wav", "prompt");
        write(si.getPromptsDir() + "/notes.txt", "not a prompt");
        write(si.getVoiceprintsDir() + "/u-aarcher.vp", "voiceprint");
        write(si.getApplicationDir("Rounds") + "/rounds.dat", "application data");

        assertEquals("Backup file written", bm.backup());
        String sName = bm.getVAI().getBackupFileNames()[0];
        assertTrue(sName, sName.matches("backup-[a-z]{3}[0-9]{2}-[0-9]{4}\\.zip"));

        Hashtable htEntries = readZip(new File(si.getBackupDir(), sName));
        assertEquals("prompt", htEntries.get("vocera/data/prompts/greeting.wav"));
        assertEquals("voiceprint", htEntries.get("vocera/data/voiceprints/u-aarcher.vp"));
        assertEquals("application data", htEntries.get("vocera/data/applications/Rounds/rounds.dat"));
        assertFalse(htEntries.containsKey("vocera/data/prompts/notes.txt"));
        String sUnload = null;
        for (Enumeration e = htEntries.keys(); e.hasMoreElements(); ) {
            String sEntry = (String)e.nextElement();
            if (sEntry.startsWith("vocera/data/unload/unload-"))
                sUnload = (String)htEntries.get(sEntry);
        }
        String[] saData = { "Name", "North", "Name", "Nurses", "User ID", "aarcher", "First Name", "Alice" };
        for (int i = 0; i < saData.length; i += 2)
            assertTrue(saData[i + 1], sUnload.matches("(?s).*\n\\s*" + saData[i] + "\\s+=\\s+" + saData[i + 1] + "\n.*"));
    }

    // Backups are named by the minute; BackupMaxFiles of them are kept, the newest, and listed
    // newest first.
    @Test
    public void backupKeepsAndListsTheNewestBackupMaxFiles() throws Exception
    {
        File fDir = new File(s.getSystemInfo().getBackupDir());
        File[] fa = fDir.listFiles();
        for (int i = 0; i < fa.length; i++)
            fa[i].delete();
        String[] saOld = { "backup-jan01-0100.zip", "backup-jan02-0100.zip", "backup-jan03-0100.zip" };
        for (int i = 0; i < saOld.length; i++) {
            write(fDir + "/" + saOld[i], "");
            new File(fDir, saOld[i]).setLastModified(System.currentTimeMillis() - (10 - i) * 3600000L);
        }
        write(fDir + "/old.zip", "");

        bm.backup();
        String[] saNames = bm.getVAI().getBackupFileNames();
        assertEquals(2, saNames.length);
        assertEquals("backup-jan03-0100.zip", saNames[1]);
        String[] saFiles = fDir.list();
        String[] saKept = { saNames[0], saNames[1], "old.zip" };
        Arrays.sort(saFiles);
        Arrays.sort(saKept);
        assertEquals(Arrays.asList(saKept), Arrays.asList(saFiles));
    }

    // The backup a cluster member makes before it restores from the active server is written
    // whole before blockingBackup returns.
    @Test
    public void blockingBackupReturnsOnceTheZipIsWritten() throws Exception
    {
        File fDir = new File(s.getSystemInfo().getBackupDir());
        File[] fa = fDir.listFiles();
        for (int i = 0; fa != null && i < fa.length; i++)
            fa[i].delete();

        BackupMan.blockingBackup(0);
        String[] saNames = fDir.list();
        assertEquals(1, saNames.length);
        assertTrue(readZip(new File(fDir, saNames[0])).size() > 0);
    }

    private static void write(String sFileName, String sText) throws Exception
    {
        File f = new File(sFileName);
        f.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(f);
        fos.write(sText.getBytes());
        fos.close();
    }

    private static Hashtable readZip(File f) throws Exception
    {
        Hashtable ht = new Hashtable();
        ZipFile zf = new ZipFile(f);
        for (Enumeration e = zf.entries(); e.hasMoreElements(); ) {
            ZipEntry ze = (ZipEntry)e.nextElement();
            InputStream is = zf.getInputStream(ze);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] by = new byte[4096];
            int n;
            while ((n = is.read(by)) >= 0)
                bos.write(by, 0, n);
            ht.put(ze.getName(), bos.toString());
        }
        zf.close();
        return ht;
    }
}
