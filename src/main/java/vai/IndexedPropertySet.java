package vai;

import server.DLException;
import server.KVSet;
import server.StringSet;
import server.VSet;
import server.XVSet;

/**
 * (internal) Indexed set of property values.
 *
 */

public class IndexedPropertySet extends PropertySet {


/**
 * The same object that PropertySet holds, kept here with its indexed type.
 */
private XVSet xvs;


public IndexedPropertySet(VAI vai) {

  this(vai, new XVSet());
}


IndexedPropertySet (VAI vai, XVSet xvs) {

  super(vai, xvs);
  this.xvs = xvs;
}


IndexedPropertySet (IndexedPropertySet ps) {

  // The new set wraps xvs.copy(), not this set's xvs.
  this(ps.vai, ps.xvs.copy());
}


/**
 * Returns a copy of this <code>IndexedPropertySet</code>.
 *
 * @return the copy.
 */

public IndexedPropertySet copy() {

  return new IndexedPropertySet(this);
}


/**
 * Adds value to property set.
 *
 * @param oValue  value to be added.
 */

public void add(Object oValue) {

  // A PropertySet is stored as its VSet and an Entity as its internal name. entityAt reads
  // entities back as strings.
  if (oValue instanceof PropertySet)
    xvs.put(((PropertySet)oValue).getVSet());
  else if (oValue instanceof Entity)
    xvs.put(((Entity)oValue).getInternalName());
  else
    xvs.put(oValue);
}


/**
 * Removes value at specified index.
 *
 * @param i  index.
 */

public void remove(int i) {

  xvs.remove(i);
}


/**
 * Sets value at specified index.
 *
 * @param oValue  value to set.
 * @param i  index.
 */

public void setElementAt(Object oValue, int i) {

  // Same storage rules as add: nested sets as VSets, entities as internal names.
  if (oValue instanceof PropertySet)
    xvs.put(i, ((PropertySet)oValue).getVSet());
  else if (oValue instanceof Entity)
    xvs.put(i, ((Entity)oValue).getInternalName());
  else
    xvs.put(i, oValue);
}


/**
 * Gets String at given index.
 *
 * @param i  index.
 * @return the value.
 * @exception VAIException error if value not a String.
 */

public String stringAt(int i) throws VAIException {

  try {
    return xvs.getString(i);
  }
  catch (DLException e) {
    vai.error(e);
    // Reached only if vai.error returns.
    return null;
  }
}


/**
 * Gets Entity at given index.
 *
 * @param i  index.
 * @return the value.
 * @exception VAIException error if value not an Entity.
 */

public Entity entityAt(int i) throws VAIException {

  // Resolves the stored internal name. A non-string value fails inside stringAt.
  return vai.getEntityWithInternalName(stringAt(i));
}


/**
 * Gets PropertySet at given index.
 *
 * @param i  index.
 * @return the value.
 * @exception VAIException error if value not a PropertySet.
 */

public PropertySet propertySetAt(int i) throws VAIException {

  try {
    VSet vs = xvs.getVSet(i);
    // isIndexed picks the wrapper type. The wrapper holds the nested set itself.
    return vs.isIndexed() ? new IndexedPropertySet(vai, (XVSet)vs) : new KeyedPropertySet(vai, (KVSet)vs);
  }
  catch (DLException e) {
    vai.error(e);
    return null;
  }
}


/**
 * Gets IndexedPropertySet at given index.
 *
 * @param i  index.
 * @return the value.
 * @exception VAIException error if value not a IndexedPropertySet.
 */

public IndexedPropertySet indexedSetAt(int i) throws VAIException {

  try {
    return new IndexedPropertySet(vai, xvs.getXVSet(i));
  }
  catch (DLException e) {
    vai.error(e);
    return null;
  }
}


/**
 * Gets KeyedPropertySet at given index.
 *
 * @param i  index.
 * @return the value.
 * @exception VAIException error if value not a KeyedPropertySet.
 */

public KeyedPropertySet keyedSetAt(int i) throws VAIException {

  try {
    return new KeyedPropertySet(vai, xvs.getKVSet(i));
  }
  catch (DLException e) {
    vai.error(e);
    return null;
  }
}

protected PropertySet getSetOnPath(StringSet ssPath) throws VAIException {

  // Each path element is a decimal index. For example, the path "2","0" returns element 0 of the
  // set at element 2, and an empty path returns this.
  return ssPath.isEmpty() ? this :
    propertySetAt(getIndex(ssPath.elementAt(0))).getSetOnPath(ssPath.getTail());
}


protected void putSetOnPath(StringSet ssPath, PropertySet ps) throws VAIException {

  // A single remaining element replaces that slot. A longer path descends one level per element.
  if (ssPath.size() == 1)
    setElementAt(ps, getIndex(ssPath.elementAt(0)));
  else
    propertySetAt(getIndex(ssPath.elementAt(0))).putSetOnPath(ssPath.getTail(), ps);
}

private int getIndex(String sKey) throws VAIException {

  try {
    return Integer.parseInt(sKey);
  }
  catch (NumberFormatException e) {
    // A non-numeric index raises error 26. The 0 below is reached only if VAI.error returns.
    VAI.error("Invalid IndexedPropertySet index: " + sKey, 26);
    return 0;
  }
}


} // class IndexedPropertySet
