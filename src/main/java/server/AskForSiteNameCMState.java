/*
 * Name dialog whose grammar comes from SiteNameGrammar, given the party and null, without the site
 * list the other name states pass.
 */
package server;

abstract class AskForSiteNameCMState extends AskForNameCMState {
	public AskForSiteNameCMState(String sState, CallMan cm, Prompt pr) {
		super(sState, cm, pr);
	}
	
	//////////////////////////////////////////////////////////////////////
	// AskForNameCMState API
	//
	
	protected String createGrammar() {
		return SiteNameGrammar.getGSL(getParty(), null);
	}
}
