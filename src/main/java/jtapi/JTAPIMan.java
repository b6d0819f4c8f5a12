/*
 * Wraps a Cisco JTAPI provider connection for one site. It turns the provider's terminals and
 * lines into CiscoPhoneInfo records, and it places calls, answers calls and sends XSI messages to
 * phones. open() builds the JTAPProvider, registers one TerminalListener as both provider and
 * terminal observer, connects, and returns a snapshot of every terminal. Later provider, terminal
 * and address callbacks are wrapped as Q events on JTAPIEventQ and replayed into the Listener's
 * add, update and remove hooks. CiscoTerminalInfo reads a terminal's name, IP and lines, and keeps
 * only in-service lines inside the configured first..last line range. Calls that reach the
 * provider need open() to have run first.
 */
package jtapi;

import com.cisco.jtapi.extensions.CiscoAddrAddedToTerminalEv;
import com.cisco.jtapi.extensions.CiscoAddrCreatedEv;
import com.cisco.jtapi.extensions.CiscoAddrRemovedEv;
import com.cisco.jtapi.extensions.CiscoAddrRemovedFromTerminalEv;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoAddressCallInfo;
import com.cisco.jtapi.extensions.CiscoAddressObserver;
import com.cisco.jtapi.extensions.CiscoProvTerminalRegisteredEv;
import com.cisco.jtapi.extensions.CiscoProviderObserver;
import com.cisco.jtapi.extensions.CiscoTermCreatedEv;
import com.cisco.jtapi.extensions.CiscoTermRemovedEv;
import com.cisco.jtapi.extensions.CiscoTerminal;

import java.util.Vector;

import javax.telephony.Address;
import javax.telephony.CallObserver;
import javax.telephony.Terminal;
import javax.telephony.TerminalObserver;
import javax.telephony.callcontrol.CallControlAddress;
import javax.telephony.events.AddrEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.ProvEv;
import javax.telephony.events.TermEv;

import server.Log;
import server.MACAddr;
import server.Q;
import server.ServerConfig;
import server.SiteMan;
import server.StringSet;
import server.TextMessage;

public class JTAPIMan {
	/**
	 * Receiver of phone add, update and remove notifications; when it is null the constructor
	 * skips creating a TerminalListener, though open() still creates one.
	 */
	private Listener l;
	private JTAPProvider p;
	private TerminalListener tl;
	/**
	 * Builds the XSI command strings that sendXSICommand pushes to phones.
	 */
	private XSIMan xm = new XSIMan();
	private String sSite;
	/**
	 * The line range bounds, kept both as given and as parsed; isInVoceraRange compares the
	 * numeric value against the parsed forms and the digit count against the string forms.
	 */
	private String sFirstLine;
	private long iFirstLine;
	private String sLastLine;
	private long iLastLine;
	/**
	 * Observer callbacks post one event each here, and the handler runs later when the queue calls
	 * that event's dispatch().
	 */
	private Q JTAPIEventQ = new Q("CiscoEventQ");
	
    public static final int ecDisconnected          = 0;
    public static final int ecResourceUnavailable	= 1;   
    public static final int ecVersionMismatch	    = 2;
    
    /**
     * Availability results from getAvailability; each value is also the index of its label in
     * saAvailabilityCodes, so the two must change together.
     */
    public static final int acAvailable     = 0;
    public static final int acNotInService	= 1;   
    public static final int acDND			= 2;
    public static final int acBusy			= 3;   
    public static final int acForwarded		= 4;
    public static final int acNoPrivileges	= 5;
    
    public static final String saAvailabilityCodes[] = {
    	"Available",
    	"Not In Service",
    	"DND",
    	"Busy",
    	"Forwarded",
    	"No Privileges"
    };
    
	/**
	 * Starts the event queue before any listener exists, so the queue is running before any
	 * observer can post to it.
	 */
	private JTAPIMan() {
		JTAPIEventQ.start();
	}
	/**
	 * Chains to the private constructor so the queue is started; line bounds that are not decimal
	 * numbers parse to -1.
	 */
	public JTAPIMan(Listener l, String sFirstLine, String sLastLine, String sSite){
		this();
		this.l = l;
		this.sFirstLine = sFirstLine;
		this.iFirstLine = this.toLong(sFirstLine);
		this.sLastLine = sLastLine;
		this.iLastLine = this.toLong(sLastLine);	
		this.sSite = sSite;
		if (l != null) {
			tl = new TerminalListener();
		}
	}
	
