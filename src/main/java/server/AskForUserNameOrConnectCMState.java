package server;

/**
 * A dialog state that asks for a user name or a site to connect to.
 *
 * @see AskForUserNameCMState
 */
abstract class AskForUserNameOrConnectCMState extends AskForNameCMState
{
   /**
    * @param sState the state of this CMState, for reporting in call logs
    * @param cm the CallMan for this CMState
    * @param pr the initial prompt
    */
   public AskForUserNameOrConnectCMState(String sState, CallMan cm, Prompt pr)
   {
      super(sState, cm, pr);
   }

   protected String createGrammar()
   {
      // Passes null rather than u as the second argument; subclasses such as WhoIsThis override
      // getSiteNames to change which sites are searched.
      return UserNameOrConnectGrammar.getGSL(getParty(), null, getSiteNames());
   }

}
