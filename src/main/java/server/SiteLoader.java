/*
 * Drives site entities through SiteMan for the loader framework: it restores sites from keyed
 * backup data, creates and updates them with name and Cisco CUCM checks, removes them, moves other
 * entities between sites and writes sites out for backup. The two long jobs, moving entities and
 * backing up, run as Q.Event subclasses that handle one name per dispatch and post themselves
 * again until their list is done. Protected methods such as checkCaseVariant, create and update
 * are the points a subclass can override.
 */
package server;

import java.util.Enumeration;

public class SiteLoader extends Loader {
	/*
	 * PUBLIC METHODS
	 */

	public SiteLoader(Server s, int iSession) {
		this(s, iSession, null);
	}

	public SiteLoader(Server s, int iSession, StringBuffer sbError) {
		super(s, iSession, sbError);
		// Caches the server's SiteMan; every site lookup in this class goes through sm.
		sm = s.getSiteMan();
	}

	public void changeSiteAll(String sSiteOld, String sSiteNew)
			throws DLException {
		// If moving the things AT the old site, we need to move all groups,
		// users, and devices off that site. Locations also have a site
		// so we need to move those, too.
		StringSet ssAll = new StringSet();
		Site sitOld = sm.getSite(sSiteOld);
		if (sitOld == null)
			error(Text.format("T.Cannot change site of entities at site with "
					+ "internal name %1 - no such site exists.", sSiteOld),
					24);
		ssAll.add(s.getUserMan().getUserNames(sSiteOld));
		ssAll.add(s.getGroupMan().getGroupNames(sSiteOld));
		ssAll.add(s.getLocationMan().getLocationNames(sSiteOld));
		ssAll.add(s.getDeviceMan().getDeviceNames(sSiteOld));
		changeSite(ssAll, sSiteNew);
	}

	public void changeSite(StringSet ssNames, String sSite) throws DLException {
		Site sit = sm.getSite(sSite);
		if (sit == null)
			error(
					Text.format("T.Cannot change site of entities to site "
							+ "with internal name %1 - no such site exists.",
							sSite), 24);
		trimRemoved(ssNames);
		// Grammar updates stay deferred until the last dispatch of ChangeSiteEvent pops them, so
		// every path through the event must end at popDeferGrammarUpdates.
		s.getGrammarMan().pushDeferGrammarUpdates();
		class ChangeSiteEvent extends Q.Event {
			public ChangeSiteEvent(StringSet ssNames, String sSite) {
				this.ssNames = ssNames;
				this.sSite = sSite;
			}

			public void log() {
				// don't log this
			}

			public void dispatch() {
				// One name is handled per dispatch. The run ends once the list is used up or more
				// than cMaxErrors errors are counted: with the limit of 50, the 51st failure stops
				// it and selects the "Stopped after" message. An empty list goes straight to the
				// final report, so getPercentDone never divides by zero.
				if (iName < ssNames.size() && cErrors <= cMaxErrors) {
					sName = ssNames.elementAt(iName++);
					// Everyone-group names are skipped and not counted in cNames, so the final "%1
					// of %2" totals leave them out.
					if (!GroupMan.isEveryoneGroupName(sName)) {
						cNames++;
						try {
							changeSite(sName, sSite);
							reportStatus(Text.get("T.Transferring..."),
									getExtName(sName), getPercentDone());
							// Only reached when changeSite did not throw, so cTransferred counts
							// successes only.
							cTransferred++;
						} catch (DLException e) {
							reportError(Text.get("T.Transferring..."),
									Text.format("T.Error transferring %1: %2",
											getExtName(sName), e.getMessage()),
									getPercentDone());
							cErrors++;
						}
					}
					// Reposting this same event continues with the next name on a later dispatch.
					s.post(this);
				} else {
					if (cErrors <= cMaxErrors)
						reportDone("", Text.format("T.Transferred %1 of %2 "
								+ "entities.", new Integer(cTransferred),
								new Integer(cNames)));
					else
						reportDone("", Text.format("T.Transferred %1 of %2 "
								+ "entities.  Stopped after %3 errors.",
								new Integer(cTransferred), new Integer(cNames),
								new Integer(cErrors)));
					s.getGrammarMan().popDeferGrammarUpdates();
				}
			}

			public String toString() {
				return "ChangeSiteEvent";
			}

			private int getPercentDone() {
				// Progress after the current name, e.g. 3 of 12 names gives 25.
				return iName * 100 / ssNames.size();
			}

			private StringSet ssNames;
			private String sSite;
			private int iName;
			private String sName;
			private int cTransferred;
			private int cErrors;
			private int cNames;

			private static final int cMaxErrors = 50;
		}
		s.post(new ChangeSiteEvent(ssNames, sSite));
	}

