/*
 * Base for grammars that match a single name. The constructor stores the rule name and the names
 * of rules to redefine, then calls the subclass's makeRuleSet. A subclass may call makeMainRule to
 * add a public Main rule that refers to sRuleName in the shared system grammar file
 * singlename.ngo, with the listed rules redefined as local rules. The static init runs the setup
 * of each concrete single-name grammar in turn.
 */
package server;

// This class is the master class for the grammars that recognize a
// single name and return the name and/or the matching entity
// according to the specified rule.
//

public abstract class SingleNameGrammar extends LocalNamesGrammar {

  private String sRuleName;

  private String[] saRedefRuleNames;
  
  public static void init() {
    UserNameGrammar.init();
    UserNameOrConnectGrammar.init();
    UserNameInDeptGrammar.init();
    GroupNameGrammar.init();
    GroupNameOrAllGrammar.init();
    LocationNameGrammar.init();
    SiteNameGrammar.init();
    UserGroupAddressNameGrammar.init();
  }
  
  protected SingleNameGrammar( String sGrammarName, String sRuleName,
                               String[] saRedefRuleNames )
  {
    super(sGrammarName);
    this.sRuleName = sRuleName;
    this.saRedefRuleNames = saRedefRuleNames;
    // makeRuleSet runs only after both fields are set, so subclasses may use them there. A
    // subclass's own field initializers have not run yet at this point.
    makeRuleSet();
  }
  
  protected abstract void makeRuleSet();

  protected void makeMainRule() {
    rs.add( new Grammar.Rule( "Main:public", new MainFileRef() ) );
  }
  
  private class MainFileRef extends Grammar.FileRef {

    private StringSet ssRedefs;
    private Grammar.PhraseSet psRedefs;

    public MainFileRef() {
      ssRedefs = new StringSet();
      psRedefs = new Grammar.PhraseSet();
      int i;
      // Each redefined rule name is recorded both as a plain name and as a Local phrase.
      // saRedefRuleNames must not be null, and an empty array gives two empty sets.
      for ( i=0; i<saRedefRuleNames.length; ++i ) {
        ssRedefs.add( saRedefRuleNames[i] );
        psRedefs.add( new Grammar.Local( saRedefRuleNames[i] ) );
      }
    }

    protected String getGrammarDir() { return getSystemGrammarDir(); }
    
    protected String getGrammarName() { return "singlename.ngo"; }

    protected String getRuleName() { return sRuleName; }
    
    protected StringSet getRedefRules() { return ssRedefs; }
    
    protected Grammar.PhraseSet getRedefPhrases() { return psRedefs; }

    protected String getHTTPFileName() {
      // The HTTP path is the system grammar HTTP directory followed by "/singlename.ngo".
      return getHTTPSystemGrammarDir()+"/"+getGrammarName();
    }

  } 
  
}
