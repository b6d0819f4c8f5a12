package server;

import java.util.Date;

import util.Util;

/**
 * This call manager state plays messages, but has no way of finding
 * them; subclasses supply the messages and the handling for them.
 */

public abstract class PlayMessagesCMState extends CMState
{
    // the amount of time the user has to barge in over the message
    protected static final double dBargeInSecs = 1.5;

    private boolean bOld;	        // true to play old messages
    private StringSet ssNames;          // names to search for, if any
    private EntitySet esNames;          // resolved names req. by caller
    private EntitySet esNone;           // names with no messages found
    private MessageSet ms;	        // messages to play
    private int cMessages;		// number of messages found
    private int iMessage;               // counts {-1,0,1,2,...}
    private MessageSet msPlayed;	// set of played messages
    private Message m;		        // message if we have just one

    private boolean bAnnounceFrom; // true to announce "message from"
    
    protected MessageCall c;		// call we're working with, if given

    /**
     * Order matters here. createResult maps an action's position in this array to a result class
     * (0 Delete through 6 Time), so inserting or reordering entries changes which action runs.
     */
    private static String[] saActions =
    {
        "Delete",
        "Next",
        "Save",
        "Repeat",
        "Back",
        "Date",
        "Time"
    };
    // minimum confidence required for any action
    protected static final int iMinActionConfidence = 0;


    // constructor for a bunch of messages
    public PlayMessagesCMState(String sState, CallMan cm, StringSet ssNames,
                               boolean bOld, boolean bAnnounceFrom,
                               MessageCall c)
    {
        // A null m selects multi-message mode.
        this(sState, cm, ssNames, bOld, null, bAnnounceFrom, c);
    }


    // constructor for just one message
    public PlayMessagesCMState(String sState, CallMan cm, Message m,
                               boolean bAnnounceFrom, MessageCall c)
    {
        // An empty name set and bOld false. The non-null m is what selects single-message mode.
        this(sState, cm, new StringSet(), false, m, bAnnounceFrom, c);
    }


    private PlayMessagesCMState(String sState, CallMan cm,
                                StringSet ssNames, boolean bOld,
                                Message m, boolean bAnnounceFrom,
                                MessageCall c)
    {
        super(sState, cm);
        this.bOld = bOld;
        this.ssNames = ssNames;
        this.m = m;
        this.esNone = new EntitySet();
        this.bAnnounceFrom = bAnnounceFrom;
        this.c = c;
    }


    // CMState override
    public void start()
    {
        // Messages are gathered before verification starts. That way msPlayed already exists if
        // the caller cancels during verification, since handleDeliveries reads it.
        initMessages();

        
        // If we have a blackberry, send a fixed string to display in
        // the caller ID when we play the messages.
        
        if (u.isBlackBerry()) { cm.sendCallerName("MSGSERVER"); }
        

        // Verification comes before any message plays. VerifyDigits calls playNext once accepted
        // and hands cancel back to this state.
        if (isVerify()) {
            prompt("P.for_verification_purposes", new VerifyDigits(this, cm));
        }
        else {
            playNext();
        }
    }
    
    
    private void initMessages()
    {
        if (isSingleMessage()) {
            // A single message skips lookup and sorting.
            this.ms = new MessageSet(this.m);
        }
        else {
            ms = new MessageSet();
            if (ssNames.size() > 0) {
                // we've been given names: get messages from them only
                esNames = Entity.getEntities(getServer(), ssNames);
                for (int i = 0; i < esNames.size(); i++) {
                    MessageSet msFrom = getMessagesFrom(esNames.elementAt(i));
                    // An entity with no messages goes into esNone. getFinishedPrompt reports
                    // esNone ahead of any other ending.
                    if (msFrom.size() > 0) {
                        // we got some messages from that entity: add them
                        ms.add(msFrom);
                    }
                    else {
                        // that entity had no messages; note it
                        esNone.add(esNames.elementAt(i));
                    }
                }
            }
            else {
                // no names given: get messages from any party
                ms = getMessagesFromParty(null, bOld);
            }

            // Only the multi-message path is sorted, in the order given by the user's older-first
            // setting.
            ms.sort(u.isPlayOlderFirst());
        }

        // This is the count found at the start. It stays fixed while deletes shrink ms, so
        // getFinishedPrompt still says "that was your last" even after every message has been
        // deleted.
        cMessages = ms.size();
        // This starts at -1 because PlayNext increments before it reads, so the first play is
        // index 0. Delete, repeat and back all depend on this pre-increment.
        iMessage = -1;
        msPlayed = new MessageSet();
    }
    

