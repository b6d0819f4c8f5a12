package server;

public class GroupBroadcastInProgressCMState extends BroadcastInProgressCMState {
  private GroupBroadcastCall c; // Broadcast call
  private HoldTimeoutEvent te; // Timeout event, null if none.  Only valid if this party
  // put the call on hold.

  // Interval after which a held broadcast is checked again
  private static final long cHoldTimeoutMillis = 60000L; // 60 seconds

  public GroupBroadcastInProgressCMState(CallMan cm, GroupBroadcastCall c) {
    super("GroupBroadcastInProgress", cm, c);
    this.c = c;
  }

  protected void startAudio() {
    log("startAudio");
    if (c.isHolder(p)) {
      // this guy put the call on hold
      cm.startAudioToParties(new PartySet());
      getServer().post(cHoldTimeoutMillis, new HoldTimeoutEvent());
    } else {
      cm.startBroadcastToParties(c.getBroadcastAddr(), c.getCaller(), c.getSender());
    }
    displayName();
  }

  public String getCallStatus() {
    return Text.get("T.Broadcast");
  }

  /** @inheritDoc */
  protected void displayName() {
    String sDisplayName = c.getCaller().getDisplayName();
    log("displayName. sDisplayName=", sDisplayName);
    cm.sendCallerName(sDisplayName, c.getCaller().getName(), c);
  }

  public void handleTouchDND() {
    log("handleTouchDND");
    if (getCallOnHold() != null) {
      handleTouchDNDHolding();
    } else {
      handleTouchDNDNotHolding();
    }
  }

  private void handleTouchDNDHolding() {
    log("handleTouchDNDHolding");
    te = null;

    LiveCall cOnHold = getCallOnHold();
    if (cOnHold == c) {
      // BROADCAST

      setCallOnHold(null);
      if (c.isFinished()) {

        promptBye("P.party_on_hold_disconnected");
      } else {
        //--- UNHOLD broadcast call
        c.unhold(p);

        if (c.isEveryoneElseHolding()) {
          // Everyone else still has the broadcast on hold

          prompt("P.please_hold");
        } else {
          // Rejoin call on hold.
          prompt("P.rejoining_call_on_hold");
        }
      }
    } else {
      // CALL ON HOLD (It isn't us, so it must be the call on hold)

      if (cOnHold.isFinished()) {
        // Other call on hold just disconnected.

        setCallOnHold(null);
        prompt("P.party_on_hold_disconnected");
      } else {
        // Other call
        // PUT BROADCAST ON HOLD and SWITCH TO OTHER CALL


        setCallOnHold(c);

        //--- HOLD broadcast call
        c.hold(p);

        //--- UNHOLD call
        cOnHold.unhold(p);

        if (cOnHold.isEveryoneElseHolding()) {
          // *       [In Your Call] : Switching to other Call. Please hold.

          prompt(
              new CatPrompt("P.switching_to_other_call", "P.please_hold"),
              cOnHold.getInProgressState(cm));
        } else {

          // *       [Others Call] : Switching to other Call.
          prompt("P.switching_to_other_call", cOnHold.getInProgressState(cm));
        }
      }
    }
  }

  private void handleTouchDNDNotHolding() {
    log("handleTouchDNDNotHolding");
    // BROADCAST, CALL WAITING
    LiveCall cCallWaiting = getCallWaiting();
    if (cCallWaiting != null) {
      // we have a call waiting, hang up on it.
      rejectCallWaiting();
    } else {
      c.hold(p); // Place on hold

      // *       Broadcast -> Hold -> Broadcast Hold
      setCallOnHold(c);
      prompt("P.holding");
    }
  }

  public void handleTouchCallHold() {
    log("handleTouchCallHold");
    if (!getConfig().isBroadcastResponse()) {
      return;
    }

    if (c.getSender() == c.getCaller()) {
      // No one is talking, so let me talk!
      c.setSender(p);
      playPromptOnBadge("P.button_beep");
      startAudio();
    } else if (c.getSender() != p) {
      prompt("P.back_in_range");
    }
    // If we are already sending, ignore duplicate presses
  }

  public void handleTouchCallHoldReleased() {
    log("handleTouchCallHoldReleased");
    if (!getConfig().isBroadcastResponse()) {
      return;
    }

    if (c.getSender() == p) {
      // I was talking
      // Stop talking

      broadcastPrompt("P.release_ptt", new Released(this, cm));
    }
  }

  private static class Released extends CMState {
    private final GroupBroadcastInProgressCMState outer;

    /**
     * Constructor
     *
     * @param state outer state
     * @param cm containing CallMan
     */
    public Released(GroupBroadcastInProgressCMState state, CallMan cm) {
      super("Released", cm);
      outer = state;
    }

    public void start() {

      outer.c.setSender(null);

      setState(outer.c.getInProgressState(cm));
    }
  }

  public void handleDTMF(char chDTMF) {
    if (p.isCiscoPhone() && c.getCaller() != p) {
      // On Cisco phones, any DTMF key from a listener toggles talking.

      if (c.getSender() == p) {
        handleTouchCallHoldReleased();
      } else {
        handleTouchCallHold();
      }
    } else {
      super.handleDTMF(chDTMF);
    }
  }

  public StringSet getSoftKeys() {
    if (isCallWaiting()) {
      return new StringSet(Text.get("T.Accept"), Text.get("T.Reject"));
    } else {
      if (c == getCallOnHold()) {
        return new StringSet(Text.get("T.Unhold"));
      } else {
        return new StringSet(Text.get("T.Hold"));
      }
    }
  }

  public void handleSoftKey(String sSoftKey) {
    if (sSoftKey.equals(Text.get("T.Accept"))) {
      handleTouchCall();
    } else {
      // handleTouchDND handles [Unhold], [Hold], etc.
      handleTouchDND();
    }
  }

  public void handleAllOthersDisconnected(boolean bUrgent) {
    if (isCallWaiting()) {
      log("Picking up waiting call");

      Call cCallWaiting = getCallWaiting();
      setCallWaiting(null);
      if (c.getSender() == p) {
        prompt(
            new CatPrompt("P.no_others_listening", "P.party_left"), new IncomingCMState(cm, cCallWaiting));
      } else {
        prompt("P.party_left", new IncomingCMState(cm, cCallWaiting));
      }
    } else {
      if (c.getSender() == p) {
        prompt("P.no_others_listening", new GoodbyeCMState(cm, "P.party_left"));
      } else {
        setState(new GoodbyeCMState(cm, "P.party_left"));
      }
    }
  }

  public void handleStartAudio() {
    startAudio();
  }

  /** Event fired when the hold on the broadcast times out. */
  private class HoldTimeoutEvent extends Q.Event {
    /** Constructor */
    public HoldTimeoutEvent() {
      te = this;
    }

    /** Logging */
    public void log() {
    }

    public void dispatch() {
      LiveCall cOnHold = getCallOnHold();
      if (!isDead()
          && te == this
          && cOnHold == c) {

        // Holds have expired.

        if (c.isFinished()) {
          setCallOnHold(null);
          GroupBroadcastInProgressCMState.this.log("Broadcast on hold timed out");
          promptBye("P.party_on_hold_disconnected");
        } else {
          // Broadcast is not finished; check again later.
          getServer().post(cHoldTimeoutMillis, this);
        }
      }
    }
  }
}
