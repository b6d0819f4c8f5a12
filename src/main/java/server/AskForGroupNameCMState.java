/*
 * Name dialog whose grammar comes from GroupNameGrammar, given the party, null as the second
 * argument and the site names.
 */
package server;

abstract class AskForGroupNameCMState extends AskForNameCMState {
	public AskForGroupNameCMState(String sState, CallMan cm, Prompt pr) {
		super(sState, cm, pr);
	}
	
	protected String createGrammar() {
		return GroupNameGrammar.getGSL
									(getParty(),
									 null,
									 getSiteNames());
	}
}
