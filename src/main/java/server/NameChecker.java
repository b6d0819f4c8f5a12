package server;

import java.util.Hashtable;

/** Goes through all spoken names and warns of conflicting names        */
public class NameChecker extends DataChecker {
    private Server s;
    /**
     * Each key maps to the newest entry, which chains to older entries with the same upper-cased
     * spoken name.
     */
    private Hashtable ht; // upper-cased spoken name -> chain of NameEntry
    private WarningSet ws;
    private Q.Event evDone; // event to post when done
    private int iState;
    private NameInfoMan nim;

    public
    NameChecker(Server s, WarningSet ws, Q.Event evDone)
    {
        this.s = s;
        this.ws = ws;
        this.evDone = evDone;
        ht = new Hashtable();
        nim = s.getNameInfoMan();
    }
        
    /**
     * Each call moves iState through the five name kinds, 0 to 4. After that getNames returns null
     * and evDone is posted, and it is posted again on any later call.
     */
    public void
    check()
    {
        StringSet ssNames;
    
        // Select a different state each time called
        ssNames = getNames(iState++);

        if (ssNames == null) {
            s.post(evDone); // Finished
        } else {
            s.post(new CheckEvent(ssNames)); // Check all names in this state
        }
    }
        
    private StringSet
    getNames(int iState)
    {
        switch (iState) {
          case 0: return nim.getOrdinaryUserNames();
          case 1: return nim.getAddressNames();
          case 2: return nim.getGroupNames();
          case 3: return nim.getLocationNames();
          case 4: return nim.getSiteNames();
        }
        return null;
    }
        
    private class CheckEvent extends Q.Event
    {
        private StringSet ssNames;
        private int iName; // current name index
        
        public CheckEvent(StringSet ssNames)
        {
            this.ssNames = ssNames;
        }

        public void log()
        {
        }
        
        public void dispatch()
        { 
            // Checks one entity per dispatch and then reposts itself; when the list is done,
            // check() moves on to the next name kind. Names with no entity are skipped.
            if (iName == ssNames.size()) {
                check(); // Finished this state
            } else {
                Entity e = Entity.getEntity(s, ssNames.elementAt(iName++));
        
                if (e != null) {
                    checkEntity(e); // Checks all spoken names for this Entity
                }
                s.post(this); // Post next warning check
            }
        }
    }
        
    private void
    checkEntity(Entity e) 
    {
        // The Everyone group is never checked.
        if (e.isGroup() && ((Group) e).isEveryone()) {
            return;
        }
        // One clash set per entity is shared by its own names and its buddies' names, so each
        // clashing entity is reported once per checked entity.
        EntitySet esClash = new EntitySet();

        checkSpokenNames(e, esClash);

        if (e.isUser()) {
            checkUser((User) e, esClash);
        }
        if (e.isUser()) {
            checkBuddies((User) e, esClash);
        }
    }

    private void
    checkSpokenNames(Entity e, EntitySet esClash) 
    {
        StringSet ssSpoken = e.getSpokenNames();

        for (int i = 0; i < ssSpoken.size(); i++) {
            checkSpokenName(ssSpoken.elementAt(i), e, null, null, esClash);
        }
    }
        
    private void
    checkUser(User u, EntitySet esClash) 
    {
        checkAltSpokenNames(u);

        if (u.isOrdinary()) {
            checkBuddies(u, esClash);
        } else if (u.isAddress()) {
            checkAddress(u);
        }
    }
        
    private void
    checkBuddies(User uOwner, EntitySet esClash) 
    {
        BuddySet bs = uOwner.getBuddySet();
        for (int i = 0; i < bs.size(); i++) {
            checkBuddy(bs.elementAt(i), uOwner, esClash);
        }
    }
        
    private void
    checkBuddy(Buddy b, User uOwner, EntitySet esClash) 
    {
        StringSet ssSpoken = b.getSpokenNames(s);

        for (int i = 0; i < ssSpoken.size(); i++) {
            // The buddy's target entity is looked up by name, so a nickname that matches its own
            // target's name is never a clash.
            checkSpokenName(ssSpoken.elementAt(i), Entity.getEntity(s, b.getName()), b, uOwner, esClash);
        }
    }

    private void
    checkSpokenName(String sSpoken, Entity e, Buddy b, User uOwner, EntitySet esClash)
    {
        // Names compare case-insensitively through the upper-cased key. The new entry is checked
        // against every earlier entry under that key, then becomes the head.
        NameEntry neFirst = (NameEntry)ht.get(Text.toUpperCase(sSpoken));
        NameEntry neNew = new NameEntry(sSpoken, e, b, uOwner, neFirst);

        for (NameEntry ne = neFirst; ne != null; ne = ne.neNext) {
            neNew.checkClash(ne, esClash);
        }
        ht.put(Text.toUpperCase(sSpoken), neNew);
    }

    // Warns when an address has no phone, pager phone, or email to reach it.
    private void checkAddress(User u) {
        
        if (u.getPagerPhone().equals("") &&
            u.getEMail().equals("") &&
            u.getDeskPhone().equals("")) {

            ws.addMulti(new Warning(2,
                                    Text.format("T.Profile for %1 has no phone, pager phone, or email",
                                                u.getQualDisplayName()),
                                    Text.get("T.Fill in at least one of these")));
        }
    }

