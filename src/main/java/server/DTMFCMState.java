/*
 * Lets a caller on a call send touch-tones by saying digits. Starting enters AskForDTMFDigits,
 * which puts the call c on silent hold and runs a phone-number speech dialog. Its result leads to
 * ConfirmDTMFDigits, where a yes sends the tones and then calls returnToCall. returnToCall unholds
 * c and restores the call's in-progress state, and a no asks again. Hang-up, busy, link failure
 * and urgent events first return to the call, then hand the event to whatever state cm now holds.
 */
package server;

public class DTMFCMState extends CMState
{
    private UnicastCall c;

    public DTMFCMState( CallMan cm, UnicastCall c )
    {
        super("DTMF", cm );
        this.c = c;
    }

    public void start()
    {
        setState( new AskForDTMFDigits( this, cm ) );
    }

    /**
     * Unholds the call before switching state, so any later state sees the call active again.
     */
    private void returnToCall()
    {
        c.unholdSilent( p );
        setState( c.getInProgressState( cm ) );
    }

    /**
     * A finished call ends with the disconnect goodbye. Otherwise the call is unheld, the
     * cancellation is announced, and the in-progress state follows.
     */
    public void handleCancel()
    {
        if ( checkPartiesDisconnected() ) { return; }

        c.unholdSilent( p );
        prompt( "P.cancelled_touchtones", c.getInProgressState( cm ) );
    }


    public void handleHangUp()
    {
        // returnToCall must run first so the event reaches the call's restored state, not this
        // DTMF state.
        returnToCall();
        cm.getState().handleHangUp();
    }

    public void handleBusy()
    {
        returnToCall();
        cm.getState().handleBusy();
    }

    public void handleLinkFailed()
    {
        Log.log( "handleLinkFailed" );
        returnToCall();
        cm.getState().handleLinkFailed();
    }

    public void handleUrgent( Call c )
    {
        returnToCall();
        cm.getState().handleUrgent( c );
    }


    private static class AskForDTMFDigits extends DialogCMState
    {
        private final DTMFCMState outer;

        public AskForDTMFDigits( DTMFCMState state, CallMan cm )
        {
            super( "AskForDTMFDigits", cm );
            this.outer = state;
            // The dialog thread is set at construction, before start() runs it.
            setThread( new AskForDTMFDigitsDialog( this, this ) );
        }

        public void start()
        {
            // The call goes on silent hold before the dialog starts, and stays held until
            // returnToCall or checkPartiesDisconnected unholds it.
            outer.c.holdSilent( p );
            super.start();
        }


        public Prompt getPrompt()
        {
            return new AtomPrompt( "P.short_beep" );
        }

        public void handleUrgent( Call c )
        {
            outer.handleUrgent( c );
        }

        public void handleCancel()
        {
            outer.handleCancel();
        }

        public void handleHangUp()
        {
            outer.handleHangUp();
        }

        public void handleBusy()
        {
            outer.handleBusy();
        }

        public void handleLinkFailed()
        {
            outer.handleLinkFailed();
        }


        private static class AskForDTMFDigitsDialog extends SpeechDialog
        {
            private final AskForDTMFDigits digits;

            public AskForDTMFDigitsDialog( AskForDTMFDigits digits, SpeechCMState cs )
            {
                super( cs );
                this.digits = digits;
            }

            /**
             * Builds the phone-number grammar in DTMF-tones mode for this party.
             */
            public String createGrammar()
            {
                return PhoneNumberGrammar.getGSL( getParty(),
                                                  u,
                                                  "DTMFTones",
                                                  false );
            }

            public String getGrammarName()
            {
                return "phonenumber";
            }

            public Prompt createInitialPrompt()
            {
                return digits.getPrompt();
            }

            public DialogResult processResult( int iResult )
            {
                // Passes this dialog twice: once as the result's dialog, once as the
                // back-reference used to reach the outer DTMF state.
                return new AskForDTMFDigitsResult( this, this, iResult );
            }


            private static class AskForDTMFDigitsResult extends PhoneNumberResult
            {
                private final AskForDTMFDigitsDialog dialog;

                public AskForDTMFDigitsResult( AskForDTMFDigitsDialog dialog,
                                               AskForDTMFDigitsDialog d,
                                               int iResult )
                {
                    super( d, iResult );
                    this.dialog = dialog;
                }

                public CMState getActionState( CallMan cm )
                {
                    // Goes on to confirmation with the recognized number and does not send
                    // anything yet.
                    return new ConfirmDTMFDigits( dialog.digits.outer,
                                                  cm,
                                                  getPhoneNumber() );
                }

                public String toString()
                {
                    return "AskForDTMFDigits " + getPhoneNumber();
                }
            }
        }
    }

    /**
     * Asks the user to confirm the recognized digits before sending them.
     */
    private static class ConfirmDTMFDigits extends YesOrNoCMState
    {
        private PhoneNumber pn;
        private final DTMFCMState outer;

        public ConfirmDTMFDigits( DTMFCMState state, CallMan cm, PhoneNumber pn )
        {
            // The confirmation prompt speaks "was that" followed by each digit through DTMFPrompt.
            super( "ConfirmDTMFDigits",
                   cm,
                   new CatPrompt( "P.was_that",
                                  new DTMFPrompt( pn.toString() ) ) );

            this.outer = state;
            this.pn = pn;
        }

        public void handleYes()
        {
            // A finished call ends here with the disconnect goodbye, and no tones are sent.
            if ( outer.checkPartiesDisconnected() ) { return; }

            Log.log( "Sending tones for digits: " + pn.toString() );
            outer.sendDTMFTones( pn.toString() );

            // Tones go out before the call is restored. sendDTMFTones itself skips sending if the
            // call has finished or is inactive for this party.
            outer.returnToCall();
        }

        public void handleNo()
        {
            if ( outer.checkPartiesDisconnected() ) { return; }

            // A fresh AskForDTMFDigits holds the call again and reruns the dialog.
            prompt( "P.say_the_digits_or_cancel",
                    new AskForDTMFDigits( outer, cm ) );
        }

        public void handleUrgent( Call c )
        {
            outer.handleUrgent( c );
        }

        public void handleCancel()
        {
            if ( outer.checkPartiesDisconnected() ) { return; }

            outer.handleCancel();
        }

        public void handleHangUp()
        {
            outer.handleHangUp();
        }

        public void handleBusy()
        {
            outer.handleBusy();
        }

        public void handleLinkFailed()
        {
            outer.handleLinkFailed();
        }
    }

    private void  sendDTMFTones( String sDTMF )
    {
        // Sends only while the call is unfinished and active for this party. Otherwise the digits
        // are dropped silently.
        if ( !c.isFinished() && c.isActive( getParty() ) ) {
            Log.log( "Sending DTMF tones " + sDTMF );
            c.sendDTMF( sDTMF, -1 );
        }
    }

    /**
     * Returns true after unholding the finished call and saying goodbye, so callers must stop
     * their own handling when it does.
     */
    private boolean checkPartiesDisconnected()
    {
        if ( c.isFinished() ) {
            c.unholdSilent( p );
            promptBye( "P.your_party_disconnected" );
            return true;
        }
        return false;
    }
}