  /**
   * Manual exercise: opens a connection, places a call between two named phones, and answers it
   * after 5 seconds. It then closes after cCloseAfterInterval ms if asked, and sleeps so events
   * keep printing.
   */
  private static void test(boolean bClose, int cCloseAfterInterval) {
	JTAPIMan jm = new JTAPIMan(new Listener(), "0000", "9999", SiteMan.getGlobal());
	try{
		CiscoPhoneInfoSet cpis = jm.open(System.getProperty("cisco.host", "10.37.62.54"), "deviceadmin", "PASSWORD");
		System.out.println(cpis.toString());
		final String sCaller = "SEP001C58CD4DA0";
		final String sCalled = "SEP00233341B6DF";
		CiscoPhoneInfo cpiCaller = jm.getPhoneInfoByName(sCaller);
		CiscoPhoneInfo cpiCalled = jm.getPhoneInfoByName(sCalled);
		if (cpiCaller != null && cpiCalled != null) {
			jm.call(cpiCaller.ma, cpiCaller.sLine, cpiCalled.sLine);
			Thread.sleep(5000);
			jm.answerCall(cpiCalled.ma, cpiCalled.sLine);
		}
		System.out.println("Calling line " + cpiCalled.sLine);
		if (bClose) {
			Thread.sleep(cCloseAfterInterval);
			jm.close();
		}
		Thread.sleep(5000000);		
	}
	catch(JTAPIException je) {
		je.printStackTrace();
	}
	catch(Exception e) {
		e.printStackTrace();
	}
  }
	
  /**
   * Runs three overlapping test sessions: the first starts at once and closes after 25 seconds,
   * the second starts 8 seconds later, and the third 50 seconds after that; the last two never
   * close.
   */
  public static void main(String[] args) {
	  	class JTAPIThread extends Thread {
	  		boolean bClose;
	  		int iCloseInterval;
	  		JTAPIThread(boolean bClose, int iCloseInterval) {
	  			this.bClose = bClose;
	  			this.iCloseInterval = iCloseInterval;
	  		}
	  		public void run(){
	  			JTAPIMan.test(bClose, iCloseInterval);
	  	    }
	  	}	
		JTAPIThread jt1 = new JTAPIThread(true, 25000);
		jt1.start();	
		try{Thread.sleep(8000);}catch(Exception e){}
		System.out.println("2nd attempt--------------------------------->");
		JTAPIThread jt2 = new JTAPIThread(false, 0);
		jt2.start();
		try{Thread.sleep(50000);}catch(Exception e){}
		System.out.println("3rd attempt--------------------------------->");
		JTAPIThread jt3 = new JTAPIThread(false, 0);
		jt3.start();
  }	

