package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class UnzipperTest {

    // a restore unzips a backup into the folders under the root, and fails on an entry that
    // climbs out of the root
    @Test
    public void unzipsUnderTheRootAndFailsOnEntriesOutsideIt() throws Exception
    {
        File fDir = Files.createTempDirectory(new File("target").toPath(), "unzip").toFile();
        File fZip = new File(fDir, "backup.zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(fZip));
        String[] saEntries = { "vocera/data/unload/unload-jan01-0100.txt", "../outside.txt" };
        for (int i = 0; i < saEntries.length; i++) {
            zos.putNextEntry(new ZipEntry(saEntries[i]));
            zos.write(saEntries[i].getBytes());
            zos.closeEntry();
        }
        zos.close();

        File fRoot = new File(fDir, "root");
        fRoot.mkdir();
        Unzipper z = new Unzipper(fZip.getPath(), fRoot.getPath() + "/");
        assertFalse(z.unzip());
        assertTrue(z.getException().getMessage().indexOf("outside of root") >= 0);
        File fUnload = new File(fRoot, saEntries[0]);
        assertEquals(saEntries[0], new String(Files.readAllBytes(fUnload.toPath())));
        assertFalse(new File(fDir, "outside.txt").exists());
    }
}
