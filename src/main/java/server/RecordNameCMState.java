/*
 * Drives a phone dialogue that records spoken name prompts for a user, either the caller or
 * another user picked by name, as a chain of nested states that each hand control on through
 * setState. Recording someone else first passes a permission check and, unless already confirmed,
 * a yes/no question. Then the full name, the first name and, for users with an identification
 * phrase, that phrase are each prompted, recorded and confirmed, and a "no" loops back to record
 * it again. All recordings share one FileSaver: each recording state calls save before it records
 * into a temporary name, Final commits, and the outer cancel, urgent and link-failure handlers
 * call restore. Inner states forward those events to the outer instance.
 */
package server;

/**
 * This state sequences through recording a first + last name.
 */
public class RecordNameCMState extends CMState
{
    /**
     * The user whose prompts are recorded, which may be someone other than the caller held in u.
     */
    private User uRecord;
    /**
     * True when the recorded user is the caller. It skips the permission check and picks the
     * "your" wording over the "the" wording in the spoken instructions.
     */
    private boolean bThisUser;
    /**
     * When true, the "recording prompts for X, is this correct" question is skipped once the
     * permission check passes.
     */
    private boolean bAfterConfirm;
    /**
     * Shared by every inner state of one sequence. save is called on it for up to three prompt
     * files, commit once in Final, and restore on cancel, urgent call or link failure.
     */
    private FileSaver fs;
    
    /**
     * Looks the user up through the current state's entity lookup. The cast throws
     * ClassCastException if the named entity is not a User.
     */
    public RecordNameCMState(CallMan cm, String sName, boolean bAfterConfirm)
    {
        this(cm, (User)cm.getState().getEntity(sName), bAfterConfirm);
    }

    public RecordNameCMState(CallMan cm, User uRecord, boolean bAfterConfirm)
    {
        super("RecordFullName", cm);
        
        this.uRecord = uRecord;
        // Reference comparison, not equals: only the very User object held in u counts as the
        // caller.
        this.bThisUser = uRecord == u;
        this.bAfterConfirm = bAfterConfirm;
        // A fresh FileSaver per instance, so separate recording runs never share one.
        this.fs = new FileSaver(getServer());
    }
    
    ////////////////////////
    // Concrete commands
    
    public void start()
    {
        // A caller recording their own name needs no permission. Anyone recording another user's
        // name goes through CheckPermissions first.
        if (bThisUser)
            setState(new AnnounceRecordPrompts(this, cm));
        else
            setState(new CheckPermissions(this, cm));
    }
    
    /**
     * Every inner state's cancel ends up here. It plays the cancellation message and then restores
     * the shared saver.
     */
    public void handleCancel()
    {
        promptBye("P.cancelled_record_name");
        restore();
    }
    
    /**
     * Switches to handling the incoming call first, and only then restores the saver.
     */
    public void handleUrgent(Call c)
    {
        setState(new IncomingCMState(cm, c));
        restore();
    }
    
    /**
     * Keeps the inherited link-failure behaviour and adds the restore.
     */
    public void handleLinkFailed()
    {
        super.handleLinkFailed();
        restore();
    }
    
    /////////////////////////////
    // things to override

    protected void restore()
    {
        // The one place the outer state rolls the saver back. A subclass overriding restore
        // changes all three exit handlers above at once.
        fs.restore();
    }

    /**
     * Reached only from Final.getNextState after the commit. A subclass can override this to
     * continue somewhere other than the goodbye state.
     */
    protected CMState getDoneState()
    {
        return new GoodbyeCMState(cm);
    }
    
    /////////////////////////
    // modal inner classes
    
    private static class ConfirmRecordName extends YesOrNoCMState
    {
        /**
         * The inner classes are static, so each one holds the outer instance explicitly, and every
         * forwarded handler goes through this reference.
         */
        private final RecordNameCMState outer;
        
        public ConfirmRecordName(RecordNameCMState state, CallMan cm)
        {
            super("ConfirmRecordName", cm);
            outer = state;
        }

        /**
         * Builds the name prompt with getParty(). The later confirmation states call getNamePrompt
         * with no argument.
         */
        public Prompt getPrompt()
        {
            return new CatPrompt(new FatPrompt("P.recording_prompts_for,1", 
                    outer.uRecord.getNamePrompt(getParty())),
                    "P.is_this_correct");
        }
        
