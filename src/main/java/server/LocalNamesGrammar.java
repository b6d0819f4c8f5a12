/*
 * Builds the public name rules of a grammar for a party and an optional user. Each makeXRule
 * method adds a VRule whose alternatives are references to name grammars, nested per site and per
 * partition, plus a database key over the user's enrollments. One init overload must run before
 * the rules are made. The site-set form fills the sites, the frequent-department data and the
 * probability switch used by the user, group, location and address rules, while the department
 * form fills the department that makeUserInDeptRule relies on. Inner phrase sets return one reused
 * phrase object and re-initialize it on every elementAt call, so each phrase must be used before
 * the next one is fetched. When probabilities are on, weights derived from department frequencies
 * and member counts are written after '~'.
 */
package server;

public abstract class LocalNamesGrammar extends NamesGrammar
{
  /**
   * User whose enrollments, frequent departments and buddies shape the rules; may be null.
   */
  protected User                    u;
  /**
   * Names the user is enrolled under; each EnrollmentsDBKey is enabled only if one of these passes
   * its filter.
   */
  protected StringSet               ssEnrolledNames;
  /**
   * Sites whose name grammars are referenced; assigned only by the site-set init.
   */
  protected StringSet               ssSites;
  /**
   * Frequent departments with probabilities; they come first in the user rule, and 1 minus their
   * total probability goes to the all-sites alternative.
   */
  protected FreqDeptInfoSet         fdis;
  /**
   * Department used by the enrollment filter of makeUserInDeptRule; assigned only by the
   * department init.
   */
  protected Group                   gDept;
  protected GroupMan                gm;
  /**
   * When true, weights are appended after '~'; the site-set init sets it when either config flag
   * is on.
   */
  protected boolean                 bDeptProbabilities;
  
  public LocalNamesGrammar(String sGrammarName)
  {
    super(sGrammarName);
  }
  
  /**
   * Prepares for makeUserRule, makeGroupRule, makeLocationRule and makeAddressRule, all of which
   * read ssSites, and for the user rule's reads of fdis.
   */
  protected void init(Party p,User u,StringSet ssSites)
  {
    super.init(p);
    this.u = u;
    gm = Grammar.s.getGroupMan();
    this.ssSites = ssSites;
    // With a null user both sets are empty, so every enrollment key is disabled and the user rule
    // has no frequent-department alternatives, only the all-sites one.
    this.ssEnrolledNames = (u == null) ? new StringSet() : Grammar.s.getEnrollmentMan().getEnrollmentsForPersona(u,"").getNames();
    this.fdis = (u == null) ? new FreqDeptInfoSet() : u.getFreqDeptInfoSet(ssSites);
    bDeptProbabilities = 
      Grammar.s.getConfig().isDeptProbabilities() || Grammar.s.getConfig().isEnableFreqDepts();
  }
  
  /**
   * Prepares for makeUserInDeptRule; ssSites, fdis and bDeptProbabilities are not assigned here.
   */
  protected void init(Party p,User u,Group gDept)
  {
    super.init(p);
    this.u = u;
    // needed by the department membership check of the enrollment filter
    gm = Grammar.s.getGroupMan();
    this.ssEnrolledNames = (u == null) ? new StringSet() : Grammar.s.getEnrollmentMan().getEnrollmentsForPersona(u,"").getNames();
    this.gDept = gDept;
  }
  
  /**
   * Alternatives are frequent departments followed by all sites, then the user's buddy grammar,
   * then the user's enrollment key.
   */
  protected void makeUserRule()
  {
    Grammar.Disj p = new Grammar.Disj();
    p.add(new FreqDeptRefsDisj());
    p.add(new BuddiesFileRef());
    p.add(new UserEnrollmentsDBKey());
    rs.add(new VRule("UserName:public",p));
  }
  
  /**
   * Needs gDept from the department init; the file reference names the FirstAndOrLastName rule and
   * supplies no grammar object.
   */
  protected void makeUserInDeptRule()
  {
    Grammar.Disj p = new Grammar.Disj();
    p.add(new UserInDeptFileRef());
    p.add(new UserInDeptEnrollmentsDBKey());
    rs.add(new VRule("UserName:public",p));
  }
  
  protected void makeGroupRule()
  {
    Grammar.Disj p = new Grammar.Disj();
    p.add(new GroupRefsDisj());
    p.add(new GroupEnrollmentsDBKey());
    rs.add(new VRule("GroupName:public",p));
  }
  
