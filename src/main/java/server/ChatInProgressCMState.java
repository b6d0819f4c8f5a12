/*
 * Drives one party's key presses during a chat session held in a shared ChatCall. Pressing and
 * releasing the talk button takes or gives up the floor, since only one party can be sender at a
 * time. Pressing while someone else holds the floor just plays a prompt. Leaving through DND, end
 * call, an incoming call or a phone call first disconnects this party from the chat, then moves
 * the CallMan to the matching next state.
 */
package server;

public class ChatInProgressCMState extends BroadcastInProgressCMState {
    private ChatCall c;

    public ChatInProgressCMState(CallMan cm, ChatCall c) {
        super("ChatInProgress", cm, c);
        this.c = c;
    }

    public String getCallStatus() {
        return Text.get("T.Conference");
    }

    public void handleTouchDND() {
        log("handleTouchDND");
        c.disconnect(p);
        cm.endCall(false);
        setState(new InactiveCMState(cm));
    }

    public void handleTouchCall() {
        // Leave the chat session and check for new messages.
        c.disconnect(p);
        u.checkNewVMessages(true, false);
    }

    public void handleTouchCallHold() {
        log("handleTouchCallHold");

        // The floor is free only while the sender is null; taking it here also cancels the chat's
        // expiry timer in ChatCall.setSender.
        if (c.getSender() == null) {
            c.setSender(p);
            playPromptOnBadge("P.button_beep", u.isPhoneClient());
            startAudio();
        }
        else if (c.getSender() != p) {
            playPromptOnBadge("P.back_in_range", u.isPhoneClient());
        }
    }

    public void handleTouchCallHoldReleased() {
        log("handleTouchCallHoldReleased");
        if (c.getSender() == p) {
            // Clearing the sender starts the session timeout again, so an idle chat ends by
            // itself; the prompt then leads into a fresh in-progress state.
            c.setSender(null);
            broadcastPrompt("P.release_ptt", c.getInProgressState(cm));
        }
    }

    public void handleTouchEndCall() {
        c.disconnect(p);
        cm.endCall(false);
        setState(new InactiveCMState(cm));
    }

    public void handleAllOthersDisconnected(boolean bUrgent) {
        cm.endCall(false);
        setState(new InactiveCMState(cm));
    }

    /**
     *    Handle an incoming call.
     *
     *    @param cIncoming - the incoming call
     */
    public void handleIncoming(Call cIncoming) {
        c.disconnect(p);
        setState(new IncomingCMState(cm, cIncoming));
    }

    /**
     *    Handle an urgent call.
     *
     *    @param c - the urgent call
     */
    public void handleUrgent(Call c) {
        handleIncoming(c);
    }

    /**
     *    Handle an incoming phone call.
     */
    public void handleIncomingPhone() {
        c.disconnect(p);
        setState(new IncomingPhoneCMState(cm));
    }

    public void handleDTMF(char chDTMF) {
    }
}
