// Stand-in for com.cisco.jtapi.extensions.CiscoAddrCreatedEv of Cisco's JTAPI: provider event, a line was added to the provider.
// The id is the one JTAPIMan switches on.
package com.cisco.jtapi.extensions;

import javax.telephony.Address;
import javax.telephony.events.ProvEv;

public interface CiscoAddrCreatedEv extends ProvEv {
	public static final int ID = 1073750017;

	public Address getAddress();
}
