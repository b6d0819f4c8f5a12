package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A set of FileInfo objects, with a few file set related methods
 */
public class FileInfoSet {
    /**
     * Keeps insertion order and, through addMulti, allows duplicates.
     */
    private Vector vFileInfo = new Vector();

    /**
     * Instantiates an empty set of FileInfo.
     */
    public FileInfoSet() {
    }
    
    /**
     * Instantiates a set of FileInfo with one entry.
     * 
     * @param   fi  Single file info to initializes file set
     */
    public FileInfoSet(FileInfo fi) {
        this();
        addMulti(fi);
    }

    /**
     * instantiate a FileInfo set from relative file names..
     * 
     * @param ssFileNames  File names
     */
    public FileInfoSet(StringSet ssFileNames) {
        // An empty directory makes names resolve against the current directory.
        this("", ssFileNames);
    }
    
    /**
     * Constructs a FileInfo set consisting of all of the files named in
     * the string set relative to a given directory.
     * 
     * @param sDir  Directory for relative file names
     * @param ssFileNames  File names
     */
    public FileInfoSet(String sDir, StringSet ssFileNames) {
        this();
        for (int i = 0; i < ssFileNames.size(); i++) 
            addMulti(new FileInfo(sDir, ssFileNames.elementAt(i)));
    }

    /**
     * Adds a FileInfo instance to this file set.
     * The add is ignored if already in the file set.
     * 
     * @param   fi  FileInfo to add
     * @return  True if added, false if ignored because already added
     */
    public boolean add(FileInfo fi) {
        // Vector.contains uses equals(Object), which FileInfo doesn't override, so only the same
        // instance counts as present here. contains(FileInfo) below compares name and mod time
        // instead.
        if (vFileInfo.contains(fi)) return false;
        vFileInfo.addElement(fi);
        return true;
    }
    
    /**
     * Adds a FileInfo to this file set, even if already present.
     * 
     * @param   fi  FileInfo to add
     */
    public void addMulti(FileInfo fi) {
        vFileInfo.addElement(fi);
    }
    
    /**
     * Adds all of the entries of a FileInfoSet to this set.
     * Multiple copies of the same FileInfo are allowed in
     * this set.
     * 
     * @param   fis  Set to add
     */
    public void addMulti(FileInfoSet fis) {
        for (int i = 0; i < fis.size(); i++) addMulti(fis.elementAt(i));
    }

    /**
     * Removes the entry with a matching file name from the set.
     * 
     * @param   sFileName  File name of the entry to remove
     */
    public void remove(String sFileName) {
        FileInfo fi;
        // Removes only the first entry with this name; later entries with the same name stay.
        if ((fi = find(sFileName)) != null)
            remove(fi);
    }

    /**
     * Removes the entry from the set.
     * 
     * @param   fi  FileInfo to remove
     */
    public void remove(FileInfo fi) {
        // removeElement removes the first occurrence by equals(Object), which here means the same
        // instance.
        vFileInfo.removeElement(fi);
    }

    /**
     * Returns a string set containing just the file names from this file info set.
     * 
     * @return  File names
     */
    public StringSet getFileNames() {
        StringSet ssFileNames = new StringSet();
        for (int i = 0; i < size(); i++) 
            ssFileNames.add(elementAt(i).getFileName());
        return ssFileNames;
    }

    /**
     * Find the file info having the given file name.
     * 
     * @param   sFileName  File name to find
     * @return  File info whose file name is sFileName. null if not in the set.
     */
    public FileInfo find(String sFileName) {
        // Matches on name alone, whatever the mod time.
        for (int i = 0; i < size(); i++) if (elementAt(i).getFileName().equals(sFileName)) 
            return elementAt(i);
        return null;
    }
    
    /**
     * getLocal.
     * @return  Local (redirected) copy of this file set. 
     */
    public FileInfoSet getLocal() {
        FileInfoSet fisLocal = new FileInfoSet();
        // Order is kept, and each entry's name is redirected individually.
        for (int i = 0; i < size(); i++) fisLocal.addMulti(elementAt(i).getLocal());
        return fisLocal;
    }
    
    /**
     * difference.
     * @param   fis
     * @return  The difference of this FileInfoSet and fis
     */
    public FileInfoSet difference(FileInfoSet fis) {
        FileInfoSet fisD = new FileInfoSet();
        // Compares with contains(), so name and mod time decide and size is ignored. For example,
        // {a@1, a@2} minus {a@1} gives {a@2}. Duplicates in this set are each kept.
        for (int i = 0; i < size(); i++) if (! fis.contains(elementAt(i)))
            fisD.addMulti(elementAt(i));
        return fisD;
    }

    /**
     * contains
     * @param   fi
     * @return  True if the set already contains the FileInfo
     */
    public boolean contains(FileInfo fi) {
        for (int i = 0; i < size(); i++) if (elementAt(i).equals(fi)) return true;
        return false;
    }
    
    /**
     * elementAt
     * @param   i  Element number
     * @return  The i'th (0-based) file info
     */
    public FileInfo elementAt(int i) {
        // i must be in 0..size()-1.
        Debug.assertx(0 <= i && i < size());
        return (FileInfo)vFileInfo.elementAt(i);
    }

    /**
     * empty.
     */
    public void empty() {
        vFileInfo.removeAllElements();
    }
    
    /**
     * size.
     * @return  Number of elements in set
     */
    public int size() {
        return vFileInfo.size();
    }

    /** Initializes this instance from the input stream. */
    public static FileInfoSet read(DataInputStream s) throws IOException {
        // Layout is an int count followed by that many FileInfo records, matching write(). A count
        // of 0 or less yields an empty set.
        int c = s.readInt();
        FileInfoSet fis = new FileInfoSet();
        for (int i = 0; i < c; i++) fis.addMulti(FileInfo.read(s));
        return fis;
    }

    /** Writes this instance to the output stream. */
    public void write(DataOutputStream s) throws IOException {
        int c = size();
        s.writeInt(c);
        for (int i = 0; i < c; i++) elementAt(i).write(s);
    }

    public String toString() {
    	return getFileNames().toString();
    }    
}
