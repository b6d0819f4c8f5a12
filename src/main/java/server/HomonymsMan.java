package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

/**
 *
 * HomonymsMan
 *
 * Manage list of "homonyms", two or more words which are pronounced the
 * same, and thus can't be distinguished by speech recognition.  When this
 * happens, have the user disambiguate rather than having the system
 * choose one.
 *
 */

public class HomonymsMan
{
	// Lookup table for homonyms.
	// - Key is the lower case version of the homonym of interest.
	// - Data is a StringSet of all homonyms (possibly including case
	//   differences) of the word.
	private Hashtable ht;
	private Server s;

	private static String sHomonymsFile = "homonyms.csv";

	public HomonymsMan(Server s)
	{
		this.s = s;
		ht = new Hashtable();
		load();
	}

	/**
	 * Returns null for a word with no entry but an empty set when homonyms are disabled, so
	 * callers must handle both.
	 */
	public StringSet getHomonyms(String sFirst)
	{
		if (s.getConfig().isHomonymsEnabled())
			return (StringSet) ht.get(Text.toLowerCase(sFirst));
		else
			return new StringSet();
	}

	private void load()
	{
		// The custom file loads second, so its lines replace or remove entries taken from the
		// standard file.
		tryLoadStandardFile();
		tryLoadCustomFile();
	}

	private void tryLoadStandardFile()
	{
		LocaleMan lm = s.getLocaleMan();
		if (!tryLoad(SystemInfo.getSystemGrammarsDir() + "/"
				+ lm.getGrammarDir(lm.getPrimaryLocale())))
			Log.log("WARNING - standard homonyms file not found.");
	}

	private void tryLoadCustomFile()
	{
		tryLoad(SystemInfo.getCustomDictsDir());
	}

	private boolean tryLoad(String sDir)
	{
		File f = new File(sDir, sHomonymsFile);
		if (!f.exists())
			return false;

		try
		{
			FileReader fr = new FileReader(f);
			BufferedReader br = new BufferedReader(fr);

			String sLine;
			while ((sLine = br.readLine()) != null)
			{
				// ignore commented lines
				if ((sLine.length() > 0) && (sLine.charAt(0) != '#'))
					processLine(sLine);
			}

			fr.close();

			return true;

		} catch (IOException e)
		{
			Log.log("WARNING - Error loading homonyms file: " + e);
			return false;
		}
	}

	// Parse a line, and store the set of homonyms.
	private void processLine(String sLine)
	{
		StringSet ss = StringSet.fromDelimitedTrim(sLine, ",");
		for (int i = 0; i < ss.size(); i++)
		{
			// A fresh copy per word gives each key its own set without itself. For example,
			// "to,too,two" maps "to" to {too,two}, "too" to {to,two} and "two" to {to,too}.
			StringSet ssHoms = ss.copy();
			// A single-word line removes any earlier entry for that word, which lets the custom
			// file cancel a standard one.
			if (ssHoms.size() == 1)
			{
				// no homonyms, if there already is one, delete it
				ht.remove(Text.toLowerCase(ssHoms.elementAt(i)));
			} else
			{
				// homonyms, remove current word, put the rest in hashtable
				ssHoms.remove(i);
				ht.put(Text.toLowerCase(ss.elementAt(i)), ssHoms);
			}
		}
	}
}
