/*
 * Defines the shared base for calls. Each call carries a session number, a call type and a
 * priority, and subclasses supply the caller, accept, unavailable, disconnect and auto-answer
 * behaviour. Call events are inner classes of CallEvent. signalEvent logs an event, then passes it
 * to the call manager of the event's party. That manager's state later calls dispatch, and each
 * event subclass's handleDispatch forwards its stored data to exactly one CMState handler.
 * InvitationSet keeps pending Invitation events in insertion order and finds them by party
 * identity.
 */
package server;

import java.util.Vector;

public abstract class Call {

    /**
     * Session number, either drawn from the shared cCalls counter or passed in explicitly by the
     * three-argument constructor.
     */
    protected int iSession;
    protected int iCallType;
    protected int iPriority;
    
    /**
     * Call type codes stored in iCallType by subclasses through the constructors.
     */
    protected final static int ctUnicast = 1;
    protected final static int ctBroadcast = 2;
    protected final static int ctMessage = 3;
    
    /**
     * Priority codes; within this class only cpUrgent is tested, by isUrgent.
     */
    protected final static int cpNormal = 0;
    protected final static int cpImportant = 1;
    protected final static int cpUrgent = 2;
    protected final static int cpChat = 3;
    
    /**
     * Reason codes passed to unavailable(Party, int) and carried by OtherUnavailable as iReason.
     */
    public final static int ucAvailable = 0;
    public final static int ucNoBadge = 1;
    public final static int ucNotOnline = 2;
    public final static int ucBusy = 3;
    public final static int ucBlocked = 4;
    public final static int ucRejected = 5;
    public final static int ucRejectedCallWaiting = 6;
    public final static int ucLineUnavailable = 7;
    public final static int ucNoAnswer = 8;
    public final static int ucConferenceTooLarge = 9;
    public final static int ucUnavailable = 10;
    
    
    /**
     * Counter shared by every Call instance. It is pre-incremented, so the first auto-numbered
     * call gets session 1, the next 2, and so on.
     */
    protected static int cCalls;
    
    /**
     * Draws a fresh session number from cCalls; use the other constructor to reuse an existing
     * session number.
     */
    protected Call(int iCallType, int iPriority) {
        this(iCallType, iPriority, ++cCalls);
    }
    protected Call(int iCallType, int iPriority, int iSession) {
        this.iCallType = iCallType;
        this.iPriority = iPriority;
        this.iSession = iSession;
    }

    public int getSessionNo() {
        return iSession;
    }

    public int getCallType() {
        return iCallType;
    }
    
    public int getPriority() {
        return iPriority;
    }
    
    /**
     * Priority can change after construction. isUrgent reads the current value, so an Invitation
     * chooses between urgent and normal handling at dispatch time, not when it was created.
     */
    public void setPriority(int i) {
        iPriority = i;
    }

    public boolean isUrgent() {
        return iPriority == cpUrgent;
    }
    
    /**
     * Default type predicates all answer false; subclasses override the ones that apply to them.
     */
    public boolean isBroadcast() {
        return false;
    }
    
    public boolean isMessage() {
        return false;
    }
    
    public boolean isVMessage() {
        return false;
    }
    
    public boolean isEnunciatedTMessage() {
        return false;
    }
    
    //Log the event and hand it to the party's call manager
    protected void signalEvent(CallEvent e) {
        // Logging comes first, so the event is recorded even if the handler throws. The manager is
        // reached through the event's party, so the event needs a non-null party.
        e.log();
        e.getCallMan().handleCallEvent(e);
    }
    
    public abstract Party getCaller();
    
    public abstract void accept(Party pCallee);

    public abstract void unavailable(Party pCallee, int iReason);
    
    public abstract void disconnect(Party p);
    
    public void urgentDisconnect(Party p) {
        disconnect(p);      //by default an urgent disconnect is the same as regular disconnection
    }
    
    /**
     * Subclasses decide per callee whether the call is answered without the callee accepting.
     */
    public abstract boolean isAutoAnswer(User uCallee);

