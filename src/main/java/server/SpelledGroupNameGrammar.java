/*
 * Singleton grammar for spelled group names. init must run before getGSL, which rebinds the one
 * shared instance to a party, user and site and returns getJIT's string.
 */
package server;

class SpelledGroupNameGrammar extends SpelledSingleNameGrammar {

	private static SpelledGroupNameGrammar g;
	private static final String[] saRedefRuleNames = {"GroupName"};
	
	public static void init(){
	    g = new SpelledGroupNameGrammar();
	}
	
   private SpelledGroupNameGrammar() {
      super("spelledgroupname", "GROUP", saRedefRuleNames);
   }
   
	protected void makeRuleSet() {
		makeMainRule();
		makeGroupRule();
	}
	
	public static String getGSL(Party p, User u, String sSiteName) {
		g.init(p, u, sSiteName);
		String sGSL = g.getJIT();
		return sGSL;
	}

	
}
