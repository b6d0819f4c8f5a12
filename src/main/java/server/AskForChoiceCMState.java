/*
 * Runs a speech dialog whose grammar lists a fixed set of strings and maps the recognized entry
 * back to its string. Prompt, cancel handling and the follow-up state are left to subclasses.
 * Results go through ConfirmDialogCMState's confirmation logic, and bConfirm can force
 * confirmation every time.
 */
package server;

/**
 * Ask to choose from a set of strings, using speech recognition. Can be 
 * overridden to deliver a spoken prompt while implementing 
 * handleCancel and getNextState.
 *
 */
public abstract class AskForChoiceCMState extends ConfirmDialogCMState {
	protected StringSet ssChoices;
	protected boolean bConfirm;

	public AskForChoiceCMState
			(String sState, CallMan cm, StringSet ssChoices, boolean bConfirm){
		super(sState, cm);
		this.ssChoices = ssChoices;
		this.bConfirm = bConfirm;
		// The dialog keeps a reference to this state and reads ssChoices and getPrompt from it
		// when it builds the grammar and the prompt.
		setThread(new ChoiceDialog(this, this));
	}

	// If bConfirm is set, always confirm regardless of confidence level
	protected boolean isConfidenceLow(DialogResultSet rs) {
		if (bConfirm) {
			return true;
		} else {
			return super.isConfidenceLow(rs);
		}
	}

	protected Prompt getConfirmPrompt(CallMan cm, String sChoice) {
		Debug.fail();		// unused
		return null;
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

	public abstract CMState getNextState(CallMan cm, String sChoice);

	//////////////////////////////////////////////////////////////////////
	// Dialog
	//

	private static class ChoiceDialog extends SpeechDialog {
		private final AskForChoiceCMState state;

		public ChoiceDialog(AskForChoiceCMState state, SpeechCMState cs) {
			super(cs);
			this.state = state;
		}

		public String createGrammar() {
			ChoiceGrammar g = new ChoiceGrammar();
			g.init(getParty());
			return g.getJIT();
		}

		public String getGrammarName() {
			return "choice";
		}

		private class ChoiceGrammar extends Grammar {
			public ChoiceGrammar() {
				super("choice");
				makeRuleSet();
			}

			private void makeRuleSet() {
				Grammar.Disj p = new Grammar.Disj();

				// Each choice becomes a terminal whose spoken form is the lowercased string in
				// parentheses and whose snChoice value is its index in quotes, so choices Yes and
				// No give (yes) with "0" and (no) with "1".
				for (int i = 0; i < state.ssChoices.size(); i++) {
					String sChoice = state.ssChoices.elementAt(i);
					p.add(new ITerminal
							(prepareChoice(sChoice),  // gsl tag
							 "snChoice",              // property
							 "\"" + i + "\""));       // GSL representation
				}
				rs.add(new Rule("Main:public", p));
			}
	
			private String prepareChoice(String sChoice) {
				return "(" +
						Text.toLowerCase(sChoice) +
						")";
			}
		}

		public Prompt createInitialPrompt() {
			return state.getPrompt();
		}

		public DialogResult processResult(int iResult) {
			// snChoice holds the index string set by the grammar, not the choice text.
			String sChoice = getStringValue(iResult, "snChoice");
			return new ChoiceResult(this, iResult, sChoice);
		}

		private class ChoiceResult extends ConfirmResult {
			private String sChoice;

			public ChoiceResult(SpeechDialog d, 
								int iResult, 
								String sChoiceIndex) {
				super(d, iResult);
				// The stringset remembers the choices - return
				// the appropriate response from the stringset
				try {
					// Turns the index back into the string, so "1" from the Yes/No example yields
					// No; a value that fails to parse hits Debug.fail and leaves sChoice null.
					sChoice = state.ssChoices.elementAt
								(Integer.parseInt(sChoiceIndex));
				} catch (Exception e) {
					Debug.fail();
				}
			}

			public CMState getActionState(CallMan cm) {
				return state.getNextState(cm, sChoice);
			}

			public Prompt getConfirmPrompt(CallMan cm) {
				return state.getConfirmPrompt(cm, sChoice);
			}

			public String toString() {
				return "AskForChoice " + sChoice;
			}
		}
	}
}
