/*
 * Specialises message playback for text messages by routing the storage hooks of
 * PlayMessagesCMState to the user's TMessageMan. After a message plays, its response list and
 * callback number decide which follow-up dialog runs. checkForResponses chooses between a yes/no
 * callback question and a spoken response menu. Touch keys and a timeout can instead pick a
 * response named in configuration. The follow-up states keep a reference to this owning state,
 * hand cancel and urgent events back to it, and mostly continue with PlayNext(owner, cm) so
 * playback goes on with the next message.
 */
package server;

/** 
 * Plays all Text Messages after recording and preamble tones and offers all of the standard text message options
 * as well as actions on the message decided by the user.
 * @see PlayMessagesCMState
 */
public class PlayTMessagesCMState extends PlayMessagesCMState {

    /**
     * Resolved from the inherited user u when the object is built; every lookup and status change
     * below goes through it, and the nested states reach it through owner.mm.
     */
    private TMessageMan mm = u.getTMessageMan();


    public PlayTMessagesCMState( CallMan cm, Message m, boolean bAnnounceFrom, MessageCall c ) {
        super( "PlayTMessage", cm, m, bAnnounceFrom, c );
    }

    public PlayTMessagesCMState( CallMan cm, StringSet ssNames, boolean bOld, MessageCall c ) {
        super( "PlayTMessages", cm, ssNames, bOld, true, c );
    }

    protected boolean isText() {
        return true;
    }

    protected MessageSet getMessagesFromParty(Party p, boolean bOld) {
        return mm.getMessagesFromParty( p, bOld );
    }

    protected boolean isVerify() {
        return false;
    }

    protected void handleDelete( Message m ) {
        // Deletion and archiving are both recorded as a status code added through handleAddStatus;
        // only the code differs between the two methods.
        mm.handleAddStatus( (TMessage) m, 4 );
    }

    protected void handleArchive( Message m ) {
        mm.handleAddStatus( (TMessage) m, 8 );
    }

    protected void handleDelivery( Message m ) {
        mm.handleDelivery( m, 0 );
    }

    protected boolean checkExists( Message m ) {
        // A message counts as existing for as long as the manager does not report it deleted.
        return !mm.isDeleted( (TMessage) m );
    }

    protected boolean isAtMaxArchived() {
        return mm.isAtMaxArchived();
    }

    /**
     * Checks if we should allow a response to be sent to the TMessage that was just played back to the user.
     * @return true if a response is allowed.
     */
    protected boolean checkForResponses( Message m ) {

        TMessage tm = (TMessage)m;

        // A message with only a callback number gets the yes/no callback question, while one with
        // a non-empty response list gets the response menu, which also offers callback when a
        // number is present. If both are empty, no state is set and false is returned.
        if( !tm.getPhoneNo().equals("") || !tm.getResponses().equals("")) {
            if( tm.getResponses().equals("") )
                setState( new AskToCallback( this, cm, tm ) );
            else
                setState( new AskForResponse( this, cm, tm ) );
            // true tells the caller that a follow-up state has already been set.
            return true;
        }
        return false;
    }


    /**
     * Check if we should set a specific state to handle a touch event for a response.
     * @return true if a specific state is active.
     */
    protected boolean checkForTouchCallResponse( Message m ) {
        // Uses the configured response name for the touch-call key; the DND and call-hold variants
        // below differ only in which configuration value they read.
        return checkForTouchResponse( m, getConfig().getVMITouchCallResponse() );
    }

    public boolean checkForTouchDNDResponse( Message m ) {
        return checkForTouchResponse( m, getConfig().getVMITouchDNDResponse() );
    }

    public boolean checkForTouchCallHoldResponse( Message m ) {
        return checkForTouchResponse( m, getConfig().getVMITouchCallHoldResponse() );
    }

