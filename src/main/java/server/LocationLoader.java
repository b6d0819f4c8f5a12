/*
 * Turns location records from data streams into calls on the server's location manager, checking
 * names before each change. Loads and creates reject a record whose external name is already used
 * at the same site, or whose given internal name is taken. Updates reject a record whose external
 * name is used by a different location. Before each location is stored, neighbor names that no
 * longer exist are removed from it, and so are duplicate access points. Backup writes each
 * location in turn, one posted event per location, and posts the caller's done event after the
 * last.
 */
package server;

import java.util.Enumeration;

public class LocationLoader extends Loader {
   protected LocationMan lm;

   public LocationLoader(Server s, int iSession) {
      this(s, iSession, null);
   }

   public LocationLoader(Server s, int iSession, StringBuffer sbError) {
      super(s, iSession, sbError);
      lm = s.getLocationMan();
   }

   public void load(VSDataInputStream dis, String sKey) throws DLException {
      // A missing location set on sKey is reported through error().
      if (!dis.readSetX(sKey)) {
         error(Text.format("T.Expecting location data on key %1", sKey));
      }

      // One default is shared by every record in the loop; its internal name is empty.
      LocationData ldDefault = new LocationData("", new LocationInfo());

      int c = dis.size();
      // Each record is read from its own indexed child set. A record that throws DLException is
      // reported and the loop goes on. The set is closed after the try/catch, so it is closed
      // whether the record loaded or failed. Progress is integer percent: record 3 of 8 gives
      // 300/8 = 37.
      for (int i = 0; i < c; i++) {
         dis.readSet(i, "loadLocations");
         try {
            LocationData ld = loadLocation(dis, ldDefault);
            reportStatus(Text.get("T.Adding locations..."), ld.li.p.sExtName,
                  (i * 100) / c);
         }
         catch (DLException e) {
            reportError(Text.get("T.Adding locations..."), e.getMessage(), (i * 100) / c);
         }
         dis.endReadSet("loadLocations");
      }

      dis.endReadSet();
   }

   public EntityData load(VSDataInputStream dis) throws DLException {
      return loadLocation(dis, new LocationData(new LocationInfo()));
   }

   protected LocationData loadLocation(VSDataInputStream dis, LocationData ldDefault)
         throws DLException {
      LocationData ld = LocationData.read(dis, ldDefault);
      createLocation(ld);
      return ld;
   }

   public EntityData create(EntityData ed) throws DLException {
      return createLocation((LocationData)ed);
   }

   public EntityData createLocation(LocationData ld) throws DLException {
      Location l;
      LocationInfo li = ld.li;
      // A name clash means the same external name at the same site. checkCaseVariant returns false
      // here, so every clash is an error; a subclass may override it to let a given pair through.
      if ((l = lm.getLocationWithExtName(li.p.sExtName, ld.li.p.sSite)) != null
            && !checkCaseVariant(li, l)) {
         // The message names the site only when the location is not at the global site.
         if (li.p.sSite.equals(SiteMan.getGlobal())) {
            error(Text.format("T.Cannot create location %1 - location with that name " +
                  "already exists.", li.p.sExtName), 12);
         }
         else {
            error(Text.format("T.Cannot create location %1 at site %2 - location with " +
                  "that name already exists.", li.p.sExtName,
                  getExtName(li.p.sSite)), 12);
         }
      }

      // The internal name is checked only when the record gives one. An empty name is passed on to
      // the manager, and create() stores the name the manager returns.
      if (!ld.sName.equals("") && (l = lm.getLocation(ld.sName)) != null) {
         error(Text.format("T.Cannot create location with internal name %1 - " +
               "internal name is already used by %2.", ld.sName, l.getExtName()),
               12);
      }
      create(ld);
      return ld;
   }

   protected boolean checkCaseVariant(LocationInfo li, Location l) {
      return false;
   }

   protected void create(LocationData ld) {
      trimRemoved(ld.li);
      // The name the manager returns is written back into ld, so callers of createLocation see the
      // final internal name.
      ld.sName = lm.createLocation(ld.sName, ld.li);
   }

   public EntityData update(VSDataInputStream dis) throws DLException {
      // The location's current data is passed as the default for the read, so fields the stream
      // leaves out keep their stored values.
      String sName = dis.readLocationName("Internal Name", "", true);
      Location l = lm.getLocation(sName);
      if (l == null) {
         error(Text.format("T.Cannot update location with internal name %1 - no " +
               "such location exists.", sName), 24);
      }
      return update(LocationData.read(dis, l.getLocationData()));
   }

   public EntityData update(EntityData edNew, EntityData edBase) throws DLException {
      return updateLocation((LocationData)edNew, (LocationData)edBase);
   }

