package server;

public class RemoveFromGroupCMState extends CMState
{

	private   Group g;
	private   User  uMember;

	/* public */

	public RemoveFromGroupCMState( CallMan cm, StringSet ssNames )
	{
		super( "RemoveFromGroup", cm );
		this.g = getGroupMan().getGroup( ssNames.elementAt(0) );
		if ( ssNames.size() == 2 )
			this.uMember = getUserMan().getUser( ssNames.elementAt(1) );
		else
			this.uMember = u;
	}

	public void start()
	{
		setState( new CheckPermissions( this, cm ) );
	}

	/* private state classes */

	private static class CheckPermissions extends CMState
	{
		public CheckPermissions( RemoveFromGroupCMState state, CallMan cm )
		{
			super( "CheckPermissions", cm );
			outer = state;
		}

		public void start()
		{
			// The Everyone group is refused before membership or permission is checked.
			if ( outer.g.isEveryone() ) {
				promptBye( "P.cannot_add_or_remove_from_everyone" );
			}

			else if ( ! outer.g.hasImmediateMember( outer.uMember ) ) {
				promptBye( getNotAMemberPrompt() );
			}

			else if ( ! hasPermissions() ) {
				// Self is detected by reference identity with u, here and in the prompts.
				if ( outer.uMember == u ) {
					promptBye( new FatPrompt( "P.no_permission_remove_self_from_group,1",
						outer.g.getNamePrompt( getParty() ) ) );
				} else {
					promptBye( new FatPrompt( "P.no_permission_remove_other_from_group,1",
						outer.g.getNamePrompt( getParty() ) ) );
				}
			}

			else {
				setState( new AnnounceRemove( outer, cm ) );
			}
		}

		// Returns true if u is an admin, or if the group has a
		// manager group and u is a member of it, or if the group
		// has a memberdomain group and u is a member of it and is
		// removing only himself.
		private boolean hasPermissions()
		{
			if ( u.isAdmin() )
				return true;

			Group gManager = outer.g.getManagerGroup();
			if ( gManager != null ) {
				if ( gManager.hasMember( u ) )
					return true;
			}

			Group gMemberDomain = outer.g.getMemberDomainGroup();
			if ( outer.uMember == u && gMemberDomain != null ) {
				if ( gMemberDomain.hasMember( u ) )
					return true;
			}

			return false;
		}

		private Prompt getNotAMemberPrompt()
		{
			if ( outer.uMember == u ) {
				return new FatPrompt( "P.not_a_member,1",
					outer.g.getNamePrompt( getParty() ) );
			} else {
				return new FatPrompt( "1,P.is_not_a_member,2",
					outer.uMember.getNamePrompt( getParty() ),
					outer.g.getNamePrompt( getParty() ) );
			}
		}
		private final RemoveFromGroupCMState outer;
	}

	private static class AnnounceRemove extends PromptCMState
	{
		public AnnounceRemove( RemoveFromGroupCMState state, CallMan cm )
		{
			super( "AnnounceRemove", cm );
			outer = state;
		}

		public Prompt getPrompt()
		{
			if ( u == outer.uMember )
				return new FatPrompt( "P.removing_from_group,1",
					outer.g.getNamePrompt( getParty() ) );
			else
				return new FatPrompt( "P.removing,1,P.from_group,2",
					outer.uMember.getNamePrompt( getParty() ),
					outer.g.getNamePrompt( getParty() ) );
		}

		/**
		 * The member is removed only after the announcement completes; cancelling it ends the call
		 * with nothing changed.
		 */
		public CMState getNextState()
		{
			return new Remove( outer, cm );
		}

		public void handleCancel()
		{
			promptBye( "P.cancelled_remove_from_group" );
		}
		private final RemoveFromGroupCMState outer;
	}

	private static class Remove extends CMState
	{
		public Remove( RemoveFromGroupCMState state, CallMan cm )
		{
			super( "Remove", cm );
			outer = state;
		}

		public void start()
		{
			// Removal happens inline in this state, before the report entry and goodbye.
			getGroupMan().removeMember( outer.g, outer.uMember );
			ReportLog.log( "RemoveFromGroup",
				getSpeechPort().getSessionNo(), getParty(),
				outer.g.getReportName() + "," + outer.uMember.getReportName() );
			setState( new GoodbyeCMState( cm ) );
		}
		private final RemoveFromGroupCMState outer;
	}

}
