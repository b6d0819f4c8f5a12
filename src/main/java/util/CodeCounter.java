package util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;

 /***
   Count statistics for java files under a root
 ***/
public class CodeCounter
{
    private int cLines;
    private int cChars;
    private int cBlankLines;
    private int cFiles;

    /**
     * Only files whose names end with one of saSourceExts are counted, and the match is
     * case-sensitive.
     */
    private static final String sRootDir = "v:\\exampleco\\";
    private static final String[] saSourceExts = {".java"};

    // Scan the root directory and print the totals
    public void start()
    {
        scanDir(new File(sRootDir));
        System.out.println("\n" +
            "#Files= " + cFiles +
            " #Lines= " + cLines +
            " #BlankLines= " + cBlankLines +
            "#chars= " + cChars);
    }

    // recurse through file and directories
    private void scanDir(File fDir)
    {
        File[] fa = getSourceFiles(fDir);
        for (int i = 0; i < fa.length; i++) {
            if (fa[i].isDirectory()) {
                scanDir(fa[i]);
            }
            else {
                scanFile(fa[i]);
            }
        }
    }

    // scan a single file
    private void scanFile(File f)
    {
        System.out.println(f.getPath());
        // The file is counted before it is read, and any read error ends the whole process at
        // once.
        cFiles++;

        try {
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);
            String sLine = null;
            while ((sLine = br.readLine()) != null) {
                cLines++;
                // readLine strips line terminators, so cChars counts only the characters within
                // each line.
                cChars += sLine.length();
                if (isWhite(sLine)) {
                    cBlankLines++;
                }
            }
            br.close();
        }
        catch (IOException e) {
            System.out.println("Read error for " + f.getName());
            System.exit(1);
        }
    }

    // is a string filled with whitespace
    private boolean isWhite(String sLine)
    {
        // An empty line has no characters to test, so it counts as blank.
        int c = sLine.length();
        for (int i = 0; i < c; i++) {
            if (!Character.isWhitespace(sLine.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    // List files under a directory
    private File[] getSourceFiles(File fDir)
    {
        File[] fList = fDir.listFiles(new SourceFilter());
        // listFiles gives null when fDir is not a directory or cannot be read. The empty array
        // lets scanDir skip it with no special case.
        if (fList == null) {
            fList = new File[0];
        }

        return fList;
    }

    // Filters files under dir
    private class SourceFilter implements FileFilter
    {
        // accept directories or files with a source extension
        public boolean accept(File f)
        {
            // pass dirs
            if (f.isDirectory()) {
                // Directories must pass the filter, or scanDir would never recurse into them.
                return true;
            }

            // pass on source extension
            String sName = f.getName();
            for (int i = 0; i < saSourceExts.length; i++) {
                if (sName.endsWith(saSourceExts[i])) {
                    return true;
                }
            }

            return false;
        }
    }

}
