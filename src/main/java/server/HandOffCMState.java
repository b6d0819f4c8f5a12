/*
 * Runs a hand-off for the caller. It checks that the hand-off manager is enabled and has a phone
 * number, builds a Phone for that number, announces a prompt chosen by type, and then places a
 * call to the phone through the nested PlaceCall state. PlaceCall sends the session info and
 * registers itself under the session ID before dialing, and clears that registration when killed.
 * Once the hand-off phone joins, the session ID is sent as DTMF after a short delay. The caller
 * moves to the call's in-progress state only when the phone is present and a success result has
 * arrived, in either order.
 */
package server;

public class HandOffCMState extends CMState {
    protected HandOffMan hom;
    protected int iType;
    protected String sSessionID;
    protected Phone phHandOff;

    private static final long dTimeoutSecs = 5;
    /**
     * Delay between the hand-off phone joining the call and sending it the session ID as DTMF.
     */
    private static final long cDTMFDelayMillis = 200;

    /**
     * iType picks the announcement (0 to 6) and the cancelled prompt, and is passed along with the
     * session info and to the in-progress state.
     */
    public HandOffCMState(String sName, CallMan cm, int iType) {
        super(sName, cm);
        this.iType = iType;
        this.hom = getServer().getHandOffMan(); 
    }

    public void start() {
        SystemInfo.HandOffInfo hoi = getSystemInfo().hoi;
        // A blank hand-off phone number is treated the same as a disabled manager.
        if (!this.hom.isEnabled() ||
            this.hom.getPhone().equals("")) {

            promptBye("P.handoff_not_enabled");
        }
        else {
            // The session ID must exist before PlaceCall starts, because PlaceCall sends and
            // registers under it.
            this.sSessionID = this.hom.getUniqueSessionID();
            // The hand-off number is resolved against the user's local site, with the user's PIN.
            PhoneNumber pn =
                PhoneNumber.create(this.u.getLocalSite(), this.u, this.hom.getPhone(), this.u.getPIN());
            this.phHandOff = new Phone(getServer(), pn);
            startApplication();
        }
    }

    protected void startApplication() {
        // The announcement is paired with the PlaceCall state that dials the hand-off phone.
        prompt(getAnnouncePrompt(),
               new PlaceCall(this, this.cm));
    }

    public UnicastCall getCall() {
        // The only other party in the call is the hand-off phone.
        return new HandOffCall(getParty(), new EntitySet(this.phHandOff));
    }

    public Prompt getCancelledPrompt() {
        return this.hom.getCancelledPrompt(this.iType);
    }

    private class HandOffCall extends UnicastCall {
        public HandOffCall(Party pCaller, EntitySet esOthers) {
            super(pCaller, esOthers, 0);
        }
        public CMState getInProgressState(CallMan cm) {
            // The caller's side gets the hand-off in-progress state, carrying the session ID and
            // type. Any other party gets the ordinary unicast in-progress state.
            if (cm.getParty() == getCaller()) {
                return new HandOffInProgressCMState(cm, this,
                                                    HandOffCMState.this.sSessionID,
                                                    HandOffCMState.this.iType);
            }
            else {
                return new UnicastInProgressCMState(cm, this);
            }
        }
        public void sendDTMF(String sDTMF, long iSpacing) {
            // DTMF sent on this call always goes to the hand-off phone.
            HandOffCMState.this.phHandOff.sendDTMF(sDTMF, iSpacing);
        }
    }

    public void handleOtherUnavailable(Entity eOther, int iReason) {
        promptBye("P.handoff_not_available");
    }

    // Note:  The call to the phone may have timed out, but the phone
    // may be in the call still.  Make sure to disconnect the call,
    // then bye the user.
    protected static class PlaceCall extends PlacePhoneCMState {
        final private HandOffCMState handOffState;

        public PlaceCall(HandOffCMState state, CallMan cm) {
            super(cm, state.phHandOff);
            handOffState = state;
        }

        public void start() {
            // The session info is sent and this state is registered under the session ID before
            // super.start dials. This lets a result arriving for the session reach this state.
            handOffState.hom.sendSessionInfo(handOffState.sSessionID, handOffState.iType,
                                             u.getLoginName(), handOffState.getOtherUserID());
            handOffState.hom.registerState(handOffState.sSessionID, this);
            super.start();
        }

        public void kill() {
            // Registering null under the session ID drops this state before it goes away.
            handOffState.hom.registerState(handOffState.sSessionID, null);
            super.kill();
        }

        public Prompt getPrompt() {
            // Thirty seconds of silence while the hand-off call is placed.
            return new SilencePrompt(30.0);
        }

