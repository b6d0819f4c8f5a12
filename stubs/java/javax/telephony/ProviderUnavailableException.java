// Stand-in for javax.telephony.ProviderUnavailableException of JTAPI (unchecked, as in JTAPI): the peer
// could not make a provider, e.g. the call manager refused the login.
package javax.telephony;

public class ProviderUnavailableException extends RuntimeException {
	public ProviderUnavailableException(String sMessage) {
		super(sMessage);
	}
}
