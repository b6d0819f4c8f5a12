package server;

/**
 *
 * IdentPrompt
 *
 * Prompt to ask about one or more people.  Accepts either entities to
 * ask about, or loads them from a StringSet and a party for orders.
 *
 * iPlurality - set to PlayParams.Singular (e.g., "Jesse Doe") or
 * PlayParams.Plural (e.g, "you and Jesse Doe").
 *
 */

class IdentPrompt extends AndPrompt
{
	public IdentPrompt(EntitySet es, int iPlurality, Party p)
	{
		super(getCatPrompt(es, iPlurality, p));
	}

	public IdentPrompt(Server s, StringSet ssNames, int iPlurality, Party p)
	{
		this(Entity.getEntities(s, ssNames), iPlurality, p);
	}

	public IdentPrompt(Server s, StringSet ssNames, Party p)
	{
		// Passes 0 as the plurality.
		this(s, ssNames, 0, p);
	}

	/**
	 * Builds one ident prompt per entity, in set order, and an empty set gives an empty CatPrompt.
	 * A null party selects the party-less getIdentPrompt.
	 */
	private static CatPrompt getCatPrompt(EntitySet es, int iPlurality,
			Party p)
	{
		CatPrompt pr = new CatPrompt();
		for (int i = 0; i < es.size(); i++)
		{
			if (p != null)
				pr.add(es.elementAt(i).getIdentPrompt(iPlurality, p));
			else
				pr.add(es.elementAt(i).getIdentPrompt(iPlurality));
		}
		return pr;
	}
}
