/*
 * Turns requests to rebuild the name grammars (users, addresses, buddies, groups, locations and
 * sites) into grammar-file writes, either at once or in batches. Each site gets a Requests record
 * in htSites. While cDeferStack is above zero, the update methods only set bits and collect
 * department names in that record. The outermost popDeferGrammarUpdates then walks every site and
 * writes what was marked. Outside deferral, each update writes its grammar immediately, so push
 * and pop calls must be paired for batched writes to happen.
 */
package server;

import java.io.File;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Receives requests from the rest of the system to update
 * in-memory and on-disk grammars, and fulfills them.
 */
public class GrammarMan {
	/**
	 * Bit indexes into Requests.bsRequests for the grammar kinds that are not split into
	 * partitions.
	 */
	private static int gtBuddyNames = 0;
	private static int gtGroupNames = 1;
	private static int gtLocationNames = 2;
	private static int gtSiteNames = 3;
	private Server s;
	/**
	 * Nesting depth of push calls; while above zero, updates are recorded rather than written.
	 */
	private int cDeferStack;
	/**
	 * Maps a site name to its Requests; replaced by a new table when the outermost push starts, so
	 * marks left from earlier calls are dropped.
	 */
	private Hashtable htSites;
	
	public GrammarMan(Server s) {
		this.s = s;
		
		htSites = new Hashtable();
	}

	public void pushDeferGrammarUpdates() {
		// Only the outermost push starts a fresh table; inner pushes just raise the count.
		if (cDeferStack++ == 0) {
			htSites = new Hashtable();
		}
	}

	public void popDeferGrammarUpdates() {
		// Example: two pushes give depth 2; the first pop drops it to 1 and returns, and the
		// second drops it to 0 and flushes.
		if (--cDeferStack > 0) {
			return;
		} else {
			for (Enumeration e = s.getSiteMan().getSiteEnum(); e.hasMoreElements(); ) {
				// getRequests creates an empty record for a site with no marks, so update still
				// runs for each enumerated site.
				getRequests(((Site)e.nextElement()).getName()).update();
			}
		}
	}

	public void updateUserNames(String sSite, StringSet ssDeptNames) {
		getRequests(sSite).updateUserNames(ssDeptNames);
	}
	
	public void updateUserNames() {
		updateUserNames(s.getSiteMan().getSites());
	}
	
	private void updateUserNames(SiteSet ss) {
		for (int i = 0; i < ss.size(); i++) {
			getRequests(ss.elementAt(i).getName()).updateUserNames();
		}
	}
	
	public void updateAddressNames() {
		updateAddressNames(s.getSiteMan().getSites());
	}
	
	private void updateAddressNames(SiteSet ss) {
		for (int i = 0; i < ss.size(); i++) {
			getRequests(ss.elementAt(i).getName()).updateAddressNames();
		}
	}
	
	public void updateAddressNames(String sSite, int iPartition) {
		getRequests(sSite).updateAddressNames(iPartition);
	}

	public void updateBuddyNames(String sSite) {
		getRequests(sSite).updateBuddyNames();
	}

	public void updateBuddyNames() {
		updateBuddyNames(s.getSiteMan().getSites());
	}
	
	private void updateBuddyNames(SiteSet ss) {
		for (int i = 0; i < ss.size(); i++) {
			getRequests(ss.elementAt(i).getName()).updateBuddyNames();
		}
	}
	
	public void updateGroupNames(String sSite) {
		getRequests(sSite).updateGroupNames();
	}

	public void updateGroupNames() {
		updateGroupNames(s.getSiteMan().getSites());
	}
	
	private void updateGroupNames(SiteSet ss) {
		for (int i = 0; i < ss.size(); i++) {
			getRequests(ss.elementAt(i).getName()).updateGroupNames();
		}
	}
	
	public void updateGroupNames(String sSite, int iPartition) {
		getRequests(sSite).updateGroupNames(iPartition);
	}

	public void updateLocationNames(String sSite) {
		getRequests(sSite).updateLocationNames();
	}

	public void updateLocationNames(StringSet ssSites) {
		for (int i = 0; i < ssSites.size(); i++) {
			updateLocationNames(ssSites.elementAt(i));
		}
	}
	
	public void updateLocationNames() {
		updateLocationNames(s.getSiteMan().getSites());
	}
	
	private void updateLocationNames(SiteSet ss) {
		for (int i = 0; i < ss.size(); i++) {
			getRequests(ss.elementAt(i).getName()).updateLocationNames();
		}
	}
	
	public void updateSiteNames() {
		// Site names form a single grammar, kept under the global site key rather than per site.
		getRequests(SiteMan.getGlobal()).updateSiteNames();
	}
	
	public void updateAll() {
		// Clears the names grammar directory first, so only the grammars rebuilt below remain on
		// disk.
		deleteFiles();
		
		SiteSet ss = s.getSiteMan().getSites();
		updateUserNames(ss);
		updateBuddyNames(ss);
		updateAddressNames(ss);
		updateGroupNames(ss);
		updateLocationNames(ss);
        updateSiteNames(); // don't need to do this on per-site basis: just do for the one and only global site
	}

