/*
 * Tells the caller where a named user is. start hands control to an inner prompt state that
 * resolves the name to a user. Its getPrompt checks in order for no device address, not
 * locateable, and not connected or no access point address, and only then speaks the location. The
 * first condition that matches decides the message.
 */
package server;

/**
 * asks where a user is
 */
public class WhereIsCMState extends CMState
{	
	private String sName;

	public WhereIsCMState( CallMan cm, String sName)
	{
		super( "WhereIs", cm);
		this.sName = sName;
	}

	public void start()
	{
		setState( new WhereIs( this, cm));
	}

	private static class WhereIs extends PromptCMState
	{	
		private User uToFind;
		private final WhereIsCMState state;

		public WhereIs( WhereIsCMState state, CallMan cm)
		{
			super( "WhereIs", cm);
			this.state = state;
			uToFind = (User)getEntity( state.sName);
		}

		public Prompt getPrompt()
		{
			Prompt pToFind = uToFind.getNamePrompt( getParty());

			if( uToFind.getMACAddr().isNull())
			{
				return new FatPrompt( "1,P.is_not_logged_in", pToFind);
			}
			else if( !uToFind.isLocateable())
			{
				return new FatPrompt( "P.cannot_locate,1", pToFind);
			}
			else if( !uToFind.isConnected() || uToFind.getAPMACAddr().isNull())
			{
				return new FatPrompt( "1,P.is_not_online", pToFind);
			}
			else
			{
				return new FatPrompt( "1,P.is_near,2", pToFind, uToFind.getLocationPrompt( getParty()));
			}
		}

		public void handleCancel()
		{
			promptBye( "P.cancelled_locate");
		}
	}
}
