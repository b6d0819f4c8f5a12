/*
 * Speaks the user's own spoken name through text to speech; cancelling says goodbye with a cancel
 * message.
 */
package server;

/**
 * asks who the user is
 */
public class WhoAmICMState extends PromptCMState
{	
	public WhoAmICMState( CallMan cm)
	{
		super( "WhoAmI", cm);
	}

	public Prompt getPrompt()
	{
		return new TTSPrompt( u.getSpokenName());
	}

	public void handleCancel()
	{
		promptBye( "P.cancelled_who_am_i");
	}
}
