package server;

/**
 * Plays a prompt object.
 * Executed as an independent thread, and posts back any exceptions
 * encountered during execution.
 */
public abstract class SpeechPrompt extends SpeechThread {

    private Prompt pr;

    public SpeechPrompt(SpeechCMState cs)        { super("SpeechPrompt", cs); }

    abstract protected Prompt getPrompt();

    public void init() {
        logDetail("Entering SpeechPrompt.init()");
        pr = getPrompt();
        logDetail("Leaving SpeechPrompt.init()");
    }

    // Play the prompt on the associated speech port.
    // Any exceptions are immediately posted as a SpeechEvent.seException.
    public void run() {
        logDetail("Beginning SpeechPrompt.run()");

        begin();

        // An aborted thread skips playing but still calls done.
        if (!isAborted()) {
            try {
            	getSpeechPort().playPrompt(pr);
            } catch (Exception e) {
                logDetail("Posting exception in SpeechPrompt.run(): ", e); 
                // Failures are not rethrown; the state learns of them only through this
                // seException event.
                s.post(new SpeechEvent(cs, SpeechEvent.seException));
            }
        }
        
        done();
        
        logDetail("Ending SpeechPrompt.run()");
    }
}
