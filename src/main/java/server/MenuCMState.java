/*
 * Runs the main voice menu of a call. MenuCMState sends an outgoing caller name when it starts and
 * runs a MenuDialog speech dialog. It sends cancel, soft keys, touch-call-double and failed
 * confirmations to other call states. MenuDialog builds the recognition grammar, reads the
 * recognized action name and turns it, by its position in saActions, into one of the nested result
 * classes. Each result reads its own slots, builds a confirmation prompt, can name permission bits
 * with a matching refusal prompt, and creates the call state that carries out the command. Some
 * results have a separate after-confirm variant, and each toString gives a short comma-separated
 * description of the command.
 */
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import server.GroupInfo.PermissionsInfo;
import util.Util;

/**
* The main menu state.
*/
public class MenuCMState extends NameDialogCMState {
	/**
	 * Prompt placed before u.getGeniePrompt() in getPrompt. It is a NullPrompt when no prefix is
	 * given, or an AtomPrompt such as the try-again prompt.
	 */
	private Prompt prPrefix;

	/**
	 * Starts the main menu with a NullPrompt prefix.
	 */
	public MenuCMState (CallMan cm) {
		this(cm, new NullPrompt());
	}

	/**
	 * Wraps a prompt name in an AtomPrompt. handleConfirmFailed uses this form with "P.try_again".
	 */
	public MenuCMState (CallMan cm, String sPrompt) {
		this(cm, new AtomPrompt(sPrompt));
	}

	/**
	 * Uses the state name "MainMenu". The four-argument form lets a caller choose another name.
	 */
	public MenuCMState (CallMan cm, Prompt prPrefix) {
		this("MainMenu", cm, prPrefix);
	}

	/**
	 * prPrefix is assigned before the MenuDialog is created and installed with setThread. The
	 * dialog's createInitialPrompt reads the prefix back through getPrompt.
	 */
	public MenuCMState (String sName, CallMan cm, Prompt prPrefix) {
		super(sName, cm);
		this.prPrefix = prPrefix;
		setThread(new MenuDialog(this));
	}

	public void start () {
		// The caller name is sent before super.start() runs.
		sendCallerName();
		super.start();
	}

	/**
	* Sends the outgoing caller name.
	*/
	public void sendCallerName () {
		// Passes one fixed name string, so each call through this state sends the same outgoing
		// caller name.
		cm.sendCallerName("EXAMPLECORP");
	}

	/**
	* If confirm fails, try again.
	*/
	public void handleConfirmFailed () {
		// Replaces this state with a new main menu whose prefix is the try-again prompt. getPrompt
		// then joins that prompt to the genie prompt, and the user can speak a command again.
		setState(new MenuCMState(cm, "P.try_again"));
	}

	/**
	* Return the prompt. Uses Genie prompt as the escalating prompt.
	*/
	public Prompt getPrompt () {
		// Builds an EscalatingPrompt from two prompts. The first is the prefix concatenated with
		// u.getGeniePrompt(). The second is that genie prompt alone. With the no-prefix
		// constructor, the first part starts with a NullPrompt.
		return new EscalatingPrompt(new CatPrompt(prPrefix, u.getGeniePrompt()), u.getGeniePrompt());
	}

	public void handleCancel () {
		// Cancelling leaves the menu for GoodbyeCMState.
		setState(new GoodbyeCMState(cm));
	}

	public boolean isTouchCallDoubleUsed () {
		// Touch-call-double is offered only when getPanicGroup returns a group.
		return getPanicGroup() != null;
	}

	public void handleTouchCallDouble () {
		// The broadcast is logged before the state changes.
		Log.log("Panic broadcast");
		// getPanicGroup() is dereferenced without a check. This handler relies on the same
		// non-null panic group that isTouchCallDoubleUsed tests.
		setState(new PanicBroadcastCMState(cm, getPanicGroup().getName()));
	}
	
	public StringSet getSoftKeys () {
		// Offers a single soft key, EndCall.
		return new StringSet("EndCall");
	}
	
	public void handleSoftKey (String sSoftKey) {
		// The key name is not inspected. Any soft key press goes through handleCancel to the
		// goodbye state.
		handleCancel();
	}
	
	
	/**
	* State that plays a generic, unimplemented message.
	*/
	private static class UnimplementedCMState extends PlayPromptCMState {
		public UnimplementedCMState (CallMan cm, String sPrompt) {
			// Prepends "P." to the given prompt name. For a slot value "x" the state plays the
			// AtomPrompt "P.x".
			super("Unimplemented", cm, new AtomPrompt("P." + sPrompt));
		}
	}
	
	/**
	* The main menu dialog.
	*/
	protected static class MenuDialog extends SpeechDialog {
		/**
		 * A name's position in this array is the index that the createResult switch uses. "Call"
		 * is 0, "Dial" 16 and "Unimplemented" 66, 67 entries in all. Inserting or reordering a
		 * name shifts every later index, so the switch cases must be moved to match.
		 */
		private static String[] saActions = {
			"Call", "Screen", "WhoIsBlocked", "RecordGreeting", "PlayGreeting", "EraseGreeting",
			"Goodbye", "SendMessage", "SendEMail", "PlayMessages", "DeleteMessages", "WhoCalled",
			"WhereIs", "WhoAmI", "TestVoiceprints", "Invite", "Dial", "ForwardToPhone",
			"ForwardToOther", "ForwardToName", "ForwardGroupCalls", "StopForwarding",
			"StopForwardingGroupCalls", "LogIn", "LogOut", "RecordName", "Transfer",
			"TransferToExt", "AddToGroup", "RemoveFromGroup", "WhatGroups", "WhoIsInGroup",
			"Locate", "WhereAmI", "Tour", "AssignLocation", "Help", "LearnName", "UnlearnName",
			"Broadcast", "RecordVoiceprint", "EraseVoiceprint", "EraseVoiceprintFor", "WhatTimeIsIt", "AutoAnswer",
			"Chat", "WhatChat", "WhoIsInChat", "SendPage", "EnablePages", "LearnCommands",
			"UnlearnCommands", "AnnounceThroughSpeaker", "Redial", "PlayWelcome", "BeamMeUp", "PlayTestTone",
			"ConnectTo", "FunnyGenie", "Dictation", "AddToMultipleGroups", "RemoveFromMultipleGroups",
			"RecordNotes", "PlayNotes", "HandOff", "FaceToFace", "Unimplemented"};		// These names must correspond to the actions in MainMenuGrammar.
		/**
		 * Typed reference to the owning menu state, kept so createInitialPrompt can call its
		 * getPrompt.
		 */
		private MenuCMState cs;

		public MenuDialog (MenuCMState cs) {
			super(cs);
			this.cs = cs;
		}

		public String createGrammar() {
			String sJIT;
			// When the config flag is set, the grammar text comes from a local file. Otherwise
			// MainMenuGrammar generates it for the current party. Either way the text is logged
			// before it is returned.
			if (s.getConfig().isReadJITFromFile())
				sJIT = readJITFromFile();
			else
				sJIT = MainMenuGrammar.getGSL(getParty()); 
			Log.log(sJIT);
			return sJIT;
		}

		private String readJITFromFile () {
			try {
				// Reads a fixed absolute path on the local machine; no other location is tried.
				File f = new File("c:\\jit.txt");
				FileReader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);
				// Each line is appended followed by "\n", the last one included. Lines "a" and "b"
				// yield "a\nb\n", and a file with no lines yields the empty string.
				String sJIT = "";
				String sLine;
				while ((sLine = br.readLine()) != null) {
					sJIT += sLine;
					sJIT += "\n";
				}
				// Closes the FileReader that br wraps once the last line has been read.
				fr.close();
				Log.log("Successfully read JIT: " + sJIT);
				return sJIT;
			} catch (Exception e) {
				// Any exception while opening or reading is reported through Debug.fail with the
				// exception message. The method then returns null instead of grammar text.
				Debug.fail("Error reading c:\\jit.txt: " + e.getMessage());
				return null;
			}
		}
		
		public String getGrammarName () {
			// Fixed name under which this dialog's grammar is identified.
			return "mainmenu";
		}

		public Prompt createInitialPrompt() {
			// The opening prompt comes from the owning state, so the prefix given to its
			// constructor is included.
			return cs.getPrompt();
		}

		public DialogResult processResult (int iResult) {
			// Reads the recognized action name from the snAction slot of result iResult and lets
			// createResult turn it into a DialogResult.
			String sAction = getStringValue(iResult, "snAction");
			return createResult(iResult, sAction);
		}