	private void changeSite(String sName, String sSite) throws DLException {
		// Entity.getType picks which per-kind method runs; a type with no case reaches Debug.fail.
		switch (Entity.getType(sName)) {
		case 2:
			changeGroupSite(sName, sSite);
			break;
		case 3:
			changeUserSite(sName, sSite);
			break;
		case 4:
			changeLocationSite(sName, sSite);
			break;
		case 5:
			changeDeviceSite(sName, sSite);
			break;
		default:
			Debug.fail();
			break;
		}
	}

	private void changeUserSite(String sName, String sSite) {
		s.getUserMan().setSite(sName, sSite);
	}

	private void changeGroupSite(String sName, String sSite)
			throws DLException {
		GroupMan gm = s.getGroupMan();
		Group g = gm.getGroup(sName);
		// Rejects the move when the target site already has a group with the same external name;
		// locations apply the same rule, while users and devices have no such check.
		if (gm.getGroupWithExtName(g.getExtName(), sSite) != null)
			error(Text.format(
					"T.Group %1 already exists at site %2.",
					g.getExtName(), getExtName(sSite)));
		gm.setSite(sName, sSite);
	}

	private void changeLocationSite(String sName, String sSite)
			throws DLException {
		LocationMan lm = s.getLocationMan();
		Location l = lm.getLocation(sName);
		if (lm.getLocationWithExtName(l.getExtName(), sSite) != null)
			error(Text.format("T.Location %1 already exists at site %2.",
					l.getExtName(), getExtName(sSite)));
		lm.setSite(sName, sSite);
	}

	private void changeDeviceSite(String sName, String sSite)
			throws DLException {
		s.getDeviceMan().setSite(sName, sSite);
	}

	public void load(VSDataInputStream dis, String sKey) throws DLException {
		// The outer set is opened with readSetX, while each site inside is opened by index with
		// readSet(i, "loadSites") and closed with the matching endReadSet.
		if (dis.readSetX(sKey) == false)
			error(Text.format("T.Expecting site data on key %1.", sKey));
		// Every site read here is read against the system's default site info.
		SiteData sdDefault = new SiteData(s.getSystemInfo()
				.getDefaultSiteInfo());
		int c = dis.size();
		for (int i = 0; i < c; i++) {
			dis.readSet(i, "loadSites");
			// A failing site is reported and skipped, so one bad record does not stop the rest;
			// progress is i*100/c, e.g. site 5 of 20 reports 25.
			try {
				SiteData sd = loadSite(dis, sdDefault);
				reportStatus(Text.get("T.Adding sites..."), sd.si.p.sExtName, i
						* 100 / c);
			} catch (DLException e) {
				reportError(Text.get("T.Adding sites..."), e.getMessage(),
						(i * 100) / c);
			}
			dis.endReadSet("loadSites");
		}
		dis.endReadSet();
		// Called once after all sites are loaded; the base version does nothing.
		convertTelephonyInfo();
	}

	protected void convertTelephonyInfo() {
		// hook for subclasses to convert telephony info after loading
	}

	public EntityData load(VSDataInputStream dis) throws DLException {
		return loadSite(dis, new SiteData(s.getSystemInfo().getDefaultSiteInfo()));
	}

	protected SiteData loadSite(VSDataInputStream dis, SiteData sdDefault)
			throws DLException {
		SiteData sd = SiteData.read(dis, sdDefault);
		createSite(sd);
		return sd;
	}

	public EntityData create(EntityData ed) throws DLException {
		return createSite((SiteData) ed);
	}

