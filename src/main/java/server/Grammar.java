package server;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * Implementation of one of the GSL2.0 grammars, which are
 * used during the speech recognition process.
 */
public class Grammar {
	protected static Server s;
	protected String sName; // used to create jit and grammar file
	protected static String sSystemGrammarsDir;
	protected RuleSet rs;
	private Party p;
	private static GSLFileMan gfm; // file manager for all grammar types
	private static final int cRHSColumn = 35; // column at which right hand sides of rules start
	private static final String sDefaultHTTPGrammarPath = "grammars";

    /**
     * Constructs a grammar
     * @param sName the name of the grammar
     */
	protected Grammar(String sName) {
		this.sName = sName;
		rs = new RuleSet();
	}

    /**
     * Statically initializes the system. Call once at init.
     * @param s the instance of the server
     */
	public static void init(Server s) {
		// Must run before any grammar is used. s and gfm are static and shared by all instances,
		// and gfm is created before the grammar types are initialized.
		Grammar.s = s;

		/// setup system grammars dir
		sSystemGrammarsDir = SystemInfo.getSystemGrammarsDir();
		
		gfm = new GSLFileMan(s);

		RecParms.init(s);
		RecordParms.init(s);
		
		NamesGrammar.init();
		MainMenuGrammar.init();

		SingleNameGrammar.init();
		SpelledSingleNameGrammar.init();
		FileRefGrammar.init();

		
		EnrollmentGrammar.init();
		YesOrNoGrammar.init();
		PhoneNumberGrammar.init();
		MessageActionGrammar.init();
		RecorderActionGrammar.init();
		DigitsGrammar.init();
	}

    /**
     * Initializes instance with the party being used. Must be called before all else.
     * @param p instance being used during recognition
     */
	public void init(Party p) {
		this.p = p;
	}

    /**
     * Returns the name of the grammar.
     * @return grammar name
     */
	public String getGrammarName() {
		return sName;
	}

    /**
     * Returns the dir containing the grammars for the current locale
     * @return dir containing grammars
     */
	protected String getSystemGrammarDir() {
		// Needs init(Party), since the locale comes from the party.
		return sSystemGrammarsDir + "/" + s.getLocaleMan().getGrammarDir(getLocale());
	}

    /**
     * Returns the appropriate HTTP path that holds the system (static) grammars
     * @return HTTP path containing the grammars
     */
    protected String getHTTPSystemGrammarDir() {
    	return getHTTPGrammarPath() + "/" + s.getLocaleMan().getGrammarDir(getLocale());
    }

    /**
     * Returns the HTTP path to the directory holding the names grammars, for
     * use in the case of a port configuration with HTTP recognition servers.
     */
    protected String getHTTPNamesGrammarDir() {
        return getHTTPGrammarPath() + "/names";
    }
    
    /**
     * Returns the HTTP server path for the dir containing the grammar files
     * @return HTTP server path for grammars dir
     */
    protected String getHTTPGrammarPath() {
        return s.getConfig().getHTTPGrammarPath(sDefaultHTTPGrammarPath);
    }

    /**
     * Returns the name of the file on disk that holds the grammar
     * @return filename of grammar on disk
     */
	public File getGrammarFile() {
		Debug.fail();
		return null;
	}

    /**
     * Returns the name of the compiled file on disk
     * @param sDir the dir where the compiled grammar file is located
     * @return filename of file on disk
     */
    public File getGrammarFile(String sDir) {
        // check file manager to see if the most-up-to-date grammar is already written
        File f = gfm.getFile(sName);
        
        // otherwise rewrite the grammar to file
        if (f == null) f = writeToFile(sDir);
        
        // flush older (renamed versions of) this grammar 
        gfm.deleteObsolete(sName);  
        
        return f;
	}
    
    /**
     * Removes all files of the grammar named sGrammarName
     * @param sGrammarName grammar name
     */
    public static void deleteGrammarFiles(String sGrammarName) {
        gfm.deleteFiles(sGrammarName);
    }

