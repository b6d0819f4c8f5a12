package jtapi;

import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoProviderObserver;
import com.cisco.jtapi.extensions.CiscoTermCreatedEv;
import com.cisco.jtapi.extensions.CiscoTerminal;

import java.net.InetAddress;
import java.util.Vector;

import javax.telephony.Address;
import javax.telephony.AddressObserver;
import javax.telephony.Call;
import javax.telephony.CallObserver;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.JtapiPeer;
import javax.telephony.JtapiPeerFactory;
import javax.telephony.Provider;
import javax.telephony.ProviderObserver;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.TerminalObserver;
import javax.telephony.callcontrol.CallControlAddress;
import javax.telephony.callcontrol.CallControlForwarding;
import javax.telephony.events.ProvEv;

import server.Log;
import jtapi.JTAPIMan.JTAPIException;

// the JTAPI provider of the Cisco call manager of one PBX site: connects through the standard JTAPI entry point,
// gives JTAPIMan the phones (terminals) and lines (addresses), places and answers calls, pushes XSI objects
// to phones and adds JTAPIMan's listener as observer. Failures are raised as JTAPIException.

public class JTAPProvider {
	private static final int cMACAddrLength = 12;	// a phone's device name ends with its MAC address

	private String sHostName;
	private String sLoginName;
	private String sPassword;
	private String sSite;
	private Provider p;
	private ProviderObserver po;
	private TerminalObserver to;

	public JTAPProvider(String sHostName, String sLoginName, String sPassword, String sSite) {
		this.sHostName = sHostName;
		this.sLoginName = sLoginName;
		this.sPassword = sPassword;
		this.sSite = sSite;
	}

	public void setProviderListener(ProviderObserver po) {
		this.po = po;
	}

	// the terminal listener observes every phone, also those added after connect()
	public void setTerminalListener(TerminalObserver to) {
		this.to = to;
	}

	public void connect() throws JTAPIException {
		Provider pNew;
		try {
			JtapiPeer jp = JtapiPeerFactory.getJtapiPeer(null);
			pNew = jp.getProvider(sHostName + ";login=" + sLoginName + ";passwd=" + sPassword);
		}
		catch (Exception e) {
			throw JTAPIMan.raiseException(JTAPIMan.ecResourceUnavailable, "Could not connect to " + sHostName + ": " + e.getMessage());
		}
		if (pNew.getState() != Provider.IN_SERVICE) {
			pNew.shutdown();
			throw JTAPIMan.raiseException(JTAPIMan.ecDisconnected, "Provider " + sHostName + " is not in service");
		}
		p = pNew;
		if (po != null)
			p.addObserver(new ProviderListener());
		if (to != null) {
			Terminal[] taTerminals = getTerminals(false);
			if (taTerminals != null) {
				for (Terminal t : taTerminals)
					t.addObserver(to);
			}
		}
		logMessage("Connected to " + sHostName + " as " + sLoginName);
	}

	public void close() {
		if (p == null)
			return;
		p.shutdown();
		logMessage("Closed connection to " + sHostName);
	}

	// null when the call manager has no phones
	public Terminal[] getTerminals(boolean bInServiceOnly) throws JTAPIException {
		Terminal[] taTerminals;
		try {
			taTerminals = getProvider().getTerminals();
		}
		catch (InvalidStateException e) {
			throw disconnected(e);
		}
		if (taTerminals == null || !bInServiceOnly)
			return taTerminals;
		Vector<Terminal> vTerminals = new Vector<Terminal>();
		for (Terminal t : taTerminals) {
			if (t instanceof CiscoTerminal && isTerminalInService((CiscoTerminal) t))
				vTerminals.add(t);
		}
		return vTerminals.toArray(new Terminal[vTerminals.size()]);
	}

	public CiscoTerminal getTerminal(String sName) throws JTAPIException {
		try {
			return (CiscoTerminal) getProvider().getTerminal(sName);
		}
		catch (InvalidArgumentException e) {
			throw failed("Unknown phone " + sName, e);
		}
		catch (InvalidStateException e) {
			throw disconnected(e);
		}
	}

	// null when the line is unknown or the provider is not connected
	public Address getAddress(String sLine) {
		if (p == null)
			return null;
		try {
			return p.getAddress(sLine);
		}
		catch (Exception e) {
			return null;
		}
	}

	// the phone with the MAC address that has the line; null when none has it
	public CiscoTerminal getTerminalForAddress(Address a, String sMACAddr) throws JTAPIException {
		getProvider();
		if (a == null)
			throw JTAPIMan.raiseException(JTAPIMan.ecResourceUnavailable, "No line on " + sHostName + " for phone " + sMACAddr);
		Terminal[] taTerminals = a.getTerminals();
		if (taTerminals == null)
			return null;
		for (Terminal t : taTerminals) {
			if (t instanceof CiscoTerminal && getMACAddr((CiscoTerminal) t).equalsIgnoreCase(sMACAddr))
				return (CiscoTerminal) t;
		}
		return null;
	}

	public static boolean isTerminalInService(CiscoTerminal ct) {
		return ct != null && ct.getState() == CiscoTerminal.IN_SERVICE;
	}

	public static boolean isAddressInService(CiscoAddress ca) {
		return ca != null && ca.getState() == CiscoAddress.IN_SERVICE;
	}

	public static String getMACAddr(CiscoTerminal ct) {
		String sName = ct.getName();
		return sName.substring(Math.max(0, sName.length() - cMACAddrLength));
	}

	public boolean getDNDStatusForTerminal(CiscoTerminal ct) {
		return ct != null && ct.getDNDStatus();
	}

	public boolean getDNDStatusForAddress(CallControlAddress cca) {
		return cca != null && cca.getDoNotDisturb();
	}

