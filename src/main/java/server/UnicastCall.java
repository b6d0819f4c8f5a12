package server;

/**
 * State data and logic for a unicast call.
 *
 */
public class UnicastCall extends LiveCall
{
    //Reference to core server object
    private Server s;

    //Caller
    private Party pCaller;

    //Others
    private EntitySet esOthers;

    //Parties in current conversations
    private PartySet psActive;

    //Finished parties
    private PartySet psInactive;

    //Parties to whom we have offered invitations, but who have not yet
    //accepted or declined
    private PartySet psPending;

    //Parties to whom we have offered invitations in way such that they can
    //cancel it
    private PartySet psInvited;

    //Parties who are holding
    private PartySet psHolders;

    //Most recent party who did not answer
    private Party pLastUnavailable;

    //Reason for all parties being unavailable
    private int iReason;

    //Next others to be placed
    private CallScheduler cs;

    //Maximum number of parties who can be in a conference call
    public static final int cMaxConference = 3;
    
    /**
     * Make a new unicast call.
     *
     * @param pCaller Caller
     * @param esOthers Others
     */
    public UnicastCall(Party pCaller, EntitySet esOthers, int iPriority)
     {super(1, iPriority);
        s = pCaller.getServer();
	this.pCaller = pCaller;
	this.esOthers = esOthers;
	// The caller starts in the active set, so one active party means the caller is alone. It also
	// counts toward cMaxConference.
	psActive = new PartySet(pCaller);
	psInactive = new PartySet();
	psPending = new PartySet();
	psInvited = new PartySet();
	psHolders = new PartySet();
	iReason = 0;

	cs = new CallScheduler(pCaller, esOthers);
    }
    
    /**
     * Make a new unicast call.
     *
     * @param pCaller Caller
     * @param ssOthers Others
     */
    public UnicastCall(Party pCaller, StringSet ssOthers, int iPriority)
     {this(pCaller, Entity.getEntities(pCaller.getServer(), ssOthers),
	   iPriority);
    }

    //************************************************************************
    //Get methods for private members.
    //************************************************************************

    /**
     * Get the caller.
     *
     * @return Caller
     */
    public Party getCaller()
     {return pCaller;
    }
    
    /**
     * Get the others.
     *
     * @return Others
     */
    public EntitySet getOthers()
     {return esOthers;
    }
    
    /**
     * Get the active parties set.
     *
     * @return Active parties
     */
    public PartySet getActive()
     {return psActive;
    }

    /**
     * Get the number of active parties.
     *
     * @return Parties in call
     */
    public int getCountActive()
     {return psActive.size();
    }
    
    /**
     * Holders send no audio, so only active parties that are not holding are audio sources.
     */
    public PartySet getAudioSources() {
        return psActive.difference(psHolders);
    }

    /**
     * Get the other party (if there is only one).
     *
     * @return Other party
     */
    public Party getOtherParty()
     {return (Party)esOthers.elementAt(0);
    }
    
    //************************************************************************
    //Call state.
    //************************************************************************

    /**
     * Returns true is the party is still part of the call
     */
    public boolean isActive(Party p)
    {   return psActive.contains(p);
    }
    
    /**
     * Returns true if the party was a part of the call and has now left
     */
    public boolean isInactive(Party p)
    {   return psInactive.contains(p);
    }
    
    /**
     * Returns true if p has an invitation that is still pending
     */
    public boolean isPending(Party p)
    {   return psPending.contains(p);
    }

    /**
     * Returns true if is on hold
     */
    public boolean isHolder(Party p)
    {   return psHolders.contains(p);
    }

    /**
     * Returns true if p received an invitation
     */
    public boolean isInvited(Party p)
    {   return psInvited.contains(p);
    }
    
    public boolean hasPhoneParty()
    {   for (int i = 0; i < psActive.size(); i++) {
            if (psActive.elementAt(i).isPhone()) return true;
        }
        return false;
    }
    
    //************************************************************************
    //Call state machine actions.
    //************************************************************************

