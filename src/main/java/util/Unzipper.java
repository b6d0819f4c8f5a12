/*
 * Extracts every entry of a zip archive to paths formed by prefixing each entry name with a root
 * string. The public unzip opens the archive and hands each entry, with its own input stream, to
 * the private unzip, which checks the path, then creates a directory or copies the bytes. The
 * first failure stops extraction, leaving already written files in place; it is kept for
 * getException while unzip returns false.
 */
package util;

import de.schlichtherle.util.zip.BasicZipFile;
import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipFile;
import de.schlichtherle.util.zip.ZipOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

 /***
   Utility - unzip a zip file to a root dir
 ***/
public class Unzipper {
    private String sZipFileName;
    private String sRoot;
    /**
     * Last failure from unzip(); starts null and is not cleared by a later successful call.
     */
    private Exception e;

    public Unzipper(String sZipFileName, String sRoot) {
        this.sZipFileName = sZipFileName;
        this.sRoot = sRoot;
        e = null;
    }

    // Unzip - Returns true on success, otherwise the exception is kept for getException
    public boolean unzip() {
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        ZipFile f = null;

        try {
            // read the zip file
            f = new ZipFile(sZipFileName);
            Enumeration e = f.entries();

            // unzip each entry one by one
            while (e.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) e.nextElement();
                // The private unzip closes this stream on each of its paths, including when it
                // throws.
                unzip(ze, ((BasicZipFile) f).getInputStream(ze));
            }

            return true;
        } catch (Exception e) {
            this.e = e;
            return false;
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public Exception getException() {
        return e;
    }

    // unzip a single zip entry
    private void unzip(ZipEntry ze, InputStream is) throws IOException {
        FileOutputStream fos = null;
        try {
            // make sure the path exists
            String sName = ze.getName();
            // Drops one leading backslash only when the root already ends with one, so "c:\out\"
            // plus "\a.txt" gives "c:\out\a.txt".
            if (sName.startsWith("\\") && sRoot.endsWith("\\")) {
                sName = sName.substring(1);
            }
            String sFull = sRoot + sName;
            // Runs before anything is created, so an entry such as "../x" aborts the whole
            // extraction.
            if (!isInsideRoot(sFull)) {
                throw new IOException("Zip entry outside of root: " + ze.getName());
            }
            if (ze.isDirectory()) {
                new File(sFull).mkdirs();
                is.close();
                return;
            }
            Util.fileCreatePath(sFull);

            // unzip the file
            fos = new FileOutputStream(sFull);
            byte[] byBuf = new byte[1000];
            int n;
            while ((n = is.read(byBuf)) >= 0) {
                fos.write(byBuf, 0, n);
            }
            fos.close();
        } catch (IOException e) {
            if (fos != null) {
                fos.close();
            }
            is.close();
            throw e;
        }

        is.close();
    }

    // check that a full entry path resolves to a location under the root
    private boolean isInsideRoot(String sFull) throws IOException {
        // An empty root means entry names resolve against the current directory.
        String sBase = new File(sRoot.length() == 0 ? "." : sRoot).getCanonicalPath();
        String sTarget = new File(sFull).getCanonicalPath();
        if (!sTarget.startsWith(sBase)) {
            return false;
        }
        // With a directory-style root the target must lie strictly below the base: base "/out"
        // passes "/out/a" but rejects "/outside/a" and "/out" itself.
        if (sRoot.length() == 0 || sRoot.endsWith("\\") || sRoot.endsWith("/")) {
            return sTarget.length() > sBase.length() &&
                   (sBase.endsWith(File.separator) ||
                    sTarget.charAt(sBase.length()) == File.separatorChar);
        }
        return true;
    }

}
