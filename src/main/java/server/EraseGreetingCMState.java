package server;

import util.Util;

/**
  * Requests the user to confirm to erase current greeting. If not then 
  * cancel. Otherwise erase greeting file.
  */
public class EraseGreetingCMState extends CMState {
  
  // Entity whose greeting is to be erased.
  private Entity eGreeting;

  /**
    * Constructor.
    *
    * @param cm CallMan for this state.
    * @param sName Name of user or group whose greeting we are erasing.
    */
  public EraseGreetingCMState(CallMan cm, String sName) {
    super("EraseGreeting", cm);
    eGreeting = getEntity(sName);
  }

  /**
    * Throw an initial state to confirm/after permissions check.
    */
  public void start() {
    // Erasing your own greeting skips the permission check. Entities are compared by reference.
    if (u != eGreeting)
      setState(new CheckPermissions(this, cm));
    else
      setState(new CheckGreeting(this, cm));
  }

  /**
    * State to check permissions on erase greeting for other 
    * user. (if you can record my name then
    * you can record my greeting).
    */
  private static class CheckPermissions extends CMState {

    /**
     * The nested state is static, so it reaches the entity through this reference.
     */
    private final EraseGreetingCMState outer;

    // State
    public CheckPermissions(EraseGreetingCMState outer, CallMan cm) {
      super("CheckPermissions", cm);
      this.outer = outer;
    }

    public void start() {
      if (hasPermissions())
        setState(new CheckGreeting(outer, cm));
      else
         promptBye("P.no_permission_record_greeting");
    }

    /**
      * Checks permissions for user. 
      * Pre-Condition: User != eGreeting
      *
      * @return true if user has permissions to access eGreeting's customized greeting.
      */
    private boolean hasPermissions() {
      // Admins can erase greetings for any user.
      if (u.isAdmin())
        return true;
  
      // For a group, only members of its manager group may erase. A group with no manager group
      // refuses every non-admin.
      if (outer.eGreeting.isGroup()) {
        Group gManager = ((Group) outer.eGreeting).getManagerGroup();
        return (gManager != null && gManager.hasMember(u));
      }
      else
        // To erase other user's greeting one needs record names permission.
        return u.hasPermissions(GroupInfo.PermissionsInfo.pRecordNamesPrompts);
    }
  }

  /**
    * Checks that a greeting exists before asking for confirmation.
    */
  private static class CheckGreeting extends CMState {

    private final EraseGreetingCMState outer;

    // State
    public CheckGreeting(EraseGreetingCMState outer, CallMan cm) {
      super("CheckGreeting", cm);
      this.outer = outer;
    }

    public void start() {      
      // Confirmation is asked only when a greeting exists. Otherwise the call ends with wording
      // that depends on whether the caller owns the greeting.
      if (outer.eGreeting.isGreeting())
        setState(new ConfirmErase(outer, cm));
      else
        if (u == outer.eGreeting)
          promptBye("P.you_have_no_greeting");
        else
          promptBye(new FatPrompt("P.no_greeting_recorded_for,1", outer.eGreeting.getNamePrompt(u))); 
    }
  }

  private static class ConfirmErase extends YesOrNoCMState {

    private final EraseGreetingCMState outer;

    // State
    public ConfirmErase(EraseGreetingCMState outer, CallMan cm) {
      // The constructor prompt is the self wording. getPrompt() below switches to naming the
      // entity when erasing for someone else.
      super("ConfirmErase", cm, new EscalatingPrompt("P.confirm_erase_greeting"));
      this.outer = outer;
    }

    public Prompt getPrompt() {
      if (u == outer.eGreeting)
        return new EscalatingPrompt("P.confirm_erase_greeting");
      else
        return new FatPrompt("P.confirm_erase_greeting_for,1", outer.eGreeting.getNamePrompt(u));
    }

    public void handleYes() {
      // The pre- and post-update notices bracket the file deletion, so the cluster hears of the
      // change on both sides of it.
      outer.notifyPreUpdate();
      Util.fileDelete(outer.eGreeting.getGreetingPromptFile());
      outer.notifyPostUpdate();

      if (u == outer.eGreeting)
        promptBye("P.erased_greeting");
      else
        promptBye(new FatPrompt("P.erased_greeting_for,1", outer.eGreeting.getNamePrompt(u)));
    }

    /**
     * No is handled exactly like cancel.
     */
    public void handleNo() {
      handleCancel();
    }

    public void handleCancel() {
      promptBye("P.cancelled_erase_greeting");
    }
  }

  /**
    * Log an entry to notify that this entities greeting file will be modified.
    */
  private void notifyPreUpdate() {
    getClusterMan().notifyPreUpdate(eGreeting.getName());
   }
    
  /**
    * Log an entry to notify that this entities greeting file was modified.
    */
  private void notifyPostUpdate() {
    getClusterMan().notifyUpdateFiles(eGreeting.getName());
   }
}
