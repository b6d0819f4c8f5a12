package server;

public abstract class BroadcastCall
	extends LiveCall
{
	// Used to allocate new multicast addresses.
	//
	private static int
		ipBaseMulticast;

	private static int
		cMulticast,
		cMulticastRange;

	protected Server
		s;

	// The caller.
	//
	protected Party
		pCaller;

	// The group for which someone is broadcasting.
	//
	protected Group
		g;

	// The set of in-progress broadcast calls this call belongs to.
	//
	protected BroadcastCallSet
		bcs;

	protected PartySet
		// Those others with whom the sender is communicating.
		//
		psActive,

		// Those holding the broadcast, but not participating.
		//
		psHolders,

		// Those others who have received invitations from us, but have not
		// yet accepted or refused.
		//
		psPending;

	// The user who is currently sending in half duplex mode.
	//
	protected Party
		pSender;

	// The multicast address carrying the call's traffic.
	//
	protected int
		ipMulticast;

	// True once the call is done.
	//
	protected boolean
		bFinished;

	// Number of Cisco phones invited to this broadcast.
	//
	private int
		cCisco;

	// Maximum number of Cisco phones invited to one broadcast, or -1 for
	// no limit.
	//
	private static int
		cCiscoLimit;

	/**
	 * Must run before any call is constructed. A multicast range of zero would make
	 * allocMulticastAddr() divide by zero.
	 */
	public static void init(ServerConfig sc)
	{
		ipBaseMulticast = NetworkMan.getIPAddr(sc.getBaseMulticastAddr());
		Debug.assertx(ipBaseMulticast != 0);

		cMulticastRange = sc.getMulticastRange();
		// A default of -1 means Cisco phones are not limited.
		cCiscoLimit = sc.getCiscoBroadcastLimit(-1);
	}

	public BroadcastCall(
		int iCallType, Party pCaller, Group g,
		int iPriority, BroadcastCallSet bcs)
	{
		super(iCallType, iPriority);
		s = pCaller.getServer();
		this.pCaller = pCaller;
		this.g = g;
		this.bcs = bcs;
		psPending = new PartySet();
		// The caller starts out active. For that reason checkAllOthersUnavailable() treats a size
		// of 1 as "nobody else".
		psActive = new PartySet(pCaller);
		psHolders = new PartySet();
		ipMulticast = allocMulticastAddr();

		// Registering here makes bcs.find(g) return this call, and isFinished() depends on that
		// until the call is removed.
		bcs.add(this);
	}

	// Give out multicast addresses sequentially in the defined range.
	//
	// Could return address which is being used by a call that has been
	// active for a long time.
	//
	private static int allocMulticastAddr()
	{
		// Offsets cycle from 0 to range-1. With a range of 4, starting from 0, successive calls
		// get base+1, base+2, base+3, base+0, base+1.
		cMulticast = (cMulticast + 1) % cMulticastRange;
		return(ipBaseMulticast + cMulticast);
	}

	// Used by group management to determine if a broadcast call is to
	// a group.
	//
	public Group getGroup()
	{
		return(g);
	}

	// The user talking into the phone.
	//
	public Party getSender()
	{
		return(pSender);
	}

	public void setSender(Party p)
	{
		pSender = p;
	}

	public boolean isBroadcast()
	{
		return(true);
	}

	// All broadcasts are auto-answer.
	//
	public boolean isAutoAnswer(User u)
	{
		return(true);
	}

	// Application uses this to determine transport address, which
	// doesn't exist without a call.
	//
	public int getBroadcastAddr()
	{
		return(ipMulticast);
	}

	/**
	 * Also true when another broadcast to the same group has taken this call's place in bcs.
	 */
	public boolean isFinished()
	{
		// Call is finished if current broadcast is not this.
		//
		return(bcs.find(g) != this);
	}

	// true, iff this party is actively sending and/or receiving audio.
	//
	public boolean isActive(Party p)
	{
		return(psActive.contains(p));
	}

	// Place broadcast call to every available invitee. True, iff
	// anyone was invited.
	//
	public boolean place()
	{
		log("place");
		report(pCaller, "Place," + pCaller.getSessionNo() + ","
			+ g.getReportName());

		UserSet us = getInvitees();
		UserSet usAvailable = new UserSet();

		for (int i = 0 ; i < us.size() ; i++)
		{
			User u = us.elementAt(i);

			// Short-circuit order matters: only available users reach checkCiscoLimit(), so
			// unavailable Cisco phones don't use up the quota.
			if (checkAvailable(u) && checkCiscoLimit(u))
			{
				usAvailable.add(u);
				// Users are added to the pending set before any invitation goes out. accept() and
				// unavailable() can then find them.
				psPending.add(u);
			}
		}

		if (usAvailable.size() > 0)
		{
			// Send out invitations for the entire initial group asynchronously.
			//
			for (int i = 0 ; i < usAvailable.size() ; i++)
				signalEvent(new Call.Invitation(usAvailable.elementAt(i), this));
	
			return(true);
		}
		else
		{	
			// No one available so drop this broadcast call.
			//
			bcs.remove(this);
			return(false);
		}
	}

	protected boolean checkAvailable(User u)
	{
		// Excludes the caller. Users at another local site qualify only if the group allows
		// off-site broadcasts.
		return(u != pCaller && u.isAvailable(pCaller, iPriority, false, false) &&
			(u.getLocalSiteName().equals(pCaller.getLocalSiteName()) ||
				g.isOffSiteBroadcasts()));
	}

	// User who originated the broadcast.
	//
	public Party getCaller()
	{
		return(pCaller);
	}

	// See cCiscoLimit above.
	//
	private boolean checkCiscoLimit(User u)
	{
		// The counter rises only for Cisco phones. With a limit of 2, the first two pass and every
		// later one fails.
		return(cCiscoLimit == -1 ||
			!u.isCiscoPhone() || cCisco++ < cCiscoLimit);
	}

	public void accept(Party pOther)
	{
		log("accept. pOther=", pOther);
		report(pOther, "Accept");

		psActive.add(pOther);
		psPending.remove(pOther);
	}

	public void unavailable(Party pOther, int iReason)
	{
		log("unavailable. pOther=", pOther, "iReason=" + iReason);
		report(pOther, "Unavailable," + iReason);
		psPending.remove(pOther);

		// See if all destinations are now unavailable.
		//
		checkAllOthersUnavailable();
	}

	protected void checkAllOthersUnavailable()
	{
		// Ends the call once only the caller is active and no invitation is outstanding.
		if (psActive.size() == 1 && psPending.size() == 0)
			endCall();
	}

	// The call has ended. All activity along this multicast connection
	// has ceased, and it is free for re-use by another call.
	//
	protected void endCall()
	{
		report(pCaller, "End");
		bcs.remove(this);

		// Disconnect everyone except holders from the broadcast leg.
		//
		for (int i = 0 ; i < psActive.size() ; i++)
			if (!isHolder(psActive.elementAt(i)))
				signalEvent(new Call.AllOthersDisconnected(
					psActive.elementAt(i), false));

		cancelPendingInvites();
	}

	// Add a party to those actively receiving the broadcast.
	//
	public void join(Party pOther)
	{
		log("join. pOther=", pOther);
		report(pOther, "Join");

		psActive.add(pOther);
	}

	// Cancel all outstanding invitations.
	//
	protected void cancelPendingInvites()
	{
		log("CancelPendingInvites. psPending=", psPending);

		// Always takes element 0, because each removal shifts the rest down. The loop ends when
		// the set is empty.
		while (psPending.size() > 0)
		{
			Party pOther = psPending.elementAt(0);

			signalEvent(new Call.CancelInvite(pOther));
			psPending.remove(pOther);
		}
	}

	// hold() and unhold() track which parties have paused the audio.
	//
	public void hold(Party p)
	{
		log("hold. p=", p);
		report(p, "Hold");

		psHolders.add(p);
	}

	public void unhold(Party p)
	{
		log("unhold. p=", p);
		report(p, "Unhold");

		psHolders.remove(p);
	}

	public boolean isEveryoneElseHolding()
	{
		// Always false for broadcasts, whatever the holder set contains.
		return(false);
	}

	public boolean isHolder(Party p)
	{
		return(psHolders.contains(p));
	}

	// Report a broadcast event to the ReportLog.
	//
	protected void report(Party p, String sAction)
	{
		ReportLog.log(getBroadcastTypeString(), getSessionNo(), p, sAction);
	}

	protected void log(Object o)
	{
		Log.log(29, pCaller, getBroadcastTypeString() + " call. ", o);
	}

	protected void log(Object o1, Object o2)
	{
		Log.log(29, pCaller, getBroadcastTypeString() + " call. ",
			o1, o2);
	}

	protected void log(Object o1, Object o2, Object o3)
	{
		Log.log(29, pCaller, getBroadcastTypeString() + " call. ",
			o1, o2, o3);
	}

	protected void log(Object o1, Object o2, Object o3, Object o4)
	{
		Log.log(29, pCaller, getBroadcastTypeString() + " call. ",
			o1, o2, o3, o4);
	}

	public String toString()
	{
		return(getBroadcastTypeString() + ": Priority: " + iPriority +
			" Caller: " + pCaller + " Group: " + g);
	}

	// Priority 3 broadcasts are group conferences.
	//
	private String getBroadcastTypeString()
	{
		// Priority 3 is labelled as a group conference in logs and reports. Every other priority
		// is labelled as a broadcast.
		if (iPriority == 3)
			return("Group Conference");
		else
			return("Broadcast");
	}

	// subclass should provide the initial group of invitees
	//
	protected abstract UserSet getInvitees();
}
