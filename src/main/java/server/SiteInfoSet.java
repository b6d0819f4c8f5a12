/*
 * Keeps an ordered list of SiteInfo objects and writes it in binary as an int count followed by
 * each element's own binary form, which read consumes in the same order.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SiteInfoSet {
	/*
	 * PUBLIC METHODS
	 */

	public boolean add(SiteInfo si) {
		if (vSiteInfo.contains(si))
			return false;
		vSiteInfo.addElement(si);
		return true;
	}

	public void remove(SiteInfo si) {
		vSiteInfo.removeElement(si);
	}

	public int indexOf(SiteInfo si) {
		return vSiteInfo.indexOf(si);
	}

	public boolean contains(SiteInfo si) {
		return vSiteInfo.contains(si);
	}

	public SiteInfo elementAt(int i) {
		// The index must lie in 0 to size()-1; Debug.assertx checks that before the cast.
		Debug.assertx(0 <= i && i < size());
		return (SiteInfo) vSiteInfo.elementAt(i);
	}

	public int size() {
		return vSiteInfo.size();
	}

	public void write(DataOutputStream s) throws IOException {
		s.writeInt(size());
		for (int i = 0; i < size(); i++)
			elementAt(i).write(s);
	}

	public static SiteInfoSet read(DataInputStream s) throws IOException {
		SiteInfoSet sis = new SiteInfoSet();
		int c = s.readInt();
		for (int i = 0; i < c; i++)
			sis.add(SiteInfo.read(s));
		return sis;
	}

	/*
	 * PRIVATE VARIABLES
	 */

	private Vector vSiteInfo = new Vector();
}
