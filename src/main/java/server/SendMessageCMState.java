package server;

import util.Util;

// Recording, review, and posting a message
public class SendMessageCMState extends CMState {
    /**
     * Each recipient state below keeps a reference to this object; the file saver is saved when
     * recording starts and then either committed or restored on every exit path.
     */
    private EntitySet es;                   // recipient users, rooms, etc.
    private UserSet us;                     // expanded recipient users
    private boolean bUrgent;                // urgent or regular message
    private boolean bAnnounceName;          // announce "recording message for"
    private boolean bDelayed;               // force deferred posting
    private long iTimeStamp;                // message time stamp
    private Party pFrom;                    // who's sending
    private String sFileName;               // speech file name
    private FileSaver fs;                   // for file revision

    // Constructor
    public SendMessageCMState(CallMan cm, StringSet ssNames, boolean bUrgent, boolean bAnnounceName, boolean bDelayed) {
        this(cm, Entity.getEntities(cm.getServer(), ssNames), bUrgent, bAnnounceName, bDelayed);
    }

    // Constructor
    public SendMessageCMState(CallMan cm, EntitySet es, boolean bUrgent, boolean bAnnounceName, boolean bDelayed) {
        super("SendMessage", cm);
        this.es = es;
        this.bUrgent = bUrgent;
        this.bAnnounceName = bAnnounceName;
        this.bDelayed = bDelayed;
        // Recipients are expanded once, here, so changes to group membership after this point do
        // not change who receives the message.
        us = es.expand();
        // One time stamp serves both the speech file name and every posted VMessage, so all
        // recipients share a single recorded file.
        iTimeStamp = MessageMan.getUniqueTimeStamp();
        // Falls back to the party when no user is known, so the sender used for the file name and
        // the messages is always set.
        pFrom = getUser() == null ? (Party)getParty() : (Party)getUser();
        sFileName = VMessage.getFullFileName(pFrom, iTimeStamp);
        fs = new FileSaver(getServer());
    }

    // State entrance
    public void start() {
        // When the check fails it has already said goodbye, so no further state is entered.
        if (checkEmptyGroupsAndOutsideBuddies())
            setState(new AnnounceRecord(this, cm));
    }

    // Make sure there are no empty groups or outside contacts among the recipients
    private boolean checkEmptyGroupsAndOutsideBuddies() {
        for (int i = 0; i < es.size(); i++) {
            Entity e = es.elementAt(i);
            // The first empty group or outside contact rejects the whole send before anything is
            // recorded, even if other recipients are valid.
            if (e.isGroup() && ((Group)e).isEmpty()) {
                promptBye(new FatPrompt("P.no_members_in_group,1", e.getNamePrompt(getParty())));
                return false;
            }
            if (e.isUser() && UserMan.isPersonalName(e.getName())) {
                promptBye(new FatPrompt("P.cannot_record_message_for_outside_contact,1", e.getNamePrompt(getParty())));
                return false;
            }
        }
        return true;
    }

    // Cancel
    public void handleCancel() {
        promptBye("P.cancelled_message");
    }

    // Link failed
    public void handleLinkFailed() {
        // Puts back whatever the file saver held, so a link failure outside the recording states
        // still leaves no half-written message.
        fs.restore();
        super.handleLinkFailed();
    }

    // Leave a message state
    private static class LeaveMessage extends PromptCMState {
        private final SendMessageCMState sendState;

        // Constructor
        public LeaveMessage(SendMessageCMState state, CallMan cm) {
            super("LeaveMessage", cm);
            sendState = state;
        }

        // State exit
        public CMState getNextState() {
            // Recording goes to the same file name the announcing path uses, so both paths end up
            // in identical confirm and send handling.
            return new RecordSpeech(sendState, cm, sendState.sFileName);
        }

        // Instructions
        public Prompt getPrompt() {
            CatPrompt p = new CatPrompt();
            if (getUser() == null)
                p.add("P.record_message_at_beep_hang_up");
            else
                p.add("P.record_message_at_beep");
            p.add("P.beep");
            return p;
        }

        // Cancel
        public void handleCancel() {
            sendState.handleCancel();
        }
    }

    // Announce the recording state
    private static class AnnounceRecord extends PromptCMState {
        private final SendMessageCMState sendState;

        // Constructor
        public AnnounceRecord(SendMessageCMState state, CallMan cm) {
            super("AnnounceRecord", cm);
            sendState = state;
        }

        // Make prompt
        public Prompt getPrompt() {
            CatPrompt p = new CatPrompt();

            // Add recording announcement
            if (sendState.bAnnounceName) {
                if (sendState.bUrgent)
                    p.add(new FatPrompt("P.recording_an_urgent_message_for,1", new NamesPrompt(sendState.es, 3, sendState.pFrom)));
                else
                    p.add(new FatPrompt("P.recording_a_message_for,1", new NamesPrompt(sendState.es, 3, sendState.pFrom)));
            }

            // Add instructions
            if (getUser() == null)
                p.add("P.record_message_at_beep_hang_up");
            else
                p.add("P.record_message_at_beep");
            p.add("P.beep");
            return p;
        }

        // State exit
        public CMState getNextState() {
            return new RecordSpeech(sendState, cm, sendState.sFileName);
        }

        // Cancel
        public void handleCancel() {
            sendState.handleCancel();
        }
    }

    // Recording state
    private static class RecordSpeech extends RecordLongCMState {
        private String sFileName;               // speech file name
        private boolean bHungUp;                // send if true instead of confirm send
        private final SendMessageCMState sendState;