    /**
     * The prompt hooks below default to null, and subclasses override them to supply prompts for
     * auto-answer, barge-in and button acceptance.
     */
    public Prompt getAutoAnswerPrompt(User uCallee) {
        return null;
    }
    
    /**
     * Unlike the other prompt hooks, this returns a prompt key string rather than a Prompt object.
     */
    public String getAcceptPrompt() {
        return "P.new_party";
    }

    public Prompt getPreBargeInAskToAcceptPrompt(User uCallee) {
        return null;
    }
    
    public Prompt getPostBargeInAskToAcceptPrompt(User uCallee) {
        return null;
    }
    
    public Prompt getPressButtonToAcceptPrompt(User uCallee) {
        return null;
    }
    
    public Group getCalledGroup() {
        return null;
    }
    
    /**
     * Each call type supplies the CMState its callee's call manager enters while the call is in
     * progress.
     */
    public abstract CMState getInProgressState(CallMan cm);
    
    //-----------------------------------------------------------------------------------------
    public static class InvitationSet {
        private Vector vInvitations = new Vector();
        
        public void add(Invitation in) {
            vInvitations.addElement(in);
        }
        
        /**
         * Appends each invitation of the other set in its order, leaving the other set unchanged.
         */
        public void add(InvitationSet is) {
            for (int i = 0; i < is.size(); i++) {
                add(is.elementAt(i));
            }
        }
        
        public void remove(Invitation in) {
            vInvitations.removeElement(in);
        }
        
        public Invitation elementAt(int i) {
            // An index outside 0..size()-1 fails the debug assertion before the Vector is read.
            Debug.assertx(0 <= i && i < vInvitations.size());
            return (Invitation) vInvitations.elementAt(i);
        }
        
        public int size() {
            return vInvitations.size();
        }
        
        /**
         * Matches by reference equality on the party and returns the first match in insertion
         * order, or null when no invitation has that party.
         */
        public Invitation find(Party p) {
            for (int i = 0; i < size(); i++) {
                if (elementAt(i).getParty() == p) {
                    return elementAt(i);
                }
            }
            return null;
        }
    }
    
    //-----------------------------------------------------------------------------------------
    public abstract static class CallEvent extends Q.Event {
        /**
         * One type code per concrete event subclass below, passed to the super constructor and
         * reported by getType.
         */
        public final static  int ceInvitation = 1;          /*Invitation*/
        public final static  int ceOtherJoined = 2;         /*OtherJoined*/
        public final static  int ceOtherDisconnected = 3;   /*OtherDisconnected*/
        public final static  int ceOtherHolds = 4;          /*OtherHolds*/
        public final static  int ceOtherUnholds = 5;        /*OtherUnholds*/
        public final static  int ceOtherBusy = 6;           /*OtherBusy*/

        public final static  int ceMerge = 7;               /*Merge*/
        public final static  int ceAllOthersDisconnected = 8;   /*AllOthersDisconnected*/
        public final static  int ceOtherUnavailable = 9;    /*OtherUnavailable*/
        public final static  int ceAllOthersUnavailable = 10; /*AllOthersUnavailable*/
        public final static  int ceOtherChangedIPAddr = 11; /*OtherChangedIPAddr*/
        public final static  int ceCheckImportant = 12;    /*CheckImportant*/
        public final static  int ceTransfer = 13;           /*Transfer*/
        public final static  int ceForwarding = 14;         /*Forwarding*/
        public final static  int ceCancelInvite = 15;       /*CancelInvite*/
        public final static  int ceStartAudio = 16;         /*StartAudio*/
        protected int iType;
        protected Party p;
        
        CallEvent(int iType, Party p) {
            this.iType = iType;
            this.p = p;
        }
        
        public int getType() {
        	return iType;
        }
        
        /**
         * Entry point used with the receiving state. It simply defers to the subclass's
         * handleDispatch.
         */
        public void dispatch(CMState cs) {
            handleDispatch(cs);
        }
        
        /**
         * Resolves the receiving manager through the party at call time rather than storing it.
         */
        public CallMan getCallMan() {
            return p.getCallMan();
        }
        