	public boolean getForwardingStatusForAddress(CallControlAddress cca) {
		if (cca == null)
			return false;
		CallControlForwarding[] ccfa = cca.getForwarding();
		return ccfa != null && ccfa.length > 0;
	}

	public void call(CiscoTerminal ct, Address a, String sPhoneNo) throws JTAPIException {
		String sCall = "[Device=" + ct.getName() + "][Line=" + a.getName() + "][Phone=" + sPhoneNo + "]";
		try {
			Call c = getProvider().createCall();
			c.connect(ct, a, sPhoneNo);
		}
		catch (InvalidArgumentException e) {
			throw failed("Call failed " + sCall, e);
		}
		catch (InvalidStateException e) {
			throw failed("Call failed " + sCall, e);
		}
		logMessage("Call placed " + sCall);
	}

	// answers the call ringing on the phone; false when none rings
	public boolean answerCall(Terminal t) throws JTAPIException {
		if (t == null)
			throw JTAPIMan.raiseException(JTAPIMan.ecResourceUnavailable, "No phone to answer the call on " + sHostName);
		getProvider();
		TerminalConnection[] tcaConnections = t.getTerminalConnections();
		if (tcaConnections == null)
			return false;
		for (TerminalConnection tc : tcaConnections) {
			if (tc.getState() == TerminalConnection.RINGING) {
				try {
					tc.answer();
				}
				catch (InvalidStateException e) {
					throw failed("Could not answer call on " + t.getName(), e);
				}
				logMessage("Call answered [Device=" + t.getName() + "]");
				return true;
			}
		}
		return false;
	}

	// pushes an XSI object to the phone; false when the phone is not in service or not registered
	public boolean sendData(String sDeviceName, String sXSI) throws JTAPIException {
		CiscoTerminal ct = getTerminal(sDeviceName);
		if (!isTerminalInService(ct) || !ct.isRegistered()) {
			logMessage("Data not sent to " + sDeviceName + ": phone not in service or not registered");
			return false;
		}
		try {
			ct.sendData(sXSI.getBytes());
		}
		catch (InvalidStateException e) {
			throw failed("Could not send data to " + sDeviceName, e);
		}
		return true;
	}

	public void addCallObserver(Terminal t, CallObserver co) throws JTAPIException {
		getProvider();
		t.addCallObserver(co);
	}

	public void removeCallObserver(Terminal t, CallObserver co) throws JTAPIException {
		t.removeCallObserver(co);
	}

	public void addCallObserver(Address a, CallObserver co) throws JTAPIException {
		getProvider();
		a.addCallObserver(co);
	}

	public void removeCallObserver(Address a, CallObserver co) throws JTAPIException {
		a.removeCallObserver(co);
	}

	// observes every line of the phone
	public void addAddressObserver(Terminal t, AddressObserver ao) throws JTAPIException {
		getProvider();
		Address[] aaLines = t.getAddresses();
		if (aaLines == null)
			return;
		for (Address a : aaLines)
			a.addObserver(ao);
	}

	public void removeAddressObserver(Terminal t, AddressObserver ao) throws JTAPIException {
		Address[] aaLines = t.getAddresses();
		if (aaLines == null)
			return;
		for (Address a : aaLines)
			a.removeObserver(ao);
	}

	public void addAddressObserver(Address a, AddressObserver ao) throws JTAPIException {
		getProvider();
		a.addObserver(ao);
	}

	public void removeAddressObserver(Address a, AddressObserver ao) throws JTAPIException {
		a.removeObserver(ao);
	}

	// "" when the call manager does not know the phone's address
	public String getTerminalIP(CiscoTerminal ct) throws JTAPIException {
		try {
			InetAddress ia = ct.getIP();
			return ia == null ? "" : ia.getHostAddress();
		}
		catch (InvalidStateException e) {
			throw failed("No IP address for " + ct.getName(), e);
		}
	}

	public boolean isAutoAnswerWithSpeakerSet(CiscoTerminal ct, CiscoAddress ca) throws JTAPIException {
		try {
			return ca.getAutoAnswerStatus(ct) == CiscoAddress.AUTOANSWER_WITHSPEAKERPHONE;
		}
		catch (InvalidArgumentException e) {
			throw failed("No auto answer status of line " + ca.getName() + " on " + ct.getName(), e);
		}
	}

	private Provider getProvider() throws JTAPIException {
		if (p == null || p.getState() != Provider.IN_SERVICE)
			throw JTAPIMan.raiseException(JTAPIMan.ecDisconnected, "Not connected to " + sHostName);
		return p;
	}

	private JTAPIException disconnected(Exception e) throws JTAPIException {
		throw JTAPIMan.raiseException(JTAPIMan.ecDisconnected, "Not connected to " + sHostName + ": " + e.getMessage());
	}

	private JTAPIException failed(String sWhat, Exception e) throws JTAPIException {
		throw JTAPIMan.raiseException(JTAPIMan.ecResourceUnavailable, sWhat + ": " + e.getMessage());
	}

	private void logMessage(String sMessage) {
		Log.log("[Site=" + sSite + "] " + sMessage);
	}

	// passes the provider events on to the provider listener; a phone added later gets the terminal listener
	private class ProviderListener implements CiscoProviderObserver {
		public void providerChangedEvent(ProvEv[] peaEvents) throws Exception {
			po.providerChangedEvent(peaEvents);
			if (to == null)
				return;
			for (ProvEv pe : peaEvents) {
				if (pe.getID() == CiscoTermCreatedEv.ID)
					((CiscoTermCreatedEv) pe).getTerminal().addObserver(to);
			}
		}
	}
}
