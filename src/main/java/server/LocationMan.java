/*
 * Keeps an in-memory index of locations by name and by access-point MAC address, loaded from the
 * database and kept in step with it when locations change. Creates, edits and removes go through
 * updateLocationInfo, which reassigns access points, keeps neighbor lists symmetric, refreshes
 * name info and site grammars and rewrites database rows inside nested transaction levels. The
 * cluster manager is notified around each public change. Removals requested through removeLocation
 * are queued and carried out only when the reaper reports no active sessions.
 */
package server;

import java.util.Enumeration;
import java.util.Hashtable;

import util.Util;

public class LocationMan {

    private Server s; // backpointer
    private DB db;
    private Hashtable htName; // (String sName,Location l) pairs
    private Hashtable htAP; // (String sMAC,Location l) pairs
    private StringSet ssRemove;  // deferred removes

    /**
     * Takes the server so the database and the cluster, grammar, enrollment, name-info and reaper
     * managers can be reached through it; the maps stay empty until load runs.
     */
    public LocationMan(Server s) {
	this.s = s;
	initialize();
    }

    /**
     * Drops every in-memory location and any queued removes and refetches the database handle;
     * database rows are left untouched, so load can rebuild the maps afterward.
     */
    public void clear() {
	initialize();
    }

    private void initialize() {
	this.db = s.getDB();
	htName = new Hashtable();
	htAP = new Hashtable();
	ssRemove = new StringSet();
    }

    /**
     * Adds each database location to both maps without clearing them first; an entry already held
     * under the same name is replaced, so call clear beforehand for a full reload.
     */
    public void load() {
	Log.log("Loading locations into memory");
	LocationSet ls = db.getLocations();
	for (int i = 0; i < ls.size(); i++) {
	    addToHash(ls.elementAt(i));
	}
    }

    public Location getLocation(String sLocationName) {
	return((Location)htName.get(sLocationName));
    }

    /**
     * Matches the external name case-insensitively, and an empty site matches any site. If several
     * locations match, the one returned depends on the hashtable's enumeration order.
     */
    public Location getLocationWithExtName(String sExtName, String sSite) {
	Enumeration e = htName.elements();
	int c = htName.size();
	while (c-- > 0) {
	    Location l = (Location)e.nextElement();
	    if (Text.equalsIgnoreCase(l.getExtName(), sExtName)) {
		if (sSite.equals("") || sSite.equals(l.getSiteName())) {
		    return l;
		}
	    }
	}
	return null;
    }

    /**
     * Looks up each name in order; LocationSet.add drops repeats, so a name listed twice yields
     * one entry.
     */
    public LocationSet getLocations(StringSet ssLocationNames) {
	LocationSet ls = new LocationSet();
	for (int i = 0; i < ssLocationNames.size(); i++) {
	    Location l = getLocation(ssLocationNames.elementAt(i));
	    ls.add(l);
	}
	return ls;
    }

    /**
     * A null address maps to no location. Otherwise the exact hex form is tried first, then the
     * form without its last digit, which addToAPHash stores for access points whose hex ends in 0.
     */
    public Location getLocation(MACAddr ma) {
	if (ma.isNull()) {
	    return null;
	}
	String sHex = ma.toHexString();
	Location l = (Location)htAP.get(sHex);
	if (l == null) {
	    // For an access point stored as hex ending in a0, a lookup ending in a7 misses the exact
	    // key, is shortened to end in a, and finds the same location.
	    l = (Location)htAP.get(getSubHexString(sHex));
	}
	return l;
    }

    public NameInfoSet getLocationNameInfo() {
	NameInfoSet nis = new NameInfoSet();
	Enumeration e = htName.elements();
	int c = htName.size();
	while (c-- > 0) {
	    Location l = (Location)e.nextElement();
	    nis.insertSorted(new NameInfo.LocationNameInfo(l.getName(), l.getLocationInfo()));
	}
	return nis;
    }

