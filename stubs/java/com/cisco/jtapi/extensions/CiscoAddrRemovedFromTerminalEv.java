// Stand-in for com.cisco.jtapi.extensions.CiscoAddrRemovedFromTerminalEv of Cisco's JTAPI: provider event, a line was removed from a phone.
// The id is the one JTAPIMan switches on.
package com.cisco.jtapi.extensions;

import javax.telephony.Address;
import javax.telephony.events.ProvEv;

public interface CiscoAddrRemovedFromTerminalEv extends ProvEv {
	public static final int ID = 1073750023;

	public Address getAddress();
}