    private boolean checkForTouchResponse( Message m, String sResponse ) {

        // An empty configured value disables the key, and nothing happens unless the inherited
        // MessageCall c is present.
        if( !sResponse.equals("") && c != null ) {
            TMessage tm = (TMessage)m;
            // A configured name that matches one of the message's own responses takes priority
            // over the callback rule below. So if a message's response list contains the callback
            // word, that response is delivered instead of a callback.
            String sMatch = findMatchingResponse( tm, sResponse );
            if( sMatch != null ) {
                setState( new DeliverResponse( this, cm, tm, sMatch ) );
                return true;
            }
            else if( sResponse.equalsIgnoreCase( Text.get("T.call back") ) && !tm.getPhoneNo().equals("") ) {
                setState( new CallBackCMState( cm, tm, new PlayNext(this,cm) ) );
                return true;
            }
        }

        // false leaves the caller to apply its own handling for the key.
        return false;

    }

    /**
     * Checks is response (either a TMessage response or call back) is valid for the TMessage.
     * @param tm the TMessage.
     * @param sResponse the name of the response.
     * @return true if the response is valid.
     */
    private boolean isValidResponse( TMessage tm, String sResponse ) {

        // && binds tighter than ||, so this is true if the name is in the response set, or if it
        // is the localised callback word and the message has a phone number.
        return tm.getResponseSet().contains(sResponse) || sResponse.equalsIgnoreCase( Text.get("T.call back") ) && !tm.getPhoneNo().equals("");
    }

    /**
     * Returns if TMessage date should be spoken, depends on configuration.
     * @return true if TMessage date is spoken.
     */
    protected boolean isSpeakMessageDate() {
        return u.isSpeakTMessageDate();
    }

    
    /**
     * Asks the caller if the caller wants to callback the sender of a TMessage.
     */
    private static class AskToCallback extends YesOrNoCMState {

        private TMessage tm;
        /**
         * The state that asked the question; the answer, cancel and urgent events are all handed
         * back to it so its message loop continues.
         */
        private final PlayTMessagesCMState owner;

        public AskToCallback( PlayTMessagesCMState state, CallMan cm, TMessage tm ) {
            super( "AskToCallback", cm, "P.do_you_want_to_call_back" );
            owner = state;
            this.tm = tm;
        }

        public void handleYes() {
            // After the sender is called back, CallBackCMState continues with PlayNext so the
            // remaining messages still play.
            setState( new CallBackCMState( cm, tm, new PlayNext(owner,cm) ) );
        }

        public void handleNo() {
            // Declining skips the callback and goes straight on to the next message.
            owner.playNext();
        }

        public void handleCancel() {
            owner.handleCancel();
        }

        public void handleUrgent( Call c ) {
            owner.handleUrgent( c );
        }

    }

    /**
     * Asks the caller for his/her response to the TMessage and then delivers the response if the caller selected a 
     * response.
     */
    private static class AskForResponse extends DialogCMState {

        private TMessage tm;
        private StringSet ssResponses;
        private final PlayTMessagesCMState owner;

        public AskForResponse( PlayTMessagesCMState state, CallMan cm, TMessage tm ) {
            super( "AskForResponse", cm );
            owner = state;
            this.tm = tm;
            // The response set is read once; the prompt and the grammar both index into this same
            // set, so the index returned in a result picks the matching entry.
            ssResponses = tm.getResponseSet();
            // The speech dialog thread builds its grammar and initial prompt from this state.
            setThread( new ResponseDialog( this, this ) );
        }

        public void start() {
            // The response timeout is armed only when the owner's MessageCall c exists.
            if( owner.c != null ) {
                // The configured value is in seconds and is multiplied by 1000 for post, so a
                // setting of 20 posts the event 20000 ms ahead; 0 disables the timer.
                long iTimeout = getConfig().getVMIResponseTimeout( 0 );
                if( iTimeout != 0 )
                    getServer().post( iTimeout * 1000, new ResponseTimeoutEvent() );
            }
            // The timer is posted before the dialog starts, so it is already counting while the
            // prompt plays.
            super.start();
        }

        /**
         * Returns the prompt to tell the user what his/her options are.
         * @return the prompt describing the options.
         */
        public Prompt getPrompt() {

            // A beep and 1.5 s of silence come first. Then come callback, only when a phone number
            // exists, each response prompt in set order, and skip unless configuration disables
            // it. These mirror the options the grammar accepts.
            CatPrompt p = new CatPrompt();
            p.add( "P.button_beep" );
            p.add( new SilencePrompt( 1.5 ) );
            p.add( "P.say_one_of" );
            if( !tm.getPhoneNo().equals("") )
                p.add( "P.call_back" );
            for( int i=0; i<ssResponses.size(); i++ )
                p.add( tm.getResponsePrompt(i) );
            if( !getConfig().isDisableSkipMessageResponse() )
                p.add( "P.or_just_say_skip" );
            return p;
        }

