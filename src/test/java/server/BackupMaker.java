package server;

import java.io.File;
import java.io.FileOutputStream;

import vai.Entity;
import vai.Group;
import vai.KeyedPropertySet;
import vai.Site;
import vai.User;
import vai.VAI;
import vai.VAIException;
import vai.VAIListener;

// Data and backups made through vai, the administrators' library. Its main, run in a process of
// its own, starts a server, backs up a site North with a group Nurses holding Alice Archer and a
// prompt, then replaces Alice and Nurses by Bob Baker and Porters and removes the prompt: the
// server a restore starts from.
public class BackupMaker {

    static final String sPrompt = "greeting.wav";

    private VAI v;
    private int iStatus;
    private String sTitle;

    BackupMaker() throws Exception
    {
        v = new VAI();
        v.open("127.0.0.1", "Administrator", "", new VAIListener() {
            public void handleServerStateChange(int iState) {
            }
            public void handleReportStatus(String sTitle, int iStatus, String sStatus, int iPercentDone, String sError) {
                reportStatus(sTitle, iStatus);
            }
        });
    }

    VAI getVAI()
    {
        return v;
    }

    void close()
    {
        v.close();
    }

    // Creates a site unless it exists, a group at the site and a user of the site in the group;
    // returns the group and the user.
    Entity[] createData(String sSite, String sGroup, String sFirstName, String sLastName, String sLogin) throws Exception
    {
        Site sit;
        KeyedPropertySet ps;
        try {
            sit = Site.getSiteWithName(v, sSite);
        }
        catch (VAIException e) {
            ps = new KeyedPropertySet(v);
            ps.putString("Name", sSite);
            sit = Site.create(v, ps);
        }
        ps = new KeyedPropertySet(v);
        ps.putString("Name", sGroup);
        ps.putString("Site", sit.getInternalName());
        Group g = Group.create(v, ps);
        ps = new KeyedPropertySet(v);
        ps.putString("First Name", sFirstName);
        ps.putString("Last Name", sLastName);
        ps.putString("User ID", sLogin);
        ps.putString("Site", sit.getInternalName());
        User u = User.create(v, ps);
        g.addMember(u);
        return new Entity[] { g, u };
    }

    // Backs up through vai and waits for the server's report that the backup is done; returns
    // the title of the report.
    String backup() throws Exception
    {
        synchronized (this) {
            iStatus = 0;
        }
        v.backup();
        long iEnd = System.currentTimeMillis() + 20000;
        synchronized (this) {
            while (iStatus == 0 && System.currentTimeMillis() < iEnd)
                wait(100);
            if (iStatus != 1)
                throw new AssertionError("backup status " + iStatus + " " + sTitle);
            return sTitle;
        }
    }

    private synchronized void reportStatus(String sTitle, int iStatus)
    {
        this.sTitle = sTitle;
        this.iStatus = iStatus;
        notifyAll();
    }

    public static void main(String[] saArgs) throws Exception
    {
        Server s = RunningServer.start("", 10, 2);
        File fPrompt = new File(s.getSystemInfo().getPromptsDir(), sPrompt);
        FileOutputStream fos = new FileOutputStream(fPrompt);
        fos.write(new byte[] { 1, 2, 3 });
        fos.close();

        BackupMaker bm = new BackupMaker();
        Entity[] ea = bm.createData("North", "Nurses", "Alice", "Archer", "aarcher");
        bm.backup();

        ea[1].delete();
        ea[0].delete();
        fPrompt.delete();
        bm.createData("North", "Porters", "Bob", "Baker", "bbaker");
        bm.close();
        s.getDB().flush();
        System.exit(0);
    }
}
