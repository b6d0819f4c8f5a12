/*
 * Builds a grammar whose Main rule points at a system grammar file and adds one public rule per
 * enrolled phrase, each backed by that phrase's enrollment key. The constructor builds the rule
 * set from two parallel arrays, and init must then be called with a party, user and rule name,
 * because it fills the enrolled-name set that isEnabled, getRedefRules and getRedefPhrases all
 * read. Rules for phrases the user has not enrolled are disabled and are left out of the Main
 * reference's redefinitions.
 */
package server;

public class EnrolledPhrasesGrammar extends Grammar {

	private User u;
	private String sGrammarName;
	private String sRuleName;
	/**
	 * Parallel to saEnrolledPhrases: index i pairs a rule name with its phrase, so the phrase
	 * array must be at least as long as this one.
	 */
	private String[] saEnrolledPhraseRules;
	private String[] saEnrolledPhrases;
	private StringSet ssEnrolledNames;

	protected EnrolledPhrasesGrammar(
			String sName, 
			String sGrammarName, 
			String[] saEnrolledPhraseRules,
			String[] saEnrolledPhrases) 
	{
		super(sName);
		this.sGrammarName = sGrammarName;
		this.saEnrolledPhraseRules = saEnrolledPhraseRules;
		this.saEnrolledPhrases = saEnrolledPhrases;
		makeRuleSet();
	}
	
	protected void init(Party p, User u, String sRuleName) {
		super.init(p);
		this.sRuleName = sRuleName;
		this.u = u;
	
		// With no user the set is empty, so every EnrolledPhraseRule is disabled and getRedefRules
		// and getRedefPhrases return nothing.
		if (u == null) {
			//set names to empty set if no user
			this.ssEnrolledNames = new StringSet();
		} else {
			this.ssEnrolledNames = 
				s.getEnrollmentMan().getEnrollmentsForPersona(u, "").getNames();
		}
	}
	
	private void makeRuleSet() {
		makeMainRule();
		makeEnrolledPhraseRules();
	}
	
	protected void makeMainRule() {
		rs.add(new Rule("Main:public", new MainFileRef()));
	}
	
	private void makeEnrolledPhraseRules() {
		// For example, rules {"A","B"} with phrases {"x","y"} give public rules A and B, keyed by
		// x and y.
		for (int i = 0; i < saEnrolledPhraseRules.length; i++) {
			rs.add(new EnrolledPhraseRule(saEnrolledPhraseRules[i], saEnrolledPhrases[i]));
		}
	}	
	
	private class EnrolledPhraseRule extends Rule {

		private String sEnrolledPhrase;

		public EnrolledPhraseRule(String sEnrolledPhraseRule, String sEnrolledPhrase) {
			//create rule. Right hand side is the enrollment key.
			super(sEnrolledPhraseRule + ":public",
				new Disj(new EnrolledPhraseKey(sEnrolledPhrase))
			);
			this.sEnrolledPhrase = sEnrolledPhrase;
		}
		
		//if there is no enrollment for the key return a disabled rule
		public boolean isEnabled() {
			// Needs init to have run, since ssEnrolledNames is only assigned there.
			return ssEnrolledNames.contains(sEnrolledPhrase);
		}
	}
	
	
	private class MainFileRef extends FileRef {

		protected String getGrammarDir() {
			return getSystemGrammarDir();
		}
	
		protected String getGrammarName() {
			return sGrammarName;
		}
	
		protected String getHTTPFileName() {
			// The HTTP name joins the HTTP system grammar directory and the grammar name with a
			// slash.
			return getHTTPSystemGrammarDir() + "/" + getGrammarName();
		}
	
		protected String getRuleName() {
			return sRuleName;
		}
	
		protected StringSet getRedefRules() {
			StringSet ssRedefs = new StringSet();
	
			for (int i = 0; i < saEnrolledPhraseRules.length; ++i)  {
				// Example: if only phrase "y" is enrolled, the result holds just rule "B".
				if (ssEnrolledNames.contains(saEnrolledPhrases[i])) {
					/* If there's an enrollment for this item... */
					/* ... redefine the recognition rule... */
					ssRedefs.addMulti(saEnrolledPhraseRules[i]);
				}
			}
	
			return ssRedefs;
		}
	
	
		protected PhraseSet getRedefPhrases() {
			PhraseSet psRedefs = new PhraseSet();
	
			for (int i = 0; i < saEnrolledPhraseRules.length; ++i)  {
				if (ssEnrolledNames.contains(saEnrolledPhrases[i])) {
					/* If there's an enrollment for this item... */
					/* ... redefine the recognition rule... */
					psRedefs.add(new Local(saEnrolledPhraseRules[i]));
				}
			}
	
			return psRedefs;
		}

		
	}	
	
	private class EnrolledPhraseKey extends EnrollmentKey {

		public EnrolledPhraseKey(String sPhrase) {
			super(sPhrase);
		}

		/**
		 * Returns the user from the latest init, which may be null.
		 */
		public User getUser() {
			return u;
		}
		
	}	

}
