package server;

/*!!
//public
This class implements a group broadcast call.
//endpublic
!!*/

//public
public class GroupBroadcastCall extends BroadcastCall {

  /* Attributes */

  private static BroadcastCallSet bcs = new BroadcastCallSet();

  /* Construction */
  
  public GroupBroadcastCall(Party pCaller, Group g, int iPriority) {

    super(2, pCaller, g, iPriority, bcs);
    // The caller is the sender at first; setSender also signals audio start to the caller.
    setSender(pCaller);
  }

  /* API for CallMan */
  
  public static GroupBroadcastCall find(Group g) {

    return (GroupBroadcastCall)(bcs.find(g));
  }

  /**
   * Returns the set of users who should receive the broadcast:
   * all users in the group.
   */
  protected UserSet getInvitees(){
    return g.expand();
  }

  public void disconnect(Party pOther) {
     
    log("disconnect. pOther=", pOther);
    report(pOther, "Disconnect");
    // The party is removed from every set before the end-of-call check, so it is not counted as
    // available.
    psHolders.remove(pOther);
    psActive.remove(pOther);
    psPending.remove(pOther);

    if (!isFinished()) {

      // If the caller leaves, the whole broadcast ends. If the current sender leaves, sending
      // returns to the caller.
      if (pOther == pCaller) {
	endCall();
      }
      else {
	if (pOther == pSender) {
	  setSender(null);
	}

	checkAllOthersUnavailable();
      }
    }
  }

  public void setSender(Party pSender) {

    // A null sender always falls back to the caller, and every change signals the caller to start
    // audio again.
    super.setSender(pSender == null ? pCaller : pSender);
    signalEvent(new Call.StartAudio(pCaller));
  }

  public CMState getInProgressState(CallMan cm) {

    return new GroupBroadcastInProgressCMState(cm, this);
  }

  /* Servlet API */

  public String getAcceptPrompt(){
    return (iPriority == 2) ? "P.urgent" : "P.new_party";
  }
}
//endpublic