    // Return true if we are playing just one Message, otherwise 
    //  we are playing a set of Messages
    private boolean isSingleMessage() {
        return (m != null);
    }


    // Move on to the next message to be played
    
    protected void playNext()
    {
        setState(new PlayNext(this, cm));
    }
    
    
	// Prompt user for verification digits (if "verify" is on)
	//  before playing the messages
    
	private static class VerifyDigits extends VerifyDigitsCMState
	{
	    private final PlayMessagesCMState owner;

	    public VerifyDigits(PlayMessagesCMState state, CallMan cm)
	    {
	        // Verification is against the call's user name.
	        super("VerifyDigits", cm, cm.getUser().getName());
	        owner = state;
	    }

	    public void handleAccepted()
	    {
	        owner.playNext();
	    }

	    public void handleCancel()
	    {
	        owner.handleCancel();
	    }
	}
    

    /**
     * Delete the current message.
     */

    private void deleteMessage()
    {
        // Post-decrement: the message at the current index is removed below, so the one after it
        // slides into that slot. Stepping back one lets PlayNext's increment land on it. For
        // example, at index 2 of five, iMessage becomes 1, removal shifts the old index 3 down to
        // 2, and PlayNext plays it.
        Message m = ms.get(iMessage--);
        if (checkExists(m)) {
            handleDelete(m);
        }
        // The message is dropped from both sets even when checkExists is false. Removing it from
        // msPlayed keeps handleDeliveries from delivering a deleted message.
        ms.remove(m);
        msPlayed.remove(m);
    }


    /**
     * Repeat the current message.
     */

    private void repeatMessage()
    {
        // Stepping back one makes PlayNext's increment return to the same index, so the current
        // message plays again.
        iMessage--;
        // From index 0 this yields -1, the same starting value initMessages sets.
        Debug.assertx(iMessage >= -1);
    }
    
    
    /**
     * Save the current message.
     */

    private void saveMessage()
    {
        Message m = ms.get(iMessage);
        if (checkExists(m)) {
            handleArchive(m);
        }
    }


    /**
     * Go back a message.
     */

    private void backMessage()
    {
        if (iMessage > 0) {
            // Subtract two because PlayNext adds one. From index 3 this gives 1, and PlayNext then
            // plays index 2.
            iMessage -= 2;
        }
        else {
            // At the first message there is nothing earlier, so -1 makes PlayNext replay index 0.
            iMessage = -1;
        }
    }
    

    /**
     * Return a set of messages for an entity, either a single party
     * or a group.
     */

    private MessageSet getMessagesFrom(Entity eFrom)
    {
        MessageSet	ms = new MessageSet();
        PartySet	ps;

        if (eFrom.isGroup()) {
            // A group is expanded into its parties and their messages are combined. Any other
            // entity is cast to Party, so it must be one.
            ps = new PartySet(eFrom.expand());
        }
        else {
            ps = new PartySet((Party) eFrom);
        }

        for (int i = 0; i < ps.size(); i++) {
            ms.add(getMessagesFromParty(ps.elementAt(i), bOld));
        }

        return ms;
    }


    // CMState that advances to the next message to be played or gets
    // out if none remain.
    
    protected static class PlayNext extends CMState
    {
        private final PlayMessagesCMState owner;

        public PlayNext(PlayMessagesCMState state, CallMan cm)
        {
            super("PlayNext", cm);
            owner = state;
        }

        // CMState override
        public void start()
        {
            // Pre-increment: see initMessages for why iMessage begins at -1.
            owner.iMessage++;

            if (owner.ms.size() > owner.iMessage) {
                // we have a message to play
                playMessage();
            }
            else {
                // deliver the messages that were played
                owner.handleDeliveries();

                // In battery test mode the call never ends. The cursor resets to 0 and the whole
                // set is replayed.
                if (!getConfig().isBatteryTest()) {
                    // Multi-message mode ends with a summary prompt. Single-message mode goes
                    // straight to goodbye.
                    if (owner.m == null) {
                        promptBye(getFinishedPrompt());
                    }
                    else {
                        // playing a single message: a "that's all"
                        // confirmation seems excessive
                        setState(new GoodbyeCMState(cm));
                    }
                }
                else {
                    // do it again
                    owner.iMessage = 0;
                    playMessage();
                }
            }
        }

