package server;

import java.io.BufferedWriter;
import java.io.IOException;

// Grammar of the buddies of every user at a site. Each user with
// buddies gets a spoken rule, leaving out groups, and a spelled rule
// if spelled names are enabled. If no user has buddies, a dummy rule
// is written so that the set of productions will at least be valid.
//
public class BuddyNamesGrammar
	extends NamesGrammar
{
	private String
		sSiteName;

	public BuddyNamesGrammar(String sSiteName)
	{
		super("buddynames-" + sSiteName);

		this.sSiteName = sSiteName;
	}

	public void write(BufferedWriter bw)
		throws IOException
	{
		// Number of users for whom buddy rules were written.
		//
		int cLines = 0;

		// Only users in the site's ordinary name info are considered.
		UserMan um = s.getUserMan();
		NameInfoSet nis = s.getNameInfoMan().getCache()
			.getOrdinaryNameInfo(sSiteName);

		// The superclass writes its part before any rule.
		super.write(bw);

		// Work out Buddy Grammar.
		//
		for (int i = 0 ; i < nis.size() ; i++)
		{
			User u = um.getUser(nis.elementAt(i).getName());
			BuddySet bs = u.getUserBuddySet();

			if (bs.size() != 0)
			{
				// Counts users with buddies, not individual buddies.
				cLines++;

				String sRule =
					makePersonalRuleName(u.getName());

				writeSpokenRule(bw, sRule, bs);

				if (isSpelledNames())
					writeSpelledRule(bw, sRule, bs);
			}
		}

		// If there are no buddies in this site's grammar, write a
		// dummy rule, so it will at least be a valid production.
		//
		if (cLines == 0)
			bw.write("Dummy:public\t[]");
	}

	private void writeSpokenRule(BufferedWriter bw, String sRule, BuddySet bs)
		throws IOException
	{
		bw.write(sRule + ":public   [");
		// With spelled names on, the spoken rule also accepts the user's spelled rule and returns
		// its value.
		if (isSpelledNames())
			bw.write(sRule + "_sp:s {return ($s)}");

		for (int j = 0 ; j < bs.size() ; j++)
		{
			Buddy b = bs.elementAt(j);

			// Don't put groups into the buddy list.
			//
			if (!Entity.isGroupName(b.getName()))
			{
				StringSet ssNames = b.getSpokenNames(s);

				bw.write("[");

				for (int k = 0 ; k < ssNames.size() ; k++)
					bw.write(prepareSpokenName(ssNames.elementAt(k)));

				// Each alternative returns the buddy's name, for example [names] {return(name)}.
				bw.write("] {return(");
				bw.write(b.getName());
				bw.write(")}");
			}
		}

		bw.write("]\n");
	}

	// Unlike the spoken rule, this includes every buddy.
	//
	private void writeSpelledRule(BufferedWriter bw,
		String sRule, BuddySet bs)
		throws IOException
	{
		bw.write(sRule + "_sp:public   [");

		for (int j = 0 ; j < bs.size() ; j++)
		{
			Buddy b = bs.elementAt(j);

			StringSet ssNames = b.getSpelledNames(s);

			bw.write("[");

			for (int k = 0 ; k < ssNames.size() ; k++)
				bw.write(prepareSpelledName(ssNames.elementAt(k)));

			bw.write("] {return(");
			bw.write(b.getName());
			bw.write(")}");
		}

		bw.write("]\n");
	}
}
