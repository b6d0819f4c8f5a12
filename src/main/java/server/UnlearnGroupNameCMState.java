/*
 * Lets the user spell a group name to unlearn, reusing the shared unlearn flow with a group-name
 * spelling grammar.
 */
package server;

//---------------------------------------------------------------------------
//	UnlearnGroupNameCMState
//---------------------------------------------------------------------------
class UnlearnGroupNameCMState extends UnlearnNameCMState {
	public UnlearnGroupNameCMState(CallMan cm) {
		this(cm, new EscalatingPrompt("P.spell_the_group_name_to_unlearn",
						new CatPrompt("P.try_again", 
									  "P.spell_the_group_name_to_unlearn")
	  				)					
			);
	}
	private UnlearnGroupNameCMState(CallMan cm, Prompt prSpell) {
		super("SpellGroupName", cm, prSpell);
	}
	public void handleConfirmFailed() {
		// On a rejected read-back, restarts spelling with the same prompt object.
		setState(new UnlearnGroupNameCMState(cm, prSpell));
	}
	protected String createGrammar() {
		return SpelledGroupNameGrammar.getGSL(getParty(), u, getSiteName());
	}
}
