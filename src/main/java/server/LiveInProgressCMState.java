/*
 * Base state for one party's call manager while the live call c is in progress. It handles
 * touches, hangup, busy, link failure and calls that arrive during the call. Besides c, it uses
 * two inherited slots: a call on hold and a waiting call. An incoming call becomes the waiting
 * call only when both slots are empty; otherwise it is turned away. The beep and timeout events
 * record the waiting call when they are created and act only while that call is still waiting, so
 * events left over from an earlier call do nothing. Calls that end without another call to return
 * to go through Bye, which plays a goodbye and then ignores touches for one second. Subclasses
 * supply startAudio and displayName.
 */
package server;

public abstract class LiveInProgressCMState extends NoSpeechCMState
{
    /**
     * Prompts played from this state return to this call's in-progress state.
     */
    protected LiveCall c;

    /**
     * The beep repeats every 8 s. E.g. the beep sounds at 8 s, and the timeout at 15 s clears the
     * slot, so the beep reposted for 16 s finds no match and stops.
     */
    private static final long cCallWaitingBeepMillis    = 8 * 1000;
    private static final long cCallWaitingTimeoutMillis = 15 * 1000;
    private static final long cIgnoreTouchMillis        = 1 * 1000;

    public LiveInProgressCMState(String sState, CallMan cm, LiveCall c)
    {
        super(sState, cm);
        this.c = c;
    }

    public void start()
    {
        super.start();
        startAudio();
    }

    public void handleAudioStarted()
    {
    }

    public void handleLinkFailed()
    {
        log("handleLinkFailed");
        // A call that is itself on hold is not disconnected here, only the call manager's call is
        // ended.
        if (c != getCallOnHold())
            c.disconnect(p);
        cm.endCall(true);
        super.handleLinkFailed();
    }

    public void handleTouchCall()
    {
        log("handleTouchCall");

        LiveCall cOnHold = getCallOnHold();
        LiveCall cCallWaiting = getCallWaiting();

        if (cOnHold == c)
        {
            // we are on hold, touch call places call back
            setState(new MenuCMState(cm));
        }
        else if (cOnHold != null)
        {
            // snap disconnect
            c.disconnect(p);
            setState(new GoodbyeCMState(cm, "P.party_left"));
        }
        else if (cCallWaiting != null)
        {
            // switch calls
            setCallWaiting(null);
            // This call is put on hold before the waiting call is accepted, so the party is never
            // on both at once.
            c.hold(p);
            setCallOnHold(c);
            cCallWaiting.accept(p);
            prompt("P.switching_to_other_call", cCallWaiting.getInProgressState(cm));
        }
        else
        {
            setState(new GoodbyeCMState(cm, "P.party_left"));
            c.disconnect(p);
        }
    }

    public void handleTouchEndCall()
    {
        // On a BlackBerry, an end-call touch first drops a different held call and clears the hold
        // slot.
        if (u.isBlackBerry() && getCallOnHold() != null && getCallOnHold() != c) {            
            getCallOnHold().disconnect(p);
            setCallOnHold(null);
        }
        // If this party is holding c, end-call acts as do-not-disturb; otherwise it behaves
        // exactly like a touch-call.
        if (c.isHolder(p))
        {
            handleTouchDND();
        }
        else
        {
            handleTouchCall();
        }
    }

    public void handleHangUp()
    {
        log("handleHangUp");
        c.disconnect(p);
        cm.endCall(false);
        setState(new InactiveCMState(cm));
    }

    public void handleBusy()
    {
        log("handleBusy");
        c.busy(p);
        cm.endCall(false);
        setState(new InactiveCMState(cm));
    }

    protected void rejectCallWaiting()
    {
        log("rejectCallWaiting");
        getCallWaiting().unavailable(p, 6);
        // Clearing the slot also stops the repeating beep and cancels the effect of the pending
        // timeout.
        setCallWaiting(null);
        displayName();
    }

    public boolean isBusy()
    {
        // The active call c is not counted, so while no call is held or waiting, one new call can
        // still wait.
        return isCallOnHold() || isCallWaiting();
    }

    public void handleIncoming(Call c)
    {
        log("handleIncoming. c=", c);
        if (isBusy())
        {
            c.unavailable(p, 3);
            displayName();
        }
        else
        {
            // The incoming call must be a LiveCall for this cast. The slot is set before the
            // events are built, so the events record this call.
            setCallWaiting((LiveCall)c);
            prompt("P.call_waiting");
            getServer().post(cCallWaitingBeepMillis, new CallWaitingBeepEvent());
            getServer().post(cCallWaitingTimeoutMillis, new CallWaitingTimeoutEvent());
        }
    }

    public void handleUrgent(Call cUrgent)
    {
        LiveCall cOnHold = getCallOnHold();
        LiveCall cCallWaiting = getCallWaiting();

        // Frees room for c: a different held call is dropped urgently, or else the waiting call is
        // rejected. The waiting call is only looked at when no other call is on hold.
        if (cOnHold != null && cOnHold != c)
            cOnHold.urgentDisconnect(p);
        else if (cCallWaiting != null)
            rejectCallWaiting();

        // c goes on hold before the urgent call is accepted.
        c.hold(p);
        setCallOnHold(c);

        cUrgent.accept(p);
        prompt("P.urgent", cUrgent.getInProgressState(cm));
    }

