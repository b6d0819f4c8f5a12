package server;

/**
 * In-progress state for one party of a unicast call. It handles hold and unhold, call waiting,
 * switching or merging with a held call, and restoring the call after the link comes back.
 */
public class UnicastInProgressCMState extends LiveInProgressCMState {
	private static final double dBargeInSecs=1;
	
	public UnicastInProgressCMState(CallMan cm, UnicastCall c) {
		this("UnicastInProgress", cm, c);
	}
	public UnicastInProgressCMState(String sName, CallMan cm, UnicastCall c) {
		super(sName, cm, c);
	}

	protected void startAudio() {
		log("startAudio");
		cm.startAudioToParties(getCall().getAudioSources());
		displayName();
	}
	private UnicastCall getCall() {
		return ((UnicastCall) c);
	}

	public String getCallStatus() {
		return Text.get("T.Call");
	}

	protected void displayName() {
		String sDisplayName, sName;
		if (isCallWaiting()) {
			sDisplayName=getCallWaiting().getCaller().getDisplayName();
			sName=getCallWaiting().getCaller().getName();

		} else if ((p==c.getCaller()) || !getCall().isActive(c.getCaller())) {
			//  If I'm the caller or the caller isn't active, display name of any other active party.
			if (!c.isFinished()) {
				PartySet psActive=getCall().getActive();
				// Both names stay empty if no other active party is found, and empty strings are
				// sent.
				sDisplayName="";
				sName="";
				for (int i=0; i<psActive.size(); i++) {
					if (psActive.elementAt(i)!=p) {
						sDisplayName=psActive.elementAt(i).getDisplayName();
						sName=psActive.elementAt(i).getName();
						break;
					}
				}
			} else {
				//  If the call is finished, show that the party disconnected
				sDisplayName=Text.get("T.PARTY DISCONNECTED");
				sName="";
			}
			
		} else {
			sDisplayName=c.getCaller().getDisplayName();
			sName=c.getCaller().getName();
		}
		log("displayName. Displayed name: " + sDisplayName + " Internal name: " + sName);
		cm.sendCallerName(sDisplayName, sName, c);
	}

	/**
	 * Under these conditions a touch is held back briefly, so that a second touch can switch to
	 * DTMF entry. Otherwise it acts at once.
	 */
	public void handleTouchDND() {
		// If 	
		//	- I'm not holding this call
		//	- There's no phone set
		//	- The call has a phone party
		if ((getCallOnHold()!=c) && (getPhone()==null) && (((UnicastCall) c).hasPhoneParty())) {
			setState(new CheckForDoubleTouch(this, cm, (UnicastCall) c));
		} else {
			handleTouchDNDX();
		}
	}

	//---------------------------------------------------------
	//  CheckForDoubleTouch
	//---------------------------------------------------------
	//	Wait and see if there are two touches in quick
	//  succession. If so switch to DTMF entry.
	private static class CheckForDoubleTouch extends UnicastInProgressCMState {
		/**
		 * Runs as a full in-progress state while waiting. A second touch within the window goes to
		 * DTMF entry. The timeout performs the single-touch action.
		 */
		private final UnicastInProgressCMState owner;
		//-------------------------------------
		//  TimeoutEvent
		//-------------------------------------
		class TimeoutEvent extends Q.Event {
			public void log() {
			}
			public void dispatch() {
				// The event still fires after this state has been replaced, for example by a
				// second touch. The dead check stops a stale single-touch action.
				if (!isDead()) {
					handleTouchDNDX();
				}
			}
		}

		//----------------------------------------------------
		//	Construtor
		//----------------------------------------------------
		public CheckForDoubleTouch(UnicastInProgressCMState state, CallMan cm, UnicastCall c) {
			super(cm, c);
			owner=state;
		}
		public void start() {
			// 600 is the double-touch window, in the units Server.post takes.
			getServer().post(600, new TimeoutEvent() );
		}
		public void handleTouchDND() {
			setState(new DTMFCMState(cm, ((UnicastCall) c)));
		}
	}

