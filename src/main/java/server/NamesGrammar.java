package server;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import util.Util;

/**
 * Base for grammars built from person and group names. Its static state is shared by all instances
 * and set by init, which must run before any rule is generated or any file path is built.
 */
public class NamesGrammar extends Grammar {
    protected static String sDir;
    
    protected static boolean bSpelledNames;
    protected static double dProbSpelling;
    protected static boolean bUniformProbs;
    
    private static NumberGen ng;
    private static AcronymMan am;

    private final static double dDefaultProbSpelling = 0.001;
    
    /**
     * Reads configuration once into static fields. ng and am are needed for digits and acronyms,
     * and sDir for every grammar file path.
     */
    public static void init() {

        ServerConfig sc = s.getConfig();
        
        sDir = SystemInfo.getNamesGrammarsDir();

        ng = new NumberGen(s);
        
        am = new AcronymMan(s);

        // Caching of spelled names

        bSpelledNames = sc.isSpelledNames();
        dProbSpelling = sc.getProbSpelling(dDefaultProbSpelling);

        // Disable weighted alternatives if freq-dependent metrics
        
        bUniformProbs = sc.isUniformProbabilities() || sc.isEnableFreqDepts();
    }

    public NamesGrammar(String sName) {
        super(sName);
    }

    /**
     * Should cache spelled names?
     */
    protected boolean isSpelledNames() {
        return bSpelledNames;
    }

    /**
     * Probability of including spelled names on caching
     */
    protected double getProbSpelling() {
        return dProbSpelling;
    }

    /**
     * Get directory containing the grammar.
     */
    protected String getGrammarDir() {
        return sDir;
    }

    /**
     * Weight prefix for set of alternatives with uniform weights.
     * The prefix is dependent on (a) whether weighted alternatives are
     * enabled, and (b) if so, on the number of alternatives in the set.
     */
    protected String getUniformProbSyntax(int c) {
        // c is the number of alternatives. Example: c = 4 with uniform probabilities gives "
        // ]~0.25 {return("; otherwise no weight is written. A count of zero or less returns null,
        // which callers must handle.
        if (c > 0) {
            if (bUniformProbs) {
                return " ]~" + getUniformProb(c) + " {return(";
            }
            else {
                return "] {return(";
            }
        }
        else {
            // We have an empty alternative
            return null;
        }
    }

    /**
     * Probability to be used with a set of alternatives with uniform weights.
     */
    protected double getUniformProb(int c) {
        return roundProb(1.0 / c);
    }

    /**
     * Round off probability to 4 significant digits
     */
    protected double roundProb(double dP) {
        // Zero is returned directly because scaling it would never pass 1000, so the loop below
        // would not end.
        if (dP == 0) {
            return 0;
        }

        // Scales the value until it has four digits before the decimal point, then rounds.
        // Example: 1/7 = 0.142857 becomes 1428.57 with iPower 10000, giving 1429 / 10000 = 0.1429.
        // A value already above 1000 is only rounded to a whole number.
        int iPower = 1;
        while (dP <= 1000) {
            dP *= 10;
            iPower *= 10;
        }
        return Math.rint(dP) / iPower;
    }

    protected double roundProb(double dNumerator, double dDenominator) {
        // A zero denominator yields 0 instead of infinity or NaN.
        return dDenominator == 0 ? 0 : roundProb(dNumerator / dDenominator);
    }

    /**
     * Get a handle to the grammar file according to the standard file naming
     * scheme. Does not check to see if the file actually exists.
     */
    public File getGrammarFile() {
        return super.getGrammarFile(sDir);
    }

    /**
     * Write the grammar configuration to a file according to the standard file
     * naming scheme and return the file generated.
     */
    public File writeToFile() {
        return super.writeToFile(sDir);
    }

    /**
     * Delete the file for this default grammar.
     */
    public void deleteGrammarFiles() {
        Grammar.deleteGrammarFiles(sName);
    }

    /**
     * Create custom dictionary files used in name recognition.
     */
    public static void createCustomDictFiles() {
        s.getSystemInfo();
        String sDir = SystemInfo.getCustomDictsDir();

        createDictFile(sDir + "/names.dict");
        createDictFile(sDir + "/namesoverride.dict");
    }

