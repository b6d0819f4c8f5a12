package server;

/**
 * FileRefGrammar maintains a grammar representing a single MRCP file ref.
 * 
 */
public class FileRefGrammar extends Grammar {
    
    // Shared instance
    private static FileRefGrammar g;
    
    // Unique grammar/rule name for this grammar.
    private String sGrammarName, sRuleName;

    /** 
     * Instantiates a FileRefGrammar.
     */
    public FileRefGrammar() {
        super("fileref");
        makeRuleSet();
    }

    /**
     * Inits this class.
     */
    public static void init() {
        // Must run before getGSL, which uses the shared instance.
        g = new FileRefGrammar();
    }

	/** 
     * Returns the grammar for retrieving a file resource.
     * 
     * @param p  Party to which the file resource belongs
     * @param sGrammarName  Name of the file resource
     * @param sRuleName  Name of the recognition rule for that file resource
     * @see FileRef
     * @return The GSL file
     */
	public static String getGSL(Party p, String sGrammarName, String sRuleName) {
        // The one shared grammar is reused: the names are set on it and then read back by getJIT
        // within the same call.
        g.init(p, sGrammarName, sRuleName);
		return g.getJIT();
	}

    private void init(Party p, String sGrammarName, String sRuleName) {
        super.init(p);
        this.sGrammarName = sGrammarName;
        this.sRuleName    = sRuleName;
    }

    // Make the rule set.
    private void makeRuleSet() {
        rs.add(new Rule("Main:public", new MainFileRef()));
    }

    // Reference to a reference file.
    private class MainFileRef extends FileRef {
        /**
         * This inner class reads the outer fields at call time, so it always reflects the latest
         * init.
         */
        public String getGrammarDir() {
            return getSystemGrammarDir();
        }
        public String getGrammarName() {
            return sGrammarName;
        }
        public String getRuleName() {
            return sRuleName;
        }
		protected String getHTTPFileName() {
			// For example, system grammar dir "/g" and grammar "x" give "/g/x".
			return getHTTPSystemGrammarDir() + "/" + getGrammarName();
		}
    }
}