    // Warns when a user has more than one alternate spoken name, or an alternate
    // spoken name identical to the first, last, or full name.
    private void checkAltSpokenNames(User u) {
        StringSet ssAltSpoken = u.getUserInfo().p.ssAltSpoken;
        
        // Check for too many alt spoken names
        if (ssAltSpoken.size() >= 2) {
            ws.addMulti(new Warning(1,
                                    Text.format("T.Profile for %1 has more than one alternate spoken name",
                                                u.getQualDisplayName()),
                                    Text.get("T.Check that these names are needed")));
        }

        // Check that alt spoken names aren't identical to first, last, or full names.
        if (ssAltSpoken.containsIgnoreCase(u.getFullName()) ||
            ssAltSpoken.containsIgnoreCase(u.getFirstName()) ||
            ssAltSpoken.containsIgnoreCase(u.getLastName())) {
            ws.addMulti(new Warning(2,
                                    Text.format("T.Alternate spoken name for %1 is the same as the first, last, or full name",
                                                u.getQualDisplayName()),                                                                    
                                    Text.get("T.Remove alternate spoken name")));
        }
    }
    
    private class NameEntry
    {
        private String sSpoken;
        private Entity e;
        private Buddy b;
        private User uOwner;
        private NameEntry neNext;

        public
        NameEntry(String sSpoken, Entity e, Buddy b, User uOwner, NameEntry neNext)
        { this.sSpoken = sSpoken; this.e = e; this.b = b; this.uOwner = uOwner; this.neNext = neNext; }

        // True if the spoken name is a nickname
        private boolean
        isBuddyEntry()
        { return b != null; }

        private void
        checkClash(NameEntry ne, EntitySet esClash)
        {
            // A clash with an entity already in esClash is skipped. Equal identifying prompt text
            // gives a level 2 warning with advice; differing text gives level 0 with no advice.
            if (isNameClash(ne) && !esClash.contains(ne.e)) {
                
                if (e.getIdentPromptText().equals(ne.e.getIdentPromptText())) {
                    ws.addMulti(new Warning(2, getClashMessage(ne), getActionMessage(ne)));
                } else {
                    ws.addMulti(new Warning(0, getClashMessage(ne), ""));
                }
            
                // Clashes with ne.e do not need to be reported again
                esClash.add(ne.e);
            }
        }

        // Return the warning message to display when this name conflicts with the given one
        private String
        getClashMessage(NameEntry ne)
        {
            return Text.format("T.%1 and %2 each have spoken names identical or similar to \"%3\"",
                               getEntityName(),
                               ne.getEntityName(),
                               sSpoken);
        }

        // Return the advice to display when this name conflicts with the given one
        private String
        getActionMessage(NameEntry ne)
        {
            // Advice targets a buddy side first, then a user with an empty identifying phrase. The
            // swapped calls return at those checks, so recursion goes only one level.
            if (isBuddyEntry()) {
                return Text.format("T.Choose a non-conflicting nickname for %1", getEntityName());
            }

            if (ne.isBuddyEntry()) {
                return ne.getActionMessage(this);
            }

            if (e.isUser()) {
                if (((User) e).getUserInfo().p.sIdentPhrase.equals("")) {
                    return Text.format("T.Choose a unique identifying phrase for %1", getEntityName());
                }
                if (((User)ne.e).getUserInfo().p.sIdentPhrase.equals("")) {
                    return ne.getActionMessage(this);
                }
                return Text.format("T.Choose non-conflicting identifying phrases for %1 and %2", getEntityName(), ne.getEntityName());
            }

            return Text.format("T.Choose non-conflicting names for %1 and %2",
                               getEntityName(), ne.getEntityName());       
        }


        // Return the name of the entity, qualified by the owner's name if it
        // is a buddy name
        private String
        getEntityName()
        {
            if (isBuddyEntry()) {
                return Text.format("T.Buddy %1 of %2",
                                   b.getNickName(),
                                   uOwner.getQualDisplayName());
            } else {
                return e.getQualDisplayName();
            }
        }

        // Return true if the two names would be ambiguous when attempting
        // to access their entities. More specifically, true if the given entities could not
        // be resolved unambiguously by speaking their names
        private boolean
        isNameClash(NameEntry ne)
        {
            // Same entity is never a clash
            if (e == ne.e) {
                return false;
            }

            // Neither name is a buddy name
            if (!isBuddyEntry() && !ne.isBuddyEntry()) {
                // Two non-buddy names clash when they share a site or either site is global.
                return e.getSite() == ne.e.getSite() || e.getSite().isGlobal() || ne.e.getSite().isGlobal(); // narrowed down to the site
            }

            if (isBuddyEntry() && ne.isBuddyEntry()) {
                if (uOwner != ne.uOwner) {
                    return false; // Buddies of different users are never ambiguous with each other
                }
            }

            // Same owner
            if (uOwner == ne.uOwner) {
                return b.getNickName().equals(ne.b.getNickName()); // buddies are ambiguous only if same nickname
            }

            // With one buddy and one non-buddy entry, they clash only when the non-buddy entity is
            // in the buddy owner's site.
            if (!isBuddyEntry()) {
                return e.getSite() == ne.uOwner.getSite(); // e is in site of ne's owner?
            } else {
                return ne.e.getSite() == uOwner.getSite(); // ne is in site of e's owner?
            }
        }
    }
}
