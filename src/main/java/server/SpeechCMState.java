package server;

/**
 * Superclass for all states that use SpeechPorts and SpeechAudio
 * Handles all basic speech events and actions.
 * Prompts and Dialogs are implemented by Java threads
 */
public class SpeechCMState extends CMState {

    /**
     * The busy beep first sounds 2 s after allocation is requested, then every 5 s while no port
     * is assigned. The inactivity timeout is 180 s (3 minutes).
     */
    public final static int cInitBusyMillis  =  2000; // busy beep if not alloc within this time
    public final static int cBusyMillis      =  5000; // subsequent busy beeps at this time
    public final static int cTimeoutMillis   = 180000; // if not hung up, cancel after this

    private final static double dConfirmIntervalSecs = 1.5; //silence between confirmation prompts

    protected SpeechThread      t;	  // thread currently in control over speechport

    protected SpeechCMState(String sState, CallMan cm) { super (sState, cm); }

    protected void setThread(SpeechThread t) {
	this.t = t;
    }

    public void start() {
	// display hint if any installed.
	if (getHint() != null) sendHint(getHint());

	// An already held port is reused and pointed at this state. Otherwise a port is requested and
	// the busy timer covers the wait.
	if (getSpeechPort() != null) {      // use current port
	    getSpeechPort().setState(this);
	    // The thread and timeout start here only if the audio port is granted at once. Otherwise
	    // handleAudioPortAllocated starts the timeout, and handleAudioStarted starts the thread
	    // once audio is up.
	    if (p.checkAllocAudioPort(this, true))
		{ startThread(); startTimeoutTimer(); }
	} else {				// must first alloc a port
	    // The allocation reply arrives later through handleSpeechPortAllocated, so nothing else
	    // can start here.
	    cm.allocSpeechPort();
	    startBusyTimer();
	}
    }

    protected void startThread() {
	// States that install no thread only get the port and audio; there is nothing to run.
	if (t == null) return;
	if (t.isAborted())
	    Log.log(30, getParty(), "SpeechThread not run owing to early abort");
	else {
	    Log.log(30, getParty(), "Starting SpeechThread");
	    getSpeechPort().threadStarted();
	    // init runs on the caller's thread before start, so an exception from it propagates out of
	    // startThread and the thread never starts.
	    t.init(); // not wrapped in exception handler
	    t.start();
	}
    }

    // Issue intermittent busy alerts if no port has yet been alloc'd
    private void startBusyTimer() {
	if (!isPlayBusyEnabled()) return;

	class BusyTimerEvent extends Q.Event {
	    public void log() { }

	    public void dispatch() {
		// The timer reposts itself every cBusyMillis and stops only once the state is dead or a
		// port has been assigned.
		if (!isDead() && getSpeechPort() == null) {
		    Log.log(23, getParty(), "Speechport alloc busy signal");
		    playBusy();
		    getServer().post(cBusyMillis, this);
		}
	    }

	    public String toString() {
		return "SpeechPort busy timer: " + getParty();
	    }
	}

	getServer().post(cInitBusyMillis, new BusyTimerEvent());
    }

    protected boolean isPlayBusyEnabled() { return true; }

    // standard implementation plays busy prompt on the badge.
    // optionally overridden
    protected void playBusy() {
	// if a prompt is currently playing, ignore, let it continue
	if (ph == null) playPromptOnBadge("P.busy");
    }

    // speechport alloc'd immediate or queued
    public void handleSpeechPortAllocated() {
	// If the audio port is not granted at once, the later acknowledgement calls
	// handleAudioPortAllocated directly.
	if (p.checkAllocAudioPort(this, true)) handleAudioPortAllocated(true);
    }

    // ack'd immediately or queued, true iff accepted
    public void handleAudioPortAllocated(boolean bAccepted) {
	// Only accepted allocations are expected here; false fails the assertion.
	Debug.assertx(bAccepted);
	
	startTimeoutTimer();  // for when hanging up not necessarily seen
	startAudio();
    }

