package server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import util.Util;

class RemoteRestoreMan extends RestoreMan
{
	protected ClusterStream   csMaster;
	private   StringSet       ssRestoredFiles;
	private   long            msFileTransfer;
	/**
	 * Each chunk request asks for at most 4000 bytes.
	 */
	private   static final int nBytesPerChunk    = 4*1000;

	// return value for getRemoteFileChunk
	private   static final int rfEOF             = -1;
	private   static final int rfError           = -2;
	private   static final int rfDeleted         = -3;

	public RemoteRestoreMan()
	{
		super( 0 );
	}

	public boolean restore( ClusterStream csMaster )
	{
		Log.log( "Starting remote restore" );
		setRestoring( true );

		this.csMaster = csMaster;
		// Reset for each restore; collects every file the restore fetched or found in place.
		this.ssRestoredFiles = new StringSet();
		this.msFileTransfer = 0;

		clearEntitiesAndDB();

		if ( restore() ) {
			setRestoring( false );
			// Extraneous files are removed only after a successful restore; a failed restore
			// leaves local files as they are.
			deleteExtraneousFiles();
			Log.log( "Completed remote restore" );
			return true;
		} else {
			setRestoring( false );
			Log.log( "Remote restore failed" );

			// Put the current cluster members back into the system info
			BackupRestoreMan.s.getSystemInfoMan().setClusterMembers( 
				BackupRestoreMan.s.getClusterMan().getClusterMembers() );

			return false;
		}
	}

	public StringSet getClusterMembers()
	{
		Debug.fail();
		return null;
	}

	/**
	 * Entity types 0 to 5 are system, sites, groups, users, locations and devices, the same
	 * numbering getEntityNames and getRemoteEntities use.
	 */
	protected Loader getLoader( int iEntityType )
	{
		switch ( iEntityType ) {
		case 0: return new RemoteRestoreSystemLoader( BackupRestoreMan.s, iSession, sbError );
		case 1: return new RemoteRestoreSiteLoader( BackupRestoreMan.s, iSession, sbError );
		case 2: return new RemoteRestoreGroupLoader( BackupRestoreMan.s, iSession, sbError );
		case 3: return new RemoteRestoreUserLoader( BackupRestoreMan.s, iSession, sbError );
		case 4: return new RemoteRestoreLocationLoader( BackupRestoreMan.s, iSession, sbError );
		case 5: return new RemoteRestoreDeviceLoader( BackupRestoreMan.s, iSession, sbError );
		default: return super.getLoader( iEntityType );
		}
	}

	protected void setMaster( ClusterStream csMaster )
	{
		this.csMaster = csMaster;
	}

	// Builds the restore input from the remote system info and all remote entities.
	protected VSDataInputStream getInputStream()
		throws DLException
	{
		// Everything is fetched from the master and held in memory before the restore reads it;
		// files arrive as a side effect of each fetch.
		VSDataOutputStream dos = new VSDataOutputStream ( new KVSet() );
		dos.write( "System", getRemoteSystemInfo() );
		dos.write( "Sites", getRemoteSites() );
		dos.write( "Groups", getRemoteGroups() );
		dos.write( "Users", getRemoteUsers() );
		dos.write( "Locations", getRemoteLocations() );
		dos.write( "Devices", getRemoteDevices() );
		return new VSDataInputStream( dos.getKVSet() );
	}

	protected KVSet getRemoteSystemInfo()
		throws DLException
	{
		Log.log( "Retrieving remote system info" );
		FileInfoSet fisSystem = new FileInfoSet();
		KVSet kvsSystem = csMaster.getRemoteSystemInfo( fisSystem );
		getRemoteFiles( fisSystem, ssRestoredFiles );
		return kvsSystem;
	}

	private XVSet getRemoteSites()
		throws DLException
	{
		Log.log( "Retrieving remote sites" );
		return getRemoteEntities( 1 );
	}

	private XVSet getRemoteGroups()
		throws DLException
	{
		Log.log( "Retrieving remote groups" );
		return getRemoteEntities( 2 );
	}