	public EntityData createSite(SiteData sd) throws DLException {
		SiteInfo si = sd.si;
		// Data for the global site updates it instead of going through the create checks.
		if (sd.sName.equals("s-global")) {
			// the global site is updated rather than created
			sm.updateSite(sd.sName, si);
		} else {
			Site sit;
			// The base checkCaseVariant always returns false, so here any existing site with the
			// same external name blocks creation.
			if ((sit = sm.getSiteWithExtName(si.p.sExtName)) != null
					&& !checkCaseVariant(si, sit))
				error(Text.format("T.Cannot create site %1 - site with that "
						+ "name already exists.", si.p.sExtName),
						18);
			// An empty internal name skips the in-use check.
			if (!sd.sName.equals("")
					&& (sit = sm.getSite(sd.sName)) != null)
				error(Text.format("T.Cannot create site with internal name %1 - "
						+ "internal name is already used by %2.",
						sd.sName, sit.getExtName()));
			// Creation removes a self-reference from the PBX sharing list and logs it, while
			// update rejects the same case.
			if (si.ti.sis.getSiteNames().contains(sd.sName)) {
				si.ti.sis.remove(sd.sName);
				Log.log(Text
						.format(
								"T.WARNING - restored site %1 includes itself in its PBX"
										+ " sharing list. Removing it from the list.",
								si.p.sExtName));
			}
			// false selects the create message for a Cisco clash.
			checkCiscoTelephonyInfo(si.p.sExtName, si.ti, false);
			create(sd);
		}
		return sd;
	}

	protected boolean checkCaseVariant(SiteInfo si, Site sit) {
		return false;
	}

	protected void create(SiteData sd) {
		// Clears references to deleted entities, then stores the internal name SiteMan returns in
		// sd, so the SiteData returned by createSite carries it.
		trimRemoved(sd.si);
		sd.sName = sm.createSite(sd.sName, sd.si);
	}

	public EntityData update(VSDataInputStream dis) throws DLException {
		String sName = dis.readSiteName("Internal Name", "", true);
		Site sit = sm.getSite(sName);
		if (sit == null)
			error(Text.format("T.Cannot update site with internal name %1 - "
					+ "no such site exists.", sName),
					24);
		// Reads the new values with the site's current SiteData as the default, then applies the
		// same checks that updateSite leads to.
		return update(SiteData.read(dis, sit.getSiteData()));
	}

	public EntityData update(EntityData edNew, EntityData edBase)
			throws DLException {
		return updateSite((SiteData) edNew, (SiteData) edBase);
	}

	public EntityData updateSite(SiteData sdNew, SiteData sdBase)
			throws DLException {
		Site sit = sm.getSite(sdNew.sName);
		if (sit == null)
			error(Text.format("T.Cannot update site with internal name %1 - "
					+ "no such site exists.", sdNew.sName),
					24);
		return update(sdNew);
	}

	private SiteData update(SiteData sd) throws DLException {
		Site sit = sm.getSite(sd.sName);
		SiteInfo si = sd.si;
		Site sitN = sm.getSiteWithExtName(si.p.sExtName);
		// Finding the same external name on this very site is allowed, so only another site's name
		// counts as a clash.
		if (sitN != null && sitN != sit)
			error(Text.format("T.Cannot update site %1 - site with that name "
					+ "already exists.", sit.getExtName()),
					18);
		if (si.ti.sis.getSiteNames().contains(sd.sName))
			error(Text.format(
					"T.Cannot update site %1 - site cannot share a VTS "
							+ "with itself.", sit.getExtName()));
		// The Cisco check uses the site's current external name, not the new one in si.
		checkCiscoTelephonyInfo(sit.getExtName(), si.ti, true);
		update(sd.sName, si);
		return sd;
	}

	private void checkCiscoTelephonyInfo(String sExtName, TelephonyInfo ti, boolean bUpdate)
			throws DLException {
		// Only checked when telephony and its Cisco part are both enabled; another site clashes
		// when it also has both enabled and the same IP address and user name, and a site with the
		// external name sExtName is skipped so a site is not compared with itself.
		if (ti.bEnabled && ti.ci.bEnabled) {
			// Make sure no other sites are using the same Cisco CUCM
			// IP address / user name
			SiteSet ss = sm.getSites();
			for (int i = 0; i < ss.size(); i++) {
				Site sitE = ss.elementAt(i);
				TelephonyInfo tiE = sitE.getTelephonyInfo();
				if (!sitE.getExtName().equals(sExtName) && tiE.bEnabled
						&& tiE.ci.bEnabled
						&& tiE.ci.sIPAddr.equals(ti.ci.sIPAddr)
						&& tiE.ci.sUserName.equals(ti.ci.sUserName)) {
					// bUpdate selects the message, and only the update case passes code 28.
					if (bUpdate) {
						error(Text.format(
							"T.Cannot update site %1 - Cisco CUCM user name %2 is also used for site %3",
							sExtName,
							ti.ci.sUserName,
							sitE.getExtName()), 28);
					}
					else {
						error(Text.format(
							"T.Cannot create site %1 - Cisco CUCM user name %2 is also used for site %3",
							sExtName,
							ti.ci.sUserName,
							sitE.getExtName()));
					}
				}
			}
		}
	}