		public DialogResult createResult (int iResult, String sAction) {
			// Looks up the action name's index in saActions. Each case builds the result class
			// whose name matches the entry at that index. It passes this dialog and the result
			// number so the result can read its own slots. Example: "WhereIs" is at index 12, so
			// it yields a WhereIsResult.
			int i = Util.findStringInArray(sAction, saActions);
			switch (i) {
			case 0: return new CallResult(this, iResult);
			case 1: return new ScreenResult(this, iResult);
			case 2: return new WhoIsBlockedResult(this, iResult);
			case 3: return new RecordGreetingResult(this, iResult);
			case 4: return new PlayGreetingResult(this, iResult);
			case 5: return new EraseGreetingResult(this, iResult);
			case 6: return new GoodbyeResult(this, iResult);
			case 7: return new SendMessageResult(this, iResult);
			case 8: return new SendEMailResult(this, iResult);
			case 9: return new PlayMessagesResult(this, iResult);
			case 10: return new DeleteMessagesResult(this, iResult);
			case 11: return new WhoCalledResult(this, iResult);
			case 12: return new WhereIsResult(this, iResult);
			case 13: return new WhoAmIResult(this, iResult);
			case 14: return new TestVoiceprintsResult(this, iResult);
			case 15: return new InviteResult(this, iResult);
			case 16: return new DialResult(this, iResult);
			case 17: return new ForwardToPhoneResult(this, iResult);
			case 18: return new ForwardToOtherResult(this, iResult);
			case 19: return new ForwardToNameResult(this, iResult);
			case 20: return new ForwardGroupCallsResult(this, iResult);
			case 21: return new StopForwardingResult(this, iResult);
			case 22: return new StopForwardingGroupCallsResult(this, iResult);
			case 23: return new LogInResult(this, iResult);
			case 24: return new LogOutResult(this, iResult);
			case 25: return new RecordNameResult(this, iResult);
			case 26: return new TransferResult(this, iResult);
			case 27: return new TransferToExtResult(this, iResult);
			case 28: return new AddToGroupResult(this, iResult);
			case 29: return new RemoveFromGroupResult(this, iResult);
			case 30: return new WhatGroupsResult(this, iResult);
			case 31: return new WhoIsInGroupResult(this, iResult);
			case 32: return new LocateResult(this, iResult);
			case 33: return new WhereAmIResult(this, iResult);
			case 34: return new TourResult(this, iResult);
			case 35: return new AssignLocationResult(this, iResult);
			case 36: return new HelpResult(this, iResult);
			case 37: return new LearnNameResult(this, iResult);
			case 38: return new UnlearnNameResult(this, iResult);
			case 39: return new BroadcastResult(this, iResult);
			case 40: return new RecordVoiceprintResult(this, iResult);
			case 41: return new EraseVoiceprintResult(this, iResult);
			case 42: return new EraseVoiceprintForResult(this, iResult);
			case 43: return new WhatTimeIsItResult(this, iResult);
			case 44: return new AutoAnswerResult(this, iResult);
			case 45: return new ChatResult(this, iResult);
			case 46: return new WhatChatResult(this, iResult);
			case 47: return new WhoIsInChatResult(this, iResult);
			case 48: return new SendPageResult(this, iResult);
			case 49: return new EnablePagesResult(this, iResult);
			case 50: return new LearnCommandsResult(this, iResult);
			case 51: return new UnlearnCommandsResult(this, iResult);
			case 52: return new AnnounceThroughSpeakerResult(this, iResult);
			case 53: return new RedialResult(this, iResult);
			case 54: return new PlayWelcomeResult(this, iResult);
			case 55: return new BeamMeUpResult(this, iResult);
			case 56: return new PlayTestToneResult(this, iResult);
			case 57: return new ConnectToResult(this, iResult);
			case 58: return new FunnyGenieResult(this, iResult);
			case 59: return new DictationResult(this, iResult);
			case 60: return new AddToMultipleGroupsResult(this, iResult);
			case 61: return new RemoveFromMultipleGroupsResult(this, iResult);
			case 62: return new RecordNotesResult(this, iResult);
			case 63: return new PlayNotesResult(this, iResult);
			case 64: return new HandOffResult(this, iResult);
			case 65: return new FaceToFaceResult(this, iResult);
			case 66: return new UnimplementedResult(this, iResult);
			default:
				// Any index outside 0 to 66, such as an action name missing from saActions,
				// reaches this branch. It reports a failure and returns null.
				Debug.fail();	// There should be one state for every action.
				return null;
			}
		}
	}

	/**
	* Main menu result for: call <action> "to" <name list>.
	*/
	protected static class CallResult extends NameResult {
		/**
		 * Java runs this initializer after super(d, iResult) returns, so the slot lookup happens
		 * once the NameResult constructor has finished.
		 */
		private boolean bUrgent = isAssigned("snUrgent");

		public CallResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// Passes the whole name list and the urgency flag. With more than one name, the
			// prompts and toString below describe the call as a conference.
			return new PlaceCMState(cm, ssNames, bUrgent);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// Chooses one of four prompts by urgency and name count. Urgent with two names gives
			// "P.itys_to_urgently_conference,1", and plain with one name gives "P.itys_to_call,1".
			if (bUrgent) {
				if (ssNames.size() > 1)
					return new FatPrompt("P.itys_to_urgently_conference,1", getNamesPrompt(1));
				else
					return new FatPrompt("P.itys_urgent_call_to,1", getNamesPrompt(1));					
			} else {
				if (ssNames.size() > 1)
					return new FatPrompt("P.itys_to_conference,1", getNamesPrompt(1));
				else
					return new FatPrompt("P.itys_to_call,1", getNamesPrompt(1));					
			}
		}

		public long getPermissions () {
			// Only urgent calls need a permission bit. 0L means no bit is required for a normal
			// call.
			return bUrgent ? PermissionsInfo.pUrgentCall : 0L;
		}

		public Prompt getPermissionsPrompt () {
			// Returns the urgent-call refusal, since urgency is the only case that asks for a
			// permission.
			return new AtomPrompt("P.no_permission_urgent_call");
		}
		
		public boolean checkUndeletedNames () {
			// An empty name list fails here without running the superclass check, because &&
			// short-circuits.
			return ssNames.size() >= 1 && super.checkUndeletedNames();
		}

		public String toString () {
			// Example: an urgent call to two names gives "Urgent Conference," followed by the
			// superclass text. A plain call to one name gives "Call,...".
			String sUrgent = bUrgent ? "Urgent " : "";
			if (ssNames.size() > 1)
				return sUrgent + "Conference," + super.toString();
			else
				return sUrgent + "Call," + super.toString();
		}
	}

	/**
	* Main menu result for
	* ```
	* [<action>] "calls" [["from" | "except" "from"] <name list>]
	* ```
	*/
	private static class ScreenResult extends SingleNameResult {
		/**
		 * bBlock chooses block or accept wording. bOnly and bExcept qualify the name list, and
		 * bBuddies is passed through. Each flag is false when its slot is unassigned.
		 */
		private boolean bBlock = isAssigned("snBlock"), bOnly = isAssigned("snOnly"), bExcept = isAssigned("snExcept"), bBuddies = isAssigned("snBuddies");

		public ScreenResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// Passes all four flags and the name list unchanged to the screening state.
			return new ScreeningCMState(cm, bBlock, bOnly, bExcept, bBuddies, ssNames);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// Splits on bBlock. The two helpers below test their cases in the same order.
			return bBlock ? getConfirmBlockPrompt() : getConfirmAcceptPrompt();
		}
		
		private Prompt getConfirmBlockPrompt () {
			// An empty list means all calls. Otherwise bExcept is tested before bOnly, so a result
			// with both set uses the "except from" wording.
			if (ssNames.size() == 0)
				return new AtomPrompt("P.itys_to_block_all_calls");
			else if (bExcept)
				return new FatPrompt("P.itys_to_block_calls_except_from,1", getNamesPrompt(2));
			else if (bOnly)
				return new FatPrompt("P.itys_to_block_calls_only_from,1", getNamesPrompt(2));
			else
				return new FatPrompt("P.itys_to_block_calls_from,1", getNamesPrompt(2));				
		}
		
		private Prompt getConfirmAcceptPrompt () {
			// Mirrors getConfirmBlockPrompt with accept wording. For example, bOnly with names
			// gives "P.itys_to_accept_calls_only_from,1".
			if (ssNames.size() == 0)
				return new AtomPrompt("P.itys_to_accept_all_calls");
			else if (bExcept)
				return new FatPrompt("P.itys_to_accept_calls_except_from,1", getNamesPrompt(2));
			else if (bOnly)
				return new FatPrompt("P.itys_to_accept_calls_only_from,1", getNamesPrompt(2));
			else
				return new FatPrompt("P.itys_to_accept_calls_from,1", getNamesPrompt(2));			
		}

		public long getPermissions () {
			// Blocking and accepting share one permission bit.
			return PermissionsInfo.pBlockAndAccept;
		}

		public Prompt getPermissionsPrompt () {
			return new AtomPrompt("P.no_permission_block_or_accept");
		}

		public String toString () {
			// The three flags are printed as booleans. Blocking with only bOnly set gives
			// "Block,true,false,false," followed by the names.
			if (bBlock)
				return "Block," + bOnly + "," + bExcept + "," + bBuddies + "," + super.toString();
			else
				return "Accept," + bOnly + "," + bExcept + "," + bBuddies + "," + super.toString();
		}
	}

	/**
	* Main menu result for: "who is blocked".
	*/
	private static class WhoIsBlockedResult extends ConfirmResult {
		public WhoIsBlockedResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// No slots are read; the result only confirms and switches state.
			return new WhoIsBlockedCMState(cm);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itya_who_is_blocked");
		}

		public String toString () {
			return "WhoIsBlocked";
		}
	}

	/**
	* Main menu result for: ```"record [my] greeting"```.
	*/
	private static class RecordGreetingResult extends NameResult {
		public RecordGreetingResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		private String getName () {
			// With no spoken name, the greeting is d.getUser()'s own. Otherwise only the first
			// name of the list is used.
			return (ssNames.size() == 0) ? d.getUser().getName() : ssNames.elementAt(0);
		}

		public CMState getActionStateAfterConfirm (CallMan cm) {
			// The after-confirm variant differs only in passing true as the last argument.
			return new RecordGreetingCMState(cm, getName(), true);
		}

		public CMState getActionState (CallMan cm) {
			return new RecordGreetingCMState(cm, getName(), false);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// Your own greeting uses a fixed prompt. For another name, Entity.getEntity looks the
			// name up on the party's server and its name prompt is spoken.
			if (ssNames.size() == 0)
				return new AtomPrompt("P.itys_to_record_a_greeting");
			else
				return new FatPrompt("P.itys_to_record_a_greeting_for,1", Entity.getEntity(getParty().getServer(), getName()).getNamePrompt(getParty()));
		}

		public String toString () {
			return "RecordGreeting";
		}
	}

	/**
	* Main menu result for: play [my] greeting.
	*/
	private static class PlayGreetingResult extends NameResult {
		public PlayGreetingResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		private String getName () {
			// Same fallback as RecordGreetingResult: no names means d.getUser()'s name, otherwise
			// the first name.
			return (ssNames.size() == 0) ? d.getUser().getName() : ssNames.elementAt(0);
		}

		public CMState getActionState (CallMan cm) {
			return new PlayGreetingCMState(cm, getName());
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// Fixed wording for your own greeting; otherwise the looked-up entity's name prompt
			// fills slot 1.
			if (ssNames.size() == 0)
				return new AtomPrompt("P.itys_to_play_back_your_greeting");
			else
				return new FatPrompt("P.itys_to_play_back_greeting_for,1", Entity.getEntity(getParty().getServer(), getName()).getNamePrompt(getParty()));
		}

		public String toString () {
			return "PlayGreeting";
		}
	}

	/**
	* Main menu result for: erase [my] greeting.
	*/
	private static class EraseGreetingResult extends NameResult {
		public EraseGreetingResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		private String getName () {
			// Same name fallback as the other greeting results.
			return (ssNames.size() == 0) ? d.getUser().getName() : ssNames.elementAt(0);
		}

		public CMState getActionState (CallMan cm) {
			return new EraseGreetingCMState(cm, getName());
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// Like the play and record results, the entity lookup runs only when a name was
			// spoken.
			if (ssNames.size() == 0)
				return new AtomPrompt("P.itys_to_erase_your_greeting");
			else
				return new FatPrompt("P.itys_to_erase_greeting_for,1", Entity.getEntity(getParty().getServer(), getName()).getNamePrompt(getParty()));
		}

		public String toString () {
			return "EraseGreeting";
		}
	}

	/**
	* Main menu result for: "live long".
	*/
	private static class GoodbyeResult extends ConfirmResult {
		/**
		 * Farewell state entered after a confirmed goodbye. It holds the GoodbyeResult that
		 * created it.
		 */
		static class LiveLongCMState extends CMState {
			private final GoodbyeResult result;
			
			public LiveLongCMState (GoodbyeResult result, CallMan cm) {
				super("LiveLong", cm);
				this.result = result;								
			}

			public void start () {
				// When either ph or u is null, the goodbye goes through promptBye. Otherwise
				// "P.live_long" is played, followed by 2.0 seconds of silence, and a Disconnect
				// state is given as the state to enter after the prompt.
				if (ph == null || u == null)
					promptBye("P.live_long");
				else {
					prompt(new CatPrompt("P.live_long",
										new SilencePrompt(2.0)), new Disconnect(this, cm));
				}
			}

			/**
			* Disconnects the call.
			*/
			static class Disconnect extends CMState {
				private final LiveLongCMState state; 
				
				public Disconnect (LiveLongCMState state, CallMan cm) {
					super("Disconnect", cm);
					this.state = state;
				}

				public void start () {
					// The call is ended first, then the state moves to InactiveCMState.
					cm.endCall(false);
					setState(new InactiveCMState(cm));
				}
			}
		}

		public GoodbyeResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The confirmed goodbye action is the LiveLongCMState above.
			return new LiveLongCMState(this, cm);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// Confirmation prompt for the goodbye command.
			return new AtomPrompt("P.itys_goodbye");
		}

		public String toString () {
			return "Goodbye";
		}
	}

	/**
	* Main menu result for: "send [an urgent] message to <name list>".
	*/
	private static class SendMessageResult extends NameResult {
		/**
		 * Urgency is read from snUrgent and passed to the message state. The confirm prompt does
		 * not mention it.
		 */
		boolean bUrgent = isAssigned("snUrgent");
		
		public SendMessageResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}
		
		public CMState getActionState (CallMan cm) {
			// The two trailing flags are fixed at true and false for a message started from the
			// main menu.
			return new SendMessageCMState(cm, ssNames, bUrgent, true, false);
		}
		
		public Prompt getConfirmPrompt (CallMan cm) {
			return new FatPrompt("P.itys_to_send_a_message_to,1", getNamesPrompt(2));
		}

		public long getPermissions () {
			// Naming the everyone group anywhere in the list requires pSendMessageToEveryone
			// instead of the inherited permission.
			return GroupMan.containsEveryoneGroupName(ssNames) ? PermissionsInfo.pSendMessageToEveryone : super.getPermissions();
		}
		
		public Prompt getPermissionsPrompt () {
			// Refusal prompt that names the everyone case.
			return new AtomPrompt("P.no_permission_send_message_to_everyone");
		}
		
		public String toString () {
			return "SendMessage," + super.toString();
		}
	}

	/**
	* Main menu result for: "e[lectronic]-mail <name list>".
	*/
	private static class SendEMailResult extends NameResult {
		public SendEMailResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The whole name list becomes the e-mail recipients of SendEMailCMState.
			return new SendEMailCMState(cm, ssNames);
		}
		
		public Prompt getConfirmPrompt (CallMan cm) {
			return new FatPrompt("P.itys_to_send_an_email_to,1", getNamesPrompt(2));
		}

		public String toString () {
			return "SendEmail," + super.toString();
		}
	}

	/**
	* Main menu result for: "{play | switch to play text} [[my] {new | old}] messages".
	*/
	private static class PlayMessagesResult extends NameResult {
		/**
		 * bText picks text or voice messages, and bOld picks old or new. Both are false when their
		 * slot is unassigned.
		 */
		boolean bOld = isAssigned("snOld"), bText = isAssigned("snText");

		public PlayMessagesResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The name list is the "from" list that the confirm prompts speak. The last argument
			// is null for playback started from the menu.
			if (bText)
				return new PlayTMessagesCMState(cm, ssNames, bOld, null);
			else
				return new PlayVMessagesCMState(cm, ssNames, bOld, null);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// With names, "from" wording is followed by the names. Without names, one of four
			// fixed prompts is used; text and old give "P.itys_to_play_old_text_messages".
			if (ssNames.size() > 0)
				if (bText)
					return new FatPrompt(bOld ? "P.itys_to_play_old_text_messages_from,1" : "P.itys_to_play_text_messages_from,1", getNamesPrompt(2));
				else
					return new FatPrompt(bOld ? "P.itys_to_play_old_voice_messages_from,1" : "P.itys_to_play_voice_messages_from,1",getNamesPrompt(2));
			else
				return new AtomPrompt(bText ?
					(bOld ? "P.itys_to_play_old_text_messages" : "P.itys_to_play_text_messages") :
					(bOld ? "P.itys_to_play_old_voice_messages" : "P.itys_to_play_voice_messages"));
		}

		public String toString () {
			// Example: voice messages that are not old give "PlayVMessages,New," followed by the
			// names.
			return (bText ? "PlayTMessages," : "PlayVMessages,") +
				(bOld ? "Old," : "New,") + super.toString();
		}
	}

	/**
	* Main menu result for: "delete [text] messages [from <name list>]".
	*/
	private static class DeleteMessagesResult extends NameResult {
		/**
		 * Text or voice deletion, false (voice) when snText is unassigned.
		 */
		private boolean bText = isAssigned("snText");

		public DeleteMessagesResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The same name list goes to whichever delete state bText selects.
			if (bText)
				return new DeleteTMessagesCMState(cm, ssNames);
			else
				return new DeleteVMessagesCMState(cm, ssNames);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// With names, "from" wording is used; otherwise one of two fixed prompts is chosen by
			// bText.
			if (ssNames.size() > 0)
				if (bText)
					return new FatPrompt("P.itys_to_delete_text_messages_from,1", getNamesPrompt(2));
				else
					return new FatPrompt("P.itys_to_delete_voice_messages_from,1", getNamesPrompt(2));
			else
				return new AtomPrompt(bText ?
					"P.itys_to_delete_text_messages" :
					"P.itys_to_delete_voice_messages");
		}

		public String toString () {
			// Example: text deletion gives "DeleteTMessages," followed by the names.
			return (bText ? "DeleteTMessages," : "DeleteVMessages,") + super.toString();
		}
	}

	/**
	* Main menu result for: "who called".
	*/
	private static class WhoCalledResult extends ConfirmResult {
		public WhoCalledResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cmState) {
			// Both flags are false for the command spoken in the main menu.
			return new WhoCalledCMState(cmState, false, false);
		}

		public Prompt getConfirmPrompt (CallMan cmState) {
			return new AtomPrompt("P.itya_who_called");
		}

		public String toString () {
			return "WhoCalled";
		}
	}

	/**
	* Main menu result for: "where is <name>".
	*/
	private static class WhereIsResult extends SingleNameResult {
		public WhereIsResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// sName is the single recognized name to locate.
			return new WhereIsCMState(cm, sName);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new FatPrompt("P.itys_to_locate,1", getSingleNamePrompt());
		}

		public long getPermissions () {
			// WhereIs and Locate share the locate permission bit and the same refusal prompt.
			return PermissionsInfo.pLocateCommands;
		}

		public Prompt getPermissionsPrompt () {
			return new AtomPrompt("P.no_permission_locate");
		}

		public String toString () {
			return "WhereIs," + super.toString();
		}
	}

	/**
	* Main menu result for: "who am i".
	*/
	private static class WhoAmIResult extends ConfirmResult {
		public WhoAmIResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			return new WhoAmICMState(cm);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itya_who_you_are");
		}

		public String toString () {
			return "WhoAmI";
		}
	}

	/**
	* Main menu result for: "test voiceprints".
	*/
	private static class TestVoiceprintsResult extends ConfirmResult {
		public TestVoiceprintsResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			return new TestVoiceprintsCMState(cm);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// Spoken through text-to-speech instead of a recorded prompt name.
			return new TTSPrompt("Testing voiceprints");
		}

		public String toString () {
			return "TestVoiceprints";
		}
	}

	/**
	* Main menu result for: "{invite | urgent invite} <name> [to conference]".
	*/
	private static class InviteResult extends NameResult {
		private boolean bUrgent;

		public InviteResult (MenuDialog d, int iResult) {
			super(d, iResult);
			// Assigned in the constructor body after super returns. CallResult reads the same slot
			// through a field initializer.
			bUrgent = isAssigned("snUrgent");
		}

		public CMState getActionState (CallMan cm) {
			// The whole name list is invited with the urgency flag.
			return new InviteCMState(cm, ssNames, bUrgent);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// The urgent wording is chosen only by bUrgent; the names fill slot 1 in both cases.
			if (bUrgent)
				return new FatPrompt("P.itys_to_urgently_invite,1", getNamesPrompt(1));
			else
				return new FatPrompt("P.itys_to_invite,1", getNamesPrompt(1));					
		}

		public String toString () {
			String sUrgent = bUrgent ? "Urgent " : "";
			// Example: an urgent invite gives "Urgent Invite," followed by the names.
			return sUrgent + "Invite," + super.toString();
		}
	}

	/**
	* Main menu result for: "dial <phone number> [| page <phone number>]".
	*/
	private static class DialResult extends PhoneNumberResult {
		private boolean bPager;

		public DialResult (MenuDialog d, int iResult) {
			super(d, iResult);
			// The pager flag is read straight from the dialog with the result number instead of
			// through the result's own isAssigned.
			bPager = d.isAssigned(iResult, "snPager");
		}

		public CMState getActionState (CallMan cm) {
			// The same state serves calls and pages, and bPager switches between them. The third
			// argument is true only in the after-confirm variant below.
			return new DialCMState(cm, getPhoneNumber(), false, bPager);
		}

		public CMState getActionStateAfterConfirm (CallMan cm) {
			return new DialCMState(cm, getPhoneNumber(), true, bPager);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// The spoken number's own prompt fills slot 1 of either the page or the call wording.
			if (bPager)
				return new FatPrompt("P.itys_to_send_a_page_to,1", getPhoneNumber().getPrompt());
			else
				return new FatPrompt("P.itys_to_call,1", getPhoneNumber().getPrompt());					
		}

		public String toString () {
			// Example: a page gives "PagePhoneNumber," followed by getPhoneNumber's text.
			if (bPager)
				return "PagePhoneNumber," + getPhoneNumber();
			else
				return "Dial," + getPhoneNumber();
		}
	}

	/**
	* Main menu result for: "forward to { desk | cell | home | voicemail}".
	*/
	private static class ForwardToPhoneResult extends ConfirmResult {
		/**
		 * Parallel to saPrompts: a destination's index here selects the confirm prompt at the same
		 * index. Index 0 pairs an empty name with an empty prompt.
		 */
		private static String[] saForwarding = {"", "desk", "cell", "home", "voicemail"};
		private static String[] saPrompts = {
			"", "P.itys_to_forward_to_desk",
			"P.itys_to_forward_to_cell",
			"P.itys_to_forward_to_home",
			"P.itys_to_forward_to_voicemail"};

		/**
		 * Java initializes fields in textual order, so sForward is read before iForwarding looks
		 * it up.
		 */
		private String sForward = getStringValue("snForward");
		/**
		 * Example: "cell" gives 2, which also selects "P.itys_to_forward_to_cell" from saPrompts.
		 */
		private int iForwarding = Util.findStringInArray(sForward, saForwarding);

		public ForwardToPhoneResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The index itself is the forwarding code given to ForwardCMState, with both string
			// arguments empty.
			return new ForwardCMState(cm, iForwarding, "", "");
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// Guards only the upper bound before indexing the parallel array.
			Debug.assertx(iForwarding < saPrompts.length);
			return new AtomPrompt(saPrompts[iForwarding]);
		}

		public String toString () {
			return "ForwardToPhone," + sForward;
		}
	}

	/**
	* Main menu result for: "forward to <phone number>".
	*/
	private static class ForwardToOtherResult extends PhoneNumberResult {
		public ForwardToOtherResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The last argument is false here and true in the after-confirm variant.
			return new ForwardToOtherCMState(cm, getPhoneNumber(), false);
		}

		public CMState getActionStateAfterConfirm (CallMan cm) {
			return new ForwardToOtherCMState(cm, getPhoneNumber(), true);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// The phone number's own prompt fills slot 1.
			return new FatPrompt("P.itys_to_forward_to,1", getPhoneNumber().getPrompt());
		}

		public String toString () {
			return "ForwardToNumber," + getPhoneNumber();
		}
	}

	/**
	* Main menu result for: "forward to user <name>".
	*/
	private static class ForwardToNameResult extends SingleNameResult {
		public ForwardToNameResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// Uses ForwardCMState with code 6, outside the 0 to 4 range of ForwardToPhoneResult's
			// indices. The target name goes in the last argument.
			return new ForwardCMState(cm, 6, "", sName);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new FatPrompt("P.itys_to_forward_to,1", getSingleNamePrompt());
		}

		public String toString () {
			return "ForwardToUser," + super.toString();
		}
	}

	/**
	* Main menu result for:
	* ```
	* "forward group calls to" <name>
	* ```
	*/
	private static class ForwardGroupCallsResult extends SingleNameResult {
		public ForwardGroupCallsResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The spoken name is where group calls will be sent.
			return new ForwardGroupCallsCMState(cm, sName);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new FatPrompt("P.itys_to_forward_group_calls_to,1", getSingleNamePrompt());
		}

		public String toString () {
			return "ForwardGroupCallsToUser," + super.toString();
		}
	}

	/**
	* Main menu result for: "stop forwarding".
	*/
	private static class StopForwardingResult extends ConfirmResult {
		public StopForwardingResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// Uses code 0, the index of the empty entry in ForwardToPhoneResult.saForwarding, with
			// no number and no name.
			return new ForwardCMState(cm, 0, "", "");
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itys_to_stop_forwarding");
		}

		public String toString () {
			return "StopForwarding";
		}
	}

	/**
	* Main menu result for: "stop forwarding group calls".
	*/
	private static class StopForwardingGroupCallsResult extends ConfirmResult {
		public StopForwardingGroupCallsResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// Passes an empty name to the same state that ForwardGroupCallsResult gives a spoken
			// name.
			return new ForwardGroupCallsCMState(cm, "");
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itys_to_stop_forwarding_group_calls");
		}

		public String toString () {
			return "StopForwardingGroupCalls";
		}
	}

	/**
	* Main menu result for: "log in <name>".
	*/
	private static class LogInResult extends SingleNameResult {
		public LogInResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The spoken name is the user to log in as.
			return new LogInCMState(cm, sName);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new FatPrompt("P.itys_to_log_in_as,1", getSingleNamePrompt());
		}

		public long getPermissions () {
			// Logging in as someone else requires its own permission bit.
			return PermissionsInfo.pLogInAsAnotherUser;
		}

		public Prompt getPermissionsPrompt () {
			return new AtomPrompt("P.no_permission_log_in_as");
		}

		public boolean isEnabledForPhone () {
			// Turned off by isEnabledForPhone but on by the other phone check below. LogOutResult
			// and AutoAnswerResult use the same pair.
			return false;
		}

		public boolean isEnabledForCiscoPhone () {
			return true;
		}

		public String toString () {
			return "LogIn," + super.toString();
		}
	}

	/**
	* Main menu result for "log out".
	*/
	private static class LogOutResult extends ConfirmResult {
		public LogOutResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// Log-out takes no slots.
			return new LogOutCMState(cm);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itys_to_log_out");
		}

		public boolean isEnabledForPhone () {
			// Same phone enablement pair as LogInResult.
			return false;
		}

		public boolean isEnabledForCiscoPhone () {
			return true;
		}

		public String toString () {
			return "LogOut";
		}
	}

	/**
	* Main menu result for: "record [my] name".
	*/
	private static class RecordNameResult extends NameResult {
		public RecordNameResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// Both public entry points delegate to the private overload, differing only in
			// bAfterConfirm.
			return getActionState(cm, false);
		}

		public CMState getActionStateAfterConfirm (CallMan cm) {
			return getActionState(cm, true);
		}

		private String getName () {
			// Same fallback as the greeting results: no names means d.getUser()'s own name.
			return (ssNames.size() == 0) ? d.getUser().getName() : ssNames.elementAt(0);
		}

		private CMState getActionState (CallMan cm, boolean bAfterConfirm) {
			// The name is resolved once and reused for the type test and the state.
			String sName = getName();
			// Pick the recording state by entity type.
			switch (Entity.getType(sName)) {
				case 1:
					return new RecordSiteNameCMState(cm, sName, bAfterConfirm);

				case 2:
					return new RecordGroupNameCMState(cm, sName, bAfterConfirm);

				case 3:
					if (UserMan.isOrdinaryName(sName))
						return new RecordNameCMState(cm, sName, bAfterConfirm);
					else
						return new RecordAddressNameCMState(cm, sName, bAfterConfirm);

				case 4:
					return new RecordLocationNameCMState(cm, sName, bAfterConfirm);

				default:
					Debug.fail();
					return null;
			}
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// Your own name has fixed wording. Otherwise the entity found on the party's server
			// speaks its name prompt in slot 1.
			if (ssNames.size() == 0)
				return new AtomPrompt("P.itys_to_record_my_name");
			else 
				return new FatPrompt("P.itys_to_record_a_name_prompt_for,1", Entity.getEntity(getParty().getServer(), getName()).getNamePrompt(getParty()));
		}

		public String toString () {
			return "RecordName," + super.toString();
		}
	}

	/**
	* Main menu result for: "transfer [and confirm] to <name>".
	*/
	private static class TransferResult extends SingleNameResult {
		public TransferResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// sName is the transfer target. The after-confirm variant passes true instead of
			// false.
			return new TransferCMState(cm, sName, false);
		}

		public CMState getActionStateAfterConfirm (CallMan cm) {
			return new TransferCMState(cm, sName, true);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new FatPrompt("P.itys_to_transfer,1", getSingleNamePrompt());
		}

		public String toString () {
			return "Transfer," + super.toString();
		}
	}

	/**
	* Main menu result for: "transfer [and confirm] to <phone number>".
	*/
	private static class TransferToExtResult extends PhoneNumberResult {
		public TransferToExtResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// Same TransferCMState as TransferResult, built from a phone number instead of a name.
			return new TransferCMState(cm, getPhoneNumber(), false);
		}

		public CMState getActionStateAfterConfirm (CallMan cm) {
			return new TransferCMState(cm, getPhoneNumber(), true);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// Shares the transfer wording with TransferResult, filled by the number's prompt.
			return new FatPrompt("P.itys_to_transfer,1", getPhoneNumber().getPrompt());
		}

		public String toString () {
			return "TransferToExtension," + super.toString();
		}
	}

	/**
	* Main menu result for: "add me to group <name>" | "add <name> to group <name>".
	*/
	private static class AddToGroupResult extends NameResult {
		public AddToGroupResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The full list goes to AddToGroupCMState, group name first.
			return new AddToGroupCMState(cm, ssNames);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// The group name is always the first in the list.
			Prompt pGroup = getEntity(ssNames.elementAt(0)).getNamePrompt(getParty());
			// With a second name, that member fills slot 1 and the group fills slot 2. With only
			// the group, the "add me" wording is used.
			if (ssNames.size() > 1)
				return new FatPrompt("P.itys_to_add,1,P.to_group,2", getEntity(ssNames.elementAt(1)).getNamePrompt(getParty()), pGroup);
			else
				return new FatPrompt("P.itys_to_add_me_to_group,1", pGroup);
		}

		public String toString () {
			return "AddToGroup," + super.toString();
		}
	}

	/**
	* Main menu result for: "add <name> to multiple groups".
	*/
	private static class AddToMultipleGroupsResult extends NameResult {
		public AddToMultipleGroupsResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The list is passed unchanged to the multiple-groups state.
			return new AddToMultipleGroupsCMState(cm, ssNames);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// Unlike AddToGroupResult, the first name here is the one being added, not a group. An
			// empty list uses the "add me" wording with no argument.
			if (ssNames.size() == 0)
				return new FatPrompt("P.itys_to_add_me_to_multiple_groups");
			else
				return new FatPrompt("P.itys_to_add,1,P.to_multiple_groups", getEntity(ssNames.elementAt(0)).getNamePrompt(getParty()));
		}

		public String toString () {
			return "AddToMultipleGroups," + super.toString();
		}
	}

	/**
	* Main menu result for: "remove me from group <name> | remove <name> from group <name>".
	*/
	private static class RemoveFromGroupResult extends NameResult {
		public RemoveFromGroupResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The list goes to RemoveFromGroupCMState, group name first.
			return new RemoveFromGroupCMState(cm, ssNames);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// The group name is always the first in the list.
			Prompt pGroup = getEntity(ssNames.elementAt(0)).getNamePrompt(getParty());
			// With a second name, that member fills slot 1 and the group slot 2; otherwise the
			// "remove me" wording is used.
			if (ssNames.size() > 1)
				return new FatPrompt("P.itys_to_remove,1,P.from_group,2", getEntity(ssNames.elementAt(1)).getNamePrompt(getParty()), pGroup);
			else
				return new FatPrompt("P.itys_to_remove_me_from_group,1", pGroup);
		}

		public String toString () {
			return "RemoveFromGroup," + super.toString();
		}
	}

	/**
	* Main menu result for: remove <name> from multiple groups.
	*/
	private static class RemoveFromMultipleGroupsResult extends NameResult {
		public RemoveFromMultipleGroupsResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			return new RemoveFromMultipleGroupsCMState(cm, ssNames);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// The first name, if any, is the one removed. An empty list uses the "remove me"
			// wording.
			if (ssNames.size() == 0)
				return new FatPrompt("P.itys_to_remove_me_from_multiple_groups");
			else
				return new FatPrompt("P.itys_to_remove,1,P.from_multiple_groups", getEntity(ssNames.elementAt(0)).getNamePrompt(getParty()));
		}

		public String toString () {
			return "RemoveFromMultipleGroups," + super.toString();
		}
	}

	/**
	* Main menu result for: "{check | what} groups".
	*/
	private static class WhatGroupsResult extends ConfirmResult {
		public WhatGroupsResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// Takes no slots.
			return new WhatGroupsCMState(cm);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itya_which_groups_you_belong_to");
		}

		public String toString () {
			return "WhatGroups";
		}
	}

	/**
	* Main menu result for: "who is in group <name>".
	*/
	private static class WhoIsInGroupResult extends SingleNameResult {
		public WhoIsInGroupResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// sName is the group whose members are listed.
			return new WhoIsInGroupCMState(cm, sName);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new FatPrompt("P.itya_who_is_in_group,1", getSingleNamePrompt());
		}

		public String toString () {
			return "WhoIsInGroup," + super.toString();
		}
	}

	/**
	* Main menu result for: "locate <group> [<location type> ...]".
	*/
	public static class LocateResult extends SingleNameResult {
		/**
		 * Location type from snLocation. It is passed to the state and used by isEnabledForPhone
		 * and toString.
		 */
		private String sLocation;

		public LocateResult (MenuDialog d, int iResult) {
			super(d, iResult);
			sLocation = getStringValue("snLocation");
		}

		public CMState getActionState (CallMan cm) {
			// The group name and the location type both go to LocateCMState.
			return new LocateCMState(cm, sName, sLocation);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new FatPrompt("P.itys_to_locate_members_of,1", getSingleNamePrompt());
		}

		public long getPermissions () {
			return PermissionsInfo.pLocateCommands;
		}

		public Prompt getPermissionsPrompt () {
			return new AtomPrompt("P.no_permission_locate");
		}
		
		public boolean isEnabledForPhone () {
			// Enabled for phone only when a location type was spoken, that is, when the value is
			// not the empty string.
			return !sLocation.equals("");
		}

		public String toString () {
			// Example: "Locate," then the names, then "," and the location type.
			return "Locate," + super.toString() + "," + sLocation;
		}
	}

	/**
	* Main menu result for: "where am i".
	*/
	private static class WhereAmIResult extends ConfirmResult {
		public WhereAmIResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			return new WhereAmICMState(cm);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itya_for_your_current_location");
		}

		public boolean isEnabledForPhone () {
			// Not offered on phone.
			return false;
		}

		public String toString () {
			return "WhereAmI";
		}
	}

	/**
	* Main menu result for: "{take | end | guided} [the] tour".
	*/
	private static class TourResult extends ConfirmResult {
		private boolean bBegin;

		public TourResult (MenuDialog d, int iResult) {
			super(d, iResult);
			// true starts the tour, false ends it.
			bBegin = isAssigned("snBegin");
		}

		public CMState getActionState (CallMan cm) {
			return new BeginEndTourCMState(cm, bBegin);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			if (bBegin)
				return new AtomPrompt("P.itys_to_begin_tour");
			else
				return new AtomPrompt("P.itys_to_end_tour");
		}

		public long getPermissions () {
			// Only beginning a tour needs the administration bit; ending requires none.
			return bBegin ? PermissionsInfo.pAdministration : 0L;
		}

		public Prompt getPermissionsPrompt () {
			return new AtomPrompt("P.no_permission_tour");
		}

		public boolean isEnabledForPhone () {
			return false;
		}

		public String toString () {
			if (bBegin)
				return "BeginTour";
			else
				return "EndTour";
		}
	}

	/**
	* Main menu result for: assign location.
	*/
	private static class AssignLocationResult extends ConfirmResult {
		public AssignLocationResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			return new AssignLocationCMState(cm);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itys_to_assign_location");
		}

		public long getPermissions () {
			// Assigning a location needs the administration bit.
			return PermissionsInfo.pAdministration;
		}

		public Prompt getPermissionsPrompt () {
			return new AtomPrompt("P.no_permission_assign_location");
		}

		public boolean isEnabledForPhone () {
			// Not offered on phone.
			return false;
		}

		public String toString () {
			return "AssignLocation";
		}
	}

	/**
	* Main menu result for: "help".
	*/
	private static class HelpResult extends ConfirmResult {
		public HelpResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// Help takes no slots.
			return new HelpCMState(cm);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itya_for_help");
		}

		public String toString () {
			return "Help";
		}
	}

	/**
	* Main menu result for: "learn {user | group | location | address} name".
	*/
	private static class LearnNameResult extends ConfirmResult {
		/**
		 * A type's index here is used by both switches below: 0 user, 1 group, 2 location, 3
		 * address.
		 */
		private static String[] saTypes = {"user", "group", "location", "address"};
		private int iType;

		public LearnNameResult (MenuDialog d, int iResult) {
			super(d, iResult);
			// Example: snLearn "group" gives 1, which selects LearnGroupNameCMState and
			// "P.itys_to_learn_group_name".
			iType = Util.findStringInArray(getStringValue("snLearn"), saTypes);
			// A value missing from saTypes is reported here.
			Debug.assertx(iType != -1);
		}

		public CMState getActionState (CallMan cm) {
			// Each index has its own learn state; the default reports a failure and returns null.
			switch (iType) {
				case 0: return new LearnUserNameCMState(cm);
				case 1: return new LearnGroupNameCMState(cm);
				case 2: return new LearnLocationNameCMState(cm);
				case 3: return new LearnAddressNameCMState(cm);
				default:
					Debug.fail();
					return null;
			}
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			switch (iType) {
				case 0: return new AtomPrompt("P.itys_to_learn_user_name");
				case 1: return new AtomPrompt("P.itys_to_learn_group_name");
				case 2: return new AtomPrompt("P.itys_to_learn_location_name");
				case 3: return new AtomPrompt("P.itys_to_learn_address_book_name");
				default:
					Debug.fail();
					return null;
			}
		}

		public String toString () {
			// Only the upper bound is checked before indexing.
			Debug.assertx(iType < saTypes.length);
			return "LearnName," + saTypes[iType];
		}
	}

	/**
	* Main menu result for: "unlearn {user | group | location | address} name".
	*/
	private static class UnlearnNameResult extends ConfirmResult {
		/**
		 * Same table as LearnNameResult, looked up with the snUnlearn slot.
		 */
		private static String[] saTypes = {"user", "group", "location", "address"};
		private int iType;

		public UnlearnNameResult (MenuDialog d, int iResult) {
			super(d, iResult);
			// Example: "address" gives 3, which selects UnlearnAddressNameCMState.
			iType = Util.findStringInArray(getStringValue("snUnlearn"), saTypes);
			Debug.assertx(iType != -1);
		}

		public CMState getActionState (CallMan cm) {
			switch (iType) {
				case 0: return new UnlearnUserNameCMState(cm);
				case 1: return new UnlearnGroupNameCMState(cm);
				case 2: return new UnlearnLocationNameCMState(cm);
				case 3: return new UnlearnAddressNameCMState(cm);
				default:
					Debug.fail();
					return null;
			}
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			switch (iType) {
				case 0: return new AtomPrompt("P.itys_to_unlearn_user_name");
				case 1: return new AtomPrompt("P.itys_to_unlearn_group_name");
				case 2: return new AtomPrompt("P.itys_to_unlearn_location_name");
				case 3: return new AtomPrompt("P.itys_to_unlearn_address_book_name");
				default:
					Debug.fail();
					return null;
			}
		}

		public String toString () {
			return "UnlearnName," + saTypes[iType];
		}
	}

	/**
	* Main menu result for: "{broadcast | urgent broadcast} [to] <name>".
	*/
	private static class BroadcastResult extends SingleNameResult {
		/**
		 * Urgency flag, read after super returns like CallResult's.
		 */
		private boolean bUrgent = isAssigned("snUrgent");

		public BroadcastResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// sName is the group broadcast to.
			return new GroupBroadcastCMState(cm, sName, bUrgent);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			if (bUrgent)
				return new FatPrompt("P.itys_urgent_broadcast_to,1", getSingleNamePrompt());
			else
				return new FatPrompt("P.itys_to_broadcast_to,1", getSingleNamePrompt());
		}

		public long getPermissions () {
			// The everyone group needs pBroadcastToEveryone, plus pUrgentBroadcast when urgent,
			// but not pBroadcast. Other groups need exactly one bit, pUrgentBroadcast or
			// pBroadcast.
			if (GroupMan.isEveryoneGroupName(sName))
				return PermissionsInfo.pBroadcastToEveryone | (bUrgent ? PermissionsInfo.pUrgentBroadcast : 0L);
			else
				return bUrgent ? PermissionsInfo.pUrgentBroadcast : PermissionsInfo.pBroadcast;
		}

		public Prompt getPermissionsPrompt () {
			// The everyone message is chosen only when the party lacks that bit. Otherwise the
			// refusal names urgency. Example: an urgent everyone broadcast by a party holding
			// pBroadcastToEveryone gets "P.no_permission_urgent_broadcast".
			if (GroupMan.isEveryoneGroupName(sName) && !getParty().hasPermissions(PermissionsInfo.pBroadcastToEveryone))
				return new AtomPrompt("P.no_permission_broadcast_to_everyone");
			else
				return new AtomPrompt(bUrgent ? "P.no_permission_urgent_broadcast" : "P.no_permission_broadcast");
		}

		public String toString () {
			return "Broadcast," + super.toString();
		}
	}

	/**
	* Main menu result for: "record voiceprint".
	*/
	private static class RecordVoiceprintResult extends ConfirmResult {
		public RecordVoiceprintResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The flag is false for the command spoken in the menu.
			return new RecordVoiceprintCMState(cm, false);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itys_to_record_voice_print");
		}

		public boolean isEnabledForPhone () {
			// Not offered on phone.
			return false;
		}

		public String toString () {
			return "RecordVoiceprint";
		}
	}

	/**
	* Main menu result for: "erase voiceprint".
	*/
	private static class EraseVoiceprintResult extends ConfirmResult {
		public EraseVoiceprintResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// Passes an empty name, where EraseVoiceprintForResult passes the spoken name. The
			// boolean is true only in the after-confirm variant.
			return new EraseVoiceprintCMState(cm, "", false);
		}

		public CMState getActionStateAfterConfirm (CallMan cm) {
			return new EraseVoiceprintCMState(cm, "", true);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itys_to_erase_your_voice_print");
		}

		public long getPermissions () {
			// Erasing your own voiceprint and erasing another's use different bits.
			return PermissionsInfo.pEraseVoiceprint;
		}

		public Prompt getPermissionsPrompt () {
			return new AtomPrompt("P.no_permission_erase_voice_print");
		}

		public boolean isEnabledForPhone () {
			return false;
		}

		public String toString () {
			return "EraseVoiceprint";
		}
	}

	/**
	* Main menu result for: "erase voiceprint for".
	*/
	private static class EraseVoiceprintForResult extends SingleNameResult {
		public EraseVoiceprintForResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The spoken name selects whose voiceprint is erased.
			return new EraseVoiceprintCMState(cm, sName, false);
		}

		public CMState getActionStateAfterConfirm (CallMan cm) {
			return new EraseVoiceprintCMState(cm, sName, true);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new FatPrompt("P.itys_to_erase_voice_print_of,1", getSingleNamePrompt());
		}

		public long getPermissions () {
			return PermissionsInfo.pEraseOthersVoiceprint;
		}

		public Prompt getPermissionsPrompt () {
			return new AtomPrompt("P.no_permission_erase_others_voice_print");
		}

		public String toString () {
			return "EraseVoiceprintFor," + super.toString();
		}
	}

	/**
	* Main menu result for: "what time is it".
	*/
	private static class WhatTimeIsItResult extends ConfirmResult {
		public WhatTimeIsItResult(MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// Takes no slots.
			return new WhatTimeIsItCMState(cm);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itya_what_time_it_is");
		}

		public String toString () {
			return "WhatTimeIsIt";
		}
	}

	/**
	* Main menu result for: "autoanswer {on | off}".
	*/
	private static class AutoAnswerResult extends ConfirmResult {
		/**
		 * false when snOn is unassigned, so an unmarked result reads as "off".
		 */
		private boolean bOn = isAssigned("snOn");

		public AutoAnswerResult(MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The on/off flag is the only argument besides cm.
			return new AutoAnswerCMState(cm, bOn);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt(bOn ? "P.itys_autoanswer_on" : "P.itys_autoanswer_off");
		}

		public boolean isEnabledForPhone () {
			return false;
		}

		public boolean isEnabledForCiscoPhone () {
			// Same phone enablement pair as LogInResult.
			return true;
		}

		public String toString () {
			return bOn ? "AutoAnswer On" : "AutoAnswer Off";
		}
	}

	/**
	* Main menu result for: "{enter | leave} conference [<name>]".
	*/
	private static class ChatResult extends SingleNameResult {
		public ChatResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// An empty sName is passed through to the chat state as well.
			return new ChatCMState(cm, sName);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			new CatPrompt();
			// An empty name means leaving the current chat room. Any other name means entering
			// that person's room.
			if (!sName.equals(""))
				return new FatPrompt("P.itys_to_enter_chat_room_for,1", getSingleNamePrompt());
			else
				return new AtomPrompt("P.itys_to_leave_chat_room");
		}

		public long getPermissions () {
			// Entering and leaving share one permission bit.
			return PermissionsInfo.pChat;
		}

		public Prompt getPermissionsPrompt () {
			return new AtomPrompt("P.no_permission_enter_or_leave_chat_room");
		}

		public String toString () {
			// The label follows the same empty-name test as the confirm prompt.
			if (sName.equals(""))
				return "LeaveConference";
			else
				return "JoinConference," + super.toString();
		}
	}

	/**
	* Main menu result for: "what conference".
	*/
	private static class WhatChatResult extends ConfirmResult {
		public WhatChatResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			return new WhatChatCMState(cm);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itya_what_chat");
		}

		public String toString () {
			return "WhatConference";
		}
	}

	/**
	* Main menu result for: "who is in conference [for <name>]".
	*/
	private static class WhoIsInChatResult extends SingleNameResult {
		public WhoIsInChatResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// An empty name is passed through to the state unchanged.
			return new WhoIsInChatCMState(cm, sName);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// An empty name asks about the caller's own room; otherwise the spoken name fills slot
			// 1.
			if (sName.equals(""))
				return new AtomPrompt("P.itya_who_is_in_my_chat_room");
			else
				return new FatPrompt("P.itya_who_is_in_chat_room_for,1", getSingleNamePrompt());
		}

		public String toString () {
			if (sName.equals(""))
				return "WhoIsInConference";
			else
				return "WhoIsInConferenceFor," + super.toString();
		}
	}

	/**
	* Main menu result for: send a page to <person>
	*/
	private static class SendPageResult extends SingleNameResult {
		public SendPageResult(MenuDialog d, int iResult) {
			super(d, iResult);
		}
		
		public CMState getActionState (CallMan cm) {
			// sName is the person paged.
			return new SendPageCMState(cm, sName);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new FatPrompt("P.itys_to_send_a_page_to,1", getSingleNamePrompt());
		}
		
		public String toString () {
			return "SendPageTo," + super.toString();
		}
	}

	/**
	* Main menu result for: enable pages [on | off]
	*/
	private static class EnablePagesResult extends ConfirmResult {
		/**
		 * false when snEnable is unassigned, which selects disabling.
		 */
		private boolean bEnable = isAssigned("snEnable");
		
		public EnablePagesResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			return new EnablePagesCMState(cm, bEnable);
		}
		
		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt(bEnable ? "P.itys_to_enable_pages" : "P.itys_to_disable_pages");
		}
		
		public String toString () {
			// Example: disabling gives "EnablePages,false".
			return "EnablePages," + (bEnable ? "true" : "false");
		}
	}

	/**
	* Main menu result for: learn commands
	*/
	private static class LearnCommandsResult extends ConfirmResult {
		private boolean bMore;
		
		public LearnCommandsResult (MenuDialog d, int iResult) {
			super(d, iResult);
			// Read from the dialog with the result number, like DialResult's pager flag.
			bMore = d.isAssigned(iResult, "snMore");
		}

		public CMState getActionState (CallMan cm) {
			return new LearnCommandsCMState(cm, bMore);
		}
		
		public Prompt getConfirmPrompt (CallMan cm) {
			// The flag chooses between the two wordings.
			return new AtomPrompt(bMore ? "P.itys_to_learn_more_commands" : "P.itys_to_learn_commands");
		}
		
		public String toString () {
			return "LearnCommands";
		}
	}

	/**
	* Main menu result for: unlearn commands
	*/
	private static class UnlearnCommandsResult extends ConfirmResult {
		public UnlearnCommandsResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The flag is false before confirmation and true after it.
			return new UnlearnCommandsCMState(cm, false);
		}

		public CMState getActionStateAfterConfirm (CallMan cm) {
			return new UnlearnCommandsCMState(cm, true);
		}
		
		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itys_to_unlearn_commands");
		}
		
		public String toString () {
			return "UnlearnCommands";
		}
	}

	/**
	* Main menu result for: "turn [genie's] speaker {on | off}".
	*/
	private static class AnnounceThroughSpeakerResult extends ConfirmResult {
		/**
		 * false when snOn is unassigned.
		 */
		private boolean bOn = isAssigned("snOn");
		
		public AnnounceThroughSpeakerResult(MenuDialog d, int iResult) {
			super(d, iResult);
		}
		
		public CMState getActionState (CallMan cm) {
			return new AnnounceThroughSpeakerCMState(cm, bOn);
		}
		
		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt(bOn ? "P.itys_announce_through_speaker_on" : "P.itys_announce_through_speaker_off");
		}

		public boolean isEnabledForPhone () {
			// Not offered on phone.
			return false;
		}
		
		public String toString () {
			return bOn ? "AnnounceThroughSpeaker On" : "AnnounceThroughSpeaker Off";
		}
	}

	/**
	* Main menu result for: redial.
	*/
	private static class RedialResult extends ConfirmResult {
		public RedialResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}
		
		public CMState getActionState (CallMan cm) {
			// Redial takes no slots.
			return new RedialCMState(cm);
		}
		
		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itys_to_redial");
		}

		public String toString () {
			return "Redial";
		}
	}

	/**
	* Main menu result for: play welcome.
	*/
	private static class PlayWelcomeResult extends ConfirmResult {
		public PlayWelcomeResult(MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// Replays the welcome through WelcomeCMState.
			return new WelcomeCMState(cm);
		}
		
		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itys_to_play_welcome");
		}
		
		public String toString () {
			return "PlayWelcome";
		}
	}

	/**
	* Main menu result for: beam me up.
	*/
	private static class BeamMeUpResult extends ConfirmResult {
		private boolean bDown;
		
		public BeamMeUpResult (MenuDialog d, int iResult) {
			super(d, iResult);
			// bDown is passed to the state. The confirm prompt and toString are the same either
			// way.
			bDown = isAssigned("snDown");
		}
		
		public CMState getActionState (CallMan cm) {
			return new BeamMeUpCMState(cm, bDown);
		}
		
		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itys_to_beam_you_up");
		}
		
		public String toString () {
			return "BeamMeUp";
		}
	}

	/**
	* Main menu result for: play test tone
	*/
	private static class PlayTestToneResult extends ConfirmResult {
		public PlayTestToneResult(MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			return new PlayTestToneCMState(cm);
		}
		
		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itys_to_play_test_tone");
		}
		
		public long getPermissions () {
			// Playing the test tone needs the administration bit.
			return PermissionsInfo.pAdministration;
		}
		
		public Prompt getPermissionsPrompt () {
			return new AtomPrompt("P.no_permission_play_test_tone");
		}
		
		public String toString () {
			return "PlayTestTone";
		}
	}

	/**
	* Main menu result for: "connect to <site>".
	*/
	private static class ConnectToResult extends SingleNameResult {
		public ConnectToResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// sName is the site to connect to.
			return new ConnectToCMState(cm, sName);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new FatPrompt("P.itys_to_connect_to,1", getSingleNamePrompt());
		}

		public long getPermissions () {
			// Connecting to another site needs the intersite bit.
			return PermissionsInfo.pIntersite;
		}
		
		public Prompt getPermissionsPrompt () {
			return new AtomPrompt("P.no_permission_connect_to_other_site");
		}

		public String toString () {
			return "ConnectTo," + super.toString();
		}
	}

	/**
	* Main menu result for: "funny genie {on | off}".
	*/
	private static class FunnyGenieResult extends ConfirmResult {
		private boolean bOn;

		public FunnyGenieResult (MenuDialog d, int iResult) {
			super(d, iResult);
			// Read in the constructor body after super returns.
			bOn = isAssigned("snOn");
		}

		public CMState getActionState (CallMan cm) {
			return new FunnyGenieCMState(cm, bOn);
		}
		
		public Prompt getConfirmPrompt (CallMan cm) {
			// The flag chooses the on or off wording.
			return new AtomPrompt(bOn ? "P.itys_funny_genie_on" : "P.itys_funny_genie_off");
		}

		public String toString () {
			return bOn ? "FunnyGenie On" : "FunnyGenie Off";
		}
	}

	/**
	* Main menu result for: "start dictation".
	*/
	private static class DictationResult extends ConfirmResult {
		public DictationResult(MenuDialog d, int iResult) {
			super(d, iResult);
		}
		
		public CMState getActionState (CallMan cm) {
			// Dictation runs in DictCMState.
			return new DictCMState(cm);
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			return new AtomPrompt("P.itys_to_start_dictation");
		}
		
		public String toString () {
			return "Dictation";
		}
	}

	/**
	* Main menu result for: record notes for <name>.
	*/
	private static class RecordNotesResult extends SingleNameResult {
		public RecordNotesResult(MenuDialog d, int iResult) {
			super(d, iResult);
		}
		
		public CMState getActionState (CallMan cm) {
			// sName is the person the notes are recorded for.
			return new RecordNotesCMState(cm, sName);
		}
		
		public Prompt getConfirmPrompt (CallMan cm) {
			return new FatPrompt("P.itys_to_record_notes_for,1", getSingleNamePrompt());
		}
		
		public String toString () {
			return "RecordNotes," + super.toString();
		}
	}
	 
	/**
	* Main menu result for: play [earlier] notes for <name>.
	*/
	private static class PlayNotesResult extends SingleNameResult {
		private boolean bEarlier;
		
		public PlayNotesResult(MenuDialog d, int iResult) {
			super(d, iResult);
			// bEarlier chooses both the prompt and the toString label.
			bEarlier = isAssigned("snEarlier");
		}
		
		public CMState getActionState (CallMan cm) {
			// The flag is passed through to the playback state.
			return new PlayNotesCMState(cm, sName, bEarlier);
		}
		
		public Prompt getConfirmPrompt (CallMan cm) {
			if (bEarlier)
				return new FatPrompt("P.itys_to_play_earlier_notes_for,1", getSingleNamePrompt());
			else
				return new FatPrompt("P.itys_to_play_notes_for,1", getSingleNamePrompt());
		}
		
		public String toString () {
			// Example: without bEarlier, "PlayReport," followed by the name.
			if (bEarlier)
				return "PlayEarlierReports," + super.toString();
			else
				return "PlayReport," + super.toString();
		}
	}

	/**
	* Main menu result for the handoff menu and the shift, transfer and charge reports.
	*/
	private static class HandOffResult extends ConfirmResult {
		private String sType;
		private int iType;

		public HandOffResult (MenuDialog d, int iResult) {
			super(d, iResult);
			// The type string comes from snHandOffType, and HandOffMan.getType converts it to the
			// code that the prompt switch uses. Both the string and the code go to HandOffCMState.
			sType = getStringValue("snHandOffType");
			iType = HandOffMan.getType(sType);
		}
		
		public CMState getActionState (CallMan cm) {
			return new HandOffCMState(sType, cm, iType);
		}
		
		public Prompt getConfirmPrompt (CallMan cm) {
			// Codes 0 to 6 each select one fixed prompt; code 1, for example, gives
			// "P.itys_to_record_a_shift_report". Any other code reports a failure and returns
			// null.
			switch (iType) {
				case 0:
					return new AtomPrompt("P.itys_to_go_to_handoff_menu");
				case 1:
					return new AtomPrompt("P.itys_to_record_a_shift_report");
				case 2:
					return new AtomPrompt("P.itys_to_play_a_shift_report");
				case 3:
					return new AtomPrompt("P.itys_to_record_a_transfer_report");
				case 4:
					return new AtomPrompt("P.itys_to_play_a_transfer_report");
				case 5:
					return new AtomPrompt("P.itys_to_record_a_charge_report");
				case 6:
					return new AtomPrompt("P.itys_to_play_a_charge_report");
				default:
					Debug.fail();
					return null;
			}
		}

		public String toString () {
			// Starts with the raw type string instead of a fixed label.
			return sType + "," + super.toString();
		}
	}

	/**
	* Main menu result for: Face-to-face action and user name type.
	*/
	private static class FaceToFaceResult extends SingleNameResult {
		private String sType;
		private int iType;
		
		public FaceToFaceResult (MenuDialog d, int iResult) {
			super(d, iResult);
			// Reads the same snHandOffType slot as HandOffResult, but only codes 7 and 8 have
			// prompts here.
			sType = getStringValue("snHandOffType");
			iType = HandOffMan.getType(sType);
		}
		
		public CMState getActionState (CallMan cm) {
			// The spoken name and the type code go to FaceToFaceCMState.
			return new FaceToFaceCMState(cm, sName, iType);
		}
		
		public Prompt getConfirmPrompt (CallMan cm) {
			// Code 7 gives the shift report wording and 8 the charge report wording, each with the
			// spoken name. Other codes fail and return null.
			switch (iType) {
				case 7:
					return new FatPrompt("P.itys_to_record_a_shift_report_with,1", getSingleNamePrompt());
				case 8:
					return new FatPrompt("P.itys_to_record_a_charge_report_with,1", getSingleNamePrompt());
				default:
					Debug.fail();
					return null;
			}
		}
		
		public String toString () {
			return sType + "," + super.toString();
		}
	}
	
	/**
	* Main menu result for: unimplemented menu option.
	*/
	private static class UnimplementedResult extends ConfirmResult {
		public UnimplementedResult (MenuDialog d, int iResult) {
			super(d, iResult);
		}

		public CMState getActionState (CallMan cm) {
			// The snPrompt value becomes the prompt name that UnimplementedCMState plays after
			// prepending "P.".
			return new UnimplementedCMState(cm, getStringValue("snPrompt"));
		}

		public Prompt getConfirmPrompt (CallMan cm) {
			// The confirm step reuses the help prompt.
			return new AtomPrompt("P.itya_for_help");
		}

		public String toString () {
			return "Unimplemented";
		}
	}
}
