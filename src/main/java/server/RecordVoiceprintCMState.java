/*
 * Runs a phone dialogue that records the caller's speaker-verification voiceprint as a chain of
 * states: a system permission check, a user permission check, removal of any old voiceprint, an
 * announcement, digit training, then a saved confirmation. The outer state notifies the cluster
 * before the chain starts. Each nested state keeps a reference to it so it can read its flags,
 * reuse its cancel and urgent-call cleanup, and send the post-update notice.
 */
package server;

public class RecordVoiceprintCMState extends CMState
{
	/**
	 * When set, the announcement uses the automatic-recording prompt and any old voiceprint is
	 * left alone.
	 */
	private boolean bAutoRecord;
	/**
	 * Fixed in the constructor, this flag decides the permission mask, the denial prompt, whether
	 * the old model is erased first, and whether cleanup removes a model.
	 */
	private boolean bExists;

	public RecordVoiceprintCMState(CallMan cm, boolean bAutoRecord)
	{
		super("RecordVoiceprint", cm);

		this.bAutoRecord = bAutoRecord;
		// With bAutoRecord true the speech port is never queried, because the && short-circuits
		// and the result is false.
		bExists = !bAutoRecord && u.isVoiceprint(getSpeechPort());	// don't delete old voice print if called automatically
	}

	public void start()
	{
		// The pre-update notice goes out before the first permission check, so it is sent even
		// when the flow is later denied or cancelled.
		notifyPreUpdate();
		setState(new CheckSystemPermissions(this, cm));
	}

	public void handleCancel()
	{
		// delete new voice print if it didn't exist before
		SpeechPort sp = getSpeechPort();
		// When bExists is true, DeleteExisting has already erased the old model, so this check
		// skips deletion.
		if (!bExists && u.isVoiceprint(sp))
			sp.deleteSVModel(u.getName());
		promptBye("P.cancelled_voice_print");
	}

	public void handleUrgent(Call c)
	{
		// delete new voice print if it didn't exist before
		SpeechPort sp = getSpeechPort();
		if (!bExists && u.isVoiceprint(sp))
			sp.deleteSVModel(u.getName());
		// Cleanup runs before the call is handed to the incoming-call state.
		setState(new IncomingCMState(cm, c));
	}
	
	public void handleNoResult()
	{
		// TrainDigits delegates here when training yields no result.
		promptBye("P.busy");
	}

	
	private static class CheckSystemPermissions extends CheckSystemPermissionsCMState
	{
		private final RecordVoiceprintCMState owner;

		public CheckSystemPermissions(RecordVoiceprintCMState owner, CallMan cm)
		{
			// The arguments are the system permission mask and the prompt saying voiceprints are
			// not enabled; the state after this check is the user permission check.
			super(cm, 4L, "P.voice_prints_not_enabled");
			this.owner = owner;
		}

		public CMState getNextState()
		{
			return new CheckUserPermissions(owner, cm);
		}
	}


	private static class CheckUserPermissions extends CheckUserPermissionsCMState
	{
		private final RecordVoiceprintCMState owner;

		public CheckUserPermissions(RecordVoiceprintCMState owner, CallMan cm)
		{
			super(cm);
			this.owner = owner;
		}

		public long getMask()
		{
			// Replacing a voiceprint needs both erase and record rights, while a first recording
			// needs only record rights.
			return owner.bExists
			?
			GroupInfo.PermissionsInfo.pEraseVoiceprint
				| GroupInfo.PermissionsInfo.pRecordVoiceprint
			:
			GroupInfo.PermissionsInfo.pRecordVoiceprint;
		}

		public Prompt getPrompt()
		{
			return new AtomPrompt(
				owner.bExists
					? "P.no_permission_rerecord_voice_print"
					: "P.no_permission_record_voice_print"
			);
		}

		public CMState getNextState()
		{
			return new DeleteExisting(owner, cm);
		}
	}


