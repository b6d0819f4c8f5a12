// Stand-in for com.cisco.jtapi.extensions.CiscoAddrInServiceEv of Cisco's JTAPI: address event, the line is in service.
// The id is the one JTAPIMan switches on.
package com.cisco.jtapi.extensions;

import javax.telephony.events.AddrEv;

public interface CiscoAddrInServiceEv extends AddrEv {
	public static final int ID = 1073750018;
}
