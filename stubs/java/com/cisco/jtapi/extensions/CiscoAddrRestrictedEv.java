// Stand-in for com.cisco.jtapi.extensions.CiscoAddrRestrictedEv of Cisco's JTAPI: address event, the line was restricted on a phone.
// The id is the one JTAPIMan switches on.
package com.cisco.jtapi.extensions;

import javax.telephony.events.AddrEv;

public interface CiscoAddrRestrictedEv extends AddrEv {
	public static final int ID = 1073750024;
}
