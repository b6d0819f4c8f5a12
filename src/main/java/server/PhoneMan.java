package server;

import java.net.Socket;
import java.util.Enumeration;

// One connection for each telephony server (VTS) that we support.
// Each VTS serves the site it names in its InitGateway signal.

public class PhoneMan extends SocketMan {
	private Server s;
	private int[] acLicensesUsed = new int[TelephonyInfo.saInterfaceTypeNames.length];

    //==============
    // Public Methods
	//==============

	public PhoneMan(Server s) {
		super("PhoneMan", s.getConfig().getPhoneListeningPortNo());
		this.s = s;
	}

	// A VTS has connected
	public void accept(Socket so) {
		PhoneGateway g = new PhoneGateway(s);
		g.start(so, s.getQ());
	}

	// Dial on a gateway of the phone's PBX site
	public void dial(DialEvent ev) {
		ev.getPhone().getPBXSite().getGatewaySet().dial(ev);
	}

	public void allocFailed(DialEvent ev) {
		ev.setDialResult(Phone.drNoLineAvailable);
		ev.dispatch();
	}

	// Tear down the call with the phone's line.
	public void disconnect(Phone ph) {
		PhoneGateway.Line l = ph.getLine();

		// If the VTS for this Line isn't connected anymore don't disconnect
		if (l != null && l.getSite().getGatewaySet().contains(l.getGateway()))
			l.getGateway().handleDisconnect(ph);
	}

	// Tear down a dial that has no line yet.
	public void disconnect(DialEvent ev) {
		PhoneGateway g = ev.getGateway();

		// If the VTS isn't connected anymore don't disconnect
		if (g != null && ev.getPhone().getPBXSite().getGatewaySet().contains(g))
			g.handleDisconnect(ev.getSession());
	}

	// Allocates the lines of a VTS with this telephony info, up to the
	// number of licenses left for its interface type.
	public int allocLicenses(TelephonyInfo ti) {
		if (!ti.bEnabled)
			return 0;
		int cGranted = Math.max(0, Math.min(ti.cLines,
				ti.getCountLicenses(s) - acLicensesUsed[ti.iInterface]));
		acLicensesUsed[ti.iInterface] += cGranted;
		return cGranted;
	}

	// Return used licenses back to the bucket
	public void freeLicenses(TelephonyInfo ti, int cLines) {
		acLicensesUsed[ti.iInterface] -= cLines;
	}

	// Return the number of available lines of the site's PBX site
	public int getCountLinesAvailable(Site sit) {
		return sit.getPBXSite().getGatewaySet().getCountLinesAvailable();
	}

	// Return the IP addresses of all connected VTSs
	public StringSet getIPAddrs() {
		StringSet ss = new StringSet();
		for (Enumeration e = s.getSiteMan().getSiteEnum(); e.hasMoreElements(); )
			ss.add(((Site) e.nextElement()).getGatewaySet().getIPAddrs());
		return ss;
	}

	// Phones are not named entities: every Phone has the entity name
	// Phone.sEntityName, so no phone can be found by name.
	public Entity getPhone(String sName) {
		return null;
	}

	//===============
	// Dial Event Class
	//===============

	public static abstract class DialEvent extends Q.Event {
		protected Phone ph;
		protected String sCallerInfo;
		protected boolean bRingback;
		protected int iDialResult;
		protected PhoneGateway g;
		protected int iSession;

		public DialEvent(Phone ph, Party pCaller, boolean bRingback) {
			this.ph = ph;
			this.sCallerInfo = pCaller.getCallerInfo();
			this.bRingback = bRingback;
		}

		public Phone getPhone() {return ph;}
		public String getCallerInfo() {return sCallerInfo;}
		public boolean isRingback() {return bRingback;}
		public PhoneGateway getGateway() {return g;}
		public void setGateway(PhoneGateway g) {this.g = g;}
		public int getSession() {return iSession;}
		public void setSession(int iSession) {this.iSession = iSession;}
		public void setDialResult(int iDialResult) {
			this.iDialResult = iDialResult;
		}
		public int getDialResult() {return iDialResult;}
	}
}
