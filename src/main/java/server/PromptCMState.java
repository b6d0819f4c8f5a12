package server;

/**
 * An abstract base class of a CMState which speaks a prompt from a SpeechServer
 * and then transitions to another state.
 */
public abstract class PromptCMState extends SpeechCMState
{
    protected CMState csNext;
    protected Prompt pr;

    public PromptCMState(String sState, CallMan cm,
        CMState csNext, Prompt pr)
    {
        super(sState, cm);
        this.csNext = csNext;
        this.pr = pr;
        // The speech thread fetches the prompt through getPrompt() when it plays. A constructor
        // given a null prompt therefore needs getPrompt() overridden, or the assertion there
        // fails.
        setThread(new PromptSpeechPrompt(this, this));
    }

    public PromptCMState(String sState, CallMan cm,
        CMState csNext, String sPrompt)
    {
        this(sState, cm, csNext, new AtomPrompt(sPrompt));
    }

    public PromptCMState(String sState, CallMan cm, CMState csNext)
    {
        // The cast picks the Prompt overload, because a bare null would be ambiguous between the
        // Prompt and String constructors.
        this(sState, cm, csNext, (Prompt)null);
    }

    public PromptCMState(String sState, CallMan cm, String sPrompt)
    {
        // Constructors without a next state move on to GoodbyeCMState.
        this(sState, cm, new GoodbyeCMState(cm), sPrompt);
    }

    public PromptCMState(String sState, CallMan cm, Prompt pr)
    {
        this(sState, cm, new GoodbyeCMState(cm), pr);
    }

    public PromptCMState(String sState, CallMan cm)
    {
        this(sState, cm, new GoodbyeCMState(cm), (Prompt)null);
    }

    public CMState getNextState()
    {
        return csNext;
    }

    public void handleSpeechEvent(int iSpeechEvent)
    {
        switch (iSpeechEvent)
        {
        // Only event 1 leads to the next state. Event 2 is ignored, and any other value fails.
        case 0:
            handleCancel();
            break;

        case 1:
            // promptPlayed() runs while this is still the current state, before setState()
            // replaces it.
            promptPlayed();
            setState(getNextState());
            break;

        case 2:
            break;

        default:
            Debug.fail();
            break;
        }
    }

    /**
     * Subclasses can override this to be notified when the Prompt has played out.
     */
    protected void promptPlayed() {}

    /**
     * This method should be overridden if pr is not set at object construction
     * (i.e. passed to the constructor).
     * @return   The Prompt to be played by the nested SpeechState.
    */
    public Prompt getPrompt()
    {
        Debug.assertx(pr != null);
        return pr;
    }

    private static class PromptSpeechPrompt extends SpeechPrompt
    {
        private final PromptCMState state;

        public PromptSpeechPrompt(PromptCMState state, PromptCMState cs)
        {
            super(cs);
            this.state = state;
        }

        public Prompt getPrompt()
        {
            return state.getPrompt();
        }
    }
}
