/*
 * Schedules a recurring sweep on the server's event queue, at a configured interval or else once a
 * day at a local time of day. A sweep ages voice, text and note messages older than a cutoff
 * inside a DB transaction and tells cluster members to sweep too. It then walks the users in
 * time-limited chunks, collecting expired temporary users and the message files still in use. Once
 * all users are done, it removes the expired users and starts a thread that deletes unlisted
 * message files older than the sweep's start.
 */
package server;

import java.io.File;
import java.util.Calendar;
import java.util.Hashtable;

public class Sweeper
{
    /**
     * 1000*60*60*24 = 86,400,000 ms.
     */
    private static final long iMillisPerDay = 1000*60*60*24;

    private Server s;
    private ServerConfig sc;
    /**
     * dispatch acts only while it is still this event, so calling start again orphans the old
     * event, which then neither sweeps nor reposts.
     */
    private Q.Event ev; // The currently scheduled event, for checking purposes
    private long iZoneOffsetMillis;

    /**
     * Read by MessageFileDeleter so that files written after the sweep began are never deleted.
     */
    private long iStartTime;
    private boolean bBlocking;

    public Sweeper(Server s)
    {
        this.s = s;
        this.sc = s.getConfig();
        iZoneOffsetMillis = getTimeZoneOffset();
    }

    private static long getTimeZoneOffset()
    {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
    }

    public void start()
    {
        // iTimeToSweep is compared with the local time of day in milliseconds. For a target of
        // 02:00 (7,200,000) at 23:00 local (82,800,000), the difference is negative, so adding a
        // day gives 10,800,000, which is three hours.
        long cWait = s.getSystemInfo().iTimeToSweep - getLocalTime();
        if (cWait < 0)
            cWait += iMillisPerDay;

        class SweepEvent extends Q.Event
        {
            public SweepEvent() { }

            public void log()
            {
                Log.log("Sweep check");
            }

            public void dispatch()
            {
                if (this == ev)
                {
                    // Reposts itself before sweeping, with an interval of 0 meaning daily, so the
                    // next check is already queued.
                    s.post(sc.getSweepInterval() == 0 ? iMillisPerDay : sc.getSweepInterval(), this);
                    sweep();
                }
            }

            public boolean isSweepEvent()
            {
                return true;
            }

            public String toString()
            {
                return "Sweep check";
            }
        }

        ev = new SweepEvent();

        s.post(sc.getSweepInterval() == 0 ? cWait : sc.getSweepInterval(), ev);
    }
    public void sweep() { sweep(false); }
    public void sweep(boolean bBlocking)
    {
        this.bBlocking = bBlocking;
        iStartTime = System.currentTimeMillis();
        s.getDB().pushTrans();
        // Cutoff is UTC midnight today minus the aging period, and messages older than this are
        // swept.
        long iNewestMessage = getToday() - getMessageAgingPeriod();

        // Tell the cluster members that the sweep is taking place, they'll
        // need to sweep themselves too
        //
        s.getClusterMan().notifySweep();

        log("Sweeping voice messages and text messages in database...");
        VMessageMan.sweep(s, iNewestMessage);
        TMessageMan.sweep(s, iNewestMessage);
        s.getNotesMan().sweep(iNewestMessage);
        s.getDB().popTrans();

        // In blocking mode the event's time check never reposts, so all users are swept in one
        // direct dispatch.
        Q.Event evSweep = new SweepUsersEvent(iNewestMessage);

        // If we're synchronous, just dispatch the sweep event, otherwise post
        // it to get it into the mainline queue.
        //
        if (bBlocking)
            evSweep.dispatch();
        else
            s.post(evSweep);
    }
    private long getMessageAgingPeriod()
    {
        long cAgingMillis = sc.getMessageAgingPeriod();
        // -1 means no configured period, so the system info's day count is converted to
        // milliseconds.
        if (cAgingMillis == -1)
            return s.getSystemInfo().cDaysToKeepMessages * iMillisPerDay;
        return cAgingMillis;
    }

    /**
     * The SweepUsersEvent allows us to sweep the many users in small chunks,
     * interleaving the work with other mainline tasks.
     */
    private class SweepUsersEvent extends Q.Event
    {
        /**
         * Longest time, in ms, that one dispatch may spend before reposting itself.
         */
        public static final long msMaxDispatchTime = 1000;

