package server;

/**
 * For PBX's that assign extension numbers dynamically, this class manages
 * the allocation of extension numbers when users log in.
 */
public class DynamicPhoneMan {

   private Server s;
   private UserMan um;
   private SiteMan sm;
   private GroupMan gm;
   private long iLastAlertTime;
   private int cAlertSpacingMins;

   private static final long cMillisPerMin = 60 * 1000L;
   private static final long cMillisPerHour = 60 * cMillisPerMin;
   /**
    * A renewal within 10 s of the stored time skips rewriting the timestamp.
    */
   private static final long cMinRefreshTime = 10 * 1000L;  // 10 secs
   private static final int cDefaultAlertSpacingMins = 3 * 24 * 60;  // 3 days

   public DynamicPhoneMan(Server s)
   {
      this.s = s;
      this.um = s.getUserMan();
      this.sm = s.getSiteMan();
      this.gm = s.getGroupMan();
      // Spacing is in minutes; it is multiplied by 60 when passed to sendWarning.
      this.cAlertSpacingMins = s.getConfig().getTelephonyDynamicPhoneAlertSpacing(cDefaultAlertSpacingMins);
   }

   /**
    * Allocate a dynamic extension to the specified user, and return that
    * extension.  If the user already holds a valid extension, simply return
    * their existing extension.
    * @param u the user to allocate an extension for
    * @return the user's dynamic extension
    */
   public String allocateDynamicPhone(User u)
   {
      Site sitPBX = u.getSite().getPBXSite();
      TelephonyInfo ti = sitPBX.getTelephonyInfo();
      String sFirst = ti.dpi.sFirst;
      String sLast = ti.dpi.sLast;

      // If site doesn't have a dynamic extension range, return ""
      if (!ti.dpi.bEnabled || sFirst.equals("")) {
         return "";
      }

      // Try to renew current allocation - return user's extension if OK
      if (renew(u, sFirst, sLast, sitPBX)) {
         return u.getDynamicPhone();
      }

      // Try to allocate next extension, for least recently used algorithm
      String sLastAlloc = ti.dpi.sLastAllocated;
      String sStart, sAlloc;
      // The search starts just after the last allocated extension. If that value is below sFirst
      // or at/above sLast, the search starts at sLast so the first candidate is sFirst. An empty
      // sLastAlloc counts as below sFirst because it is shorter. With range 100-199 and last 150,
      // the order is 151..199, then 100..150.
      if (isLessThan(sLastAlloc, sFirst)) {
         sStart = sLast;
      } else if (isLessThan(sLastAlloc, sLast)) {
         sStart = sLastAlloc;
      } else {
         sStart = sLast;
      }
      sAlloc = sStart;
      // Wraps from sLast to sFirst and stops after trying sStart itself, so each extension is
      // tried once.
      do {
         if (sAlloc.equals(sLast)) {
            sAlloc = sFirst;
         } else {
            sAlloc = getNext(sAlloc);
         }
         if (allocate(u, sAlloc, ti, sitPBX)) {
            return sAlloc;
         }
      } while (!sAlloc.equals(sStart));

      // Alert customer (no more often than the configured spacing per site)
      Log.log("Dynamic extension request failed - all dynamic extensions for site " + sitPBX.getExtName() +
            " are in use");
      // The key includes the site name, so the spacing applies per site.
      s.getMailMan().sendWarning(
         Text.format("T.Dynamic extension failed - all dynamic extensions " +
         "for site %1 are in use", sitPBX.getExtName()),
         "DynamicExtensions-" + sitPBX.getExtName(), cAlertSpacingMins * 60);
      return "";
   }


   /**
    * Return the current user with the specified dynamic phone or null
    * if no current user has it.
    * @param sPhone the phone to find the user for
    * @return the corresponding user, or null
    */
   public User getUserWithDynamicPhone(String sPhone, Site sitPBX)
   {
      if (!sitPBX.getTelephonyInfo().dpi.bEnabled) {
         return null;
      }
      UserSet us = um.getUsersWithDynamicPhone(sPhone, sitPBX);
      if (us.size() == 0) {
         return null;
      }
      if (us.size() == 1) {
         return us.elementAt(0);
      }

      // Keep the most recent holder and clear the others
      sort(us);
      Log.log("Warning - users " + us + " all have dynamic phone no " + sPhone +
            ".  Clearing all but for user " + us.elementAt(0));
      for (int i = 1; i < us.size(); i++) {
         deallocate(us.elementAt(i));
      }
      return us.elementAt(0);
   }

   /**
    * Keeps the width: "0099" becomes "0100". All nines widen instead: "999" becomes "1000".
    */
   private String getNext(String sExt)
   {
      if (isAllNines(sExt)) {
         return "1" + prependZeroes("", sExt.length());
      } else {
         String sNext = "" + (toLong(sExt) + 1);
         return prependZeroes(sNext, sExt.length() - sNext.length());
      }
   }

