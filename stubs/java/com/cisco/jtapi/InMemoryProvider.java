// Stand-in for the Cisco call manager (CUCM) seen through the provider of Cisco's JTAPI: an in-memory provider,
// made by CiscoJtapiPeerImpl.getProvider, so that the Acme Server runs its Cisco phone code without a call manager.
//
// Phones: read from a text file, the one named by the system property "jtapi.phones", or else
// stubs/data/ciscophones.txt under the working directory (user.dir). The file format is described at its top
// (one row per line on a phone: device name, line, partition, state, IP address, options). A missing or malformed
// file makes the connection fail (ProviderUnavailableException).
// The file is read again whenever it changes (checked every 2 seconds) and the differences are delivered to the
// observers, as a call manager does when phones are added, removed, registered, put in or out of service:
//   provider observers: CiscoTermCreatedEv, CiscoTermRemovedEv, CiscoAddrCreatedEv, CiscoAddrRemovedEv,
//     CiscoAddrAddedToTerminalEv, CiscoAddrRemovedFromTerminalEv, CiscoProvTerminalRegisteredEv;
//   terminal observers: CiscoTermInServiceEv / CiscoTermOutOfServiceEv, also when the observer is added;
//   address observers: CiscoAddrInServiceEv / CiscoAddrOutOfServiceEv, also when the observer is added
//     (a line is in service while one of its phones is), and CiscoAddrRestrictedEv when a phone of the line
//     becomes restricted.
// Calls: Call.connect adds an active call to the calling line of the calling phone. A number that is a line of this
// provider rings its registered phones, and answering adds an active call to the answering line of that phone; the
// call observers of both phones and lines then get CallCtlTermConnTalkingEv (id 219). Any other number is outside
// the call manager: the far end takes the call at once and the caller's observers get the same event.
// Calls are never ended here. Observer exceptions are printed and otherwise ignored.
package com.cisco.jtapi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Vector;

import javax.telephony.Address;
import javax.telephony.AddressObserver;
import javax.telephony.Call;
import javax.telephony.CallObserver;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.Provider;
import javax.telephony.ProviderObserver;
import javax.telephony.ProviderUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.TerminalObserver;
import javax.telephony.callcontrol.CallControlAddress;
import javax.telephony.callcontrol.CallControlForwarding;
import javax.telephony.events.AddrEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.Ev;
import javax.telephony.events.ProvEv;
import javax.telephony.events.TermEv;

import com.cisco.jtapi.extensions.CiscoAddrAddedToTerminalEv;
import com.cisco.jtapi.extensions.CiscoAddrCreatedEv;
import com.cisco.jtapi.extensions.CiscoAddrInServiceEv;
import com.cisco.jtapi.extensions.CiscoAddrOutOfServiceEv;
import com.cisco.jtapi.extensions.CiscoAddrRemovedEv;
import com.cisco.jtapi.extensions.CiscoAddrRemovedFromTerminalEv;
import com.cisco.jtapi.extensions.CiscoAddrRestrictedEv;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoAddressCallInfo;
import com.cisco.jtapi.extensions.CiscoProvTerminalRegisteredEv;
import com.cisco.jtapi.extensions.CiscoTermCreatedEv;
import com.cisco.jtapi.extensions.CiscoTermInServiceEv;
import com.cisco.jtapi.extensions.CiscoTermOutOfServiceEv;
import com.cisco.jtapi.extensions.CiscoTermRemovedEv;
import com.cisco.jtapi.extensions.CiscoTerminal;

public class InMemoryProvider implements Provider {
	public static final String sPhonesProperty = "jtapi.phones";
	public static final String sDefaultPhonesFile = "stubs/data/ciscophones.txt";
	private static final long msWatchInterval = 2000;
	private static final int idCallCtlTermConnTalkingEv = 219;

	private String sHost;
	private File fPhones;
	private long iLastModified;
	private int iState;
	private Vector<Phone> vPhones = new Vector<Phone>();
	private Vector<Line> vLines = new Vector<Line>();
	private Vector<ProviderObserver> vObservers = new Vector<ProviderObserver>();
	private Thread tWatcher;

