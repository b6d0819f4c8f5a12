package server;

/**
 * A dialog state that asks for a user name.
 *
 * Differs from AskForUserNameCMState in that the user name is restricted to
 * a specific group (usually a department).
 */
abstract class AskForUserNameInDeptCMState extends AskForNameCMState
{
   /**
    * @param sState the state of this CMState, for reporting in call logs
    * @param cm the CallMan for this CMState
    * @param p the initial prompt
    */
   public AskForUserNameInDeptCMState(String sState, CallMan cm, Prompt p)
   {
      super(sState, cm, p);
   }

   /** Returns the group containing all users to search for. */
   abstract Group getDepartment();

   protected String createGrammar()
   {
      // Takes getDepartment in place of site names, so matches are limited to that group;
      // getDepartment is called each time the grammar is built.
      return UserNameInDeptGrammar.getGSL(getParty(), u, getDepartment());
   }
}
