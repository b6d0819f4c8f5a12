/*
 * Keeps an active server and its standby servers in step, playing whichever side the server is on.
 * On the active side, each notify method turns a local change into a SyncTrans and posts it to a
 * bounded, consecutively numbered TransQueue. Each standby session in SessionInfoSet pulls those
 * transactions one at a time through getNextTrans, and each session keeps its own next-transaction
 * number. Entries are dropped once every session has passed them, or when the queue is full. On
 * the standby side, sync loops pulling transactions from the master stream and applying them, and
 * the sync methods are the receiving counterparts of the notify methods.
 */
package server;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import util.Util;

// This class implements the call control API for synchronizing Active/Standby servers.
//
public class SyncMan extends RemoteRestoreMan
{
    /**
     * Transactions waiting to be fetched by standby sessions, numbered consecutively from 0.
     */
    private TransQueue q;
    /**
     * One entry per connected standby session; the smallest next-transaction number among them
     * decides which queue entries can be discarded.
     */
    private SessionInfoSet sis = new SessionInfoSet();
    /**
     * Recomputed together with iClusterHash in updateClusterMembers, so the two always describe
     * the same list.
     */
    private StringSet ssCluster;
    private int iClusterHash;
    /**
     * Used as a set: key and value are both the entity name, so a repeated deferral of the same
     * name stores it once.
     */
    private Hashtable htDeferredRemove;
    /**
     * Stays null until the first sync session starts; after that the event reposts itself, so only
     * one reaper is ever created.
     */
    private Q.Event evReaper;

    /**
     * The limits read here go into static fields, so every SyncMan instance shares whatever the
     * most recent constructor read.
     */
    public SyncMan()
    {
        q = new TransQueue(this);
        htDeferredRemove = new Hashtable();

        ServerConfig sc = s.getConfig();
        cMaxQueue = sc.getSyncMaxQueueSize();
        cSyncIntervalMillis = sc.getSyncIntervalMillis();
        cSyncSpacingMillis = sc.getSyncSpacingMillis();
        cMaxServiceTimeMillis = sc.getSyncMaxServiceTimeMillis();
        cSyncTimeoutMillis = sc.getSyncTimeoutMillis( cDefaultSyncTimeoutMillis );
        cSyncReapIntervalMillis = sc.getSyncReapIntervalMillis( cDefaultSyncReapIntervalMillis );

        // Computing the list here means getClusterMembers and getClusterHash hold values before
        // any notifyUpdateSystem call.
        updateClusterMembers();
    }

    public StringSet getClusterMembers()
    {
        return ssCluster;
    }

    public int getClusterHash()
    {
        return iClusterHash;
    }

    /**
     * Compares with NetworkMan.areSameHost rather than string equality, so each listed entry is
     * tested as a host, not as text; an empty cluster list always gives false.
     */
    public boolean isClusterMember( String sHost )
    {
        for( int i = 0; i < ssCluster.size(); i++ ) 
            if( NetworkMan.areSameHost( sHost, ssCluster.elementAt( i ) ) )
                return true;
        return false;
    }

    /**
     * Starting standalone turns clustering off unless the split-brain test flag is also set;
     * otherwise either the programmed system info or the configuration can enable it.
     */
    public boolean isClusteringEnabled()
    {
        // Special hack for split-brain test.
        if( s.getConfig().isStartStandalone() && !s.getConfig().isTestSplitBrain() )  return( false );

        return( s.getSystemInfo().ci.bEnabled ||  // Programmed.
                s.getConfig().isClusterEnabled() );  // Configured.
    }

    /**
     * The hash is taken over the comma-joined member text, so it follows the order StringSet keeps
     * as well as the names themselves.
     */
    private void updateClusterMembers()
    {
        ssCluster = computeClusterMembers();
        iClusterHash = Util.getStringHash( ssCluster.toDelimited( "," ) );
    }

    /**
     * Disabled clustering gives an empty set; a non-empty configured list, e.g. "hostA,hostB"
     * giving two members, takes priority over the host names in the programmed system info.
     */
    private StringSet computeClusterMembers()
    {
        if( !isClusteringEnabled() ) return( new StringSet() );
        if( !s.getConfig().getClusterMembers().equals( "" ) )
            return( StringSet.fromDelimited( s.getConfig().getClusterMembers(), "," ) );
        else
            return( s.getSystemInfo().ci.msCluster.getHostNames() );
    }

