package server;

/**
 * The system info man manages access to the system table in the DB.  It maintains
 * an in-memory copy of the system info and simplifies the interface for getting
 * at the system info.
 */
public class SystemInfoMan
{
    private Server s;
    private DB db;

    private SystemInfo si;

    private boolean bVirgin;
    private boolean bStructureUpgrade;

    public SystemInfoMan(Server s)
    {
        this.s = s;
        this.db = s.getDB();
        this.bVirgin = db.isVirgin();
        // An upgrade means the stored DB is older than this build's DB version. A virgin DB never
        // counts as one.
        this.bStructureUpgrade = !bVirgin && db.getVersion() < Version.iDB;
        Log.log(
            "Existing DB version: " + db.getVersion() +
            " Is Structure Upgrade: " + bStructureUpgrade +
            " Is Virgin: " + bVirgin +
            " This product DB version: " + Version.iDB);
        load();
    }

    /**
     * Load the system data given the virgin and upgrade flags
     */
    private void load()
    {
        // Both cases wipe the DB, so an upgrade discards all stored data before fresh system info
        // is written.
        if (bVirgin || bStructureUpgrade)
        {
            // Get rid of the old existing DB.
            //
            db.empty();
            initSystemInfo();
        }
        else
            si = db.getSystemInfo();
    }

    public boolean isVirgin() { return bVirgin; }
    public boolean isStructureUpgrade() { return bStructureUpgrade; }

    /**
     * Creates fresh system info and stores it in the DB.
     */
    public void initSystemInfo()
    {
        si = new SystemInfo(s.getConfig(), s.getLocaleMan());
        db.updateSystemInfo(si);
    }
    public void setClusterMembers(StringSet ssCluster)
    {
        Log.log("Setting cluster members in DB to " + ssCluster);
        si.ci = new ClusterInfo(true, ssCluster);
        // The update is wrapped in its own transaction.
        db.pushTrans();
        db.updateSystemInfo(si);
        db.popTrans();
    }
    public SystemInfo getSystemInfo() { return si; }
    public SystemData getSystemData() { return new SystemData(si); }

    public void updateSystem(SystemInfo siNew)
    {
        updateSystemInfo(siNew);
        // The cluster is notified only after the local store has completed.
        s.getClusterMan().notifyUpdateSystem();
    }
    private void updateSystemInfo(SystemInfo siNew)
    {
        SystemInfo siOld = si;

        db.pushTrans();

        // Timestamps are set before the info is stored.
        siNew.updateTimeStamps();
        si = siNew;
        // Any update marks the DB as no longer virgin.
        bVirgin = false;
        db.updateSystemInfo(si);

        // If we're up and running, then restart all managers which depend
        // on system info.
        //
        if (s.isReady())
        {
            s.getSweeper().start();
            s.getMailMan().start();
            s.getBackupScheduler().updateSystemInfo();
            s.getUserMan().updateSystemInfo(siNew, siOld);
            s.getAutoLogoutMan().start();
        }
        // siOld is captured before replacement, so a cluster change is detected by comparing
        // enabled host names.
        if (!siOld.ci.getEnabledHostNames().isEqual(siNew.ci.getEnabledHostNames()))
        {
            s.getSiteMan().updateClusterInfo();
            s.getPhoneClientMan().updateClusterInfo();
        }
        db.popTrans();
    }
}
