/*
 * Ordered list of locations backed by a Vector. add keeps entries unique by equals and reports
 * whether it added, while addMulti appends repeats. Lookups are linear scans, and elementAt
 * asserts its index is in range.
 */
package server;

import java.util.Vector;

public class LocationSet {

    private Vector vLocations;

    public LocationSet() {
	vLocations = new Vector();
    }

    public LocationSet(Location l) {
	vLocations = new Vector();
	add(l);
    }

    public boolean add(Location l) {
	if (vLocations.contains(l)) {
	    return false;
	}
	vLocations.addElement(l);
	return true;
    }

    public void addMulti(Location l) {
	vLocations.addElement(l);
    }

    public void remove(Location l) {
	vLocations.removeElement(l);
    }

    public int indexOf(Location l) {
	return vLocations.indexOf(l);
    }

    public boolean contains(Location l) {
	return vLocations.contains(l);
    }

    public Location elementAt(int i) {
	Debug.assertx(0 <= i && i < size());
	return (Location)vLocations.elementAt(i);
    }

    public int size() {
	return vLocations.size();
    }

    /**
     * Returns the first location with the given name, or null.
     */
    public Location find(String sLocationName) {
	for (int i = 0; i < size(); i++) {
	    if (elementAt(i).getLocationName().equals(sLocationName)) {
		return elementAt(i);
	    }
	}
	return null;
    }

}
