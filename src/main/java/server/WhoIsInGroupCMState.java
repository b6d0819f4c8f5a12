/*
 * Says how many members a named group has and names them. The group is looked up by name each time
 * the prompt is built. The wording is picked by member count: none, exactly one, or a list of
 * names.
 */
package server;

/**
 * asks who is in a group
 */
public class WhoIsInGroupCMState extends PromptCMState
{	
	private String sName;

	public WhoIsInGroupCMState( CallMan cm, String sName)
	{
		super( "WhoIsInGroup", cm);
		this.sName = sName;
	}

	public Prompt getPrompt()
	{
		Group g = (Group)Entity.getEntity( getServer(), sName);
		EntitySet es = g.getMembers();
		Prompt pG = g.getNamePrompt( getParty());

		switch( es.size())
		{
			case 0:
				return new FatPrompt( "1,P.has_no_members", pG);
			case 1:
				return new FatPrompt( "1,P.has_the_one_member,2", pG, es.elementAt( 0).getNamePrompt( getParty()));
			default:
				return new FatPrompt( "1,P.has_members,2", pG, new NamesPrompt( es, 0, getParty()));
		}
	}

	public void handleCancel()
	{
		promptBye( "P.cancelled_who_is_in_group");
	}
}