        public void handleYes()
        {
            setState(new AnnounceRecordPrompts(outer, cm));
        }

        /**
         * Answering no ends the whole sequence exactly as a cancel would.
         */
        public void handleNo()
        {
            handleCancel();
        }

        public void handleCancel()
        {
            outer.handleCancel();
        }

        public void handleLinkFailed()
        {
            outer.handleLinkFailed();
        }
        
        public void handleUrgent(Call c)
        {
            outer.handleUrgent(c);
        }
    }
    
    /**
     * Reached only when a caller records another user's prompts. A caller without the record-names
     * permission gets a goodbye, and nothing has been saved on the FileSaver by then.
     */
    private static class CheckPermissions extends CMState
    {
        private final RecordNameCMState outer;
        
        public CheckPermissions(RecordNameCMState state, CallMan cm)
        {
            super("CheckPermissions", cm);
            outer = state;
        }

        public void start()
        {
            // The permission is checked on the caller u, not on the user being recorded.
            if (u.hasPermissions(GroupInfo.PermissionsInfo.pRecordNamesPrompts))
            {
                // bAfterConfirm lets a caller who has already confirmed the target skip the yes/no
                // question.
                if (outer.bAfterConfirm)
                    setState(new AnnounceRecordPrompts(outer, cm));
                else
                    setState(new ConfirmRecordName(outer, cm));
            }
            else
                promptBye("P.no_permission_record_user_prompts");
        }
    }
    
    /**
     * Plays the full-name instruction and a beep, then moves on to recording. It is also where the
     * flow returns when the full-name recording fails or is rejected.
     */
    private static class AnnounceRecordPrompts extends PromptCMState
    {
        private final RecordNameCMState outer;
        
        public AnnounceRecordPrompts(RecordNameCMState state, CallMan cm)
        {
            super("AnnounceRecordPrompts", cm);
            outer = state;
        }

        public Prompt getPrompt()
        {
            return new CatPrompt(outer.bThisUser ?
                "P.say_your_first_and_last_name_at_tone" :
                "P.say_the_first_and_last_name_at_tone",   
                "P.beep");
        }

        public CMState getNextState()
        {
            // Builds a new recorder each time, so each retry calls save again on the same name
            // prompt file.
            return new RecordFullName(outer, cm, outer.uRecord);
        }

        public void handleCancel()
        {
            outer.handleCancel();
        }
        
        public void handleUrgent(Call c)
        {
            outer.handleUrgent(c);
        }
    }
    
    /**
     * Records the full name. Its next and error states come from the overrides below, not from the
     * null constructor arguments.
     */
    private static class RecordFullName extends RecordCMState
    {
        private final RecordNameCMState outer;
        
        public RecordFullName(RecordNameCMState state, CallMan cm, User uRecord)
        {
            // The recorder writes to the FileSaver's temporary name for the prompt file, not to
            // the prompt file name itself. The real name is passed only to save.
            super("RecordFullName", cm,
                state.fs.getTempName(uRecord.getNamePromptFile()),
                null, null);
            outer = state;
        }
        
        public void start()
        {
            // save must succeed before recording starts. A false result ends the call with the
            // prompt-in-use message.
            if (outer.fs.save(outer.uRecord.getNamePromptFile()))
                super.start();
            else
                promptBye("P.prompt_in_use"); // very unlikely
        }
        
        public CMState getNextState()
        {
            return new ConfirmFullName(outer, cm);
        }
        
        public CMState getErrorState()
        {
            // A failed recording replays the full-name instructions instead of ending the
            // sequence.
            return new AnnounceRecordPrompts(outer, cm);
        }
        
        public void handleCancel()
        {
            outer.handleCancel();
        }
        
        public void handleUrgent(Call c)
        {
            outer.handleUrgent(c);
        }
        
        public void handleLinkFailed()
        {
            outer.handleLinkFailed();
        }
    }
    
    private static class ConfirmFullName extends YesOrNoCMState
    {
        private final RecordNameCMState outer;
        
