package jtapi;

import java.util.Vector;

import server.Debug;

/**
 * Set of Cisco phone infos.
 */
public class CiscoPhoneInfoSet {
	private Vector vCiscoPhoneInfo = new Vector();

	public CiscoPhoneInfoSet() {}

	public void addMulti(CiscoPhoneInfo cpi) {
		vCiscoPhoneInfo.addElement(cpi);
	}

	public CiscoPhoneInfo elementAt(int i) {
		Debug.assertx(0 <= i && i < size());
		return (CiscoPhoneInfo) vCiscoPhoneInfo.elementAt(i);
	}

	public int size() {
		return vCiscoPhoneInfo.size();
	}

	// one phone per line
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size(); i++)
			sb.append(elementAt(i)).append("\n");
		return sb.toString();
	}
}
