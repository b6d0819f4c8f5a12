package server;

/**
 * State to learn an address book name.
 * Repeatedly asks the user to spell a name residing in an address book until
 * there is a match or there are too many failures.
 */
class LearnAddressNameCMState extends LearnNameCMState
{
    public LearnAddressNameCMState(CallMan cm) {
        // The try-again version is the escalation of the first spelling prompt.
        this(cm, new EscalatingPrompt("P.spell_the_address_book_name_to_learn",
                                      new CatPrompt("P.try_again", "P.spell_the_address_book_name_to_learn")));
    }

    private LearnAddressNameCMState(CallMan cm, Prompt prSpell) {
        super("SpellAddressName", cm, prSpell);
    }

    /**
     * Passing prSpell instead of calling the public constructor keeps the same EscalatingPrompt
     * instance for the retry after a rejected name.
     */
    public void handleConfirmFailed() {
        setState(new LearnAddressNameCMState(cm, prSpell));
    }

    protected String createGrammar() {
        return SpelledAddressNameGrammar.getGSL(getParty(), u, getSiteName());
    }
}
