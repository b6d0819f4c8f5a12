package server;

/**
  *	 This CMState is used to check the phone-related permissions.
  *  The mask and prompt come from the PhoneNumber; derived classes supply
  *  the state to enter next.
*/

public abstract class CheckPhonePermissionsCMState extends CheckUserPermissionsCMState {
	protected PhoneNumber pn;

	public CheckPhonePermissionsCMState(CallMan cm, PhoneNumber pn) {
		// Placeholder mask and prompt; getMask() and getPrompt() read them from pn instead.
		super(cm, 0, (String) null);
		this.pn = pn;
	}

	public abstract CMState getNextState();

	public long getMask() {
		return pn.getPermissionsMask();
	}

	public Prompt getPrompt() {
		return pn.getPermissionsPrompt();
	}

}