	InMemoryProvider(String sHost) throws ProviderUnavailableException {
		this.sHost = sHost;
		String sPath = System.getProperty(sPhonesProperty);
		fPhones = new File(sPath != null && !sPath.equals("") ? sPath : sDefaultPhonesFile).getAbsoluteFile();
		if (!fPhones.isFile())
			throw new ProviderUnavailableException("Call manager " + sHost + ": no phones file " + fPhones.getPath());
		iLastModified = fPhones.lastModified();
		try {
			apply(read(fPhones));
		}
		catch (IOException e) {
			throw new ProviderUnavailableException("Call manager " + sHost + ": " + e.getMessage());
		}
		iState = IN_SERVICE;
		tWatcher = new Thread("JTAPI stand-in " + sHost) {
			public void run() {
				watch();
			}
		};
		tWatcher.setDaemon(true);
		tWatcher.start();
	}

	//---------------------------------------------------------------- Provider

	public synchronized int getState() {
		return iState;
	}

	public synchronized Terminal[] getTerminals() throws InvalidStateException {
		checkInService();
		return vPhones.isEmpty() ? null : vPhones.toArray(new Terminal[vPhones.size()]);
	}

	public synchronized Terminal getTerminal(String sName) throws InvalidArgumentException, InvalidStateException {
		checkInService();
		Phone ph = findPhone(sName);
		if (ph == null)
			throw new InvalidArgumentException("No terminal " + sName + " on " + sHost);
		return ph;
	}

	public synchronized Address getAddress(String sNumber) throws InvalidArgumentException, InvalidStateException {
		checkInService();
		Line l = findLine(sNumber);
		if (l == null)
			throw new InvalidArgumentException("No address " + sNumber + " on " + sHost);
		return l;
	}

	public synchronized Call createCall() throws InvalidStateException {
		checkInService();
		return new PhoneCall();
	}

	public synchronized void addObserver(ProviderObserver po) {
		addOnce(vObservers, po);
	}

	public synchronized void removeObserver(ProviderObserver po) {
		vObservers.remove(po);
	}

	public synchronized void shutdown() {
		iState = SHUTDOWN;
		vObservers.clear();
		tWatcher.interrupt();
	}

	public String toString() {
		return "InMemoryProvider[" + sHost + "]";
	}

	private void checkInService() throws InvalidStateException {
		if (iState != IN_SERVICE)
			throw new InvalidStateException("Provider " + sHost + " is not in service");
	}

	private Phone findPhone(String sName) {
		for (Phone ph : vPhones)
			if (ph.sName.equals(sName))
				return ph;
		return null;
	}

	private Line findLine(String sName) {
		for (Line l : vLines)
			if (l.sName.equals(sName))
				return l;
		return null;
	}

	private static <T> void addOnce(Vector<T> v, T o) {
		if (!v.contains(o))
			v.add(o);
	}

	//---------------------------------------------------------------- the phones file

	private static class Row {
		String sPhone;
		String sLine;
		String sPartition;
		int iState;
		boolean bRegistered;
		InetAddress ia;
		boolean bAutoAnswer;
		boolean bDND;
		boolean bRestricted;
		boolean bLineDND;
		String sForward = "";
	}

