/*
 * Lets an admin record a site's name prompt. An optional yes/no confirmation of the site comes
 * first, then an admin check, then the general RecordPromptCMState flow with the site's external
 * name as the text to say, and finally a commit and a closing message. One FileSaver is shared:
 * save runs before recording into its temporary name, Final commits, and the outer cancel, urgent
 * and link-failure handlers restore. Inner states forward those events to the outer handlers.
 */
package server;

/**
 * This state lets an admin record a proper site name.
 * 
 */
public class RecordSiteNameCMState extends CMState
{
    private Site sit;
    private boolean bAfterConfirm;
    private FileSaver fs;
    
    public RecordSiteNameCMState(CallMan cm, String sName, boolean bAfterConfirm)
    {
        // Casts the looked-up entity to Site, which throws ClassCastException if the name belongs
        // to another kind of entity.
        this(cm, (Site)cm.getState().getEntity(sName), bAfterConfirm);
    }

    private RecordSiteNameCMState(CallMan cm, Site sit, boolean bAfterConfirm)
    {
        super("RecordSiteName", cm);
        
        this.sit = sit;
        this.bAfterConfirm = bAfterConfirm;
        this.fs = new FileSaver(getServer());
    }
    
    ////////////////////////
    // Concrete commands
    
    public void start()
    {
        // Unlike the user-name sequence, the confirmation comes before the permission check here.
        // bAfterConfirm skips only the confirmation and never the admin check.
        if (bAfterConfirm)
            setState(new CheckPermissions(this, cm));
        else
            setState(new ConfirmRecordName(this, cm));
    }
    
    public void handleCancel()
    {
        // The cancellation message is played before the saver is restored.
        promptBye("P.cancelled_record_site_name");
        fs.restore();
    }
    
    public void handleUrgent(Call c)
    {
        setState(new IncomingCMState(cm, c));
        fs.restore();
    }
    
    public void handleLinkFailed()
    {
        super.handleLinkFailed();
        fs.restore();
    }
    
    /////////////////////////
    // modal inner classes
    
    private static class ConfirmRecordName extends YesOrNoCMState
    {
        private final RecordSiteNameCMState outer;
        
        public ConfirmRecordName(RecordSiteNameCMState state, CallMan cm)
        {
            super("ConfirmRecordSiteName", cm);
            outer = state;
        }

        public Prompt getPrompt()
        {
            return new CatPrompt(new FatPrompt("P.recording_a_prompt_for_site,1", 
                    outer.sit.getNamePrompt()),
                    "P.is_this_correct");
        }
        
        public void handleYes()
        {
            setState(new CheckPermissions(outer, cm));
        }

        public void handleNo()
        {
            // Answering no ends the sequence exactly as a cancel would.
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
    
    private static class CheckPermissions extends CMState
    {
        private final RecordSiteNameCMState outer;
        
        public CheckPermissions(RecordSiteNameCMState state, CallMan cm)
        {
            super("CheckPermissions", cm);
            outer = state;
        }

        public void start()
        {
            // Only admins may record site prompts. The denial ends the call before any file has
            // been saved.
            if (u.isAdmin())
            {
                setState(new RecordPrompt(outer, cm, outer.sit));
            }
            else
                promptBye("P.no_permission_record_sites");
        }
    }
    
    private static class RecordPrompt extends RecordPromptCMState
    {
        private final RecordSiteNameCMState outer;
        
        public RecordPrompt(RecordSiteNameCMState state, CallMan cm, Site sit)
        {
            // Passes the site name prompt, the temporary name for the site prompt file as the
            // recording target, and the site's external name as the TTS text. csNext stays null
            // because getNextState is overridden below.
            super(cm,
                sit.getNamePrompt(), state.fs.getTempName(sit.getPromptFile()),
                sit.getExtName());
            outer = state;
        }
        
        public void start()
        {
            // If save fails, the call ends with the prompt-in-use message and nothing is recorded.
            if (outer.fs.save(outer.sit.getPromptFile()))
                super.start();
            else
                promptBye("P.prompt_in_use"); // very unlikely
        }
        
        public CMState getNextState()
        {
            return new Final(outer, cm);
        }
        
        public Prompt getConfirmPrompt()
        {
            return outer.sit.getNamePrompt();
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
    
    private static class Final extends PlayPromptCMState
    {
        private final RecordSiteNameCMState outer;
        
        public Final(RecordSiteNameCMState state, CallMan cm)
        {
            super("FinalRecordSite", cm, "P.final_record");
            outer = state;
        }

        public void start()
        {
            // Commits under the site's name before the closing message plays. Final overrides only
            // start and urgent handling.
            outer.fs.commit(getServer(), outer.sit.getName());
            super.start();
        }
        
        public void handleUrgent(Call c)
        {
            outer.handleUrgent(c);
        }
    }
}
