package server;

class RemoveMember extends Q.Event
{
	public RemoveMember( RemoveFromMultipleGroupsCMState.Remove remove, Group g, User uMember )
	{
		outer = remove;
		this.g = g;
		this.uMember = uMember;
	}

	public void log() {}

	/**
	 * Runs when the queue dispatches it, using the posting Remove state for managers, session
	 * number and party.
	 */
	public void dispatch() {
		outer.getGroupMan().removeMember( g, uMember );
		ReportLog.log( "RemoveFromGroup", outer.getSpeechPort().getSessionNo(), outer.getParty(),
			g.getReportName() + "," + uMember.getReportName() );
	}

	private   Group           g;
	private   User            uMember;
	private final RemoveFromMultipleGroupsCMState.Remove outer;

}