	/**
	 * Users are listed per site and per partition, so a site reporting 0 partitions contributes no
	 * users.
	 */
	private XVSet getRemoteUsers()
		throws DLException
	{
		Log.log( "Retrieving remote users" );
		StringSet ssNames = new StringSet();
		StringSet ssSites = csMaster.getRemoteEntityNames( 1, SiteMan.getGlobal(), 0 );
		for ( int i = 0; i < ssSites.size(); i++ ) {
			String sSite = ssSites.elementAt(i);
			int cPartitions = csMaster.getRemoteCountPartitions( sSite );
			for ( int iPartition = 0; iPartition < cPartitions; iPartition++ ) {
				Log.log( "Retrieving user names. Site=" + sSite + " Partition=" + iPartition );
				ssNames.addMulti( csMaster.getRemoteEntityNames(
					3, sSite, iPartition ) );
			}
		}
		return getRemoteEntities( ssNames );
	}

	private XVSet getRemoteLocations()
		throws DLException
	{
		Log.log( "Retrieving remote locations" );
		return getRemoteEntities( 4 );
	}

	private XVSet getRemoteDevices()
		throws DLException
	{
		Log.log( "Retrieving remote devices" );
		return getRemoteEntities( 5 );
	}

	private XVSet getRemoteEntities( int iEntityType )
		throws DLException
	{
		return getRemoteEntities( csMaster.getRemoteEntityNames( iEntityType, "", 0 ) );
	}

	private XVSet getRemoteEntities( StringSet ssNames )
		throws DLException
	{
		XVSet xvs = new XVSet();
		FileInfoSet fisAll = new FileInfoSet();
		for ( int i = 0; i < ssNames.size(); i++ ) {
			Log.log( "Retrieving " + ssNames.elementAt(i) );
			KVSet kvsEntity = getRemoteEntity( ssNames.elementAt(i), ssRestoredFiles );
			// Names whose entity data comes back empty are left out of the restore set.
			if ( ! kvsEntity.isEmpty() )
				xvs.put( kvsEntity );
		}
		return xvs;
	}

	/**
	 * Files fetched through this overload go into a throwaway set, so deleteExtraneousFiles does
	 * not keep them.
	 */
	protected KVSet getRemoteEntity( String sName )
		throws DLException
	{
		return getRemoteEntity( sName, new StringSet() );
	}

	protected KVSet getRemoteEntity( String sName, StringSet ssFileNames )
		throws DLException
	{
		EntityInfo ei = csMaster.getRemoteEntityInfo( sName );
		if ( ei.fis.size() > 0 )
			getRemoteFiles( ei.fis, ssFileNames );
		return ei.kvsEntity;
	}

	/**
	 * Names recorded here go into a throwaway set and are not kept by deleteExtraneousFiles.
	 */
	protected void getRemoteFiles( FileInfoSet fis )
		throws DLException
	{
		getRemoteFiles( fis, new StringSet() );
	}

	protected void getRemoteFiles( FileInfoSet fis, StringSet ssFileNames )
		throws DLException
	{
		for ( int i = 0; i < fis.size(); i++ ) {
			FileInfo fi = fis.elementAt( i );
 			// A file for which fi.exists() is true is not transferred but is still recorded, so
 			// deleteExtraneousFiles keeps it.
 			if ( fi.exists() || getRemoteFile( fi ) )
				ssFileNames.addMulti( fi.getLocalFileName() );
		}
	}

