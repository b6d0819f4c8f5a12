/*
 * Name dialog whose grammar comes from GroupNameOrAllGrammar, given the party, null as the second
 * argument and the site names from getSiteNames.
 */
package server;

abstract class AskForGroupNameOrAllCMState extends AskForNameCMState {
	public AskForGroupNameOrAllCMState(String sState, CallMan cm, Prompt pr) {
		super(sState, cm, pr);
	}
	
	//////////////////////////////////////////////////////////////////////
	// AskForNameCMState API
	//
	
	protected String createGrammar() {
		return GroupNameOrAllGrammar.getGSL
									(getParty(),
									 null,
									 getSiteNames());
	}
}
