/*
 * Records a greeting for a named entity. A caller recording their own greeting goes straight to
 * the announcement; for anyone else the permission check runs, then an optional confirmation of
 * whose greeting it is. The long recording goes into the temp name of the entity's greeting file
 * after fs.save on the real file. GreetingSaved commits it and ends the call, naming the entity
 * when it is not the caller, and cancel, an urgent call or a link failure during recording call
 * fs.restore.
 */
package server;

public class RecordGreetingCMState extends CMState
{
    private FileSaver fs;
    private Entity eGreeting;
    private boolean bAfterConfirm;
    
    public RecordGreetingCMState(CallMan cm, String sName, boolean bAfterConfirm)
    { super("RecordGreeting", cm);
      this.bAfterConfirm = bAfterConfirm;
      // the entity whose greeting is recorded
      eGreeting = getEntity(sName);
        // FileSaver handles temporary file naming.
      fs = new FileSaver(getServer());
  }
	
  public void start() {
  // A reference comparison: only when the caller's own entity is the target are both the
  // permission check and the confirmation skipped.
  if (u != eGreeting)
      setState(new CheckPermissions(this, cm));
  else
	  setState(new AnnounceRecordGreeting(this, cm));
  }
      
  public void handleCancel() {
        promptBye("P.cancelled_record_greeting"); }
    
    
  private static class CheckPermissions extends CMState {
    private final RecordGreetingCMState outer;
    public CheckPermissions(RecordGreetingCMState state, CallMan cm)
    { super("CheckPermissions", cm); outer = state; }
    public void start() {
    // bAfterConfirm is read only here, after permission is granted; true skips ConfirmRecord.
    if (hasPermissions())
        if (outer.bAfterConfirm)
            setState(new AnnounceRecordGreeting(outer, cm));
        else
     	    setState(new ConfirmRecord(outer, cm));
    else
        promptBye("P.no_permission_record_greeting");
    }
    /**
     * Admins always pass. For a group, the caller must belong to its manager group, and a group
     * with no manager group denies everyone else; for other entities the record-names-prompts
     * permission decides.
     */
    private boolean hasPermissions() {
        if (u.isAdmin()) return true;
        if (outer.eGreeting.isGroup()) {
        // for groups, only members of the manager group.
            Group gManager = ((Group) outer.eGreeting).getManagerGroup();
        return gManager != null && gManager.hasMember(u);
        } else
        return u.hasPermissions(GroupInfo.PermissionsInfo.pRecordNamesPrompts);
    }
    }
    
  private static class ConfirmRecord extends YesOrNoCMState {
        private final RecordGreetingCMState outer;
        
        public ConfirmRecord(RecordGreetingCMState state, CallMan cm){ super("ConfirmRecord", cm); outer = state; }
        public Prompt getPrompt() {
            return new CatPrompt(new FatPrompt("P.recording_greeting_for,1", outer.eGreeting.getNamePrompt(getParty())),
                    "P.is_this_correct");
        }
        public void handleYes() { setState(new AnnounceRecordGreeting(outer, cm)); }
        /**
         * No is handled like cancel and ends the call.
         */
        public void handleNo() { handleCancel(); }
        public void handleCancel() { outer.handleCancel(); }
  }
        

  private static class AnnounceRecordGreeting extends PromptCMState {
        private final RecordGreetingCMState outer;
       public AnnounceRecordGreeting(RecordGreetingCMState state, CallMan cm)
      { super("AnnounceRecordGreeting", cm); outer = state; }
      public Prompt getPrompt() {
          CatPrompt p = new CatPrompt();
          p.add("P.record_greeting_at_beep");
          p.add("P.beep");
          return p;
      }
      public CMState getNextState() { return new RecordSpeech(outer, cm); }
      public void handleCancel() { outer.handleCancel(); }
  }
        

  private static class RecordSpeech extends RecordLongCMState {
        private final RecordGreetingCMState outer;
        public RecordSpeech(RecordGreetingCMState state, CallMan cm) {super("RecordingGreeting", cm); outer = state;}
        /**
         * The recording is written to the temp name, so the greeting file in use is not replaced
         * until GreetingSaved commits.
         */
        protected String getFileName() { return outer.fs.getTempName(outer.eGreeting.getGreetingPromptFile()); }
      public void start() {
        // When fs.save fails the caller hears that the prompt is in use and the call ends without
        // recording.
        if (outer.fs.save(outer.eGreeting.getGreetingPromptFile()))
            super.start();
        else
            promptBye("P.prompt_in_use");
        
      }
      public CMState getNextState() { return new GreetingSaved(outer, cm); }
      public void handleCancel() { outer.fs.restore(); outer.handleCancel(); }
      /**
       * The recording is aborted before fs.restore runs, and only then does the base class handle
       * the urgent call.
       */
      public void handleUrgent(Call c) { abortRecording(); outer.fs.restore(); super.handleUrgent(c); }
      public void handleLinkFailed() { abortRecording(); outer.fs.restore(); super.handleLinkFailed(); }
  }
        
  private static class GreetingSaved extends CMState {
        private final RecordGreetingCMState outer;
        public GreetingSaved(RecordGreetingCMState state, CallMan cm) {super("GreetingSaved", cm); outer = state;}
        public void start() {
            outer.fs.commit(getServer(), outer.eGreeting.getName());
            // The caller's own greeting gets a plain confirmation; anyone else's names the entity
            // whose greeting was saved.
            if (u == outer.eGreeting) {
                promptBye("P.greeting_saved");
            } else promptBye(
        new FatPrompt("P.greeting_saved_for,1",
        outer.eGreeting.getNamePrompt(getParty())));
        }
  }    
}
