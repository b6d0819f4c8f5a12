package server;

/** A state that asks the user a question that will be answered
    yes or no.
    The prompt to be used can be an instance of Prompt or a String
    (in which case the latter is turned into an atom). After a yes answer,
    it goes to the given yes state.
*/
public abstract class YesOrNoCMState extends DialogCMState
{
    protected CMState csYes; // The state after a yes answer
    protected CMState csNo; // The state after a no answer
    protected Prompt pr; // The prompt to use

    public YesOrNoCMState(String sState, CallMan cm, Prompt pr, CMState csYes,
	CMState csNo)
    {
	super(sState, cm);
	this.pr = pr;
	this.csYes = csYes;
	this.csNo = csNo;
	// The dialog holds this state, so subclass overrides of getPrompt and isImplicitNo are
	// consulted when the dialog runs, not now.
	setThread(new YesOrNoDialog(this, this));
    }

    public YesOrNoCMState(String sState, CallMan cm, String sPrompt,
	CMState csYes, CMState csNo)
    {
	this(sState, cm, new AtomPrompt(sPrompt), csYes, csNo);
    }

    public YesOrNoCMState(String sState, CallMan cm, Prompt pr)
    {
	// With null yes and no states, handleYes and handleNo pass null to setState unless a subclass
	// overrides them.
	this(sState, cm, pr, null, null);
    }

    public YesOrNoCMState(String sState, CallMan cm, String sPrompt)
    {
	this(sState, cm, sPrompt, null, null);
    }

    public YesOrNoCMState(String sState, CallMan cm)
    {
	// The cast picks the Prompt constructor over the String one, since a bare null would be
	// ambiguous.
	this(sState, cm, (Prompt) null, null, null);
    }

    public void start()
    {
	// If user has a Cisco phone, after 500 ms from now
	// explicitly call setSoftKeys to set the soft keys
	// for this state.
	if (u != null && u.isCiscoPhone()){
	    class SetSoftKeys extends Q.Event
	    {
		public void dispatch()
		{
		    cm.setSoftKeys();
		}
	    }
	    // Posted before super.start. cm.setSoftKeys runs when the server dispatches the event 500
	    // ms later.
	    getServer().post(500L, new SetSoftKeys());
	}

	super.start();
    }

    /** Return the prompt to use; By default, the prompt passed to
	the constructor is returned.
    */
    protected Prompt getPrompt()
    {
	return pr;
    }

    public void handleYes()
    {
	setState(csYes);
    }

    public void handleNo()
    {
	setState(csNo);
    }

    /** If the user demands touchCall, assume yes.
    */
    public void handleTouchCall()
    {
	handleYes();
    }

    /** If the user demands touchDND, assume no.
    */
    public void handleTouchDND()
    {
	handleNo();
    }

    /** Return whether the state wants handleNo to be called on an empty
	result to the speech recognizer. By default, this is false.
    */
    public boolean isImplicitNo()
    {
	return false;
    }

    /** Handle an empty result to the speech recognizer by taking a no
	answer.
    */
    public void handleNoSpeech()
    {
	handleNo();
    }

    /** Return the list of two soft keys, Yes and No, localized for the
	user.
    */
    public StringSet getSoftKeys()
    {
	   return new StringSet(Text.get("T.Yes"), Text.get("T.No"));
    }

    /** If the soft key labeled "Yes" is selected, then do handleYes.
	For all other soft keys, do handleNo.
    */
    public void handleSoftKey(String sSoftKey)
    {
	// Compared with the localized label, so any other key, unknown ones included, counts as no.
	if (sSoftKey.equals(Text.get("T.Yes"))) handleYes();
	else handleNo();
    }

    /** Return a Yes or No hint.
    */
    public String getHint()
    {
	return "YesOrNo";
    }

    /** This dialog uses the yesorno grammar to process a user's speech
	answer to the yes or no question.
    */
    private static class YesOrNoDialog extends SpeechDialog
    {
	private final YesOrNoCMState state;

	public YesOrNoDialog(YesOrNoCMState state, SpeechCMState cs)
	{
	    super(cs, false);
	    this.state = state;
	}

	public boolean isNoSpeechResult()
	{
	    return state.isImplicitNo();
	}

	public String createGrammar()
	{
	    return YesOrNoGrammar.getGSL(getParty(), getUser());
	}

	public String getGrammarName()
	{
	    return "yesorno";
	}

	public Prompt createInitialPrompt()
	{
	    return state.getPrompt();
	}

	public DialogResult processResult(int iResult)
	{
	    String sYesOrNo = getStringValue(iResult, "snYesOrNo");
	    getConfidence(iResult);
	    // Both branches build the same result; YesOrNoResult reads snYesOrNo again to set bYes.
	    // Any other value yields null.
	    if (sYesOrNo.equals("yes"))
	    {
		return new YesOrNoResult(this, this, iResult);
	    }
	    else if (sYesOrNo.equals("no"))
	    {
		return new YesOrNoResult(this, this, iResult);
	    }
	    else return null;
	}

	private static class YesOrNoResult extends DialogResult
	{
	    private boolean bYes;
	    private final YesOrNoDialog dialog;

	    static class Action extends CMState
	    {
		private final YesOrNoResult result;

		public Action(YesOrNoResult result, CallMan cm)
		{
		    super("YesOrNoAction", cm);
		    this.result = result;
		}

		public void start()
		{
		    // Answers are routed back to the owning state, so its handleYes and handleNo overrides
		    // and its call handling apply.
		    if (result.bYes) result.dialog.state.handleYes();
		    else result.dialog.state.handleNo();
		}

		public void handleCallEvent(Call.CallEvent e)
		{
		    result.dialog.state.handleCallEvent(e);
		}
	    }

	    public YesOrNoResult(YesOrNoDialog dialog, YesOrNoDialog d, int iResult)
	    {
		super(d, iResult);
		this.dialog = dialog;
		bYes = getStringValue("snYesOrNo").equals("yes");
	    }

	    public CMState getActionState(CallMan cm)
	    {
		return new Action(this, cm);
	    }

	    public Prompt getConfirmPrompt(CallMan cm)
	    {
		Debug.fail();
		return null;
	    }

	    public String toString()
	    {
		return bYes ? "Yes" : "No";
	    }
	}
    }
}
