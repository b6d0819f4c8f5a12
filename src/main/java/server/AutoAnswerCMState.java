/*
 * Sets the user's auto-answer option to bOn and plays one prompt through promptBye: already on,
 * already off, no permission when the option is overridden, or the new state; the already-set
 * checks come first.
 */
package server;

public class AutoAnswerCMState extends CMState {
	private boolean bOn;

	public AutoAnswerCMState (CallMan cm, boolean bOn) {
		super("AutoAnswer", cm);
		this.bOn = bOn;
	}

	public void start() {
		boolean bAutoAnswer = u.isAutoAnswer();
		if (bAutoAnswer && bOn) {
			promptBye("P.autoanswer_is_already_on");
		} else if (!bAutoAnswer && !bOn) {
			promptBye("P.autoanswer_is_already_off");
		} else if (u.areOptionsOverridden(UserInfo.Options.boAutoAnswer)) {
			promptBye("P.no_permission_set_autoanswer");
		} else {
			getUserMan().setOptions(u, UserInfo.Options.boAutoAnswer, bOn);
			promptBye(bOn ? "P.autoanswer_on" : "P.autoanswer_off");
		}
	}
}
