package server;

/**
  *	 This CMState is used to check the permissions against an iMask.
  *  Derived classes decide the type, for user and system (see CheckUserPermissionsCMState and CheckSystemPermissionsCMState)
*/

abstract class CheckPermissionsCMState extends CMState {
	private long iMask;
	private Prompt pr;
	private CMState csNext;		// the state to enter if we're allowed

	public CheckPermissionsCMState(CallMan cm, long iMask, String sPrompt,  CMState csNext) {
		// A null prompt name gives a null prompt.
		this(cm, iMask, (sPrompt == null) ? null : new AtomPrompt(sPrompt), csNext);
		}
	public CheckPermissionsCMState(CallMan cm, long iMask, Prompt pr,  CMState csNext) {
		super("CheckPermissions", cm);
		this.iMask = iMask;
		this.pr = pr;
		this.csNext = csNext;
	}

	/** constructor with csNext = null. This requires supplying a getNextState method for use later
	*/
	public CheckPermissionsCMState(CallMan cm, long iMask, String sPrompt) {
		this(cm, iMask, sPrompt, (CMState)null);
	}

	public void start() {
		// Uses the getters, not the fields, so subclasses can supply the mask, prompt and next
		// state.
		if (hasPermissions(getMask()))
			setState(getNextState());
		else
			promptBye(getPrompt());
	}

	public Prompt getPrompt() {
		return pr;
	}

	public CMState getNextState() {
		// Fails when no next state was given and the subclass does not override this method.
		Debug.assertx(csNext != null);
		return csNext;
	}

	abstract boolean hasPermissions(long iMask);

	public long getMask() {
		return iMask;
	}
}
