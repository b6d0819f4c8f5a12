package server;

public class StartChatCMState extends CMState {

    private boolean bFloor;

    public StartChatCMState(CallMan cm, boolean bFloor) {

        super ("StartChat", cm);

        this.bFloor = bFloor;

    }

    public void start() {

        // When the audio port is allocated at once, handling continues immediately.
        if (p.checkAllocAudioPort(this, true)) handleAudioPortAllocated(true);

    }

    public void handleAudioPortAllocated(boolean bAccept) {
 
        Group g = u.getChatGroup();

        // If the user is no longer in a group, exit.

        if (g == null) {

            setState(new InactiveCMState(cm));

        // If there is an existing chat call on this group, add this user 
        // to the call. 

        } else {

            ChatCall c = ChatCall.find(g);

            if (c != null) {

                // Joins the group's existing chat call instead of starting a second one on the
                // same group.
                c.join(u);

                setState(new ToChatInProgress(this, cm, c));

            // If there is no chat call on the group, create a chat call, 
            // and start an outgoing call.

            } else {

                c = new ChatCall(u);

                // A new call first plays a beep and only then moves to chat in progress. If the
                // call cannot be placed, the user hears the no-listeners goodbye.
                if (c.place()) setState(new PlayBeep(this, cm, c));

                else promptBye("P.no_others_listening");

            }

        }

    }

    /**
     * Intermediate state that switches to the chat state and, if the chat was started with the
     * floor, sends it a hold touch.
     */
    private static class ToChatInProgress extends CMState {

        ChatCall c;
        final private StartChatCMState state;
 
        public ToChatInProgress(StartChatCMState state, CallMan cm, ChatCall c) { 

            super ("ToChatInProgress", cm);
            this.state = state;
            this.c = c;

        }

        public void start() {

            setState(new ChatInProgressCMState(cm, c));

            // Runs after setState, so the hold event goes to whichever state cm holds at that
            // point.
            if (state.bFloor) cm.getState().handleTouchCallHold();

        }

    }

    private static class PlayBeep extends PlayPromptCMState {

        private ChatCall c;
        final private StartChatCMState state;

        public PlayBeep(StartChatCMState state, CallMan cm, ChatCall c) {

            super("PlayBeep", cm , new ToChatInProgress(state, cm, c), 
                new AtomPrompt("P.button_beep"));
            this.state = state;

            this.c = c;

        }

        /**
         * Releasing during the beep moves to the chat state first, then forwards the release so it
         * is not lost.
         */
        public void handleTouchCallHoldReleased() {

            setState(new ToChatInProgress(state, cm, c));

            cm.getState().handleTouchCallHoldReleased();

        }

        /**
         * The beep is forced to the speaker for phone clients.
         */
        public boolean isForceSpeaker() {

            return u.isPhoneClient();

        }

    }

}
