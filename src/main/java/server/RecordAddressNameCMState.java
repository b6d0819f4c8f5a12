/*
 * Walks a caller through recording the name prompts of an address-book user: an optional check of
 * whose prompts these are, a permission check, then a full-name recording. A person then also
 * records a first name, and an entry with an ident phrase also records that phrase; each recording
 * is followed by a yes/no playback check. Every nested state keeps a reference to the outer state
 * and shares its User, its bPlace flag and its one FileSaver. Each recording state calls fs.save
 * on the real prompt file before recording into that file's temp name, and Final calls fs.commit.
 * Cancel, an urgent call or a link failure routed to the outer state calls fs.restore, and a "no"
 * or a recording error loops back to that step's prompt.
 */
package server;

// This state is for setting the prompts for an addressbook entry.
// The record state will save prompts in a temporary directory if
// the recording is successful then the final state will perform
// the actual rename.
public class RecordAddressNameCMState extends CMState
{

    /**
     * The user whose prompts are recorded; the public constructor finds it by name in the current
     * state's entities.
     */
    private User uRecord;
    private boolean bAfterConfirm;
    /**
     * True when the user's first name is empty; such an entry records only one name and skips the
     * first-name steps.
     */
    private boolean bPlace;
    /**
     * Shared by every nested state, so the save, restore and commit calls all act on the same set
     * of files.
     */
    private FileSaver fs;
    
    /**
     * The entity found under sName is cast to User, so a name that resolves to another kind of
     * entity throws ClassCastException here.
     */
    public RecordAddressNameCMState(CallMan cm, String sName, boolean bAfterConfirm ) {
	this(cm, (User)cm.getState().getEntity(sName), bAfterConfirm);
  }
  
   private RecordAddressNameCMState(CallMan cm, User uRecord, boolean bAfterConfirm ) {
       super("RecordAddressName", cm);
       this.uRecord = uRecord;
       this.bAfterConfirm = bAfterConfirm;
       this.fs = new FileSaver(getServer());
       // p.sFirst must not be null, since equals is called on it.
       bPlace = uRecord.getUserInfo().p.sFirst.equals("");
  }
     
  public void start() {
       // With bAfterConfirm set, the yes/no check of whose prompts are recorded is skipped and the
       // permission check runs at once.
       if (bAfterConfirm)
         setState( new CheckPermissions(this, cm));
       else
      	 setState( new ConfirmRecordName(this, cm));
  }
      
  public void handleCancel() {
		promptBye("P.cancelled_record_name"); 
		// Ends the call first, then calls fs.restore(), the counterpart of the fs.save() made
		// before each recording.
		fs.restore(); 
  }
 
 public void handleUrgent(Call c) {
		// The urgent call's state is set before fs.restore(), so the incoming call is handled even
		// though the restore runs afterwards.
		setState(new IncomingCMState(cm, c)); 
   	fs.restore(); 
	}

 public void handleLinkFailed() { 
		super.handleLinkFailed(); 
    fs.restore(); 
	}
    
  /**
   * Plays the existing name prompt of the user and asks whether it is the right entry; yes leads
   * to CheckPermissions, and no is handled like cancel.
   */
  private static class ConfirmRecordName extends YesOrNoCMState {
        private final RecordAddressNameCMState outer;
        
        public ConfirmRecordName(RecordAddressNameCMState state, CallMan cm)
        { super("ConfirmRecordName", cm); outer = state; }
        public Prompt getPrompt() { return new CatPrompt(new FatPrompt("P.recording_prompts_for,1", outer.uRecord.getNamePrompt(getParty())), "P.is_this_correct"); }
        public void handleYes() { setState(new CheckPermissions(outer, cm)); }
        public void handleNo() { handleCancel(); }
        public void handleCancel() { outer.handleCancel(); }
        public void handleUrgent(Call c) { outer.handleUrgent(c); }
  }
  
  private static class CheckPermissions extends CMState {
    private final RecordAddressNameCMState outer;
    public CheckPermissions(RecordAddressNameCMState state, CallMan cm)
    { super("CheckPermissions", cm); outer = state; }
    public void start() {
			// Admins, and callers holding either the record-names-prompts or the
			// address-book-entry permission, may go on; anyone else is told they lack permission
			// and the call ends.
			if (u.isAdmin() || u.hasPermissions(GroupInfo.PermissionsInfo.pRecordNamesPrompts)
          || u.hasPermissions(GroupInfo.PermissionsInfo.pAddressBookEntry))
      	  setState(new AnnounceRecordPrompts(outer, cm));
			else
	      	promptBye("P.no_permission_record_address_prompts");
		}
	}

    
  /**
   * The wording depends on bPlace: a place is asked for its name, a person for first and last
   * name, both followed by the beep.
   */
  private static class AnnounceRecordPrompts extends PromptCMState {
        private final RecordAddressNameCMState outer;
        
