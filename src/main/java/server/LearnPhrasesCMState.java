/*
 * Records a list of phrases one at a time, keeping the index of the current phrase in iNext, which
 * the nested states share and advance. start plays the subclass's initial prompt in AnnounceLearn;
 * LearnNext then finds the next phrase to record and hands it to an Enroll state, which advances
 * iNext and returns to LearnNext. Committed enrollments are collected in es and handed to the
 * enrollment manager only by handleDone. handleDone also runs on cancel and on an urgent call, so
 * work already done is kept.
 */
package server;

/**
 * Teaches a list of words or phrases.
 */
public abstract class LearnPhrasesCMState extends CMState
{
    protected String[] saPhrases;
    protected String[] saPrompts;
    protected int iNext;
    protected EnrollmentSet es;
    protected EnrollmentMan em;
    protected boolean bSkip;
    /**
     * Incremented only when the user skips a phrase by touch, not when bSkip passes over a learned
     * one.
     */
    protected int cSkipped;
    
    public LearnPhrasesCMState(String sState, CallMan cm, String[] saPhrases,
                               String[] saPrompts, boolean bSkip)
    {
        super(sState, cm);
        this.saPhrases = saPhrases;
        this.saPrompts = saPrompts;
        es = new EnrollmentSet();
        em = getEnrollmentMan();
        this.bSkip = bSkip;
    }

    public void start() {
        setState(new AnnounceLearn(this, cm));
    }

    public abstract Prompt getInitialPrompt();

    public void handleCancel() {
        handleDone();
    }

    public void handleUrgent(Call c) {
        // Enrollments are added before the base urgent handling takes over the call.
        handleDone();
        super.handleUrgent(c);
    }

    public int getCountSkipped() {
        return cSkipped;
    }

    public void handleDone() {
        for (int i = 0; i < es.size(); i++) {
            em.addEnrollment(es.elementAt(i), true);
        }
    }

    /**
     * First state to prompt user to repeat phrase.
     */
    private static class AnnounceLearn extends PromptCMState
    {
        private final LearnPhrasesCMState outer;

        public AnnounceLearn(LearnPhrasesCMState state, CallMan cm) {
            super("AnnounceLearn", cm);
            outer = state;
        }

        public Prompt getPrompt() {
            return outer.getInitialPrompt();
        }

        public CMState getNextState() {
            return new LearnNext(outer, cm);
        }

        public void handleCancel() {
            outer.handleCancel();
        }
    }

    /**
     * Second state to start enrolling phrases and to move on
     * when a phrase is already enrolled and skipping is requested.
     */
    private static class LearnNext extends CMState
    {
        private final LearnPhrasesCMState outer;

        public LearnNext(LearnPhrasesCMState state, CallMan cm) {
            super("LearnNext", cm);
            outer = state;
        }

        public void start()
        {
            // With bSkip set, phrases that already have an enrollment file are passed over; for
            // phrases A, B, C with A and B on file, iNext moves from 0 to 2 and C is recorded.
            while (outer.iNext < outer.saPhrases.length) {
                String sKey = outer.em.makeEnrollmentKey(u, outer.saPhrases[outer.iNext]);
                if (outer.em.isEnrollmentFile(sKey) && outer.bSkip)
                    outer.iNext++;
                else {
                    setState(new Enroll(outer, cm, sKey));
                    break;
                }
            }
            // iNext reaches the end only when no Enroll state was started, so the list finishes
            // only after the last phrase is recorded or passed over.
            if (outer.iNext == outer.saPhrases.length)
                outer.handleDone();
        }
    }

    /**
     * The state used to create a phrase enrollment; it is invoked for each phrase.
     * If enrollment for a phrase fails, a new state is created for the next phrase.
     */
    private static class Enroll extends EnrollmentCMState
    {
        private String sKey;
        private final LearnPhrasesCMState outer;

        public Enroll(LearnPhrasesCMState state, CallMan cm, String sKey) {
            super("Enroll", cm);
            outer = state;
            this.sKey = sKey;
        }

        public Prompt createInitialPrompt() {
            return new CatPrompt(outer.saPrompts[outer.iNext], "P.short_beep");
        }

        public void handleReadyToCommit() {
            Enrollment e = outer.em.commitEnrollment(getSpeechPort(), u, outer.saPhrases[outer.iNext]);
            // A failed commit yields null; the phrase is then left out of es, but the walk still
            // moves on.
            if (e != null)
                outer.es.addMulti(e);
            outer.iNext++;
            setState(new LearnNext(outer, cm));
        }

        public void handleTooManyRetries() {
            Log.log("Unexpected TooManyRetries in enrolling " + outer.saPhrases[outer.iNext]);
            outer.iNext++;
            setState(new LearnNext(outer, cm));
        }

        public void handleTouchCall() {
            // The user skips the current phrase; keep the previous enrollment.
            outer.iNext++;
            outer.cSkipped++;
            outer.em.restoreEnrollment(sKey);
            setState(new LearnNext(outer, cm));
        }

        public void handleCancel() {
            // restoreEnrollment is called for the current key before the outer cancel adds the
            // phrases collected so far.
            outer.em.restoreEnrollment(sKey);
            outer.handleCancel();
        }

        public void handleUrgent(Call c) {
            outer.handleUrgent(c);
        }

        public String getKey() {
            return sKey;
        }

        public boolean isOverwriteKey() {
            return true;
        }
    }
}
