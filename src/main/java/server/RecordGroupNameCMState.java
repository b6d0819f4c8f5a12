/*
 * Walks a caller through re-recording a group's spoken name prompts as a chain of call states. The
 * outer state either asks for confirmation or goes straight to a permission check. Next come an
 * announcement and one recording state per name prompt index: 0 and 1 always, and 2 and 3 only
 * when the group has a plural form. A final state then commits the recordings. Each nested class
 * is static and holds the outer instance to reach the shared group and FileSaver. Most of them
 * forward cancel and urgent-call events to the outer state, so fs.restore() runs when recording is
 * abandoned.
 */
package server;

public class RecordGroupNameCMState extends CMState {
	/**
	 * The group resolved by name at construction; every nested state reads its prompts and files
	 * from here.
	 */
	private Group g;
	private boolean bAfterConfirm;
	/**
	 * Shared by all recording steps: each one saves its target file through it, and the outer
	 * handlers call restore on it.
	 */
	private FileSaver fs;

	/**
	 * bAfterConfirm true means the caller has already agreed, so start() skips the yes/no
	 * question.
	 */
	public RecordGroupNameCMState(CallMan cm, String sName, boolean bAfterConfirm) {
		super("RecordGroupName", cm);
		this.bAfterConfirm = bAfterConfirm;
		g = (Group) getEntity(sName);
		fs = new FileSaver(getServer());
	}

	public void start() {
		if (bAfterConfirm)
			setState(new CheckPermissions(this, cm));
		else
			setState(new ConfirmRecordName(this, cm));
	}

	/**
	 * Plays the cancellation prompt and then has fs restore the prompt files touched so far.
	 */
	public void handleCancel() {
		promptBye("P.cancelled_record_group_prompts");
		fs.restore();
	}

	/**
	 * An urgent call replaces this whole flow with an incoming-call state before fs is restored.
	 */
	public void handleUrgent(Call c) {
		setState(new IncomingCMState(cm, c));
		fs.restore();
	}

	public void handleLinkFailed() {
		super.handleLinkFailed();
		fs.restore();
	}

	private static class ConfirmRecordName extends YesOrNoCMState {
		private final RecordGroupNameCMState outer;
		public ConfirmRecordName(RecordGroupNameCMState outer, CallMan cm) {
			super("ConfirmRecordGroupName", cm);
			this.outer = outer;
		}

		/**
		 * Speaks the group's current name inside the "recording prompts for group" phrase,
		 * followed by "is this correct".
		 */
		public Prompt getPrompt() {
			return new CatPrompt(new FatPrompt("P.recording_prompts_for_group,1", outer.g.getNamePrompt(getParty())), "P.is_this_correct");
		}

		public void handleYes() {
			setState(new CheckPermissions(outer, cm));
		}

		/**
		 * Declining is handled exactly like cancelling, so fs.restore() also runs on a "no".
		 */
		public void handleNo() {
			handleCancel();
		}

		public void handleCancel() {
			outer.handleCancel();
		}

		public void handleLinkFailed() {
			outer.handleLinkFailed();
		}

		public void handleUrgent(Call c) {
			outer.handleUrgent(c);
		}
	}

	private static class CheckPermissions extends CMState {
		private final RecordGroupNameCMState outer;
		public CheckPermissions(RecordGroupNameCMState outer, CallMan cm) {
			super("CheckPermissions", cm);
			this.outer = outer;
		}

		public void start() {
			if (hasPermissions())
				setState(new AnnounceRecordPrompts(outer, cm));
			else
				promptBye("P.no_permission_record_group_prompts");
		}

		/**
		 * Admins always pass. Anyone else must belong to the group's manager group, so a group
		 * with no manager group can only be recorded by an admin.
		 */
		private boolean hasPermissions() {
			if (u.isAdmin())
				return true;
			Group gManager = outer.g.getManagerGroup();
			return gManager != null && gManager.hasMember(u);
		}
	}

	private static class AnnounceRecordPrompts extends PromptCMState {
		private final RecordGroupNameCMState outer;
		public AnnounceRecordPrompts(RecordGroupNameCMState outer, CallMan cm) {
			super("AnnounceRecordPrompts", cm, "P.recording_variations_for_group");
			this.outer = outer;
		}

		public CMState getNextState() {
			return new RecordNamePrompt(outer, cm, outer.g);
		}

		public void handleCancel() {
			outer.handleCancel();
		}

		public void handleUrgent(Call c) {
			outer.handleUrgent(c);
		}
	}

	private static class RecordNamePrompt extends RecordPromptCMState {
		private final RecordGroupNameCMState outer;
		public RecordNamePrompt(RecordGroupNameCMState outer, CallMan cm, Group g) {
			// The recording goes to a temporary name derived from prompt file 0, not to the file
			// itself; the last argument is the group's extension name.
			super(cm, g.getNamePrompt(0), outer.fs.getTempName(g.getNamePromptFile(0)), g.getExtName());
			this.outer = outer;
		}