	/**
	 * Replaces any earlier provider and listener. The listener is attached as provider and
	 * terminal observer before connect(), so events raised while connecting reach it. Returns the
	 * initial snapshot of phones.
	 */
	public CiscoPhoneInfoSet open(String sHostName, String sLoginName, String sPassword) throws JTAPIException {
		p = new JTAPProvider(sHostName, sLoginName, sPassword, sSite);
		tl = new TerminalListener();
		p.setProviderListener(tl);
		p.setTerminalListener(tl);
		p.connect();
		return getPhoneInfoSet();
	}
	public void close() {
		if (p != null)
			p.close();
	}
	/**
	 * Builds a snapshot of every terminal the provider reports, and returns an empty set when it
	 * reports none. After a 300 ms pause, each terminal's info is merged into the set through
	 * addMulti.
	 */
	public CiscoPhoneInfoSet getPhoneInfoSet() throws JTAPIException { 
		CiscoPhoneInfoSet cpis = new CiscoPhoneInfoSet();
		Terminal[] taTerminals = p.getTerminals(false);
		if (taTerminals == null)
			return cpis;
		this.delay(300);
		for (Terminal t : taTerminals) { 
			CiscoTerminalInfo cti = new CiscoTerminalInfo(t); 
			cpis.addMulti(cti.getCiscoPhoneInfo());
		}
		return cpis;		
	}
	/**
	 * Sleeps for the given milliseconds and ignores any interruption.
	 */
	private void delay(long iTime) {
		try{Thread.sleep(iTime);}catch(Exception e){}  
	}
	/**
	 * True only when the line parses into [iFirstLine, iLastLine] and its length lies between the
	 * two bound strings' lengths. With bounds "1000" and "1999", "1500" passes; "01500" parses to
	 * 1500 but fails on length 5; "12A4" parses to -1 and fails.
	 */
	private boolean isInVoceraRange(String sLine) {
		long iLine = this.toLong(sLine);
		return this.iFirstLine <= iLine && iLine <= this.iLastLine &&
			   this.sFirstLine.length() <= sLine.length() && sLine.length() <= this.sLastLine.length();
	}
	/**
	 * Returns -1 for text that is not a decimal long, including values that overflow a long.
	 */
	private long toLong(String sLine) {
		try {
			return Long.parseLong(sLine);			
		}
		catch (NumberFormatException e) {
			return -1;
		}
	}
	public boolean isTerminalInService(String sName) throws JTAPIException {	
		CiscoTerminal ct = this.p.getTerminal(sName);
		return JTAPProvider.isTerminalInService(ct);		
	}
	/**
	 * Resolves the line, finds the terminal for that line and MAC, and logs the reason whenever
	 * the result is not acAvailable.
	 */
	public int getAvailability(String sMACAddr, String sLine) throws JTAPIException {
		CiscoAddress ca = (CiscoAddress) p.getAddress(sLine);
		CiscoTerminal ct = p.getTerminalForAddress(ca, sMACAddr);
		int iAvailability = this.getTerminalAvailability(ct, ca);
		if (iAvailability != acAvailable)
			Log.log("[Device=" + (ct != null ? ct.getName() : null) + "][Line=" + ca.getName() + "][Availability=" + JTAPIMan.saAvailabilityCodes[iAvailability] + "]");
		return iAvailability;
	}
	/**
	 * Checks run in priority order and the first match wins: a missing or state-0 terminal,
	 * terminal DND, a restricted terminal, then any active, held or parked call on this line at
	 * this terminal. Only then are the line's own DND and forwarding checked. A phone that is both
	 * in DND and busy reports acDND.
	 */
	private int getTerminalAvailability(CiscoTerminal ct, CiscoAddress ca) {
		// state 0: terminal out of service
		if (ct == null || ct.getState() == 0)
			return acNotInService;			
		if (p.getDNDStatusForTerminal(ct))
			return acDND;
		if (ct.isRestricted())
			return acNoPrivileges;
		CiscoAddressCallInfo caci = ca.getAddressCallInfo(ct);
		if (caci.getNumActiveCalls() > 0 || caci.getNumCallsOnHold() > 0 || caci.getNumParkedCalls() > 0)
			return acBusy;		
		return this.getLineAvailability(ca.getName());
	}
	/**
	 * Line-level checks only; DND takes precedence over forwarding.
	 */
	private int getLineAvailability(String sLine) {
		CallControlAddress cca = (CallControlAddress) p.getAddress(sLine);
		if (p.getDNDStatusForAddress(cca))
			return acDND;
		else if (p.getForwardingStatusForAddress(cca))
			return acForwarded;
		else
			return acAvailable;			
	}
	/**
	 * Throws with the availability code as the exception code, so a caller can map it back through
	 * saAvailabilityCodes.
	 */
	private void checkAvailability(CiscoTerminal ct, String sCallerLine) throws JTAPIException {	
		if (ct == null)
			throw new JTAPIException(acNotInService, sCallerLine + " not in service");
		int iAvailability = getAvailability(JTAPProvider.getMACAddr(ct), sCallerLine);
		if (iAvailability != acAvailable)
			throw new JTAPIException(iAvailability, sCallerLine + " not available for call");
	}
	/**
	 * Logs the request, then resolves the caller's terminal by line and MAC. The call is placed
	 * only if checkAvailability passes; otherwise its JTAPIException propagates and no call is
	 * made.
	 */
	public void call(MACAddr maCaller, String sCallerLine, String sPhoneNo) throws JTAPIException {
		logMessage(
			"[Caller=" + maCaller.toHexString() + 
			"][CallerLine=" + sCallerLine +
			"][Phone=" + sPhoneNo + "]");
		Address aCaller = p.getAddress(sCallerLine);
		String sCallerMACAddr = maCaller.toHexString();
		CiscoTerminal ctCaller = p.getTerminalForAddress(aCaller, sCallerMACAddr);
		checkAvailability(ctCaller, sCallerLine);
		p.call(ctCaller, aCaller, sPhoneNo);
	}
	/**
	 * Answers on the terminal matching the line and MAC, and returns whatever the provider
	 * reports.
	 */
	public boolean answerCall(MACAddr ma, String sLine) throws JTAPIException { 
		Address a = p.getAddress(sLine);
		String sMACAddr = ma.toHexString();
		Terminal t = p.getTerminalForAddress(a, sMACAddr);
		boolean bResult = p.answerCall(t);
		return bResult;
	}
	/**
	 * Sends a push-to-talk configuration XSI command that names sServerIP to the phone.
	 */
	public void configurePushToTalk(String sServerIP, String sPhoneName) throws JTAPIException {
		String sPTTXSI = xm.configurePTT(sServerIP, "Configured PTT");
		sendXSICommand(sPhoneName, sPTTXSI);
	}
	public void displayText(String sPhoneName, String sTitle, String sPrompt, String sText) throws JTAPIException {
		String sXSICommand = xm.createTextCommand(sTitle, sPrompt, sText);
		sendXSICommand(sPhoneName, sXSICommand);
	}
	public void playPrompt(String sPhoneName, String sWAVFileName) throws JTAPIException {
		String sXSICommand = xm.createPlayPromptCommand(sWAVFileName);
		sendXSICommand(sPhoneName, sXSICommand);
	}	
	