    /**
     * Create an empty dictionary file. Does nothing if the file already exists.
     */
    private static void createDictFile(String sFileName) {
        // An existing dictionary is left untouched, so entries already in it survive repeated
        // calls.
        if (Util.fileExists(sFileName)) {
            return;
        }
        try {
            // The new file holds a single newline. Write failures are reported through Debug.fail
            // rather than thrown.
            FileWriter fw = new FileWriter(sFileName);
            fw.write("\n");
            fw.close();
        } catch (IOException e) {
            Debug.fail(e);
        }
    }

    /**
     * Generate a rule name from a person name
     */
    protected String makePersonalRuleName(String sName) {
        // Forbidden characters are replaced with underscore (_)
        return ("R_" + sName).replace('-', '_').replace('\'', '_');
    }

    /**
     * Generate a rule name from prefix and a person name
     */
    protected String makeRuleName(String sPrefix, String sName, boolean bPublic) {
        String sRuleName;

        // Hyphens and apostrophes become underscores, and bPublic appends ":public". Example:
        // prefix "G" and name "O'Neil-Smith" give "G_O_Neil_Smith".
        sRuleName = (sPrefix + "_" + sName).replace('-', '_').replace('\'', '_');
        if (bPublic) {
            sRuleName = sRuleName + ":public";
        }
        return sRuleName;
    }

    protected StringSet prepareSpokenNames(StringSet ssSpoken) {
        StringSet ss = new StringSet();
        // Each spoken form is converted separately, in input order.
        for (int i = 0; i < ssSpoken.size(); i++) {
            ss.addMulti(prepareSpokenName(ssSpoken.elementAt(i)));
        }
        return ss;
    }

    /**
     * Convert a name to a format appropriate for Nuance Recognizer.
     */
    protected String prepareSpokenName(String sSpoken) {
        StringBuffer sb = new StringBuffer();
        prepareSpokenName(sb, sSpoken);
        return sb.toString();
    }

    /**
     * Output is one parenthesized block. Letters are lowercased and hyphens become spaces.
     * Brackets and parentheses from the input are copied so their grouping survives. Underscores
     * and apostrophes are kept, and any other character is dropped. Example: "Anne-Marie" gives
     * "(anne marie)".
     */
    protected void prepareSpokenName(StringBuffer sb, String sSpoken) {
        int cChars = sSpoken.length();

        sb.append("(");

        // Process each character of the name
        for (int i = 0; i < cChars; i++) {

            char ch = sSpoken.charAt(i);

            if (Character.isLetter(ch)) {
                sb.append(Character.toLowerCase(ch));
            } 
            else if (Character.isDigit(ch)) {
                // A run of digits is consumed at once. The returned index is the last digit, so
                // the loop's increment lands on the following character.
                i = prepareSpokenNumber(sSpoken, i, sb);
            } 
            else { // isn't (letter|digit):
                switch (ch) {
                    // word seperator
                    case ' ':
                        sb.append(' ');
                        break;
                    case '-':
                        sb.append(' ');
                        break;
                    // token generator
                    case ']':
                    case '[':
                    case ')':
                    case '(':
                        sb.append(ch);
                        break;
                    // Characters kept as they are
                    case '_':
                        sb.append(ch);
                        break;
                    case '\'':
                        sb.append(ch);
                        break;
                    // excluded characters
                    default:
                }
            }
        }

        // Add final ")" to block created above
        sb.append(")");

    }

    protected String prepareSpokenGroupName(String sSpoken) {
        StringBuffer sb = new StringBuffer();
        prepareSpokenGroupName(sb, sSpoken);
        return sb.toString();

    }

    private void prepareSpokenGroupName(StringBuffer sb, String sSpoken) {
        // Acronyms are expanded first, so their replacements go through the same character rules
        // as the rest of the name.
        prepareSpokenName(sb, replaceAcronyms(sSpoken));
    }

    protected StringSet prepareSpokenGroupNames(StringSet ssSpoken) {
        StringSet ss = new StringSet();
        for (int i = 0; i < ssSpoken.size(); i++) {
            ss.addMulti(prepareSpokenGroupName(ssSpoken.elementAt(i)));
        }
        return ss;
    }

    public static String replaceAcronyms(String sSpoken) {
        return am.replaceAcronyms(sSpoken);
    }

