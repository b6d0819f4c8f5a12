/*
 * Help state built on PromptCMState with the top-level help prompt and a MenuCMState; it answers
 * cancel with the cancelled-help goodbye prompt.
 */
package server;

/**
 *
 * HelpCMState
 *
 * The help menu.
 *
 */

public class HelpCMState extends PromptCMState
{
	public HelpCMState(CallMan cm)
	{
		super("Help", cm, new MenuCMState(cm), "P.help_top_level");
	}
	
	@Override
	public void handleCancel()
	{
		promptBye("P.cancelled_help");
	}
}
