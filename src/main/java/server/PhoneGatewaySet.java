/*
 * Holds a site's telephony gateways without duplicates and applies site-wide actions (telephony
 * info, cluster info, D-channel trace) to each of them. dial picks one gateway with
 * getBestAllocChoice and, when the set has no available lines, fails the event through the phone
 * manager. getNoLinesAvailablePrompt uses the same choice to explain why no line could be had.
 */
package server;

import java.util.Vector;

public class PhoneGatewaySet {
	private Vector vGateways = new Vector();
	private Site sit;

	public PhoneGatewaySet(Site sit) {
		this.sit = sit;
	}


	public PhoneGateway elementAt(int i) {
		Debug.assertx(0 <= i && i < size());
 		return (PhoneGateway) vGateways.elementAt(i);
	}

	/**
	 * Returns false when the same gateway object is already present.
	 */
	public boolean add(PhoneGateway g) {
		if (contains(g))
			return false;
		vGateways.addElement(g); 
		return true;
	}
	
	public void remove(PhoneGateway g) {
		vGateways.removeElement(g);
	}

	public int size() {return vGateways.size();}

	public boolean contains(PhoneGateway g) {
		for (int i = 0; i < size(); i++)
			if (g == elementAt(i))
				return true;
		return false;
	}

	/**
	 * Returns the first gateway with that dotted address, or null.
	 */
	public PhoneGateway find(String sIPAddr) {
		for (int i = 0; i < size(); i++)
			if (elementAt(i).getDottedIPAddr().equals(sIPAddr))
				return elementAt(i);
		return null;
	}


	public void updateTelephonyInfo(TelephonyInfo tiNew) {
		for (int i = 0; i < size(); i++)
			elementAt(i).updateTelephonyInfo(tiNew);
	}

	public void updateClusterInfo() {
		for (int i = 0; i < size(); i++)
 			elementAt(i).updateClusterInfo();
	}


	public void dial(PhoneMan.DialEvent ev) {
		PhoneGateway g = getBestAllocChoice();
		if (g == null)
			sit.getServer().getPhoneMan().allocFailed(ev);
		else
			g.dial(ev);
	}

	/**
	 * Returns null when the total of available lines is zero, which includes an empty set.
	 * Otherwise a later gateway replaces the current pick whenever isBetterChoice on the pick
	 * returns false.
	 */
	private PhoneGateway getBestAllocChoice() {
		if (getCountLinesAvailable() == 0)
			return null;

		PhoneGateway gBest = elementAt(0);
		for (int i = 1; i < size(); i++)
			if (!gBest.isBetterChoice(elementAt(i)))
				gBest = elementAt(i);
		return gBest;
	}
	
	public void startDChannelTrace() {
		for (int i=0; i<size(); i++)
			elementAt(i).startDChannelTrace();
	}


	public int getCountLinesAvailable() {
		int cLines = 0;
		for (int i = 0; i < size(); i++)
			cLines += elementAt(i).getCountLinesAvailable();
		return cLines;
	}


	//Return a prompt explaining why no line is available
	public Prompt getNoLinesAvailablePrompt() { 
		// An empty set is logged and gets its own prompt.
		if (size() == 0) {
			Log.log("No telephony server started for site " + sit.getExtName());
			return new AtomPrompt("P.telephony_server_not_started");
		}

		PhoneGateway g = getBestAllocChoice();
		// With no gateway chosen, the first gateway's reasons are reported.
		if (g == null)  //all lines might be busy for the moment - probably a temporary condition
 			return elementAt(0).getNoLinesAvailablePrompt();
		return g.getNoLinesAvailablePrompt();
	}


	public TelStatusSet getTelStatusSet() {
		TelStatusSet tss = new TelStatusSet();
		for (int i = 0; i < size(); i++)
			tss.addMulti(elementAt(i).getTelStatus());
		return tss;
	}


	public StringSet getIPAddrs() {
		StringSet ssIP = new StringSet();
		for (int i = 0; i < size(); i++)
			ssIP .add(elementAt(i).getDottedIPAddr());
		return ssIP;
	}

}
