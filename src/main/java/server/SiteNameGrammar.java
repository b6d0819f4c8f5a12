/*
 * Single grammar instance for one site name, built with grammar name "sitename", tag "SITE" and
 * the redefined rule "SiteName"; init must create it before getGSL, which reinitializes it for a
 * party and user with an empty string set and returns its JIT text.
 */
package server;

class SiteNameGrammar extends SingleNameGrammar {  // singleton

   private static SiteNameGrammar g;

   private static final String[] saRedefRuleNames = new String[] {
      "SiteName" 
   };

///////////////////////////////////////////////////////////////////////////////

   public static void init() { 
      g = new SiteNameGrammar();
   }

   private SiteNameGrammar() {
      super("sitename", "SITE", saRedefRuleNames);
   }

   protected void makeRuleSet() { 
      makeMainRule();
      makeSiteRule();
   }

///////////////////////////////////////////////////////////////////////////////

   public static String getGSL(Party p, User u) {
      g.init(p, u, new StringSet());
      String sGSL = g.getJIT();
      return sGSL;
   }

}

///////////////////////////////////////////////////////////////////////////////
