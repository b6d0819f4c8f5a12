package server;

/**
  * Atom Prompt used by EscalatingPrompt. Can play variations escalating
  * and repeating last variation.
  */
class EscalatingAtomPrompt extends AtomPrompt {

  // Number of playing prompt (1 = first, 2 = second, ...)
  private int iToPlay;

  // Used prompt is played out?
  private boolean bPlayedOut;

  public EscalatingAtomPrompt (String sPrompt) {
    super(sPrompt);
  }

  /**
   * Each call advances one variation until the count is reached, then repeats the last. With 3
   * variations, calls return sFileName, sFileName1, sFileName2, sFileName2, and so on.
   */
  public String getVariation(PartyInfo pi) {
    if (!bPlayedOut)  {
      iToPlay++;

      // If number of Prompt Variation is reached then freeze on
      // last Prompt Variation.
      if (iToPlay == getCountVariations(pi))
        bPlayedOut = true;
    }
    return (iToPlay == 1 ? sFileName : sFileName+(iToPlay-1));
  }

  public boolean isPlayedOut() {
    return bPlayedOut;
  }
}