        public void handleCancel() {
            owner.handleCancel();
        }

        public void handleUrgent( Call c ) {
            owner.handleUrgent( c );
        }

        public void handleTouchCall() {
            // If no configured touch-call response applies, the key opens the general
            // MessageAction menu for this message.
            if( !owner.checkForTouchCallResponse( tm ) )
                setState( new MessageAction(owner,cm,tm) );
        }

        public void handleTouchDND() {
            // The DND and call-hold keys fall back to the inherited behaviour when their
            // configured response does not apply.
            if( !owner.checkForTouchDNDResponse( tm ) )
                super.handleTouchDND();
        }

        public void handleTouchCallHold() {
            if( !owner.checkForTouchCallHoldResponse( tm ) )
                super.handleTouchCallHold();
        }
		
        public boolean isTouchCallHoldUsed() {
            return true;
        }

        public void handleMessageResponse( TMessage tmResponse, String sResponse ) {
            // Only the message this dialog is about is acknowledged; the test is by reference, so
            // another TMessage object with equal content is ignored.
            if( tm == tmResponse )
                prompt( new FatPrompt( "P.delivering_response,1", tm.getResponsePrompt(sResponse) ),
                        new PlayNext(owner,cm) );
        }

        public boolean isCallbackResponseEnabled( TMessage tmResponse ) {
            return (tm == tmResponse);
        }





        /**
         * Responses grammar
         */
        private static class ResponseDialog extends SpeechDialog {

            private final AskForResponse response;

            public ResponseDialog( AskForResponse response, SpeechCMState cs ) {
                super(cs);
                this.response = response;
            }

            public String createGrammar() {
                // The grammar is built for the current party each time it is requested and
                // returned in JIT form.
                ResponseGrammar g = new ResponseGrammar();
                g.init( getParty() );
                return g.getJIT();
            }

            private class ResponseGrammar extends NamesGrammar {

                public ResponseGrammar() {
                    super("response");
                    makeRuleSet();
                }

                private void makeRuleSet() {
                    Disj p = new Disj();

                    // Each option maps to a fixed snResponse value: "Skip", "Callback", or a
                    // response's index in quotes. processResult therefore works from these values
                    // rather than from the spoken words.
                    if( !response.getConfig().isDisableSkipMessageResponse() )
                        p.add( new ITerminal( Text.get("T.skip"), "snResponse", "Skip" ) );
                    if( !response.tm.getPhoneNo().equals("") )
                        p.add( new ITerminal( "("+Text.get("T.call back")+")", "snResponse", "Callback" ) );
                    // Response names are trimmed and lower-cased before prepareSpokenName; the
                    // loop index becomes the slot value, so the third response yields "2".
                    for( int i=0; i<response.ssResponses.size(); i++ )
                        p.add( new ITerminal( prepareSpokenName(response.ssResponses.elementAt(i).trim().toLowerCase()), "snResponse", "\""+i+"\"" ) );

                    rs.add( new Rule( "Main:public", p ) );
                }
            }

            public String getGrammarName() {
                return "messageresponse";
            }

            public Prompt createInitialPrompt() {
                return response.getPrompt();
            }

            public DialogResult processResult( int iResult ) {
                String sResponse = getStringValue( iResult, "snResponse" );
                int iConfidence = getSlotConfidence( iResult, "snResponse" );

                // Any non-negative confidence is accepted; a negative one returns null, so no
                // result is produced for this recognition.
                if( iConfidence >= 0 )
                    return createResult( iResult, sResponse );
                else 
                    return null;

            }

