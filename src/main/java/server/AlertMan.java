/*
 * Accepts alerts from registered alert clients, expands each recipient name into individual users,
 * and queues delivery for each user who has a badge and is connected. A recipient name is resolved
 * first as an ordinary user and otherwise as a group. Each outcome goes into the caller's
 * AlertResult.Set and is written as a report line. Delivery itself runs later as a PostAlert event
 * on the server's queue. Delivery, read and response notices go back to the session recorded in
 * htClient for the message's client ID.
 */
package server;

import java.util.Hashtable;

public class AlertMan {

// fields

    private Server s;
    /**
     * Maps a client ID to the Integer session number given to registerAlertClient; getSession
     * reads it back.
     */
    private Hashtable htClient;

    /**
     * Indexed by priority: 0 gives "Normal", 1 "High" and 2 "Urgent"; getPriorityString handles -1
     * before indexing.
     */
    private static final String[] saPriorityCodes = {"Normal", "High", "Urgent"};  

    public static final int acDelivered = 0;
    public static final int acRead = 1;
    
// constructors

    public AlertMan(Server s) {
        this.s = s;
        htClient = new Hashtable();
    }

// methods

    public void registerAlertClient(int iSession, String sClientID, boolean bRegister) {
        // Registering an ID that is already present replaces its session; unregistering an unknown
        // ID does nothing.
        if (bRegister) {
            htClient.put(sClientID, new Integer(iSession));
        } else {
            htClient.remove(sClientID);
        }
    }

    public int sendAlert(
        String sClientID,
        int iMessageID,
        String sFrom,
        StringSet ssTo,
        int iPriority,
        String sHeader,
        String sText,
        String sPhoneNo,
        String sResponses,
        String sWAVFiles,
        AlertResult.Set ars
    ) {
        // An empty sender skips this check. A non-empty name must resolve to a user, or 5 is
        // returned before any recipient is handled and ars is left untouched.
        if (!sFrom.equals("") && s.getUserMan().getUser(sFrom) == null) {
            return 5;
        }
        // Per-recipient failures go into ars rather than into the return value, so 0 only means
        // the sender check passed.
        for (int i = 0; i < ssTo.size(); i++) {
            sendAlert(sClientID, iMessageID, sFrom,
                ssTo.elementAt(i), iPriority, sHeader, sText, sPhoneNo, sResponses, sWAVFiles, ars);
        }
        return 0;
    }

    public void notifyDelivered(TMessage m, User u) {
        notifyAck(m, u, acDelivered);
    }

    public void notifyRead(TMessage m, User u) {
        notifyAck(m, u, acRead);
    }

    public void sendResponse(TMessage m, User u, String sResponse) {
        String sClientID = m.getClientID();
        // Like notifyAck, this routes to the session registered for the message's client ID and
        // carries the responding user's name and text.
        s.getServerStream().notifyAlertResponse(getSession(sClientID),
            sClientID, m.getMessageID(), u.getName(), sResponse);
    }

// private methods

    private int getSession(String sClientID) {
        Integer i = (Integer)htClient.get(sClientID);
        // An unregistered client yields session 0, which is still passed on to the server stream.
        return i == null ? 0 : i.intValue();
    }

    private void sendAlert(
        String sClientID,
        int iMessageID,
        String sFrom,
        String sTo,
        int iPriority,
        String sHeader,
        String sText,
        String sPhoneNo,
        String sResponses,
        String sWAVFiles,
        AlertResult.Set ars) {
        User uTo;
        Group gTo;
        uTo = s.getUserMan().getUser(sTo);
        // A name that matches a user who is not ordinary falls through to the group lookup, so it
        // is reported as an invalid recipient unless a group has that name.
        if (uTo != null && uTo.isOrdinary()) {
            sendAlert(uTo, sClientID, iMessageID, sFrom, iPriority, sHeader, sText, sPhoneNo, sResponses, sWAVFiles, ars);
        } else {
            gTo = s.getGroupMan().getGroup(sTo);
            if (gTo == null) {
                // Keyed by the name as given, since no user exists to supply one.
                ars.add(sTo, AlertResult.scInvalidRecipient);
            } else {
                // Every member of the expanded group is tried. Because ars.add ignores a name it
                // already holds, a user reached twice keeps only the first status.
                UserSet us = gTo.expand();
                for (int i = 0; i < us.size(); i++) {
                    sendAlert(us.elementAt(i), sClientID, iMessageID, sFrom, iPriority, sHeader, sText, sPhoneNo, sResponses, sWAVFiles, ars);
                }
            }
        }
    }

