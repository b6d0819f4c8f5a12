// Stand-in for javax.telephony.InvalidStateException of JTAPI: the provider, terminal or connection is
// not in a state that allows the request (provider shut down, phone out of service, call not ringing).
package javax.telephony;

public class InvalidStateException extends Exception {
	public InvalidStateException(String sMessage) {
		super(sMessage);
	}
}
