/*
 * Starts or ends a tour for the caller. start hands control to the inner Tour state, and its
 * prompt depends on both bBegin and whether the user's tour option is already set.
 */
package server;

public class BeginEndTourCMState
	extends CMState
{
	private boolean
		bBegin;

	private static class Tour
		extends PromptCMState
	{
		private final BeginEndTourCMState
			outer;

		public Tour(BeginEndTourCMState outer, CallMan cm)
		{
			super("Tour", cm);

			this.outer = outer;
		}

		public Prompt getPrompt()
		{
			// There are four cases. Begin while set gives already in progress; end while set gives
			// ending; begin while unset gives beginning; end while unset gives not in progress.
			if (u.hasOptions(UserInfo.Options.boTour))
				return(new AtomPrompt(outer.bBegin ?
					"P.tour_is_already_in_progress" : "P.ending_tour"));
			else
				return(new AtomPrompt(outer.bBegin ?
					"P.beginning_tour" : "P.tour_is_not_in_progress"));
		}

		public void promptPlayed()
		{
			// Once the prompt has played, the option is set to bBegin whatever its prior value, so
			// ending clears it and beginning sets it.
			getUserMan().setOptions(u, UserInfo.Options.boTour, outer.bBegin);
		}

		public CMState getNextState()
		{
			if (outer.bBegin)
				// What if this is already beginning?
				//
				return(new TourCMState(cm));
			else
				return(new GoodbyeCMState(cm));
		}

		public void handleCancel()
		{
			promptBye(outer.bBegin ?
				"P.cancelled_begin_tour" : "P.cancelled_end_tour");
		}
	}

	public BeginEndTourCMState(CallMan cm, boolean bBegin)
	{
		super("BeginEndTour", cm);

		this.bBegin = bBegin;
	}

	public void start()
	{
		setState(new Tour(this, cm));
	}
}
