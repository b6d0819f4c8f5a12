/*
 * Speaks the current time through a time and date prompt; cancelling plays a cancel message and
 * says goodbye.
 */
package server;

/**
 * asks what time it is
 */
public class WhatTimeIsItCMState extends PromptCMState
{
	public WhatTimeIsItCMState( CallMan cm)
	{
		super( "WhatTimeIsIt", cm);
	}

	public Prompt getPrompt()
	{
		return new FatPrompt( "P.the_time_is,1", new TimeDatePrompt());
	}

	public void handleCancel()
	{
		promptBye( "P.cancelled_what_time_is_it");
	}
}
