package server;

/** This class represents the grammar for handling yes or no answers.
*/
public class YesOrNoGrammar extends EnrolledPhrasesGrammar
{
    /** The single instance of this grammar.
    */
    private static YesOrNoGrammar g;

    /** The phrase rules of the two enrolled rules in order
	`VEYes', `VENo'.
    */
    private static final String[] saEnrolledPhraseRules =
    {
	"VEYes",
	"VENo",
    };

    /** The enrolled phrases corresponding to `saEnrolledPhraseRules'.
    */
    private static final String[] saEnrolledPhrases =
    {
	"k-yes",
	"k-no",
    };

    /** Construct the grammar.
    */
    public static void init()
    {
	// Must run before getGSL, which otherwise throws NullPointerException on g.
	g = new YesOrNoGrammar();
    }

    /** Return the GSL for this class.
    */
    public static String getGSL(Party p, User u)
    {
	// The single instance is reinitialized with p and u on every call, so the GSL reflects the
	// latest caller.
	g.init(p, u, "YesOrNo");

	return g.getJIT();
    }

    private YesOrNoGrammar()
    {
	super("yesorno", "yesorno.ngo", saEnrolledPhraseRules, saEnrolledPhrases);
    }
}
