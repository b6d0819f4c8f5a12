package server;

/**
 * CallMan state used by SRT. It is based on MenuCMState and goes as follows.
 * <ul>
 * <li>Play the menu.</li>
 * <li>Try to interpret the answer.</li>
 * <li>Notify the client of the result.</li>
 * <li>Go to the inactive state.</li>
 * </ul>
 * 
 */
public class SRTMenuCMState extends MenuCMState {
  private int iSession;
  private String sFileName;
  private SRTParms srp;

  private long iStartTime; // start time in ms

  /**
   * Create a new state.
   * 
   * @param iSession the session number
   * @param cm the call manager
   * @param srp the SRT parameters
   */
  public SRTMenuCMState(int iSession, CallMan cm, SRTParms srp) {
    // A NullPrompt is passed to the parent state.
    super("SRTMenuCMState", cm, new NullPrompt());
    this.iSession = iSession;
    this.srp = srp;
  }

  /**
   * Start the state.
   * 
   */
  public void start() {
    // The start time is taken before the menu plays, so the reported recognition time includes
    // prompt playback.
    iStartTime = System.currentTimeMillis();
    super.start();
  }

  /**
   * Return true if recording prompts for SRT.
   * 
   * @return true
   */
  public boolean isSRT() {
    return true;
  }

  /**
   * Return SRT parameters.
   * 
   * @return parameters
   */
  public SRTParms getSRTParms() {
    return srp;
  }

  /**
   * Returns next state for a dialog result. The next state notifies the client of the result.
   * 
   * @param r the dialog result
   * @return the next state
   */
  public CMState getSRTNextState(SRTRecResult r) {
    // Every SRT result, including non-recognition types, goes to NotifyResult.
    return new NotifyResult(this, cm, r);
  }

  /**
   * Does not send the caller name.
   * 
   */
  public void sendCallerName() {
  }

  /**
   * Handle audio as started.
   * 
   */
  public void startAudio() {
    handleAudioStarted();
  }

  /**
   * Return true to process universal.
   * 
   * @return true
   */
  public boolean checkUniversal(DialogResult r) {
    return true;
  }

  /**
   * Return true to allow "Yes" and "No".
   * 
   * @return true
   */
  public boolean checkConfirm(DialogResultSet rs) {
    return true;
  }

  /**
   * Local state to notify the client of the recognition result. After notifying the client, it
   * goes to the inactive state.
   * 
   */
  private static class NotifyResult extends CMState {
    private SRTRecResult rr;
    private final SRTMenuCMState srtState;

    public NotifyResult(SRTMenuCMState state, CallMan cm, SRTRecResult rr) {
      super("NotifyResult", cm);
      srtState = state;
      this.rr = rr;
    }

    public void start() {
      // This is the time elapsed since the owning state's start().
      long iRecTimeMillis = System.currentTimeMillis() - srtState.iStartTime;
      SRTResult r = new SRTResult(getUser().getName(), rr, iRecTimeMillis, 0);

      getServer().getServerStream().notifySRTResult(srtState.iSession, r);
      Log.log(r.toString());
      // Department call info is recorded only when adaptation is on and the wrapped result is a
      // CallResult. Other result types and null skip it.
      if (getSystemInfo().fdi.bAdaptation && rr.getResult() instanceof CallResult) {
        // If we're doing Department Adaptation watch what the user confirms.
        u.addDeptCallInfo(((CallResult) rr.getResult()).ssNames);

      }
      // After notifying, the call always moves to the inactive state.
      setState(new InactiveCMState(cm));
    }
  }
}
