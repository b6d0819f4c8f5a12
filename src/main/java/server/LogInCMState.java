/*
 * Runs the voice dialogue that logs the caller's badge in as the user named sName, as a chain of
 * call states that share the outer state's name and target user. The outer state resolves the user
 * once, then starts a permission check whose next state is CheckLogIn. CheckLogIn either ends with
 * a goodbye prompt, moves to ConfirmLogIn when the user already has a badge, or moves to LogIn; a
 * yes in ConfirmLogIn also leads to LogIn. LogIn announces the login and hands over to Assign,
 * which records it, binds the name to the caller's badge and refreshes the user's messages.
 */
package server;

/**
* State machine for LogIn.
*/

public class LogInCMState extends CheckSystemPermissionsCMState
{
   private String sName;
   private User uLog;
   
   public LogInCMState(CallMan cm, String sName)
   {
      super(cm, 2L, "P.no_permission_log_in");
      this.sName = sName;

      // Resolved once here; every inner state reads uLog through m.
      uLog = (User)getEntity(sName);
   }
   
   public void start()
   {
      setState(new CheckSystemPermissions(this, cm));
   }
   
      // check system permissions
    
   private static class CheckSystemPermissions extends CheckSystemPermissionsCMState
   {
      /**
       * Back-reference to the outer state for sName and uLog, which the static inner classes
       * cannot reach otherwise.
       */
      private final LogInCMState m;

      public CheckSystemPermissions(LogInCMState cm, CallMan cms) 
      {
         super(cms, 2L, "P.no_permission_log_in");
         m = cm;
      }
      
      public CMState getNextState()
      {
         return new CheckLogIn(m, cm);
      }
   }
   
      // check login
   
   private static class CheckLogIn extends CMState
   {
      private final LogInCMState m;

      public CheckLogIn(LogInCMState cm, CallMan cms) 
      {
         super("CheckLogIn", cms);
         m = cm;
      }
      
      public void start()
      {
         // Order matters: outside contacts and held calls are refused first, then logging in as
         // oneself (u is the caller's current user), then a user who is active elsewhere; only
         // after all of these is a badge conflict offered for confirmation.
         if (m.uLog.isPersonal()) promptBye(new AtomPrompt("P.cannot_login_as_outside_contact"));
         else if (isCallOnHold()) promptBye(new AtomPrompt("P.cannot_login_call_on_hold"));
         else if (m.uLog == u) promptBye(new FatPrompt("P.you_are_already_logged_in_as,1", u.getNamePrompt(getParty())));
         else if (m.uLog.isActive()) promptBye(new FatPrompt("P.someone_else_is_actively_logged_in_as,1", m.uLog.getNamePrompt(getParty())));
         else if (m.uLog.isBadgeAssigned()) setState(new ConfirmLogIn(m, cm));
         else setState(new LogIn(m, cm));
      }
   }
   
      // confirm login
      
   private static class ConfirmLogIn extends YesOrNoCMState
   {
      private final LogInCMState m;

      public ConfirmLogIn(LogInCMState cm, CallMan cms) 
      {
         super("ConfirmLogin", cms);
         m = cm;
      }

      public Prompt getPrompt()
      {
         return new CatPrompt(
            new FatPrompt("P.another_badge_is_logged_in_as,1", m.uLog.getNamePrompt(getParty())),
            "P.do_you_still_want_to_log_in");
      }

      public void handleYes()
      {
         // Checks activity again, because the user may have become active while the question was
         // being asked.
         if (m.uLog.isActive()) promptBye(new FatPrompt("P.someone_else_is_actively_logged_in_as,1", m.uLog.getNamePrompt(getParty())));
         else setState(new LogIn(m, cm));
      }
      
      public void handleNo()
      {
         handleCancel();
      }

      public void handleCancel()
      {
         promptBye("P.cancelled_log_in");
      }
   }
   
      // log in
   
   private static class LogIn extends PromptCMState
   {
      private final LogInCMState m;

      public LogIn(LogInCMState cm, CallMan cms) 
      {
         super("LogIn", cms);
         m = cm;
      }

      public Prompt getPrompt()
      {
         CatPrompt p = new CatPrompt();
         p.add(new FatPrompt("P.logging_in_as,1", m.uLog.getNamePrompt(getParty())));
         p.add(SpeechCMState.getConfirmSilence());
         // "Bye" is spoken only when no new messages are waiting, which matches Assign, where the
         // call is left open when there are new messages.
         if(!m.uLog.areNewMessages())
         {
            p.add("P.bye");
         }
         return p;
      }

      public CMState getNextState()
      {
         return new Assign(m, cm);
      }
      
      public void handleCancel()
      {
         promptBye("P.cancelled_log_in");
      }
   }
   
      // assign user to badge
    
   private static class Assign extends CMState
   {
      private final LogInCMState m;

      public Assign(LogInCMState cm, CallMan cms)
      {
         super("Assign", cms);
         m = cm;
      }

      public void start()
      {
         ReportLog.log("Login", 0, m.uLog, "LogInAs");
         // The call ends here only when the user has no new messages and the user's phone-type
         // test is false.
         if(!m.uLog.isCiscoPhone() && !m.uLog.areNewMessages()) {
            cm.endCall(false);
         }

         // The call becomes inactive before the user is reassigned; the name is then bound to the
         // MAC address of the caller's current badge.
         setState(new InactiveCMState(cm));
         if(m.uLog.isCiscoPhone()) getServer().getCiscoMan().displayText(m.uLog, "");
         getUserMan().loginUser(m.sName, u.getMACAddr());
         m.uLog.sendName();
         m.uLog.getTMessageMan().downloadAll();
         m.uLog.checkNewVMessages(false, false);
      }
   }
}
