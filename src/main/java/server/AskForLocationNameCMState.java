/*
 * Name dialog whose grammar comes from LocationNameGrammar, given the party, u and the site names
 * from getSiteNames.
 */
package server;

abstract class AskForLocationNameCMState extends AskForNameCMState {
	public AskForLocationNameCMState(String sState, 
										  CallMan cm, 
										  Prompt pr) {
		super(sState, cm, pr);
	}
	
	//////////////////////////////////////////////////////////////////////
	// AskForNameCMState API
	//
	
	protected String createGrammar() {
		return LocationNameGrammar.getGSL(getParty(), u, getSiteNames());
	}
}
