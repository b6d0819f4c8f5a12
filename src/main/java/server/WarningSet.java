/*
 * Holds up to 3000 Warning objects in insertion order. It can produce a copy sorted by severity
 * and read or write a count-prefixed binary form. addMulti drops anything past the cap without
 * signalling it.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// Set of warnings.

public class WarningSet {
   private Vector vWarning = new Vector();
   private static final int cMaxWarnings = 3000;

   public WarningSet() {
   }

   public WarningSet(Warning w) {
      addMulti(w);
   }

   public void addMulti(Warning w) {
      if (size() < cMaxWarnings) {
         // At the cap the warning is discarded silently.
         vWarning.addElement(w);
      }
   }

   public Warning elementAt(int i) {
      Debug.assertx(0 <= i && i < size());
      return (Warning) vWarning.elementAt(i);
   }

   public int size() {
      return vWarning.size();
   }

   /**
    * Sort the warning set with the most severe warnings first.
    */
   public WarningSet sortBySeverity() {
      WarningSet ws = new WarningSet();
      // Walks severities from seHigh (2) down to seLow (0), keeping insertion order within each
      // level; a warning whose severity is outside that range is left out of the result.
      for (int iSeverity = 2; iSeverity >= 0; iSeverity--) {
         getWarningsWithSeverity(iSeverity, ws);
      }
      // Reaching exactly the cap means warnings may have been dropped, so a high-severity notice
      // is appended, making the sorted set 3001 long.
      if (size() == cMaxWarnings) {
         // ws is already full, so bypass the limit in addMulti
         ws.vWarning.addElement(
            new Warning(
               Warning.seHigh, Text.get("T.Maximum warnings exceeded"),
               Text.get("T.Resolve problems and re-run data checker")));
      }
      return ws;
   }

   private void getWarningsWithSeverity(int iSeverity, WarningSet ws) {
      int c = size();
      for (int i = 0; i < c; i++) {
         if (elementAt(i).iSeverity == iSeverity) {
            ws.addMulti(elementAt(i));
         }
      }
   }

   /**
    * Write to output stream.
    */
   public void write(DataOutputStream s) throws IOException {
      int c = size();
      // The count comes first so that read knows how many warnings follow.
      s.writeInt(c);
      for (int i = 0; i < c; i++) {
         elementAt(i).write(s);
      }
   }

   /**
    * Read from input stream.
    *
    * @see #write
    */
   public static WarningSet read(DataInputStream s) throws IOException {
      WarningSet ws = new WarningSet();
      int c = s.readInt();
      for (int i = 0; i < c; i++) {
         // Every warning in the stream is read, which keeps the stream positioned after the set,
         // but entries past 3000 are dropped. A sorted set of 3001 that is written and read back
         // loses its final notice.
         ws.addMulti(Warning.read(s));
      }
      return ws;
   }
}
