package server;

/**
 * Urgent broadcast to the panic group of the caller's site, started by a
 * double touch of the call button.  The announcement is forced through the
 * speaker; the site may inhibit the chime.
 */
public class PanicBroadcastCMState extends GroupBroadcastCMState {

  public PanicBroadcastCMState(CallMan cm, String sGroupName) {

    super("PanicBroadcast", cm, sGroupName, true);
  }

  protected boolean isPanicBroadcast() {

    return true;
  }

  protected boolean isInhibitChime() {

    return getLocalSite().isInhibitPanicChime();
  }
}
