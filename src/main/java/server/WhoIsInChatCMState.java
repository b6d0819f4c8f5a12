/*
 * Reports how many of a chat room's users are listening and who they are. The constructor picks
 * the room, using the user's current chat group for an empty name and the named group otherwise,
 * and caches the room's user names. getPrompt counts the listeners among those names and chooses
 * singular or plural wording.
 */
package server;

/**
 * asks who is in a room
 */
public class WhoIsInChatCMState extends PromptCMState
{
	private Group g;
	private StringSet ssNames;

	public WhoIsInChatCMState( CallMan cm, String sChatGroup)
	{
		super( "WhoIsInChat", cm);

		if( sChatGroup.equals( ""))
			g = u.getChatGroup();
		else
			g = getGroupMan().getGroup( sChatGroup);

		if( g != null)
			ssNames = g.getChatRoomNames();
	}

	public Prompt getPrompt()
	{
		if( g == null)
			return new AtomPrompt( "P.you_are_not_in_a_chat_room");

		EntitySet esListeners = getListeners();
		Prompt pCountListeners = new NumberPrompt( esListeners.size());
		Prompt pCountUsers = new NumberPrompt( ssNames.size());

		if( esListeners.size() > 0)
		{
			Prompt pListeners = new NamesPrompt( esListeners, 0, getParty());

			// Example: 2 listeners among 5 names gives "2 of 5 are currently listening" followed
			// by the two names; with no listeners, no names follow.
			if( esListeners.size() == 1)
				return new FatPrompt( "1,P.of,2,P.is_currently_listening,3", pCountListeners, pCountUsers, pListeners);
			else
				return new FatPrompt( "1,P.of,2,P.are_currently_listening,3", pCountListeners, pCountUsers, pListeners);
		}
		else
			return new FatPrompt( "1,P.of,2,P.are_currently_listening", pCountListeners, pCountUsers);
	}

	public void handleCancel()
	{
		promptBye( "P.cancelled_who_is_in_chat");
	}

	private EntitySet getListeners()
	{
		UserMan um = getUserMan();
		EntitySet esListeners = new EntitySet();

		for( int i = 0; i < ssNames.size(); i++)
		{
			User uOther = um.getUser( ssNames.elementAt( i));

			// A user counts as listening if they are active in this room's chat call, or if they
			// are not active but pass isAvailable for this user.
			if( isChatting( uOther) ||
			!uOther.isActive() && uOther.isAvailable( u, 3, false, false) &&
					!uOther.isActive())
			{
				esListeners.add( uOther);
			}
                }

		return esListeners;
	}

	private boolean isChatting( User uOther)
	{
		ChatCall cChat = ChatCall.find( g);
		return cChat != null && cChat.isActive( uOther);
	}
}