        public UnicastCall getCall() {
            return handOffState.getCall();
        }

        public Prompt getCancelledPrompt() {
            return handOffState.getCancelledPrompt();
        }

        public void handleOtherUnavailable(Entity eOther, int iReason) {
            // The disconnect and goodbye are posted as a server event rather than run inside this
            // callback. Each failure handler below follows the same pattern.
            getServer().post(new Q.Event() {
                public void dispatch() {
                    PlaceCall.this.c.disconnect(PlaceCall.this.u);
                    promptBye("P.handoff_not_available");
                }
            });
        }

        public void handleOtherDisconnected(Party pOther) {
            getServer().post(new Q.Event() {
                public void dispatch() {
                    PlaceCall.this.c.disconnect(PlaceCall.this.u);
                    promptBye("P.your_party_disconnected");
                }
            });
        }

        public void handleAllOthersDisconnected(boolean bUrgent) {
            getServer().post(new Q.Event() {
                public void dispatch() {
                    PlaceCall.this.c.disconnect(PlaceCall.this.u);
                    promptBye("P.your_party_disconnected");
                }
            });
        }

        public void handleOtherJoined(Party pOther) {
            // Once the hand-off phone is in the call, send the session
            // information via DTMF after a short delay.
            //
            if (handOffState.areAllPartiesPresent(c)) {
                Log.log(getParty(), "Hand-off call established");
                // The send is delayed by cDTMFDelayMillis, 200 ms.
                getServer().post(cDTMFDelayMillis, new Q.Event() {
                    public void dispatch() {
                        // The call may have finished during the delay, in which case nothing is
                        // sent.
                        if (!c.isFinished()) {
                            Log.log(getParty(), "Sending session ID " + handOffState.sSessionID);
                            handOffState.hom.sendDTMF(c, handOffState.sSessionID);
                        }
                    }
                });
                // If the session-info result came first, this call completes the move to
                // in-progress.
                checkMoveToInProgressState();
            }
        }

        /**
         * Starts false and is set by the first result, so later results are ignored.
         */
        private boolean bReceivedSessionInfoResult;
        public void handleHandOffSessionInfoResult(int iResult) {
            if (this.bReceivedSessionInfoResult)
                // Ignore any multiple results we receive.
            {
                return;
            }

            Log.log(getParty(), "Received HandOffSessionInfoResult: " + iResult);
            this.bReceivedSessionInfoResult = true;
            // A result of 0 means the session info was accepted.
            if (iResult == 0) {
                checkMoveToInProgressState();
            }
            else {
                c.disconnect(getParty());
                // For example, a result of 3 disconnects the caller and plays P.not_handoff_user.
                // Any value other than 0, 2 or 3 plays P.handoff_not_available.
                switch (iResult) {
                case 2:
                    promptBye("P.handoff_not_enabled");
                    break;
                case 3:
                    promptBye("P.not_handoff_user");
                    break;
                default:
                    promptBye("P.handoff_not_available");
                    break;
                }
            }
        }

        // Important - don't do this until we know the hand-off phone
        // is ready to process our hand-off session info!
        //
        private void checkMoveToInProgressState() {
            // Both conditions must hold. This is reached from handleOtherJoined and from the
            // result handler, so whichever event comes second triggers the move.
            if (this.bReceivedSessionInfoResult && handOffState.areAllPartiesPresent(this.c)) {
                Log.log("Moving to InProgressState");
                setState(c.getInProgressState(cm));
            }
        }
    }

    //
    // Overridables
    //

    // The user ID of the other party of the hand-off, if any.
    protected String getOtherUserID() {
        // The default has no other party and sends an empty user ID. Subclasses can override it.
        return "";
    }

    // True once the hand-off phone is active in the call.
    protected boolean areAllPartiesPresent(UnicastCall c) {
        return c.isActive(this.phHandOff);
    }

    private Prompt getAnnouncePrompt() {
        // Types 0 to 6 each map to one prompt. Any other value hits Debug.fail and returns null.
        switch (this.iType) {
        case 0:
            return new AtomPrompt("P.handoff_menu");
        case 1:
            return new AtomPrompt("P.record_shift");
        case 2:
            return new AtomPrompt("P.play_shift");
        case 3:
            return new AtomPrompt("P.record_transfer");
        case 4:
            return new AtomPrompt("P.play_transfer");
        case 5:
            return new AtomPrompt("P.record_charge");
        case 6:
            return new AtomPrompt("P.play_charge");
        }
        Debug.fail();
        return null;
    }
}
