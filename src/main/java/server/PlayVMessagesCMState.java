/*
 * Binds PlayMessagesCMState to the user's VMessageMan for voice messages, so lookups, deletion,
 * archiving and delivery go straight to that manager. All four response checks return false, so no
 * reply or callback dialog follows a voice message. This class never reports the archive limit as
 * reached.
 */
package server;

/** 
 * Plays all Voice Messages after preamble tone and offers all of the standard voice message options as well as actions 
 * on the message decided by the user.
 * @see PlayMessagesCMState
 */
public class PlayVMessagesCMState extends PlayMessagesCMState {

    private VMessageMan mm = u.getVMessageMan();


    public PlayVMessagesCMState( CallMan cm, Message m, boolean bAnnounceFrom, MessageCall c ) {
        super( "PlayVMessage", cm, m, bAnnounceFrom, c );
    }

    public PlayVMessagesCMState( CallMan cm, StringSet ssNames, boolean bOld, MessageCall c ) {
        super( "PlayVMessages", cm, ssNames, bOld, true, c );
    }

    protected boolean isText() {
        return false;
    }

    protected MessageSet getMessagesFromParty(Party p, boolean bOld) {
        // bOld selects which of two filter codes is passed to getMessages.
        return mm.getMessages( p, 1, bOld ? 4 : 3 );
    }

    protected boolean isVerify() {
        // Speaker verification runs only when the user enables it for playback and the user
        // reports a voiceprint on this speech port.
        return (u.isVerifyOnMessagePlay() && u.isVoiceprint( getSpeechPort() ));
    }

    protected void handleDelete( Message m ) {
        mm.handleDelete( (VMessage) m );
    }

    protected void handleArchive( Message m ) {
        mm.handleArchive( (VMessage) m );
    }

    protected void handleDelivery( Message m ) {
        mm.handleDelivery( (VMessage) m, 0 );
    }

    protected boolean checkExists( Message m ) {
        return !mm.isDeleted( (VMessage) m );
    }

    protected boolean isAtMaxArchived() {
        return false;
    }

    protected boolean checkForResponses( Message m ) {
        return false;
    }

    protected boolean checkForTouchCallResponse( Message m ) {
        return false;
    }

    protected boolean checkForTouchDNDResponse( Message m ) {
        return false;
    }

    protected boolean checkForTouchCallHoldResponse( Message m ) {
        return false;
    }

    protected boolean isSpeakMessageDate() {
        return u.isSpeakVMessageDate();
    }

}
