// Stand-in for javax.telephony.JtapiPeerUnavailableException of JTAPI: no JtapiPeer of the given name.
package javax.telephony;

public class JtapiPeerUnavailableException extends Exception {
	public JtapiPeerUnavailableException(String sMessage) {
		super(sMessage);
	}
}
