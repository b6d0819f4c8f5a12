// Stand-in for com.cisco.jtapi.extensions.CiscoTerminal of Cisco's JTAPI: a Cisco IP phone (device name
// "SEP" + its 12-digit MAC address). Only the members JTAPIMan and jtapi.JTAPProvider use.
package com.cisco.jtapi.extensions;

import java.net.InetAddress;

import javax.telephony.InvalidStateException;
import javax.telephony.Terminal;

public interface CiscoTerminal extends Terminal {
	public static final int OUT_OF_SERVICE = 0;
	public static final int IN_SERVICE = 1;

	public int getState();
	public boolean isRegistered();
	public boolean isRestricted();
	public boolean getDNDStatus();
	// the phone's IP address; null when the call manager does not know it
	public InetAddress getIP() throws InvalidStateException;
	// pushes data (an XSI object) to the phone; returns the phone's response
	public byte[] sendData(byte[] byaData) throws InvalidStateException;
}
