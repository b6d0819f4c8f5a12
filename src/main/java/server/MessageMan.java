package server;

/** A MessageMan when bound to a User handles the Messages              */
/** delivered to the User.                                              */
public abstract class MessageMan {
    /**
     * Shared by every MessageMan; init must run before any message is posted.
     */
    protected static MessageQueue q;
    protected static long iLastTimeStamp = 0;

    protected User u;
    protected Server s;
    protected DB db;
    protected ApplicationEventMan aem;

    public static void
    init(Server s)
    {
        q = new MessageQueue(s);
    }
    
    public
    MessageMan(User u)
    {
        this.u = u;
        this.s = u.getServer();
        this.db = s.getDB();
        this.aem = s.getApplicationEventMan();
    }
    
    public User getUser() { return u; }
    public Server getServer() { return s; }

    // Returns a timestamp strictly greater than any previously returned one,
    // so no two messages share the same timestamp.
    public static long
    getUniqueTimeStamp()
    {
        // Example: if the clock reads 1000 on two calls, they return 1000 then 1001. If the clock
        // steps back, values keep rising from the last one.
        iLastTimeStamp = Math.max(System.currentTimeMillis(), iLastTimeStamp + 1);
        return iLastTimeStamp;
    }
    
    protected void
    notifyPreUpdate()
    {
        s.getClusterMan().notifyPreUpdate(u.getName());
    }

    public abstract void
    handleDelivery(Message m, int iReason);

    // Holds messages waiting for a speech port to become available for delivery
    protected static class MessageQueue extends Queue
    {
        private Server s;
        private DispatchEvent ev;            // Enqueued message delivery event, if any
        private static final long cDispatchMillis = 5000;  // Try to dispatch messages about once every 5 seconds

        public MessageQueue(Server s)
        {
            super(10);
            this.s = s;
        }

        public void post(Message m)
        {
            // Dispatches immediately only when nothing is queued, so a new message never overtakes
            // older ones.
            if (size() == 0 && s.getSpeechPortMan().isPortAvailableForMessages()) {
                dispatch(m);           // Dispatch now, if we can, else...
            } else {
                enqueueObject(m);      // ...enqueue it...
                checkCreateDispatchEvent(); // ...and make sure there's an event to dispatch some messages
            }
        }

        private void checkCreateDispatchEvent()
        {
            // At most one dispatch event is pending; DispatchEvent clears ev once the queue
            // drains.
            if (ev == null) {
                ev = new DispatchEvent();
                s.post(cDispatchMillis, ev);
            }
        }

        private void dispatch(Message m)
        {
            // A message that is no longer new by its turn is dropped without a call.
            if (m.isNew()) {
                MessageCall c = new MessageCall(s, m);
                c.place();
            }
        }

        private class DispatchEvent extends Q.Event 
        {
            public void log()
            {
                
            }

            public void dispatch()
            {
                // Reposts this same event while messages remain, so ev keeps pointing at the
                // pending event.
                while (size() > 0 && s.getSpeechPortMan().isPortAvailableForMessages()) {
                    MessageQueue.this.dispatch((Message) dequeueObject());
                }
                if (size() > 0) {
                    s.post(cDispatchMillis, this);          // We still have messages: dispatch after another delay
                } else {
                    ev = null;                                  // No messages to dispatch - don't keep re-posting
                }
            }
        }
    }
}
