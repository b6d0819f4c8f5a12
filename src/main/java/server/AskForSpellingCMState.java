package server;

/**
 * A dialog state that asks the user to spell a name, and then passes the
 * matched name on to the next state.
 */
abstract class AskForSpellingCMState extends NameDialogCMState
{
   /**
    * The initial prompt.
    */
   protected Prompt p;

   /**
    * Creates a new AskForSpellingCMState.
    */
   public AskForSpellingCMState(String sState, CallMan cm, Prompt p)
   {
      super(sState, cm);
      this.p = p;
      // The dialog receives this state twice, once as its owner and once as the SpeechDialog's
      // state, so grammar, prompt and next-state choices all come back here.
      setThread(new AskForSpellingDialog(this, this));
   }

   /**
    * Gets the initial prompt.
    */
   public Prompt getPrompt()
   {
      return p;
   }

   /**
    * Gets the next state, given the full name the user selected.
    */
   public abstract CMState getNextState(String sName);

   /**
    * Gets the state to go to after the user affirms the given name. Defaults
    * to calling getNextState.
    */
   public CMState getNextStateAfterConfirm(String sName)
   {
      return getNextState(sName);
   }

   // The name of the site this party is connected to.
   
   protected String getSiteName()
   {
      // Uses the inherited u, so the site is that of the party on this call.
      return u.getConnectedSiteName();
   }

   protected abstract String createGrammar();
   
   /**
    * Supplies none of its own content; grammar and initial prompt are taken from the enclosing
    * state each time they are asked for.
    */
   private static class AskForSpellingDialog extends SpeechDialog
   {
      private final AskForSpellingCMState state;
      
      public AskForSpellingDialog(AskForSpellingCMState state, AskForSpellingCMState cs)
      {
         super(cs, false);
         this.state = state;
      }

      @Override
      public String createGrammar()
      {
         return state.createGrammar();
      }
   
      @Override
      public String getGrammarName()
      {
         // Fixed name, so every subclass's grammar is registered as "spelledname".
         return "spelledname";
      }
   
      @Override
      public Prompt createInitialPrompt()
      {
         return state.getPrompt();
      }
   
      @Override
      public DialogResult processResult(int iResult)
      {
         return new AskForSpellingResult(this, this, iResult);
      }

      private static class AskForSpellingResult extends SingleNameResult
      {
         private final AskForSpellingDialog dialog;

         public AskForSpellingResult(AskForSpellingDialog dialog, AskForSpellingDialog d, int iResult)
         {
            super(d, iResult);
            this.dialog = dialog;
         }
   
         public CMState getActionState(CallMan cm)
         {
            // sName is inherited from SingleNameResult and holds the matched name.
            return dialog.state.getNextState(sName);
         }
   
         public CMState getActionStateAfterConfirm(CallMan cm)
         {
            // Unless a subclass overrides getNextStateAfterConfirm, this leads to the same state
            // as getActionState.
            return dialog.state.getNextStateAfterConfirm(sName);
         }

         public String toString()
         {
            return "AskForSpelling," + super.toString();
         }
      }
   }
}
