/*
 * Collects dispatch statistics for the server event queue and writes them to the log.
 * postDispatchTime takes an event and its dispatch time; it logs any single dispatch at or above
 * the long-dispatch limit and, when an interval is configured, adds to the interval counters.
 * start reads the settings and, for a non-zero interval, posts a timer event to the server that
 * logs the interval's figures, clears the counters and reposts itself.
 */
package server;

/**
 * Gather and log queue statistics.
**/
public class QStats
{
    private Server s;
    private ServerQ q;
    private StringBuffer sb;

    // Settings from ServerConfig.
    private long cIntervalSecs;         // 0 --> do not log stats.
    private int cDepthThreshold;        // Log stats only if max depth equals
                                        // or exceeds this value.
    private long cLongDispatchMillis;   // Log events whose dispatch time equals
                                        // or exceeds this value.

    // Interval counters.
    private int cDispatches;
    /**
     * Sum of queue sizes sampled at each dispatch, used for the average depth.
     */
    private int cTotalDepth;
    private int cMaxDepth;
    /**
     * Not cleared by initStats, so it keeps the largest depth seen since start across intervals.
     */
    private int cAllTimeMaxDepth;
    private long cTotalDispatchMillis;
    private long cMaxDispatchMillis;

    private static final int cDefaultIntervalSecs = 0;
    private static final int cDefaultDepthThreshold = 5;
    private static final long cDefaultLongDispatchMillis = 500;

    public QStats(Server s, ServerQ q)
    {
        this.s = s;
        this.q = q;
        sb = new StringBuffer();
    }

    public void start()
    {
        ServerConfig sc = s.getConfig();
        
        // Defaults apply when the config gives no value: interval 0 turns periodic stats off,
        // threshold 5, long dispatch 500 ms.
        cIntervalSecs = sc.getQStatsInterval(cDefaultIntervalSecs);
        cDepthThreshold = sc.getQStatsDepthThreshold(cDefaultDepthThreshold);
        cLongDispatchMillis = sc.getQStatsLongDispatchMillis(cDefaultLongDispatchMillis);

        if (cIntervalSecs != 0)
        {
            // Seconds to milliseconds: an interval of 30 posts the timer 30000 ms ahead.
            s.post(cIntervalSecs * 1000, new TimerEvent());
        }
    }

    public void postDispatchTime(Q.Event ev, long cDispatchMillis)
    {
        // The long-dispatch log runs even when interval stats are off.
        if (cDispatchMillis >= cLongDispatchMillis)
        {
            if (ev.isLogLongDispatchTime())
            {
                Log.log("Dispatch time for " + ev + ": "
                    + cDispatchMillis + " ms.");
            }
        }
        
        if (cIntervalSecs > 0)
        {
            cDispatches++;
            // Depth is sampled from q.size() at the time of the call.
            cTotalDepth += q.size();
            cMaxDepth = Math.max(cMaxDepth, q.size());
            cAllTimeMaxDepth = Math.max(cAllTimeMaxDepth, cMaxDepth);
            cTotalDispatchMillis += cDispatchMillis;
            cMaxDispatchMillis =
                Math.max(cMaxDispatchMillis, cDispatchMillis);
        }
    }
    
    private void logStats()
    {
        // Quiet intervals are skipped: with threshold 5 and a maximum depth of 4, nothing is
        // logged; the zero check also keeps the divisions below from dividing by zero.
        if ((cMaxDepth < cDepthThreshold) || (cDispatches == 0))
        {
            return;
        }

        sb.setLength(0);
        sb.append("EventQueue Stats: ");
        sb.append(" #dispatches=" + cDispatches);
        // Integer division: 7 dispatches totalling 100 ms give avgtime 14.
        sb.append(" avgtime=" + (cTotalDispatchMillis / cDispatches) + "ms.");
        sb.append(" maxtime=" + cMaxDispatchMillis + "ms.");
        sb.append(" avgdepth=" + (cTotalDepth / cDispatches));
        sb.append(" maxdepth=" + cMaxDepth);
        sb.append(" alltimemaxdepth=" + cAllTimeMaxDepth);
        Log.log(sb.toString());
    }

    private void initStats()
    {
        cDispatches = 0;
        cTotalDepth = 0;
        cMaxDepth = 0;
        cTotalDispatchMillis = 0;
        cMaxDispatchMillis = 0;
    }

    private class TimerEvent extends Q.Event
    {
        public void dispatch() 
        {
            logStats();
            initStats();
            // Reposts the same event so the log repeats every interval.
            s.post(cIntervalSecs * 1000, this);
        }

        public void log()
        {
        }
    }
}
