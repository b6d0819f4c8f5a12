package server;

/**
 * The server's main event queue.  Each event is dispatched under the thread
 * monitor's watchdog with the event's own timeout, and its dispatch time is
 * passed on to the queue statistics.
**/
public class ServerQ extends Q
{
    private Server s;
    private QStats qs;

    public ServerQ(Server s)
    {
        super("ServerQ");

        this.s = s;
        qs = new QStats(s, this);
    }

    public void run()
    {
        TMonitor tm = s.getTMonitor();

        tm.register(this);
        qs.start();
        while (true)
        {
            try
            {
                while (true)
                {
                    ev = dequeue();
                    long iStart = System.currentTimeMillis();
                    tm.startTimer(this, ev.getTimeoutMillis());
                    ev.dispatch();
                    tm.stopTimer(this);
                    qs.postDispatchTime(ev, System.currentTimeMillis() - iStart);
                    if (s.isReady()) Log.checkMailLog();
                }
            }
            catch (InterruptedException e)
            {
                break;
            }
            catch (Exception e)
            {
                tm.stopTimer(this);
                DebugX.fail("Exception during Q dispatch of event: "
                    + ev + "\n", e);
            }
        }
        tm.unregister(this);
    }

    /**
     * Switch off the watchdog for the event being dispatched (called by
     * events which are known to take long).
    **/
    public void stopTimer()
    {
        s.getTMonitor().stopTimer(this);
    }
}