        public ConfirmFullName(RecordNameCMState state, CallMan cm)
        {
            super("ConfirmFullName", cm);
            outer = state;
        }

        public Prompt getPrompt()
        {
            CatPrompt p = new CatPrompt();
            p.add(new FatPrompt("P.i_heard,1", outer.uRecord.getNamePrompt()));
            p.add("P.confirm_recording");
            return new EscalatingPrompt(p, "P.confirm_recording");
        }
        
        public void handleYes()
        {
            // Accepting the full name moves on to the first name. Rejecting it goes back to
            // AnnounceRecordPrompts to record it again.
            setState(new PromptForFirstName(outer, cm));
        }
        
        public void handleNo()
        {
            setState(new AnnounceRecordPrompts(outer, cm));
        }

        public void handleCancel()
        {
            outer.handleCancel();
        }
     
        public void handleUrgent(Call c)
        {
            outer.handleUrgent(c);
        }
        
        public void handleLinkFailed()
        {
            outer.handleLinkFailed();
        }
    }
    
    private static class PromptForFirstName extends PromptCMState
    {
        private final RecordNameCMState outer;
        
        public PromptForFirstName(RecordNameCMState state, CallMan cm)
        {
            super("PromptForFirstName", cm);
            outer = state;
        }

        public Prompt getPrompt()
        {
            return new CatPrompt(outer.bThisUser ?
                    "P.say_your_first_name_at_tone" : 
                    "P.say_the_first_name_at_tone",
                    "P.beep");
        }
        
        public CMState getNextState()
        {
            return new RecordFirstName(outer, cm, outer.uRecord);
        }

        public void handleCancel()
        {
            outer.handleCancel();
        }
    
        public void handleUrgent(Call c)
        {
            outer.handleUrgent(c);
        }
        
        public void handleLinkFailed()
        {
            outer.handleLinkFailed();
        }
    }
    
    /**
     * Follows the same pattern as RecordFullName, but for the first-name prompt file. Errors and
     * rejections both return to PromptForFirstName.
     */
    private static class RecordFirstName extends RecordCMState
    {
        private final RecordNameCMState outer;
        
        public RecordFirstName(RecordNameCMState state, CallMan cm, User uRecord)
        {
            super("RecordFirstName", cm,
                state.fs.getTempName(uRecord.getFirstNamePromptFile()),
                null, null);
            outer = state;
        }

        public void start()
        {
            if (outer.fs.save(outer.uRecord.getFirstNamePromptFile()))
                super.start();
            else
                promptBye("P.prompt_in_use"); // very unlikely
        }
        
        public CMState getNextState()
        {
            return new ConfirmFirstName(outer, cm);
        }
        
        public CMState getErrorState()
        {
            return new PromptForFirstName(outer, cm);
        }
        
        public void handleCancel()
        {
            outer.handleCancel();
        }

        public void handleUrgent(Call c)
        {
            outer.handleUrgent(c);
        }
        
        public void handleLinkFailed()
        {
            outer.handleLinkFailed();
        }

    }
    
    private static class ConfirmFirstName extends YesOrNoCMState
    {
        private final RecordNameCMState outer;
        
        public ConfirmFirstName(RecordNameCMState state, CallMan cm)
        {
            super("ConfirmFirstName", cm);
            outer = state;
        }
    
        public Prompt getPrompt()
        {
            CatPrompt p = new CatPrompt();
            p.add(new FatPrompt("P.i_heard,1", 
                    outer.uRecord.getFirstNamePrompt()));
            p.add("P.confirm_recording");
            return new EscalatingPrompt(p, "P.confirm_recording");
        }
        
        public void handleYes()
        {
            // The identification-phrase step runs only when isIdentPhrase is true. Other users go
            // straight to Final, so Final commits after either two or three save calls.
            if (outer.uRecord.isIdentPhrase())
                setState(new PromptForIdentPhrase(outer, cm));
            else
                setState(new Final(outer, cm));
        }
        
        public void handleNo()
        {
            setState(new PromptForFirstName(outer, cm));
        }
        
        public void handleCancel()
        {
            outer.handleCancel();
        }
     
        public void handleUrgent(Call c)
        {
            outer.handleUrgent(c);
        }
        
