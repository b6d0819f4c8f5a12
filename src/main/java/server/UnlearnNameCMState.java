/*
 * Runs the shared flow for unlearning a spelled name; subclasses supply the grammar and the retry
 * when the user rejects the read-back. The spelled name is stored in sName, then the flow goes to
 * Confirm or, when confirmation already happened, straight to Unenroll. Confirm reads the name
 * back and asks whether it is correct; Unenroll removes the user's enrollments for it. Both inner
 * states read sName through owner, so it must be set before they run.
 */
package server;

//---------------------------------------------------------------------------
//	UnlearnNameCMState
//---------------------------------------------------------------------------
public abstract class UnlearnNameCMState extends AskForSpellingCMState {
	protected String sName;
	/**
	 * Kept so a subclass can restart spelling with the same prompt in handleConfirmFailed.
	 */
	protected Prompt prSpell;
	public UnlearnNameCMState(String sState, 
							  CallMan cm, 
							  Prompt prSpell) {
		super(sState, cm, prSpell);
		this.prSpell=prSpell;
	}

	public CMState getNextState(String sName) {
		// Stored before Confirm is built, because Confirm reads it back through owner.
		this.sName=sName;
		return new Confirm(this, cm);
	}

	/**
	 * Used when the spelling was already confirmed, skipping the yes/no read-back.
	 */
	public CMState getNextStateAfterConfirm(String sName) {
		this.sName=sName;
		return new Unenroll(this, cm);
	}
	public void handleCancel() {
		promptBye("P.cancelled_unlearn_name");
	}
	public abstract void handleConfirmFailed();

	//---------------------------------------------------------------------------
	//	Confirm
	//---------------------------------------------------------------------------
	private static class Confirm extends YesOrNoCMState {
		private final UnlearnNameCMState owner;
		//-----------------------------------------
		//	Constructor
		//------------------------------------------
		public Confirm(UnlearnNameCMState state, CallMan cm) {
			super("ConfirmUnlearnName", cm);
			owner=state;
		}

		//-----------------------------------------
		//	Overridden Callbacks
		//-----------------------------------------
		public Prompt getPrompt() {
			// Builds "you spelled" plus the name's own prompt, found through Entity.getEntity,
			// then an escalating "is this correct".
			CatPrompt p=new CatPrompt();
			p.add(new FatPrompt("P.you_spelled,1", 
								Entity.getEntity(getServer(), 
											 	 owner.sName).getNamePrompt(getParty())
								)
				);
			p.add(new EscalatingPrompt("P.is_this_correct"));
			return p;
		}
		public void handleNo() {
			// A "no" goes to the subclass, which restarts the spelling step.
			owner.handleConfirmFailed();
		}
		public void handleYes() {
			setState(new Unenroll(owner, cm));
		}
		public void handleCancel() {
			owner.handleCancel();
		}
	}

	//---------------------------------------------------------------------------
	//	Unenroll
	//---------------------------------------------------------------------------
	private static class Unenroll extends CMState {
		private final UnlearnNameCMState owner;
		//-----------------------------------------
		//	Constructor
		//-----------------------------------------
		public Unenroll(UnlearnNameCMState state, CallMan cm) {
			super("Unenroll", cm);
			owner=state;
		}

		//-----------------------------------------
		//	Overridden Callbacks
		//-----------------------------------------
		public void start() {
			
			// Looked up first so the user hears whether anything was learned; with zero
			// enrollments nothing is removed and "name not learned" plays.
			EnrollmentSet es=getServer().getEnrollmentMan().getEnrollmentsForPersona(u, owner.sName);
			if (es.size()>0) {
				getEnrollmentMan().removeEnrollmentsForPersona(u, owner.sName);
				promptBye("P.name_unlearned");
			} else {
				promptBye("P.name_not_learned");
			}
		}
	}
}
