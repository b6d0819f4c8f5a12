package server;

/**
 * Recognition result for SRT. It moves to NotifyResult state to send the recognition result to the
 * client.
 * 
 */
class SRTRecResult extends DialogResult {
  private String sType;
  /**
   * This is null for every type other than "RECOGNITION".
   */
  private DialogResult r;

  /**
   * Create a new result.
   * 
   * @param d the dialog that recognized the result
   * @param iResult the index of the recognition result for that dialog
   * @param sType the type of result
   * @param r the dialog result
   */
  public SRTRecResult(SpeechDialog d, int iResult, String sType, DialogResult r) {
    super(d, iResult);
    this.sType = sType;
    this.r = r;
  }

  /**
   * Return the type of recognition result (e.g., "RECOGNITION").
   * 
   * @return the type
   */
  public String getType() {
    return sType;
  }

  /**
   * Return the dialog result.
   * 
   * @return the result
   */
  public DialogResult getResult() {
    return r;
  }

  /**
   * Return the next action state for the result.
   * 
   * @param cm the call manager
   * @return the action state
   */
  public CMState getActionState(CallMan cm) {
    // The next state is chosen by the owning CM state's getSRTNextState, not by the result type.
    return d.getCMState().getSRTNextState(this);
  }

  /**
   * Not supported for SRT results.
   * 
   * @param cm the call manager
   * @return null
   */
  public Prompt getConfirmPrompt(CallMan cm) {
    // SRT results never use a confirm prompt; reaching this method fails the debug check.
    Debug.fail();
    return null;
  }

  /**
   * Return the confidence of the result.
   * 
   * @return the confidence
   */
  public int getConfidence() {
    // The confidence is 0 when there is no wrapped result, such as for ABORTED or other
    // non-recognition types.
    if (r != null) {
      return r.getConfidence();
    }
    else {
      return 0;
    }
  }

  /**
   * Returns a printable string.
   * 
   * @return the string
   */
  public String toString() {
    // Only RECOGNITION results carry a dialog result to print; other types print just their type.
    if (sType.equals("RECOGNITION")) {
      return r.toString();
    }
    else {
      return sType;
    }
  }
}
