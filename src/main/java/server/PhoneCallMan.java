package server;

class PhoneCallMan extends CallMan {
	private Server s;
	private Phone ph;
	private String sDTMF;
	private DTMFEvent evDTMF;
	private final long iDefaultDTMFSpacingMillis = 1000;
 
	public PhoneCallMan(Phone ph) {
		super(ph);
		this.s = ph.getServer();
		this.ph = ph;
		this.sDTMF = "";
		cs = new InactiveCMState(this);
	}
 
	public Phone getPhone() {return ph;}
	public User getUser() {return ph.getUser();}
	public int getIPAddr() {return ph.getIPAddr();}
	public String getDottedIPAddr() {return ph.getDottedIPAddr();}
	public int getPortNo() {return ph.getPortNo();}
 
 
	public void sendAudioSettings(AudioSettings as) {
		sendSignal(new PhoneSignal.StartAudio(ph.getLine(), as));
		handleAudioStarted(cs);
	}
 
	public void sendDTMF(String sDTMF, long iSpacingMillis) {
		this.sDTMF = this.sDTMF + sDTMF;
 
		if (evDTMF == null) {
			evDTMF = new DTMFEvent(iSpacingMillis);
			s.post(evDTMF);
		}
	}
 
	private class DTMFEvent extends Q.Event {
		private long iSpacingMillis;
 
		public DTMFEvent(long iSpacingMillis) {
			this.iSpacingMillis = iSpacingMillis;
		}
 
		public void dispatch() {
			if (ph.getLine() == null || sDTMF.length() <= 0) {
				evDTMF = null;
 
				// If link has been terminated, do nothing
			} else {
				sendSignal(new PhoneSignal.DTMF(ph.getLine(),
												sDTMF.charAt(0)));
				sDTMF = sDTMF.substring(1);
 
				long iDelay = iSpacingMillis == -1L ?
							  s.getConfig().getDTMFSpacing(
									  iDefaultDTMFSpacingMillis) :
							  iSpacingMillis;
				s.post(iDelay, this);
			}
		}
	}
 
	public void endCall(boolean bLinkFailed) {
		// The network has already terminated the line, so only do it
		// if we have a call
		if (!bLinkFailed)
			getServer().getPhoneMan().disconnect(ph);
	}
 
	public void changeIPAddr(User uOther, int ipAddrOld) {
		sendSignal(new PhoneSignal.ChangeIPAddr(ph.getLine(), ipAddrOld,
												uOther.getIPAddr()));
	}
 
	private void sendSignal(Signal s) {
		if (ph.getLine() != null)
			ph.getLine().getGateway().sendSignal((PhoneSignal) s);
	}
}
