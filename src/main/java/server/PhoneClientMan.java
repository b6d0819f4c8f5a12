package server;

import java.net.Socket;

// One connection for each phone vocgw that we support.

public class PhoneClientMan extends SocketMan {
	private Server s;
	private int cLicenses;
	private PhoneClientGatewaySet gs;

    //==============
    // Public Methods
	//==============

	public PhoneClientMan(Server s) {
		super("PhoneClientMan",
			  s.getConfig().getPhoneClientListeningPortNo());
		this.s = s;
		this.cLicenses = s.getLicenseMan().getCountPhoneClient();
		this.gs = new PhoneClientGatewaySet(this);
	}

	public Server getServer() {return s;}

	public PhoneClientGatewaySet getGatewaySet() {return gs;}

	public StringSet getIPAddrs() {return gs.getIPAddrs();}

    // A phone vocgw has connected
	public void accept(Socket so) {
		PhoneClientGateway g = new PhoneClientGateway(s);

		try {
			so.setSendBufferSize(1);
		} catch(Exception e) {
			Debug.fail(e);
		}

		g.start(so, s.getQ());
	}

	public void dial(DialEvent ev) {
		gs.dial(ev);
	}

	public void allocFailed(DialEvent ev) {
		ev.setDialResult(6);
		ev.dispatch();
    }

	public void startAudio(PhoneClientGateway.Line l, AudioSettings as) {
		l.getGateway().sendSignal(new PhoneSignal.StartAudio(l, as));
	}

	public void changeIPAddr(PhoneClientGateway.Line l, int ipAddrOld,
							 int ipAddrNew) {
		l.getGateway().sendSignal(
					new PhoneSignal.ChangeIPAddr(l, ipAddrOld, ipAddrNew));
	}

	public void updateClusterInfo() {
		gs.updateClusterInfo();
	}

	public void sendPhoneClientSignal(
					PhoneSignal.PhoneClient si, String sIPAddr) {
		PhoneClientGateway g = gs.find(sIPAddr);

		// VCG may have lost connection to server
		if (g != null)
			g.sendSignal(si);
	}

	// Return the number of available lines across all VCGs
	public int getCountLinesAvailable() {
		return gs.getCountLinesAvailable();
	}

	// Tear down the entire call with the phone Line.
	public void disconnect(PhoneClientGateway.Line l) {
		// If the VCG for this Line isn't connected anymore don't disconnect
		if (l != null && gs.contains(l.getGateway()))
			l.getGateway().disconnect(l);
	}

	// Tear down the call with the phone VCG.  This method is called during an
	// error condition where the sessionno doesn't map to a line.
	public void disconnect(DialEvent ev) {

		// If the VCG for this Line isn't connected anymore don't disconnect
		if (gs.contains(ev.getGateway()))
			ev.getGateway().disconnect(ev.getSession());
	}

	// Allocates the requested number of licenses, up to the number available.
	public int allocLicenses(int cLines) {
		int cGranted = Math.min(cLines, cLicenses);
		cLicenses -= cGranted;
		return cGranted;
	}

	// Return used licenses back to the bucket
	public void freeLicenses(int cLines) {
		cLicenses += cLines;
	}

	//===============
	// Dial Event Class
	//===============

	public static abstract class DialEvent extends Q.Event {
		protected String sIPAddr;
		protected int iDialResult;
		protected MACAddr ma;
		protected PhoneClientGateway g;
		protected int iSession;
		protected PhoneClientGateway.Line l;
		protected boolean bAutoAnswer;
		protected String sCallerInfo;

		public DialEvent(String sIPAddr, MACAddr ma, boolean bAutoAnswer,
						 String sCallerInfo) {
			this.sIPAddr = sIPAddr;
			this.ma = ma;
			this.bAutoAnswer = bAutoAnswer;
			this.sCallerInfo = sCallerInfo;
		}

		public String getDottedIPAddr() {return sIPAddr;}
		public MACAddr getMACAddr() {return ma;}
		public PhoneClientGateway getGateway() {return g;}
		public void setGateway(PhoneClientGateway g) {this.g = g;}
		public int getSession() {return iSession;}
		public void setSession(int iSession) {this.iSession = iSession;}
		public String getDialString() {return ma.toHexString();}
		public boolean isAutoAnswer() {return bAutoAnswer;}
		public String getCallerInfo() {return sCallerInfo;}
		public void setDialResult(int iDialResult) {
			this.iDialResult = iDialResult;
		}
		public int getDialResult() {return iDialResult;}
		public void setLine(PhoneClientGateway.Line l) {this.l = l;}
		public PhoneClientGateway.Line getLine() {return l;}
	}
}