  /**
   * Locations get one grammar per site with no partitions.
   */
  protected void makeLocationRule()
  {
    Grammar.Disj p = new Grammar.Disj();
    p.add(new LocationRefsDisj());
    p.add(new LocationEnrollmentsDBKey());
    rs.add(new VRule("LocationName:public",p));
  }
  
  protected void makeAddressRule()
  {
    Grammar.Disj p = new Grammar.Disj();
    p.add(new AddressRefsDisj());
    p.add(new AddressEnrollmentsDBKey());
    rs.add(new VRule("AddressName:public",p));
  }
  
  /**
   * Site names have a single file reference and no enrollment key.
   */
  protected void makeSiteRule()
  {
    Grammar.Disj p = new Grammar.Disj();
    p.add(new SiteNamesFileRef());
    rs.add(new VRule("SiteName:public",p));
  }
  
  private class FreqDeptRefsDisj extends AbstractDisj
  {
    public FreqDeptRefsDisj()
    {
    }
    
    class FreqDeptRefsPhraseSet extends AbstractPhraseSet
    {
      private FreqDeptFileRef pFreq;
      private UserRefsDisj pUserRefsDisj;
      
      public FreqDeptRefsPhraseSet()
      {
        pFreq = new FreqDeptFileRef();
        pUserRefsDisj = new UserRefsDisj();
      }
      
      /**
       * One phrase per frequent department plus a final catch-all; with two departments, indexes 0
       * and 1 are department references and index 2 is the all-sites disjunction.
       */
      public int getCountPhrases()
      {
        return fdis.size()+1;
      }
      
      public Phrase elementAt(int i)
      {
        if(i < fdis.size())
        {
          // Re-initializing the shared pFreq overwrites the phrase returned by the previous call.
          pFreq.init(fdis.elementAt(i));
          return pFreq;
        }
        // The catch-all recounts members across all sites each time it is fetched.
        pUserRefsDisj.init();
        return pUserRefsDisj;
      }
    }
    
    private FreqDeptRefsPhraseSet ps = new FreqDeptRefsPhraseSet();
    
    AbstractPhraseSet getPhraseSet()
    {
      return ps;
    }
  }
  
  private class FreqDeptFileRef extends NamesGrammarVFileRef
  {
    private String sDeptName;
    private String sSiteName;
    private int iPartition;
    private double dProbability;
    
    /**
     * Looks up the department's group to find its site, then the department's partition in that
     * site, so the reference points at the partition grammar that holds the department.
     */
    public void init(FreqDeptInfo fdi)
    {
      sDeptName = fdi.sDeptName;
      Group gDept = gm.getGroup(sDeptName);
      sSiteName = gDept.getSiteName();
      iPartition = gm.getDeptPartition(sDeptName,sSiteName);
      dProbability = roundProb(fdi.dProbability);
    }
    
    public Grammar getGrammar()
    {
      return new UserNamesGrammar(iPartition,sSiteName);
    }
    
    protected String getRuleName()
    {
      // The rule name includes the department name, so each frequent department gets its own rule
      // inside the partition grammar.
      return makeRuleName("UserName",sDeptName,false);
    }
    
    protected void writeProbability(StringBuffer sb)
    {
      if(bDeptProbabilities)
        sb.append("~"+dProbability);
    }
  }
  
  private class UserRefsDisj extends AbstractDisj
  {
    public UserRefsDisj()
    {
    }
    
    class UserRefsPhraseSet extends AbstractPhraseSet
    {
      private UserRefsForSiteDisj p;
      private int cAllSiteMembers;
      
      public UserRefsPhraseSet()
      {
        p = new UserRefsForSiteDisj();
      }
      
      /**
       * Counts members across all sites once, so every per-site weight uses the same denominator.
       */
      public void init()
      {
        cAllSiteMembers = gm.getCountDeptAndNoDeptMembersForSites(ssSites);
      }
      
      public int getCountPhrases()
      {
        return ssSites.size();
      }
      
      public Phrase elementAt(int i)
      {
        // One disjunction object is reused for every site and is reset by setSite.
        p.setSite(ssSites.elementAt(i),cAllSiteMembers);
        return p;
      }
    }
    
    private UserRefsPhraseSet ps = new UserRefsPhraseSet();
    private int cAllSiteMembers;
    
