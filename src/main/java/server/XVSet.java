package server;

import java.io.DataInputStream;
import java.io.IOException;

/** An indexed, unlabeled set of Object values.
*/
public class XVSet extends VSet
{
    public XVSet()
    {
	super(1);
    }

    public XVSet(XVSet xvs)
    {
	this();

	add(xvs);
    }

    public XVSet(KVSet kvs)
    {
	super(1, kvs.vKV);
    }

    public XVSet copy()
    {
	return new XVSet(this);
    }

    public Object get(int i) throws DLException
    {
	// Elements are stored as KVs; only the value is returned, and the key and line are ignored.
	return elementAt(i).getValue();
    }

    /** Add the given Object value using key "" and line number 0.
    */
    public void put(Object oValue)
    {
	put(oValue, 0);
    }

    /** Add the given Object value using key "" and the given
	line number.
    */
    public void put(Object oValue, int iLine)
    {
	add(new KV("", oValue, iLine));
    }

    public void put(int iPos, Object oValue)
    {
	// Replaces the element at iPos rather than inserting. The key and line come from the
	// single-argument KV constructor.
	setElementAt(new KV(oValue), iPos);
    }

    /** 
	Throw an exception if the value at this
	index doesn't have String type.
    */
    public String getString(int i) throws DLException
    {
	Object o = get(i);
	// The cast below is reached only if error returns instead of throwing.
	if (!(o instanceof String))
	   error(Text.format("T.Expecting String value for element at %1",
		    new Integer(i)), 28);
	return (String) o;
    }

    /** Add the given int value, as a String, using key "".
    */
    public void put(int i)
    {
	// Ints are stored as decimal strings, so put(42) stores "42" and getInt parses it back.
	put("" + i);
    }

    public void put(int iPos, int i)
    {
	put(iPos, "" + i);
    }

    /** Throw an exception if the value
	at this index cannot be interpreted as an int.
    */
    public int getInt(int i) throws DLException
    {
	String sValue = getString(i);
	try
	{
	    return Integer.parseInt(sValue);
	}
	catch (NumberFormatException e)
	{
	    error(Text.format("T.Invalid integer value for element at %1: %2", new Integer(i),
		sValue), 28);
	    // Reached only if error returns; it gives the compiler a value.
	    return 0;
	}
    }

    /** Add the given long value, as a String, using key "".
    */
    public void put(long i)
    {
	put("" + i);
    }

    public void put(int iPos, long i)
    {
	put(iPos, "" + i);
    }


    /** Throw an exception if the value
	at this index cannot be interpreted as a long.
    */
    public long getLong(int i) throws DLException
    {
	String sValue = getString(i);
	try
	{
	    return Long.parseLong(sValue);
	}
	catch (NumberFormatException e)
	{
	    error(Text.format("T.Invalid long value for key %1: %2", new Long(i),
		sValue), 28);
	    return 0L;
	}
    }

    /** 
	Throw a DLException if the value at
	the given index doesn't implement
	VSet.
    */
    public VSet getVSet(int i) throws DLException
    {
	Object o = get(i);
	if (!(o instanceof VSet))
	   error(Text.format("T.Expecting set value for element at %1",
		new Integer(i)), 28);
	return (VSet) o;
    }

    /** Throw a DLException if the value at
	the given index doesn't implement
	KVSet.
    */
    public KVSet getKVSet(int i) throws DLException
    {
	Object o = get(i);
	if (!(o instanceof KVSet))
	   error(Text.format("T.Expecting keyed set value for element at %1",
		new Integer(i)), 28);
	return (KVSet) o;
    }

    /** 
	Throw a DLException if the value at
	the given index doesn't implement
	XVSet.
    */
    public XVSet getXVSet(int i) throws DLException
    {
	Object o = get(i);
	if (!(o instanceof XVSet))
	   error(Text.format("T.Expecting indexed set value for element at %1",
		new Integer(i)), 28);
	return (XVSet) o;
    }

    /** Look up the named VSet on the given path.
	Return this if the path is empty.
	The search begins at this node; all
	path elements must be indices.
	Throw a DLException if the path cannot be
	followed.
    */
    protected VSet getSetOnPath(StringSet ssPath)
	throws DLException
    {
	// Each step consumes one element, so path ["2","0"] takes element 2's set and then that set's
	// element 0.
	if (ssPath.isEmpty()) return this;
	VSet vs = getVSet(getIndex(ssPath.elementAt(0)));
	return vs.getSetOnPath(ssPath.getTail());
    }

    /** Put the given set at the position named by the last element
	of the given path. The search begins at this node; all path
	elements must be indices. Throw a DLException if the path is
	empty or cannot be followed.
    */
    protected void putSetOnPath(StringSet ssPath, VSet vs)
	throws DLException
    {
	// A one-element path replaces the set at that index. Longer paths recurse into the child set,
	// which resolves the rest of the path by its own rules.
	if (ssPath.isEmpty())
	   error(Text.get("T.Expecting a non-empty path for put operation"),
		28);
	else if (ssPath.size() == 1)
	   put(getIndex(ssPath.elementAt(0)), vs);
	else
	{
	    VSet vsA = getVSet(getIndex(ssPath.elementAt(0)));
	    vsA.putSetOnPath(ssPath.getTail(), vs);
	}
    }

    /** Return the int value of the given index. Throw an exception
        if not an integer.
    */
    private int getIndex(String sIndex) throws DLException
    {
	try
	{
	    // Only the format is checked here; a negative or too-large index fails later when the
	    // element is accessed.
	    return Integer.parseInt(sIndex);
	}
	catch (NumberFormatException e)
	{
	    error(Text.format("T.Invalid indexed set index %1", sIndex),
		28);
	    return 0;
	}
    }

    /** Read and return an Indexed Set from `s' in its serial form: a
	count followed by that many `KV's.
	Throw `IOException' if there are any reading problems.
    */
    public static XVSet read(DataInputStream s)
	throws IOException
    {
	XVSet xvs = new XVSet();
	// A truncated stream makes readInt throw EOFException. A count of zero or less yields an empty
	// set.
	int c = s.readInt();

	for (int i = 0; i < c; i++) xvs.add(KV.read(s));

	return xvs;
    }
}
