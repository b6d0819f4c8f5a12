/*
 * Checks each user and group name for setup problems, adding warnings to the shared WarningSet and
 * then posting the caller's completion event. check posts a CheckEvent, which takes the names once
 * when built and handles one name per dispatch. It then reposts itself, so the work is spread over
 * many queue turns.
 */
package server;

public class GroupChecker extends DataChecker {
	private Server s;
	private WarningSet ws;
	private Q.Event evDone;

	public GroupChecker(Server s, WarningSet ws, Q.Event evDone) {
		this.s = s;
		this.ws = ws;
		this.evDone = evDone;
	}

	public void check() {
		s.post(new CheckEvent());
	}

	private class CheckEvent extends Q.Event {
		private StringSet ssNames;
		private int iName;

		public CheckEvent() {
			ssNames = s.getNameInfoMan().getUserAndGroupNames();
		}

		public void log() { }

		public void dispatch() {
			// iName starts at zero, so an empty name set posts evDone on the first dispatch.
			if (iName == ssNames.size()) {
				s.post(evDone);
			}
			else {
				Entity e = Entity.getEntity(s, ssNames.elementAt(iName++));
				if (e.isUser())
					checkUser((User)e);
				else
					checkGroup((Group)e);

				// Reposting this same instance keeps iName, so the next dispatch moves on to the
				// next name.
				s.post(this);
			}
		}
	}

	private void checkUser(User u) {
		if (u.getImmediateGroups().size() == 1)
			ws.addMulti(new Warning(0,
					Text.format("T.%1 has not been added to any groups", u.getQualDisplayName()),
					""));
	}

	private void checkGroup(Group g) {
		if (g.isEveryone())
			return;

    if (!g.isForwarding())
      ws.addMulti(new Warning(0,
          Text.format("T.%1 has no forwarding setting", g.getQualDisplayName()),
          Text.get("T.Consider setting forwarding information for this group")));

    if (g.isDepartment()) {
			// we are a department.  If we are in other departments, this could be
			// problematic.
			GroupSet gs = s.getGroupMan().getDepartmentsWithMember(g.getName());
			// One warning is added for each department that lists this one as a member.
			for (int i=0; i < gs.size(); i++) {
				ws.addMulti(new Warning(2,
						Text.format("T.Department %1 is nested within another department (%2)",
						g.getQualDisplayName(), gs.elementAt(i).getQualDisplayName()),
						Text.get("T.Reorganize departments so that no department is nested within another")));
			}
    }

		// Auto-remove groups are exempt from the empty-members warning.
		if (!g.isAutoRemove() && g.getImmediateMembers().size() == 0) {
			ws.addMulti(new Warning(0,
					Text.format("T.%1 has no members", g.getQualDisplayName()),
					Text.get("T.Consider removing this group or adding members")));
		}
	}
}