        public AnnounceRecordPrompts(RecordAddressNameCMState state, CallMan cm)
        { super("AnnounceRecordPrompts", cm); outer = state; }
        public Prompt getPrompt() {
            return new CatPrompt(
                                (outer.bPlace ? "P.say_the_name_at_tone" : "P.say_the_first_and_last_name_at_tone"), "P.beep");
        }
        public CMState getNextState() { return new RecordFullName(outer, cm, outer.uRecord); }
        public void handleCancel() { outer.handleCancel(); }
        public void handleLinkFailed() { outer.handleLinkFailed(); }
        public void handleUrgent(Call c) { outer.handleUrgent(c); }
    }
    
    /**
     * The base class gets the temp name of the name prompt file and null next and error states,
     * because this class overrides both getters.
     */
    private static class RecordFullName extends RecordCMState {
        private final RecordAddressNameCMState outer;
        
        public RecordFullName(RecordAddressNameCMState state, CallMan cm, User uRecord)
        { super("RecordFullName", cm, state.fs.getTempName(uRecord.getNamePromptFile()), null, null); outer = state; }
        /**
         * When fs.save fails for the name prompt file, the caller hears that the prompt is in use
         * and the call ends without recording.
         */
        public void start() { if (outer.fs.save(outer.uRecord.getNamePromptFile()))  
        											super.start(); 
        										else 
        											promptBye("P.prompt_in_use"); }
        public CMState getNextState() { return new ConfirmFullName(outer, cm); }
        /**
         * A failed recording goes back to the announcement, so the caller hears the instructions
         * and the beep again before retrying.
         */
        public CMState getErrorState() { return new AnnounceRecordPrompts(outer, cm); }
        public void handleCancel() { outer.handleCancel(); }
        public void handleLinkFailed() { outer.handleLinkFailed(); }
        public void handleUrgent(Call c) { outer.handleUrgent(c); }
    }
        
    /**
     * Plays back the name prompt behind "i heard" and asks for confirmation; the EscalatingPrompt
     * is given "P.confirm_recording" as its second prompt.
     */
    private static class ConfirmFullName extends YesOrNoCMState {
        private final RecordAddressNameCMState outer;
        
        public ConfirmFullName(RecordAddressNameCMState state, CallMan cm)
        { super("ConfirmFullName", cm); outer = state; }
        public Prompt getPrompt() {
            CatPrompt p = new CatPrompt();
            p.add(new FatPrompt("P.i_heard,1", outer.uRecord.getNamePrompt()));
            p.add("P.confirm_recording");
            return new EscalatingPrompt(p, "P.confirm_recording");
        }
        public void handleYes() {
            setState(getNextState());
        }
        /**
         * Example: a place with an ident phrase goes to PromptForIdentPhrase, and a place without
         * one goes straight to Final. A person always goes to PromptForFirstName here, and the
         * ident phrase is checked later in ConfirmFirstName.
         */
        private CMState getNextState() {
            if (outer.bPlace) {
                if (outer.uRecord.isIdentPhrase())
                    return new PromptForIdentPhrase(outer, cm);
                else
                    return new Final(outer, cm);
            }
            else
            return new PromptForFirstName(outer, cm);
        }
        /**
         * No re-records the full name, starting again from the announcement.
         */
        public void handleNo() { setState(new AnnounceRecordPrompts(outer, cm)); }
        public void handleCancel() { outer.handleCancel(); }
        public void handleLinkFailed() { outer.handleLinkFailed(); }
        public void handleUrgent(Call c) { outer.handleUrgent(c); }
    }
	
    /**
     * Only reached for a person, from ConfirmFullName.
     */
    private static class PromptForFirstName extends PromptCMState {
        private final RecordAddressNameCMState outer;
        
        public PromptForFirstName(RecordAddressNameCMState state, CallMan cm) 
        { super("PromptForFirstName", cm); outer = state; }
        public Prompt getPrompt() { return new CatPrompt("P.say_the_first_name_at_tone", "P.beep"); }
        public CMState getNextState() { return new RecordFirstName(outer, cm, outer.uRecord); }
        public void handleCancel() { outer.handleCancel(); }
        public void handleLinkFailed() { outer.handleLinkFailed(); }
        public void handleUrgent(Call c) { outer.handleUrgent(c); }
    }
    
    private static class RecordFirstName extends RecordCMState {
        private final RecordAddressNameCMState outer;
        public RecordFirstName(RecordAddressNameCMState state, CallMan cm, User uRecord)
        { super("RecordFirstName", cm, state.fs.getTempName(uRecord.getFirstNamePromptFile()), null, null); outer = state; }
        /**
         * Same guard as RecordFullName, but on the first-name prompt file.
         */
        public void start() { if (outer.fs.save(outer.uRecord.getFirstNamePromptFile())) 
        											super.start(); 
        									else 
         												promptBye("P.prompt_in_use"); }
        public CMState getNextState() { return new ConfirmFirstName(outer, cm); }
        /**
         * A failed first-name recording goes back to the first-name prompt instead of the
         * full-name announcement.
         */
        public CMState getErrorState() { return new PromptForFirstName(outer, cm); }
        public void handleCancel() { outer.handleCancel(); }
        public void handleLinkFailed() { outer.handleLinkFailed(); }
        public void handleUrgent(Call c) { outer.handleUrgent(c); }
    }
    
