/*
 * Manages one telephony server connection for a site. It assigns licensed lines, tracks pending
 * dials by session number, and turns server signals (init, dial result, incoming call, DTMF,
 * hang-up, error, connection failure) into actions on Phone objects. handleInitGateway must run
 * first: it binds the site, fails any earlier gateway from the same address, allocates licenses
 * and builds one Line per license before sending the configuration. dial keeps each DialEvent in
 * ht under its session number until handleDialResult removes it and allocates a Line. Line.alloc
 * and Line.free keep cLinesAvailable in step with the phones on lines.
 */
package server;

import java.util.Enumeration;

/**
 * Interface between the telephony server (VTS) and server.
 */
public class PhoneGateway extends TelGateway {
	private Site sit;
	private TelephonyInfo ti;
	private long iTimeFailed;

	public PhoneGateway(Server s) {
		super("PhoneGateway", s, s.getConfig().getBasePhonePortNo());
		// Lines are created later, in handleInitGateway.
		ls = new LineSet(); //wait for gateway's Configuration signal
	}

	/**
	 * A compare result of 1 restarts the gateway and 2 sends the new configuration; any other
	 * value sends nothing. ti and c are replaced in every case.
	 */
	public void updateTelephonyInfo(TelephonyInfo tiNew) {
		Configuration cNew = new Configuration(tiNew, cLicenses);
		switch (cNew.compare(c)) {
		case 1:	//restart required
			sendRestart(cNew);
			break;
		case 2:	//configuration changed
			sendConfiguration(cNew);
			break;
		default:
			break;
		} //switch
		ti = tiNew;
		c = cNew;
	}


	/**
	 * Runs before updateTelephonyInfo replaces ti, so licenses are freed under the old telephony
	 * info. With cLinesAvailable at 0, no further lines are allocated.
	 */
	private void sendRestart(Configuration cNew) {
		// Releasing all of the allocated ports.
		s.getPhoneMan().freeLicenses(ti, cLicenses);
		cLicenses = 0;
		cLinesAvailable = 0;    // now we won't allocate ports anymore
		sendSignal(new PhoneSignal.Restart());
	}

	private void sendConfiguration(Configuration cNew) {
		sendSignal(new PhoneSignal.Configuration(cNew));
	}

	public void dial(PhoneMan.DialEvent ev) {
		// Each session is 2n+1 from the shared counter: n=0 gives 1, n=5 gives 11.
		int iSession = 1 + TelGateway.cSessions++ * 2;	//unique, positive, non-zero, odd
		ev.setSession(iSession);
		ev.setGateway(this);

		// Ready code 1 means ready. Otherwise the event fails at once and is never stored in ht.
		if (iReadyCode != 1) {	//don't allow a phone to be allocated
			s.getPhoneMan().allocFailed(ev);		//while gateway is not ready
		} else {
			// The key is the session number as a string; handleDialResult and handleDisconnect
			// look it up the same way.
			ht.put("" + iSession, ev);
			sendSignal(new PhoneSignal.Dial(ev.getPhone().getDialString(), 
					ev.getCallerInfo(), ev.isRingback(), iSession));
		}
	}
	
	public void startDChannelTrace() {
		sendSignal(new PhoneSignal.StartDChannelTrace());
	}

	public TelStatus getTelStatus() {
		return new TelStatus(sit.getName(),
				getDottedIPAddr(), cLicenses, 
				cLinesAvailable, getReadyStatusString());
	}

	/**
	 * Reasons are checked in order: telephony disabled, then no licenses (analog or digital
	 * prompt), then ready code 0 (initializing), 1 (lines busy), or any other value (server
	 * error).
	 */
	public Prompt getNoLinesAvailablePrompt() {
		if (!ti.bEnabled)
			return new AtomPrompt("P.telephony_not_enabled");
		if (ti.getCountLicenses(s) == 0)
			return new AtomPrompt(ti.isAnalog()?
				"P.telephony_no_analog_license" :
				"P.telephony_no_digital_license");
		switch (iReadyCode) {
		case 0:	//initializing
			return new AtomPrompt("P.telephony_server_initializing");
		case 1:	//ready
			return new AtomPrompt("P.telephony_lines_busy");
		default:
		return new AtomPrompt("P.telephony_server_error");
		} //switch
	}