    /**
     * Writes the grammar to disk
     * @param sDir the path where the grammar should be written
     * @return file reference
     */
	public File writeToFile(String sDir) {
		Log.log("Entering writeToFile for " + sName);
		try { 
            // get result file
            File f = gfm.createFile(sName);
			
			// write to temp file, to guarantee integrity of fileman
			File fTemp = new File(s.getSystemInfo().getTempDir(), f.getName());
            fTemp.createNewFile();
			FileWriter fw = new FileWriter(fTemp);
			BufferedWriter bw = new BufferedWriter(fw);
			write(bw);
			bw.close();
			fw.close();
            // rename temp file to gfm-created file
            if (!fTemp.renameTo(f)) Log.log("Rename of temp file " + fTemp.getName() + " to: " + f.getAbsolutePath() + " failed!");
            Log.log("Leaving writeToFile for " + sName);
			
			return f;
		} catch (Exception e) {
			Debug.fail(e);
			return null;
		}
	}

    /**
     * Writes the grammar to disk
     * @return file reference
     */
	public File writeToFile() {
		// As with getGrammarFile(), subclasses that are written without a dir must override this.
		Debug.fail();
		return null;
	}
	
	/**
	 * Generates jit of the form:
	 * RECOGNIZE
	 * Nuance-Package-Name:US-English
	 * Nuance-Config-Name:SOMESERVERNAME
	 * Nuance-Grammar-Label:name of dynamic grammar name
	 * <!-- begin dynamic grammar -->
	 * ;GSL2.0
	 * main:main ...
	 * <!-- end dynamic grammar -->
	 * @return the jit text
	 */
	public String getJIT() {
		StringBuffer sb = new StringBuffer();
	
		sb.append("RECOGNIZE\n");
		sb.append("Nuance-Package-Name:" + getPackage() + "\n");
		sb.append("Nuance-Config-Name:" + getPackage() + "\n");
        // need to make label unique per site so we can update same dynamic grammar upon returning recognition results
		sb.append("Nuance-Grammar-Label:" + sName + "-" + p.getConnectedSite().getExtName() + "\n\n");	    
		
		write(sb);
		
		return sb.toString();		
	}
	
	/**
	 * Returns the language/locale information for the dynamic grammar to be loaded
	 * @return the name of the dynamic grammar package
	 */
	private String getPackage() {
		return s.getLocaleMan().getPackage(getLocale());
	}
	
	/**
	 * Returns the locale from the party being used
	 * @return the locale for the party
	 */
	private String getLocale() {
		return p.getLocale();
	}
	
    /**
     * Writes grammar to buffered writer
     * @param bw BufferedWriter instance
     * @exception IOException if BufferedWriter fails
     */
	public void write(BufferedWriter bw) throws IOException {
		bw.write(";GSL2.0\n");
		rs.write(bw);
	}

    /**
     * Writes grammar to StringBuffer
     * @param sb of where grammar is written
     */
	public void write(StringBuffer sb) {
		sb.append(";GSL2.0\n");
		rs.write(sb);
	}

	protected static class Rule {
		private String sName;
		private Phrase p;

		public Rule(String sName, Phrase p) {
			this.sName = sName;
			this.p = p;
		}
		
		protected boolean isEnabled() {
			return true;
		}

		public void write(StringBuffer sb) {
			sb.append(sName);
			pad(sb, sName, cRHSColumn);
			p.write(sb);
		}

		public void write(BufferedWriter bw) throws IOException {
			bw.write(sName);
			pad(bw, sName, cRHSColumn);
			p.write(bw);
		}
		
		private void pad(StringBuffer sb, String s, int cWidth) {
			// At least one space always separates name and right hand side, so a name of 35 or
			// more characters does not run into its phrase. Example: a 10-character name gets 25
			// spaces, while a 40-character name gets 1.
			spaces(sb, Math.max(1, cWidth - s.length()));
		}

		private void pad(BufferedWriter bw, String s, int cWidth) throws IOException {
			spaces(bw, Math.max(1, cWidth - s.length()));
		}
		
		private void spaces(StringBuffer sb, int cSpaces) {
			while (cSpaces-- > 0) sb.append(' ');
		}