    /*
     * Converts a digt-string to the appropriate spoken form as handled by
     * Nuance Recognizer.
     */
    private int prepareSpokenNumber(String sSpoken, int iFirst, StringBuffer sb) {
        // All alternatives for the digit run go in one bracketed list, each in its own
        // parentheses. The spaces outside the brackets separate the list from neighboring letters.
        sb.append(" [");
        String sDigits = extractDigits(sSpoken, iFirst);
        StringSet ssSpokenNumbers = ng.generate(sDigits);
        for (int i = 0; i < ssSpokenNumbers.size(); i++) {
            sb.append(i == 0 ? "(" : " (");
            sb.append(ssSpokenNumbers.elementAt(i));
            sb.append(")");
        }
        sb.append("] ");
        // Example: in "ab123c" with iFirst 2 the digits are "123" and 4 is returned.
        return iFirst + sDigits.length() - 1;
    }

    /** Speaks a single digit. */
    private void prepareSpokenDigit(char chDigit, StringBuffer sb) {
        StringSet ssSpokenDigits;
        ssSpokenDigits = ng.generate("" + chDigit);
        // A single spoken form is appended bare; several become a bracketed list of alternatives.
        if (ssSpokenDigits.size() == 1) {
            sb.append(ssSpokenDigits.elementAt(0));
        } else {
            sb.append("[");
            for (int i = 0; i < ssSpokenDigits.size(); i++) {
                if (i != 0)
                    sb.append(" ");
                sb.append(ssSpokenDigits.elementAt(i));
            }
            sb.append("]");
        }
    }

    /** Get the next number in the string starting at iFirst */
    private String extractDigits(String sSpoken, int iFirst) {
        // i = index of character after last digit
        int i = iFirst;
        // Requires a digit at iFirst. Otherwise the result is empty and the caller's index would
        // not advance.
        while ((i < sSpoken.length()) && Character.isDigit(sSpoken.charAt(i))) {
            i++;
        }

        // Grab substring representing the number
        return sSpoken.substring(iFirst, i);
    }

    /**
     * Converts a person's name to the appropriate form as handled by Nuance
     * Recognizer.
     */
    protected String prepareSpelledName(String sSpelled) {
        StringBuffer sb = new StringBuffer();
        prepareSpelledName(sb, sSpelled);
        return sb.toString();
    }

    /**
     * Letters and digits become separate space-separated tokens so each is recognized on its own,
     * and all other characters are skipped. Digits are spoken through prepareSpokenDigit. Example:
     * "Al" gives "(a l)".
     */
    protected void prepareSpelledName(StringBuffer sb, String sSpelled) {
        String sLower = sSpelled.toLowerCase();
        int cLetters = sSpelled.length();

        sb.append("(");

        for (int i = 0; i < cLetters; i++) {
            char c = sLower.charAt(i);
            if (!Character.isLetter(c) && !Character.isDigit(c))
                continue;

            if (i != 0)
                sb.append(' ');

            if (Character.isLetter(c)) {
                sb.append(c);
            } else {
                prepareSpokenDigit(c, sb);
            }
        }

        sb.append(")");
    }

    
    /**
     * File ref for names grammars, to make conditional which file is referenced
     * based on how the server is hosted.
     */
    protected static class NamesGrammarVFileRef extends VFileRef {
        
        /**
         * Null when built with the no-argument constructor; getGrammar then returns null.
         */
        private Grammar g;
        
        public NamesGrammarVFileRef(Grammar g) {
            this.g = g;
        }
        
        public NamesGrammarVFileRef() {
            
        }
        
        protected String getGrammarDir() {
            // This is the directory shared by all names grammars, not one held per grammar.
            return sDir;
        }
        
        protected boolean isHTTPFileRef() {
            // With recognition servers split out, the grammar is referenced by its HTTP path;
            // otherwise it uses the absolute local path from getFileName.
            return s.getConfig().isSplitOutRecServers();
        }
        
        
        protected String getHTTPFileName() {
            return getGrammar().getHTTPNamesGrammarDir() + "/" + getGrammar().getGrammarFile().getName();
        }
        
        protected String getFileName() {
            return getGrammar().getGrammarFile().getAbsolutePath();
        }
        
        protected Grammar getGrammar() {
            return g;
        }
        
    }
        
        
}
