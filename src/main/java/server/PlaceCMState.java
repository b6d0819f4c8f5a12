/*
 * Places an outgoing call to one or more entities by running a chain of nested call-manager states
 * that all share this outer object's callee set, urgency flag and call. start checks the targets,
 * then either announces the call or, for fast calling, goes straight to WaitForAnswer.
 * WaitForAnswer creates and places the UnicastCall once and reacts to answer, unavailability and
 * forwarding events. CheckImportant, AnnounceForwarding and ForwardCall all lead back into
 * WaitForAnswer, which reuses the existing call. Cancel and urgent events from any nested state
 * are passed to the outer state, which disconnects the call if one exists.
 */
package server;

/**
 * PlaceCMState is responsible for initiating outgoing calls.  It holds
 * a Call reference for the lifetime of its state so that it can be notified
 * on call completion.  The appropriate states are entered
 * depending on end of call conditions.
 */
public class PlaceCMState extends CMState
{
  /**
   * WaitForAnswer plays cMaxBeeps rounds of this silence, each followed by the still-trying
   * prompt, so with 5 rounds of 10 seconds the caller waits at least 50 seconds before the wait
   * ends.
   */
  private final static double dWaitBeepIntervalSecs = 10.0;
  private final static int cMaxBeeps = 5;
  
  /**
   * The callees, read by every nested state for prompts, availability checks and the call itself.
   */
  private EntitySet esOthers;
  private boolean bUrgent;
  /**
   * Stays null until WaitForAnswer.start places the call, so a cancel during the announcement has
   * nothing to disconnect.
   */
  private UnicastCall c;
  /**
   * Set once the caller has been asked the important question, and passed on to
   * OtherUnavailableCMState.
   */
  private boolean bCheckedImportant;
  
  public PlaceCMState(CallMan cm, StringSet ssOthers, boolean bUrgent)
  {
    this(cm, Entity.getEntities(cm.getServer(), ssOthers), bUrgent);
  }
  
  public PlaceCMState(CallMan cm, Entity eOther, boolean bUrgent)
  {
    this(cm, new EntitySet(eOther), bUrgent);
  }
  
  public PlaceCMState(CallMan cm, EntitySet esOthers, boolean bUrgent) 
  {
    super("PlaceCall", cm);
    this.esOthers = esOthers;
    this.bUrgent = bUrgent;
  }
  
  public void start() 
  {
    if (u != null && isDeptCallAdaptation())
      addDeptCallInfo();
    // A false result means the check has already switched to another state or a goodbye prompt, so
    // start must stop here and not announce the call.
    if (u != null && !checkEmptyGroupsAndBuddyPermissions())
      return;


    // - For fast calling, go directly to waiting for answer
    // without an announcement.
    if (u != null && u.isFastCall())
      setState(new WaitForAnswer(this, cm));
    else
      setState(new AnnouncePlace(this, cm));
  }
  
  private boolean isDeptCallAdaptation()
  {
    return u != null && getSystemInfo().fdi.bAdaptation;
  }
  
  private void addDeptCallInfo()
  {
    if (getUser() != null)
      getUser().addDeptCallInfo(esOthers.getNames());
  }
  
  /**
   * Stops at the first callee that cannot be reached, returning false after choosing the exit.
   * Groups are rejected only when they are empty, not forwarding and not pageable. Non-personal
   * users pass unchecked.
   */
  private boolean checkEmptyGroupsAndBuddyPermissions()
  {
    for (int i = 0; i < esOthers.size(); i++)
    {
      Entity e = esOthers.elementAt(i);
      if (e.isGroup() && ((Group)e).isEmpty() && 
          !((Group)e).isForwarding() && !e.isPageable())
      {
        promptBye(new FatPrompt("P.no_members_in_group,1", 
            e.getNamePrompt(getParty())));
        return false;
      }
      if (e.isUser())
      {
        User uOther = (User)e;
        if (uOther.isPersonal())
        {
          // A personal user with an empty desk phone can still be paged, so a pageable one goes to
          // OtherUnavailableCMState with reason 10 instead of a goodbye.
          if (uOther.getDeskPhone().equals(""))
          {
            if (uOther.isPageable())
              setState(new OtherUnavailableCMState(cm, esOthers, uOther, 
                10, false, null));
            else
              promptBye(new FatPrompt("P.no_phone_for_user,1", 
                e.getNamePrompt(getParty())));
            return false;
          }
          if (!uOther.hasForwardingPermissions())
          {
            promptBye(new FatPrompt("P.no_permission_call_number_for,1", 
              e.getNamePrompt(getParty())));
            return false;
          }
        }
      }
    }
      
    return true;
  }
  