    /**
     * Standby-side main loop, which ends only through an exception. A ClusterStream.CSException
     * anywhere in the loop returns true and leaves local data in place. Any other exception,
     * including an interrupt during one of the sleeps, clears entities and database and returns
     * false.
     */
    public boolean sync( ClusterStream csMaster )
    {
        setMaster( csMaster );
        try
        {
            for(;;)
            {
                SyncTrans st;
                long iTimeBefore;
                long iTimeAfter;

                iTimeBefore = System.currentTimeMillis();
                st = csMaster.getNextTrans();
                iTimeAfter = System.currentTimeMillis();
                // A null transaction means the standby is caught up, so it waits a full sync
                // interval before asking again; after a real transaction it waits only the
                // optional spacing.
                if( st.isNull() )
                    Thread.sleep( cSyncIntervalMillis );  // Resource be kind.
                else
                {
                    Log.log( "Receiving sync trans #" + st.iTrans + " " + st + " Response time: " + ( iTimeAfter - iTimeBefore ) + " ms." );
                    st.applyTrans( this );
                    if( cSyncSpacingMillis > 0 )
                        Thread.sleep( cSyncSpacingMillis );
                }
            }
        }
        catch( ClusterStream.CSException e )
        {
            log( "No response from active server: " + e.getMessage() );
            return( true );
        }
        catch( Exception e )
        {
            log( "Error during sync: " + e.getMessage() );
            clearEntitiesAndDB();
            return( false );
        }
    }

    /**
     * The membership check runs before the loader update, so a standby no longer in the cluster
     * throws before applying the new system info.
     */
    public void syncUpdateSystem( KVSet kvsSystem ) throws DLException
    {
        VSDataInputStream dis = new VSDataInputStream( kvsSystem );
        checkRemovedFromCluster( dis );
        getSystemLoader().update( dis );
    }

    /**
     * Reads the incoming system info on top of a copy of the current one, so the check itself does
     * not alter local state. It returns only when the new info has clustering enabled and
     * addThisToCluster() is false; every other case throws a CSException.
     */
    private void checkRemovedFromCluster( VSDataInputStream dis ) throws DLException
    {
        SystemInfo siNew = SystemInfo.read( dis, s.getSystemInfo().copy() );
        if( siNew.ci.bEnabled && !siNew.ci.addThisToCluster() )
            return;
        throw( new ClusterStream.CSException( "This server removed from cluster list or clustering disabled on active server" ) );
    }

    /**
     * A create for a name that already exists is ignored, so a repeated transaction cannot load
     * the entity twice.
     */
    public void syncCreate( String sName, KVSet kvsEntity ) throws DLException
    {
        if( !exists( sName ) )
        {
            VSDataInputStream dis = new VSDataInputStream( kvsEntity );
            getLoader( sName ).load( dis );
        }
    }

    /**
     * Only records the name; the entity stays until syncRemove or removeDeferred takes it out.
     */
    public void syncDeferredRemove( String sName ) throws DLException 
    { 
        htDeferredRemove.put( sName, sName );
    }

    /**
     * Also clears any pending deferral so removeDeferred will not try the same name again; a name
     * that no longer exists is left untouched, including its deferral entry.
     */
    public void syncRemove( String sName ) throws DLException
    {
        if( exists( sName ) )
        {
            htDeferredRemove.remove( sName );
            removeEntity( sName );
        }
    }

    /**
     * Each name is checked for existence first, and a failed removal is logged so the remaining
     * names are still processed.
     */
    protected void removeDeferred()  // Remove all entities whose removal was deferred.
    {
        for( Enumeration e = htDeferredRemove.keys(); e.hasMoreElements(); )
        {
            String sName = (String) e.nextElement();
            try
            {
                if( exists( sName ) ) { removeEntity( sName ); }
            } 
            catch( DLException dle ) { Log.log( "WARNING.  Exception in removeDeferred() for " + sName + ": " + dle.getMessage() ); }
        }

    }

    private void removeEntity( String sName ) throws DLException
    {
        getLoader( sName ).remove( sName );
    }

    /**
     * Updates for entities not present on this server are dropped.
     */
    public void syncUpdate( String sName, KVSet kvsEntity ) throws DLException
    {
        if( exists( sName ) )
        {
            VSDataInputStream dis = new VSDataInputStream( kvsEntity );
            getLoader( sName ).update( dis );
        }
    }

    /**
     * Requires both group and member to exist and the member not to be an immediate member yet, so
     * a repeated add does nothing.
     */
    public void syncAddMember( String sGroupName, String sMemberName ) throws DLException
    {
        Group g = (Group) getEntity( sGroupName );
        Entity e = getEntity( sMemberName );
        if( g != null && e != null && !g.hasImmediateMember( e ) )
        {
            getGroupLoader().addMember( sGroupName, sMemberName );
        }
    }

    /**
     * Mirror of syncAddMember: acts only when the member is currently an immediate member of the
     * group.
     */
    public void syncRemoveMember( String sGroupName, String sMemberName ) throws DLException
    {
        Group g = (Group) getEntity( sGroupName );
        Entity e = getEntity( sMemberName );
        if( g != null && e != null && g.hasImmediateMember( e ) )
        {
            getGroupLoader().removeMember( sGroupName, sMemberName );
        }
    }

