/*
 * Places a call-back to the phone number stored in a TMessage, reusing PlacePhoneCMState for the
 * dialling, and then moves to the state given at construction. The call it creates sends
 * acknowledgements through the server's VMI manager, once when the call starts and once when it
 * ends, but only when the message is a VMI message.
 */
package server;

//Place a call back from a party that has left a message
public class CallBackCMState extends PlacePhoneCMState {
    
    private TMessage tm;
    private CMState csNext;

    public CallBackCMState(CallMan cm, TMessage tm, CMState csNext) {
        super(cm, tm.getPhoneNo());
        this.tm = tm;
        this.csNext = csNext;
    }
    
    /**
     * Ignores its argument and always returns the state supplied to the constructor.
     */
    public CMState getNextState(CallMan cm) {
        return csNext;
    }
    
    /**
     * Overrides the superclass's call factory; u and phPhone come from the superclass, set up from
     * the message's phone number.
     */
    protected UnicastCall getCall() {
        return new CallbackCall(u, phPhone);
    }
    
    //-----------------------------------------------------------------------------------------
    private class CallbackCall extends UnicastCall {
            
        public CallbackCall(User u, Phone phPhone) {
            // A single-phone target set at normal priority.
            super(u, new EntitySet(phPhone), Call.cpNormal);
        }
            
        protected void callStarted() {
            checkSendVMIAck(2);
        }
            
        protected void callEnded() {
            checkSendVMIAck(3);
        }
            
        /**
         * Sends nothing for non-VMI messages. Otherwise it sends the message's client and message
         * IDs with this state's user and the given code: 2 from callStarted, 3 from callEnded.
         */
        private void checkSendVMIAck(int iAckCode) {
            if (CallBackCMState.this.tm.isVMI()) {
                CallBackCMState.this.getServer().getVMIMan().sendAck(CallBackCMState.this.tm.getClientID(),
                        CallBackCMState.this.tm.getMessageID(), CallBackCMState.this.u, iAckCode);
            }
        }
    }
}
