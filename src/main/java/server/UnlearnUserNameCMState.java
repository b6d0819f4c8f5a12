/*
 * Lets the user spell a user name to unlearn, reusing the shared unlearn flow with a user-name
 * spelling grammar.
 */
package server;

//---------------------------------------------------------------------------
//	UnlearnUserNameCMState
//---------------------------------------------------------------------------
class UnlearnUserNameCMState extends UnlearnNameCMState {
	public UnlearnUserNameCMState(CallMan cm) {
		this(cm, new EscalatingPrompt("P.spell_the_user_name_to_unlearn",
						new CatPrompt("P.try_again", 
									  "P.spell_the_user_name_to_unlearn")
	  				)					
			);
	}
	private UnlearnUserNameCMState(CallMan cm, Prompt prSpell) {
		super("SpellUserName", cm, prSpell);
	}
	public void handleConfirmFailed() {
		// On a rejected read-back, restarts spelling with the same prompt object.
		setState(new UnlearnUserNameCMState(cm, prSpell));
	}
	protected String createGrammar() {
		return SpelledUserNameGrammar.getGSL(getParty(), u, getSiteName());
	}
}
