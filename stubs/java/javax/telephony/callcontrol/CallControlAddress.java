// Stand-in for javax.telephony.callcontrol.CallControlAddress of JTAPI: an address with the call control
// features JTAPIMan asks about through jtapi.JTAPProvider: do not disturb and forwarding.
package javax.telephony.callcontrol;

import javax.telephony.Address;

public interface CallControlAddress extends Address {
	public boolean getDoNotDisturb();
	// null when the address is not forwarded, as in JTAPI
	public CallControlForwarding[] getForwarding();
}