	private void deleteFiles() {
		s.getSystemInfo();
		File fDir = new File(SystemInfo.getNamesGrammarsDir());
		File[] fList = fDir.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read.
		if (fList == null) fList = new File[0]; // directory missing or unreadable
		for (int i = 0; i < fList.length; i++) {
			fList[i].delete();
		}
	}
	
	/**
	 * Creates and caches the record for a site on first use, so later marks for the same site add
	 * up in one place.
	 */
	private Requests getRequests(String sSite) {
		Requests r = (Requests)htSites.get(sSite);
		if (r == null) {
			r = new Requests(sSite);
			htSites.put(sSite, r);
		}
		return r;
	}
	
	private class Requests {
		private String sSite;
		private BitSet bsRequests;
		/**
		 * Indexed by partition number, from 0 up to the site's partition count.
		 */
		private BitSet bsAddressNames;
		private BitSet bsGroupNames;
	            // holds names that we want to make sure are updated.
		private StringSet ssDeptNames;

		
		public Requests(String sSite) {
			this.sSite = sSite;
			bsRequests = new BitSet();
			bsAddressNames = new BitSet();
			bsGroupNames = new BitSet();
			ssDeptNames = new StringSet();
		}
		
		/**
		 * Writes all pending requests
		 */
		public void update() {
			if (bsRequests.get(gtBuddyNames)) writeBuddyNames();
			if (bsRequests.get(gtLocationNames)) writeLocationNames();
			if (bsRequests.get(gtSiteNames)) writeSiteNames();
            // Department grammars are written on every flush, with whatever names were gathered,
            // possibly none.
            writeUserNames(ssDeptNames);

			// Partition counts are read at flush time, so a marked partition at or above the
			// current count is skipped.
			int cAddressPartitions = s.getUserMan().getCountAddressPartitions(sSite);
			for (int i = 0; i < cAddressPartitions; i++) {
				if (bsAddressNames.get(i)) writeAddressNames(i);
			}
			
			int cGroupPartitions = s.getGroupMan().getCountPartitions(sSite);
			for (int i = 0; i < cGroupPartitions; i++) {
				if (bsGroupNames.get(i)) writeGroupNames(i);
			}
		}
		
		public void updateUserNames(StringSet ssDeptNames) {
			if (cDeferStack > 0) {
				// Names from successive deferred calls are merged into one set for the flush.
				this.ssDeptNames.add(ssDeptNames);
			} else {
				writeUserNames(ssDeptNames);
			}
		}
		
		public void updateUserNames() {
			// get all dept names
			StringSet ssDeptNames = s.getGroupMan().getDepartmentNames(sSite);
			// add no-dept so that we don't ever accidentally get empty grammars.
			ssDeptNames.addMulti("no-dept");
			updateUserNames(ssDeptNames);
		}
		
		public void updateAddressNames(int iPartition) {
			if (cDeferStack > 0) {
				// Marks the partition for the flush; marking it twice still writes it once.
				bsAddressNames.set(iPartition);
			} else {
				writeAddressNames(iPartition);
			}
		}
		
		public void updateAddressNames() {
			int cPartitions = s.getUserMan().getCountAddressPartitions(sSite);
			// Marks or writes every partition from 0 up to the site's current count.
			for (int iPartition = 0; iPartition < cPartitions; iPartition++) {
				updateAddressNames(iPartition);
			}
			
		}
		
		public void updateBuddyNames() {
			if (cDeferStack > 0) {
				bsRequests.set(gtBuddyNames);
			} else {
				writeBuddyNames();
			}
		}
		
		public void updateGroupNames(int iPartition) {
			if (cDeferStack > 0) {
				bsGroupNames.set(iPartition);
			} else {
				writeGroupNames(iPartition);
			}
		}

		public void updateGroupNames() {
			int cPartitions = s.getGroupMan().getCountPartitions(sSite);
			for (int iPartition = 0; iPartition < cPartitions; iPartition++) {
				updateGroupNames(iPartition);
			}
		}
		
		public void updateLocationNames() {
			if (cDeferStack > 0) {
				bsRequests.set(gtLocationNames);
			} else {
				writeLocationNames();
			}
		}
		
		public void updateSiteNames() {
			if (cDeferStack > 0) {
				bsRequests.set(gtSiteNames);
			} else {
				writeSiteNames();
			}
		}
		
		/**
		 * Delegates to the group manager with the department names and the site.
		 */
		private void writeUserNames(StringSet ssDeptNames) {
			s.getGroupMan().writeDeptGrammars(ssDeptNames, sSite);
		}

		private void writeAddressNames(int iPartition) {
			// Each write builds a fresh grammar object for the site and writes it to file straight
			// away.
			new AddressNamesGrammar(iPartition, sSite).writeToFile();
		}
		
		private void writeBuddyNames() {
			new BuddyNamesGrammar(sSite).writeToFile();
		}
		
		private void writeGroupNames(int iPartition) {
			new GroupNamesGrammar(iPartition, sSite).writeToFile();
		}
		
		private void writeLocationNames() {
 			new LocationNamesGrammar(sSite).writeToFile();
		}
		
		private void writeSiteNames() {
 			new SiteNamesGrammar().writeToFile();
		}
	}
}
