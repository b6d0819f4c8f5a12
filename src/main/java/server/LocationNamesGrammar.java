/*
 * Builds the location-names grammar for one site, named locationnames- plus the site name. The
 * constructor collects the site's locations from the name-info cache, computes one uniform
 * probability string for their count, and registers the public rules, whose text each Phrase
 * writes later. LocationName chooses between the spoken rule and, when spelled names are enabled,
 * the spelled rule; each of those lists every location's names, then the probability and the
 * location name.
 */
package server;

import java.io.BufferedWriter;
import java.io.IOException;

public class LocationNamesGrammar extends NamesGrammar {

    private String sSiteName;
    private LocationSet ls;
    private String sProb;

    /**
     * ls and sProb must be set before any rule is written, since the phrase classes read them.
     */
    public LocationNamesGrammar(String sSiteName) {
	super("locationnames-" + sSiteName);
	this.sSiteName = sSiteName;

	ls = getLocations();
	sProb = getUniformProbSyntax(ls.size());

	makeRuleSet();
    }

    /**
     * Uses addMulti, so a location appears once per name-info entry for this site rather than once
     * overall.
     */
    private LocationSet getLocations() {
	LocationMan lm = s.getLocationMan();
	NameInfoSet nis = s.getNameInfoMan().getCache().getLocationNameInfo(sSiteName);
	LocationSet ls = new LocationSet();
	for (int i = 0; i < nis.size(); i++) {
	    ls.addMulti(lm.getLocation(nis.elementAt(i).getName()));
	}
	return ls;
    }

    private void makeRuleSet() {
	rs.add(new Rule("LocationName:public", new LocationNames()));
	rs.add(new Rule("SpokenLocationName:public", new SpokenLocationNames()));
	if (isSpelledNames()) {
	    rs.add(new Rule("SpelledLocationName:public", new SpelledLocationNames()));
	}
    }

    /**
     * With spelling enabled, the spelled branch is weighted by getProbSpelling and the spoken
     * branch by the rest: a spelling probability of 0.2 gives 0.8 and 0.2.
     */
    private class LocationNames extends Phrase {
	public void write(BufferedWriter bw) throws IOException {
	    bw.write("\n[\n");
	    if (isSpelledNames()) {
		
		bw.write(" SpokenLocationName:v1~" + (1.0 - getProbSpelling()) + " {return($v1)}\n");
		bw.write(" SpelledLocationName:v2~" + getProbSpelling() + " {return($v2)}\n");

	    } else {

		bw.write(" SpokenLocationName:v1 {return($v1)}\n");

	    }
	    bw.write("]\n");
	}
    }

    private class SpokenLocationNames extends Phrase {
	public void write(BufferedWriter bw) throws IOException {
	    bw.write("\n[\n");
	    for (int i = 0; i < ls.size(); i++) {
		Location l = ls.elementAt(i);
		bw.write(" [");
		StringSet ssNames = l.getSpokenNames();
		for (int j = 0; j < ssNames.size(); j++) {
		    bw.write(prepareSpokenName(ssNames.elementAt(j)));
		}
		bw.write(sProb);
		bw.write(l.getName());
		bw.write(")}\n");
	    }
	    bw.write("]\n");
	}
    }

    private class SpelledLocationNames extends Phrase {
	public void write(BufferedWriter bw) throws IOException {
	    LocationMan lm = s.getLocationMan();
	    NameInfoSet nis = s.getNameInfoMan().getCache().getLocationNameInfo(sSiteName);

	    bw.write("\n[\n");
	    for (int i = 0; i < ls.size(); i++) {
		Location l = ls.elementAt(i);
		bw.write(" [");
		StringSet ssNames = l.getSpelledNames();
		for (int j = 0; j < ssNames.size(); j++) {
		    bw.write(prepareSpelledName(ssNames.elementAt(j)));
		}
		bw.write(sProb);
		bw.write(l.getName());
		bw.write(")}\n");
	    }
	    bw.write("]\n");
	}
    }

}
