package vai;

import server.NameInfoSet;

/**
 * Sorted set of Users.
 */

public class UserSet extends EntitySet {


/**
 * Creates an empty <code>UserSet</code>.
 *
 * @param vai      VAI object.
 */

public UserSet(VAI vai) {

  this(vai, new NameInfoSet());
}


UserSet (VAI vai, NameInfoSet nis) {

  super(vai, nis);
}


public User elementAt(int i) {

  return new User(vai, nis.elementAt(i));
}


public int findFirstMatch(String sMatch) {

  return nis.findFirstMatch(sMatch);
}


public int findLastMatch(String sMatch) {

  return nis.findLastMatch(sMatch);
}


} // class UserSet
