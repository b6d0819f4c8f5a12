// Stand-in for javax.telephony.Address of JTAPI: a line (directory number). Only the members JTAPIMan
// and jtapi.JTAPProvider use.
package javax.telephony;

public interface Address {
	public String getName();
	// null when no terminal has the address, as in JTAPI
	public Terminal[] getTerminals();
	public void addObserver(AddressObserver ao);
	public void removeObserver(AddressObserver ao);
	public void addCallObserver(CallObserver co);
	public void removeCallObserver(CallObserver co);
}