            public DialogResult createResult( int iResult, String sResponse ) {

                // Any value other than the two fixed keywords is read as the index the grammar
                // stored into ssResponses.
                if( sResponse.equals("Callback") )
                    return new CallbackResult( this, iResult );
                else if( sResponse.equals("Skip") )
                    return new SkipResult( this, iResult );
                else {
                    int i = 0;
                    try {
                        i=Integer.parseInt(sResponse);
                    }
                    catch(Exception e) {
                        Debug.fail(e);
                    }
                    // The result carries the set's own spelling of the response, not the
                    // lower-cased grammar phrase.
                    return new ResponseResult( this, iResult, response.ssResponses.elementAt(i) );
                }

            }


            private class SkipResult extends DialogResult {

                public SkipResult( ResponseDialog d, int iResult ) {
                    super( d, iResult );
                }

                public CMState getActionState( CallMan cm ) {
                    // Skipping moves on to the next message without sending anything.
                    return new PlayNext(response.owner,cm);
                }

                public Prompt getConfirmPrompt( CallMan cm ) {
                    return new AtomPrompt( "P.itya_not_to_respond" );
                }

                public String toString() {
                    return "Text Message Response: Skip";
                }

            }

            private class CallbackResult extends DialogResult {

                public CallbackResult( ResponseDialog d, int iResult ) {
                    super( d, iResult );
                }

                public CMState getActionState( CallMan cm ) {
                    // Calling back reuses CallBackCMState and then resumes playback with the next
                    // message.
                    return new CallBackCMState( cm, response.tm, new PlayNext(response.owner,cm) );
                }

                public Prompt getConfirmPrompt( CallMan cm ) {
                    return new AtomPrompt( "P.itys_to_call_back" );
                }

                public String toString() {
                    return "Text Message Response: Call back";
                }

            }


            private class ResponseResult extends DialogResult {

                private String sResponse;

                public ResponseResult( ResponseDialog d, int iResult, String sResponse ) {
                    super( d, iResult );
                    this.sResponse = sResponse;
                }

                public CMState getActionState( CallMan cm ) {
                    // A confirmed response goes through DeliverResponse, which reports it to the
                    // manager and then plays the next message.
                    return new DeliverResponse( response.owner, cm, response.tm, sResponse );
                }

                public Prompt getConfirmPrompt( CallMan cm ) {
                    return new FatPrompt( "P.itys,1", response.tm.getResponsePrompt(sResponse) );
                }

                public String toString() {
                    return "Text Message Response: "+sResponse;
                }

            }

            
        }


        /**
         * Event that is fired if the response timeout expires.
         */
        private class ResponseTimeoutEvent extends Q.Event {
            public void dispatch() {
                // The event can fire after this dialog has already ended; isDead() keeps it from
                // changing the state in that case.
                if( !isDead() ) {
                    String s = getConfig().getVMITimeoutResponse();
                    // The configured timeout response is used only if the message offers it,
                    // matched ignoring case; otherwise the timeout simply moves on to the next
                    // message.
                    String sResponse = owner.findMatchingResponse( tm, s );
                    if( sResponse != null )
                        setState( new DeliverResponse( owner, cm, tm, sResponse ) );
                    else
                        setState( new PlayNext(owner,cm) );
                }
            }
        }
		

    }

    private String findMatchingResponse( TMessage tm, String sResponse ) {
        StringSet ssR = tm.getResponseSet();
        // The search ignores case but returns the stored entry, so a configured "YES" against
        // responses Yes and No yields "Yes"; no match gives null.
        int i = ssR.findIgnoreCase( sResponse );
        return (i == -1) ? null : ssR.elementAt(i);
    }


    /**
     * Delivers a response to the sender of the TMessage.
     */
    private static class DeliverResponse extends CMState {

        private TMessage tm;
        private String sResponse;
        private final PlayTMessagesCMState owner;

        public DeliverResponse( PlayTMessagesCMState state, CallMan cm, TMessage tm, String sResponse ) {
            super( "DeliverResponse", cm );
            owner = state;
            this.sResponse = sResponse;
            this.tm = tm;
        }

        public void start() {
            // The manager is told of the response before the confirmation prompt plays, and
            // PlayNext follows the prompt.
            owner.mm.handleMessageResponse( tm, sResponse );
            prompt(  new FatPrompt( "P.delivering_response,1", tm.getResponsePrompt(sResponse) ),
                     new PlayNext(owner,cm) );
        }
    }


		
}
