package server;

/**
 * ForceSpeakerPlayPromptCMState is a PlayPromptCMState that always
 * forces speaker activation.
 * 
 */
class ForceSpeakerPlayPromptCMState extends PlayPromptCMState {

    /**
     * Instantiates a ForceSpeakerPlayPromptCMState..
     * 
     * @param sName  CMState name
     * @param   cm  CM containing this CMState
     * @param   csNext  Next CMState to enter when the entire message has been completed
     * @param   p  Prompt to play
     */    
    public ForceSpeakerPlayPromptCMState(String sName, CallMan cm, CMState csNext, Prompt p) {
        super(sName, cm, csNext, p);
    }
    
    /**
     * isForceSpeaker
     * Always returns true.
     */
    public boolean isForceSpeaker() {
        // Overrides the inherited decision, so every prompt played by this state turns the speaker
        // on.
        return true;
    }
}