  /**
   * c is null when the caller cancels during AnnouncePlace, before WaitForAnswer has placed the
   * call.
   */
  public void handleCancel() 
  {
    if (c != null)
      c.disconnect(p);
    promptBye("P.cancelled_call");
  }

  /**
   * Drops the outgoing call before the urgent incoming call takes over.
   */
  public void handleUrgent(Call cUrgent)
  {
    if (c != null)
      c.disconnect(p);
    setState(new IncomingCMState(cm, cUrgent));
  }
  
  // AnnouncePlace
  //
  private static class AnnouncePlace extends PromptCMState
  {
    private final PlaceCMState placeState;
  
    public AnnouncePlace(PlaceCMState state, CallMan cm)
    {
      super("AnnouncePlace", cm);
      placeState = state;
    }

    public Prompt getPrompt() 
    {
      if (placeState.bUrgent)
        return new FatPrompt("P.urgent_call_to,1", 
          new NamesPrompt(placeState.esOthers, 1, getParty()));
      else // Call
        return new FatPrompt("P.calling,1", 
          new NamesPrompt(placeState.esOthers, 1, getParty()));
    }

    public CMState getNextState() 
    {
      // Reached only after the announcement has finished playing, so the call is placed once the
      // caller has heard who is being called.
      return new WaitForAnswer(placeState, cm);
    }

    public void handleCancel()
    {
      placeState.handleCancel();
    }
  }
  
  // WaitForAnswer
  // 
  // Handles communication with a Call instance which is attempting
  // to connect to one or more Entities.
  // 
  private static class WaitForAnswer extends PromptCMState
  {
    private final PlaceCMState placeState;
    /**
     * True when entered from ForwardCall, which suppresses the fast-call name announcement on
     * re-entry.
     */
    private boolean bForwarding;
    
    public WaitForAnswer(PlaceCMState state, CallMan cm)
    {
      this(state, cm, false);
    }
    public WaitForAnswer(PlaceCMState state, CallMan cm, boolean bForwarding)
    {
      super("WaitForAnswer", cm);
      placeState = state;
      this.bForwarding = bForwarding;
    }
    
    public void start()
    {
      Log.log(29, p, "Starting wait for answer");
      super.start();
      
      // WaitForAnswer is re-entered after CheckImportant and ForwardCall. This guard keeps the
      // existing call instead of placing a second one.
      if (placeState.c == null)
      {
        // The third argument is 2 for an urgent call and 0 otherwise.
        placeState.c = new UnicastCall(p, placeState.esOthers, 
          placeState.bUrgent ? 2 : 0);
        placeState.c.place();
      }
    }
    
    public Prompt getPrompt() 
    {
      CatPrompt p = new CatPrompt();
        
      // Fast calling skipped the announcement, so say who we call
      if (u != null && u.isFastCall() && !bForwarding)
        p.add(new NamesPrompt(placeState.esOthers, 1, getParty()));
      
      // Builds the whole waiting prompt at once. getNextState runs only if all of it plays without
      // the call being answered or failing.
      for (int i = 0; i < cMaxBeeps; i++)
      {
        p.add(new SilencePrompt(dWaitBeepIntervalSecs));
        p.add("P.still_trying");
      }

      // The goodbye path in getNextState does not say anything itself, so the no-answer message is
      // added here for personal or address callees.
      if (areAllOthersPersonalOrAddresses())
        p.add("P.no_answer");
      
      return p;
    }
    
    /**
     * The wait timed out, so the call is dropped first. Personal or address callees have already
     * heard no-answer; others go to OtherUnavailableCMState with reason 3 and still receive the
     * call object.
     */
    public CMState getNextState() 
    {
      placeState.c.disconnect(p);
      if (areAllOthersPersonalOrAddresses())
        return new GoodbyeCMState(cm);
      else
      {
        return new OtherUnavailableCMState(cm, placeState.esOthers, 
          null, 3, placeState.bCheckedImportant,
          placeState.c);
      }
    }
    
