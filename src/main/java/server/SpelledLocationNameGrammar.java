package server;

/**
 * There is a single shared instance. init() must run before getGSL(), otherwise g is null. Every
 * getGSL() call re-initializes that same instance.
 */
class SpelledLocationNameGrammar extends SpelledSingleNameGrammar {

	private static SpelledLocationNameGrammar g;
	private static final String[] saRedefRuleNames = {"LocationName"};
	
	public static void init(){
	    g = new SpelledLocationNameGrammar();
	}
	
   private SpelledLocationNameGrammar() {
      super("spelledLocationname", "LOCATION", saRedefRuleNames);
   }
   
	protected void makeRuleSet() {
		makeMainRule();
		makeLocationRule();
	}
	
	public static String getGSL(Party p, User u, String sSiteName) {
		g.init(p, u, sSiteName);
		String sGSL = g.getJIT();
		return sGSL;
	}

	
}
