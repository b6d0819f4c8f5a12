/*
 * Base for the spelled single-name grammars. Each subclass has a Main rule that refers to the
 * shared system grammar spelledname.ngo and names one rule in it, such as USER. The subclass also
 * redefines a local rule name, such as UserName, so the shared grammar uses the subclass's own
 * name rule. The static init creates the single instance of each of the four subclasses.
 */
package server;

public abstract class SpelledSingleNameGrammar extends SpelledLocalNamesGrammar{

   private String sRuleName;
   private String[] saRedefRuleNames;
   
	public static void init() {
	    SpelledUserNameGrammar.init();
	    SpelledAddressNameGrammar.init();
	    SpelledGroupNameGrammar.init();
	    SpelledLocationNameGrammar.init();
	}

	protected SpelledSingleNameGrammar(String sGrammarName, String sRuleName, String[] saRedefRuleNames) {
      super(sGrammarName);
	  this.sRuleName = sRuleName;
	  this.saRedefRuleNames = saRedefRuleNames;
	  // The fields must be set before makeRuleSet runs, because makeMainRule builds a MainFileRef
	  // whose constructor reads saRedefRuleNames.
	  makeRuleSet();
	}
	
	abstract protected void makeRuleSet();

	protected void makeMainRule() {
		rs.add(new Rule("Main:public", new MainFileRef()));
	}
	
	private class MainFileRef extends FileRef {
	
		private StringSet ssRedefs;
		private PhraseSet psRedefs;

		public MainFileRef() {
			ssRedefs = new StringSet();
			psRedefs = new PhraseSet();
			// Each redefined name goes into the name set and, as a Local phrase, into the phrase
			// set at the same position, so the two stay aligned.
			for (int i =0; i < saRedefRuleNames.length; i++) {
                ssRedefs.add(saRedefRuleNames[i]);
                psRedefs.add(new Local(saRedefRuleNames[i]));
			}
		}

		protected String getGrammarDir() {
			return getSystemGrammarDir();
		}
	
		protected String getGrammarName() {
			return "spelledname.ngo";
		}
	
		protected String getRuleName() {
			return sRuleName;
		}
	
		protected StringSet getRedefRules() {
			return ssRedefs;
		}
	
		protected PhraseSet getRedefPhrases() {
			return psRedefs;
		}
	
		/**
		 * Served from the HTTP system grammar directory, beside the file named by getGrammarName.
		 */
		protected String getHTTPFileName() {
			return getHTTPSystemGrammarDir() + "/" + getGrammarName();
		}
	
	}


}