    private void sendAlert(
        User u,
        String sClientID,
        int iMessageID,
        String sFrom,
        int iPriority,
        String sHeader,
        String sText,
        String sPhoneNo,
        String sResponses,
        String sWAVFiles,
        AlertResult.Set ars) {
        // The checks run in order: a user with no badge gets scUserNotLoggedIn even if also
        // offline, and only a badged, connected user is accepted.
        if (!u.isBadgeAssigned()) {
            ars.add(u.getName(), AlertResult.scUserNotLoggedIn);
            report(sClientID, iMessageID, u, "Rejected", AlertResult.scUserNotLoggedIn, iPriority, sHeader, sText);
        } else if (!u.isConnected()) {
            ars.add(u.getName(), AlertResult.scUserNotOnline);
            report(sClientID, iMessageID, u, "Rejected", AlertResult.scUserNotOnline, iPriority, sHeader, sText);
        } else {
            // The alert is only queued here, so scAccepted means the event was posted to the
            // server queue; the message is built when the event is dispatched.
            s.post(new PostAlert(u, sClientID, iMessageID, sFrom, iPriority, sHeader, sText, sPhoneNo, sResponses, sWAVFiles));
            ars.add(u.getName(), AlertResult.scAccepted);
            report(sClientID, iMessageID, u, "Accepted", "", iPriority, sHeader, sText);
        }
    }

    private class PostAlert extends Q.Event {

        private User u;
        private String sClientID;
        private int iMessageID;
        private String sFrom;
        private int iPriority;
        private String sHeader;
        private String sText;
        private String sPhoneNo;
        private String sResponses;
        private String sWAVFiles;

        public PostAlert(User u, String sClientID, int iMessageID,
                String sFrom, int iPriority, String sHeader, String sText, String sPhoneNo,
                String sResponses, String sWAVFiles) {
            this.u = u;
            this.sClientID = sClientID;
            this.iMessageID = iMessageID;
            this.sFrom = sFrom;
            this.iPriority = iPriority;
            this.sHeader = sHeader;
            this.sText = sText;
            this.sPhoneNo = sPhoneNo;
            this.sResponses = sResponses;
            this.sWAVFiles = sWAVFiles;
        }

        // override
        public void dispatch() {
            // Runs on the server queue and hands the stored fields to this user's message manager.
            u.getTMessageMan().postMessage(
                4, sFrom, sHeader, sText, iMessageID, iPriority, sPhoneNo, sResponses, sWAVFiles, sClientID, false);
        }
    }

    private void notifyAck(TMessage m, User u, int iAckCode) {
        String sClientID = m.getClientID();
        // The session comes from the message's client ID at the time of the ack, so the ack goes
        // to whichever session currently holds that ID.
        s.getServerStream().notifyAlertAck(getSession(sClientID),
            sClientID, m.getMessageID(), u.getName(), iAckCode);
    }

    private void report(String sClientID, int iMessageID, Entity e, String sAction, int iStatusCode, int iPriority, String sHeader, String sText) {
        report(sClientID, iMessageID, e, sAction, AlertResult.getStatusString(iStatusCode), iPriority, sHeader, sText);
    }

    /**
     * Writes one comma-joined record: client ID, action, detail, priority, header, text. For
     * example, client "c1", priority 1, header "a,b", text "hi", accepted, gives
     * c1,Accepted,,High,"a,b",hi.
     */
    private void report(String sClientID, int iMessageID, Entity e, String sAction, String sDetail, int iPriority, String sHeader, String sText) {
        ReportLog.log("Alert", iMessageID, e,
            new StringBuffer().append(sClientID).append(",").append(sAction).append(",").append(sDetail).append(",")
            .append(getPriorityString(iPriority)).append(",").append(getQuoted(sHeader)).append(",")
            .append(getQuoted(sText)).toString());
    }

    private String getPriorityString(int iPriority) {
        // -1 means no priority given
        if (iPriority == -1) {
            return "";
        }
        return saPriorityCodes[iPriority];
    }

    private String getQuoted(String sText) {
        // Only values containing a comma are wrapped in double quotes: a,b comes back quoted,
        // while ab is returned unchanged.
        if (sText.indexOf(",") != -1) {
            sText = new StringBuffer().append("\"").append(sText).append("\"").toString();
        }
        return sText;
    }

}
