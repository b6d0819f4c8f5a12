package server;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * DeptPartitionMan divides the department list across a set of partitions to balance the loading
 * among multiple grammars.
 *
 * If an available partition already exists, we reuse it. If none is available, we create a new one.
 */
public class DeptPartitionMan {
	private Server s;
	private PartitionSet ps;
	private int cMaxUsersPerPartition;
	/**
	 * Cache of member sets keyed by getHashKey(dept, site). Partition user counts are computed
	 * from these sets, so an entry must describe the same members that were added to cUsers until
	 * the department is deassigned.
	 */
	private Hashtable htMembers;
/**
 * Constructor.
 */
public DeptPartitionMan(Server s) {
	this.s = s;
	ps = new PartitionSet();
	cMaxUsersPerPartition = s.getConfig().getCountUsersPerPartition();
	htMembers = new Hashtable();
}
/**
 * Return the members of a department or the non-department members of a site.
 * @param sDept the department name
 * @param sSite the site name
 */
public UserSet getDeptMembers(String sDept, String sSite) {
	UserSet us = (UserSet)htMembers.get(getHashKey(sDept, sSite));
	return (us == null) ? new UserSet() : us;
}
/**
 * Return the hash key for a department and site.
 * @param sDept the department name
 * @param sSite the site name
 */
private String getHashKey(String sDept, String sSite) {
	// For example, dept "Sales" at site "HQ" gives the key "Sales#HQ".
	return new StringBuffer().append(sDept).append("#").append(sSite).toString();
}
/**
 * Return the number of members of a department or of the non-department members of a site.
 * @param sDept the department name
 * @param sSite the site name
 */
public int getCountDeptMembers(String sDept, String sSite) {
	return getDeptMembers(sDept, sSite).size();
}
/**
 * Return the number of members of all departments at a site.
 * @param sSite the site name
 */
public int getCountDeptMembers(String sSite) {
	// All partition users minus the no-dept users. For example, 120 in partitions and 20 no-dept
	// gives 100.
	return getCountDeptAndNoDeptMembers(sSite) - getCountNoDeptMembers(sSite);
}
/**
 * Return the number of non-department members at a site.
 * @param sSite the site name
 */
public int getCountNoDeptMembers(String sSite) {
	// "no-dept" is the pseudo-department that holds users who belong to no department at the site.
	return getCountDeptMembers("no-dept", sSite);
}
/**
 * Return the number of users in the dept grammars for a site.
 */
public int getCountDeptAndNoDeptMembers(String sSite) {
	return getPartitionsForSite(sSite).getCountDeptMembers();
}
/**
 * Return the number of users in a partition for a site.
 */
public int getCountDeptAndNoDeptMembers(String sSite, int iPartition) {
	// This index works as a partition number because a site's partitions are appended in number
	// order and are only removed together for the whole site.
	return getPartitionsForSite(sSite).elementAt(iPartition).cUsers;
}
/**
 * Return the number of partitions for a site.
 */
public int getCountPartitions(String sSite) {
	return getPartitionsForSite(sSite).size();
}
/**
 * Return the partition number for a department at a site.
 * Returns -1 if the dept isn't in a partition.
 */
public int getPartition(String sDept, String sSite) {
	Partition p = ps.find(sDept, sSite);
	return (p == null) ? -1 : p.iPartition;
}
/**
 * Write department grammars for a site.
 * @param ssDepts the list of departments to activate
 * @param sSite the site name
 */
public void writeDeptGrammars(StringSet ssDepts, String sSite) {
	Log.log("Entering writeDeptGrammars for site: "+sSite+" and depts: "+ssDepts);
	ps.print();
	// Each touched partition is added once, by identity, so its file is written once however many
	// departments changed.
	PartitionSet psW = new PartitionSet();//the partitions which must be saved to disk

	//assign the departments to partitions
	for (int i = 0; i < ssDepts.size(); i++) {
		String sDept = ssDepts.elementAt(i);
		// An invalid department is still removed from its old partition here, so that partition is
		// rewritten without it.
		if (checkValid(sDept, sSite, psW))
			assignToPartition(sDept, sSite, psW);
	}
	
	//write grammars for the selected partitions
	for (int i = 0; i < psW.size(); i++)
		writePartitionFile(psW.elementAt(i));
	Log.log("Leaving writeDeptGrammars for site: "+sSite+" and depts: "+ssDepts);
	ps.print();
}
/**
 * Delete department grammars for a site.
 * Entry is for a single site.
 */
public void deleteDeptGrammars(String sSite) {
	Log.log("Deleting grammars for "+sSite);
	// Iterates backwards because removing from ps shifts the later elements down.
	for (int i = ps.size(); i-- > 0;) {
		Partition p = ps.elementAt(i);
		if (p.sSite.equals(sSite)) {
			//remove the department members
			for (int j = 0; j < p.ssDepts.size(); j++)
				htMembers.remove(getHashKey(p.ssDepts.elementAt(j), sSite));
			deletePartitionFile(p);
			ps.remove(p);
		}
	}
}
/**
 * @return false if the dept is no longer valid. If the dept is not
 * in a partition already and it isn't no-dept, we do not activate it.
 */
private boolean checkValid(String sDept, String sSite, PartitionSet psW) {
	Group g;
	// g is only looked up for real departments. Because of the short-circuit, "no-dept" is always
	// valid.
	if (!sDept.equals("no-dept") && ((g = s.getGroupMan().getGroup(sDept)) == null || !g.isDepartment() || !g.getSiteName().equals(sSite))) {
		//it ain't a department
		Partition p = ps.find(sDept, sSite);
		if (p == null) {
			String s = (g == null) ? "null" : g.getName();
			Log.log("INVALID DEPT HAS NO EXISTING PARTITION: sDept="+sDept+" g="+s);
		}
		if (p != null)
			deassign(sDept, sSite, p, psW);	//update the existing member list
		return false;
	}
	else
		return true;
}
/**
 * Assign a department to an activation partition.
 */
private void assignToPartition(String sDept, String sSite, PartitionSet psW) {
	Partition p = ps.find(sDept, sSite);
	if (p != null) {
		//if the dept is already in a partition, it stays there
		deassign(sDept, sSite, p, psW);
		updateMemberSet(sDept, sSite);
		// If the refreshed size no longer fits, the department falls through and moves to another
		// partition.
		if (assign(sDept, sSite, p, psW))
			return;
	}
	else
		updateMemberSet(sDept, sSite);
	//assign the department to an existing partition
	for (int i = 0; i < ps.size(); i++) {
		// Skips p, since assigning to it has already failed.
		if (ps.elementAt(i) != p && assign(sDept, sSite, ps.elementAt(i), psW))
			return;
	}
	//assign the department to a new partition
	Partition pNew = new Partition(getCountPartitions(sSite), sSite);
	ps.addMulti(pNew);//add to partition set
	// This always succeeds: the site matches and the partition is empty, so the capacity check is
	// bypassed.
	assign(sDept, sSite, pNew, psW);
}
/**
 * De-assign a department from an activation partition.
 */
private void deassign(String sDept, String sSite, Partition p, PartitionSet psW) {
	p.ssDepts.remove(sDept);	//remove the department
	// The count reads the cached set, so it must run before removeFromHash. Afterwards it would be
	// 0.
	p.cUsers -= getCountDeptMembers(sDept, sSite);	//remove #users in department
	removeFromHash(sDept, sSite);
	// The partition is rewritten even if it is now empty.
	psW.add(p);
}
/**
 * @return true if the department was added to the partition.
 */
private boolean assign(String sDept, String sSite, Partition p, PartitionSet psW) {
	if (!sSite.equals(p.sSite))
		return false;	//site doesn't match
	int c = getCountDeptMembers(sDept, p.sSite);
	// An empty partition accepts any size, so an oversized department still gets a home. For
	// example, with a maximum of 500, a partition holding 450 rejects a 60-user department because
	// 510 > 500.
	if (!p.isEmpty() && p.cUsers+c > cMaxUsersPerPartition)
		return false;	//not enough available capacity
	//add the department
	p.ssDepts.addMulti(sDept);
	p.cUsers += c;
	psW.add(p);
	return true;
}
/**
 * Write grammar and user file for a partition
 */
private void writePartitionFile(Partition p) {
	new UserNamesGrammar(p.iPartition, p.sSite, p.ssDepts).writeToFile();
}
/**
 * Delete partition files.
 */
private void deletePartitionFile(Partition p) {
	new UserNamesGrammar(p.iPartition, p.sSite).deleteGrammarFiles();
}
/**
 * Return the active partitions for a site.
 */
private PartitionSet getPartitionsForSite(String sSite) {
	PartitionSet psSite = new PartitionSet();
	for (int i = 0; i < ps.size(); i++)
		if (ps.elementAt(i).sSite.equals(sSite))
			psSite.addMulti(ps.elementAt(i));
	return psSite;
}
/**
 * Update the member set for a department
 */
private void updateMemberSet(String sDept, String sSite) {
	// getGroup is non-null here because only departments that passed checkValid reach this call.
	htMembers.put(getHashKey(sDept, sSite), sDept.equals("no-dept") ? getNoDept(sSite) : s.getGroupMan().getGroup(sDept).getDepartmentMembers());
}
/**
 * Remove the hash entry for a department and site.
 */
private void removeFromHash(String sDept, String sSite) {
	htMembers.remove(getHashKey(sDept, sSite));
}
/**
 * Return the users which are not members of any department for a site.
 */
private UserSet getNoDept(String sSite) {
	UserSet us = new UserSet();
	for (Enumeration e = s.getUserMan().getUserEnum(); e.hasMoreElements();) {
		User u = (User)e.nextElement();
		if (isNoDept(u, sSite))
			us.addMulti(u);
	}
	return us;
}
/**
 * @return true if user is not in a department at a site or is at a website.
 */
private boolean isNoDept(User u, String sSite) {
	if (!u.isOrdinary())
		return false;	//only ordinary users can be activated
	if (u.getSiteName().equals(sSite) && !s.getGroupMan().isDepartmentMemberAtSite(u.getName(), sSite))
		return true;	//at site but doesn't belong to a department
	else if (!u.getLocalSiteName().equals(u.getSiteName()) && u.getLocalSiteName().equals(sSite))
		return true;	//at website
	else
		return false;
}
/**
 * Activation partition info
 */
private class Partition {
	public int iPartition;
	public String sSite;
	public StringSet ssDepts;
	public int cUsers;
/**
 * Constructor.
 */
public Partition(int iPartition, String sSite) {
	this.iPartition = iPartition;
	this.sSite = sSite;
	this.ssDepts = new StringSet();
	this.cUsers = 0;
}
/**
 * @return true if the partition has no departments.
 */
public boolean isEmpty() {
	return (ssDepts.size() == 0);
}
/**
 * @Return string rep.
 */
public String toString() {
	return "Partition " + iPartition + ":  Site: " + sSite + " #Users: " + cUsers + " Depts: " + ssDepts;
}
}
/**
 * Set of activation partitions
 */
private class PartitionSet {
	private Vector vPartition = new Vector();
/**
 * Constructor.
 */
public PartitionSet() {
}
/**
 * Print the partitions to the log.
 */
public void print() {
	for (int i = 0; i < size(); i++)
		Log.log(elementAt(i).toString());
}
/**
 * Add the element if it does not already exist.
 * @return true for success
 */
public boolean add(Partition p) {
	// Containment is by identity, not by content.
	if (contains(p))
		return false;
	addMulti(p);
	return true;
}
/**
 * Add the element. Don't check for containment.
 */
public void addMulti(Partition p) {
	vPartition.addElement(p);
}
/**
 * Remove the element if it exists.
 */
public void remove(Partition p) {
	vPartition.removeElement(p);
}
/**
 * @return the i'th element.
 */
public Partition elementAt(int i) {
	return (Partition)vPartition.elementAt(i);
}
/**
 * @return number of elements.
 */
public int size() {
	return vPartition.size();
}
/**
 * Find the partition for a dept and site.
 */
public Partition find(String sDept, String sSite) {
	for (int i = 0; i < size(); i++) {
		Partition p = elementAt(i);
		// Returns the first matching partition. assignToPartition keeps each department in at most
		// one partition per site.
		if (p.sSite.equals(sSite) && p.ssDepts.contains(sDept))
			return p;
	}
	return null;
}
/**
 * @return true if the element is found.
 */
public boolean contains(Partition p) {
	for (int i = 0; i < size(); i++)
		if (p == elementAt(i))
			return true;
	return false;
}
/**
 * @return the number of department members.
 */
public int getCountDeptMembers() {
	int cUsers = 0;
	for (int i = 0; i < size(); i++)
		cUsers += elementAt(i).cUsers;
	return cUsers;
}
}
}
