/*
 * Keeps every site in memory, keyed by site name, alongside the database, and coordinates
 * creating, updating and removing sites with the other managers reached through the server. A
 * second table maps each site listed in another site's shared-server set to that host site.
 * addToHash and removeFromHash keep the two tables in step, and updateSiteInfo takes a site out of
 * both before swapping its info and puts it back afterwards, so the sharing map follows the new
 * info. Removals are queued and carried out only when the reaper reports no active sessions.
 * Database work is bracketed by pushTrans/popTrans, and these brackets are nested when one method
 * calls another.
 */
package server;

import java.util.Enumeration;
import java.util.Hashtable;

import util.Util;

///////////////////////////////////////////////////////////////////////////////

public class SiteMan {

   private Server s;

   private DB db;
   /**
    * Site name to Site for every loaded site; its size drives isMultiSite and getCountSites.
    */
   private Hashtable ht;
   /**
    * Name of a site that shares another site's PBX, mapped to the hosting Site; filled from each
    * site's TelephonyInfo.sis in addToHash.
    */
   private Hashtable htSharingPBX;

   /**
    * Names of sites whose removal waits until no session is active; emptied once checkRemoveSites
    * has processed them.
    */
   private StringSet ssRemove;

   /**
    * Internal name of the site made by createGlobal; sExtGlobal below is its external name.
    */
   public static final String sGlobal     = "s-global";
   public static final String sExtGlobal  = "Global";

///////////////////////////////////////////////////////////////////////////////

   public SiteMan(Server s) {
      this.s = s;
      initialize();
   }

   public void clear() {
      initialize();
   }

   /**
    * Builds fresh empty tables and fetches the DB again, so clear() drops all in-memory sites and
    * pending removals without touching the database; load() must follow to fill the tables again.
    */
   private void initialize() {
      this.db   = s.getDB();
      this.ht   = new Hashtable();
      this.htSharingPBX = new Hashtable();
      this.ssRemove = new StringSet();
   }

///////////////////////////////////////////////////////////////////////////////

   public void load() {
      Log.log("Loading sites into memory");
      // Only fills the in-memory tables from the database; no DB writes and no cluster
      // notifications happen here.
      SiteSet ss = db.getSites();
      for ( int i = 0; i < ss.size(); i++ )
         addToHash(ss.elementAt(i));
   }

   public void createGlobal() {
      // The global site must not exist yet. Its profile has external name sExtGlobal, empty
      // strings and false elsewhere, and telephony built from the server config.
      Debug.assertx(getSite(sGlobal) == null);
      SiteInfo siGlobal = 
            new SiteInfo(new SiteInfo.Profile(sExtGlobal, "", "", "", "", "", 
                                                false),
                          new TelephonyInfo(s.getConfig()));
      createSite(sGlobal, siGlobal);
   }

///////////////////////////////////////////////////////////////////////////////

   public Site getSite(String sSiteName) {
      // Returns null for an unknown name; getDescription, getPBXSite, removePrompt and the setters
      // dereference the result unchecked, so they need an existing name.
      return (Site)ht.get(sSiteName);
   }

   /**
    * Counts the global site too, so a single extra site already makes this true.
    */
   public boolean isMultiSite() {
      return ht.size() > 1;
   }

   public int getCountSites() {
      return ht.size();
   }

   public Site getGlobalSite() {
      return getSite(sGlobal);
   }

   public static String getGlobal() {
      return sGlobal;
   }

   public static String getGlobalExtName() {
      return sExtGlobal;
   }

   public Site getSiteWithExtName(String sExtName) {
      // Linear, case-insensitive scan of external names; if two sites' external names differ only
      // in case, which one is returned depends on hashtable order.
      for ( Enumeration e = ht.elements(); e.hasMoreElements(); ) {
         Site sit = (Site)e.nextElement();
         if ( Text.equalsIgnoreCase(sit.getExtName(), sExtName) )
            return sit;
      }
      return null;
   }

   public SiteSet getSites(StringSet ssSiteNames) {
      SiteSet ss = new SiteSet();
      // An unknown name adds getSite's null to the set; SiteSet.add drops repeated sites.
      for ( int i = 0; i < ssSiteNames.size(); i++ )
         ss.add(getSite(ssSiteNames.elementAt(i)));
      return ss;
   }

