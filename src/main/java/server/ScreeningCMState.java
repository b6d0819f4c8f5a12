/*
 * Confirms and applies a caller's call-screening choice, which is held as block, only, except and
 * buddies flags plus a set of spoken names. `start` hands control to `AnnounceScreening`, which
 * speaks a confirmation built from those flags. Afterwards `Screen` stores the settings through
 * the user manager and ends with a goodbye state. The nested states are static and reach the flags
 * through a reference to this outer state, which therefore must stay unchanged during the flow.
 */
package server;

/**
 * State to block or accept names.
 */
public class ScreeningCMState extends PromptCMState
{
  /** True if blocking. */
  private boolean bBlock;

  /** True if only. */
  private boolean bOnly;

  /** True if except. */
  private boolean bExcept;

  /** True if buddies. */
  private boolean bBuddies;

  /** Names from user's speech to whom calls should be allowed or blocked. */
  private StringSet ssNames;

  /**
   * Constructor.
   * @param   cm  Call man.
   * @param   bBlock  True if blocking.
   * @param   bOnly  True if only.
   * @param   bExcept  True if except.
   * @param   bBuddies  True if buddies.
   * @param   ssNames  StringSet.  Names from user's speech.
   */
  public ScreeningCMState(CallMan cm, boolean bBlock, boolean bOnly, boolean bExcept,
    boolean bBuddies, StringSet ssNames)
  {
    super("Screen", cm);
    this.bBlock = bBlock;
    this.bOnly = bOnly;
    this.bExcept = bExcept;
    this.bBuddies = bBuddies;
    this.ssNames = ssNames;
  }

  /** Start the state. */
  public void start()
  {
    setState(new AnnounceScreening(this, cm));
  }

  /** Handles cancel. */
  public void handleCancel()
  {
    // `bBlock` alone selects the goodbye wording, whatever the other flags are.
    promptBye(bBlock ? "P.cancelled_block" : "P.cancelled_accept");
  }

  //******************************************************************************************
  // Confirm the action.
  //******************************************************************************************
  /**
   * State to confirm new screening action.  Use information in outer class to construct
   * confirmation prompt.
   */
  private static class AnnounceScreening extends PromptCMState
  {
    private final ScreeningCMState screening;

    public AnnounceScreening(ScreeningCMState state, CallMan cm)
    {
      super("AnnounceScreening", cm);
      this.screening = state;
    }

    public CMState getNextState()
    {
      return new Screen(screening, cm);
    }

    public Prompt getPrompt()
    {
      // `getBlockPrompt` and `getAcceptPrompt` share an identical branch structure and differ only
      // in prompt keys, so a change to one usually belongs in both.
      return screening.bBlock ? getBlockPrompt() : getAcceptPrompt();
    }

    private CatPrompt getBlockPrompt()
    {
      CatPrompt p = new CatPrompt();
      // No names and no buddies means the rule covers everyone, for example "blocking all calls".
      if (screening.ssNames.size() == 0 && !screening.bBuddies)
      {
        p.add("P.blocking_all_calls");
      }
      else
      {
        // The names prompt is built whenever this branch is reached, including the buddies-only
        // case, whose prompts do not use it.
        Prompt pNames = new NamesPrompt(getServer(), screening.ssNames, 2, getParty());
        if (screening.bBuddies)
        {
          if (screening.ssNames.size() > 0)
          {
            // `bExcept` is tested before `bOnly`, so if both are true the "except" wording is used
            // and `bOnly` has no effect on the prompt.
            if (screening.bExcept)
            {
              p.add(new FatPrompt("P.blocking_calls_except_from,1,P.and,P.buddies", pNames));
            }
            else if (screening.bOnly)
            {
              p.add(new FatPrompt("P.blocking_calls_only_from,1,P.and,P.buddies", pNames));
            }
            else
            {
              p.add(new FatPrompt("P.blocking_calls_from,1,P.and,P.buddies", pNames));
            }
          }
          else
          {
            // Buddies are set and the name set is empty, so the prompt mentions only buddies.
            if (screening.bExcept)
            {
              p.add(new FatPrompt("P.blocking_calls_except_from,P.buddies"));
            }
            else if (screening.bOnly)
            {
              p.add(new FatPrompt("P.blocking_calls_only_from,P.buddies"));
            }
            else
            {
              p.add(new FatPrompt("P.blocking_calls_from,P.buddies"));
            }
          }
        }
        else
        {
          // Names were given without buddies, so the prompt lists only the names.
          if (screening.bExcept)
          {
            p.add(new FatPrompt("P.blocking_calls_except_from,1", pNames));
          }
          else if (screening.bOnly)
          {
            p.add(new FatPrompt("P.blocking_calls_only_from,1", pNames));
          }
          else
          {
            p.add(new FatPrompt("P.blocking_calls_from,1", pNames));
          }
        }
      }
      // Every variant ends with the confirm silence, which leaves a gap after the announcement.
      p.add(SpeechCMState.getConfirmSilence());
      return p;
    }

