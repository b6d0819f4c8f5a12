/*
 * Represents a location entity backed by a NameInfo and offers static lookups over the location
 * name list the VAI returns, which can be narrowed to one site. create checks a KeyedPropertySet
 * against the allowed keys, then asks the VAI to create the entity with type code 4, the same code
 * used for lookup by internal name.
 */
package vai;

import server.NameInfo;
import server.NameInfoSet;
import server.StringSet;

public class Location extends Entity {

	/**
	 * Dotted patterns ending in "*" allow every element of the named indexed set, as checkKeys in
	 * KeyedPropertySet applies them.
	 */
	private static final String[] saKeys = new String[] {"Name", "Spoken Name", "Description", "Site",
		"Access Points", "Access Points.*", "Neighbors", "Neighbors.*"};

	private static final StringSet ssKeys = new StringSet (saKeys);
	
	Location (VAI vai, NameInfo ni) {
		super(vai, ni);
	}

	public static LocationSet getLocations (VAI vai) throws VAIException {
		return getLocations (vai, "");
	}

	public static LocationSet getLocations (VAI vai, String sSiteName) throws VAIException {
		return new LocationSet (vai, vai.getLocationNameInfo(sSiteName).copy());
	}
	
	public static Location getLocationWithInternalName (VAI vai, String sInternalName) throws VAIException {
		return (Location)Entity.getEntityWithInternalName(vai, sInternalName, 4);
	}
		
	/**
	 * Uses the same empty site name as getLocations(vai) and wraps every match.
	 */
	public static LocationSet getLocationsWithName (VAI vai, String sLocationName) throws VAIException {
		NameInfoSet nis = vai.getLocationNameInfo("");		
		NameInfoSet nisMatching = nis.findMatches(sLocationName);
		return new LocationSet (vai, nisMatching);		
	}

	/**
	 * Returns null when no name matches, and the first match when several do.
	 */
	public static Location getLocationWithName (VAI vai, String sLocationName, String sSiteName) throws VAIException {
		NameInfoSet nis = vai.getLocationNameInfo(sSiteName);
		int i = nis.findFirstMatch(sLocationName);
		if (i != -1)
			return new Location (vai, nis.elementAt(i));
		else
			return null;
	}
	
	public static Location create (VAI vai, KeyedPropertySet ps) throws VAIException {
		ps.checkKeys(ssKeys);	
		return (Location)vai.createEntity(4, ps.getKVSet());
	}

	public String getName() {
		return ni.getExtName();
	}

	public static String[] getPropertyKeys() {
		return saKeys;
	}
	
	/**
	 * Updates accept the same keys as creation.
	 */
	public static String[] getPropertyKeysForUpdate() {
		return saKeys;
	}
	
	public String toString() {
		return getName();
	}

	StringSet getPropertyKeySet () {
		return ssKeys;
	}
	
}
