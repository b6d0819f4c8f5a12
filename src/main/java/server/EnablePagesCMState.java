/*
 * Call-manager state that sets the user's page option to bEnable. If the option is already in that
 * state, it only says so. Every branch ends the interaction with a closing prompt.
 */
package server;

/**
 * Enables or disables pages for the current user.
 */
public class EnablePagesCMState extends CMState {
   private boolean bEnable;

   public EnablePagesCMState(CallMan cm, boolean bEnable)
   {
      super("EnablePages", cm);
      this.bEnable = bEnable;
   }

   @Override
   public void start()
   {
      if (bEnable && u.hasOptions(UserInfo.Options.boEnablePages)) {
         promptBye("P.pages_are_already_enabled");
      } else if (!bEnable && !u.hasOptions(UserInfo.Options.boEnablePages)) {
         promptBye("P.pages_are_already_disabled");
      } else {
         getUserMan().setOptions(u, UserInfo.Options.boEnablePages, bEnable);
         promptBye(bEnable ? "P.enabling_pages" : "P.disabling_pages");
      }
   }
}
