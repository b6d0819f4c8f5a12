/*
 * Handles an incoming call for the party. First it announces the caller's name, except for
 * enunciated text messages. Then it picks one of three inner states: auto answer, waiting for a
 * button press within a timeout, or a spoken yes/no question. The inner states pass cancel,
 * urgent, link-failure, touch and call events back to the outer state, so accept and reject logic
 * lives in one place. Accepting plays the accept prompt and then moves to the call's in-progress
 * state, while rejecting marks the call unavailable and says goodbye. All inner states share the
 * call field c, which a merge can replace.
 */
package server;

public class IncomingCMState
extends CMState {
    public IncomingCMState(CallMan cm, Call c) {
        super("Incoming", cm);
        this.c = c;
    }
    public void start() {
        // Enunciated text messages are announced without the caller's name
        if (c.isMessage() && (!c.isVMessage() && c.isEnunciatedTMessage())) {
        } else {
            cm.sendCallerName(
                c.getCaller().getDisplayName(), c.getCaller().getName(), c);
        }

        // Auto answer takes priority over press-to-accept, which takes priority over asking the
        // party to accept.
        if (c.isAutoAnswer(u)) {
            setState(new AutoAnswer());
        } else
        if (u.isPressButtonToAccept()) {
            prompt(
                c.getPressButtonToAcceptPrompt(u), new WaitForButtonPress());
        } else {
            // The pre-barge-in prompt plays now, and the post-barge-in prompt is handed to
            // AskToAccept for its question.
            prompt(
                c.getPreBargeInAskToAcceptPrompt(u),
                new AskToAccept(
                    c.getPostBargeInAskToAcceptPrompt(u)));
        }
    }
    public void handleCancel() {
        reject();
    }
    /**
     * The current call is marked unavailable with code 3 before a fresh IncomingCMState for the
     * urgent call replaces this one, so the urgent call gets its own name announcement and accept
     * flow.
     */
    public void handleUrgent(Call cUrgent) {
        c.unavailable(u, 3);
        setState(new IncomingCMState(cm, cUrgent));
    }
    public void handleLinkFailed() {
        // The call is marked unavailable with code 2 before the base link-failure handling runs.
        c.unavailable(u, 2);
        super.handleLinkFailed();
    }


    public void handleTouchCall() { accept(); }
    public void handleTouchDND() { reject(); }

    private void accept() {
        c.accept(u);
        prompt(c.getAcceptPrompt(), new ToInProgress());
    }
    /**
     * Code 5 is shared by cancel, the DND touch, a No answer and the button timeout.
     */
    private void reject() { reject(5); }
    private void reject(int iReason) {
        c.unavailable(u, iReason);
        // The anonymous goodbye state copies the party's announce-through-speaker setting into its
        // force-speaker flag.
        setState(
            new GoodbyeCMState(cm, "P.bye", true) {
                public boolean isForceSpeaker() {
                    return getParty().isAnnounceThroughSpeaker();
                }
            });
    }
    /**
     * The party-left prompt is played only when a speech port is held; otherwise the state goes
     * straight to inactive and plays nothing.
     */
    public void handleCancelInvite() {
        if (getSpeechPort() != null) {
            prompt("P.party_left", new GoodbyeCMState(cm));
        } else {
            setState(new InactiveCMState(cm));
        }
    }
    public void handleMerge(UnicastCall cOld, UnicastCall cNew) {
        // cOld is ignored; later accept and reject act on the merged call.
        c = cNew;
    }

    /**
     * Both prompt overloads use promptForceSpeaker when announce-through-speaker is set, so every
     * prompt played from this state follows that setting.
     */
    public void prompt(Prompt p, CMState csNext) {
        if (getParty().isAnnounceThroughSpeaker()) {
            promptForceSpeaker(p, csNext);
        } else {
            super.prompt(p, csNext);
        }
    }
    public void prompt(String sPrompt, CMState csNext) {
        if (getParty().isAnnounceThroughSpeaker()) {
            promptForceSpeaker(sPrompt, csNext);
        } else {
            super.prompt(sPrompt, csNext);
        }
    }

    private Call c;

    private class AutoAnswer
    extends CMState {
        public AutoAnswer() { super("AutoAnswer", IncomingCMState.this.cm); }
        public void start() {
            Prompt p = c.getAutoAnswerPrompt(u);
            // With no auto-answer prompt, the call is accepted at once; otherwise the prompt is
            // announced first and acceptance happens after it plays.
            if (p == null) {
                IncomingCMState.this.accept();
            } else {
                setState(new AnnounceAutoAnswer(p));
            }
        }
        public boolean isForceSpeaker() {
            return getParty().isAnnounceThroughSpeaker();
        }
    }
    private class AnnounceAutoAnswer
    extends PromptCMState {
        public AnnounceAutoAnswer(Prompt p) { super("AnnounceAutoAnswer", IncomingCMState.this.cm, p); }
        public boolean isForceSpeaker() {
            return getParty().isAnnounceThroughSpeaker();
        }
        /**
         * The call is accepted only after the announcement finishes, and the new-party prompt
         * plays on the badge only for real calls, not messages.
         */
        public void promptPlayed() {
            c.accept(u);
            if (!c.isMessage()) {
                playPromptOnBadge("P.new_party", isForceSpeaker());
            }
        }
        public CMState getNextState() {
            // Messages skip ToInProgress and go straight to the call's in-progress state.
            if (c.isMessage()) {
                return c.getInProgressState(cm);
            } else {
                return new ToInProgress();
            }
        }
        public void handleTouch(int iTouchCode) { IncomingCMState.this.handleTouch(iTouchCode); }
        protected void playBusy() { }
        public void handleCancel() { IncomingCMState.this.handleCancel(); }
        public void handleUrgent(Call cUrgent) { IncomingCMState.this.handleUrgent(cUrgent); }
        public void handleLinkFailed() { IncomingCMState.this.handleLinkFailed(); }
        public void handleCallEvent(Call.CallEvent e) { IncomingCMState.this.handleCallEvent(e); }
    }
    private class AskToAccept
    extends YesOrNoCMState {
        private AskToAccept(Prompt pr) { super("AskToAccept", IncomingCMState.this.cm, pr); }
        protected void playBusy() { }
        public boolean isImplicitNo() { return true; }
        public boolean isForceSpeaker() {
            return getParty().isAnnounceThroughSpeaker();
        }
        public void handleLinkFailed() { IncomingCMState.this.handleLinkFailed(); }
        public void handleCallEvent(Call.CallEvent e) { IncomingCMState.this.handleCallEvent(e); }

        public void handleTouch(int iTouchCode) { IncomingCMState.this.handleTouch(iTouchCode); }
        public void handleYes() { IncomingCMState.this.accept(); }
        public void handleNo() { IncomingCMState.this.reject(); }
        public void handleCancel() { IncomingCMState.this.handleCancel(); }
        public void handleUrgent(Call cUrgent) { IncomingCMState.this.handleUrgent(cUrgent); }
    }
    private class WaitForButtonPress
    extends CMState {
        public WaitForButtonPress() { super("WaitForButtonPress", IncomingCMState.this.cm); }
        public void start() {
            // The timeout is posted once and never cancelled, so the event itself must check
            // whether this state is still current.
            getServer().post(getConfig().getButtonsOnlyAcceptTimeout(), new ButtonTimeoutEvent());
        }
        public void handleTouchCall() { IncomingCMState.this.handleTouchCall(); }
        public void handleTouchDND() { IncomingCMState.this.handleTouchDND(); }

        public void handleUrgent(Call cUrgent) { IncomingCMState.this.handleUrgent(cUrgent); }
        public void handleLinkFailed() { IncomingCMState.this.handleLinkFailed(); }
        public void handleCallEvent(Call.CallEvent e) { IncomingCMState.this.handleCallEvent(e); }

        class ButtonTimeoutEvent extends Q.Event {
            public void log() {}
            public void dispatch() {
                // A button press or another event has already left this state, so a late timeout
                // does nothing.
                if (WaitForButtonPress.this.isDead()) { return; }
                Log.log(21, WaitForButtonPress.this.getParty(), "Button press to accept call timed out");
                IncomingCMState.this.reject();
            }
        }
    }
    public static final long cDefaultButtonsOnlyAcceptTimeoutMillis = 8 * 500;
    private class ToInProgress
    extends NoSpeechCMState {
        public ToInProgress() { super("ToInProgress", IncomingCMState.this.cm); }
        public void start() {
            // The base start runs before switching to the in-progress state.
            super.start();
            setState(c.getInProgressState(cm));
        }
    }
}