	/**
	 * Downloads into a file of the same base name in the temp dir and only then replaces the local
	 * file, so a partial transfer never overwrites it. Returns false, with no temp file left, when
	 * the master reports the file deleted or unreadable or the rename fails.
	 */
	private boolean getRemoteFile( FileInfo fi )
		throws DLException
	{
		Log.log( "Retrieving file: " + fi.getFileName() );
		long iStart = System.currentTimeMillis();

		FileOutputStream fos = null;
		File f = new File( fi.getLocalFileName() );		
		if ( ! Util.fileCreatePath( f.getPath() ) )
			throw new DLException( "Could not create local directory for retrieved file " + fi );
		File fTemp = new File( BackupRestoreMan.s.getSystemInfo().getTempDir(), f.getName() );

		try {
			fos = new FileOutputStream( fTemp );
			byte[] by = new byte[ nBytesPerChunk ];
			long iPos = 0;
			for (;;) {		// Forever
				int nRead = csMaster.getRemoteFileChunk( fi, iPos, nBytesPerChunk, by );
				// Any negative count ends the loop. rfDeleted and rfError discard the download,
				// and every other negative value, rfEOF included, completes it.
				if ( nRead < 0 ) {
					fos.close();
					if ( nRead == rfDeleted || nRead == rfError ) {
						fTemp.delete();
						if ( nRead == rfDeleted )
							Log.log( "File to be retrieved " + fi 
								+ " was remotely deleted while transfer in progress" );
						else
							Log.log( "Error reading retrieved file " + fi );
						return false;
					} else {
						// From here the old local file is gone, so a failed rename leaves neither
						// copy and the file is not recorded as restored.
						f.delete();				// Delete any existing file
						if ( ! fTemp.renameTo( f ) ) {	// Now rename file
							fTemp.delete();
							Log.log( "Error renaming retrieved file " + fi );
							return false;
						}
						if ( ! setLastModified( f, fi.getLastMod() ) ) {
							Log.log( "WARNING: " + 
								"setLastModified failed for " + fi );
						}
						long msTransfer = System.currentTimeMillis() - iStart;
						msFileTransfer += msTransfer;
						Log.log( "Transfer time for remote file " + fi + ": " 
							+ msTransfer + " ms." + "  Total file transfer time is: "
							+ msFileTransfer + " ms." );
						return true;
					}
				}
				fos.write( by, 0, nRead );
				iPos += nRead;
			}
		} catch ( ClusterStream.CSException e ) {
			// Transport and write failures remove the partial temp file before propagating.
			closeFOS( fos );
			fTemp.delete();
			throw e;
		} catch ( IOException e ) {
			closeFOS( fos );
			fTemp.delete();
			throw new DLException( e.getMessage() );
		}
	}

	private void closeFOS( FileOutputStream fos )
	{
		try {
			if ( fos != null )
				fos.close();
		} catch ( IOException e ) {
		}
	}

	/**
	 * Tries up to 4 times, forcing a collection and finalization and sleeping 500 ms between
	 * tries, so giving up costs about 2 seconds. The caller only logs a warning on false.
	 */
	private boolean setLastModified( File f, long iLastMod )
	{
		// Sometimes wants a couple of tries!
		for ( int i = 0; i < 4; i++ ) {
			if ( f.setLastModified( iLastMod ) )
				return true;
			System.gc();
			System.runFinalization();
			try {
				Thread.sleep( 500 );
			} catch ( Exception e ) {
			}
		}
		return false;
	}

	private void deleteExtraneousFiles()
	{
		Log.log( "Deleting extraneous files..." );
		// Deletes every file of the backup set, compared ignoring case, that this restore neither
		// fetched nor found in place.
		deleteFiles( BackupRestoreMan.getFilesToZip().fastDifferenceIgnoreCase( ssRestoredFiles ) );
		NamesGrammar.createCustomDictFiles();
	}

/* master service methods */
	public KVSet getSystemInfo()
	{
		VSDataOutputStream dos = new VSDataBackupStream();
		BackupRestoreMan.s.getSystemInfo().write( dos );
		return dos.getKVSet();
	}

	public FileInfoSet getSystemFileInfoSet()
	{
		StringSet ssFileNames = new StringSet();

		BackupRestoreMan.getFiles( "report*.txt", BackupRestoreMan.s.getConfig().getLogDir(), ssFileNames );
		BackupRestoreMan.getFiles( "badge.properties", BackupRestoreMan.s.getConfig().getBadgePropertiesDir(), ssFileNames );
		BackupRestoreMan.getFiles( "*.*", BackupRestoreMan.s.getSystemInfo().getDictationDir(), ssFileNames );
		BackupRestoreMan.getFiles( "*.wav", BackupRestoreMan.s.getSystemInfo().getCustomPromptsDir(), ssFileNames );
		BackupRestoreMan.getFiles( "*.wav", BackupRestoreMan.s.getSystemInfo().getNotesDir(), ssFileNames );
		BackupRestoreMan.getFiles( "*.*", BackupRestoreMan.s.getSystemInfo().getCustomDictsDir(), ssFileNames );
		BackupRestoreMan.getApplicationFiles( ssFileNames );
		BackupRestoreMan.getBadgeCertificateFiles( ssFileNames );
		BackupRestoreMan.getCustomBadgeFiles( ssFileNames );

		return new FileInfoSet( ssFileNames );
	}

	/**
	 * Returns 0 for a site this server does not know.
	 */
	public int getMaxCountPartitions( String sSite )
	{
		if ( BackupRestoreMan.s.getSiteMan().getSite( sSite ) != null )
			return BackupRestoreMan.s.getUserMan().getMaxCountPartitions( sSite );
		else  
			return 0;
	}