		private void spaces(BufferedWriter bw, int cSpaces) throws IOException {
			while (cSpaces-- > 0) bw.write(' ');
		}
	}

	protected static class VRule extends Rule {
		public VRule(String sName, Phrase p) {
			super(sName, p);
		}

		public void write(StringBuffer sb) {
			super.write(sb);
			sb.append(" {return($v)}");
		}

		public void write(BufferedWriter bw) throws IOException {
			super.write(bw);
			bw.write(" {return($v)}");
		}
	}

	protected static class DynamicRule extends Rule {
		public DynamicRule(String sName) {
			// Written as "name:dynamic" followed by "[]", since the alternative set starts empty.
			super(sName + ":dynamic", new Disj());
		}
	}

	protected static class RuleSet {
		private Vector vRules = new Vector();

		public RuleSet() {}
		
		public void add(Rule r) {
			vRules.addElement(r);
		}

		public Rule elementAt(int i) {
			Debug.assertx(0 <= i && i < size());
			return (Rule)vRules.elementAt(i);
		}

		public int size() {
			return vRules.size();
		}

		public void write(StringBuffer sb) {
			for (int i = 0; i < size(); i++) {
				// Disabled rules are skipped together with their newline, so they leave no blank
				// line.
				if (elementAt(i).isEnabled()) {
					elementAt(i).write(sb);
					sb.append("\n");
				}
			}
		}

		public void write(BufferedWriter bw) throws IOException {
			for (int i = 0; i < size(); i++) {
				if (elementAt(i).isEnabled()) {
					elementAt(i).write(bw);
					bw.write("\n");
				}
			}
		}
	}

	/**
	 * Rules are constructed using <code>Phrase</code>s.
	 */
	protected static abstract class Phrase {
		public String toString() {
			StringBuffer sb = new StringBuffer();
			write(sb);
			return sb.toString();
		}
		
		/**
		 * Goes through toString, which calls write(StringBuffer), so a subclass only has to
		 * override the StringBuffer version. The base version of that reports failure.
		 */
		public void write(BufferedWriter bw) throws IOException {
			bw.write(toString());
		}

		public void write(StringBuffer sb) {
			Debug.fail();
		}

	}

	protected static class Terminal extends Phrase {
		private String s;

		public Terminal(String s) {
			this.s = s;
		}

		public void write(StringBuffer sb) {
			sb.append(s);
		}
	}

	/**
	 * Special feature: place information in a slot that is passed back to the client
	 * when the terminal is recognized. */
	protected static class ITerminal extends Terminal {
		private String s, sSlotName, sValue;
		public ITerminal(String s, String sSlotName, String sValue) {
			super(s);
			
			this.sSlotName = sSlotName;
			this.sValue = sValue;
		}

		public void write(StringBuffer sb) {
			super.write(sb);
			// The slot text follows the terminal with no space. For example, terminal yes with
			// slot answer and value true gives "yes{<answer true>}".
			sb.append("{<" + sSlotName + " " + sValue + ">}");
		}
	}

	protected static class Local extends Phrase {
		private String sRuleName;

		public Local(String sRuleName) {
			this.sRuleName = sRuleName;
		}

		public void write(StringBuffer sb) {
			sb.append("<local:" + sRuleName + ">");
		}
	}

	/** Special recognition mechanism: recognize any junk preceding the stuff
	 * that matches the rest of the grammar. cannot be used in all contexts; basically,
	 * at the beginning of a grammar is ok.	 
	 */
	protected static class PassThrough extends Terminal {
		public PassThrough() {
			super("<special:passthrough>");
		}
	}
	/** Special recognition mechanism: block passthrough in a set of alternatives */
	protected static class RoadBlock extends Terminal {
		public RoadBlock() {
			super("<special:roadblock>");
		}
	}

	protected static class StaticRef extends Phrase {
		private String sGrammar;
		
		public StaticRef(String sGrammar) {
			this.sGrammar = sGrammar;
		}

		public StaticRef() {}

        public void write(StringBuffer sb) {
            sb.append("<static:" + sGrammar + ">");
        }
    }