   public String getDescription(String sSiteName) {
      return getSite(sSiteName).getDescription();
   }

///////////////////////////////////////////////////////////////////////////////

   public String createSite(SiteInfo si) {
      // Derives a unique internal name from the external name before creating.
      String sSiteName = makeSiteName(si);
      return createSite(sSiteName, si);
   }

   public String createSite(String sSiteName, SiteInfo si) {
      // All steps run in one transaction; an empty name means one is derived from the external
      // name.
      db.pushTrans();
      if ( sSiteName.equals("") ) 
         sSiteName = makeSiteName(si);
      // The site is first stored with the null info so updateSiteInfo, which looks it up and diffs
      // old against new, can treat creation as an update from nothing; without the entry in ht
      // getSite would return null there.
      addToHash(new Site(s, sSiteName, SiteInfo.siNull));
      db.addSite(sSiteName, SiteInfo.siNull);
      updateSiteInfo(sSiteName, si);
      s.getGroupMan().createEveryone(sSiteName);
      s.getClusterMan().notifyCreate(sSiteName);
      db.popTrans();
      return sSiteName;
   }

   // unique site name from the external name, with the fixed prefix "s-"
   private String makeSiteName(SiteInfo si) {
      // Example: external name "North Office" gives root "s-north_office"; if that is taken,
      // "s-north_office0", then "s-north_office1", and so on, until one is unused.
      String sRoot = "s-" + si.p.sExtName.replace(' ','_').toLowerCase();
      String sSiteName = sRoot; int i = 0;
      while ( getSite(sSiteName) != null ) { 
         sSiteName = sRoot + i; i++;
      }
      return sSiteName;
   }

///////////////////////////////////////////////////////////////////////////////

   public void removeSite(String sSiteName) {
      // Queues rather than removes; the cluster is told the removal is deferred, and
      // checkRemoveSites runs it at once if no session is active, otherwise a later
      // handleAllInactive does.
      ssRemove.add(sSiteName);
      s.getClusterMan().notifyDeferredRemove(sSiteName);
      checkRemoveSites();
   }

   /**
    * Does nothing if no removal is queued or a session is still active.
    */
   public void handleAllInactive() {
      checkRemoveSites();  
   }


   private void checkRemoveSites() {
      // if a site removal is queued and there are no active sessions ...
      if ( ssRemove.size() > 0 && s.getReaper().getCountActive() == 0 ) {
         s.getQ().stopTimer();
         // Grammar updates triggered while removing are held back until popDeferGrammarUpdates
         // after the loop.
         s.getGrammarMan().pushDeferGrammarUpdates();
         for ( int i = 0; i < ssRemove.size(); i++ )
            removeSiteImmediate(ssRemove.elementAt(i));
         s.getGrammarMan().popDeferGrammarUpdates();
         // Every queued name has been handled by now, so the whole queue is cleared.
         ssRemove.empty();
      }
   }

   private void removeSiteImmediate(String sSiteName) {
      // removePrompt and updateSiteInfo both look the site up, so ht.remove must come after them.
      // Resetting to the null info releases references, sharing entries, name info and department
      // grammars through updateSiteInfo.
      db.pushTrans();
      s.getClusterMan().notifyPreUpdate(sSiteName);
      removeEntitiesAtSite(sSiteName);
      removePrompt(sSiteName);
      updateSiteInfo(sSiteName, SiteInfo.siNull);
      s.getEnrollmentMan().removeEnrollmentsForName(sSiteName);
      db.removeSite(sSiteName);
      ht.remove(sSiteName);
      s.getClusterMan().notifyRemove(sSiteName);
      db.popTrans();
   }

   private void removeEntitiesAtSite(String sSiteName) {
      s.getUserMan().removeUsersAtSite(sSiteName);
      s.getUserMan().clearLocalSite(sSiteName);
      s.getGroupMan().removeGroupsAtSite(sSiteName);
      s.getLocationMan().removeLocationsAtSite(sSiteName);
      s.getDeviceMan().removeDevicesAtSite(sSiteName);
   }

   private void removePrompt(String sSiteName) {
      // Deletes the site's prompt file; the site must still be in ht.
      Util.fileDelete(getSite(sSiteName).getPromptFile());
   }

///////////////////////////////////////////////////////////////////////////////

