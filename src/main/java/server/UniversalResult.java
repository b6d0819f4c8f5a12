/*
 * Turns a speech-dialog result that holds a universal word into an object that acts on the current
 * dialog state. create reads the result's "snUniversal" value, looks it up in saUniversals and
 * builds a CancelResult or GoodbyeResult from its position, while NoSpeechResult stands for
 * silence. Each subclass's apply calls back into the DialogCMState it is given. The base
 * getActionState and getConfirmPrompt call Debug.fail and return null; Cancel and Goodbye supply
 * their own confirm prompt.
 */
package server;

import util.Util;

//------------------------------------------------------------------
//	UniversalResult
//------------------------------------------------------------------
abstract class UniversalResult extends ConfirmResult {
	/**
	 * Order matters: create maps index 0 to CancelResult and 1 to GoodbyeResult, so this table and
	 * the switch must stay aligned.
	 */
	private static String[] saUniversals={
		"cancel", 
		"goodbye",
	};
	protected UniversalResult(SpeechDialog d, int iResult) {
		super(d, iResult);
	}
	public boolean isUniversal() {
		return true;
	}
	public abstract void apply(DialogCMState cs);
	/**
	 * Universal results name no action state, so reaching this base version calls Debug.fail and
	 * returns null.
	 */
	public CMState getActionState(CallMan cm) {
		Debug.fail();
		return null;
	}
	public Prompt getConfirmPrompt(CallMan cm) {
		Debug.fail();
		return null;
	}

	//-----------------------------------
	//	Static Methods.
	//-----------------------------------
	public static UniversalResult create(SpeechDialog d, int iResult) {
		// For example a value of "goodbye" is found at index 1 and yields a GoodbyeResult; an
		// index other than 0 or 1 calls Debug.fail and returns null.
		String sUniversal=d.getStringValue(iResult, "snUniversal");
		d.logDetail("Creating Universal result. Universal=", sUniversal);
		int i=Util.findStringInArray(sUniversal, saUniversals);
		switch (i) {
			case 0: return new CancelResult(d, iResult);
			case 1: return new GoodbyeResult(d, iResult);
			default: Debug.fail(); return null;
		}
	}

	//=======================================================
	//  NoSpeechResult
	//=======================================================
	public static  class NoSpeechResult extends UniversalResult {
		public NoSpeechResult(SpeechDialog d) {
			// Passes result index 0, since there is no recognized result to read.
			super(d, 0);
		}
		public boolean isNoSpeechResult() {
			return true;
		}
		public void apply(DialogCMState cs) {
			cs.handleNoSpeech();
		}
		/**
		 * Silence is reported with a fixed confidence of 100.
		 */
		public int getConfidence() {
			return 100;
		}
		public String toString() {
			return "NoSpeech";
		}
	}

	//=======================================================
	//  CancelResult
	//=======================================================
	public static class CancelResult extends UniversalResult {		
		public CancelResult(SpeechDialog d, int iResult) {
			super(d, iResult);
		}			
		public void apply(DialogCMState cs) {
			cs.handleCancel();
		}
		public String toString() {
			return "Cancel";
		}
		public Prompt getConfirmPrompt(CallMan cm) {
			return new AtomPrompt("P.itys_to_cancel");
		}
	}

	//=======================================================
	//  GoodbyeResult
	//=======================================================
	public static class GoodbyeResult extends UniversalResult {		
		public GoodbyeResult(SpeechDialog d, int iResult) {
			super(d, iResult);
		}			
		/**
		 * Goodbye is handled by the dialog state the same way as cancel, and uses the same confirm
		 * prompt.
		 */
		public void apply(DialogCMState cs) {
			cs.handleCancel();
		}
		public Prompt getConfirmPrompt(CallMan cm) {
			return new AtomPrompt("P.itys_to_cancel");
		}
		public String toString() {
			return "Goodbye";
		}
	}
}
