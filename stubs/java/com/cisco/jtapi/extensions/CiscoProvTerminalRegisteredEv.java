// Stand-in for com.cisco.jtapi.extensions.CiscoProvTerminalRegisteredEv of Cisco's JTAPI: provider event, a phone registered with the call manager.
// The id is the one JTAPIMan switches on.
package com.cisco.jtapi.extensions;

import javax.telephony.Terminal;
import javax.telephony.events.ProvEv;

public interface CiscoProvTerminalRegisteredEv extends ProvEv {
	public static final int ID = 1073741848;

	public Terminal getTerminal();
}
