// Stand-in for javax.telephony.JtapiPeerFactory of JTAPI (Java Telephony API), which is not served by
// Maven Central. The entry point through which jtapi.JTAPProvider obtains a provider:
// getJtapiPeer(name).getProvider("host;login=...;passwd=...").
// A null or empty name gives the default peer, which here is the in-memory Cisco call manager stand-in
// com.cisco.jtapi.CiscoJtapiPeerImpl; any other name is loaded as a JtapiPeer class.
package javax.telephony;

public class JtapiPeerFactory {
	private static final String sDefaultPeer = "com.cisco.jtapi.CiscoJtapiPeerImpl";

	private JtapiPeerFactory() {}

	public static synchronized JtapiPeer getJtapiPeer(String sPeerName) throws JtapiPeerUnavailableException {
		if (sPeerName == null || sPeerName.equals(""))
			sPeerName = sDefaultPeer;
		try {
			return (JtapiPeer) Class.forName(sPeerName).getDeclaredConstructor().newInstance();
		}
		catch (Exception e) {
			throw new JtapiPeerUnavailableException("JtapiPeer " + sPeerName + " unavailable: " + e);
		}
	}
}