	private static Vector<Row> read(File f) throws IOException {
		Vector<Row> vRows = new Vector<Row>();
		BufferedReader br = new BufferedReader(new FileReader(f));
		try {
			String s;
			int iLineNo = 0;
			while ((s = br.readLine()) != null) {
				iLineNo++;
				s = s.trim();
				if (s.equals("") || s.startsWith("#"))
					continue;
				String sWhere = f.getPath() + ":" + iLineNo + ": ";
				String[] saColumns = s.split("\\s+");
				if (saColumns.length < 5 || saColumns.length > 6)
					throw new IOException(sWhere + "5 or 6 columns expected");
				Row r = new Row();
				r.sPhone = saColumns[0];
				r.sLine = saColumns[1];
				r.sPartition = saColumns[2].equals("-") ? "" : saColumns[2];
				if (saColumns[3].equals("inservice")) {
					r.iState = CiscoTerminal.IN_SERVICE;
					r.bRegistered = true;
				} else if (saColumns[3].equals("unregistered")) {
					r.iState = CiscoTerminal.IN_SERVICE;
				} else if (saColumns[3].equals("outofservice")) {
					r.iState = CiscoTerminal.OUT_OF_SERVICE;
				} else
					throw new IOException(sWhere + "unknown state " + saColumns[3]);
				if (!saColumns[4].equals("-"))
					r.ia = InetAddress.getByName(saColumns[4]);
				String[] saOptions = saColumns.length == 6 && !saColumns[5].equals("-") ? saColumns[5].split(",") : new String[0];
				for (String sOption : saOptions) {
					if (sOption.equals("aa"))
						r.bAutoAnswer = true;
					else if (sOption.equals("dnd"))
						r.bDND = true;
					else if (sOption.equals("restricted"))
						r.bRestricted = true;
					else if (sOption.equals("linednd"))
						r.bLineDND = true;
					else if (sOption.startsWith("fwd="))
						r.sForward = sOption.substring("fwd=".length());
					else
						throw new IOException(sWhere + "unknown option " + sOption);
				}
				vRows.add(r);
			}
		}
		finally {
			br.close();
		}
		return vRows;
	}

	private void watch() {
		while (getState() == IN_SERVICE) {
			try {
				Thread.sleep(msWatchInterval);
			}
			catch (InterruptedException e) {
				return;
			}
			long iModified = fPhones.lastModified();
			if (iModified == iLastModified)
				continue;
			iLastModified = iModified;
			try {
				Vector<Row> vRows = read(fPhones);
				synchronized (this) {
					if (iState == IN_SERVICE)
						apply(vRows);
				}
			}
			catch (IOException e) {
				System.err.println("JTAPI stand-in " + sHost + ": phones kept as they were: " + e);
			}
		}
	}