    /**
     * Place the call to the others.
     */
    public void place()
    {   log("place");
        report(pCaller, "Place," + pCaller.getSessionNo() + "," + esOthers.getReportNames()
                + "," + pCaller.getDeviceTypeString());  

        // If the others are reachable only at priority 1, the caller is asked whether the call is
        // important. Otherwise placement starts at the current priority.
        if (!esOthers.isAvailable(pCaller, iPriority, false, true) &&
	     esOthers.isAvailable(pCaller, 1, false, false))
	 signalEvent(new CheckImportant(pCaller));
	else placeNext();
    }

    /**
     * Beginning a call was interrupted, try again.
     */
    public void important(boolean bImportant)
    {   log("important() important=", "" + bImportant);

	// Either way placement goes ahead; a call that is not important keeps its original priority.
	if (bImportant) setPriority(1);

	placeNext();
    }

    /**
     * Transfer this call to another party.  The transferring party p has
     * hung up.
     *
     * @param p Transferring party
     * @param eTransfer Transferred to
     */
    public void transfer(Party p, Entity eTransfer)
    {log("transfer. eTransfer=", eTransfer);
        report(p, "Transfer," + eTransfer.getReportName());
        // A target who left this call earlier is taken out of the inactive set so it can be placed
        // again.
        if (eTransfer.isUser() && isInactive((User)eTransfer)) {
            psInactive.remove((User)eTransfer);
        }
	//Remove transferring party
	psActive.remove(p);
	psInactive.add(p);
        psHolders.remove(p);
	
	//If transferring with no others active, we are done
	if (psActive.size() == 1)
	 signalEvent(new Transfer(psActive.elementAt(0), eTransfer));
	else {
        //Make the first remaining active party the caller
	  if (p == pCaller) pCaller = psActive.elementAt(0);
	  esOthers.add(eTransfer);
	  cs.add(eTransfer);
	  placeNext();
	}
    }

    /**
     * Conference some other parties into the call.
     *
     * @param p Party adding the others.
     * @param esConference Parties to add
     * @param iPriority Priority for addition
     */
    public int conference(Party p, EntitySet esConference,
	 int iPriority)
    {   log("conference. p=", p, " esConference=",
		    esConference.toString() + " iPriority= " + iPriority);
        // The priority is set before the checks, so it stays changed even when the request is
        // refused.
        setPriority(iPriority);
        // The caller counts toward the limit. Two active plus two requested makes 4, which is more
        // than 3 and is refused with no state change.
        if ((getCountActive() + esConference.size()) > cMaxConference) return 9;
	if (!esConference.isAvailable(p, iPriority, false, true)) return 10;
	report(p, "Invite," + esConference.getReportNames());
	
        //Make new conferencer the caller of the next legs
	UserSet usConference = esConference.expand();
	pCaller = p;
	// Previously departed members of the expanded set become placeable again.
	psInactive.remove(new PartySet(usConference));
	esOthers.add(esConference);
	cs.add(esConference);
	// Clearing the reason stops a failure from an earlier round being reported for this one.
	iReason = 0;

	placeNext();
	
	return 0;
    }

    /**
     * Place the next other party.
     */
    private void placeNext()
    {   PartySet psNext = cs.getNext(psInactive).difference(psActive.union(psPending));
        log("placeNext. psNext=", psNext);
        // The call is given up only when nothing is left to try and no answer is outstanding.
        if (psNext.size() == 0 && psPending.size() == 0) checkAllOthersUnavailable();
	else {
            psPending.add(psNext);
            for (int i = 0; i < psNext.size(); i++) {
                place(psNext.elementAt(i));
            }
        }
    }
    
    /**
     * Check if some parties are available.
     */
    private void checkAllOthersUnavailable()
    {	if (psActive.size() == 1) {
            log("checkAllOthersUnavailable.  All unavailable");
            report(pCaller, "AllOthersUnavailable");
            report(pCaller, "End");
            if (esOthers.size() > 1)
		 signalEvent(new AllOthersUnavailable(pCaller));
		else signalEvent(new OtherUnavailable(pCaller,
		     esOthers.elementAt(0), (iReason == 0 ? 10
		     : iReason)));
	}
    }

