package server;

// A state that plays a prompt that can be barged in to. If no next
// CallMan state is provided, goes to GoodbyeCMState. Useful for states
// that just play prompts.
//
public abstract class BargeInPromptCMState
	extends DialogCMState
{
	// State to go to next once the prompt completes. Subclass can
	// override getNextState().
	//
	protected CMState
		csNext;

	// Prompt to play. Can be null and defined by overriding
	// getPrompt().
	//
	protected Prompt
		pr;

	/**
	 * Static nested class, so it reaches the state through outer. The prompt comes from
	 * outer.getPrompt(), which lets a subclass's override take effect.
	 */
	private static class PromptDialog
		extends SpeechDialog
	{
		private final BargeInPromptCMState
			outer;

		public PromptDialog(BargeInPromptCMState outer, BargeInPromptCMState cs)
		{
			super(cs, true);

			this.outer = outer;
		}

		public String createGrammar()
		{
			return(FileRefGrammar.getGSL(
				getParty(), "prompt.ngo", "Prompt"));
		}

		public String getGrammarName()
		{
			return("prompt");
		}

		public Prompt createInitialPrompt()
		{
			return(outer.getPrompt());
		}

		public DialogResult processResult(int iResult)
		{
			// A prompt dialog is never expected to produce a
			// recognition result.
			//
			Debug.fail();
			return(null);
		}
	}

	// Override to specify a non-default next state.
	//
	public CMState getNextState()
	{
		return(csNext);
	}

	public BargeInPromptCMState(
		String sState, CallMan cm, CMState csNext, Prompt pr)
	{
		super(sState, cm);

		this.csNext = csNext;
		this.pr = pr;

		// The same object is passed as both the outer state and the dialog's state.
		setThread(new PromptDialog(this, this));
	}

	public BargeInPromptCMState(
		String sState, CallMan cm, CMState csNext, String sPrompt)
	{
		this(sState, cm, csNext, new AtomPrompt(sPrompt));
	}

	public BargeInPromptCMState(
		String sState, CallMan cm, CMState csNext)
	{
		// The cast picks the Prompt constructor. A bare null would match both the Prompt and the
		// String overloads.
		this(sState, cm, csNext, (Prompt)null);
	}

	// Create a prompt that goes to the goodbye state after it completes.
	//
	public BargeInPromptCMState(
		String sState, CallMan cm, String sPrompt)
	{
		this(sState, cm, new GoodbyeCMState(cm), sPrompt);
	}

	public BargeInPromptCMState(
		String sState, CallMan cm, Prompt pr)
	{
		this(sState, cm, new GoodbyeCMState(cm), pr);
	}

	public BargeInPromptCMState(
		String sState, CallMan cm)
	{
		this(sState, cm, new GoodbyeCMState(cm), (Prompt)null);
	}

	// Virtual functions which are called before basic implementation for
	// subclass to extend.
	//
	protected void promptPlayed()
	{
	}

	/**
	 * Asserts that a prompt was supplied. A subclass built without one must override this.
	 */
	public Prompt getPrompt()
	{
		Debug.assertx(pr != null);
		return(pr);
	}

	public void handleSpeechEvent(int iSpeechEvent)
	{
		// Event 0 cancels, 1 completes the prompt, 2 is ignored. Any other value is a failure.
		switch (iSpeechEvent) {
		case 0:
		    handleCancel();
		    break;
		case 1:
		    handleSpeechCompleted();
		    break;
		case 2:
		    break;
		default:
		    Debug.fail();
		    break;
		}
	}

	protected void handleSpeechCompleted()
	{
		// promptPlayed() runs before getNextState(), so a subclass can change what the next state
		// depends on.
		promptPlayed();
		setState(getNextState());
	}
}