    /**
     * Records the question so that a later OtherUnavailableCMState knows it was already asked.
     */
    public void handleCheckImportant()
    {
      placeState.bCheckedImportant = true;
      setState(new CheckImportant(placeState, cm));
    }

    public void handleLinkFailed()
    {
      placeState.c.disconnect(p);
      super.handleLinkFailed();
    }
    
    public void handleCancel() 
    {
      placeState.handleCancel();
    }

    public void handleUrgent(Call c)
    {
      placeState.handleUrgent(c);
    }
    
    public void handleOtherUnavailable(Entity eOther, int iReason)
    {
      if (areAllOthersPersonalOrAddresses())
        handleUnavailablePersonalOrAddresses(iReason);
      else
      {
        setState(new OtherUnavailableCMState(cm, placeState.esOthers, eOther, 
          iReason, placeState.bCheckedImportant, placeState.c));
      }
      // The recent-call entry is posted after the state change and records the callee that
      // reported the reason.
      getUserMan().postRecentCall(getParty(), eOther, 
        placeState.c.getCalledGroup(), 1, iReason);
    }
    
    /**
     * Personal or address callees are handled with reason 10 and others with reason 3. In both
     * cases the recent-call entry names only the first callee.
     */
    public void handleAllOthersUnavailable()
    {
      if (areAllOthersPersonalOrAddresses())
      {
        handleUnavailablePersonalOrAddresses(10);
        getUserMan().postRecentCall(getParty(), 
          placeState.esOthers.elementAt(0), 
          placeState.c.getCalledGroup(),
          1, 
          10);
      }
      else
      {
        setState(new OtherUnavailableCMState(cm, placeState.esOthers, 
          null, 3, placeState.bCheckedImportant, 
          placeState.c));
        getUserMan().postRecentCall(getParty(), 
          placeState.esOthers.elementAt(0), 
          placeState.c.getCalledGroup(),
          1, 
          3);
      }
    }
    
    /**
     * Returns false at the first callee that is not a user or whose name UserMan.isOrdinaryName
     * accepts. True therefore means every callee is a user with a non-ordinary name.
     */
    private boolean areAllOthersPersonalOrAddresses()
    {
      for (int i = 0; i < placeState.esOthers.size(); i++)
      {
        Entity eOther = placeState.esOthers.elementAt(i);
        if (!eOther.isUser() ||
            UserMan.isOrdinaryName(eOther.getName()))
        { 
          return false;
        }
      }
      return true;
    }

    /**
     * Called only after areAllOthersPersonalOrAddresses returned true, so every callee is a user
     * and the cast below holds.
     */
    private void handleUnavailablePersonalOrAddresses(int iReason)
    {
      if (getOtherWithDeskPhone() != null)
      {
        // Reason 7 plays the no-lines prompt for the site of the first callee that has a desk
        // phone.
        if (iReason == 7)
          promptBye(getNoLinesAvailablePrompt(
            getOtherWithDeskPhone().getSite()));
        else
          promptBye("P.no_answer");
      }
      else
      {
        if (placeState.esOthers.size() > 1)
          promptBye("P.all_others_unavailable");
        else
        {
          // With exactly one callee and no desk phone, a pageable user is offered paging through
          // OtherUnavailableCMState with reason 10, but only when the caller is a user.
          User uOther = (User)placeState.esOthers.elementAt(0);
          if (uOther.isPageable() && u != null)
            setState(new OtherUnavailableCMState(cm, placeState.esOthers, 
              uOther, 10, false, placeState.c));
          else
            promptBye(new FatPrompt("P.no_phone_for_user,1",
              uOther.getNamePrompt(getParty())));
        }
      }
    }
    
    /**
     * Returns the first user callee with a non-empty desk phone, or null when there is none.
     */
    private Entity getOtherWithDeskPhone()
    {
      for (int i = 0; i < placeState.esOthers.size(); i++)
      {
        Entity eOther = placeState.esOthers.elementAt(i);
        if (eOther.isUser() &&
            !((User)eOther).getDeskPhone().equals(""))
        { 
          return eOther;
        }
      }
      return null;
    }
        