    /**
     * The message's file is fetched from the active server first, and only then is the message
     * record added for the user.
     */
    public void syncAddVMessage( String sUserName, KVSet kvsMessage, FileInfo fi ) throws DLException
    {
        if( exists( sUserName ) )
        {
            getRemoteFiles( new FileInfoSet( fi ) );
            getUserLoader().addVMessage( sUserName, VMessage.fromKVSet( sUserName, kvsMessage ) );
        }
    }

    public void syncUpdateVMessage( String sUserName, KVSet kvsMessage, FileInfo fi ) throws DLException
    {
        if( exists( sUserName ) )
        {
            getRemoteFiles( new FileInfoSet( fi ) );
            getUserLoader().updateVMessage( sUserName, VMessage.fromKVSet( sUserName, kvsMessage ) );
        }
    }

    public void syncAddTMessage( String sUserName, KVSet kvsMessage ) throws DLException
    {
        if( exists( sUserName ) )
        {
            getUserLoader().addTMessage( sUserName, TMessage.fromKVSet( sUserName, kvsMessage ) );
        }
    }

    public void syncUpdateTMessage( String sUserName, KVSet kvsMessage ) throws DLException
    {
        if( exists( sUserName ) )
        {
            getUserLoader().updateTMessage( sUserName, TMessage.fromKVSet( sUserName, kvsMessage ) );
        }
    }

    public void syncAddEnrollment( String sUserName, Enrollment e, byte[] bya, boolean bReplace, long iLastMod )
    {
        if( exists( sUserName ) )
        {
            s.getEnrollmentMan().addEnrollment( e, bya, bReplace, iLastMod );
        }
    }

    public void syncRemoveEnrollment( String sUserName, Enrollment e, long iLastMod )
    {
        if( exists( sUserName ) )
        {
            s.getEnrollmentMan().removeEnrollment( e, iLastMod );
        }
    }

    /**
     * An empty file set means the active side sent a deletion (see notifyUpdateVoiceprint), so
     * both the model and the file are removed; otherwise the fetched file is loaded.
     */
    public void syncUpdateVoiceprint( String sUserName, FileInfoSet fis ) throws DLException
    {
        if( exists( sUserName ) )
        {
            getRemoteFiles( fis );
            if( fis.size() > 0 ) SpeechPort.loadSVFile( s, sUserName );
            else
            {
                SpeechPort.deleteSVModel( sUserName );
                SpeechPort.deleteSVFile( s, sUserName );
            }
        }
    }

    /**
     * After fetching, local files of the entity that are not in the received set are deleted. For
     * example, local a.wav and b.wav with only a.wav received deletes b.wav.
     */
    public void syncUpdateEntityFiles( String sName, FileInfoSet fis ) throws DLException
    {
        if( exists( sName ) )
        {
            getRemoteFiles( fis );

            // Compare local file list to received file list and delete any not included on host.
            StringSet ssFileNames = new StringSet();
            getEntity( sName ).getFileNames( ssFileNames );
            FileInfoSet fisCurrent = new FileInfoSet( ssFileNames );
            RestoreMan.deleteFiles( fisCurrent.difference( fis.getLocal() ).getFileNames() );
        }
    }

    public void syncUpdateFiles( FileInfoSet fis ) throws DLException
    {
        getRemoteFiles( fis );
    }

    public void syncReportLogs( FileInfoSet fis ) throws DLException
    {
        getRemoteFiles( fis );
    }

    public void syncBackup()
    {
        BackupMan.backup( 0 );
    }

    /**
     * Applies only when the member is currently an immediate member of the group, as in
     * syncRemoveMember.
     */
    public void syncMemberTimestamp( String sGroupName, String sMemberName, long iTimestamp ) throws DLException
    {
        Group g = (Group) getEntity( sGroupName );
        Entity e = getEntity( sMemberName );
        if( g != null && e != null && g.hasImmediateMember( e ) )
        {
            getGroupLoader().updateMemberTimestamp( sGroupName, sMemberName, iTimestamp );
        }
    }

    public void syncSweep()
    {
        s.getSweeper().sweep( true );
    }

    public void syncReplaceDeviceStatus( String sOldStatus, String sNewStatus )
    {
        getDeviceLoader().replaceDeviceStatus( sOldStatus, sNewStatus );
    }
    
    public void syncApplicationData( String sAppName, String sFileName, String sPath, VSet vs )
    {
        s.getApplicationDataMan().write( 0, sAppName, sFileName, sPath, vs );
    }

    /**
     * The department and recent-call methods below skip names that do not exist on this server.
     */
    public void syncRecentCalls( String sName, RecentCallSet rcs )
    {
        if( exists( sName ) )
        	s.getUserMan().setRecentCalls( sName, rcs );
    }
    
