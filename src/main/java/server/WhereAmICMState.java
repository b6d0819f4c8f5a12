/*
 * Speaks where the user is; cancelling plays a cancel message and says goodbye.
 */
package server;

/**
 * asks where the user is
 */
public class WhereAmICMState extends PromptCMState
{	
	public WhereAmICMState( CallMan cm)
	{
		super( "WhereAmI", cm);
	}

	public Prompt getPrompt()
	{
		return new FatPrompt( "P.you_are_near,1", u.getLocationPrompt());
	}

	public void handleCancel()
	{
		promptBye( "P.cancelled_where_am_i");
	}
}