        public void handleLinkFailed()
        {
            outer.handleLinkFailed();
        }
    }
    
    private static class PromptForIdentPhrase extends PromptCMState
    {
        private final RecordNameCMState outer;
        
        public PromptForIdentPhrase(RecordNameCMState state, CallMan cm)
        {
            super("PromptForIdentPhrase", cm);
            outer = state;
        }

        public Prompt getPrompt()
        {
            // The phrase text is spoken by TTS inside the instruction, and the caller repeats it
            // after the beep.
            return new CatPrompt(
                new FatPrompt("P.say_the_phrase,1", 
                    new TTSPrompt(outer.uRecord.getIdentPhrase())),
                new AtomPrompt("P.beep"));
        }
        
        public CMState getNextState()
        {
            return new RecordIdentPhrase(outer, cm, outer.uRecord);
        }
    
        public void handleCancel()
        {
            outer.handleCancel();
        }
        
        public void handleUrgent(Call c)
        {
            outer.handleUrgent(c);
        }
        
        public void handleLinkFailed()
        {
            outer.handleLinkFailed();
        }
    }
    
    /**
     * Records the spoken phrase into the temporary name of the user's ident prompt file. Both an
     * error and a rejection lead back to PromptForIdentPhrase.
     */
    private static class RecordIdentPhrase extends RecordCMState
    {
        private final RecordNameCMState outer;
        
        public RecordIdentPhrase(RecordNameCMState state, CallMan cm, User uRecord)
        {
            super("RecordIdentPhrase", cm,
                state.fs.getTempName(uRecord.getIdentPromptFile()),
                null, null);
            outer = state;
        }
    
        public void start()
        {
            if (outer.fs.save(outer.uRecord.getIdentPromptFile()))
                super.start();
            else
                promptBye("P.prompt_in_use"); // very unlikely
        }
        
        public CMState getNextState()
        {
            return new ConfirmIdentPhrase(outer, cm);
        }
        
        public CMState getErrorState()
        {
            return new PromptForIdentPhrase(outer, cm);
        }

        public void handleCancel()
        {
            outer.handleCancel();
        }
    
        public void handleUrgent(Call c)
        {
            outer.handleUrgent(c);
        }
        
        public void handleLinkFailed()
        {
            outer.handleLinkFailed();
        }
    }
    
    private static class ConfirmIdentPhrase extends YesOrNoCMState
    {
        private final RecordNameCMState outer;
        
        public ConfirmIdentPhrase(RecordNameCMState state, CallMan cm)
        {
            super("ConfirmIdentPhrase", cm);
            outer = state;
        }
        
        public Prompt getPrompt()
        {
            CatPrompt p = new CatPrompt();
            p.add(new FatPrompt("P.i_heard,1",
                    outer.uRecord.getIdentPrompt()));
            p.add("P.confirm_recording");
            return new EscalatingPrompt(p, "P.confirm_recording");
        }
        
        public void handleYes()
        {
            setState(new Final(outer, cm));
        }
        
        public void handleNo()
        {
            setState(new PromptForIdentPhrase(outer, cm));
        }
        
        public void handleCancel()
        {
            outer.handleCancel();
        }
     
        public void handleUrgent(Call c)
        {
            outer.handleUrgent(c);
        }
        
        public void handleLinkFailed()
        {
            outer.handleLinkFailed();
        }
    }
    
    /**
     * The only state that calls commit, and it is reached only after a yes at every confirmation.
     */
    private static class Final extends PlayPromptCMState
    {
        private final RecordNameCMState outer;
                
        public Final(RecordNameCMState state, CallMan cm)
        {
            super("FinalRecordName", cm, "P.final_record");
            outer = state;
        }
    
        public void start()
        {
            // The commit is done before the closing message starts to play.
            outer.fs.commit(getServer(), outer.uRecord.getName());
            super.start();
        }
        
        public CMState getNextState()
        {
            return outer.getDoneState();
        }
        
        /**
         * Only urgent calls are forwarded here. Cancel and link failure use the inherited
         * handling, so after the commit they never reach the outer restore.
         */
        public void handleUrgent(Call c)
        {
            outer.handleUrgent(c);
        }
    }
}