    private static class ConfirmFirstName extends YesOrNoCMState {
        private final RecordAddressNameCMState outer;
        
        public ConfirmFirstName(RecordAddressNameCMState state, CallMan cm)
        { super("ConfirmFirstName", cm); outer = state; }
        public Prompt getPrompt() { 
            CatPrompt p = new CatPrompt();
            p.add(new FatPrompt("P.i_heard,1", outer.uRecord.getFirstNamePrompt()));
            p.add("P.confirm_recording");
            return new EscalatingPrompt(p, "P.confirm_recording");
        } 	 
        public void handleYes() { 
            // A person's path joins the place path here: with an ident phrase the phrase is
            // recorded next, otherwise the flow ends in Final.
            if (outer.uRecord.isIdentPhrase())
                setState(new PromptForIdentPhrase(outer, cm));
            else
                setState(new Final(outer, cm));
        }
        public void handleNo() { setState(new PromptForFirstName(outer, cm)); }
        public void handleCancel() { outer.handleCancel(); }
        public void handleLinkFailed() { outer.handleLinkFailed(); }
        public void handleUrgent(Call c) { outer.handleUrgent(c); }
    }
    
    private static class PromptForIdentPhrase extends PromptCMState {
        private final RecordAddressNameCMState outer;

        public PromptForIdentPhrase(RecordAddressNameCMState state, CallMan cm)
        { super("PromptForIdentPhrase", cm); outer = state; }
        public Prompt getPrompt() {
            // The ident phrase text is spoken through TTS so the caller hears what to say before
            // the beep.
            return new CatPrompt(new FatPrompt("P.say_the_phrase,1", new TTSPrompt(outer.uRecord.getIdentPhrase())), new AtomPrompt("P.beep"));
        }
        public CMState getNextState() { return new RecordIdentPhrase(outer, cm, outer.uRecord); }
        public void handleCancel() { outer.handleCancel(); }
        public void handleLinkFailed() { outer.handleLinkFailed(); }
        public void handleUrgent(Call c) { outer.handleUrgent(c); }
    }
    
    private static class RecordIdentPhrase extends RecordCMState {
        private final RecordAddressNameCMState outer;
        public RecordIdentPhrase(RecordAddressNameCMState state, CallMan cm, User uRecord)
        { super("RecordIdentPhrase", cm, state.fs.getTempName(uRecord.getIdentPromptFile()), null, null); outer = state; }
        /**
         * Saves the ident prompt file first; if that fails the caller hears that the prompt is in
         * use and the call ends.
         */
        public void start() { if (outer.fs.save(outer.uRecord.getIdentPromptFile())) 
        													super.start(); 
        										else 
        													promptBye("P.prompt_in_use"); }
        public CMState getNextState() { return new ConfirmIdentPhrase(outer, cm); }
        public CMState getErrorState() { return new PromptForIdentPhrase(outer, cm); }
        public void handleCancel() { outer.handleCancel(); }
        public void handleLinkFailed() { outer.handleLinkFailed(); }
        public void handleUrgent(Call c) { outer.handleUrgent(c); }
    }
    
    private static class ConfirmIdentPhrase extends YesOrNoCMState {
        private final RecordAddressNameCMState outer;
        
        public ConfirmIdentPhrase(RecordAddressNameCMState state, CallMan cm)
        { super("ConfirmIdentPhrase", cm); outer = state; }
        public Prompt getPrompt() {
            CatPrompt p = new CatPrompt();
            p.add(new FatPrompt("P.i_heard,1", outer.uRecord.getIdentPrompt()));
            p.add("P.confirm_recording");
            return new EscalatingPrompt(p, "P.confirm_recording");
        }
        /**
         * Confirming the ident phrase is the last step on every path that records one.
         */
        public void handleYes() { setState(new Final(outer, cm)); }
        public void handleNo() { setState(new PromptForIdentPhrase(outer, cm)); }
        public void handleCancel() { outer.handleCancel(); }
        public void handleLinkFailed() { outer.handleLinkFailed(); }
        public void handleUrgent(Call c) { outer.handleUrgent(c); }
    }
        
    /**
     * Reached only after every needed recording has been confirmed, and it plays "P.final_record".
     */
    private static class Final extends PlayPromptCMState {
        private final RecordAddressNameCMState outer;
        public Final(RecordAddressNameCMState state, CallMan cm)
        { super("FinalRecordName", cm, "P.final_record"); outer = state; }
        public void start() {
            // The commit runs before the closing prompt plays; it is given the server and the
            // user's name.
            outer.fs.commit(getServer(), outer.uRecord.getName());
            super.start();
        }
        public void handleUrgent(Call c) { outer.handleUrgent(c); }
    }
        
}
