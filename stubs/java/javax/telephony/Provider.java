// Stand-in for javax.telephony.Provider of JTAPI: the connection to a call manager, with its terminals
// (phones) and addresses (lines). Only the members jtapi.JTAPProvider uses.
package javax.telephony;

public interface Provider {
	public static final int IN_SERVICE = 0x10;
	public static final int OUT_OF_SERVICE = 0x11;
	public static final int SHUTDOWN = 0x12;

	public int getState();
	// null when the provider has no terminals, as in JTAPI
	public Terminal[] getTerminals() throws InvalidStateException;
	public Terminal getTerminal(String sName) throws InvalidArgumentException, InvalidStateException;
	public Address getAddress(String sNumber) throws InvalidArgumentException, InvalidStateException;
	public Call createCall() throws InvalidStateException;
	public void addObserver(ProviderObserver po);
	public void removeObserver(ProviderObserver po);
	public void shutdown();
}
