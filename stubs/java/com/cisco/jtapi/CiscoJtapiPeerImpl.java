// Stand-in for the JtapiPeer of Cisco's JTAPI (com.cisco.jtapi.CiscoJtapiPeerImpl), the default peer of the
// javax.telephony.JtapiPeerFactory stand-in. getProvider "connects" to the Cisco call manager named in the
// provider string "host;login=NAME;passwd=PASSWORD" by making an InMemoryProvider (see there where its
// phones come from); no network is used. An empty host or an empty login is refused; any password is taken.
package com.cisco.jtapi;

import javax.telephony.JtapiPeer;
import javax.telephony.Provider;
import javax.telephony.ProviderUnavailableException;

public class CiscoJtapiPeerImpl implements JtapiPeer {
	public CiscoJtapiPeerImpl() {}

	public Provider getProvider(String sProviderString) throws ProviderUnavailableException {
		if (sProviderString == null)
			throw new ProviderUnavailableException("No provider string");
		String[] saParts = sProviderString.split(";");
		String sHost = saParts[0].trim();
		String sLogin = "";
		for (int i = 1; i < saParts.length; i++) {
			if (saParts[i].trim().startsWith("login="))
				sLogin = saParts[i].trim().substring("login=".length()).trim();
		}
		if (sHost.equals(""))
			throw new ProviderUnavailableException("No call manager host given");
		if (sLogin.equals(""))
			throw new ProviderUnavailableException("Call manager " + sHost + " refused the login: no login name given");
		return new InMemoryProvider(sHost);
	}
}