	/**
	 * The index is the line number; an index outside the set makes Vector.elementAt throw.
	 */
	public Line getLine(int iLine) {
 		return (Line) ls.elementAt(iLine);
	}

	/**
	 * Handles InitGateway signal sent by Telephony Server
	 */
	protected void handleInitGateway(int iLine, String sExtSiteName) {
		Log.log("Received Telephony Server InitGateway signal for site " + 
			sExtSiteName + " [" + getDottedIPAddr() + "]");
		// An empty external site name binds to the global site.
		if (sExtSiteName.equals(""))
			sit = s.getSiteMan().getGlobalSite();
		else
			sit = s.getSiteMan().getSiteWithExtName(sExtSiteName);
		if (sit == null) {
			Log.log(27, null, 
				"Telephony Server attempted to connect with " +  
				"unknown site name: " + sExtSiteName + " - ignoring");
		} else {
			PhoneGatewaySet gs = sit.getGatewaySet();
			PhoneGateway gExisting = gs.find(getDottedIPAddr());
			// Another connection from the same address fails the older gateway first, so its
			// phones and pending dials are cleaned up before this one is added.
			if (gExisting != null){
				Log.log(27, null, "Telephony Server [" + getDottedIPAddr() + "] " +
						"connected again for site " + sExtSiteName + 
						" - closing previous connection"); 
				
				gExisting.handleConnectionFailed();				
			}
				
			sit.addGateway(this);
			ti = sit.getSiteInfo().ti;
			cLicenses = s.getPhoneMan().allocLicenses(ti);
			// One Line per license, with ports counting up from iBasePort; for example, 3 licenses
			// on base 5000 give ports 5000, 5001 and 5002.
			cLinesAvailable = cLicenses;
			for (int i = 0; i < cLinesAvailable; i++)
				ls.add(new Line(this, i, iBasePort + i));
			c = new Configuration(ti, cLicenses);
			sendSignal(new PhoneSignal.Configuration(c));
			updateClusterInfo();
			// Stays at 0 (initializing) until the server reports otherwise, and dial refuses calls
			// until the code is 1.
			iReadyCode = 0;
			logLinesAvailable();
		}	
	}

	/**
	 * Handles the dial result for a pending dial session.
	 * The result is stored in the PhoneMan.DialEvent.
	 */
	protected void handleDialResult(int iLine, int iSession, int iDialResult) {
		// Unknown or already removed sessions are ignored, so a late or repeated result has no
		// effect.
		PhoneMan.DialEvent ev = (PhoneMan.DialEvent) ht.get("" + iSession);
		if (ev == null) 
			return;

		ht.remove("" + iSession);
		ev.setDialResult(iDialResult);
		// Result 6 fails the allocation without dispatching. Other results dispatch the event: a
		// Line is allocated when the server named one (iLine not -1), and otherwise the phone's
		// line is cleared.
		if (iDialResult == 6) {	//error
			s.getPhoneMan().allocFailed(ev);
		} else {
			if (iLine != -1) { 
				Line l = getLine(iLine);
				l.setSessionNo(iSession);
				l.alloc(ev.ph);
			} else
				ev.ph.setLine(null);
			ev.dispatch();
		}
	}