	// makes the phones and lines those of the rows and tells the observers what changed
	private void apply(Vector<Row> vRows) {
		Hashtable<Phone, Integer> htOldPhoneState = new Hashtable<Phone, Integer>();
		Hashtable<Phone, Boolean> htOldRegistered = new Hashtable<Phone, Boolean>();
		Hashtable<Phone, Boolean> htOldRestricted = new Hashtable<Phone, Boolean>();
		Hashtable<Line, Integer> htOldLineState = new Hashtable<Line, Integer>();
		for (Phone ph : vPhones) {
			htOldPhoneState.put(ph, ph.iState);
			htOldRegistered.put(ph, ph.bRegistered);
			htOldRestricted.put(ph, ph.bRestricted);
		}
		for (Line l : vLines)
			htOldLineState.put(l, l.getState());

		Vector<Phone> vNewPhones = new Vector<Phone>();
		Vector<Line> vNewLines = new Vector<Line>();
		Vector<Phone> vSeenPhones = new Vector<Phone>();
		Vector<Line> vSeenLines = new Vector<Line>();
		Vector<String> vSeenPairs = new Vector<String>();
		Vector<Line> vAddedToPhone = new Vector<Line>();
		Vector<Line> vRemovedFromPhone = new Vector<Line>();
		Vector<Line> vRemovedLines = new Vector<Line>();
		Vector<Phone> vRemovedPhones = new Vector<Phone>();

		for (Row r : vRows) {
			Phone ph = findPhone(r.sPhone);
			if (ph == null) {
				ph = new Phone(r.sPhone);
				vPhones.add(ph);
				vNewPhones.add(ph);
			}
			if (!vSeenPhones.contains(ph)) {
				// the first row of a phone sets its state and address
				vSeenPhones.add(ph);
				ph.iState = r.iState;
				ph.bRegistered = r.bRegistered;
				ph.ia = r.ia;
				ph.bDND = false;
				ph.bRestricted = false;
			}
			ph.bDND |= r.bDND;
			ph.bRestricted |= r.bRestricted;

			Line l = findLine(r.sLine);
			if (l == null) {
				l = new Line(r.sLine);
				vLines.add(l);
				vNewLines.add(l);
			}
			if (!vSeenLines.contains(l)) {
				// the first row of a line sets its partition, do not disturb and forwarding
				vSeenLines.add(l);
				l.sPartition = r.sPartition;
				l.bDND = r.bLineDND;
				l.sForward = r.sForward;
			}
			String sPair = ph.sName + "#" + l.sName;
			if (!vSeenPairs.contains(sPair)) {
				vSeenPairs.add(sPair);
				if (!l.vPhones.contains(ph)) {
					l.vPhones.add(ph);
					ph.vLines.add(l);
					vAddedToPhone.add(l);
				}
				l.vAutoAnswerPhones.remove(ph);
			}
			if (r.bAutoAnswer)
				addOnce(l.vAutoAnswerPhones, ph);
		}

		for (Phone ph : vPhones) {
			for (Line l : new Vector<Line>(ph.vLines)) {
				if (!vSeenPairs.contains(ph.sName + "#" + l.sName)) {
					ph.vLines.remove(l);
					l.vPhones.remove(ph);
					l.vAutoAnswerPhones.remove(ph);
					l.htCallInfo.remove(ph);
					vRemovedFromPhone.add(l);
				}
			}
		}
		for (Line l : new Vector<Line>(vLines)) {
			if (!vSeenLines.contains(l)) {
				vLines.remove(l);
				vRemovedLines.add(l);
			}
		}
		for (Phone ph : new Vector<Phone>(vPhones)) {
			if (!vSeenPhones.contains(ph)) {
				vPhones.remove(ph);
				vRemovedPhones.add(ph);
			}
		}

		for (Phone ph : vNewPhones)
			toProvider(new TermCreated(ph));
		for (Line l : vNewLines)
			toProvider(new AddrCreated(l));
		for (Line l : vAddedToPhone)
			toProvider(new AddrAddedToTerminal(l));
		for (Line l : vRemovedFromPhone)
			toProvider(new AddrRemovedFromTerminal(l));
		for (Line l : vRemovedLines)
			toProvider(new AddrRemoved(l));
		for (Phone ph : vRemovedPhones)
			toProvider(new TermRemoved(ph));

		for (Phone ph : vPhones) {
			if (!htOldPhoneState.containsKey(ph))
				continue;
			if (ph.bRegistered && !htOldRegistered.get(ph).booleanValue())
				toProvider(new TermRegistered(ph));
			if (ph.iState != htOldPhoneState.get(ph).intValue())
				toTerminal(ph, ph.getStateEv());
			if (ph.bRestricted && !htOldRestricted.get(ph).booleanValue())
				for (Line l : ph.vLines)
					toAddress(l, new AddrRestricted(l));
		}
		for (Line l : vLines) {
			if (htOldLineState.containsKey(l) && l.getState() != htOldLineState.get(l).intValue())
				toAddress(l, l.getStateEv());
		}
	}

	//---------------------------------------------------------------- events

