package server;

import java.util.Enumeration;

// Represents an outside phone VocGW (VCG).

public class PhoneClientGateway extends TelGateway {
	private PhoneClientMan pcm;		// reference back to gateway manager

	public PhoneClientGateway(Server s) {
		super("PhoneClientGateway", s,
			  s.getConfig().getBasePhoneClientPortNo());

		this.s = s;
		this.ls = new LineSet();
		this.pcm = s.getPhoneClientMan();
	}

    // Dial a call with the VCG.
	public void dial(PhoneClientMan.DialEvent ev) {
		int iSession = 1 + cSessions++ * 2;
		ev.setSession(iSession);
		ev.setGateway(this);

		if (iReadyCode != 1)
			pcm.allocFailed(ev);
		else {
			ht.put("" + iSession, ev);

			sendSignal(new PhoneSignal.Dial(
							ev.getDialString(), ev.isAutoAnswer(),
							ev.getCallerInfo(), false, iSession));
		}
    }

    // Tear down the entire call with the phone Line.
	public void disconnect(Line l) {
		// Make sure this line is currently handling a call
		if (l.getMACAddr() != null) {
			l.free();
			sendSignal(new PhoneSignal.HangUp(l));
		}
	}

    // Tear down the call with the phone Line.  This method is called during an
	// error condition where the sessionno doesn't map to a line.
	public void disconnect(int iSession) {
		ht.remove("" + iSession);

		sendSignal(new PhoneSignal.HangUp(-1, iSession, 0));
	}

	// Return a line already allocated for a call.
	public Line getLine(int iLine) {
		return (Line) ls.elementAt(iLine);
	}

	protected void handleInitGateway(int cLines, String sExtSiteName) {
		Log.log("Received VCG InitGateway signal [" + getDottedIPAddr() +
				"] cLines=" + cLines);

		PhoneClientGatewaySet gs = pcm.getGatewaySet();
		PhoneClientGateway gExisting = gs.find(getDottedIPAddr());

		if (gExisting != null) {
			Log.log(27, null,
					"VCG [" + getDottedIPAddr() +
					"] connected again - closing previous connection");
			gExisting.handleConnectionFailed();
		}

		gs.add(this);

		// Allocate our licenses and desired number of lines.
		cLicenses = pcm.allocLicenses(cLines);
		cLicenses = cLines;

		cLinesAvailable = cLicenses;

		// Completely initialize the line objects before sending the
		// Configuration command.
		for (int i=0; i<cLinesAvailable; i++)
			ls.add(new Line(this, i, iBasePort+i));

		c = new Configuration(true, cLicenses);
		sendSignal(new PhoneSignal.Configuration(c));

		updateClusterInfo();

		// Set the status to Ready regardless of whether we have any lines.
		iReadyCode = 0;

		logLinesAvailable();
	}

	protected void handleDialResult(int iLine, int iSession, int iDialResult) {
		PhoneClientMan.DialEvent ev =
				(PhoneClientMan.DialEvent) ht.get("" + iSession);

		if (ev == null)
			return;

		ht.remove("" + iSession);

		ev.setDialResult(iDialResult);

		if (iDialResult == 6 || iDialResult == 0) {
			pcm.allocFailed(ev);
			return;	// don't dispatch
		}

		if (iDialResult == 4 || iDialResult == 5)
			ev.setLine(null);
		else {
			// Take this line out of the phone list so nobody else can
			// allocate it.
			Line l = getLine(iLine);
			l.setSessionNo(iSession);
			l.alloc(ev.getMACAddr());
			ev.setLine(l);
		}

		ev.dispatch();
	}

	protected void handleIncomingCall(
			int iLine, int iSession, String sCallerID, String sDID) {

		Line l = getLine(iLine);
		l.setSessionNo(iSession);
		l.alloc(MACAddr.fromHexString(sCallerID));
		l.getSignalMan().handleIncomingCall(l, sDID);
	}

	protected void handleErrorMessage(
					int iLine, int iSession, int iErrorCode, String sError) {

		String sLine = iLine >= 0 ?
					   "Line: " + iLine :
					   "";
		String sSession = iSession > 0 ?
						  "Session: " + iSession :
						  "";

		String sMessage = "[" + getDottedIPAddr() + "] " + sLine + " " +
						  sSession + " Error Code: " +
						  iErrorCode + " Error: " + sError;

		s.getMailMan().sendWarning(
				Text.format("T.Vocera Client Gateway Error. %1", sMessage),
					"VCG", cWarningInterval);
	}

	protected void handleDTMF(int iLine, int iSession, char chDTMF) {
		Line l = getLine(iLine);

		if (l.getMACAddr() != null)
			l.getSignalMan().handleDTMF(l, chDTMF);
	}

	// Called for each line.
	public void handleHangUp(int iLine, int iSession, int iReason) {
		Line l = getLine(iLine);

		// Make sure this line is currently handling a call
		if (l.getMACAddr() != null) {
			l.getSignalMan().handleHangUp(l);
			l.free();
		}
	}

	protected void handlePhoneClientSignal(String sMACAddr, String sIPAddr,
										   String sHexSignal) {
		if (!PhoneClientSignalMan.receiveSignal(sHexSignal,
								NetworkMan.getInetAddr(getDottedIPAddr()),
								sIPAddr))
			close();
	}

	public String toString() {return "VCG [" + getDottedIPAddr() + "]";}

	//==============
	// Inner Classes
	//==============

	//=====
	// Line
	//=====

	public class Line extends TelLine {
		private MACAddr ma;

		public Line(PhoneClientGateway g, int iLine, int iPort) {
			super(g, iLine, iPort);
		}

		public PhoneClientGateway getGateway() {
			return (PhoneClientGateway) g;
		}

		// Set allocation status
		public void setMACAddr(MACAddr ma) {this.ma = ma;}

		public MACAddr getMACAddr() {return ma;}

		public PhoneClientSignalMan getSignalMan() {
			if (ma == null)
				return null;
			else
				return (PhoneClientSignalMan) getUser().getSignalMan();
		}

		public User getUser() {
			return ma == null ?
				   null :
				   s.getUserMan().getUser(ma);
		}

		public void alloc(MACAddr ma) {
			setMACAddr(ma);
			cLinesAvailable--;
			logLinesAvailable();
		}

		public void free() {
			setMACAddr(null);
			cLinesAvailable++;
			logLinesAvailable();
		}
	}

	protected void handleConnectionFailed() {
		PhoneClientGatewaySet gs = pcm.getGatewaySet();
		PhoneClientGateway gExisting = gs.find(getDottedIPAddr());

		if (gExisting != null && gExisting != this)
			// Connection died but VCG reconnected, so don't close the gateway
			return;

		Log.log(12, null, "VCG connection failed " + this);
		handleErrorMessage(-1, -1, 0, "VCG connection failed.");
		close();

		if (gExisting == null)
			return;

		// Call failure cleanup for all outstanding accepted calls
		for (int i=0; i<ls.size(); i++)
			if (getLine(i).getMACAddr() != null)
				getLine(i).getSignalMan().linkFailed();

		// Empty the line set - we've cleaned up its lines
		ls.clear();

		// Clean up calls waiting for DialResult()
		Enumeration e = ht.elements();

		while (e.hasMoreElements())
			pcm.allocFailed((PhoneClientMan.DialEvent) e.nextElement());

		ht.clear();

		// Relinquish licenses
		pcm.freeLicenses(cLicenses);

		gs.remove(this);
	}

	public void logLinesAvailable() {
		Log.log(10, null,
				"Lines available for VCG [" + getDottedIPAddr() + "]: " +
				cLinesAvailable);
	}
}
