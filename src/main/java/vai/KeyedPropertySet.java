/*
 * Wraps a keyed KVSet as a property set whose strings, numbers, booleans, nested sets and entities
 * are stored under string keys. Typed getters read through the KVSet and pass any DLException to
 * vai.error. putString sends special keys to encrypted or fingerprint storage, and checks
 * fingerprint passwords first. Entities are stored by internal name and looked up again on each
 * read. checkKeys and filterKeys walk nested sets against dotted key patterns such as
 * "Neighbors.*", and getSubkeys passes each pattern's tail down one level.
 */
package vai;

import server.DLException;
import server.KV;
import server.KVSet;
import server.StringSet;
import server.Text;
import server.VSet;
import server.XVSet;

public class KeyedPropertySet extends PropertySet {

	/**
	 * The same object as the inherited vs field, kept with its keyed type so that KVSet-only calls
	 * need no cast.
	 */
	private KVSet kvs;
	
	public KeyedPropertySet (VAI vai) {
		this (vai, new KVSet());
	}
	
	KeyedPropertySet (VAI vai, KVSet kvs) {
		super (vai, kvs);
		this.kvs = kvs;
	}
	
	KeyedPropertySet (KeyedPropertySet ps) {
		// Copies the KVSet so the new set does not share entries with the source.
		this(ps.vai, ps.kvs.copy());
	}
	
	public KeyedPropertySet copy() {
		return new KeyedPropertySet (this);
	}

	public String keyAt (int i) {
		return kvs.elementAt(i).getKey();
	}
		
	public int size() {
		return kvs.size();
	}
	
	public Object getObject (String sKey) {
		return kvs.get(sKey);
	}
	
	public void remove (String sKey) {
		kvs.remove(sKey);
	}
	
	/**
	 * The checks run in this order, so a key that satisfies several predicates takes the first
	 * matching branch; only fingerprint keys are checked against password rules before they are
	 * stored.
	 */
	public void putString (String sKey, String sValue) throws VAIException {
		if (VAI.isEncryptedKey(sKey)) {
			kvs.putEncrypted(sKey, sValue);
		}
		else if (VAI.isPhoneFingerPrintKey(sKey)) {
			kvs.putPhoneFingerPrint(sKey, sValue);
		}
		else if (VAI.isFingerPrintKey(sKey)) {
			checkPassword(sKey, sValue);
			kvs.putFingerPrint(sKey, sValue);
		}
		else {
			kvs.put(sKey, sValue);
		}
	}
	
	/**
	 * The password is required or optional depending on whether the key is a required fingerprint
	 * key; a rejection raises error code 6 with the checker's message collected in sb.
	 */
	private void checkPassword (String sKey, String sPassword) throws VAIException {
		PasswordChecker pc = new PasswordChecker(vai);
		StringBuffer sb = new StringBuffer();
		if (!pc.check (sPassword, VAI.isRequiredFingerPrintKey(sKey), sb)) {
			VAI.error (sb.toString(), 6);
		}
	}
	
	public String getString (String sKey) throws VAIException {
		try {
			// A DLException from the lookup goes to vai.error, and the null after it is reached
			// only if that call returns; the other typed getters follow the same pattern.
			return kvs.get(sKey, (String)null);
		}
		catch (DLException e) {
			vai.error(e);
			return null;
		}
	}

	public void putInt (String sKey, int iValue) {
		kvs.put(sKey, iValue);
	}
	
	public int getInt (String sKey, int iDefault) throws VAIException {
		try {
			return kvs.get(sKey, iDefault);
		}
		catch (DLException e) {
			vai.error(e);
			return 0;
		}
	}

	public void putLong (String sKey, long lValue) {
		kvs.put(sKey, lValue);
	}
	
	public long getLong (String sKey, long lDefault) throws VAIException {
		try {
			return kvs.get(sKey, lDefault);
		}
		catch (DLException e) {
			vai.error(e);
			return 0;
		}
	}
	
	public void putBoolean (String sKey, boolean bValue) {
		kvs.put(sKey, bValue);
	}
	
	public boolean getBoolean (String sKey, boolean bDefault) throws VAIException {
		try {
			return kvs.get(sKey, bDefault);
		}
		catch (DLException e) {
			vai.error(e);
			return false;
		}
	}
	
