package server;

import util.Util;

/** <p>An entity is an element to which x-system knows some specific
* number or address at which it may be contacted.</p>
*/

public abstract class Entity
{

// Constants

		public static final int etSystem = 0,
						etSite = 1,
						etGroup = 2,
						etUser = 3,
						etLocation = 4,
						etDevice = 5,
						etPhone = 6,
						etVMI = 7,
						etEMail = 8;

		/**
		 * This array is indexed by the etXXX constants, so its order must match their values 0 to
		 * 8. A type outside that range makes getTypeName throw.
		 */
		private static final String saTypeNames[] =
		{"T.System", "T.Site", "T.Group", "T.User", "T.Location", "T.Device", "T.Phone", "T.VMI", "T.EMail"};

		/**
		 * These values index saSubtypeNames, and cSubtypes is their count. They are a separate
		 * numbering from the etXXX types, so for example tyGroup is 3 while etGroup is 2.
		 */
		public static final int tyUser = 0,
						tyAddress = 1,
						tyPersonal = 2,
						tyGroup = 3,
						tyLocation = 4,
						tySite = 5,
						tyDevice = 6,
						cSubtypes = 7;

		// KLUDGE - user can currently be plain, Address or Personal

		private static final String saSubtypeNames[] =
		{"T.User", "T.Address", "T.Personal", "T.Group", "T.Location", "T.Site", "T.Device"};

// Dependent data (static)

		private static String sPrefixes = "xsguldpvn";
		
		public static final String
						sSystemName = "x-system";

		public static final int plCollective = 0,
							plSingular = 1,
							plPlural = 2,
							plAll = 3;

		/**
		 * These are the length limits applied by the validators below. isValidName uses cMaxName
		 * unless a different limit is passed.
		 */
		public static final int
						cMaxName = 50,
						cMaxIdentPhrase = 100,
						cMaxDescription = 100,
						cMaxLoginName = 50,
						cMaxPhoneNo = 75,
						cMaxEMail = 60,
						cMaxNickName = 200;

// Dependent data (instance)

		protected int iType;

		protected String sName;

		protected Server s;

// Constructor

		protected Entity( int iType_p, Server s_p, String sName_p )
		{

			iType = iType_p;

			s = s_p;

			sName = sName_p;

		}

// Attribute methods

		/** <p>Returns the entity type.</p>
		*
		* <p>The entity type is represented by one of the <TT>etXXX</TT>
		* constants.</p>
		*
		* @return  an entity type
		*/

		public int getType()
		{

			return iType;

		}

		/** <p>Returns the type of an entity given its name.</p>
		*
		* <p>The entity type is represented by one of the <TT>etXXX</TT>
		* constants.</p>
		*
		* @return  an entity type, or -1 if the name has no known type prefix
		*/

		public static int getType( String sName )
		{

			if ( sName.length() > 0 )

				return sPrefixes.indexOf( sName.charAt( 0 ) );

			else

				return -1;

		}

		/** <p>Returns the name of this entity's type, per the current language.</p>
		*
		* @return  the type name of this entity
		*/

		public String getTypeName()
		{

			return Text.get( saTypeNames[iType] );

		}

		/** <p>Returns the name of the specified entity type in the current language.</p>
		*
		* @param  iType  an entity type code (<TT>etXXX</TT> constant)
		* @return  a localized name for the entity type
		*/
		
		public static String getTypeName( int iType )
		{
			
			return Text.get( saTypeNames[iType] );
			
		}

		/** <p>Returns the entity subtype.</p>
		*
		* <p>The entity subtype is represented by one of the <TT>tyXXX</TT>
		* constants.</p>
		*
		* <p>The subtype is meaningful only if the type (per {@link #getType()})
		* is <TT>etSite</TT>, <TT>etGroup</TT>, <TT>etUser</TT>,
		* <TT>etLocation</TT> or <TT>etDevice</TT>.</p>
		*
		* @return  an entity subtype, or -1 if no subtype is meaningful
		*/

		public int getSubtype()
		{ return getSubtype( sName ); }

		/** <p>Returns the subtype of an entity given its name.</p>
		*
		* <p>The entity subtype is represented by one of the <TT>tyXXX</TT>
		* constants.</p>
		*
		* <p>The subtype is meaningful only if the type (per {@link #getType()})
		* is <TT>etSite</TT>, <TT>etGroup</TT>, <TT>etUser</TT>,
		* <TT>etLocation</TT> or <TT>etDevice</TT>.</p>
		*
		* @return  an entity subtype, or -1 if no subtype is meaningful
		*/

