/*
 * Places a call on a user's behalf that links them to another party, chosen by name or number, for
 * the operation code in ci.iOp. The constructor resolves the user by name and, when a phone number
 * is given, builds a Phone for it. place() resolves and checks the other party and then takes one
 * of three routes. The phone route dials out through Dial, then WaitForDTMF replays the user's
 * name and a press-star prompt until star starts CallEntityCMState. The second route hands the
 * request to a manager on the server, and the badge route enters CallEntityCMState on the user's
 * own call manager. Result codes go back through sendAck.
 */
package server;

/**
 * Third party calling.
 */
public class ThirdPartyCaller
{
  /**
   * Seconds of silence after each press-star prompt, giving the callee time to press a key.
   */
  private final static double dWaitIntervalSecs = 3.0;
  /**
   * Number of rounds built into the WaitForDTMF prompt before the call is dropped.
   */
  private final static int cMaxPrompts = 5;

  private Server         s;
  private int            iSession;
  /**
   * Request data: user name, optional phone number, other party and operation code; Dial and
   * WaitForDTMF read it through their caller.
   */
  private ThirdPartyCallInfo ci; 
  private User           u;
  private PhoneNumber    pn;
  private Phone          ph;
  /**
   * Set by checkOther, so it is only valid after place() has begun.
   */
  private Entity         eOther;

  public ThirdPartyCaller(int iSession, Server s, ThirdPartyCallInfo ci)
  {
    this.iSession = iSession;
    this.s = s;
    this.ci = ci;
    u = s.getUserMan().getUser(ci.sUserName);
    // An empty number leaves pn and ph null, which sends place() down one of the two non-phone
    // routes.
    if (!ci.sPhoneNo.equals(""))
    {
      pn = PhoneNumber.create(u.getLocalSite(),u,ci.sPhoneNo,u.getPIN());
      ph = new Phone(s,pn);
      ph.setUser(u);
    }
  }

  public void place()
  {
    // checkOther must run first because it sets eOther, which isValidEntityForOperation reads. The
    // request is refused with code 44 if the other party cannot be resolved, the user is already
    // active, or the party's kind does not fit the operation.
    if (!checkOther() || u.isActive() || !isValidEntityForOperation())
    {
      sendAck(44);
      return;
    }
    if (ph != null)
      placeToPhone();
    else
    if (u.isCiscoPhone())
      s.getCiscoMan().handleThirdPartyCallRequest(u, this);
    else
      placeToBadge();
  }

  /**
   * Tries each lookup in turn and keeps the first hit.
   */
  private boolean checkOther()
  {
    // Lookups run in order: entity by name, the phone-number registry, a user phone within the
    // user's PBX site, and last a new Phone for sOther.
    eOther = Entity.getEntity(s,ci.sOther);    
    if (eOther == null)
      eOther = s.getEntityPhoneNumberMan().getEntityWithPhoneNo(ci.sOther);
    if (eOther == null)
      eOther = 
        s.getUserMan().getUserWithVoceraDeskOrDynamicPhone(ci.sOther,
                                                           u.getSite().getPBXSite());
    // A raw Phone is only made when getDigits returns sOther unchanged; anything else that no
    // lookup resolves makes checkOther return false.
    if (eOther == null && PhoneNumber.getDigits(ci.sOther).equals(ci.sOther))
      eOther = new Phone(s,
                         PhoneNumber.create(u.getLocalSite(),u,ci.sOther,u.getPIN()));
    return eOther != null;
  }

  private boolean isValidEntityForOperation()
  {
    if (eOther == null)
      return false;
    // Allowed kinds per operation: 0 takes a user, phone or group, 1 takes a user or group, and 2
    // and 3 take only a group. Any other code hits Debug.fail and is refused.
    switch (ci.iOp)
    {
    case 0:
      return eOther.isUser() || eOther.isPhone() || eOther.isGroup();
    case 1:
      return eOther.isUser() || eOther.isGroup();
    case 2:
    case 3:
      return eOther.isGroup();
    default:
        Debug.fail();
      return false;
    }
  }

  private void placeToPhone()
  {
    // Both checks must pass: permission to call the user's own number, and the permissions
    // CallEntityCMState requires for this operation and target.
    if (!u.hasCallingPermissions(pn) || 
        !u.hasPermissions(CallEntityCMState.getPermissions(u,eOther,ci.iOp)))
    {
      Log.log(u, "3rd party call to phone failed -- no permission");
      sendAck(14);  
    }
    else
    {
      Log.log(u, "Placing 3rd party call to phone");
      // No ack is sent here; Dial sends it once the dial result arrives.
      ph.getCallMan().setState(new Dial(this,ph.getCallMan()));
    }
  }

