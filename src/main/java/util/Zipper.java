package util;

import de.schlichtherle.util.zip.BasicZipOutputStream;
import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import server.StringSet;

/**
 * Builds one archive from a set of files, naming entries relative to sRoot. Failures are stored,
 * not thrown: check zip() and then getException.
 */
public class Zipper
    {
    // This class zips files into a .zip file
    
    private StringSet ssFileNames;    // File names to zip
    private String sZipFileName;      // Resulting zip file
    private String sRoot;             // Root directory for entry paths
    
    private IOException e;            // IOException, if any
    
    
    public Zipper (String sFileName, String sZipFileName, String sRoot)
        {
        this (new StringSet (sFileName), sZipFileName, sRoot);
        }

    
    public Zipper (StringSet ssFileNames, String sZipFileName, String sRoot)
        {
        this.ssFileNames = ssFileNames;
        this.sZipFileName = sZipFileName;
        // sRoot must be a prefix of every file name, since makeEntryName cuts only by its length.
        this.sRoot  = sRoot;
        e = null;
        }
    

    // Return false if there was an IOException
    public boolean zip()
        {
        // Write out all files in ssFileNames into sZipFileName
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        try
            {
            // Create the stream
            File fZip = new File (sZipFileName);
            // The result is not needed: FileOutputStream creates the file or truncates an existing
            // one anyway.
            fZip.createNewFile();
            fos = new FileOutputStream (fZip);
            zos = new ZipOutputStream (fos);
            
            // Zip all the files
            for (int i = 0; i < ssFileNames.size(); i++)
                {
                zip (ssFileNames.elementAt (i), zos);
                }

            // Closing zos finishes the archive and closes fos with it.
            zos.close();
            return true;
            }
        
        catch (IOException e)
            {
            try
                {
                // On failure, only fos is closed, and the partial archive is left on disk.
                if (fos != null) fos.close();
                }
            catch (IOException eClose)
                {
                // Ignore close failures
                }
            
            this.e = e;
            return false;
            }
        }


    // An IOException, if any
    public Exception getException()
        {
        return e;
        }
    

    // Zip a file
    private void zip (String sFileName, ZipOutputStream zos)
        throws IOException
        {
        // Open the file and get the last modified date
        FileInputStream is = null;
        long iLastMod;
        
        try
            {
            // lastModified does not throw; only opening the stream can fail, and that file is
            // skipped without recording an error.
            iLastMod = Util.fileGetLastModified (sFileName);
            is = new FileInputStream (sFileName);
            }
        catch (IOException e)
            {
            // Quietly skip a file that can't be opened
            return;
            }
            
        byte[] byBuf = new byte[1000];

        // Zip the file up
        ZipEntry ze = new ZipEntry (makeEntryName (sFileName));
        ze.setTime (iLastMod);
        ((BasicZipOutputStream) zos).putNextEntry (ze);
        int n;
        // read returns -1 at end of file; a zero-length read writes nothing.
        while ((n = is.read (byBuf)) >= 0)
            {
            zos.write (byBuf, 0, n);
            }
        is.close();
        zos.closeEntry();
        }
    
    
    // Turn the file name into an entry name
    private String makeEntryName (String sFileName)
        {
        // Example: sRoot "C:/logs/" and file "C:/logs/a.txt" give the entry "a.txt".
        return sFileName.substring (sRoot.length());
        }
    
    
    }
