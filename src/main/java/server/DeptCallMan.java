package server;

import java.util.Enumeration;

/**
 * Call counts from group g to each called department. Every change goes to the db and is announced
 * to the cluster, and dcis mirrors the db rows. init must run before any instance is built.
 */
public class DeptCallMan
	{
	// Static data.
	private static Server s;

	// Static data access.
	private static int cMaxFreqDepts;
	private static int cMinFreqCalls;
	private static int cMaxProbRatio;
	private static long msFreqCallsPeriod;

	// Instance data.
	private Group g;
	private GroupMan gm;
	private DB db;
	private DeptCallInfoSet dcis;	// General call counts.

	// Constants.
	private static final long cMillisPerDay = 24L*3600*1000;
	private static final int cDefaultMaxFreqDepts = 5;
	private static final int cDefaultMinFreqCalls = 50;
	private static final int cDefaultMaxProbRatio = 100;
	private static final long msDefaultFreqCallsPeriod = 7*cMillisPerDay;
	public static final int cPeriods = DeptCallInfo.cPeriods;	// Number of periods (elements in caCounts)

	/**
	 * Sets the static server and limits, and the weights used by getTotal; the constructor and the
	 * static methods rely on both.
	 */
	public static void init(Server s)
		{
		DeptCallMan.s = s;

		ServerConfig sc = s.getConfig();
		cMaxFreqDepts = sc.getMaxFreqDepts(cDefaultMaxFreqDepts);
		cMinFreqCalls = sc.getMinFreqCalls(cDefaultMinFreqCalls);
		msFreqCallsPeriod = sc.getFreqCallsPeriod(msDefaultFreqCallsPeriod);
		cMaxProbRatio = sc.getMaxProbRatio(cDefaultMaxProbRatio);

		DeptCallInfo.init(s);
		}

	public DeptCallMan(Group g)
		{
		this.g = g;
		gm = s.getGroupMan();
		db = s.getDB();
		dcis = new DeptCallInfoSet();
		}

	public DeptCallInfoSet getDeptCallInfoSet()
		{ return dcis; }

	// Load dcis from db.
	public void load()
		{
		// Replaces the in-memory set with the db's and orders it by weighted total, highest first.
		dcis = s.getDB().getDeptCallInfoSet(g.getName());
		dcis.sort();
		}

	// Incorporate dcis into db and this.
	public void load(DeptCallInfoSet dcis)
		{
		db.pushTrans();
		for (int i = 0; i < dcis.size(); ++i)
			addCallInfo(dcis.elementAt(i));
		db.popTrans();
		dcis.sort();
		}

	public void clear()
		{
		db.pushTrans();
		db.removeDeptCallInfo(g.getName());
		db.popTrans();
		dcis.empty();
		}

	/**
	 * Count a call to each of ssNames.
	 */
	public void addDeptCallInfo(StringSet ssNames)
		{
		for (int i = 0; i < ssNames.size(); ++i)
			addDeptCallInfo(ssNames.elementAt(i));
		}

	private void addDeptCallInfo(String sName)
		{
		GroupSet gs;	// Departments to increment count for.

		// A call to a user counts once for each department the user belongs to.
		if (Entity.isOrdinaryUserName(sName))
			{
			// Increment user's department call counts.
			User uCalled = s.getUserMan().getUser(sName);
			gs = uCalled.getDepartments();
			}
		else if (Entity.isGroupName(sName))
			{
			// A department group contributes its own counts.  A non-department
			// group counts for departments it is a member of.
			Group gCalled = gm.getGroup(sName);
			if (gCalled.isDepartment())
				gs = new GroupSet(gCalled);
			else
				gs = gm.getDepartmentsWithMember(sName);
			}
		else
			return;	// Ignore other names.

		// Increment the group's count for each dept returned by above.
		for (int i = 0; i < gs.size(); ++i)
			incrementCount(gs.elementAt(i).getName());
		}

	/**
	 * Return FreqDeptInfoSet of most frequently called departments, as fractions
	 * of all calls.  gsDepts are the calling depts; ssSites qualifies the dept
	 * list (empty for all sites).
	 */
	public static FreqDeptInfoSet getFreqDeptInfoSet(GroupSet gsDepts, StringSet ssSites)
		{
		// Return empty list if disabled or no depts.
		FreqDeptInfoSet fdis = new FreqDeptInfoSet();
		// The size check also guards mergeDeptInfoForSites, which reads gsDepts.elementAt(0).
		if (!s.getSystemInfo().fdi.bEnable || gsDepts.size() == 0)
			return fdis;

		// From among gsDepts's depts for user's sites, choose most frequently
		// called (by any dept) departments and return them as decimal fractions
		// summing to <= 1.
		DeptCallInfoSet dcis = getFreqDeptCallInfoSet(gsDepts, ssSites);

		// Raise per-member call rates below dMaxK / cMaxProbRatio and renormalize.
		int[] caUsers = getDeptMemberCounts(dcis);
		// Calls per member (K) for each dept. Any K below the highest K divided by cMaxProbRatio
		// is raised to that floor. With calls {200, 60}, members {10, 500} and ratio 100, K is
		// {20, 0.12} and the floor is 0.2, so the second count becomes 100.
		double[] daCalls = getCallCounts(dcis);
		double[] daK = quotient(daCalls, caUsers);
		double dMaxK = max(daK);
		double dMinK = dMaxK / cMaxProbRatio;
		double dTotalCalls = 0;
		for (int i = 0; i < daK.length; ++i)
			{
			if (daK[i] < dMinK)
				daCalls[i] = dMinK * caUsers[i];
			dTotalCalls += daCalls[i];
			}
		// Members outside the listed depts also count at the floor rate, so the fractions sum to
		// less than 1. With 1510 members at the sites, 0.2*1000 = 200 is added, giving 500 and
		// fractions 0.4 and 0.2.
		dTotalCalls += dMinK * (s.getGroupMan().getCountDeptAndNoDeptMembersForSites(ssSites) - sum(caUsers));

		// Return percentages as FreqDeptInfo's.
		for (int i = 0; i < dcis.size(); ++i)
			{
			DeptCallInfo dci = dcis.elementAt(i);
			fdis.addMulti(new FreqDeptInfo(dci.sDeptName, (daCalls[i]/dTotalCalls)));
			}
		
		return fdis;
		}

	/**
	 * Return in dcis the dept call info of the most frequently called depts
	 * based on call counts from members of gsDepts.
	 */
	private static DeptCallInfoSet getFreqDeptCallInfoSet(GroupSet gsDepts, StringSet ssSites)
		{
		// Remove infrequently called depts.
		DeptCallInfoSet dcis = mergeDeptInfoForSites(gsDepts, ssSites);
		// Walks backward so removals do not shift elements not yet visited.
		for (int i = dcis.size(); i-- > 0; )
			{
			if (dcis.elementAt(i).getTotal() < cMinFreqCalls)
				dcis.remove(i);
			}

		// Sort and resize as appropriate.
		dcis.sort();
		// Truncating after the sort keeps the highest totals.
		dcis.setSize(Math.min(dcis.size(), cMaxFreqDepts));
		return dcis;
		}

	/**
	 * Set call counts ccs into Groups.  Prior to setting, group call counts for
	 * the sites involved are cleared.
	 */
	public static void loadCallCounts(CallCountSet ccs)
		{
		// Clearing and reloading happen in one transaction.
		s.getDB().pushTrans();

		// Remove call info for sites involved.
		clearCallCounts(ccs.getSiteNames(s));

		// Set call counts into Groups.
		GroupMan gm = s.getGroupMan();
		for (int i = 0; i < ccs.size(); ++i)
			{
			CallCount cc = ccs.elementAt(i);
			Group gDeptCaller = gm.getGroup(cc.sDeptCaller);
			Group gDeptCalled = gm.getGroup(cc.sDeptCalled);
			// Names that are unknown or not departments, on either side, are skipped.
			if (gDeptCaller != null && gDeptCaller.isDepartment() && gDeptCalled != null && gDeptCalled.isDepartment())	// Verify valid caller & called call.
				gDeptCaller.getDeptCallMan().incrementCount(cc.sDeptCalled, cc.c);
			}

		s.getDB().popTrans();
		}

	/**
	 * Return inter-department call counts for depts in sSite. 
	 */
	public static CallCountSet getCallCounts(String sSite)
		{
		CallCountSet ccs = new CallCountSet();
		GroupMan gm = s.getGroupMan();

		StringSet ssDepts = gm.getDepartmentNames(sSite);
		for (int i = 0; i < ssDepts.size(); ++i)
			{
			String sDept = ssDepts.elementAt(i);
			DeptCallMan dcm = gm.getGroup(sDept).getDeptCallMan();
			ccs.add(dcm.dcis.getCallCounts(sDept));
			}
		
		return ccs;
		}

	/**
	 * Remove call info for all depts in ssSiteNames.
	 */
	public static void clearCallCounts(StringSet ssSiteNames)
		{
		for (int i = 0; i < ssSiteNames.size(); ++i)
			{
			Enumeration eDepts = s.getGroupMan().getDepartmentEnum(ssSiteNames.elementAt(i));
			while (eDepts.hasMoreElements())
				((Group)eDepts.nextElement()).clearDeptCallInfo();
			}
		}

	/**
	 * Return weighted call totals of the depts most frequently called by gDept,
	 * across all sites.
	 */
	public static FreqDeptInfoSet getFreqDeptCallCounts(Group gDept)
		{
		// Unlike getFreqDeptInfoSet, this also runs when only adaptation is enabled.
		FreqDeptInfoSet fdis = new FreqDeptInfoSet();

		// Return empty list if feature disabled.
		if (!s.getSystemInfo().fdi.bEnable && !s.getSystemInfo().fdi.bAdaptation)
			return fdis;

		// Return dcis information for all sites.
		DeptCallInfoSet dcis = getFreqDeptCallInfoSet(new GroupSet(gDept), new StringSet());
		for (int i = 0; i < dcis.size(); ++i)
			{
			DeptCallInfo dci = dcis.elementAt(i);
			fdis.addMulti(new FreqDeptInfo(dci.sDeptName, dci.getTotal()));
			}
		
		return fdis;
		}

	/**
	 * Return DeptCallInfoSet set resulting from merging sets that are the caller
	 * info of gsDepts for depts in gsDepts in sites.
	 */
	private static DeptCallInfoSet mergeDeptInfoForSites(GroupSet gsDepts, StringSet ssSites)
		{
		// gsDepts must not be empty. Each dept's set is normalized as it is fetched.
		DeptCallInfoSet dcis = gsDepts.elementAt(0).getDeptCallMan().getDeptCallInfoForSites(ssSites);
		for (int i = 1; i < gsDepts.size(); ++i)
			dcis = dcis.merge(
				gsDepts.elementAt(i).getDeptCallMan().getDeptCallInfoForSites(ssSites));
		return dcis;
		}

	private static int[] getDeptMemberCounts(DeptCallInfoSet dcis)
		{
		int[] ca = new int[dcis.size()];
		for (int i = 0; i < ca.length; ++i)
			ca[i] = s.getGroupMan().getCountDeptMembers(dcis.elementAt(i).sDeptName);
		return ca;
		}

	private static double[] getCallCounts(DeptCallInfoSet dcis)
		{
		double[] da = new double[dcis.size()];
		for (int i = 0; i < da.length; ++i)
			da[i] = dcis.elementAt(i).getTotal();
		return da;
		}

	private static double[] quotient(double[] da, int[] ca)
		{
		double[] daq = new double[ca.length];
		for (int i = 0; i < daq.length; ++i)
			daq[i] = (ca[i] == 0 ? 0 : da[i] / ca[i]);
		return daq;
		}

	private static double max(double[] da)
		{
		// Starts at 0, so an empty array gives 0.
		double dMax = 0;
		for (int i = 0; i < da.length; ++i)
			dMax = Math.max(dMax, da[i]);
		return dMax;
		}

	private static int sum(int[] ia)
		{
		int iSum = 0;
		for (int i = 0; i < ia.length; ++i)
			iSum += ia[i];
		return iSum;
		}

	/**
	 * Return dept info from this caller's info for depts in ssSites (all depts
	 * if ssSites is empty).  The returned set shares the dept info objects.
	 */
	private DeptCallInfoSet getDeptCallInfoForSites(StringSet ssSites)
		{
		DeptCallInfoSet dcisS = new DeptCallInfoSet();

		// Normalizing first drops records whose group is gone or no longer a department, so
		// getGroup below finds a group.
		normalize();

		for (int i = 0; i < dcis.size(); ++i)
			{
			DeptCallInfo dci = dcis.elementAt(i);
			if (ssSites.isEmpty() || ssSites.contains(gm.getGroup(dci.sDeptName).getSiteName()))
				dcisS.addMulti(dci);
			}

		return dcisS;
		}

	/**
	 * No-op.
	 */
	public void updateFreqDeptInfoSet(FreqDeptInfoSet fdis)
		{
		}

	public void clearDeptCallInfo()
		{
		db.pushTrans();
		// Backward, because removeCallInfo shrinks dcis.
		for (int i = dcis.size(); i-- > 0; )
			{
			DeptCallInfo dci = dcis.elementAt(i);
			removeCallInfo(dci);
			}
		db.popTrans();
		}

	/**
	 * Add 1 to count for sDeptName.  If a record for sDeptName does not yet exist,
	 * one is created.  Records are normalized before count is incremented.
	 */
	private void incrementCount(String sDeptName)
		{ incrementCount(sDeptName, 1); }

	/**
	 * Add c to count for sDeptName.
	 */
	private void incrementCount(String sDeptName, int c)
		{
		db.pushTrans();

		// Aging first moves old counts out of index 0, so c lands in the current period only.
		normalize();

		int i = dcis.find(sDeptName);
		if (i == -1)
			{
			// Create new call info for dept.
			DeptCallInfo dci = new DeptCallInfo(sDeptName, c);
			addCallInfo(dci);
			log(dci);
			}
		else
			{
			// Increment count for existing entry.
			DeptCallInfo dci = dcis.elementAt(i);
			// dci is the object held in dcis, so the in-memory count changes before the db row is
			// replaced.
			dci.caCounts[0] += c;
			updateCallInfo(dci);
			log(dci);
			}

		db.popTrans();
		}

	/**
	 * Normalize all call counts.
	 */
	private void normalize()
		{
		long iNow = System.currentTimeMillis();
		// Backward, because removeCallInfo shrinks dcis.
		for (int i = dcis.size(); i-- > 0; )
			{
			DeptCallInfo dci = dcis.elementAt(i);
			Group g = gm.getGroup(dci.sDeptName);
			if (g != null && g.isDepartment())
				adjustCounts(dci, iNow);
			else
				// Remove this deleted/changed dept from data structures.
				removeCallInfo(dci);
			}
		}

	/**
	 * Normalize call counts for this group.   
	 */
	private void adjustCounts(long iNow)
		{
		for (int i = dcis.size(); i-- > 0; )
			adjustCounts(dcis.elementAt(i), iNow);
		}

	/**
	 * Adjust call counts of dci based on time span from most recent period to
	 * call info's time stamp.
	 */
	private void adjustCounts(DeptCallInfo dci, long iNow)
		{
		// Whole periods elapsed. With a 7-day period and a stamp 16 days old, cAge is 2: counts
		// {5,4,3,2,1} become {0,0,5,4,3}. The stamp moves ahead 14 days, so the 2-day remainder
		// stays in the current period.
		int cAge = (int)((iNow-dci.iTimeStamp)/msFreqCallsPeriod);
		if (cAge == 0)
			// Period has not expired yet.
			return;

		// At cAge == cPeriods the copy length is 0 and the loop below zeroes every count, as in
		// the capped case.
		if (cAge > cPeriods)
			// Age is greater than time window.
			cAge = cPeriods;	// Cause cleansing of counts below.
		else
			System.arraycopy(dci.caCounts, 0, dci.caCounts, cAge, cPeriods-cAge);

		// Clear Age periods from the beginning.
		int cTotalCount = 0;
		for (int j = 0; j < cPeriods; ++j)
			if (j < cAge)	// Too old to consider.
				dci.caCounts[j] = 0;
			else
				cTotalCount += dci.caCounts[j];

		// Records with nothing left are deleted rather than stored as zeros.
		if (cTotalCount == 0)
			// No longer any valid call info.
			removeCallInfo(dci);
		else
			{
			// Update time stamp and save modifications.
			dci.iTimeStamp += cAge*msFreqCallsPeriod;
			updateCallInfo(dci);
			}
		}

	public void addCallInfo(DeptCallInfo dci)
		{
		// The cluster hears of the change both before and after the db and list are updated.
		notifyPreUpdate();
		db.addDeptCallInfo(g.getName(), dci);
		dcis.addMulti(dci);
		s.getClusterMan().notifyAddCallInfo(g.getName(), dci);
		}

	public void removeCallInfo(DeptCallInfo dci)
		{
		notifyPreUpdate();
		db.removeDeptCallInfo(g.getName(), dci);
		dcis.remove(dci);
		s.getClusterMan().notifyRemoveCallInfo(g.getName(), dci);
		}

	public void updateCallInfo(DeptCallInfo dci)
		{
		notifyPreUpdate();
		db.replaceDeptCallInfo(g.getName(), dci);
		s.getClusterMan().notifyUpdateCallInfo(g.getName(), dci);
		}

	private void notifyPreUpdate()
		{ s.getClusterMan().notifyPreUpdate(g.getName()); }

	private void log(DeptCallInfo dci)
		{ Log.log("Call counts for call from " + g.getName() + " to " + dci.sDeptName + ": " + dci.getCountsString() + " Weighted total: " + dci.getTotal()); }
	}