    /**
     * Unknown addresses fall back to the address text itself.
     */
    public String getExtName(MACAddr ma) {
	Location l = getLocation(ma);
	if (l == null) {
	    return ma.toString();
	} else {
	    return l.getExtName();
	}
    }

    public String getDescription(String sLocationName) {
	return getLocation(sLocationName).getDescription();
    }

    /**
     * For an unknown access point a text-to-speech prompt is built from the address with its
     * characters spaced apart.
     */
    public Prompt getLocationPrompt(MACAddr ma) {
	Location l = getLocation(ma);
	if (l == null) {
	    return(new TTSPrompt(Text.format("T.Access point %1", addSpaces(ma.toString()))));
	} else {
	    return(l.getNamePrompt());
	}
    }

    /**
     * Unknown addresses get the same fallback prompt as the party-less overload.
     */
    public Prompt getLocationPrompt(MACAddr ma, Party p) {
	Location l = getLocation(ma);
	if (l == null) {
	    return getLocationPrompt(ma);
	} else {
	    return(l.getNamePrompt(p));
	}
    }

    /**
     * Sums spoken and spelled names, limited to one site unless the site is empty; two locations
     * with 2 spoken and 1 spelled name each give 6.
     */
    public int getCountNames(String sSite) {
	int cNames = 0;
	Enumeration e = getLocationEnum();
	while (e.hasMoreElements()) {
	    Location l = (Location)e.nextElement();
	    if (!sSite.equals("")) {
		if (!l.getSiteName().equals(sSite)) {
		    continue;
		}
	    }
	    cNames += l.getSpokenNames().size() + l.getSpelledNames().size();
	}
	return cNames;
    }

    public int getCountLocations() {
	return htName.size();
    }

    /**
     * Puts a space between every pair of characters, so "AB12" becomes "A B 1 2"; strings shorter
     * than two characters come back unchanged. The last character is appended after the loop so no
     * trailing space is added.
     */
    private static String addSpaces(String s) {
	StringBuffer sb = new StringBuffer();
	if (s.length() < 2) {
	    return s;
	}
	int i;
	for (i = 0; i < s.length() - 1; i++) {
	    sb.append(s.charAt(i));
	    sb.append(" ");
	}
	sb.append(s.charAt(i));
	return sb.toString();
    }

    /**
     * Returns the location's neighbors plus the location itself, or an empty set when the address
     * is unknown.
     */
    public LocationSet getNeighborhood(MACAddr ma) {
	Location l = getLocation(ma);
	if (l == null) {
	    return(new LocationSet());
	}
	LocationSet ls = getLocations(l.getLocationInfo().ssNeighbors);
	ls.add(l);
	return ls;
    }

    public String createLocation(LocationInfo li) {
	return createLocation("", li);
    }

    /**
     * Registers the name with null info first, in memory and in the database, so
     * updateLocationInfo can treat the real info as an edit from nothing: it assigns access
     * points, links neighbors, adds name info and rebuilds the new site's grammar. An empty name
     * is replaced by a generated one, which is returned.
     */
    public String createLocation(String sLocationName, LocationInfo li) {

	// Brackets the insert and all follow-on updates in one transaction level; the push/pop pairs
	// in the helpers nest inside it.
	db.pushTrans();

	if (sLocationName.equals("")) {
	    sLocationName = makeLocationName(li);
	}
	addToHash(new Location(s, sLocationName, LocationInfo.liNull));

	db.addLocation(sLocationName, LocationInfo.liNull);

	updateLocationInfo(sLocationName, li);

	// notify cluster server
	s.getClusterMan().notifyCreate(sLocationName);

	db.popTrans();

	return sLocationName;
    }

    /**
     * Lowercases the external name and turns spaces into underscores: "Main Lobby" gives
     * l-main_lobby, and if that is taken l-main_lobby0, then l-main_lobby1, and so on until a name
     * is unused.
     */
    private String makeLocationName(LocationInfo li) {
	String sRoot = "l-" + li.p.sExtName.replace(' ', '_').toLowerCase();
	String sLocationName = sRoot;
	int i = 0;
	while (getLocation(sLocationName) != null) {
	    sLocationName = sRoot + i;
	    i++;
	}
	return sLocationName;
    }