		public static int getSubtype( String sName )
		{
			// User subtypes come from UserMan rather than from the name. System, phone, VMI, email
			// and unknown names give -1.
			switch( getType(sName) )
			{
				case etGroup:
					return tyGroup;

				case etUser:
					return getExtendedUserType( sName );

				case etLocation:
					return tyLocation;

				case etSite:
					return tySite;

				case etDevice:
					return tyDevice;

				default:
					return -1;

			}

		}

		/** <p>Return the extended user type.</p>
		*
		* @param    sName  an entity name that represents a user
		* @return   the extended user type
		*/

		private static int getExtendedUserType( String sName )
		{
			// maps the user type reported by UserMan to a tyXXX subtype
			switch( UserMan.getUserType(sName) )
			{
				// UserMan's codes 1 and 2 are in the opposite order to tyPersonal (2) and
				// tyAddress (1). So this switch is needed, and the UserMan code cannot be used
				// directly as a subtype.
				case 0:
					return tyUser;

				case 1:
					return tyPersonal;

				case 2:
					return tyAddress;

				default:
					return -1;
					
			}
			
		}

		/** <p>Returns the name of this entity's subtype, per the current language.</p>
		*
		* <p>The entity subtype is represented by one of the <TT>tyXXX</TT>
		* constants.</p>
		*
		* @return  the subtype name of this entity, or "" if no subtype name is meaningful
		*/

		public String getSubtypeName()
		{
		
			return getSubtypeName( getSubtype() );

		}

		/** <p>Returns the name of the specified subtype in the current language.</p>
		*
		* @param  iSubtype  an entity subtype code (<TT>tyXXX</TT> constant)
		* @return  a localized name for the entity subtype
		*/

		public static String getSubtypeName( int iSubtype )
		{

			// -1 is the "no subtype" value and yields an empty string. Any other value indexes
			// saSubtypeNames, so it must be 0 to 6.
			if ( iSubtype == -1 )

				return "";

			else

				return Text.get( saSubtypeNames[iSubtype] );

		}

		/** <p>Reports whether the given entity name represents a user.</p>
		*
		* @param  sName  entity name to classify
		* @return  true only if sName represents a user
		*/

		public static boolean isUserName( String sName )
		{ return getType(sName) == etUser; }

		/** <p>Reports whether the given entity name represents a group.</p>
		*
		* @param  sName  entity name to classify
		* @return  true only if sName represents a group
		*/

		public static boolean isGroupName( String sName )
		{ return getType(sName) == etGroup; }

		/** <p>Reports whether the given entity name represents a location.</p>
		*
		* @param  sName  entity name to classify
		* @return  true only if sName represents a location
		*/

		public static boolean isLocationName( String sName )
		{ return getType(sName) == etLocation; }

		/** <p>Reports whether the given entity name represents a phone.</p>
		*
		* @param  sName  entity name to classify
		* @return  true only if sName represents a phone
		*/

		public static boolean isPhoneName( String sName )
		{ return getType(sName) == etPhone; }

		/** <p>Reports whether the given entity name represents a site.</p>
		*
		* @param  sName  entity name to classify
		* @return  true only if sName represents a site
		*/

		public static boolean isSiteName( String sName )
		{ return getType(sName) == etSite; }

		/** <p>Reports whether the given entity name represents a device.</p>
		*
		* @param  sName  entity name to classify
		* @return  true only if sName represents a device
		*/

		public static boolean isDeviceName( String sName )
		{ return getType(sName) == etDevice; }

		/** <p>Reports whether the given entity name represents a voice
		* mailbox.</p>
		*
		* @param  sName  entity name to classify
		* @return  true only if sName represents a voice mailbox
		*/

		public static boolean isVMIName( String sName )
		{ return getType(sName) == etVMI; }

		/** <p>Reports whether the given entity name represents an email
		* address.</p>
		*
		* @param  sName  entity name to classify
		* @return  true only if sName represents an email address
		*/

		public static boolean isEmailName( String sName )
		{ return getType(sName) == etEMail; }

		/** <p>Reports whether the given entity name represents an ordinary
		* user.</p>
		*
		* @param  sName  entity name to classify
		* @return  true only if sName represents an ordinary user
		*/

		public static boolean isOrdinaryUserName( String sName )
		{

			return getSubtype( sName ) == tyUser;

		}

		/** <p>Reports whether the given entity name represents an addressing
		* user.</p>
		*
		* @param  sName  entity name to classify
		* @return  true only if sName represents an addressing user
		*/

		public static boolean isAddressName( String sName )
		{

			return getSubtype( sName ) == tyAddress;

		}

		/** <p>Reports whether the given entity name represents a personal
		* user.</p>
		*
		* @param  sName  entity name to classify
		* @return  true only if sName represents a personal user
		*/

		public static boolean isPersonalName( String sName )
		{

			return getSubtype( sName ) == tyPersonal;

		}

