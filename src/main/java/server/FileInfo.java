package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * FileInfo represents the name and time stamp of a server file.  
 */
public class FileInfo {
    
    // The file name, possibly relative to a current dir
    private String sFileName;    // Relative path

    // The file last mod time
    private long iLastMod;

    // The length of the file 
    private long nFileSize;

    /**
     * Instantiates a named FileInfo, relative to the server current dir, init to given values
     * 
     * @param sFileName  The file name
     * @param iLastMod  The ms last modification time
     * @param nFileSize  The length of the file
     */
    public FileInfo(String sFileName, long iLastMod, long nFileSize) {
        this.sFileName = sFileName;
        this.iLastMod = iLastMod;
        this.nFileSize = nFileSize;
    }
    
    /**
     * Instantiates a named FileInfo, relative to the server current dir, init from named file
     * 
     * @param sFileName  The file name
     */
    public FileInfo(String sFileName) {
        // File.lastModified and File.length return 0 for a missing file. A relative name resolves
        // against the process's current directory.
        this(sFileName, new File(sFileName).lastModified(), new File(sFileName).length());
    }
    
    /**
     * Instantiates a FileInfo, init from the given file
     * 
     * @param  f  The file
     */
    public FileInfo(File f) {
        this(f.getPath(), f.lastModified(), f.length());
    }
    
    /**
     * Instantiates a FileInfo from a directory name and file name
     * 
     * @param   sDir  Directory name
     * @param   sFileName  File name, relative to directory name
     */
    public FileInfo(String sDir, String sFileName) {
        File f;
        // With an empty directory the name resolves against the current directory. The stored name
        // stays without sDir, while the time and size come from the combined path.
        if (sDir.equals("")) f = new File(sFileName);
        else                 f = new File(sDir, sFileName);
        this.sFileName = sFileName;
        this.iLastMod  = f.lastModified();
        this.nFileSize = f.length();
    }
    
    /**
     * Instantiates an unitialized FileInfo
     */
    public FileInfo() {
    }

    /**
     * getFileName.
     * @return  The file name
     */
    public String getFileName() {
        return sFileName;
    }

    /**
     * getLastMod.
     * @return  The file's last mod time
     */
    public long getLastMod() {
        return iLastMod;
    }

    /**
     * getFileSize.
     * @return  The file size.
     */
    public long getFileSize() {
        return nFileSize;
    }

    /**
     * equals.
     * @param fi  FileInfo
     * @return true if corresponds to this file info instance
     */
    public boolean equals(FileInfo fi) {
        // Two entries match on name and mod time; size is ignored. This overloads equals rather
        // than overriding equals(Object), so collections still compare FileInfo by identity.
        return fi.sFileName.equals(sFileName) && fi.iLastMod == iLastMod;
    }
    
    /**
     * Gets a local (redirected drive) copy of this FileInfo.
     * @return Local copy of this FileInfo
     */
    public FileInfo getLocal() {
        return new FileInfo(getLocalFileName(), iLastMod, nFileSize);
    }

    /**
     * Gets the local (redirected drive) file name corresponding to this FileInfo.
     * If the original file name has a drive, the drive is replaced with the
     * Vocera drive; otherwise the original name is returned.
     * @return Local file name corresponding to this FileInfo
     */
    public String getLocalFileName() {
        // Only a name with ':' as its second character is redirected. For example, "C:/a/b.wav"
        // becomes the configured drive followed by "/a/b.wav".
        if (sFileName.length() >= 2 && sFileName.charAt(1) == ':') 
            return ServerConfig.getVoceraDrive() + sFileName.substring(2);
        else
            return sFileName;
    }

    /**
     * exists.
     * @return  True if the local file exists with the same last mod time
     */
    public boolean exists() {
        File f = new File(getLocalFileName());
        // Needs an exact mod-time match, so a local copy with any other time counts as absent.
        return f.exists() && f.lastModified() == iLastMod;
    }
    
    /**
     * exists.
     * @return  True if the file exists, regardless of time stamp
     */
    public boolean fileExists() {
        return new File(getLocalFileName()).exists();
    }
    
    /**
     * setLastMod
     * Sets the last modified time of the file to iLastMod
     * File must exist, else the operation will fail
     */
    public void setLastMod() {
        // Works on the name as stored, not on the redirected local name that exists() uses.
        File f = new File(sFileName);
        f.setLastModified(iLastMod);
    }
    
    /** Initializes this instance with data from the input stream. */
    public static FileInfo read(DataInputStream s) throws IOException {
        FileInfo fi = new FileInfo();
        // The field order must mirror write(): UTF name, long mod time, long size.
        fi.sFileName = s.readUTF();
        fi.iLastMod  = s.readLong();
        fi.nFileSize = s.readLong();
        return fi;
    }

    /** Writes this instance to the output stream. */
    public void write(DataOutputStream s) throws IOException {
        // writeUTF throws if the encoded name exceeds 65535 bytes.
        s.writeUTF(sFileName);
        s.writeLong(iLastMod);
        s.writeLong(nFileSize);
    }
    
    public String toString() {
        // Formatted in the default time zone. The local-exists part hits the file system on every
        // call.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy HH:mm:ss:SSS");
        String sTime = df.format(new Date(iLastMod));
        boolean bExists = new File(getLocalFileName()).exists();
        return
            "FileInfo. " +
            " sFileName=" + sFileName +
            " iLastMod=" + iLastMod + " [" + sTime + "]" +
            " nFileSize=" + nFileSize +
            " local exists=" + bExists;
    }
}