	/**
	 * The checks run in priority order: this call is held, another call is held, a call is
	 * waiting, and finally hold this call.
	 */
	public void handleTouchDNDX() {
		
		log("handleTouchDND");
		LiveCall cOnHold=getCallOnHold();
		LiveCall cCallWaiting=getCallWaiting();
		
		//	If the call on hold is the same as the active call unhold the call.
		//  If it's finished just say bye-bye... that'll clear it out
		if (cOnHold==c) {
			// The hold slot is cleared in both branches, so a finished held call does not stay in
			// it.
			setCallOnHold(null);
			if (c.isFinished()) {
				promptBye("P.party_on_hold_disconnected");
			} else {
				c.unhold(p);
				if (c.isEveryoneElseHolding()) {
					prompt("P.please_hold");
				} else {
					prompt("P.rejoining_call_on_hold");
				}
			}
		
		//	If another call is on hold, switch to it if it's a broadcast
		//  call, otherwise ask whether to merge the calls.
		} else if (cOnHold!=null) {
			if (cOnHold.isFinished()) {
				setCallOnHold(null);
				prompt("P.party_on_hold_disconnected");
			} else {
 				// The current call is held before switching, so the party is never live in two
 				// calls.
 				c.hold(p);
				if (cOnHold.isBroadcast()) {
					// There is only one hold slot. The call being left takes it, and the broadcast
					// call becomes live.
					setCallOnHold(c);
					cOnHold.unhold(p);
					if (cOnHold.isEveryoneElseHolding()) {
						prompt(new CatPrompt("P.switching_to_other_call", "P.please_hold"), cOnHold.getInProgressState(cm));
					} else {
						prompt("P.switching_to_other_call", cOnHold.getInProgressState(cm));
					}
				} else {
					// For a non-broadcast call the current call stays held while AskToMerge waits
					// for an answer.
					setState(new AskToMerge(this, cm));
				}
			}
			
		//	Is there a call waiting? If so reject it.
		} else if (cCallWaiting!=null) {
			rejectCallWaiting();
		
		//	There's no one on hold and no one is waiting so hold this call.
		} else {
			c.hold(p);
			setCallOnHold(c);
			prompt("P.holding");
		}
	}

	public void handleChangedIPAddr(int ipAddrOld) {
		log("handleChangedIPAddr. ipAddrOld=" + ipAddrOld);
		getCall().changedIPAddr(u, ipAddrOld);
	}

	public void handleOtherJoined(Party pOther) {
		log("handleOtherJoined. pOther=", pOther);
		prompt("P.new_party");
	}

	public void handleOtherDisconnected(Party pOther) {
		log("handleOtherDisconnected. pOther=", pOther);
		prompt("P.party_left");
	}
	
	public void handleOtherHolds(Party pOther) {
		log("handleOtherHolds. pOther=", pOther);
		if (c.isEveryoneElseHolding()) {
			prompt("P.please_hold");
		} else {
			prompt("P.party_left");
		}
	}
	public void handleOtherUnholds(Party pOther) {
		log("handleOtherUnholds. pOther=", pOther);
		prompt("P.new_party");
	}
	public void handleOtherUnavailable(Entity eOther, int iReason) {
		log("handleOtherUnavailable. eOther=", eOther, "iReason=" + iReason);
		prompt(new FatPrompt("1,P.could_not_join", eOther.getNamePrompt(getParty())));
	}

	public void handleAllOthersUnavailable() {
		log("handleAllOthersUnavailable");
		// All others unavailable is treated as all others disconnected.
		handleAllOthersDisconnected(false);
	}

