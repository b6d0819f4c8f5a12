/*
 * Moves straight to getNextState on start; with the two-argument constructor csNext stays null, so
 * getNextState must be overridden or its assertion fails.
 */
package server;

public class TransitionCMState
extends CMState {
    private CMState csNext;

    protected TransitionCMState(String sState, CallMan cm, CMState csNext) {
        super(sState, cm);

        this.csNext = csNext;
    }

    protected TransitionCMState(String sState, CallMan cm) {
        this(sState, cm, null);
    }

    public void start() {
        setState(getNextState());
    }

    public CMState getNextState() {
        Debug.assertx(csNext != null);

        return csNext;
    }
}