    /**
     * The name is queued rather than removed at once; checkRemoveLocations removes it now only if
     * no session is active, otherwise handleAllInactive does so later.
     */
    public void removeLocation(String sLocationName) {
	// Do actual remove only if no users in the system
	ssRemove.add(sLocationName);
	s.getClusterMan().notifyDeferredRemove(sLocationName);
	checkRemoveLocations();
    }

    /**
     * Removes every location of the site at once, without waiting for inactivity, and takes each
     * off the deferred queue so a later check does not remove it again. Grammar updates are
     * deferred until all removals are done.
     */
    public void removeLocationsAtSite(String sSiteName) {
	db.pushTrans();
	StringSet ssNames = getLocationNames(sSiteName);
	s.getGrammarMan().pushDeferGrammarUpdates();
	for (int i = 0; i < ssNames.size(); i++) {
	    removeLocationImmediate(ssNames.elementAt(i));
	    ssRemove.remove(ssNames.elementAt(i));
	}
	s.getGrammarMan().popDeferGrammarUpdates();
	db.popTrans();
    }

    /**
     * Copies the parts, access points and neighbors before changing the site so liOld stays
     * intact; editing it in place would make old and new info equal, and the grammar and neighbor
     * comparisons in updateLocationInfo would see no change.
     */
    public void setSite(String sLocationName, String sSite) {
	LocationInfo liOld = getLocation(sLocationName).getLocationInfo();
	LocationInfo liNew = new LocationInfo(liOld.p.copy(), liOld.mas.copy(), liOld.ssNeighbors.copy());
	liNew.p.sSite = sSite;
	updateLocation(sLocationName, liNew);
    }

    public void handleAllInactive() {
	// any deferred removes can now be actually removed
	checkRemoveLocations();
    }

    /**
     * Runs the queued removes only while the reaper counts no active sessions; otherwise the queue
     * is kept for a later call. The queue is emptied after the loop, not during it, so the
     * indexing stays valid.
     */
    private void checkRemoveLocations() {
	if (ssRemove.size() > 0) {
	    if (s.getReaper().getCountActive() == 0) {
		s.getGrammarMan().pushDeferGrammarUpdates();
		for (int i = 0; i < ssRemove.size(); i++) {
		    removeLocationImmediate(ssRemove.elementAt(i));
		}
		s.getGrammarMan().popDeferGrammarUpdates();
		ssRemove.empty();
	    }
	}
    }

    /**
     * Order matters: the prompt file is deleted while the location is still in the name map, and
     * updating to the null info releases its access points and neighbors and refreshes the old
     * site's grammar. updateLocationInfo puts the location back in the name map, so it is taken
     * out again after the database row is removed.
     */
    private void removeLocationImmediate(String sLocationName) {

	db.pushTrans();

	// notify cluster server
	s.getClusterMan().notifyPreUpdate(sLocationName);

	removePrompt(sLocationName);

	updateLocationInfo(sLocationName, LocationInfo.liNull);

	s.getEnrollmentMan().removeEnrollmentsForName(sLocationName);

	db.removeLocation(sLocationName);
	htName.remove(sLocationName);

	s.getClusterMan().notifyRemove(sLocationName);

	db.popTrans();
    }

    private void removePrompt(String sLocationName) {
	Util.fileDelete(getLocation(sLocationName).getPromptFile());
    }

    /**
     * Pass a new info object, not the location's current one changed in place, or the old/new
     * comparisons in updateLocationInfo see no difference.
     */
    public void updateLocation(String sLocationName, LocationInfo liNew) {

	// notify cluster server
	s.getClusterMan().notifyPreUpdate(sLocationName);
	
	updateLocationInfo(sLocationName, liNew);
	
	// notify cluster server
	s.getClusterMan().notifyUpdate(sLocationName);
    }

