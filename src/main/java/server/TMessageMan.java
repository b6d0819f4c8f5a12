/*
 * Keeps one user's text-message mailbox as a fixed array of slots: tm holds the messages and
 * byStatus holds a status byte per slot, which is the array sent to the client. Posting picks a
 * slot, evicting an old message if needed, gives the message the next sequence number, stores it
 * in the database inside a transaction, and signals the client, the event manager (aem) and the
 * cluster. Every status change goes through changeStatus, which persists it, sends VMI or alert
 * receipts and notifies the cluster. Status pings from the phone come back through
 * updateStatus(byte[]) and are merged slot by slot. Replies picked on the device go through
 * handleResponses.
 */
package server;

import util.Util;

public class TMessageMan extends MessageMan {
    // constants
    public static final int  cMaxMessages = 20;
    /**
     * postMessage cuts the header and the text to these lengths before building the message.
     */
    public static final int  cMaxHeader = 50;
    public static final int  cMaxText = 256;
    public static final int  cMaxTextGen1 = 150;
    public static final int  cMaxArchived = 10;

    // statics
    private static final int srRequestResponses = 0;
    private static final int srPlay = 1;
    private static final int srCallback = 2;

    /**
     * Indexes match srRequestResponses, srPlay and srCallback; every entry is passed through
     * Text.get before use, so input is compared with the returned text and not with these
     * literals.
     */
    private static final String[] saStandardResponses = {
        "T.",                                            // srRequestResponses
        "T.PLAY",                                        // srPlay
        "T.CALL",                                        // srCallback
    };

    // attributes
    private TMessage[] tm;
    /**
     * Kept in step with tm by addMessage, changeStatus and sweep, and sent whole to the client by
     * sendStatusSignal.
     */
    private byte[] byStatus;
    /**
     * Highest sequence number seen so far, from loaded or posted messages; post assigns
     * ++iMaxSeqNo, so new numbers keep increasing after a load.
     */
    private int iMaxSeqNo;

    public TMessageMan(User u) {
        super(u);
        initialize();
    }

    /**
     * Clears every slot and resets the sequence counter; loadMessages calls it to replace the
     * whole mailbox.
     */
    private void initialize() {
        tm = new TMessage[cMaxMessages];
        byStatus = new byte[cMaxMessages];
        for (int i = 0; i < cMaxMessages; i++) {
            // Empty slots carry status 4, the same value that deleteVMIMessage writes and that
            // sweep writes into slots it clears.
            byStatus[i] = 4;
        }
        iMaxSeqNo = 0;
    }

    public void load() {
        // Each stored message goes back into the slot recorded on it, through addMessage, with no
        // database write.
        TMessageSet mss = db.getTMessages(u.getUserName());
        for (int i = 0; i < mss.size(); i++) {
            addMessage(mss.elementAt(i));
        }
    }

    public TMessageSet getMessages() {
        return getMessagesFromParty(null);
    }

    public TMessageSet getMessagesFromParty(Party p) {
        TMessageSet tms = new TMessageSet();
        for (int i = 0; i < cMaxMessages; i++) {
            // A null party matches every message; otherwise the sender party is compared by
            // reference.
            if (tm[i] != null && (p == null || p == tm[i].getFromParty(s))) {
                tms.add(tm[i]);
            }
        }
        return tms;
    }

    public TMessageSet getMessagesFromParty(Party p, boolean bOld) {
        TMessageSet tms = new TMessageSet();
        for (int i = 0; i < cMaxMessages; i++) {
            // bOld true keeps read messages (true ^ false) and false keeps unread ones (false ^
            // true); a read message with bOld false gives false ^ false and is left out.
            if (tm[i] != null && (p == null || p == tm[i].getFromParty(s)) &&
                (bOld ^ !tm[i].isRead()))
            {
                tms.add(tm[i]);
            }
        }
        return tms;
    }

    public void loadMessages(TMessageSet ms) {
        // The reset and all the inserts run in one database transaction, and every message is also
        // written to the database, unlike load.
        db.pushTrans();
        initialize();
        for (int i = 0; i < ms.size(); i++) {
            loadMessage(ms.elementAt(i));
        }
        db.popTrans();
    }

