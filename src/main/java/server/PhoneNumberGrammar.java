package server;

//
// Enrolled phrases grammar for phone numbers. The rules of phonenumber.ngo
// are Extension_K, AreaSubscriber_K, AreaCode_K, Subscriber_K and DTMFTones;
// a pager number uses the Pager variant of the rule (e.g. PagerExtension_K).
// They fill the slots read by PhoneNumberResult.
//
public class PhoneNumberGrammar extends EnrolledPhrasesGrammar {
    private static PhoneNumberGrammar g;

    public static void init() {
        g = new PhoneNumberGrammar();
    }

    public static String getGSL(Party p,
                                User u,
                                String sRule,
                                boolean bPager) {
        g.init(p, u, bPager ? "Pager" + sRule : sRule);
        return g.getJIT();
    }

    private PhoneNumberGrammar() {
        super("phonenumber",
              "phonenumber.ngo",
              DigitsGrammar.saEnrolledPhraseRules,
              DigitsGrammar.saEnrolledPhrases);
    }
}