    /**
     * Expects the name to be in the map. Each access point in the new info is first detached from
     * whichever location holds it, so an address maps to one location; then the old keys are
     * dropped, neighbor links are diffed, the new info is set and re-keyed, and name info,
     * grammars and the database row are updated.
     */
    private void updateLocationInfo(String sLocationName, LocationInfo liNew) {
	db.pushTrans();
	Location l = getLocation(sLocationName);
	LocationInfo liOld = l.getLocationInfo();
	// Goes through the public removeAP, so each previous owner also gets its row rewritten and its
	// cluster notifications.
	removeAPs(liNew.mas);
	removeFromHash(l);
	updateNeighbors(sLocationName, liOld, liNew);
	l.setLocationInfo(liNew);
	addToHash(l);
	s.getNameInfoMan().update(sLocationName, liOld, liNew);
	updateGrammars(liOld, liNew);
	updateDB(l);
	db.popTrans();
    }

    /**
     * Grammars are not rebuilt while a restore is in progress.
     */
    private void updateGrammars(LocationInfo liOld, LocationInfo liNew) {
	if (RestoreMan.isRestoring()) {
	    return;
	}
	if (isLocationNamesGrammarChange(liOld, liNew)) {
	    updateLocationNamesGrammars(liOld, liNew);
	}
    }

    private boolean isLocationNamesGrammarChange(LocationInfo liOld,
						 LocationInfo liNew) {
	if (!liNew.p.getSpokenNames().equals(liOld.p.getSpokenNames())) {
	    return true;
	}
	if (!liNew.p.getSpelledNames().equals(liOld.p.getSpelledNames())) {
	    return true;
	}
	if (!liNew.p.sSite.equals(liOld.p.sSite)) {
	    return true;
	}
	return false;
    }

    /**
     * Grammars are per site. A new location rebuilds only its site; otherwise the old site is
     * rebuilt, and the new site too when it differs. Moving from site A to site B rebuilds A then
     * B; renaming within A rebuilds A once.
     */
    private void updateLocationNamesGrammars(LocationInfo liOld,
				       LocationInfo liNew) {
	if (liOld.isNull()) {
	    updateLocationNamesGrammar(liNew);
	} else {
	    updateLocationNamesGrammar(liOld);
	    if (!liNew.isNull()) {
		if (!liNew.p.sSite.equals(liOld.p.sSite)) {
		    updateLocationNamesGrammar(liNew);
		}
	    }
	}
    }

    private void updateLocationNamesGrammar(LocationInfo li) {
	s.getGrammarMan().updateLocationNames(li.p.sSite);
    }

    /**
     * Keeps neighbor lists symmetric: with old neighbors {A, B} and new {B, C}, this location is
     * dropped from A's list and added to C's, and B is untouched.
     */
    private void updateNeighbors(String sLocationName,
				 LocationInfo liOld,
				 LocationInfo liNew) {
	// Remove deleted neighbors
	removeNeighbors(sLocationName,
			liOld.ssNeighbors.difference(liNew.ssNeighbors));
	// Add new neighbors
	addNeighbors(sLocationName,
		     liNew.ssNeighbors.difference(liOld.ssNeighbors));
    }

    /**
     * Unknown neighbor names are skipped; each changed neighbor's row is rewritten.
     */
    private void removeNeighbors(String sLocationName, StringSet ssNeighbors) {
	for (int i = 0; i < ssNeighbors.size(); i++) {
	    Location l = getLocation(ssNeighbors.elementAt(i));
	    if (l != null) {
		l.getLocationInfo().removeNeighbor(sLocationName);
		updateDB(l);
	    }
	}
    }

    private void addNeighbors(String sLocationName, StringSet ssNeighbors) {
	for (int i = 0; i < ssNeighbors.size(); i++) {
	    Location l = getLocation(ssNeighbors.elementAt(i));
	    if (l != null) {
		l.getLocationInfo().addNeighbor(sLocationName);
		updateDB(l);
	    }
	}
    }

