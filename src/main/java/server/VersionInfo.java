/*
 * Carries a build's minor number, database number, product string and major, minor and revision
 * numbers. The public constructor fills them from Version's static values, and read fills them
 * from a stream. write and read move the six fields as a fixed sequence of five ints and one
 * modified-UTF string, so the two methods must change together.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds version info.
 */
public class VersionInfo {
   public int iMinor;
   public int iDB;
   /// Product, like "3.0"
   public String sProduct;
   public int iProductMajorVersion;
   public int iProductMinorVersion;
   public int iProductRevision;

   /**
    * Make a version info for current build.
    */
   public VersionInfo() {
      // Copies the current static values, so a later change to Version's fields does not alter an
      // instance already built.
      this(Version.iMinor, Version.iDB,
         Version.sProduct, Version.iProductMajorVersion,
         Version.iProductMinorVersion, Version.iProductRevision);
   }

   /**
    * Make a VersionInfo with the given values.
    */
   private VersionInfo(int iMinor, int iDB,
                               String sProduct,
                               int iProductMajorVersion,
                               int iProductMinorVersion,
                               int iProductRevision) {
      this.iMinor = iMinor;
      this.iDB = iDB;
      this.sProduct = sProduct;
      this.iProductMajorVersion = iProductMajorVersion;
      this.iProductMinorVersion = iProductMinorVersion;
      this.iProductRevision = iProductRevision;
   }

   /**
    * Read from stream.
    */
   public static VersionInfo read(DataInputStream s) throws IOException {
      // the fields must match this.write
      int iMinor = s.readInt();
      int iDB = s.readInt();
      // The product string is third in the sequence, read as modified UTF-8 exactly as write emits
      // it; any shift in position would misread every field after it.
      String sProduct = s.readUTF();
      int iProductMajorVersion = s.readInt();
      int iProductMinorVersion = s.readInt();
      int iProductRevision = s.readInt();

      // The full constructor is private, so outside code gets an instance only for the current
      // build or from a stream.
      return new VersionInfo(iMinor, iDB, sProduct,
         iProductMajorVersion, iProductMinorVersion, iProductRevision);
   }

   /**
    * Write to stream. The order of fields must match this.read.
    */
   public void write(DataOutputStream s) throws IOException {
      s.writeInt(iMinor);
      s.writeInt(iDB);
      s.writeUTF(sProduct);
      s.writeInt(iProductMajorVersion);
      s.writeInt(iProductMinorVersion);
      s.writeInt(iProductRevision);
   }

   @Override
   public String toString() {
      return new StringBuffer()
         .append("Version ")
         .append(Version.sProduct)
         .append("  Build ")
         .append(Version.iMinor)
         .toString();
   }
}