	/**
	 * Returns the provider's sendData result; the multi-step senders below use it to decide
	 * whether to send their second command.
	 */
	public boolean sendXSICommand(String sPhoneName, String sXSICommand) throws JTAPIException {
		return p.sendData(sPhoneName, sXSICommand);
	}
	/**
	 * Unlocks the keypad first; the text with responses is sent only if the unlock command was
	 * accepted.
	 */
	public void displayTextWithResponses(String sPhoneName, String sTitle, String sPrompt, String sText, StringSet ssResponses) throws JTAPIException {
		String sXSICommand = xm.createTextWithResponses(sPhoneName, sTitle, sPrompt, sText, ssResponses);
		if (sendXSICommand(sPhoneName, xm.createUnlockKeypadCommand()))
			this.sendXSICommand(sPhoneName, sXSICommand);
	}
	/**
	 * Sends the chime first, then the message body only if the chime was accepted; both commands
	 * carry this host's IP address from ServerConfig.
	 */
	public void deliverTextMessage(String sPhoneName, TextMessage tm, StringSet ssResponses) throws JTAPIException {
		String sServerIP = ServerConfig.getHostIPAddress();
		String sXSITextMessage = xm.createIncomingMessage(sPhoneName, sServerIP, tm, ssResponses, null);
		String sXSIPlayPrompt = xm.createIncomingMessageChime(sPhoneName, sServerIP, tm);
		if (sendXSICommand(sPhoneName, sXSIPlayPrompt)) {
			sendXSICommand(sPhoneName, sXSITextMessage);
		} 
	}		
	private void error(int iCode, String sMessage) throws JTAPIException {
		throw new JTAPIException(iCode, sMessage);
	}

	/**
	 * Prefixes the site so that log lines from different sites can be told apart.
	 */
	private void logMessage(String sMessage) {
		String sLog = "[Site=" + sSite + "] " + sMessage;
		Log.log(sLog);
	}
	/**
	 * Returns null for a terminal that is not in service. Otherwise it builds the terminal's info,
	 * which may still lack lines if the terminal is not registered.
	 */
	public CiscoPhoneInfo getPhoneInfoByName(String sName) throws JTAPIException {
		CiscoTerminal ct = this.p.getTerminal(sName);
		if (!JTAPProvider.isTerminalInService(ct))
			return null;
		CiscoTerminalInfo cti = new CiscoTerminalInfo(ct);
		return cti.getCiscoPhoneInfo();
	}
	
	private boolean isCiscoTerminal(Terminal t) {
		return t instanceof CiscoTerminal; 
	}
	/**
	 * No-op hooks for subclasses to override; the queued event handlers call them.
	 */
	public static class Listener {
		protected void addPhoneInfo(CiscoPhoneInfo cpi) {}
		protected void updatePhoneInfo(CiscoPhoneInfo cpi) {}
		protected void removePhoneInfo(MACAddr ma) {} 
	}
	/**
	 * Logs and then throws, so it never returns; the declared return type lets callers write throw
	 * raiseException(...).
	 */
	public static JTAPIException raiseException(int iCode, String sMessage) throws JTAPIException {
		Log.log("JTAPIException [ErrorCode=" + iCode + "] [Message=" + sMessage + "]");
		throw new JTAPIException(iCode, sMessage);
	}
	/**
	 * Carries an ec or ac code alongside the message.
	 */
	public static class JTAPIException extends Exception {
		private int iCode;
		public JTAPIException(int iCode, String sMessage) {
			super(sMessage);
			this.iCode = iCode;
		}
		public int getCode() { return iCode; }
	}
	/**
	 * Single observer for provider, terminal, address and call events. The first three kinds are
	 * queued onto JTAPIEventQ and handled later through the dispatch() of the inner event classes.
	 * Call events are handled on the callback thread itself.
	 */
	final private class TerminalListener implements CiscoProviderObserver, TerminalObserver, CiscoAddressObserver, CallObserver {

