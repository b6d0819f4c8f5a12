package vai;

import server.NameInfoSet;
import server.StringSet;

/**
 * Sorted set of Entitys.
 */

public class EntitySet {


protected VAI vai;
protected NameInfoSet nis;
/**
 * toString lists at most this many entities.
 */
public final int cMaxToString = 20;


/**
 * Creates an empty entity set.
 *
 * @param vai      VAI object.
 */

public EntitySet(VAI vai) {

  this(vai, new NameInfoSet());
}


/**
 * Wraps nis as given. Later adds insert into that same set.
 */
EntitySet (VAI vai, NameInfoSet nis) {

  this.vai = vai;
  this.nis = nis;
}


EntitySet (VAI vai, StringSet ssEntities) throws VAIException {

  this(vai);
  add(ssEntities);
}


/**
 * Gets the number of entities in the entity set.
 *
 * @return the number of entities in the entity set.
 */

public int size() {

  return nis.size();
}


/**
 * Returns the entity from the entity set at position i.
 *
 * @param i    position of an entity in the entity set.
 * @return the entity.
 */

public Entity entityAt(int i) {

  // Each call builds a new wrapper through Entity.create.
  return Entity.create(vai, nis.elementAt(i));
}


/**
 * Adds an entity to the entity set.
 *
 * @param e    new entity.
 */

public void add(Entity e) {

  // Inserts in sorted position, so the indexes of later elements can shift.
  nis.insertSorted(e.ni);
}


/**
 * Adds a sorted set of entities to an entity set.
 *
 * @param es    sorted set of entities.
 */

public void add(EntitySet es) {

  for (int i = 0; i < es.size(); ++i)
    add(es.entityAt(i));
}


/**
 * Returns the first entity with the given internal name.
 *
 * @param sInternalName
 *  Internal name of entity to be found.
 */

public int findEntityWithInternalName(String sInternalName) {

  // Linear scan. A null sInternalName throws NullPointerException unless the set is empty.
  for (int i = 0; i < nis.size(); ++i)
    if (sInternalName.equals(nis.elementAt(i).getName()))
      return i;

  return -1;
}


/**
 * Returns a string representation of the <code>EntitySet</code>.
 *
 * @return string representation of the <code>EntitySet</code>.
 */

public String toString() {

  // For example, 25 entities show the first 20 names joined by ", ", followed by " ...".
  int c = Math.min(size(), cMaxToString);
  StringBuffer sb = new StringBuffer();

  for (int i = 0; i < c; ++i) {

    if (i > 0) sb.append(", ");
    sb.append(entityAt(i).toString());
  }

  if (c < size()) sb.append(" ...");
  return sb.toString();
}


void add(StringSet ssEntities) throws VAIException {

  for (int i = 0; i < ssEntities.size(); ++i)
    add(vai.getEntityWithInternalName(ssEntities.elementAt(i)));
}


StringSet getInternalNames() {

  StringSet ssNames = new StringSet();

  for (int i = 0; i < size(); ++i)
    ssNames.addMulti(entityAt(i).getInternalName());

  return ssNames;
}


} // class EntitySet
