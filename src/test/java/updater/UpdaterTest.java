package updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import server.RunningServer;
import server.ServerConfig;

// The updater of a running server, over its UDP port, and the version check of the badge
// signals that sends badges to it.
public class UpdaterTest {

    private static final byte[] byMAC = { 0x00, 0x09, (byte)0xef, 0x01, 0x02, 0x03 };
    private static final String sCertificate = "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----\n";

    @BeforeClass
    public static void startServer() throws Exception
    {
        // a certificate an administrator gave the Gen 2 badges
        File fDir = new File(System.getenv("VOCERA_DRIVE") + "/vocera/config/gen2/badge/res/certificates");
        fDir.mkdirs();
        Files.write(new File(fDir, "ca.pem").toPath(), sCertificate.getBytes());

        // a failure waits instead of ending the process, so that a test sees it
        RunningServer.start("DebugLevel=0", 10, 2);
    }

    @Test
    public void oldBadgeIsToldToUpdateAndServedItsFirmwareAndProperties() throws Exception
    {
        FakeBadge fb = new FakeBadge(byMAC);
        try {
            // a Gen 1 badge with firmware 0 pings; the server answers with the Version signal
            fb.sendPing(0x00000000);
            assertEquals(1, fb.receiveSignal(1));

            // the firmware images: handle, flash offset, length, version, up to 0xffff
            DataInputStream dis = fb.request(1, new byte[0]);
            assertEquals(0, dis.readShort());
            assertEquals(0, dis.readInt());
            int cWords = dis.readInt();
            assertEquals(1, dis.readShort());
            assertEquals(-1, dis.readShort());

            // the image of b.fci, word by word
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeShort(0);
            dos.writeInt(0);
            dos.writeShort(cWords);
            dis = fb.request(2, bos.toByteArray());
            assertEquals(0, dis.readShort());
            assertEquals(0, dis.readInt());
            assertEquals(cWords, dis.readShort());
            byte[] byImage = new byte[cWords * 2];
            dis.readFully(byImage);
            File fFCI = new File(ServerConfig.getVoceraHome() + "/config/fci/b.fci");
            assertArrayEquals(Files.readAllBytes(fFCI.toPath()), byImage);

            // the badge properties, line by line
            int cLines = fb.request(5, new byte[0]).readShort();
            Hashtable htProps = new Hashtable();
            for (int i = 0; i < cLines; i++) {
                dis = fb.request(6, new byte[] { 0, (byte)i });
                assertEquals(3, dis.readShort());
                assertEquals("pc", readString(dis));
                htProps.put(readString(dis), readString(dis));
            }
            assertEquals("Vocera", htProps.get("SSID"));
            assertEquals("US", htProps.get("PrimaryLocale"));
            int iPropsVersion = Integer.parseInt((String)htProps.get("PropertyVersion"), 16);
            assertEquals(Updater.get().getVersion() >>> 16, iPropsVersion);
            assertEquals(3, htProps.size());
        }
        finally {
            fb.close();
        }
    }

    @Test
    public void gen2BadgeIsServedTheFilesOfItsListAndItsProperties() throws Exception
    {
        FakeBadge fb = new FakeBadge(byMAC);
        try {
            // the file list: a name, a length and a hash a line; each file by its index
            String[] saLines = new String(fb.readGen2File(-1)).split("\r?\n");
            Hashtable htFiles = new Hashtable();
            for (int i = 0; i < saLines.length; i++)
                htFiles.put(saLines[i].split(" ")[0].replace('\\', '/'), new String(fb.readGen2File(i)));
            assertEquals(sCertificate, htFiles.get("badge/res/certificates/ca.pem"));
            String sProps = (String)htFiles.get("badge/data/badge.properties.server");
            assertTrue(sProps, sProps.startsWith("B2.SSID Vocera\nB2.PrimaryLocale US\nMasterHash "));
            assertEquals(3, htFiles.size());

            // a badge that reports the master hash it was served is up to date
            int iMasterHash = Integer.parseInt(sProps.substring(sProps.indexOf("MasterHash ") + 11).trim(), 16);
            assertFalse(Updater.get().isVersionMismatch(iMasterHash << 16 | 0x1000));
            assertTrue(Updater.get().isVersionMismatch((iMasterHash ^ 1) << 16 | 0x1000));
        }
        finally {
            fb.close();
        }
    }

    @Test
    public void versionWordSendsOnlyAnOutOfDateGen1BadgeToTheUpdater()
    {
        Updater u = Updater.get();
        int iVersion = u.getVersion();
        assertFalse(u.isVersionMismatch(iVersion));
        assertTrue(u.isVersionMismatch(iVersion & 0xffff0000));
        assertTrue(u.isVersionMismatch(iVersion ^ 0x10000));
        // a badge without a property version, one that suppresses the download, other devices
        assertFalse(u.isVersionMismatch(iVersion & 0xffff));
        assertFalse(u.isVersionMismatch(iVersion & 0xffff0000 | 0x8000));
        assertFalse(u.isVersionMismatch(iVersion & 0xffff0000 | 0x2000));
        assertFalse(u.isVersionMismatch(iVersion & 0xffff0000 | 0x3000));
    }

