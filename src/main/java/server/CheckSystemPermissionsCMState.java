/*
 * Checks the mask against the system's options instead of the user's; the base class then enters
 * the next state or plays the prompt with promptBye.
 */
package server;

class CheckSystemPermissionsCMState extends CheckPermissionsCMState {
	public CheckSystemPermissionsCMState(CallMan cm, long iMask, String sPrompt, CMState csNext) {
		super(cm, iMask, sPrompt, csNext);
	}

	public CheckSystemPermissionsCMState(CallMan cm, long iMask, String sPrompt) {
		super(cm, iMask, sPrompt);	// call parent constructor with null csNext
	}

	public boolean hasPermissions(long iMask) {
		return getSystemInfo().hasOptions(iMask);
	}
}
