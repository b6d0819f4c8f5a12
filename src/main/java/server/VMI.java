/*
 * Represents a VMI client as a call party with its own call manager, used to broadcast prompts to
 * groups. It has no network endpoint, so its address and port getters go to Debug.fail. It is
 * always a VIP with every permission, reports availability 0 and does not record utterances.
 */
package server;

/* A party representing a VMI. */

public class VMI extends Party {

	private String sClientID;
	private CallMan cm;

	public VMI (Server s, String sClientID) {
		super(7, s, makeName(sClientID));
		this.sClientID = sClientID;
		cm = new VMICallMan(this);
	}

	private static String makeName (String sClientID) {
		// E.g. client ID "Main Desk" becomes party name "v-main_desk".
		return "v-" + sClientID.replace(' ', '_').toLowerCase();
	}

	public String getSiteName () {
		return SiteMan.getGlobal();
	}

	public CallMan getCallMan () {
		return cm;
	}

	public int getPortNo () {
		Debug.fail();
		return 0;
	}

	public int getIPAddr () {
		Debug.fail();
		return 0;
	}

	public String getDottedIPAddr () {
		Debug.fail();
		return null;
	}

	public MACAddr getMACAddr () {
		Debug.fail();
		return null;
	}

	public String[] getPromptPath () {
		return s.getSystemInfo().getDefaultPromptPath(s.getLocaleMan());
	}

	public String getExtName () {
		return sClientID;
	}

	public String getDisplayName () {
		return sClientID;
	}

	public boolean isVIP () {
		return true;
	}

	public int getAvailability (Party pCaller, int iPriority, boolean bMessage, boolean bForwarding) {
		return 0;
	}

	public Prompt getNamePrompt () {
		return new AtomPrompt(sClientID, sClientID);
	}

	public boolean hasPermissions (long iMask) {
		return true;
	}

	public boolean isRecordUtterances () {
		return false;
	}

	public void broadcastPrompt (String sGroupName, String sText, boolean bUrgent) {
		broadcastPrompt(sGroupName, new TextPrompt(sText), bUrgent);
	}

	public void broadcastPrompt (String sGroupName, Prompt p, boolean bUrgent) {
		// Broadcasting replaces the call manager's state; the text overload wraps its text in a
		// TextPrompt and comes here.
		cm.setState(new PromptBroadcastCMState(cm, sGroupName, bUrgent, p));
	}

	public String getDeviceTypeString () {
		return Text.get("T.VMI");
	}

	public String getCallerInfo () {
		return toString();
	}

	public String toString () {
		return "[" + sClientID + "]";
	}

}
