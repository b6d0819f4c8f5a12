/*
 * Keeps name entries (NameInfo) indexed three ways at once: by exact name in a hashtable, in an
 * all-sites SiteCache, and in one SiteCache per site. Each SiteCache splits its entries into sets
 * by type and by kind of user. Every change goes through add(NameInfo) and remove(String), which
 * touch all three indexes together so they stay in step. Lookups by site go through getSiteCache,
 * where the empty site name selects the all-sites cache and any other name creates a per-site
 * cache on first use. Only the all-sites cache is written to a stream; read rebuilds the per-site
 * caches and the hashtable by re-adding its entries.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

// makes available only NameInfo objects
// stored in hashtables

public class NameInfoCache {
    /**
     * Holds every entry whatever its site; it is the cache that write serializes and the one used
     * whenever the site name is empty.
     */
    private SiteCache scAll;
    /**
     * Per-site caches, created lazily by getSiteCache; they are never written and are rebuilt from
     * scAll on read.
     */
    private SiteCacheSet scs;
    /**
     * A later add with the same name replaces only this mapping and leaves the earlier entry in
     * the site sets; update removes by name first to avoid that.
     */
    private Hashtable ht; // NIs hashed by name

    public NameInfoCache() {
	scAll = new SiteCache("");
	scs = new SiteCacheSet();
	ht = new Hashtable(2000);
    }

    public NameInfoCache(SiteCache sc) {
	this();
	// Rebuilds ht and the per-site caches by re-adding each entry of the given all-sites cache.
	load(sc);
    }

    /**
     * Feeds only the seven base sets back through add; the two combined sets are not copied,
     * because add fills them again from the group, ordinary and address entries.
     */
    private void load(SiteCache sc) {
	add(sc.getOrdinary());
	add(sc.getAddresses());
	add(sc.getPersonal());
	add(sc.getGroups());
	add(sc.getLocations());
	add(sc.getDevices());
	add(sc.getSites());
    }

    /**
     * Exact-name lookup that returns null when no entry has that name.
     */
    public NameInfo find(String sName) {
	return (NameInfo)ht.get(sName);
    }

    /**
     * Each of these getters returns the live set held by the SiteCache, not a copy, so later adds
     * and removes show through it; an unknown site gets a new empty cache as a side effect.
     */
    public NameInfoSet getOrdinaryNameInfo(String sSite) {
	return getSiteCache(sSite).getOrdinary();
    }

    public NameInfoSet getAddressNameInfo(String sSite) {
	return getSiteCache(sSite).getAddresses();
    }

    public NameInfoSet getPersonalNameInfo(String sSite) {
	return getSiteCache(sSite).getPersonal();
    }

    public NameInfoSet getGroupNameInfo(String sSite) {
	return getSiteCache(sSite).getGroups();
    }

    public NameInfoSet getUserAndGroupNameInfo(String sSite) {
	return getSiteCache(sSite).getUsersAndGroups();
    }

    public NameInfoSet getUserGroupAndAddressNameInfo(String sSite) {
	return getSiteCache(sSite).getUsersGroupsAndAddresses();
    }

    public NameInfoSet getLocationNameInfo(String sSite) {
	return getSiteCache(sSite).getLocations();
    }

    public NameInfoSet getDeviceNameInfo(String sSite) {
	return getSiteCache(sSite).getDevices();
    }

    /**
     * Site entries are always read from scAll, never from a per-site cache.
     */
    public NameInfoSet getSiteNameInfo() {
	return scAll.getSites();
    }

    /**
     * Always answers across all sites, for example subtype 3 returns the all-sites group set; an
     * unknown subtype calls Debug.fail and yields null.
     */
    public NameInfoSet getNameInfo(int iEntitySubtype) {
	// entity subtypes: 0 user, 1 address, 2 personal, 3 group,
	// 4 location, 5 site, 6 device
	switch (iEntitySubtype) {
	case 0:
	    return getOrdinaryNameInfo("");

	case 1:
	    return getAddressNameInfo("");

	case 2:
	    return getPersonalNameInfo("");

	case 3:
	    return getGroupNameInfo("");

	case 4:
	    return getLocationNameInfo("");

	case 5:
	    return getSiteNameInfo();

	case 6:
	    return getDeviceNameInfo("");

	default:
	    Debug.fail();
	    return null;
	}
    }

    /**
     * Relies on getNameInfo for the set, so the subtype must be one of 0 to 6; the slicing by sort
     * key and count is done by NameInfoSet.getSubset.
     */
    public NameInfoSet getNameInfoSubset(int iEntitySubtype,
					 String sSortKey,
					 int cElements) {
	return getNameInfo(iEntitySubtype).getSubset(sSortKey, cElements);
    }

    /**
     * Adds the entries one at a time, in the set's index order.
     */
    public void add(NameInfoSet nis) {
	for (int i = 0; i < nis.size(); i++) {
	    add(nis.elementAt(i));
	}
    }

    /**
     * The entry's site decides which per-site cache it joins, and its type and name decide which
     * sets inside each cache it joins.
     */
    public void add(NameInfo ni) {
	getSiteCache(ni.getSite()).add(ni);
	scAll.add(ni);
	ht.put(ni.getName(), ni);
    }

    /**
     * Removing by name first takes the stored entry out of the sets it joined under its old site
     * and type, so an entry whose site or kind changed lands only in its new sets.
     */
    public void update(NameInfo ni) {
	remove(ni.getName());
	add(ni);
    }

    /**
     * Removal works on the stored entry rather than a caller's copy, so the same type and site
     * that placed it decide which sets it leaves; an unknown name is ignored.
     */
    public void remove(String sName) {
	NameInfo ni = (NameInfo)ht.get(sName);
	if (ni != null) {
	    getSiteCache(ni.getSite()).remove(ni);
	    scAll.remove(ni);
	    ht.remove(sName);
	}
    }

    /**
     * sSite must not be null; any lookup with a new site name, even one that only reads, adds an
     * empty cache for that site to scs.
     */
    private SiteCache getSiteCache(String sSite) {
	if (sSite.equals("")) {
	    // special call for computing over all sites
	    return scAll;
	}
	// Linear search over the per-site caches.
	SiteCache sc = scs.find(sSite);
	if (sc == null) {
	    sc = new SiteCache(sSite);
	    scs.add(sc);
	}
	return sc;
    }

    /**
     * Reads a single all-sites SiteCache and passes it to the loading constructor, which derives
     * everything else from it.
     */
    public static NameInfoCache read(DataInputStream s) throws IOException {
	SiteCache scAll = SiteCache.read(s);
	return new NameInfoCache(scAll);
    }

    /**
     * Writes only scAll, in the format that read expects.
     */
    public void write(DataOutputStream s) throws IOException {
	scAll.write(s);
    }

    /**
     * Vector-backed list of per-site caches, searched linearly by site name; it holds one cache
     * per site only because getSiteCache adds a cache after a failed find.
     */
    private static class SiteCacheSet {
	private Vector vSiteCaches;

	public SiteCacheSet() {
	    vSiteCaches = new Vector();
	}

	public void add(SiteCache sc) {
	    vSiteCaches.addElement(sc);
	}

	public void remove(SiteCache sc) {
	    vSiteCaches.removeElement(sc);
	}

	public SiteCache elementAt(int i) {
	    Debug.assertx(0 <= i && i < size());

	    return (SiteCache)vSiteCaches.elementAt(i);
	}

	public int size() {
	    return vSiteCaches.size();
	}

	/**
	 * Returns the first cache whose site equals sSite, or null.
	 */
	public SiteCache find(String sSite) {
	    for (int i = 0; i < size(); i++) {
		SiteCache sc = elementAt(i);
		if (sc.getSite().equals(sSite)) {
		    return elementAt(i);
		}
	    }
	    
	    // the specified site is unknown
	    return null;
	}

	/**
	 * Stream format: an int count followed by that many SiteCache records.
	 */
	public static SiteCacheSet read(DataInputStream s) throws IOException {
	    SiteCacheSet scs = new SiteCacheSet();

	    int cSites = s.readInt();

	    for (int i = 0; i < cSites; i++) {
		scs.add(SiteCache.read(s));
	    }

	    return scs;
	}

	public void write(DataOutputStream s) throws IOException {
	    int c = size();

	    s.writeInt(c);

	    for (int i = 0; i < c; i++) {
		elementAt(i).write(s);
	    }
	}
    }

    /**
     * Entries of one site, or of all sites when sSite is empty, split into sets by kind, plus two
     * combined sets: users with groups, and users with groups and addresses.
     */
    private static class SiteCache {
	private String sSite;
	private NameInfoSet
	    nisOrdinary,
	    nisAddresses,
	    nisPersonal,
	    nisGroups,
	    nisUsersGroups,
	    nisUsersGroupsAddrs,
	    nisLocations,
	    nisDevices,
	    nisSites;

	public SiteCache(String sSite,
			 NameInfoSet nisOrdinary,
			 NameInfoSet nisAddresses,
			 NameInfoSet nisPersonal,
			 NameInfoSet nisGroups,
			 NameInfoSet nisUsersGroups,
			 NameInfoSet nisUsersGroupsAddrs,
			 NameInfoSet nisLocations,
			 NameInfoSet nisDevices,
			 NameInfoSet nisSites) {
	    this.sSite = sSite;

	    this.nisOrdinary = nisOrdinary;
	    this.nisAddresses = nisAddresses;
	    this.nisPersonal = nisPersonal;
	    this.nisGroups = nisGroups;
	    this.nisUsersGroups = nisUsersGroups;
	    this.nisUsersGroupsAddrs = nisUsersGroupsAddrs;
	    this.nisLocations = nisLocations;
	    this.nisDevices = nisDevices;
	    this.nisSites = nisSites;
	}

	/**
	 * Starts with every set empty.
	 */
	public SiteCache(String sSite) {
	    this(sSite,
		 new NameInfoSet(),
		 new NameInfoSet(),
		 new NameInfoSet(),
		 new NameInfoSet(),
		 new NameInfoSet(),
		 new NameInfoSet(),
		 new NameInfoSet(),
		 new NameInfoSet(),
		 new NameInfoSet());
	}

	public String getSite() {
	    return sSite;
	}

	public NameInfoSet getOrdinary() {
	    return nisOrdinary;
	}

	public NameInfoSet getAddresses() {
	    return nisAddresses;
	}

	public NameInfoSet getPersonal() {
	    return nisPersonal;
	}

	public NameInfoSet getGroups() {
	    return nisGroups;
	}

	public NameInfoSet getLocations() {
	    return nisLocations;
	}

	public NameInfoSet getDevices() {
	    return nisDevices;
	}

	public NameInfoSet getSites() {
	    return nisSites;
	}

	public NameInfoSet getUsersAndGroups() {
	    return nisUsersGroups;
	}

	public NameInfoSet getUsersGroupsAndAddresses() {
	    return nisUsersGroupsAddrs;
	}

	/**
	 * Dispatches on the entry's type code; for example, a group (type 2) goes into nisGroups and
	 * both combined sets, while a site (type 1) goes only into nisSites.
	 */
	public void add(NameInfo ni) {
	    // name types: 1 site, 2 group, 3 user, 4 location, 5 device
	    switch (ni.getType()) {
	    case 1:
		nisSites.insertSorted(ni);
		break;

	    case 2:
		nisGroups.insertSorted(ni);

		// groups are included in this one
		nisUsersGroups.insertSorted(ni);

		// groups are included in this one
		nisUsersGroupsAddrs.insertSorted(ni);
		break;

	    case 3:
		addUser(ni);
		break;

	    case 4:
		nisLocations.insertSorted(ni);
		break;

	    case 5:
		nisDevices.insertSorted(ni);
		break;

	    default:
		Debug.fail();
		break;
	    }
	}

	/**
	 * Users are split by name: ordinary names join nisOrdinary and both combined sets, address
	 * names join nisAddresses and the users-groups-addresses set, and any other name goes only to
	 * nisPersonal, so personal names appear in neither combined set.
	 */
	private void addUser(NameInfo ni) {
	    if (UserMan.isOrdinaryName(ni.sName)) {
		nisOrdinary.insertSorted(ni);

		// users are included in this one
		nisUsersGroups.insertSorted(ni);

		// users are included in this one
		nisUsersGroupsAddrs.insertSorted(ni);
	    }
	    else if (UserMan.isAddressName(ni.sName)) {
		nisAddresses.insertSorted(ni);

		// addresses are included in this one
		nisUsersGroupsAddrs.insertSorted(ni);
	    }
	    else {
		nisPersonal.insertSorted(ni);
	    }
	}

	/**
	 * Mirrors add case by case, so an entry leaves exactly the sets that its type and name put it
	 * in.
	 */
	public void remove(NameInfo ni) {
	    switch (ni.getType()) {
	    case 1:
		nisSites.removeSorted(ni);
		break;

	    case 2:
		nisGroups.removeSorted(ni);

		// groups are included in this one
		nisUsersGroups.removeSorted(ni);

		// groups are included in this one
		nisUsersGroupsAddrs.removeSorted(ni);
		break;

	    case 3:
		removeUser(ni);
		break;

	    case 4:
		nisLocations.removeSorted(ni);
		break;

	    case 5:
		nisDevices.removeSorted(ni);
		break;

	    default:
		Debug.fail();
		break;
	    }
	}

	/**
	 * Must classify names exactly as addUser does, or the combined sets would keep stale entries.
	 */
	private void removeUser(NameInfo ni) {
	    if (UserMan.isOrdinaryName(ni.sName)) {
		nisOrdinary.removeSorted(ni);

		// users are included in this one
		nisUsersGroups.removeSorted(ni);

		// users are included in this one
		nisUsersGroupsAddrs.removeSorted(ni);
	    }
	    else if (UserMan.isAddressName(ni.sName)) {
		nisAddresses.removeSorted(ni);

		// addresses are included in this one
		nisUsersGroupsAddrs.removeSorted(ni);
	    }
	    else {
		nisPersonal.removeSorted(ni);
	    }
	}

	/**
	 * Reads the site name and then the nine sets in the same fixed order that write uses; changing
	 * the order on one side breaks every stored stream.
	 */
	public static SiteCache read(DataInputStream s) throws IOException {
	    String sSite = s.readUTF();
	    NameInfoSet
		nisOrdinary = NameInfoSet.read(s),
		nisAddresses = NameInfoSet.read(s),
		nisPersonal = NameInfoSet.read(s),
		nisGroups = NameInfoSet.read(s),
		nisUsersGroups = NameInfoSet.read(s),
		nisUsersGroupsAddrs = NameInfoSet.read(s),
		nisLocations = NameInfoSet.read(s),
		nisDevices = NameInfoSet.read(s),
		nisSites = NameInfoSet.read(s);
	    
	    return new SiteCache(sSite,
				 nisOrdinary,
				 nisAddresses,
				 nisPersonal,
				 nisGroups,
				 nisUsersGroups,
				 nisUsersGroupsAddrs,
				 nisLocations,
				 nisDevices,
				 nisSites);
	}

	/**
	 * The field order here must match read.
	 */
	public void write(DataOutputStream s) throws IOException {
	    s.writeUTF(sSite);
	    nisOrdinary.write(s);
	    nisAddresses.write(s);
	    nisPersonal.write(s);
	    nisGroups.write(s);
	    nisUsersGroups.write(s);
	    nisUsersGroupsAddrs.write(s);
	    nisLocations.write(s);
	    nisDevices.write(s);
	    nisSites.write(s);
	}
    }
}
