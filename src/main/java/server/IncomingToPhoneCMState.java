/*
 * Offers an incoming call to a phone that needs an audio port. start sends the caller name and
 * then asks the user for a port, calling handleAudioPortAllocated directly when
 * checkAllocAudioPort returns true. An accepted port leads to an announce prompt for auto-answer
 * calls, or straight to the call's in-progress state otherwise. A refused port rejects the call
 * with availability 5.
 */
package server;

public class IncomingToPhoneCMState extends CMState {

    private Call c;
    public static final long cDefaultButtonsOnlyAcceptTimeoutMillis = 4000;

    public IncomingToPhoneCMState(CallMan cm, Call c) {
        super("IncomingToPhone", cm);
        this.c = c;
    }

    public void start() {
        // Urgent non-voice messages send no caller name, except that BlackBerry users are sent
        // empty name fields; every other call shows the caller's display name.
        if (c.isMessage() && !c.isVMessage() && c.isUrgent()) {
            if (u.isBlackBerry()) {
                cm.sendCallerName("", "", c);
            }
        } else {
            cm.sendCallerName(getDisplayName(), c.getCaller().getName(), c);
        }
        if( u.checkAllocAudioPort(this, c.isAutoAnswer(u)))
            handleAudioPortAllocated(true);
    }

    private String getDisplayName() {
        String sCaller = c.getCaller().getDisplayName();
        if (c.getCalledGroup() != null) {
            return sCaller + "\n" + Text.format("[Call to %1]", c.getCalledGroup().getExtName());
        }
        return sCaller;
    }

    public void handleAudioPortAllocated(boolean bAccepted) {
        if (!bAccepted) {
            reject();
        } else if (c.isAutoAnswer(u)) {
            setState(new AnnounceIncoming(this, cm, getAnnouncePrompt()));
        } else {
            c.accept(u);
            setState(c.getInProgressState(cm));
        }
    }

    private Prompt getAnnouncePrompt() {
        if (c.isBroadcast() || !c.isAutoAnswer(u))
            return new AtomPrompt(c.getAcceptPrompt());
        else
            return c.getAutoAnswerPrompt(u);
    }

    /**
     * Preempted by an urgent call: this call gets availability 3, and a new state of the same
     * class offers the urgent call.
     */
    public void handleUrgent(Call cUrgent) {
        c.unavailable(u, 3);
        setState(new IncomingToPhoneCMState(cm, cUrgent));
    }

    public void handleLinkFailed() {
        c.unavailable(u, 2);
        super.handleLinkFailed();
    }

    public void handleTouchDND() {
        reject();
    }

    /**
     * Every rejection here reports availability 5, including DND and a refused audio port.
     */
    private void reject() {
        c.unavailable(u, 5);
        cm.sendCallerName("");
        cm.endCall(false);

        setState(new InactiveCMState(cm));
    }

    public void handleCancelInvite() {
        if (getSpeechPort() != null)
            promptForceSpeaker("P.party_left", new GoodbyeCMState(cm));
        else {
            cm.endCall(false);
            setState(new InactiveCMState(cm));
        }
    }

    public void handleMerge(UnicastCall cOld, UnicastCall cNew) {
        c = cNew;
    }

    /**
     * Same announce-then-accept flow as the Cisco variant, except that the prompt is always forced
     * to the speaker.
     */
    private static class AnnounceIncoming extends PromptCMState {

        private final IncomingToPhoneCMState state;

        public AnnounceIncoming(IncomingToPhoneCMState state, CallMan cm, Prompt p) {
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
        public boolean isForceSpeaker() {
            return true;
        }
        protected void playBusy() {
        }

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
}