    public void addAP(Location l, MACAddr ma) {
	// notify cluster server
	s.getClusterMan().notifyPreUpdate(l.getName());

	LocationInfo li = l.getLocationInfo();
	li.addAP(ma);
	updateDB(l);
	addToAPHash(ma, l);

	// notify cluster server
	s.getClusterMan().notifyUpdate(l.getName());
    }
	
    public void removeAP(Location l, MACAddr ma) {
	// notify cluster server
	s.getClusterMan().notifyPreUpdate(l.getName());

	LocationInfo li = l.getLocationInfo();
	li.removeAP(ma);
	updateDB(l);
	removeFromAPHash(ma);

	// notify cluster server
	s.getClusterMan().notifyUpdate(l.getName());
    }

    /**
     * For each address that is already mapped, removes it from its current owner before the
     * location is re-keyed.
     */
    private void removeAPs(MACAddrSet mas) {
	for (int i = 0; i < mas.size(); i++) {
	    Location lOld = getLocation(mas.elementAt(i));
	    if (lOld != null) {
		removeAP(lOld, mas.elementAt(i));
	    }
	}
    }

    public Enumeration getLocationEnum() {
	return(htName.elements());
    }

    public StringSet getLocationNames() {
	return getLocationNames("");
    }

    /**
     * An empty site name selects every location.
     */
    public StringSet getLocationNames(String sSiteName) {
	StringSet ss = new StringSet();
	Enumeration e = htName.elements();
	int c = htName.size();
	while (c-- > 0) {
	    Location l = (Location)e.nextElement();
	    if (!sSiteName.equals("")) {
		if (!sSiteName.equals(l.getSiteName())) {
		    continue;
		}
	    }
	    ss.add(l.getLocationName());
	}
	return ss;
    }

    public LocationSet getLocations() {
	LocationSet ls = new LocationSet();
	Enumeration e = htName.elements();
	int c = htName.size();
	while (c-- > 0) {
	    ls.add((Location)e.nextElement());
	}
	return ls;
    }

    /**
     * Writes the location's current info under its name in its own nested transaction level, so it
     * works both inside and outside an outer transaction.
     */
    private void updateDB(Location l) {
	db.pushTrans();
	db.updateLocation(l.getLocationName(), l.getLocationInfo());
	db.popTrans();
    }

    public boolean isLocation(String sLocationName) {
	return(getLocation(sLocationName) != null);
    }

    /**
     * Keys the location by name and by each of its addresses; an address already mapped to another
     * location is overwritten.
     */
    private void addToHash(Location l) {
	htName.put(l.getLocationName(), l);
	MACAddrSet mas = l.getLocationInfo().mas;
	for (int i = 0; i < mas.size(); i++) {
	    addToAPHash(mas.elementAt(i), l);
	}
    }

    /**
     * Removes keys for the addresses in the location's current info, so it must run before that
     * info is replaced.
     */
    private void removeFromHash(Location l) {
	htName.remove(l.getLocationName());
	MACAddrSet mas = l.getLocationInfo().mas;
	for (int i = 0; i < mas.size(); i++) {
	    removeFromAPHash(mas.elementAt(i));
	}
    }

    private void addToAPHash(MACAddr ma, Location l) {
	// getLocation(MACAddr) falls back to the shortened key, so for a stored hex string ending in
	// 0, any address differing only in its last digit resolves to this location.
	String sHex = ma.toHexString();
	htAP.put(sHex, l);
	// Also map the address without its trailing '0' hex digit
	if (sHex.charAt(sHex.length() - 1) == '0') {
	    htAP.put(getSubHexString(sHex), l);
	}
    }

    /**
     * Removes the same one or two keys that addToAPHash adds for the address.
     */
    private void removeFromAPHash(MACAddr ma) {
	String sHex = ma.toHexString();
	htAP.remove(sHex);
	if (sHex.charAt(sHex.length() - 1) == '0') {
	    htAP.remove(getSubHexString(sHex));
	}
    }

    private String getSubHexString(String sHex) {
	return sHex.substring(0, sHex.length() - 1);
    }

}
