/*
 * Hands each incoming event on to the state that follows the prompt. Each handler first switches
 * to getNextState() and then sends the same event to cm.getState(), which by then is that next
 * state. An event that arrives while the prompt plays therefore ends the prompt and is still acted
 * on by the follower. handleCancel is the one exception: it moves on without forwarding.
 * Constructors that omit the next state fall back to a new GoodbyeCMState.
 */
package server;

/**
 * Plays the Prompt associated with this State and then continues to nextState after the prompt
 * has been played.<p>
 */
public class PlayPromptCMState extends PromptCMState {
    protected CMState csNext;
    protected Prompt p;		

    public PlayPromptCMState( String sState, CallMan cm, CMState csNext, Prompt p ) {
        super( sState, cm, csNext, p );
    }

    public PlayPromptCMState( String sState, CallMan cm, CMState csNext, String sPrompt ) {
        // A plain prompt name is wrapped in an AtomPrompt before it reaches the superclass.
        super( sState, cm, csNext, new AtomPrompt(sPrompt) );
    }

    public PlayPromptCMState( String sState, CallMan cm, CMState csNext ) {
        // The cast selects the Prompt overload of the superclass constructor; a bare null would
        // match the String overload as well and be ambiguous.
        super( sState, cm, csNext, (Prompt) null );
    }

    public PlayPromptCMState( String sState, CallMan cm, String sPrompt ) {
        // With no next state given, a fresh GoodbyeCMState follows the prompt.
        super( sState, cm, new GoodbyeCMState(cm), sPrompt );
    }

    public PlayPromptCMState( String sState, CallMan cm, Prompt p ) {
        super( sState, cm, new GoodbyeCMState(cm), p );
    }

    public PlayPromptCMState( String sState, CallMan cm ) {
        super( sState, cm, new GoodbyeCMState(cm), (Prompt) null );
    }

    public void handleLinkFailed() {
        setState( getNextState() );
        // cm.getState() now returns the next state, so the event is handled there rather than
        // here.
        cm.getState().handleLinkFailed();
    }

    public void handleTouchCall() {
        setState( getNextState() );
        cm.getState().handleTouchCall();
    }

    public void handleTouchCallHold() {
        setState( getNextState() );
        cm.getState().handleTouchCallHold();
    }			
    public void handleTouchCallHoldReleased() {
        setState( getNextState() );
        cm.getState().handleTouchCallHoldReleased();
    }			
    public void handleTouchDND() {
        setState( getNextState() );
        cm.getState().handleTouchDND();
    }			

    public void handleCallEvent( Call.CallEvent e ) {
        setState( getNextState() );
        cm.getState().handleCallEvent( e );
    }			

    public void handleDTMF( char chDTMF ) {
        setState( getNextState() );
        cm.getState().handleDTMF( chDTMF );
    }	

    public void handleHangUp() {
        setState( getNextState() );
        cm.getState().handleHangUp();
    }

    public void handleBusy() {
        setState( getNextState() );
        cm.getState().handleBusy();
    }						

    public void handleDialResult( int iDialResult ) {
        setState( getNextState() );
        cm.getState().handleDialResult( iDialResult );
    }	
	
    public void handleCancel() {
        // Cancel only ends the prompt; unlike every other handler here, it is not passed on to the
        // next state.
        setState( getNextState() );
    }

    public void handleUrgent( Call c ) {
        setState( getNextState() );
        cm.getState().handleUrgent( c );
    }

    public void handleHandOffSessionInfoResult( int iResult ) {
        setState( getNextState() );
        cm.getState().handleHandOffSessionInfoResult( iResult );
    }

    public void handleHandOffRequest( HandOffRequest r ) {
        setState( getNextState() );
        cm.getState().handleHandOffRequest( r );
    }
}
