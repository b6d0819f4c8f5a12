/*
 * Runs a phone-number speech dialog built from PhoneNumberGrammar with the named rule and pager
 * flag. The recognized PhoneNumber goes to getNextState, or to getNextStateAfterConfirm when the
 * result went through confirmation, which by default leads to the same place.
 */
package server;

/**
 * Ask user to specify a phone number (see PhoneNumberGrammar). Can be 
 * overridden to deliver a spoken prompt.
 * <br><br>Must be overridden to implement an appropriate next state. Subclasses 
 * should also override handleCancel() to prompt user about being cancelled.
 *
 */
abstract class AskForPhoneNumberCMState extends ConfirmDialogCMState {
	private String sRule;    // grammar rule name
	protected Prompt p;       // optional prompt

	public AskForPhoneNumberCMState
			(String sState, CallMan cm, String sRule, Prompt p) {
		super(sState, cm);
		this.sRule = sRule;
		this.p = p;
		setThread(new AskForPhoneNumberDialog(this, this));
	}

	/**
	 * The prompt name is wrapped in an AtomPrompt.
	 */
	public AskForPhoneNumberCMState
			(String sState, CallMan cm, String sRule, String sPrompt) {
		this(sState, cm, sRule, new AtomPrompt(sPrompt));
	}

	public AskForPhoneNumberCMState(String sState, CallMan cm, String sRule) {
		// The cast picks the Prompt overload; getPrompt returns null for states built this way.
		this(sState, cm, sRule, (Prompt)null);
	}

	public Prompt getPrompt() {
		return p;
	}

	//////////////////////////////////////////////////////////////////////
	// API
	//

	public abstract CMState getNextState(PhoneNumber pn);

	/**
	 * Confirmed and unconfirmed numbers lead to the same state unless a subclass overrides this.
	 */
	public CMState getNextStateAfterConfirm(PhoneNumber pn) {
		return getNextState(pn);
	}

	/**
	 * Passed to PhoneNumberGrammar.getGSL as its last argument; a subclass overrides it to pass
	 * true.
	 */
	protected boolean isPagerNumber() {
		return false;
	}

	//////////////////////////////////////////////////////////////////////
	// Grammar
	// 

	private static class AskForPhoneNumberDialog extends SpeechDialog {
		private final AskForPhoneNumberCMState state;

		public AskForPhoneNumberDialog(AskForPhoneNumberCMState state, 
									   AskForPhoneNumberCMState cs) {
			super(cs, false);
			this.state = state;
		}

		public String createGrammar() {
			// The state's rule name and pager flag are read here each time the grammar is built.
			return PhoneNumberGrammar.getGSL
											(getParty(),
											 u,
											 state.sRule,
											 state.isPagerNumber());
		}

		public String getGrammarName() {
			return "phonenumber";
		}

		public Prompt createInitialPrompt() {
			return state.getPrompt();
		}

		public DialogResult processResult(int iResult) {
			return new AskForPhoneNumberResult(this, this, iResult);
		}

		private static class AskForPhoneNumberResult extends PhoneNumberResult {
			private final AskForPhoneNumberDialog dialog;

			public AskForPhoneNumberResult
					(AskForPhoneNumberDialog dialog,
                     AskForPhoneNumberDialog d, int iRuleId) {
				super(d, iRuleId);
				this.dialog = dialog;
			}

			public CMState getActionState(CallMan cm) {
				return dialog.state.getNextState(getPhoneNumber());
			}

			public CMState getActionStateAfterConfirm(CallMan cm) {
				return dialog.state.getNextStateAfterConfirm(getPhoneNumber());
			}

			public String toString() {
				return "AskForPhoneNumber " + getPhoneNumber();
			}
		}
	}
}