		/**
		 * fs.save must succeed on the real file before recording starts; a false result ends the
		 * call with the prompt-in-use message.
		 */
		public void start() {
			if (outer.fs.save(outer.g.getNamePromptFile(0)))
				super.start();
			else
				promptBye("P.prompt_in_use");
		}

		public Prompt getConfirmPrompt() {
			return outer.g.getNamePrompt(0);
		}

		public CMState getNextState() {
			return new RecordMemberPrompt(outer, cm, outer.g);
		}

		public void handleCancel() {
			outer.handleCancel();
		}

		public void handleUrgent(Call c) {
			outer.handleUrgent(c);
		}

		public void handleLinkFailed() {
			outer.handleLinkFailed();
		}
	}

	private static class RecordMemberPrompt extends RecordPromptCMState {
		private final RecordGroupNameCMState outer;
		public RecordMemberPrompt(RecordGroupNameCMState outer, CallMan cm, Group g) {
			super(cm, g.getNamePrompt(1), outer.fs.getTempName(g.getNamePromptFile(1)), g.getMemberSpokenName());
			this.outer = outer;
		}

		public void start() {
			if (outer.fs.save(outer.g.getNamePromptFile(1)))
				super.start();
			else
				promptBye("P.prompt_in_use");
		}

		public Prompt getConfirmPrompt() {
			return outer.g.getNamePrompt(1);
		}

		/**
		 * Groups without a plural form skip prompts 2 and 3 and go straight to Final.
		 */
		public CMState getNextState() {
			if (outer.g.hasPluralForm())
				return new RecordMembersPrompt(outer, cm, outer.g);
			else
				return new Final(outer, cm);
		}

		public void handleCancel() {
			outer.handleCancel();
		}

		public void handleUrgent(Call c) {
			outer.handleUrgent(c);
		}

		public void handleLinkFailed() {
			outer.handleLinkFailed();
		}
	}

	private static class RecordMembersPrompt extends RecordPromptCMState {
		private final RecordGroupNameCMState outer;
		public RecordMembersPrompt(RecordGroupNameCMState outer, CallMan cm, Group g) {
			// Same pattern as the earlier steps, for prompt index 2 and the group's plural spoken
			// name.
			super(cm, g.getNamePrompt(2), outer.fs.getTempName(g.getNamePromptFile(2)), g.getMembersSpokenName());
			this.outer = outer;
		}

		public void start() {
			if (outer.fs.save(outer.g.getNamePromptFile(2)))
				super.start();
			else
				promptBye("P.prompt_in_use");
		}

		public Prompt getConfirmPrompt() {
			return outer.g.getNamePrompt(2);
		}

		public CMState getNextState() {
			return new RecordAllMembersPrompt(outer, cm, outer.g);
		}

		public void handleCancel() {
			outer.handleCancel();
		}

		public void handleUrgent(Call c) {
			outer.handleUrgent(c);
		}

		public void handleLinkFailed() {
			outer.handleLinkFailed();
		}
	}

	private static class RecordAllMembersPrompt extends RecordPromptCMState {
		private final RecordGroupNameCMState outer;
		public RecordAllMembersPrompt(RecordGroupNameCMState outer, CallMan cm, Group g) {
			// Index 3 is the last prompt, so its next state is always Final.
			super(cm, g.getNamePrompt(3), outer.fs.getTempName(g.getNamePromptFile(3)), g.getAllMembersSpokenName());
			this.outer = outer;
		}

		public void start() {
			if (outer.fs.save(outer.g.getNamePromptFile(3)))
				super.start();
			else
				promptBye("P.prompt_in_use");
		}

		public Prompt getConfirmPrompt() {
			return outer.g.getNamePrompt(3);
		}

		public CMState getNextState() {
			return new Final(outer, cm);
		}

		public void handleCancel() {
			outer.handleCancel();
		}

		public void handleUrgent(Call c) {
			outer.handleUrgent(c);
		}

		public void handleLinkFailed() {
			outer.handleLinkFailed();
		}
	}

	private static class Final extends PlayPromptCMState {
		private final RecordGroupNameCMState outer;
		public Final(RecordGroupNameCMState outer, CallMan cm) {
			super("FinalRecordGroupName", cm, "P.final_record");
			this.outer = outer;
		}

		public void start() {
			// Commits the saved files under the group's name before the closing prompt plays. A
			// cancel after this point no longer reaches the outer handler, because Final forwards
			// only urgent calls.
			outer.fs.commit(getServer(), outer.g.getName());
			super.start();
		}

		public void handleUrgent(Call c) {
			outer.handleUrgent(c);
		}
	}
}