        // play the message at iMessage and change to the PlayMessage state
        private void playMessage()
        {
            // The message joins msPlayed before playback starts, so a cancel or urgent call during
            // playback still delivers it.
            Message m = owner.ms.get(owner.iMessage);
            // keep track of which messages get played
            owner.msPlayed.add(m);
            setState(new PlayMessage(owner, cm, m));
        }

        // return the prompt to be played when all messages are gone
        // (default message playing mode)
        private Prompt getFinishedPrompt()
        {
            // esNone is checked first, so if any requested name had no messages, that is announced
            // even when other names did have messages.
            if (owner.esNone.size() > 0) {
                // some of the specified names had no messages
                if (owner.bOld) {
                    if (owner.isText()) {
                        return new FatPrompt
                           ("P.you_have_no_old_text_messages_from,1",
                            new NamesPrompt(owner.esNone, 2, getParty()));
                    } else {
                        return new FatPrompt
                           ("P.you_have_no_old_voice_messages_from,1",
                            new NamesPrompt(owner.esNone, 2, getParty()));
                    }
                }
                else {
                    if (owner.isText()) {
                        return new FatPrompt
                            ("P.you_have_no_new_text_messages_from,1",
                             new NamesPrompt(owner.esNone, 2, getParty()));
                    } else {
                        return new FatPrompt
                            ("P.you_have_no_new_voice_messages_from,1",
                             new NamesPrompt(owner.esNone, 2, getParty()));
                    }
                }
            }
            else if (owner.cMessages > 0) {
                // let the caller know that they've heard the last
                // "new text message" or whatever
                if (owner.ssNames.size() > 0) {
                    if (owner.bOld) {
                        if (owner.isText()) {
                            return new FatPrompt
                                ("P.that_was_your_last_old_text_message,P.from,"+
		              		     "1", new NamesPrompt(owner.esNames, 2, getParty()));
                        } else {
                            return new FatPrompt
                                ("P.that_was_your_last_old_voice_message,P.from,"+
		              		     "1", new NamesPrompt(owner.esNames, 2, getParty()));
                        }
                    }
                    else {
                        if (owner.isText()) {
                            return new FatPrompt
                                ("P.that_was_your_last_new_text_message,P.from,"+
		              		     "1", new NamesPrompt(owner.esNames, 2, getParty()));
                        } else {
                            return new FatPrompt
                                ("P.that_was_your_last_new_voice_message,P.from,"+
                                 "1", new NamesPrompt(owner.esNames, 2, getParty()));
                        }
                    }
                }
                else {
                    if (owner.bOld) {
                        return new AtomPrompt(owner.isText() ? 
                            "P.that_was_your_last_old_text_message":"P.that_was_your_last_old_voice_message");
                    }
                    else {
                        return new AtomPrompt(owner.isText() ? 
                            "P.that_was_your_last_new_text_message":"P.that_was_your_last_new_voice_message" );
                    }
                }
            }
            else {
                // we found no messages! let the caller know
                if (owner.bOld) {
                    return new AtomPrompt(owner.isText() ? 
                        "P.you_have_no_old_text_messages":"P.you_have_no_old_voice_messages");
                }
                else {
                    return new AtomPrompt(owner.isText() ? 
                        "P.you_have_no_new_text_messages":"P.you_have_no_new_voice_messages");
                }
            }
        }
    }


    // CMState override for cancel
    
    public void handleCancel()
    {
        // Deliveries come first so messages already played are delivered even when the caller
        // cancels.
        handleDeliveries();
    	promptBye("P.cancelled_message_play");
    }


    // CMState override for urgent call
    
    public void handleUrgent(Call c)
    {
        // Played messages are delivered before the state switches to the incoming call.
        handleDeliveries();
        setState(new IncomingCMState( cm, c));
    }
    

    // CMState override for lost link
    
    public void handleLinkFailed()
    {
        // Played messages are delivered before the lost link is handled.
        handleDeliveries();
        super.handleLinkFailed();
    }

    
    // handle deliveries for messages that were played
    
