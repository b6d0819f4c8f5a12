/*
 * Tells the user the location they are near, then chooses what follows. If the user had no
 * location when this state was built, it asks yes or no about assigning one: yes goes to
 * AssignLocationCMState, and no gives a cancelled goodbye. Otherwise it says goodbye.
 */
package server;

public class TourCMState extends PromptCMState
{
  /**
   * Read once when the state is constructed, so later location changes do not affect getNextState.
   */
  private Location l = u.getLocation();

  public TourCMState(CallMan cm)
  { super("Tour",cm); }

  public Prompt getPrompt()
  { return new FatPrompt("P.you_are_near,1",u.getLocationPrompt()); }

  public CMState getNextState()
  {
    if (l == null)
      return new AskToAssignLocation(this,cm,new AssignLocationCMState(cm));
    else
      return new GoodbyeCMState(cm);
  }

  public void handleCancel()
  { setState(getNextState()); }

  private static class AskToAssignLocation extends YesOrNoCMState
  {
    private final TourCMState tour;

    public AskToAssignLocation(TourCMState state,CallMan cm,CMState csNext)
    {
      super("AskForLocation",cm,new EscalatingPrompt("P.ask_assign_location"),
            csNext,new GoodbyeCMState(cm,"P.cancelled_assign_location"));
      tour = state;
    }

    public void handleCancel()
    { promptBye("P.cancelled_assign_location"); }
  }
}
