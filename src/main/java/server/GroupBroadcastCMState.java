/*
 * Drives a caller through starting a broadcast to a group. start rejects empty groups, then either
 * offers to join a broadcast already running for the group or announces and moves to Place, which
 * creates and places a new GroupBroadcastCall and hands over to the in-progress state. The nested
 * states keep an owner reference to reach the group, the urgency flag and the overridable hooks.
 * Subclasses use the protected constructor with their own state name and override
 * isPanicBroadcast, isInhibitChime and the prompt methods.
 */
package server;

//public
public class GroupBroadcastCMState extends CMState {

  /* Attributes */

  protected Group g;

  private boolean bUrgent;

  /* Construction */
  
  public GroupBroadcastCMState(CallMan cm, String sGroupName, boolean bUrgent) {

    this("GroupBroadcast", cm, sGroupName, bUrgent);
  }

  /* Internal construction */
  
  protected GroupBroadcastCMState(String sName, CallMan cm, String sGroupName, boolean bUrgent) {

    super(sName, cm);
    // The group is resolved by name once, and every later step uses this reference.
    g = getGroupMan().getGroup(sGroupName);
    this.bUrgent = bUrgent;
  }

  /* Abstract event handling */ 

  // Special handling when caller cancels call.

  public void handleCancel() {

    promptBye("P.cancelled_broadcast");
  }

  /* Top level state entry */
  
  public void start() {

    GroupBroadcastCall c;

    // An empty group ends the call with a prompt naming the group.
    if (!checkEmptyGroup())
      return;

    if ((c = GroupBroadcastCall.find(g)) != null) {

      // Joining is offered only when u is non-null and is a member of the group; otherwise the
      // caller hears that a broadcast is in progress.
      if (u != null && g.hasMember(u)) {

	setState(new AskToJoin(this, cm, c));
      }
      else {
	promptBye(new CatPrompt("P.is_already_in_progress",
				"P.try_again_later"));
      }
    }
    else {

      setState(new AnnounceBroadcast(this, cm));
    }
  }

  private boolean checkEmptyGroup() {
    if(g.isEmpty()){
      promptBye(new FatPrompt("P.no_members_in_group,1", g.getNamePrompt(getParty())));
      return false;
    }

    return true;
  }
  
  /* Announce broadcasting to <group>. */

  private static class AnnounceBroadcast extends PromptCMState {
    
    private final GroupBroadcastCMState owner;

    public AnnounceBroadcast(GroupBroadcastCMState state, CallMan cm) {

      super("AnnounceBroadcast", cm);
      owner = state;
    }

    public void start() {

      super.start();
    
      // When isForceSpeaker holds and the party is a phone client, the call manager's call is
      // ended before startAudio runs.
      if (isForceSpeaker() && getParty().isPhoneClient()) {
      
	getCallMan().endCall(false);
	startAudio();
      }
    }
    
    public Prompt getPrompt() {

      return owner.getAnnounceBroadcastPrompt();
    }
    
    public CMState getNextState() {

      return new Place(owner, cm);
    }

    public void handleCancel() {

      owner.handleCancel();
    }

    public boolean isForceSpeaker() {

      return owner.isPanicBroadcast();
    }
  }

  protected Prompt getAnnounceBroadcastPrompt() {
    
    if (bUrgent) {
      return new FatPrompt("P.urgent_broadcast_to,1", g.getNamePrompt(getParty()));
    }
    else {
      return new FatPrompt("P.broadcasting_to,1", g.getNamePrompt(getParty()));
    }
  }

  protected Prompt getAnnouncementPrompt() {
    
    if (bUrgent) {
      return new FatPrompt("P.urgent_broadcast_to,1", g.getNamePrompt(getParty()));
    }
    else {
      return new FatPrompt("P.broadcasting_to,1", g.getNamePrompt(getParty()));
    }
  }
  
  protected boolean isPanicBroadcast() {

    return false;
  }
 
  protected boolean isInhibitChime() {

    return false;
  }
 
  /* Settle into broadcasting. */

  private static class Place extends CMState {
    
    private final GroupBroadcastCMState owner;
    
    public Place(GroupBroadcastCMState state, CallMan cm) {

      super("PlaceBroadcast", cm);
      owner = state;
    }

    public void start() {

      GroupBroadcastCall c;
    
      // Existing broadcasts are checked again, since one can start for the group while the
      // announcement plays.
      if ((c = GroupBroadcastCall.find(owner.g)) != null) {

	if (owner.g.hasMember(getParty())) {

	  setState(new AskToJoin(owner, cm, c));
	}
	else {
	  promptBye(new CatPrompt("P.is_already_in_progress",
				  "P.try_again_later"));
	}
      }
      else {
	// Urgent broadcasts get priority 2 and others 0; GroupBroadcastCall uses priority 2 to choose
	// the "P.urgent" accept prompt.
	c = new GroupBroadcastCall(p, owner.g, (owner.bUrgent ? 2 : 0));

	if (c.place()) {
	  // Success and failure post the recent call with different final codes.
	  getUserMan().postRecentCall(getParty(), owner.g, null, 2, 0);
	  
	  // With the chime inhibited, the "P.new_party" prompt is skipped on success and the goodbye
	  // prompt on failure.
	  if (owner.isInhibitChime()) {
	    setState(new GroupBroadcastInProgressCMState(cm, c));
	  }
	  else {
	    prompt("P.new_party", new GroupBroadcastInProgressCMState(cm, c));
	  }
	} 
	else {
	  getUserMan().postRecentCall(getParty(), owner.g, null, 2, 10);
	  if (owner.isInhibitChime()) {
	    setState(new InactiveCMState(cm));
	  }
	  else {
	    promptBye("P.all_others_unavailable");
	  }
	}
      }
    }
  }

  /* There's already a call in progress; ask whether I should join it. */

  private static class AskToJoin extends YesOrNoCMState {
    
    private GroupBroadcastCall c;
    private final GroupBroadcastCMState owner;
    
    public AskToJoin(GroupBroadcastCMState state, CallMan cm, GroupBroadcastCall c) {

      super("AskToJoin", cm);
      owner = state;
      this.c = c;
    }

    public Prompt getPrompt(){

      return new FatPrompt("P.broadcast_to_group,1,P.is_already_in_progress,P.do_you_want_to_join_it",
			   c.getGroup().getNamePrompt(getParty()));
    }

    public void handleYes() {

      // The party joins the call before the release prompt plays, and the state then moves to
      // in-progress.
      c.join(getParty());
      prompt("P.release_ptt",
	     new GroupBroadcastInProgressCMState(cm, c));
      getUserMan().postRecentCall(getParty(), owner.g, null, 2, 0);
    }

    public void handleNo() {

      handleCancel();
    }

    public void handleCancel() {

      owner.handleCancel();
    }
  }
}
//endpublic
