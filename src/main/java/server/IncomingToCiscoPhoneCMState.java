/*
 * Drives a call being offered to a Cisco desk phone. start looks up the line and site for the
 * user's MAC address, builds a CiscoPhone and hands off to the nested Dial state. Dial asks
 * PhoneMan to dial and then waits for one of a DialEvent result, an optional ring timeout, or user
 * input. A dial result is mapped to an availability code and passed back to handleResult.
 * handleResult either stores the phone on the CiscoCallMan and moves to the announce or
 * in-progress state, or rejects the call. The nested states keep a reference to this outer state
 * and read its call and phone fields, so a merge that replaces the call is seen by them too.
 */
package server;

public class IncomingToCiscoPhoneCMState extends CMState {

    /**
     * Read by the nested Dial and AnnounceIncoming states through their state reference, so
     * replacing it in handleMerge changes the call they act on.
     */
    Call c;
    private CiscoMan cim;
    /**
     * Set in start only after the line and site are found, and null until then; Dial reads it when
     * it builds its DialEvent.
     */
    private CiscoPhone ph;

    public IncomingToCiscoPhoneCMState(CallMan cm, Call c) {
        super("IncomingToCiscoPhone", cm);
        this.c = c;
        cim = getServer().getCiscoMan();
    }

    /**
     * Fallback ring timeout of 15 seconds, passed to getCiscoRingTimeoutMillis; the timeout is
     * only armed when the call is not auto-answer.
     */
    private static final long iDefaultRingTimeoutMillis = 15000;

    public void start() {
        MACAddr ma = u.getMACAddr();
        String sLine = cim.getLineToDial(ma, c.isAutoAnswer(u));
        Site sit = cim.getPBXSite(ma);

        // If either lookup fails, the invite ends at once with availability 2 instead of dialing a
        // phone that cannot be addressed.
        if (sLine == null || sit == null) {
            Log.log("Line or Site not found for Cisco phone with MACAddr " + ma);
            c.unavailable(u, 2);
            setState(new InactiveCMState(cm));
            return;
        }

        // The line becomes an Extension number at the phone's site; the empty strings fill the
        // remaining PhoneNumber.create arguments.
        PhoneNumber pn = PhoneNumber.create(sit, "Extension", sLine, "", "", "");
        ph = new CiscoPhone(u, pn);
        setState(new Dial(this, cm));
    }

    /**
     * Builds the caller text shown on the phone. A voice message gets a localized heading line
     * above the caller, a group call gets the caller followed by a line naming the group, and any
     * other call gets just the caller's display name. The voice-message check comes first, so it
     * wins when both apply.
     */
    final String getDisplayName() {
        String sCaller = c.getCaller().getDisplayName();
        if (c.isVMessage()) {
            return Text.get("VOICE MESSAGE") + "\n" + sCaller;
        }
        if (c.getCalledGroup() != null) {
            return sCaller + "\n" + Text.format("[Call to %1]", c.getCalledGroup().getExtName());
        }
        return sCaller;
    }

    /**
     * Availability 0 is the only code that connects. The phone is registered on the user's
     * CiscoCallMan before the state change, so later states can find it, and report runs after the
     * new state is set. Any other code rejects the call with that same code.
     */
    private void handleResult(int iAvailability) {
        Log.log("Result of dialing: " + iAvailability);
        if (iAvailability == 0) {
            ((CiscoCallMan)u.getCallMan()).setPhone(ph);
            // Auto-answer calls play an announce prompt first and are accepted only once it has
            // played; other calls are accepted here directly.
            if (c.isAutoAnswer(u)) {
                setState(new AnnounceIncoming(this, cm, getAnnouncePrompt()));
            } else {
                c.accept(u);
                setState(c.getInProgressState(cm));
            }
            ph.report(c);
        } else {
            reject(iAvailability);
        }
    }

    /**
     * From handleResult this is only reached for auto-answer calls, so there the accept prompt is
     * returned only for broadcasts.
     */
    private Prompt getAnnouncePrompt() {
        if (c.isBroadcast() || !c.isAutoAnswer(u))
            return new AtomPrompt(c.getAcceptPrompt());
        else
            return c.getAutoAnswerPrompt(u);
    }