    /**
     * Place one party.
     *
     * @param pOther Other party to place
     */
    private void place(Party pOther)
    {   log("place. pOther=", pOther);
        // An availability of 0 places the party. Any other value is passed on as the
        // unavailability reason.
        int iAvailability = pOther.getAvailability(pCaller, iPriority,
						    false, false);
        log("place availability=" + iAvailability);
	if (iAvailability == 0) {
            // The forwarding target is looked up for the most recent party that did not answer,
            // not for pOther.
            Entity eForward = cs.getForwardingTarget(pLastUnavailable);
	    if (eForward != null)
		 signalEvent(new Forwarding(pCaller, eForward, pOther));
		else sendInvitation(pOther);
	} else unavailable(pOther, iAvailability);
    }

    /**
     * Forward the call to an unavailable user as a voice message
     */
    public void forward(Party pOther) {
        sendInvitation(pOther);
    }
    
    /**
     * Send an invitation to a party.
     * 
     * @param pOther Party to which to send the inviation
     */
    private void sendInvitation(Party pOther) {   
        log("sendInvitation. pOther=", pOther);
        // An invitation is sent only if the party is still pending. The call may have been
        // cancelled or filled between the Forwarding event and forward().
        if (isPending(pOther)) {
            psInvited.add(pOther);
            signalEvent(new Invitation(pOther, this));
        }
    }
    
    /**
     * Another party accepted the call.
     */
    public void accept(Party pOther)
    {   log("accept. pOther=", pOther);
        report(pOther, "Accept");
	psActive.add(pOther);
	psPending.remove(pOther);
	psInvited.remove(pOther);
	
	//Tell all other parties about the joining
	for (int i = 0; i < (psActive.size() - 1); i++) {
            Party pActive = psActive.elementAt(i);
            if (!isHolder(pActive))
		signalEvent(new OtherJoined(pActive, pOther));
        }

	cs.setTimeStamp(pOther);
	
	//If the conference is full, cancel all other pending invitations
	if (getCountActive() >= cMaxConference) {
            Debug.assertx(getCountActive() == cMaxConference);
            cancelPendingInvites();
        }
	// This runs on every accept while more than one party is active, so in a conference the hook
	// can fire more than once.
	if (getCountActive() > 1) callStarted();
    }

    /**
     * Another party is unavailable to take the call.
     */
    public void unavailable(Party pOther, int iReason)
    {   log("unavailable. pOther=", pOther, " reason=" + iReason);
        report(pOther, "Unavailable," + iReason);
	psInactive.add(pOther);
	psPending.remove(pOther);
	psInvited.remove(pOther);
	pLastUnavailable = pOther;

        //If this call was an ordinary other, post a message in the user's
	//voice mailbox (if there is such a mailbox)
	if (esOthers.contains(pOther) && pOther.isUser() &&
	     ((User)pOther).isOrdinary()) {
            if (iReason != 5 &&
		 iReason != 6) {
                User u = pCaller.getUser();
		Party pFrom = (u == null ? pCaller : u);
		((User)pOther).getVMessageMan().post(new VMessage(MessageMan.getUniqueTimeStamp(),
		     2, pFrom.getName(),
		     pOther.getName(), false));
            }
        }

	//Tell the caller that this party is not available
        if (psActive.size() > 1 && !isHolder(pCaller))
	 signalEvent(new OtherUnavailable(pCaller, pOther, iReason));

        // The first nonzero reason is kept, so a later failure does not overwrite it.
        if (this.iReason == 0) this.iReason = iReason;
        placeNext();
    }
    
    /**
     * One party has disconnected.
     */
    public void urgentDisconnect(Party p)
    {   disconnect(p, true, false);
    }

    /**
     * One party has disconnected.
     */
    public void disconnect(Party p)
    {   disconnect(p, false, false);
    }

    /**
     * Tell core that the call is busy.
     */
    public void busy(Party p)
    {   disconnect(p, false, true);
    }