    public void syncAddCallInfo( String sDeptName, DeptCallInfo dci )
    {
        if( exists( sDeptName ) )
            getGroupLoader().addDeptCallInfo( sDeptName, dci );
    }
    
    public void syncUpdateCallInfo( String sDeptName, DeptCallInfo dci )
    {
        if( exists( sDeptName ) )
            getGroupLoader().updateDeptCallInfo( sDeptName, dci );
    }
    
    public void syncRemoveCallInfo( String sDeptName, DeptCallInfo dci )
    {
        if( exists( sDeptName ) )
            getGroupLoader().removeDeptCallInfo( sDeptName, dci );
    }
    
    /**
     * Returns null when no entity has this name; exists relies on that.
     */
    private Entity getEntity( String sName )
    {
    	return Entity.getEntity( s, sName );
    }

    private boolean exists( String sName )
    {
        return getEntity( sName ) != null;
    }

    /**
     * An unknown session gets a new EntityInfo; a known one returns its snapshot, captured on
     * first request.
     */
    public EntityInfo getEntityInfo( int iSession, String sName )
    {
        SessionInfo si = sis.find( iSession );
        if( si == null ) return( new EntityInfo() );
        else return( si.getEntityInfo( sName ) );
    }

    /**
     * Gives every session the chance to snapshot the entity before it changes; each SessionInfo
     * decides whether to do so.
     */
    public void notifyPreUpdate( String sName )
    {
        for( int i = 0; i < sis.size(); i++ )
            sis.elementAt( i ).notifyPreUpdate( sName );
    }

    /**
     * The transaction is posted only when sessions exist, but cluster membership is always
     * recomputed, because the local system info may have changed.
     */
    public void notifyUpdateSystem()
    {
        if( checkSessions() )
        {
            log( "notifyUpdateSystem" );

            VSDataOutputStream dos = new VSDataBackupStream();
            s.getSystemInfo().write( dos );
            post( new SyncTrans.UpdateSystem( dos.getKVSet() ) );
        }

        updateClusterMembers();
    }

    /**
     * The entity must exist under sName, since it is read and serialized at once. Like every
     * notify method guarded by checkSessions, nothing is queued when no standby is connected.
     */
    public void notifyCreate( String sName )
    {
        if( checkSessions() )
        {
            log( "notifyCreate: " + sName );

            Entity e = Entity.getEntity( s, sName );
            VSDataOutputStream dos = new VSDataBackupStream();
            e.getEntityData().write( dos );
            post( new SyncTrans.Create( e.getName(), dos.getKVSet() ) );
        }
    }

    public void notifyUpdate( String sName )
    {
        if( checkSessions() )
        {
            log( "notifyUpdate: " + sName );

            Entity e = Entity.getEntity( s, sName );
            VSDataOutputStream dos = new VSDataBackupStream();
            e.getEntityData().write( dos );
            post( new SyncTrans.Update( e.getName(), dos.getKVSet() ) );
        }
    }

    public void notifyRemove( String sName )
    {
        if( checkSessions() )
        {
            log( "notifyRemove: " + sName );

            post( new SyncTrans.Remove( sName ) );
        }
    }

    public void notifyDeferredRemove( String sName )
    {
        if( checkSessions() )
        {
            log( "notifyDeferredRemove: " + sName );

            post( new SyncTrans.DeferredRemove( sName ) );
        }
    }

    /**
     * Membership changes to the everyone group are not sent to standbys.
     */
    public void notifyAddMember( String sGroupName, String sMemberName )
    {
        if( checkSessions() && !GroupMan.isEveryoneGroupName( sGroupName ) )
        {
            log( "notifyAddMember: " + sMemberName + " to " + sGroupName );

            post( new SyncTrans.AddMember( sGroupName, sMemberName ) );
        }
    }

    public void notifyRemoveMember( String sGroupName, String sMemberName )
    {
        if( checkSessions() && !GroupMan.isEveryoneGroupName( sGroupName ) )
        {
            log( "notifyRemoveMember: " + sMemberName + " from " + sGroupName );

            post( new SyncTrans.RemoveMember( sGroupName, sMemberName ) );
        }
    }

    public void notifyAddVMessage( User u, VMessage m )
    {
        if( checkSessions() )
        {
            log( "notifyAddVMessage: " + u.getName() + " Timestamp=" + m.getTimeStamp() );

            // The FileInfo names the message file, so the standby can fetch it before adding the
            // record.
            post( new SyncTrans.AddVMessage( u.getName(), m.toKVSet(), new FileInfo( m.getFileName( s ) ) ) );
        }
    }

