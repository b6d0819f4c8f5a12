/*
 * Runs the voice dialog that logs a caller in as a named user and binds that user to the caller's
 * device. After a greeting and a permission check, WhoIsThis recognizes the name and stores the
 * matched user, its name and its voiceprint flag in the outer object. Every later nested state
 * reads these through its owner reference, so WhoIsThis must run before any of them. Users who
 * must verify repeat digits first; then CheckLogIn, an optional confirmation, LogIn and Assign
 * check activity and login licenses before the user manager records the login.
 */
package server;

/**
 * The call flow for assigning a badge to the user attached to the port. 
 */
public class AssignBadgeCMState extends CMState
{
   /**
    * Shared dialog results. WhoIsThis.getNextState sets them (VerifyDigits also sets sName), and
    * the later states read them.
    */
   private User uLog;
   private String sName;
   private boolean bIsVoiceprint;
   private boolean bAutoLogin;
   
   private long cAutoLoginTimeoutMillis;
   private int cWarningInterval;
   private UserMan um;

   private static final long cDefaultAutoLoginTimeoutMillis = 25000;   // 25 seconds.
   /**
    * With a threshold of 0.9 and 100 licenses, checkLoginLicenses warns once 89 users are logged
    * in, since 89 + 1 reaches 90.
    */
   private static final double dDefaultLicenseAlertThreshold = 0.9;     // alert at 90% of login limit
   private static final int cDefaultWarningInterval = 86400;           // give warning once per day

   /**
    * When bAutoLogin is set, WhoIsThis posts a timer that cancels the login when it fires, unless
    * that state is dead by then.
    */
   public AssignBadgeCMState(CallMan cm, boolean bAutoLogin)
   {
      super("AssignBadge", cm);
      
      this.bAutoLogin = bAutoLogin;
      cAutoLoginTimeoutMillis = getConfig().getAutoLoginTimeout(cDefaultAutoLoginTimeoutMillis);
      cWarningInterval = getConfig().getLoginLicenseAlertInterval(cDefaultWarningInterval);
      um = getUserMan();
   }

   public void start()
   {
      u.checkChangeLocalSite(false);
      cm.sendCallerName("VOCERA");

      prompt(new GoodDayPrompt(), new CheckPermissions(this, cm));
   }

   private static class CheckPermissions extends CheckSystemPermissionsCMState
   {
      private final AssignBadgeCMState owner;
      
      public CheckPermissions(AssignBadgeCMState state, CallMan cm)
      {
         super(cm, 2L, "P.not_registered");
         this.owner = state;
      }

      public CMState getNextState()
      {
         return new WhoIsThis(owner, cm);
      }
   }

   private static class WhoIsThis extends AskForUserNameOrConnectCMState
   {
      private final AssignBadgeCMState owner;
      
      public WhoIsThis(AssignBadgeCMState state, CallMan cm)
      {
         this(state, cm, new EscalatingPrompt("P.say_or_spell_your_first_and_last_name"));
      }

      public WhoIsThis(AssignBadgeCMState state, CallMan cm, Prompt pr)
      {
         super("WhoIsThis", cm, pr);
         this.owner = state;
      }
      
      public void start()
      {
         super.start();

         // setup auto-login timer
         if (owner.bAutoLogin)
         {
            // After cAutoLoginTimeoutMillis (25000 ms by default) the timer calls handleCancel,
            // which says goodbye, unless isDead reports this state finished.
            getServer().post(owner.cAutoLoginTimeoutMillis, new AutoLoginTimer());
         }
      }

      protected StringSet getSiteNames()
      {
         // For IP phone parties the recognizable sites come from the phone's hardware address, so
         // the grammar covers every site where a user may have that address; other devices use the
         // inherited site list.
         if (u.isCiscoPhone())
         {
            // Get the names of all sites that could have users with the MAC
            // address for this Cisco IP phone.
            return getServer().getCiscoMan().getLoginSiteNames(u.getMACAddr());
         }
         else
         {
            return super.getSiteNames();
         }
      }

      public CMState getNextState(String sName)
      {
         // Save the user login and name.
         owner.sName = sName;
         // getEntity must return a User for any name this grammar matches; the cast depends on it.
         owner.uLog = (User)getEntity(sName);

         // Check if this user has a voiceprint.
         owner.bIsVoiceprint = owner.uLog.isVoiceprint(getSpeechPort());

         // Only users who have a voiceprint for this speech port and are flagged to verify on
         // login go through digit verification; all others go straight to the login checks.
         if (owner.bIsVoiceprint && owner.uLog.isVerifyOnLogin())
            return new AnnounceVerify(owner, cm);
         else
            return new CheckLogIn(owner, cm);
      }