    /**
     * One party has disconnected.
     */
    private void disconnect(Party p, boolean bUrgent, boolean pBusy)
    {   log("disconnect. p=", p);
        report(p, "Disconnect");
	psActive.remove(p);
	psInactive.add(p);
        psHolders.remove(p);

	//If caller disconnected, then remove all pending invitations
	if (p == pCaller) cancelPendingInvites();

	//If this is the last active party, then the call has been
	//transferred, and we report this event
	if (isFinished() && !isHolder(psActive.elementAt(0))) {
	    if (pBusy) signalEvent(new OtherBusy(psActive.elementAt(0), p));
	    else signalEvent(new AllOthersDisconnected(psActive.elementAt(0), bUrgent));
	} else {
	    //Tell everyone still in call that there was a disconnection
            for (int i = 0; i < psActive.size(); i++) {
		if (!isHolder(psActive.elementAt(i)))
		 signalEvent(new OtherDisconnected(psActive.elementAt(i), p));
            }
        }

	//End the call if the caller left or nobody else remains
	if (p == pCaller || isFinished()) {
            report(p, "End");
	    callEnded();
        }
    }

    /**
     * These are empty hooks that subclasses can override. callStarted can run more than once per
     * call.
     */
    protected void callStarted() {}
    protected void callEnded() {}

    /**
     * Is call finished?
     */
    public boolean isFinished()
    {   return psActive.size() == 1 && psPending.size() == 0;
    }

    /**
     * Only active parties that are not holding are told, including uOther itself if it is one of
     * them.
     */
    public void changedIPAddr(User uOther, int ipAddrOld) {
        log("changedIPAddr. uOther=", uOther, " ipAddrOld=" + ipAddrOld);
        PartySet ps = getAudioSources();
        for (int i = 0; i < ps.size(); i++) {
            Party p = ps.elementAt(i);
            signalEvent(new OtherChangedIPAddr(p, uOther, ipAddrOld));
        }        
    }

    //************************************************************************
    //Hold and unhold.
    //************************************************************************
    
    /**
     * Is everyone currently holding?
     */
    public boolean isEveryoneHolding()
    {   return psActive.size() == psHolders.size();
    }

    /**
     * Put another party on hold.
     *
     * @param p Party to hold
     */
    public void hold(Party p)
    {   log("hold. p=", p);
        report(p, "Hold");
        // p is added to the holders first, so the loop does not notify p of its own hold.
        psHolders.add(p);
        for (int i = 0; i < psActive.size(); i++) {
            if (!isHolder(psActive.elementAt(i))) {
                signalEvent(new OtherHolds(psActive.elementAt(i), p));
            }
        }        
    }

    /**
     * Put another party on hold.
     *
     * @param p Party to hold
     */
    public void holdSilent(Party p)
    {   log("holdSilent. p=", p);
        report(p, "Hold");
        psHolders.add(p);
    }

    /**
     * Take another party off hold.
     *
     * @param p Party to unhold
     */
    public void unhold(Party p)
    {   log("unhold. p=", p);
        report(p, "Unhold");
        // p is no longer a holder at this point, so it must be excluded explicitly.
        psHolders.remove(p);
        for (int i = 0; i < psActive.size(); i++) {
            if (p != psActive.elementAt(i) &&
		 !isHolder(psActive.elementAt(i))) {
                signalEvent(new OtherUnholds(psActive.elementAt(i), p));
            }
        }        
    }

    /**
     * Take another party off hold.
     *
     * @param p Party to unhold
     */
    public void unholdSilent(Party p)
    {	log("unholdSilent. p=", p);
        report(p, "Unhold");
        psHolders.remove(p);
    }

    /**
     * Reconnect another party to the call after an urgent disconnect.
     */
    public void reconnect(Party p)
    {	log("reconnect. p=", p);
        report(p, "Reconnect");
        
	//Tell all other parties about the joining
	for (int i = 0; i < psActive.size(); i++) {
            Party pActive = psActive.elementAt(i);
            if (p != pActive && !isHolder(pActive))
		signalEvent(new OtherJoined(pActive, p));
        }
    }

    /**
     * Is everyone except me on hold?
     */
    public boolean isEveryoneElseHolding()
    {	return (psActive.size() - psHolders.size()) == 1;
    }
    
    //************************************************************************
    //Merging calls.
    //************************************************************************