    public void notifyUpdateVMessage( User u, VMessage m )
    {
        if( checkSessions() )
        {
            log( "notifyUpdateVMessage: " + u.getName() + " Timestamp=" + m.getTimeStamp() + " Status=" + m.getStatus() );

            post( new SyncTrans.UpdateVMessage( u.getName(), m.toKVSet(), new FileInfo( m.getFileName( s ) ) ) );
        }
    }

    public void notifyAddTMessage( User u, TMessage m )
    {
        if( checkSessions() )
        {
            log( "notifyAddTMessage: " + u.getName() + " SeqNo=" + m.getSeqNo() );

            post( new SyncTrans.AddTMessage( u.getName(), m.toKVSet() ) );
        }
    }

    public void notifyUpdateTMessage( User u, TMessage m )
    {
        if( checkSessions() )
        {
            log( "notifyUpdateTMessage: " + u.getName() + " SeqNo=" + m.getSeqNo() + " Status=" + m.getStatus() );

            post( new SyncTrans.UpdateTMessage( u.getName(), m.toKVSet() ) );
        }
    }

    public void notifyAddEnrollment( String sUserName, Enrollment e, String sKey, boolean bReplace, long iLastMod )
    {
        if( checkSessions() )
        {
            log( "notifyAddEnrollment: " + sUserName + " Name=" + e.sName + " Key=" + sKey + " Replace=" + bReplace + " Timestamp=" + iLastMod );

            // The enrollment bytes are taken from sKey when the notification is made, not when the
            // standby fetches the transaction.
            byte[] bya = s.getEnrollmentMan().writeEnrollmentByteArray( sKey );
            post( new SyncTrans.AddEnrollment( sUserName, e, bya, bReplace, iLastMod ) );
        }
    }

    public void notifyRemoveEnrollment( String sUserName, Enrollment e, long iLastMod )
    {
        if( checkSessions() )
        {
            log( "notifyRemoveEnrollment: " + sUserName + " Name=" + e.sName + " LastMod=" + iLastMod );

            post( new SyncTrans.RemoveEnrollment( sUserName, e, iLastMod ) );
        }
    }

    public void notifyUpdateVoiceprint( String sUserName, boolean bDelete )
    {
        if( checkSessions() )
        {
            FileInfoSet fis = new FileInfoSet();
            log( "notifyUpdateVoiceprint: " + sUserName + " Delete=" + bDelete );
            // A deletion sends an empty file set, which syncUpdateVoiceprint reads as a delete.
            if( !bDelete ) fis.add( new FileInfo( SpeechPort.getSVFileName( s, sUserName ) ) );
            post( new SyncTrans.Voiceprint( sUserName, fis ) );
        }
    }

    public void notifyReplaceDeviceStatus( String sOldStatus, String sNewStatus )
    {
        if( checkSessions() )
        {
            log( "notifyReplaceDeviceStatus: " + sOldStatus + " -> " + sNewStatus );

            post( new SyncTrans.ReplaceDeviceStatus( sOldStatus, sNewStatus ) );
        }
    }

    public void notifyApplicationData( String sAppName, String sFileName, String sPath, VSet vs )
    {
        if( checkSessions() )
        {
            log( "notifyApplicationData: App=" + sAppName + " File=" + sFileName + " Path= " + sPath );

            post( new SyncTrans.ApplicationData( sAppName, sFileName, sPath, vs ) );
        }
    }

    public void notifyUpdateFiles( String sName )
    {
        if( checkSessions() )
        {
            // Only the entity's currently existing files are sent.
            log( "notifyUpdateFiles: " + sName );

            Entity e = Entity.getEntity( s, sName );
            StringSet ssFileNames = new StringSet();
            // Only the entity's existing files are listed; the standby deletes any of its local
            // files for this entity that are missing from the list.
            e.getExistingFileNames( ssFileNames );
            post( new SyncTrans.EntityFiles( sName, new FileInfoSet( ssFileNames ) ) );
        }
    }

    /**
     * Unlike the other notify methods, this one posts whether or not any session exists.
     */
    public void notifyUpdateFiles( FileInfoSet fis )
    {
        log( "notifyUpdateFiles: " + fis );
        post( new SyncTrans.Files( fis ) );
    }

    public void notifyReportLogs()
    {
        if( checkSessions() )
        {
            log( "notifyReportLogs" );
            StringSet ssFileNames = new StringSet();
            // Collects files matching report*.txt in the configured log directory.
            BackupRestoreMan.getFiles( "report*.txt", s.getConfig().getLogDir(), ssFileNames );
            post( new SyncTrans.ReportLogs( new FileInfoSet( ssFileNames ) ) );
        }
    }
    
    public void notifyBackup()
    {
        if( checkSessions() )
        {
            log( "notifyBackup" );
            post( new SyncTrans.Backup() );
        }
    }