    public void handleOtherJoined(Party pOther)
    {
      if (pOther.isUser())
      {
        // A phone client on a non-urgent call goes straight to the in-progress state. Otherwise
        // the caller first hears the new-party prompt.
        if (getParty().isPhoneClient() && !placeState.c.isUrgent())
          setState(new UnicastInProgressCMState(cm, placeState.c));
        else
          prompt("P.new_party", 
            new UnicastInProgressCMState(cm, placeState.c));
      }
      else
        setState(new UnicastInProgressCMState(cm, placeState.c));
      // Posted for every join with reason 0, whether or not the joining party is a user.
      getUserMan().postRecentCall(getParty(),
        pOther, placeState.c.getCalledGroup(), 1, 
        0);
    }
    
    /**
     * Forwarding to a phone skips the announcement and forwards at once.
     */
    public void handleForwarding(Entity eForwarding, Party pOther)
    {
      // Don't say Forwarding to if this is just another phone
      if (eForwarding.isPhone())
        setState(new ForwardCall(placeState, cm, pOther));
      else
        setState(new AnnounceForwarding(placeState, cm, eForwarding, pOther));
    }
  }

  // CheckImportant
  // 
  private static class CheckImportant extends YesOrNoCMState
  {
    private final PlaceCMState placeState;
    
    public CheckImportant(PlaceCMState state, CallMan cm) 
    {
      super("CheckImportant", cm);
      placeState = state;
    }
    
    public Prompt getPrompt()
    {
      // With several parties no single name can be spoken, so a generic prompt is used instead.
      if (placeState.c.isMultiParty())
        return new AtomPrompt("P.no_one_is_accepting_calls");
      else
        return new FatPrompt("1,P.is_not_accepting_calls", 
          placeState.c.getOtherParty().getNamePrompt(getParty()));
    }
    
    public void handleYes()
    {
      handleImportant(true);
    }
    
    public void handleNo()
    {
      handleImportant(false);
    }
    
    private void handleImportant(boolean bIsImportant)
    {
      // WaitForAnswer is installed before the call is told the answer, so it receives the events
      // that follow. It keeps the existing call because c is already set.
      setState(new WaitForAnswer(placeState, cm, false));
      placeState.c.important(bIsImportant);
    }

    public void handleLinkFailed()
    {
      placeState.c.disconnect(u);
      super.handleLinkFailed();
    }

    public void handleCancel()
    {
      placeState.handleCancel();
    }
    
    public void handleUrgent(Call c)
    {
      placeState.handleUrgent(c);
    }
  }

  // AnnounceForwarding
  // 
  // Tell the caller where the call is being forwarded to
  // 
  private static class AnnounceForwarding extends PromptCMState
  {
    private Entity eForwarding;
    private Party pOther;
    private final PlaceCMState placeState;
    
    public AnnounceForwarding(PlaceCMState state, CallMan cm, Entity eForwarding, 
        Party pOther) 
    {
      // The forwarding prompt is built in the constructor from cm's party and handed to
      // PromptCMState.
      super("AnnounceForwarding", cm, 
        new FatPrompt("P.forwarding_to,1",
          eForwarding.getNamePrompt(cm.getParty())));
      placeState = state;
      this.eForwarding = eForwarding;
      this.pOther = pOther;
    }
    
    public CMState getNextState()
    {
      return new ForwardCall(placeState, cm, pOther);
    }

    public void handleCancel()
    {
      placeState.handleCancel();
    }
    
    public void handleUrgent(Call c)
    {
      placeState.handleUrgent(c);
    }
  }
  
  // ForwardCall
  // 
  // Entered after AnnounceForwarding, or directly when forwarding to a
  // phone.  Passes the message on to the Call instance.  Re-enters
  // WaitForAnswer to allow result of forwarding to percolate.
  // 
  private static class ForwardCall extends CMState
  {
    private Party pOther;
    private final PlaceCMState placeState;
    
    public ForwardCall(PlaceCMState state, CallMan cm, Party pOther)
    {
      super("Forwarding", cm);
      placeState = state;
      this.pOther = pOther;
    }

    /**
     * Like CheckImportant, the new state is set before the call is asked to forward, with
     * bForwarding true so no names are repeated.
     */
    public void start()
    {
      // Re-enter WaitForAnswer to get call back on call completion.
      setState(new WaitForAnswer(placeState, cm, true));
      placeState.c.forward(pOther);
    }
  }
}
