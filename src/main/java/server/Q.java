package server;

/**
 * A Thread which handles a queue of Objects that are posted from outside the
 * Thread and are dequeued and dispatched by the Thread. This provides for
 * thread-safe event handling.
**/
public class Q extends Thread
{
    /**
     * An Event object to be dispatched by the run() method of Thread Q.
    **/
    public static class Event
    {
        private Event evNext;

        /**
         * This method must be overridden by subclasses.
        **/
        public void dispatch()
        {
            Debug.fail();
        }

        /**
         * The default timeout is one minute.
         *
         * This method may be overridden by subclasses.
        **/
        public long getTimeoutMillis()
        {
            return cTimeoutMillis;
        }

        /**
         * Log long dispatch times of this event.
        **/
        public boolean isLogLongDispatchTime()
        {
            return true;
        }


        public void log()
        {
        }

        public String toString()
        {
            return("Event " + getClass().getName());
        }
    }

    /**
     * This is only the starting size; the underlying Queue grows when it is full.
     */
    protected static final int cInitCapacity = 200;
    protected static final long cTimeoutMillis = 60000;
    
    protected Queue q;
    protected Event ev;

    public Q(String sName)
    {
        this(sName, cInitCapacity);
    }

    public Q(String sName, int cInitCapacity)
    {
        super(sName);
        
        q = new Queue(cInitCapacity);
    }

    /**
     * Post an Event to this Thread from outside the Thread.
    **/
    public synchronized void post(Event evPost)
    {
        q.enqueueObject(evPost);
        // Only the post that makes the queue non-empty notifies, because dequeue() waits only when
        // the queue is empty.
        if (q.size() == 1)
        {
            notify();
        }
    }

    public void run()
    {
        while (true)
        {
            try
            {
                while (true)
                {
                    // ev is kept in a field so that getCurrentEvent() and the failure log can name
                    // the event being dispatched.
                    ev = dequeue();
                    ev.dispatch();
                }
            }
            catch (InterruptedException e)
            {
                break;
            }
            catch (Exception e)
            {
                DebugX.fail("Exception during Q dispatch of event: "
                    + ev + "\n", e);
            }
        }
    }

    protected synchronized Event dequeue() throws InterruptedException
    {
        if (q.size() == 0)
        {
            // Waits on this Q's monitor until post() adds the first event.
            wait();
        }

        return((Event)q.dequeueObject());
    }

    public Event getCurrentEvent()
    {
        return ev;
    }

    public synchronized int size()
    {
        return q.size();
    }
}
