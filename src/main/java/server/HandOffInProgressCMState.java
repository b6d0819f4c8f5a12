/*
 * Runs a caller through a hand-off session: requests that the hand-off manager routes by session
 * ID arrive here and each one becomes a sub-state. A sub-state either asks for digits, a yes/no or
 * a choice, plays a prompt, or ends the session. Each asking or playing sub-state registers itself
 * under the same session ID when it starts, so the next request reaches whichever state is
 * current, which hands it back to this outer state's dispatcher. Answers and prompt completion go
 * back as DTMF on the unicast call through the manager, and control then returns to the call's
 * in-progress state. An asynchronous recognition waits in ar until the call button is pressed or
 * its speech timeout fires.
 */
package server;

public class HandOffInProgressCMState extends UnicastInProgressCMState {
  private String sSessionID;

  private HandOffMan hom; // HandOffManager

  private int iType;

  /**
   * Pending asynchronous recognition, or null when none; handleAsyncRequest sets it and
   * handleTouchCall consumes and clears it.
   */
  private HandOffRequest.AsyncRecognition ar;

  /**
   * The call that DTMF answers are sent on and that is disconnected on cancel; the nested states
   * reach it through their owner.
   */
  protected UnicastCall c;

  /**
   * Length of the silence appended to asynchronous and repeated prompts, read from configuration
   * with 1.5 seconds as the fallback.
   */
  private double dTimeoutSecs;

  private static final double dDefaultTimeoutSecs = 1.5;

  public HandOffInProgressCMState(CallMan cm, UnicastCall c, String sSessionID,
      int iType) {
    this("HandOffInProgress", cm, c, sSessionID, iType);
  }

  public HandOffInProgressCMState(String sName, CallMan cm, UnicastCall c,
      String sSessionID, int iType) {
    super(sName, cm, c);
    this.iType = iType;
    this.c = c;
    this.sSessionID = sSessionID;
    this.hom = getServer().getHandOffMan();
    this.dTimeoutSecs = getConfig().getHandOffTimeoutSecs(dDefaultTimeoutSecs);
  }

  // start and kill have been overridden to register this state with the hand-off manager.
  // Once a state has been registered, any requests sent to the hand-off manager will generate
  // callbacks on this state (handleHandOffRequest).

  public void start() {
    // Registering before super.start() means a request processed while the state starts already
    // finds this state.
    registerState(this);
    super.start();
  }

  public void kill() {
    // After this the manager has no entry for the session, so processHandOffRequest rejects its
    // requests as not active.
    unregisterState();
    super.kill();
  }

  private void registerState(CMState cs) {
    hom.registerState(sSessionID, cs);
  }

  private void unregisterState() {
    // A null state makes the manager remove the session entry rather than store null.
    hom.registerState(sSessionID, null);
  }

  public String getCallStatus() {
    return Text.get("T.Genie");
  }

  protected void displayName() {
    cm.sendCallerName(Text.get("T.Shift Change"));
  }

  public void handleTouchDND() {
    handleCancel();
  }

  public void handleCancel() {
    // Disconnects the far party first, then says goodbye with the cancelled-hand-off prompt.
    c.disconnect(getParty());
    promptBye(new AtomPrompt("P.cancelled_handoff"));
  }

  public void handleTouchCall() {
    // A press with no pending asynchronous request has nothing to answer, so it is only logged.
    if (ar == null) {
      log("Call button press during hand-off in progress - ignoring");
    } else {
      // The request's button DTMF is sent before recognition starts, and ar is cleared so a second
      // press does not resend it.
      hom.sendDTMF(c, ar.getButtonDTMF());
      handleRecognitionRequest(ar);
      ar = null;
    }
  }

  public void handleOtherDisconnected(Party pOther) {
    log("handleOtherDisconnected. pOther=", pOther);
  }

  public void handleAllOthersDisconnected(boolean bUrgent) {
    // Losing every other party ends the hand-off the same way as an explicit cancel.
    handleCancel();
  }

