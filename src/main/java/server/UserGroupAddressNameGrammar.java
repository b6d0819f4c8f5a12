/*
 * Builds a grammar accepting a user, group or address name through one static instance, which
 * init() must create before getGSL is called. Each getGSL call re-initialises that shared instance
 * with the party, user and sites and returns its JIT text.
 */
package server;

class UserGroupAddressNameGrammar extends SingleNameGrammar
{
        public static void init() { g = new UserGroupAddressNameGrammar(); }

        private UserGroupAddressNameGrammar()
        { super("UserGroupAddressname", "USERGROUPADDRESS", saRedefRuleNames); }

        protected void makeRuleSet()
        {
                makeMainRule();
                makeUserRule();
                makeGroupRule();
                makeAddressRule();
        }

        public static String getGSL(Party p, User u, StringSet ssSites)
        {
                g.init(p, u, ssSites);
                String sGSL = g.getJIT();
                return sGSL;
        }

        private static UserGroupAddressNameGrammar g;
        private static final String[] saRedefRuleNames = { "UserName", "GroupName", "AddressName" };
}
