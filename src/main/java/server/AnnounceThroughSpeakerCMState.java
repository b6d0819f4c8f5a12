/*
 * A call state that turns the user's announce-through-speaker option on or off and ends with a
 * spoken prompt.
 */
package server;

public class AnnounceThroughSpeakerCMState extends CMState {

    private boolean bOn;

    public AnnounceThroughSpeakerCMState(CallMan cm, boolean bOn) {
        super("AnnounceThroughSpeaker", cm);
        this.bOn = bOn;
    }

    public void start() {
        boolean bAnnounceThroughSpeaker;
        bAnnounceThroughSpeaker = u.isAnnounceThroughSpeaker();
        // The already-on and already-off checks come before the permission check, so a request
        // that changes nothing gets the "already" prompt even when the option is overridden.
        if (bAnnounceThroughSpeaker && bOn) {
            promptBye("P.announce_through_speaker_is_already_on");
        } else if (!bAnnounceThroughSpeaker && !bOn) {
            promptBye("P.announce_through_speaker_is_already_off");
        } else if (
            u.areOptionsOverridden(UserInfo.Options.boAnnounceThroughSpeaker)) 
        {
            promptBye("P.no_permission_set_announce_through_speaker");
        } else {
            // The option is persisted through the user manager before the confirmation prompt is
            // played.
            getUserMan().setOptions(u, UserInfo.Options.boAnnounceThroughSpeaker, bOn);
            promptBye(bOn ? "P.announce_through_speaker_on" : "P.announce_through_speaker_off");
        }
    }
}