    private void handleDeliveries ()
    {
        // Only messages reached by PlayNext are in msPlayed. Of those, each is delivered only if
        // it still exists.
        for (int i = 0; i < msPlayed.size(); i++)	{
            Message m = msPlayed.get(i);
            if (checkExists(m)) {
                handleDelivery(m);
            }
        }
    }


    /////////////////////////////////////////////////////////////////

    // Internal class that plays an individual Message, allows for
    // responses and other message actions (like level two actions)
    // and prompts for what to do next -- next, repeat, etc.

    private static class PlayMessage extends PromptCMState
    {
        private Message m;
        private final PlayMessagesCMState owner;

        public PlayMessage(PlayMessagesCMState state, CallMan cm, Message m)
        {
            super("PlayMessage", cm);
            owner = state;
            this.m = m;
        }

        public Prompt getPrompt()
        {
            CatPrompt       p               = new CatPrompt();

            // Urgent messages skip the date and sender announcements and start straight with the
            // message body.
            if (!m.isUrgent()) {

                if (owner.isSpeakMessageDate()) {
                    // This reads the message at iMessage, which PlayNext set to this message's
                    // index.
                    p.add(new TimeDatePrompt(new Date(owner.ms.get(owner.iMessage).getTimeStamp()), true));
                }
                
                if(owner.bAnnounceFrom) {
                    Prompt pFrom = m.getFromPrompt(getServer());
                    if(pFrom != null) {
                        p.add(pFrom);
                    }
                }
            }
            p.add(m.getPrompt());
            // The beep separates messages only when a set is being played.
            if (!owner.isSingleMessage()) {
                p.add("P.beep");
            }
            
            // add barge-in silence only when the message has no
            // responses
            if (m.getResponses().equals("")) {
                p.add(new SilencePrompt(dBargeInSecs));
            }

            return p;
        }

        public void handleTouchCall()
        {
            // The subclass gets the first chance to treat the key as a response. Otherwise the
            // spoken action dialog opens.
            if(!owner.checkForTouchCallResponse(m)) {
                setState(new MessageAction(owner, cm, m));
            }
        }


        public void handleTouchDND()
        {
            if(!owner.checkForTouchDNDResponse(m)) {
                super.handleTouchDND();
            }
        }

        public void handleTouchCallHold()
        {
            if(!owner.checkForTouchCallHoldResponse(m)) {
                super.handleTouchCallHold();
            }
        }

        public boolean isTouchCallHoldUsed() { return true; }
        
        public void handleCancel()
        {
            owner.handleCancel();
        }

        public void handleUrgent(Call c)
        {
            owner.handleUrgent(c);
        }


        // PromptCMState override
        
        public void handleMessageResponse(TMessage tmResponse,
                                          String sResponse)
        {
            // This is an identity comparison, so a response to any message other than the one
            // playing is ignored here.
            if (this.m == tmResponse) {
                // this is the message that got a response, report
                // back to the caller and move on
                prompt(new FatPrompt("P.delivering_response,1",
                                     tmResponse.getResponsePrompt(sResponse)),
                       new PlayNext(owner, cm));
            }
        }


        // CMState override

        public CMState getNextState()
        {
            // After the message finishes, responses are checked. CheckForResponses moves on only
            // when there are none.
            return new CheckForResponses(owner, cm, m);
        }

        // true if the currently playing message is an urgent message
        public boolean isPlayingUrgentMessage()
        {
            return(m.isUrgent());
        }
    }
    
    
    /////////////////////////////////////////////////////////////////

    // Internal class that checks for responses

    private static class CheckForResponses extends CMState
    {
        private Message m;
        private final PlayMessagesCMState owner;

        public CheckForResponses(PlayMessagesCMState state, CallMan cm,
                                 Message m)
        {
            super("CheckForResponses", cm);
            owner = state;
            this.m = m;
        }

        // Override CMState
        public void start()
        {
            // Play continues only when the subclass found no responses. Otherwise the next step is
            // left to the subclass.
            if (!owner.checkForResponses(m)) {
                owner.playNext();
            }
        }
    }  
   
     
    /////////////////////////////////////////////////////////////////

    // Internal class for level-two messaging actions.
    
    protected static class MessageAction extends DialogCMState
    {
        private Message m;
        private final PlayMessagesCMState owner;

        public MessageAction(PlayMessagesCMState state, CallMan cm, Message m)
        {
            super("MessageAction", cm);
            owner = state;
            this.m = m;
            setThread(new MessageActionDialog(this, this));
        }
        