    private CatPrompt getAcceptPrompt()
    {
      CatPrompt p = new CatPrompt();
      if (screening.ssNames.size() == 0 && !screening.bBuddies)
      {
        p.add("P.accepting_all_calls");
      }
      else
      {
        Prompt pNames = new NamesPrompt(getServer(), screening.ssNames, 2, getParty());
        if (screening.bBuddies)
        {
          if (screening.ssNames.size() > 0)
          {
            if (screening.bExcept)
            {
              p.add(new FatPrompt("P.accepting_calls_except_from,1,P.and,P.buddies", pNames));
            }
            else if (screening.bOnly)
            {
              p.add(new FatPrompt("P.accepting_calls_only_from,1,P.and,P.buddies", pNames));
            }
            else
            {
              p.add(new FatPrompt("P.accepting_calls_from,1,P.and,P.buddies", pNames));
            }
          }
          else
          {
            if (screening.bExcept)
            {
              p.add(new FatPrompt("P.accepting_calls_except_from,P.buddies"));
            }
            else if (screening.bOnly)
            {
              p.add(new FatPrompt("P.accepting_calls_only_from,P.buddies"));
            }
            else
            {
              p.add(new FatPrompt("P.accepting_calls_from,P.buddies"));
            }
          }
        }
        else
        {
          if (screening.bExcept)
          {
            p.add(new FatPrompt("P.accepting_calls_except_from,1", pNames));
          }
          else if (screening.bOnly)
          {
            p.add(new FatPrompt("P.accepting_calls_only_from,1", pNames));
          }
          else
          {
            p.add(new FatPrompt("P.accepting_calls_from,1", pNames));
          }
        }
      }
      p.add(SpeechCMState.getConfirmSilence());
      return p;
    }

    /**
     * Cancelling during the announcement gives the same goodbye as cancelling the outer state,
     * which is chosen by `bBlock`.
     */
    public void handleCancel()
    {
      screening.handleCancel();
    }

  }

  //************************************************************************
  // Perform screening based on the specified information.
  //************************************************************************
  /**
    * State to set accept/block attributes for the user based on information in the outer
    * class.
    */
  private static class Screen extends CMState
  {
    private final ScreeningCMState screening;

    public Screen(ScreeningCMState state, CallMan cm)
    {
      super("Screen", cm);
      this.screening = state;
    }

    public void start()
    {
      // All five screening values are passed through as a single call, so the user manager
      // receives the exact combination that was announced.
      getUserMan().setScreening(u, screening.bBlock, screening.bOnly, screening.bExcept,
        screening.bBuddies, screening.ssNames);
      // Nothing more is spoken about screening here; the call moves straight to the goodbye state
      // once the settings are stored.
      setState(new GoodbyeCMState(cm));
    }

  }

}
