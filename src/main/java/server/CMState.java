package server;

import java.util.Hashtable;

/**
 * Superclass of all call manager states.
 * A CallMan is always in exactly one state; the state receives every event
 * of its party (buttons, telephony, calls, audio, services) through the
 * handle... hooks below, and moves on by setState().  Events may still
 * arrive for a state that has been left: asynchronous handlers check
 * isDead() first.
 */
public abstract class CMState {

    // Touch codes sent by the badge (BadgeSignal.Touch)
    private final static int tcCall         = 1;   // call button pressed
    private final static int tcDND          = 2;   // DND button pressed
    private final static int tcCallReleased = 3;   // call button released
    private final static int tcEndCall      = 4;   // end call key

    private final static long cDoubleTouchMillis = 1000; // second call touch within this time is a double touch

    private static boolean bHints;              // send hints to the devices
    private static long cMinCallHoldMillis;     // call button held at least this long is a hold

    private static Hashtable htTouches = new Hashtable(); // CallMan -> Touch

    protected CallMan cm;   // call manager of this state
    protected Party p;      // its party
    protected User u;       // its user, or null
    protected Phone ph;     // its telephone, or null

    private String sState;  // state name
    private boolean bDead;  // state has been left

    public static void init(ServerConfig sc) {
        bHints = sc.areHints();
        cMinCallHoldMillis = sc.getMinCallHoldMillis();
    }

    protected CMState(String sState, CallMan cm) {
        this.sState = sState;
        setCallMan(cm);
    }

    //**********************************************************************
    // Life cycle

    // State entry. DEFAULT: does nothing
    public void start() {
    }

    // State exit
    public void kill() {
        setDead();
    }

    public boolean isDead() {
        return bDead;
    }

    protected void setDead() {
        bDead = true;
    }

    // Leave this state for csNew
    public void setState(CMState csNew) {
        cm.setState(csNew);
    }

    public String getStateName() {
        return sState;
    }

    // Bind this state to (a changed) call manager
    public void setCallMan(CallMan cm) {
        this.cm = cm;
        p = cm.getParty();
        u = cm.getUser();
        ph = cm.getPhone();
    }

    public String toString() {
        return getStateName();
    }

    //**********************************************************************
    // Context

    public Party getParty() { return p; }
    public User getUser() { return u; }
    public Phone getPhone() { return ph; }
    public CallMan getCallMan() { return cm; }

    public Server getServer() { return cm.getServer(); }
    public ServerConfig getConfig() { return getServer().getConfig(); }
    public SystemInfo getSystemInfo() { return getServer().getSystemInfo(); }
    public UserMan getUserMan() { return getServer().getUserMan(); }
    public GroupMan getGroupMan() { return getServer().getGroupMan(); }
    public LocationMan getLocationMan() { return getServer().getLocationMan(); }
    public LocaleMan getLocaleMan() { return getServer().getLocaleMan(); }
    public ClusterMan getClusterMan() { return getServer().getClusterMan(); }
    public EnrollmentMan getEnrollmentMan() { return getServer().getEnrollmentMan(); }
    public SpeechPort getSpeechPort() { return cm.getSpeechPort(); }

    public Entity getEntity(String sName) {
        return Entity.getEntity(getServer(), sName);
    }

    public EntitySet getEntities(StringSet ssNames) {
        return Entity.getEntities(getServer(), ssNames);
    }

    public Site getSite() { return p.getSite(); }
    public Site getLocalSite() { return p.getLocalSite(); }

    // Panic group of the party's local site, or null
    public Group getPanicGroup() {
        return getLocalSite().getPanicGroup();
    }

    // Why no telephone line is available at site sit
    public Prompt getNoLinesAvailablePrompt(Site sit) {
        return sit.getGatewaySet().getNoLinesAvailablePrompt();
    }

    //**********************************************************************
    // Held and waiting calls

    public LiveCall getCallOnHold() { return cm.getCallOnHold(); }
    public void setCallOnHold(LiveCall c) { cm.setCallOnHold(c); }
    public boolean isCallOnHold() { return cm.isCallOnHold(); }

    public LiveCall getCallWaiting() { return cm.getCallWaiting(); }
    public void setCallWaiting(LiveCall c) { cm.setCallWaiting(c); }
    public boolean isCallWaiting() { return cm.isCallWaiting(); }

    //**********************************************************************
    // Device

