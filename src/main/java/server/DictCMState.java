/*
 * Runs a dictation call as a chain of states that share the outer DictCMState's fields. start
 * checks the system option 16L, the dictation setup and the user's enablement, then loads the
 * user's Config and enters AskForRecordingData. That state picks the next data field by how many
 * values are already collected, and each Ask state appends exactly one value and returns to it.
 * Once every field has a value, Record takes a job ID, saves the existing target wave file through
 * the FileSaver and records. On success WriteDataFile writes the data file and commits, while
 * cancel, urgent calls and failures restore the saved file.
 */
package server;

public class DictCMState extends CMState {
	private StringSet ssDataValues = new StringSet();
	private DictInfo.Config c;
	private String sID;
	private String sLogin;
	/**
	 * Holds the prior state of the output wave file, so a recording can be kept with commit or
	 * rolled back with restore.
	 */
	private FileSaver fs = new FileSaver(getServer());
	private String sWAVFileName;
	/**
	 * Set by Record, either on a normal save or on a link failure, before writeDataFile reads it.
	 */
	private int cRecordingLength;
	private DictMan dm;

	public DictCMState(CallMan cm) {
		super("Dictation", cm);
		sLogin = u.getLogin();
		dm = getServer().getDictMan();
	}

	public void start() {
		if (!getSystemInfo().hasOptions(16L))
			promptBye("P.dictation_not_enabled");
		else if (dm.getDictInfo() == null)
			promptBye("P.dictation_config_error");
		else if (!dm.isDictUser(sLogin))
			promptBye("P.not_enabled_for_dictation");
		else {
			// c is assigned only here, and every AskForRecordingData step reads its field list.
			c = dm.getConfig(sLogin);
			prompt("P.starting_dictation", new AskForRecordingData(this, cm));
		}
	}

	public void handleCancel() {
		promptBye("P.cancelled_recording");
	}

	public void handleUrgent(Call cUrgent) {
		setState(new IncomingCMState(cm, cUrgent));
	}

	private static class AskForRecordingData extends CMState {
		private final DictCMState dictState;

		public AskForRecordingData(DictCMState dictState, CallMan cm) {
			super("AskForRecordingData", cm);
			this.dictState = dictState;
		}

		public void start() {
			// The count of collected values doubles as the index of the next field: with 3 fields
			// and 2 values, field 2 is asked, and with 3 values recording starts.
			if (dictState.ssDataValues.size() == dictState.c.dfs.size())	// All fields collected?
				setState(new Record(dictState, cm));
			else {
				DictInfo.DataField df = dictState.c.dfs.elementAt(dictState.ssDataValues.size());
				switch (df.getType().getTypeID()) {
				case DictInfo.FieldType.ftDigits: 
					setState(new AskForDigits(dictState, cm, ((DictInfo.DigitsFieldType)df.getType()).getCountDigits(), df.getPrompt(), df.isConfirm()));
					break;
				case DictInfo.FieldType.ftYesNo: 
					setState(new AskForYesNo(dictState, cm, df.getPrompt()));
					break;
				case DictInfo.FieldType.ftChoice:
					setState(new AskForChoice(dictState, cm, ((DictInfo.ChoiceFieldType)df.getType()).getChoices(), df.getPrompt(), df.isConfirm()));
					break;
				default:
					Debug.fail();
					break;
				}
			}
		}
		
	}

	private static class AskForDigits extends AskForDigitsCMState {
		private Prompt p;
		private final DictCMState dictState;

		public AskForDigits(DictCMState dictState, CallMan cm, int cDigits, Prompt p, boolean bConfirm) {
			super("AskForDigits", cm, cDigits, bConfirm);
			this.dictState = dictState;
			this.p = p;
		}

		public Prompt getPrompt() {
			return p;
		}

		public void handleTouchCall() {
			// Stores an empty value so the collected count still advances by one and stays aligned
			// with the field list.
			setState(getNextState(cm, ""));
		}

		public void handleCancel() {
			dictState.handleCancel();
		}

		public void handleConfirmFailed() {
			// Asks for the same field again with bConfirm false.
			setState(new AskForDigits(dictState, cm, cDigits, p, false));
		}

		public CMState getNextState(CallMan cm, String sDigits) {
			// Appends the entered digits, then the next AskForRecordingData moves on to the
			// following field.
			dictState.ssDataValues.addMulti(sDigits);
			return new AskForRecordingData(dictState, cm);
		}

	}

	private static class AskForYesNo extends YesOrNoCMState {
		private final DictCMState dictState;

		public AskForYesNo(DictCMState dictState, CallMan cm, Prompt p) {
			super("AskForYesNo", cm, p);
			this.dictState = dictState;
		}

		public void handleCancel() {
			dictState.handleCancel();
		}

