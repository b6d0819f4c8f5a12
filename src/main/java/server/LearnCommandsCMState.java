/*
 * Runs a short chain of call states that teaches either the basic or the additional command set,
 * chosen once in the constructor. start goes to Confirm, which on yes counts how many phrases of
 * the set already have enrollments. It then either records them all through Learn or first asks,
 * through ConfirmSkip, whether to skip the learned ones. Learn drives the per-phrase recording in
 * LearnPhrasesCMState, then plays a closing prompt and moves to getDoneState. Cancelling before
 * recording starts and cancelling during recording play different goodbye prompts.
 */
package server;

/**
 * Teaches the basic or the additional voice commands.
 * The user confirms first and may choose to skip commands already learned.
 */
public class LearnCommandsCMState extends CMState
{
    /**
     * Each phrase is paired by index with the prompt at the same index in saBasicPrompts, so both
     * arrays must keep equal length and order; each basic array has 20 entries.
     */
    private static final String[] saBasicPhrases =
    {
        "k-call",
        "k-play_messages",
        "k-play_old_messages",
        "k-page",
        "k-broadcast_to",
        "k-dial_extension",
        "k-log_out",
        "k-yes",
        "k-no",
        "k-one",
        "k-two",
        "k-three",
        "k-four",
        "k-five",
        "k-six",
        "k-seven",
        "k-eight",
        "k-nine",
        "k-zero",
        "k-oh",
    };

    /**
     * Paired by index with saMorePrompts; both have 15 entries.
     */
    private static final String[] saMorePhrases =
    {
        "k-add_me_to_group",
        "k-remove_me_from_group",
        "k-record_a_message_for",
        "k-forward_my_calls_to",
        "k-stop_forwarding",
        "k-locate",
        "k-delete",
        "k-repeat",
        "k-learn",
        "k-unlearn",
        "k-transfer",
        "k-conference",
        "k-urgent-call-to",
        "k-urgent-broadcast-to",
        "k-call-outside"
    };

    private static final String[] saBasicPrompts =
    {
        "P.call",
        "P.play_messages",
        "P.play_old_messages",
        "P.page",
        "P.broadcast_to_group",
        "P.dial_extension",
        "P.log_out",
        "P.yes",
        "P.no",
        "P.one",
        "P.two",
        "P.three",
        "P.four",
        "P.five",
        "P.six",
        "P.seven",
        "P.eight",
        "P.nine",
        "P.zero",
        "P.oh"
    };

    private static final String[] saMorePrompts =
    {
        "P.add_me_to_group",
        "P.remove_me_from_group",
        "P.record_a_message_for",
        "P.forward_my_calls_to",
        "P.stop_forwarding",
        "P.locate",
        "P.delete",
        "P.repeat",
        "P.learn",
        "P.unlearn",
        "P.transfer",
        "P.conference",
        "P.urgent_call_to",
        "P.urgent_broadcast_to",
        "P.call_outside_number",
    };

    /**
     * bMore selects the set, and saPhrases and saPrompts point at the chosen pair of arrays; the
     * nested states read them through outer.
     */
    private boolean bMore;
    private String[] saPhrases;
    private String[] saPrompts;

    public LearnCommandsCMState(CallMan cm, boolean bMore) {
        super("LearnCommands", cm);
        this.bMore = bMore;
        if (bMore) {
            saPhrases = saMorePhrases;
            saPrompts = saMorePrompts;
        }
        else {
            saPhrases = saBasicPhrases;
            saPrompts = saBasicPrompts;
        }
    }

    public void start() {
        setState(new Confirm(this, cm));
    }

    protected Prompt getConfirmPrompt() {
        return new AtomPrompt(bMore ? "P.confirm_learn_more_commands" :
                              "P.confirm_learn_commands");
    }

    public void handleCancelConfirm() {
        promptBye(bMore ? "P.cancelled_learn_more_commands" :
                  "P.cancelled_learn_commands");
    }

    /**
     * Used once recording has begun, when LearnPhrasesCMState has already added the phrases
     * recorded so far, hence the "remembering" prompts; handleCancelConfirm runs before anything
     * is recorded.
     */
    public void handleCancel() {
        promptBye(bMore ? "P.cancelled_learn_more_commands_remembering" :
                  "P.cancelled_learn_commands_remembering");
    }