    /**
     * Merge the other call into this one.
     *
     * @param p Party for which the merge has been requested
     * @param c Other call
     * @return True if the merge was successful
     */
    public boolean merge(Party p, UnicastCall c)
    {	log("merge. c=", c);
	// The limit counts distinct active parties across both calls, callers included. A,B merged
	// with A,C gives {A,B,C}, which is 3 and allowed. A,B merged with C,D gives 4 and is refused
	// before any state changes.
	if (!checkMerge(c)) return false;
        report(p, "Conference," + c.getSessionNo());
        esOthers.add(c.esOthers);
	// The holder set is built before psActive is merged, because getActiveNonHolders must still
	// see only this call's parties. Anyone talking in either call stops being a holder, and p
	// never holds. For example, if A holds in this call while talking in c, A is no longer a
	// holder after the merge.
	psHolders = getMergedHolders(p, c);
        psActive.add(c.psActive);
        psInactive.add(c.psInactive);
        // Parties now active in the merged call are removed from the inactive set so that no party
        // is in both.
        psInactive.remove(psActive);
        psPending.add(c.psPending);
        psInvited.add(c.psInvited);
	// The scheduler is rebuilt from the merged others, so any progress held by the old scheduler
	// is dropped.
	cs = new CallScheduler(pCaller, esOthers);

/* Send a message to each party currently active that it joined the conference.
   Extend this message to the parties just invited if the merge has not made the
    conference full.
*/
        notifyMerge(psActive.difference(new PartySet(p)), c);
        // The literal 3 matches cMaxConference. A full conference cancels the pending invitations
        // instead of telling those parties about the merge.
        if (getCountActive() == 3) cancelPendingInvites();
	else notifyMerge(psPending, c);

	return true;
    }
    
    private PartySet getMergedHolders(Party p, UnicastCall c)
    {
        PartySet psM = new PartySet();
        psM.add(psHolders);
        psM.remove(c.getActiveNonHolders());
        psM.add(c.psHolders);
        psM.remove(getActiveNonHolders());
        psM.remove(p);
        
        return psM;
    }

    private PartySet getActiveNonHolders()
    {   return psActive.difference(psHolders);
    }

    /**
     * Will this call be ok to merge with c?
     *
     * @param c Other call
     */
    public boolean checkMerge(UnicastCall c)
    {	PartySet psMerge = new PartySet();
	psMerge.add(getActive());
	psMerge.add(c.getActive());
	return psMerge.size() <= 3;
    }

    /**
     * Notify parties about a merge.
     *
     * @param ps Parties to notify
     * @param c Call that is merged
     */
    private void notifyMerge(PartySet ps, UnicastCall c)
    {   log("notifyMerge. ps=", ps, " c=", c);
        for (int i = 0; i < ps.size(); i++) {
            signalEvent(new Merge(ps.elementAt(i), c, this));
        }
    }

    /**
     * Cancel all pending invitations.
     */
    private void cancelPendingInvites()
    {   log("CancelPendingInvites. psPending=", psPending);
        // The loop always takes the first pending party and removes it, so it ends once the set is
        // empty. Every pending party becomes inactive, but only invited ones get a CancelInvite.
        while (psPending.size() > 0) {
            Party pOther = psPending.elementAt(0);
	    if(isInvited(pOther)) {
                psInvited.remove(pOther);
                signalEvent(new CancelInvite(pOther));
            }
            psInactive.add(pOther);
	    psPending.remove(pOther);
        }      
    }

    //************************************************************************
    //Parties may refuse their call based upon the content of the announcement
    //
    //************************************************************************

    public boolean isAutoAnswer(User uOther)
    {	//Check the default property of the user
        // Priority 0 never auto-answers, 1 answers for VIP buddies or VIP callers, and 2 always
        // answers. Any other value fails the assertion.
        if (uOther.isAutoAnswer()) return true;
	
	//If the user isn't set to auto-answer, we check based on the
	//priority of the call.
	switch(iPriority)
	 {case 0: return false;
	  case 1:
	    return uOther.isVIPBuddy(pCaller) || pCaller.isVIP();
	  case 2: return true;
	 default: Debug.fail(); return false;
	 }
    }

