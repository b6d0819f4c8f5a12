package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Warning message

public class Warning {
   /**
    * Potential problem severity.
    */
   public static final int seLow = 0, seMedium = 1, seHigh = 2;
   /**
    * Indexed by iSeverity, so the order must match seLow, seMedium, seHigh. A value outside 0 to 2
    * throws ArrayIndexOutOfBoundsException in getSeverityName.
    */
   private static final String[] saSeverities = {
      "T.Low", "T.Medium", "T.High"
   };
   /// Warning severity.
   public int iSeverity;
   /// Problem.
   public String sWarning;
   /// Action the administrator should take to fix the problem.
   public String sAction;

   /**
    * Constructor.
    */
   public Warning(int iSeverity, String sWarning, String sAction) {
      this.iSeverity = iSeverity;
      this.sWarning = sWarning;
      this.sAction = sAction;
   }

   /**
    * @return The localized severity name.
    */
   public static String getSeverityName(int iSeverity) {
      return Text.get(saSeverities[iSeverity]);
   }

   /**
    * Write to output stream.
    */
   public void write(DataOutputStream s) throws IOException {
      s.writeInt(iSeverity);
      // writeUTF throws on null text, so sWarning and sAction must be set before write.
      s.writeUTF(sWarning);
      s.writeUTF(sAction);
   }

   /**
    * Read from input stream.
    *
    * @see #write
    */
   public static Warning read(DataInputStream s) throws IOException {
      // Any int is accepted here. Only getSeverityName requires 0 to 2.
      int iSeverity = s.readInt();
      String sWarning = s.readUTF();
      String sAction = s.readUTF();
      return new Warning(iSeverity, sWarning, sAction);
   }

   /**
    * Does not return a user-readable version.
    */
   public String toString() {
      return new StringBuffer()
         .append("Severity: ")
         .append(iSeverity)
         .append(" Warning: ")
         .append(sWarning)
         .append(" Action: ")
         .append(sAction)
         .toString();
   }
}
