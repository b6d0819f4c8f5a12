/*
 * Owns the server's name cache and a bounded record of the changes made to it, so clients can
 * catch up by replaying deltas instead of reloading everything. load fills a fresh cache from the
 * user, group, location, device and site managers. Each update method then changes the cache and,
 * only when something changed, queues a matching delta. cDeltas counts every delta queued since
 * the last initialize, while the queue keeps only the newest 1000, so a client that remembers the
 * count it last saw can check areDeltasCached and then fetch what it missed with getDeltas.
 */
package server;

// manages name info
//  - cache of name info
//  - queue of changes
public class NameInfoMan {
    private Server s;
    private NameInfoCache nic; // names cache
    private NameInfoDeltaQueue q;
    /**
     * Running total of deltas queued since initialize; it keeps rising after the queue starts
     * dropping old entries.
     */
    private int cDeltas;

    /**
     * Queue cap; enqueue drops the oldest delta once this is reached.
     */
    private static final int cMaxDeltas = 1000;

    NameInfoMan(Server s) {
	this.s = s;

	initialize();
    }

    public void clear() {
	initialize();
    }

    /**
     * Replaces the queue, the counter and the cache together, so counts that clients held before
     * no longer refer to this history.
     */
    private void initialize() {
	q = new NameInfoDeltaQueue();
	cDeltas = 0;

	// get ready with empty caches
	nic = new NameInfoCache();
    }

    /**
     * Starts from an empty state; the loaded entries go straight into the cache and produce no
     * deltas.
     */
    public void load() {
	initialize();

	nic.add(s.getUserMan().getUserNameInfo());
	nic.add(s.getGroupMan().getGroupNameInfo());
	nic.add(s.getLocationMan().getLocationNameInfo());
	nic.add(s.getDeviceMan().getDeviceNameInfo());
	nic.add(s.getSiteMan().getSiteNameInfo());
    }

    public NameInfoCache getCache() {
	return nic;
    }

    public int getCountDeltas() {
	return cDeltas;
    }

    /**
     * cDeltas - q.size() is how many deltas have been dropped; with cDeltas 1500 and 1000 queued
     * the first 500 are gone, so a client that saw 600 gets true and one that saw 400 gets false
     * and must take the full cache.
     */
    public boolean areDeltasCached(int cDeltasLast) {
	return cDeltas - q.size() <= cDeltasLast;
    }

    /**
     * Returns the cDeltas - cDeltasLast newest deltas, for example 900 for a client at 600 when
     * cDeltas is 1500; check areDeltasCached first, since the request must not exceed what the
     * queue holds.
     */
    public NameInfoDeltaSet getDeltas(int cDeltasLast) {
	return q.getDeltas(cDeltas - cDeltasLast);
    }

    public NameInfoDeltaSet getAllDeltas() {
	return q.getDeltas(q.size());
    }

    public StringSet getOrdinaryUserNames() {
	return getOrdinaryUserNames("");
    }

    public StringSet getOrdinaryUserNames(String sSite) {
	return getCache().getOrdinaryNameInfo(sSite).getNames();
    }

    public StringSet getAddressNames() {
	return getAddressNames("");
    }

    public StringSet getAddressNames(String sSite) {
	return getCache().getAddressNameInfo(sSite).getNames();
    }

    public StringSet getPersonalNames() {
	return getPersonalNames("");
    }

    public StringSet getPersonalNames(String sSite) {
	return getCache().getPersonalNameInfo(sSite).getNames();
    }

    public StringSet getGroupNames() {
	return getGroupNames("");
    }

    public StringSet getGroupNames(String sSite) {
	return getCache().getGroupNameInfo(sSite).getNames();
    }

    public StringSet getLocationNames() {
	return getLocationNames("");
    }

    public StringSet getLocationNames(String sSite) {
	return getCache().getLocationNameInfo(sSite).getNames();
    }

    public StringSet getDeviceNames() {
	return getDeviceNames("");
    }

    public StringSet getDeviceNames(String sSite) {
	return getCache().getDeviceNameInfo(sSite).getNames();
    }

    public StringSet getSiteNames() {
	return getCache().getSiteNameInfo().getNames();
    }

    public StringSet getUserAndGroupNames() {
	return getUserAndGroupNames("");
    }

    public StringSet getUserAndGroupNames(String sSite) {
	return getCache().getUserAndGroupNameInfo(sSite).getNames();
    }

    public StringSet getUserGroupAndAddressNames() {
	return getCache().getUserGroupAndAddressNameInfo("").getNames();
    }

    /**
     * Logs the first and last sort keys only when the subset is not empty, since elementAt asserts
     * a valid index.
     */
    public NameInfoSet getNameInfoSubset(int iEntitySubtype,
					 String sSortKey,
					 int cElements) {
	NameInfoSet nis =
	    getCache().getNameInfoSubset(iEntitySubtype, sSortKey, cElements);

	int c = nis.size();

	if (c > 0) {
	    Log.log("Getting " + c + " "
		    + Entity.getSubtypeName(iEntitySubtype) + " names from "
		    + nis.elementAt(0).getSortKey()
		    + " to "
		    + nis.elementAt(c - 1).getSortKey());
	}

	return nis;
    }

