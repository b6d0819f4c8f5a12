// Stand-in for com.cisco.jtapi.extensions.CiscoAddrAddedToTerminalEv of Cisco's JTAPI: provider event, a line was added to a phone.
// The id is the one JTAPIMan switches on.
package com.cisco.jtapi.extensions;

import javax.telephony.Address;
import javax.telephony.events.ProvEv;

public interface CiscoAddrAddedToTerminalEv extends ProvEv {
	public static final int ID = 1073750022;

	public Address getAddress();
}