   public void updateSite(String sSiteName, SiteInfo siNew) {
      // Wraps updateSiteInfo in cluster pre- and post-update notifications; the setters below pass
      // in an edited copy of the current info.
      s.getClusterMan().notifyPreUpdate(sSiteName);
      updateSiteInfo(sSiteName, siNew);
      s.getClusterMan().notifyUpdate(sSiteName);
   }

   public void setPanicGroup(String sSiteName, String sPanicGroup) {
      Site sit = getSite(sSiteName);
      // A copy is edited because updateSiteInfo diffs the installed info against the new one;
      // editing the live object would make both the same, so refs and grammars would see no
      // change.
      SiteInfo siNew = sit.getSiteInfo().copy();
      siNew.p.sPanicGroup = sPanicGroup;
      updateSite(sSiteName, siNew);
   }

   // the site itself if its telephony is enabled, else the site sharing its
   // PBX with it, if any
   public Site getPBXSite(String sSiteName) {
      // Example: site A with telephony off, listed in B's shared set, gives B; if no site lists A,
      // A itself is returned.
      Site sit = getSite(sSiteName);
      if ( sit.getTelephonyInfo().bEnabled )
         return sit;
      Site sitSharing = (Site)htSharingPBX.get(sSiteName);
      return sitSharing != null ? sitSharing : sit;
   }

   public SiteSet getPBXSites() {
      // SiteSet.add drops repeats, so a PBX site shared by several sites appears once.
      StringSet ss = getSiteNames();
      SiteSet ssPBX = new SiteSet();
      for ( int i = 0; i < ss.size(); i++ )
         ssPBX.add(getPBXSite(ss.elementAt(i)));
      return ssPBX;
   }

   public SiteSet getSitesWithSystemPhoneNo(String sPhoneNo) {
      // Only digits are compared. Each site is visited once, so addMulti adds no repeats here.
      String sDigits = PhoneNumber.getDigits(sPhoneNo);
      SiteSet ss = new SiteSet();
      for ( Enumeration e = ht.elements(); e.hasMoreElements(); ) {
         Site sit = (Site)e.nextElement();
         if ( sDigits.equals(PhoneNumber.getDigits(sit.getSystemPhoneNo())) )
            ss.addMulti(sit);
      }
      return ss;
   }

   public SiteSet getSitesWithGeniePhoneNo(String sPhoneNo) {
      String sDigits = PhoneNumber.getDigits(sPhoneNo);
      Enumeration e = ht.elements();
      // Walks exactly ht.size() entries of the enumeration, matching digits only as above.
      int c = ht.size();
      SiteSet ss = new SiteSet();
      for ( ; c-- > 0; ) {
         Site sit = (Site)e.nextElement();
         if ( sDigits.equals(PhoneNumber.getDigits(
                             sit.getGeniePhoneNo())) )
            ss.addMulti(sit);
      }
      return ss;
   }

   public void setLastAllocatedDynamicExt(String sSiteName, 
                                          String sLastAllocated) { 
      Site sit = getSite(sSiteName);
      SiteInfo siNew = sit.getSiteInfo().copy();
      siNew.ti.dpi.sLastAllocated = sLastAllocated;
      // Goes through updateSite so the DB and the cluster see the new value.
      updateSite(sSiteName, siNew);
   }

   private void updateSiteInfo(String sSiteName, SiteInfo siNew) { 
      // Telephony runs first, while the old info is still installed, and may drop this site's own
      // name from siNew.ti.sis. removeFromHash must see the old shared set so its entries are
      // dropped, and addToHash registers the new set after setSiteInfo.
      db.pushTrans();
      Site sit = getSite(sSiteName);
      SiteInfo siOld = sit.getSiteInfo();
      updateTelephonyInfo(sSiteName, siOld, siNew);
      removeFromHash(sit);
      updateRefs(sSiteName, siOld, siNew);
      sit.setSiteInfo(siNew);
      addToHash(sit);
      s.getNameInfoMan().update(sSiteName, siOld, siNew);
      updateGrammars(sSiteName, siOld, siNew);
      updateDB(sit);
      db.popTrans();
   }

   private void updateRefs(String sSiteName, SiteInfo siOld, SiteInfo siNew) {
      RefMan rm = s.getRefMan();
      // Hands RefMan the old and new panic-group names and the old and new shared-site names, each
      // under its own fixed kind number.
      rm.updateRefs(sSiteName, 8, 
                    getPanicGroupNames(siOld), getPanicGroupNames(siNew));
      rm.updateRefs(sSiteName, 9, 
                    siOld.ti.sis.getSiteNames(), siNew.ti.sis.getSiteNames());
   }

