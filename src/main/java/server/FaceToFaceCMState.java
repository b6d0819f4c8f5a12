package server;

/**
  * Allows two users to join up in the same conversation.
  */
public class FaceToFaceCMState extends HandOffCMState {

  // Other user to join
  private User uOther;
  
  // Name of other user to join specified as hot key or "" if to ask.
  private String sName;
  
  /**
    * Constructor.
    *
    * @param cm CallMan for this state.
    * @param sName Name of other user requested to join with this user or "" for using standard prompts.
    * @param iType Purpose of using join state (shift or charge recording)
    */
  public FaceToFaceCMState(CallMan cm, String sName, int iType) {
    super("FaceToFace", cm, iType);
    this.sName = sName;
  }

  /**
    * We have passed permissions-checking.
    */
  protected void startApplication() {    
    // An empty name means asking for a user. Otherwise the name must resolve to a User, or the
    // cast fails.
    if (sName.equals("")) // No specific name specified means we must ask for one.
      setState(new AskForOtherUser(this, cm));
    else {
      uOther = (User) getEntity(sName);
      prompt(getAnnouncePrompt(), new PlaceCall(this, cm));
    }
  }

  /**
    * Announce prompt for the given type of call.
    */
  private Prompt getAnnouncePrompt() {
    // Needs uOther to be set. Type 7 uses the shift-recording prompt and type 8 the charge one;
    // any other type fails the debug check.
    switch (iType) {
      case 7: return new FatPrompt("P.record_shift_with,1", uOther.getNamePrompt(u)); 
      case 8: return new FatPrompt("P.record_charge_with,1", uOther.getNamePrompt(u)); 
      default: Debug.fail(); return null;
    }
  }

  /**
    * Cancels, notifying the caller.
    */
  public void handleCancel() {
    promptBye(getCancelledPrompt());
  }

  /**
    * User has been requested to ask for a user to join.
    */
  private static class AskForOtherUser extends AskForUserNameCMState {
    
    private final FaceToFaceCMState outer;
    
    // State
    private boolean bConfirmFailed;

    // State
    public AskForOtherUser(FaceToFaceCMState outer, CallMan cm) {
      // bConfirmFailed chooses the try-again wording over the opening prompt.
      this(outer, cm, false);
    }

    public AskForOtherUser(FaceToFaceCMState outer, CallMan cm, boolean bConfirmFailed) {
      super("AskForOtherUser", cm, null);
      this.outer = outer;
      this.bConfirmFailed = bConfirmFailed;
    }

    public CMState getNextState(String sName) {
      // The spoken name must resolve to a User, or the cast fails.
      outer.uOther = (User) getEntity(sName);
      return new PlaceCall(outer, cm);
    }
    
    public Prompt getPrompt() {
      switch (outer.iType) {
        case 7: return (bConfirmFailed ? new FatPrompt("P.try_again,P.say_name_of_other_user") :
                                         new FatPrompt("P.record_shift,P.say_name_of_other_user"));
        case 8: return (bConfirmFailed ? new FatPrompt("P.try_again,P.say_name_of_other_user") :
                                         new FatPrompt("P.record_charge,P.say_name_of_other_user"));
        default: Debug.fail(); return null;
      }
    }

    public void handleCancel() {
      outer.handleCancel();
    }

    public void handleConfirmFailed() {
      setState(new AskForOtherUser(outer, cm, true));
    }
  }

  /**
    * ID for other party of other user.
    */
  protected String getOtherUserID() {
    return uOther.getLoginName();
  }

  /**
    * Returns Unicast call for this caller.
    * Includes this caller, other user, and hand-off phone.
    *
    * @return Unicast call for this caller.
    */
  public UnicastCall getCall() {
    // Holds only the other user and the hand-off phone. The caller is passed to the call
    // separately.
    EntitySet es = new EntitySet();
    es.add(uOther);
    es.add(phHandOff);
    return new FaceToFaceCall(getParty(), es);
  }

  private class FaceToFaceCall extends UnicastCall {

    public FaceToFaceCall(Party pCaller, EntitySet esOthers) {
     super(pCaller, esOthers, 0);
    }

    /**
     * Picks the in-progress state by whose CallMan this is: the caller, the hand-off phone, or
     * anyone else, meaning the other user.
     */
    public CMState getInProgressState(CallMan cm) {
      if (cm.getParty() == getCaller())
        return new FaceToFaceInProgress(FaceToFaceCMState.this, cm, this, FaceToFaceCMState.this.sSessionID,
                                        FaceToFaceCMState.this.uOther);
      else if (cm.getParty() == FaceToFaceCMState.this.phHandOff)
        return new FaceToFacePhoneInProgress(FaceToFaceCMState.this, cm, this);
      else
        return new FaceToFaceOtherInProgress(FaceToFaceCMState.this, cm, this);
    }

