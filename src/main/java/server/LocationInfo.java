/*
 * Holds one location's profile (names, description, site), its access point addresses and the
 * names of its neighbor locations, and reads and writes all three in two forms. The binary form
 * reads and writes the parts in a fixed order: profile, addresses, neighbors. The keyed form
 * writes each part under a label, and it reads each part with the matching part of a default
 * LocationInfo, so a record can give only some fields. The copy constructor copies each part, and
 * this is what keyed reads use to return defaults.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LocationInfo {
   public Profile p;
   public MACAddrSet mas;
   public StringSet ssNeighbors;
   /**
    * Shared instance built by the default constructor; its external name is empty, so isNull() is
    * true for it.
    */
   public static LocationInfo liNull = new LocationInfo();

   public LocationInfo() {
      this(new Profile(), new MACAddrSet(), new StringSet());
   }

   public LocationInfo(Profile p, MACAddrSet mas, StringSet ssNeighbors) {
      this.p = p;
      this.mas = mas;
      this.ssNeighbors = ssNeighbors;
   }

   public LocationInfo(String sExtName, String sDescription, String sSpoken, MACAddrSet mas,
                String sSite) {
      this(new Profile(sExtName, sDescription, sSpoken, sSite), mas, new StringSet());
   }

   public LocationInfo(LocationInfo li) {
      this(li.p.copy(), li.mas.copy(), li.ssNeighbors.copy());
   }

   public LocationInfo copy() {
      return new LocationInfo(this);
   }

   /**
    * A location counts as null when its external name is the empty string, as in every
    * LocationInfo made by the default constructor.
    */
   public boolean isNull() { return p.isNull(); }

   public void addAP(MACAddr ma) { mas.add(ma); }
   public void removeAP(MACAddr ma) { mas.remove(ma); }

   public void addNeighbor(String sLocationName) {
      ssNeighbors.add(sLocationName);
   }

   public void removeNeighbor(String sLocationName) {
      ssNeighbors.remove(sLocationName);
   }

   /**
    * The read(DataInputStream) below reads the parts back in this same order, so the two must be
    * changed together.
    */
   public void write(DataOutputStream s) throws IOException {
      p.write(s);
      mas.write(s);
      ssNeighbors.write(s);
   }

   public static LocationInfo read(DataInputStream s) throws IOException {
      Profile p = Profile.read(s);
      MACAddrSet mas = MACAddrSet.read(s);
      StringSet ssNeighbors = StringSet.read(s);
      return new LocationInfo(p, mas, ssNeighbors);
   }

   /**
    * Wraps the labelled fields in a set under sKey; the read(VSDataInputStream, String,
    * LocationInfo) below expects this wrapping.
    */
   public void write(VSDataOutputStream s, String sKey) {
      s.writeSet(sKey);
      write(s);
      s.endWriteSet();
   }

   public void write(VSDataOutputStream s) {
      p.write(s);
      s.write("Access Points", mas);
      s.writeEntityNames("Neighbors", ssNeighbors);
   }

   /**
    * When the stream has no set under sKey, the result is a copy of liDefault, so a caller that
    * changes the result leaves the default as it was.
    */
   public static LocationInfo read(VSDataInputStream s, String sKey, LocationInfo liDefault)
         throws DLException {
      if (!s.readSet(sKey)) {
         return liDefault.copy();
      }

      LocationInfo li = read(s, liDefault);
      s.endReadSet();
      return li;
   }

   public static LocationInfo read(VSDataInputStream s, LocationInfo liDefault)
         throws DLException {
      // The three parts made by the default constructor are all replaced below, each with what the
      // stream gives for it, passing in the matching part of liDefault.
      LocationInfo li = new LocationInfo();
      li.p = Profile.read(s, liDefault.p);
      li.mas = s.read("Access Points", liDefault.mas);
      li.ssNeighbors = s.readLocationNames("Neighbors", liDefault.ssNeighbors);
      return li;
   }

   public static class Profile {
      public String sExtName;      // Name used in queries
      public String sSpoken;       // Name by which it can be spoken
      public String sDescription;
      public String sSite;         // Name of site the entity belongs to

      public Profile() {
         sExtName = "";
         sSpoken = "";
         sDescription = "";
         sSite = "s-global";
      }
      public Profile(String sExtName, String sDescription, String sSpoken, String sSite) {
         this.sExtName = sExtName;
         this.sDescription = sDescription;
         this.sSpoken = sSpoken;
         this.sSite = sSite;
      }
      public Profile(Profile p) {
         sExtName = p.sExtName;
         sDescription = p.sDescription;
         sSpoken = p.sSpoken;
         sSite = p.sSite;
      }
      public Profile copy() { return new Profile(this); }
      /**
       * Only the external name decides nullness; a profile with a spoken name or description but
       * an empty external name is still null.
       */
      public boolean isNull() { return sExtName.equals(""); }

      /** Return the names by which this location may be referred to in speech,
          including both the external name and the spoken name. */
      public StringSet getSpokenNames() {
         StringSet ss = new StringSet();
         ss.addNonEmpty(sExtName);
         // The spoken name is trimmed before it is added, but the external name is added as it
         // stands, so a blank spoken name adds nothing.
         ss.addNonEmpty(sSpoken.trim());
         return ss;
      }

      /** Return the names by which this location may be referred to in text,
          including both the external name and the spoken name. */
      public StringSet getSpelledNames() {
         StringSet ss = new StringSet();
         ss.addNonEmpty(sExtName);
         ss.addNonEmpty(sSpoken.trim());
         return ss;
      }
      /**
       * The order is external name, description, spoken name, site, the same as the four-string
       * constructor's parameters; read(DataInputStream) depends on it.
       */
      public void write(DataOutputStream s) throws IOException {
         s.writeUTF(sExtName);
         s.writeUTF(sDescription);
         s.writeUTF(sSpoken);
         s.writeUTF(sSite);
      }
      public static Profile read(DataInputStream s) throws IOException {
         String sExtName = s.readUTF();
         String sDescription = s.readUTF();
         String sSpoken = s.readUTF();
         String sSite = s.readUTF();
         return new Profile(sExtName, sDescription, sSpoken, sSite);
      }
      public void write(VSDataOutputStream s) {
         s.write("Name", sExtName);
         s.write("Spoken Name", sSpoken);
         s.write("Description", sDescription);
         s.writeEntityName("Site", sSite);
      }
      public static Profile read(VSDataInputStream s, Profile pDefault) throws DLException {
         String sExtName = s.readName("Name", pDefault.sExtName, true);
         String sSpoken = s.readName("Spoken Name", pDefault.sSpoken, false);
         String sDescription = s.readDescription("Description", pDefault.sDescription);
         String sSite = s.readSiteName("Site", pDefault.sSite, true);
         return new Profile(sExtName, sDescription, sSpoken, sSite);
      }
   }
}
