/*
 * Runs the voice dialogue that logs the caller's user out. The outer state performs the permission
 * check itself and continues to CheckLogOut, which refuses held calls and sites with logout
 * disabled. It then plays the logging-out prompt and the goodbye prompt before LogOut ends the
 * call and logs the user out.
 */
package server;

/**
* State machine for LogOut.
*/

public class LogOutCMState extends CheckSystemPermissionsCMState
{
   public LogOutCMState(CallMan cm)
   {
      super(cm, 2L, "P.no_permission_log_out");
   }
   
   public CMState getNextState()
   {
      return new CheckLogOut(this, cm);
   }
   
      // check logout
   
   private static class CheckLogOut extends CMState
   {
      private final LogOutCMState m;

      public CheckLogOut(LogOutCMState cm, CallMan cms) 
      {
         super("CheckLogOut", cms);
         m = cm;
      }
      
      public void start()
      {
         if(isCallOnHold())
         {
            promptBye("P.cannot_logout_call_on_hold");
         }
         else if(m.isLogoutEnabledForSite())
         {
            setState(new AnnounceLogout(m, cm));
         }
         else
         {
            promptBye("P.cancelled_log_out");
         }
      }
   }

   /**
    * An empty setting enables every site; otherwise the setting is a comma-separated list of
    * getExtName values. Example: "north,south" disables logout for a caller whose site name is
    * "south".
    */
   private boolean isLogoutEnabledForSite()
   {
      String sDisabledSites = getConfig().getDisabledLogoutSites();
      if(sDisabledSites.equals("")) return true;
      StringSet ss = StringSet.fromDelimited(sDisabledSites, ",");
      return !ss.contains(getParty().getSite().getExtName());
   }
   
      // announce logout
   
   private static class AnnounceLogout extends PromptCMState 
   {
      private final LogOutCMState m;

      public AnnounceLogout(LogOutCMState cm, CallMan cms)
      {
         super("AnnounceLogout", cms, "P.logging_out");
         m = cm;
      }
      
      public CMState getNextState()
      {
         return new Bye(m, cm);
      }
      
      public void handleCancel()
      {
         promptBye("P.cancelled_log_out");
      }
   }
   
      // bye
   
   private static class Bye extends PromptCMState 
   {
      private final LogOutCMState m;

      public Bye(LogOutCMState cm, CallMan cms)
      {
         super("Bye", cms, "P.bye");
         m = cm;
      }
      
      public CMState getNextState()
      {
         return new LogOut(m, cm);
      }

      /**
       * Empty, so a cancel during the goodbye prompt plays no cancel prompt.
       */
      public void handleCancel()
      {
      }
   }
   
      // logout
   
   private static class LogOut extends NoSpeechCMState
   {
      private final LogOutCMState m;

      public LogOut(LogOutCMState cm, CallMan cms)
      {
         super("LogOut", cms);
         m = cm;
      }
      
      public void start()
      {
         super.start();
         cm.endCall(false);
         setState(new InactiveCMState(cm));
         UserMan um = getUserMan();
         // Stops when the user manager no longer maps this name to this same User object, so only
         // the registered instance is logged out; the call has already ended in either case.
         if (um.getUser(u.getName()) != u) return;
         if(u.isCiscoPhone()) getServer().getCiscoMan().displayText(u, Text.get("T.Logged Out"));
         u.logout();
         // Records the session number together with the user manager and license manager login
         // counts, separated by a comma.
         ReportLog.log("Logout", u.getSessionNo(), u, um.getCountLogins() + "," + getServer().getLicenseMan().getCountLogins());
      }
   }
}