    AbstractPhraseSet getPhraseSet()
    {
      return ps;
    }
    
    public void init()
    {
      ps.init();
    }
    
    public void write(StringBuffer sb)
    {
      super.write(sb);
      // The catch-all weight is what the frequent departments leave: with department probabilities
      // 0.3 and 0.2 it is roundProb(0.5).
      if(bDeptProbabilities)
        sb.append("~"+roundProb(1.0-fdis.getTotalProbability()));
    }
  }
  
  private class UserRefsForSiteDisj extends AbstractDisj
  {
    public UserRefsForSiteDisj()
    {
    }
    
    class UserRefsForSitePhraseSet extends AbstractPhraseSet
    {
      private UserNamesFileRef p;
      private String           sSite;
      private int              cSiteMembers;
      
      public UserRefsForSitePhraseSet()
      {
        p = new UserNamesFileRef();
      }
      
      public void init(String sSite,int cSiteMembers)
      {
        this.sSite = sSite;
        this.cSiteMembers = cSiteMembers;
      }
      
      /**
       * One phrase per user partition of the site; the index is passed on as the partition number.
       */
      public int getCountPhrases()
      {
        return gm.getCountUserPartitions(sSite);
      }
      
      public Phrase elementAt(int i)
      {
        p.init(sSite,i,cSiteMembers);
        return p;
      }
    }
    
    private UserRefsForSitePhraseSet ps = new UserRefsForSitePhraseSet();
    private double                   dProbability;
    
    /**
     * Site weight is site members over all members, for example 30 of 120 gives roundProb(30,120);
     * the site count is then passed down as the denominator for the partition weights.
     */
    private void setSite(String sSite,int cAllSiteMembers)
    {
      int cSiteMembers = gm.getCountDeptAndNoDeptMembersForSite(sSite);
      dProbability = roundProb(cSiteMembers,cAllSiteMembers);

      ps.init(sSite,cSiteMembers);
    }
    
    AbstractPhraseSet getPhraseSet()
    {
      return ps;
    }
    
    public void write(StringBuffer sb)
    {
      super.write(sb);
      if(bDeptProbabilities)
        sb.append("~"+dProbability);
    }
  }
  
  private class UserNamesFileRef extends NamesGrammarVFileRef
  {
    private String sSite;
    private int    iPartition;
    private double dProbability;
    
    /**
     * Partition weight is partition members over site members, for example 10 of 30 gives
     * roundProb(10,30).
     */
    public void init(String sSite,int iPartition,int cSiteMembers)
    {
      this.sSite = sSite;
      this.iPartition = iPartition;
      dProbability = roundProb(gm.getCountDeptAndNoDeptMembersForPartition(sSite,iPartition),cSiteMembers);
    }
    
    public Grammar getGrammar()
    {
      return new UserNamesGrammar(iPartition,sSite);
    }
    
    protected String getRuleName()
    {
      return "UserName";
    }
    
    protected void writeProbability(StringBuffer sb)
    {
      if(bDeptProbabilities)
        sb.append("~"+dProbability);
    }
  }
  
  private class UserInDeptFileRef extends NamesGrammarVFileRef
  {
    /**
     * Supplies no grammar object, only the rule name.
     */
    public Grammar getGrammar()
    {
      return null;
    }
    
    protected String getRuleName()
    {
      return "FirstAndOrLastName";
    }
  }
  
  private class  UserEnrollmentsDBKey extends EnrollmentsDBKey
  {
    private UserEnrollmentsDBKey()
    {
    }
    
    /**
     * With a null user ssEnrolledNames is empty, so isEnabled is false for this key.
     */
    protected String getKey()
    {
      return Grammar.s.getEnrollmentMan().makeUserEnrollmentKey(u);
    }
    
    /**
     * Accepts user names that are not address names; AddressEnrollmentsDBKey accepts the user
     * names that are, so each user name passes exactly one of the two filters.
     */
    protected boolean filterEnrollment(String sName)
    {
      return
        Entity.isUserName(sName) &&
        !UserMan.isAddressName(sName);
    }
  }
  
  private class  UserInDeptEnrollmentsDBKey extends UserEnrollmentsDBKey
  {
    private UserInDeptEnrollmentsDBKey()
    {
    }
    
