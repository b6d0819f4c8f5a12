package vai;

import server.NameInfoSet;

/**
 * Sorted set of Groups.
 */

public class GroupSet extends EntitySet {


/**
 * Creates an empty <code>GroupSet</code>.
 *
 * @param vai      VAI object.
 */

public GroupSet(VAI vai) {

  this(vai, new NameInfoSet());
}


GroupSet (VAI vai, NameInfoSet nis) {

  super(vai, nis);
}


public Group elementAt(int i) {

  // Each call builds a new Group wrapper without a type check.
  return new Group(vai, nis.elementAt(i));
}


public int findFirstMatch(String sMatch) {

  // Returns an index into this set, or -1 when nothing matches.
  return nis.findFirstMatch(sMatch);
}


public int findLastMatch(String sMatch) {

  return nis.findLastMatch(sMatch);
}


} // class GroupSet
