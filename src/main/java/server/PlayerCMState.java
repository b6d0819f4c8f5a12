package server;

import util.Util;

/** 
 * A state that the calling party is in that presents the options for a AudioRecorder player.<p>
 *
 * The possible actions are:<br>
 * - Done<br>
 * - Replay the last 10 seconds<br>
 * - Replay from the beginning<br>
 */
public abstract class PlayerCMState extends CMState {

    private AudioRecorder ar = getServer().getAudioRecorder();

    private int iChannel;

    /**
     * Zero is accepted, so only negative confidences are rejected.
     */
    private final static int iMinActionConfidence = 0;

    /**
     * Used by Replay: 10000 ms steps back 10 seconds.
     */
    private final static int cReplayMillis = 10000; 	//10 secs

    private final static double dBargeInSecs = 1.0;

    /**
     * The order must match the case indexes in ActionDialog.createResult: 0 Done, 1 Replay, 2
     * ReplayAll.
     */
    private static String[] saActions = {"Done","Replay","ReplayAll"};



    public PlayerCMState( CallMan cm ) {
        super( "Player", cm );
    }

    public void start() {
        // iChannel is valid only after start. A value of -1 means no channel was opened, so the
        // call ends with the busy prompt and none of the playing states runs.
        iChannel = ar.open( getFileName(), getParty().getDottedIPAddr(), getParty().getPortNo(), true, false );
        if( iChannel == -1 )
            promptBye( "P.audio_player_busy" );
        else
            prompt( getPrompt(), new Play(this,cm) );
    }

    private void startAudio() {
        Log.log("startAudio");
        // This only routes the call's audio to the recorder port. Playback begins in
        // Play.handleAudioStarted, once that path is up.
        cm.startAudioToRecorder( ar.getPortNo(iChannel) );
        cm.sendCallerName( Text.get("T.Player") );
    }

    private void stopAudio() {
        Log.log("stopAudio");
        // Stop keeps the channel open so Play can be entered again. close releases it and must run
        // on every exit.
        ar.stop(iChannel);
    }

    private void close() {
        ar.close(iChannel);
    }

    /**
     * Gets the length of the stream that is playing which may be needed by the derived class.
     * @return the length of the stream.
     */
    public int getRecordingLength() {
        return ar.getRecordingLength(iChannel);
    }

    /**
     * Returns the path to the audio file that is opened by the recorder.
     * @return the path to the audio file.
     */
    protected abstract String getFileName();

    /**
     * Handles done event
     */
    protected abstract void handleDone();

    /**
     * Handles cancel event.
     */
    public abstract void handleCancel();

    /**
     * Handles urgent event.
     * @param c the Call that is waiting.
     */
    public abstract void handleUrgent( Call c );

    /**
     * Handles lost connection to SpeechPort.
     */
    public abstract void handleLinkFailed();


    /**
     * Returns the prompt to play to begin replay of audio stream
     * @return the prompt to play
     */
    public abstract Prompt getPrompt();



    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Inner Classes
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////



    /**
     * While in the State the record is replayed.
     */
    private static class Play extends NoSpeechCMState implements AudioRecorder.Listener {

        private final PlayerCMState owner;

        public Play( PlayerCMState state, CallMan cm ) {
            super("Play",cm);
            owner = state;
        }

        public void start() {
            // The base start runs before the audio path is set up.
            super.start();
            owner.startAudio();
        }

        public void handleAudioStarted() {
            // Playback waits for the audio-started callback, so nothing plays before the route
            // exists.
            owner.ar.play( owner.iChannel, this );
        }

        public void playComplete() {
            Log.log("Play.playComplete");
            // After the recording ends, a beep plays and Done closes the channel.
            owner.stopAudio();
            prompt( "P.beep", new Done(owner,cm) );
        }

        public void handleTouchCall() {
            // Playback is stopped before the action dialog so the recording does not play over it.
            owner.stopAudio();
            setState(getActionState());
        }

        public void handleTouchDND() {
            owner.stopAudio();
            // A pause only stops the recorder. Pause later builds a new Play, which routes the
            // audio again and calls play again.
            prompt("P.pausing", new Pause(owner,cm));
        }

        public void handleUrgent( Call c ) {
            // The owner's abstract handlers do not close the channel, so it is closed here before
            // handing over.
            owner.close();
            owner.handleUrgent(c);
        }

        public void handleLinkFailed() {
            owner.close();
            owner.handleLinkFailed();
        }

        public CMState getActionState() {
            return new PlayerAction(owner,cm);
        }

    }

	
    /**
     * Allows user to select the appropriate action for the recording player.
     */
    private static class PlayerAction extends DialogCMState {

        private final PlayerCMState owner;

        public PlayerAction( PlayerCMState state, CallMan cm ) {
            super("PlayerAction",cm);
            owner = state;
            setThread( new ActionDialog(this,this) );
        }

