/*
 * Announces the test tone and then loops: each Play state's getNextState builds another Play that
 * puts a beep before the tone. The tone therefore repeats until the caller cancels, which plays a
 * closing prompt through promptBye.
 */
package server;

/** 
 * Plays test tone, mostly used for audio testing.
 */
public class PlayTestToneCMState extends CMState {

    public PlayTestToneCMState( CallMan cm ) {
        super( "PlayTestTone", cm );
    }

    public void start() {
        prompt( "P.playing_test_tone", new Play(this,cm,new AtomPrompt("P.test_tone")) );
    }


    private static class Play extends PromptCMState {

        private final PlayTestToneCMState owner;

        public Play( PlayTestToneCMState state, CallMan cm, Prompt pr ) {
            super( "Play", cm, pr );
            owner = state;
        }

        public void handleCancel() {
            promptBye( "P.cancelled_play_test_tone" );
        }
 
        public CMState getNextState() {
            return new Play( owner, cm, new CatPrompt("P.beep","P.test_tone") );
        }
    }


}
