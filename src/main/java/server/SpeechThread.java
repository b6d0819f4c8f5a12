/*
 * Base for threads that each serve one speech call state. The constructor copies the party, user
 * and server out of that state. begin and done report the thread's start and end to the state's
 * speech port. Aborting sets a flag that subclasses can poll through isAborted, and it also aborts
 * the speech port when there is one. Subclasses supply init and run. The log helpers tag each
 * message with the party, at level 21 for log and 30 for logDetail.
 */
package server;

public abstract class SpeechThread extends Thread{
   
    protected SpeechCMState cs;
    protected Party p;
    protected User u;
    protected Server s ;
    protected boolean bAborted ;

    protected SpeechThread(String sThread, SpeechCMState cs) {
        // The thread name joins the given label with the state's string form, so the name shows
        // which state the thread serves.
        super(sThread + " " + cs);
        this.cs = cs;
        p = cs.getParty();
        u = cs.getUser();
        s = cs.getServer();

    }

    protected synchronized void begin() {
        getSpeechPort().threadBegun();
    }
    protected synchronized void done() {
        getSpeechPort().threadEnded();
    }

    public Party getParty() {
        return p;
    }

    protected User getUser() {
        return u;
    }

    /**
     * The port is fetched from the state on every call rather than cached, which is why abort
     * checks it for null first.
     */
    protected SpeechPort getSpeechPort() {
        return cs.getSpeechPort();
    }

    public SpeechCMState getCMState() {
        return cs;
    }

    /**
     * Reads the server through the party, not from the field s that the constructor copied.
     */
    public Server getServer() {
        return p.getServer();
    }

    protected int getDatabaseID() {

        return getSpeechPort().getDatabaseID();
    }


    public void abort() {

        bAborted = true;

        if (getSpeechPort() != null) getSpeechPort().abort();

    }

    public boolean isAborted() {

        return bAborted;

    }

	public void log(Object a) {
	    Log.log(21, p, a);
	}
	public void log(Object a, Object b) {
	    Log.log(21, p, a, b);	    
	}
	public void log(Object a, Object b, Object c) {
	    Log.log(21, p, a, b, c);	    
	}

	public void logDetail(Object a) {
	    Log.log(30, p, a);
	}
	public void logDetail(Object a, Object b) {
	    Log.log(30, p, a, b);	    
	}
	public void logDetail(Object a, Object b, Object c) {
	    Log.log(30, p, a, b, c);	    
	}
	public void logDetail(Object a, Object b, Object c, Object d) {
	    Log.log(30, p, a, b, c, d);	    
	}
	
    public abstract void init();
    public abstract void run();
    
}