    public void loadMessage(TMessage m) {
        addMessage(m);
        db.addTMessage(m);
    }

    public void postMessage(int iType, String sFrom, String sHeader, String sText) {
        postMessage(iType, sFrom, sHeader, sText, false);
    }

    public void postMessage(int iType, String sFrom, String sHeader, String sText, boolean bUrgent) {
        // Urgent becomes priority 2, which getStatus turns into bit 0x20; every other optional
        // field is left empty.
        postMessage(iType, sFrom, sHeader, sText, 0, bUrgent ? 2 : 0, "", "", "", "", false);
    }

    public void postMessage(int iType, String sFrom, String sHeader, String sText,
                            int iMessageID, int iPriority, String sPhoneNo, String sResponses,
                            String sWAVFiles, String sClientID, boolean bBroadcast)
    {
        sHeader = trim(sHeader, cMaxHeader);
        sText = trim(sText, cMaxText);

        // The sequence number and slot are passed as 0 here because post assigns both.
        TMessage m =
            new TMessage(MessageMan.getUniqueTimeStamp(), iType,
                         getStatus(iPriority, bBroadcast), sFrom, u.getUserName(),
                         0, 0, sHeader, sText,                                     // iSeqNo,iSlot ignored
                         iMessageID, sPhoneNo, TMessage.filterResponses(sResponses), sWAVFiles, sClientID);
        post(m, iPriority, bBroadcast);
    }

    private int getStatus(int iPriority, boolean bBroadcast) {
        // For example, priority 1 with broadcast gives 0x20 | 2 = 0x22, and priority 0 without
        // broadcast gives 0.
        int iStatus = 0;
        if (iPriority == 2 ||
            iPriority == 1)
        {
            iStatus |= 0x20;
        }
        if (bBroadcast) {
            iStatus |= 2;
        }
        return iStatus;
    }

    private String trim(String s, int c) {
        // s must not be null; a string of c characters or fewer is returned unchanged.
        return s.length() > c ? s.substring(0, c) : s;
    }

    public void post(TMessage m, int iPriority, boolean bBroadcast) {
        db.pushTrans();                                                            // m.iSlot,iSeqNo ignored
        // If every slot holds a message, the message picked by findSlotForNewMessage is removed
        // from the database and reported deleted before the new one takes its slot.
        int iSlot = findSlotForNewMessage();
        Debug.assertx(iSlot < cMaxMessages);
        if (tm[iSlot] != null) {
            db.removeTMessage(tm[iSlot]);
            aem.notifyDeleteTextMessage(u, tm[iSlot].getSeqNo());
        }

        // The slot and sequence number must be set before addMessage, which files the message
        // under its own slot.
        m.setSeqNo(++iMaxSeqNo);
        m.setSlot(iSlot);
        addMessage(m);
        db.addTMessage(m);
        aem.notifyIncomingTextMessage(u, m);

        if (u.isCiscoPhone()) {
            // On this phone type the message is delivered at once, so status bit 1 is set before
            // delivery.
            changeStatus(iSlot, 1 | m.getStatus());
            s.getCiscoMan().deliverTextMessage(u, m, getResponses(m));
        }
        downloadChanges(m);
        // Immediate, non-broadcast messages are queued as a server event; when dispatched, it
        // hands the message to the shared MessageMan queue.
        if (m.isImmediateDelivery(u, iPriority) && !bBroadcast) {
            class Post extends Q.Event {
                private TMessage m;

                public Post(TMessage m) {
                    this.m = m;
                }

                public void log() {}

                public void dispatch() {
                    MessageMan.q.post(m);
                }

                public String toString() {
                    return "TMessage Post Event: " + m.toString();
                }
            }
            s.post(new Post(m));
        }

        if (bBroadcast) {
            // A broadcast posting is reported as read to the VMI manager right away.
            s.getVMIMan().notifyRead(m, u);
        }
        db.popTrans();
    }