	protected void update(String sName, SiteInfo si) throws DLException {
		sm.updateSite(sName, si);
	}

	public void remove(String sName) throws DLException {
		Site sit = sm.getSite(sName);
		if (sit == null)
			error(Text.format("Cannot remove site with internal name %1 - "
					+ "no such site exists.", sName));
		sm.removeSite(sName);
	}

	public void unload(VSDataOutputStream dos, String sKey, Q.Event evDone) {
		// Opens the outer set that the event closes with endWriteSet once every name is processed,
		// just before posting evDone.
		dos.writeSetX(sKey);
		class UnloadSitesEvent extends Q.Event {
			public UnloadSitesEvent() {
				ssSites = s.getNameInfoMan().getSiteNames();
				// Moving the global site to index 0 makes it the first site written to the backup.
				ssSites.remove(SiteMan.getGlobal());
				ssSites.insert(SiteMan.getGlobal(), 0);
				cUnloaded = 0;
			}

			public void log() {
				// don't log this
			}

			public void dispatch() {
				if (cUnloaded == ssSites.size()) {
					dos.endWriteSet();
					s.post(evDone);
				} else {
					String sSite = ssSites.elementAt(cUnloaded++);
					Site sit = sm.getSite(sSite);
					// A site deleted after the name list was taken is reported and skipped;
					// cUnloaded was already advanced, so progress still moves on.
					if (sit != null) {
						dos.writeSet();
						sit.getSiteData().write(dos);
						dos.endWriteSet();
						reportStatus(Text.get("T.Backing up sites..."),
								sit.getExtName(), getPercentDone());
					} else
						reportStatus(Text.get("T.Backup up sites..."), Text
								.format("T.Site with internal name %1 "
										+ "was deleted.", sSite),
								getPercentDone());
					s.post(this);
				}
			}

			private int getPercentDone() {
				// Only called after cUnloaded was advanced on a non-empty list, so the divisor is
				// at least 1.
				return (cUnloaded * 100 / ssSites.size());
			}

			public String toString() {
				return "Unload Site";
			}

			private StringSet ssSites;
			private int cUnloaded;
		}
		s.post(new UnloadSitesEvent());
	}

	public void trimRemoved() {
		for (Enumeration e = sm.getSiteEnum(); e.hasMoreElements();) {
			Site sit = (Site) e.nextElement();
			// Trims a copy and writes it back only when something was removed, leaving the stored
			// site info alone otherwise.
			SiteInfo siC = sit.getSiteInfo().copy();
			if (trimRemoved(siC) > 0) {
				sm.updateSite(sit.getName(), siC);
			}
		}
	}

	public int trimRemoved(SiteInfo si) {
		int cRemoved = 0;
		if (!si.p.sPanicGroup.equals("")
				&& !checkEntityExists(si.p.sPanicGroup)) {
			si.p.sPanicGroup = "";
			cRemoved++;
		}
		// Remove entries for any deleted sites
		TelephonyInfo.SharedServerInfoSet sis = si.ti.sis;
		// Walks from the end so removing an entry does not shift the indexes still to be visited;
		// the result counts all removals, e.g. a missing panic group plus two deleted shared sites
		// gives 3.
		for (int i = sis.size(); i-- > 0;) {
			if (!checkEntityExists(sis.elementAt(i).sSite)) {
				sis.remove(sis.elementAt(i));
				cRemoved++;
			}
		}
		return cRemoved;
	}

	/*
	 * PRIVATE VARIABLES
	 */

	protected SiteMan sm;
}
