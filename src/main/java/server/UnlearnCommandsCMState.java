/*
 * Removes every command enrollment the user has for the phrases LearnCommandsCMState lists. start
 * gathers them into one set; if it is empty the user hears that no commands were learned,
 * otherwise the flow goes to Confirm, or straight to Unlearn when bAfterConfirm is set. Confirm
 * and Unlearn read the set through owner, so start must run first.
 */
package server;

//----------------------------------------------------
//	UnlearnCommandsCMState
//----------------------------------------------------
public class UnlearnCommandsCMState extends CMState {
	private EnrollmentSet es;
	private String[] saPhrases;
	private EnrollmentMan em=getEnrollmentMan();
	/**
	 * True when the caller has already confirmed, which skips the yes/no step.
	 */
	private boolean bAfterConfirm;

	public UnlearnCommandsCMState(CallMan cm, boolean bAfterConfirm) {
		super("UnlearnCommands", cm);
		this.bAfterConfirm=bAfterConfirm;
	}
	public void start() {
		saPhrases=LearnCommandsCMState.getAllPhrases();
 		es=new EnrollmentSet();
		for (int i=0; i<saPhrases.length; i++) {
			// addMulti merges each phrase's enrollments into one set, so a single removal call
			// covers all phrases.
			es.addMulti(em.getEnrollmentsForPersona(u, saPhrases[i]));
		}
		if (es.size()==0) {
			promptBye("P.commands_not_learned");
		} else if (bAfterConfirm) {
			setState(new Unlearn(this, cm));
		} else {
			setState(new Confirm(this, cm));
		}
	}

	//--------------------------------------
	//  Confirm 
	//--------------------------------------
	private static class Confirm extends YesOrNoCMState {
		private final UnlearnCommandsCMState owner;
		//--------------------------------------
		//  Constructors
		//--------------------------------------
		public Confirm(UnlearnCommandsCMState state, CallMan cm) {
			super("ConfirmUnlearn", cm, "P.confirm_unlearn_commands");
			owner=state;
		}

		//--------------------------------------
		//  Callbacks
		//--------------------------------------
		public void handleYes() {
			setState(new Unlearn(owner, cm));
		}
		public void handleNo() {
			// A spoken "no" ends the flow the same way as cancel.
			handleCancel();
		}
		public void handleCancel() {
			promptBye("P.cancelled_unlearn_commands");
		}
	}
	//--------------------------------------
	//  Unlearn 
	//--------------------------------------
	private static class Unlearn extends CMState {
		private final UnlearnCommandsCMState owner;
		//--------------------------------------
		//  Constructor
		//--------------------------------------
		public Unlearn(UnlearnCommandsCMState state, CallMan cm) {
			super("Unlearn", cm);
			owner=state;
		}
		public void start() {
			// Removes exactly the set gathered in start rather than looking it up again.
			owner.em.removeEnrollments(owner.es);
			promptBye("P.commands_unlearned");
		}
	}
}
