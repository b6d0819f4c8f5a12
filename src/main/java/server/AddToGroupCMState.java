/*
 * Handles a caller's request to add a user to a group as a chain of call states: validity and
 * permission checks, an announcement the caller can cancel, then the add and goodbye. ssNames
 * holds the group name first and may hold a member name second. The nested states reach the group
 * and member through their outer reference.
 */
package server;

public class AddToGroupCMState extends CMState
{
	private Group g;
	private User uMember;
	
	public AddToGroupCMState(CallMan cm, StringSet ssNames)
	{
		super("AddToGroup", cm);	// CONSIDER Confusing - AddToGroup and AddToMultipleGroups
		g = getGroupMan().getGroup(ssNames.elementAt(0));
		// Exactly two names pick another user as the member; any other count adds the caller, u.
		if (ssNames.size() == 2)
			uMember = getUserMan().getUser(ssNames.elementAt(1));
		else
			uMember = u;
	}
	
	public void start()
	{
		setState(new CheckPermissions(this, cm));
	}

	private static class CheckPermissions extends CMState
	{
	    private final AddToGroupCMState outer;
	    
		public CheckPermissions(AddToGroupCMState outer, CallMan cm)
		{
			super("CheckPermissions", cm);
			this.outer = outer;
		}

		public void start()
		{
			// Checks run in this order and the first one that fails ends the call with its prompt:
			// the everyone group, an outside contact, an existing immediate member, then
			// permissions.
			if (outer.g.isEveryone())
				promptBye("P.cannot_add_or_remove_from_everyone");
			else if (outer.uMember.isPersonal())
				promptBye("P.cannot_add_an_outside_contact");
			else if (outer.g.hasImmediateMember(outer.uMember))
				promptBye(getAlreadyAMemberPrompt());
			else if (!hasPermissions())
			{
				if (outer.uMember == u)
					promptBye(new FatPrompt("P.no_permission_add_self_to_group,1", outer.g.getNamePrompt(getParty())));
				else
					promptBye(new FatPrompt("P.no_permission_add_other_to_group,1", outer.g.getNamePrompt(getParty())));
			}
			else
				setState(new AnnounceAdd(outer, cm));
		}

		/**
		 * Granted to administrators, to members of the group's manager group, or to callers adding
		 * themselves who belong to the group's member-domain group.
		 */
		private boolean hasPermissions()
		{
			if (u.hasPermissions(GroupInfo.PermissionsInfo.pAdministration))
				return true;
			Group gManager = outer.g.getManagerGroup();
			if (gManager != null && gManager.hasMember(u))
				return true;
			Group gMemberDomain = outer.g.getMemberDomainGroup();
			if (u == outer.uMember && gMemberDomain != null && gMemberDomain.hasMember(u))
				return true;
			return false;
		}
		
		/**
		 * The wording depends on whether the caller is the member.
		 */
		private Prompt getAlreadyAMemberPrompt()
		{
			if (outer.uMember == u)
				return new FatPrompt("P.already_a_member,1", outer.g.getNamePrompt(getParty()));
			return new FatPrompt("1,P.is_already_a_member,2", outer.uMember.getNamePrompt(getParty()), outer.g.getNamePrompt(getParty()));
		}
	}
		
	private static class AnnounceAdd extends PromptCMState
	{
	    private final AddToGroupCMState outer;	    
	    
		public AnnounceAdd(AddToGroupCMState outer, CallMan cm)
		{
			super("AnnounceAdd", cm);
			this.outer = outer;
		}
		public Prompt getPrompt()
		{
			if (u == outer.uMember)
				return new FatPrompt("P.adding_to_group,1", outer.g.getNamePrompt(getParty()));
			return new FatPrompt("P.adding,1,P.to_group,2", outer.uMember.getNamePrompt(getParty()), outer.g.getNamePrompt(getParty()));
		}
		/**
		 * Once the announcement is done, the Add state performs the change.
		 */
		public CMState getNextState()
		{
			return new Add(outer, cm);
		}
		public void handleCancel()
		{
			promptBye("P.cancelled_add_to_group");
		}
	}
		
	private static class Add extends CMState
	{
	    private final AddToGroupCMState outer;	    
	    
		public Add(AddToGroupCMState outer, CallMan cm)
		{
			super("Add", cm);
			this.outer = outer;
		}
		public void start()
		{
			// The member is added right here, then a report line "group,member" is logged with the
			// session number.
			getGroupMan().addMember(outer.g, outer.uMember);
			ReportLog.log("AddToGroup", getSpeechPort().getSessionNo(), getParty(), outer.g.getReportName() + "," + outer.uMember.getReportName());
			setState(new GoodbyeCMState(cm));
		}
	}
}
