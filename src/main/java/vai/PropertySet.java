/*
 * Base for property sets, holding a VAI and the VSet it wraps. readApplicationData picks the
 * subclass from the layout of the set it reads, keyed or indexed, and writeApplicationData writes
 * the wrapped set back. Dotted paths are split on "." and handed to the subclass's path methods.
 */
package vai;

import server.KVSet;
import server.StringSet;
import server.VSet;
import server.XVSet;

public abstract class PropertySet {

	protected VAI vai;
	protected VSet vs;
	
	public PropertySet (VAI vai, VSet vs) {
		this.vai = vai;
		this.vs = vs; 
	}
	
	public Object elementAt (int i) {
		return vs.elementAt(i).getValue();
	}
	
	public int size() {
		return vs.size();
	}
	
	public boolean isIndexed() {
		return vs.isIndexed();
	}
	
	public boolean isKeyed() {
		return vs.isKeyed();
	}
	
	public static PropertySet readApplicationData (VAI vai, String sAppName, String sFileName, String sPropertyPath) throws VAIException {
		VSet vs = vai.readApplicationData(sAppName, sFileName, sPropertyPath); 		
		if (vs.isKeyed())
			return new KeyedPropertySet (vai, (KVSet)vs);
		else
			return new IndexedPropertySet (vai, (XVSet)vs);				
	}
	
	public void writeApplicationData (String sAppName, String sFileName, String sPropertyPath) throws VAIException {
		vai.writeApplicationData(sAppName, sFileName, sPropertyPath, getVSet());
	}
	
	public PropertySet getSetOnPath (String sPath) throws VAIException {
		return getSetOnPath(StringSet.fromDelimited(sPath, "."));
	}
	
	protected abstract PropertySet getSetOnPath (StringSet ssPath) throws VAIException;
	
	public void putSetOnPath (String sPath, PropertySet ps) throws VAIException {
		// An empty path is rejected with code 26 because there would be no key to store ps under.
		if (sPath.equals(""))
			VAI.error("putSetOnPath requires a non-empty path.", 26);		
		putSetOnPath (StringSet.fromDelimited(sPath, "."), ps);
	}
		
	protected abstract void putSetOnPath (StringSet ssPath, PropertySet ps) throws VAIException;
	
	public String toString() {
		return vs.toString();
	}
	
	/**
	 * Package-private so that subclasses and KeyedPropertySet.putSet can reach the underlying set.
	 */
	VSet getVSet() {
		return vs;
	}
	
}
