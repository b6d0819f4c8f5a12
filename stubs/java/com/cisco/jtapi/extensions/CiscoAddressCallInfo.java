// Stand-in for com.cisco.jtapi.extensions.CiscoAddressCallInfo of Cisco's JTAPI: the call counts of a line
// on one phone (JTAPIMan takes a line with any call as busy).
package com.cisco.jtapi.extensions;

public interface CiscoAddressCallInfo {
	public int getNumActiveCalls();
	public int getNumCallsOnHold();
	public int getNumParkedCalls();
}
