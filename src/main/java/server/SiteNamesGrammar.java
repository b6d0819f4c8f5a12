/*
 * Writes a grammar of every site's spoken names and, when enabled, spelled names, each alternative
 * returning the site's internal name. The site list and a uniform probability string are taken
 * once when the object is built, in the order of the cached site name info, so later site changes
 * need a new instance. The constructor adds the public rules, and each rule's phrase class writes
 * its bracketed body when the grammar is written out.
 */
package server;

import java.io.BufferedWriter;
import java.io.IOException;

public class SiteNamesGrammar extends NamesGrammar {

   /**
    * Field initializers run before the constructor body, so ss and sProb are ready when
    * makeRuleSet and the writers use them; sProb is uniform over the number of sites.
    */
   private SiteSet ss = getSites(); 
   private String sProb = getUniformProbSyntax(ss.size());  // calculate once

///////////////////////////////////////////////////////////////////////////////

   public SiteNamesGrammar() {
      super("sitenames-");
      makeRuleSet();
   }
  
///////////////////////////////////////////////////////////////////////////////

   private SiteSet getSites() {  
      // addMulti keeps cache order and any repeats; a cached name with no site adds null.
      SiteMan sm = Grammar.s.getSiteMan();
      NameInfoSet nis = Grammar.s.getNameInfoMan().getCache().getSiteNameInfo();
      SiteSet ss = new SiteSet();
      for ( int i = 0; i < nis.size(); i++ )
         ss.addMulti(sm.getSite((nis.elementAt(i)).getName()));
      return ss;
   }

   private void makeRuleSet() {
      rs.add(new Rule("SiteName:public",        new SiteNames()));
      rs.add(new Rule("SpokenSiteName:public",  new SpokenSiteNames()));
      if ( isSpelledNames() )
         rs.add(new Rule("SpelledSiteName:public", new SpelledSiteNames()));
   }

///////////////////////////////////////////////////////////////////////////////

   private class SiteNames extends Grammar.Phrase {
      public void write(BufferedWriter bw) throws IOException {
         bw.write("\n[\n");
         if ( isSpelledNames() ) {
            // Spoken gets weight 1 - p and spelled gets p; e.g. p = 0.2 gives 0.8 and 0.2.
            bw.write(" SpokenSiteName:v1~" + (1.0-getProbSpelling()) + 
                     " {return($v1)}\n");
            bw.write(" SpelledSiteName:v2~" + getProbSpelling() + 
                     " {return($v2)}\n");
         }
         else
            bw.write(" SpokenSiteName:v1 {return($v1)}\n");
         bw.write("]\n");
      }
   }

///////////////////////////////////////////////////////////////////////////////

   private class SpokenSiteNames extends Grammar.Phrase {
      public void write(BufferedWriter bw) throws IOException {
         Site sit;
         StringSet ssNames;

         bw.write("\n[\n");
         // One line per site: " [", its prepared spoken names, then sProb, the internal site name
         // and ")}".
         for ( int i = 0; i < ss.size(); i++ ) {
            sit = ss.elementAt(i);
            bw.write(" [");
            ssNames = sit.getSpokenNames();
            for ( int j = 0; j < ssNames.size(); j++ )
               bw.write(prepareSpokenName(ssNames.elementAt(j)));
            bw.write(sProb);
            bw.write(sit.getName());
            bw.write(")}\n");
         }
         bw.write("]\n");
      }
   }

///////////////////////////////////////////////////////////////////////////////

   private class SpelledSiteNames extends Grammar.Phrase {
      public void write(BufferedWriter bw) throws IOException {
         Site sit;
         StringSet ssNames;

         bw.write("\n[\n");
         // Same layout as the spoken rule, using spelled names.
         for ( int i = 0; i < ss.size(); i++ ) {
            sit = ss.elementAt(i);
            bw.write(" [");
            ssNames = sit.getSpelledNames();
            for ( int j = 0; j < ssNames.size(); j++ )
               bw.write(prepareSpelledName(ssNames.elementAt(j)));
            bw.write(sProb);
            bw.write(sit.getName());
            bw.write(")}\n");
         }
         bw.write("]\n");
      }
   }

///////////////////////////////////////////////////////////////////////////////

}