    /**
     * An urgent call preempts this one: the current call is told availability 3, and a fresh state
     * of this class starts dialing for the urgent call.
     */
    public void handleUrgent(Call cUrgent) {
        c.unavailable(u, 3);
        setState(new IncomingToCiscoPhoneCMState(cm, cUrgent));
    }

    public void handleLinkFailed() {
        c.unavailable(u, 2);
        super.handleLinkFailed();
    }

    public void handleOtherChangedIPAddr(User uOther, int ipAddrOld) {
        cm.changeIPAddr(uOther, ipAddrOld);
    }

    public void handleTouchDND() {
        reject(10);
    }

    /**
     * Shared end of the rejection paths: it reports the reason to the call, clears the caller name
     * on the phone, ends the call and goes inactive.
     */
    private void reject(int iReason) {
        c.unavailable(u, iReason);
        cm.sendCallerName("");
        cm.endCall(false);
        setState(new InactiveCMState(cm));
    }

    public void handleCancel() {
        reject(10);
    }

    /**
     * If a speech port is in use, the user hears a party-left prompt on the speaker before
     * goodbye; otherwise the call is ended silently.
     */
    public void handleCancelInvite() {
        if (getSpeechPort() != null)
            promptForceSpeaker("P.party_left", new GoodbyeCMState(cm));
        else {
            cm.endCall(false);
            setState(new InactiveCMState(cm));
        }
    }

    /**
     * Only swaps the call reference without changing state; the nested states pick up the new call
     * through the shared field.
     */
    public void handleMerge(UnicastCall cOld, UnicastCall cNew) {
        c = cNew;
    }

    /**
     * Plays the announce prompt, accepts the call once it has played, then moves to the call's
     * in-progress state. Touch, urgent, link-failure and call events are passed on to the outer
     * state.
     */
    private static class AnnounceIncoming extends PromptCMState {

        private boolean bForceSpeaker;
        private final IncomingToCiscoPhoneCMState state;

        public AnnounceIncoming(IncomingToCiscoPhoneCMState state, CallMan cm, Prompt p) {
            super("AnnounceIncoming", cm, p);
            this.state = state;
        }

        public void promptPlayed() {
            state.c.accept(u);
        }
        public CMState getNextState() {
            return state.c.getInProgressState(cm);
        }
        public void handleTouch(int iTouchCode) {
            state.handleTouch(iTouchCode);
        }
        protected void playBusy() {}

        /**
         * Left empty so that a cancel is ignored while the announcement plays.
         */
        public void handleCancel() {
        }
        public void handleUrgent(Call cUrgent) {
            state.handleUrgent(cUrgent);
        }
        public void handleLinkFailed() {
            state.handleLinkFailed();
        }
        public void handleCallEvent(Call.CallEvent e) {
            state.handleCallEvent(e);
        }
    }

    /**
     * Waits for PhoneMan to finish dialing the phone. A dial result, the ring timeout, the delayed
     * caller name, user input and cancels can all arrive while in this state. The dial, timeout
     * and caller-name events check isDead, so one that arrives after the state has moved on does
     * nothing.
     */
    static class Dial extends CMState {

        /**
         * Kept so that each cancel path can pass it to PhoneMan.disconnect; it is set in start.
         */
        private DialEvent ev;
        final IncomingToCiscoPhoneCMState state;

        class DialEvent extends PhoneMan.DialEvent {

            public DialEvent(Phone ph, Party pCaller) {
                super(ph, pCaller, false);
            }
            public void log() {
                if (!isDead())
                    Log.log(10, getParty(), this);
            }
            /**
             * If the dial completes after this state is gone, the phone is disconnected instead of
             * the result being delivered.
             */
            public void dispatch() {
                if (isDead()) {
                    getServer().getPhoneMan().disconnect(ph); // cancel dial
                } else
                    handleDialResult(getDialResult());
            }
            public String toString() {
                return "Alloc Phone Line Event: " + state.c;
            }
        }
        /**
         * Fires after the ring timeout. If the state is still live, it cancels the pending dial
         * and rejects the call with reason 10.
         */
        public class RingTimeoutEvent extends Q.Event {
            public void dispatch() {
                if (!isDead()) {
                    Log.log(u, "Dialing Cisco phone timed out.  Rejecting call");
                    getServer().getPhoneMan().disconnect(ev); // cancel dial
                    state.reject(10);
                }
            }
        }