    public void notifyMemberTimestamp( String sGroupName, String sMemberName, long iTimestamp )
    {
        if( checkSessions() )
        {
            log( "notifyUpdateMemberTimestamp: GroupName=" + sGroupName + " MemberName=" + sMemberName + " Timestamp: " + iTimestamp );

            post( new SyncTrans.MemberTimestamp( sGroupName, sMemberName, iTimestamp ) );
        }
    }

    public void notifySweep()
    {
        if( checkSessions() )
        {
            log( "notifySweep" );
            post( new SyncTrans.Sweep() );
        }
    }

    public void notifyUpdateRecentCalls( String sUserName, RecentCallSet rcs )
    {
        if( checkSessions() )
        {
            log( "notifyUpdateRecentCalls: UserName=" + sUserName );
            post( new SyncTrans.RecentCalls( sUserName, rcs ) );
        }
    }

    public void notifyAddCallInfo( String sGroupName, DeptCallInfo dci )
    {
        if( checkSessions() )
        {
            log( "notifyAddCallInfo: GroupName=" + sGroupName + " Called dept: " + dci.sDeptName );
            post( new SyncTrans.AddCallInfo( sGroupName, dci ) );
        }
    }
    
    public void notifyUpdateCallInfo( String sGroupName, DeptCallInfo dci )
    {
        if( checkSessions() )
        {
            log( "notifyUpdateCallInfo: GroupName=" + sGroupName + " Called dept: " + dci.sDeptName );
            post( new SyncTrans.UpdateCallInfo( sGroupName, dci ) );
        }
    }
    
    public void notifyRemoveCallInfo( String sGroupName, DeptCallInfo dci )
    {
        if( checkSessions() )
        {
            log( "notifyRemoveCallInfo: GroupName=" + sGroupName + " Called dept: " + dci.sDeptName );
            post( new SyncTrans.RemoveCallInfo( sGroupName, dci ) );
        }
    }

    /**
     * The queue holds at most cMaxQueue entries; when full, the oldest is dropped first. For
     * example, with limit 3 and entries 5 to 7, posting drops 5 and adds 8. A session still
     * waiting for 5 then gets null from getTrans and is removed in getNextTrans.
     */
    private void post( SyncTrans st )
    {
        if( q.size() >= cMaxQueue ) { q.dequeue(); }
        q.enqueue( st );
    }

    /**
     * Any older session for the same host is replaced. The new session starts at the next number
     * to be posted, so it only receives transactions posted after it starts.
     */
    public void startSyncSession( int iSession, String sHost )
    {
        log( "Starting SyncSession " + iSession + " for host " + sHost + ".  Existing sessions: " + sis.getHostNames() );
        removeSyncSession( sHost );  // If there's already one for this host, remove it.
        sis.add( new SessionInfo( iSession, sHost, q.getNewestTransNo() + 1 ) );
        if( evReaper == null )
        {
            evReaper = new SessionReaperEvent();
            s.post( evReaper );
        }
    }

    // Removes session associated with host, if there is one.
    //
    public void removeSyncSession( String sHost )
    {
        // Unlike the session-number variant, this one sends no alert.
        SessionInfo si = sis.find( sHost );
        if( si != null ) removeSession( si );
    }

    // Removes session matching iSession. 
    //
    public void removeSyncSession( int iSession )
    {
        SessionInfo si = sis.find( iSession );
        if( si != null ) 
        {
            // The alert goes out before removal, while the session's host is still known.
            sendAlertRemovedStandby( si );
            removeSession( si );
        }
    }

    private void removeSession( SessionInfo si )
    {
        // Removing a session can raise the oldest number still needed, so the queue is trimmed
        // right away.
        sis.remove( si );
        dequeueObsolete();
        log( "Removed session " + si.iSession + " for cluster member [" + si.sHost + "].  Remaining sessions: " + sis.getHostNames() );
    }

    public ClusterStatus getClusterStatus( String sHost )
    {
        return new ClusterStatus( sHost, getClusterMode( sHost ) );
    }

    /**
     * A session becomes synced at its first getNextTrans call and stays synced for as long as it
     * exists.
     */
    private int getClusterMode( String sHost )
    {
        SessionInfo si = sis.find( sHost );
        if( si == null ) return( NetworkMan.isThisHost( sHost ) ? 5 : 1 );  // This host, or none.
        if( si.bSlaveSync ) return( 4 );  // Synced.
        return( 3 );  // Slave, but not synced.
    }

