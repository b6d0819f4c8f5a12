package server;

/**
 * Manages allocation of speech ports.  Major duties include
 *  <ul>
 *  	<li>Creates speech ports and keeps them in a chain of free ports.
 *      <li>Allocates speech ports to queued requests as ports become free.
 *      <li>Provides immediate alloc for speechport owners that manage ports directly.
 *  </ul>
 *  Queued requests are posted back once a port has been assigned.
 */

public class SpeechPortMan {
    
    /**
     * Static and shared by all managers; the first session number is 1.
     */
    private static int cSessions;		// count of sessions, used for unique session numbers

    private Server s;
    private SpeechPort[] spSpeechPorts;	// all speech ports created
    private SpeechPort spChain;			// chain of free speech ports
    private Queue q;					// pending alloc requests
    private int iBaseIPPortNo;			// for cycling around ip port numbers
    private int cPacketsPerChunk;		// frames per chunk in incoming audio stream
    private int cMaxPorts;          	// max simultaneous speech ports
    private int cFreeNeededForMessages; // free ports required before message delivery may use one
    private SpeechStats ssStats; 		// records statistics about speechport use

    private SpeechPort sp;
    private int cMaxResults;
    private boolean bDoNBest;

    public SpeechPortMan(Server s) {
    	this.s = s;
    }

    // Create the queue and the speech ports, and start statistics
    public void start() { 
    	q = new Queue(10); 
    	calcMaxPorts();
    	createSpeechPorts();
    	// The utility port is taken from the chain at startup, so queued requests share at most
    	// cMaxPorts - 1 ports. This needs cMaxPorts of at least 1, or the assertion in unlink
    	// fails.
    	SpeechPort.setUtilityPort(allocImmediate());
    	ssStats = new SpeechStats(s); 
    	ssStats.start(); 
    }

    // Return max possible speech ports as configured or limited by license
    public int getMaxPorts()                  { return cMaxPorts; }
    // return true if enough speechports are free for message delivery
    public boolean isPortAvailableForMessages() {return cFreePorts >= cFreeNeededForMessages;}

    // Close all free speech ports
    public void closeAll() {
        Log.log("Closing all speechports");
        for (SpeechPort sp = spChain; sp != null; sp = sp.getNext()) {
            sp.close();
        }
        Log.log("Speechports closed");
    }

    //************************************************************************
    // 					 Queued allocation of SpeechPorts
    //************************************************************************

    // Abstract class for alloc of speech ports.  Results in post back to asynchronous
    // handler for each request.
    //
    // Concrete Event object must implement dispatch().
    
    public static abstract class AllocEvent extends Q.Event {
        
        public SpeechPort spAlloc;	// speech port allocated for this request
        
        private int iSession;    // unique identifying tag assigned this session
        private Party p;         // optional, in case calling party wants to display this
        private long iRequestTime;
        
        public AllocEvent()            					{ this(null); }
        public AllocEvent(Party p)						{ this.p = p; iSession = ++cSessions; }
        public int getSessionNo() 			{ return iSession; }
        
        public Party getParty() { return p; }
        
        // Log the event.
        public void log() { Log.log(13, p, toString()); }
                
    }

    // Queue allocation event
    public void alloc(AllocEvent ev) {
        q.enqueueObject(ev);
        // The request time is stamped only when the request could not be served at once. A zero
        // time is recorded as no wait in checkQueue.
        if (!checkQueue()) ev.iRequestTime = System.currentTimeMillis();
    }

    // Release a speech port for later use. May immediately reassign it to a pending request.
    public void free(SpeechPort sp)      { 
    	// Allocation time is stamped in checkQueue, so only queue-allocated ports should come back
    	// through here. Immediate ports go through freeImmediate, which records no statistics.
    	ssStats.endSession(System.currentTimeMillis() - sp.getAllocTime());
    	link(sp); 
    	checkQueue(); 
    }

    // Return a speech port directly; a free port must be available
    public SpeechPort allocImmediate() { return unlink(); }
    
    // Release a speech port that was previously alloc'd immediately.  No queue check desired, since
    // speech port requester is really just doing direct port management
    public void freeImmediate(SpeechPort sp) { link(sp); }
    

    //************************************************************************
    //		 			    Private implementation
    //************************************************************************

    private void calcMaxPorts() {
    	ServerConfig sc = s.getConfig();
    	int cLicensed = s.getLicenseMan().getCountSpeechPorts();
    	cMaxPorts = sc.getCountSpeechPorts() == -1 ? 
    		cLicensed : Math.min(cLicensed, sc.getCountSpeechPorts());
    	// A configured count of -1 means only the licence limits. Example: 10 ports and factor 0.3
    	// give max(2, 3.0) = 3 reserved, so 7 must be free; 4 ports and factor 0.3 give max(2,
    	// 1.2) = 2, so 2 must be free.
    	cFreeNeededForMessages = cMaxPorts -
    			(int) Math.max(Math.min(cMaxPorts, 2), 
    					       (cMaxPorts * sc.getMessageDeliveryFactor()));
    }
	
	//Allocate SpeechPorts and put them in the free chain
	private void createSpeechPorts() {
	    Log.log("Allocating speech ports.");
	    spSpeechPorts = new SpeechPort[cMaxPorts];
	    // Create SpeechPort objects & put in chain
	    for (int i = 0; i < cMaxPorts; i++) {
	        // The second argument runs from cMaxPorts-1 down to 0. Because link pushes onto the
	        // front, the port built with 0 ends up at the head and is allocated first.
	        SpeechPort sp = new SpeechPort(s, cMaxPorts - 1 - i);
	        spSpeechPorts[i] = sp;
	        link(sp);
	    }
	    Log.log("Allocated " + cMaxPorts + " speech ports.");
	}
	
	// Put back in chain 
	private void link(SpeechPort sp) {
		sp.setNext(spChain); spChain = sp; cFreePorts++;
	}
	// Take out from chain
	private SpeechPort unlink() {
		Debug.assertx(spChain != null);
		SpeechPort sp = spChain;
		spChain = spChain.getNext();
		sp.setCallState(null); // make sure later attempts to locate user find nobody here
		cFreePorts--;
		return sp;
	}
	// Return true if possible to alloc out of queue
	private boolean checkQueue() {
		// A port is handed out only while both a request and a free port exist; at most one
		// request is served per call.
		if (q.size() > 0 && spChain != null) {
			AllocEvent ev = (SpeechPortMan.AllocEvent) q.dequeueObject();
			ev.spAlloc = unlink();
			s.post(ev);
			ev.spAlloc.setSession(ev.iSession);
			// record time until alloc
			ev.spAlloc.setAllocTime(System.currentTimeMillis());
			// A zero request time means the request was met on arrival.
			if (ev.iRequestTime == 0) {
			    // new request met with alloc means no wait time
			    ssStats.beginSession(0);
			}else {
			    // queued requests tracked for wait time
			    ssStats.beginSession(ev.spAlloc.getAllocTime() - ev.iRequestTime);
			}
			return true;
		} else return false;
	}
	
	// Manage list of speech ports
	private int cFreePorts;			// #ports not in use
}