		/** <p>Returns the name of the entity.</p>
		*
		* <p>Entity names comprise a one-character type prefix
		* followed by a dash and then the entity name itself.</p>
		*
		* @return  the name of this entity
		*/

		public String getName()
		{

			return sName;

		}

		/** <p>Sets the name of the entity.</p>
		*
		* <p>Entity names comprise a one-character type prefix
		* followed by a dash and then the entity name itself.</p>
		*
		*/

		public void setName( String sName_p )
		{
		
			sName = sName_p;
			
		}

		/** <p>Returns the server to which this entity belongs.</p>
		*
		* @return  the server to which this entity belongs.
		*/

		public Server getServer()
		{

			return s;

		}

		/** <p>Returns true if this entity is a group.</p>
		*
		* @return  true if and only if this entity is a group
		*/

		public boolean isGroup()
		{

			return ( iType == etGroup );

		}

		/** <p>Returns true if this entity is a user.</p>
		*
		* @return  true if and only if this entity is a user
		*/

		public boolean isUser()
		{

			return ( iType == etUser );

		}

		/** <p>Returns true if this entity is a phone.</p>
		*
		* @return  true if and only if this entity is a phone
		*/

		public boolean isPhone()
		{

			return ( iType == etPhone );

		}

		/** <p>Returns true if this entity is a location.</p>
		*
		* @return  true if and only if this entity is a location
		*/

		public boolean isLocation()
		{

			return ( iType == etLocation );

		}

		/** <p>Returns true if this entity is a site.</p>
		*
		* @return  true if and only if this entity is a site
		*/

		public boolean isSite()
		{

			return ( iType == etSite );

		}

		/** <p>Returns true if this entity is a device.</p>
		*
		* @return  true if and only if this entity is a device
		*/

		public boolean isDevice()
		{

			return ( iType == etDevice );

		}

		/** <p>Returns true if this entity is a voice mail inbox.</p>
		*
		* @return  true if and only if this entity is a voice mail inbox
		*/

		public boolean isVMI()
		{

			return ( iType == etVMI );

		}

		/** <p>Returns true if this entity is an email address.</p>
		*
		* @return  true if and only if this entity is an email address
		*/

		public boolean isEMail()
		{

			return ( iType == etEMail );

		}

// General methods

		/** <p>Returns a list of users corresponding to this entity.</p>
		*
		* @return  a list containing all users appropriate to this entity
		*/

		public UserSet expand()
		{

// base method returns an empty set

			return new UserSet();

		}

		/** <p>Returns a list of users given a list of entity names.</p>
		*
		* @param  s  the server administering the entities
		* @return  a list containing all users corresponding to the given entities
		*/

		public static UserSet expand( Server s, StringSet ssNames )
		{

			// Names that do not resolve are skipped, because getEntity logs them and returns null.
			// Each entity's users are added to a single set.
			UserSet us = new UserSet();

			for ( int i = 0; i < ssNames.size(); i++ )

				{

				Entity e = getEntity( s, ssNames.elementAt(i) );

				if ( e != null )

					us.add( e.expand() );

				}

			return us;

		}

		// OVERRIDE to indicate proper prompt and greeting text

		public boolean isGreeting()
		{ return false; }

		/**
		 * The base versions of these accessors call Debug.fail. A subclass that returns true from
		 * the matching isXXX query must override them, and callers should check that query first.
		 */
		public Prompt getGreetingPrompt()
		{
		
			Debug.fail();
			return null;
			
		}

		public String getGreetingPromptFile()
		{

			Debug.fail();
			return null;

		}

		public boolean isForwarding()
		{ return false; }

		public boolean hasForwardingPermissions()
		{ return false; }

		public String getForwardingName()
		{

			Debug.fail();
			return null;

		}

		public PhoneNumber getForwardingNo( Party pCaller )
		{

			Debug.fail();
			return null;

		}

		public boolean isPageable()
		{ return false; }

		public String getPagerPhone()
		{

			Debug.fail();
			return null;

		}

		public String getSpokenName()
		{

			Debug.fail();
			return null;

		}

		public StringSet getSpokenNames()
		{

			Debug.fail();
			return null;

		}

		public static int getCountNames( Server s, String sQualExtName )
		{

			// Counts matches among users, groups, locations and sites only. Devices and phones are
			// not included.
			return s.getUserMan().getCountNames( sQualExtName ) +
					s.getGroupMan().getCountNames( sQualExtName ) +
					s.getLocationMan().getCountNames( sQualExtName ) +
					s.getSiteMan().getCountNames( sQualExtName );

		}

		// OVERRIDE to indicate proper identification phrase

		public boolean isIdentPhrase()
		{ return false; }

		public Prompt getIdentPrompt()
		{

			Debug.fail();
			return null;

		}

		public String getIdentPromptText()
		{

			Debug.fail();
			return null;

		}

		// OVERRIDE to indicate whether entity is available for use