    /**
     * What should the user hear when we call them?
     * @param uOther User being called
     * @return Announcement prompt
     */
    public Prompt getAutoAnswerPrompt(User uOther)
    {   log("getAutoAnswerPrompt. uOther=", uOther);
        CatPrompt p = new CatPrompt();
	// An urgent call replaces both the ring tone and the announcement.
	if (isUrgent()) p.add("P.urgent");
	else {
	    p.add(uOther.getRingTone(getCallingParty()));
	    if (uOther.isVerbalCallAnnouncement())
	     {if (isGroupCall() && uOther.isAnnounceGroupCalls())
		{if (getCallingParty().isUser())
		  p.add(new FatPrompt("P.here_is_a_call_to,1,P.from,2",
		         getCalledGroup().getNamePrompt(uOther),
			 getCallingParty().getNamePrompt(uOther)));
		 else if (getCallingParty().getUser() != null)
		  p.add(new FatPrompt("P.here_is_a_telephone_call_to,1,P.from,2",
		         getCalledGroup().getNamePrompt(uOther),
			 getCallingParty().getNamePrompt(uOther)));
		 else p.add(new FatPrompt("P.here_is_a_telephone_call_to,1",
		         getCalledGroup().getNamePrompt(uOther)));
		}
	       else if (getCallingParty().isUser())
		{if (isConferenceCall())
		  p.add(new FatPrompt("P.here_is,1,P.in_a_conference_call",
		          getCallingParty().getNamePrompt(uOther)));
		 else p.add(new FatPrompt("P.here_is,1",
		         getCallingParty().getNamePrompt(uOther)));
		}
	       else if (getCallingParty().getUser() != null)
		p.add(new FatPrompt("P.here_is_a_telephone_call_from,1",
		        getCallingParty().getNamePrompt(uOther)));
	       else p.add("P.here_is_a_telephone_call");
	     }
        }
        return p;
    }
    
    /**
     * Get the ask-to-accept message, which can be played before the call has
     * been barged in.
     *
     * @param uOther User being called
     */
    public Prompt getPreBargeInAskToAcceptPrompt(User uOther)
    {	log("getPreBargeInAskToAcceptPrompt. uOther=", uOther);
	CatPrompt p = new CatPrompt();
	p.add(uOther.getRingTone(getCallingParty()));
	if (uOther.isVerbalCallAnnouncement())
	 {if (isGroupCall() && uOther.isAnnounceGroupCalls())
	    {if (getCallingParty().isUser())
	      p.add(new FatPrompt("P.can_you_take_a_call_to,1,P.from",
		     getCalledGroup().getNamePrompt(uOther)));
	     else if (getCallingParty().getUser() != null)
	      p.add(new FatPrompt("P.can_you_take_a_telephone_call_to,1,P.from",
		     getCalledGroup().getNamePrompt(uOther)));
	     else p.add(new FatPrompt("P.can_you_take_a_telephone_call_to,1",
		     getCalledGroup().getNamePrompt(uOther)));
	    }
	   else if (getCallingParty().isUser())
	    p.add("P.can_you_talk_to");
	   else if (getCallingParty().getUser() != null)
	    p.add("P.can_you_take_a_telephone_call_from");
	   else p.add("P.can_you_take_a_telephone_call");
	 }
	return p;
    }

    /**
     * Get the ask-to-accept message, which can be played after the call has
     * been barged in.
     *
     * @param uOther User being called
     */
    public Prompt getPostBargeInAskToAcceptPrompt(User uOther)
    {	log("getPostBargeInAskToAcceptPrompt. uOther=", uOther);
	CatPrompt p = new CatPrompt();
	if (uOther.isVerbalCallAnnouncement())
	 {if (!getCallingParty().isUser() && getCallingParty().getUser() == null)
	   p.add(new SilencePrompt(0.05));
	  else if (isConferenceCall())
	   p.add(new FatPrompt("1,P.in_a_conference_call",
		  getCallingParty().getNamePrompt(uOther)));
	  else {
	    p.add(getCallingParty().getNamePrompt());
          }
	 }
	else p.add(new SilencePrompt(0.05));
	return p;
    }

