// Stand-in for javax.telephony.Call of JTAPI: a call placed from a terminal on one of its addresses.
// connect returns nothing here (JTAPI returns the Connections, which no caller uses).
package javax.telephony;

public interface Call {
	public void connect(Terminal tOrigin, Address aOrigin, String sDialedDigits)
		throws InvalidArgumentException, InvalidStateException;
}