  public void handleOtherHolds(Party pOther) {
    log("handleOtherHolds. pOther=", pOther);
  }

  public void handleOtherUnholds(Party pOther) {
    log("handleOtherUnholds. pOther=", pOther);
  }

  public boolean isBusy() {
    return true;
  }

  public CMState getInProgressState() {
    return c.getInProgressState(cm);
  }

  //
  // Hand-off request handling
  // 

  public void handleHandOffRequest(HandOffRequest r) {
    log("Processing handoff request: " + r);

    // Request type codes are 0 sync recognition, 1 async recognition, 2 prompt, 3 end session;
    // each cast depends on the code matching the request's class.
    switch (r.getType()) {
      case 0:
        handleSyncRequest((HandOffRequest.SyncRecognition) r);
        break;
      case 1:
        handleAsyncRequest((HandOffRequest.AsyncRecognition) r);
        break;
      case 2:
        handlePromptRequest((HandOffRequest.Prompt) r);
        break;
      case 3:
        handleEndSessionRequest((HandOffRequest.EndSession) r);
        break;
      default:
        Debug.fail();
    }
  }

  private void handleSyncRequest(HandOffRequest.SyncRecognition r) {
    handleRecognitionRequest(r);
  }

  private void handleAsyncRequest(HandOffRequest.AsyncRecognition r) {
    // Nothing is played yet; a newer asynchronous request replaces any one still pending.
    this.ar = r;
  }

  private void handlePromptRequest(HandOffRequest.Prompt r) {
    setState(new PlayPrompt(this, cm, r));
  }

  private void handleEndSessionRequest(HandOffRequest.EndSession r) {
    setState(new EndSession(this, cm, r));
  }

  private void handleRecognitionRequest(HandOffRequest.Recognition r) {
    HandOffType t = null;

    try {
      t = HandOffType.create(r.getDataType());
    } catch (Exception e) {
      Debug.fail(e);
    }

    // Data type IDs are 0 digits, 1 yes/no, 2 choice; each selects the matching asking sub-state.
    switch (t.getTypeID()) {
      case 0:
        setState(new AskForDigits(this, cm, (HandOffType.Digits) t, r));
        break;
      case 1:
        setState(new AskForYesNo(this, cm, (HandOffType.YesNo) t, r));
        break;
      case 2:
        setState(new AskForChoice(this, cm, (HandOffType.Choice) t, r));
        break;
      default:
        Debug.fail();
    }
  }

  //
  // CMState classes
  //

  private static class AskForDigits extends AskForDigitsCMState {
    /**
     * Kept so a call-button press or failed confirmation can rebuild the question with the same
     * digit count.
     */
    private HandOffType.Digits t;

    private HandOffRequest.Recognition r;

    private final HandOffInProgressCMState owner;

    public AskForDigits(HandOffInProgressCMState state, CallMan cm,
        HandOffType.Digits t, HandOffRequest.Recognition r) {
      // Whether the entry is read back for confirmation comes from the request.
      this(state, cm, t, r, r.isConfirm());
    }

    public AskForDigits(HandOffInProgressCMState state, CallMan cm,
        HandOffType.Digits t, HandOffRequest.Recognition r, boolean bConfirm) {
      super(AskForDigits.class.getSimpleName(), cm, t.getCountDigits(), bConfirm);
      this.owner = state;
      this.t = t;
      this.r = r;
    }

    public void start() {
      // Registering replaces the outer state's entry for the session ID, so the manager routes
      // requests here and handleHandOffRequest passes them on to the owner.
      owner.registerState(this);
      super.start();
    }

    public void kill() {
      // The entry is removed rather than restored to the outer state, so the session has no route
      // until another registering state starts.
      owner.unregisterState();
      super.kill();
    }

    public Prompt getPrompt() {
      return owner.getRecognitionPrompt(r);
    }

    public void handleCancel() {
      owner.handleCancel();
    }

