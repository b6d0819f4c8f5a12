/*
 * Call manager for a VMI party: it starts inactive, has no user and no IP address or port, and
 * ignores signals, caller names, hold status, audio settings and call end. Of the network queries,
 * only getBroadcastPort returns a value.
 */
package server;

class VMICallMan extends CallMan {

	public VMICallMan (VMI vmi) {
		super(vmi);
		cs = new InactiveCMState(this);
	}

	public User getUser () {
		return null;
	}

	public int getIPAddr () {
		Debug.fail();
		return 0;
	}

	public String getDottedIPAddr () {
		Debug.fail();
		return null;
	}

	public int getPortNo () {
		Debug.fail();
		return 0;
	}

	public int getBroadcastPort () {
		return sp.getIPPortNo();
	}

	public void sendAudioSettings (AudioSettings as) {
	}

	protected void sendSignal (Signal s) {
	}

	public void sendCallerName (String sDisplayName, String sName, Call c) {
	}

	public void sendHoldStatus () {
	}

	public void endCall (boolean bLinkFailed) {
	}

	public void changeIPAddr (User uOther, int ipAddrOld) {
	}

}
