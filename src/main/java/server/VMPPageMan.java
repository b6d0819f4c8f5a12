/*
 * Tracks requests sent to a paging gateway and routes each reply, or a timeout, back to the call
 * manager state that asked. Each request is recorded, a timeout event is posted, and then the
 * request goes to the server stream. Whichever of reply or timeout comes first removes the request
 * and reports to the state, unless the state is dead. A session of 0 means no gateway is
 * registered.
 */
package server;

import java.util.Vector;

/* A manager of VMP paging requests. */

public class VMPPageMan {

	private static final long iDefaultCheckPageableTimeoutMillis = 5000L;
	private static final long iDefaultPageTimeoutMillis = 5000L;

	/* Page return codes. */
	public static final int rcTimeout = -1;
	public static final int rcSenderNotFound = 0;
	public static final int rcRuntime = 1;
	public static final int rcAuthorizationFailed = 2;
	public static final int rcUserDeviceDisabled = 3;
	public static final int rcError = 4;
	public static final int rcUnknownUser = 5;
	public static final int rcFailed = 6;
	public static final int rcQueued = 7;
	public static final int rcSent = 8;
	public static final int rcDeliveredToDevice = 9;
	public static final int rcOpened = 10;
	public static final int rcResponded = 11;
	public static final int rcExpired = 12;
	public static final int rcCancelled = 13;

	private Server s;
	private int iSession;
	private long iCheckPageableTimeoutMillis;
	private long iPageTimeoutMillis;

	private RequestSet rs;

	public VMPPageMan (Server s) {
		this.s = s;
		// Timeouts come from the configuration, with 5000 ms passed as the default.
		iCheckPageableTimeoutMillis = s.getConfig().getCheckPageableTimeoutMillis(iDefaultCheckPageableTimeoutMillis);
		iPageTimeoutMillis = s.getConfig().getPageTimeoutMillis(iDefaultPageTimeoutMillis);
		rs = new RequestSet();
	}

	public void registerGateway (int iSession, boolean bRegister) {
		// Unregistering stores 0, which isGatewayRegistered treats as no gateway.
		this.iSession = bRegister ? iSession : 0;
	}

	public boolean isGatewayRegistered () {
		return iSession != 0;
	}

	public static boolean isPageSent (int iResult) {
		switch (iResult) {
		// A page counts as sent when queued or sent, or when a delivery code (delivered, opened,
		// responded) applies; rcExpired and rcTimeout do not count.
		case rcSent:
		case rcQueued:
			return true;
		default:
			return isPageSentAndDelivered(iResult);
		}
	}

	public static boolean isPageSentAndDelivered (int iResult) {
		switch (iResult) {
		case rcResponded:
		case rcOpened:
		case rcDeliveredToDevice:
			return true;
		default:
			return false;
		}
	}

	public static boolean isSenderUnknown (int iResult) {
		return iResult == rcSenderNotFound;
	}
	
	public static boolean isRecipientUnknown (int iResultCode) {
		return iResultCode == rcUnknownUser;
	}

	public static boolean isVMPPagerPhone (String sPagerPhone) {
		// Pager numbers starting with w or W, e.g. "w1234", go through this gateway.
		return sPagerPhone.startsWith("w") || sPagerPhone.startsWith("W");
	}

	/* Ask the gateway if sName can be paged. */

	public void checkPageable (final String sName, CMState cs) {
		final Request rq = addRequest(Request.rtCheckPageable, sName, cs);
		class Timeout extends Q.Event {
			public void dispatch () {
				// contains tests for this Request object, so a reply that already removed it makes
				// this timeout do nothing.
				if (rs.vRequests.contains(rq)) {
					rs.remove(rq);
					if (!rq.cs.isDead())
						rq.cs.handleCheckPageableResult(false);
				}
			}
		}
		s.post(iCheckPageableTimeoutMillis, new Timeout());
		// The request is recorded and the timeout posted before the gateway is asked, so the reply
		// finds it pending.
		s.getServerStream().checkPageable(iSession, sName);
	}

	/* Called when the result of a checkPageable request for sName is bPageable. */

	public void handleCheckPageableResult (String sName, boolean bPageable) {
		// Takes the earliest pending check for sName; null means the timeout already answered or
		// nothing was asked.
		Request r = removeRequest(Request.rtCheckPageable, sName);
		if (r != null && !r.cs.isDead())
			r.cs.handleCheckPageableResult(bPageable);
	}

	public void sendPage (final String sFrom, String sTo, String sHeader, String sText, CMState cs) {
		// Page requests are keyed by sender, so replies to two pages from one sender match in the
		// order sent.
		final Request rq = addRequest(Request.rtPage, sFrom, cs);
		class Timeout extends Q.Event {
			public void dispatch () {
				if (rs.vRequests.contains(rq)) {
					rs.remove(rq);
					// A timed-out page reports rcTimeout, -1, which lies outside the gateway codes
					// 0 to 13.
					if (!rq.cs.isDead())
						rq.cs.handlePageResult(rcTimeout);
				}
			}
		}
		s.post(iPageTimeoutMillis, new Timeout());
		s.getServerStream().sendPage(iSession, sFrom, sTo, sHeader, sText);
	}

	/* Called when the result of a sendPage request from sName is iResult. */

	public void handlePageResult (String sName, int iResult) {
		Request r = removeRequest(Request.rtPage, sName);
		if (r != null && !r.cs.isDead())
			r.cs.handlePageResult(iResult);
	}

	public Request addRequest (int iType, String sName, CMState cs) {
		Request r = new Request(iType, sName, cs);
		rs.addMulti(r);
		return r;
	}

	public Request removeRequest (int iType, String sName) {
		Request r = rs.find(iType, sName);
		if (r != null)
			rs.remove(r);
		return r;
	}

	private class Request {

		public static final int rtCheckPageable = 0;
		public static final int rtPage = 1;

		public int iType;
		public String sName;
		public CMState cs;

		public Request (int iType, String sName, CMState cs) {
			this.iType = iType;
			this.sName = sName;
			this.cs = cs;
		}

	}

	private class RequestSet {

		private Vector vRequests;

		public RequestSet () {
			vRequests = new Vector();
		}

		public Request elementAt (int i) {
			Debug.assertx(0 <= i && i < size());
			return (Request)vRequests.elementAt(i);
		}

		/* Add element without checking. */

		public void addMulti (Request r) {
			vRequests.addElement(r);
		}

		public void remove (Request r) {
			vRequests.removeElement(r);
		}

		public Request find (int iType, String sName) {
			for (int i = 0; i < size(); i++) {
				Request r = elementAt(i);
				// Type and name must both match, so a check and a page for the same name are kept
				// apart.
				if (r.sName.equals(sName) && r.iType == iType)
					return elementAt(i);
			}
			return null;
		}

		public int size () {
			return vRequests.size();
		}

	}

}
