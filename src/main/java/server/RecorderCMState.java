package server;

/**
 * A state that records the caller into an audio file through the AudioRecorder.<p>
 *
 * After a beep the caller speaks; the recording ends when the caller touches
 * the call button (or hangs up) or when the record time runs out, and the
 * derived class is handed the recording length. The DND button cancels.
 */
public abstract class RecorderCMState extends CMState {

    private AudioRecorder ar = getServer().getAudioRecorder();

    private int iChannel = -1;

    private boolean bOpen;



    public RecorderCMState( CallMan cm ) {
        super( "Recorder", cm );
    }

    public void start() {
        iChannel = ar.open( getFileName(), getParty().getDottedIPAddr(), getParty().getPortNo(), false, true );
        if( iChannel == -1 )
            promptBye( "P.audio_player_busy" );
        else {
            bOpen = true;
            prompt( "P.beep", new Record(this,cm) );
        }
    }

    private void startAudio() {
        Log.log("startAudio");
        cm.startAudioToRecorder( ar.getPortNo(iChannel) );
    }

    private void startRecording() {
        Log.log("startRecording");
        ar.record(iChannel);
    }

    /**
     * Stops recording; the recording length stays available.
     */
    public void stop() {
        ar.stop(iChannel);
    }

    private void close() {
        if( bOpen ) {
            bOpen = false;
            ar.close(iChannel);
        }
    }

    /**
     * Gets the length of the recording.
     * @return the length in milliseconds.
     */
    public int getRecordingLength() {
        return ar.getRecordingLength(iChannel);
    }

    private void save() {
        stop();
        int cRecordingLength = getRecordingLength();
        close();
        handleSaved( cRecordingLength );
    }

    /**
     * Returns the path to the audio file that is recorded.
     * @return the path to the audio file.
     */
    public abstract String getFileName();

    /**
     * Returns the longest time to record.
     * @return the time in milliseconds.
     */
    protected abstract int getRecordTimeoutMillis();

    /**
     * Handles the end of the recording; the file is closed.
     * @param cRecordingLength the length of the recording in milliseconds.
     */
    protected abstract void handleSaved( int cRecordingLength );



    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Inner Classes
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////



    /**
     * While in this State the caller is recorded.
     */
    private static class Record extends NoSpeechCMState {

        private final RecorderCMState owner;

        public Record( RecorderCMState state, CallMan cm ) {
            super("Record",cm);
            owner = state;
        }

        public void start() {
            super.start();
            owner.startAudio();
        }

        public void handleAudioStarted() {
            owner.startRecording();
            getServer().post( owner.getRecordTimeoutMillis(), new RecordTimer() );
        }

        public void handleTouchCall() {
            owner.save();
        }

        public void handleHangUp() {
            owner.save();
        }

        public void handleTouchDND() {
            owner.close();
            owner.handleCancel();
        }

        public void handleCancel() {
            owner.close();
            owner.handleCancel();
        }

        public void handleUrgent( Call c ) {
            owner.close();
            owner.handleUrgent(c);
        }

        public void handleLinkFailed() {
            owner.close();
            owner.handleLinkFailed();
        }

        private class RecordTimer extends Q.Event {
            public void log() {
                if (!isDead())
                    Log.log(7, getParty(), this);
            }
            public void dispatch() {
                if (!isDead())
                    owner.save();
            }
            public String toString() {
                return "Record timer: " + getParty();
            }
        }

    }

}
