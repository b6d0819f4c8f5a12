/*
 * Runs a voice-verification step in which the caller is asked to speak a random digit sequence.
 * The nested dialog supplies the grammar, prompts and security level. It wraps each recognizer
 * outcome in a result that compares the spoken digits with the last sequence prompted. That result
 * stores acceptance in the outer state's bAccepted and hands control to an action state, which
 * calls the subclass's handleAccepted or this class's handleRejected. sDigits and bAccepted are
 * the state that the outer class and its nested classes share.
 */
package server;

abstract class VerifyDigitsCMState extends DialogCMState {
    public static final int cDigits = 4;

    protected boolean bAccepted;
    protected String sDigits;
    protected String sName;
    protected String sSVKey;
    /**
     * Looked up by name at construction; when it is null, the result's isVerificationEnabled
     * reports false.
     */
    protected User uVerify;

    public VerifyDigitsCMState(String sState, CallMan cm, String sName) {
        super(sState, cm);

        this.sName = sName;
        // The voice-print key is the same name the user is looked up by.
        this.sSVKey = sName;
        uVerify = (User)getEntity(sName);

        setThread(new VerifyDigitsDialog(this, this));
    }

    // Picks a new random digit sequence and prompts for it.
    private Prompt getDigitsPrompt() {
        // Each call replaces sDigits, so the spoken answer is always checked against the most
        // recently prompted sequence, including after a re-prompt.
        sDigits = SVDigits.getRandomDigitsSequence(sName);
        return new DigitsPrompt(sDigits);
    }

    private static String explode(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (i != 0) sb.append(' ');
            sb.append(s.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Both re-prompts draw a fresh sequence instead of repeating the old one, which changes the
     * digits the next answer must match.
     */
    public Prompt getInvalidUtterancePrompt() {
        return getDigitsPrompt();
    }

    public Prompt getMoreDataNeededPrompt() {
        return getDigitsPrompt();
    }

    public abstract void handleAccepted();

    public void handleRejected() {
        promptBye("P.voice_print_rejected");
    }

    private static class VerifyDigitsDialog extends SVDialog {
        private final VerifyDigitsCMState state;

        public VerifyDigitsDialog(VerifyDigitsCMState state, VerifyDigitsCMState cs) {
            super(cs);
            this.state = state;
        }

        public String createGrammar() {
            return FileRefGrammar.getGSL(getParty(), "digits.ngo", "FourDigits");
        }

        public String getGrammarName() {
            return "digits";
        }

        public Prompt createInitialPrompt() {
            return state.getDigitsPrompt();
        }

        public Prompt getInvalidUtterancePrompt() {
            return state.getInvalidUtterancePrompt();
        }

        public Prompt getMoreDataNeededPrompt() {
            return state.getMoreDataNeededPrompt();
        }

        public String getSecurityLevel() {
            return "MEDIUM";
        }

        public DialogResult processResult(int iResult) {
            return new VerifyDigitsResult(this, iResult);
        }

        private class VerifyDigitsResult extends DialogResult {
            public VerifyDigitsResult(VerifyDigitsDialog d, int iResult) {
                super(d, iResult);
            }

            public CMState getActionState(CallMan cm) {
                return new Action(state, cm);
            }

            public boolean isVerificationEnabled() {
                // False for a null user; otherwise true if verification on login or on message
                // play is turned on for that user.
                return state.uVerify != null && (state.uVerify.isVerifyOnLogin() || state.uVerify.isVerifyOnMessagePlay());
            }

            public boolean isValid() {
                // Exact string comparison of the recognized snDigits slot with the digits last
                // prompted, so a prompted "1234" answered as "1243" is not valid.
                return state.sDigits.equals(getStringValue("snDigits"));
            }

            public String getSVKey() {
                return state.sSVKey;
            }

            public void setAccepted(boolean bAccepted) {
                // Written into the outer state because the Action built later reads it from there,
                // not from this result.
                state.bAccepted = bAccepted;
            }

            public String toString() {
                return new StringBuffer().append("Verify digits ").append(state.sDigits).toString();
            }
        }
    }

    private static class Action extends CMState {
        private final VerifyDigitsCMState state;

        public Action(VerifyDigitsCMState state, CallMan cm) {
            super("VerifyDigitsAction", cm);
            this.state = state;
        }

        public void start() {
            // bAccepted starts false, so unless setAccepted(true) ran before this start, the
            // rejected path runs.
            if (state.bAccepted) state.handleAccepted();
            else state.handleRejected();
        }
    }
}
