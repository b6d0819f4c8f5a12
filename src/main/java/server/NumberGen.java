/*
 * Expands a string of digits into each wording that a file of rewrite rules allows, using the
 * grammar of the primary locale. The constructor reads the rule file once, and Parser turns each
 * rule line into a Rule. A rule's left side is a function symbol over a digit pattern, and its
 * right side is a sequence of quoted terminals and further function calls. generate wraps the
 * digits in the start function S and rewrites it: a function is replaced by the right side of
 * every rule whose pattern matches its digits, with the pattern variables bound in a Substitution,
 * and a sequence combines its elements' alternatives by cross product.
 */
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberGen {

  /**
   * Name of the rule file, looked up inside the locale's grammar directory.
   */
  private static String sRulesFileName = "numberrules.txt";

  // starting substitution used when matching the left side of a rule
  private Substitution sEmpty = new Substitution();

  private String sLocale;
  /**
   * Rules in file order, filled once by the constructor; rewrite tries them in this order, so
   * alternatives come out in that order too.
   */
  private RuleSet rs;

  /**
   * The rule file is read here, so a missing or malformed file is reported through Debug.fail
   * during construction, not during generate.
   */
  public NumberGen (Server s) {
    readRuleSet(getRulesFileName(s));
  }
  
  /**
   * The path is the system grammars dir, then the primary locale's grammar dir, then the fixed
   * file name.
   */
  private static String getRulesFileName (Server s) {
    LocaleMan lm = s.getLocaleMan();
    String sLocale = lm.getPrimaryLocale();
    String sDir =
      SystemInfo.getSystemGrammarsDir()+"/"+lm.getGrammarDir(sLocale);
    return sDir+"/"+sRulesFileName;
  }

  private void readRuleSet (String sRulesFile) {
    Reader r = new Reader(sRulesFile);
    rs = r.read();
  }

  /**
   * Each call starts a fresh set; the result is empty when no rule matches S for these digits.
   */
  public StringSet generate (String sDigits) {
    StringSet ssAlts = new StringSet();
    System.currentTimeMillis();
    makeStartTerm(sDigits).rewrite(ssAlts);
    return ssAlts;
  }

  /**
   * Each character becomes a Digit in order, so "42" becomes S(4 2); the characters are not
   * checked to be digits here.
   */
  private StringTerm makeStartTerm (String sDigits) {
    DigitsConcat tArg = new DigitsConcat();
    for (int i = 0; i < sDigits.length(); i++)
      tArg.concat(new Digit(sDigits.charAt(i)));
    return new Function("S", tArg);
  }

  /**
   * The left side is a function symbol with a digit pattern; the right side is the sequence it
   * rewrites to.
   */
  private class Rule {

    public Function tLeft;
    public StringConcat tRight;

    public Rule (Function tLeft, StringConcat tRight) {
      this.tLeft = tLeft;
      this.tRight = tRight;
    }

  } // class Rule

  /**
   * Ordered list of rules; elementAt asserts that the index is in range.
   */
  private class RuleSet {

    private Vector vRule = new Vector();

    public RuleSet () {}

    public void addMulti (Rule t) {
      vRule.addElement(t);
    }

    public Rule elementAt (int i) {
      Debug.assertx(0 <= i && i < size());
      return (Rule) vRule.elementAt(i);
    }

    public int size () {
      return vRule.size();
    }

  } // class RuleSet

  /**
   * Base of all terms; iType holds one of the tt codes, and code compares it instead of using
   * instanceof, for example to flatten nested sequences.
   */
  private class Term {

    protected static final int
      ttTerminal = 0, ttDigit = 1, ttFunction = 2,
      ttDigitVar = 3, ttDigitsVar = 4, ttPosDigitVar = 5,
      ttStringConcat = 6, ttDigitsConcat = 7;

    protected int iType;

    public Term (int iType) {
      this.iType = iType;
    }

    public int getType () {
      return iType;
    }

  } // class Term

  private abstract class StringTerm extends Term {

    public StringTerm (int iType) {
      super(iType);
    }

    /**
     * A ground term adds its text. Otherwise every rule is tried, and each rule that applies is
     * rewritten in turn, so one term can yield several strings. A term that no rule matches adds
     * nothing, and recursion ends only when the rules produce ground terms.
     */
    public void rewrite (StringSet ssAlts) {
      if (isGround()) {
	ssAlts.add(toString());
      } else {
	for (int i = 0; i < rs.size(); i++) {
	  StringTerm tApply = apply(rs.elementAt(i));
	  if (tApply != null)
	    tApply.rewrite(ssAlts);
	}
      }
    }

    /**
     * Returns the rewritten term, or null when the rule does not apply.
     */
    public abstract StringTerm apply (Rule t);

    /**
     * Returns the term with its bound variables replaced.
     */
    public abstract StringTerm apply (Substitution s);

    public abstract boolean isGround ();
    
  } // class StringTerm

  private class Terminal extends StringTerm {

    public String sTerminal;

    public Terminal (String sTerminal) {
      super(ttTerminal);
      this.sTerminal = sTerminal;
    }

    public boolean isGround () {
      return true;
    }

    /**
     * A literal string is never rewritten, so no rule applies to it.
     */
    public StringTerm apply (Rule t) {
      return null;
    }

    public StringTerm apply (Substitution s) {
      return this;
    }

    public String toString () {
      return sTerminal;
    }

  } // class Terminal

  /**
   * Call of a named rule group on a digit sequence, for example S(4 2).
   */
  private class Function extends StringTerm {

    public String sSymbol;
    public DigitsConcat tArg;

    public Function (String sSymbol, DigitsConcat tArg) {
      super(ttFunction);
      this.sSymbol = sSymbol;
      this.tArg = tArg;
    }

    /**
     * Never ground, so a function must be rewritten by some rule before it yields text.
     */
    public boolean isGround () {
      return false;
    }

    /**
     * Applies only when the symbols are equal and the rule's digit pattern matches this argument,
     * starting from the empty substitution; the bindings then fill in the rule's right side.
     * Example: with the rule S(n d) => T(n) D(d) and the argument (4 2), n binds 4 and d binds 2,
     * giving T(4) D(2).
     */
    public StringTerm apply (Rule r) {
      if (!sSymbol.equals(r.tLeft.sSymbol))
	return null;
      Substitution s;
      if ((s = r.tLeft.tArg.match(tArg,sEmpty)) != null)
	return r.tRight.apply(s);
      return null;
    }

    public StringTerm apply (Substitution s) {
      return new Function(sSymbol,tArg.apply(s));
    }

    public String toString () {
      return sSymbol+tArg;
    }

  } // class Function

  /**
   * Singly linked sequence of string terms; an empty sequence has a null head and no tail.
   */
  private class StringConcat extends StringTerm {

    public StringTerm tHead;
    public StringConcat tTail;

    public StringConcat () {
      this(null,null);
    }

    public StringConcat (StringTerm t) {
      this(t,null);
    }

    public StringConcat (StringTerm tHead, StringConcat tTail) {
      super(ttStringConcat);
      this.tHead = tHead;
      this.tTail = tTail;
    }

    public StringTerm getHead () {
      return tHead;
    }

    /**
     * At the end this returns a fresh empty sequence rather than null, so callers can keep
     * walking.
     */
    public StringTerm getTail () {
      if (tTail == null)
	return new StringConcat();
      else
	return tTail;
    }

    /**
     * Recursive, so each call walks the whole list.
     */
    public int size () {
      if (tHead == null)
	return 0;
      if (tTail == null)
	return 1;
      return 1+tTail.size();
    }

    /**
     * An index past the end yields null, through the empty tail that getNthTail returns.
     */
    public StringTerm elementAt (int i) {
      return getNthTail(i).tHead;
    }
     
    /**
     * Also true for an empty sequence, since the loop does not run.
     */
    public boolean isGround () {
      int c = size();
      for (int i = 0; i < c; i++)
	if (!elementAt(i).isGround())
	  return false;
      return true;
    }

    public StringConcat getNthTail (int i) {
      if (i == 0)
	return this;
      if (tTail == null)
	return new StringConcat();
      return tTail.getNthTail(i-1);
    }

    public void concat (StringConcat t) {
      int c = t.size();
      for (int i = 0; i < c; i++)
	concat(t.elementAt(i));
    }

    /**
     * Appending a sequence adds its elements one by one, so sequences never nest; any other term
     * goes at the end of the list.
     */
    public void concat (StringTerm t) {
      if (t.iType == ttStringConcat)
	concat((StringConcat) t);
      else if (tHead == null)
	tHead = t;
      else if (tTail == null)
	tTail = new StringConcat(t);
      else
	tTail.concat(t);
    }

    /**
     * Builds a new sequence and leaves this one unchanged; a replacement that is itself a sequence
     * is spliced in flat.
     */
    public StringConcat replace (int i, StringTerm tReplacement) {
      StringConcat t = new StringConcat();
      int c = size();
      for (int j = 0; j < c; j++)
	if (j == i)
	  t.concat(tReplacement);
	else
	  t.concat(elementAt(j));
      return t;
    }

    /**
     * Overrides StringTerm.rewrite: the elements are expanded separately and then combined, rather
     * than trying rules on the sequence as a whole. A non-ground sequence has at least one
     * element, so ssCross is set before it is added. An element with no alternatives makes the
     * whole product empty.
     */
    public void rewrite (StringSet ssAlts) {
      if (isGround()) {
	ssAlts.addMulti(toString());
      } else {
	// cross product approach
	int c = size();
	StringSet ssCross = null;
	for (int i = 0; i < c; i++) {
	  StringSet ssI = new StringSet();
	  elementAt(i).rewrite(ssI);
	  if (i == 0)
	    ssCross = ssI;
	  else
	    ssCross = crossProduct(ssCross,ssI);
	}
	ssAlts.add(ssCross);
      }
    }

    /**
     * Takes every pair in order, joined by a space: {"twenty"} with {"one","first"} gives "twenty
     * one" and "twenty first".
     */
    private StringSet crossProduct (StringSet ssA, StringSet ssB) {
      StringSet ssCross = new StringSet();
      for (int i = 0; i < ssA.size(); i++)
	for (int j = 0; j < ssB.size(); j++)
	  ssCross.addMulti(ssA.elementAt(i)+" "+ssB.elementAt(j));
      return ssCross;
    }

    /**
     * Only the first element that the rule matches is replaced; later elements keep their terms.
     */
    public StringTerm apply (Rule r) {
      // applies the rule to the first element it matches
      StringTerm t = null;
      int c = size();
      for (int i = 0; i < c; i++) {
	t = elementAt(i).apply(r);
	if (t != null) {
	  StringTerm tReplace = replace(i,t);
	  return tReplace;
	}
      }
      return null;
    }

    /**
     * Applies the substitution to each element: terminals come back unchanged and functions get
     * their arguments substituted.
     */
    public StringTerm apply (Substitution s) {
      StringConcat t = new StringConcat();
      int c = size();
      for (int i = 0; i < c; i++)
	t.concat(elementAt(i).apply(s));
      return t;
    }

    /**
     * Elements are joined by single spaces, with no trailing space.
     */
    public String toString () {
      String s = "";
      int c = size();
      for (int i = 0; i < c; i++) {
	if (i != 0)
	  s += " ";
	s += elementAt(i);
      }
      return s;
    }

  } // class StringConcat

  private abstract class DigitsTerm extends Term {

    protected DigitsTerm (int iType) {
      super(iType);
    }

    public abstract int size ();

  } // class DigitsTerm

  private abstract class AtomDigitsTerm extends DigitsTerm {

    public AtomDigitsTerm (int iType) {
      super(iType);
    }

    /**
     * Default match for an atom that fills one position: it consumes exactly one subject term,
     * then matches the rest of the pattern against the rest of the subject. It fails on an empty
     * subject.
     */
    public Substitution match (DigitsConcat t, DigitsConcat tRest,
                               Substitution s) {
      if (t.tHead == null)
        return null;
      if ((s = match(t.tHead,s)) == null)
        return null;
      return tRest.match(t.getTail(),s);
    }

    public int size () {
      return 1;
    }

    /**
     * Matches this atom against one subject term and returns the extended substitution, or null.
     */
    public abstract Substitution match (DigitsTerm t, Substitution s);

    public abstract DigitsTerm apply (Substitution s);

  } // class AtomDigitsTerm

  private class Digit extends AtomDigitsTerm {

    public char cDigit;

    public Digit (char cDigit) {
      super(ttDigit);
      this.cDigit = cDigit;
    }

    public DigitsTerm apply (Substitution s) {
      return this;
    }

    /**
     * A literal digit matches only the same digit and adds no binding.
     */
    public Substitution match (DigitsTerm t, Substitution s) {
      if (t.iType == ttDigit && ((Digit)t).cDigit == cDigit)
        return s;
      else
        return null;
    }

    public String toString () {
      return ""+cDigit;
    }

  } // class Digit

  private abstract class Var extends AtomDigitsTerm {

    public String sVar;

    protected Var (int iType, String sVar) {
      super(iType);
      this.sVar = sVar;
    }

    /**
     * A bound DigitsVar yields a DigitsConcat, which DigitsConcat.apply splices in flat.
     */
    public DigitsTerm apply (Substitution s) {
      /*
       * An unassigned variable yields itself.
       */
      DigitsTerm tValue = s.getValue(sVar);
      if (tValue != null)
        return tValue;
      else
        return this;
    }

    public String toString () {
      return sVar;
    }

  } // class Var

  /**
   * Variable standing for a run of digits whose length lies between the two limits.
   */
  private class DigitsVar extends Var {

    private int cMinDigits;
    private int cMaxDigits;

    public DigitsVar (String sVar, int cMinDigits, int cMaxDigits) {
      super(ttDigitsVar,sVar);
      this.cMinDigits = cMinDigits;
      this.cMaxDigits = cMaxDigits;
    }

    /**
     * Single-term form: binds the whole term when its size is within the limits.
     */
    public Substitution match (DigitsTerm t, Substitution s) {
      int c = t.size();
      return (c >= cMinDigits && c <= cMaxDigits) ?
        new Substitution(sVar,t,s) : null;
    }

    /**
     * Tries lengths from cMinDigits upward, shortest first and capped at the subject's length, and
     * keeps the first length for which the rest of the pattern also matches. Example: pattern (x2
     * d) on subject (1 2 3): length 1 leaves (2 3), where d takes 2 but 3 is left over, so it
     * fails; length 2 leaves (3), which d matches, so x2 binds (1 2).
     */
    public Substitution match (DigitsConcat t, DigitsConcat tRest,
                               Substitution s) {
      int c = t.size();
      for (int i = cMinDigits; i <= Math.min(cMaxDigits,c); i++) {
        Substitution sMatch;
        if ((sMatch = tRest.match(t.getNthTail(i),s)) != null)
          return new Substitution(sVar,t.getInitial(i),sMatch);
      }
      return null;
    }

  } // class DigitsVar

  private class DigitVar extends Var {

    public DigitVar (String sVar) {
      super(ttDigitVar,sVar);
    }

    /**
     * A later occurrence of an already bound d variable must match the same digit; a free one
     * binds only to a single literal digit.
     */
    public Substitution match (DigitsTerm t, Substitution s) {
      AtomDigitsTerm tValue;
      if ((tValue = (AtomDigitsTerm)s.getValue(sVar)) != null)
        return tValue.match(t,s);
      else if (t.iType == ttDigit)
        return new Substitution(sVar,t,s);
      else
        return null;
    }

  } // class DigitVar

  private class PosDigitVar extends Var {

    public PosDigitVar (String sVar) {
      super(ttPosDigitVar,sVar);
    }

    /**
     * Same as DigitVar, except that a free variable binds only to a digit other than 0.
     */
    public Substitution match (DigitsTerm t, Substitution s) {
      AtomDigitsTerm tValue;
      if ((tValue = (AtomDigitsTerm) s.getValue(sVar)) != null)
        return tValue.match(t,s);
      else if (t.iType == ttDigit && ((Digit)t).cDigit != '0')
        return new Substitution(sVar,t,s);
      else
        return null;
    }

  } // class PosDigitVar

  /**
   * Linked sequence of digit atoms, used as each function's argument and as the pattern in rules.
   */
  private class DigitsConcat extends DigitsTerm {

    public AtomDigitsTerm tHead;
    public DigitsConcat tTail;

    public DigitsConcat () {
      this(null,null);
    }

    public DigitsConcat (AtomDigitsTerm t) {
      this(t,null);
    }

    public DigitsConcat (AtomDigitsTerm tHead, DigitsConcat tTail) {
      super(ttDigitsConcat);
      this.tHead = tHead;
      this.tTail = tTail;
    }

    public AtomDigitsTerm getHead () {
      return tHead;
    }

    public DigitsConcat getTail () {
      if (tTail == null)
	return new DigitsConcat();
      else
	return tTail;
    }

    public int size () {
      if (tHead == null)
	return 0;
      if (tTail == null)
	return 1;
      return 1+tTail.size();
    }

    public AtomDigitsTerm elementAt (int i) {
      return getNthTail(i).tHead;
    }

    public DigitsConcat getNthTail (int i) {
      if (i == 0)
	return this;
      if (tTail == null)
	return new DigitsConcat();
      return tTail.getNthTail(i-1);
    }

    public DigitsConcat getInitial (int i) {
      DigitsConcat t = new DigitsConcat();
      for (int j = 0; j < i; j++)
	t.concat(elementAt(j));
      return t;
    }

    public void concat (AtomDigitsTerm t) {
      if (tHead == null)
	tHead = t;
      else if (tTail == null)
	tTail = new DigitsConcat(t);
      else
	tTail.concat(t);
    }

    public void concat (DigitsConcat t) {
      int c = t.size();
      for (int i = 0; i < c; i++)
	concat(t.elementAt(i));
    }

    /**
     * Values of bound DigitsVar variables are sequences and are spliced in flat; atoms are
     * appended.
     */
    public DigitsConcat apply (Substitution s) {
      DigitsConcat t = new DigitsConcat();
      for (int i = 0; i < size(); i++) {
        DigitsTerm tApply = elementAt(i).apply(s);
        if (tApply.iType == ttDigitsConcat)
          t.concat((DigitsConcat)tApply);
        else
          t.concat((AtomDigitsTerm)tApply);
      }
      return t;
    }

    /**
     * This is the pattern side. An empty pattern matches only an empty subject, so every digit
     * must be consumed; otherwise the head atom drives the match of the whole remainder.
     */
    public Substitution match (DigitsConcat t, Substitution s) {
      if (tHead == null)
        return (t.tHead == null) ? s : null;
      else
        return tHead.match(t,getTail(),s);
    }

    /**
     * Example: (4 2).
     */
    public String toString () {
      String s = "(";
      for (int i = 0; i < size(); i++) {
        if (i != 0)
          s += " ";
        s += elementAt(i);
      }
      s += ")";
      return s;
    }

  } // class DigitsConcat

  /**
   * Bindings as a linked list, newest first; lookup returns the first binding with the given name,
   * so a new binding shadows an older one. Extending never changes an existing list, so a failed
   * match branch leaves earlier substitutions intact.
   */
  private class Substitution {

    public String sVar;
    public DigitsTerm tValue;
    public Substitution sNext;

    public Substitution () {
      this("",null);
    }

    public Substitution (String sVar, DigitsTerm tValue) {
      this(sVar,tValue,null);
    }

    public Substitution (String sVar, DigitsTerm tValue, Substitution sNext) {
      this.sVar = sVar;
      this.tValue = tValue;
      this.sNext = sNext;
    }

    public DigitsTerm getValue (String sVar) {
      if (this.sVar.equals(sVar))
	return tValue;
      else if (sNext == null)
	return null;
      else
	return sNext.getValue(sVar);
    }

  } // class Substitution

  private class Reader {

    private String sFileName;

    public Reader (String sFileName) {
      this.sFileName = sFileName;
    }

    /**
     * Every line is counted, blank and ';' comment lines included, so parse errors report the line
     * in the file. On an I/O or parse error, Debug.fail receives the exception and the rules read
     * so far are returned.
     */
    public RuleSet read () {
      RuleSet rs = new RuleSet();
      try {
	BufferedReader br =
	  new BufferedReader(new FileReader(new File(sFileName)));
	String sLine = null;
	int iLine = 0;
	while ((sLine = br.readLine()) != null) {
	  iLine++;
	  if (!sLine.equals("") && !sLine.startsWith(";")) {
	    Parser p = new Parser(iLine,sLine);
	    rs.addMulti(p.parseRule());
	  }
	}
	br.close();
      } catch (IOException e) {
	Debug.fail(e);
      } catch (ParseException e) {
	Debug.fail(e);
      }
      return rs;
    }

  } // class Reader

  /**
   * Recursive-descent parser over one line's tokens; iToken is the read position.
   */
  private class Parser {

    private int iLine;
    private StringSet ssTokens;
    private int iToken;

    public Parser (int iLine, String sLine) {
      this.iLine = iLine;
      ssTokens = getTokenStrings(sLine);
    }

    /**
     * Tokens are quoted strings (quotes kept), words, parentheses and =>; any other character,
     * such as a comma, is skipped.
     */
    private StringSet getTokenStrings (String sLine) {
      Pattern p = Pattern.compile("\"[^\"]*\"|\\w+|\\(|\\)|=>");
      Matcher m = p.matcher(sLine);
      StringSet ssTokens = new StringSet();
      while (m.find())
	ssTokens.addMulti(sLine.substring(m.start(),m.end()));
      return ssTokens;
    }

    /**
     * Grammar: function => sequence, where a function is a symbol followed by a parenthesized
     * digit pattern.
     */
    public Rule parseRule () throws ParseException {
      Function tLeft = parseFunction();
      eatToken("=>");
      StringConcat tRight = parseStringConcat();
      return new Rule(tLeft,tRight);
    }

    private StringConcat parseStringConcat () throws ParseException {
      StringConcat c = new StringConcat();
      while (peekToken() != null && !peekToken("=>"))
	c.concat(parseAtomStringTerm());
      return c;
    }


    private StringTerm parseAtomStringTerm () throws ParseException {
      String s = getToken();
      // A quoted token becomes a terminal without its quotes; any other token is read as a
      // function symbol and must be followed by "(".
      if (s.startsWith("\"") && s.endsWith("\"") && s.length() > 1)
        return new Terminal(s.substring(1,s.length()-1));
      else
        return parseFunction(s);
    }


    private Function parseFunction () throws ParseException {
      String s = getToken();
      if (s == null)
	error("Expecting a function symbol");
      return parseFunction(s);
    }

    private Function parseFunction (String sSymbol) throws ParseException {
      eatToken("(");
      DigitsConcat tArg = parseDigitsConcat();
      eatToken(")");
      return new Function(sSymbol,tArg);
    }

    private DigitsConcat parseDigitsConcat () throws ParseException {
      DigitsConcat c = new DigitsConcat();
      while (peekToken() != null && !peekToken(")"))
	c.concat(parseAtomDigitsTerm());
      return c;
    }

    /**
     * The first character decides the kind: a digit gives a literal (first character only), d a
     * digit variable, n a nonzero digit variable, x a run of 1 up to the number after the letter,
     * y a run from that number up to 1000, and w a run of 1 to 1000. For example, x3 matches one
     * to three digits.
     */
    private AtomDigitsTerm parseAtomDigitsTerm () throws ParseException {
      String s = getToken();
      if (Character.isDigit(s.charAt(0)))
	return new Digit(s.charAt(0));
      else if (s.startsWith("d"))
	return new DigitVar(s);
      else if (s.startsWith("n"))
	return new PosDigitVar(s);
      else if (s.startsWith("x"))
	return new DigitsVar(s,1,parseLimit(s));
      else if (s.startsWith("y"))
	return new DigitsVar(s,parseLimit(s),1000);
      else if (s.startsWith("w"))
	return new DigitsVar(s,1,1000);
      else {
	error("Expecting a digits term");
	return null;
      }
    }

    /**
     * Reads the number after the first letter; an x or y with no number, or with other characters
     * after it, is a parse error.
     */
    private int parseLimit (String sVar) throws ParseException {
      try {
	return Integer.parseInt(sVar.substring(1));
      } catch (NumberFormatException e) {
	error("Expecting only digits after first letter in variable: "+sVar);
	return 0;
      }
    }

    private void eatToken (String s) throws ParseException {
      String sToken = getToken();
      if (sToken == null || !sToken.equals(s))
	error("Expecting "+s);
    }

    /**
     * Returns null at the end, without advancing.
     */
    private String peekToken () {
      if (iToken == ssTokens.size())
	return null;
      else
	return ssTokens.elementAt(iToken);
    }

    private boolean peekToken (String s) {
      return s.equals(peekToken());
    }

    private String getToken () {
      if (iToken == ssTokens.size())
	return null;
      else
	return ssTokens.elementAt(iToken++);
    }

    private void error (String s) throws ParseException {
      throw new ParseException(NumberGen.this,
	"Error at line: "+iLine+" "+s);
    }

  } // class Parser

  /**
   * Static, so the generator is passed in explicitly.
   */
  private static class ParseException extends Exception {

    private final NumberGen gen;

    public ParseException (NumberGen gen, String s) {
      super(s);
      this.gen = gen;
    }

  } // class ParseException

}
