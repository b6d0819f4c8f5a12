// Stand-in for com.cisco.jtapi.extensions.CiscoAddrRemovedEv of Cisco's JTAPI: provider event, a line was removed from the provider.
// The id is the one JTAPIMan switches on.
package com.cisco.jtapi.extensions;

import javax.telephony.Address;
import javax.telephony.events.ProvEv;

public interface CiscoAddrRemovedEv extends ProvEv {
	public static final int ID = 1073750020;

	public Address getAddress();
}