	/**
	 * Every reference to cOld is moved to cNew: the hold slot, the waiting slot and the current
	 * call. The hold slot keeps cNew only if this party actually holds it.
	 */
	public void handleMerge(UnicastCall cOld, UnicastCall cNew) {
		log("handleMerge. cOld=", cOld, " cNew= ", cNew);
		if (getCallOnHold()==cOld) {
			if (cNew.isHolder(p)) {
				setCallOnHold(cNew);
			} else {
				setCallOnHold(null);
			}
		}

		// If the new call is holding make sure we're holding it and vice versa.
		if ((getCallOnHold()==cNew) && !cNew.isHolder(p)) {
			setCallOnHold(null);
		}
		
		if (getCallWaiting()==cOld) {
			setCallWaiting(cNew);
		}
		
		if (c==cOld) {
			c=cNew;
		}
		
		// The new-party prompt plays only when this party is not holding the merged call.
		if (!getCall().isHolder(p)) {
			prompt("P.new_party");
		}
	}
	public void handleTransfer(Entity eTransfer) {
		log("handleTransfer. eTransfer=", eTransfer);
		CMState csNext;
		if (eTransfer.isPhone()) {
			csNext=new PlacePhoneCMState(cm, (Phone) eTransfer);
		} else {
			csNext=new PlaceCMState(cm, eTransfer, false);
		}
		prompt(new FatPrompt("P.transferring_to,1", eTransfer.getNamePrompt(getParty(), 1)), csNext);
	}
	public void handleOtherChangedIPAddr(User uOther, int ipAddrOld) {
		log("handleOtherChangedIPAddr. uOther=", uOther, " ipAddrOld= " + ipAddrOld);
		cm.changeIPAddr(uOther, ipAddrOld);
	}
	// On the first ping after the link comes back, restore the
	// preserved state of this call.

	public void handleFirstPing() {
		// Nothing is restored unless call preservation is enabled. Phone clients also need their
		// own setting.
		if (!getConfig().isPreserveCalls()) {
			return;
		}

		// Phone client calls are only preserved when configured.
		if (u.isPhoneClient() && !getConfig().isPreservePhoneClientCalls()) {
			return;
		}
		
		// The hold status is sent before any prompt, so the client's indicator matches the
		// restored state.
		cm.sendHoldStatus();

		if (getCallOnHold()==c) {
			// Preserving calls.
			// The party was holding this call at the time the link went down.
			// So he's holding now.
			prompt("P.holding");

		} else if (c.isEveryoneElseHolding()) {
			// Preserving calls.
			// The party wasn't holding this call at the time the link went down.
			// But everyone else is.
			prompt("P.please_hold");

		} else {

			// Preserving calls.
			// The party wasn't holding this call at the time the link went down.
			// No one else is holding it either.
			Log.log("Reconnecting call");
			// A phone client's own call is ended and reconnected only after the prompt has played
			// (see ReconnectPhoneClient).
			if (u.isPhoneClient()) {
				setState(new ReconnectPhoneClient(this, cm, c.getInProgressState(cm)));
			} else {
				prompt("P.new_party");
				getCall().reconnect(getParty());
			}
		}
	}

	//---------------------------------------
	//  Soft Keys
	//---------------------------------------
	public StringSet getSoftKeys() {
		if (isCallWaiting()) {
			return new StringSet(Text.get("T.Accept"), Text.get("T.Reject"));
		} else if (c==getCallOnHold()) {
			return new StringSet(Text.get("T.Unhold"), Text.get("T.EndCall"));
		} else {
			return new StringSet(Text.get("T.Hold"), Text.get("T.EndCall"));
		}
	}
	/**
	 * Labels are compared with the same localized Text values that getSoftKeys returns.
	 */
	public void handleSoftKey(String sSoftKey) {
		if (sSoftKey.equals(Text.get("T.Accept"))) {
			handleTouchCall();
		} else if (sSoftKey.equals(Text.get("T.EndCall"))) {
			handleTouchEndCall();
		} else {
			// Reject, Hold and Unhold all arrive here. handleTouchDNDX tells them apart using the
			// hold and call-waiting state.
			handleTouchDND();
		}
	}
	//---------------------------------------------------------------------------
	//	ReconnectPhoneClient
	//---------------------------------------------------------------------------
	//	This state is a simple extension to PlayPromptCMState.
	//	It ends the phone client's call on start and sends the
	//	signal to reconnect the call once the prompt has played.
	//  Pings are ignored in this state.
	//---------------------------------------------------------------------------
	private static class ReconnectPhoneClient extends PlayPromptCMState {
		private final UnicastInProgressCMState owner;

		public ReconnectPhoneClient(UnicastInProgressCMState state, CallMan cm, CMState csNext) {
			super("ReconnectPhoneClient", cm, csNext, "P.new_party");
			owner=state;
		}
		public void start() {
			((PhoneClientSignalMan) u.getSignalMan()).endCall();
			super.start();
		}
		/**
		 * Further pings must not restart the reconnect while the prompt is playing.
		 */
		public void handleFirstPing() {
			// Don't start the call until the prompt has played.
		}
		public void promptPlayed() {
			// The reconnect goes through the owner, whose call is the one being restored.
			owner.getCall().reconnect(getParty());
		}
	}