   /**
    * Incoming call received. A Cisco phone or an ordinary Phone object
    * is constructed and allocated on Line l.
    */
	public void handleIncomingCall(int iLine, int iSession, String sCallerID, String sDID) {
		Line l = getLine(iLine);
		l.setSessionNo(iSession);
		// Non-empty configured values override the caller ID and DID sent by the server.
		if (!s.getConfig().getForcedCallerID().equals(""))
			sCallerID = s.getConfig().getForcedCallerID();
		if (!s.getConfig().getForcedDID().equals(""))
			sDID = s.getConfig().getForcedDID();
		User u = getUserWithPhone(sCallerID); 

		// When the server's special incoming-call check accepts this DID and caller ID for the
		// site, a dedicated phone type is allocated and handed to that manager; otherwise an
		// ordinary Phone is used.
		if (s.getCiscoMan().isIncomingCall(sDID, sCallerID, sit)) {
			CiscoPhone ph = new CiscoPhone(s, l, sCallerID, sDID);
			l.alloc(ph);
			Log.log("FOR DANA: Incoming Cisco phone call.  Site=" + 
					sit.getName() + " sCallerID=" + sCallerID + "sDID=" + sDID +
					" Cisco Access=" + sit.getCiscoPhoneNo());
			ph.report((Party)null, "Incoming");
			s.getCiscoMan().handleIncomingPhone(ph);
		} else {
			Phone ph;
			// The matching user is attached to the phone only if that user has phone access and
			// the caller-ID permission.
			if (u != null && u.isPhoneAccess() && 
					u.hasPermissions(GroupInfo.PermissionsInfo.pGenieAccessWithCallerID)) //Give Genie user caller ID when genie-based dial-in is enabled, otherwise just give a normal access Phone()
			   ph = new Phone(s, l, sCallerID, sDID, u);
			else
			   ph = new Phone(s, l, sCallerID, sDID, null);
				
			l.alloc(ph);
			ph.report((Party)null, "Incoming");
			ph.getState().handleIncomingPhone();
		}
	}

	protected void handleDTMF(int iLine, int iSession, char chDTMF) { 
		// DTMF on a line without a phone is dropped.
		Phone ph = getLine(iLine).getPhone();
		if (ph != null)
			ph.handleDTMF(chDTMF);
	}

	/**
	 * Error message is sent along with error code.
	 * Sends a warning mail describing the error.
	 */
	public void handleErrorMessage(int iLine, int iSession, int iErrorCode, String sError) {
		// The line part is left empty for negative values and the session part for values of 0 or
		// less, as with the -1, -1 from handleConnectionFailed.
		String sLine = iLine >= 0? "Line: " + iLine : "";
		String sSession = iSession > 0? "Session: " + iSession : "";
		String sMessage = 
			"[" + getDottedIPAddr() + "] " + 
			sLine + " " + sSession + 
			" Lines in Use: " + getCountLinesInUse() +	
			" Error Code: " + iErrorCode + " Error: " + sError;
		String sSite = sit == null? "" : sit.getExtName();
		s.getMailMan().sendWarning(
			Text.format("T.Vocera Telephony Server Error. Site: %1 %2", sSite, sMessage), 
			"VTS",
			cWarningInterval);
	}


	private int getCountLinesInUse() {
		int c = 0;
		for (int i = 0; i < ls.size(); i++)
			if (getLine(i).getPhone() != null)
				c++;
		return c;
	}


	/**
	 * An empty caller ID matches no user; a cell-phone match is taken before a desk-phone match at
	 * this site.
	 */
	private User getUserWithPhone(String sCallerID) {
		if (sCallerID.equals(""))
			return null;
		User u;
		if ((u = s.getUserMan().getUserWithCellPhone(sCallerID)) != null)
			return u;
		else 
			return s.getUserMan().getOrdinaryUserWithDeskPhone(sCallerID, sit);
	}


	/**
	 * Called when call disconnected.
	 * Sends HangUp signal to the gateway
	 */
	public void handleDisconnect(Phone ph) {
		// A phone without a line sends no HangUp, so a second call sends nothing.
		Line l = ph.getLine();
		if (l != null) {
			ph.report((Party)null, "Disconnect");
			l.free();
			sendSignal(new PhoneSignal.HangUp(l));
		}
	}

