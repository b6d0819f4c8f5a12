/*
 * Shared single instance of a one-name grammar for locations: init() must build it first, and
 * getGSL then reconfigures it for the party, user and sites before producing its text.
 */
package server;

class LocationNameGrammar extends SingleNameGrammar {

    private static LocationNameGrammar g;

    private static final String[] saRedefRuleNames = {"LocationName"};

    public static void init() {
	g = new LocationNameGrammar();
    }

    private LocationNameGrammar() {
	super("locationname", "LOCATION", saRedefRuleNames);
    }

    protected void makeRuleSet() {
	makeMainRule();
	makeLocationRule();
    }

    public static String getGSL(Party p, User u, StringSet ssSites) {
	g.init(p, u, ssSites);
	String sGSL = g.getJIT();
	return sGSL;
    }

}
