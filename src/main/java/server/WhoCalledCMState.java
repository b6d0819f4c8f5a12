package server;

/**
 * Tells the caller who has called and who has left messages, then moves on to the menu or to
 * goodbye. The constructor gathers a message set and two party sets from the user's message
 * manager, and getPrompt turns their sizes into one spoken sentence. Once the prompt has played,
 * or on cancel, each gathered message is passed to handleNotification. A double touch starts an
 * emergency broadcast to the panic group when there is one.
 */
public class WhoCalledCMState extends PromptCMState
{
	private boolean bToMenu;
	private VMessageSet ms;
	private PartySet psCalls;
	private PartySet psMessages;
	private VMessageMan mm;
	private boolean bForceSpeaker;

	public WhoCalledCMState( CallMan cm, boolean bToMenu, boolean bForceSpeaker)
	{
		super( "WhoCalled", cm);
		this.bToMenu = bToMenu;
		this.bForceSpeaker = bForceSpeaker;

		mm = u.getVMessageMan();
		ms = mm.getMessages( null, 3, 1);
		psCalls = u.getVMessageMan().getFrom( 2, 1);
		psMessages = u.getVMessageMan().getFrom( 1, 1);
		// A party who both called and left a message is dropped from the callers, so each name is
		// spoken only once, as a message sender.
		psCalls.remove( psMessages);

	}

	/**
	 * The caller name is sent before the inherited start plays the prompt.
	 */
	public void start()
	{
		cm.sendCallerName( "VOCERA");
		super.start();
	}

	public CMState getNextState()
	{
		if( bToMenu)
			return new MenuCMState( cm);
		else
			return new GoodbyeCMState( cm);
	}

	public Prompt getPrompt()
	{
		CatPrompt p = new CatPrompt();
		p.add( new SilencePrompt( 1.0));
		Prompt pCalls = new NamesPrompt( new EntitySet( psCalls), 1, getParty());
		Prompt pMessages = new NamesPrompt( new EntitySet( psMessages), 1, getParty());

		// Several callers get "calls from"; with one caller, the number of that party's messages
		// decides between "calls" and "a call". With exactly one message sender, that sender's
		// messages decide between plural, urgent and plain singular wording.
		if( psCalls.size() > 0)
		{
			if( psCalls.size() > 1)
			{
				if( psMessages.size() > 0)
				{
					if( psMessages.size() > 1)
						p.add( new FatPrompt( "P.you_had_calls_from,1,P.and_messages_from,2", pCalls, pMessages));
					else
					{
						// Example: callers A and B plus one urgent message from C gives "you had
						// calls from <A, B>, you had an urgent message from <C>".
						VMessageSet msFrom = mm.getMessages( psMessages.elementAt( 0), 1, 1);

						if( msFrom.size() > 1)
							p.add( new FatPrompt( "P.you_had_calls_from,1,P.you_had_messages_from,2", pCalls, pMessages));
						else if( msFrom.hasUrgent())
							p.add( new FatPrompt( "P.you_had_calls_from,1,P.you_had_an_urgent_message_from,2", pCalls, pMessages));
						else
							p.add( new FatPrompt( "P.you_had_calls_from,1,P.you_had_a_message_from,2", pCalls, pMessages));
					}
				}
				else
					p.add( new FatPrompt( "P.you_had_calls_from,1", pCalls));
			}
			else
			{
				VMessageSet msFromCaller = mm.getMessages( psCalls.elementAt( 0), 1, 1);

				if( msFromCaller.size() > 1)
				{
					if( psMessages.size() > 0)
					{
						if( psMessages.size() > 1)
							p.add( new FatPrompt( "P.you_had_calls_from,1,P.and_messages_from,2", pCalls, pMessages));
						else
						{
							VMessageSet msFrom = mm.getMessages( psMessages.elementAt( 0), 1, 1);

							if( msFrom.size() > 1)
								p.add( new FatPrompt( "P.you_had_calls_from,1,P.you_had_messages_from,2", pCalls, pMessages));
							else if( msFrom.hasUrgent())
								p.add( new FatPrompt( "P.you_had_calls_from,1,P.you_had_an_urgent_message_from,2", pCalls, pMessages));
							else
								p.add( new FatPrompt( "P.you_had_calls_from,1,P.you_had_a_message_from,2", pCalls, pMessages));
						}

					}
					else
						p.add( new FatPrompt( "P.you_had_calls_from,1", pCalls));
				}
				else
				{
					if( psMessages.size() > 0)
					{
						if( psMessages.size() > 1)
							p.add( new FatPrompt( "P.you_had_a_call_from,1,P.and_messages_from,2", pCalls, pMessages));
						else
						{
							VMessageSet msFrom = mm.getMessages( psMessages.elementAt( 0), 1, 1);

							if( msFrom.size() > 1)
								p.add( new FatPrompt( "P.you_had_a_call_from,1,P.you_had_messages_from,2", pCalls, pMessages));
							else if( msFrom.hasUrgent())
								p.add( new FatPrompt( "P.you_had_a_call_from,1,P.you_had_an_urgent_message_from,2", pCalls, pMessages));
							else
								p.add( new FatPrompt( "P.you_had_a_call_from,1,P.you_had_a_message_from,2", pCalls, pMessages));
						}
					}
					else
						p.add( new FatPrompt( "P.you_had_calls_from,1", pCalls));
				}
			}
		}
		else if( psMessages.size() > 0)
		{
			if( psMessages.size() > 1)
				p.add( new FatPrompt( "P.you_had_messages_from,1", pMessages));
			else
			{
				VMessageSet msFrom = mm.getMessages( psMessages.elementAt( 0), 1, 1);

				if( msFrom.size() > 1)
					p.add( new FatPrompt( "P.you_had_messages_from,1", pMessages));
				else if( msFrom.hasUrgent())
					p.add( new FatPrompt( "P.you_had_an_urgent_message_from,1", pMessages));
				else
					p.add( new FatPrompt( "P.you_had_a_message_from,1", pMessages));
			}
		}
		else
		{
			p.add( "P.you_had_no_calls_or_messages");
		}

		// The general urgent notice is added only when there is more than one message, because a
		// single message already named its urgency above; the A, B, C example gets no notice.
		if( areMultipleMessages( psMessages) && areUrgentMessages( psMessages))
			p.add( "P.at_least_one_message_is_urgent");

		return p;
	}

