/*
 * Runs a single-name speech dialog whose grammar each subclass supplies. A recognized name goes to
 * getNextState. When the result names a site to connect to, the state announces that site,
 * switches the party's connected site and continues with getNextStateAfterConnect. Plain and
 * confirmed results go through the same snConnect check. Confirmed results use
 * getNextStateAfterConfirm, which defaults to getNextState.
 */
package server;

/**
 * Typically used to prompt for an arbitrary person, room, or group
 * name. Grammar may allow for connections.
 *
 */
public abstract class AskForNameCMState extends NameDialogCMState {
	protected Prompt pr;

	public AskForNameCMState(String sState, CallMan cm, Prompt pr) {
		super(sState, cm);
		this.pr = pr;
		setThread(new AskForNameDialog(this, this));
	}

	//////////////////////////////////////////////////////////////////////
	// API
	//

	public Prompt getPrompt() {
		return pr;
	}

	public abstract CMState getNextState(String sName);

	/**
	 * Confirmed and unconfirmed names lead to the same state unless a subclass overrides this.
	 */
	public CMState getNextStateAfterConfirm(String sName) {
		return getNextState(sName);
	}

	/**
	 * Reached only after a connect result; this default calls Debug.fail and returns null.
	 */
	public CMState getNextStateAfterConnect(CallMan cm) {
		Debug.fail();
		return null;
	}

	//////////////////////////////////////////////////////////////////////
	// State
	//

	protected StringSet getSiteNames() {
		// The site list handed to the group and location grammars, built from the party's
		// currently connected site name and SiteMan.getGlobal().
		return new StringSet(getParty().getConnectedSiteName(), 
							 SiteMan.getGlobal());
	}

	protected abstract String createGrammar();

	//////////////////////////////////////////////////////////////////////
	// NameDialog
	//

	private static class AskForNameDialog extends SpeechDialog {
		private final AskForNameCMState state;

		public AskForNameDialog(AskForNameCMState state, AskForNameCMState cs) {
			super(cs, false);
			this.state = state;
		}

		public String createGrammar() {
			return state.createGrammar();
		}

		public String getGrammarName() {
			return "singlename";
		}

		public Prompt createInitialPrompt() {
			return state.getPrompt();
		}

		public DialogResult processResult(int iResult) {
			return new AskForNameResult(this, this, iResult);
		}

		private static class AskForNameResult extends SingleNameResult {
			private String sConnectSite;
			private final AskForNameDialog dialog;

			public AskForNameResult(AskForNameDialog dialog,
                                    AskForNameDialog d, int iResult) {
				super(d, iResult);
				this.dialog = dialog;
				// An empty snConnect value means a name was recognized with no connect request;
				// any other value is the site to connect to.
				sConnectSite = getStringValue("snConnect");
			}

			public Prompt getConfirmPrompt(CallMan cm) {
				if (!sConnectSite.equals("")) {
					// User wants to connect - get site recognized to
					// confirm result
					dialog.s.getSiteMan().getSite(sConnectSite);
					return new FatPrompt("P.itys_to_connect_to,1",
									 dialog.s.getSiteMan()
										.getSite(sConnectSite)
										.getNamePrompt());
				} else {
					// User just recognized a location - do default confirmation
					return super.getConfirmPrompt(cm);
				}
			}

			/**
			 * Without a connect request the recognized sName goes straight to the subclass; with
			 * one, the announcement state runs first.
			 */
			public CMState getActionState(CallMan cm) {
				if (sConnectSite.equals("")) {
					// Recognized location - no connection
					return dialog.state.getNextState(sName);
				} else {
					// Connect to named site
					return new AnnounceConnecting
					                (dialog.state, cm, sConnectSite);
				}
			}

			public CMState getActionStateAfterConfirm(CallMan cm) {
				if (sConnectSite.equals("")) {
					// Recognized location - no connection
					return dialog.state.getNextStateAfterConfirm(sName);
				} else {
					// Connect to named site
					return new AnnounceConnecting
                                    (dialog.state, cm, sConnectSite);
				}
			}

			public String toString() {
				return "AskForName," + super.toString();
			}
		}
	}

	private static class AnnounceConnecting extends PromptCMState {
		private String sConnectSite;
		private Site sit;
		private final AskForNameCMState state;

		public AnnounceConnecting
				(AskForNameCMState state, CallMan cm, String sConnectSite) {
			super("AnnounceConnecting", cm);
			this.state = state;
			this.sConnectSite = sConnectSite;
			// The site is looked up once here, and its name prompt is what this state plays.
			this.sit = getServer().getSiteMan().getSite(sConnectSite);
		}

		public Prompt getPrompt() {
			return sit.getNamePrompt();
		}

		public CMState getNextState() {
			return new Connect(state, cm, sConnectSite);
		}

		public void handleCancel() {
			promptBye("P.cancelled_connect_to");
		}
	}

	private static class Connect extends CMState {
		private String sConnectSite;
		private final AskForNameCMState state;

		public Connect
				(AskForNameCMState state, CallMan cm, String sConnectSite) {
			super("Connect", cm);
			this.state = state;
			this.sConnectSite = sConnectSite;
		}

		public void start() {
			// The connected site is set before the next state is requested, so that state, and any
			// later getSiteNames call, sees the new site.
			getParty().setConnectedSiteName(sConnectSite);
			cm.setState(state.getNextStateAfterConnect(cm));
		}
	}
}
