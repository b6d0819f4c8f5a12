package server;

/**
  * Erases voice print.
  */
public class EraseVoiceprintCMState extends CMState {
  
  // User whose voice print is to be erased.
  private User uErase;

  // True if caller has already has confirmed.
  private boolean bAfterConfirm;
  
  /**
   * Whether the model exists is read once, in the constructor. Later checks use this snapshot.
   */
  private boolean bExists;

  /**
    * Constructor.
    *
    * @param cm CallMan for this state.
    * @param sName Name of user whose voice print is to be deleted or "" for current user.
    * @param bAfterConfirm True if erase has already been confirmed.
    */
  public EraseVoiceprintCMState(CallMan cm, String sName, boolean bAfterConfirm) {
    super("EraseVoiceprint", cm);
    this.bAfterConfirm = bAfterConfirm;
    // An empty name means the current user. Any other name must resolve to a User, or the cast
    // fails.
    uErase = (sName.equals("") ? u : (User) getEntity(sName));
    // The return value is discarded; this runs only for its effect before the static query below.
    getSpeechPort();
    bExists = SpeechPort.querySVModelExists(uErase.getName());
  }

  /**
    * Throw an initial state to check system permissions.
    */
  public void start() {
    // The pre-update notice is sent before permissions or confirmation. It also goes out when the
    // flow ends without erasing. The post-update notice follows only an actual removal.
    notifyPreUpdate();
    setState(new CheckSystemPermissions(this, cm));
  }

  /**
    * Cancels the erase, notifying the caller.
    */
  public void handleCancel() {
    promptBye("P.cancelled_erase_voice_print");
  }

  /**
    * State to check voice print enabled.
    */
  private static class CheckSystemPermissions extends CheckSystemPermissionsCMState {

    private final EraseVoiceprintCMState outer;

    // State
    public CheckSystemPermissions(EraseVoiceprintCMState outer, CallMan cm) {
      super(cm, 4L, "P.voice_prints_not_enabled");
      this.outer = outer;
    }

    public CMState getNextState() {
      return new CheckVoiceprintExists(outer, cm);
    }
  }
  
  /**
    * Makes sure voice print exists and then goes to confirm state
    */
  private static class CheckVoiceprintExists extends CMState {
    
    private final EraseVoiceprintCMState outer;
    
    // State
    public CheckVoiceprintExists(EraseVoiceprintCMState outer, CallMan cm) {
      super("CheckVoiceprintExists", cm);
      this.outer = outer;
    }
    
    public void start() {
      // When the erase was confirmed beforehand, the confirm step is skipped. A missing model ends
      // the call without erasing.
      if (outer.bExists)
        if (outer.bAfterConfirm)
          setState(new AnnounceEraseVoiceprint(outer, cm));
        else
          setState(new ConfirmEraseVoiceprint(outer, cm));
      else
        if (outer.uErase == u)
          promptBye(new AtomPrompt("P.you_have_no_voice_print"));
        else
          promptBye(new FatPrompt("1,P.has_no_voice_print", outer.uErase.getNamePrompt(getParty())));
    }
  }
  
  /**
    * Confirms the voice print erase.
    */
  private static class ConfirmEraseVoiceprint extends YesOrNoCMState {

    private final EraseVoiceprintCMState outer;

    // State
    public ConfirmEraseVoiceprint(EraseVoiceprintCMState outer, CallMan cm) {
      super("ConfirmEraseVoiceprint", cm);
      this.outer = outer;
    }

    public Prompt getPrompt() {
      if (outer.uErase == u)
        return new AtomPrompt("P.confirm_erase_your_voice_print");
      else
        return new FatPrompt("P.confirm_erase_voice_print_of,1", outer.uErase.getNamePrompt(getParty()));
    }

    /**
     * Yes leads to the announcement first. Removal happens only in the state after it, so
     * cancelling during the announcement leaves the voice print intact.
     */
    public void handleYes() {
      setState(new AnnounceEraseVoiceprint(outer, cm));
    }

    public void handleNo() {
      handleCancel();
    }

    public void handleCancel() {
      outer.handleCancel();
    }
  }
  
  /**
    * Announces the erase of the voice print
    */
  private static class AnnounceEraseVoiceprint extends PromptCMState {
    
    private final EraseVoiceprintCMState outer;
    
    public AnnounceEraseVoiceprint(EraseVoiceprintCMState outer, CallMan cm) {
      super("AnnounceEraseVoiceprint", cm);
      this.outer = outer;
    }
    
    public Prompt getPrompt() {
      if (outer.uErase == u)
        return new AtomPrompt("P.erased_voice_print");
      else
        return new FatPrompt("P.erased_voice_print_of,1", outer.uErase.getNamePrompt(getParty()));
    }
    
    public CMState getNextState() {
      return new EraseVoiceprint(outer, cm);
    }
    
    public void handleCancel() {
      outer.handleCancel();
    }
  }

  /**
    * Erases the voice print
    */
  private static class EraseVoiceprint extends CMState {
    
    private final EraseVoiceprintCMState outer;
    
    public EraseVoiceprint(EraseVoiceprintCMState outer, CallMan cm) {
      super("EraseVoiceprint", cm);
      this.outer = outer;
    }
    
    /**
     * The order is remove, send the post-update notice, then say goodbye.
     */
    public void start() {
      SpeechPort.removeVoiceprint(getServer(), outer.uErase.getName());
      outer.notifyPostUpdate();
      setState(new GoodbyeCMState(cm));
    }
  }
  
  /**
    * Log an entry to notify that this users voice print will be erased.
    */
  private void notifyPreUpdate() {
    getClusterMan().notifyPreUpdate(uErase.getName());
   }
    
  /**
    * Log an entry to notify that this users voice print was erased.
    */
  private void notifyPostUpdate() {
    getClusterMan().notifyUpdateVoiceprint(uErase.getName(), true);
   }
}