    /**
     * When uiNew.isNull() the name is deleted, when uiOld.isNull() it is added, and otherwise the
     * rebuilt entry is compared with the cached one, so an unchanged record produces no delta; the
     * cache is always changed before the delta is queued.
     */
    public void update(String sUserName, UserInfo uiOld, UserInfo uiNew) {
	// null old and new possible

	NameInfo ni;

	// delete ?
	if (uiNew.isNull()) {
	    nic.remove(sUserName);
	    addRemoveDelta(sUserName);
	}
	else {
	    ni = new NameInfo.UserNameInfo(sUserName, uiNew);
	    if (uiOld.isNull()) {
		// add
		nic.add(ni);
		addAddDelta(ni);
	    }
	    else {
		// update
		// changed?
		if (! ni.equals(nic.find(sUserName))) {
		    // yes. update
		    nic.update(ni);
		    addUpdateDelta(ni);
		}
	    }
	}
    }

    /**
     * Same add, update or remove decision as the user version, applied to groups.
     */
    public void update(String sGroupName, GroupInfo giOld, GroupInfo giNew) {
	// null old and new possible
	NameInfo ni;

	// delete ?
	if (giNew.isNull()) {
	    nic.remove(sGroupName);
	    addRemoveDelta(sGroupName);
	}
	else {
	    ni = new NameInfo.GroupNameInfo(sGroupName, giNew);
	    if (giOld.isNull()) {
		// add
		nic.add(ni);
		addAddDelta(ni);
	    }
	    else {
		// changed?
		if (! ni.equals(nic.find(sGroupName))) {
		    // update
		    nic.update(ni);
		    addUpdateDelta(ni);
		}
	    }
	}
    }

    /**
     * Has no add or delete branch: any difference from the cached entry, found by equals, is
     * applied through update and recorded as an Update delta.
     */
    public void update(String sGroupName, GroupInfo gi) {
	NameInfo ni = new NameInfo.GroupNameInfo(sGroupName, gi);
	// changed?
	if (! ni.equals(nic.find(sGroupName))) {
	    // yes. update
	    nic.update(ni);
	    addUpdateDelta(ni);
	}
    }

    /**
     * Same decision as the user version, applied to locations.
     */
    public void update(String sLocationName,
		       LocationInfo liOld, LocationInfo liNew) {
	// null old and new possible
	NameInfo ni;

	// delete ?
	if (liNew.isNull()) {
	    nic.remove(sLocationName);
	    addRemoveDelta(sLocationName);
	}
	else {
	    ni = new NameInfo.LocationNameInfo(sLocationName, liNew);
	    if (liOld.isNull()) {
		// add
		nic.add(ni);
		addAddDelta(ni);
	    }
	    else {
		// changed?
		if (! ni.equals(nic.find(sLocationName))) {
		    // update
		    nic.update(ni);
		    addUpdateDelta(ni);
		}
	    }
	}
    }

    /**
     * Same decision as the user version, applied to devices.
     */
    public void update(String sDeviceName,
		       DeviceInfo diOld, DeviceInfo diNew) {
	// null old and new possible
	NameInfo ni;

	// delete ?
	if (diNew.isNull()) {
	    nic.remove(sDeviceName);
	    addRemoveDelta(sDeviceName);
	}
	else {
	    ni = new NameInfo.DeviceNameInfo(sDeviceName, diNew);
	    if (diOld.isNull()) {
		// add
		nic.add(ni);
		addAddDelta(ni);
	    }
	    else {
		// changed?
		if (! ni.equals(nic.find(sDeviceName))) {
		    // update
		    nic.update(ni);
		    addUpdateDelta(ni);
		}
	    }
	}
    }

    /**
     * Same decision as the user version; site entries join only the site sets, which getSiteNames
     * reads.
     */
    public void update(String sSiteName, SiteInfo siOld, SiteInfo siNew) {
	// null old and new possible
	NameInfo ni;

	// delete ?
	if (siNew.isNull()) {
	    nic.remove(sSiteName);
	    addRemoveDelta(sSiteName);
	}
	else {
	    ni = new NameInfo.SiteNameInfo(sSiteName, siNew);
	    if (siOld.isNull()) {
		// add
		nic.add(ni);
		addAddDelta(ni);
	    }
	    else {
		// changed?
		if (! ni.equals(nic.find(sSiteName))) {
		    // update
		    nic.update(ni);
		    addUpdateDelta(ni);
		}
	    }
	}
    }

    private void addAddDelta(NameInfo ni) {
	enqueue(new NameInfoDelta.Add(ni));
    }

    private void addUpdateDelta(NameInfo ni) {
	enqueue(new NameInfoDelta.Update(ni));
    }

    private void addRemoveDelta(String sName) {
	enqueue(new NameInfoDelta.Remove(sName));
    }

    /**
     * When the queue is full the oldest delta is dropped first, keeping at most 1000; cDeltas
     * still rises, which lets areDeltasCached tell that early deltas are lost.
     */
    private void enqueue(NameInfoDelta nid) {
	if (q.size() == cMaxDeltas) {
	    q.dequeue();
	}
	q.enqueue(nid);

	cDeltas++;
    }
}