	private static class DeleteExisting extends CMState
	{
		private final RecordVoiceprintCMState owner;

		public DeleteExisting(RecordVoiceprintCMState owner, CallMan cm)
		{
			super("DeleteExisting", cm);
			this.owner = owner;
		}

		public void start()
		{
			// if existing voiceprint, delete it
			if (owner.bExists)
			{
				SpeechPort sp = getSpeechPort();
				sp.deleteSVModel(u.getName());
				owner.notifyPostUpdate(true);
			}
			setState(new AnnounceRecordVoiceprint(owner, cm));
		}
	}


	private static class AnnounceRecordVoiceprint extends PromptCMState
	{
		private final RecordVoiceprintCMState owner;

		public AnnounceRecordVoiceprint(RecordVoiceprintCMState owner, CallMan cm)
		{
			super("AnnounceRecordVoiceprint", cm);
			this.owner = owner;
		}

		public Prompt getPrompt()
		{
			CatPrompt p = new CatPrompt();
			p.add(owner.bAutoRecord ? "P.auto_record_voice_print" : "P.record_voice_print");
			p.add("P.now_repeat_after_me");
			return p;
		}

		public CMState getNextState()
		{
			// This state leads straight to training, and AnnounceTrainDigits also leads there with
			// its own digit prompt.
			return new TrainDigits(owner, cm);
		}

		public void handleCancel()
		{
			// Delegating keeps the cancel and urgent-call cleanup in one place, on the outer
			// state.
			owner.handleCancel();
		}

		public void handleUrgent(Call c)
		{
			owner.handleUrgent(c);
		}
	}


	private static class AnnounceTrainDigits extends PromptCMState
	{
		private final RecordVoiceprintCMState owner;

		public AnnounceTrainDigits(RecordVoiceprintCMState owner, CallMan cm)
		{
			super("AnnounceTrainDigits", cm, "P.repeat_some_digits");
			this.owner = owner;
		}

		public CMState getNextState()
		{
			return new TrainDigits(owner, cm);
		}

		public void handleCancel()
		{
			owner.handleCancel();
		}

		public void handleUrgent(Call c)
		{
			owner.handleUrgent(c);
		}
	}


	private static class TrainDigits extends TrainDigitsCMState
	{
		private final RecordVoiceprintCMState owner;

		public TrainDigits(RecordVoiceprintCMState owner, CallMan cm)
		{
			super("TrainDigits", cm);
			this.owner = owner;
		}

		public void handleCancel()
		{
			owner.handleCancel();
		}

		public void handleUrgent(Call c)
		{
			owner.handleUrgent(c);
		}

		public void handleConfirmFailed()
		{
			// A failed confirmation plays a try-again prompt and restarts training in a fresh
			// TrainDigits.
			prompt("P.try_again", new TrainDigits(owner, cm));
		}

		/**
		 * Unlike the other states, this getNextState takes the call manager as a parameter;
		 * success leads to the saved confirmation.
		 */
		public CMState getNextState(CallMan cm)
		{
			return new VoiceprintSaved(owner, cm);
		}
		
		public void handleNoResult()
		{
			owner.handleNoResult();
		}
	}


	private static class VoiceprintSaved extends PromptCMState
	{
		private final RecordVoiceprintCMState owner;

		public VoiceprintSaved(RecordVoiceprintCMState owner, CallMan cm)
		{
			super("VoiceprintSaved", cm, "P.voice_print_saved");
			this.owner = owner;
		}

		public void start()
		{
			// The post-update notice with bDelete false goes out before the saved prompt plays.
			owner.notifyPostUpdate(false);
			super.start();
		}
	}


	private void notifyPreUpdate()
	{
		// The cluster notices are keyed by the user's name.
		getClusterMan().notifyPreUpdate(u.getName());
	}

	private void notifyPostUpdate(boolean bDelete)
	{
		getClusterMan().notifyUpdateVoiceprint(u.getName(), bDelete);
	}
}