		public boolean isAvailable( Party pCall, int iPriority, boolean bMessage, boolean bForwarding )
		{

			Debug.fail();
			return false;

		}

		// End of methods overriden by subclasses

		/** <p>Returns the name prompt for this entity.</p>
		*
		* @return  the name prompt
		*/

		public abstract Prompt getNamePrompt();

		/** <p>Returns the external name for this entity.</p>
		*
		* @return  the entity's external name
		*/

		abstract public String getExtName();

		/** <p>Returns an entity's attributes as an <TT>EntityData</TT> object.</p>
		*
		*/

		public EntityData getEntityData()
		{
		
			Debug.fail();
			return null;
			
		}

		public String getQualExtName( String sDefaultSite )
		{

			// Produces "ext:site" unless the entity lives on the given site. This is the form that
			// parseExtName and parseSiteName split apart.
			if ( getSiteName().equals(sDefaultSite) )

				return getExtName();

			else

				return getExtName() + ":" + getSite().getExtName();

		}

		public String getQualExtName()
		{

			if ( getSiteName().equals(SiteMan.getGlobal()) )

				return getExtName();

			else

				return getExtName() + ":" + getSite().getExtName();

		}
		
		public String getPIN()
		{
		
			Debug.fail();
			return null;
			
		}
		
		public String getReportName()
		{

			// A name containing a comma is wrapped in double quotes. A non-global site is then
			// appended after "::", outside the quotes. For example, U-Smith, J on site East
			// becomes "U-Smith, J"::East.
			String sReportName = getQualName();

			if ( sReportName.indexOf(",") != -1 )

				sReportName = "\"" + sReportName + "\"";

			if ( !getSiteName().equals(SiteMan.getGlobal()) )

				sReportName += "::" + getSite().getExtName();

			return sReportName;

		}

		public String getQualName()
		{

			// The type prefix is upper-cased and joined to the external name with a dash. An
			// internal name starting with g and an external name Sales give "G-Sales". An empty
			// sName throws.
			return Character.toUpperCase(sName.charAt(0)) + "-" + getExtName();

		}

// Site-dependent methods

		/** <p>Returns the name of the site to which this entity
		belongs.</p>
		*
		* @return  the name of the site to which this entity currently belongs
		*/

		abstract public String getSiteName();

		/** <p>Returns the site object to which this entity
		belongs as a system-wide entity.</p>
		*
		* @return  the site to which this entity currently belongs
		*/

		public Site getSite()
		{

			return s.getSiteMan().getSite( getSiteName() );

		}

		/** <p>Returns the local site object to which this
		entity is defined.</p>
		*
		* @return  the local site of this entity
		*/

		public Site getLocalSite()
		{

			// The default local site is the home site. Subclasses that override this change the
			// wording chosen in getNamePrompt(Party).
			return getSite();

		}

		/** <p>Returns the name of the local site to which this
		entity is defined.</p>
		*
		* @return  the name of the local site of this entity
		*/

		public String getLocalSiteName()
		{

			return getLocalSite().getName();

		}

		/** <p>Returns the local sites to which this
		entity is defined.</p>
		*
		* @return  a list containing the sites to which this entity is defined
		*/

		public SiteSet getLocalSites()
		{

			return new SiteSet( getLocalSite() );

		}

		/** <p>Reports whether this entity resides on the global site.</p>
		*
		* @return  true if and only if the entity resides on the global site
		*/

		public boolean isGlobal()
		{

			// This compares against a fixed literal, while the other site checks use
			// SiteMan.getGlobal(). Both must name the same site.
			return getSiteName().equals( "s-global" );

		}

		/** <p>Returns the name prompt for this entity with the
		given plurality.</p>
		*
		* @param  iPlurality  plurality (per <TT>plXXX</TT> constants)
		* @return  the name prompt
		*/

		public Prompt getNamePrompt( int iPlurality )
		{

			return getNamePrompt();

		}

		/** <p>Returns the name prompt for this entity, naming its
		site if that differs from the party's local site.</p>
		*
		* @param  p  party for which the prompt is needed
		* @return  the name prompt
		*/

		public Prompt getNamePrompt( Party p )
		{

			// The site is compared with the party's by reference. When the entity is not global
			// and not on the party's site, its local site is named. "in" is used when the local
			// site is also its home site, and "currently in" when the two differ. p must be
			// non-null unless the entity is global.
			if ( isGlobal() || getLocalSite() == p.getLocalSite() )

				return getNamePrompt();

			else

				if ( getLocalSite().equals(getSite()) )

					return new FatPrompt( "1,P.in,2", getNamePrompt(), getLocalSite().getNamePrompt() );

				else

					return new FatPrompt( "1,P.currently_in,2", getNamePrompt(), getLocalSite().getNamePrompt() );

		}