		public void providerChangedEvent(ProvEv[] paProviderEvents) {
			for (ProvEv pe : paProviderEvents) 
				JTAPIEventQ.post(new ProviderEvent(pe));
		}
		
		public void terminalChangedEvent(TermEv[] events) {
			for (TermEv te : events) 
				JTAPIEventQ.post(new TerminalEvent(te));
		}

		public final void addressChangedEvent(AddrEv aeEvents[]) {
			for (AddrEv aeChange : aeEvents) 
				JTAPIEventQ.post(new LineChangeEvent(aeChange));
		}
		/**
		 * Handled inline rather than queued; it only prints the two IDs below and ignores all
		 * others.
		 */
		public final void callChangedEvent(CallEv[] ceEvents) {
			for (CallEv ce : ceEvents) {
				switch (ce.getID()) { 
					case 205: // CallCtlConnDisconnectedEv
						System.out.println("CallCtlConnDisconnectedEv"); break;
					case 219: // CallCtlTermConnTalkingEv
						System.out.println("CallCtlTermConnTalkingEv"); break;
				}
			}
		}
		/**
		 * Routes provider events by ID. Address creation and removal first attach or detach
		 * observers and then refresh every terminal on the line. A line being added to or removed
		 * from a terminal only triggers the refresh. IDs not listed are ignored.
		 */
		private void handleProviderEvents(ProvEv pe) throws JTAPIException {
			switch (pe.getID()) { 
				case 1073741848: // CiscoProvTerminalRegisteredEv
					CiscoTerminal ct = (CiscoTerminal) ((CiscoProvTerminalRegisteredEv)pe).getTerminal();
					handlePhoneRegistered(ct);
					break;
				// Terminal-created and terminal-removed events go straight to their handlers.
				case 1073745921: handlePhoneCreated(((CiscoTermCreatedEv) pe).getTerminal()); break;
				case 1073745925: handlePhoneRemoved(((CiscoTermRemovedEv)pe).getTerminal()); break;
				case 1073750017: // CiscoAddrCreatedEv
					CiscoAddrCreatedEv caCreated = (CiscoAddrCreatedEv)pe;
					handleAddressCreated(caCreated.getAddress());
					this.handleLineProvEvents(caCreated.getAddress(), pe);
					break;
				case 1073750020: // CiscoAddrRemovedEv
					CiscoAddrRemovedEv care = (CiscoAddrRemovedEv)pe;
					handleAddressRemoved(care.getAddress());
					this.handleLineProvEvents(care.getAddress(), pe);
					break;
				case 1073750022: // CiscoAddrAddedToTerminalEv
					CiscoAddrAddedToTerminalEv cate = (CiscoAddrAddedToTerminalEv)pe;
					this.handleLineProvEvents(cate.getAddress(), pe); 
					break;
				case 1073750023: // CiscoAddrRemovedFromTerminalEv
					CiscoAddrRemovedFromTerminalEv cart = (CiscoAddrRemovedFromTerminalEv)pe;					
					this.handleLineProvEvents(cart.getAddress(), pe); 
					break;
			}
		}
		/**
		 * Ignores non-Cisco terminals; only the two IDs below have effect, one going to in-service
		 * handling and the other to out-of-service handling.
		 */
		public void handleTerminalEvents(TermEv te) throws JTAPIException {
			if (!isCiscoTerminal(te.getTerminal())) 
				return;
			CiscoTerminal ct = (CiscoTerminal) te.getTerminal();
			switch (te.getID()) { 
				case 1073745923: handlePhoneInService(ct); break;
				case 1073745924: handlePhoneOutOfService(ct); break;
			}			
		}
		/**
		 * Logs the provider event and the line, then refreshes the line's terminals.
		 */
		private void handleLineProvEvents(Address a, ProvEv pe) throws JTAPIException {
			logMessage("[CiscoProviderEvent=" + pe + "]" +
				  	   "[Line=" + a.getName() + "]");
			this.handleLineChange(a);
		}
		private void handleLineAddrEvents(AddrEv ae) throws JTAPIException {
			Address a = ae.getAddress();
			logMessage("[CiscoLineEvent=" + ae + "]" +
	    	   "[Line=" + a.getName() + "]");
			// line in service, out of service and restriction changes
			switch(ae.getID()) {
				case 1073750018:
				case 1073750019:
				case 1073750024:
					this.handleLineChange(a);
					break;
			}
		}