    public CMState getNextState(CallMan cm, String sDigits) {
      owner.log("Sending DTMF for digits " + sDigits);
      // The collected digits go to the far end verbatim as DTMF.
      owner.hom.sendDTMF(owner.c, sDigits);
      return owner.getInProgressState();
    }

    public void handleTouchCall() {
      // The call button restarts the question with the request's own confirm setting.
      setState(new AskForDigits(owner, cm, t, r));
    }

    public void handleConfirmFailed() {
      // After a failed confirmation the question is asked again with confirmation turned off, so
      // the second entry is accepted without a read-back.
      setState(new AskForDigits(owner, cm, t, r, false));
    }

    public void handleSpeechEvent(int iSpeechEvent) {
      // Passes the request along so the owner can apply its asynchronous timeout handling.
      owner.handleSpeechEvent(r, iSpeechEvent);
    }

    //
    // Delegate to containing state
    //

    public void handleHandOffRequest(HandOffRequest r) {
      owner.handleHandOffRequest(r);
    }

    public void handleOtherDisconnected(Party pOther) {
      owner.handleOtherDisconnected(pOther);
    }

    public void handleAllOthersDisconnected(boolean bUrgent) {
      owner.handleAllOthersDisconnected(bUrgent);
    }

    public void handleOtherHolds(Party pOther) {
      owner.handleOtherHolds(pOther);
    }

    public void handleOtherUnholds(Party pOther) {
      owner.handleOtherUnholds(pOther);
    }

    public void handleLinkFailed() {
      owner.handleLinkFailed();
    }
  }

  /**
   * Unlike the digit and choice states, this one receives its prompt through the constructor
   * instead of overriding getPrompt.
   */
  private static class AskForYesNo extends YesOrNoCMState {
    private HandOffType.YesNo t;

    private HandOffRequest.Recognition r;

    private final HandOffInProgressCMState owner;

    public AskForYesNo(HandOffInProgressCMState state, CallMan cm,
        HandOffType.YesNo t, HandOffRequest.Recognition r) {
      super(AskForYesNo.class.getSimpleName(), cm, state.getRecognitionPrompt(r));
      this.owner = state;
      this.t = t;
      this.r = r;
    }

    public void start() {
      owner.registerState(this);
      super.start();
    }

    public void kill() {
      owner.unregisterState();
      super.kill();
    }

    public void handleCancel() {
      owner.handleCancel();
    }

    public void handleNo() {
      owner.log("Sending DTMF for 'no' response: " + t.getNoDTMF());
      // A no answer sends the data type's no DTMF and then returns to the in-progress state;
      // handleYes does the same with the yes DTMF.
      owner.hom.sendDTMF(owner.c, t.getNoDTMF());
      setState(owner.getInProgressState());
    }

    public void handleYes() {
      owner.log("Sending DTMF for 'yes' response: " + t.getYesDTMF());
      owner.hom.sendDTMF(owner.c, t.getYesDTMF());
      setState(owner.getInProgressState());
    }

    public void handleSpeechEvent(int iSpeechEvent) {
      owner.handleSpeechEvent(r, iSpeechEvent);
    }

    //
    // Delegate to containing state
    //

    public void handleHandOffRequest(HandOffRequest r) {
      owner.handleHandOffRequest(r);
    }

    public void handleOtherDisconnected(Party pOther) {
      owner.handleOtherDisconnected(pOther);
    }

    public void handleAllOthersDisconnected(boolean bUrgent) {
      owner.handleAllOthersDisconnected(bUrgent);
    }

    public void handleOtherHolds(Party pOther) {
      owner.handleOtherHolds(pOther);
    }

    public void handleOtherUnholds(Party pOther) {
      owner.handleOtherUnholds(pOther);
    }

    public void handleLinkFailed() {
      owner.handleLinkFailed();
    }
  }

  /**
   * Offers the data type's list of choices and answers with the DTMF that the type maps to the
   * chosen entry.
   */
  private static class AskForChoice extends AskForChoiceCMState {
    private HandOffType.Choice t;