    public Prompt getPreBargeInAskToAcceptPrompt(User uOther) {
      switch (FaceToFaceCMState.this.iType) {
        case 7: return new AtomPrompt("P.can_you_record_a_shift_with");
        case 8: return new AtomPrompt("P.can_you_record_a_charge_with");
        default: Debug.fail(); return null;
      }
    }

    /**
     * After barge-in, the other user hears the caller's name as prompted for them.
     */
    public Prompt getPostBargeInAskToAcceptPrompt(User uOther) {
      return getCaller().getNamePrompt(uOther);
    }

    /**
     * Tones are sent to the hand-off phone only.
     */
    public void sendDTMF(String sDTMF, long iSpacing) {
      FaceToFaceCMState.this.phHandOff.sendDTMF(sDTMF, iSpacing);
    }
  }

  /**
   * Am I ready to connect called after hand off?
   *
   * @param c Hand off call to check if we are ready to go.
   * @return true if all parties are online and we can proceed to 
   * place the call.
   */
  protected boolean areAllPartiesPresent(UnicastCall c) {
    return (c.getCountActive() == 3); // Caller, UOther, Handoff
  }

  /**
    * One of the parties requested is not online. Can't proceed to place call.
    *
    * @param eOther Entity not available.
    * @param iReason Reason the entity is not available.
    */
  public void handleOtherUnavailable(Entity eOther, int iReason) {
    // Any unavailable entity other than uOther is reported as the hand-off phone being
    // unavailable.
    if (eOther == uOther)
      promptBye(new FatPrompt("1,P.could_not_join", uOther.getNamePrompt(u)));
    else
      promptBye("P.handoff_not_available");
  }

  /**
    * In-progress state for the caller.
    */
  private static class FaceToFaceInProgress extends HandOffInProgressCMState {

    private final FaceToFaceCMState outer;
    
    /**
      * Other user.
      */
    private User uOther;
    
    /**
      * Parties that get audio in this state (all audio sources but the other user).
      */
    private PartySet psParties;

    // State
    public FaceToFaceInProgress(FaceToFaceCMState outer, CallMan cm, UnicastCall c, String sSessionID, User uOther) {
      super("FaceToFaceInProgress", cm, c, sSessionID, outer.iType);
      this.outer = outer;
      this.uOther = uOther;
      // Computed once, when the state is built. Audio sources that join later are not included.
      psParties = c.getAudioSources().difference(new PartySet(uOther));
    }

    public void startAudio() {
      log("StartAudio for FaceToFace");
      cm.startAudioToParties(psParties);
    }
  }

  /**
    * In-progress state for the other user.
    */
  private static class FaceToFaceOtherInProgress extends UnicastInProgressCMState {

    private final FaceToFaceCMState outer;

    // Parties that get audio in this state (equals all parties that 
    // are not caller).
    private PartySet psParties;

    // State
    public FaceToFaceOtherInProgress(FaceToFaceCMState outer, CallMan cm, UnicastCall c) {
      super("FaceToFaceOtherInProgress", cm, c);
      this.outer = outer;
      // Fixed at construction, like the caller's set.
      psParties = c.getAudioSources().difference(new PartySet(c.getCaller()));
    }

    public void startAudio() {
      log("StartAudio for FaceToFaceOther");
      cm.startAudioToParties(psParties);
    }

    /**
     * Any other party leaving ends the other user's leg.
     */
    public void handleOtherDisconnected(Party pOther) {
      c.disconnect(getParty());
      promptBye("P.party_left");
    }
  }

  /**
    * In-progress state for the hand-off phone.
    */
  private static class FaceToFacePhoneInProgress extends UnicastInProgressCMState {

    private final FaceToFaceCMState outer;

    // State
    public FaceToFacePhoneInProgress(FaceToFaceCMState outer, CallMan cm, UnicastCall c) {
      super("FaceToFacePhoneInProgress", cm, c);
      this.outer = outer;
    }

    /**
     * The phone leg ends only when the caller leaves. The other user leaving is ignored here.
     */
    public void handleOtherDisconnected(Party pOther) {
      if (pOther == c.getCaller()) {
        c.disconnect(getParty());
        promptBye("P.party_left");
      }
    }
  }
}