        public Party getParty() {
            return p;
        }
        
        public abstract void handleDispatch(CMState cs);
        
        /**
         * Writes the event with its party to the log; the subclasses' toString supplies the text.
         */
        public void log() {
            Log.log(3, p, this);
        }
    }

    /**
     * The event classes are non-static inner classes, so each instance is created through an
     * enclosing Call. Invitation also keeps its own call reference c, which handleDispatch
     * inspects.
     */
    protected class Invitation extends CallEvent {
        private Call c;

        public Invitation(Party p, Call c) {
            super(ceInvitation, p);
            this.c = c;
        }

        public void handleDispatch(CMState cs) {
            // An urgent call goes to handleUrgent instead of handleIncoming. For example, a call
            // whose priority is cpUrgent (2) takes the first branch.
            if (c.isUrgent()) {
                cs.handleUrgent(c);
            } else {
                cs.handleIncoming(c);
            }
        }

        public String toString() {
            return "Incoming call: " + c;
        }
    }

    /**
     * Tells the party that another party joined the call.
     */
    protected class OtherJoined extends CallEvent {
        private Party pOther;

        public OtherJoined(Party p, Party pOther) {
            super(ceOtherJoined, p);
            this.pOther = pOther;
        }

        public void handleDispatch(CMState cs) {
            cs.handleOtherJoined(pOther);
        }

        public String toString() {
            return "OtherJoined: " + pOther;
        }
    }

    /**
     * Tells the party that another party left the call.
     */
    protected class OtherDisconnected extends CallEvent {
        private Party pOther;

        public OtherDisconnected(Party p, Party pOther) {
            super(ceOtherDisconnected, p);
            this.pOther = pOther;
        }

        public void handleDispatch(CMState cs) {
            cs.handleOtherDisconnected(pOther);
        }

        public String toString() {
            return "OtherDisconnected: " + pOther;
        }
    }

    /**
     * Hold and unhold notifications about another party, passed through unchanged.
     */
    protected class OtherHolds extends CallEvent {
        private Party pOther;

        public OtherHolds(Party p, Party pOther) {
            super(ceOtherHolds, p);
            this.pOther = pOther;
        }

        public void handleDispatch(CMState cs) {
            cs.handleOtherHolds(pOther);
        }

        public String toString() {
            return "Other holds: " + pOther;
        }
    }

    protected class OtherUnholds extends CallEvent {
        private Party pOther;

        public OtherUnholds(Party p, Party pOther) {
            super(ceOtherUnholds, p);
            this.pOther = pOther;
        }

        public void handleDispatch(CMState cs) {
            cs.handleOtherUnholds(pOther);
        }

        public String toString() {
            return "OtherUnholds: " + pOther;
        }
    }

    /**
     * Tells the party that the other party was busy.
     */
    protected class OtherBusy extends CallEvent {
        private Party pOther;

        public OtherBusy(Party p, Party pOther) {
            super(ceOtherBusy, p);
            this.pOther = pOther;
        }

        public void handleDispatch(CMState cs) {
            cs.handleOtherBusy(pOther);
        }

        public String toString() {
            return "OtherBusy: " + pOther;
        }
    }

    /**
     * Carries two unicast calls, the old one and the new one, to handleMerge in that argument
     * order.
     */
    protected class Merge extends CallEvent {
        private UnicastCall cOld;
        private UnicastCall cNew;

        public Merge(Party p, UnicastCall cOld, UnicastCall cNew) {
            super(ceMerge, p);
            this.cOld = cOld;
            this.cNew = cNew;
        }

        public void handleDispatch(CMState cs) {
            cs.handleMerge(cOld, cNew);
        }

        public String toString() {
            return "Merge." +
                  " cOld=" + cOld +
                  " cNew=" + cNew;
        }
    }

    /**
     * Tells the party that everyone else left, with a flag saying whether the disconnect was
     * urgent.
     */
    protected class AllOthersDisconnected extends CallEvent {
        private boolean bUrgent;
        