	    /** <p>Returns the name prompt for this entity, naming its
		site if that differs from the party's local site.</p>
		*
		* @param  p  party for which the prompt is needed
		* @param  iPlurality  plurality (per <TT>plXXX</TT> constants)
		* @return  the name prompt
		*/

		public Prompt getNamePrompt( Party p, int iPlurality )
		{

			if ( isGlobal() || getLocalSite() == p.getLocalSite() )

				return getNamePrompt( iPlurality );

			else

				if ( getLocalSite().equals(getSite()) )

					return new FatPrompt( "1,P.in,2", getNamePrompt( iPlurality ), getLocalSite().getNamePrompt() );

				else

					return new FatPrompt( "1,P.currently_in,2", getNamePrompt( iPlurality ), getLocalSite().getNamePrompt() );

		}

		/** <p>Returns the identification prompt for this
		entity.</p>
		*
		* @return  the identification prompt
		*/

		public Prompt getIdentPrompt( Party p )
		{

			// Plurality 0 is plCollective.
			return getIdentPrompt( 0, p );

		}

		/** <p>Returns the identification prompt for this
		entity.</p>
		*
		* @return  the identification prompt
		*/

		public Prompt getIdentPrompt( int iPlurality, Party p )
		{

			// A null party is allowed here, and in that case the site is always named with "from".
			if ( p != null && ( isGlobal() || getSite() == p.getLocalSite() ) )

				return getIdentPrompt( iPlurality );

			else

				return new FatPrompt( "1,P.from,2", getIdentPrompt( iPlurality ), getSite().getNamePrompt() );

		}

		/** <p>Returns the identification prompt for this
		entity.</p>
		*
		* @return  the identification prompt
		*/

		public Prompt getIdentPrompt( int iPlurality )
		{

			return getIdentPrompt();

		}

// Class methods

		/** <p>Returns the appropriate entity object given its name.</p>
		*
		* <p>Entity names comprise a one-character type prefix
		* followed by a dash and then the entity name itself.</p>
		*
		* @param  s  the server administering this entity
		* @param  sName  the entity's name
		* @return  an entity object, or null if no such entity exists
		*/

		public static Entity getEntity( Server s, String sName )
		{

			// Only groups, users, locations, sites, devices and phones resolve. System, VMI and
			// email names, empty names and unknown prefixes are logged and give null.
			switch( getType(sName) )

			{

				case etGroup:

					return s.getGroupMan().getGroup( sName );

				case etUser:

					return s.getUserMan().getUser( sName );

				case etLocation:

					return s.getLocationMan().getLocation( sName );

				case etSite:

					return s.getSiteMan().getSite( sName );

				case etDevice:

					return s.getDeviceMan().getDevice( sName );

				case etPhone:

					return s.getPhoneMan().getPhone( sName );

				default:

					Log.log( "WARNING - Unrecognized type for entity name: " + sName );

					return null;

			}

		}

		/** <p>Returns the entity objects for a list of entity names.</p>
		*
		* @param  s  the server administering the entities
		* @param  ssNames  the entities' names
		* @return  a set of entity objects
		*/

		public static EntitySet getEntities( Server s, StringSet ssNames )
		{

			EntitySet es = new EntitySet();

			for ( int i = 0; i < ssNames.size(); i++ )

				es.add( getEntity( s, ssNames.elementAt(i) ) );

			return es;

		}
		
// Parsing methods

		/** <p>Returns entity names for given site and type.</p>
		*
		* @param  s  server object
		* @param  iType  type of entity (per <TT>etXXX</TT> constants)
		* @param  sGroupSite  site name to restrict search to
		* @return  a set of entity names, or null if the type is not supported
		*/

		public static StringSet getEntityNames( Server s, int iType, String sGroupSite )
		{

			// Sites and devices ignore sGroupSite and return every name.
			switch( iType )

			{

				case etGroup:

					return s.getGroupMan().getGroupNames( sGroupSite );

				case etUser:

					return s.getUserMan().getUserNames( sGroupSite );

				case etLocation:

					return s.getLocationMan().getLocationNames( sGroupSite );

				case etSite:

					return s.getSiteMan().getSiteNames();

				case etDevice:

					return s.getDeviceMan().getDeviceNames();

				default:

					Debug.fail();
					return null;

			}

		}

		/** <p>Returns cached name information for users and groups of a site.</p>
		*
		* @param  s  server object
		* @param  sSiteName  site name
		* @return  a NameInfoSet object
		*/

		public static NameInfoSet getNameInfoSet( Server s, String sSiteName )
		{

			return s.getNameInfoMan().getCache().getUserAndGroupNameInfo( sSiteName );

		}
		
		/** <p>Returns a name suitable for distinguishing an
		object in server logs.</p>
		*
		* @return  a name suitable for logging
		*/

