// Stand-in for javax.telephony.JtapiPeer of JTAPI: the vendor's entry point that makes providers.
// The provider string names the host and the credentials: "host;login=NAME;passwd=PASSWORD".
package javax.telephony;

public interface JtapiPeer {
	public Provider getProvider(String sProviderString) throws ProviderUnavailableException;
}
