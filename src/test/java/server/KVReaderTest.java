package server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

// A data file as backups unload it and restores read it back.
public class KVReaderTest {

    // a set whose entry holds a long text value loads whole
    @Test
    public void setWithALongValueLoads() throws Exception
    {
        StringBuffer sb = new StringBuffer();
        while (sb.length() < 20000)
            sb.append("Bed 4 needs help. ");
        String sText = sb.toString().trim();
        File f = new File(Files.createTempDirectory(new File("target").toPath(), "kv").toFile(), "unload.txt");
        FileWriter fw = new FileWriter(f);
        fw.write("Data = <KVSET>\n[\n# a comment\nText = " + sText + "\nName = North\n]\n");
        fw.close();

        KVSet kvs = (KVSet)new KVReader(null, f.getPath()).read().getValue();
        assertEquals(sText, kvs.get("Text"));
        assertEquals("North", kvs.get("Name"));
    }
}
