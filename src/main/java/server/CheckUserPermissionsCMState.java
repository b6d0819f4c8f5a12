package server;

class CheckUserPermissionsCMState extends CheckPermissionsCMState {
	public CheckUserPermissionsCMState(CallMan cm, long iMask, String sPrompt, CMState csNext) {
		super(cm, iMask, sPrompt, csNext);
	}
	public CheckUserPermissionsCMState(CallMan cm, long iMask, Prompt pr, CMState csNext) {
		super(cm, iMask, pr, csNext);
	}

	/** constructor with csNext = null. This requires supplying a getNextState method for use later
	*/
	public CheckUserPermissionsCMState(CallMan cm, long iMask, String sPrompt) {
		super(cm, iMask, sPrompt);	// call parent constructor with null csNext
	}

	/** constructor with an empty mask, no prompt and null csNext.
	*/
	public CheckUserPermissionsCMState(CallMan cm) {
		// The next state is null, so users of this constructor must override getNextState().
		this(cm, 0, (String) null);
	}

	public boolean hasPermissions(long iMask) {
		// Checks the permissions of this state's user.
		return u.hasPermissions(iMask);
	}
}
