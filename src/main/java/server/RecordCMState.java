/*
 * Records speech into the given file through a SpeechRecording thread. Speech event 1 means a
 * normal finish: it calls recordingCompleted and moves to getNextState(), and any other event
 * moves to getErrorState(). Both come from the constructor unless a subclass overrides them.
 */
package server;

public class RecordCMState extends SpeechCMState
{
    protected CMState csNext;
    protected CMState csError;
    protected String sFileName;

    public RecordCMState(String sState, CallMan cm, String sFileName, CMState csNext, CMState csError)
    { super(sState, cm);
      setThread(new SpeechRecording(this, sFileName));
      this.csNext = csNext;
      this.csError = csError; }

    public void handleSpeechEvent(final int iSpeechEvent)
    {
        switch (iSpeechEvent) {
            case 1: // recording finished normally
                recordingCompleted();
                setState(getNextState());
                break;
            default:
                setState(getErrorState());
                break;
        }
    }

    public void kill()
    {
        // Stops the speech port at once before the base kill, so a recording in progress does not
        // go on after the state is gone.
        getSpeechPort().abortImmediate();
        super.kill();
    }

    //override to get notified when recording has completed
    protected void recordingCompleted() {}

    // subclasses may override these to supply the follow-on states
    protected CMState getNextState() { return csNext; }
    protected CMState getErrorState() { return csError; }



}
