/*
 * A watchdog thread that keeps one entry per registered thread and fails if a running timer passes
 * its deadline. Entries live in a doubly linked list of allocated entries, and unregistered
 * entries are recycled through a singly linked free list. startTimer sets a deadline and stopTimer
 * pushes it back to Long.MAX_VALUE. run checks the list only when the debug level is 2.
 */
package server;

public class TMonitor extends Thread {
    // constants
    private final static long cCheckIntervalMillis = 1000;
    /**
     * Deadline for a thread with no timer running; Long.MAX_VALUE can never be passed.
     */
    private final static long cMaxMillis = Long.MAX_VALUE;

    // attributes
    private TEntry teFree; // list of free entries
    private TEntry teAlloc; // list of allocated entries

    private Server s;

    // constructors
    public TMonitor(Server s) {
        super("ThreadMonitor");
        this.s = s;
    }

    // public interface
    public void register(Thread t) {
        TEntry te = allocEntry();
        te.t = t;
        // A new entry has no deadline until startTimer is called.
        te.iExpire = cMaxMillis;
    }

    public void unregister(Thread t) {
        freeEntry(t);
    }

    public void startTimer(Thread t, long cTimeoutMillis) {
        // The thread must already be registered, or findEntry fails.
        findEntry(t).iExpire = System.currentTimeMillis() + cTimeoutMillis;
    }

    public void stopTimer(Thread t) {
        findEntry(t).iExpire = cMaxMillis;
    }

    // overrides
    public void run() {
        // At any other debug level run returns at once and nothing is checked.
        if (Debug.getDebugLevel() == 2) {
            try {
                for (;;) {
                    Thread.sleep(cCheckIntervalMillis);
                    check();
                }
            }
            catch (InterruptedException e) {
                Debug.fail(e);
            }
        }
    }

    private void check() {
        long iTime = System.currentTimeMillis();
        TEntry te = teAlloc;
        while (te != null) {
            // Checked about once a second; when the heartbeat test is configured, expired
            // deadlines are ignored.
            if (iTime > te.iExpire && !s.getConfig().isHeartbeatTest()) {            // we timed out!
                s.getQ().getCurrentEvent().log();
                Debug.fail("Thread " + te.t.getName() + " timed out! Current event is: " + s.getQ().getCurrentEvent() + "\n");
            }
            te = te.teNext;
        }
    }

    // private methods
    private TEntry allocEntry() {
        TEntry te;
        // Entries are reused from the free list before new ones are created, and a reused entry
        // becomes the new head of the allocated list.
        if (teFree == null) {
            te = new TEntry();
        }
        else {
            te = teFree;
            teFree = teFree.teNext;
        }

        te.teNext = teAlloc;
        te.tePrev = null;
        if (teAlloc != null) {
            teAlloc.tePrev = te;
        }
        teAlloc = te;
        return te;
    }

    private void freeEntry(Thread t) {
        TEntry te = findEntry(t);

        if (te.teNext != null) {
            te.teNext.tePrev = te.tePrev;
        }
        if (te.tePrev != null) {
            te.tePrev.teNext = te.teNext;
        }
        else {
            teAlloc = te.teNext;   // entry was the head of the allocated list
        }
        // The freed entry keeps its old thread reference until it is allocated again.
        te.teNext = teFree;
        teFree = te;
    }

    private TEntry findEntry(Thread t) {
        TEntry te = teAlloc;
        while (te != null) {
            if (te.t == t) {
                return te;
            }
            te = te.teNext;
        }
        // An unknown thread is a failure; the null return is reached only if Debug.fail returns.
        Debug.fail("Could not find thread entry for thread " + t);
        return null;
    }

    private class TEntry {
        public Thread t;
        public long iExpire;
        public TEntry teNext;
        public TEntry tePrev;
    }
}
