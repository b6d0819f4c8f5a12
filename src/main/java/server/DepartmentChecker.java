/*
 * Data checker that looks for department setup problems and adds severity-graded warnings to the
 * shared WarningSet. check() posts a CheckEvent that handles one user or group name per dispatch
 * and then reposts itself. It walks every site's names in turn, so the work is spread over many
 * queue events. When the last site is exhausted it posts evDone so the caller can continue. Users
 * are checked for their department count, departments for nesting and size, and subdepartments for
 * how many departments contain them.
 */
package server;

public class DepartmentChecker extends DataChecker {
    private Server s;
    private WarningSet ws;
    private Q.Event evDone;
    /**
     * Departments with fewer members than this get a warning; the value is read from configuration
     * and defaults to 3.
     */
    private int cTooFewMembers;
    /**
     * Departments with strictly more members than this get a warning; defaults to 1000.
     */
    private int cTooManyMembers;

    private static final int cDefaultTooFewMembers = 3;    // default threshold for too few members
    private static final int cDefaultTooManyMembers = 1000;  // default threshold for too many members

    public DepartmentChecker(Server s, WarningSet ws, Q.Event evDone) {
        this.s = s;
        this.ws = ws;
        this.evDone = evDone;
        this.cTooFewMembers = s.getConfig().getDataCheckerSmallDeptSize(cDefaultTooFewMembers);
        this.cTooManyMembers = s.getConfig().getDataCheckerLargeDeptSize(cDefaultTooManyMembers);
    }

    public void check() {
        s.post(new CheckEvent());
        // Called directly within check(), not from the event chain started just above.
        s.getGroupMan().logDeptMemberCounts();
    }

    private class CheckEvent extends Q.Event
    {
        private StringSet ssSiteNames;
        private StringSet ssNames;
        private int iSite, iName;

        public CheckEvent() {
            this.ssSiteNames = s.getNameInfoMan().getSiteNames();
            this.ssNames = new StringSet();
            this.iSite = this.iName = 0;
        }

        public void log() {}

        public void dispatch() {
            // ssNames starts empty, so the first dispatch loads the first site's names, and with
            // no sites at all evDone is posted at once. A site with no names loads an empty set,
            // and the next dispatch moves straight on to the following site.
            if(iName == ssNames.size()) {
                if(iSite == ssSiteNames.size())
                    s.post(evDone);
      else {
           ssNames = s.getNameInfoMan().getUserAndGroupNames(ssSiteNames.elementAt(iSite++));
                    iName = 0;
                    s.post(this);
      }
            } else {
                Entity e = Entity.getEntity(s, ssNames.elementAt(iName++));
                // Names come from getUserAndGroupNames, so anything that is not a user is cast to
                // Group.
                if(e.isUser())
                    checkUser((User) e);
                else
                    checkGroup((Group) e);
                s.post(this);
            }
        }
    }

    private void checkUser(User u) {
        GroupSet gs = u.getDepartments();
        // No department gives a severity 1 warning; more than one gives severity 0, listing the
        // department names separated by commas.
        if(gs.size() == 0)
            ws.addMulti(new Warning(1,
                Text.format(
                    "T.%1 has not been assigned to any departments",
                    u.getQualDisplayName()
                ),
                Text.get(
                    "T.Consider adding to a department."
                )
            ));

        else if(gs.size() > 1)
            ws.addMulti(new Warning(0,
                Text.format(
                    "T.%1 is assigned to multiple departments: %2",
                    u.getQualDisplayName(),
                    gs.getNames().toDelimited(",")
                ),
                Text.get(
                    "T.Check that this is intended"
                )
            ));
    }

    private void checkGroup(Group g) {
        // Groups that are neither departments nor subdepartments produce no warnings.
        if(g.isDepartment())
            checkDepartment(g);
        else if(g.isSubdepartment())
            checkSubdepartment(g);
    }

    private void checkDepartment(Group g) {
        GroupSet gs = s.getGroupMan().getDepartmentsWithMember(g.getName());
        // One severity 2 warning is added per department that contains g, so a department nested
        // in two others yields two warnings.
        for(int i = 0; i < gs.size(); i++)
            ws.addMulti(new Warning(2,
                Text.format(
                    "T.Department %1 is nested within another department (%2)",
                    g.getQualDisplayName(),
                    gs.elementAt(i).getQualDisplayName()
                ),
                Text.get(
                    "T.Reorganize departments so that no department is nested within another"
                )
            ));

        int cMembers = s.getGroupMan().getCountDeptMembers(g);
        // With the default threshold of 3: 0 members gives the no-members warning, 1 or 2 members
        // give the only-N warning, and 3 or more give neither.
        if(cMembers < cTooFewMembers) {
            if(cMembers == 0)
                ws.addMulti(new Warning(1,
                    Text.format(
                        "T.Department %1 has no members",
                        g.getQualDisplayName()
                    ),
                    Text.get(
                        "T.Add members or remove department status"
                    )
                ));
            else
                ws.addMulti(new Warning(1,
                    Text.format(
                        "T.Department %1 has only %2 members",
                        g.getQualDisplayName(),
                        new Integer(cMembers)
                    ),
                    Text.get(
                        "T.Check that this is intended"
                    )
                ));
        }

        if(cMembers > cTooManyMembers)
            ws.addMulti(new Warning(2,
                Text.format(
                    "T.Department %1 has many (%2) members",
                    g.getQualDisplayName(),
                    new Integer(cMembers)
                ),
                Text.get(
                    "T.Check that this is intended"
                )
            ));
    }

    private void checkSubdepartment(Group g) {
        GroupSet gs = s.getGroupMan().getDepartmentsWithMember(g.getName());
        // Exactly one containing department is the only case with no warning.
        if(gs.size() == 0)
            ws.addMulti(new Warning(1,
                Text.format(
                    "T.Subdepartment %1 is not a member of any department",
                    g.getQualDisplayName()
                ),
                Text.get(
                    "T.Add to department or remove subdepartment status"
                )
            ));
        else if(gs.size() > 1)
            ws.addMulti(new Warning(1,
                Text.format(
                    "T.Subdepartment %1 is a member of multiple departments %2",
                    g.getQualDisplayName(),
                    gs.getExtNames()
                ),
                Text.get(
                    "T.Remove from all but one department"
                )
            ));
    }
}
