package server;

/**
 * Ask for a password using DTMF.
 */
public abstract class AskForPasswordCMState extends CMState {
	/**
	 * Counts failed attempts across repeated CollectDTMF/CheckPassword rounds.
	 */
	private int cTries;
	private static final int cMaxDTMF = 50;
	private static final int cMaxTries = 3;

	//////////////////////////////////////////////////////////////////////
	// Initialization
	//

	public AskForPasswordCMState(String sState, CallMan cm) {
		super(sState, cm);
	}

	//////////////////////////////////////////////////////////////////////
	// API
	//

	public void start() {
		prompt("P.enter_password", new CollectDTMF(this, cm));
	}

	//////////////////////////////////////////////////////////////////////
	// Abstracts
	//

	protected String getPassword() {
		// Overrides must return the stored fingerprint, not the plain digits, because
		// CheckPassword compares fingerprints.
		return u.getPassword();
	}

	abstract void handleAccepted();

	abstract void handleRejected();

	//////////////////////////////////////////////////////////////////////
	// State
	//

	// Collect DTMF until no digit arrives for cTimeoutMillis, or
	// terminate if '#' is entered.

	private static class CollectDTMF extends CMState {
		private String sDTMF;
		private DTMFTimer evTimer;
		/**
		 * Six seconds without a digit ends entry.
		 */
		private static final long cTimeoutMillis = 6000;
		private final AskForPasswordCMState state;

		public CollectDTMF(AskForPasswordCMState state, CallMan cm) {
			super("CollectDTMF", cm);
			this.state = state;
			sDTMF = "";
		}

		public void start() {
			startTimer();
		}

		public void handleDTMF(char chDTMF) {
			if (chDTMF == '#') {
				// Got tone terminator - stop listening
				setState(new CheckPassword(state, cm, sDTMF));
			} else {
				// Got a regular digit. Start timeout
				// and continue with this state.
				startTimer();
				// '#' ends entry and is never appended to the digits.
				sDTMF = sDTMF + chDTMF;
			}
		}

		public void handleHangUp() {
			// A hang-up during entry goes inactive without checking the password.
			setState(new InactiveCMState(cm));					 			
		}

		private void startTimer() {
			// Each digit replaces evTimer. Older timers still fire, but the identity check below
			// ignores them.
			evTimer = new DTMFTimer();
			getServer().post(cTimeoutMillis, evTimer);
		}

		private class DTMFTimer extends Q.Event {
			public void log() {
				// disable
			}

			public void dispatch() {
				// Stop collecting digits and go to next state
				// with whatever we have.
				if (!isDead() && this == evTimer) {
					setState(new CheckPassword(state, cm, sDTMF));
				}
			}

			public String toString() {
				return "DTMFTimer";
			}
		}			
	}

	private static class CheckPassword extends CMState {
		private String sDTMF;
		private final AskForPasswordCMState state;

		public CheckPassword(AskForPasswordCMState state, CallMan cm, String sDTMF) {
			super("CheckPassword", cm);
			this.state = state;
			this.sDTMF = sDTMF;
		}

		public void start() {
			if (matches(sDTMF, state.getPassword())) {
				state.handleAccepted();
			} else if (state.cTries++ == cMaxTries) {
				state.handleRejected();
			} else {				
				// Didn't match. Prompt for the password until
				// exceeded max # tries.
				prompt(new CatPrompt(
								"P.did_not_recognize_password",
								"P.enter_password"),
					   new CollectDTMF(state, cm));
			}
		}

		private boolean matches(String sDTMF, String sPassword) {
			// The stored sPassword is a fingerprint; compare it
			// with the fingerprint of the DTMF string entered
			return sPassword.equals(PKCrypto.makeFingerPrint(sDTMF));
		}
	}
}