		public String getLogName()
		{
		
			// For a non-global site, the site's abbreviation is appended after a dash.
			if ( getSiteName().equals(SiteMan.getGlobal()) )

				return getDisplayName();

			else

				return getDisplayName() + "-" + getSite().getAbbrevName();

		}

		/** <p>Returns the name of this entity.</p>
		*
		* @return  this entity's name
		*/

		public String getDisplayName()
		{
		
			return getExtName();
			
		}
		
		public String getQualDisplayName()
		{
		
			return getDisplayName();
			
		}
		
		/** <p>Creates a sorted copy of a set of extended entity names,
		sorted by the entities' sort keys.</p>
		*
		* @param  s  server object
		* @return  the sorted set of extended entity names
		*/

		public static StringSet getSortedNames( Server s, StringSet ssNames )
		{

			// The copy is sorted so that the caller's set is left in its original order.
			StringSet ssSorted = ssNames.copy();
			sort( s, ssSorted );
			return ssSorted;

		}

		/** <p>Sorts a set of extended entity names by the entities' sort keys.</p>
		*
		* @param  s  server object
		* @return  the sorted set of extended entity names
		*/

		public static StringSet sort( Server s, StringSet ssNames )
		{

			// ssKeys is built in parallel with ssNames, and addMulti keeps duplicate keys so the
			// positions stay aligned. Every name must resolve through getEntity, because a null
			// entity here throws before any sorting happens.
			StringSet ssKeys = new StringSet();

			for ( int i = 0; i < ssNames.size(); i++ )

				ssKeys.addMulti( getEntity( s, ssNames.elementAt(i) ).getSortKey() );

			// The names are reordered by the parallel keys, case-insensitively, in place. The same
			// set is returned.
			ssNames.sortCI( ssKeys );

			return ssNames;

		}
		
		public String getSortKey()
		{
		
			return getExtName();
			
		}
		
		/** <p>Returns a list of file names associated with the entity.</p>
		* 
		* @param  ssFileNames  a list to which path names (as strings) may be appended
		*/
		
		public void getFileNames( StringSet ssFileNames )

		{
			
			// default method adds nothing
			
		}
		
		/**
		 * Keeps only the paths from getFileNames that exist on disk, appending them to the
		 * caller's set.
		 */
		public void getExistingFileNames( StringSet ssExisting )
		
		{
		
			StringSet ssFileNames = new StringSet();
			getFileNames( ssFileNames );
			
			for ( int i = 0; i < ssFileNames.size(); i++ )
			
				if ( Util.fileExists(ssFileNames.elementAt(i)) )
				
					ssExisting.addMulti( ssFileNames.elementAt(i) );
		
		}
		
		/** <p>Reports whether a string is a valid name for internal use.</p>
		*
		* <p>A name is valid if it consists only of valid name characters,
		* is all lower case and begins with a known type prefix.</p>
		*
		* @param  sName  string to be evaluated
		* @return  true only if the string is syntactically valid
		*/

		public static boolean isValidInternalName( String sName )
		{

			// An empty name passes the character loop but fails the prefix test, so it is invalid.
			for ( int i = 0; i < sName.length(); i++ )

				if ( Text.getValidNameChars().indexOf(sName.charAt(i)) == -1 )

					return false;

			return sName.equals( sName.toLowerCase() ) &&
					getType(sName) != -1;

		}

		/** <p>Reports whether a string is a valid login name.</p>
		*
		* @param  sName  name to be evaluated
		* @return  true only if the string is syntactically valid
		*/

		public static boolean isValidLoginName( String sName )

		{

			return isValidLoginName( sName, new StringBuffer() );

		}

		/** <p>Reports whether a string is a valid login name.</p>
		*
		* @param  sName  name to be evaluated
		* @param  sbError a buffer to be written with a complaint
		*  if the name is syntactically invalid
		* @return  true only if the string is syntactically valid
		*/

		public static boolean isValidLoginName( String sName, StringBuffer sbError )

		{

			// The checks run in order: empty, invalid character, length, surrounding spaces. Only
			// the first failure is appended to sbError.
			if ( sName.length() == 0 )

				{

				sbError.append( Text.get("T.Login name must be provided") );
				return false;

				}

			for ( int i = 0; i < sName.length(); i++ )

				if ( Text.getValidLoginChars().indexOf(sName.charAt(i)) == -1 )

					{

					sbError.append( Text.format( "T.User ID %1 contains invalid character: %2",
									sName, "" + sName.charAt(i) ) );
					return false;

					}

			if ( sName.length() > cMaxLoginName )

				{

				sbError.append( Text.format( "T.Length of User ID %1 exceeds %2 characters",
								sName, new Integer(cMaxLoginName) ) );
				return false;

				}

			if ( !sName.equals( sName.trim() ) )

				{

				sbError.append( Text.format( "T.User ID %1 begins or ends with a space character", sName ) );
				return false;

				}

			return true;

		}

