/*
 * Trains speaker verification on spoken digit strings. The state plays a digit sequence, and
 * TrainDigitsDialog listens with a four-digit grammar keyed to the user name. An utterance counts
 * as valid only when the recognised snDigits text equals the current sequence. When the dialog
 * needs more data, the utterance count goes up and a new sequence is drawn. Subclasses choose the
 * state that follows.
 */
package server;

/**
 * Train digits.
 *
 * Prompts user by playing the 4 digits and having them said back, for speaker verification training.
 */
abstract class TrainDigitsCMState extends DialogCMState
{
  protected int cUtterances;
  protected String sDigits;

  public TrainDigitsCMState(String sState,CallMan cm)
  {
    super(sState,cm);
    // Sets sDigits before the dialog is attached, because the dialog's initial prompt reads it
    // through getPrompt.
    setDigitsString();
    setThread(new TrainDigitsDialog(this,this));
  }

  public Prompt getPrompt()
  { return new DigitsPrompt(sDigits); }

  private static String explode(String s)
  {
    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < s.length(); ++i)
    {
      if (i != 0)
        sb.append(' ');
      sb.append(s.charAt(i));
    }
    return sb.toString();
  }

  private void setDigitsString()
  { sDigits = SVDigits.getDigitsSequence(u.getName(),cUtterances,cUtterances); }

  public Prompt getInvalidUtterancePrompt()
  { return getPrompt(); }

  abstract CMState getNextState(CallMan cm);

  public Prompt getMoreDataNeededPrompt()
  {
    // Count first, then a new sequence, so the returned prompt already holds the next digits.
    ++cUtterances;
    setDigitsString();
    return getPrompt();
  }
  
  private static class TrainDigitsDialog extends SVTrainingDialog
  {
    private final TrainDigitsCMState state;

    public TrainDigitsDialog(TrainDigitsCMState state,TrainDigitsCMState cs)
    {
      super(cs);
      this.state = state;
    }

    public String createGrammar()
    { return FileRefGrammar.getGSL(getParty(),"digits.ngo","FourDigits"); }

    public String getGrammarName()
    { return "digits"; }
    
    public Prompt createInitialPrompt()
    { return state.getPrompt(); }
    
    public DialogResult processResult(int iResult)
    { return new TrainDigitsResult(this,iResult); }
    
    public String getSVKey()
    { return u.getUserName(); }
    
    public Prompt getInvalidUtterancePrompt()
    { return state.getInvalidUtterancePrompt(); }
    
    public Prompt getMoreDataNeededPrompt()
    { return state.getMoreDataNeededPrompt(); }

    /**
     * The dialog is told it needs at least 10 valid utterances.
     */
    public int getMinValidUtterances()
    { return 10; }

    private class TrainDigitsResult extends DialogResult
    {
      public TrainDigitsResult(TrainDigitsDialog d,int iResult)
      { super(d,iResult); }
      
      public CMState getActionState(CallMan cm)
      { return state.getNextState(cm); }
      
      /**
       * Exact string match against the sequence currently held by the state.
       */
      public boolean isValid()
      { return state.sDigits.equals(getStringValue("snDigits")); }

      public String toString()
      { return "Train Digits " + state.sDigits; }
    }
  }
}