    /**
     * Return the message for the case where the user has to push a button to
     * take the call.
     */
    public Prompt getPressButtonToAcceptPrompt(User uOther)
     {log("getPressButtonToAcceptPrompt. uOther=", uOther);
	CatPrompt p = new CatPrompt();
	p.add(uOther.getRingTone(getCallingParty()));
	if (uOther.isVerbalCallAnnouncement())
	 {if (isGroupCall() && uOther.isAnnounceGroupCalls())
	   {if (!getCallingParty().isUser() && getCallingParty().getUser() == null)
	     p.add(new FatPrompt("P.press_call_to_take_a_telephone_call_to,1",
		    getCalledGroup().getNamePrompt(uOther)));
	    else p.add(new FatPrompt("P.press_call_to_take_a_call_to,1,P.from,2",
		    getCalledGroup().getNamePrompt(uOther),
		    getCallingParty().getNamePrompt(uOther)));
	   }
	  else if (!getCallingParty().isUser() && getCallingParty().getUser() == null)
	   p.add("P.press_call_to_take_a_telephone_call");
	  else if (isConferenceCall())
	   p.add(new FatPrompt("P.press_call_to_speak_to,1,P.in_a_conference_call",
	          getCallingParty().getNamePrompt(uOther)));
	  else p.add(new FatPrompt("P.press_call_to_speak_to,1",
	          getCallingParty().getNamePrompt(uOther)));
	 }
	return p;
     }

    /**
     * Is this a group call to a single party?
     */
    private boolean isGroupCall()
    {   return esOthers.size() == 1 && esOthers.elementAt(0).isGroup();
    }
    
    /**
     * Get the group being called.  This returns null if this is not a group
     * call.
     */
    public Group getCalledGroup()
    {   return (isGroupCall() ? (Group)esOthers.elementAt(0) : null);
    }
    
    /**
     * Get the party who made the call.
     *
     * @return The caller if still active, otherwise the first active party
     */
    private Party getCallingParty() {
        // Once the caller has left, the first active party is announced as the caller.
        return isActive(pCaller) ? pCaller : psActive.elementAt(0);
    }

    /**
     * Send DTMF tones to every active phone party that is not holding.
     */
    public void sendDTMF(String sDTMF, long iSpacing)
    {   for (int i = 0; i < psActive.size(); i++) {
            Party p = psActive.elementAt(i);
            // Only phone parties that are not holding receive the tones.
            if (p.isPhone() && !isHolder(p)) {
                ((Phone)p).sendDTMF(sDTMF, iSpacing);
            }
        }
    }
    
    /**
     * Get the call manager state for a unicast call in progress.
     */
    public CMState getInProgressState(CallMan cm)
    {	return new UnicastInProgressCMState(cm, this);
    }

    //************************************************************************
    //Stuff we throw in to make unicast and multicast work.
    //************************************************************************

    public boolean isMultiParty()
    {   return (esOthers.size() > 1) || (esOthers.elementAt(0).isGroup());
    }
    
    /**
     * A single group entry is multi-party but not a conference.
     */
    public boolean isConferenceCall()
    {   return esOthers.size() > 1;
    }
    
    //************************************************************************
    //Reporting.
    //************************************************************************

    private void report(Party p, String sAction)
    {   ReportLog.log("Call", getSessionNo(), p, sAction);
    }

    //************************************************************************
    //Debugging.
    //************************************************************************

    /**
     * Write as string.
     *
     * @return String rendition
     */
    public String toString()
    {   return "UnicastCall: Priority: " + iPriority + " Caller: " + pCaller + " Others: " + esOthers;
    }

    /**
     * Log data.
     *
     * @param o Object to log
     */
    private void log(Object o)
    {   Log.log(29, pCaller, "Unicast call. ", o);
    }

    /**
     * Log data.
     *
     * @param o1 Object to log
     * @param o2 Object to log
     */
    private void log(Object o1, Object o2)
    {   Log.log(29, pCaller, "Unicast call. ", o1, o2);
    }

    /**
     * Log data.
     *
     * @param o1 Object to log
     * @param o2 Object to log
     * @param o3 Object to log
     */
    private void log(Object o1, Object o2, Object o3)
    {   Log.log(29, pCaller, "Unicast call. ", o1, o2, o3);
    }

    /**
     * Log data.
     *
     * @param o1 Object to log
     * @param o2 Object to log
     * @param o3 Object to log
     * @param o4 Object to log
     */
    private void log(Object o1, Object o2, Object o3, Object o4)
    {   Log.log(29, pCaller, "Unicast call. ", o1, o2, o3, o4);
    }

}
