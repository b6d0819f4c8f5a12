/*
 * Runs a spoken test of voiceprint verification. The caller names a user to impersonate and then
 * tries to verify as that user. Each outcome is counted as a true or false accept or reject, and
 * the caller is sent back to name another user. The flow loops from AskForName to VerifyDigits, or
 * to AnnounceNoVoiceprint when the named user has none, and back, until the caller cancels.
 */
package server;

public class TestVoiceprintsCMState extends CMState
	{
	/**
	 * The counters are static, so the totals build up across every test call in the process.
	 */
	private static int cFA; // false accepts
	private static int cFR; // false rejects
	private static int cTA; // true accepts
	private static int cTR; // true rejects

	/**
	 * Set by AskForName and read by the later states through owner.
	 */
	private User uTest;

	public TestVoiceprintsCMState(CallMan cm)
		{
		super("TestVoiceprints",cm);
		}

	public void start()
		{
		setState(new AskForName(this,cm));
		}

	public void handleCancel()
		{
		promptBye(new TTSPrompt("cancelled test voiceprints"));
		}

	private static class AskForName extends AskForUserNameCMState
		{
		private final TestVoiceprintsCMState owner;
		public AskForName(TestVoiceprintsCMState state, CallMan cm)
			{
			super("AskForName",cm,new TTSPrompt("Say the name of the person to impersonate, or say cancel"));
			owner = state;
			}

		public CMState getNextState(String sName)
			{
			owner.uTest = (User)getEntity(sName);
			// Only users with a voiceprint on this speech port go on to verification; the others
			// hear that they have none and are asked again.
			if (owner.uTest.isVoiceprint(getSpeechPort())) return new VerifyDigits(owner,cm,owner.uTest.getName());
			else return new AnnounceNoVoiceprint(owner,cm);
			}
		public void handleConfirmFailed()
			{
			setState(new AskForName(owner,cm));
			}
		public void handleCancel()
			{
			owner.handleCancel();
			}
		}

	private static class AnnounceNoVoiceprint extends PromptCMState
		{
		private final TestVoiceprintsCMState owner;
		public AnnounceNoVoiceprint(TestVoiceprintsCMState state, CallMan cm)
			{
			super("AnnounceNoVoiceprint",cm);
			owner = state;
			}
		public Prompt getPrompt()
			{
			return new CatPrompt(owner.uTest.getNamePrompt(),new TTSPrompt("has no voice print"));
			}
		public CMState getNextState()
			{
			return new AskForName(owner,cm);
			}
		}

	private static class VerifyDigits extends VerifyDigitsCMState
		{
		private final TestVoiceprintsCMState owner;

		public VerifyDigits(TestVoiceprintsCMState state, CallMan cm, String sName)
			{
			super("VerifyDigits",cm,sName);
			owner = state;
			}

		public void handleAccepted()
			{
			// The outcome is counted as true only when the verifier's user u is the same object as
			// the target chosen in AskForName.
			if (u == owner.uTest)
				{
				cTA++;
				log("TRUE ACCEPT");
				prompt(new TTSPrompt("true accept"),new AskForName(owner,cm));
				}
			else
				{
				cFA++;
				log("FALSE ACCEPT");
				prompt(new CatPrompt(new TTSPrompt("Too bad, you were falsely accepted as"),owner.uTest.getNamePrompt()),new AskForName(owner,cm));
				}
			}

		public void handleRejected()
			{
			if (u == owner.uTest)
				{
				cFR++;
				log("FALSE REJECT");
				prompt(new TTSPrompt("Too bad, you were falsely rejected"),new AskForName(owner,cm));
				}
			else
				{
				cTR++;
				log("TRUE REJECT");
				prompt(new CatPrompt(new TTSPrompt("Good, you were caught trying to impersonate"),owner.uTest.getNamePrompt()),new AskForName(owner,cm));
				}
			}

		private void log(String s)
			{
			// False-accept rate is FA/(FA+TR): 1 false accept and 3 true rejects give 0.25. Before
			// any impostor attempt both counts are 0, and the double division gives NaN.
			double dFA = ((double)cFA / (double)(cFA + cTR));
			double dFR = ((double)cFR / (double)(cFR + cTA));
			String sSummary = " TA: " + cTA + " FA: " + cFA + " TR: " + cTR + " FR: " + cFR + " FA Rate= " + dFA + " FR Rate= " + dFR;
			Log.log(22,u,s,sSummary);
			ReportLog.log("TestVoicePrint",getSpeechPort().getSessionNo(),p,owner.uTest + "," + s);
			}

		public void handleConfirmFailed()
			{
			// A retry keeps the same target user and runs verification again.
			prompt("P.try_again",new VerifyDigits(owner,cm,owner.uTest.getName()));
			}

		public void handleCancel()
			{
			owner.handleCancel();
			}
		}
	}
