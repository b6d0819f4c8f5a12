// Stand-in for com.cisco.jtapi.extensions.CiscoTermInServiceEv of Cisco's JTAPI: terminal event, the phone is in service.
// The id is the one JTAPIMan switches on.
package com.cisco.jtapi.extensions;

import javax.telephony.events.TermEv;

public interface CiscoTermInServiceEv extends TermEv {
	public static final int ID = 1073745923;
}