		/**
		 * Queue wrappers: each holds one event and, on dispatch(), runs the matching handler. Any
		 * JTAPIException is dropped without logging.
		 */
		class LineChangeEvent extends Q.Event {
			AddrEv aeChange;
			LineChangeEvent(AddrEv aeChange) {
				this.aeChange = aeChange;
			}
			public void dispatch() {
				try{handleLineAddrEvents(aeChange);}catch(JTAPIException jte){}
			}
		}
		class TerminalEvent extends Q.Event {
			TermEv te;
			TerminalEvent(TermEv te) {
				this.te = te;
			}
			public void dispatch() {
				try{handleTerminalEvents(te);}catch(JTAPIException jte){}
			}
		}
		class ProviderEvent extends Q.Event {
			ProvEv pe;
			ProviderEvent(ProvEv pe) {
				this.pe = pe;
			}
			public void dispatch() {
				try{handleProviderEvents(pe);}catch(JTAPIException jte){}
			}
		}
		/**
		 * Attaches this listener to the new phone before reporting it, so its address and call
		 * events are observed from then on.
		 */
		private void handlePhoneCreated(Terminal t) throws JTAPIException {
			Log.log("handlePhoneCreated: [Device=" + t.getName() + "]");
			if (!isCiscoTerminal(t))
				return;
			CiscoTerminal ct = (CiscoTerminal)t;
			addListeners(ct, tl);
			CiscoTerminalInfo cti = new CiscoTerminalInfo(ct);
			l.addPhoneInfo(cti.getCiscoPhoneInfo());
		}
		/**
		 * Detaches observers, then reports the removal keyed by the MAC taken from the device
		 * name.
		 */
		private void handlePhoneRemoved(Terminal t) throws JTAPIException {
			Log.log("handlePhoneRemoved: [Device=" + t.getName() + "]");
			if (!isCiscoTerminal(t))
				return;
			CiscoTerminal ct = (CiscoTerminal) t;
			removeListeners(ct, tl);
			String sMACAddr = JTAPProvider.getMACAddr(ct);
			l.removePhoneInfo(MACAddr.fromHexString(sMACAddr));
		}
		private void handleAddressCreated(Address a) throws JTAPIException {
			Log.log("handleAddressCreated: [line=" + a.getName() + "]");
			addListenersForAddress(a, tl);
		}
		private void handleAddressRemoved(Address a) throws JTAPIException {
			Log.log("handleAddressRemoved: [line=" + a.getName() + "]");
			removeListenersForAddress(a, tl);
		}
		/**
		 * Reports a registered phone through updatePhoneInfo, not addPhoneInfo.
		 */
		private void handlePhoneRegistered(Terminal ct) throws JTAPIException {
			Log.log("handlePhoneRegistered: [Device=" + ct.getName() + "]");
			if (!isCiscoTerminal(ct))
				return;
			CiscoTerminalInfo cti = new CiscoTerminalInfo(ct);
			l.updatePhoneInfo(cti.getCiscoPhoneInfo());			
		}
		private void handlePhoneInService(CiscoTerminal ct) throws JTAPIException {
			Log.log("handlePhoneInService: [Device=" + ct.getName() + "]");
			addListeners(ct, tl);
			CiscoTerminalInfo cti = new CiscoTerminalInfo(ct);
			l.updatePhoneInfo(cti.getCiscoPhoneInfo());
		}
		/**
		 * Reports the new state before removing observers; when the terminal fails the in-service
		 * check, the info holds only the name and MAC.
		 */
		private void handlePhoneOutOfService(CiscoTerminal ct) throws JTAPIException {
			Log.log("handlePhoneOutOfService: [Device=" + ct.getName() + "]");
			CiscoTerminalInfo cti = new CiscoTerminalInfo(ct);
			l.updatePhoneInfo(cti.getCiscoPhoneInfo());
			removeListeners(ct, tl);
		}
		/**
		 * Refreshes every terminal that shares this line. A line on several phones is logged, but
		 * each phone is still updated. The cast assumes every terminal here is a Cisco terminal.
		 */
		private void handleLineChange(Address a) throws JTAPIException {
			Log.log("handleLineChange: [line=" + a.getName() + "]");
			CiscoAddress ca = (CiscoAddress) a;
			Terminal[] taTerminals = ca.getTerminals();
			if (taTerminals == null)
				return;
			if (taTerminals.length > 1) {
				logMessage("More than one phone associated with line: " + ca.getName()); 
			}
			for (Terminal t : taTerminals) {
				CiscoTerminal ct = (CiscoTerminal) t;
				CiscoTerminalInfo cti = new CiscoTerminalInfo(ct);
				l.updatePhoneInfo(cti.getCiscoPhoneInfo());
			}
		}
		/**
		 * Removes the call observer before the address observer, the reverse of the order in
		 * addListeners.
		 */
		private void removeListeners(CiscoTerminal ct, TerminalListener tl) throws JTAPIException {
			p.removeCallObserver(ct, tl);
			p.removeAddressObserver(ct, tl);
		} 
		private void addListeners(CiscoTerminal ct, TerminalListener tl) throws JTAPIException {
			p.addAddressObserver(ct, tl);
			p.addCallObserver(ct, tl);
		} 
		private void addListenersForAddress(Address a, TerminalListener tl) throws JTAPIException {
			p.addAddressObserver(a, tl);
			p.addCallObserver(a, tl);
		}
		private void removeListenersForAddress(Address a, TerminalListener tl) throws JTAPIException {
			p.removeAddressObserver(a, tl);
			p.removeCallObserver(a, tl);
		}
	}
	/**
	 * Snapshot of one terminal. Fields default to empty strings so that getCiscoPhoneInfo still
	 * works when construction stops early.
	 */
	private class CiscoTerminalInfo {
		String sName;
		String sMACAddr;
		String sIPAddr;
		Vector<CiscoLineInfo> vLines = new Vector<CiscoLineInfo>();

