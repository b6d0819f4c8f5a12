package vai;

import server.NameInfoSet;

/**
 * Sorted set of Devices.
 */

public class DeviceSet extends EntitySet {


/**
 * Creates an empty <code>DeviceSet</code>.
 *
 * @param vai      VAI object.
 */

public DeviceSet(VAI vai) {

  this(vai, new NameInfoSet());
}


DeviceSet (VAI vai, NameInfoSet nis) {

  super(vai, nis);
}


public Device elementAt(int i) {

  // Each call builds a new Device wrapper. The element's subtype is not checked.
  return new Device(vai, nis.elementAt(i));
}


public int findFirstMatch(String sMatch) {

  // Returns an index into this set, or -1 when nothing matches.
  return nis.findFirstMatch(sMatch);
}


public int findLastMatch(String sMatch) {

  return nis.findLastMatch(sMatch);
}


} // class DeviceSet
