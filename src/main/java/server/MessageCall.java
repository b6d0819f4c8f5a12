/*
 * Delivers a Message to its recipient as a call. The constructor resolves the sender party, the
 * recipient user, and the recipient's voice or text message manager. place routes the call into
 * the recipient's state or reports that the recipient is unavailable, and each delivery outcome
 * reaches that manager through handleDelivery. The prompt methods build the announcement the
 * recipient hears, and getInProgressState picks the playback state by message kind.
 */
package server;

/** A call to a User to deliver a Message, either immediately or as    */
/** an already-recorded Voice Message.                                  */
public class MessageCall extends Call
{
    private Message     m;
    private Party       pFrom;
    private User        uTo;
    private MessageMan  mm;

    public MessageCall(Server s, Message m)
    {
        super(3, m.isUrgent() ? 2 : 0);
        this.m = m;
        this.pFrom = m.getFromParty(s);
        this.uTo = m.getToUser(s);

        // Picking the manager by message kind makes delivery results go back to the store that
        // holds this kind of message.
        if (m.isVMessage()) {
            mm = uTo.getVMessageMan();
        } else {
            mm = uTo.getTMessageMan();
        }
    }

    public Party getCaller() { return pFrom; }
    public boolean isMessage() { return true; }
    public boolean isVMessage() { return m.isVMessage(); }
    /**
     * Any message that is not a voice message is cast to TMessage, so another subclass here would
     * raise ClassCastException.
     */
    public boolean isEnunciatedTMessage() { 
        return ! m.isVMessage() && ((TMessage) m).isImmediateDelivery(uTo, getPriority());
    }
    
    /**
     * Only non-urgent voice messages wait for the recipient to accept. Urgent messages and text
     * messages are answered automatically.
     */
    public boolean isAutoAnswer(User uOther) {
        return m.isUrgent() || ! m.isVMessage();
    }
    
    public Prompt getAutoAnswerPrompt(User uOther) {
        
        return new CatPrompt(new SilencePrompt(1.0), m.getFromPrompt(uOther.getServer()));
    }

    public Message getMessage() { return m; }

    public void
    place()
    {
        Log.log(29, uTo, "Placing MessageCall");
        // The same arguments go to getAvailability below, so the reported reason matches the check
        // that failed.
        if (uTo.isAvailable(pFrom, iPriority, true, false)) {
            if (m.isUrgent()) {
                uTo.getState().handleUrgent(this);
            } else {
                uTo.getState().handleIncoming(this);
            }
        } else {
            this.unavailable(uTo, uTo.getAvailability(pFrom, iPriority, true, false));
        }
    }

    public void
    accept(Party pOther)
    {
        Log.log(29, uTo, "Accept in MessageCall");
    }

    public void
    unavailable(Party pOther, int iReason)
    {
        mm.handleDelivery(m, iReason);
    }

    /**
     * A hang-up is reported to the manager with the fixed reason code 5, along the same path that
     * unavailable uses with its own reason.
     */
    public void
    disconnect(Party pOther)
    {
        mm.handleDelivery(m, 5);
    }

    public Prompt
    getPreBargeInAskToAcceptPrompt(User uOther)
    {
        Log.log(29, uTo, "Getting preBargeInAskToAcceptPrompt in MessageCall");
        
        CatPrompt p = new CatPrompt();
        p.add(uOther.getRingTone(pFrom));
        // Without verbal announcement only the ring tone plays. A sender that is not a user gets a
        // question with no name in it.
        if (uOther.isVerbalCallAnnouncement()) {
            if (pFrom.isUser()) {
                p.add(m.isUrgent() ? "P.can_you_take_an_urgent_message_from" : "P.can_you_take_a_message_from");
            } else {
                p.add("P.can_you_take_a_message");
            }
        }
        return p;
        
    }
    
    public Prompt
    getPostBargeInAskToAcceptPrompt(User uOther)
    {
        Log.log(29, uTo, "Getting postBargeInAskToAcceptPrompt in MessageCall");
        
        CatPrompt p = new CatPrompt();
        // Both fallbacks add a 0.05 second silence, so the returned prompt is never empty.
        if (uOther.isVerbalCallAnnouncement()) { // Verbal "from" announcement
            if (pFrom.isUser()) {
                p.add(pFrom.getNamePrompt(uOther));
            } else {
                p.add(new SilencePrompt(0.05));
            }
        } else { // No verbal "from" announcement
            p.add(new SilencePrompt(0.05));
        }
        return p;
    }
    
    public Prompt 
    getPressButtonToAcceptPrompt(User uOther) 
    {
        Log.log(29, "getPressButtonToAcceptPrompt in MessageCall. uOther=", uOther);
        CatPrompt p = new CatPrompt();
        p.add(uOther.getRingTone(pFrom));
        if (uOther.isVerbalCallAnnouncement()) {
            if (pFrom.isUser()) {
                if (m.isUrgent()) {
                    p.add(new FatPrompt("P.press_call_to_take_an_urgent_message_from,1", pFrom.getNamePrompt(uOther)));
                } else {
                    p.add(new FatPrompt("P.press_call_to_take_a_message_from,1", pFrom.getNamePrompt(uOther)));
                }
            } else { // Verbal caller id could be unknown
                p.add("P.press_call_to_take_a_message");
            }
        }
        return p;
    }
    
    public CMState
    getInProgressState(CallMan cm)
    {
        if (this.m.isVMessage()) {
            return new PlayVMessagesCMState(cm, m, false, this);
        } else {
            return new PlayTMessagesCMState(cm, m, false, this);
        }
    }
}
