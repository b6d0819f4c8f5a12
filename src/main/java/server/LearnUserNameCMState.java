package server;

/**
 * State to learn a user name.
 * Repeatedly asks the user to spell a name residing in a user list until
 * there is a match or there are too many failures.
 */
class LearnUserNameCMState extends LearnNameCMState
{
    public LearnUserNameCMState(CallMan cm) {
        this(cm, new EscalatingPrompt("P.spell_the_user_name_to_learn",
                                      new CatPrompt("P.try_again", "P.spell_the_user_name_to_learn")));
    }

    private LearnUserNameCMState(CallMan cm, Prompt prSpell) {
        super("SpellUserName", cm, prSpell);
    }

    public void handleConfirmFailed() {
        setState(new LearnUserNameCMState(cm, prSpell));
    }

    protected String createGrammar() {
        return SpelledUserNameGrammar.getGSL(getParty(), u, getSiteName());
    }
}