	/**
	 * Passes null as the default instead of a boolean, so the result can be null where the
	 * overload above would give bDefault.
	 */
	public Boolean getBoolean (String sKey) throws VAIException {
		try {
			return kvs.get(sKey, (Boolean)null);
		}
		catch (DLException e) {
			vai.error(e);
			return null;
		}
	}
	
	public void putSet (String sKey, PropertySet psValue) {
		kvs.put (sKey, psValue.getVSet());
	}
	
	/**
	 * Reads the nested VSet and wraps it by its own layout: indexed sets become IndexedPropertySet
	 * and the rest KeyedPropertySet; a null value gives null.
	 */
	public PropertySet getSet (String sKey) throws VAIException {
		try {
			VSet vs = kvs.get(sKey, (VSet)null); 			
			if (vs == null)
				return null;
			if (vs.isIndexed())
				return new IndexedPropertySet (vai, (XVSet)vs);
			else
				return new KeyedPropertySet (vai, (KVSet)vs);
		}
		catch (DLException e) {
			vai.error(e);			
			return null;
		}
	}
	
	/**
	 * Rejects an indexed set with error code 28; a missing key still returns null.
	 */
	public KeyedPropertySet getKeyedSet (String sKey) throws VAIException {
		PropertySet ps = getSet(sKey);
		if (ps != null && ps.isIndexed())
			VAI.error (Text.get ("T.Invalid keyed set"), 28);
		return (KeyedPropertySet)ps;		
	}
	
	/**
	 * Mirror of getKeyedSet: a keyed set here raises code 28.
	 */
	public IndexedPropertySet getIndexedSet (String sKey) throws VAIException {
		PropertySet ps = getSet (sKey);
		if (ps != null && !ps.isIndexed())
			VAI.error (Text.get ("T.Invalid indexed set"), 28);
		return (IndexedPropertySet)ps;
	}
	
	public User getUser (String sKey) throws VAIException {
		// Each typed getter passes its own type code, 0 here up to 5 for Site, together with the
		// matching cast.
		return (User)getEntity (sKey, 0);
	}
	
	public void putUser (String sKey, User u) throws VAIException {
		putEntity (sKey, u);
	}
	
	public Address getAddress (String sKey) throws VAIException {
		return (Address)getEntity (sKey, 1);
	}
	
	public void putAddress (String sKey, Address a) throws VAIException {
		putEntity (sKey, a);
	}
	
	public Contact getContact (String sKey) throws VAIException {
		return (Contact)getEntity (sKey, 2);
	}
	
	public void putContact (String sKey, Contact c) throws VAIException {
		putEntity (sKey, c);
	}
	
	public Group getGroup (String sKey) throws VAIException {
		return (Group)getEntity (sKey, 3);
	}
	
	public void putGroup (String sKey, Group g) throws VAIException {
		putEntity (sKey, g);
	}
	
	public Location getLocation (String sKey) throws VAIException {
		return (Location)getEntity(sKey, 4);
	}
	
	public void putLocation (String sKey, Location l) throws VAIException {
		putEntity (sKey, l);
	}
	
	public Site getSite (String sKey) throws VAIException {
		return (Site)getEntity(sKey, 5);
	}
	
	public void putSite (String sKey, Site si) throws VAIException {
		putEntity (sKey, si);
	}
	
	/**
	 * Stores only the entity's internal name; getEntity resolves that name back to an entity on
	 * every read.
	 */
	public void putEntity (String sKey, Entity e) throws VAIException {
		kvs.put (sKey, e.getInternalName());
	}
	
	public Entity getEntity (String sKey) throws VAIException {
		// Passes -1 rather than one of the codes 0 to 5 that the typed getters use.
		return getEntity (sKey, -1);
	}
	
	KVSet getKVSet() {
		return kvs;
	}
	
	Entity getEntity (String sKey, int iType) throws VAIException {
		try {
			String sName = kvs.get (sKey, (String)null);
			if (sName == null)
				return null;
			return Entity.getEntityWithInternalName(vai, sName, iType);
		}
		catch (DLException e) {
			vai.error(e);			
			return null;
		}		
	}
	
