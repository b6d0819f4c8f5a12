/*
 * Zips the collected backup files into a timestamped zip off the queue thread, giving Zipper the
 * drive root plus a slash, then posts BackupDoneEvent with any exception so completion runs on the
 * queue.
 */
package server;

import util.Zipper;

class BackupZipThread extends Thread {

    private final BackupMan man;

    public BackupZipThread(BackupMan man) {
        super("ZipThread");
        this.man = man;
    }

    public void run() {
        StringSet ssFileNames = BackupRestoreMan.getFilesToZip(); 
        String sZipFileName = BackupMan.makeFileName(man.getBackupDir(), "backup", ".zip");
        
        StringBuffer buffer = new StringBuffer();
        buffer.append(SystemInfo.getVoceraDrive() + "/");

        Zipper z = new Zipper(ssFileNames, sZipFileName, buffer.toString());
        z.zip();
        BackupRestoreMan.s.post(new BackupDoneEvent(man, z.getException()));
    }
}