    // Returns the next queued transaction, given the transaction number from current sync session.
    //
    public SyncTrans getNextTrans( int iSession, long iReceiveTime )
    {
        SessionInfo si = sis.find( iSession );
        if( si == null ) 
        {
            log( "Sync session info not found for session " + iSession ); 
            return( null ); 
        }
        si.bSlaveSync = true;  // A slave is considered synced once it requests transactions.
        si.iGetTransTime = iReceiveTime;

        SyncTrans tr = q.getTrans( si.iTrans );
        if( tr == null ) 
        {
            // This occurs if the client requests a transaction that had already been removed from the queue.
            log( "Removing sync session for cluster member [" + si.sHost + "]. Requested transaction had been removed from queue." );
            sendAlertRemovedStandby( si );
            removeSession( si );
            return( null );
        }
        if( !tr.isNull() ) { si.iTrans++; si.cTrans++; }

        // Trimming happens after tr is taken, so returning tr is still valid even if its entry was
        // just dropped.
        dequeueObsolete();

        // Measured from the standby's receive time, so any delay before this call counts toward
        // the limit.
        long cServiceTime = System.currentTimeMillis() - iReceiveTime;
        if( !tr.isNull() )
            Log.log( "Sending sync trans #" + tr.iTrans + " [queue depth = " + q.size() + "] " + tr + " Service time: " + cServiceTime + " ms." );

        // Restart this server when servicing the standby's request took too long.
        if( cServiceTime > cMaxServiceTimeMillis )
        {
            s.getMailMan().sendAlert( Text.get( "T.Active server restarting itself. Maximum service time for standby machine request was exceeded" ) );
            Log.log( "Exceeded maximum service time of " + cMaxServiceTimeMillis + "ms.  Restarting server" );
            s.shutDown( "Slow Service", 3, 8 );
        }

        return tr;
    }

    /**
     * Standbys not in the current cluster list are removed without an alert.
     */
    private void sendAlertRemovedStandby( SessionInfo si )
    {
        if( isClusterMember( si.sHost ) )
        	s.getMailMan().sendAlert( Text.format( "T.Standby cluster member %1 is no longer active.  Reported by active server %2.", si.sHost, NetworkMan.getHostName() ) );
    }

    private boolean checkSessions()
    {
        return sis.size() > 0;
    }

    /**
     * Gives the same host list as sis.getHostNames, in session order.
     */
    protected StringSet getSyncSessionHosts()
    {
        StringSet ssHosts = new StringSet();
        for( int i = 0; i < sis.size(); i++ )
            ssHosts.add( sis.elementAt( i ).sHost );
        return ssHosts;
    }

    /**
     * Drops every entry below the smallest number still needed. For example, sessions at 12 and 15
     * with entries 10 to 16 drop 10 and 11. With no sessions the limit is Integer.MAX_VALUE, so
     * the whole queue is emptied.
     */
    private void dequeueObsolete()
    {
        int iTrans = sis.getOldestNeededTransNo();
        while( q.size() > 0 && q.getOldestTransNo() < iTrans )
            q.dequeue();
    }

    protected void log( String s )
    {
        Log.log( s );
    }

    /**
     * iTrans is the next transaction number to send, cTrans counts transactions already sent,
     * iGetTransTime is the receive time of the last request, and htSnapshot caches entity info per
     * name.
     */
    private class SessionInfo
    {
        public int iSession;
        public String sHost;
        public int iTrans;
        public int cTrans;
        public boolean bSlaveSync;
        public long iGetTransTime;
        public Hashtable htSnapshot;

        public SessionInfo( int iSession_, String sHost_, int iTrans_ )
        {
            iSession = iSession_;
            sHost = sHost_;
            iTrans = iTrans_;
            htSnapshot = new Hashtable();
        }

        /**
         * Snapshots are taken only while no transaction has been sent to this session.
         */
        public void notifyPreUpdate( String sName )
        {
            // It has to be before any updates.
            if( cTrans == 0 ) getEntityInfo( sName );
        }

        /**
         * The first request for a name captures it through the outer single-argument
         * getEntityInfo; later requests return that cached snapshot even if the entity has changed
         * since.
         */
        public EntityInfo getEntityInfo( String sName )
        {
            EntityInfo ei = (EntityInfo) htSnapshot.get( sName );
            if( ei == null )
            {
                ei = SyncMan.this.getEntityInfo( sName );
                htSnapshot.put( sName, ei );
            }
            return( ei );
        }

    }

    /**
     * Vector-backed list of sessions; every lookup is a linear scan.
     */
    private class SessionInfoSet
    {
        private Vector vSessionInfo;

        public SessionInfoSet()
        {
            vSessionInfo = new Vector();
        }

        /**
         * Gives Integer.MAX_VALUE when no session exists, which lets dequeueObsolete empty the
         * queue.
         */
        public int getOldestNeededTransNo()
        {
            int iOldest = Integer.MAX_VALUE;
            for( int i = 0; i < size(); i++ )
                iOldest = Math.min( iOldest, elementAt( i ).iTrans );
            return iOldest;
        }

