package server;

/**
* Grammar for a single group name.
*/

class GroupNameGrammar extends SingleNameGrammar
{

//########################################################################
//# Data Members
//########################################################################

private static GroupNameGrammar g;

/**
 * Rule names handed to SingleNameGrammar with this grammar's names.
 */
private static final String[] saRedefRuleNames =
	{
	"GroupName",
	};

//########################################################################
//# Constructor
//########################################################################

/**
* Hidden constructor
*/
private GroupNameGrammar()
{
	super( "groupname", "GROUP", saRedefRuleNames );
}

public static void init()
{
	// Replaces the single shared instance; getGSL depends on init having run first.
	g = new GroupNameGrammar();
}

//########################################################################
//# Implementation of Grammar.  Creates the data set and rule set
//########################################################################

/**
* Creates the rule set for our Grammar.
*/
protected void makeRuleSet()
{
	// The main rule is built before the group rule.
	makeMainRule();
	makeGroupRule();
}

//########################################################################
//# Group Name Grammar
//########################################################################

/**
* Returns a Grammar containing all possible Group names.
*
* @param		p		the party whose phones the user can call
* @param		u		the user for whom the grammar is being made
* @param		ssSites	if u is null, uses this site list
*							instead of the user
*/
public static String getGSL( Party p, User u, StringSet ssSites )
{
	// Each call re-targets the one shared instance for this party, user and sites before
	// generating.
	g.init( p, u, ssSites );
	String sGSL = g.getJIT();
	return sGSL;
}

//========================================================================
}