    // The updater image goes first and b last, the others by flash offset; the version table
    // follows the header, or a TI boot table at word 6 or 11.
    @Test
    public void fciHeadersGiveTheVersionsAndOrderOfTheImages() throws Exception
    {
        File fDir = makeDir();
        writeFCI(fDir, "b", makeFCI(0x1947, 0x20000, 0, 0x9741, 7, "b"));
        writeFCI(fDir, "u", makeFCI(0x1947, 0x30000, 6, 0x9741, 3, "updater"));
        writeFCI(fDir, "d", makeFCI(0x1947, 0x7fff, 11, 0x9741, 4, "dsp"));
        writeFCI(fDir, "a", makeFCI(0x1947, 0x8000, 0, 0x9741, 5, "app"));
        FCI[] fcia = load(fDir);
        String[] saNames = { "updater", "dsp", "app", "b" };
        int[] iaOffsets = { 0x30000, 0, 0x8000, 0x20000 };
        int[] iaVersions = { 3, 4, 5, 7 };
        assertNotNull(fcia);
        assertEquals(4, fcia.length);
        for (int i = 0; i < fcia.length; i++) {
            assertEquals(saNames[i], fcia[i].getComponentName());
            assertEquals(iaOffsets[i], fcia[i].getFlashOffset());
            assertEquals(iaVersions[i], fcia[i].getMinorVersion());
            assertEquals(32, fcia[i].getNumberWords());
        }
    }

    // A bad header, or two images of one component or flash offset, stop the server.
    @Test
    public void fciHeaderErrorsStopTheServer() throws Exception
    {
        File fDir = makeDir();
        writeFCI(fDir, "b", makeFCI(0x1946, 0, 0, 0x9741, 1, "b"));
        assertNull(load(fDir));

        fDir = makeDir();
        writeFCI(fDir, "b", makeFCI(0x1947, 0, 6, 0x9740, 1, "b"));
        assertNull(load(fDir));

        fDir = makeDir();
        writeFCI(fDir, "b", makeFCI(0x1947, 0, 0, 0x9741, 1, "b"));
        writeFCI(fDir, "b2", makeFCI(0x1947, 0x10000, 0, 0x9741, 1, "B"));
        assertNull(load(fDir));

        fDir = makeDir();
        writeFCI(fDir, "b", makeFCI(0x1947, 0x10000, 0, 0x9741, 1, "b"));
        writeFCI(fDir, "a", makeFCI(0x1947, 0x10000, 0, 0x9741, 1, "app"));
        assertNull(load(fDir));
    }

    // Loads the images of a folder in a thread of its own, since a failure leaves the thread
    // waiting in Debug; returns them, or null on a failure.
    private static FCI[] load(final File fDir) throws Exception
    {
        final FCI[][] fciaa = new FCI[1][];
        Thread t = new Thread("fci") {
            public void run() {
                fciaa[0] = FCI.loadAll(fDir.getPath());
            }
        };
        t.setDaemon(true);
        t.start();
        long iEnd = System.currentTimeMillis() + 5000;
        while (t.isAlive() && !isWaitingInDebug(t) && System.currentTimeMillis() < iEnd)
            Thread.sleep(20);
        assertTrue(fDir.getName(), !t.isAlive() || isWaitingInDebug(t));
        return isWaitingInDebug(t) ? null : fciaa[0];
    }

    private static boolean isWaitingInDebug(Thread t)
    {
        StackTraceElement[] stea = t.getStackTrace();
        for (int i = 0; i < stea.length; i++)
            if (stea[i].getMethodName().equals("waitForever"))
                return true;
        return false;
    }

    private static File makeDir() throws Exception
    {
        return Files.createTempDirectory(new File("target").toPath(), "fci").toFile();
    }

    // The 32 header words of an image: identify word, flash offset, a TI boot table at the word
    // given (0 for none), the version table with its identifier, minor version and component name.
    private static short[] makeFCI(int iIdentify, int iOffset, int iTIBootTable, int iVersionTable, int iMinor, String sName)
    {
        short[] ia = new short[32];
        ia[0] = (short)iIdentify;
        ia[4] = (short)(iOffset >> 16);
        ia[5] = (short)iOffset;
        int iTable = 6;
        if (iTIBootTable != 0) {
            ia[iTIBootTable] = 0x10aa;
            iTable = iTIBootTable + 8;
        }
        ia[iTable] = (short)iVersionTable;
        ia[iTable + 2] = (short)iMinor;
        for (int i = 0; i < sName.length(); i++)
            ia[iTable + 6 + i] = (short)sName.charAt(i);
        return ia;
    }

    private static void writeFCI(File fDir, String sFileName, short[] ia) throws Exception
    {
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(fDir, sFileName + ".fci")));
        for (int i = 0; i < ia.length; i++)
            dos.writeShort(ia[i]);
        dos.close();
    }

    private static String readString(DataInputStream dis) throws Exception
    {
        byte[] by = new byte[dis.readByte()];
        dis.readFully(by);
        return new String(by);
    }
}
