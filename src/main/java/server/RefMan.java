/*
 * Keeps an in-memory index from each referenced key to the set of Ref entries that point at it.
 * The index is filled from the database by load and kept in step with the database on each add and
 * remove. updateRefs turns a change in one name's reference list into individual adds and removes.
 */
package server;

import java.util.Hashtable;

public class RefMan
{
	private Server s;
	private DB db;
	private Hashtable htRefs;

	public RefMan(Server s)
	{
		this.s = s;
		initialize();
	}

	public void clear()
	{
		initialize();
	}

	private void initialize()
	{
		// The database handle is fetched again on every clear, not only at construction.
		this.db = s.getDB();

		htRefs = new Hashtable();
	}

	public void load()
	{
		// Entries are appended without duplicate checks, so calling load twice without clear
		// doubles them.
		RefSet rs = db.getRefs();
		for (int i = 0; i < rs.size(); i++)
			loadRef(rs.elementAt(i));
	}

	private void loadRef(Ref r)
	{
		RefSet rs = (RefSet)htRefs.get(r.getRef());
		if (rs == null)
			htRefs.put(r.getRef(), new RefSet(r));
		else
			rs.addMulti(r);
	}

	public RefSet getRefs(String sRef)
	{
		RefSet rs;

		// An unknown key gets a new empty set that is not stored, so changes to it never reach the
		// index.
		if ((rs = (RefSet)htRefs.get(sRef)) == null)
			return new RefSet();
			
		return rs;
	}

	public void addRef(Ref r)
	{
		loadRef(r);
		db.addRef(r);
	}

	public void removeRef(Ref r)
	{
		RefSet rs = (RefSet)htRefs.get(r.getRef());
		if (rs != null)
		{
			// For example, a key holding one Ref loses its whole entry rather than keeping an
			// empty set.
			if (rs.size() > 1)
				rs.remove(r);
			else
				htRefs.remove(r.getRef());
			db.removeRef(r);
		}
	}

	public void updateRefs(String sName, int iRefType, StringSet ssOld, StringSet ssNew)
	{
		// For example, old {a,b} and new {b,c} adds c and removes a, leaving b untouched.
		StringSet ssAdd = ssNew.difference(ssOld);
		StringSet ssRemove = ssOld.difference(ssNew);
		for (int i = 0; i < ssAdd.size(); i++)
			addRef(new Ref(iRefType, sName, ssAdd.elementAt(i)));
		for (int i = 0; i < ssRemove.size(); i++)
			removeRef(new Ref(iRefType, sName, ssRemove.elementAt(i)));
	}
}
