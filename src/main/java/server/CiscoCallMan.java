package server;

class CiscoCallMan extends CallMan {
    private User u;            // the User object
    private CiscoPhone ph;     // the user's Cisco phone or null
    private CiscoMan cim;      // the Cisco Manager
    private String sCallerName;  // caller's display name (if we've received it yet)

    public CiscoCallMan(User u) {
        super(u);
        this.u = u;
        cim = u.getServer().getCiscoMan();
	cs = new InactiveCMState(this);
	// "" means no caller name has arrived; the login display name is shown instead.
	sCallerName = "";
    }

    public User getUser() {
        return u;
    }

    public void setUser(User u) {
        this.u = u;
        setParty(u);
        cs.setCallMan(this);
    }

    public Phone getPhone() {
        return ph;
    }

    public void setPhone(CiscoPhone ph) {
        this.ph = ph;
        // ph must be non-null here.
        ph.setUser(u);  // initialize the phone's User.
	cs.setCallMan(this);
    }

    public boolean isCiscoPhone() {
        return true;
    }

    public void sendAudioSettings(AudioSettings as) {
	if (ph != null && ph.getLine() != null)
	    sendSignal(new PhoneSignal.StartAudio(ph.getLine(), as));
	// Reported as started at once, even when no signal was sent because there is no line.
	handleAudioStarted(cs); // don't wait for the audio to start
    }
    
    public void playPrompt(String sPrompt, boolean bForceSpeaker) {
	cim.playPrompt(u, sPrompt);
    }

    public void sendCallerName(String sDisplayName, String sName, Call c) {
	// Accented characters are mapped before the name is sent for display.
	sCallerName = Text.mapAccentedChars(sDisplayName);
        Log.log(u, "In CiscoCallMan.sendCallerName.  cs= " + cs + " callername=" + sCallerName + " softkeys=" + cs.getSoftKeys());
	cim.displayTextWithResponses(u, sCallerName, cs.getSoftKeys());
    }
    
    public void sendName() {
	String sDisplayName = getLoginDisplayName();
        // An empty name means logged out, so no message status is shown.
        if (u.getName().equals(""))
	    cim.displayText(u, sDisplayName);
	else
	    cim.displayTextAndMessageStatus(u, sDisplayName);
    }

    public void setSoftKeys() {
	// Falls back to the login display name until a caller name has arrived.
	if (sCallerName.equals(""))
	    cim.displayTextWithResponses(u, getLoginDisplayName(), cs.getSoftKeys());
	else
	    cim.displayTextWithResponses(u, sCallerName, cs.getSoftKeys());
    }

    private String getLoginDisplayName() {
	return (u.getName().equals("") ?
		Text.get("T.Logged Out") :
		u.getFullNameOnBadge(u));
    }

    /**
     * Terminate the current call (if any). Unless the link failed, the phone
     * is disconnected; then the user's name is displayed again.
     * @param bLinkFailed was the link broken, or did we terminate it ourselves?
     */
    public void endCall(boolean bLinkFailed) {
	// After a link failure no disconnect is sent. The phone is dropped either way.
	if (!bLinkFailed && ph != null)
	    getServer().getPhoneMan().disconnect(ph);
        ph = null;
	// Cleared so later soft-key updates show the login name again.
	sCallerName = "";
	sendName();
    }

    /**
     * Send an IP address change for uOther to the phone's line.
     * @param uOther the user whose IP address changed
     * @param ipAddrOld the previous IP address
     */
    public void changeIPAddr(User uOther, int ipAddrOld) {
	if (ph != null && ph.getLine() != null)
	    sendSignal(new PhoneSignal.ChangeIPAddr(ph.getLine(), ipAddrOld, uOther.getIPAddr()));
    }

    /**
     * Returns true iff there is a live link to a user's badge.
     * @return True iff there is a live link to a user's badge.
     */
    public boolean isConnected() {
        return cim.isConnected(u.getMACAddr());
    }

    
    public int getIPAddr() {
	// 0 and "" stand for "no phone".
	return (ph == null) ? 0 : ph.getIPAddr();
    }

    public String getDottedIPAddr() {
	return (ph == null) ? "" : ph.getDottedIPAddr();
    }

    public String getDottedDeviceIPAddr() {
        return cim.getDottedDeviceIPAddr(u.getMACAddr());
    }
    
    public int getPortNo() {
	return (ph == null) ? 0 : ph.getPortNo();
    }

    private void sendSignal(Signal s) {
	if (ph != null && ph.getLine() != null)
	    ph.getLine().getGateway().sendSignal((PhoneSignal) s);
    }
}