    private HandOffRequest.Recognition r;

    private final HandOffInProgressCMState owner;

    public AskForChoice(HandOffInProgressCMState state, CallMan cm,
        HandOffType.Choice t, HandOffRequest.Recognition r) {
      this(state, cm, t, r, r.isConfirm());
    }

    public AskForChoice(HandOffInProgressCMState state, CallMan cm,
        HandOffType.Choice t, HandOffRequest.Recognition r, boolean bConfirm) {
      super(AskForChoice.class.getSimpleName(), cm, t.getChoices(), bConfirm);
      this.owner = state;
      this.t = t;
      this.r = r;
    }

    public void start() {
      owner.registerState(this);
      super.start();
    }

    public void kill() {
      owner.unregisterState();
      super.kill();
    }

    public Prompt getPrompt() {
      return owner.getRecognitionPrompt(r);
    }

    public void handleCancel() {
      owner.handleCancel();
    }

    public CMState getNextState(CallMan cm, String sChoice) {
      owner.log("Sending DTMF for choice " + sChoice);
      // The spoken choice is translated to its DTMF through the data type before sending.
      owner.hom.sendDTMF(owner.c, t.getDTMFForChoice(sChoice));
      return owner.getInProgressState();
    }

    public Prompt getConfirmPrompt(CallMan cm, String sChoice) {
      // For example, a choice "Manager" gives the prompt ID "P.manager", and the raw choice is
      // passed along with it.
      return new AtomPrompt("P." + Text.toLowerCase(sChoice), sChoice); // resource ID
                                                                        // built from
                                                                        // the choice
    }

    public void handleTouchCall() {
      setState(new AskForChoice(owner, cm, t, r));
    }

    public void handleConfirmFailed() {
      // As in the digit state, a failed confirmation re-asks with confirmation off.
      setState(new AskForChoice(owner, cm, t, r, false));
    }

    public void handleSpeechEvent(int iSpeechEvent) {
      owner.handleSpeechEvent(r, iSpeechEvent);
    }

    //
    // Delegate to containing state
    //

    public void handleHandOffRequest(HandOffRequest r) {
      owner.handleHandOffRequest(r);
    }

    public void handleOtherDisconnected(Party pOther) {
      owner.handleOtherDisconnected(pOther);
    }

    public void handleAllOthersDisconnected(boolean bUrgent) {
      owner.handleAllOthersDisconnected(bUrgent);
    }

    public void handleOtherHolds(Party pOther) {
      owner.handleOtherHolds(pOther);
    }

    public void handleOtherUnholds(Party pOther) {
      owner.handleOtherUnholds(pOther);
    }

    public void handleLinkFailed() {
      owner.handleLinkFailed();
    }
  }

  private Prompt getRecognitionPrompt(HandOffRequest.Recognition r) {
    // Synchronous requests get just this text prompt; asynchronous ones (type 1) get the composite
    // built below.
    TextPrompt tp = new TextPrompt(r.getPrompt());

    if (r.getType() == 1) {
      CatPrompt p = new CatPrompt();

      //
      // A blank spoken prompt followed by the time-out silence.
      //

      p.add(new TTSPrompt(" "));
      // With the default 1.5 s timeout, the first part is a blank spoken prompt followed by 1.5 s
      // of silence.
      p.add(new SilencePrompt(dTimeoutSecs));

      // An empty timeout DTMF means the request has no timeout answer.
      if (((HandOffRequest.AsyncRecognition) r).getTimeoutDTMF().equals("")) {
        p.add(tp); // on time-out, the recognition request will be repeated
      }

      // The second part is the request text followed by the same timeout silence.
      return new EscalatingPrompt(p, new CatPrompt(tp,
          new SilencePrompt(dTimeoutSecs)));
    } else {
      return tp;
    }
  }

