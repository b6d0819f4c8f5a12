// Stand-in for com.cisco.jtapi.extensions.CiscoTermCreatedEv of Cisco's JTAPI: provider event, a phone was added to the provider.
// The id is the one JTAPIMan switches on.
package com.cisco.jtapi.extensions;

import javax.telephony.Terminal;
import javax.telephony.events.ProvEv;

public interface CiscoTermCreatedEv extends ProvEv {
	public static final int ID = 1073745921;

	public Terminal getTerminal();
}
