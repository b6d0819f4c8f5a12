// Stand-in for javax.telephony.events.CallEv of JTAPI: an event of a call. JTAPIMan reads only the id:
// 205 CallCtlConnDisconnectedEv, 219 CallCtlTermConnTalkingEv.
package javax.telephony.events;

public interface CallEv extends Ev {
}
