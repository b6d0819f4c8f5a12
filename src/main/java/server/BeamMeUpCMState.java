/*
 * Plays the beam-down or beam-up prompt chosen by bDown, and on cancel says goodbye with a
 * cancellation prompt.
 */
package server;

public class BeamMeUpCMState
	extends PromptCMState
{
	private boolean
		bDown;

	public BeamMeUpCMState(CallMan cm, boolean bDown)
	{
		super("BeamMeUp", cm);

		this.bDown = bDown;
	}

	public Prompt getPrompt()
	{
		return(new AtomPrompt(bDown ? "P.beam_down" : "P.beam_up"));
	}

	public void handleCancel()
	{
		promptBye("P.cancelled_beam_me_up");
	}
}
