/*
 * Singleton grammar for spelled address names. init must run before getGSL, which rebinds the one
 * shared instance to a party, user and site and returns the string from getJIT.
 */
package server;

class SpelledAddressNameGrammar extends SpelledSingleNameGrammar {

	private static SpelledAddressNameGrammar g;
	private static final String[] saRedefRuleNames = {"AddressName"};
	
	public static void init(){
	    g = new SpelledAddressNameGrammar();
	}
	
    private SpelledAddressNameGrammar() {
      super("spelledAddressname", "ADDRESS", saRedefRuleNames);
    }
    
	protected void makeRuleSet() {
		makeMainRule();
		makeAddressRule();
	}
	
	public static String getGSL(Party p, User u, String sSiteName) {
		g.init(p, u, sSiteName);
		String sGSL = g.getJIT();
		return sGSL;
	}

	
}
