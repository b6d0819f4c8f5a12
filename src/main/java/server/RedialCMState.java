/*
 * Redials the caller's last dialed number after a phone permission check, or ends the call with a
 * prompt when no number is remembered.
 */
package server;

public class RedialCMState extends CMState
{
	public RedialCMState(CallMan cm)
	{
		super("Redial", cm);
	}

	public void start()
	{
		PhoneNumber pn = cm.getLastNumberDialed();
		if (pn == null)
			promptBye("P.do_not_remember_last_dialed_number");
		else
			setState(new CheckPermissions(this, cm, pn));
	}

	private static class CheckPermissions extends CheckPhonePermissionsCMState
	{
		private final RedialCMState owner;

		public CheckPermissions(RedialCMState owner, CallMan cm, PhoneNumber pn)
		{
			super(cm, pn);
			this.owner = owner;
		}

		public CMState getNextState()
		{
			// pn is the number inherited from the permission state, set through the super
			// constructor.
			return new PlacePhoneCMState(cm, pn);
		}
	}
}
