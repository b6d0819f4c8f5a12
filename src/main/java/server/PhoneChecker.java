package server;

import java.util.Hashtable;

// Check that user voceraPhone, deskPhone and group phone are all unique.

public class PhoneChecker extends DataChecker {
	private Server s;
	private Hashtable ht;						// names already checked
	private WarningSet ws;						// out arg.
	private Q.Event evDone;

	public PhoneChecker(Server s, WarningSet ws, Q.Event evDone) {
		this.s = s;
		this.ws = ws;
		this.evDone = evDone;
		ht = new Hashtable();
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

		public void log() {}

		public void dispatch() {
			if (iName == ssNames.size())
				s.post(evDone);
			else {
				Entity e = Entity.getEntity(s, ssNames.elementAt(iName++));
				checkClash(e, getPhoneNos(e));
				s.post(this);
			}
		}
	}

	private StringSet getPhoneNos(Entity e) {
		StringSet ss = new StringSet();

		if (e.isUser()) {
			ss.addNonEmpty(((User) e).getVoceraPhone());
			ss.addNonEmpty(((User) e).getDeskPhone());
		} else
			ss.addNonEmpty(((Group) e).getGroupInfo().p.sPhone);

		return ss;
	}

	private void checkClash(Entity e, StringSet ssPhones) {
		for (int i=0; i<ssPhones.size(); i++)
			checkClash(e, ssPhones.elementAt(i));
	}

	private void checkClash(Entity e, String sPhone) {
		Site sitPBX = e.getSite().getPBXSite();
		checkClashWithUser(e, sPhone, sitPBX);
		checkClashWithGroup(e, sPhone, sitPBX);
		ht.put(e.getName(), "");
	}

	private void checkClashWithUser(Entity e, String sPhone, Site sitPBX) {
		UserSet us = new UserSet();
		us.add(s.getUserMan().getUsersWithDeskPhone(sPhone, sitPBX));
		us.add(s.getUserMan().getUsersWithVoceraPhone(sPhone, sitPBX));

		if (us.isEmpty())
			return;

		for (int i=0; i<us.size(); i++) {
			User u = us.elementAt(i);

			if (u != e && ht.get(u.getName()) == null)
				addWarning(e, u);
		}
	}

	private void checkClashWithGroup(Entity e, String sPhone, Site sitPBX) {
		GroupSet gs = s.getGroupMan().getGroupsWithPhoneNo(sPhone, sitPBX);

		for (int i=0; i<gs.size(); i++) {
			Group g = gs.elementAt(i);

			if (g != e && ht.get(g.getName()) == null)
				addWarning(e, g);
		}
	}

	private void addWarning(Entity e, Entity eOther) {
		ws.addMulti(new Warning(2,
								Text.format(
										"T.%1 has been assigned the same " +
										"extension as %2",
										e.getQualDisplayName(),
										eOther.getQualDisplayName()),
								Text.get(
										"T.Change at least one of the two " +
										"numbers")));
	}
}