        /**
         * SessionInfo does not override equals, so contains compares identity; two sessions for
         * one host can still coexist here, which is why startSyncSession removes the old one
         * first.
         */
        public boolean add( SessionInfo si )
        {
            if( vSessionInfo.contains( si ) ) return( false );
            vSessionInfo.addElement( si );
            return( true );
        }

        public void removeSession( int iSession )
        {
            SessionInfo si = find( iSession );
            if( si != null ) remove( si );
        }

        public void remove( SessionInfo si )
        {
            vSessionInfo.removeElement( si );
        }

        public void remove( int i )
        {
            vSessionInfo.removeElementAt( i );
        }

        public SessionInfo elementAt( int i )
        {
            // Enforces the index range before the unchecked cast.
            Debug.assertx( 0 <= i && i < size() );
            return (SessionInfo) vSessionInfo.elementAt( i );
        }

        public int size()
        {
            return vSessionInfo.size();
        }

        public SessionInfo find( int iSession )
        {
            for( int i = 0; i < size(); i++ )
                if( elementAt( i ).iSession == iSession ) return( elementAt( i ) );
            return( null );
        }

        /**
         * Returns the first session whose host matches by areSameHost, not by exact text.
         */
        public SessionInfo find( String sHost )
        {
            for( int i = 0; i < size(); i++ )
                if( NetworkMan.areSameHost( elementAt( i ).sHost, sHost ) ) return( elementAt( i ) );
            return( null );
        }

        public StringSet getHostNames()
        {
            StringSet ss = new StringSet();
            for( int i = 0; i < size(); i++ )
                ss.add( elementAt( i ).sHost );
            return ss;
        }

    }

    public static final int cDefaultMaxQueue = 10000;
    public static final long cDefaultSyncIntervalMillis = 300L;
    public static final long cDefaultSyncSpacingMillis = 0L;
    public static final long cDefaultSyncTimeoutMillis = 300000L;
    public static final long cDefaultSyncReapIntervalMillis = 600000L;
    /**
     * Set from configuration in the constructor; the two cDefault values above serve as fallbacks
     * for the timeout and reap interval.
     */
    private static int cMaxQueue;
    private static long cSyncIntervalMillis;
    private static long cSyncSpacingMillis;
    private static long cMaxServiceTimeMillis;
    private static long cSyncTimeoutMillis;
    private static long cSyncReapIntervalMillis;

    /**
     * Removes sessions that have requested transactions before but not within cSyncTimeoutMillis.
     * A session that has never requested is not reaped here.
     */
    private class SessionReaperEvent extends Q.Event
    {
        public void dispatch()
        {
            Log.log( "Session reaper" );
            long iNow = System.currentTimeMillis();
            for( int i = 0; i < sis.size(); i++ ) 
            {
                SessionInfo si = sis.elementAt( i );
                if( si.bSlaveSync && iNow - si.iGetTransTime > cSyncTimeoutMillis ) 
                {
                    Log.log( "Removing sync session for cluster member [" + si.sHost + "]. Too long since last transaction request." );
                    sendAlertRemovedStandby( si );
                    removeSession( si );
                    i--;  // The next session has moved into this index.
                }
            }
            // Reposts itself, so reaping repeats every cSyncReapIntervalMillis once started.
            s.post( cSyncReapIntervalMillis, this );
        }
    }

    /**
     * Numbering starts at -1, so the first enqueued transaction is number 0. The entries held
     * always cover numbers iNewestTrans + 1 - size() through iNewestTrans, because only the oldest
     * entry is ever removed.
     */
    private static class TransQueue extends Queue  // Indexed either by actual trans number, or 0 if oldest exists.  The second analogous to "count".
    {
        private int iNewestTrans;
        private final SyncMan syncMan;

        public TransQueue( SyncMan man )
        {
            super( 1000 );
            syncMan = man;
            iNewestTrans = -1;
        }

        public void enqueue( SyncTrans st )
        {
            iNewestTrans++;
            enqueueObject( st );
        }

        public void dequeue()
        {
            dequeueObject();
        }

        /**
         * With newest 9 and three entries (7 to 9), a request for 6 gives null, 10 gives the
         * shared null transaction, and 8 reads getNewestObject(1). The number is stamped on the
         * stored object before it is returned.
         */
        public SyncTrans getTrans( int iTrans )
        {
            if( iTrans < iNewestTrans + 1 - size() ) return null;
            if( iTrans > iNewestTrans ) return SyncTrans.trNull;
            SyncTrans st = 
                (SyncTrans) getNewestObject( iNewestTrans - iTrans );
            st.setTransNo( iTrans );
            return st;
        }

        public int getNewestTransNo()
        {
            return iNewestTrans;
        }

        public int getOldestTransNo()
        {
            // When the queue is empty this gives iNewestTrans + 1, the number the next post will
            // receive.
            return iNewestTrans + 1 - size();
        }
    }

}
