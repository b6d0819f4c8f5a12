package server;

/** 
 * State to learn a group name.
 * Repeatedly asks the user to spell a name residing in a group until
 * there is a match or there are too many failures.
 */
class LearnGroupNameCMState extends LearnNameCMState
{
    public LearnGroupNameCMState(CallMan cm) {
        this(cm, new EscalatingPrompt("P.spell_the_group_name_to_learn",
                                      new CatPrompt("P.try_again", "P.spell_the_group_name_to_learn")));
    }

    private LearnGroupNameCMState(CallMan cm, Prompt prSpell) {
        super("SpellGroupName", cm, prSpell);
    }

    /**
     * The retry reuses the same prSpell instance rather than building a new EscalatingPrompt, as
     * the public constructor would.
     */
    public void handleConfirmFailed() {
        setState(new LearnGroupNameCMState(cm, prSpell));
    }

    protected String createGrammar() {
        return SpelledGroupNameGrammar.getGSL(getParty(), u, getSiteName());
    }
}