	//----------------------------------------
	//  handleDTMF
	//----------------------------------------
	public void handleDTMF(char chDTMF) {
		// DTMF is not sent while this party holds the call.
		if (getCallOnHold()==c) return;
		if (getParty().isPhoneClient() || getParty().isCiscoPhone()) {
			Log.log("Sending DTMF tone " + chDTMF);
			getCall().sendDTMF("" + chDTMF, -1);
		}
	}


	//---------------------------------------------------------------------------
	//	AskToMerge
	//---------------------------------------------------------------------------
	private static class AskToMerge extends YesOrNoCMState { 
		private LiveCall cOnHold;
		private final UnicastInProgressCMState owner;
		//-------------------------------------
		//	Constructor
		//-------------------------------------
		public AskToMerge(UnicastInProgressCMState state, CallMan cm) {
			super("AskToMerge", cm, "P.ask_merge_calls");
			owner=state;
			// The held call is captured when the question is asked. owner.c is still the current,
			// now held, call.
			cOnHold=getCallOnHold();
			owner.log("AskToMerge");
		}
		
		//-------------------------------------
		//	Overidden Callbacks.
		//-------------------------------------
		public void handleYes() {
			owner.log("handleYes");
			if (checkPartiesDisconnected()) return;
			
			// If the merge succeeds, the merged call becomes current and the hold slot is cleared.
			// If it fails, the two calls swap: the current call is held and the other is rejoined.
			if (((UnicastCall) cOnHold).merge(p, owner.getCall())) {
				owner.c=cOnHold;
				setCallOnHold(null);
				prompt("P.conferencing");
			} else {
				setCallOnHold(owner.c);
				owner.c=cOnHold;
				owner.c.unhold(p);
				prompt(new CatPrompt("P.cannot_conference", "P.switching_to_other_call"), owner.c.getInProgressState(cm));
			}
		}
		public void handleNo() {
			owner.log("handleNo");
			if (checkPartiesDisconnected()) return;

			// Swap: the current call takes the hold slot, and the previously held call becomes
			// current and is unheld.
			setCallOnHold(owner.c);
			owner.c=cOnHold;
			owner.c.unhold(p);
			if (owner.c.isEveryoneElseHolding()) {
				prompt(new CatPrompt("P.switching_to_other_call", "P.please_hold"));
			} else {
				prompt("P.switching_to_other_call");
			}
		}
		public void handleCancel() {
			owner.log("handleCancel");
			if (checkPartiesDisconnected()) return;

			// Rejoins the current call. The other call stays in the hold slot.
			owner.c.unhold(p);
			if (owner.c.isEveryoneElseHolding()) {
				prompt(new CatPrompt("P.rejoining_call_on_hold", "P.please_hold"));
			} else {
				prompt("P.rejoining_call_on_hold");
			}
		}
		public void handleLinkFailed() {
			owner.log("handleLinkFailed");
			owner.handleLinkFailed();
		}
		/**
		 * Merges are passed to the owner so its call and slot references stay up to date during
		 * the question.
		 */
		public void handleMerge(UnicastCall cOld, UnicastCall cNew) {
			owner.log("handleMerge. cOld=", cOld, " cNew=", cNew);
			owner.handleMerge(cOld, cNew);
		}

		//-------------------------------------
		//	Private Methods.
		//-------------------------------------
		private boolean checkPartiesDisconnected() {
			// Returns true when it has handled a finished call. If both calls are finished the
			// state ends. If one is finished the party continues, unheld, in the one that
			// survives.
			if (owner.c.isFinished() || cOnHold.isFinished()) {
				setCallOnHold(null);
				if (owner.c.isFinished() && cOnHold.isFinished()) {
					promptBye("P.parties_on_hold_disconnected");
				} else {
					if (owner.c.isFinished()) {
						owner.c=cOnHold;
					}
					owner.c.unhold(p);
					prompt("P.party_on_hold_disconnected");
				}
				return true;
			}
			return false;
		}
		private void prompt(String sPrompt) {
			owner.prompt(sPrompt);
		}
		private void prompt(Prompt p) {
			owner.prompt(p);
		}
	}
}
