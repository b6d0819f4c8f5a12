/*
 * Queue event that ends a backup once the zip step finishes: on success it trims the backup- files
 * to the configured maximum and reports success, and otherwise it reports the zip error;
 * notifyBackupDone runs in both cases.
 */
package server;

class BackupDoneEvent extends Q.Event {

    private Exception e;
    private final BackupMan man;

    public BackupDoneEvent(BackupMan man, Exception e) {
        this.man = man;
        this.e = e;
    }

    public void log() {
    }

    public void dispatch() {
        if (e == null) {
            BackupMan.deleteOldest(man.getBackupDir(), BackupRestoreMan.s.getSystemInfo().bi.cMaxFiles, "backup-");
            man.reportDone(Text.get("T.Backup file written"), "");
        } else {
            man.reportDone(Text.get("T.Writing backup file..."), Text.get("T.Error writing backup file: ") + e.getMessage());
        }
        man.notifyBackupDone();
    }

    public String toString() {
        return "Backup Done";
    }
}