    // Genie reached from a telephone
    public boolean isPhoneAccess() {
        return ph != null && ph.isPhoneAccess();
    }

    public boolean isCiscoPhone() {
        return cm.isCiscoPhone();
    }

    //**********************************************************************
    // Prompts and display

    // Play the prompt, then enter csNext
    public void prompt(Prompt pr, CMState csNext) {
        if (isForceSpeaker())
            promptForceSpeaker(pr, csNext);
        else
            setState(new PlayPromptCMState("PlayPrompt", cm, csNext, pr));
    }

    public void prompt(String sPrompt, CMState csNext) {
        prompt(new AtomPrompt(sPrompt), csNext);
    }

    // Play the prompt, then say goodbye
    public void promptBye(Prompt pr) {
        prompt(pr, new GoodbyeCMState(cm));
    }

    public void promptBye(String sPrompt) {
        promptBye(new AtomPrompt(sPrompt));
    }

    // Play the prompt through the speaker, then enter csNext
    public void promptForceSpeaker(Prompt pr, CMState csNext) {
        setState(new ForceSpeakerPlayPromptCMState("PlayPrompt", cm, csNext, pr));
    }

    public void promptForceSpeaker(String sPrompt, CMState csNext) {
        promptForceSpeaker(new AtomPrompt(sPrompt), csNext);
    }

    // Play a prompt on the device itself
    public void playPromptOnBadge(String sPrompt) {
        playPromptOnBadge(sPrompt, false);
    }

    public void playPromptOnBadge(String sPrompt, boolean bForceSpeaker) {
        cm.playPrompt(sPrompt, bForceSpeaker);
    }

    public void sendHint(String sHint) {
        if (bHints)
            cm.sendHint(sHint);
    }

    // Return true if audio should go to the speaker instead of the headset
    public boolean isForceSpeaker() {
        return false;
    }

    // Soft key labels shown on Cisco phones in this state
    public StringSet getSoftKeys() {
        return new StringSet();
    }

    //**********************************************************************
    // Queries

    public String getCallStatus() {
        return Text.get("T.Genie");
    }

