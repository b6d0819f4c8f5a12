// Stand-in for javax.telephony.ProviderObserver of JTAPI: receives the provider events.
// Unlike JTAPI, providerChangedEvent is declared "throws Exception": jtapi.JTAPIMan implements it with
// "throws JTAPIException", a checked exception that JTAPI's declaration would not allow.
package javax.telephony;

import javax.telephony.events.ProvEv;

public interface ProviderObserver {
	public void providerChangedEvent(ProvEv[] evs) throws Exception;
}