        public Prompt getPrompt() {
            // The one second of silence gives the caller time to speak over the prompt.
            return new CatPrompt( new SilencePrompt(dBargeInSecs), "P.say_player_action" );
        }

        public void handleTouchCall() {
            // Touching again restarts the dialog from its prompt.
            setState( new PlayerAction(owner,cm) );
        }

        public void handleCancel() {
            // Each way out of the dialog closes the channel before the owner takes over.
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


        /**
         * Gets appropriate audio recorder action from user
         */
        private static class ActionDialog extends SpeechDialog {

            private final PlayerAction action;

            public ActionDialog( PlayerAction action, SpeechCMState cs ) {
                super(cs);
                this.action = action;
            }

            public String createGrammar() {
                return RecorderActionGrammar.getGSL( getParty(), getUser(), "PlayerAction" );
            }

            public String getGrammarName() {
                return "recorderaction";
            }

            public Prompt createInitialPrompt() {
                return action.getPrompt();
            }

            public DialogResult processResult( int iResult ) {

                String sAction = getStringValue( iResult, "snAction" );
                int iConfidence = getSlotConfidence( iResult, "snAction" );

                if( iConfidence >= iMinActionConfidence )
                    return createResult( iResult, sAction );
                else
                    return null;

            }

            public DialogResult createResult( int iResult, String sAction ) {

                int i = Util.findStringInArray(sAction,saActions);
                // Indexes follow saActions. An unrecognized action is reported through Debug.fail
                // and gives no result.
                switch( i ) {
                    case 0:
                        return action.new DoneResult(this,iResult);
                    case 1:
                        return action.new ReplayResult(this,iResult);
                    case 2:
                        return action.new ReplayAllResult(this,iResult);
                    default:
                        Debug.fail();
                        return null;
                }
            }


        }


        private class DoneResult extends DialogResult {

            public DoneResult( ActionDialog d, int iResult ) {
                super( d, iResult );
            }

            public CMState getActionState( CallMan cm ) {
                return new Done(owner,cm);
            }

            public String toString() {
                return "Done";
            }

        }

        private class ReplayResult extends DialogResult {

            public ReplayResult( ActionDialog d, int iResult ) {
                super( d, iResult );
            }

            public CMState getActionState( CallMan cm ) {
                return new Replay(owner,cm);
            }

            public String toString() {
                return "Replay";
            }

        }


        private class ReplayAllResult extends DialogResult {

            public ReplayAllResult( ActionDialog d, int iResult ) {
                super( d, iResult );
            }

            public CMState getActionState( CallMan cm ) {
                return new ReplayAll(owner,cm);
            }

            public String toString() {
                return "ReplayAll";
            }

        }


	
    }

	
    /**
     * In this state the AudioRecorder pauses where it is. The Play state is resumed when the user
     * touches a button.
     */
    private static class Pause extends CMState {

        private final PlayerCMState owner;

        public Pause( PlayerCMState state, CallMan cm ) {
            super("Pause",cm);
            owner = state;
        }

        public void handleTouchCall() {
            resume();
        }

        public void handleTouchDND() {
            resume();
        }

        public void handleUrgent( Call c ) {
            owner.close();
            owner.handleUrgent( c );
        }

        public void handleLinkFailed() {
            owner.close();
            owner.handleLinkFailed();
        }

        private void resume() {
            // Resuming always goes through a new Play state, so the audio route is set up again.
            setState(new Play(owner,cm));
        }

    }

	
    /**
     * Terminate audio recorder in a clean fashion
     */
    private static class Done extends CMState {

        private final PlayerCMState owner;

        public Done( PlayerCMState state, CallMan cm ) {
            super("Done",cm);
            owner = state;
        }

        public void start() {
            // The channel is closed before handleDone, so the subclass gets control with the
            // recorder already released.
            owner.close();
            owner.handleDone();
        }

    }

    
    /**
     * Rewind by 10 seconds.
     */
    private static class Replay extends CMState {

        private final PlayerCMState owner;

        public Replay( PlayerCMState state, CallMan cm ) {
            super( "Replay", cm );
            owner = state;
        }

        public void start() {
            owner.ar.rewind( owner.iChannel, cReplayMillis ); // rewind 10 secs
            // A short replay restarts straight away, without a prompt.
            setState( new Play(owner,cm) );

        }

    }


    /**
     * Start playing from the beginning of the audio stream
     */
    private static class ReplayAll extends CMState {

        private final PlayerCMState owner;

        public ReplayAll( PlayerCMState state, CallMan cm ) {
            super( "ReplayAll", cm );
            owner = state;
        }

        public void start() {
            owner.ar.rewind(owner.iChannel,-1);	//rewind all the way
            // Unlike Replay, a full replay announces the rewind before it starts.
            prompt( "P.rewind", new Play(owner,cm) );
        }

    }

	
}
