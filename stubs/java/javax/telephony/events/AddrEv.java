// Stand-in for javax.telephony.events.AddrEv of JTAPI: an event of an address (line).
package javax.telephony.events;

import javax.telephony.Address;

public interface AddrEv extends Ev {
	public Address getAddress();
}