        // Constructor
        public RecordSpeech(SendMessageCMState state, CallMan cm, String sFileName) {
            // Speech is recorded under the saver's temporary name, and the real file only changes
            // on commit.
            super("RecordSpeech", cm, state.fs.getTempName(sFileName), null);
            sendState = state;
            this.sFileName = sFileName;
        }

        // State entrance
        public void start() {
            report("StartRecord");
            // Saved before recording starts so that cancel, urgent call, link failure and a "no"
            // at confirmation can all restore.
            sendState.fs.save(sFileName);
            super.start();
        }

        // Check for speech port timeout?
        public boolean isSpeechPortTimeoutEnabled() {
            // Long recordings must not be cut off by the speech port timeout.
            return false;
        }

        // State exit
        public CMState getNextState() {
            report("EndRecord");
            // After a hang-up there is nobody to confirm, so the recording is committed and sent
            // directly.
            if (bHungUp) {
                // Nothing to confirm - file already saved
                sendState.fs.commit();
                // If no speech file exists after commit, nothing is posted and the call goes idle.
                if (Util.fileExists(sFileName)) // don't send if doesn't exist
                    return new SendFromPhone(sendState, cm);
                return new InactiveCMState(cm);
            }
            return new AnnounceConfirmSend(sendState, cm);
        }

        // Cancel
        public void handleCancel() {
            report("CancelRecord");
            sendState.fs.restore();
            sendState.handleCancel();
        }

        // Handle urgent call
        public void handleUrgent(Call c) {
            report("CancelRecord");
            // The recording is stopped before the file is restored, so the partial recording is
            // discarded.
            abortRecording();
            sendState.fs.restore();
            super.handleUrgent(c);
        }

        // Handle link failure
        public void handleLinkFailed() {
            abortRecording(); // discard current recording
            sendState.fs.restore();
            super.handleLinkFailed();
        }

        // Handle end of call
        public void handleHangUp() {
            // getNextState reads this flag to skip confirmation, so it is set before delegating.
            bHungUp = true;
            super.handleHangUp();
        }

        // Log report
        private void report(String sAction) {
            // Logged as action, session number and recipient names, separated by commas.
            ReportLog.log("LeaveMessage", 0, getParty(), sAction+","+getParty().getSessionNo()+","+sendState.es.getReportNames());
        }
    }

    // Announce confirm send state
    private static class AnnounceConfirmSend extends CMState {
        private final SendMessageCMState sendState;

        // Constructor
        public AnnounceConfirmSend(SendMessageCMState state, CallMan cm) {
            super("AnnounceConfirmSend", cm);
            sendState = state;
        }

        // State entrance
        public void start() {
            prompt("P.confirm_send_message", new ConfirmSend(sendState, cm));
        }
    }

    // Ask user to confirm that the message be sent
    private static class ConfirmSend extends YesOrNoCMState {
        private final SendMessageCMState sendState;

        // Constructor
        private ConfirmSend(SendMessageCMState state, CallMan cm) {
            // The question was already played by AnnounceConfirmSend, so no extra prompt is needed
            // here.
            super("ConfirmSend", cm, new SilencePrompt(0.0));
            sendState = state;
        }

        // Handle yes
        public void handleYes() {
            // Committed before posting so that the file is in place before any recipient is given
            // the message.
            sendState.fs.commit();
            sendState.postMessages();
            promptBye("P.message_sent");
        }

        // Handle no
        public void handleNo() {
            // "No" discards the recording exactly as cancel does.
            handleCancel();
        }

        // Handle cancel
        public void handleCancel() {
            sendState.fs.restore();
            sendState.handleCancel();
        }

        // Handle urgent call
        public void handleUrgent(Call c) {
            sendState.fs.restore();
            super.handleUrgent(c);
        }

        // Handle link failure
        public void handleLinkFailed() {
            sendState.fs.restore();
            super.handleLinkFailed();
        }
    }

    // Post the messages after the sender hung up, then end the call
    private static class SendFromPhone extends CMState {
        private final SendMessageCMState sendState;

        // Constructor
        public SendFromPhone(SendMessageCMState state, CallMan cm) {
            super("SendFromPhone", cm);
            sendState = state;
        }

        // State entrance
        public void start() {
            // Posting only queues the first batch, so the call can end immediately afterwards.
            sendState.postMessages();
            cm.endCall(false);
            setState(new InactiveCMState(cm));
        }
    }

    // Post messages to the users
    private void postMessages() {
        // Define an event that posts a batch of messages
        class PostBatch extends Q.Event {
            /**
             * Kept across dispatches: the same event is reposted, so each batch resumes where the
             * previous one stopped.
             */
            private int iUser;

            // Report
            public void log() {
            }

            // Dispatch
            public void dispatch() {
                // Post some
                int iEnd = Math.min(iUser+10, us.size());
                // Ten recipients per batch, 100 ms apart; for example 25 recipients are posted as
                // 0–9, 10–19 and 20–24.
                for (; iUser < iEnd; iUser++) {
                    User uTo = us.elementAt(iUser);
                    // Every recipient gets their own VMessage, but each one carries the same time
                    // stamp and sender, so all of them name the same speech file.
                    VMessage m = new VMessage(iTimeStamp, 1, pFrom.getName(), uTo.getUserName(), bUrgent);
                    // Posting is deferred when the caller forces it or when the recipient is not
                    // connected.
                    if (bDelayed || !uTo.isConnected())
                        uTo.getVMessageMan().postDelayed(m);
                    else
                        uTo.getVMessageMan().post(m);
                }

                // More?
                if (iEnd < us.size())
                    getServer().post(100L, this); // post the rest in later batches
            }
        }

        // Get going
        getServer().post(new PostBatch());
    }
}