   private StringSet getPanicGroupNames(SiteInfo si) {
      // An empty panic group means none, so no reference is reported.
      if ( si.p.sPanicGroup.equals("") )
         return new StringSet();
      return new StringSet(si.p.sPanicGroup);
   }

   private void updateGrammars(String sSite, SiteInfo siOld, SiteInfo siNew) {
      // Skipped while restoring. The site-name grammar is rebuilt only when spoken or spelled
      // names changed; a null info, used on removal, also drops the site's department grammars.
      if ( RestoreMan.isRestoring() )
         return;
      if ( !siNew.p.getSpokenNames().equals(siOld.p.getSpokenNames()) || 
           !siNew.p.getSpelledNames().equals(siOld.p.getSpelledNames()) )
         s.getGrammarMan().updateSiteNames();
      if ( siNew.isNull() )
         s.getGroupMan().deleteDeptGrammars(sSite);
   }

   private void updateTelephonyInfo(String sSiteName, SiteInfo siOld, 
                                    SiteInfo siNew) {
      // A site with telephony off may be sharing another's PBX; if it is being removed or gets its
      // own telephony, it is taken out of its host's set. Example: B adds A to its set, so A
      // leaves any former host's set and A's telephony is switched off.
      if ( !siOld.ti.bEnabled && (siNew.isNull() || siNew.ti.bEnabled) )
         removeShare(sSiteName);
      StringSet ssAdded = 
          siNew.ti.sis.getSiteNames().difference(siOld.ti.sis.getSiteNames());
      for ( int i = 0; i < ssAdded.size(); i++ ) {
         String sAddedSiteName = ssAdded.elementAt(i);
         // A self-entry is dropped from the new set before it is installed.
         if ( sAddedSiteName.equals(sSiteName) ) 
            siNew.ti.sis.remove(sSiteName);
         removeShare(sAddedSiteName);
         disableTelephony(sAddedSiteName);
      }
      s.getCiscoMan().updateTelephonyInfo(getSite(sSiteName), 
                                          siOld.ti, siNew.ti);
   }

   private void removeShare(String sSiteName) {
      // No-op if no site hosts this one. Otherwise the host is updated through updateSite, which
      // rebuilds its htSharingPBX entries.
      Site sit = (Site)htSharingPBX.get(sSiteName);
      if ( sit != null ) {
         SiteInfo siNew = sit.getSiteInfo().copy();
         siNew.ti.sis.remove(sSiteName);
         updateSite(sit.getName(), siNew);
      }     
   }

   private void disableTelephony(String sSiteName) {
      Site sit = getSite(sSiteName);
      // Unknown sites are ignored. The live info is edited in place and written straight to the
      // DB, without updateSite, so no cluster notification, ref or grammar update follows.
      if ( sit != null && sit.getSiteInfo().ti.bEnabled ) {
         sit.getSiteInfo().ti.bEnabled = false;
         updateDB(sit);
      }
   }

///////////////////////////////////////////////////////////////////////////////

   public Enumeration getSiteEnum() {
      // Enumerates the live table; the order is not defined.
      return ht.elements();
   }

   public StringSet getSiteNames() {
      // Names are unique, since they are the table keys.
      StringSet ss = new StringSet(); 
      Enumeration e = ht.elements();
      int c = ht.size();
      for ( ; c-- > 0; )
         ss.add(((Site)e.nextElement()).getName());
      return ss;
   }
   
   public SiteSet getSites() {
      SiteSet ss = new SiteSet(); 
      Enumeration e = ht.elements();
      int c = ht.size();
      for ( ; c-- > 0; )
         ss.add((Site)e.nextElement());
      return ss;
   }

   public SiteSet getSitesWithPBXSite(Site sitPBX) {
      // Sites whose own getPBXSite equals sitPBX, including sitPBX itself when that holds for it.
      SiteSet ss = getSites();
      SiteSet ssPBX = new SiteSet();
      for ( int i = 0; i < ss.size(); i++ )
         if ( ss.elementAt(i).getPBXSite().equals(sitPBX) )
            ssPBX.addMulti(ss.elementAt(i));
      return ssPBX;
   }

