// Stand-in for javax.telephony.InvalidArgumentException of JTAPI: unknown terminal or address name,
// or a terminal that is not on the given address.
package javax.telephony;

public class InvalidArgumentException extends Exception {
	public InvalidArgumentException(String sMessage) {
		super(sMessage);
	}
}