    /**
     * Keeps the user enrollment key but enables it only if some enrolled user name is a member of
     * gDept.
     */
    protected boolean filterEnrollment(String sName)
    {
      return
        super.filterEnrollment(sName) && 
        gm.isDepartmentMember(sName,gDept);
        
    }
  }
  
  private class  BuddiesFileRef extends NamesGrammarVFileRef
  {
    protected Grammar getGrammar()
    {
      // With no user there is no buddy grammar.
      if(u != null)
        return new BuddyNamesGrammar(u.getSiteName());
      else
        return null;
    }
    
    protected String getRuleName()
    {
      // A user with an empty buddy set gets a null rule name.
      if(u != null && u.getBuddySet().size() > 0)
        return makePersonalRuleName(u.getName());
      else
        return null;
    }
  }
  
  private class GroupRefsDisj extends AbstractDisj
  {
    public GroupRefsDisj()
    {
    }
    
    class GroupRefsPhraseSet extends AbstractPhraseSet
    {
      private GroupRefsForSiteDisj p;
      
      public GroupRefsPhraseSet()
      {
        p = new GroupRefsForSiteDisj();
      }
      
      /**
       * One per-site group disjunction for each site in ssSites.
       */
      public int getCountPhrases()
      {
        return ssSites.size();
      }
      
      public Phrase elementAt(int i)
      {
        p.setSite(ssSites.elementAt(i));
        return p;
      }
    }
    
    private GroupRefsPhraseSet ps = new GroupRefsPhraseSet();
    
    AbstractPhraseSet getPhraseSet()
    {
      return ps;
    }
  }
  
  private class GroupRefsForSiteDisj extends AbstractDisj
  {
    public GroupRefsForSiteDisj()
    {
    }
    
    class GroupRefsForSitePhraseSet extends AbstractPhraseSet
    {
      private GroupNamesFileRef p;
      private String            sSite;
      
      public GroupRefsForSitePhraseSet()
      {
        p = new GroupNamesFileRef();
      }
      
      public void init(String sSite)
      {
        this.sSite = sSite;
      }
      
      public int getCountPhrases()
      {
        // The number of group partitions is read from gm each time the set is enumerated, since
        // setSite only stores the site.
        return gm.getCountPartitions(sSite);
      }
      
      public Phrase elementAt(int i)
      {
        p.init(sSite,i);
        return p;
      }
    }
    
    private GroupRefsForSitePhraseSet ps = new GroupRefsForSitePhraseSet();
    
    private void setSite(String sSite)
    {
      ps.init(sSite);
    }
    
    AbstractPhraseSet getPhraseSet()
    {
      return ps;
    }
  }
  
  private class GroupNamesFileRef extends NamesGrammarVFileRef
  {
  	private String sSite;
  	private int    iPartition;
  	
  	public void init(String sSite,int iPartition)
  	{
  		this.sSite = sSite;
  		this.iPartition = iPartition;
  	}
  	
  	public Grammar getGrammar()
  	{
      return new GroupNamesGrammar(iPartition,sSite);
  	}
  	
  	protected String getRuleName()
  	{
      return "GroupName";
  	}
  }
  
  private class  GroupEnrollmentsDBKey extends EnrollmentsDBKey
  {
    private GroupEnrollmentsDBKey()
    {
    }
    
    protected String getKey()
    {
      // The key is derived from the user; the filter keeps only group names.
      return Grammar.s.getEnrollmentMan().makeGroupEnrollmentKey(u);
    }
    
    protected boolean filterEnrollment(String sName)
    {
      return Entity.isGroupName(sName);
    }
  }
  
  private class LocationRefsDisj extends AbstractDisj
  {
    public LocationRefsDisj()
    {
    }
    
    class LocationRefsPhraseSet extends AbstractPhraseSet
    {
      private LocationNamesFileRef p;
      
      public LocationRefsPhraseSet()
      {
        p = new LocationNamesFileRef();
      }
      
      public int getCountPhrases()
      {
        // One location grammar reference per site, re-initialized on each call.
        return ssSites.size();
      }
      
      public Phrase elementAt(int i)
      {
        p.init(ssSites.elementAt(i));
        return p;
      }
    }
    
    private LocationRefsPhraseSet ps = new LocationRefsPhraseSet();
    
    AbstractPhraseSet getPhraseSet()
    {
      return ps;
    }
  }
  
  private class LocationNamesFileRef extends NamesGrammarVFileRef
  {
    private String sSite;
    
