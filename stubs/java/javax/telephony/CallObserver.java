// Stand-in for javax.telephony.CallObserver of JTAPI: receives the call events.
// Unlike JTAPI, callChangedEvent is declared "throws Exception": jtapi.JTAPIMan implements it with
// "throws JTAPIException", a checked exception that JTAPI's declaration would not allow.
package javax.telephony;

import javax.telephony.events.CallEv;

public interface CallObserver {
	public void callChangedEvent(CallEv[] evs) throws Exception;
}
