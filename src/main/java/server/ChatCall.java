package server;

public class ChatCall extends BroadcastCall {
    /**
     * One registry shared by all chat calls; find() looks calls up in it by group.
     */
    private static BroadcastCallSet bcs = new BroadcastCallSet();
    private static long cTimeoutMillis;

    private TimeoutEvent te;     // chat session timeout
    private Server s;            // the server object

    public final static int cDefaultTimeoutSecs = 10; // default timeout in secs

    public static void init(ServerConfig sc) {
	// The configured seconds are stored as milliseconds; until init runs the value is 0.
	cTimeoutMillis = 1000 * sc.getChatSessionTimeoutSecs();
    }

    /**
     *    Constructor.
     */
    public ChatCall(User uCaller) {
        super(2, uCaller, uCaller.getChatGroup(), 3, bcs);
        s = uCaller.getServer();
	// The timer must exist before setSender, which posts or removes it.
	te = new TimeoutEvent();
	setSender(uCaller);
    }

    public void setSender(Party u) {
	super.setSender(u);
	// with no sender the session expires after the timeout
	if (u == null)
	    s.post(cTimeoutMillis, te);
	else
	    s.removeTimer(te);
    }

    public static ChatCall find(Group g) {
        return (ChatCall) bcs.find(g);
    }

    /**
     *    Get the set of users to invite to this chat Call.
     */
    protected UserSet getInvitees() {
        return pCaller.getServer().getUserMan().getUsers(g.getChatRoomNames());
    }

    /**
     *    Disconnect pOther from a chat Call.
     */
    public void disconnect(Party pOther) {
        log("disconnect. pOther=", pOther);
        report(pOther, "Disconnect");
        // Freeing the floor starts the expiry timer.
        if (pOther == pSender)
            setSender(null);
        if (pOther == pCaller)
            cancelPendingInvites();
        psHolders.remove(pOther);
        psActive.remove(pOther);
        psPending.remove(pOther);
        checkAllOthersUnavailable();
    }

    protected boolean checkAvailable(User u) {
        // Users already active on another call are not treated as available.
        return super.checkAvailable(u) && !u.isActive();
    }

    /**
     *    Get the state to transition into when the Call is in progress.
     *
     *    @param cm - the new CallMan object
     */
    public CMState getInProgressState(CallMan cm) {
        return new ChatInProgressCMState(cm, this);
    }

    public String getAcceptPrompt() {
        return "P.release_ptt";
    }

    private class TimeoutEvent extends Q.Event {
	public void log() {
	}

	public void dispatch() {
	    // The timer may fire after the call ended or after someone took the floor; both cases
	    // leave the call running.
	    if (isFinished() || getSender() != null)
		return;
	
	    Log.log(29, null, "Chat session expired for ", g.getExtName());
	    endCall();	
	}
    }
}
