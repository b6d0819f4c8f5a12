package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

//----------------------------------------------------------------------------
// VSet
//----------------------------------------------------------------------------

// Vector of KV objects.
//
// It can be either of two subclasses, which represent either
//
//	1. KVSet (key-value set), or
//	2. XVSet (indexed value list).
//
public abstract class VSet
{

	//------------------------------------------------------------------------
	// Creation
	//------------------------------------------------------------------------

	// VSet
	//
	// Construct a VSet of the given type.
	//
	// Parameters:
	//  iType       The VSet type.
	//  vKV         The elements; an empty vector if omitted.
	//

	private int		iType;
	protected Vector	vKV;			// elements
	/**
	 * The only two types recognized. The constructor does not check iType, so other values make
	 * isKeyed and isIndexed both false.
	 */
	protected final static int	vtKeyed   = 0;
	protected final static int	vtIndexed = 1;

	public VSet(int iType)
	{ this(iType, new Vector());
	}

	public VSet(int iType, Vector vKV)
	{ this.iType	    = iType;
		// The vector is kept as given, so a caller passing vKV shares it with this set.
		this.vKV	    = vKV;
	}

	//------------------------------------------------------------------------
	// Util: Methods associated with VSet
	//------------------------------------------------------------------------


	public int  getType()
	{ return iType;
	}

	public boolean isKeyed()
	{ return iType == vtKeyed;
	}

	public boolean isIndexed()
	{ return iType == vtIndexed;
	}

	// getSetTypeName
	//
	// Return the name of this VSet's VSet subclass.
	//
	// Returns:
	//  "KVSet" or "XVSet", or null for an unknown type.
	//
	public String getSetTypeName()
	{
		switch(iType)
		{ case vtKeyed:   { return "KVSet"; }
			case vtIndexed: { return "XVSet"; }
		}

		return null;
	}

	//------------------------------------------------------------------------
	// Data manipulation
	//------------------------------------------------------------------------

	// add
	//
	// Append "kv", or all elements of "vs", to this set.
	//
	// Parameters:
	//  kv	The element to be added.
	//  vs	The value set whose elements are to be added.
	//
	protected void add(KV kv)
	{ vKV.addElement(kv);
	}

	/**
	 * Elements are appended in order and not copied, so both sets refer to the same element
	 * objects.
	 */
	protected void add(VSet vs)
	{ for (int i = 0; i < vs.size(); i++)
		add(vs.elementAt(i));
	}

	// elementAt
	//
	// Return the "iIndex"'th element of this VSet.
	//
	// Parameter:
	//  iIndex  The zero-based index of the element to be returned.
	//
	// Returns:
	//  Desired element.
	//
	public KV elementAt(int iIndex)
	{ return (KV)vKV.elementAt(iIndex);
	}

	// setElementAt
	//
	// Replace the "iIndex"'th element of this VSet with "kv".
	//
	// Parameters:
	//  kv      The new element.
	//  iIndex  The zero-based index of the element to set.
	//
	public void setElementAt(KV kv, int iIndex)
	{ vKV.setElementAt(kv, iIndex);
	}

	// remove
	//
	// Delete the "iIndex"'th element of this VSet.
	//
	// Parameters:
	//  iIndex  The zero-based index of the element to delete.
	//
	public void remove(int iIndex)
	{ vKV.removeElementAt(iIndex);
	}

	// Size of associated vector
	public int size()
	{ return vKV.size();
	}

	public boolean isEmpty()
	{ return vKV.size()==0;
	}
	//------------------------------------------------------------------------
	// Miscellaneous
	//------------------------------------------------------------------------

	// error
	//
	// Throw an appropriate DLException for a set manipulation error found.
	//
	// Parameters:
	//  kv		The element involved in the error.
	//  sError	A description of the problem found.
	//  iResultCode	The result code of the exception.
	//
	// Exceptions:
	//  DLException  This method always terminates by throwing a DLException
	//               describing the error.
	//
	protected void error(String sError, int iResultCode) throws DLException
	{ throw new DLException(sError, iResultCode);
	}

	protected void error(KV kv, String sError, int iResultCode) throws DLException
	{ throw new DLException(kv, sError, iResultCode);
	}

	//------------------------------------------------------------------------
	// I/O methods
	//------------------------------------------------------------------------

	// readVSet
	//
	// Read an instance of some VSet subclass, whose type is indicated by a
	// leading boolean (true for KVSet, false for XVSet).
	//
	// Parameters:
	//  s		Stream to read from.
	//
	// Returns:
	//  VSet read.
	//
	// Exceptions:
	//  IOException   An I/O error occurred.
	//
	public static VSet readVSet(DataInputStream s)
			throws IOException
	{ if (s.readBoolean())
	{ return KVSet.read(s);
	}
	else
	{ return XVSet.read(s);
	}
	}

	// writeVSet
	//
	// Write this VSet, preceded by its type.
	//
	// Parameters:
	//  s		Stream to write to.
	//
	// Exceptions:
	//  IOException   An I/O error occurred.
	//
	public void writeVSet(DataOutputStream s)
			throws IOException
	{ s.writeBoolean(isKeyed());
		write(s);
	}
	public void write(DataOutputStream s)
			throws IOException
	{ int c = size();
		// The element count precedes the elements so the reader knows how many to read. An empty
		// set writes only the count 0.
		s.writeInt(c);
		for (int i = 0; i < c; i++)
			elementAt(i).write(s);
	}

	// getSetOnPath & putSetOnPath
	//
	// Get/Put a nested subset on the path (with elements connected by ".")
	// given by sPath.
	//
	// Parameters:
	//  sPath       The path of the subset.
	//  vs          The subset to put.
	//
	// Returns:
	//  Reference to the desired subset.
	//
	public VSet getSetOnPath(String sPath)
			throws DLException
	{ return   getSetOnPath(StringSet.fromDelimited(sPath, "."));
	}
	/**
	 * The path is split on "."; for example, "a.b.c" becomes the three keys "a", "b", "c".
	 */
	protected abstract VSet getSetOnPath(StringSet ssPath)
			throws DLException;
	public void putSetOnPath(String sPath, VSet vs)
			throws DLException
	{ putSetOnPath(StringSet.fromDelimited(sPath, "."), vs);
	}
	protected abstract void	putSetOnPath(StringSet ssPath, VSet vs)
			throws DLException;

// toString
//
// Converts this VSet and its elements into a readable string.
//
// Parameters:
//  cIndent  Number of spaces to indent by.
//////////////////////////////////////////////////////////////////////////////

	public String toString()
	{ return toString(0);
	}
	public String toString(int cIndent)
	{ StringBuffer sb = new StringBuffer();
		// An unrecognized type makes getSetTypeName null, which appends the text "null".
		sb.append(getSetTypeName());
		newline(sb, cIndent);
		sb.append('[');
		for (int i = 0; i < size(); i++)
		{ newline(sb, cIndent+3);
			sb.append(elementAt(i).toString(i, cIndent+3));
		}
		newline(sb, cIndent);
		sb.append(']');
		return sb.toString();
	}
	/**
	 * Appends a newline and then cIndent spaces; a cIndent of zero or less adds only the newline.
	 */
	private void newline(StringBuffer sb, int cIndent)
	{ sb.append('\n');
		while (cIndent-->0) sb.append(' ');
	}

}
