package server;

import java.util.Enumeration;
import java.util.Hashtable;

/**
* Support for loading group data from a data file into
* the database.
*
* @see Group
* @see GroupMan
*/
public class GroupLoader extends Loader
{
//########################################################################
//# Data Members
//########################################################################

protected GroupMan         gm;

//########################################################################
//# Constructor
//########################################################################

public GroupLoader( Server s, int iSession )
{
	// A null error buffer is passed on to Loader unchanged.
	this( s, iSession, null );
}

public GroupLoader( Server s, int iSession, StringBuffer sbError )
{
	super( s, iSession, sbError );

	// Cached once; every method here goes through this manager.
	gm = s.getGroupMan();
}

//########################################################################
//# Implementation of Loader:  Load and Create methods
//########################################################################

/**
* Reads the data for groups from the given data input stream.
*/
public void load( VSDataInputStream dis, String sKey )
	throws DLException
{
	if( !dis.readSetX( sKey ) )
		error( Text.format( "T.Expecting group data on key %1.", sKey ),
			26 ); // dataError

	// One default object serves every record in the set, so all records are read against the same
	// defaults.
	GroupData gdDefault = new GroupData( new GroupInfo() );
	int c = dis.size();
	// Each record gets its own try block: a failing group is reported and the loop goes on to the
	// next, and endReadSet runs on both paths. Progress is i*100/c, e.g. record 3 of 8 reports 37.
	// With c of 0 the loop body never runs, so there is no division by zero.
	for( int i=0; i < c; ++i ) {
		dis.readSet( i, "loadGroups" );
		try {
			GroupData gd = loadGroup( dis, gdDefault );
			reportStatus( Text.get( "T.Adding groups..." ),
				gd.gi.p.sExtName, i*100/c );
		}
		catch( DLException e ) {
			reportError( Text.get( "T.Adding groups..." ),
				e.getMessage(), i*100/c );
		}
		dis.endReadSet( "loadGroups" );
	}
	dis.endReadSet();
}

/**
* Reads the data for one group from the given data input stream
* and calls {@link #createGroup} to create the group.
*/
public EntityData load( VSDataInputStream dis )
	throws DLException
{
	return loadGroup( dis, new GroupData( new GroupInfo() ) );
}

/**
* Reads the data for one group from the given data input stream
* and calls {@link #createGroup} to create the group.
*
* @param	dis		the data input stream from which to read the data
* @param	gdDefault	the data object containing any default values
*/
protected GroupData loadGroup( VSDataInputStream dis, GroupData gdDefault )
	throws DLException
{
	GroupData gd = GroupData.read( dis, gdDefault );
	createGroup( gd );
	return gd;
}

/**
* Calls {@link #createGroup} to create a group from the given group data.
*/
public EntityData create( EntityData ed )
	throws DLException
{
	return createGroup( (GroupData)ed );
}

/**
* Creates a group from the given group data.
* For the everyone group only the member list is updated.
*/
public EntityData createGroup( GroupData gd )
	throws DLException
{
	GroupInfo gi = gd.gi;
	Group g;

	// The everyone group is never created here: only its member list is replaced, after duplicates
	// are removed, and none of the duplicate or recursion checks below apply.
	if( GroupMan.isEveryoneGroupName( gd.sName ) ) {
		//
		//	Load the member list
		//
		removeDuplicateMembers( gd.gi );
		gm.updateGroup( gd.sName, gi );
		return gd;
	}
	else if( (g = gm.getGroupWithExtName( gi.p.sExtName,
								gi.p.sSite )) != null &&
			!checkCaseVariant( gi, g ) ) {
		if( gi.p.sSite.equals( SiteMan.getGlobal() ) )
			error( Text.format( "T.Cannot create group %1 - group with " +
				"that name already exists.", gi.p.sExtName ),
				10 ); // duplicateError
		else
			error( Text.format( "T.Cannot create group %1 at site %2 - " +
				"group with that name already exists.",
				gi.p.sExtName, getExtName(gi.p.sSite) ),
				10 ); // duplicateError
	}

	// An empty internal name means the manager assigns one in create(), so it cannot collide with
	// an existing group.
	if( !gd.sName.equals( "" ) ) {
		if( (g = gm.getGroup( gd.sName )) != null )
			error( Text.format( "T.Cannot create group with internal " +
				"name %1 - internal name is already used by %2.",
				gd.sName, g.getExtName() ),
				10 ); // duplicateError
	}

	// Skipped for an empty name because no other group can refer to a group that has no name yet.
	if( !gd.sName.equals( "" ) ) {
		if( hasMember( gi, gd.sName ) )
			error( Text.format( "T.Cannot create group %1 at site " +
				"%2 - group is directly or indirectly a member of " +
				"itself", gi.p.sExtName,
				getExtName(gi.p.sSite) ),
				8 ); // recursiveError
	}

	if( s.getConfig().isRemoveDuplicateMembers() )
		removeDuplicateMembers( gd.gi );

	create( gd );
	checkPanicGroup( gd );
	return gd;
}

/**
* Determines whether the structure of the given group information
* indicates a direct or indirect self-reference.
*/
private boolean hasMember( GroupInfo gi, String sGroup )
{
	GroupInfo.MemberSet ms = gi.msMembers;
	for( int i=0; i < ms.size(); ++i ) {
		GroupInfo.Member m = ms.elementAt( i );
		if( Entity.isGroupName( m.sName ) ) {
			if( sGroup.equals( m.sName ) )
				return true;
			Group g = gm.getGroup( m.sName );
			if( g != null && hasMember( g.getGroupInfo(), sGroup ) )
				return true;
		}
	}
	return false;
}

/**
* Scans the list of members of a group for duplicate names
* and removes all but the first.
*/
private void removeDuplicateMembers( GroupInfo gi )
{
	Hashtable	ht = new Hashtable( 5000 );
	GroupInfo.MemberSet	ms = gi.msMembers;
	// The index advances only when a member is kept, because remove() shifts the later members
	// down into slot i. The first occurrence of each name is the one kept.
	for( int i=0; i < ms.size(); ) {
		GroupInfo.Member m = ms.elementAt( i );
		if( ht.get( m.sName ) != null ) {
			Log.log( "Warning - removing duplicate member " +
				m.sName +
				" from group " + gi.p.sExtName +
				" at site " + getExtName( gi.p.sSite ) );
			ms.remove( i );
		} else {
			ht.put( m.sName, m );
			++i;
		}
	}
}

/**
* Called during group creation to check for duplicates
* with case variations of names.
* The default implementation returns false.
*
* @param	gi	the information for the group being created
* @param	g	the group already existing with the same name
*/
protected boolean checkCaseVariant( GroupInfo gi, Group g )
{
	return false;
}

/**
* Called during group creation to check for a panic group.
* The default implementation does nothing.
*
* @param	gd	the data for the group being created
*/
protected void checkPanicGroup( GroupData gd )
{
}

/**
* Creates a group from the given group data.
*/
protected void create( GroupData gd )
{
	trimRemoved( gd.gi );
	// The manager returns the internal name actually used, which differs from the one passed when
	// gd.sName is empty; it must be stored back before the lookup below and before the caller sees
	// gd.
	gd.sName = gm.createGroup( gd.sName, gd.gi );
	Group g = gm.getGroup( gd.sName );

	g.getDeptCallMan().load( gd.dcis );
}

//########################################################################
//# Extended Function:  Update Group by External Name
//########################################################################

/**
* Reads data for a group from the given data input stream
* and calls {@link #update} to update an existing group.
*/
public GroupData updateGroupWithExtName( VSDataImportStream dis )
	throws DLException
{
	Group g = checkGroupExists( dis );
	// The group's current data serves as the default, so fields absent from the stream keep their
	// present values.
	return update( GroupData.read( dis, g.getGroupData() ) );
}

/**
* Determines that the group whose info is in the data stream
* exists.
*/
private Group checkGroupExists( VSDataImportStream dis )
	throws DLException
{
	String sExtGroupName = dis.read( "Name", "", false );
	String sExtSiteName = dis.read( "Site", "", false );
	Site sit = s.getSiteMan().getSiteWithExtName( sExtSiteName );
	if( sit == null )
		error( Text.format( "T.Cannot update group with name %1 at site " +
			"%2 - no such site exists.",
			sExtGroupName, sExtSiteName ),
			7 ); // namedNotFound
	// The group is looked up by the site's internal name, not the external one read from the
	// stream.
	Group g = gm.getGroupWithExtName( sExtGroupName, sit.getName() );
	if( g == null )
		error( Text.format( "T.Cannot update group with name %1 at " +
			"site %2 - no such group exists.",
			sExtGroupName, sExtSiteName ),
			7 ); // namedNotFound
	return g;
}

//########################################################################
//# Implementation of Loader:  Update and Remove methods
//########################################################################

/**
* Reads data for a group from the given data input stream
* and calls {@link #update} to update an existing group.
*/
public EntityData update( VSDataInputStream dis )
	throws DLException
{
	String sName = dis.readGroupName( "Internal Name", "", true );
	Group g = gm.getGroup( sName );
	if( g == null )
		error( Text.format( "T.Cannot update group with internal " +
			"name %1 - no such group exists.", sName ),
			24 ); // underspecifiedError
	return update( GroupData.read( dis, g.getGroupData() ) );
}

/**
* Applies the delta of attributes to update an existing group.
*/
public EntityData update( EntityData edNew, EntityData edBase )
	throws DLException
{
	return updateGroup( (GroupData)edNew, (GroupData)edBase );
}

/**
* Applies the delta of attributes to update an existing group.
*
* @param	gdNew	the data giving the update
* @param	gdBase	the base data giving the changes
*/
public EntityData updateGroup( GroupData gdNew, GroupData gdBase )
	throws DLException
{
	Group g = gm.getGroup( gdNew.sName );
	if( g == null )
		error( Text.format( "T.Cannot update group with internal " +
			"name %1 - no such group exists.", gdNew.sName ),
			24 ); // underspecifiedError

	// With a null base, gdNew is applied as it stands; otherwise it is merged with the group's
	// current info and the base.
	if( !gdBase.gi.isNull() )
		gdNew.gi.merge( g.getGroupInfo(), gdBase.gi );
	return update( gdNew );
}

/**
* Updates an existing group to have the attributes specified
* in the given group data.
*/
private GroupData update( GroupData gd )
	throws DLException
{
	Group g = gm.getGroup( gd.sName );
	GroupInfo gi = gd.gi;

	//
	//	Check that no other group already has the new name
	//
	Group gN;
	// Finding the group itself is not a clash, so an update may keep the group's current external
	// name.
	if( (gN = gm.getGroupWithExtName( gi.p.sExtName, gi.p.sSite )) !=
				null &&
			gN != g ) {
		if( gi.p.sSite.equals( SiteMan.getGlobal() ) )
			error( Text.format( "T.Cannot update group %1 - group with " +
				"that name already exists.", g.getExtName() ),
				10 ); // duplicateError
		else
			error( Text.format( "T.Cannot update group %1 - group " +
				"with that name already exists at site %2.",
				g.getExtName(), getExtName(gi.p.sSite) ),
				10 ); // duplicateError
	}
	//
	//	If adding new member, need to check that group will not become
	//	recursive as a result
	//
	checkRecursiveGroup( g, gi.msMembers );
	checkForwardingToSelf( gd.sName, gi );
	//
	//	Now update the group
	//
	update( gd.sName, gi );
	return gd;
}

/**
* Determines that there is no recursive self-reference among the
* group structure (direct or indirect) giving the membership of the
* given existing group if the new membership structure is as given.
*/
private void checkRecursiveGroup( Group g, GroupInfo.MemberSet msNew )
	throws DLException
{
	for( int i=0; i < msNew.size(); ++i ) {
		Entity e = Entity.getEntity(s, msNew.elementAt(i).sName);
		if( e == g )
			error( Text.format( "T.Cannot add group %1 as a member " +
				"of itself.", g.getExtName() ),
				8 ); // recursiveError
		if( e != null && e.isGroup() && ((Group)e).hasMember(g) )
			error( Text.format( "T.Cannot add group %1 as a member " +
				"of group %2. %2 is a direct or indirect member of " +
				"%1.", e.getExtName(), g.getExtName() ),
				8 ); // recursiveError
	}
}

/**
* Determines that the specified update to the given group will
* not result in the group forwarding to itself.
*
* @param	sName	the internal name of the group being updated
* @param	gi	the additional update information
*/
private void checkForwardingToSelf( String sName, GroupInfo gi )
	throws DLException
{
	//
	//	Check if forwarding to itself
	//
	if( gi.fi.iForwarding == 2 &&
			gi.fi.sForwardingName.equals( sName ) )
		error( Text.format( "T.Cannot update group %1 at site %2 - " +
			"group cannot forward to itself",
			gi.p.sExtName, getExtName(gi.p.sSite) ) );
}

/**
* Updates a single group to have the specified update information.
*
* @param	sName	the internal name of the group being updated
* @param	gi	the information being applied to the group
*/
protected void update( String sName, GroupInfo gi )
	throws DLException
{
	// Trimmed here as well as in create(), so both paths store only references to existing
	// entities.
	trimRemoved( gi );
	gm.updateGroup( sName, gi );
}

/**
* Deletes a group.
*
* @param	sName	the name of the group to be deleted
*/
public void remove( String sName )
	throws DLException
{
	Group g = gm.getGroup( sName );
	if( g == null )
		error( Text.format( "Cannot remove group with internal name %1 - " +
			"no such group exists.", sName ),
			24 ); // underspecifiedError
	gm.removeGroup( sName );
}

//########################################################################
//# Implementation of Loader:  Group Member management
//########################################################################

/**
* Adds one member to a group.
*
* @param	sGroupName	the internal name of the group to which to add
*				a member
* @param	sMemberName	the name of the member to add
*/
public void addMember( String sGroupName, String sMemberName )
	throws DLException
{
	Group g = gm.getGroup( sGroupName );
	if( g == null )
		error( Text.format( "T.Cannot add member to group with internal " +
			"name %1 - no such group exists.", sGroupName ),
			24 ); // underspecifiedError
	// Membership of the everyone group cannot be edited through this call, removeMember,
	// updateMembers or loadMember.
	if( GroupMan.isEveryoneGroupName( sGroupName ) )
			error( Text.format( "T.Cannot explicitly add members to " +
				"group %1.", g.getExtName() ),
				27 ); // restrictionError

	Entity e = Entity.getEntity( s, sMemberName );
	if( e == null || (!e.isUser() && !e.isGroup()) )
		error( Text.format( "T.Cannot add member with internal name " +
			"%1 - no such entity exists.", sMemberName ),
			24 ); // underspecifiedError
	checkRecursiveGroup( g, e );
	// Adding an existing immediate member is a no-op rather than an error.
	if( !g.hasImmediateMember( e ) )
		gm.addMember( g, e );
}

/**
* Determines that there is no recursive self-reference among the
* group structure (direct or indirect) giving the membership of the
* given existing group if the given entity becomes a new member.
*/
private void checkRecursiveGroup( Group g, Entity e )
	throws DLException
{
	if( e == g )
		error( Text.format( "T.Cannot add group %1 as a member " +
			"of itself.", e.getExtName() ),
			8 ); // recursiveError
	// The hasImmediateMember test only chooses between the two messages; both reject the addition.
	if( e.isGroup() && ((Group)e).hasMember(g) ) {
		if( ((Group)e).hasImmediateMember(g) )
			error( Text.format( "T.Cannot add group %1 as a member " +
				"of group %2. %2 is a member of %1.",
				e.getExtName(), g.getExtName() ),
				8 ); // recursiveError

		else
			error( Text.format( "T.Cannot add group %1 as a member " +
				"of group %2. %2 is an indirect member of %1.",
				e.getExtName(), g.getExtName() ),
				8 ); // recursiveError
	}
}

/**
* Removes one member from a group.
*
* @param	sGroupName	the internal name of the group from which
*				to remove a member
* @param	sMemberName	the name of the member to remove
*/
public void removeMember( String sGroupName, String sMemberName )
	throws DLException
{
	Group g = gm.getGroup( sGroupName );
	if( g == null )
		error( Text.format( "T.Cannot remove member from group with " +
			"internal name %1 - no such group exists.", sGroupName ),
			24 ); // underspecifiedError
	if( GroupMan.isEveryoneGroupName( sGroupName ) )
			error( Text.format( "T.Cannot explicitly remove members " +
				"from group %1", g.getExtName() ),
				27 ); // restrictionError
	Entity e = Entity.getEntity( s, sMemberName );
	// Only an immediate member can be removed; membership through a subgroup is rejected.
	if( e == null || !(e.isUser() || e.isGroup()) ||
					!g.hasImmediateMember( e ) )
		error( Text.format( "T.Cannot remove member with internal " +
			"name %1 - no such member exists.", sMemberName ),
			24 ); // underspecifiedError

	gm.removeMember( g, e );
}

/**
* Updates the membership of a group to have only the members listed
* in the given name set.
*
* @param	sGroupName	the internal name of the group whose
*				membership is to be updated
* @param	ssMemberNames	the names of the members who will be
*				in the group after the update
*/
public void updateMembers( String sGroupName, StringSet ssMemberNames )
	throws DLException
{
	Group g = gm.getGroup( sGroupName );
	if( g == null )
		error( Text.format( "T.Cannot update members of group with " +
			"internal name %1 - no such group exists.", sGroupName ),
			24 ); // underspecifiedError
	if( GroupMan.isEveryoneGroupName( sGroupName ) )
			error( Text.format( "T.Cannot explicitly update members of " +
				"group %1.", g.getExtName() ),
				27 ); // restrictionError
	// Every name is validated and checked for recursion before gm.updateMembers is reached.
	for( int i=0; i < ssMemberNames.size(); ++i ) {
		String sMemberName = ssMemberNames.elementAt( i );
		Entity e = Entity.getEntity( s, sMemberName );
		if( e == null || (!e.isUser() && !e.isGroup()) )
			error( Text.format( "T.Cannot add member with internal " +
				"name %1 - no such entity exists.", sMemberName ),
				24 ); // underspecifiedError
		checkRecursiveGroup( g, e );
	}
	gm.updateMembers( g, ssMemberNames );
}

/**
* Updates the membership of an auto-remove conference group.
* Note that no recursion checking is done.
*
* @param	sChatGroup	the internal name of the auto-remove
*				conference group
* @param	ssUsers		the names of users who should be members
*				after the update
*/
public void updateChatGroup( String sChatGroup, StringSet ssUsers )
	throws DLException
{
	Group g = gm.getGroup( sChatGroup );
	if( g == null )
		error( Text.format( "T.Cannot update conference group with " +
			"internal name %1 - no such group exists.", sChatGroup ),
			24 ); // underspecifiedError

	trimRemoved( ssUsers );
	s.getUserMan().updateChatGroup( ssUsers, sChatGroup );
}

/**
* Updates the list of departments.
*
* @param	ssDepartments	the names of groups who are now the
*				departments
*/
public void updateDepartments( StringSet ssDepartments )
{
	trimRemoved( ssDepartments );
	gm.setDepartments( ssDepartments );
}

/**
* Updates the information stored with one membership edge of a group.
*
* @param	sGroup		the name of the group owning the
*				membership edge to be updated
* @param	sMember		the name of the member of the membership
*				edge
* @param	iTimestamp	the new timestamp to store with the
*				membership edge.
*/
public void updateMemberTimestamp( String sGroup, String sMember,
            long iTimestamp )
	throws DLException
{
	Group g = gm.getGroup( sGroup );
	if( g == null )
		error( Text.format( "T.Cannot update member timestamp for " +
			"group with internal name %1 - no such group exists.",
			sGroup ),
			24 ); // underspecifiedError
	Entity e = Entity.getEntity( s, sMember );
	if( e == null || !(e.isUser() || e.isGroup()) ||
					!g.hasImmediateMember( e ) )
		error( Text.format( "T.Cannot update member timestamp for " +
			"member with internal name %1 - no such member exists.",
			sMember ),
			24 ); // underspecifiedError
	gm.setTimeStamp( g, sMember, iTimestamp );
}

/**
* Updates the frequently-called departments information for a group.
*
* @param	sGroupName	the name of the group to be updated
* @param	fdis		the information to store with the group
*/
public void updateFreqDeptInfoSet( String sGroupName, FreqDeptInfoSet fdis )
	throws DLException
{
	// first check to make sure probabilities add up to <= 100%
	double dProb = fdis.getTotalProbability();
	// A total of exactly 100 is accepted; only a total above it is rejected.
	if( dProb > 100.0 )
		error( Text.format( "T.Cannot update frequently-called " +
			"department information for department %1 - " +
			"probabilities add up to more than 100 percent.",
			getExtName(sGroupName), new Double(dProb) ) );
	gm.getGroup( sGroupName ).updateFreqDeptInfoSet( fdis );
}

/**
* Adds directory information to a group.
*
* @param	sGroupName	the internal name of the group receiving
*				the directory information
* @param	dci		the directory information being added
*/
public void addDeptCallInfo( String sGroupName, DeptCallInfo dci )
{
	gm.getGroup(sGroupName).getDeptCallMan().addCallInfo( dci );
}

/**
* Removes directory information from a group.
*
* @param	sGroupName	the internal name of the group from which
*				the directory information is to be removed
* @param	dci		the directory information to be removed
*/
public void removeDeptCallInfo( String sGroupName, DeptCallInfo dci )
{
	gm.getGroup(sGroupName).getDeptCallMan().removeCallInfo( dci );
}

/**
* Updates information stored with a group.
*
* @param	sGroupName	the internal name of the group
* @param	dci		the directory information replacing
*				the old information originally stored with
*				the group
*/
public void updateDeptCallInfo( String sGroupName, DeptCallInfo dci )
{
	gm.getGroup(sGroupName).getDeptCallMan().updateCallInfo( dci );
}

//########################################################################
//# Implementation of Loader:  Unloading
//########################################################################

/**
* Unloads the groups in the data service.
*
* @param	dos		the data stream to which data is to be written
* @param	sKey		the key to place on the data written
* @param	evDone		the event to post when the unload operation
*				is complete.
*/
public void unload( VSDataOutputStream dos, String sKey,
            Q.Event evDone )
{
	dos.writeSetX( sKey );

	/**
	* An event that unloads one group per dispatch and reposts itself
	* until all groups are done.
	*/
	class UnloadGroupsEvent extends Q.Event
	{
		private StringSet ssGroups;		// the groups to be processed
		private int cUnloaded;			// the index of the current group

		/**
		* Initializes the event by getting the list of group names.
		*/
		public UnloadGroupsEvent()
		{
			ssGroups = s.getNameInfoMan().getGroupNames();
			cUnloaded = 0;
		}
		public void log()
		{
		}
		public void dispatch()
		{
			// Runs once more after the last group, so the set is closed and evDone posted only
			// after every group is written. With no groups the first dispatch does this.
			if (cUnloaded == ssGroups.size()) {
				dos.endWriteSet();
				s.post( evDone );
			} else {
				// Handles one group per dispatch and reposts itself, so a large backup is spread
				// over many queue events.
				String sGroup = ssGroups.elementAt( cUnloaded++ );
				Group g = gm.getGroup( sGroup );
				// Names were captured when the event was built; a group deleted since then is
				// reported and skipped.
				if( g != null ) {
					dos.writeSet();
					// Auto-remove groups are written without their user members.
					if( g.isAutoRemove() )
						g.getGroupData().writeWithoutUserMembers( dos );
					else
						g.getGroupData().write( dos );
					dos.endWriteSet();
					reportStatus( Text.get( "T.Backing up groups..." ),
						g.getExtName(), getPercentDone() );
				}
				else
					reportStatus( Text.get( "T.Backup up groups..." ),
						Text.format( "T.Group with internal name " +
							"%1 was deleted.", sGroup ),
						getPercentDone() );
				s.post( this );
			}
		}
		private int getPercentDone()
		{
			// Called only after cUnloaded has been incremented and while the list is non-empty,
			// e.g. after 3 of 8 groups it gives 37.
			return cUnloaded*100/ssGroups.size();
		}
		public String toString()
		{
			return "Unload Group";
		}
	}

	s.post( new UnloadGroupsEvent() );
}

//########################################################################
//# Support for group member loading
//########################################################################

/**
* Reads one group membership entry and adds the member to its group.
*/
public MemberData loadMember( VSDataImportStream dis )
	throws DLException
{
	MemberData md = MemberData.read( dis, new MemberData("","") );
	Group g = gm.getGroup( md.sGroupName );
	if( g == null )
		error( Text.format( "T.Cannot add member to group with internal " +
			"name %1 - no such group exists.", md.sGroupName ),
			24 ); // underspecifiedError
	if( GroupMan.isEveryoneGroupName( md.sGroupName ) )
			error( Text.format( "T.Cannot explicitly add members to " +
				"group %1", g.getExtName() ),
				27 ); // restrictionError
	// Unlike addMember(String, String), any existing entity is accepted here, not only users and
	// groups.
	Entity e = Entity.getEntity( s, md.sMemberName );
	if( e == null )
		error( Text.format( "T.Cannot add member with internal name " +
			"%1 - no such entity exists.", md.sMemberName ),
			24 ); // underspecifiedError
	checkRecursiveGroup( g, e );
	addMember( g, e );
	return md;
}

/**
* Adds a new member to a group, does nothing if already a member.
*/
protected void addMember( Group g, Entity e )
{
	// Skips an existing immediate member, so loading the same membership twice adds it once.
	if( !g.hasImmediateMember( e ) )
		gm.addMember( g, e.getName() );
}

//########################################################################
//# Support for auto-remove functions
//########################################################################

/**
* Scans all groups and trims out members or forwarding which
* point to nonexistent entities.
*/
public void trimRemoved()
{
	Enumeration e = gm.getGroupEnum();
	while( e.hasMoreElements() ) {
		Group g = (Group)e.nextElement();
		// Works on a copy, so the live group info changes only through gm.updateGroup, and only
		// for groups that had something trimmed.
		GroupInfo giC = g.getGroupInfo().copy();
		if( trimRemoved( giC ) > 0 )
			gm.updateGroup( g.getName(), giC );
	}
}

/**
* Removes nonexistent members and forwarding from group information.
*
* @param	gi	the group information to be scanned for
*			nonexistent members
*/
public int trimRemoved( GroupInfo gi )
{
	// The count is the total of both parts, e.g. two dropped members plus cleared forwarding gives
	// 3.
	return trimRemoved( gi.msMembers ) +
			trimRemoved( gi.fi );
}

/**
* Removes nonexistent members of a group.
*
* @param	ms	the membership set to be scanned for
*			nonexistent members
*/
private int trimRemoved( GroupInfo.MemberSet ms )
{
	int cTrimmed = 0;
	// Iterates from the end so a removal does not shift members that have not yet been visited.
	for( int i=ms.size(); i-->0; ) {
		if( !checkEntityExists( ms.elementAt(i).sName ) ) {
			ms.remove( ms.elementAt(i) );
			++cTrimmed;
		}
	}
	return cTrimmed;
}

/**
* Removes forwarding information pointing to nonexistent entities
* from a group information set.
*
* @param	fi	the forwarding information to be scanned for
*			nonexistent forwarding reference
*/
private int trimRemoved( GroupInfo.ForwardingInfo fi )
{
	if( fi.iForwarding == 2 &&
			!checkEntityExists( fi.sForwardingName ) ) {
		// Forwarding is turned off and its target cleared together.
		fi.iForwarding = 0;
		fi.sForwardingName = "";
		return 1;
	} else {
		return 0;
	}
}

//========================================================================
}