  private void handleSpeechEvent(HandOffRequest.Recognition r, int iSpeechEvent) {
    // Only event code 1 on an asynchronous request acts; synchronous requests and other events are
    // ignored here. The re-issued synchronous request copies session ID, data type, prompt and
    // confirm flag.
    if (r.getType() == 1
        && iSpeechEvent == 1) {
      log("Speech Complete for handoff request " + r);
      if (!((HandOffRequest.AsyncRecognition) r).getTimeoutDTMF().equals(""))
        // if the recognition request has a DTMF timeout, send that timeout
        // back to the server and return to the in progress state (ie. we'll be
        // waiting for the next hand-off request from the server).
        {
        hom.sendDTMF(c, ((HandOffRequest.AsyncRecognition) r).getTimeoutDTMF());
        setState(getInProgressState());
      } else {
        // otherwise, treat this asynchronous request as a synchronous request and repeat at
        // the request's prompt.

        handleSyncRequest(new HandOffRequest.SyncRecognition(r.getSessionID(),
            r.getDataType(), r.getPrompt(), r.isConfirm()));
      }
    }
  }

  /**
   * Plays the request's text, reports completion with the request's played DTMF, then returns to
   * the in-progress state.
   */
  private static class PlayPrompt extends PlayPromptCMState {
    private HandOffRequest.Prompt r;

    private final HandOffInProgressCMState owner;

    public PlayPrompt(HandOffInProgressCMState state, CallMan cm,
        HandOffRequest.Prompt r) {
      super(PlayPrompt.class.getSimpleName(), cm);
      this.owner = state;
      this.r = r;
    }

    public void start() {
      owner.registerState(this);
      super.start();
    }

    public void kill() {
      owner.unregisterState();
      super.kill();
    }

    public Prompt getPrompt() {
      return new TextPrompt(r.getPrompt());
    }

    public void promptPlayed() {
      owner.log("Sending DTMF for prompt complete: " + r.getPlayedDTMF());
      owner.hom.sendDTMF(owner.c, r.getPlayedDTMF());
    }

    public CMState getNextState() {
      return owner.getInProgressState();
    }

    public void handleTouchCall() {
      owner.log("Received touch call during prompt request - moving to next state");
      // A button press cuts the prompt short but still reports completion before moving on, just
      // as a full playback does.
      promptPlayed();
      setState(getNextState());
    }

    //
    // Delegate to containing state
    //

    public void handleHandOffRequest(HandOffRequest r) {
      owner.handleHandOffRequest(r);
    }

    public void handleOtherDisconnected(Party pOther) {
      owner.handleOtherDisconnected(pOther);
    }

    public void handleAllOthersDisconnected(boolean bUrgent) {
      owner.handleAllOthersDisconnected(bUrgent);
    }

    public void handleOtherHolds(Party pOther) {
      owner.handleOtherHolds(pOther);
    }

    public void handleOtherUnholds(Party pOther) {
      owner.handleOtherUnholds(pOther);
    }

    public void handleLinkFailed() {
      owner.handleLinkFailed();
    }
  }

  /**
   * Ends the session; unlike the other sub-states it does not register with the manager when it
   * starts.
   */
  private static class EndSession extends CMState {
    private HandOffRequest.EndSession r;

    private final HandOffInProgressCMState owner;

    public EndSession(HandOffInProgressCMState state, CallMan cm,
        HandOffRequest.EndSession r) {
      super(EndSession.class.getSimpleName(), cm);
      this.owner = state;
      this.r = r;
    }

    public void start() {
      owner.log("Ending hand off session");
      owner.c.disconnect(getParty());
      // The far party is disconnected before the goodbye prompt plays.
      promptBye(getPrompt());
    }

    public Prompt getPrompt() {
      Log.log("HandOff EndSession prompt text: " + r.getPrompt());
      // An empty request prompt becomes zero-length silence, so promptBye always receives a
      // prompt.
      if (r.getPrompt().equals(""))
        return new SilencePrompt(0.0);
      else
        return (new TextPrompt(r.getPrompt()));
    }
  }
}