      public void handleConfirmFailed()
      {
         setState(new WhoIsThis(owner, cm, new CatPrompt("P.try_again", "P.say_or_spell_your_first_and_last_name")));
      }

      public void handleCancel()
      {
         promptBye("P.cancelled_log_in");
      }

      public CMState getNextStateAfterConnect(CallMan cm)
      {
         return new WhoIsThis(owner, cm);
      }

      private class AutoLoginTimer extends Q.Event
      {
         public void log() {}
         public void dispatch()
         {
            if (isDead())
               return;

            handleCancel();
         }
      }
   }

   private static class AnnounceVerify extends CMState
   {
      private final AssignBadgeCMState owner;
      
      public AnnounceVerify(AssignBadgeCMState state, CallMan cm)
      {
         super("AnnounceVerify", cm);
         this.owner = state;
      }

      public void start()
      {
         prompt(getPrompt(), new VerifyDigits(owner, cm, owner.sName));
      }

      private Prompt getPrompt()
      {
         return new FatPrompt("1,P.now_repeat_after_me", owner.uLog.getNamePrompt());
      }
   }

   private static class VerifyDigits extends VerifyDigitsCMState
   {
      private final AssignBadgeCMState owner;
      
      public VerifyDigits(AssignBadgeCMState state, CallMan cm, String sName)
      {
         super("VerifyDigits", cm, sName);
         this.owner = state;
         // Overwrites the shared name with the one being verified, which AnnounceVerify passes
         // from the name WhoIsThis stored.
         state.sName = sName;
      }

      public void handleAccepted()
      {
         setState(new CheckLogIn(owner, cm));
      }

      public void handleCancel()
      {
         promptBye("P.cancelled_log_in");
      }
   }

   private static class CheckLogIn extends CMState
   {
      private final AssignBadgeCMState owner;
      
      public CheckLogIn(AssignBadgeCMState state, CallMan cm)
      {
         super("CheckLogIn", cm);
         this.owner = state;
      }

      public void start()
      {
         // An active user ends the call. A user whose badge is assigned but not active needs
         // confirmation. Otherwise the license check decides, and on failure checkLoginLicenses
         // has already said goodbye, so nothing more is done here.
         if (owner.uLog.isActive())
         {
            promptBye(new FatPrompt("P.someone_else_is_actively_logged_in_as,1",
               owner.uLog.getNamePrompt()));
         }
         else if (owner.uLog.isBadgeAssigned())
         {
            setState(new ConfirmLogIn(owner, cm));
         }
         else if (owner.checkLoginLicenses())
         {
            setState(new LogIn(owner, cm));
         }
      }
   }
   
   /**
    * Returns whether another login fits the licensed login count, saying goodbye and sending a
    * warning when it does not. A count of zero skips both checks and returns true. With 100
    * licenses, 100 logins is denied; 95 logins passes but triggers the near-limit warning.
    */
   private boolean checkLoginLicenses()
   {
      int cLicenses = getServer().getLicenseMan().getCountLogins();
      if (cLicenses != 0)
      {
         int cLogins = um.getCountLogins();
         
         // check if we have reached our license limit
         if (cLogins >= cLicenses)
         {
            sendWarning(Text.format(
                  "T.WARNING - the license limit of %1 simultaneous logins has been reached. Denying login for user %2",
                  new Integer(cLicenses), uLog.getFullName()));
            
            promptBye("P.no_more_logins");
            return false;
         }
         
         // check if we are close to our limit, to send a warning
         if (cLogins + 1 >= cLicenses * getConfig().getLoginLicenseAlertThreshold(dDefaultLicenseAlertThreshold))
         {
            sendWarning(Text.format(
                  "T.WARNING - the system is close to exceeding the license limit of %1 simultaneous logins",
                  new Integer(cLicenses)));
         }
      }

      return true;
   }
   
   private void sendWarning(String sText)
   {
      getServer().getMailMan().sendWarning(sText, "loginlicense", cWarningInterval);
   }

   private static class ConfirmLogIn extends YesOrNoCMState
   {
      private final AssignBadgeCMState owner;
      
      public ConfirmLogIn(AssignBadgeCMState state, CallMan cm)
      {
         super("ConfirmLogin", cm);
         this.owner = state;
      }

