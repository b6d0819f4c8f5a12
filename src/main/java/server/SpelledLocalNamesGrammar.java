/*
 * Base for grammars built from one site's names. init binds a party, user and site, and each
 * make*Rule method adds one public rule to rs that points at external grammar files. The user,
 * group and address rules are disjunctions with one file reference per partition, where the
 * partition count is read for the bound site. The user rule also adds the bound user's buddy-name
 * file. The location rule uses a single file. Each file reference builds a new grammar object from
 * the site name, and the partition where one applies, every time getGrammar is called.
 */
package server;

/**
 * This serves as a basis class for grammars that deal with site local names.
 */

abstract public class SpelledLocalNamesGrammar extends NamesGrammar {
    private User u;
    private String sSiteName;
    private GroupMan gm;

    public SpelledLocalNamesGrammar(String sGrammarName){
       super(sGrammarName);	
    }
    
    /**
     * Must run before any rule's phrases are enumerated, because the inner classes read sSiteName,
     * u and gm from this instance.
     */
    protected void init(Party p, User u, String sSiteName) {
		super.init(p);
		this.u = u;
		this.sSiteName = sSiteName;
       // The group manager is refreshed from the static Grammar.s on every init.
       gm = Grammar.s.getGroupMan();
    }
	protected void makeUserRule() {
		Disj p = new Disj();
		// A user can be matched either from the site's partitioned user-name files or from their
		// own buddy list.
		p.add(new UserRefsDisj());
		p.add(new BuddyNamesFileRef());
		rs.add(new VRule("UserName:public", p));
	}

	protected void makeGroupRule() {
		rs.add(new VRule("GroupName:public", new GroupRefsDisj()));
	}

	protected void makeLocationRule() {
		rs.add(new VRule("LocationName:public", new LocationNamesFileRef()));
	}

	protected void makeAddressRule() {
		rs.add(new VRule("AddressName:public", new AddressRefsDisj()));
	}
	
	
	private class UserRefsDisj extends AbstractDisj {
	
		class UserRefsPhraseSet extends AbstractPhraseSet {
			
			private UserNamesFileRef p;
			private int iPartition;
	
			public UserRefsPhraseSet() {
				p = new UserNamesFileRef();
			}
			
			public void init(int iPartition) {
				this.iPartition = iPartition;
			}
			
			/**
			 * One phrase per user partition of the bound site, so a site with 3 partitions yields
			 * 3 file references.
			 */
			public int getCountPhrases() {
				return gm.getCountUserPartitions(sSiteName);
			}
			
			/**
			 * Returns the same reference object each time, re-pointed at partition i. A caller
			 * must finish with one phrase before asking for the next, or both will point at the
			 * last partition requested.
			 */
			public Phrase elementAt(int i) {
				p.init(i);
				return p;
			}
	
		}
	
		private UserRefsPhraseSet ps = new UserRefsPhraseSet();
	
		public UserRefsDisj() {}
	
		AbstractPhraseSet getPhraseSet() {
			return ps;
		}
	}

	private class UserNamesFileRef extends NamesGrammarVFileRef {

		private int iPartition;

		public void init(int iPartition) {
			this.iPartition = iPartition;
		}

		public Grammar getGrammar() {
			return new UserNamesGrammar(iPartition, sSiteName);
		}

		protected String getRuleName() {
			return "SpelledUserName";
		}
	}

	private class BuddyNamesFileRef extends NamesGrammarVFileRef {
		protected Grammar getGrammar() {
			return new BuddyNamesGrammar(sSiteName);
		}

		/**
		 * The rule name is personal to the bound user, with an _sp suffix; with no user bound it
		 * is null.
		 */
		protected String getRuleName() {
			if (u != null)
				return makePersonalRuleName(u.getName()) + "_sp";
			return null;
		}
	}

	private class GroupRefsDisj extends AbstractDisj {
	
		class GroupRefsPhraseSet extends AbstractPhraseSet {
			private GroupNamesFileRef p;
			private int iPartition;
	
			public GroupRefsPhraseSet() {
				p = new GroupNamesFileRef();
			}
			
			public void init(int iPartition) {
				this.iPartition = iPartition;
			}
			
			/**
			 * Group partitions are counted through s's group manager rather than the gm field used
			 * for users.
			 */
			public int getCountPhrases() {
				return s.getGroupMan().getCountPartitions(sSiteName);
			}
			
			public Phrase elementAt(int i) {
				p.init(i);
				return p;
			}
	
		}
	
		private GroupRefsPhraseSet ps = new GroupRefsPhraseSet();
	
		public GroupRefsDisj() {}
	
		AbstractPhraseSet getPhraseSet() {
			return ps;
		}
	}

	private class GroupNamesFileRef extends NamesGrammarVFileRef {

		private int iPartition;

		public void init(int iPartition) {
			this.iPartition = iPartition;
		}

		public Grammar getGrammar() {
			return new GroupNamesGrammar(iPartition, sSiteName);
		}

		protected String getRuleName() {
			return "SpelledGroupName";
		}
	}

	private class LocationNamesFileRef extends NamesGrammarVFileRef {
		protected Grammar getGrammar() {
			return new LocationNamesGrammar(sSiteName);
		}

		protected String getRuleName() {
			return "SpelledLocationName";
		}
	}
	
	private class AddressRefsDisj extends AbstractDisj {
	
		class AddressRefsPhraseSet extends AbstractPhraseSet {
			private AddressNamesFileRef p;
			private int iPartition;
	
			public AddressRefsPhraseSet() {
				p = new AddressNamesFileRef();
			}
			
			public void init(int iPartition) {
				this.iPartition = iPartition;
			}
			
			/**
			 * Address partitions are counted by the user manager, not the group manager.
			 */
			public int getCountPhrases() {
				return s.getUserMan().getCountAddressPartitions(sSiteName);
			}
			
			public Phrase elementAt(int i) {
				p.init(i);
				return p;
			}
	
		}
	
		private AddressRefsPhraseSet ps = new AddressRefsPhraseSet();
	
		public AddressRefsDisj() {}
	
		AbstractPhraseSet getPhraseSet() {
			return ps;
		}
	}
	
	private class AddressNamesFileRef extends NamesGrammarVFileRef {

		private int iPartition;

		public void init(int iPartition) {
			this.iPartition = iPartition;
		}

		public Grammar getGrammar() {
			return new AddressNamesGrammar(iPartition, sSiteName);
		}

		protected String getRuleName() {
			return "SpelledAddressName";
		}
	}


}
