package server;

/**
 * Plays the welcome to the caller's site, then says goodbye.
 */
public class WelcomeCMState
	extends PromptCMState
{
	public WelcomeCMState(CallMan cm)
	{
		super("Welcome", cm);
	}

	public Prompt getPrompt()
	{
		return(new FatPrompt("P.welcome_to,1", getLocalSite().getNamePrompt()));
	}

	public void handleCancel()
	{
		setState(new GoodbyeCMState(cm));
	}
}