    /**
     * Returns a new array with the 20 basic phrases followed by the 15 additional ones, 35 in all.
     */
    public static String[] getAllPhrases() {
        String[] saAllPhrases = new String[saBasicPhrases.length + saMorePhrases.length];
        System.arraycopy(saBasicPhrases, 0, saAllPhrases, 0, saBasicPhrases.length);
        System.arraycopy(saMorePhrases, 0, saAllPhrases, saBasicPhrases.length,
                         saMorePhrases.length);
        return saAllPhrases;
    }

    /**
     * Asks the user whether or not to teach commands.
     */
    private static class Confirm extends YesOrNoCMState
    {
        private final LearnCommandsCMState outer;

        public Confirm(LearnCommandsCMState state, CallMan cm) {
            super("ConfirmLearnCommands", cm);
            outer = state;
        }

        public Prompt getPrompt() {
            return outer.getConfirmPrompt();
        }

        public void handleYes() {
            int cLearned = getCountLearned();
            // Skipping is offered only for a partly learned set: with 20 basic phrases, 0 or 20
            // learned goes straight to recording every phrase, while 5 learned leads to
            // ConfirmSkip.
            if (cLearned == 0 || cLearned == outer.saPhrases.length)
                setState(new Learn(outer, cm, outer.saPhrases, outer.saPrompts, false));
            else
                setState(new ConfirmSkip(outer, cm));
        }

        private int getCountLearned() {
            int cLearned = 0;
            for (int i = 0; i < outer.saPhrases.length; i++) {
                // A phrase counts as learned when the enrollment manager returns at least one
                // enrollment for it under this user.
                if (getEnrollmentMan().getEnrollmentsForPersona(u, outer.saPhrases[i]).size() != 0)
                    cLearned++;
            }

            return cLearned;
        }

        /**
         * Declining is handled the same as cancelling.
         */
        public void handleNo() {
            handleCancel();
        }

        public void handleCancel() {
            outer.handleCancelConfirm();
        }
    }

    /**
     * When at least one phrase is enrolled, but not all, asks the user whether to record
     * only non-enrolled phrases.
     */
    private static class ConfirmSkip extends YesOrNoCMState
    {
        private final LearnCommandsCMState outer;

        public ConfirmSkip(LearnCommandsCMState state, CallMan cm) {
            super("ConfirmSkip", cm, "P.confirm_skip_learned");
            outer = state;
        }

        public void handleYes() {
            // Passing true makes LearnNext pass over phrases that already have an enrollment file.
            setState(new Learn(outer, cm, outer.saPhrases, outer.saPrompts, true));
        }

        public void handleNo() {
            setState(new Learn(outer, cm, outer.saPhrases, outer.saPrompts, false));
        }

        public void handleCancel() {
            outer.handleCancelConfirm();
        }
    }

    private static class Learn extends LearnPhrasesCMState
    {
        private final LearnCommandsCMState outer;

        public Learn(LearnCommandsCMState state, CallMan cm, String[] saPhrases,
                     String[] saPrompts, boolean bSkip) {
            super("LearnPhrases", cm, saPhrases, saPrompts, bSkip);
            outer = state;
        }

        public Prompt getInitialPrompt() {
            return new AtomPrompt("P.repeat_the_following_words");
        }

        public void handleCancel() {
            // The base handler runs first, so recorded phrases are added before the cancel prompt
            // plays.
            super.handleCancel();
            outer.handleCancel();
        }

        public void handleDone() {
            super.handleDone();
            String sPrompt;
            if (outer.bMore) {
                // getCountSkipped counts only phrases the user skipped by touch during recording,
                // not those passed over because skipping was chosen in ConfirmSkip.
                sPrompt = getCountSkipped() > 0 ?
                    "P.commands_learned_remembering_more" :
                    "P.commands_learned_more";
            }
            else {
                sPrompt = getCountSkipped() > 0 ?
                    "P.commands_learned_remembering" :
                    "P.commands_learned";
            }
            prompt(sPrompt, outer.getDoneState());
        }
    }

    /**
     * Subclasses can override this to continue elsewhere after the closing prompt; here the call
     * ends in the goodbye state.
     */
    protected CMState getDoneState() {
        return new GoodbyeCMState(cm);
    }
}
