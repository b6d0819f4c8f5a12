package server;

import java.util.Hashtable;

/**
 * Posts and removes entries in the recent call history of users.
 *
 * The recent call history itself is stored in the UserInfo object associated with a user name.
 * This class keeps a hashtable in memory that maps a name or phone number to the users whose
 * recent calls refer to it, so those calls can be found when the name is removed.
 * The mapping is not persisted to disk; it is rebuilt by load().
 *
 * @see RecentCall
 * @see RecentCallSet
 * @see UserInfo
 */
public class RecentCallMan {
    private static final int cDefaultMaxCalls = 20;
    private UserMan um;
    private int cMaxCalls;              // max # of recent calls per user
    private Hashtable htRefs;           // extra info for deletion of calls

    public RecentCallMan(Server s, UserMan um) {
        this.um = um;
        this.cMaxCalls = s.getConfig().getMaxRecentCalls(cDefaultMaxCalls);
        htRefs = new Hashtable();
    }

    /**
     * The table is not persisted, so it is rebuilt from each user's stored history, and only when
     * recent call history is enabled.
     */
    public void load(User u) {
        if (u.getServer().getConfig().isRecentCallHistory()) {
            RecentCallSet rcs = u.getUserInfo().getRecentCallInfo().rcs;
            for (int i = 0; i < rcs.size(); i++) {
                addToHash(rcs.elementAt(i), u);
            }
        }
    }

    public void postRecentCall(Party pCaller, Entity eOther,
                               Group g, int iCallType, int iResult)
    {
        long iTimestamp = System.currentTimeMillis();
        String sCallerName = getNameOrPhoneNo(pCaller);
        String sOtherName = getNameOrPhoneNo(eOther);

        // No group gives an empty name, which addToHash skips, so "" is never a key in the table.
        String sCalledGroup = (g == null ? "" : g.getName());

        // Both entries share one timestamp. The caller's entry carries true, the other side's
        // false. The caller gets one only if it is a user, the other side only if its name is an
        // ordinary user name.
        if (pCaller.isUser())
            addRecentCall(sCallerName, new RecentCall(iTimestamp, iCallType, true, sOtherName, sCalledGroup, iResult));
        if (Entity.isOrdinaryUserName(eOther.getName()))
            addRecentCall(sOtherName, new RecentCall(iTimestamp, iCallType, false, sCallerName, sCalledGroup, iResult));
    }

    private static String getNameOrPhoneNo(Entity eParty) {
        if (eParty.isPhone())
            return ((Phone)eParty).getPhoneNumber().getPhoneNo();
        else
            return eParty.getName();
    }

    private void addRecentCall(String sUserName, RecentCall rc) {
        // Builds a new set and hands it to setRecentCalls instead of changing the stored set in
        // place.
        RecentCallSet rcs = um.getRecentCalls(sUserName).copy();

        // New calls are appended, so index 0 is the oldest. Once the set is full it is dropped,
        // keeping at most cMaxCalls entries.
        if (rcs.size() == cMaxCalls) rcs.remove(0);
        rcs.addMulti(rc);
        um.setRecentCalls(sUserName, rcs);

        addToHash(rc, um.getUser(sUserName));
    }

    public void removeRecentCalls(String sName) {
        // The referring users are read before the key is dropped. A name with no entry yields an
        // empty set, so the loops do nothing.
        UserSet us = getHash(sName);
        removeFromHash(sName);

        for (int i = 0; i < us.size(); ++i)
            removeRecentCallsWith(us.elementAt(i), sName);

        // The users who referred to this name also appear in its own history, so their keys may
        // hold this user. Its history is cleared and it is taken out of those sets.
        if (Entity.isOrdinaryUserName(sName)) {
            User u = um.getUser(sName);
            um.setRecentCalls(sName, new RecentCallSet());

            for (int i = 0; i < us.size(); ++i)
                removeFromHash(us.elementAt(i).getName(), u);
        }
    }

    private void removeRecentCallsWith(User u, String sName) {
        RecentCallSet rcs = u.getUserInfo().rci.rcs;
        RecentCallSet rcsR = new RecentCallSet();

        for (int i = 0; i < rcs.size(); ++i) {
            RecentCall rc = rcs.elementAt(i);
            if (!rc.sOther.equals(sName) && !rc.sCalledGroup.equals(sName))
                rcsR.addMulti(rc);
        }
        um.setRecentCalls(u.getName(), rcsR);
    }

    //
    // Manipulation of the hash table which maps a name or phone number to the users with
    // recent calls referring to it.
    //

    private UserSet getHash(String sName) {
        UserSet us = (UserSet)htRefs.get(sName);
        if (us == null) us = new UserSet();
        return us;
    }

    private void addToHash(RecentCall rc, User u) {
        addToHash(rc.sOther, u);
        if (!rc.sCalledGroup.equals(""))
            addToHash(rc.sCalledGroup, u);
    }

    private void addToHash(String sName, User u) {
        // A user is never recorded as referring to its own name.
        if (!u.getName().equals(sName)) {
            UserSet us;

            if ((us = (UserSet)htRefs.get(sName)) == null)
                htRefs.put(sName, us = new UserSet());

            us.add(u);
        }
    }

    private void removeFromHash(String sName) {
        htRefs.remove(sName);
    }

    private void removeFromHash(String sName, User u) {
        UserSet us;
        if ((us = (UserSet)htRefs.get(sName)) != null) {
            us.remove(u);
            // Empty sets are dropped so the table never keeps a key with no users.
            if (us.size() == 0) htRefs.remove(sName);
        }
    }

}
