package server;

import util.Util;

/**
 * ssNames is filled at construction. It has to be refreshed with reevaluateNames after any
 * ambiguity resolution changes the slots.
 */
abstract class NameResult extends ConfirmResult {
	// StringSet of cleaned-up, deletedName filtered names
	protected StringSet ssNames;

	/**
	 * This order decides which slot getAmbiguousSlot and resolveAmbiguousName check first.
	 */
	private static String[] sSlots = { "snName1", "snName2", "snName3" };

	public NameResult(SpeechDialog d, int iResult) {
		super(d, iResult);
		ssNames = getNames(); 
		d.logDetail("Constructing NameResult. Names=", ssNames);  
	}

	// Return a set of non-null names from result
	// The set returned might be empty		
	public StringSet getNames() {
		StringSet ssNames = new StringSet();
		for (int i = 0; i < sSlots.length; i++) {
			String sName = getName(sSlots[i]);
			// getName must not return null. An empty string marks an unfilled slot and is left
			// out.
			if (sName.length() > 0) {
				ssNames.add(sName); 
			}
		}
		return ssNames; 
	}

	// Return true if the given slot is a name slot, false otherwise.
	protected boolean isNameSlot(String sSlot) {
		return (Util.findStringInArray(sSlot, sSlots) != -1); 
	}

	// Return the name from the given slot
	// "" might be present (used by NameConfirmResult but not by NameResult)
	protected String getName(String sSlot) {
		return d.getStringValue(iResult, sSlot);
	}

	protected Prompt getNamesPrompt(int iPlurality) {
		return new NamesPrompt(getParty().getServer(), 
							   ssNames, 
							   iPlurality, 
							   getParty()); 
	}

	// Return the Entity object for the given name, or null if the name is not
	// in the database.
	public Entity getEntity(String sName) {
		return Entity.getEntity(d.getServer(), sName); 
	}

	// Return an EntitySet of all the (valid) names
	public EntitySet getEntities() {
		return Entity.getEntities(d.getServer(), ssNames); 
	}

	// Return true if (and only if) all names in ssNames are in the database
	public boolean checkUndeletedNames() {
		// With no names this returns true.
		for (int i = 0; i < ssNames.size(); i++) {
			if (getEntity(ssNames.elementAt(i)) == null) return false; 
		}
		return true; 
	}

	/* Ambiguity methods */ 
	// Return true if name in given slot is ambiguous or false otherwise.
	public boolean isAmbiguousSlot(String sSlot) {
		return d.isAmbiguous(iResult, sSlot); 
	}

	// Return the first ambiguous slot or null
	public String getAmbiguousSlot() {
		for (int i = 0; i < sSlots.length; i++) {
			if (isAmbiguousSlot(sSlots[i])) return sSlots[i];
		}
		return null; 
	}

	// Return true if value is ambiguous across multiple sites
	public boolean isMultiSiteAmbiguousSlot(String sSlot) {
		StringSet ssNames = d.getStringSetValue(iResult, sSlot);
		SiteSet ss = new SiteSet(Entity.getEntities(d.getServer(), ssNames));
		return (ss.size() > 1);
	}

	public void resolveSiteAmbiguities() {
		if (this.d.getServer().getSiteMan().isMultiSite()) {
			// Do each slot separately.
			for (int i = 0; i < sSlots.length; i++) {
				if (isAmbiguousSlot(sSlots[i])) resolveSiteAmbiguities(sSlots[i]); 
			}
		}
	}

	private void resolveSiteAmbiguities(String sSlot) {
		SiteSet sisLocal = d.getParty().getLocalSites(); 

		// Get whole ambiguity set.
		// Give the non-local entities to the user and see what happens.
		StringSet ssNames = d.getStringSetValue(iResult, sSlot); 
		StringSet ssNonLocals = new StringSet(); 
		for (int i = 0; i < ssNames.size(); i++) {
			Entity e = Entity.getEntity(d.getServer(), ssNames.elementAt(i));
			// If e is unknown, our server returned it, so treat it like a local site
			if (e != null && !sisLocal.contains(e.getLocalSite())) {
				ssNonLocals.add(ssNames.elementAt(i));
			}
		}
		// Acts only when at least one candidate is local or unknown. If every candidate is
		// non-local, the slot is left ambiguous. Each non-local candidate is resolved without
		// confirmation.
		if (ssNonLocals.size() < ssNames.size()) {
			// Give them the nonlocals
			for (int j = 0; j < ssNonLocals.size(); j++) {
				resolveAmbiguousName(ssNonLocals.elementAt(j), false);
			}		
		}
	}

