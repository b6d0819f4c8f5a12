/*
 * Dials a single phone through a UnicastCall while playing a dialing prompt followed by a 30
 * second silence. If the call joins, control moves to the in-progress state. If the prompt runs
 * out, promptPlayed disconnects the call and getNextState reports reason 8. Unavailability events
 * go to the nested OtherUnavailable state, which chooses a prompt from the reason code. Subclasses
 * can supply the phone and the call through the protected getPhoneToCall and getCall.
 */
package server;

/**
 * PlacePhoneCMState places an outgoing call to a phone number.
 */
public class PlacePhoneCMState extends PromptCMState
{
  protected UnicastCall c;
  protected Phone phPhone;
  public final static double dTimeoutSecs = 30.0;
    
  /**
   * Passes a null phone. start dereferences getPhoneToCall(), so the phone must then come from an
   * override.
   */
  public PlacePhoneCMState(CallMan cm)
  {
    this(cm, (Phone)null);
  }
    
  /**
   * The number string is resolved against the party's local site and PIN, then wrapped as a Phone.
   */
  public PlacePhoneCMState(CallMan cm, String sPhoneNo)
  {
    this(cm, PhoneNumber.create(cm.getParty().getLocalSite(), 
      cm.getParty(), sPhoneNo, cm.getParty().getPIN()));
  }
    
  public PlacePhoneCMState(CallMan cm, PhoneNumber pn)
  {
    this(cm, new Phone(cm.getServer(), pn));
  }

  public PlacePhoneCMState(CallMan cm, Phone phPhone)
  {
    super("PlacePhone", cm);
    this.phPhone = phPhone;
  }
  
  public void start()
  {
    super.start();

    // The last-dialed number is stored before the call is placed.
    cm.setLastNumberDialed(getPhoneToCall().getPhoneNumber());

    // Keeps a restart of this state from placing a second call.
    if (c == null)
    {
      c = getCall();
      c.place();
    }
  }
  
  protected Phone getPhoneToCall()
  {
    return phPhone;
  }
  
  protected UnicastCall getCall()
  {
    return new UnicastCall(p, new EntitySet(getPhoneToCall()), 0);    
  }
  
  public Prompt getPrompt() 
  {
    CatPrompt p = new CatPrompt();
    
    p.add("P.dialing");
    p.add(new SilencePrompt(dTimeoutSecs));
    
    return p;
  }
  
  /**
   * The full dialing prompt ran with no answer, so the call is dropped before getNextState moves
   * on with reason 8.
   */
  public void promptPlayed() 
  {
    c.disconnect(p);
  }
  
  public CMState getNextState() 
  {
    return new OtherUnavailable(this, cm, 8);
  }
  
  public void handleLinkFailed() 
  {
    c.disconnect(p);
    super.handleLinkFailed();
  }
  
  public void handleCancel() 
  {
    c.disconnect(p);
    promptBye(getCancelledPrompt());
  }
  
  public Prompt getCancelledPrompt()
  {
    return new AtomPrompt("P.cancelled_call");
  }
  
  public void handleUrgent(Call cUrgent)
  {
    c.disconnect(p);
    super.handleUrgent(cUrgent);
  }
  
  public void handleOtherUnavailable(Entity eOther, int iReason)
  {
    setState(new OtherUnavailable(this, cm, iReason));
    // Phone calls have no called group, so null is recorded for it.
    getUserMan().postRecentCall(getParty(), getPhoneToCall(), null,
      1, iReason);
  }

  public void handleOtherJoined(Party pOther)
  {
    setState(new UnicastInProgressCMState(cm, c));
    getUserMan().postRecentCall(getParty(), 
      getPhoneToCall(), 
      null,
      1, 
      0);
  }
  
  // OtherUnavailable
  // 
  // Handles End of call conditions, like line busy, etc
  // 
  private static class OtherUnavailable extends PromptCMState
  {
    private int iReason;
    private final PlacePhoneCMState placePhoneState;
    
    public OtherUnavailable(PlacePhoneCMState state, CallMan cm, int iReason)
    {
      super("OtherUnavailable", cm);
      placePhoneState = state;
      this.iReason = iReason;
    }
    
    public Prompt getPrompt() 
    {
      // Reasons 8, 7 and 3 get specific prompts. Any other reason, for example 5, falls through to
      // call did not go through.
      switch(iReason)
      {
        case 8:
          return new AtomPrompt("P.no_answer");
        case 7:
          return getNoLinesAvailablePrompt(placePhoneState.getPhoneToCall().getSite());
        case 3:
          return new AtomPrompt("P.line_is_busy");
        default:
          return new AtomPrompt("P.call_did_not_go_through");
      }
    }
    
    public void handleCancel()
    {
      placePhoneState.handleCancel();
    }
  }
}
