/*
 * Speaks the user's call-screening list. Screening mode 0 names who is blocked, and mode 1 says
 * everyone is blocked and names the exceptions. In both modes the names are joined with "and", and
 * a listed group is qualified by those of its members found in the opposite list.
 */
package server;

/**
 * asks who is blocked
 */
public class WhoIsBlockedCMState extends PromptCMState
{
	private int iCallScreening;
	private EntitySet esBlock;
	private EntitySet esAccept;

	public WhoIsBlockedCMState( CallMan cm)
	{
		super( "WhoIsBlocked", cm);

		UserInfo.Screening sc = cm.getUser().getUserInfo().sc;
		iCallScreening = sc.iCallScreening;
		esBlock = getEntities( sc.ssBlock);
		esAccept = getEntities( sc.ssAccept);
	}

	public Prompt getPrompt()
	{
		switch( iCallScreening)
		{
			case 0:
				return getAcceptPrompt();
			case 1:
				return getBlockPrompt();
		}

		// Any mode other than 0 or 1 reaches Debug.fail and gives no prompt.
		Debug.fail();
		return null;
	}

	private Prompt getBlockPrompt()
	{
		if( !esAccept.isEmpty())
			return new FatPrompt( "P.everyone_is_blocked,P.except,1", getNamePrompts( esAccept, esBlock));

		return new AtomPrompt( "P.everyone_is_blocked");
	}

	private Prompt getAcceptPrompt()
	{
		if( !esBlock.isEmpty())
		{
			// Picks "are" or "is" by the number of blocked entries, counting a group as one entry.
			if( esBlock.size() > 1)
				return new FatPrompt( "1,P.are_blocked", getNamePrompts( esBlock, esAccept));
			else
				return new FatPrompt( "1,P.is_blocked", getNamePrompts( esBlock, esAccept));
		}

		return new AtomPrompt( "P.no_one_is_blocked");
	}

	private Prompt getNamePrompts( EntitySet es, EntitySet esExclude)
	{
		CatPrompt p = new CatPrompt();

		for( int i = 0; i < es.size(); i++)
		{
			addNamePrompt( p, es.elementAt( i), esExclude);

			if( i < es.size() - 1)
				p.add( "P.and");
		}

		return p;
	}

	private void addNamePrompt( CatPrompt p, Entity e, EntitySet esExclude)
	{
		Prompt pName = e.getNamePrompt( this.getParty(), 2);

		if( e.isGroup())
		{
			// Example: in mode 0, if group G is blocked and its member U is accepted, the result
			// is "G other than U is blocked".
			EntitySet esOtherThan = new EntitySet( e.expand()).intersection( esExclude);

			if( esOtherThan.size() > 0)
				p.add( new FatPrompt( "1,P.other_than,2", pName, new NamesPrompt( esOtherThan, 2, getParty())));
			else
				p.add( pName);
		}
		else
			p.add( pName);
	}

	public void handleCancel()
	{
		promptBye( "P.cancelled_who_is_blocked");
	}
}
