package server;

// Loads and unloads groups, and group memberships, in CSV format.
//
// Group files carry the group profile keys GroupData reads, one group per
// line (see the column indexes at the end); forwarding, permissions and
// members are not part of them.  Remove files need only Name and Site; a
// blank Site means the global site, as it does when adding.
//
// Member files carry one membership per line: the group's qualified
// external name, then the member's (a user's login, or a group's name,
// qualified with its site when not global), as MemberData reads them.
//
// Unload writes the same columns that load reads, so an unloaded file can
// be loaded again.

public class GroupCSVLoader
    extends GroupLoader
{
    public GroupCSVLoader (Server s, int iSession)
    {
        super (s, iSession);
    }

    public void loadGroupsFromCSV (String sFileName, int iLoadOp, boolean bValidate)
    {
        getLoader (sFileName, iLoadOp, bValidate)
            .load ();
    }

    // iLoadOp: 0 = add, 1 = remove, 2 = update
    private CSVLoader getLoader (String sFileName, int iLoadOp, boolean bValidate)
    {
        if (bValidate)
        {
            switch (iLoadOp)
            {
            case 0:
                return new AddLoader (s, sFileName, new ValidateGroupLoader (s, iSession), true);
            case 1:
                return new RemoveLoader (s, sFileName, new ValidateGroupLoader (s, iSession), true);
            case 2:
                return new UpdateLoader (s, sFileName, new ValidateGroupLoader (s, iSession), true);
            }
        }
        else
        {
            switch (iLoadOp)
            {
            case 0:
                return new AddLoader (s, sFileName, new GroupLoader (s, iSession), false);
            case 1:
                return new RemoveLoader (s, sFileName, new GroupLoader (s, iSession), false);
            case 2:
                return new UpdateLoader (s, sFileName, new GroupLoader (s, iSession), false);
            }
        }
        Debug.fail ();
        return null;
    }

    // Checks records without changing any group.
    private class ValidateGroupLoader
        extends GroupLoader
    {
        public ValidateGroupLoader (Server s, int iSession)
        {
            super (s, iSession);
        }

        @Override
        protected void create (GroupData gd)
        {
        }

        @Override
        protected void update (String sName, GroupInfo gi)
        {
        }

        @Override
        public void remove (String sName)
        {
        }

        @Override
        protected void addMember (Group g, Entity e)
        {
        }
    }

    private class AddLoader
        extends CSVLoader
    {
        private GroupLoader l;
        private GroupData gdDefault;
        private boolean bValidate;

        public AddLoader (Server s, String sFileName, GroupLoader l, boolean bValidate)
        {
            super (s, sFileName);
            this.l = l;
            this.bValidate = bValidate;
            gdDefault = new GroupData (new GroupInfo ());
        }

        protected CSVReader getCSVReader ()
        {
            return new GroupReader ();
        }

        protected void load (VSDataImportStream dis)
            throws DLException
        {
            GroupData gd = l.loadGroup (dis, gdDefault);
            if (bValidate)
            {
                if (!addLoaded (Text.toUpperCase (gd.gi.p.sExtName), gd.gi.p.sSite))
                    l.error (Text.format ("T.Cannot create group %1 - the same name and site appear in an earlier record", gd.gi.p.sExtName));
                l.reportStatus (Text.get ("T.Validating group records..."), gd.gi.p.sExtName, getPercentDone ());
            }
            else
                l.reportStatus (Text.get ("T.Adding groups..."), gd.gi.p.sExtName, getPercentDone ());
        }

        protected void reportLoadError (DLException e)
        {
            if (bValidate)
                l.reportError (Text.get ("T.Validating group records..."), Text.format ("T.Error validating record: %1", e.getMessage ()), getPercentDone ());
            else
                l.reportError (Text.get ("T.Adding groups..."), Text.format ("T.Error adding group: %1", e.getMessage ()), getPercentDone ());
        }

        protected void reportDone ()
        {
            if (bValidate)
                l.reportDone ("", Text.format ("T.Validated %1 of %2 group records.", new Integer (cLoaded), new Integer (cRead)));
            else
                l.reportDone ("", Text.format ("T.Added %1 of %2 groups.", new Integer (cLoaded), new Integer (cRead)));
        }

        protected void reportTooManyErrors ()
        {
            if (bValidate)
                l.reportDone ("", Text.format ("T.Validated %1 of %2 group records.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
            else
                l.reportDone ("", Text.format ("T.Added %1 of %2 groups.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
        }

        protected void reportReadError (DLException e)
        {
            l.reportError ("", Text.format ("T.Error reading group load file %1: %2", sFileName, e.getMessage ()), 0);
        }
    }

    private class GroupReader
        extends CSVReader
    {
        protected void processLine ()
            throws DLException
        {
            getField ("Name",                       GroupCSVLoader.NAME_NAME);
            getField ("Site",                       GroupCSVLoader.NAME_SITE);
            getField ("Group Type",                 GroupCSVLoader.NAME_GROUPTYPE);
            getField ("Spoken Name",                GroupCSVLoader.NAME_SPOKEN);
            getField ("Spoken Member Name",         GroupCSVLoader.NAME_MEMBERSPOKEN);
            getField ("Spoken Members Name",        GroupCSVLoader.NAME_MEMBERSSPOKEN);
            getField ("Phone",                      GroupCSVLoader.NAME_PHONE);
            getField ("Pager",                      GroupCSVLoader.NAME_PAGER);
            getField ("Scheduling Type",            GroupCSVLoader.NAME_SCHEDULINGTYPE);
            getField ("PIN",                        GroupCSVLoader.NAME_PIN);
            getField ("Cost Center",                GroupCSVLoader.NAME_COSTCENTER);
            getField ("Owner",                      GroupCSVLoader.NAME_OWNER);
            // A blank flag keeps its default (Off Site Calls and Off Site
            // Broadcasts default to true), rather than reading as false
            getUpdateField ("Auto Remove",          GroupCSVLoader.NAME_AUTOREMOVE);
            getUpdateField ("Off Site Calls",       GroupCSVLoader.NAME_OFFSITECALLS);
            getUpdateField ("Off Site Broadcasts",  GroupCSVLoader.NAME_OFFSITEBROADCASTS);
            getUpdateField ("No Call",              GroupCSVLoader.NAME_NOCALL);
        }
    }

    private class UpdateLoader
        extends CSVLoader
    {
        private GroupLoader l;
        private boolean bValidate;

        public UpdateLoader (Server s, String sFileName, GroupLoader l, boolean bValidate)
        {
            super (s, sFileName);
            this.l = l;
            this.bValidate = bValidate;
        }

        protected CSVReader getCSVReader ()
        {
            return new UpdateGroupReader ();
        }

        protected void load (VSDataImportStream dis)
            throws DLException
        {
            GroupData gd = l.updateGroupWithExtName (dis);
            if (bValidate)
                l.reportStatus (Text.get ("T.Validating group update records..."), gd.gi.p.sExtName, getPercentDone ());
            else
                l.reportStatus (Text.get ("T.Updating groups..."), gd.gi.p.sExtName, getPercentDone ());
        }

        protected void reportLoadError (DLException e)
        {
            if (bValidate)
                l.reportError (Text.get ("T.Validating group update records..."), Text.format ("T.Error validating record: %1", e.getMessage ()), getPercentDone ());
            else
                l.reportError (Text.get ("T.Updating groups..."), Text.format ("T.Error updating group: %1", e.getMessage ()), getPercentDone ());
        }

        protected void reportDone ()
        {
            if (bValidate)
                l.reportDone ("", Text.format ("T.Validated %1 of %2 group update records.", new Integer (cLoaded), new Integer (cRead)));
            else
                l.reportDone ("", Text.format ("T.Updated %1 of %2 groups.", new Integer (cLoaded), new Integer (cRead)));
        }

        protected void reportTooManyErrors ()
        {
            if (bValidate)
                l.reportDone ("", Text.format ("T.Validated %1 of %2 group update records.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
            else
                l.reportDone ("", Text.format ("T.Updated %1 of %2 groups.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
        }

        protected void reportReadError (DLException e)
        {
            l.reportError ("", Text.format ("T.Error reading group update file %1: %2", sFileName, e.getMessage ()), 0);
        }
    }

    private class UpdateGroupReader
        extends CSVReader
    {
        protected void processLine ()
            throws DLException
        {
            // Name and Site identify the group and are not changed
            getField ("Name",                       GroupCSVLoader.NAME_NAME);
            getField ("Site",                       getSiteField (this));
            getUpdateField ("Group Type",           GroupCSVLoader.NAME_GROUPTYPE);
            getUpdateField ("Spoken Name",          GroupCSVLoader.NAME_SPOKEN);
            getUpdateField ("Spoken Member Name",   GroupCSVLoader.NAME_MEMBERSPOKEN);
            getUpdateField ("Spoken Members Name",  GroupCSVLoader.NAME_MEMBERSSPOKEN);
            getUpdateField ("Phone",                GroupCSVLoader.NAME_PHONE);
            getUpdateField ("Pager",                GroupCSVLoader.NAME_PAGER);
            getUpdateField ("Scheduling Type",      GroupCSVLoader.NAME_SCHEDULINGTYPE);
            getUpdateField ("PIN",                  GroupCSVLoader.NAME_PIN);
            getUpdateField ("Cost Center",          GroupCSVLoader.NAME_COSTCENTER);
            getUpdateField ("Owner",                GroupCSVLoader.NAME_OWNER);
            getUpdateField ("Auto Remove",          GroupCSVLoader.NAME_AUTOREMOVE);
            getUpdateField ("Off Site Calls",       GroupCSVLoader.NAME_OFFSITECALLS);
            getUpdateField ("Off Site Broadcasts",  GroupCSVLoader.NAME_OFFSITEBROADCASTS);
            getUpdateField ("No Call",              GroupCSVLoader.NAME_NOCALL);
        }
    }

    private class RemoveLoader
        extends CSVLoader
    {
        private GroupLoader l;
        private boolean bValidate;

        public RemoveLoader (Server s, String sFileName, GroupLoader l, boolean bValidate)
        {
            super (s, sFileName);
            this.l = l;
            this.bValidate = bValidate;
        }

        protected CSVReader getCSVReader ()
        {
            return new RemoveGroupReader ();
        }

        protected void load (VSDataImportStream dis)
            throws DLException
        {
            String sName = removeGroup (l, dis);
            if (bValidate)
                l.reportStatus (Text.get ("T.Validating group records..."), sName, getPercentDone ());
            else
                l.reportStatus (Text.get ("T.Removing groups..."), sName, getPercentDone ());
        }

        protected void reportLoadError (DLException e)
        {
            if (bValidate)
                l.reportError (Text.get ("T.Validating group records..."), Text.format ("T.Error validating record: %1", e.getMessage ()), getPercentDone ());
            else
                l.reportError (Text.get ("T.Removing groups..."), Text.format ("T.Error removing group: %1", e.getMessage ()), getPercentDone ());
        }

        protected void reportDone ()
        {
            if (bValidate)
                l.reportDone ("", Text.format ("T.Validated %1 of %2 group records.", new Integer (cLoaded), new Integer (cRead)));
            else
                l.reportDone ("", Text.format ("T.Removed %1 of %2 groups.", new Integer (cLoaded), new Integer (cRead)));
        }

        protected void reportTooManyErrors ()
        {
            if (bValidate)
                l.reportDone ("", Text.format ("T.Validated %1 of %2 group records.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
            else
                l.reportDone ("", Text.format ("T.Removed %1 of %2 groups.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
        }

        protected void reportReadError (DLException e)
        {
            l.reportError ("", Text.format ("T.Error reading group removal file %1: %2", sFileName, e.getMessage ()), 0);
        }
    }

    private class RemoveGroupReader
        extends CSVReader
    {
        protected void processLine ()
            throws DLException
        {
            getField ("Name", GroupCSVLoader.NAME_NAME);
            getField ("Site", getSiteField (this));
        }
    }

    // The site column, blank meaning the global site.
    private String getSiteField (CSVReader r)
    {
        String sSite = r.getField (NAME_SITE);
        return sSite.equals ("") ? SiteMan.getGlobalExtName () : sSite;
    }

    // Removes the group named by the Name and Site of the record.
    private String removeGroup (GroupLoader l, VSDataImportStream dis)
        throws DLException
    {
        String sExtGroupName = dis.read ("Name", "", true);
        String sExtSiteName = dis.read ("Site", "", true);
        Site sit = s.getSiteMan ().getSiteWithExtName (sExtSiteName);
        if (sit == null)
            l.error (Text.format ("T.Cannot remove group with name %1 at site %2 - no such site exists.", sExtGroupName, sExtSiteName), 7);
        Group g = gm.getGroupWithExtName (sExtGroupName, sit.getName ());
        if (g == null)
            l.error (Text.format ("T.Cannot remove group with name %1 at site %2 - no such group exists.", sExtGroupName, sExtSiteName), 7);
        String sExtName = g.getExtName ();
        l.remove (g.getName ());
        return sExtName;
    }

    public void loadMembersFromCSV (String sFileName, boolean bValidate)
    {
        new MemberLoader (s, sFileName, bValidate ? new ValidateGroupLoader (s, iSession) : new GroupLoader (s, iSession), bValidate)
            .load ();
    }

    private class MemberLoader
        extends CSVLoader
    {
        private GroupLoader l;
        private boolean bValidate;

        public MemberLoader (Server s, String sFileName, GroupLoader l, boolean bValidate)
        {
            super (s, sFileName);
            this.l = l;
            this.bValidate = bValidate;
        }

        protected CSVReader getCSVReader ()
        {
            return new MemberReader ();
        }

        protected void load (VSDataImportStream dis)
            throws DLException
        {
            MemberData md = l.loadMember (dis);
            String sStatus = Text.format ("T.%1 in group %2", Entity.getEntity (s, md.sMemberName).getExtName (), gm.getGroup (md.sGroupName).getExtName ());
            if (bValidate)
                l.reportStatus (Text.get ("T.Validating group member records..."), sStatus, getPercentDone ());
            else
                l.reportStatus (Text.get ("T.Adding group members..."), sStatus, getPercentDone ());
        }

        protected void reportLoadError (DLException e)
        {
            if (bValidate)
                l.reportError (Text.get ("T.Validating group member records..."), Text.format ("T.Error validating record: %1", e.getMessage ()), getPercentDone ());
            else
                l.reportError (Text.get ("T.Adding group members..."), Text.format ("T.Error adding group member: %1", e.getMessage ()), getPercentDone ());
        }

        protected void reportDone ()
        {
            if (bValidate)
                l.reportDone ("", Text.format ("T.Validated %1 of %2 group member records.", new Integer (cLoaded), new Integer (cRead)));
            else
                l.reportDone ("", Text.format ("T.Added %1 of %2 group members.", new Integer (cLoaded), new Integer (cRead)));
        }

        protected void reportTooManyErrors ()
        {
            if (bValidate)
                l.reportDone ("", Text.format ("T.Validated %1 of %2 group member records.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
            else
                l.reportDone ("", Text.format ("T.Added %1 of %2 group members.  Stopped after %3 errors.", new Integer (cLoaded), new Integer (cRead), new Integer (50)));
        }

        protected void reportReadError (DLException e)
        {
            l.reportError ("", Text.format ("T.Error reading group member load file %1: %2", sFileName, e.getMessage ()), 0);
        }
    }

    private class MemberReader
        extends CSVReader
    {
        protected void processLine ()
            throws DLException
        {
            getField ("Group",  0);
            getField ("Member", 1);
        }
    }

    public void unloadGroupsToCSV (String sFileName, String sSite)
    {
        new GroupUnloader (s, iSession, sFileName, sSite)
            .unload ();
    }

    private class GroupUnloader
        extends CSVUnloader
    {
        protected String sSite;
        protected GroupLoader l;
        protected int cGroups;      // groups written; the everyone groups are skipped

        public GroupUnloader (Server s, int iSession, String sFileName, String sSite)
        {
            super (s, sFileName);
            this.sSite = sSite;
            l = new GroupLoader (s, iSession);
        }

        @Override
        protected StringSet getEntityNames ()
        {
            return s.getNameInfoMan ().getGroupNames (sSite);
        }

        // The everyone groups are made by the server, not loaded
        @Override
        protected boolean checkUnloadEntity (Entity e)
        {
            return !GroupMan.isEveryoneGroupName (e.getName ());
        }

        @Override
        protected CSVWriter getCSVWriter ()
        {
            return new GroupWriter (s, this, sFileName);
        }

        @Override
        protected void unload (VSDataExportStream dos, Entity e)
        {
            ((Group) e).getGroupData ().write (dos);
            cGroups++;
            l.reportStatus (Text.get ("T.Unloading groups..."), e.getExtName (), getPercentDone ());
        }

        @Override
        protected void reportDone ()
        {
            l.reportDone ("", Text.format ("T.Unloaded %1 groups.", new Integer (cGroups)));
        }

        @Override
        protected void reportError (DLException e)
        {
            l.reportError ("", Text.format ("T.Error unloading groups to %1: %2", sFileName, e.getMessage ()), 0);
            l.reportDone ("", Text.format ("T.Unloaded 0 records"));
        }
    }

    private class GroupWriter
        extends CSVWriter
    {
        public GroupWriter (Server s, CSVUnloader ul, String sFileName)
        {
            super (s, ul, sFileName);
        }

        // Flags are written as true/false so that an update file sets both
        public void write () throws DLException
        {
            putString ("Name");
            putString ("Site");
            putString ("Group Type");
            putString ("Spoken Name");
            putString ("Spoken Member Name");
            putString ("Spoken Members Name");
            putString ("Phone");
            putString ("Pager");
            putString ("Scheduling Type");
            putString ("PIN");
            putString ("Cost Center");
            putString ("Owner");
            putString ("Auto Remove");
            putString ("Off Site Calls");
            putString ("Off Site Broadcasts");
            putString ("No Call");
        }
    }

    public void unloadMembersToCSV (String sFileName, String sSite)
    {
        new MemberUnloader (s, iSession, sFileName, sSite)
            .unload ();
    }

    private class MemberUnloader
        extends GroupUnloader
    {
        public MemberUnloader (Server s, int iSession, String sFileName, String sSite)
        {
            super (s, iSession, sFileName, sSite);
        }

        @Override
        protected CSVWriter getCSVWriter ()
        {
            return new MemberWriter (s, this, sFileName);
        }

        @Override
        protected void unload (VSDataExportStream dos, Entity e)
        {
            ((Group) e).getGroupData ().write (dos);
            cGroups++;
            l.reportStatus (Text.get ("T.Unloading group members..."), e.getExtName (), getPercentDone ());
        }

        @Override
        protected void reportDone ()
        {
            l.reportDone ("", Text.format ("T.Unloaded members of %1 groups.", new Integer (cGroups)));
        }

        @Override
        protected void reportError (DLException e)
        {
            l.reportError ("", Text.format ("T.Error unloading group members to %1: %2", sFileName, e.getMessage ()), 0);
            l.reportDone ("", Text.format ("T.Unloaded 0 records"));
        }
    }

    private class MemberWriter
        extends CSVWriter
    {
        public MemberWriter (Server s, CSVUnloader ul, String sFileName)
        {
            super (s, ul, sFileName);
        }

        // One line per member: group, member
        protected void write () throws DLException
        {
            putSet ("Internal Name", "Members", "Name");
        }
    }

    // Column indexes in group load, update and remove files
    private static final int
        NAME_NAME               = 0,
        NAME_SITE               = 1,
        NAME_GROUPTYPE          = 2,
        NAME_SPOKEN             = 3,
        NAME_MEMBERSPOKEN       = 4,
        NAME_MEMBERSSPOKEN      = 5,
        NAME_PHONE              = 6,
        NAME_PAGER              = 7,
        NAME_SCHEDULINGTYPE     = 8,
        NAME_PIN                = 9,
        NAME_COSTCENTER         = 10,
        NAME_OWNER              = 11,
        NAME_AUTOREMOVE         = 12,
        NAME_OFFSITECALLS       = 13,
        NAME_OFFSITEBROADCASTS  = 14,
        NAME_NOCALL             = 15;
}