        public Prompt getPrompt() {
            CatPrompt p = new CatPrompt();
            // A blank TTS prompt plus silence gives the recognizer a listening window without
            // saying anything.
            p.add(new TTSPrompt(" "));
            p.add(new SilencePrompt(dBargeInSecs));		// might as well listen
            return(p);
        }

        public void handleCancel()
        {
            owner.handleCancel();
        }

        public void handleUrgent(Call c)
        {
            owner.handleUrgent(c);
        }

        public void handleLinkFailed()
        {
            owner.handleLinkFailed();
        }


        // SpeechCMState override
        
        public void handleSpeechEvent(int iSpeechEvent)
        {
            switch (iSpeechEvent) {
                case 0:
                    // cancel
                    handleCancel();
                    break;
                case 1:
                    // go on to the next message
                    owner.playNext();
                    break;
                case 2:
                    Log.log(21, u, "BargeIn");
                    break;
                default:
            }
        }


        // Speech dialog that recognizes the message actions.
        
        private static class MessageActionDialog extends SpeechDialog
        {
            private final MessageAction action;
            
            public MessageActionDialog(MessageAction action, SpeechCMState cs)
            {
                super(cs);
                this.action = action;
            }

            // SpeechDialog override
            
            public String createGrammar()
            {
                return MessageActionGrammar.getGSL(getParty(), getUser());
            }


            // SpeechDialog override
            
            public String getGrammarName()
            {
                return "messageaction";
            }

            // SpeechDialog override
            
            public Prompt createInitialPrompt()
            {
                return action.getPrompt();
            }

            // SpeechDialog override
            
            public DialogResult processResult(int iResult)
            {
                String sAction = getStringValue(iResult, "snAction");
                int iConfidence = getSlotConfidence(iResult, "snAction");

                // With the threshold at 0, any result whose slot confidence is non-negative is
                // accepted. A lower confidence returns null.
                if (iConfidence >= iMinActionConfidence) {
                    return createResult(iResult, sAction);
                }

                return null;
            }

            public DialogResult createResult(int iResult, String sAction)
            {
                // The position in saActions selects the result. An action name that isn't in the
                // array reaches Debug.fail and yields null.
                int i = Util.findStringInArray(sAction, saActions);
                switch (i) {
                    case 0: return action.new DeleteResult(this, iResult);
                    case 1: return action.new NextResult(this, iResult);
                    case 2: return action.new SaveResult(this, iResult);
                    case 3:	return action.new RepeatResult(this, iResult);
                    case 4: return action.new BackResult(this, iResult);
                    case 5: return action.new DateResult(this, iResult);
                    case 6: return action.new TimeResult(this, iResult);
                    default:
                        Debug.fail();
                        return null;
                }
            }
        }
        
        private class DeleteResult extends DialogResult
        {
            public DeleteResult(MessageActionDialog d, int iResult) {
                super(d, iResult);
            }

            public CMState getActionState(CallMan cm) {
                return new DeleteMessage(owner, cm);
            }

            public Prompt getConfirmPrompt(CallMan cm) {
                return new AtomPrompt("P.itys_to_delete_message");
            }

            public String toString() {
                return "DeleteMessage";
            }
        }
        
        private class NextResult extends DialogResult
        {
            public NextResult(MessageActionDialog d, int iResult) {
                super(d, iResult);
            }

            public CMState getActionState(CallMan cm) {
                return new PlayNext(owner, cm);
            }

            public Prompt getConfirmPrompt(CallMan cm) {
                return new AtomPrompt("P.itys_to_next_message");
            }

            public String toString() {
                return "NextMessage";
            }
        }


        private class RepeatResult extends DialogResult
        {
            public RepeatResult(MessageActionDialog d, int iResult) {
                super(d, iResult);
            }

            public CMState getActionState(CallMan cm) {
                return new RepeatMessage(owner, cm);
            }

            public Prompt getConfirmPrompt(CallMan cm) {
                return new AtomPrompt("P.itys_to_repeat_message");
            }

            public String toString() {
                return "RepeatMessage";
            }
        }

        private class SaveResult extends DialogResult
        {
            public SaveResult(MessageActionDialog d, int iResult) {
                super(d, iResult);
            }

