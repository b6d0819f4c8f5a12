package server;

/**
 * Call manager state: no caller speech. Frees the speech port on start.
 */
class NoSpeechCMState extends CMState {

    protected NoSpeechCMState(String sState, CallMan cm) {
        super(sState, cm);
    }

    @Override
    public void start() {
        // The speech port is released as soon as this state begins.
        cm.freeSpeechPort();
    }
}