	void checkKeys (StringSet ssKeys) throws VAIException {
		checkKeys (ssKeys, "", kvs);
	}
	
	void filterKeys (StringSet ssKeys) {	
		filterKeys (ssKeys, kvs);
	}
	
	// Walks backwards so that removing an entry does not shift the ones still to be visited.
	protected void filterKeys (StringSet ssKeys, VSet vs) {
		for (int i = vs.size(); i-- > 0; ) {
			KV kv = vs.elementAt(i);
			// Only keyed sets lose entries; the elements of an indexed set fail the isKeyed test,
			// so they are kept and only recursed into.
			if (vs.isKeyed() && !keyMatches(ssKeys, kv.getKey(), vs))
				((KVSet)vs).remove(kv.getKey());				
			else if (kv.isVSet())
				filterKeys (getSubkeys(ssKeys, kv.getKey(), vs), (VSet)kv.getValue());
		}		
	}

	/**
	 * Raises an error on the first entry that no pattern allows: code 28 naming the parent key for
	 * an indexed element, code 26 naming the key for a keyed one. Nested sets are then checked
	 * against the tails of the patterns.
	 */
	protected void checkKeys (StringSet ssKeys, String sParentKey, VSet vs) throws VAIException {
		for (int i = 0; i < vs.size(); ++i) {			
			KV kv = vs.elementAt(i);
			if (!keyMatches (ssKeys, kv.getKey(), vs)) {
				if (vs.isIndexed()) 
					VAI.error (Text.get ("T.Invalid value for key: " + sParentKey), 28);				
				else
					VAI.error (Text.format("T.Invalid or unexpected key: " + kv.getKey()), 26);			
			}		 
			if (kv.isVSet())
				checkKeys (getSubkeys (ssKeys, kv.getKey(), vs), kv.getKey(), (VSet)kv.getValue());
		}
	}
	
	/**
	 * True if any pattern matches; an empty pattern set matches nothing, so every entry fails the
	 * check or is filtered out.
	 */
	protected boolean keyMatches (StringSet ssKeys, String sKey, VSet vs) {
		for (int j = 0; j < ssKeys.size(); ++j) {
			if (keyMatches (ssKeys.elementAt(j), sKey, vs))
				return true;				
		}
		return false;
	}

	// Elements of an indexed set are matched only by "*"; keyed entries need an exact key.
	protected boolean keyMatches (String sMatch, String sKey, VSet vs) {
			if (vs.isIndexed())
				return sMatch.equals("*");
			else
				return sMatch.equals(sKey) && !sMatch.equals ("*");
	}
	
	/**
	 * Example: with patterns {"Name", "Neighbors", "Neighbors.*"} and key "Neighbors", the first
	 * component matches for the last two, but only "Neighbors.*" has a tail, so the result is
	 * {"*"}, which then matches each element of the indexed Neighbors set.
	 */
	protected StringSet getSubkeys (StringSet ssKeys, String sKey, VSet vs) {
		StringSet ss = new StringSet();
		for (int j = 0; j < ssKeys.size(); ++j) {
			StringSet ssComponents = StringSet.fromDelimited(ssKeys.elementAt(j), ".");
			String sFirst = ssComponents.elementAt(0);
			if (keyMatches (sFirst, sKey, vs))
				if (ssComponents.size() > 1)
					ss.addMulti(ssComponents.getTail().toDelimited("."));
		}
		return ss;
	}	
	
	/**
	 * Follows the path one key at a time, and each step asks the nested set for the rest; an empty
	 * path returns this set.
	 */
	protected PropertySet getSetOnPath (StringSet ssPath) throws VAIException {
		return ssPath.isEmpty() ? this : getSet (ssPath.elementAt(0)).getSetOnPath(ssPath.getTail());
	}
	
	/**
	 * The last component names the key ps is stored under; the earlier components must lead
	 * through nested sets that already exist.
	 */
	protected void putSetOnPath (StringSet ssPath, PropertySet ps) throws VAIException {
		if (ssPath.size() == 1)
			putSet (ssPath.elementAt(0), ps);
		else 
			getSet (ssPath.elementAt(0)).putSetOnPath(ssPath.getTail(), ps);				
	}
	
}
