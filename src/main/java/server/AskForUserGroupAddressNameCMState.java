package server;

/**
 * A dialog state that asks for a user, group or address name.
 * 
 * @see AskForUserNameCMState
 */
abstract class AskForUserGroupAddressNameCMState extends AskForNameCMState
{
   /**
    * @param sState the state of this CMState, for reporting in call logs
    * @param cm the CallMan for this CMState
    * @param pr the initial prompt
    */
   public AskForUserGroupAddressNameCMState(String sState, CallMan cm, Prompt pr)
   {
      super(sState, cm, pr);
   }

   protected String createGrammar()
   {
      // Passes null where AskForUserNameCMState passes u; the site names come from getSiteNames,
      // which subclasses may override.
      return UserGroupAddressNameGrammar.getGSL(getParty(), null, getSiteNames());
   }
}