    public void handleAllOthersDisconnected(boolean bUrgent)
    {
        log("handleAllOthersDisconnected");
        String sPrompt = bUrgent ? "P.party_left_urgently" : "P.party_left";
        if (isCallWaiting())
        {
            //
            // Return to incoming call state.
            //
            log("Picking up waiting call");
            Call cCallWaiting = getCallWaiting();
            setCallWaiting(null);
            // The waiting call is offered as a fresh incoming call after the departure prompt.
            prompt(sPrompt, new IncomingCMState(cm, cCallWaiting));
        }
        else
        {
            //
            // No call to return to.
            //
            setState(new Bye(this, cm, sPrompt));
        }
    }

    public void handleOtherBusy(Party pOther)
    {
        log("handleOtherBusy");
        if (isCallWaiting())
        {
            log("Picking up waiting call");
            Call cCallWaiting = getCallWaiting();
            setCallWaiting(null);
            prompt("P.line_is_busy", new IncomingCMState(cm, cCallWaiting));
        }
        else
        {
            setState(new Bye(this, cm, "P.line_is_busy"));
        }
    }

    //
    // Wait a second, ignoring touches, then hangs up.
    //
    // On entry: still in potentially active call.
    //
    private static class Bye extends GoodbyeCMState
    {
        /**
         * For cIgnoreTouchMillis it swallows dial results, DTMF, touch-call and other-disconnected
         * events, then becomes a plain InactiveCMState.
         */
        private static class InactiveIgnoreTouch extends InactiveCMState
        {
            private class IgnoreTouchTimer extends Q.Event
            {
                public void log()
                {
                }

                public void dispatch()
                {
                    // Skips the change if this state has already been replaced.
                    if (!isDead())
                        setState(new InactiveCMState(cm));
                }
            }

            private final Bye enclosingBye;

            public InactiveIgnoreTouch(Bye bye, CallMan cm)
            {
                super("InactiveIgnoreTouch", cm);
                enclosingBye = bye;
            }

            public void start()
            {
                super.start();
                getServer().post(cIgnoreTouchMillis, new IgnoreTouchTimer());
            }

            public void handleDialResult(int iDialResult)
            {
                Log.log(getParty(), "Ignoring handleDialResult at end of call");
            }

            public void handleDTMF(char chDTMF)
            {
                Log.log(getParty(), "Ignoring handleDTMF at end of call");
            }

            public void handleTouchCall()
            {
                Log.log(getParty(), "Ignoring handleTouchCall at end of call");
            }

            public void handleOtherDisconnected(Party pOther)
            {
                Log.log(getParty(), "Ignoring handleOtherDisconnected at end of call");
            }
        }

        public Bye(LiveInProgressCMState state, CallMan cm, String sPrompt)
        {
            super(cm, sPrompt);
        }

        protected CMState getInactiveState()
        {
            // Makes GoodbyeCMState end in the touch-ignoring inactive state instead of the plain
            // one.
            return new InactiveIgnoreTouch(this, cm);
        }
    }

    private class CallWaitingTimeoutEvent extends Q.Event
    {
        private LiveCall cCallWaiting;

        public CallWaitingTimeoutEvent()
        {
            cCallWaiting = getCallWaiting();
        }

        public void log()
        {
            if (cCallWaiting == getCallWaiting())
            {
                Log.log(5, getParty(), "CallWaitingTimeout");
            }
        }

        public void dispatch()
        {
            // If another call has become the waiting call since this event was created, nothing is
            // rejected.
            if (cCallWaiting == getCallWaiting())
            {
                rejectCallWaiting();
            }
        }

        public String toString()
        {
            return ( "CallWaitingTimeout: " + cCallWaiting );
        }
    }

    private class CallWaitingBeepEvent extends Q.Event
    {
        private LiveCall cCallWaiting;

        public CallWaitingBeepEvent()
        {
            cCallWaiting = getCallWaiting();
        }

        public void log()
        {
            if (cCallWaiting == getCallWaiting())
            {
                Log.log(6, getParty(), "CallWaiting Beep");
            }
        }

        public void dispatch()
        {
            if (cCallWaiting == getCallWaiting())
            {
                prompt("P.call_waiting");
                // repost
                getServer().post(cCallWaitingBeepMillis, this);
            }
        }

        public String toString()
        {
            return ( "CallWaitingBeep: " + cCallWaiting );
        }
    }

    public void handleCancelInvite()
    {
        // Precondition: a waiting call exists.
        Debug.assertx(isCallWaiting());
        log("handleCancelInvite");
        setCallWaiting(null);
        displayName();
    }

    abstract protected void displayName();
    abstract protected void startAudio();

    public void handleDialResult(int iDialResult)
    {
    }

    protected void prompt(String sPrompt)
    {
        // Every prompt from this state comes back to c's in-progress state.
        super.prompt(sPrompt, c.getInProgressState(cm));
    }

    protected void prompt(Prompt p)
    {
        super.prompt(p, c.getInProgressState(cm));
    }

    protected void log(Object o)
    {
        Log.log(29, p, "LiveInProgress. ", o);
    }

    protected void log(Object o1, Object o2)
    {
        Log.log(29, p, "LiveInProgress. ", o1, o2);
    }

    protected void log(Object o1, Object o2, Object o3)
    {
        Log.log(29, p, "LiveInProgress. ", o1, o2, o3);
    }

    protected void log(Object o1, Object o2, Object o3, Object o4)
    {
        Log.log(29, p, "LiveInProgress. ", o1, o2, o3, o4);
    }
}