    /*
     * Returns a slot, where a slot is available. The slot might contain a read message
     * or an unread message, in which case the message is overwritten.
     * This routine will overwrite the oldest such message, giving preference to read
     * messages. All this routine does is return a slot. It is up to the caller to handle
     * the messages in that slot.
     */
    private int findSlotForNewMessage() {
        TMessage mOldest = null;                 // oldest of those that have been read
        TMessage mOldestUnread = null;           // oldest of those that haven't been read

        for (int i = 0; i < cMaxMessages; i++) {
            TMessage m = tm[i];
            // A free or deleted slot is returned at once, so eviction only happens when all 20
            // slots are in use.
            if (m == null || m.isDeleted()) {
                return i;
            }
            else if (!m.hasStatus(8)) {
                if (m.hasStatus(2)) {                           // oldest message that has been read
                    if (mOldest == null ||
                        m.getSeqNo() < mOldest.getSeqNo())
                    {
                        mOldest = m;
                    }
                }
                else {                                          // oldest message that hasn't been read
                    if (mOldestUnread == null ||
                        m.getSeqNo() < mOldestUnread.getSeqNo())
                    {
                        mOldestUnread = m;
                    }
                }
            }
        }
        // Lower sequence numbers mean older messages; with read messages at 5 and 9 and an unread
        // one at 2, the slot of 5 is returned.
        return mOldest == null ? mOldestUnread.getSlot() : mOldest.getSlot();
    }

    // delete a VMI or ALERT message. mark it deleted and it will be deleted
    // when its status is downloaded. return true if there was a message.
    public boolean deleteVMIMessage(String sClient, int iMessageID) {
        TMessage m = getVMIMessage(sClient, iMessageID);
        if (m == null) {
            return false;
        }
        // Status 4 goes through updateStatus, so the change is persisted and the client is
        // signalled.
        updateStatus(m, 4);
        return true;
    }

    // return the VMI message specified by client & messageid, or null.
    private TMessage getVMIMessage(String sClient, int iMessageID) {
        for (int i = 0; i < cMaxMessages; i++) {
            if (tm[i] != null &&
                iMessageID == tm[i].getMessageID() &&
                sClient.equals(tm[i].getClientID()))
            {
                return tm[i];
            }
        }
        return null;
    }

    // use with care
    public void handleAddStatus(TMessage m, int iStatus) {
        // Only adds bits; a status that already has them causes no update.
        updateStatus(m, m.getStatus() | iStatus);
    }

    // use with care
    private void updateStatus(TMessage m, int iStatus) {
        // An unchanged status skips the database write and the signals.
        if (m.getStatus() != iStatus) {
            changeStatus(m.getSlot(), iStatus);
            downloadChanges(m);
        }
    }

    /**
       The status of 'phone' is pushed up to 'status'. The logic herein
       is by no means definitive, but instead is suited to the task of
       'efficiently' using efficient underlying protocols.
    */
    public void updateStatus(byte[] byPingStatus) {
        db.pushTrans();
        boolean bDownloadStatus = false;
        for (int i = 0; i < cMaxMessages; i++) {
            // byPingStatus must have at least cMaxMessages entries, one per slot in slot order.
            if (updateStatus(i, byStatus[i], byPingStatus[i])) {
                bDownloadStatus = true;
            }
        }
        if (bDownloadStatus) {
            // A single status signal is sent after all slots are merged, if any slot asked for it.
            sendStatusSignal();
        }
        db.popTrans();
    }

    /**
     * The byStatus parameter hides the field; it is the server's byte for slot i. Slots that
     * match, or that both sides see as deleted, are skipped.
     */
    private boolean updateStatus(int i, byte byStatus, byte byPingStatus) {
        if (byStatus != byPingStatus &&                                            // only handle changes
            (!TMessage.isDeleted(byStatus) || !TMessage.isDeleted(byPingStatus))) {
            if (TMessage.isDeleted(byStatus) || TMessage.isDelivered(byStatus)) {
                // Here the server side is already deleted or delivered, so the two bytes are
                // merged rather than the message being sent again.
                byte byMerge = merge(byStatus, byPingStatus);
                if (byMerge == byStatus) {                                         // already in sync
                    return true;
                }
                if (!TMessage.isDeleted(byStatus)) {
                    // A merge result is not written to a slot the server already has as deleted.
                    changeStatus(i, byMerge);
                }
                return byMerge != byPingStatus;                                    // tell phone that we're not in sync
            }
            else {
                // Otherwise the server does not count the message as delivered, so it is sent
                // again along with the status.
                Log.log("Downloading changes");
                downloadChanges(tm[i]);
                return true;
            }
        }
        return false;
    }

