/*
 * Says which chat room the user is in, or that they are in none, and then ends with goodbye.
 */
package server;

/**
 * returns chat room
 */
public class WhatChatCMState extends CMState
{
	private Group g;

	public WhatChatCMState( CallMan cm)
	{
		super( "WhatChat", cm);
		g = u.getChatGroup();
	}

	public void start()
	{
		if( g == null)
		{
			promptBye( "P.you_are_not_in_a_chat_room");
		}
		else
		{
			promptBye( new FatPrompt( "P.you_are_in_the_chat_room_for,1", g.getNamePrompt( getParty())));
		}
	}
}
