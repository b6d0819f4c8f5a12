package server;

/**
 * OtherUnavailableCMState is entered when a placed call could not reach
 * the other party (or any of the others).  It tells the caller why, then
 * pages the other party when that is the way to reach it, or offers to
 * leave a voice message.
 */
public class OtherUnavailableCMState extends CMState
{
  private EntitySet esOthers;
  private Entity eOther;
  private int iReason;
  private boolean bCheckedImportant;
  private UnicastCall c;

  /**
   * @param esOthers  the parties called
   * @param eOther  the party that is unavailable, or null for all of them
   * @param iReason  why, one of the Call.uc... codes
   * @param bCheckedImportant  whether the caller was already asked if the call is important
   * @param c  the call, or null if none was placed
   */
  public OtherUnavailableCMState(CallMan cm, EntitySet esOthers, Entity eOther,
      int iReason, boolean bCheckedImportant, UnicastCall c)
  {
    super("OtherUnavailable", cm);
    this.esOthers = esOthers;
    this.eOther = eOther;
    this.iReason = iReason;
    this.bCheckedImportant = bCheckedImportant;
    this.c = c;
  }

  public void start()
  {
    prompt(getUnavailablePrompt(), getAlternativeState());
  }

  /**
   * The prompt saying why the call did not go through.
   */
  private Prompt getUnavailablePrompt()
  {
    if (eOther == null)
    {
      if (esOthers.size() > 1)
        return new AtomPrompt("P.all_others_unavailable");
      else
        return getNotAvailablePrompt(esOthers.elementAt(0));
    }

    switch (iReason)
    {
      case Call.ucLineUnavailable:
        return getNoLinesAvailablePrompt(eOther.getSite());
      case Call.ucConferenceTooLarge:
        return new AtomPrompt("P.cannot_conference");
    }

    if (eOther.isGreeting())
      return eOther.getGreetingPrompt();

    if (!getConfig().isUnavailabilityReason())
      return getNotAvailablePrompt(eOther);

    switch (iReason)
    {
      case Call.ucNoBadge:
        return new FatPrompt("1,P.is_not_logged_in", eOther.getNamePrompt(getParty()));
      case Call.ucNotOnline:
        return new FatPrompt("1,P.is_not_online", eOther.getNamePrompt(getParty()));
      case Call.ucBlocked:
      case Call.ucRejected:
      case Call.ucRejectedCallWaiting:
        // The caller was already told when asked whether it is important
        if (bCheckedImportant)
          return getNotAvailablePrompt(eOther);
        else if (c != null && c.isMultiParty())
          return new AtomPrompt("P.no_one_is_accepting_calls");
        else
          return new FatPrompt("1,P.is_not_accepting_calls", eOther.getNamePrompt(getParty()));
      case Call.ucBusy:
        if (eOther.isPhone())
          return new AtomPrompt("P.line_is_busy");
        else
          return getNotAvailablePrompt(eOther);
      case Call.ucNoAnswer:
        return new AtomPrompt("P.no_answer");
      default:
        return getNotAvailablePrompt(eOther);
    }
  }

  private Prompt getNotAvailablePrompt(Entity e)
  {
    return new FatPrompt("P.sorry,1,P.is_not_available", e.getNamePrompt(getParty()));
  }

  /**
   * The state after the prompt: a page when the other party is reached by
   * pager, an offer to leave a message when the others have mailboxes, or goodbye.
   */
  private CMState getAlternativeState()
  {
    if (eOther != null && iReason == Call.ucUnavailable && eOther.isPageable())
      return new SendPageCMState(cm, eOther.getName());
    else if (isMessageEnabled())
      return new AskToLeaveMessage(this, cm);
    else
      return new GoodbyeCMState(cm);
  }

  /**
   * Whether every other party can receive a voice message.
   */
  private boolean isMessageEnabled()
  {
    for (int i = 0; i < esOthers.size(); i++)
    {
      Entity e = esOthers.elementAt(i);
      if (!e.isGroup() && !(e.isUser() && UserMan.isOrdinaryName(e.getName())))
        return false;
    }
    return true;
  }

  // AskToLeaveMessage
  //
  private static class AskToLeaveMessage extends YesOrNoCMState
  {
    private final OtherUnavailableCMState owner;

    public AskToLeaveMessage(OtherUnavailableCMState state, CallMan cm)
    {
      super("AskToLeaveMessage", cm, "P.do_you_want_to_leave_a_message");
      owner = state;
    }

    public boolean isImplicitNo()
    {
      return true;
    }

    public void handleYes()
    {
      setState(new SendMessageCMState(cm, owner.esOthers,
        owner.c != null && owner.c.isUrgent(), true, false));
    }

    public void handleNo()
    {
      setState(new GoodbyeCMState(cm));
    }

    public void handleCancel()
    {
      setState(new GoodbyeCMState(cm));
    }
  }
}