	// Do not assume that slot is ambiguous.
	public void resolveAmbiguousName(String sName, boolean bConfirm) {
		for (int i = 0; i < sSlots.length; i++) {
			if (d.isAmbiguous(iResult, sSlots[i])
				&& d.getStringSetValue(iResult, sSlots[i]).contains(sName)) {
				d.resolveAmbiguity(iResult, sSlots[i], sName, bConfirm);
				// Only the first ambiguous slot holding the name is resolved.
				break;
			}
		}
		reevaluateNames();
	}

	// Some names may have been deleted.
	// If there is a set of valid names among the interps, prefer
	// that set.
	public void preferUndeletedNameInterps() {
		// Filters only when there are several interps and at least one non-rejected interp has all
		// its names in the database. Otherwise every interp would be filtered away.
		if (d.getCountInterps(iResult) > 1
			&& existsUndeletedNameInterp()) {
			for (int i = 0; i < sSlots.length; i++) {
				StringSet ssNames = d.getStringSetValue(iResult, sSlots[i]);
				for (int j = 0; j < ssNames.size(); j++) {
					String sName = ssNames.elementAt(j); 
					if (getEntity(sName) == null) {
						Log.log(22, d.getUser(), "Filtering interpretation with deleted entity " + sName);
						d.resolveAmbiguity(iResult, sSlots[i], sName, false);
						// ssNames is refreshed after each removal. The loop keeps walking the
						// slot's values as they were fetched before it began.
						reevaluateNames(); 
					}
				}
			}
		}
	}

	protected void reevaluateNames() {
		ssNames = getNames();
	}


	/* Interp methods - used to determine whether a name was deleted */ 
	// Return true if some interp has all valid names
	// Assumes interp has at least one name
	private boolean existsUndeletedNameInterp() {
		for (int i = 0; i < d.getCountInterps(iResult); i++) {
			if (!d.isRejectedInterp(iResult, i) && isUndeletedNameInterp(i)) return true;
		}
		return false; 
	}

	private boolean isUndeletedNameInterp(int i) {
		for (int j = 0; j < sSlots.length; j++) {
			String sName = d.getStringValue(iResult, i, sSlots[j]); 
			// Note that for a confirm, the nameset value might be ""
			if (!sName.equals("") && getEntity(sName) == null) return false;
		}
		return true; 
	}

	// Return true if r has the same slots and the same values
	// in its non-name slots as this NameResult
	// r does not have to be a NameResult
	public boolean isIsomorphic(DialogResult r) {
		StringSet ssSlots = d.getAssignedSlots(iResult);
		if (!ssSlots.equals(d.getAssignedSlots(r.getResultNo()))) {
			return false;
		}
		for (int i = 0; i < ssSlots.size(); i++) {
			String sSlot = ssSlots.elementAt(i);
			// Name slots may differ. Only the values of non-name slots must match.
			if (isNameSlot(sSlot) || getStringValue(sSlot).equals(r.getStringValue(sSlot))) {
				continue; 
			} else {
				return false; 
			}
		}
		return true; 
	}

	public String toString() {
		String s = ""; 
		StringSet ssNames = getNames();
		StringSet ssLogNames = new StringSet(); 
		for (int i = 0; i < ssNames.size(); i++) {
			Entity e = Entity.getEntity(d.getServer(), ssNames.elementAt(i));
			if (e != null) {
				// Names with no entity appear as "Unknown Entity" instead of being dropped.
				ssLogNames.add(e.getLogName());
			} else {
				ssLogNames.add("Unknown Entity");
			}
		}
		return ssLogNames.toString();
	}
}
