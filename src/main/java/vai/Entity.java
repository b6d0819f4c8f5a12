package vai;

import server.DebugX;
import server.NameInfo;
import server.StringSet;

/**
 * Superclass of <code>User</code>, <code>Group</code>, etc.
 */

public class Entity {


protected VAI vai;
/**
 * Identifies the entity. equals compares this reference, not the names inside it.
 */
protected NameInfo ni;


/**
 * Subtype indicators: <code>User</code>.
 */

public static final int tyUser       = 0;


/**
 * Subtype indicators: <code>Address</code>.
 */

public static final int tyAddress    = 1;


/**
 * Subtype indicators: <code>Contact</code>.
 */

public static final int tyContact    = 2;


/**
 * Subtype indicators: <code>Group</code>.
 */

public static final int tyGroup      = 3;


/**
 * Subtype indicators: <code>Location</code>.
 */

public static final int tyLocation   = 4;


/**
 * Subtype indicators: <code>Device</code>.
 */

public static final int tyDevice     = 6;


/**
 * Subtype indicators: <code>Site</code>.
 */

public static final int tySite       = 5;


/**
 * Package-private: instances come from Entity.create and the subclass lookups.
 */
Entity (VAI vai, NameInfo ni) {

  this.vai = vai;
  this.ni = ni;
}


/**
 * Gets the entity with the specified internal name.
 *
 * @param vai             VAI object.
 * @param sInternalName    Internal name.
 * @return the entity.
 * @exception VAIException Error retrieving entity.
 */

public static Entity getEntityWithInternalName(VAI vai, String sInternalName) throws VAIException {

  return vai.getEntityWithInternalName(sInternalName);
}


/**
 * Gets the internal name.
 *
 * @return the internal name.
 */

public String getInternalName() {

  return ni.getName();
}


/**
 * Gets the entity type.
 *
 * @return the entity type.
 */

public int getType() {

  // The subtype is derived from the internal name alone, so create's switch cases must match
  // server.Entity.getSubtype codes.
  return getType(ni.getName());
}


public static int getType(String sName) {

  return server.Entity.getSubtype(sName);
}


/**
 * Gets the entity type as a string.
 *
 * @return the entity type as a string.
 */

public String getTypeName() {

  return server.Entity.getSubtypeName(getType());
}

/**
 * Gets the site name.
 *
 * @return the site name.
 * @exception VAIException Error retrieving site.
 */

public String getSiteName() throws VAIException {

  // The site is resolved from the internal name stored in ni and cast to Site.
  return ((Site)getEntityWithInternalName(vai, ni.getSite())).getName();
}

/**
 * Get users and groups.
 *
 * @param vai             VAI object.
 * @return Set of users and groups.
 * @exception VAIException Error retrieving entities.
 */

public static EntitySet getUsersAndGroups(VAI vai) throws VAIException {

  return getUsersAndGroups(vai, "");
}


/**
 * Get users and groups for a site.
 *
 * @param vai             VAI object.
 * @param sSiteName        Name of a Site, as a String.  To use the default site in your logical
 *                         organization, specify an empty String.
 * @return Set of users and groups.
 * @exception VAIException Error retrieving entities.
 */

public static EntitySet getUsersAndGroups(VAI vai, String sSiteName) throws VAIException {

  return new EntitySet(vai, vai.getUserAndGroupNameInfo(sSiteName).copy());
}

/**
 * Gets this entity's properties.
 *
 * @return the properties.
 * @exception VAIException Error retrieving properties.
 */

public KeyedPropertySet getProperties() throws VAIException {

  KeyedPropertySet ps = new KeyedPropertySet(vai, vai.getEntityKVSet(this));
  // Drops every key the subclass does not list in getPropertyKeySet.
  ps.filterKeys(getPropertyKeySet());
  return ps;
}


/**
 * Updates this entity's properties.
 *
 * @param vai             VAI object.
 * @param ps     new properties.
 * @exception VAIException Error updating properties.
 */

public void update(VAI vai, KeyedPropertySet ps) throws VAIException {

  KeyedPropertySet psCopy = ps.copy();
  psCopy.checkKeys(getPropertyKeySetForUpdate());
  // "Internal Name" is not in the Device or Group key lists, so it is added only after checkKeys
  // has run.
  psCopy.putString("Internal Name", getInternalName());
  vai.updateEntity(this, psCopy.getKVSet());
}


/**
 * Removes entity.
 *
 * @exception VAIException Error removing entity.
 */

public void delete() throws VAIException {

  vai.removeEntity(this);
}


static Entity create(VAI vai, NameInfo ni) {

  // A subtype with no case hits DebugX.fail and returns null. EntitySet.entityAt can pass that
  // null on.
  switch (getType(ni.getName())) {

    case tyUser:     return new User(vai, ni);
    case tyAddress:  return new Address(vai, ni);
    case tyContact:  return new Contact(vai, ni);
    case tyGroup:    return new Group(vai, ni);
    case tyLocation: return new Location(vai, ni);
    case tySite:     return new Site(vai, ni);
    case tyDevice:   return new Device(vai, ni);
    default:         DebugX.fail(""); return null;
  }
}


/**
 * Returns true if the entity in question is represented by the same object
 * in the VAI API; otherwise, returns false.
 *
 * @param e
 *  Entity object to compare with this object.
 */

public boolean equals(Entity e) {

  // Takes Entity rather than Object, so it overloads Object.equals. Collections still compare the
  // wrappers by identity.
  return e.ni == ni;
}


/**
 * Every subclass must override this. The base version fails.
 */
StringSet getPropertyKeySet() {

  DebugX.fail();
  return null;
}


StringSet getPropertyKeySetForUpdate() {

  return getPropertyKeySet();
}


/**
 * An iSubtype of -1 skips the subtype check.
 */
static Entity getEntityWithInternalName(VAI vai, String sInternalName, int iSubtype) throws VAIException {

  if (iSubtype != -1 && getType(sInternalName) != iSubtype)
    VAI.error(28);

  return vai.getEntityWithInternalName(sInternalName);
}


/**
 * Unlike the Device and Group versions, this applies no subtype check, so mixed entity types are
 * allowed.
 */
static EntitySet getEntities(VAI vai, StringSet ssInternalNames) throws VAIException {

  if (ssInternalNames == null)
    VAI.error(28);

  EntitySet es = new EntitySet(vai);

  for (int i = 0; i < ssInternalNames.size(); ++i)
    es.add(vai.getEntityWithInternalName(ssInternalNames.elementAt(i)));

  return es;
}


} // class Entity
