/*
 * Supplies recognition grammar text for spoken digit strings, using one shared instance that init
 * builds and that getGSL reconfigures on each call.
 */
package server;

//
// Enrolled phrases grammar for spoken digit sequences of one to ten digits.
//
public class DigitsGrammar extends EnrolledPhrasesGrammar {
    private static DigitsGrammar g;
    
    /**
     * Parallel to saEnrolledPhrases by index; both include zero and oh as separate entries.
     */
    static final String[] saEnrolledPhraseRules = {
        "VEOne",
        "VETwo",
        "VEThree",
        "VEFour",
        "VEFive",
        "VESix",
        "VESeven",
        "VEEight",
        "VENine",
        "VEZero",
        "VEOh" };

    static final String[] saEnrolledPhrases = {
        "k-one",
        "k-two",
        "k-three",
        "k-four",
        "k-five",
        "k-six",
        "k-seven",
        "k-eight",
        "k-nine",
        "k-zero",
        "k-oh" };

    /**
     * Indexed by digit count, so the empty entry at 0 lets cDigits from 1 to 10 map directly; for
     * example, 3 gives ThreeDigits.
     */
    private static final String[] saDigitsRuleNames = {
        "",
        "OneDigit",
        "TwoDigits",
        "ThreeDigits",
        "FourDigits",
        "FiveDigits",
        "SixDigits",
        "SevenDigits",
        "EightDigits",
        "NineDigits",
        "TenDigits"};

    public static void init() {
        g = new DigitsGrammar();
    }

    public static String getGSL(Party p,
                                User u,
                                int cDigits) {
        // init must have run first, and values above 10 fall outside the array.
        g.init(p, u, saDigitsRuleNames[cDigits]);
        return g.getJIT();
    }

    private DigitsGrammar() {
        super("digits",
              "digits.ngo",
              saEnrolledPhraseRules,
              saEnrolledPhrases);
    }
}
