// Stand-in for com.cisco.jtapi.extensions.CiscoTermOutOfServiceEv of Cisco's JTAPI: terminal event, the phone is out of service.
// The id is the one JTAPIMan switches on.
package com.cisco.jtapi.extensions;

import javax.telephony.events.TermEv;

public interface CiscoTermOutOfServiceEv extends TermEv {
	public static final int ID = 1073745924;
}
