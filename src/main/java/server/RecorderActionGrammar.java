/*
 * Holds one shared grammar built from recorderaction.ngo with no enrolled phrases, and produces
 * its text for a given party, user and rule.
 */
package server;

public class RecorderActionGrammar extends EnrolledPhrasesGrammar
{
	private static RecorderActionGrammar g;

	public static void init()
	{
		g = new RecorderActionGrammar();
	}

	/**
	 * init must run first, and every call reconfigures the same shared instance.
	 */
	public static String getGSL(Party p, User u, String sRule)
	{
		g.init(p, u, sRule);
		return g.getJIT();
	}

	private static final String[] saEnrolledPhraseRules = {};
	private static final String[] saEnrolledPhrases = {};

	private RecorderActionGrammar()
	{
		super("recorderaction", "recorderaction.ngo", saEnrolledPhraseRules, saEnrolledPhrases);
	}
}
