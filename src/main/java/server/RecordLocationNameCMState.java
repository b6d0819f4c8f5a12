/*
 * Lets a caller re-record a location's single name prompt. The flow is optional confirmation, an
 * admin-only permission check, one recording step and a final commit. The nested states share the
 * outer state's location and FileSaver. The outer handlers at the end of the class restore the
 * saved file when recording is cancelled, interrupted by an urgent call or dropped by a link
 * failure.
 */
package server;

public class RecordLocationNameCMState extends CMState {
	private Location l;
	private boolean bAfterConfirm;
	private FileSaver fs;

	public RecordLocationNameCMState(CallMan cm, String sName, boolean bAfterConfirm) {
		// Resolves the name through the call manager's current state, that is the state active
		// before this one is installed, and then delegates to the private constructor.
		this(cm, (Location) cm.getState().getEntity(sName), bAfterConfirm);
	}
	private RecordLocationNameCMState(CallMan cm, Location l, boolean bAfterConfirm) {
		super("RecordLocationName", cm);
		this.l = l;
		this.bAfterConfirm = bAfterConfirm;
		fs = new FileSaver(getServer());
	}

	public void start() {
		if (bAfterConfirm)
			setState(new CheckPermissions(this, cm));
		else
			setState(new ConfirmRecordName(this, cm));
	}

	private static class ConfirmRecordName extends YesOrNoCMState {
		private final RecordLocationNameCMState outer;
		public ConfirmRecordName(RecordLocationNameCMState outer, CallMan cm) {
			super("ConfirmRecordLocationName", cm);
			this.outer = outer;
		}

		/**
		 * Speaks the location's current name prompt inside the "recording a prompt for location"
		 * phrase, then asks for confirmation.
		 */
		public Prompt getPrompt() {
			return new CatPrompt(new FatPrompt("P.recording_a_prompt_for_location,1",
							   outer.l.getNamePrompt(getParty())),
					     "P.is_this_correct");
		}

		public void handleYes() {
			setState(new CheckPermissions(outer, cm));
		}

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
		private final RecordLocationNameCMState outer;
		public CheckPermissions(RecordLocationNameCMState outer, CallMan cm) {
			super("CheckPermissions", cm);
			this.outer = outer;
		}

		/**
		 * Only admins may record location prompts; there is no manager-group route as there is for
		 * groups.
		 */
		public void start() {
			if (u.isAdmin())
				setState(new RecordPrompt(outer, cm, outer.l));
			else
				promptBye("P.no_permission_record_locations");
		}
	}

	private static class RecordPrompt extends RecordPromptCMState {
		private final RecordLocationNameCMState outer;
		public RecordPrompt(RecordLocationNameCMState outer, CallMan cm, Location l) {
			// Records into a temporary name derived from the location's prompt file, using the
			// location's extension name.
			super(cm, l.getNamePrompt(), outer.fs.getTempName(l.getPromptFile()), l.getExtName());
			this.outer = outer;
		}

		/**
		 * Recording begins only if fs can save the real prompt file first; otherwise the caller
		 * hears that the prompt is in use.
		 */
		public void start() {
			if (outer.fs.save(outer.l.getPromptFile()))
				super.start();
			else
				promptBye("P.prompt_in_use");
		}

		public CMState getNextState() {
			return new Final(outer, cm);
		}

		public Prompt getConfirmPrompt() {
			return outer.l.getNamePrompt();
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
		private final RecordLocationNameCMState outer;
		public Final(RecordLocationNameCMState outer, CallMan cm) {
			super("FinalRecordLocation", cm, "P.final_record");
			this.outer = outer;
		}

		public void start() {
			// Commits the recording under the location's name, then plays the closing "final
			// record" prompt.
			outer.fs.commit(getServer(), outer.l.getName());
			super.start();
		}

		public void handleUrgent(Call c) {
			outer.handleUrgent(c);
		}
	}

	/**
	 * Restores through fs after the cancellation prompt is queued, mirroring the group flow.
	 */
	public void handleCancel() {
		promptBye("P.cancelled_record_location_prompt");
		fs.restore();
	}

	public void handleUrgent(Call c) {
		setState(new IncomingCMState(cm, c));
		fs.restore();
	}

	public void handleLinkFailed() {
		super.handleLinkFailed();
		fs.restore();
	}
}