	public StringSet getEntityNames( int iEntityType, String sSite, int iPartition )
	{
		switch ( iEntityType ) {
		case 1: 	
			return BackupRestoreMan.s.getSiteMan().getSiteNames();
		case 2: 
			return BackupRestoreMan.s.getGroupMan().getGroupNames( sSite );
		case 3:	
			return BackupRestoreMan.s.getUserMan().getUserNames( sSite, iPartition );
		case 4: 
			return BackupRestoreMan.s.getLocationMan().getLocationNames( sSite );
		case 5:	
			return BackupRestoreMan.s.getDeviceMan().getDeviceNames( sSite );
		default:
			Debug.fail();
			return null;
		}
	}

	/**
	 * A name with no entity yields an empty EntityInfo; otherwise the entity's data plus the files
	 * it currently has on disk.
	 */
	protected EntityInfo getEntityInfo( String sName )
	{
		FileInfoSet fis = new FileInfoSet();
		Entity e = Entity.getEntity( BackupRestoreMan.s, sName );
		if( sName.equals("u-11") ) Log.log("here it is!");
		if ( e == null )
			return new EntityInfo();
		
		StringSet ssFileNames = new StringSet();
		e.getExistingFileNames( ssFileNames );
		for( int i = 0; i < ssFileNames.size(); i++ )
			fis.addMulti( new FileInfo( ssFileNames.elementAt( i ) ) );
		VSDataOutputStream dos = new VSDataBackupStream();
		e.getEntityData().write( dos );
		return new EntityInfo( dos.getKVSet(), fis );
	}

	/**
	 * Returns the byte count from Util.fileRead, rfDeleted if the file no longer exists, or
	 * rfError on an I/O error. The requesting side relies on these negative codes.
	 */
	public int getFileChunk( FileInfo fi, long iPos, byte[] by, int nMaxBytes )
	{
		try {
			if ( !fi.fileExists() )
				return rfDeleted;
			return Util.fileRead( fi.getFileName(), iPos, by, nMaxBytes );
		} catch ( IOException e ) {
			return rfError;
		}
	}

/* private */
	private class RemoteRestoreSystemLoader extends SystemLoader
	{
		public RemoteRestoreSystemLoader( Server s, int iSession, StringBuffer sb )
		{
			super( s, iSession, sb );
		}

		protected void checkLoadDictation( SystemInfo siOld, SystemInfo siNew )
			throws DLException
		{
			// We don't test this for remote restores
		}
	}

	private class RemoteRestoreSiteLoader extends SiteLoader
	{
		public RemoteRestoreSiteLoader( Server s, int iSession, StringBuffer sbError )
		{
			super( s, iSession, sbError );
		}

		/**
		 * Returns 0 without trimming anything; the other remote loaders do the same.
		 */
		public int trimRemoved( SiteInfo si )
		{
			return 0;
		}
	}

	private class RemoteRestoreUserLoader extends UserLoader
	{
		public RemoteRestoreUserLoader( Server s, int iSession, StringBuffer sbError )
		{
			super( s, iSession, sbError );
		}

		/**
		 * The license check is skipped for users restored from the master.
		 */
		protected void checkLicense( UserInfo ui ) {
			return;
		}

		public int trimRemoved( UserInfo ui )
		{
			return 0;
		}
	}

	private class RemoteRestoreGroupLoader extends GroupLoader
	{
		public RemoteRestoreGroupLoader( Server s, int iSession, StringBuffer sbError )
		{
			super( s, iSession, sbError );
		}

		public int trimRemoved( GroupInfo gi )
		{
			return 0;
		}
	}

	private class RemoteRestoreLocationLoader extends LocationLoader
	{
		public RemoteRestoreLocationLoader( Server s, int iSession, StringBuffer sbError )
		{
			super( s, iSession, sbError );
		}

		public int trimRemoved( LocationInfo li )
		{
			return 0;
		}
	}

	private class RemoteRestoreDeviceLoader extends DeviceLoader
	{
		public RemoteRestoreDeviceLoader( Server s, int iSession, StringBuffer sbError )
		{
			super( s, iSession, sbError );
		}

		public int trimRemoved( DeviceInfo di )
		{
			return 0;
		}
	}
}
