// Stand-in for javax.telephony.AddressObserver of JTAPI: receives the address events.
// Unlike JTAPI, addressChangedEvent is declared "throws Exception": jtapi.JTAPIMan implements it with
// "throws JTAPIException", a checked exception that JTAPI's declaration would not allow.
package javax.telephony;

import javax.telephony.events.AddrEv;

public interface AddressObserver {
	public void addressChangedEvent(AddrEv[] evs) throws Exception;
}
