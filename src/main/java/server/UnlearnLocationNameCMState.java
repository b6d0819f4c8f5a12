/*
 * Lets the user spell a location name to unlearn, reusing the shared unlearn flow with a
 * location-name spelling grammar.
 */
package server;

//---------------------------------------------------------------------------
//	UnlearnLocationNameCMState
//---------------------------------------------------------------------------
class UnlearnLocationNameCMState extends UnlearnNameCMState {
	public UnlearnLocationNameCMState(CallMan cm) {
		this(cm, new EscalatingPrompt("P.spell_the_location_name_to_unlearn",
						new CatPrompt("P.try_again", 
									  "P.spell_the_location_name_to_unlearn")
	  				)					
			);
	}
	private UnlearnLocationNameCMState(CallMan cm, Prompt prSpell) {
		super("SpellLocationName", cm, prSpell);
	}
	public void handleConfirmFailed() {
		// On a rejected read-back, restarts spelling with the same prompt object instead of
		// building a new one.
		setState(new UnlearnLocationNameCMState(cm, prSpell));
	}
	protected String createGrammar() {
		return SpelledLocationNameGrammar.getGSL(getParty(), u, getSiteName());
	}
}
