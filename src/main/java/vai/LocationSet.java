/*
 * Holds a NameInfoSet of locations and builds a new Location wrapper on each elementAt call; the
 * match searches return indexes into that set.
 */
package vai;

import server.NameInfoSet;

public class LocationSet extends EntitySet {

	public LocationSet(VAI vai) {
		this(vai, new NameInfoSet());
	}
	
	LocationSet (VAI vai, NameInfoSet nis) {
		super (vai, nis);
	}
	
	public Location elementAt (int i) {
		return new Location (vai, nis.elementAt(i));		
	}
	
	public int findFirstMatch (String sMatch) {	
		return nis.findFirstMatch(sMatch);
	}
	
	public int findLastMatch (String sMatch) {
		return nis.findLastMatch(sMatch);
	}
	
}
