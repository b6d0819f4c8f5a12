/*
 * Reuses UserNameGrammar's names but uses a user-in-department rule in place of the plain user
 * rule, initialised with a department group, and logs each grammar. Its own static g and init()
 * hide the parent's.
 */
package server;

class UserNameInDeptGrammar extends UserNameGrammar
{
        public static void init() { g = new UserNameInDeptGrammar(); }

        protected void makeRuleSet()
        {
                makeMainRule();
                makeUserInDeptRule();
        }

        public static String getGSL(Party p, User u, Group gDept)
        {
                g.init(p, u, gDept);
                String sGSL = g.getJIT();
                Log.log(sGSL);
                return sGSL;
        }

        public void init(Party p, User u, Group gDept) { super.init(p, u, gDept); }

        private static UserNameInDeptGrammar g;
}