        private long iNewestMessage;
        private StringSet ssNames;
        private StringSet ssMessageFiles;
        private StringSet ssExpired;
        /**
         * Cursor into ssNames that persists across dispatches, so each repost resumes where the
         * last one stopped.
         */
        private int iName;
        private int cUsers;

        public SweepUsersEvent(long iNewestMessage)
        {
            this.iNewestMessage = iNewestMessage;
            this.ssNames = s.getUserMan().getUserNames();
            this.ssMessageFiles = new StringSet();
            this.ssExpired = new StringSet();
        }

        public void dispatch()
        {
            Log.log(cUsers == 0 ? "Sweeping users..." : "Still sweeping users...");
            long iNow = System.currentTimeMillis();

            s.getDB().pushTrans();

            while (iName < ssNames.size())
            {
                User u = s.getUserMan().getUser(ssNames.elementAt(iName++));
                if (u != null && u.isOrdinary())
                    u.sweep(iNewestMessage, ssExpired, ssMessageFiles);

                // Reposts only when names remain; breaking out leaves iName short of the size, so
                // done is not called yet.
                if (!bBlocking && System.currentTimeMillis() > iNow + msMaxDispatchTime && iName < ssNames.size())
                {
                    s.post(this);
                    break;
                }
            }

            if (iName == ssNames.size())
                done();

            s.getDB().popTrans();
        }

        /**
         * Grammar updates are deferred so that removing many temporary users does not trigger an
         * update for each one.
         */
        private void done()
        {
            // Defer grammar updates until we're done removing expired
            // users
            //
            s.getGrammarMan().pushDeferGrammarUpdates();
            for (int i = 0; i < ssExpired.size(); ++i)
            {
                Log.log("Removing temporary user " + ssExpired.elementAt(i));
                s.getUserMan().removeUser(ssExpired.elementAt(i));
            }
            s.getGrammarMan().popDeferGrammarUpdates();

            Log.log("Swept " + ssNames.size() + " users.  Removed " + ssExpired.size() + " temporary users.");

            // Runs on its own thread; ssMessageFiles is complete only at this point because every
            // user has been swept.
            new MessageFileDeleter(Sweeper.this, ssMessageFiles).start();
        }
    }

    private static long getToday()
    {
        long iNow = System.currentTimeMillis();
        // Rounds down to a whole number of days since the epoch, which is midnight UTC.
        iNow = iNow - iNow % iMillisPerDay; // midnight UTC today
        return iNow;
    }

    private long getLocalTime()
    {
        // Milliseconds since local midnight, using the zone and daylight offsets captured in the
        // constructor.
        return (System.currentTimeMillis() + iZoneOffsetMillis) % iMillisPerDay;
    }

    private void log(String s)
    {
        Log.log(14, null, s);
    }

    private static class MessageFileDeleter extends Thread
    {
        private StringSet ssFiles;
        private Hashtable ht;
        private final Sweeper sweeper;

        public MessageFileDeleter(Sweeper sweeper, StringSet ssFiles)
        {
            super("FileDeleter");
            this.sweeper = sweeper;
            this.ssFiles = ssFiles;
            ht = new Hashtable();
        }

        public void run()
        {
            sweeper.log("Sweeping obsolete message files...");
            loadHash();

            String sDir = sweeper.s.getSystemInfo().getVMessageDir();
            String[] saAll = new File(sDir).list();
            int cDeleted = 0;
            int c = saAll.length;
            for (int i = 0; i < c; ++i)
            {
                if (ht.get(saAll[i]) == null)
                {
                    // The file is unknown to the DB and predates the sweep, sweep it
                    //
                    File f = new File(sDir, saAll[i]);
                    // Files modified after the sweep started are kept, because they may belong to
                    // messages that the collected set does not cover.
                    if (f.lastModified() < sweeper.iStartTime)
                    {
                        f.delete();
                        ++cDeleted;
                    }
                }
            }
            long iStopTime = System.currentTimeMillis();
            sweeper.log("Swept " + cDeleted + " obsolete voice message files.  Total sweep elapsed time: " + (iStopTime - sweeper.iStartTime) + " ms.");
        }

        private void loadHash()
        {
            int c = ssFiles.size();
            for (int i = 0; i < c; ++i)
                ht.put(ssFiles.elementAt(i), "");
        }
    }
}
