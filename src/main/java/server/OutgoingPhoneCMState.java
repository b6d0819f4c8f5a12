package server;

/**
 * State of a telephone invited into a call: dials its number on a
 * telephony line and reports the outcome to the call.
 */
public class OutgoingPhoneCMState extends CMState {

    private Call c;
    private DialEvent ev;

    public OutgoingPhoneCMState(CallMan cm, Call c) {
        super("OutgoingPhone", cm);
        this.c = c;
    }

    class DialEvent extends PhoneMan.DialEvent {

        public DialEvent(Phone ph, Party pCaller) {
            super(ph, pCaller, true);
        }
        public void log() {
            if (!isDead())
                Log.log(10, getParty(), this);
        }
        public void dispatch() {
            if (isDead())
                getServer().getPhoneMan().disconnect(ph); // too late
            else
                handleDialResult(getDialResult());
        }
        public String toString() {
            return "Alloc Phone Line Event: " + c;
        }
    }

    public void start() {
        ev = new DialEvent(ph, c.getCaller());
        getServer().getPhoneMan().dial(ev);
    }

    public void handleDialResult(int iDialResult) {
        switch (iDialResult) {
            case Phone.drHuman:
            case Phone.drAnsweringMachine:
                c.accept(p);
                setState(c.getInProgressState(cm));
                ph.report(c);
                break;
            case Phone.drError:
            case Phone.drNoAnswer:
                reject(Call.ucNoAnswer);
                break;
            case Phone.drBusy:
                reject(Call.ucBusy);
                break;
            case Phone.drNoLineAvailable:
                reject(Call.ucLineUnavailable);
                break;
            default:
                reject(Call.ucNotOnline);
                break;
        }
    }

    private void reject(int iReason) {
        c.unavailable(p, iReason);
        cm.endCall(false);
        setState(new InactiveCMState(cm));
    }

    // The caller gave up before the phone answered
    public void handleCancelInvite() {
        getServer().getPhoneMan().disconnect(ev); // cancel dial
        setState(new InactiveCMState(cm));
    }

    public void handleHangUp() {
        reject(Call.ucNoAnswer);
    }

    public void handleLinkFailed() {
        c.unavailable(p, Call.ucNotOnline);
        super.handleLinkFailed();
    }

    public void handleUrgent(Call cUrgent) {
        cUrgent.unavailable(p, Call.ucBusy);
    }

    public void handleMerge(UnicastCall cOld, UnicastCall cNew) {
        c = cNew;
    }
}
