/*
 * Lists the groups the user belongs to, leaving out the everyone group, or says there are none;
 * cancelling plays its own cancel message and goodbye.
 */
package server;

public class WhatGroupsCMState extends PromptCMState
{
	public WhatGroupsCMState( CallMan cm)
	{
		super( "WhatGroups", cm);
	}

	public Prompt getPrompt()
	{
		GroupSet gs = u.getNonEveryoneGroups();

		if( gs.size() > 0)
		{
			return new FatPrompt( "P.you_are_a_member_of,1", new NamesPrompt( new EntitySet( gs), 0, getParty()));
		}
		else
		{
			return new AtomPrompt( "P.you_are_not_a_member_of_any_group");
		}
	}

	public void handleCancel()
	{
		promptBye( "P.cancelled_what_groups");
	}
}