  public void placeToBadge()
  {
    // A badge call needs an assigned badge and a live connection, otherwise code 41 is returned.
    if (!u.isBadgeAssigned() || !u.isConnected())
    {
      Log.log("3rd party call to badge or device failed " +
               "-- recipient not logged in or not connected");
      sendAck(41);
    }
    else
    {
      if (!u.hasPermissions(CallEntityCMState.getPermissions(u,eOther,ci.iOp)))
      {
        Log.log("3rd party call to badge or device - failed" +
                     " -- no permissions");
        sendAck(14);        
      }
      else
      {
        Log.log("Placing 3rd party call to badge");
        // The call starts on the user's own call manager, so success (0) is acknowledged at once,
        // unlike the phone route.
        u.getCallMan().setState(new CallEntityCMState(u.getCallMan(),
            ci.iOp, 
            eOther));
        sendAck(0);
      }
    }
  }

  private void sendAck(int iResultCode)
  { 
    // Session 0 means there is no requester to answer, so acks are dropped.
    if (iSession != 0)
      s.getServerStream().sendAck(iSession,iResultCode);
  }

// Dial
  private static class Dial extends CMState
  {
    private DialEvent ev;
    private final ThirdPartyCaller caller;

    public Dial(ThirdPartyCaller caller,CallMan cm)
    {
      super("Dial",cm);
      this.caller = caller;
    }

    public void start()
    {
      // start() only issues the dial; the outcome comes back later through DialEvent.dispatch.
      ev = new DialEvent(caller.ph);
      caller.s.getPhoneMan().dial(ev);
    }

    public void handleLinkFailed()
    {
      handleCallFailed();
    }

    private void handleCallFailed()
    {
      // Reports code 44 and leaves the call manager inactive; it is shared by link failure, dial
      // failure and hang-up.
      caller.sendAck(44);
      setState(new InactiveCMState(cm));
    }

    public void handleHangUp()
    {
     // we dialed out but the call failed
      cm.endCall(false);
      handleCallFailed();
    }

    public void handleDialResult(int iDialResult)
    {
      // Result 1 acks success, reports the phone as outgoing and moves to waiting for star. Result
      // 6 fails without ending the call. Every other result goes through handleHangUp, which ends
      // the call first.
      switch (iDialResult)
      { 
      case 1:
        caller.sendAck(0);
        caller.ph.report(u, "Outgoing");
        setState(new WaitForDTMF(caller, cm));
        break;
      case 6:
        handleCallFailed();
        break;
      default:
        handleHangUp();
        break;
      }
    }
    
    class DialEvent extends PhoneMan.DialEvent
    {
      public DialEvent(Phone ph)
      { super(ph,ph,true); }
      
      public void log()
      { if (!Dial.this.isDead())
        Log.log(10,Dial.this.getParty(),this); }
      
      public void dispatch()
      { 
        // If the state was replaced before the dial result arrived, the call is simply ended and
        // the result is ignored.
        if (Dial.this.isDead())
          Dial.this.cm.endCall(false);
        else
          Dial.this.handleDialResult(getDialResult());
       }
      
      public String toString()
      { return "Alloc Phone Line Event"; }
    }
  }

// WaitForDTMF
  private static class WaitForDTMF extends PromptCMState
  {
    private final ThirdPartyCaller caller;

    public WaitForDTMF(ThirdPartyCaller caller,CallMan cm)
    {
      super("WaitForDTMF",cm);
      this.caller = caller;
    }

    public void start()
    {
      Log.log(29,p, "Starting wait for DTMF");
      super.start();
    }

    public Prompt getPrompt()
    {
      // Each round is 0.3 s of silence, the name prompt with P.enter_star, then 3.0 s of silence.
      // Five rounds give 16.5 s of silence around the spoken parts.
      CatPrompt p = new CatPrompt();
      for (int i = 0; i < cMaxPrompts; ++i)
      {
        p.add(new SilencePrompt(0.3));
        p.add(new CatPrompt(u.getNamePrompt(),"P.enter_star"));
        p.add(new SilencePrompt(dWaitIntervalSecs));
      }
      return p;
    }

    /**
     * Playing the whole prompt with no star pressed ends the call.
     */
    public void promptPlayed()
    { cm.endCall(false); }

    public CMState getNextState()
    { return new InactiveCMState(cm); }

    public void handleDTMF(char chDTMF)
    {
      // Only '*' connects the call. Any other key plays P.enter_star and hands prompt a fresh
      // WaitForDTMF, so the rounds begin again.
      if (chDTMF == '*')
        setState(new CallEntityCMState(cm, caller.ci.iOp, caller.eOther));
      else
        prompt("P.enter_star", new WaitForDTMF(caller,cm));
    }

    public void handleHangUp()
    {
      cm.endCall(false);
      setState(new InactiveCMState(cm)); 
    }

    public void handleLinkFailed()
    { setState(new InactiveCMState(cm)); }
  }
}
