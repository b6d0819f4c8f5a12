// Stand-in for the Nuance/vCommerce speech SDK: KVSet, a set of named values (a
// recognition result, the slots of an interpretation, the info of a slot).
// Keys keep the order in which they were first put.
package vcommerce.core.util;

import java.util.Hashtable;
import java.util.Vector;

public class KVSet
{
	private Hashtable htValues = new Hashtable();
	private Vector vKeys = new Vector();

	public KVSet()
	{
	}


	//----------------------------------------------
	// put
	//
	public void put( String sKey, Object oValue )
	{
		if( !htValues.containsKey(sKey) )
			vKeys.addElement( sKey );
		htValues.put( sKey, oValue );
	}


	//----------------------------------------------
	// getObject
	//
	public Object getObject( String sKey )
	{
		return htValues.get( sKey );
	}


	//----------------------------------------------
	// getString
	//
	// null if the key has no value
	//
	public String getString( String sKey )
	{
		Object o = htValues.get( sKey );
		return o == null ? null : o.toString();
	}


	//----------------------------------------------
	// getStringOrDefault
	//
	public String getStringOrDefault( String sKey, String sDefault )
	{
		String s = getString( sKey );
		return s == null ? sDefault : s;
	}


	//----------------------------------------------
	// getInt
	//
	public int getInt( String sKey )
	{
		Object o = htValues.get( sKey );
		if( o instanceof Number )
			return ((Number)o).intValue();
		return Integer.parseInt( o.toString() );
	}


	//----------------------------------------------
	// getKeysArray
	//
	public String[] getKeysArray()
	{
		String[] saKeys = new String[vKeys.size()];
		vKeys.copyInto( saKeys );
		return saKeys;
	}


	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for( int i = 0; i < vKeys.size(); i++ )
		{
			if( i > 0 )
				sb.append( ' ' );
			sb.append( vKeys.elementAt(i) ).append( '=' ).append( htValues.get(vKeys.elementAt(i)) );
		}
		return sb.toString();
	}
}
