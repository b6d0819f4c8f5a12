/*
 * Plays the greeting of the entity named at construction. A caller who is that entity plays it at
 * once. Anyone else first goes through CheckPermissions. Admins always pass. For a group, the
 * caller must belong to its manager group. Otherwise the caller needs the record-names-prompts
 * permission. Play falls back to a no-greeting message worded for the caller or the entity.
 */
package server;

/**
 * Play the greeting for a group or user.
 *
 */
public class PlayGreetingCMState extends CMState
{
  private Entity eGreeting;
  
  public PlayGreetingCMState(CallMan cm, String sName)
  {
    super("PlayGreeting", cm);
    eGreeting = getEntity(sName);
  }
  
  public void start()
  {
    // Compares references, so only the very entity object that was named skips the permission
    // check.
    if (u != eGreeting)
      setState(new CheckPermissions(this, cm));
    else
      setState(new Play(this, cm));
  }
  
  // CheckPermissions
  // 
  private static class CheckPermissions extends CMState
  {
    private final PlayGreetingCMState greetingState;
    
    public CheckPermissions(PlayGreetingCMState state, CallMan cm)
    {
      super("CheckPermissions", cm);
      greetingState = state;
    }
    
    public void start()
    {
      if (hasPermissions())
        setState(new Play(greetingState, cm));
      else
        promptBye("P.no_permission_play_greeting");
    }
  
    private boolean hasPermissions()
    {
      if (u.isAdmin())
        return true;
        
      if (greetingState.eGreeting.isGroup())
      {
        Group gManager = ((Group)greetingState.eGreeting).getManagerGroup();
        // A group without a manager group denies everyone except admins.
        return gManager != null && gManager.hasMember(u);
      }
      else
        return u.hasPermissions(GroupInfo.PermissionsInfo.pRecordNamesPrompts);
    }
  }

  // Play
  // 
  private static class Play extends PromptCMState
  {
    private final PlayGreetingCMState greetingState;
  
    public Play(PlayGreetingCMState state, CallMan cm)
    {
      super("Play", cm);
      greetingState = state;
    }

    public Prompt getPrompt()
    {
      // Checks isGreeting before asking for the prompt, then chooses between two no-greeting
      // messages.
      if (greetingState.eGreeting.isGreeting())
        return greetingState.eGreeting.getGreetingPrompt();
      else if (u == greetingState.eGreeting)
        return new AtomPrompt("P.you_have_no_greeting");
      else
        return new FatPrompt("P.no_greeting_recorded_for,1", 
          greetingState.eGreeting.getNamePrompt(u));
    }
    
    public void handleCancel()
    {
      setState(new GoodbyeCMState(cm));
    }
  }
}
