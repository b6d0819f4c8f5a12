package server;

public abstract class BroadcastInProgressCMState
	extends LiveInProgressCMState
{
	private BroadcastCall
		c;

	public BroadcastInProgressCMState(
		String sState, CallMan cm, BroadcastCall c)
	{
		super(sState, cm, c);

		this.c = c;
	}

	protected void startAudio()
	{
		log("startAudio");

		// A holder is given an empty party set, so it receives no audio while holding.
		if (c.isHolder(p))
		{
			// A holder gets audio to no parties.
			//
			cm.startAudioToParties(new PartySet());
		}
		else
			cm.startBroadcastToParties(c.getBroadcastAddr(),
				c.getCaller(), c.getSender());

		displayName();
	}

	/**
	 * The sender's display shows a sending indication instead of the group name.
	 */
	protected void displayName()
	{
		// The sender sees a sending indication; everyone else sees
		// the group's name.
		//
		String sDisplayName =
			(p == c.getSender() ? Text.get("T.SENDING") : c.getGroup()
				.getExtName());

		log("displayName. sDisplayName=", sDisplayName);

		cm.sendCallerName(sDisplayName, c.getGroup().getName(), c);
	}

	public boolean isTouchCallHoldUsed()
	{
		return(true);
	}

	protected void broadcastPrompt(String sPrompt, CMState csNext)
	{
		// The prompt state returns to csNext afterwards and plays its prompt through
		// BroadcastPrompt's relay.
		setState(new BroadcastPrompt(this, cm, csNext, sPrompt));
	}

	/**
	 * Static nested class, so it reaches the call through outer. It relays the prompt over the
	 * broadcast address instead of starting ordinary audio.
	 */
	private static class BroadcastPrompt
		extends PlayPromptCMState
	{
		// Access to outer state.
		//
		private final BroadcastInProgressCMState
			outer;

		public BroadcastPrompt(
			BroadcastInProgressCMState outer, CallMan cm,
			CMState csNext, String sPrompt)
		{
			super("BroadcastPrompt", cm, csNext, sPrompt);

			this.outer = outer;
		}

		// Relay the prompt over the broadcast address.
		//
		protected void startAudio()
		{
			cm.startBroadcastRelay(outer.c.getBroadcastAddr());
		}
	}
}
