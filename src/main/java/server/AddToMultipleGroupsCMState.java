/*
 * Lets a caller add one user to several groups in one call. The caller names groups one at a time.
 * Each name is checked, and valid groups are collected in gs. A touch-tone ends the list, and
 * after an announcement the caller can cancel, every collected group gets the member. The nested
 * states share gs and uMember through their outer reference.
 */
package server;

public class AddToMultipleGroupsCMState extends CMState	// CONSIDER Find common elements
{
	private GroupSet gs;
	private User uMember;

	public AddToMultipleGroupsCMState(CallMan cm, StringSet ssNames)
	{
		super("AddToMultipleGroups", cm);	// CONSIDER Confusing - AddToGroup and AddToMultipleGroups
		gs = new GroupSet();
		// With no names the caller adds themself, otherwise the first name picks the member.
		if (ssNames.size() == 0)
			uMember = u;
		else
			uMember = getUserMan().getUser(ssNames.elementAt(0));
	}
	
	public void start()
	{
		// An outside contact is refused before any group is asked for.
		if (uMember.isPersonal())
			promptBye("P.cannot_add_an_outside_contact");
		else
			setState(new AskForName(this, cm));
	}
	
	public void handleCancel()
	{
		promptBye("P.cancelled_add_to_multiple_groups");
	}
	
	private static class AskForName extends AskForGroupNameCMState
	{
	    private final AddToMultipleGroupsCMState outer;	    
	    
		public AskForName(AddToMultipleGroupsCMState outer, CallMan cm)
		{
			this(outer, cm, new CatPrompt("P.say_a_group_name_at_tone", "P.beep"));
		}
		
		public AskForName(AddToMultipleGroupsCMState outer, CallMan cm, Prompt p)
		{
			super("AskForName", cm, p);
			this.outer = outer;
		}
		
		public CMState getNextState(String sGroupName)
		{
			return new CheckName(outer, cm, sGroupName);
		}
		
		/**
		 * A touch-tone ends the naming loop; if no group has been accepted yet it counts as a
		 * cancel.
		 */
		public void handleTouchCall()
		{
			if (outer.gs.size() == 0)
				handleCancel();
			else
				setState(new AnnounceAdding(outer, cm));
		}
		
		/**
		 * A failed confirmation re-asks with the same prompt this state used.
		 */
		public void handleConfirmFailed()
		{
			setState(new AskForName(outer, cm, getPrompt()));
		}
		
		public void handleCancel()
		{
			outer.handleCancel();
		}
	}

	private static class CheckName extends CMState
	{
	    private Group g;
	    private final AddToMultipleGroupsCMState outer;	    
	    
		public CheckName(AddToMultipleGroupsCMState outer, CallMan cm, String sGroupName)
		{
			super("CheckName", cm);
			this.outer = outer;
			g = getGroupMan().getGroup(sGroupName);
		}
		
		public void start()
		{
			// A rejected group is not added and the caller is asked for another name, so one bad
			// name does not end the call.
			if (g.isEveryone())
				tryAgain("P.cannot_add_or_remove_from_everyone");
			else if (g.hasImmediateMember(outer.uMember))
				tryAgain(outer.getAlreadyAMemberPrompt(g));
			else if (!outer.hasPermissions(g))
			{
				if (outer.uMember == u)
					tryAgain(new FatPrompt("P.no_permission_add_self_to_group,1", g.getNamePrompt(getParty())));
				else
					tryAgain(new FatPrompt("P.no_permission_add_other_to_group,1", g.getNamePrompt(getParty())));
			}
			else
			{
				// An accepted group is added to gs, and the next request uses only a beep instead
				// of the full instruction.
				outer.gs.add(g);
				setState(new AskForName(outer, cm, new AtomPrompt("P.beep")));
			}
		}
		
		private void tryAgain(String sPrompt)
		{
			tryAgain(new AtomPrompt(sPrompt));
		}

		private void tryAgain(Prompt p)
		{
			// The reason is played with "try again", then a new AskForName state starts with a
			// beep prompt.
			prompt(new CatPrompt(p, "P.try_again"), new AskForName(outer, cm, new AtomPrompt("P.beep")));
		}
	}

	/**
	 * Same rule as in the single-group flow: administrators, members of the manager group, or
	 * self-adds by members of the member-domain group.
	 */
	private boolean hasPermissions(Group g)	// CONSIDER Omit if equal to CheckPermissions.hasPermissions
	{
		if (u.hasPermissions(GroupInfo.PermissionsInfo.pAdministration))
			return true;
		Group gManager = g.getManagerGroup();
		if (gManager != null && gManager.hasMember(u))
			return true;
		Group gMemberDomain = g.getMemberDomainGroup();
		if (u == uMember && gMemberDomain != null && gMemberDomain.hasMember(u))
			return true;
		return false;
	}
	
	private Prompt getAlreadyAMemberPrompt(Group g)
	{
		if (uMember == u)
			return new FatPrompt("P.already_a_member,1", g.getNamePrompt(getParty()));
		return new FatPrompt("1,P.is_already_a_member,2", uMember.getNamePrompt(getParty()), g.getNamePrompt(getParty()));
	}
	
	private static class AnnounceAdding extends PromptCMState
	{
	    private final AddToMultipleGroupsCMState outer;	    
	    
		public AnnounceAdding(AddToMultipleGroupsCMState outer, CallMan cm)
		{
			super("AnnounceAdding", cm);
			this.outer = outer;
		}
		public Prompt getPrompt()
		{
			if (u == outer.uMember)
				return new FatPrompt("P.adding_to_groups,1", new NamesPrompt(outer.gs, 0, getParty()));
			// NamesPrompt speaks every group collected in gs, starting from index 0.
			return new FatPrompt("P.adding,1,P.to_groups,2", outer.uMember.getNamePrompt(getParty()), new NamesPrompt(outer.gs, 0, getParty()));
		}
		public CMState getNextState()
		{
			return new Add(outer, cm);
		}
		public void handleCancel()
		{
			outer.handleCancel();
		}
	}
		
	static class Add extends CMState
	{
	    private final AddToMultipleGroupsCMState outer;	    
	    
		public Add(AddToMultipleGroupsCMState outer, CallMan cm)
		{
			super("Add", cm);
			this.outer = outer;
		}
		
		public void start()
		{
			// Each add is not done here: it is posted to the server as an event whose dispatch
			// adds the member and writes the report line. The state then moves on to goodbye
			// without waiting. g and uMember are copied into finals so the anonymous event can
			// capture them.
			for (int i = 0; i < outer.gs.size(); ++i)
			{
				final Group g = outer.gs.elementAt(i);
				final User uMember = outer.uMember;
				getServer().post(new Q.Event()
				{
					public void log()
					{
					}
					
					public void dispatch()
					{
						getGroupMan().addMember(g, uMember);
						ReportLog.log("AddToGroup", getSpeechPort().getSessionNo(), getParty(), g.getReportName() + "," + uMember.getReportName());
					}
				});
			}
			setState(new GoodbyeCMState(cm));
		}
	}
}