		public void handleNo() {
			dictState.ssDataValues.addMulti("No");
			setState(new AskForRecordingData(dictState, cm));
		}

		public void handleYes() {
			dictState.ssDataValues.addMulti("Yes");
			setState(new AskForRecordingData(dictState, cm));
		}

	}

	private static class AskForChoice extends AskForChoiceCMState {
		private Prompt p;
		private final DictCMState dictState;

		public AskForChoice(DictCMState dictState, CallMan cm, StringSet ssChoices, Prompt p, boolean bConfirm) {
			super("AskForChoice", cm, ssChoices, bConfirm);
			this.dictState = dictState;
			this.p = p;
		}

		public void handleCancel() {
			dictState.handleCancel();
		}

		public void handleTouchCall() {
			setState(getNextState(cm, ""));
		}

		public Prompt getPrompt() {
			return p;
		}

		public Prompt getConfirmPrompt(CallMan cm, String sChoice) {
			// The prompt key is "P." plus the lowercased choice, so "Urgent" gives "P.urgent".
			return new AtomPrompt("P." + Text.toLowerCase(sChoice), sChoice);
		}

		public void handleConfirmFailed() {
			setState(new AskForChoice(dictState, cm, ssChoices, p, false));
		}

		public CMState getNextState(CallMan cm, String sChoice) {
			dictState.ssDataValues.addMulti(sChoice);
			return new AskForRecordingData(dictState, cm);
		}

	}

	private static class Record extends RecorderCMState {
		private final DictCMState dictState;

		public Record(DictCMState dictState, CallMan cm) {
			super(cm);
			this.dictState = dictState;
		}

		public void start() {	// Sets temp file name, so modify at start-time.
			// The ID is fetched first because the wave file name is built from it, and
			// sWAVFileName must be set before super.start, since getFileName reads it.
			dictState.sID = dictState.dm.getID(u.getLoginName());
			dictState.sWAVFileName = dictState.dm.getFullOutputWaveFileName(dictState.sLogin, dictState.sID);
			dictState.fs.save(dictState.sWAVFileName);
			super.start();
		}

		public int getRecordTimeoutMillis() {
			// The configured maximum is multiplied by 1000 for the timeout, so 300 gives 300000.
			return dictState.dm.getMaxRecordingLength(dictState.sLogin) * 1000;
		}

		public String getFileName() { 
			return dictState.fs.getTempName(dictState.sWAVFileName);
		}

		public void handleSaved(int cRecordingLength) {
			dictState.cRecordingLength = cRecordingLength;
			setState(new WriteDataFile(dictState, cm));
		}

		public void handleCancel() {
			dictState.fs.restore();	// Restores originally saved file.
			dictState.handleCancel();
		}

		public void handleLinkFailed() {
			// With save-on-disconnect, recording is stopped, its length so far is kept and the
			// data file is written, which itself commits or restores. Otherwise the prior file is
			// restored. Either way the outer state then handles the failure.
			if (dictState.dm.isSaveOnDisconnect(dictState.sLogin)) {
				stop();
				dictState.cRecordingLength = getRecordingLength();
				dictState.writeDataFile();
			}
			else
				dictState.fs.restore();	// Restores originally saved file.
			dictState.handleLinkFailed();
		}

		public void handleUrgent(Call c) {
			dictState.fs.restore();	// Restores originally saved file.
			dictState.handleUrgent(c);
		}

	}

	private static class WriteDataFile extends CMState {
		private final DictCMState dictState;

		public WriteDataFile(DictCMState dictState, CallMan cm) {
			super("WriteDataFile", cm);
			this.dictState = dictState;
		}

		public void start() {
			// On failure writeDataFile has already logged the error and restored the file, so only
			// the error prompt remains.
			if (dictState.writeDataFile())
				promptBye(dictState.getDictationIDPrompt());
			else
				promptBye("P.dictation_write_data_error");
		}
	}

	/**
	 *	Writes the output data file; on failure logs the error and restores the saved file.
	 */
	private boolean writeDataFile() {
		// Receives the error text that writeOutputDataFile reports when it returns false.
		StringBuffer sbError = new StringBuffer();
		if (dm.writeOutputDataFile(sLogin, u.getFullName(), sID, ssDataValues, cRecordingLength, System.currentTimeMillis(), sbError)) {
			fs.commit(); // Keeps current saved file.
			return true;
		} else {
			Log.log(sbError.toString());
			fs.restore(); // Restores originally saved file.
			return false;
		}
	}

	private Prompt getDictationIDPrompt() {
		// Announces the job ID after the fixed phrase as a digits prompt built from sID.
		return new CatPrompt("P.dictation_job_id_number_is", new DigitsPrompt(sID));
	}

}
