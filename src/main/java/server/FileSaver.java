package server;

import java.io.File;

import util.Util;

/**
 * FileSaver provides a facility for saving files and safely commiting
 * changes across multiple files.
 * The usage of this class usually requires the following steps:
 * <ul>
 * <li>Create a new FileSaver
 * <li>Create a tempproary file name using getTempName, write the new
 * file as this name.
 * <li> call the save method to lock the correct file name and save the
 * existing or the new file with the correct name
 * <li> call commit or restore as appropriate.
 * </ul>
 * Once a file name is saved, no other instance may save the file.
 * 
 */
public class FileSaver {
    
    // Saved file names
    private static StringSet ssLocked = new StringSet();
    
    // Files that exist before the transaction
    private StringSet ssOld = new StringSet();
    
    // Files that are not there before the transaction
    private StringSet ssNew = new StringSet();

    // Directory where above files will be saved
    private String sTempDir;
    
    /**
     * Creates a new FileSaver.
     * @param s  Server
     */
    public FileSaver(Server s) {
        sTempDir = s.getSystemInfo().getTempDir(); 
    }
    
    /** 
     * save.
     * Locks and saves a file name to the temporary directory, if needed.  
     * Returns true if the save was successful
     * @param   sFileName  File name to save
     * @return  True if successful
     */
    public synchronized boolean save(String sFileName) {
        // A name already handled by this saver succeeds again without relocking.
        if (ssOld.contains(sFileName) || ssNew.contains(sFileName)) return true;
        // ssLocked is static, so a name held by another saver fails here. Everything this saver
        // has touched is then undone, making the whole transaction all-or-nothing.
        if (ssLocked.contains(sFileName)) {
            restore();
            return false;
        }
        if (Util.fileExists(sFileName)) {
            // Moves the existing file aside to "save-<name>" in the temp directory so restore()
            // can bring it back.
            if (! Util.fileRename(getSaveName(sFileName), sFileName)) {
                restore();
                return false;
            }
            ssOld.add(sFileName);
        }
        else {
            ssNew.add(sFileName);
        }
        // The name is locked only after the move has succeeded or the file is known to be new.
        ssLocked.add(sFileName);
        return true;
    }
    
    /**
     * Commits all changes made to files managed by this file saver.
     * The caller is responsible for assuring that all of the temp
     * files that are commited are in the correct state.
     */
    public synchronized void commit() {
        int i;
        for (i = 0; i < ssOld.size(); i++) {
            String sOld = ssOld.elementAt(i);
            // The saved original is dropped, and then the temp copy is moved to the real name.
            Util.fileDelete(getSaveName(sOld));
            Util.fileRename(sOld, getTempName(sOld));
        }
        for (i = 0; i < ssNew.size(); i++) {
            String sNew = ssNew.elementAt(i);
            Util.fileRename(sNew, getTempName(sNew));
        }
        // Releasing the locks lets other savers save these names again.
        ssLocked.remove(ssOld);
        ssLocked.remove(ssNew);
    }
    
    /**
     * Notifies the cluster of the updated system file, then 
     * Commits all changes made to files managed by this file saver.
     * The caller is responsible for assuring that all of the temp
     * files that are commited are in the correct state.
     * 
     * @param s The server.
     * @param sName The name of the file to load.
     */
    public synchronized void commit(Server s, String sName) {
        // Tell the others that we're going to change the system file
        s.getClusterMan().notifyPreUpdate(sName);
        
        // Change the updated file(s)
        commit();

        // Tell the others what and where the updated file(s) are.
        s.getClusterMan().notifyUpdateFiles(sName);
    }

    /**
     * Restores all files managed by this file saver to their saved state.
     */
    public synchronized void restore() {
        int i;

        for (i = 0; i < ssOld.size(); i++) {
            String sOld = ssOld.elementAt(i);
            // The temp copy is discarded and the original moved back. For new files only the temp
            // copy is removed.
            Util.fileDelete(getTempName(sOld));
            Util.fileRename(sOld, getSaveName(sOld));
        }
        for (i = 0; i < ssNew.size(); i++) {
            Util.fileDelete(getTempName(ssNew.elementAt(i)));
        }
        ssLocked.remove(ssOld);
        ssLocked.remove(ssNew);
    }
    
    /**
     * Get the temporary file name corresponding to 
     * a given file name. Only one temp file name is associated
     * with each file name.
     * @param   sFileName  Real file name
     * @return  Name of the temporary that should be as the original file.
     */
    public String getTempName(String sFileName) {
        // Only the base name is kept, so files with the same base name in different directories
        // share one temp name and one save name.
        String sRootExt = new File(sFileName).getName();
        return sTempDir + "/" + sRootExt;
    }
    
    /**
     * Gets a file prompt for a given temporary file name
     * that was created by getTempName.
     * @param   sFileName  Name of temporary file
     * @return  Prompt corresponding to file name
     */
    public Prompt getTempPrompt(String sFileName) {
        // The root name becomes the prompt "P.<root>" through FilePrompt.
        String sRoot = Util.fileRootName(sFileName);
        return new FilePrompt(sRoot);
    }
    
    // Gets the save name for a given file name
    private String getSaveName(String sFileName) {
        String sRootExt = new File(sFileName).getName();
        return sTempDir + "/save-" + sRootExt;
    }
}