    private byte merge(byte byStatus, byte byPingStatus) {
        // Takes bits 0x27 from the server and 0x1f from the phone; server 0x21 with phone 0x03
        // gives 0x21 | 0x03 = 0x23.
        return (byte)((byStatus & 0x27) | (byPingStatus & 0x1f));
    }

    private void downloadChanges(TMessage m) {
        // The message itself is resent only while undelivered; the status array is always sent.
        // Both sends happen only while the user is connected.
        if (!m.isDelivered()) {
            sendMessageSignal(m);
        }
        sendStatusSignal();
    }

    // handle a message having been delivered. mark it as such, and when
    // status changes, notify the sender of a delivery receipt.
    public void handleMessageAck(TMessage m) {
        int iSlot = m.getSlot();
        Log.log("In handleMessageDelivered. iSlot=" + iSlot);

        // The sequence check keeps a late ack from marking a newer message that has since taken
        // the same slot.
        if (tm[iSlot] != null && tm[iSlot].getSeqNo() == m.getSeqNo()) {
            changeStatus(iSlot, tm[iSlot].getStatus() | 1);
        }
    }

    /**
     * Must run before the new status is stored, because it compares the message's current state
     * with iStatus to send each receipt only on the change.
     */
    private void checkSendVMIAck(TMessage m, int iStatus) {
        if (m.isVMI() || m.isAlert()) {
            if (!m.isDelivered() && TMessage.isDelivered(iStatus)) {
                if (m.isVMI()) {
                    s.getVMIMan().notifyDelivered(m, u);
                }
                else {
                    s.getAlertMan().notifyDelivered(m, u);
                }
            }

            if (!m.isRead() && TMessage.isRead(iStatus)) {
                if (m.isVMI()) {
                    s.getVMIMan().notifyRead(m, u);
                }
                else {
                    s.getAlertMan().notifyRead(m, u);
                }
            }
        }
    }

    // get all messages.
    public void downloadAll() {
        // Phone clients are skipped; every other client gets each non-deleted slot again.
        if (u.isPhoneClient()) {
            return;
        }
        for (int i = 0; i < cMaxMessages; i++) {
            if (!TMessage.isDeleted(byStatus[i])) {
                // Clearing bit 1 marks each message as undelivered, so later pings resend it until
                // it is acknowledged.
                changeStatus(i, byStatus[i] & ~1);
                sendMessageSignal(tm[i]);
            }
        }
        sendStatusSignal();
    }

    private void sendMessageSignal(TMessage m) {
        if (u.isConnected()) {
            u.getSignalMan().sendSignal(new BadgeSignal.Message(u, m));
        }
    }

    private void sendStatusSignal() {
        if (u.isConnected()) {
            u.getSignalMan().sendSignal(new BadgeSignal.MessageStatus(u, byStatus));
        }
    }

    // returns true if there are cMaxArchived not deleted, archived messages.
    public boolean isAtMaxArchived() {
        // Counts live messages with status bit 8; the test is for equality with cMaxArchived,
        // which changeTextMessageStatus uses to refuse another archive.
        int cArchived = 0;
        for (int i = 0; i < cMaxMessages; i++) {
            TMessage m = tm[i];
            if (m != null && !m.isDeleted() && m.hasStatus(8)) {
                cArchived++;
            }
        }
        return cArchived == cMaxArchived;
    }

    ///// responses /////

    public void handleResponses(int iSeqNo, String sResponse) {
        // Matching ignores case; any index other than the three standard ones falls to the default
        // case and is sent on as a custom reply.
        int iResponse = Util.findStringInArrayCI(sResponse, Text.get(saStandardResponses));
        TMessage m = getMessageWithSeqNo(iSeqNo);
        // Replies for a sequence number no longer in the mailbox are dropped.
        if (m == null) {
            return;
        }
        switch (iResponse) {
        case srRequestResponses:
            handleRequestResponses(m);
            break;

        case srPlay:
            handlePlayResponse(m);
            break;

        case srCallback:
            handleCallbackResponse(m);
            break;

        default:
            handleMessageResponse(m, sResponse);
            break;
        }
    }

