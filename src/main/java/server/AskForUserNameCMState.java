package server;

/**
 * A dialog state that asks for a user name.
 *
 * @see AskForUserNameInDeptCMState
 */
abstract class AskForUserNameCMState extends AskForNameCMState
{
   /**
    * @param sState the state of this CMState, for reporting in call logs
    * @param cm the CallMan for this CMState
    * @param p the initial prompt
    */
   public AskForUserNameCMState(String sState, CallMan cm, Prompt p)
   {
      super(sState, cm, p);
   }

   protected String createGrammar()
   {
      // Built from the party, the calling user u and the site names from getSiteNames, which
      // subclasses may override.
      return UserNameGrammar.getGSL(getParty(), u, getSiteNames());
   }
}