	protected static class DBKey extends Phrase {
		private String sKey;

		public DBKey(String sKey) {
			this.sKey = sKey;
		}

		public DBKey() {}
        
        public void write(StringBuffer sb) {    
			// When disabled, nothing is written, and the surrounding phrase set then adds no
			// separator for it.
			if (isEnabled()) 
				sb.append("<dgdb:" + getKey() + ">:v");
		}
		
        /* for subclassed sk/sv */
		protected boolean isEnabled() {return true;}
		protected String getKey() {return sKey;}
	}
	
	protected static class EnrollmentKey extends Phrase {
		protected String sPhrase;

		public EnrollmentKey(String sPhrase) {
			this.sPhrase = sPhrase;
		}

		public EnrollmentKey() {}
        
        /* for subclassed */
        public User getUser() {return null;}
            
        public void write(StringBuffer sb) {
			// getUser() is null in this class, so subclasses supply the user whose enrollment key
			// is built.
			String sKey = s.getEnrollmentMan().makeEnrollmentKey(getUser(), sPhrase);
			sb.append("<dgdb:" + sKey + ">");
		}	    
    }

	/**
	 * Allows you to refer to another rule outside of your grammar. If you don't specify
	 * a rule name, you get the top one.
	 */
	protected abstract static class FileRef extends Phrase {

        /* For overloading */
        protected String getRuleName() { return "Main"; };
        protected abstract String getGrammarDir();
        protected String getGrammarName() { Debug.fail(); return null; };
        protected StringSet getRedefRules() { return new StringSet(); };
        protected PhraseSet getRedefPhrases() { return new PhraseSet(); };

        /*
         Returns the path of the referenced grammar file, built from the grammar dir
         and the grammar name.
         */
		protected String getFileName() {
            return getGrammarDir() + "/" + getGrammarName();
        }

		protected boolean isHTTPFileRef() { return s.getConfig().isSplitOutRecServers(); } // default to use HTTP server if applicable
        protected String getHTTPFileName() { Debug.fail(); return null; };

        // leaves out the :v and any probability modifier so that subclassed file refs can deal with these
		public void write(StringBuffer sb) {
            StringSet ssRedefs = getRedefRules();
            PhraseSet psRedefs = getRedefPhrases();
            // Redefinitions are written as "<ref ! name = phrase & name2 = phrase2>". Names and
            // phrases are paired by index, so the phrase set needs at least as many elements as
            // there are rule names.
            if (ssRedefs.size()>0) { // handle file refs with redefined rules
                sb.append("<");
                writeFileRef(sb);
                sb.append(" ! " /*scope*/);
                for (int i = 0; i < ssRedefs.size(); i++) {
                    if (i != 0) sb.append(" & ");
                    sb.append(ssRedefs.elementAt(i));
                    sb.append(" = ");
                    psRedefs.elementAt(i).write(sb);
                }
                sb.append(">");
            } else { // normal file reference without rule redefinition
                writeFileRef(sb);
            }
		}
        
        // helper function that writes the FileRef itself, without any rule redefinitions, if applicable
        private void writeFileRef(StringBuffer sb) {
            // A null rule name writes nothing at all, and VFileRef then also leaves out ":v".
            if (getRuleName() != null) {
                if (isHTTPFileRef()) { // build HTTP URL
                    // A subclass that answers true from isHTTPFileRef must override
                    // getHTTPFileName, whose base version fails. By default the answer follows the
                    // split-out rec servers setting.
                    sb.append("<http://" + NetworkMan.getHostName() + "/" + getHTTPFileName() + "#" + getRuleName() + ">");
                } else { // build typical file:/ reference on same machine
                    sb.append("<file:/" + getFileName() + "#" + getRuleName() + ">");
                } 
            }
        }
	}

	/**
	 * The version of <code>FileRef</code> to use when a result is being propagated from 
	 * a file ref.
	 */
	protected abstract static class VFileRef extends FileRef {
		/**
		 * ":v" follows the reference, then any probability from writeProbability, which writes
		 * nothing here.
		 */
		public void write(StringBuffer sb) {
			super.write(sb);
	        if (getRuleName() != null) {
	            sb.append(":v");
	        }
            writeProbability(sb);
		}
        
