package server;

import java.io.BufferedWriter;
import java.io.IOException;

/**
* Set of groups to be called (i.e., Group names in the directory).
*
* @see Grammar
*/
public class GroupNamesGrammar extends NamesGrammar
{
//########################################################################
//# Data Members
//########################################################################

private int iPartition;		// the partition of the groups being looked up
private String sSiteName;
private GroupSet gs;		// the groups being looked up
private String sProb;		// the assigned inter-Name probability

//########################################################################
//# Constructor:  Builds a new grammar with site partition and Site name.
//########################################################################

public GroupNamesGrammar( int iPartition, String sSiteName )
{
	// The name combines site and partition, e.g. site main and partition 2 give groupnames-main-2.
	super( "groupnames-" + sSiteName + "-" + iPartition );

	this.iPartition = iPartition;
	this.sSiteName = sSiteName;

	//	Get all the groups
	gs = getGroups();

	//	Now assign probabilities
	sProb = getUniformProbSyntax( gs.size() );

	makeRuleSet();
}

//########################################################################
//# Implementation of NamesGrammar
//########################################################################

/**
* Retrieves the groups of this partition from the Directory cache,
* skipping groups that cannot be called.
*/
private GroupSet getGroups()
{
	GroupMan gm = Grammar.s.getGroupMan();
	NameInfoSet nis = Grammar.s.getNameInfoMan().getCache().getGroupNameInfo( sSiteName );
	GroupSet gs = new GroupSet();
	for( int i=0; i<nis.size(); i++ )
	{
		Group g = gm.getGroup( nis.elementAt(i).getName() );
		// Only groups in this grammar's partition that can be called are included.
		if( g.getPartition() != iPartition )
			continue;
		if( g.isNoCall() )
			continue;
		gs.addMulti( g );
	}
	return gs;
}

/**
* Creates the rule set.
*/
private void makeRuleSet()
{
	rs.add( new Rule( "GroupName:public", new GroupNames() ) );
	rs.add( new Rule( "SpokenGroupName:public", new SpokenGroupNames() ) );
	// The spelled rule exists only when spelled names are enabled, matching the alternative that
	// GroupNames writes.
	if( isSpelledNames() )
		rs.add( new Rule( "SpelledGroupName:public",
			new SpelledGroupNames() ) );
}

//########################################################################
//# Rules
//########################################################################

/**
* Groups the spoken and spelled name rules.
*/
private class GroupNames extends Phrase
{
	public void write( BufferedWriter bw )
		throws IOException
	{
		bw.write( "\n[\n" );
		if( isSpelledNames() ) {
			// The two weights add up to 1, e.g. a spelling probability of 0.2 gives spoken 0.8 and
			// spelled 0.2.
			bw.write( " SpokenGroupName:v1~"+
				(1.0-getProbSpelling())+" {return($v1)}\n" );
			bw.write( " SpelledGroupName:v2~"+
				getProbSpelling()+" {return($v2)}\n" );
		} else {
			bw.write( " SpokenGroupName:v1 {return($v1)}\n" );
		}
		bw.write( "]\n" );
	}
}

/**
* Writes out the spoken forms of the group names.
*/
private class SpokenGroupNames extends Phrase
{
	public void write( BufferedWriter bw )
		throws IOException
	{
		bw.write( "\n[\n" );
		for( int i=0; i<gs.size(); i++ ) {
			Group g = gs.elementAt(i);
			// Each group becomes one line: its spoken alternatives, the shared probability text,
			// then its internal name closed by ")}".
			bw.write( " [" );
			StringSet ssNames = g.getSpokenNames();
			for( int j=0; j<ssNames.size(); j++ )
			{
				bw.write( prepareSpokenGroupName(ssNames.elementAt(j)) );
			}
			bw.write( sProb );
			bw.write( g.getName() );
			bw.write( ")}\n" );
		}
		bw.write( "]\n" );
	}
}

/**
* Writes out the spelled forms of the group names.
*/
private class SpelledGroupNames extends Phrase
{
	public void write( BufferedWriter bw )
		throws IOException
	{
		bw.write( "\n[\n" );
		for( int i=0; i<gs.size(); i++ ) {
			Group g = gs.elementAt(i);
			// Same layout as the spoken rule, built from the spelled forms.
			bw.write( " [" );
			StringSet ssNames = g.getSpelledNames();
			for( int j=0; j<ssNames.size(); j++ ) {
				bw.write( prepareSpelledName( ssNames.elementAt(j) ) );
			}
			bw.write( sProb );
			bw.write( g.getName() );
			bw.write( ")}\n" );
		}
		bw.write( "]\n" );
	}
}

//========================================================================
}