            public CMState getActionState(CallMan cm) {
                return new SaveMessage(owner, cm);
            }

            public Prompt getConfirmPrompt(CallMan cm) {
                return new AtomPrompt("P.itys_to_save_message");
            }

            public String toString() {
                return "SaveMessage";
            }
        }

        private class BackResult extends DialogResult
        {
            public BackResult(MessageActionDialog d, int iResult) {
                super(d, iResult);
            }

            public CMState getActionState(CallMan cm) {
                return new BackMessage(owner, cm);
            }

            public Prompt getConfirmPrompt(CallMan cm) {
                return new AtomPrompt("P.itys_to_back_message");
            }

            public String toString() {
                return "BackMessage";
            }
        }
        
        private class DateResult extends DialogResult
        {
            public DateResult(MessageActionDialog d, int iResult) {
                super(d, iResult);
            }

            public CMState getActionState(CallMan cm) {
                return new MessageDate(owner, cm);
            }

            public Prompt getConfirmPrompt(CallMan cm) {
                return new AtomPrompt("P.itys_to_back_message");
            }

            public String toString() {
                return "MessageDate";
            }
        }


        //////////////////////////////////////////////////////////////////

        private class TimeResult extends DialogResult
        {
            public TimeResult(MessageActionDialog d, int iResult) {
                super(d, iResult);
            }

            public CMState getActionState(CallMan cm) {
                return new MessageTime(owner, cm);
            }

            public Prompt getConfirmPrompt(CallMan cm) {
                return new AtomPrompt("P.itys_to_back_message");
            }

            public String toString() {
                return "MessageTime";
            }
        }    
    }   

    /////////////////////////////////////////////////////////////////

    // Prompt user for confirmed deletion of message.

    private static class DeleteMessage extends YesOrNoCMState
    {
        private final PlayMessagesCMState owner;

        public DeleteMessage(PlayMessagesCMState state, CallMan cm)
        {
            this(state, cm, new EscalatingPrompt("P.confirm_delete_message"));
        }

        private DeleteMessage(PlayMessagesCMState state, CallMan cm,Prompt p)
        {
            super("DeleteMessage", cm, p);
            owner = state;
        }

        public void handleYes()
        {
            // deleteMessage steps iMessage back, so this PlayNext lands on the message that
            // followed the deleted one.
            owner.deleteMessage();
            prompt("P.message_deleted", new PlayNext(owner, cm));
        }

        public void handleNo()
        {
            prompt("P.not_deleting_message", new PlayNext(owner, cm));
        }

        public void handleCancel()
        {
            owner.handleCancel();
        }

        public void handleUrgent(Call c)
        {
            owner.handleUrgent(c);
        }
    }


    /////////////////////////////////////////////////////////////////

    // Repeat the message.
    
    private static class RepeatMessage extends CMState
    {
        private final PlayMessagesCMState owner;

        public RepeatMessage(PlayMessagesCMState state, CallMan cm)
        {
            super("RepeatMessage", cm);
            owner = state;
        }

        // CMState override
        
        public void start()
        {
            // repeatMessage steps back first, so playNext returns to the same index.
            owner.repeatMessage();
            owner.playNext();
        }
    }


    //////////////////////////////////////////////////////////////////

    /**
     * Save the message.
     */
    
    private static class SaveMessage extends PromptCMState
    {
        private boolean bAtMaxArchived;
        private final PlayMessagesCMState owner;

        public SaveMessage(PlayMessagesCMState state, CallMan cm)
        {
            super("SaveMessage", cm, "P.message_saved");
            owner = state;
            // This is captured once, on entry. Both the prompt choice and the save decision use
            // this value.
            bAtMaxArchived = state.isAtMaxArchived();
        }

        // PromptCMState override

        protected void promptPlayed()
        {
            // The save happens only after the confirmation prompt has played, and never when the
            // archive limit has been reached.
            if (!bAtMaxArchived) {
                owner.saveMessage();	// we're saying it!
            }
        }


        // PromptCMState override
        
        public Prompt getPrompt()
        {
            return new AtomPrompt
                (bAtMaxArchived ?"P.too_many_saved_messages" : "P.message_saved");
        }


        // PromptCMState override
        
        public CMState getNextState()
        {
            return new PlayNext(owner, cm);
        }


        // CMState override
        
        public void handleCancel()
        {
            owner.handleCancel();
        }