    public boolean isBusy() {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public boolean isSRT() {
        return false;
    }

    public boolean isPlayingUrgentMessage() {
        return false;
    }

    public boolean isCallbackResponseEnabled(TMessage tm) {
        return false;
    }

    //**********************************************************************
    // Buttons

    // A touch code from the badge.  Holds of the call button are timed here
    // when the state uses them, and so are double touches.
    public void handleTouch(int iTouchCode) {
        Log.log(33, p, "Touch " + iTouchCode + " in " + getStateName());
        Touch t = getTouch();

        switch (iTouchCode) {
        case tcCall:
            long iNowMillis = System.currentTimeMillis();
            boolean bDouble = iNowMillis - t.iLastCallMillis < cDoubleTouchMillis;
            t.iLastCallMillis = iNowMillis;
            t.iPress++;
            t.bHeld = false;
            if (bDouble && isTouchCallDoubleUsed()) {
                t.bDown = false;
                handleTouchCallDouble();
            } else if (isTouchCallHoldUsed()) {
                t.bDown = true;
                getServer().post(cMinCallHoldMillis, new CallHoldTimer(t, t.iPress));
            } else {
                t.bDown = false;
                handleTouchCall();
            }
            break;

        case tcCallReleased:
            if (t.bDown) {
                t.bDown = false;
                if (t.bHeld)
                    handleTouchCallHoldReleased();
                else
                    handleTouchCall();
            }
            break;

        case tcDND:
            handleTouchDND();
            break;

        case tcEndCall:
            handleTouchEndCall();
            break;

        default:
            Log.log(33, p, "Unknown touch code " + iTouchCode);
            break;
        }
    }

    // The call button is still down after the minimum hold time
    private void touchCallHeld(Touch t) {
        if (isTouchCallHoldUsed()) {
            t.bHeld = true;
            handleTouchCallHold();
        } else {
            t.bDown = false;
            handleTouchCall();
        }
    }

    private Touch getTouch() {
        Touch t = (Touch)htTouches.get(cm);
        if (t == null) {
            t = new Touch();
            htTouches.put(cm, t);
        }
        return t;
    }

    // Call button of one call manager
    private static class Touch {
        long iLastCallMillis;   // time of the last call button touch
        int iPress;             // counts call button touches
        boolean bDown;          // waiting for the release of the call button
        boolean bHeld;          // call button is being held
    }

    private class CallHoldTimer extends Q.Event {
        private Touch t;
        private int iPress;

        public CallHoldTimer(Touch t, int iPress) {
            this.t = t;
            this.iPress = iPress;
        }

        public void log() { }

        public void dispatch() {
            if (t.bDown && !t.bHeld && t.iPress == iPress)
                cm.getState().touchCallHeld(t);
        }

        public String toString() {
            return "Call hold timer: " + p;
        }
    }

    // Whether this state distinguishes holding the call button from touching it
    public boolean isTouchCallHoldUsed() {
        return false;
    }

    // Whether this state distinguishes a double touch of the call button
    public boolean isTouchCallDoubleUsed() {
        return false;
    }

    // Call button.  DEFAULT: does nothing
    public void handleTouchCall() {
    }

    // DND button.  DEFAULT: does nothing
    public void handleTouchDND() {
    }

    // Call button held.  DEFAULT: same as a touch
    public void handleTouchCallHold() {
        handleTouchCall();
    }

    // Call button released after a hold.  DEFAULT: does nothing
    public void handleTouchCallHoldReleased() {
    }

    // Call button touched twice.  DEFAULT: same as a touch
    public void handleTouchCallDouble() {
        handleTouchCall();
    }

    // End call key.  DEFAULT: same as DND
    public void handleTouchEndCall() {
        handleTouchDND();
    }

    // Cisco soft key.  DEFAULT: does nothing
    public void handleSoftKey(String sSoftKey) {
    }

    // Cancel the call or dialog.  DEFAULT: does nothing
    public void handleCancel() {
    }

    //**********************************************************************
    // Telephone

    // Map DTMF digits to button presses
    public void handleDTMF(char chDTMF) {
        switch (chDTMF) {
        case '1':
            handleTouchCall();
            break;
        case '2':
            handleTouchDND();
            break;
        }
    }

    // Telephone hung up.  DEFAULT: as a failed link
    public void handleHangUp() {
        handleLinkFailed();
    }

    // Telephone line busy.  DEFAULT: as a hang up
    public void handleBusy() {
        handleHangUp();
    }

    public void handleIncomingPhone() {
    }

    public void handleDialResult(int iDialResult) {
    }

    //**********************************************************************
    // Link

    // Connection to the device lost.  DEFAULT: give up, become inactive
    public void handleLinkFailed() {
        setState(new InactiveCMState(cm));
    }

    public void handleFirstPing() {
    }

    public void handleChangedIPAddr(int ipAddrOld) {
    }

    public void handleChangedAP() {
    }

    //**********************************************************************
    // Call events

    public void handleCallEvent(Call.CallEvent e) {
        e.dispatch(this);
    }

    // Incoming call.  DEFAULT: busy
    public void handleIncoming(Call c) {
        c.unavailable(p, Call.ucBusy);
    }

    // Urgent call.  DEFAULT: switch to the incoming state for it
    public void handleUrgent(Call c) {
        setState(new IncomingCMState(cm, c));
    }

    public void handleOtherJoined(Party pOther) { }
    public void handleOtherDisconnected(Party pOther) { }
    public void handleOtherHolds(Party pOther) { }
    public void handleOtherUnholds(Party pOther) { }
    public void handleOtherBusy(Party pOther) { }
    public void handleMerge(UnicastCall cOld, UnicastCall cNew) { }
    public void handleAllOthersDisconnected(boolean bUrgent) { }
    public void handleOtherUnavailable(Entity eOther, int iReason) { }
    public void handleAllOthersUnavailable() { }
    public void handleOtherChangedIPAddr(User uOther, int ipAddrOld) { }
    public void handleCheckImportant() { }
    public void handleTransfer(Entity eTransfer) { }
    public void handleForwarding(Entity eForwarding, Party pOther) { }
    public void handleCancelInvite() { }
    public void handleStartAudio() { }

    //**********************************************************************
    // Audio

    public void handleAudioStarted() {
    }

    public void handleAudioPortAllocated(boolean bAccepted) {
    }

    //**********************************************************************
    // Services

    public void handleCheckPageableResult(boolean bPageable) { }
    public void handlePageResult(int iResult) { }
    public void handleHandOffSessionInfoResult(int iResult) { }
    public void handleHandOffRequest(HandOffRequest r) { }
    public void handleMessageResponse(TMessage tm, String sResponse) { }
}
