package server;

/**
 * There is a single shared instance. init() must run before getGSL(), otherwise g is null. Each
 * getGSL() call re-initializes that same instance.
 */
class SpelledUserNameGrammar extends SpelledSingleNameGrammar {

	private static SpelledUserNameGrammar g;
	private static final String[] saRedefRuleNames = {"UserName"};
	
	public static void init(){
	    g = new SpelledUserNameGrammar();
	}
	
   private SpelledUserNameGrammar() {
      super("spelledusername", "USER", saRedefRuleNames);
   }
   
	protected void makeRuleSet() {
		makeMainRule();
		makeUserRule();
	}
	
	public static String getGSL(Party p, User u, String sSiteName) {
		g.init(p, u, sSiteName);
		String sGSL = g.getJIT();
		return sGSL;
	}

	
}
