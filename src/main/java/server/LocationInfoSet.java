package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** A set of location information entries, kept in insertion order. */
public class LocationInfoSet {
   /**
    * LocationInfo does not override equals, so contains() and indexOf() compare references, not
    * contents.
    */
   private Vector vLocationInfo = new Vector();

   /** Add the given location information entry to this set.
       @return true if the entry was added, false if it was already present. */
   public boolean add(LocationInfo li) {
      // A second object with the same contents is still added.
      if (vLocationInfo.contains(li)) {
         return false;
      }
      vLocationInfo.addElement(li);
      return true;
   }

   public void remove(LocationInfo li) {
      vLocationInfo.removeElement(li);
   }

   public int indexOf(LocationInfo li) {
      return vLocationInfo.indexOf(li);
   }

   public boolean contains(LocationInfo li) {
      return vLocationInfo.contains(li);
   }

   public LocationInfo elementAt(int i) {
      Debug.assertx(0 <= i && i < size());
      return (LocationInfo)vLocationInfo.elementAt(i);
   }

   public int size() { return vLocationInfo.size(); }

   public void write(DataOutputStream s) throws IOException {
      // The count prefix lets read() know how many entries follow.
      s.writeInt(size());
      for (int i = 0; i < size(); i++) {
         elementAt(i).write(s);
      }
   }

   public static LocationInfoSet read(DataInputStream s) throws IOException {
      LocationInfoSet lis = new LocationInfoSet();
      int c = s.readInt();
      for (int i = 0; i < c; i++) {
         // Every entry read is a new object, so all c entries are added.
         lis.add(LocationInfo.read(s));
      }
      return lis;
   }
}