		CiscoTerminalInfo() {
			sMACAddr = "";
			sIPAddr = "";
			sName = "";
		}
		/**
		 * A non-Cisco terminal leaves every field empty. A terminal that is not in service, not
		 * registered or without lines stops after the name and MAC. JTAPI errors are logged rather
		 * than thrown, which leaves a partial snapshot. A line is kept only if it is in service
		 * and in range; the log records kept lines with '+' and skipped ones with '-'.
		 */
		CiscoTerminalInfo(Terminal t) {
			this();
			try {
				if (!isCiscoTerminal(t))
					return;
				CiscoTerminal ct = (CiscoTerminal)t;
				sName = ct.getName();
				this.setMACAddr(sName);
				
				if (!JTAPProvider.isTerminalInService(ct)) {
					Log.log("Terminal " + ct.getName() + " is not in Service");
					return;					
				}
				if (!ct.isRegistered()) {
					Log.log("Terminal " + ct.getName() + " is not Registered");
					return;
				}
				
				sIPAddr = p.getTerminalIP(ct);
				Address[] aaLines = ct.getAddresses();
				if (aaLines == null)
					return;				
				StringBuilder sb = new StringBuilder("[Device=" + ct.getName() + "]" + "[IP=" + sIPAddr + "]");
				for (Address a : aaLines) {
					CiscoAddress caLine = (CiscoAddress) a; 
					if (JTAPProvider.isAddressInService(caLine) && isInVoceraRange(caLine.getName())) {
						boolean bResult = addLine(ct, caLine);
						sb.append("[+Line=" + caLine.getName() + " IsAAwSP=" + p.isAutoAnswerWithSpeakerSet(ct, caLine) + 
							(!bResult? " LineAdded=" + bResult : "") + "]");
						if (!bResult) {
							logMessage("Error adding line " + caLine.getName() + " Current Terminal Info: " + toString());				
						}
					} else {
						sb.append("[-Line=" + caLine.getName() + " InService=" + JTAPProvider.isAddressInService(caLine) +
								  " InVoceraRange=" + isInVoceraRange(caLine.getName()) + "]");
					}			
				}
				logMessage(sb.toString());
			}
			catch(JTAPIException je) {
				logMessage("Exception while populating CiscoPhoneInfo [Terminal=" + t.getName() + 
						"] [Code=" + je.getCode() + "][Message=" + je.getMessage() + "]");
			}
		} 
	