    public void init(String sSite)
    {
      this.sSite = sSite;
    }
    
    protected Grammar getGrammar()
    {
      return new LocationNamesGrammar(sSite);
    }
    
    protected String getRuleName()
    {
      return "LocationName";
    }
  }
  
  private class  LocationEnrollmentsDBKey extends EnrollmentsDBKey
  {
    private LocationEnrollmentsDBKey()
    {
    }
    
    protected String getKey()
    {
      // The key is derived from the user; the filter keeps only location names.
      return Grammar.s.getEnrollmentMan().makeLocationEnrollmentKey(u);
    }
    
    protected boolean filterEnrollment(String sName)
    {
      return Entity.isLocationName(sName);
    }
  }
  
  private class AddressRefsDisj extends AbstractDisj
  {
    public AddressRefsDisj()
    {
    }
    
    class AddressRefsPhraseSet extends AbstractPhraseSet
    {
      private AddressRefsForSiteDisj p;
      
      public AddressRefsPhraseSet()
      {
        p = new AddressRefsForSiteDisj();
      }
      
      public int getCountPhrases()
      {
        // One per-site address disjunction for each site in ssSites.
        return ssSites.size();
      }
      
      public Phrase elementAt(int i)
      {
        p.setSite(ssSites.elementAt(i));
        return p;
      }
    }
    
    private AddressRefsPhraseSet ps = new AddressRefsPhraseSet();
    
    AbstractPhraseSet getPhraseSet()
    {
      return ps;
    }
  }
  
  private class AddressRefsForSiteDisj extends AbstractDisj
  {
    public AddressRefsForSiteDisj()
    {
    }
    
    class AddressRefsForSitePhraseSet extends AbstractPhraseSet
    {
      private AddressNamesFileRef p;
      private String            sSite;
      
      public AddressRefsForSitePhraseSet()
      {
        p = new AddressNamesFileRef();
      }
      
      public void init(String sSite)
      {
        this.sSite = sSite;
      }
      
      public int getCountPhrases()
      {
        // Address partitions are counted by the user manager rather than by gm.
        return Grammar.s.getUserMan().getCountAddressPartitions(sSite);
      }
      
      public Phrase elementAt(int i)
      {
        p.init(sSite,i);
        return p;
      }
    }
    
    private AddressRefsForSitePhraseSet ps = new AddressRefsForSitePhraseSet();
    
    private void setSite(String sSite)
    {
      ps.init(sSite);
    }
    
    AbstractPhraseSet getPhraseSet()
    {
      return ps;
    }
  }
  
  private class AddressNamesFileRef extends NamesGrammarVFileRef
  {
  	private String sSite;
  	private int    iPartition;
  	
  	public void init(String sSite,int iPartition)
  	{
  		this.sSite = sSite;
  		this.iPartition = iPartition;
  	}
  	
  	protected Grammar getGrammar()
  	{
      return new AddressNamesGrammar(iPartition,sSite);
  	}
  	
  	protected String getRuleName()
  	{
      return "AddressName";
  	}
  }
  
  private class AddressEnrollmentsDBKey extends EnrollmentsDBKey
  {
    private AddressEnrollmentsDBKey()
    {
    }
    
    protected String getKey()
    {
      return Grammar.s.getEnrollmentMan().makeAddressEnrollmentKey(u);
    }
    
    protected boolean filterEnrollment(String sName)
    {
      // Only user names that are also address names.
      return
        Entity.isUserName(sName) && 
        UserMan.isAddressName(sName);
    }
  }
  
  private class SiteNamesFileRef extends NamesGrammarVFileRef
  {
  	protected Grammar getGrammar()
  	{
      // A single grammar covers all site names, so it takes no site or partition.
      return new SiteNamesGrammar();
  	}
  	
  	protected String getRuleName()
  	{
      return "SiteName";
  	}
  }
  
  private abstract class EnrollmentsDBKey extends Grammar.DBKey
  {
    /**
     * True as soon as one enrolled name passes the subclass filter; an empty enrolled set always
     * gives false.
     */
    protected boolean isEnabled()
    {
      for(int i = 0; i < ssEnrolledNames.size(); i++)
        if(filterEnrollment(ssEnrolledNames.elementAt(i)))
          return true;
      return false;
    }
    
    /**
     * Decides which enrolled names count toward enabling this key.
     */
    protected abstract boolean filterEnrollment(String sName);
  }
}