   public EntityData updateLocation(LocationData ldNew, LocationData ldBase)
         throws DLException {
      Location l = lm.getLocation(ldNew.sName);
      if (l == null) {
         error(Text.format("T.Cannot update location with internal name %1 - no " +
               "such location exists.", ldNew.sName), 24);
      }
      return update(ldNew);
   }

   private LocationData update(LocationData ld) throws DLException {
      Location l = lm.getLocation(ld.sName);
      LocationInfo li = ld.li;
      Location lN;
      // Matching l itself is allowed, so a location can be updated while keeping its own external
      // name. The message names the location by its current external name, not by the new one.
      if ((lN = lm.getLocationWithExtName(li.p.sExtName, li.p.sSite)) != null
            && lN != l) {
         if (li.p.sSite.equals(SiteMan.getGlobal())) {
            error(Text.format("T.Cannot update location %1 - location with that " +
                  "name already exists.", l.getExtName()),
                  12);
         }
         else {
            error(Text.format("T.Cannot update location %1 - location with that " +
                  "name already exists at site %2.", l.getExtName(),
                  getExtName(li.p.sSite)), 12);
         }
      }
      update(ld.sName, li);
      return ld;
   }

   protected void update(String sName, LocationInfo li) throws DLException {
      trimRemoved(li);
      lm.updateLocation(sName, li);
   }

   public void remove(String sName) throws DLException {
      Location l = lm.getLocation(sName);
      if (l == null) {
         error(Text.format("Cannot remove location with internal name %1 - " +
               "no such location exists.", sName));
      }
      lm.removeLocation(sName);
   }

   // Write the locations for backup, one location per dispatched event
   public void unload(final VSDataOutputStream dos, String sKey, Q.Event evDone) {
      dos.writeSetX(sKey);
      // The location names are taken once, when the event is built. Each dispatch writes at most
      // one location and posts the event again. When the counter equals the size, it closes the
      // outer set and posts evDone, which also covers an empty list on the first dispatch.
      class UnloadLocationsEvent extends Q.Event {
         private StringSet ssLocations;
         private int cUnloaded;

         public UnloadLocationsEvent() {
            ssLocations = s.getNameInfoMan().getLocationNames();
            cUnloaded = 0;
         }
         public void log() {}
         public void dispatch() {
            if (cUnloaded == ssLocations.size()) {
               dos.endWriteSet();
               s.post(evDone);
            } else {
               String sLocation = ssLocations.elementAt(cUnloaded++);
               Location l = lm.getLocation(sLocation);
               // A name whose location was removed after the list was taken gives only a status
               // line; nothing is written for it.
               if (l != null) {
                  dos.writeSet();
                  l.getLocationData().write(dos);
                  dos.endWriteSet();
                  reportStatus(Text.get("T.Backing up locations..."),
                        l.getExtName(), getPercentDone());
               } else {
                  reportStatus(Text.get("T.Backup up locations..."),
                        Text.format("T.Location with internal name %1 was deleted.",
                        sLocation), getPercentDone());
               }
               s.post(this);
            }
         }
         private int getPercentDone() {
            // Called only after the counter was incremented, so the size is at least 1 here; after
            // 2 of 5 locations it returns 40.
            return (cUnloaded * 100) / ssLocations.size();
         }
         public String toString() { return "Unload Location"; }
      }

      s.post(new UnloadLocationsEvent());
   }

   public APData loadAP(VSDataImportStream dis) throws DLException {
      // The default has an empty location name and MACAddr.maNull, so any field the record leaves
      // out takes that value.
      APData ad = APData.read(dis, new APData("", MACAddr.maNull));
      addAP(ad.sLocationName, ad.ma);
      return ad;
   }

   protected void addAP(String sLocationName, MACAddr ma) {
      lm.addAP(lm.getLocation(sLocationName), ma);
   }

   /** Trim references to neighbor locations that do not exist, and duplicate
       access points, from the information of every location, updating each
       location that changed. */
   public void trimRemoved() {
      Enumeration e = lm.getLocationEnum();
      while (e.hasMoreElements()) {
         Location l = (Location)e.nextElement();
         // Trimming works on a copy, so the stored info is not changed in place, and the manager
         // is called only when something was actually trimmed.
         LocationInfo liC = l.getLocationInfo().copy();
         if (trimRemoved(liC) > 0) {
            lm.updateLocation(l.getName(), liC);
         }
      }
   }

   public int trimRemoved(LocationInfo li) {
      int cTrimmed = 0;

      // Trim non-existent neighbors
      for (int i = li.ssNeighbors.size(); i-- > 0; ) {
         if (!checkEntityExists(li.ssNeighbors.elementAt(i))) {
            li.removeNeighbor(li.ssNeighbors.elementAt(i));
            cTrimmed++;
         }
      }

      // Remove duplicate access points
      if (li.mas.removeDups()) {
         cTrimmed++;
      }

      return cTrimmed;
   }
}
