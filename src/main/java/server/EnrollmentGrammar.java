/*
 * A single shared grammar whose Main rule refers to the static Enrollment grammar; init must be
 * called before getGSL, which binds it to a party and returns its JIT text.
 */
package server;

public class EnrollmentGrammar extends Grammar
{
    private static EnrollmentGrammar g;

    public EnrollmentGrammar()
    {
        super("enrollment");
        makeRuleSet();
    }


    // Creates a static single instance.

    public static void init()
    {
        g = new EnrollmentGrammar();
    }


    public static String getGSL(Party p)
    {
        // The instance is shared, so each call rebinds it to the given party before getJIT.
        g.init(p);
        return g.getJIT();
    }

    private void makeRuleSet()
    {
        rs.add(new Rule("Main:public", new StaticRef("Enrollment")));
    }
}