   public NameInfoSet getSiteNameInfo() {
      NameInfoSet nis = new NameInfoSet(); 
      Enumeration e = ht.elements();
      int c = ht.size();
      for ( ; c-- > 0; ) {
         Site sit = (Site)e.nextElement();
         // insertSorted keeps the result in sorted order regardless of hashtable order.
         nis.insertSorted(
            new NameInfo.SiteNameInfo(sit.getName(), sit.getSiteInfo()));
      }
      return nis;
   }

   public int getCountAnalog() {    
      Enumeration e = ht.elements();
      // Distinct PBX sites are collected first so a shared PBX counts once; e.g. if A and C share
      // B's PBX and B has 4 analog lines, the total gains 4, not 12.
      int c = ht.size(), cAnalog = 0;
      SiteSet ss = new SiteSet();
      for ( ; c-- > 0; )
         ss.add(((Site)e.nextElement()).getPBXSite());
      for ( int i = 0; i < ss.size(); i++ )
         cAnalog += ss.elementAt(i).getCountAnalog();
      return cAnalog;
   }

   public int getCountDigital() {    
      Enumeration e = ht.elements();
      // Same shared-PBX deduplication as getCountAnalog, for digital lines.
      int c = ht.size(), cDigital = 0;
      SiteSet ss = new SiteSet();
      for ( ; c-- > 0; )
         ss.add(((Site)e.nextElement()).getPBXSite());
      for ( int i = 0; i < ss.size(); i++ )
         cDigital += ss.elementAt(i).getCountDigital();
      return cDigital;
   }

   public int getCountIP() {    
      Enumeration e = ht.elements();
      // Same shared-PBX deduplication as getCountAnalog, for IP lines.
      int c = ht.size(), cIP = 0;
      SiteSet ss = new SiteSet();
      for ( ; c-- > 0; )
         ss.add(((Site)e.nextElement()).getPBXSite());
      for ( int i = 0; i < ss.size(); i++ )
         cIP += ss.elementAt(i).getCountIP();
      return cIP;
   }

   public TelStatusSet getTelStatusSet() {
      TelStatusSet tss = new TelStatusSet();
      SiteSet ss = getSites();
      // addMulti keeps every site's entries, repeats included.
      for ( int i = 0; i < ss.size(); i++ )
         tss.addMulti(ss.elementAt(i).getTelStatusSet());
      return tss;
   }

   public int getCountNames(String sSite) {
      int cNames = 0;
      if ( sSite.equals("") )  // special case to get names from all sites 
         for ( Enumeration e = getSiteEnum(); e.hasMoreElements(); ) {
            Site sit = (Site)e.nextElement();
            cNames += sit.getSpokenNames().size() + 
                      sit.getSpelledNames().size();
         }
      else {
         // The named site must exist.
         Site sit = getSite(sSite);
         cNames = sit.getSpokenNames().size() + sit.getSpelledNames().size(); 
      }
      return cNames;
   }

///////////////////////////////////////////////////////////////////////////////

   private void updateDB(Site sit) {
      // Its own bracket, nested inside any caller's transaction.
      db.pushTrans();
      db.updateSite(sit.getName(), sit.getSiteInfo());
      db.popTrans();
   }

   public boolean isSite(String sSiteName) {
      return getSite(sSiteName) != null;
   }

   public void updateClusterInfo() {
      SiteSet ssSites = getSites();
      for ( int i = 0; i < ssSites.size(); i++ )
         ssSites.elementAt(i).updateClusterInfo();
   }

   private void addToHash(Site sit) {
      // A later put for the same shared name overwrites an earlier one, so the last host added
      // wins.
      ht.put(sit.getName(), sit);
      TelephonyInfo.SharedServerInfoSet sis = 
                                         sit.getTelephonyInfo().sis;
      for ( int i = 0; i < sis.size(); i++ )
         htSharingPBX.put(sis.elementAt(i).sSite, sit);
   }

   private void removeFromHash(Site sit) {
      TelephonyInfo.SharedServerInfoSet sis = 
                                         sit.getTelephonyInfo().sis;
      // Uses the shared set of the site's current info, so this must run before setSiteInfo
      // replaces it.
      for ( int i = 0; i < sis.size(); i++ )
         htSharingPBX.remove(sis.elementAt(i).sSite);
      ht.remove(sit.getName());
   }
}

///////////////////////////////////////////////////////////////////////////////
