package server;

import java.util.Vector;

// Phone client gateway set.

public class PhoneClientGatewaySet {
	private Vector vGateways;
	private PhoneClientMan pcm;

	//==============
	// Public Methods
	//==============

	public PhoneClientGatewaySet(PhoneClientMan pcm) {
		this.vGateways = new Vector();
		this.pcm = pcm;
	}

	public PhoneClientGateway elementAt(int i) {
		Debug.assertx(0 <= i && i < size());
		return (PhoneClientGateway) vGateways.elementAt(i);
	}

	public boolean add(PhoneClientGateway g) {
		if (contains(g))
			return false;

		vGateways.addElement(g);
		return true;
	}

	public void remove(PhoneClientGateway g) {
		vGateways.removeElement(g);
	}

	public int size() {return vGateways.size();}

	public boolean contains(PhoneClientGateway g) {
		for (int i=0; i<size(); i++)
			if (g == elementAt(i))
				return true;

		return false;
	}

	public PhoneClientGateway find(String sIPAddr) {
		for (int i=0; i<size(); i++)
			if (elementAt(i).getDottedIPAddr().equals(sIPAddr))
				return elementAt(i);

		return null;
	}

	public void updateClusterInfo() {
		for (int i=0; i<size(); i++)
			elementAt(i).updateClusterInfo();
	}

	public void dial(PhoneClientMan.DialEvent ev) {
		PhoneClientGateway g = find(ev.getDottedIPAddr());

		if (g == null)
			pcm.allocFailed(ev);
		else
			g.dial(ev);
	}

	// Return the number of available lines across all VCGs
	public int getCountLinesAvailable() {
		int cLines = 0;

		for (int i=0; i<size(); i++)
			cLines += elementAt(i).getCountLinesAvailable();

		return cLines;
	}

	// Return the IP addresses for all VCGs
	public StringSet getIPAddrs() {
		StringSet ssIP = new StringSet();

		for (int i=0; i<size(); i++)
			ssIP.add(elementAt(i).getDottedIPAddr());

		return ssIP;
	}
}