	private void toProvider(ProvEv ev) {
		for (ProviderObserver po : new Vector<ProviderObserver>(vObservers)) {
			try {
				po.providerChangedEvent(new ProvEv[] { ev });
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void toTerminal(Phone ph, TermEv ev) {
		for (TerminalObserver to : new Vector<TerminalObserver>(ph.vObservers))
			toTerminal(to, ev);
	}

	private void toTerminal(TerminalObserver to, TermEv ev) {
		try {
			to.terminalChangedEvent(new TermEv[] { ev });
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toAddress(Line l, AddrEv ev) {
		for (AddressObserver ao : new Vector<AddressObserver>(l.vObservers))
			toAddress(ao, ev);
	}

	private void toAddress(AddressObserver ao, AddrEv ev) {
		try {
			ao.addressChangedEvent(new AddrEv[] { ev });
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// each call observer of the connection's phone or line gets the event once
	private void toCall(Connection conn, CallEv ev) {
		Vector<CallObserver> vCallObservers = new Vector<CallObserver>(conn.ph.vCallObservers);
		for (CallObserver co : conn.l.vCallObservers)
			addOnce(vCallObservers, co);
		for (CallObserver co : vCallObservers) {
			try {
				co.callChangedEvent(new CallEv[] { ev });
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static class Event implements Ev {
		private int iID;
		private String sName;

		Event(int iID, String sName) {
			this.iID = iID;
			this.sName = sName;
		}

		public int getID() {
			return iID;
		}

		public String toString() {
			return sName;
		}
	}

	private static class TerminalEvent extends Event {
		private Terminal t;

		TerminalEvent(int iID, String sName, Terminal t) {
			super(iID, sName + "(" + t.getName() + ")");
			this.t = t;
		}

		public Terminal getTerminal() {
			return t;
		}
	}

	private static class AddressEvent extends Event {
		private Address a;

		AddressEvent(int iID, String sName, Address a) {
			super(iID, sName + "(" + a.getName() + ")");
			this.a = a;
		}

		public Address getAddress() {
			return a;
		}
	}

	private static class TermCreated extends TerminalEvent implements CiscoTermCreatedEv {
		TermCreated(Terminal t) { super(ID, "CiscoTermCreatedEv", t); }
	}

	private static class TermRemoved extends TerminalEvent implements CiscoTermRemovedEv {
		TermRemoved(Terminal t) { super(ID, "CiscoTermRemovedEv", t); }
	}

	private static class TermRegistered extends TerminalEvent implements CiscoProvTerminalRegisteredEv {
		TermRegistered(Terminal t) { super(ID, "CiscoProvTerminalRegisteredEv", t); }
	}

	private static class TermInService extends TerminalEvent implements CiscoTermInServiceEv {
		TermInService(Terminal t) { super(ID, "CiscoTermInServiceEv", t); }
	}

	private static class TermOutOfService extends TerminalEvent implements CiscoTermOutOfServiceEv {
		TermOutOfService(Terminal t) { super(ID, "CiscoTermOutOfServiceEv", t); }
	}

	private static class AddrCreated extends AddressEvent implements CiscoAddrCreatedEv {
		AddrCreated(Address a) { super(ID, "CiscoAddrCreatedEv", a); }
	}

	private static class AddrRemoved extends AddressEvent implements CiscoAddrRemovedEv {
		AddrRemoved(Address a) { super(ID, "CiscoAddrRemovedEv", a); }
	}

	private static class AddrAddedToTerminal extends AddressEvent implements CiscoAddrAddedToTerminalEv {
		AddrAddedToTerminal(Address a) { super(ID, "CiscoAddrAddedToTerminalEv", a); }
	}

	private static class AddrRemovedFromTerminal extends AddressEvent implements CiscoAddrRemovedFromTerminalEv {
		AddrRemovedFromTerminal(Address a) { super(ID, "CiscoAddrRemovedFromTerminalEv", a); }
	}

	private static class AddrInService extends AddressEvent implements CiscoAddrInServiceEv {
		AddrInService(Address a) { super(ID, "CiscoAddrInServiceEv", a); }
	}

	private static class AddrOutOfService extends AddressEvent implements CiscoAddrOutOfServiceEv {
		AddrOutOfService(Address a) { super(ID, "CiscoAddrOutOfServiceEv", a); }
	}

	private static class AddrRestricted extends AddressEvent implements CiscoAddrRestrictedEv {
		AddrRestricted(Address a) { super(ID, "CiscoAddrRestrictedEv", a); }
	}

	private static class TermConnTalking extends Event implements CallEv {
		TermConnTalking(Terminal t) { super(idCallCtlTermConnTalkingEv, "CallCtlTermConnTalkingEv(" + t.getName() + ")"); }
	}

	//---------------------------------------------------------------- phones and lines

	private class Phone implements CiscoTerminal {
		String sName;
		int iState = OUT_OF_SERVICE;
		boolean bRegistered;
		boolean bDND;
		boolean bRestricted;
		InetAddress ia;
		Vector<Line> vLines = new Vector<Line>();
		Vector<Connection> vConnections = new Vector<Connection>();
		Vector<TerminalObserver> vObservers = new Vector<TerminalObserver>();
		Vector<CallObserver> vCallObservers = new Vector<CallObserver>();

		Phone(String sName) {
			this.sName = sName;
		}

		public String getName() {
			return sName;
		}

		public Address[] getAddresses() {
			synchronized (InMemoryProvider.this) {
				return vLines.isEmpty() ? null : vLines.toArray(new Address[vLines.size()]);
			}
		}

		public TerminalConnection[] getTerminalConnections() {
			synchronized (InMemoryProvider.this) {
				return vConnections.isEmpty() ? null : vConnections.toArray(new TerminalConnection[vConnections.size()]);
			}
		}

		public void addObserver(TerminalObserver to) {
			synchronized (InMemoryProvider.this) {
				if (vObservers.contains(to))
					return;
				vObservers.add(to);
				toTerminal(to, getStateEv());
			}
		}

		public void removeObserver(TerminalObserver to) {
			synchronized (InMemoryProvider.this) {
				vObservers.remove(to);
			}
		}

		public void addCallObserver(CallObserver co) {
			synchronized (InMemoryProvider.this) {
				addOnce(vCallObservers, co);
			}
		}

		public void removeCallObserver(CallObserver co) {
			synchronized (InMemoryProvider.this) {
				vCallObservers.remove(co);
			}
		}

		public int getState() {
			return iState;
		}

		public boolean isRegistered() {
			return bRegistered;
		}

		public boolean isRestricted() {
			return bRestricted;
		}

		public boolean getDNDStatus() {
			return bDND;
		}

		public InetAddress getIP() {
			return ia;
		}

		public byte[] sendData(byte[] byaData) throws InvalidStateException {
			if (!isReachable())
				throw new InvalidStateException("Terminal " + sName + " is not registered");
			return new byte[0];
		}

		boolean isReachable() {
			return iState == IN_SERVICE && bRegistered;
		}

		TermEv getStateEv() {
			return iState == IN_SERVICE ? (TermEv) new TermInService(this) : new TermOutOfService(this);
		}

		public String toString() {
			return sName;
		}
	}

	private class Line implements CiscoAddress, CallControlAddress {
		String sName;
		String sPartition = "";
		boolean bDND;
		String sForward = "";
		Vector<Phone> vPhones = new Vector<Phone>();
		Vector<Phone> vAutoAnswerPhones = new Vector<Phone>();
		Hashtable<Phone, CallInfo> htCallInfo = new Hashtable<Phone, CallInfo>();
		Vector<AddressObserver> vObservers = new Vector<AddressObserver>();
		Vector<CallObserver> vCallObservers = new Vector<CallObserver>();

		Line(String sName) {
			this.sName = sName;
		}

		public String getName() {
			return sName;
		}

		public Terminal[] getTerminals() {
			synchronized (InMemoryProvider.this) {
				return vPhones.isEmpty() ? null : vPhones.toArray(new Terminal[vPhones.size()]);
			}
		}

		public void addObserver(AddressObserver ao) {
			synchronized (InMemoryProvider.this) {
				if (vObservers.contains(ao))
					return;
				vObservers.add(ao);
				toAddress(ao, getStateEv());
			}
		}

		public void removeObserver(AddressObserver ao) {
			synchronized (InMemoryProvider.this) {
				vObservers.remove(ao);
			}
		}

		public void addCallObserver(CallObserver co) {
			synchronized (InMemoryProvider.this) {
				addOnce(vCallObservers, co);
			}
		}

		public void removeCallObserver(CallObserver co) {
			synchronized (InMemoryProvider.this) {
				vCallObservers.remove(co);
			}
		}

		public int getState() {
			synchronized (InMemoryProvider.this) {
				for (Phone ph : vPhones)
					if (ph.iState == CiscoTerminal.IN_SERVICE)
						return IN_SERVICE;
				return OUT_OF_SERVICE;
			}
		}

		public String getPartition() {
			return sPartition;
		}

		public CiscoAddressCallInfo getAddressCallInfo(Terminal t) {
			synchronized (InMemoryProvider.this) {
				return vPhones.contains(t) ? getCallInfo((Phone) t) : null;
			}
		}

		public int getAutoAnswerStatus(Terminal t) throws InvalidArgumentException {
			synchronized (InMemoryProvider.this) {
				if (!vPhones.contains(t))
					throw new InvalidArgumentException("Terminal " + t + " does not have address " + sName);
				return vAutoAnswerPhones.contains(t) ? AUTOANSWER_WITHSPEAKERPHONE : AUTOANSWER_OFF;
			}
		}

		public boolean getDoNotDisturb() {
			return bDND;
		}

		public CallControlForwarding[] getForwarding() {
			return sForward.equals("") ? null : new CallControlForwarding[] { new CallControlForwarding(sForward) };
		}

		CallInfo getCallInfo(Phone ph) {
			CallInfo ci = htCallInfo.get(ph);
			if (ci == null) {
				ci = new CallInfo();
				htCallInfo.put(ph, ci);
			}
			return ci;
		}

		AddrEv getStateEv() {
			return getState() == IN_SERVICE ? (AddrEv) new AddrInService(this) : new AddrOutOfService(this);
		}

		public String toString() {
			return sName;
		}
	}

	private static class CallInfo implements CiscoAddressCallInfo {
		int cActiveCalls;

		public int getNumActiveCalls() {
			return cActiveCalls;
		}

		public int getNumCallsOnHold() {
			return 0;
		}

		public int getNumParkedCalls() {
			return 0;
		}
	}

	//---------------------------------------------------------------- calls

	private class Connection implements TerminalConnection {
		PhoneCall c;
		Phone ph;
		Line l;
		int iState;

		Connection(PhoneCall c, Phone ph, Line l, int iState) {
			this.c = c;
			this.ph = ph;
			this.l = l;
			this.iState = iState;
		}

		public int getState() {
			return iState;
		}

		public void answer() throws InvalidStateException {
			synchronized (InMemoryProvider.this) {
				if (iState != RINGING)
					throw new InvalidStateException("Call on " + ph.sName + " is not ringing");
				c.answer(this);
			}
		}
	}

	private class PhoneCall implements Call {
		Connection connOrigin;
		Vector<Connection> vRinging = new Vector<Connection>();

		public void connect(Terminal tOrigin, Address aOrigin, String sDialedDigits)
			throws InvalidArgumentException, InvalidStateException
		{
			synchronized (InMemoryProvider.this) {
				checkInService();
				if (connOrigin != null)
					throw new InvalidStateException("Call already connected");
				if (!vPhones.contains(tOrigin) || !vLines.contains(aOrigin) || !((Line) aOrigin).vPhones.contains(tOrigin))
					throw new InvalidArgumentException("Terminal " + tOrigin + " does not have address " + aOrigin);
				Phone ph = (Phone) tOrigin;
				Line l = (Line) aOrigin;
				if (!ph.isReachable())
					throw new InvalidStateException("Terminal " + ph.sName + " is not registered");
				if (sDialedDigits == null || sDialedDigits.equals(""))
					throw new InvalidArgumentException("No number to dial");

				connOrigin = new Connection(this, ph, l, TerminalConnection.ACTIVE);
				ph.vConnections.add(connOrigin);
				l.getCallInfo(ph).cActiveCalls++;

				Line lDest = findLine(sDialedDigits);
				if (lDest == null) {
					toCall(connOrigin, new TermConnTalking(ph));
					return;
				}
				for (Phone phDest : lDest.vPhones) {
					if (phDest.isReachable()) {
						Connection conn = new Connection(this, phDest, lDest, TerminalConnection.RINGING);
						phDest.vConnections.add(conn);
						vRinging.add(conn);
					}
				}
			}
		}

		// the other phones of the line stop ringing
		void answer(Connection conn) {
			for (Connection connRinging : vRinging)
				if (connRinging != conn)
					connRinging.ph.vConnections.remove(connRinging);
			vRinging.clear();
			conn.iState = TerminalConnection.ACTIVE;
			conn.l.getCallInfo(conn.ph).cActiveCalls++;
			toCall(conn, new TermConnTalking(conn.ph));
			toCall(connOrigin, new TermConnTalking(connOrigin.ph));
		}
	}
}
