/*
 * Builds a grammar accepting a user name or a site name through one static instance that init()
 * must create first. Each getGSL call re-initialises it with the party, user and sites, logs the
 * result and returns it.
 */
package server;

class UserNameOrConnectGrammar extends SingleNameGrammar
{
        public static void init() { g = new UserNameOrConnectGrammar(); }

        private UserNameOrConnectGrammar()
        { super("usernameorconnect", "USERCONNECT", saRedefRuleNames); }

        protected void makeRuleSet()
        {
                makeMainRule();
                makeUserRule();
                makeSiteRule();
        }

        public static String getGSL(Party p, User u, StringSet ssSites)
        {
                g.init(p, u, ssSites);
                String sGSL = g.getJIT();
                Log.log(sGSL);
                return sGSL;
        }

        private static UserNameOrConnectGrammar g;
        private static final String[] saRedefRuleNames = { "UserName", "SiteName" };
}
