package server;

public class RemoveFromMultipleGroupsCMState extends CMState
{

	// Groups the member will be removed from
	private   GroupSet		gs = new GroupSet();
	private   User          uMember;

	/* public */

	public RemoveFromMultipleGroupsCMState( CallMan cm, StringSet ssNames )
	{
		super( "RemoveFromMultipleGroups", cm );
		if ( ssNames.size() == 0 )
			this.uMember = u;
		else
			this.uMember = getUserMan().getUser( ssNames.elementAt(0) );
	}

	public void start()
	{
		// Personal users are refused before any group is asked for.
		if ( uMember.isPersonal() )
			promptBye( "P.cannot_remove_an_outside_contact" );
		else
			setState( new AskForName( this, cm ) );
	}

	public void handleCancel()
	{
		promptBye( "P.cancelled_remove_from_multiple_groups" );
	}

	/* private state classes */

	private static class AskForName extends AskForGroupNameCMState
	{
		public AskForName( RemoveFromMultipleGroupsCMState state, CallMan cm )
		{
			this( state, cm, new CatPrompt( "P.say_a_group_name_at_tone", "P.beep" ) );
		}

		public AskForName( RemoveFromMultipleGroupsCMState state, CallMan cm,
							Prompt promptAsk )
		{
			super( "AskForName", cm, promptAsk );
			outer = state;
		}

		public CMState getNextState( String sName )
		{
			return new CheckName( outer, cm, sName );
		}

		/**
		 * A touch tone ends collection. With no groups collected the task is cancelled; otherwise
		 * the removal is announced.
		 */
		public void handleTouchCall()
		{
			if ( outer.gs.size() == 0 )
				this.handleCancel();
			else
				setState( new AnnounceRemoving( outer, cm ) );
		}

		public void handleConfirmFailed()
		{
			setState( new AskForName( outer, cm, getPrompt() ) );
		}

		public void handleCancel()
		{
			outer.handleCancel();
		}
		private final RemoveFromMultipleGroupsCMState outer;
	}

	private static class CheckName extends CMState
	{
		public CheckName( RemoveFromMultipleGroupsCMState state, CallMan cm,
							String sName )
		{
			super( "CheckName", cm );
			outer = state;
			g = getGroupMan().getGroup( sName );
		}

		public void start()
		{
			if ( g.isEveryone() ) {
				tryAgain( "P.cannot_add_or_remove_from_everyone" );
			}

			else if ( ! g.hasImmediateMember( outer.uMember ) ) {
				tryAgain( outer.getNotAMemberPrompt( g ) );
			}

			else if ( ! outer.hasPermissions( g ) ) {
				if ( outer.uMember == u ) {
					tryAgain( new FatPrompt( "P.no_permission_remove_self_from_group,1",
						g.getNamePrompt( getParty() ) ) );
				} else {
					tryAgain( new FatPrompt( "P.no_permission_remove_other_from_group,1",
						g.getNamePrompt( getParty() ) ) );
				}
			}

			else {
				// Nothing is removed yet, so naming the same group again passes every check again.
				outer.gs.add( g );
				setState( new AskForName( outer, cm, new AtomPrompt( "P.beep" ) ) );
			}
		}

		private void tryAgain( String sPrompt )
		{
			tryAgain( new AtomPrompt( sPrompt ) );
		}

		private void tryAgain( Prompt p )
		{
			// A rejected name returns to the group prompt with only a beep, keeping the groups
			// already collected.
			prompt( new CatPrompt( p, "P.try_again" ),
					new AskForName( outer, cm, new AtomPrompt( "P.beep" ) ) );
		}

		private   Group g;
		private final RemoveFromMultipleGroupsCMState outer;
	}

	/**
	 * Same rules as RemoveFromGroupCMState, except the admin test is the pAdministration
	 * permission.
	 */
	private boolean hasPermissions( Group g )
	{
		if ( u.hasPermissions( GroupInfo.PermissionsInfo.pAdministration ) )
			return true;

		Group gManager = g.getManagerGroup();
		if ( gManager != null ) {
			if ( gManager.hasMember( u ) )
				return true;
		}

		Group gMemberDomain = g.getMemberDomainGroup();
		if ( uMember == u && gMemberDomain != null ) {
			if ( gMemberDomain.hasMember( u ) )
				return true;
		}

		return false;
	}

	private Prompt getNotAMemberPrompt( Group g )
	{
		if ( uMember == u ) {
			return new FatPrompt( "P.not_a_member,1",
				g.getNamePrompt( getParty() ) );
		} else {
			return new FatPrompt( "1,P.is_not_a_member,2",
				uMember.getNamePrompt( getParty() ), 
				g.getNamePrompt( getParty() ) );
		}
	}

	private static class AnnounceRemoving extends PromptCMState
	{
		public AnnounceRemoving( RemoveFromMultipleGroupsCMState state, CallMan cm )
		{
			super( "AnnounceRemoving", cm );
			outer = state;
		}

		public Prompt getPrompt()
		{
			if ( u == outer.uMember )

				return new FatPrompt( "P.removing_from_groups,1",
					new NamesPrompt( outer.gs, 0, getParty() ) );
			else

				return new FatPrompt( "P.removing,1,P.from_groups,2",
					outer.uMember.getNamePrompt( getParty() ),
					new NamesPrompt( outer.gs, 0, getParty() ) );
		}

		public CMState getNextState()
		{
			return new Remove( outer, cm );
		}

		public void handleCancel()
		{
			outer.handleCancel();
		}
		private final RemoveFromMultipleGroupsCMState outer;
	}

	static class Remove extends CMState
	{
		public Remove( RemoveFromMultipleGroupsCMState state, CallMan cm )
		{
			super( "Remove", cm );
			outer = state;
		}

		public void start()
		{
			// Each removal is posted to the server queue as its own event, and the call moves to
			// goodbye without waiting for them.
			for ( int i = 0; i < outer.gs.size(); i++ )
				getServer().post( new RemoveMember( this, outer.gs.elementAt(i), outer.uMember ) );
			setState( new GoodbyeCMState( cm ) );
		}
		private final RemoveFromMultipleGroupsCMState outer;
	}

}