        public Dial(IncomingToCiscoPhoneCMState state, CallMan cm) {
            super("Dial", cm);
            this.state = state;
        }

        /**
         * The ring timeout is armed only for calls that are not auto-answer. The caller name is
         * sent for every call except a message that is not a voice message and is enunciated,
         * which is the negation of isMessage && !isVMessage && isEnunciatedTMessage.
         */
        public void start() {
            ev = new DialEvent(state.ph, state.c.getCaller());
            getServer().getPhoneMan().dial(ev);
            if (!state.c.isAutoAnswer(u))
                getServer().post(getConfig().getCiscoRingTimeoutMillis(iDefaultRingTimeoutMillis), new RingTimeoutEvent());
            
            if(!(state.c.isMessage() && !(state.c.isVMessage()) && state.c.isEnunciatedTMessage()))
                sendCallerNameDelayed();
        }
        /**
         * Posts the caller name one second later and drops it if this state has ended by then.
         */
        private void sendCallerNameDelayed() {
            getServer().post(1000, new Q.Event() {
                public void dispatch() {
                    if (!isDead()) {
                        cm.sendCallerName(state.getDisplayName(), state.c.getCaller().getName(), state.c);
					}
                }
            });
        }
        public void handleLinkFailed() {
            state.handleLinkFailed();
        }
        /**
         * Unlike the outer state's version, no party-left prompt is played; the dial is cancelled
         * before the state goes inactive.
         */
        public void handleCancelInvite() 
	    {
            Log.log ("In handleCancelInvite. Disconnecting");
            getServer().getPhoneMan().disconnect(ev); // cancel dial
            setState(new InactiveCMState(cm));
            cm.sendCallerName("");
        }
        public void handleMerge(UnicastCall cOld, UnicastCall cNew) {
            state.handleMerge(cOld, cNew);
        }
        public void handleOtherChangedIPAddr(User uOther, int ipAddrOld) {
            state.handleOtherChangedIPAddr(uOther, ipAddrOld);
        }
        public void handleTouchCall() {
            // answer after a short delay
            getServer().post(500, new Q.Event() {
                public void dispatch() {
                    getServer().getCiscoMan().answerCall(u);
                }
            });
        }
        /**
         * A hang-up during dialing reports availability 8 and ends the call without going through
         * reject.
         */
        public void handleHangUp() {
            state.c.unavailable(p, 8);
            cm.endCall(false);
            setState(new InactiveCMState(cm));
        }
        public void handleUrgent(Call cUrgent) {
            Log.log("In handleUrgent while dialing Cisco phone is in progress");
            getServer().getPhoneMan().disconnect(ev); // cancel dial
            state.handleUrgent(cUrgent);
        }
        public StringSet getSoftKeys() {
            return new StringSet(Text.get("T.Accept"), Text.get("T.Reject"));
        }
        /**
         * Any key other than the localized Accept label counts as a reject: the dial is cancelled
         * and the call rejected with reason 5.
         */
        public void handleSoftKey(String sSoftKey) {
            if (sSoftKey.equals(Text.get("T.Accept")))
                handleTouchCall();
            else {
                getServer().getPhoneMan().disconnect(ev); // cancel dial
                state.reject(5);
            }
        }
        public void handleDialResult(int iDialResult) {
            state.handleResult(getAvailabilityCode(iDialResult));
        }
        /**
         * Maps PhoneMan dial results to availability codes. 1 becomes 0, the only code
         * handleResult connects; 0 and 4 both become 8; 5 becomes 3; 6 becomes 7; anything else
         * becomes 2. For example, a result of 4 makes handleResult reject with 8.
         */
        private int getAvailabilityCode(int iDialResult) {
            switch (iDialResult) {
                case 0: // fall thru
                case 4: return 8;
                case 1: return 0;
                case 5: return 3;
                case 6: return 7;
            }
            return 2;
        }
    }
}
