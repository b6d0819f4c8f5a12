/*
 * Lets the user spell an address book name to unlearn, reusing the shared unlearn flow with an
 * address-book spelling grammar.
 */
package server;

//---------------------------------------------------------------------------
//	UnlearnAddressNameCMState
//---------------------------------------------------------------------------
class UnlearnAddressNameCMState extends UnlearnNameCMState {
	public UnlearnAddressNameCMState(CallMan cm) {
		this(cm, new EscalatingPrompt("P.spell_the_address_book_name_to_unlearn",
						new CatPrompt("P.try_again", 
									  "P.spell_the_address_book_name_to_unlearn")
	  				)					
			);
	}
	private UnlearnAddressNameCMState(CallMan cm, Prompt prSpell) {
		super("SpellAddressName", cm, prSpell);
	}
	public void handleConfirmFailed() {
		// On a rejected read-back, restarts spelling with the same prompt object instead of
		// building a new one.
		setState(new UnlearnAddressNameCMState(cm, prSpell));
	}
	protected String createGrammar() {
		return SpelledAddressNameGrammar.getGSL(getParty(), u, getSiteName());
	}
}