		/** <p>Reports whether a string is a valid name for external use.</p>
		*
		* <p>A name is valid if it consists only of characters
		* that are legal in external names (per
		* {@link Text#getValidNameChars()}).  It must begin
		* with a letter or digit.</p>
		*
		* @param  sName  name to be evaluated
		* @return  true only if the string is syntactically valid
		*/

		public static boolean isValidExternalName( String sName )
		{

			return isValidName( sName );

		}

		/** <p>Reports whether a string is a valid name for external use.</p>
		*
		* <p>A name is valid if it consists only of characters
		* that are legal in external names (per
		* {@link Text#getValidNameChars()}).  It must begin
		* with a letter or digit.</p>
		*
		* @param  sName  name to be evaluated
		* @return  true only if the string is syntactically valid
		*/

		public static boolean isValidName( String sName )
		{

			return isValidName( sName, cMaxName );

		}

		/** <p>Reports whether a string is a valid name for external use.</p>
		*
		* <p>A name is valid if it consists only of characters
		* that are legal in external names (per
		* {@link Text#getValidNameChars()}).  It must begin
		* with a letter or digit.</p>
		*
		* @param  sName  name to be evaluated
		* @param  sb a buffer to be written with a complaint
		*  if the name is syntactically invalid
		* @return  true only if the string is syntactically valid
		*/

		public static boolean isValidName( String sName, StringBuffer sb )
		{

			return isValidName( sName, cMaxName, sb );

		}

		/** <p>Reports whether a string is a valid "nick" name for external use.</p>
		*
		* <p>A name is valid if it consists only of characters
		* that are legal in external names (per
		* {@link Text#getValidNameChars()}).  It must begin
		* with a letter or digit.</p>
		* <p>It may be up to 200 chars long.</p>
		*
		* @param  sName  name to be evaluated
		* @param  sb a buffer to be written with a complaint
		*  if the name is syntactically invalid
		* @return  true only if the string is syntactically valid
		*/

		public static boolean isValidNickName( String sName, StringBuffer sb )
			{
		    return isValidName( sName, cMaxNickName, sb );
			}

		/** <p>Reports whether a string is a valid identification phrase.</p>
		*
		* <p>An identification phrase is valid if it consists only of characters
		* that are legal in external names (per
		* {@link Text#getValidNameChars()}).  It must begin
		* with a letter or digit.</p>
		*
		* @param  sName  name to be evaluated
		* @return  true only if the string is syntactically valid
		*/

		public static boolean isValidIdentPhrase( String sName )
		{

			return isValidName( sName, cMaxIdentPhrase );

		}

		/** <p>Reports whether a string is a valid identification phrase.</p>
		*
		* <p>An identification phrase is valid if it consists only of characters
		* that are legal in external names (per
		* {@link Text#getValidNameChars()}).  It must begin
		* with a letter or digit.</p>
		*
		* @param  sName  name to be evaluated
		* @param  sb a buffer to be written with a complaint
		*  if the name is syntactically invalid
		* @return  true only if the string is syntactically valid
		*/

		public static boolean isValidIdentPhrase( String sName, StringBuffer sb )
		{

			return isValidName( sName, cMaxIdentPhrase, sb );

		}

		/** <p>Reports whether a string is a valid name for external use.</p>
		*
		* <p>A name is valid if it consists only of characters
		* that are legal in external names (per
		* {@link Text#getValidNameChars()}).  It must begin
		* with a letter or digit.</p>
		*
		* @param  sName  name to be evaluated
		* @param  cMaxLength maximum valid length of the string
		* @return  true only if the string is syntactically valid
		*/

		private static boolean isValidName( String sName, int cMaxLength )
		{

			return isValidName( sName, cMaxLength, new StringBuffer() );

		}

		/** <p>Reports whether a string is a valid name for external use.</p>
		*
		* <p>A name is valid if it consists only of characters
		* that are legal in external names (per
		* {@link Text#getValidNameChars()}).  It must begin
		* with a letter or digit.  An empty name is valid.</p>
		*
		* @param  sName  name to be evaluated
		* @param  cMaxLength maximum valid length of the string
		* @param  sb a buffer to be written with a complaint
		*  if the name is syntactically invalid
		* @return  true only if the string is syntactically valid
		*/