        public void handleUrgent(Call c)
        {
            owner.handleUrgent(c);
        }
    }


    //////////////////////////////////////////////////////////////////

    /**
     * Go back one message.
     */
    
    private static class BackMessage extends CMState
    {
        private final PlayMessagesCMState owner;

        public BackMessage(PlayMessagesCMState state, CallMan cm)
        {
            super("BackMessage", cm);
            owner = state;
        }

        // CMState override
        
        public void start()
        {
            // backMessage moves the cursor first. playNext's increment then lands one message
            // earlier.
            owner.backMessage();
            owner.playNext();
        }
    }


	//////////////////////////////////////////////////////////////////

    /**
     * Return a message's date.
     */
    
    private static class MessageDate extends PromptCMState
    {
        private final PlayMessagesCMState owner;

        public MessageDate(PlayMessagesCMState state, CallMan cm)
        {
            super("MessageDate", cm);
            owner = state;
        }

        // PromptCMState override
        
        public Prompt getPrompt()
        {
            // This uses the current index without stepping back, so getNextState's PlayNext
            // continues with the following message.
            Message m =  owner.ms.get(owner.iMessage);
            return(new TimeDatePrompt(new Date(m.getTimeStamp()), true));
        }

        // PromptCMState override
        
        public CMState getNextState()
        {
            return new PlayNext(owner, cm);
        }

        // CMState override
        
        public void handleCancel()
        {
            owner.handleCancel();
        }

        public void handleUrgent(Call c)
        {
            owner.handleUrgent(c);
        }
    }
    

	//////////////////////////////////////////////////////////////////

    /**
     * Return a message's time.
     */
    
    private static class MessageTime extends PromptCMState
    {
        private final PlayMessagesCMState owner;

        public MessageTime(PlayMessagesCMState state, CallMan cm)
        {
            super("MessageTime", cm);
            owner = state;
        }

        // PromptCMState override
        
        public Prompt getPrompt()
        {
            // As in MessageDate, the cursor is left alone, so playback continues with the
            // following message.
            Message m =  owner.ms.get(owner.iMessage);
            return(new TimePrompt(new Date(m.getTimeStamp())));
        }

        // PromptCMState override
        
        public CMState getNextState()
        {
            return new PlayNext(owner, cm);
        }

        // CMState override
        
        public void handleCancel()
        {
            owner.handleCancel();
        }

        public void handleUrgent(Call c)
        {
            owner.handleUrgent(c);
        }
    }
    


    ///////////////////////////////////////////////////////////////////////
    // The following are abstract methods that must be implemented in
    // subclasses to implement message playing in different modes.
    //////////////////////////////////////////////////////////////////////



    /**
     * Return true if we should prompt the user for verify digits
     * before playing the messages.
     *
     * @return true if we should prompt the user for verify digits
     * before playing the messages.
     */
    
    protected abstract boolean isVerify();


    
    /**
     * Return true if we should speak the message date/time prompt before
     * the from prompt
     *
     * @return true if we should speak the message date/time prompt before
     * the from prompt 
     */
    
    protected abstract boolean isSpeakMessageDate();

    /**
     * Return true if the user has reached the maximum number of
     * archived messages.
     */
    
    protected abstract boolean isAtMaxArchived();
    
    /**
     * Called when a message should be deleted.
     */
    
    protected abstract void handleDelete(Message m);
    
	/**
	 * Called when a message should be archived.
	 */
	protected abstract void handleArchive(Message m);
	

    /**
     * Called when a message should be delivered to the user.
     */
    
    protected abstract void handleDelivery(Message m);
    
    /**
     * Check to see if a message has responses and, if so, handle
     * them; return true if responses were found.
     */
    
    protected abstract boolean checkForResponses(Message m);
    
    /**
     * Return true if the message still exists.
     */
    
    protected abstract boolean checkExists(Message m);
    
    /**
     * Get a set of messages from a single party.
     */
    
    protected abstract MessageSet getMessagesFromParty(Party p, boolean bOld);

    /**
     * Return true if we're playing text messages rather than voice.
     */
    
    protected abstract boolean isText();


    // Overrides for touch call actions
    protected abstract boolean checkForTouchCallResponse(Message m);
    protected abstract boolean checkForTouchDNDResponse(Message m);
    protected abstract boolean checkForTouchCallHoldResponse(Message m);
}
