/*
 * Loads acronym mappings from a standard acronyms.txt and then a custom one, and rewrites
 * lower-cased names by replacing each acronym a WordMatcher finds with its grammar phrase. Because
 * the custom file is loaded second, its lines can overwrite or remove standard entries.
 */
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public class AcronymMan
{
	private Server s;
	private Hashtable ht;
	// All the keys in the table
	private StringSet ssAcronyms;  
	private WordMatcher wm;

	private static String sAcronymsFile = "acronyms.txt";
	
	public AcronymMan(Server s)
	{
		this.s = s;
		ht = new Hashtable();
		ssAcronyms = new StringSet();
		load();
		// The matcher is built after load() because it takes the key set filled while loading.
		wm = new WordMatcher(ssAcronyms);
	}
	
	public String replaceAcronyms(String sName)
	{
		return replace(Text.toLowerCase(sName));
	}
	
    /**
     * Recursive: the first occurrence of the matched text is replaced and only the rest is
     * searched again, so replacement text is never rescanned. With "ibm" mapped to "(i b m)", "go
     * ibm now" gives "go " + "(i b m)" + replace(" now").
     */
    private String replace(String s)
	{
		String sMatch = wm.match(s);
		if (sMatch == null)
			return s;
		String sReplace = (String)ht.get(sMatch);
		// A key dropped by a later no-value line is removed from ht but stays in ssAcronyms, so it
		// can still match; the matched text is then kept as it is.
		if (sReplace == null)
			sReplace = sMatch;
		int iMatch = s.indexOf(sMatch);
		return s.substring(0, iMatch) + sReplace + replace(s.substring(iMatch + sMatch.length()));
	}
	
	private void load()
	{
		tryLoadStandardFile();
		tryLoadCustomFile();
	}
	
	private void tryLoadStandardFile()
	{
	    LocaleMan lm = s.getLocaleMan();
		// The standard file is looked for in the system grammars folder under the grammar folder
		// of the primary locale.
		if (!tryLoad(SystemInfo.getSystemGrammarsDir() + "/" + lm.getGrammarDir(lm.getPrimaryLocale())))
			Log.log("WARNING - standard acronyms file not found.");
	}
	
	private void tryLoadCustomFile()
	{
		// The custom file is optional, so a missing one is not warned about.
		tryLoad(SystemInfo.getCustomDictsDir());
	}
	
	private boolean tryLoad(String sDir)
	{
		File f = new File(sDir, sAcronymsFile);
		if (!f.exists())
			return false;
		try
		{
			FileReader fr = new FileReader(f);
			BufferedReader br = new BufferedReader(fr);
			String sLine;
			while ((sLine = br.readLine()) != null)
			{
				// Empty lines and lines starting with '#' are skipped.
				if (sLine.length() > 0 && sLine.charAt(0) != '#')
					processLine(sLine);
			}
			fr.close();
			return true;
		}
		catch (IOException e)
		{
			Log.log("WARNING - Error loading acronyms file: " + e);
		}
		return false;
	}
		
	private void processLine(String sLine)
	{
		// Lines have the form "keys->values", each side a comma list whose items are trimmed.
		int i = sLine.indexOf("->");
		if (i == -1)
			Debug.fail("Invalid line in acronyms file: " + sLine);
		String sKeys = sLine.substring(0, i);
		String sValues = sLine.substring(i + 2);
		process(StringSet.fromDelimitedTrim(sKeys, ","), StringSet.fromDelimitedTrim(sValues, ","));
	}
	
	// A line with no values removes its keys from the table.
	private void process(StringSet ssKeys, StringSet ssValues)
	{
		if (ssValues.isEmpty())
		{
			for (int i = 0; i < ssKeys.size(); ++i)
				ht.remove(Text.toLowerCase(ssKeys.elementAt(i)));
		}
		else
		{
			String sPhrase = makeGrammarPhrase(ssValues);
			for (int i = 0; i < ssKeys.size(); ++i)
			{
				String sKey = Text.toLowerCase(ssKeys.elementAt(i));
				ht.put(sKey, sPhrase);
				ssAcronyms.addMulti(sKey);
			}
		}
	}
	
	private String makeGrammarPhrase(StringSet ssValues)
	{
		StringBuffer sb = new StringBuffer();
		// Several values become "[a b]" and any value with a space is wrapped in parentheses, so
		// values "IBM, I B M" give "[ibm (i b m)]"; a single value is not bracketed.
		if (ssValues.size() > 1)
			sb.append("[");
		for (int i = 0; i < ssValues.size(); ++i)
		{
			if (i != 0)
				sb.append(" ");
			String sDisjunct = Text.toLowerCase(ssValues.elementAt(i));
			if (sDisjunct.indexOf(' ') != -1)
				sDisjunct = "(" + sDisjunct + ")";
			sb.append(sDisjunct);
		}
		if (ssValues.size() > 1)
			sb.append("]");
		return sb.toString();
	}
}
