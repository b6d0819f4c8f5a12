/*
 * Builds a grammar accepting user names through one static instance that init() must create first.
 * Each getGSL call re-initialises it with the party, user and sites and returns its JIT text.
 */
package server;

class UserNameGrammar extends SingleNameGrammar
{
        public static void init() { g = new UserNameGrammar(); }

        protected UserNameGrammar()
        { super("username", "USER", saRedefRuleNames); }

        protected void makeRuleSet()
        {
                makeMainRule();
                makeUserRule();
        }

        public static String getGSL(Party p, User u, StringSet ssSites)
        {
                g.init(p, u, ssSites);
                String sGSL = g.getJIT();
                return sGSL;
        }

        private static UserNameGrammar g;
        private static final String[] saRedefRuleNames = { "UserName" };
}