      public Prompt getPrompt()
      {
         return new FatPrompt("P.another_badge_is_logged_in_as,1," +
               "P.do_you_still_want_to_log_in", owner.uLog.getNamePrompt());
      }

      public void handleYes()
      {
         // check once more if user has since logged in on another badge
         if (owner.uLog.isActive())
            promptBye(new FatPrompt("P.someone_else_is_actively_logged_in_as,1", owner.uLog.getNamePrompt()));
         else
            setState(new LogIn(owner, cm));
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

   private static class LogIn extends PromptCMState
   {
      private final AssignBadgeCMState owner;
      
      public LogIn(AssignBadgeCMState state, CallMan cm)
      {
         super("LogIn", cm);
         this.owner = state;
      }

      public Prompt getPrompt()
      {
         // Sites are compared by reference, so the welcome depends on getLocalSite returning the
         // same Site object the caller's location holds.
         CatPrompt pr = new CatPrompt();
         pr.add(new FatPrompt("P.logging_in_as,1", owner.uLog.getNamePrompt()));

         // Welcome traveling users that are logging into non-home sites.
         if (u.getLocation() != null && owner.uLog.getLocalSite() != u.getLocation().getSite())
            pr.add(new FatPrompt("P.welcome_to,1",
                  u.getLocation().getSite().getNamePrompt()));

         // If the user has no messages, wish this user good bye.
         if (!owner.uLog.areNewMessages())
            pr.add("P.bye");

         return pr;
      }

      public CMState getNextState()
      {
         // Activity is checked again when moving on; if the user became active in the meantime the
         // call ends instead of assigning.
         if (owner.uLog.isActive())
            return new GoodbyeCMState(cm);
         else
            return new Assign(owner, cm);
      }

      public void handleCancel()
      {
         promptBye("P.cancelled_log_in");
      }
   }

   private static class Assign extends CMState
   {
      private final AssignBadgeCMState owner;
      
      public Assign(AssignBadgeCMState state, CallMan cm)
      {
         super("Assign", cm);
         this.owner = state;
      }

      public void start()
      {
         // Licenses are checked here as well because the ConfirmLogIn path reaches this state
         // without the check in CheckLogIn, and the login count may have changed since.
         if (!owner.checkLoginLicenses())
         {
            // The login was denied and the caller has been told goodbye.
            return;
         }           
                  
         // See if the user is done with this call after the first prompt.
          if (!owner.uLog.isCiscoPhone() && !owner.uLog.areNewMessages())
             cm.endCall(false);

         // The address is read before loginUser rebinds the user to the caller's device, so it
         // still identifies the device the user was on before; announceLogoutToPrevious uses it.
         MACAddr ma = owner.uLog.getMACAddr();
         
         setState(new InactiveCMState(cm));

         // The login is recorded only if the user manager still knows the name; otherwise the
         // party is left inactive with nothing recorded.
         if (owner.um.getUser(owner.sName) != null)
         {
            // Assign the port to this user.
            owner.um.loginUser(owner.sName, u.getMACAddr());
            ReportLog.log("Login", 0, owner.uLog, u.getMACAddr().toString()
                  + "," + u.getAPMACAddr().toString() + "," + owner.um.getCountLogins() + "," +
                  getServer().getLicenseMan().getCountLogins());

            owner.uLog.sendName();

            // Download any messages that were uploaded while this user was logged out.
            owner.uLog.getTMessageMan().downloadAll();

            // Check if the user has changed their local site.
            owner.uLog.checkChangeLocalSite(false);

            // Check if the user needs additional voiceprint recording.
            if (owner.uLog.checkRecordVoiceprint(owner.bIsVoiceprint))
               return;

            // Check for new voice messages.
            owner.uLog.checkNewVMessages(false, false);
            
            // Reached only when no voiceprint recording was started; otherwise the early return
            // above skips both the new-message check and this announcement.
            announceLogoutToPrevious(ma);
         }
      }

      private void announceLogoutToPrevious(MACAddr ma)
      {
         // This local u shadows the state's own party and is whoever now holds the old address.
         // Only a connected party is told: IP phones get screen text, other devices get a forced
         // speaker prompt that ends in goodbye.
         User u = getUserMan().getUserWithMACAddr(ma);
         if (u != null && u.isConnected())
         {
            if (u.isCiscoPhone())
            {
               getServer().getCiscoMan().displayText(u,
                     Text.get("Logged Out"));
            }
            else
            {
               u.getState().promptForceSpeaker("P.you_have_been_logged_out",
                     new GoodbyeCMState(u.getCallMan()));
            }
         }
      }
   }
}
