// Stand-in for javax.telephony.TerminalConnection of JTAPI: a terminal's part in a call; answer() picks up
// a ringing call.
package javax.telephony;

public interface TerminalConnection {
	public static final int ACTIVE = 0x61;
	public static final int RINGING = 0x62;

	public int getState();
	public void answer() throws InvalidStateException;
}
