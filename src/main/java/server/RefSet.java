/*
 * An ordered list of Ref entries in which add skips equal entries but addMulti appends duplicates.
 */
package server;

import java.util.Vector;

public class RefSet
{
	private Vector vRefs;

	public RefSet()
	{
		vRefs = new Vector(); // of Ref
	}

	public RefSet(Ref r)
	{
		this();
		addMulti(r);
	}

	public RefSet(RefSet rs)
	{
		this();
		// The copy is made element by element, so both sets share the same Ref objects.
		for (int i = 0; i < rs.size(); i++)
			addMulti(rs.elementAt(i));
	}

	public RefSet copy()
	{
		return new RefSet(this);
	}

	public boolean add(Ref r)
	{
		if (vRefs.contains(r))
			return false;
		vRefs.addElement(r);
		return true;
	}

	public void addMulti(Ref r)
	{
		vRefs.addElement(r);
	}

	public Ref elementAt(int i)
	{
		Debug.assertx(0 <= i && i < size());
		return (Ref)vRefs.elementAt(i);
	}

 	public void remove(Ref r)
 	{
 		// removeElement drops only the first equal entry.
 		vRefs.removeElement(r);
 	}

	public int size()
	{
		return vRefs.size();
	}
}
