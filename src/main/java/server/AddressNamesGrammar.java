package server;

import java.io.BufferedWriter;
import java.io.IOException;

/* A NamesGrammar consists of a set of names used for recognizing names.
   An AddressNamesGrammar exclusively uses the address names of the users
   of one site that belong to a particular partition.
*/
 
public class AddressNamesGrammar extends NamesGrammar
{
	private int iPartition;
	private String sSiteName;
	
    private UserSet us;
    private String sProb;
	
	public AddressNamesGrammar(int iPartition, String sSiteName)
	{
		super("addressnames-" + sSiteName + "-" + iPartition);
		this.iPartition = iPartition;
		this.sSiteName = sSiteName;
		us = getUsers();
		// us must be set first, because sProb is one uniform weight over its size, written into
		// every spoken and spelled entry.
		sProb = getUniformProbSyntax(us.size());    // For each address name
		makeRuleSet();
	}
	
	private UserSet getUsers()
	{
		UserMan um = s.getUserMan();
		
		NameInfoSet nis = s.getNameInfoMan().getCache().getAddressNameInfo(sSiteName);
		UserSet us = new UserSet();
		for (int i = 0; i < nis.size(); ++i)
		{
		    User u = um.getUser(nis.elementAt(i).getName());
			// Only users in this grammar's partition are kept. getUser must return a user for
			// every cached address name.
			if (u.getPartition() == iPartition)
				us.addMulti(u);
		}
		return us;
	}
	
	private void makeRuleSet()
	{
		rs.add(new Rule("AddressName:public", new AddressNames()));
		rs.add(new Rule("SpokenAddressName:public", new SpokenAddressNames()));
		// The spelled rule exists only when spelled names are on, matching AddressNames, which
		// refers to it only then.
		if (isSpelledNames())
			rs.add(new Rule("SpelledAddressName:public", new SpelledAddressNames()));
	}

	// AddressName : spoken or spelled address name, weighted by the spelling probability
	private class AddressNames extends Phrase
	{
		public void write(BufferedWriter bw) throws IOException
		{
			bw.write("\n[\n");
			if (isSpelledNames())
			{
				// The weights sum to 1. For example, with a spelling probability of 0.2, spoken
				// gets 0.8 and spelled gets 0.2.
				bw.write(" SpokenAddressName:v1~" + (1.0 - getProbSpelling()) + " {return($v1)}\n");
				bw.write(" SpelledAddressName:v2~" + getProbSpelling() + " {return($v2)}\n");
			}
			else
				bw.write(" SpokenAddressName:v1 {return($v1)}\n");
			bw.write("]\n");
		}
	}
	
	// SpokenAddressName : one entry per user with its spoken names
	private class SpokenAddressNames extends Phrase
	{
		public void write(BufferedWriter bw) throws IOException
		{
			bw.write("\n[\n");
			for (int i = 0; i < us.size(); i++)
			{
				User u = us.elementAt(i);
				bw.write(" [");
				StringSet ssNames = u.getSpokenNames();
				for (int j = 0; j < ssNames.size(); j++)
					bw.write(prepareSpokenName(ssNames.elementAt(j)));
				bw.write(sProb);
				bw.write(u.getName());
				bw.write(")}\n");
			}
			bw.write("]\n");
		}
	}

	// SpelledAddressName : one entry per user with its spelled names
	private class SpelledAddressNames extends Phrase
	{
		public void write(BufferedWriter bw) throws IOException
		{
		    s.getNameInfoMan().getCache().getAddressNameInfo(sSiteName);
			bw.write("\n[\n");
			for (int i = 0; i < us.size(); ++i)
			{
				User u = us.elementAt(i);
				bw.write(" [");
				StringSet ssNames = u.getSpelledNames();
				for (int j = 0; j < ssNames.size(); j++)
					bw.write(prepareSpelledName(ssNames.elementAt(j)));
				bw.write(sProb);
				bw.write(u.getName());
				bw.write(")}\n");
			}
			bw.write("]\n");
		}
	}
}
