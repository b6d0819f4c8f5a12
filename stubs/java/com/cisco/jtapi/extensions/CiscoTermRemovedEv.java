// Stand-in for com.cisco.jtapi.extensions.CiscoTermRemovedEv of Cisco's JTAPI: provider event, a phone was removed from the provider.
// The id is the one JTAPIMan switches on.
package com.cisco.jtapi.extensions;

import javax.telephony.Terminal;
import javax.telephony.events.ProvEv;

public interface CiscoTermRemovedEv extends ProvEv {
	public static final int ID = 1073745925;

	public Terminal getTerminal();
}