        public AllOthersDisconnected(Party p, boolean bUrgent) {
            super(ceAllOthersDisconnected, p);
            this.bUrgent = bUrgent;
        }

        public void handleDispatch(CMState cs) {
            cs.handleAllOthersDisconnected(bUrgent);
        }

        public String toString() {
            return "AllOthersDisconnected";
        }
    }
    
    /**
     * Carries an Entity rather than a Party, together with the integer reason, into
     * handleOtherUnavailable.
     */
    protected class OtherUnavailable extends CallEvent {
        private Entity eOther;
        private int iReason;

        public OtherUnavailable(Party p, Entity eOther, int iReason) {
            super(ceOtherUnavailable, p);
            this.eOther = eOther;
            this.iReason = iReason;
        }

        public void handleDispatch(CMState cs) {
            cs.handleOtherUnavailable(eOther, iReason);
        }

        public String toString() {
            return "OtherUnavailable: " + eOther;
        }
    }

    /**
     * Payload-free events: the type alone selects the handler, and only the party matters for
     * routing.
     */
    protected class AllOthersUnavailable extends CallEvent {
        
        public AllOthersUnavailable(Party p) {
            super(ceAllOthersUnavailable, p);
        }

        public void handleDispatch(CMState cs) {
            cs.handleAllOthersUnavailable();
        }

        public String toString() {
            return "AllOthersUnavailable";
        }
    }

    /**
     * Carries another user and that user's previous address, held as an int, to the handler.
     */
    protected class OtherChangedIPAddr extends CallEvent {
        private User uOther;
        private int ipAddrOld;
        
        public OtherChangedIPAddr(Party p, User uOther, int ipAddrOld) {
            super(ceOtherChangedIPAddr, p);
            this.uOther = uOther;
            this.ipAddrOld = ipAddrOld;
        }

        public void handleDispatch(CMState cs) {
            cs.handleOtherChangedIPAddr(uOther, ipAddrOld);
        }

        public String toString() {
            return "OtherChangedIPAddr: " + uOther + " IPAddr: " + ipAddrOld;
        }
    }

    protected class CheckImportant extends CallEvent {
        
        public CheckImportant(Party p) {
            super(ceCheckImportant, p);
        }

        public void handleDispatch(CMState cs) {
            cs.handleCheckImportant();
        }

        public String toString() {
            return "CheckImportant";
        }
    }

    /**
     * Carries the entity the call is being transferred to.
     */
    protected class Transfer extends CallEvent {
        private Entity eTransfer;

        public Transfer(Party p, Entity eTransfer) {
            super(ceTransfer, p);
            this.eTransfer = eTransfer;
        }

        public void handleDispatch(CMState cs) {
            cs.handleTransfer(eTransfer);
        }

        public String toString() {
            return "Transfer: " + eTransfer;
        }
    }

    /**
     * Carries both the entity the call is forwarded to and the other party involved.
     */
    protected class Forwarding extends CallEvent {
        private Entity eForwarding;
        private Party pOther;

        public Forwarding(Party p, Entity eForwarding, Party pOther) {
            super(ceForwarding, p);
            this.eForwarding = eForwarding;
            this.pOther = pOther;
        }

        public void handleDispatch(CMState cs) {
            cs.handleForwarding(eForwarding, pOther);
        }

        public String toString() {
            return "Forwarding to: " + eForwarding;
        }
    }
    
    /**
     * Payload-free events for cancelling an invitation and for starting audio.
     */
    protected class CancelInvite extends CallEvent {

        public CancelInvite(Party p) {
            super(ceCancelInvite, p);
        }

        public void handleDispatch(CMState cs) {
            cs.handleCancelInvite();
        }

        public String toString() {
            return "Cancelling invite";
        }
    }
    
    protected class StartAudio extends CallEvent {

        public StartAudio(Party p) {
            super(ceStartAudio, p);
        }

        public void handleDispatch(CMState cs) {
            cs.handleStartAudio();
        }

        public String toString() {
            return "StartAudio";
        }
    }
}
