/*
 * Abstract base for recording one general-purpose prompt. start enters PromptForPrompt, which
 * speaks the expected text by TTS and beeps, then RecordPrompt records into sFileName and moves to
 * Confirm, or back to PromptForPrompt on error. Confirm plays back the subclass's
 * getConfirmPrompt. A yes takes getNextState, a no returns to a fresh PromptForPrompt, and a
 * cancel passes through the Cancel state to the subclass's handleCancel. Subclasses supply the
 * confirmation prompt and the cancel and link-failure handling, and must either pass csNext or
 * override getNextState.
 */
package server;

/**
 * This is similar to the record name states, but it is general
 * purpose, and is used for recording site and group prompts, etc.
 * 
 */
public abstract class RecordPromptCMState extends CMState
{
    protected Prompt pName;
    protected String sFileName;
    /**
     * Text read aloud by TTS to tell the caller what to say.
     */
    protected String sText;
    /**
     * State entered after a confirmed recording. It is null when the four-argument constructor is
     * used.
     */
    protected CMState csNext;
    
    public RecordPromptCMState(CallMan cm, Prompt pName, String sFileName, String sText)
    {
        // Leaves csNext null, so a subclass built through this constructor must override
        // getNextState.
        this(cm, pName, sFileName, sText, null);
    }
    
    public RecordPromptCMState(CallMan cm, Prompt pName, String sFileName, String sText, CMState csNext)
    {
        super("RecordPrompt", cm);
        this.pName = pName;
        this.sFileName = sFileName;
        this.sText = sText;
        this.csNext = csNext;
    }
    
    ////////////////////////////////
    // concrete
    
    public void start()
    {
        setState(new PromptForPrompt(this, cm));
    }
    
    ////////////////////////////////////
    // things to override
    
    public abstract Prompt getConfirmPrompt();
    public abstract void handleCancel();
    public abstract void handleLinkFailed();
    
    /////////////////////////////
    // modal inner classes

    private static class PromptForPrompt extends PromptCMState
    {
        private final RecordPromptCMState outer;
        
        public PromptForPrompt(RecordPromptCMState state, CallMan cm)
        {
            super("PromptForPrompt", cm);
            outer = state;
        }

        public Prompt getPrompt()
        {
            CatPrompt p = new CatPrompt();
            p.add(new FatPrompt("P.just_say,1,P.at_the_tone",
                new TTSPrompt(outer.sText)));
            p.add("P.beep");
            return p;
        }
        
        public CMState getNextState()
        {
            // Each pass builds new Confirm and retry states, so every error or "no" answer leads
            // back to this same instruction.
            return new RecordPrompt(outer, cm, outer.sFileName,
                    new Confirm(outer, cm, new PromptForPrompt(outer, cm)),
                    new PromptForPrompt(outer, cm));
        }
 
        public void handleCancel()
        {
            outer.handleCancel();
        }

        public void handleLinkFailed()
        {
            outer.handleLinkFailed();
        }
    }
    
    private static class RecordPrompt extends RecordCMState
    {
        private final RecordPromptCMState outer;
        
        public RecordPrompt(RecordPromptCMState state, CallMan cm, String sFileName, CMState csNext, CMState csError)
        {
            super("RecordPrompt", cm, sFileName, csNext, csError);
            outer = state;
        }
    }
    
    private static class Confirm extends YesOrNoCMState
    {
        private final RecordPromptCMState outer;

        /**
         * We take a different "no" state, as we return to the 
         * prompt recording state on error or no.
         */
        private Confirm(RecordPromptCMState state, CallMan cm, CMState csNo)
        {
            // The null prompt is superseded by the getPrompt override below. The cast selects the
            // constructor overload that takes a Prompt.
            super("ConfirmRecording", cm, (Prompt)null, null, csNo);
            outer = state;
        }

        public Prompt getPrompt()
        {
            CatPrompt p = new CatPrompt();
            p.add(new FatPrompt("P.i_heard,1", outer.getConfirmPrompt()));
            p.add("P.confirm_recording");
            return new EscalatingPrompt(p, "P.confirm_recording");
        }

        public void handleYes()
        {
            // Calls the outer state's getNextState, so a subclass override takes effect here.
            setState(outer.getNextState());
        }    

        public void handleCancel()
        {
            // Cancel is routed through a separate state whose start calls the subclass's
            // handleCancel, instead of calling it directly.
            setState(new Cancel(outer, cm));
        }
        
        public void handleLinkFailed()
        {
            outer.handleLinkFailed();
        }
    }
    
    private static class Cancel extends CMState
    {
        private final RecordPromptCMState outer;
        
        public Cancel(RecordPromptCMState state, CallMan cm)
        {
            super("CancelRecordPrompt", cm);
            outer = state;
        }
        
        public void start()
        {
            outer.handleCancel();
        }
    }
    
    public CMState getNextState()
    {
        // Fails through Debug.assertx when no next state was given and getNextState was not
        // overridden.
        Debug.assertx(csNext != null);
        return csNext;
    }
}
