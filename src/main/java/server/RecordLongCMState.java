/*
 * Base state for open-ended recordings. start() plays into the recording and posts a timer bounded
 * by the system's maximum message length. The recording ends through keypad input, hang-up or the
 * timer. A completion speech event then moves to getNextState(), while any other speech event
 * aborts and cancels. Subclasses can override getFileName, recordingCompleted, getNextState and
 * abortRecording.
 */
package server;

public abstract class RecordLongCMState extends SpeechCMState {
	protected CMState csNext;
	protected String sFileName;
	protected long cTimeoutMillis;
	protected boolean bStoppedRecording;

	public RecordLongCMState(String sState, CallMan cm) {
		this(sState, cm, null, null);
	}

	public RecordLongCMState(String sState, CallMan cm, String sFileName) {
		this(sState, cm, sFileName, null);
	}
	public RecordLongCMState(String sState, CallMan cm, String sFileName, CMState csNext) {
		super(sState, cm);
		this.csNext = csNext;
		this.sFileName = sFileName;
		// The limit is configured in seconds; for example, 120 becomes a 120000 ms timer.
		cTimeoutMillis = getSystemInfo().cMaxMessageLength * 1000;
	}

	public void start() {
		super.start();
		getSpeechPort().playAndStartRecording(getFileName());
		getServer().post(cTimeoutMillis, new Timer());
	}

	protected String getFileName() {
		return sFileName;
	}

	public void kill() {
		// Marking the state dead first makes a still-pending Timer ignore its dispatch.
		setDead();
		abortRecording();
	}

	public void handleTouchCall() {
		stopRecording();
	}

	public void handleTouchDND() {
		abortRecording();
		handleCancel();
	}

	public void handleLinkFailed() {
		abortRecording();
		super.handleLinkFailed();
	}

	public void handleHangUp() {
		stopRecording();
	}

	protected void abortRecording() {
		stopRecording();
	}

	private void stopRecording() {
		// The flag makes the speech port's stopRecording happen at most once, even when the timer,
		// keypad and hang-up paths all fire.
		if (!bStoppedRecording) {
			getSpeechPort().stopRecording();
			bStoppedRecording = true;
		}
	}

	public void handleSpeechEvent(int iSpeechEvent) {
		switch (iSpeechEvent) {
		// Only event 1 counts as success: the hook runs and the state advances; every other event
		// is treated as a failure.
		case 1: // recording completed
			recordingCompleted();
			setState(getNextState());
			break;
		default:
			abortRecording();
			handleCancel();
			break;
		}
	}

	protected void recordingCompleted() {
		// do nothing
	}

	protected CMState getNextState() {
		return csNext;
	}

	private class Timer extends Q.Event {
		public void log() { }
		public void dispatch() {
			if (!isDead())
				stopRecording();
		}
		public String toString() {
			return "RecordLong Timer Event: " + getParty();
		}
	}
}