		/**
		 * Returns at once for a terminal that is not in service. Otherwise it polls up to 3 times
		 * at 200 ms intervals, about 600 ms at most, and then logs if the terminal is still
		 * unregistered.
		 */
		public void waitUntilTerminalIsRegistered(CiscoTerminal ct) {		
			if (!JTAPProvider.isTerminalInService(ct))
				return;
			int cCount = 0;
			while (!ct.isRegistered() && cCount < 3) {
				try { Thread.sleep(200); } catch (Exception e) { }		
				Log.log("[Device=" + ct.getName() + " [Registered=" + ct.isRegistered() + "] [RetryCount=" + cCount + "]");
				cCount++;
			}
			if (!ct.isRegistered())
				Log.log("[Device=" + ct.getName() + " Not Registered after 3 attempts");
		}
		/**
		 * The main line and its partition come from the ltMain entry, and the auto-answer line
		 * from the ltAutoAnswerWithSpeakerphone entry; each is left unset when that entry is
		 * absent.
		 */
		public CiscoPhoneInfo getCiscoPhoneInfo() {
			CiscoPhoneInfo cpi = new CiscoPhoneInfo();
			cpi.sName = sName;
			cpi.ma = MACAddr.fromHexString(sMACAddr);
			cpi.sIPAddr = sIPAddr;
			cpi.sSite = sSite;
			CiscoLineInfo cliMain = getLineByType(CiscoLineInfo.ltMain);
			if (cliMain != null) {
				cpi.sLine = cliMain.sLine;
				cpi.sPartition = cliMain.sPartition;
			}
			CiscoLineInfo cliAutoAnswer = getLineByType(CiscoLineInfo.ltAutoAnswerWithSpeakerphone);
			if (cliAutoAnswer != null) {
				cpi.sAutoAnswerLine = cliAutoAnswer.sLine;
			}
			return cpi;
		}
		/**
		 * Takes the last 12 characters of the device name, e.g. "ABC001122334455" gives
		 * "001122334455"; a shorter name leaves the MAC empty.
		 */
		private void setMACAddr(String sName) {
			if (sName.length() >= 12)
				sMACAddr = sName.substring(sName.length() - 12); 
		}
		/**
		 * Keeps at most one line per type, so the first main line and the first auto-answer line
		 * win. A later line of the same type returns false, and the caller logs it.
		 */
		private boolean addLine(CiscoTerminal ct, CiscoAddress caLine) throws JTAPIException {
			CiscoLineInfo cli = new CiscoLineInfo(ct, caLine);
			if (getLineByType(cli.iType) == null) {
				this.vLines.add(cli);
				return true;
			} else
				return false;
		}
		private CiscoLineInfo getLineByType(int iType) {
			for (CiscoLineInfo cli : vLines)
				if (cli.iType == iType)
					return cli;
			return null;
		}
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("[").append("Name=").append(sName).append("]");
			sb.append("[").append("MACAddr=").append(sMACAddr).append("]");
			sb.append("[").append("IP=").append(sIPAddr).append("]");
			sb.append("[").append("Site=").append(sSite).append("]");
			for (CiscoLineInfo cli : vLines)
				sb.append(cli.toString());			
			return sb.toString();
		}
	};
	/**
	 * Classifies a line on a terminal: auto-answer-with-speaker lines get
	 * ltAutoAnswerWithSpeakerphone and no partition; all other lines are ltMain and carry their
	 * partition.
	 */
	private class CiscoLineInfo {
		static final int ltNone = 0;
		static final int ltMain = 1;
		static final int ltAutoAnswerWithSpeakerphone = 2;
		/**
		 * Indexed by the lt constants above.
		 */
		final String[] saTypes = {
			"None",
			"Main",
			"AutoAnsWithSP"	
		};
		String sLine = "";
		int iType = CiscoLineInfo.ltNone; 
		String sPartition = ""; 
		private CiscoLineInfo(){}
		CiscoLineInfo(CiscoTerminal ct, CiscoAddress caLine) throws JTAPIException {
			this();
			sLine = caLine.getName();
			if (p.isAutoAnswerWithSpeakerSet(ct, caLine)) {
				iType = CiscoLineInfo.ltAutoAnswerWithSpeakerphone;
			} else { 
				iType = CiscoLineInfo.ltMain;	
				sPartition = caLine.getPartition();
			} 	
		}
		public String getTypeAsString() {
			return saTypes[iType];
		}
		public String toString() {
			return "[Name=" + sLine + "][Type=" + saTypes[iType] + "]";
		}
	}
}
