/*
 * Runs play-and-record on the speech port as a thread: after begin(), unless aborted, it passes
 * the file name to playAndRecord, and posts any exception to the owning state as a seException
 * SpeechEvent.
 */
package server;

/**
 * Plays and records message on the speechport.  Any exception is posted
 * back as a SpeechEvent.
 */
public class SpeechRecording extends SpeechThread {

    protected String sFileName;
  
    public SpeechRecording(SpeechCMState cs, String sFileName) {
        super("SpeechRecording", cs); 
        this.sFileName = sFileName; 
    }
    
    /**
     * Nothing to prepare, since the constructor already sets the file name.
     */
    public void init() { }

    public void run() {
        logDetail("Beginning SpeechRecording.run()");

        begin();
        if (!isAborted()) {
            try {
                SpeechPort sp = getSpeechPort();
                sp.playAndRecord(sFileName);
            } catch (Exception e) {
                logDetail("Posting exception SpeechEvent in SpeechRecording.run().  Exception=", e); 
                s.post(new SpeechEvent(cs, SpeechEvent.seException));
            }
        }

        // Reached even when aborted or failed, so done() always follows begin().
        done();

        logDetail("Ending SpeechRecording.run()");
    }
}
