package server;

/**
 *	Ask user for a sequence of digits. Can be overridden to deliver a spoken 
 * prompt, using the digits specified.
 * <br><br>CMState which instruments a Dialog. Subclasses should
 * implement handleCancel() in addition to other CMState abstracts.
 *
 */
public abstract class AskForDigitsCMState extends ConfirmDialogCMState {
	/**
	 * Passed to DigitsGrammar to set how many digits are recognized.
	 */
	protected int cDigits;		// number of digits to ask for
	protected boolean bConfirm;	// always confirm recognition result

	public AskForDigitsCMState(String sName, CallMan cm, int cDigits,
                                                         boolean bConfirm) {
		super(sName, cm);
		this.cDigits = cDigits;
		this.bConfirm = bConfirm;
		setThread(new AskForDigitsDialog(this, this));
	}

	// If bConfirm is set, always confirm regardless of confidence level
	protected boolean isConfidenceLow(DialogResultSet rs) {
		// Returning true sends every result through confirmation.
		if (bConfirm) {
			return true;
		} else {
			return super.isConfidenceLow(rs);
		}
	}

	protected Prompt getConfirmPrompt(CallMan cm, String sDigits) {
		// Confirmation reads the recognized digits back to the caller.
		return new DigitsPrompt(sDigits);
	}

	// Not expected to be reached
	protected void handleConfirmFailed() {
		Debug.fail();
	}

	//////////////////////////////////////////////////////////////////////
	// API
	//

	public abstract void handleCancel();

	public abstract Prompt getPrompt();

	public abstract CMState getNextState(CallMan cm, String sDigits);

	//////////////////////////////////////////////////////////////////////
	// Dialog
	//

	private static class AskForDigitsDialog extends SpeechDialog {
		private final AskForDigitsCMState state;

		public AskForDigitsDialog(AskForDigitsCMState state, 
								  SpeechCMState cs) {
			super(cs);
			this.state  = state;
		}

		public String createGrammar() {
			return DigitsGrammar.getGSL(getParty(), u, state.cDigits);
		}

		public String getGrammarName() {
			return "digits";
		}

		public Prompt createInitialPrompt() {
			return state.getPrompt();
		}

		public DialogResult processResult(int iResult) {
			// "snDigits" must match the property name that the digits grammar fills.
			String sDigits = getStringValue(iResult, "snDigits");
			return new AskForDigitsResult
						(this, iResult, sDigits);
		}

		private class AskForDigitsResult extends ConfirmResult {
			private String sDigits;

			public AskForDigitsResult(AskForDigitsDialog d, 
							          int iResult,
									  String sDigits) {
				super(d, iResult);
				// The digits are kept as recognized text and handed unchanged to getNextState.
				this.sDigits = sDigits;
			}

			public CMState getActionState(CallMan cm) {
				return state.getNextState(cm, sDigits);
			}

			public Prompt getConfirmPrompt(CallMan cm) {
				return state.getConfirmPrompt(cm, sDigits);
			}

			public String toString() {
				return "AskForDigits " + sDigits;
			}
		}
	}
}