		private static boolean isValidName( String sName, int cMaxLength, StringBuffer sb )
		{

			// An empty name is accepted before any other check. The checks run in order and only
			// the first failure is written to sb. Leading spaces are caught by the first-character
			// test, so the trim test catches only trailing ones.
			if ( sName.equals("") )

				return true;

			for ( int i = 0; i < sName.length(); i++ )

				if ( Text.getValidNameChars().indexOf(sName.charAt(i)) == -1 )

					{

					sb.append( Text.format( "T.Name %1 has invalid character: %2",
									sName, "" + sName.charAt(i) ) );
					return false;

					}

			if ( sName.length() > cMaxLength )

				{

				sb.append( Text.format( "T.Length of name %1 exceeds %2 characters",
								sName, new Integer(cMaxLength) ) );
				return false;

				}

			if ( !Character.isLetter(sName.charAt(0)) &&
					!Character.isDigit(sName.charAt(0)) )

				{

				sb.append( Text.format( "T.Name %1 does not start with a letter or digit: %1", sName ) );
				return false;

				}

			if ( !sName.equals( sName.trim() ) )

				{

				sb.append( Text.format( "T.Name %1 ends with one or more space characters", sName ) );
				return false;

				}

			return true;

		}
		
		public static boolean isValidPhoneNo( String sPhoneNo, StringBuffer sb )
		{
		
			// Only the length is checked here.
			if ( sPhoneNo.length() > cMaxPhoneNo )

				{

				sb.append( Text.format( "Phone number %1 has more than %2 characters",
								sPhoneNo, new Integer(cMaxPhoneNo) ) );
				
				return false;

				}
				
			return true;
		
		}
		
		public static boolean isValidEMailAddr( String sEMail, StringBuffer sb )
		{
		
			if ( sEMail.length() > cMaxEMail )

				{

				sb.append( Text.format( "Email address %1 has more than %2 characters",
								sEMail, new Integer(cMaxEMail) ) );
				
				return false;

				}
				
			return true;
		
		}
		
		public static boolean isValidDescription( String sDescription, StringBuffer sb )
		{
		
			if ( sDescription.length() > cMaxDescription )

				{

				sb.append( Text.format( "T.Description %1 has more than %2 characters",
								sDescription, new Integer(cMaxDescription) ) );
				
				return false;

				}
				
			return true;
		
		}
		
// Entity phone number queries
		
		public static String getEntityPhoneNo( String sName, ServerConfig sc )
		{
		
			return EntityPhoneNumberMan.getPhoneNo( sName, sc );
			
		}
		
		public static Entity getEntityWithQualExtName( Server s, 
														int iSubtype, 
														String sQualExtName )
		
		{
		
			// The site part is resolved first. An unknown site returns null before the subtype is
			// examined. tyUser looks up by login only and tySite by external name only, so
			// sSiteName does not restrict those two. tyPersonal has no case here.
			String sSiteName = getSiteNameFromQualExtName( s, sQualExtName );
			
			if ( sSiteName.equals("") ) return null;
			
			String sExtName = parseExtName( sQualExtName );
			
			switch( iSubtype )
			
				{
			
				case tyUser:
					
					return s.getUserMan().getUserWithLogin( sExtName );
					
				case tyAddress:
					
					return s.getUserMan().getAddressWithExtName( sExtName, sSiteName );
					
				case tyGroup:
					
					return s.getGroupMan().getGroupWithExtName( sExtName, sSiteName );
					
				case tyLocation:
					
					return s.getLocationMan().getLocationWithExtName( sExtName, sSiteName );
					
				case tySite:
					
					return s.getSiteMan().getSiteWithExtName( sExtName );
					
				case tyDevice:
					
					return s.getDeviceMan().getDeviceWithExtName( sExtName, sSiteName );
					
				default:
					
					Debug.fail();
					return null;
					
				}
						
		}
	
		private static String getSiteNameFromQualExtName( Server s, String sQualExtName )
				
		{
		
			String sExtSite = parseSiteName( sQualExtName );
			
			Site sit = s.getSiteMan().getSiteWithExtName( sExtSite );
			
			// An empty string means the site was not found.
			return sit==null? "" : sit.getName();
		
		}
		
		public static String parseExtName( String sQualExtName )
		
		{
		
			// Splits at the first colon. For example, "Sales:East" gives "Sales", and a name with
			// no colon is returned whole.
			int iColon = sQualExtName.indexOf( ":" );
				
			if ( iColon == -1 ) return sQualExtName;
			
			return sQualExtName.substring( 0, iColon );
		
		}
		
		public static String parseSiteName( String sQualExtName )
		
		{
		
			int iColon = sQualExtName.indexOf( ":" );
				
			// With no colon the site defaults to the global site's external name. Otherwise
			// everything after the first colon is used, so "Sales:East" gives "East".
			if ( iColon == -1 ) return SiteMan.getGlobalExtName();
			
			return sQualExtName.substring( iColon+1 );
		
		}
		
// String methods

	  	public String toString()
	  	{
	  		// Returns the internal prefixed name, not the external one.
	  		return sName;
	  	}

	}