	/**
	 * Disconnect for an order that wasn't in progress
	 */
	public void handleDisconnect(int iSession) {
		// Drops the pending dial from ht and sends HangUp with line -1 for that session.
		ht.remove("" + iSession);
		sendSignal(new PhoneSignal.HangUp(-1, iSession, 0));
	}
	

	/** 
	 *@param iReason reason code for disconnect. This is NOT a signal code
	 */
	public void handleHangUp(int iLine, int iSession, int iReason) {
		Line l = getLine(iLine);
		Phone ph = l.getPhone();
		// Ignores hang-ups on free lines or dead phones. Otherwise the line is freed before the
		// phone's state reacts.
		if (ph == null || ph.getState().isDead())
			return;

		ph.report((Party)null, "Disconnect");
		l.free();
		// Reason 9 is handled as busy; every other reason is handled as an ordinary hang-up.
		switch (iReason) {
		case 9:	//busy
			ph.getState().handleBusy();
			break;
		default:
			ph.handleHangUp();
			break;
		} //switch
	}


	protected void handleConnectionFailed() {
		// A gateway that is not the one registered at its site under this address returns here, so
		// the registered gateway is not torn down. handleInitGateway calls this while the older
		// gateway is still registered, so that call proceeds.
		if (sit != null)
			if (this != sit.getGatewaySet().find(getDottedIPAddr()))
				return;
		
		Log.log(12, null, "Telephony server connection failed " + this);
		handleErrorMessage(-1, -1, 0, "Connection failed.");
		close();
		// Before handleInitGateway binds a site, no lines, dials or licenses have been set up.
		if (sit == null) //site unset
			return;

		setReadyCode(2);	//connection failed

		//Place lines in failed state.
		for (int i = 0; i < ls.size(); i++) {
			Phone ph = getLine(i).getPhone(); 
			if (ph != null) {
				ph.report((Party)null, "GatewayFailed");
				ph.getState().handleLinkFailed();
			}
		}
		// Lines are cleared only after their phones are notified. Each pending dial fails before
		// ht is cleared, licenses are returned, and the gateway leaves the site last.
		ls.clear();
		Enumeration e = ht.elements();
		while (e.hasMoreElements())
			s.getPhoneMan().allocFailed((PhoneMan.DialEvent)e.nextElement());
		ht.clear();

		s.getPhoneMan().freeLicenses(ti, cLicenses); 
		sit.removeGateway(this);
	}


	protected void logLinesAvailable() {
		if (ti.bEnabled)
			Log.log(10, null, "Lines available for site " + 
				sit.getExtName() +
				" [" + getDottedIPAddr() + "]: " + cLinesAvailable);
	}


	public String toString() {	//for debugging
		return "VTS gateway" + (sit == null? 
 				"" : 
				" Site:" + sit.getExtName() + " IPAddr: [" + getDottedIPAddr() + "]");
	}

	public class Line extends TelGateway.TelLine {
		private Phone ph;

		public Line(PhoneGateway g, int iLine, int iPort) {
			super(g, iLine, iPort);
		}

		public PhoneGateway getGateway() {
 			return (PhoneGateway) g;
		}

		public void setPhone(Phone ph) {this.ph = ph;}
		public Phone getPhone() {return ph;}

		public Site getSite() {
			return PhoneGateway.this.sit;
		}

		/**
		 * Links the phone and the line to each other and takes one line off the count. free
		 * reverses this and needs a phone on the line.
		 */
		public void alloc(Phone ph) {
			ph.setLine(this);
			setPhone(ph);
			PhoneGateway.this.cLinesAvailable--;
			PhoneGateway.this.logLinesAvailable();
		}

		public void free() {
			Phone ph = getPhone();
			ph.setLine(null);
			setPhone(null); 
			PhoneGateway.this.cLinesAvailable++;
			PhoneGateway.this.logLinesAvailable();
		}
	} //class Line

}
