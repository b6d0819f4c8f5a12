/*
 * Base call-manager state for one enrollment step. It attaches a dialog thread that asks this
 * state for its prompt and key, creates the dynamic grammar for the key before starting, and
 * passes the dialog's final Enroller code to one of the subclass handlers.
 */
package server;

abstract class EnrollmentCMState extends SpeechCMState
{
	Prompt pInit;
	
	public EnrollmentCMState(String sState, CallMan cm) {
		super(sState, cm);
		setThread(new Dialog(this, this));
	}

	public void start() {
		// The grammar is created before super.start() runs.
		SpeechPort.createDynamicGrammar(getKey(), isOverwriteKey());
		super.start();
	}
	
	public abstract Prompt createInitialPrompt();
	
	public void apply(int iResult)
	{
		switch (iResult) {
		case Enroller.erException:
		case Enroller.erAbort:
			handleCancel();
			break;
		case Enroller.erSuccess:
			handleReadyToCommit();
			break;
		case Enroller.erTooManyRetries:
			handleTooManyRetries();
			break;
		// Enroller.invoke only returns exception, abort, success or too-many-retries, so other
		// codes land here.
		default:
			Debug.fail();
		}
	}
	
	public abstract void handleReadyToCommit();
	
	public abstract void handleTooManyRetries();
	
	public abstract void handleCancel();
	
	public abstract String getKey();
	
	public abstract boolean isOverwriteKey();


	private static class Dialog extends EnrollmentDialog {
		private final EnrollmentCMState cmState;
	
		/**
		 * The outer constructor passes the same state as both arguments.
		 */
		public Dialog(EnrollmentCMState state, EnrollmentCMState cs) {
			super(cs);
			this.cmState = state;
		}
		
		public Prompt createInitialPrompt() {
			return cmState.createInitialPrompt();
		}
		
		public String getKey() {
			return cmState.getKey();
		}
	}
}
