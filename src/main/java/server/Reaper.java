/*
 * Tracks active users and a count of active parties, and every 20 seconds reaps users that are no
 * longer connected. start is overridden to post a ReapEvent to the server instead of starting a
 * thread; that event reposts itself and calls reap. reap gathers the users to reap into usReap in
 * one pass and acts on them in a second. The count is kept apart from the user table: the
 * no-argument addActive and removeActive change only the count, and when it reaches zero every
 * manager is told that all are inactive.
 */
package server;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Periodically removes active Users that are no longer connected.
**/
public class Reaper extends Thread
{
    private static final int cReapIntervalMillis = 20000;
    
    private Server s;
    /**
     * Keyed and valued by the same User, used as a set.
     */
    private Hashtable htUsers;
    private UserSet usReap;
    /**
     * Can exceed the table size, since addActive() counts without adding a user.
     */
    private int cActive;

    public Reaper(Server s)
    {
        super("Reaper");

        this.s = s;
        htUsers = new Hashtable();
        usReap = new UserSet();
    }
    
    public void start()
    {
        s.post(cReapIntervalMillis, new ReapEvent());
    }

    public void addActive(User u)
    {
        addActive();
        htUsers.put(u, u);
    }

    public void removeActive(User u)
    {
        htUsers.remove(u);
        removeActive();
    }
    
    public void addActive()
    {
        cActive++;
    }
    
    public void removeActive()
    {
        // Only the step from one to zero triggers the notifications.
        if (--cActive == 0)
        {
            // No active Users remain; notify the managers.
            s.getUserMan().handleAllInactive();
            s.getGroupMan().handleAllInactive();
            s.getLocationMan().handleAllInactive();
            s.getSiteMan().handleAllInactive();
            s.getDeviceMan().handleAllInactive();
        }
    }
    
    public int getCountActive()
    {
        return cActive;
    }
    
    public void reap()
    {
        reap(false);
    }
    
    public void reapAll()
    {
        reap(true);
    }
    
    private void reap(boolean bAll)
    {
        // usReap is reused between runs, so it is emptied first.
        usReap.empty();
        for (Enumeration e = htUsers.elements(); e.hasMoreElements(); )
        {
            User u = (User)e.nextElement();
            // Normal reaping skips connected users; reapAll takes every user in the table.
            if (!bAll && u.isConnected())
            {
                continue;
            }
            usReap.add(u);
        }
        for (int i = 0; i < usReap.size(); i++)
        {
            Log.log(11, usReap.elementAt(i), "Reaping");
            User u = usReap.elementAt(i);
            // Signal the link failure directly for Users not in SRT.
            if (!u.getState().isSRT())
            {
                // Users whose state reports isSRT are logged but not signalled.
                u.getSignalMan().linkFailed();
            }
        }
    }

    private class ReapEvent extends Q.Event
    {
        public void dispatch()
        {
            // Reposted before reap runs, so the next run is scheduled whatever reap does.
            s.post(cReapIntervalMillis, this);
            reap();
        }
        
        public String toString()
        {
            return("ReapEvent: " + usReap);
        }
        
        public void log()
        {
        }
    }
}
