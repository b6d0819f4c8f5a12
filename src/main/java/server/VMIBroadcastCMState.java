/*
 * Drives one prompt broadcast from a party to a group. On start it checks for a broadcast already
 * running, and once a speech port is allocated it places the call, streams audio and plays the
 * prompt. After the prompt, the Disconnect state leaves the call and returns the call manager to
 * inactive.
 */
package server;

/* A CMState for broadcasting prompts to clients. */

public class VMIBroadcastCMState extends SpeechCMState {

	private Group g;
	private boolean bUrgent;
	private UserSet usInvitees;
	private Prompt pr;
	private GroupBroadcastCall c;

	protected VMIBroadcastCMState (CallMan cm, Group g, boolean bUrgent, UserSet usInvitees, Prompt pr) {
		super("VMIBroadcast", cm);
		this.g = g;
		this.bUrgent = bUrgent;
		this.usInvitees = usInvitees;
		this.pr = pr;
	}

	public void start () {
		// A broadcast already running for the group wins over a non-urgent one, which returns
		// without starting; an urgent one ends it first.
		GroupBroadcastCall cE = GroupBroadcastCall.find(g);
		if (cE != null) {
			if (!bUrgent)
				return;
			cE.endCall();
		}
		super.start();
	}

	public void handleSpeechPortAllocated () {
		// Urgent broadcasts get priority 2, others 0. c must be set before the prompt, since
		// Disconnect reads it.
		c = new VMIBroadcastCall(this, getParty(), g, bUrgent ? 2 : 0);
		if (c.place()) {
			/* Start pumping audio from their broadcast port to those involved in call. */
			cm.startBroadcastPrompt(c.getBroadcastAddr());
			/* Play introduction followed by message. */
			prompt(getPrompt(), new Disconnect(this, cm));
		}
	}

	private Prompt getPrompt () {
		CatPrompt p = new CatPrompt();
		// 1.5 seconds of silence, then the urgent notice when urgent, then the message.
		p.add(new SilencePrompt(1.5));
		if (bUrgent)
			p.add("P.urgent_message");
		p.add(pr);
		return p;
	}

	private static class Disconnect extends CMState {

		private final VMIBroadcastCMState state;

		public Disconnect (VMIBroadcastCMState state, CallMan cm) {
			super("Disconnect", cm);
			this.state = state;
		}

		public void start () {
			state.c.disconnect(getParty());
			setState(new InactiveCMState(cm));
		}

	}

	private static class VMIBroadcastCall extends GroupBroadcastCall {

		private final VMIBroadcastCMState state;

		public VMIBroadcastCall (VMIBroadcastCMState state, Party p, Group g, int iPriority) {
			super(p, g, iPriority);
			this.state = state;
		}

		protected UserSet getInvitees () {
			// The invitees are exactly the set given to the state's constructor.
			return state.usInvitees;
		}

	}

}