	private boolean areMultipleMessages( PartySet psMessages)
	{
		// True for two or more senders, or for a single sender whose returned message set holds
		// more than one message.
		return psMessages.size() > 0 && ( psMessages.size() > 1 || mm.getMessages( psMessages.elementAt( 0), 1, 1).size() > 1);
	}

	private boolean areUrgentMessages( PartySet psMessages)
	{
		for( int i = 0; i < psMessages.size(); i++)
		{
			VMessageSet msFrom = mm.getMessages( psMessages.elementAt( i), 1, 1);

			if( msFrom.hasUrgent())
				return true;
		}

		return false;
	}

	public void promptPlayed()
	{
		notifyPlayed();
	}

	/**
	 * Passes every message gathered in the constructor to handleNotification; this runs after the
	 * prompt plays and on cancel, but handleTouchCall does not call it.
	 */
	private void notifyPlayed()
	{
		for( int i = 0; i < ms.size(); i++)
			u.getVMessageMan().handleNotification( ms.elementAt( i));
	}

	public void handleCancel()
	{
		notifyPlayed();
		prompt( "P.cancelled_who_called", new GoodbyeCMState( cm, "P.bye", true));
	}

	public void handleTouchCall()
	{
		prompt( "P.cancelled_who_called", new GoodbyeCMState( cm, "P.bye", true));
	}

	public boolean isTouchCallDoubleUsed()
	{
		// A double touch is handled only when the user has a panic group, and
		// handleTouchCallDouble dereferences that group.
		return getPanicGroup() != null;
	}

	public void handleTouchCallDouble()
	{
		Log.log( "Emergency broadcast");
		setState( new PanicBroadcastCMState( cm, getPanicGroup().getName()));
	}

	public boolean isForceSpeaker()
	{
		return bForceSpeaker;
	}
}
