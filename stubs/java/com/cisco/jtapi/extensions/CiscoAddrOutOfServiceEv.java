// Stand-in for com.cisco.jtapi.extensions.CiscoAddrOutOfServiceEv of Cisco's JTAPI: address event, the line is out of service.
// The id is the one JTAPIMan switches on.
package com.cisco.jtapi.extensions;

import javax.telephony.events.AddrEv;

public interface CiscoAddrOutOfServiceEv extends AddrEv {
	public static final int ID = 1073750019;
}