   private boolean isAllNines(String sExt)
   {
      for (int i = 0; i < sExt.length(); i++) {
         if (sExt.charAt(i) != '9') {
            return false;
         }
      }
      return true;
   }

   private String prependZeroes(String sExt, int cZeroes)
   {
      while (cZeroes-- > 0) {
         sExt = "0" + sExt;
      }
      return sExt;
   }

   /**
    * A shorter string is always smaller, whatever its digits, so "999" is less than "0100". Equal
    * lengths compare numerically.
    */
   private boolean isLessThan(String sA, String sB)
   {
      if (sA.length() == sB.length()) {
         return toLong(sA) < toLong(sB);
      } else {
         return sA.length() < sB.length();
      }
   }

   /**
    * A non-numeric extension is reported through Debug.fail and then treated as 0.
    */
   private long toLong(String s)
   {
      try {
         return Long.parseLong(s);
      } catch (NumberFormatException e) {
         Debug.fail(e);
         return 0;
      }
   }

   private boolean renew(User u, String sFirst, String sLast, Site sitPBX)
   {
      String sCurrent = u.getDynamicPhone();
      // Renewal requires the current extension to lie within [sFirst, sLast] inclusive and to be
      // free of other uses. The user must also be the surviving holder; the lookup may clear
      // duplicate holders as a side effect.
      if (sCurrent.equals("") || isLessThan(sCurrent, sFirst) || isLessThan(sLast, sCurrent)) {
         return false;
      }
      if (!checkConflict(sCurrent, sitPBX)) {
         return false;
      }
      if (getUserWithDynamicPhone(sCurrent, sitPBX) != u) {
         return false;
      }
      if (System.currentTimeMillis() - u.getDynamicPhoneTime() > cMinRefreshTime) {
         um.setDynamicPhone(u.getName(), u.getDynamicPhone());
      }
      Log.log("Renewing dynamic extension " + sCurrent + " for " + u.getName());
      return true;
   }

   private boolean allocate(User u, String sAlloc, TelephonyInfo ti, Site sitPBX)
   {
      if (!checkConflict(sAlloc, sitPBX)) {
         return false;
      }
      User uOther = getUserWithDynamicPhone(sAlloc, sitPBX);
      if (uOther != null) {
         // A lifetime of 0 means a holder is never evicted. Otherwise the holder is evicted only
         // if its time is older than the lifetime. With 8 hours, a holder stamped 9 hours ago is
         // deallocated.
         if (ti.dpi.cLifetime == 0 || uOther.getDynamicPhoneTime() >= System.currentTimeMillis() -
             ti.dpi.getLifetimeHours(s) * cMillisPerHour)
         {
            return false;
         } else {
            deallocate(uOther);
         }
      }
      Log.log("Assigning dynamic extension " + sAlloc + " to " + u.getName());
      um.setDynamicPhone(u.getName(), sAlloc);
      // Recorded so that the next search starts after this extension.
      sm.setLastAllocatedDynamicExt(sitPBX.getName(), sAlloc);
      return true;
   }


   /**
    * Returns true when sExt is not used by a Vocera phone, desk phone, group or system number at
    * this site.
    */
   private boolean checkConflict(String sExt, Site sitPBX)
   {
      if (um.getUserWithVoceraPhone(sExt, sitPBX) != null) {
         return false;
      }
      if (um.getUserWithDeskPhone(sExt, sitPBX) != null) {
         return false;
      }
      if (gm.getGroupWithPhoneNo(sExt, sitPBX) != null) {
         return false;
      }
      if (!checkSystemPhoneNoConflict(sExt, sitPBX)) {
         return false;
      }
      return true;
   }

   private boolean checkSystemPhoneNoConflict(String sExt, Site sitPBX)
   {
      TelephonyInfo ti = sitPBX.getTelephonyInfo();
      String sFull = ti.dis.getDIDFullNumber(sExt);
      // With no full DID number, no system number can clash.
      if (sFull == null) {
         return true;
      }
      return !PhoneNumber.filterPhoneNos(ti.getSystemPhoneNos()).contains(sFull);
   }

   private void deallocate(User u)
   {
      Log.log("Deallocating dynamic extension " + u.getDynamicPhone() + " held by user " + u.getName());
      um.setDynamicPhone(u.getName(), "");
   }

   // Sort users by dynamic phone time, most recent first
   private void sort(UserSet us)
   {
      // Exchange sort, descending by iDynamicPhoneTime; quadratic in the number of holders.
      for (int i = 0; i < us.size() - 1; i++) {
         User uI = us.elementAt(i);
         for (int j = i + 1; j < us.size(); j++) {
            User uJ = us.elementAt(j);
            if (uI.getUserInfo().p.iDynamicPhoneTime < uJ.getUserInfo().p.iDynamicPhoneTime) {
               us.setElementAt(i, uJ);
               us.setElementAt(j, uI);
               uI = uJ;
            }
         }
      }
   }
}
