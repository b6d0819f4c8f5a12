package server;

/**
 * State to learn a location name.
 * Repeatedly asks the user to spell a location name until there is a
 * match or there are too many failures.
 */
class LearnLocationNameCMState extends LearnNameCMState
{
    public LearnLocationNameCMState(CallMan cm) {
        this(cm, new EscalatingPrompt("P.spell_the_location_name_to_learn",
                                      new CatPrompt("P.try_again", "P.spell_the_location_name_to_learn")));
    }

    private LearnLocationNameCMState(CallMan cm, Prompt prSpell) {
        super("SpellLocationName", cm, prSpell);
    }

    /**
     * The retry gets the existing prSpell instance, not a fresh EscalatingPrompt from the public
     * constructor.
     */
    public void handleConfirmFailed() {
        setState(new LearnLocationNameCMState(cm, prSpell));
    }

    protected String createGrammar() {
        return SpelledLocationNameGrammar.getGSL(getParty(), u, getSiteName());
    }
}