    private String getStandardResponse(int iResponse) {
        // Asserts that the index is within saStandardResponses.
        Debug.assertx(0 <= iResponse && iResponse < saStandardResponses.length);
        return Text.get(saStandardResponses[iResponse]);
    }

    private TMessage getMessageWithSeqNo(int iSeqNo) {
        for (int i = 0; i < cMaxMessages; i++) {
            if (tm[i] != null && tm[i].getSeqNo() == iSeqNo) {
                return tm[i];
            }
        }
        return null;
    }

    private void handleRequestResponses(TMessage m) {
        // Sends the client the list of replies it may offer for this message.
        u.getSignalMan().sendSignal(new BadgeSignal.Responses(u, m.getSeqNo(),
                                                              getResponses(m)));
    }

    public void handleCallbackResponse(TMessage m) {
        Log.log("Handle callback response for " + m);
        // Nothing happens unless the user's state allows a callback for this message; an inactive
        // Cisco phone goes through the Cisco manager, and everything else moves the call state to
        // a callback followed by goodbye.
        if (u.getState().isCallbackResponseEnabled(m)) {
            if (u.isCiscoPhone() && !u.isActive()) {
                u.getServer().getCiscoMan().handleCallbackResponse(u, m);
            }
            else {
                u.getState().setState(new CallBackCMState(u.getCallMan(), m, new GoodbyeCMState(u.getCallMan())));
            }
        }
    }

    public void handlePlayResponse(TMessage m) {
        Log.log("Handle play response for " + m);
        // Playback starts only when the user's state is not active.
        if (!u.getState().isActive()) {
            if (u.isCiscoPhone()) {
                u.getServer().getCiscoMan().handlePlayResponse(u, m);
            }
            else {
                u.getState().setState(new PlayTMessagesCMState(u.getCallMan(), m, true, null));
            }
        }
    }

    public void handleMessageResponse(TMessage m, String sResponse) {
        // Non-VMI messages are sent to the alert manager, and the user's state is told about the
        // reply afterwards in both cases.
        if (m.isVMI()) {
            s.getVMIMan().sendResponse(m, u, sResponse);
        }
        else {
            s.getAlertMan().sendResponse(m, u, sResponse);
        }
        u.getState().handleMessageResponse(m, sResponse);
    }

    private String getResponses(TMessage m) {
        if (m == null) {
            return "";
        }
        StringSet ssResponses = new StringSet();
        // Order of the list: Play first, for an inactive phone client, then the message's own
        // replies, then Callback if there is a phone number and callbacks are enabled.
        if (u.isPhoneClient() && !u.getState().isActive()) {
            ssResponses.addMulti(getStandardResponse(srPlay));
        }
        ssResponses.add(StringSet.fromDelimited(m.getResponses(), ","));       // handle custom responses
        if (!m.getPhoneNo().equals("") && u.getState().isCallbackResponseEnabled(m)) {
            ssResponses.add(getStandardResponse(srCallback));
        }
        return ssResponses.toDelimited(",");
    }

    ///// overrides /////

    public void handleDelivery(Message m, int iAvailability) {
        // Deleted also covers a message whose slot now holds another message, as isDeleted checks.
        if (isDeleted((TMessage)m)) {                      // ignore the delivery if the message has been deleted
            return;
        }
        if (iAvailability == 0) {
            // Availability 0 adds status bit 2, the bit findSlotForNewMessage treats as read.
            handleAddStatus((TMessage)m, 2);
        }
    }

    public boolean isDeleted(TMessage m) {
        // True when the slot now holds a different object or sequence number, so a stale reference
        // to an evicted message counts as deleted.
        TMessage mSlot = tm[m.getSlot()];
        return mSlot != m || mSlot.getSeqNo() != m.getSeqNo() || m.isDeleted();
    }

    ///// cluster /////

