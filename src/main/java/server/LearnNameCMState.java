package server;

/** 
 * State to learn a name (group, address book entry, user, or location).
 * Repeatedly asks the user to spell a name residing in a list until there is a match or 
 * there are too many failures. The user has to confirm the selection.
 */
public abstract class LearnNameCMState extends AskForSpellingCMState
{
    protected String sName;
    /**
     * Kept so subclasses can hand the same spelling prompt to the state they create after a
     * rejected confirmation.
     */
    protected Prompt prSpell;
    protected EnrollmentMan em;

    public LearnNameCMState(String sState, CallMan cm, Prompt prSpell) {
        super(sState, cm, prSpell);
        this.prSpell = prSpell;
        em = getEnrollmentMan();
    }

    /**
     * Records the spelled name and asks the user to confirm it before enrolling.
     */
    public CMState getNextState(String sName) {
        this.sName = sName;
        return new Confirm(this, cm);
    }

    /**
     * Records the name and goes straight to enrollment, without the confirmation question.
     */
    public CMState getNextStateAfterConfirm(String sName) {
        this.sName = sName;
        return new Enroll(this, cm);
    }

    public void handleCancel() {
        // "cancelled; did not remember that name"
        promptBye("P.cancelled_learn_name");
    }

    public abstract void handleConfirmFailed();

    /**
     * State to confirm the name being learned.
     */
    private static class Confirm extends YesOrNoCMState
    {
        private final LearnNameCMState outer;

        public Confirm(LearnNameCMState state, CallMan cm) {
            super("ConfirmName", cm);
            outer = state;
        }

        /**
         * sName must already be set by getNextState, because the prompt looks up the entity by
         * that name.
         */
        public Prompt getPrompt() {
            return new CatPrompt(
                // "you spelled <name>"
                new FatPrompt("P.you_spelled,1",
                              Entity.getEntity(getServer(), outer.sName).getNamePrompt(getParty())),
                "P.is_this_correct");
        }

        public void handleNo() {
            outer.handleConfirmFailed();
        }

        public void handleYes() {
            setState(new Enroll(outer, cm));
        }

        public void handleCancel() {
            outer.handleCancel();
        }
    }

    /**
     * State to create a learned name.
     */
    private static class Enroll extends EnrollmentCMState
    {
        private final LearnNameCMState outer;

        public Enroll(LearnNameCMState state, CallMan cm) {
            super("Enroll", cm);
            outer = state;
        }

        /**
         * The first attempt explains what to do, and each later attempt plays only the beep.
         */
        public Prompt createInitialPrompt() {
            EscalatingPrompt p = new EscalatingPrompt();
            p.add(new CatPrompt("P.say_the_name_each_time",
                                "P.beep"));
            p.add("P.beep");
            return p;
        }

        public void handleReadyToCommit() {
            // A null enrollment means the commit failed, and nothing is added in that case.
            Enrollment e = outer.em.commitEnrollment(getSpeechPort(), u, outer.sName);
            if (e == null)
                // "we're sorry, there was a problem learning that name"
                promptBye("P.learn_name_failed");
            else {
                outer.em.addEnrollment(e, false);
                // "name learned"
                promptBye("P.name_learned");
            }
        }

        public void handleTooManyRetries() {
            promptBye("P.enrollment_clash");
        }

        public void handleCancel() {
            // Restores the previous enrollment for this key before leaving, so a cancelled
            // recording does not take its place.
            outer.em.restoreEnrollment(getKey());
            outer.handleCancel();
        }

        public String getKey() {
            return outer.em.makeEnrollmentKey(u, outer.sName);
        }

        /**
         * Returns false here, whereas phrase learning returns true.
         */
        public boolean isOverwriteKey() {
            return false;
        }
    }
}
