/*
 * Builds the grammar for acting on a message, with enrolled phrases for delete and repeat paired
 * by index across the two arrays.
 */
package server;

public class MessageActionGrammar extends EnrolledPhrasesGrammar {
    private static MessageActionGrammar g;

    private static final String saEnrolledPhraseRules[] = { "VEDelete",       "VERepeat"      };
    private static final String   saEnrolledPhrases[] =   { "k-delete",       "k-repeat"      };

    public static void init() { g = new MessageActionGrammar(); }

    /**
     * Uses the single shared instance, so init must run before this.
     */
    public static String getGSL(Party p, User u)
    {
        g.init(p, u, "MessageAction");
        return g.getJIT();
    }

    private MessageActionGrammar()
    {
        super("messageaction", "messageaction.ngo", saEnrolledPhraseRules, saEnrolledPhrases);
    }
}