    private void addMessage(TMessage m) {
        // notifyPreUpdate runs before any slot changes; the message replaces whatever was in its
        // slot, and iMaxSeqNo only grows.
        notifyPreUpdate();
        int iSlot = m.getSlot();
        tm[iSlot] = m;
        byStatus[iSlot] = (byte)m.getStatus();
        iMaxSeqNo = Math.max(iMaxSeqNo, m.getSeqNo());
        s.getClusterMan().notifyAddTMessage(u, m);
    }

    public void updateMessage(int iSeqNo, int iStatus) {
        TMessage m = getMessageWithSeqNo(iSeqNo);
        if (m != null) {
            changeStatus(m.getSlot(), iStatus);
        }
    }

    private void changeStatus(int iSlot, int iStatus) {
        notifyPreUpdate();
        // The database changes and the aem notice are grouped in one transaction, and the cluster
        // is notified after it ends.
        db.pushTrans();
        TMessage m = tm[iSlot];
        checkSendVMIAck(m, iStatus);
        m.setStatus(iStatus);
        byStatus[iSlot] = (byte)iStatus;
        // A deleted message leaves both the database and its slot, but its status byte stays in
        // byStatus so the client still learns of the deletion.
        if (m.isDeleted()) {
            db.removeTMessage(m);
            tm[iSlot] = null;
            aem.notifyDeleteTextMessage(u, m.getSeqNo());
        }
        else {
            db.updateTMessage(m);
            aem.notifyChangeTextMessageStatus(u, m.getSeqNo(), iStatus);
        }
        db.popTrans();
        s.getClusterMan().notifyUpdateTMessage(u, m);
    }

    ///// event message /////

    public TextMessageSet getTextMessages() {
        TextMessageSet tms = new TextMessageSet();
        for (int i = 0; i < cMaxMessages; i++) {
            TMessage m = tm[i];
            // Uses isDeleted(m), so stale or flagged messages are left out; the set is sorted
            // before it is returned.
            if (m != null && !isDeleted(m)) {
                tms.addMulti(m.toTextMessage(u));
            }
        }
        tms.sort();
        return tms;
    }

    public int getCountNew() {
        int c = 0;
        for (int i = 0; i < tm.length; i++) {
            // New, non-deleted messages in any slot are counted.
            if (tm[i] != null && !tm[i].isDeleted() && tm[i].isNew()) {
                c++;
            }
        }
        return c;
    }

    public int changeTextMessageStatus(int iSeqNo, int iStatus, boolean bAdd) {
        TMessage m = getMessageWithSeqNo(iSeqNo);
        if (m == null || m.isDeleted()) {
            // Returns 42 when there is no such message or it is deleted, 43 when adding bit 8
            // would go past the archive limit, and 0 after applying the change.
            return 42;
        }
        if (iStatus == 8 && bAdd && isAtMaxArchived()) {
            return 43;
        }
        // bAdd sets the given bits and otherwise clears them; for example, status 0x23 with bit 2
        // cleared becomes 0x21.
        updateStatus(m, bAdd ? m.getStatus() | iStatus : m.getStatus() & ~iStatus);
        return 0;
    }

    public StringSet getTextMessageResponses(int iSeqNo) {
        return StringSet.fromDelimited(getResponses(getMessageWithSeqNo(iSeqNo)), ",");
    }

    ///// debugging /////

    // remove messages older than iNewest and not archived.
    public static void sweep(Server s, long iNewest) {
        // Runs across the whole database, not only this user's slots, passing 8 as the status to
        // keep.
        s.getDB().removeTMessages(iNewest, 8);
    }

    public void sweep(long iNewest) {
        for (int iSlot = 0; iSlot < cMaxMessages; iSlot++) {
            // Clears matching slots in memory only and tells aem about each one; the database is
            // not touched here.
            if (tm[iSlot] != null && tm[iSlot].getTimeStamp() < iNewest && !tm[iSlot].hasStatus(8)) {
                aem.notifyDeleteTextMessage(u, tm[iSlot].getSeqNo());
                tm[iSlot] = null;
                byStatus[iSlot] = 4;
            }
        }
    }
}
