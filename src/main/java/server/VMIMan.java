/*
 * Connects external VMI clients, over plain or SSL sockets, to the messaging server. Each accepted
 * socket becomes a gateway held in a shared gateway set. Inbound signals are decoded by their code
 * and dispatched to the handler methods here, which answer the sending client ID with an ack code
 * and sometimes an outbound info signal. A message for a login goes to an ordinary user with that
 * login if there is one, and otherwise to the available members of a group. Response choices are
 * translated through configured pairs on the way in and back on the way out. The socket managers
 * exist only when enabled in the configuration and listen only after start().
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class VMIMan
	{
	/**
	 * Result codes sent to clients in acks; each value is also an index into saResultCodes, so the
	 * two must keep the same order.
	 */
	public final static int rcAccepted = 0;
	public final static int rcFailed = 1;
	public final static int rcNotConnected = 2;
	public final static int rcInvalidLoginName = 3;
	public final static int rcLicenseFailed = 4;
	public final static int rcUserNotLoggedIn = 5;
	public final static int rcUserNotOnline = 6;
	public final static int rcNoUsersAvailable = 7;
	public final static int rcMessageNotFound = 8;
	public final static int rcInvalidGroupName = 9;
	public final static int rcInvalidClientID = 10;

	/**
	 * Ack codes carried in AckVMISignal; each value indexes saAckCodes for the report text.
	 */
	public final static int acDelivered = 0;
	public final static int acRead = 1;
	public final static int acCallStarted = 2;
	public final static int acCallEnded = 3;

	/**
	 * Priority values from the client; checkPriority accepts only this 0..2 range, and each value
	 * indexes saPriorityCodes.
	 */
	public final static int pcNormal = 0;
	public final static int pcHigh = 1;
	public final static int pcUrgent = 2;

	private Server s;
	private VMIGatewaySet gs;
	private SimpleDateFormat df;
	/**
	 * Licensed gateway count, read once in the constructor, so later license changes are not seen
	 * by checkLicense.
	 */
	private int cLicenses;

	/**
	 * Both managers stay null when their listener is disabled in the configuration, and start()
	 * skips them.
	 */
	private VMISocketMan so = null;
	private VMISSLSocketMan soSSL = null;

	private final static String[] saAckCodes = { "Delivered", "Read", "CallStarted", "CallEnded" };
	private final static String[] saPriorityCodes = { "Normal", "High", "Urgent" };

	/**
	 * Report text for each rc code, in the same order as the constants above.
	 */
	private final static String[] saResultCodes = { "Accepted", "Failed", "Cannot connect to server", "No such user", "No licenses available", "User is not logged in", "User is not on network", "No users available", "Message not found", "No such group", "Invalid client ID" };

	public VMIMan(Server s)
		{
		this.s = s;
		// Message headers show the receive time as month/day hours:minutes, in the server's
		// default time zone.
		df = new SimpleDateFormat("MM/dd HH:mm");
		gs = new VMIGatewaySet();
		cLicenses = s.getLicenseMan().getCountVMI();
		// A listener is built only for each enabled port; building it does not start it, and
		// start() must be called for connections to be accepted.
		if (s.getConfig().isEnableVMI())
			so = new VMISocketMan(this, "VMISocket", s.getConfig().getVMIListeningPortNo());
		if (s.getConfig().isEnableVMISecure())
			soSSL = new VMISSLSocketMan(this, "VMISSLSocket", s.getConfig().getVMISecureListeningPortNo());
		}

	public void start()
		{
		if (so != null)
			so.start();
		if (soSSL != null)
			soSSL.start();
		}

	public Server getServer() { return s; }

	/**
	 * Throws ArrayIndexOutOfBoundsException for a code outside 0..3.
	 */
	public String getAckCodeString(int iAckCode) { return saAckCodes[iAckCode]; }

	/**
	 * The count already includes a newly accepted gateway, because AcceptEvent adds it to gs
	 * before starting it; with cLicenses 2, a third gateway makes size 3 and the check fails.
	 */
	private boolean checkLicense() { return (gs.size() <= cLicenses); }

	/**
	 * Used on incoming messages; anything outside pcNormal..pcUrgent makes the read fail as a
	 * corrupt stream.
	 */
	private static boolean checkPriority(int iPriority) { return (iPriority >= 0 && iPriority <= 2); }

	/**
	 * Does not build the gateway on the caller's thread; it posts an event so that creation and
	 * registration happen when the server queue dispatches it.
	 */
	public void accept(Socket so)
		{
		class AcceptEvent extends Q.Event
			{
			private Socket so = null;

			AcceptEvent(Socket so) { this.so = so; }

			public void dispatch()
				{
				VMIGateway g = new VMIGateway(s);
				// Registering before start() lets checkLicense count this gateway and lets
				// duplicate client IDs be found by gs.find.
				gs.add(g);
				g.start(so, s.getQ());
				}

			public String toString() { return "VMI accept event"; }
			}

		s.getQ().post(new AcceptEvent(so));
		}

	/**
	 * Entry point for MessageVMISignal; the client ID is the sending gateway's ID, and every
	 * branch ends in exactly one ack to it.
	 */
	public void handleMessage(String sClientID, int iMessageID, String sLogin, int iRingTone, int iPriority, String sText, String sPhoneNo, String sResponses, String sWAVFiles)
		{
		log("handleVMIMessage ClientID=" + sClientID + " iMessageID=" + iMessageID + " Login=" + sLogin + " Priority=" + iPriority + " Text=" + sText + " PhoneNo=" + sPhoneNo + " Responses=" + sResponses + " WAVFiles=" + sWAVFiles);

		// an ordinary user with this login takes precedence; otherwise try a group
		User u = s.getUserMan().getUserWithLogin(sLogin);
		// A user who is not ordinary is handled like a missing one, and the login is then tried as
		// a group name.
		if (u != null && u.isOrdinary())
			handleMessage(u, sClientID, iMessageID, sLogin, iRingTone, iPriority, sText, sPhoneNo, sResponses, sWAVFiles);
		else
			{
			// A login that matches neither a user nor a group is acked as rcNoUsersAvailable, not
			// rcInvalidGroupName. Responses for a group are mapped here, while the user path maps
			// them inside its own handler.
			Group g = checkGroupWithExtNameExists(sClientID, sLogin, VMIMan.rcNoUsersAvailable);
			if (g != null)
				handleMessage(g, sClientID, iMessageID, sLogin, iRingTone, iPriority, sText, sPhoneNo, mapResponses(sResponses), sWAVFiles);
			}
		}

	/**
	 * Checks run in order, and the first failure wins: no badge gives rcUserNotLoggedIn, not
	 * connected gives rcUserNotOnline, and blocked by do-not-disturb gives rcNoUsersAvailable.
	 * Each rejection is also written to the report log.
	 */
	public void handleMessage(User u, String sClientID, int iMessageID, String sLogin, int iRingTone, int iPriority, String sText, String sPhoneNo, String sResponses, String sWAVFiles)
		{
		if (!u.isBadgeAssigned())
			{
			gs.sendAck(sClientID, VMIMan.rcUserNotLoggedIn);
			report(sClientID, iMessageID, u, "Rejected", VMIMan.rcUserNotLoggedIn, iPriority, sText);
			}
		else if (!u.isConnected())
			{
			gs.sendAck(sClientID, VMIMan.rcUserNotOnline);
			report(sClientID, iMessageID, u, "Rejected", VMIMan.rcUserNotOnline, iPriority, sText);
			}
		else if (isBlockingVMIMessages(u, iPriority))
			{
			gs.sendAck(sClientID, VMIMan.rcNoUsersAvailable);
			report(sClientID, iMessageID, u, "Rejected", VMIMan.rcNoUsersAvailable, iPriority, sText);
			}
		else
			{
			// The message is posted synchronously with broadcast off, and then the client is acked
			// and the acceptance reported.
			u.getTMessageMan().postMessage(3, "", getHeader(), sText, iMessageID, iPriority, sPhoneNo, mapResponses(sResponses), sWAVFiles, sClientID, false);

			gs.sendAck(sClientID, VMIMan.rcAccepted);
			report(sClientID, iMessageID, u, "Accepted", "", iPriority, sText);
			}
		}

	/**
	 * Returns the list unchanged when no mapping is configured. Otherwise it maps each entry; for
	 * example, map "Accept,Yes,Decline,No" turns "accept,Later" into "Yes,Later", since matching
	 * ignores case and unmatched entries pass through.
	 */
	private String mapResponses(String sResponses)
		{
		// the response mapping is a comma separated list of pairs: VMI response, local response
		StringSet ssResponseMap = getResponseMapSet();
		if (ssResponseMap.isEmpty())
			return sResponses;

		// An empty string here yields whatever fromDelimited gives for it, and toDelimited rejoins
		// the result with commas.
		StringSet ssResponses = StringSet.fromDelimited(sResponses, ",");
		StringSet ssMapped = new StringSet();
		for (int i = 0; i < ssResponses.size(); i++)
			ssMapped.addMulti(mapResponse(ssResponses.elementAt(i), ssResponseMap));
		String sMapped = ssMapped.toDelimited(",");
		Log.log("Mapped VMI response choices to: " + sMapped);
		return sMapped;
		}

	/**
	 * Walks the even positions as keys and returns the value after the first match. The bound
	 * size()-1 skips a trailing key that has no value, so a map of "A,B,C" only maps A.
	 */
	private String mapResponse(String sResponse, StringSet ssResponseMap)
		{
		for (int i = 0; i < ssResponseMap.size() - 1; i += 2)
			if (sResponse.equalsIgnoreCase(ssResponseMap.elementAt(i)))
				return ssResponseMap.elementAt(i + 1);
		return sResponse;
		}

	/**
	 * Reverse of mapResponse: it walks the odd positions as values and returns the key before the
	 * first case-insensitive match, so "Yes" becomes "Accept" with the map above. Unmatched
	 * responses are returned unchanged.
	 */
	private String unmapResponse(String sResponse)
		{
		StringSet ssResponseMap = getResponseMapSet();
		for (int i = 1; i < ssResponseMap.size(); i += 2)
			if (sResponse.equalsIgnoreCase(ssResponseMap.elementAt(i)))
				{
				String sUnmapped = ssResponseMap.elementAt(i - 1);
				Log.log("Unmapped VMI response " + sResponse + " to " + sUnmapped);
				return sUnmapped;
				}
		return sResponse;
		}

	/**
	 * The configuration is read again on each call, so mapping changes take effect without a
	 * restart.
	 */
	private StringSet getResponseMapSet()
		{
		String sResponseMap = s.getConfig().getVMIResponseMapping();
		return StringSet.fromDelimited(sResponseMap, ",");
		}

	/**
	 * Only users in do-not-disturb can block. System option 32 blocks every priority, and option
	 * 64 blocks all but pcUrgent; for example, a DND user with only option 64 set still gets
	 * urgent messages.
	 */
	private boolean isBlockingVMIMessages(User u, int iPriority)
		{
		if (u.isDND())
			{
			SystemInfo si = s.getSystemInfo();
			return (si.hasOptions(32L)
				|| (iPriority != pcUrgent && si.hasOptions(64L)));
			}
		return false;
		}

	/**
	 * sResponses arrives already mapped. With no available members the whole message is rejected
	 * with rcNoUsersAvailable; otherwise it is accepted once for the group, whatever happens per
	 * member later.
	 */
	public void handleMessage(Group g, final String sClientID, final int iMessageID, String sLogin, int iRingTone, int iPriority, final String sText, final String sPhoneNo, final String sResponses, final String sWAVFiles)
		{
		UserSet us = getAvailableMembers(g, iPriority);
		if (!us.isEmpty())
			{
			final VMI vmi = new VMI(s, sClientID);

			// The broadcast state is set only if at least one member qualifies, but it is given
			// the full available set us, not just the broadcast subset.
			UserSet usBroadcast = getBroadcastMembers(us, sResponses, iPriority, vmi);
			boolean bBroadcast = (usBroadcast.size() > 0);
			if (bBroadcast)
				{
				// pcHigh and pcUrgent both count as urgent for the broadcast prompt.
				boolean bUrgent = (iPriority == pcHigh || iPriority == pcUrgent);
				vmi.getCallMan().setState(new VMIBroadcastCMState(vmi.getCallMan(), g, bUrgent, us, TMessage.getPrompt(bUrgent, sText, sWAVFiles)));
				}

			for (int i = 0; i < us.size(); i++)
				{
				// Each member gets its own queued event, so one member's posting runs separately
				// from the others and after this method returns.
				class Post extends Q.Event
					{
					private User u;
					private boolean bBroadcast;

					public Post(User u, boolean bBroadcast) { this.u = u; this.bBroadcast = bBroadcast; }

					/**
					 * Every member receives the same message ID and client ID, so later delivery
					 * or read acks from several users refer to one message.
					 */
					public void dispatch() { u.getTMessageMan().postMessage(3, "", getHeader(), sText, iMessageID, iPriority, sPhoneNo, sResponses, sWAVFiles, sClientID, bBroadcast); }
					}

				s.post(new Post(us.elementAt(i), bBroadcast));
				}

			// The client is acked before any Post event has been dispatched, so acceptance here
			// means queued, not delivered.
			gs.sendAck(sClientID, VMIMan.rcAccepted);
			report(sClientID, iMessageID, g, "Accepted", "", iPriority, sText);
			}
		else
			{
			gs.sendAck(sClientID, VMIMan.rcNoUsersAvailable);
			report(sClientID, iMessageID, g, "Rejected", VMIMan.rcNoUsersAvailable, iPriority, sText);
			}
		}

	/**
	 * Always acked as accepted; the event is only logged and written to the report log as client,
	 * type and text.
	 */
	public void handleLogEvent(String sClientID, int iEventID, String sEventType, String sEvent)
		{
		Log.log("Logging VMI event.  ClientID=" + sClientID + " EventID=" + iEventID + " EventType=" + sEventType + " Event=" + sEvent);
		ReportLog.log("VMIEvent", iEventID, null, sClientID + "," + sEventType + "," + sEvent);
		gs.sendAck(sClientID, VMIMan.rcAccepted);
		}

	/**
	 * Applies the same three tests as the single-user path, to every member of the expanded group;
	 * members that fail are silently dropped, not reported.
	 */
	private UserSet getAvailableMembers(Group g, int iPriority)
		{
		UserSet us = g.expand();
		UserSet usM = new UserSet();
		for (int i = 0; i < us.size(); i++)
			{
			User u = us.elementAt(i);
			if (u.isBadgeAssigned() && u.isConnected() && !isBlockingVMIMessages(u, iPriority))
				usM.addMulti(u);
			}
		return usM;
		}

	/**
	 * Broadcast is used only when it is enabled and the message offers no response choices. A
	 * member qualifies if immediate delivery applies and the member is available at level 0 for
	 * normal priority, or level 2 for high or urgent.
	 */
	private UserSet getBroadcastMembers(UserSet us, String sResponses, int iPriority, VMI vmi)
		{
		UserSet usB = new UserSet();
		if (s.getConfig().isVMIBroadcastEnabled() && sResponses.equals(""))
			for (int i = 0; i < us.size(); i++)
				{
				User u = us.elementAt(i);
				if (TMessage.isImmediateDelivery(u, iPriority, 3))
					{
					int iAvailability = (iPriority != pcHigh && iPriority != pcUrgent) ? 0 : 2;
					if (u.isAvailable(vmi, iAvailability, false, false))
						usB.addMulti(u);
					}
				}
		return usB;
		}

	/**
	 * Formats the current time on each call; SimpleDateFormat is not thread-safe, so calls are
	 * assumed to come from the server's queue.
	 */
	private String getHeader() { return df.format(new Date()); }

	private void log(String s) { Log.log(36, null, s); }

	/**
	 * Converts a result code to its text through saResultCodes before reporting.
	 */
	private void report(String sClientID, int iMessageID, Entity e, String sAction, int iResultCode, int iPriority, String sText)
		{
		report(sClientID, iMessageID, e, sAction, getResultString(iResultCode), iPriority, sText);
		}

	/**
	 * Writes a comma-separated line: client ID, action, detail, priority text and the text, quoted
	 * if it contains a comma.
	 */
	private void report(String sClientID, int iMessageID, Entity e, String sAction, String sDetail, int iPriority, String sText)
		{
		ReportLog.log("VMI", iMessageID, e, sClientID + "," + sAction + "," + sDetail + "," + getPriorityString(iPriority) + "," + getQuoted(sText));
		}

	private void reportConnect(String sClientID, String sAction)
		{
		ReportLog.log("VMIConnect", 0, null, sClientID + "," + sAction);
		}

	private String getResultString(int iResultCode) { return saResultCodes[iResultCode]; }

	/**
	 * Priority -1 marks report lines with no priority, such as status and response lines, and
	 * gives an empty field.
	 */
	private String getPriorityString(int iPriority) { return (iPriority == -1 ? "" : saPriorityCodes[iPriority]); }

	/**
	 * Only wraps text that contains a comma in double quotes, so the report's comma-separated
	 * fields stay aligned.
	 */
	private String getQuoted(String sText)
		{
		if (sText.indexOf(",") != -1) // contains comma?
			sText = "\"" + sText + "\"";
		return sText;
		}

	/**
	 * Plain TCP listener that logs the peer address and hands each accepted socket to the owning
	 * VMIMan.
	 */
	private static class VMISocketMan extends SocketMan
		{
		private final VMIMan vmiMan;

		VMISocketMan(VMIMan man, String sName, int iPort)
			{
			super(sName, iPort);
			vmiMan = man;
			}

		public void accept(Socket so)
			{
			Log.log("VMI connection accepted from network address " + so.getInetAddress().getHostAddress());
			vmiMan.accept(so);
			}
		}

	/**
	 * SSL counterpart of VMISocketMan, with the same hand-off to VMIMan.accept.
	 */
	private static class VMISSLSocketMan extends SSLSocketMan
		{
		private final VMIMan vmiMan;

		VMISSLSocketMan(VMIMan man, String sName, int iPort)
			{
			super(sName, iPort);
			vmiMan = man;
			}

		public void accept(Socket so)
			{
			Log.log("VMI over SSL connection accepted from network address " + so.getInetAddress().getHostAddress());
			vmiMan.accept(so);
			}
		}

	/**
	 * One connected VMI client. It removes itself from gs on failure, enforces unique client IDs,
	 * and defers the license check to VMIMan.
	 */
	private class VMIGateway extends Gateway
		{
		public VMIGateway(Server s) { super("VMIGateway", s); }

		/**
		 * Builds an identifier of the form vmi:clientID@address:port for logging. A client ID not
		 * yet set is shown as the text "null"; any exception calls Debug.fail and leaves the
		 * result null.
		 */
		public URI getURI()
			{
			URI uri = null;
			try
				{
				String sClientID = getClientID();
				if (sClientID == null)
					sClientID = "null";
				uri = new URI("vmi:" + URLEncoder.encode(sClientID, "UTF-8") + "@" + getDottedIPAddr() + ":" + getTCPPort());
				}
			catch (Exception e)
				{
				Debug.fail();
				}
			return uri;
			}

		protected void handleConnectionFailed()
			{
			// The isClosed guard keeps a connection that is already closed from being logged,
			// removed and reported a second time.
			if (!isClosed())
				{
				VMIMan.this.log("VMI connection closed - '" + getURI().toString() + "'.");
				super.handleConnectionFailed();
				gs.remove(this);
				reportConnect(getClientID(), "Closed");
				}
			}

		public VMIMan getVMIMan() { return VMIMan.this; }

		/**
		 * If another gateway already holds this ID, that one is removed from gs and failed first,
		 * so at most one gateway per ID stays registered. A failed result from the base class is
		 * reported as a license violation.
		 */
		protected boolean setClientID(String sClientID)
			{
			int i = gs.find(sClientID);
			if (i != -1)
				{
				String sWarning = Text.format("T.WARNING - VMI client with ID %1 reconnected, or there are multiple VMI clients with the same ID.  Closing previous connection.", sClientID);
				Log.log(sWarning);
				reportConnect(sClientID, "Reconnected");
				VMIMan.this.s.getMailMan().sendAlert(sWarning);
				VMIGateway vg = gs.elementAt(i);
				// Removing before postFailed keeps the old gateway out of find and sendAck while
				// its failure is still pending.
				gs.remove(vg);
				vg.postFailed(new IOException("Duplicate Client ID"));
				}

			if (super.setClientID(sClientID))
				{
				Log.log("VMI connection opened - '" + getURI().toString() + "'.");
				reportConnect(sClientID, "Opened");
				return true;
				}
			else
				{
				reportConnect(sClientID, "License Violation");
				return false;
				}
			}

		/**
		 * Lets the base gateway use the shared count of licensed gateways.
		 */
		protected boolean checkLicense() { return VMIMan.this.checkLicense(); }
		}

	/**
	 * Ordered list of gateways with no duplicate entries; find and the send methods scan it from
	 * the front.
	 */
	private class VMIGatewaySet
		{
		private Vector vGateway = new Vector();

		public VMIGatewaySet() {	}

		public VMIGatewaySet(VMIGateway g) { add(g); }

		public boolean add(VMIGateway g)
			{
			if (vGateway.contains(g))
				return false;
			else
				{
				vGateway.addElement(g);
				return true;
				}
			}

		public void remove(VMIGateway g) { vGateway.removeElement(g); }

		/**
		 * Asserts the index is in range before the cast.
		 */
		public VMIGateway elementAt(int i) { Debug.assertx(0 <= i && i < size()); return (VMIGateway) vGateway.elementAt(i); }

		/**
		 * Returns the first gateway whose client ID equals the given one, or -1. The argument must
		 * not be null, since equals is called on it.
		 */
		public int find(String sClientID)
			{
			for (int i = 0; i < size(); i++)
				if (sClientID.equals(elementAt(i).getClientID()))
					return i;
			return -1;
			}

		public int size() { return vGateway.size(); }

		/**
		 * An empty client ID sends the ack to every gateway; otherwise it goes to each gateway
		 * with that exact ID.
		 */
		public void sendAck(String sClientID, int iAckCode)
			{
			for (int i = 0; i < size(); i++)
				if (sClientID.equals("") || sClientID.equals(elementAt(i).getClientID()))
					elementAt(i).sendAck(iAckCode);
			}

		/**
		 * Same addressing as sendAck, but for a full outbound signal.
		 */
		public void sendSignal(String sClientID, VMISignal si)
			{
			for (int i = 0; i < size(); i++)
				if (sClientID.equals("") || sClientID.equals(elementAt(i).getClientID()))
					elementAt(i).sendSignal(si);
			}
		}

	/**
	 * Sends acDelivered (0) back to the client that sent the message; notifyRead below sends
	 * acRead (1).
	 */
	public void notifyDelivered(TMessage m, User u) { sendAck(m.getClientID(), m.getMessageID(), u, 0); }

	public void notifyRead(TMessage m, User u) { sendAck(m.getClientID(), m.getMessageID(), u, 1); }

	/**
	 * Sends the ack signal and then writes a status report line with no priority and empty text.
	 */
	public void sendAck(String sClientID, int iMessageID, User u, int iAckCode)
		{
		gs.sendSignal(sClientID, new AckVMISignal(iMessageID, u.getLoginName(), iAckCode));
		report(sClientID, iMessageID, u, "Status", getAckCodeString(iAckCode), -1, "");
		}

	/**
	 * The client receives the response translated back to its own choice name, while the report
	 * log keeps the local response as given.
	 */
	public void sendResponse(TMessage m, User u, String sResponse)
		{
		String sClientID = m.getClientID();
		int iMessageID = m.getMessageID();
		gs.sendSignal(sClientID, new ResponseVMISignal(iMessageID, u.getLoginName(), unmapResponse(sResponse)));
		report(m.getClientID(), iMessageID, u, "Response", sResponse, -1, "");
		}

	/**
	 * An unknown login is acked rcInvalidLoginName by the lookup. A message not found is acked
	 * rcMessageNotFound and, unlike a deletion, is not reported.
	 */
	private void handleDeleteMessage(String sClientID, int iMessageID, String sLogin)
		{
		log("DeleteMessageVMI. ClientID=" + sClientID + " MessageID=" + iMessageID + " LoginName=" + sLogin);
		User u = checkUserWithLoginExists(sClientID, sLogin);
		if (u == null)
			return;
		if (u.getTMessageMan().deleteVMIMessage(sClientID, iMessageID))
			{
			gs.sendAck(sClientID, VMIMan.rcAccepted);
			report(sClientID, iMessageID, u, "DeleteMessage", "", -1, "");
			}
		else
			{
			gs.sendAck(sClientID, VMIMan.rcMessageNotFound);
			}
		}

	/**
	 * The login is checked before the group, so a request with both wrong is acked only as
	 * rcInvalidLoginName.
	 */
	private void handleAddToGroup(String sClientID, String sLogin, String sGroupName)
		{
		log("AddToGroupVMI. ClientID=" + sClientID + " LoginName=" + sLogin + " GroupName=" + sGroupName);
		User u = checkUserWithLoginExists(sClientID, sLogin);
		if (u == null)
			return;
		Group g = checkGroupWithExtNameExists(sClientID, sGroupName);
		if (g == null)
			return;
		// The everyone group cannot be changed this way, and the request is acked rcFailed (1).
		if (g.isEveryone())
			gs.sendAck(sClientID, 1);
		else
			{
			s.getGroupMan().addMember(g, u);
			gs.sendAck(sClientID, VMIMan.rcAccepted);
			}
		}

	private void handleRemoveFromGroup(String sClientID, String sLogin, String sGroupName)
		{
		log("RemoveFromGroupVMI. ClientID=" + sClientID + " LoginName=" + sLogin + " GroupName=" + sGroupName);
		User u = checkUserWithLoginExists(sClientID, sLogin);
		if (u == null)
			return;
		Group g = checkGroupWithExtNameExists(sClientID, sGroupName);
		if (g == null)
			return;
		// Same everyone-group refusal as in handleAddToGroup.
		if (g.isEveryone())
			gs.sendAck(sClientID, 1);
		else
			{
			s.getGroupMan().removeMember(g, u);
			gs.sendAck(sClientID, VMIMan.rcAccepted);
			}
		}

	private void handleQueryUser(String sClientID, String sLogin)
		{
		log("QueryUserVMI. ClientID=" + sClientID + " LoginName=" + sLogin);
		User u = checkUserWithLoginExists(sClientID, sLogin);
		if (u == null)
			return;
		// The info signal is sent before the ack, so the client gets the data first and then the
		// result code.
		gs.sendSignal(sClientID, new SetUserInfoVMISignal(new VMIUserInfo(u)));
		gs.sendAck(sClientID, VMIMan.rcAccepted);
		}

	private void handleQueryGroup(String sClientID, String sGroupName)
		{
		log("QueryGroupVMI. ClientID=" + sClientID + " GroupName=" + sGroupName);
		Group g = checkGroupWithExtNameExists(sClientID, sGroupName);
		if (g == null)
			return;
		// As with handleQueryUser, the info signal goes out before the ack.
		gs.sendSignal(sClientID, new SetGroupInfoVMISignal(new VMIGroupInfo(g)));
		gs.sendAck(sClientID, VMIMan.rcAccepted);
		}

	/**
	 * Acks rcInvalidLoginName itself when there is no such user, so callers only return on null.
	 */
	private User checkUserWithLoginExists(String sClientID, String sLogin)
		{
		User u = s.getUserMan().getUserWithLogin(sLogin);
		if (u == null)
			gs.sendAck(sClientID, VMIMan.rcInvalidLoginName);
		return u;
		}

	private Group checkGroupWithExtNameExists(String sClientID, String sGroupName)
		{
		return checkGroupWithExtNameExists(sClientID, sGroupName, VMIMan.rcInvalidGroupName);
		}

	/**
	 * An empty name fails at once. Otherwise the group is looked up by phone number first, then by
	 * qualified external name. On failure it acks iErrorCode to the client and returns null, so
	 * callers just return.
	 */
	private Group checkGroupWithExtNameExists(String sClientID, String sGroupName, int iErrorCode)
		{
		Group g;
		if (!sGroupName.equals(""))
			{
			if ((g = s.getGroupMan().getGroupWithPhoneNo(sGroupName, null)) != null)
				return g;
			else if ((g = (Group) Entity.getEntityWithQualExtName(s, 3, sGroupName)) != null)
				return g;
			}
		gs.sendAck(sClientID, iErrorCode);
		return null;
		}

	/**
	 * Snapshot of a user's state taken when built, for the SetUserInfoVMI reply.
	 */
	private static class VMIUserInfo
		{
		public final static int scNotLoggedIn = 0;
		public final static int scNotOnline = 1;
		public final static int scOnline = 2;

		private int iStatus;
		private int iSerialNo;
		private boolean bVoiceprint;
		private String sLocation;
		private String sDeskPhone;
		private String sPagerPhone;

		public VMIUserInfo(User u)
			{
			iStatus = getStatus(u);
			iSerialNo = u.getSerialNo();
			bVoiceprint = u.isVerifyOnLogin();
			sLocation = u.getQualLocationName(SiteMan.getGlobal());
			sDeskPhone = u.getDeskPhone();
			sPagerPhone = u.getPagerPhone();
			}

		/**
		 * Mirrors the first two checks in handleMessage: no badge gives scNotLoggedIn, no
		 * connection gives scNotOnline, and otherwise scOnline.
		 */
		private int getStatus(User u)
			{
			if (!u.isBadgeAssigned())
				return scNotLoggedIn;
			else if (!u.isConnected())
				return scNotOnline;
			else
				return scOnline;
			}

		/**
		 * Wire order: status, serial number, voiceprint flag, then location, desk phone and pager
		 * phone as UTF strings; writeUTF throws on a null string, so all three must be set.
		 */
		public void write(DataOutputStream s) throws IOException
			{
			s.writeInt(iStatus);
			s.writeInt(iSerialNo);
			s.writeBoolean(bVoiceprint);
			s.writeUTF(sLocation);
			s.writeUTF(sDeskPhone);
			s.writeUTF(sPagerPhone);
			}

		public String toString()
			{
			return "Status=" + iStatus + " SerialNo=" + iSerialNo + " Voiceprint=" + bVoiceprint + " Location=" + sLocation
			+ " DeskPhone=" + sDeskPhone + " PagerPhone=" + sPagerPhone;
			}
		}

	/**
	 * Group snapshot for the SetGroupInfoVMI reply: the full member count plus at most cMaxMembers
	 * login names.
	 */
	private static class VMIGroupInfo
		{
		public static final int cMaxMembers = 100;

		private int cMembers;
		private StringSet ssMembers;

		public VMIGroupInfo(Group g)
			{
			UserSet us = g.expand();
			cMembers = us.size();
			ssMembers = new StringSet();
			// Caps the names sent; for example, a group of 250 members is sent with count 250 and
			// the first 100 login names.
			int c = Math.min(cMembers, cMaxMembers);
			for (int i = 0; i < c; i++)
				ssMembers.addMulti(us.elementAt(i).getLoginName());
			}

		public void write(DataOutputStream s) throws IOException
			{
			s.writeInt(cMembers);
			ssMembers.write(s);
			}

		public String toString()
			{
			return "Count Members=" + ssMembers.size();
			}
		}

	/**
	 * Base class of VMI protocol signals; the code picks the entry in sNames and, on reading, the
	 * subclass to decode.
	 */
	public static abstract class VMISignal extends Gateway.GatewaySignal
		{
		public final static int siMessage = 0;
		public final static int siAck = 1;
		public final static int siResponse = 2;
		public final static int siDeleteMessage = 3;
		public final static int siAddToGroup = 4;
		public final static int siRemoveFromGroup = 5;
		public final static int siQueryUser = 6;
		public final static int siSetUserInfo = 7;
		public final static int siQueryGroup = 8;
		public final static int siSetGroupInfo = 9;
		public final static int siLogEvent = 10;

		public VMISignal(int iCode) { super(2, iCode); }

		public final static String[] sNames = { "MessageVMI", "AckVMI", "ResponseVMI", "DeleteMessageVMI", "AddToGroupVMI", "RemoveFromGroupVMI", "QueryUserVMI", "SetUserInfoVMI", "QueryGroupVMI", "SetGroupInfoVMI", "LogEvent" };

		public String getName()
			{
			Debug.assertx(0 <= iCode && iCode < sNames.length);
			return sNames[iCode];
			}

		/**
		 * Decodes only the signals a client may send. Ack, Response, SetUserInfo and SetGroupInfo
		 * are outbound only, so their codes, like any unknown code, fail as a corrupt stream.
		 */
		public static Signal read(DataInputStream s, int iCode) throws IOException
			{
			switch (iCode)
				{
				case siMessage:
					return MessageVMISignal.read(s);

				case siDeleteMessage:
					return DeleteMessageVMISignal.read(s);

				case siAddToGroup:
					return AddToGroupVMISignal.read(s);

				case siRemoveFromGroup:
					return RemoveFromGroupVMISignal.read(s);

				case siQueryUser:
					return QueryUserVMISignal.read(s);

				case siQueryGroup:
					return QueryGroupVMISignal.read(s);

				case siLogEvent:
					return LogEventVMISignal.read(s);

				default:
					throw new IOException("Invalid signal or corrupt stream.");
				}
			}

		/**
		 * The cast assumes VMI signals only arrive on VMI gateways; it then selects the VMIGateway
		 * overload, which each inbound subclass overrides.
		 */
		public void dispatch(Gateway g)
			{
			dispatch((VMIGateway) g);
			}

		/**
		 * Reached only by signals without their own dispatch, which are the outbound-only ones.
		 */
		public void dispatch(VMIGateway g)
			{
			Debug.fail();
			}
		}

	protected static class MessageVMISignal extends VMISignal
		{
		private int iMessageID;
		private String sLogin;
		private int iRingTone;
		private int iPriority;
		private String sText;
		private String sPhoneNo;
		private String sResponses;
		private String sWAVFiles;

		public MessageVMISignal() { super(siMessage); }

		/**
		 * Fields are read in wire order, which differs from their declaration order: text comes
		 * before ring tone and priority.
		 */
		public static Signal read(DataInputStream s) throws IOException
			{
			MessageVMISignal ms = new MessageVMISignal();
			ms.iMessageID = s.readInt();
			ms.sLogin = s.readUTF();
			ms.sText = s.readUTF();
			ms.iRingTone = s.readInt();
			ms.iPriority = s.readInt();
			ms.sPhoneNo = s.readUTF();
			ms.sResponses = s.readUTF();
			ms.sWAVFiles = s.readUTF();
			// The priority is validated only after the whole record is read, so a bad value
			// rejects the signal without leaving part of it unread.
			if (!checkPriority(ms.iPriority))
				throw new IOException("Invalid signal or corrupt stream.");
			return ms;
			}

		/**
		 * Passes the gateway's own client ID, so every ack for this message goes back to clients
		 * with that ID.
		 */
		public void dispatch(VMIGateway g) { g.getVMIMan().handleMessage(g.getClientID(), iMessageID, sLogin, iRingTone, iPriority, sText, sPhoneNo, sResponses, sWAVFiles); }

		public String toString() { return super.toString() + " iMessageID=" + iMessageID + " Login=" + sLogin + " PhoneNo=" + sPhoneNo + " Priority=" + iPriority + " Responses=" + sResponses + " WAVFiles=" + sWAVFiles + " Text= " + sText; }
		}

	protected static class AckVMISignal extends VMISignal
		{
		private int iMessageID;
		private String sLogin;
		private int iAckCode;

		public AckVMISignal(int iMessageID, String sLogin, int iAckCode)
			{
			super(siAck);
			this.iMessageID = iMessageID;
			this.sLogin = sLogin;
			this.iAckCode = iAckCode;
			}

		/**
		 * The base header is written first, then message ID, login and ack code; the client must
		 * read these fields in the same order.
		 */
		public void write(DataOutputStream s) throws IOException
			{
			super.write(s);
			s.writeInt(iMessageID);
			s.writeUTF(sLogin);
			s.writeInt(iAckCode);
			}

		public String toString() { return super.toString() + " iMessageID=" + iMessageID + " Login=" + sLogin + " AckCode=" + iAckCode; }
		}

	protected static class ResponseVMISignal extends VMISignal
		{
		private int iMessageID;
		private String sLogin;
		private String sResponse;

		public ResponseVMISignal(int iMessageID, String sLogin, String sResponse)
			{
			super(siResponse);
			this.iMessageID = iMessageID;
			this.sLogin = sLogin;
			this.sResponse = sResponse;
			}

		/**
		 * Same layout as AckVMISignal, but with the response text in place of the ack code.
		 */
		public void write(DataOutputStream s) throws IOException
			{
			super.write(s);
			s.writeInt(iMessageID);
			s.writeUTF(sLogin);
			s.writeUTF(sResponse);
			}

		public String toString() { return super.toString() + " iMessageID=" + iMessageID + " Login=" + sLogin + " Response="
		+ sResponse; }
		}

	protected static class DeleteMessageVMISignal extends VMISignal
		{
		private int iMessageID;
		private String sLogin;

		public DeleteMessageVMISignal(int iMessageID, String sLogin)
			{
			super(siDeleteMessage);
			this.iMessageID = iMessageID;
			this.sLogin = sLogin;
			}

		/**
		 * Wire order is message ID, then login.
		 */
		public static Signal read(DataInputStream s) throws IOException
			{
			int iMessageID = s.readInt();
			String sLogin = s.readUTF();
			return new DeleteMessageVMISignal(iMessageID, sLogin);
			}

		public void dispatch(VMIGateway g) { g.getVMIMan().handleDeleteMessage(g.getClientID(), iMessageID, sLogin); }

		public String toString() { return super.toString() + " iMessageID=" + iMessageID + " Login=" + sLogin; }
		}

	protected static class AddToGroupVMISignal extends VMISignal
		{
		private String sLogin;
		private String sGroupName;

		public AddToGroupVMISignal(String sLogin, String sGroupName)
			{
			super(siAddToGroup);
			this.sLogin = sLogin;
			this.sGroupName = sGroupName;
			}

		/**
		 * Wire order is login, then group name; RemoveFromGroupVMISignal uses the same layout.
		 */
		public static Signal read(DataInputStream s) throws IOException
			{
			String sLogin = s.readUTF();
			String sGroupName = s.readUTF();
			return new AddToGroupVMISignal(sLogin, sGroupName);
			}

		public void dispatch(VMIGateway g) { g.getVMIMan().handleAddToGroup(g.getClientID(), sLogin, sGroupName); }

		public String toString() { return super.toString() + " Login=" + sLogin + " GroupName=" + sGroupName; }
		}

	protected static class RemoveFromGroupVMISignal extends VMISignal
		{
		private String sLogin;
		private String sGroupName;

		public RemoveFromGroupVMISignal(String sLogin, String sGroupName)
			{
			super(siRemoveFromGroup);
			this.sLogin = sLogin;
			this.sGroupName = sGroupName;
			}

		public static Signal read(DataInputStream s) throws IOException
			{
			String sLogin = s.readUTF();
			String sGroupName = s.readUTF();
			return new RemoveFromGroupVMISignal(sLogin, sGroupName);
			}

		public void dispatch(VMIGateway g) { g.getVMIMan().handleRemoveFromGroup(g.getClientID(), sLogin, sGroupName); }

		public String toString() { return super.toString() + " Login=" + sLogin + " GroupName=" + sGroupName; }
		}

	protected static class QueryUserVMISignal extends VMISignal
		{
		private String sLogin;

		public QueryUserVMISignal(String sLogin)
			{
			super(siQueryUser);
			this.sLogin = sLogin;
			}

		public static Signal read(DataInputStream s) throws IOException
			{
			String sLogin = s.readUTF();
			return new QueryUserVMISignal(sLogin);
			}

		public void dispatch(VMIGateway g) { g.getVMIMan().handleQueryUser(g.getClientID(), sLogin); }

		public String toString() { return super.toString() + " Login=" + sLogin; }
		}

	protected static class SetUserInfoVMISignal extends VMISignal
		{
		private VMIUserInfo ui;

		public SetUserInfoVMISignal(VMIUserInfo ui)
			{
			super(siSetUserInfo);
			this.ui = ui;
			}

		/**
		 * The user info fields follow the base header directly, with no length prefix.
		 */
		public void write(DataOutputStream s) throws IOException
			{
			super.write(s);
			ui.write(s);
			}

		public String toString() { return super.toString() + ui; }
		}

	protected static class QueryGroupVMISignal extends VMISignal
		{
		private String sGroupName;

		public QueryGroupVMISignal(String sGroupName)
			{
			super(siQueryGroup);
			this.sGroupName = sGroupName;
			}

		public static Signal read(DataInputStream s) throws IOException
			{
			String sGroupName = s.readUTF();
			return new QueryGroupVMISignal(sGroupName);
			}

		public void dispatch(VMIGateway g) { g.getVMIMan().handleQueryGroup(g.getClientID(), sGroupName); }

		public String toString() { return super.toString() + " GroupName=" + sGroupName; }
		}

	protected static class SetGroupInfoVMISignal extends VMISignal
		{
		private VMIGroupInfo gi;

		public SetGroupInfoVMISignal(VMIGroupInfo gi)
			{
			super(siSetGroupInfo);
			this.gi = gi;
			}

		/**
		 * The member count is written before the name list, so it can be larger than the list that
		 * follows.
		 */
		public void write(DataOutputStream s) throws IOException
			{
			super.write(s);
			gi.write(s);
			}

		public String toString() { return super.toString() + gi; }
		}

	protected static class LogEventVMISignal extends VMISignal
		{
		private int iEventID;
		private String sEventType;
		private String sEvent;

		public LogEventVMISignal(int iEventID, String sEventType, String sEvent)
			{
			super(siLogEvent);
			this.iEventID = iEventID;
			this.sEventType = sEventType;
			this.sEvent = sEvent;
			}

		/**
		 * Wire order is event ID, event type, then event text.
		 */
		public static Signal read(DataInputStream s) throws IOException
			{
			int iEventID = s.readInt();
			String sEventType = s.readUTF();
			String sEvent = s.readUTF();
			return new LogEventVMISignal(iEventID, sEventType, sEvent);
			}

		public void dispatch(VMIGateway g) { g.getVMIMan().handleLogEvent(g.getClientID(), iEventID, sEventType, sEvent); }

		public String toString() { return super.toString() + "EventID=" + iEventID + " Event=" + sEvent; }
		}
	}
