// Stand-in for javax.telephony.callcontrol.CallControlForwarding of JTAPI: one forwarding instruction of
// an address (here: unconditional forwarding of all calls to a destination number).
package javax.telephony.callcontrol;

public class CallControlForwarding {
	private String sDestination;

	public CallControlForwarding(String sDestination) {
		this.sDestination = sDestination;
	}

	public String toString() {
		return "forwarded to " + sDestination;
	}
}