    // Subclass may override this for other behavior
    protected void startAudio() { 
        cm.startAudioToSpeechPort(isForceSpeaker());
    }

    // Return true if audio should go to phone speaker instead of headset
    // Subclass may or may not override this for other behavior
    public boolean isForceSpeaker() { return false; }

    // audio connection up
    public void handleAudioStarted() {
	startThread();
    }

    // Start timer to auto cancel an inactive call.  When the timer fires, the call
    // is cancelled unless this state is already dead or a battery test is running.
    private void startTimeoutTimer() {
	if (!isSpeechPortTimeoutEnabled()) return;
        
	class TimeoutTimerEvent extends Q.Event {
	    public void log() { }

	    public void dispatch() {
		// The timer is one-shot and never cancelled, so it must check isDead itself. During a
		// battery test it fires and does nothing.
		if (!isDead() && !getConfig().isBatteryTest()) {
		    Log.log(21, getParty(), "Speechport timed out");
		    handleCancel();
		}
	    }

	    public String toString() {
		return "SpeechPortTimerEvent: " + getParty();
	    }
	}

	getServer().post(cTimeoutMillis, new TimeoutTimerEvent());
    }

    protected boolean isSpeechPortTimeoutEnabled() { return true; }

    public String getCallStatus() { return Text.get("T.Genie"); }

    //**********************************************************************
    // Handle diverse speech events

    public void kill() { 
	super.kill(); 
	// This follows super.kill so the state is killed even if aborting the thread misbehaves.
	abort(); // also stop the speech thread
    }

    public void abort() {
	if (t != null) t.abort();
    }

    public boolean isAborted() {
	return t != null && t.isAborted();
    }

    // Handle speech events from thread
    // Subclass implements interesting ones
    public void handleSpeechEvent(int iSpeechEvent) {
    }

    // Handle IP address change for this state
    public void handleChangedIPAddr (int ipAddrOld) {
	if (getSpeechPort() != null) cm.changeIPAddr(); // no port yet if still alloc'ing
    }

    // Handle call button-1 press by canceling the call.  Overridden in subclasses
    // to do more specific things.
    public void handleTouchCall() {
	handleCancel();
    }

    // Handle DND button-2 press by canceling the call.  Overridden in subclasses
    // to do more specific things.
    public void handleTouchDND() {
	handleCancel();
    }

    // Cancel the call or dialog
    // DEFAULT: does nothing
    public void handleCancel() { }
    
    // if urgent call arrives, switch to incoming state for it
    // Can be overridden in subclasses
    public void handleUrgent (Call c) {
        setState(new IncomingCMState(cm, c));
    }
    
    // Map DTMF digits to button presses
    public void handleDTMF(char chDTMF) {
	// Digits other than 1 and 2 are ignored.
	switch (chDTMF) {
	case '1':
	    handleTouchCall();
	    break;
	case '2':
	    handleTouchDND();
	    break;
	}
    }

    // Hang-up button is pushed.  Total quick exit from dialog.
    // DEFAULT:  cancel the call
    public void handleHangUp() { handleCancel(); }

    // Handle generic yes resp from yes/no dialog
    public void handleYes() { }

    // Handle generic no resp from yes/no dialog
    public void handleNo() { }		
    
    // Silence used for confirmatory prompts.
    public static Prompt getConfirmSilence() { return new SilencePrompt(dConfirmIntervalSecs); }

    //**********************************************************************
    // Template methods for subclasses

    // Display hint immediately upon transitions to this state (optionally overruled)
    public String getHint() { return null; } 

    // Get SR grammar parms for this call state.  Error if not implemented.
    public SRTParms getSRTParms() { Debug.fail(); return null; }

    // Get next call state following completion of the given rec result.
    // Error if not implemented.
    public CMState getSRTNextState(SRTRecResult rr) { Debug.fail(); return null; }
}