        protected void writeProbability(StringBuffer sb) {
		}
	}

	protected static class Cat extends Phrase {
		protected PhraseSet ps;

		public Cat() {
		    this(new PhraseSet());
		}

		public Cat(Phrase pA, Phrase pB) {
			this();
			add(pA);
			add(pB);
		}

        public Cat(PhraseSet ps) {
            this.ps = ps;
		}

		public void add(Phrase p) {
		    ps.add(p);
		}
		
		public void write(StringBuffer sb) {
			// Cat writes "(a b)", Disj writes "[a b]" and Option writes "?a". For example, Cat(a,
			// Disj(b, c)) gives "(a [b c])".
			sb.append("(");
		    ps.write(sb);
			sb.append(")");
		}
	}
	

    protected static abstract class AbstractDisj extends Phrase {
        public void write(StringBuffer sb) {
            sb.append("[");
            getPhraseSet().write(sb);
            sb.append("]");
        }
        abstract AbstractPhraseSet getPhraseSet();
    }


	protected static class Disj extends AbstractDisj {
		protected PhraseSet ps;

		public Disj() { 
		    this(new PhraseSet()); 
		}

		public Disj(Phrase p) {
			this();
			add(p);
		}

		public Disj(Phrase pA, Phrase pB) {
			this();
			add(pA);
			add(pB);
		}

		public Disj(PhraseSet ps) {
			this.ps = ps;
		}

		public void add(Phrase p) {
			ps.add(p);
		}
        
        public AbstractPhraseSet getPhraseSet() {
            return ps;
        }
	}

	protected abstract static class VariDisj extends Disj {
        private class VariPhraseSet extends PhraseSet {
            public int getCountPhrases() {
                return getLength();
            }
        }
        
        public VariDisj() {
            // VariPhraseSet is an inner class and needs this object, which cannot be used before
            // super() returns. So null is passed up and the set is assigned afterwards. Only
            // getLength() elements are written, and elementAt still checks each index against the
            // phrases actually added.
            super((PhraseSet)null);
            ps = new VariPhraseSet();
        }
        
        public abstract int getLength();
    }
	
	
	protected static class Option extends Phrase {
		private Phrase p;

		public Option(Phrase p) {
			this.p = p;
		}
		
		public void write(StringBuffer sb) {
			sb.append("?");
			p.write(sb);
		}
	}
	
        
    public abstract static class AbstractPhraseSet {

        // writes all phrases within sb
        public void write(StringBuffer sb) {
            // A space goes before an element only if earlier elements wrote something, so elements
            // that write nothing (a disabled DBKey, a FileRef with no rule name) leave no doubled,
            // leading or trailing spaces. Example: elements writing "a", "" and "b" give "a b".
            int cWritten = sb.length(); // keeps track of whether we've written anything
            for (int i = 0, c = getCountPhrases(); i < c; i++) {
                if (cWritten != sb.length()) { // we've written something since last element: append a space
                    cWritten = sb.length();
                    sb.append(" ");
                }
                elementAt(i).write(sb);
            }
        }

        public abstract Phrase elementAt(int i);
        public abstract int getCountPhrases();
    }
    
    public static class PhraseSet extends AbstractPhraseSet {
        private Vector vPhrases = new Vector();

        public PhraseSet() {}
        public PhraseSet(Phrase p) {
            this();
            add(p);
        }

        public void add(Phrase p) {
            vPhrases.addElement(p);
        }

        public Phrase elementAt(int i) {
            Debug.assertx(0 <= i && i < size());
            return (Phrase)vPhrases.elementAt(i);
        }

        public int size() {
            return vPhrases.size();
        }

        public int getCountPhrases() {
            return size();
        }
    }
    
    /**
     * Example: root "names" and site "main" give "names-main".
     */
    protected static String makeSiteKey(String sRoot, String sSiteName) {
		return sRoot + "-" + sSiteName;	
	}

}
