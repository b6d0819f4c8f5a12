// Stand-in for com.cisco.jtapi.extensions.CiscoAddress of Cisco's JTAPI: a line (directory number) with its
// partition, state, per-phone call counts and per-phone auto answer setting. Only the members JTAPIMan
// and jtapi.JTAPProvider use.
package com.cisco.jtapi.extensions;

import javax.telephony.Address;
import javax.telephony.InvalidArgumentException;
import javax.telephony.Terminal;

public interface CiscoAddress extends Address {
	public static final int OUT_OF_SERVICE = 0;
	public static final int IN_SERVICE = 1;

	public static final int AUTOANSWER_OFF = 0;
	public static final int AUTOANSWER_WITHSPEAKERPHONE = 2;

	public int getState();
	public String getPartition();
	// null when the terminal does not have this address
	public CiscoAddressCallInfo getAddressCallInfo(Terminal t);
	public int getAutoAnswerStatus(Terminal t) throws InvalidArgumentException;
}
