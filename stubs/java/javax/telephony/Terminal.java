// Stand-in for javax.telephony.Terminal of JTAPI: a phone. Only the members JTAPIMan and
// jtapi.JTAPProvider use.
package javax.telephony;

public interface Terminal {
	public String getName();
	// null when the terminal has no addresses, as in JTAPI
	public Address[] getAddresses();
	// null when the terminal is in no call, as in JTAPI
	public TerminalConnection[] getTerminalConnections();
	public void addObserver(TerminalObserver to);
	public void removeObserver(TerminalObserver to);
	public void addCallObserver(CallObserver co);
	public void removeCallObserver(CallObserver co);
}
