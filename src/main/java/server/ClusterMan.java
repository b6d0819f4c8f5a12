package server;

/**
 * Startup state machine. Discovery leads to restore or active mode. A successful restore leads to
 * standby sync. Sync always returns to discovery. start() returns only once this server is active
 * or clustering is disabled.
 */
public class ClusterMan extends SyncMan
	{
	private Server s;

	private int iClusterMode;
	private int iPriority;	// Position of "this" server in the cluster priority list. position 0 is first, etc.
	private SyncMan sm;

	// clm data during discover mode
	private ClusterStream csMaster;
	private ClusterStreamSet css;

	private long iConnectTimeout;
	private long iResponseTimeout;

	// After failing over and becoming active, send an alert.
	private boolean bMasterFailed;

	// How many time to try to restore before giving up
	private int cRestoreTries;

	// How many time to try to get data from master before giving up
	private int cSyncTries;

	// Split brain alert manager
	private SplitBrainMan sbm;

	// Current mode.
	public static final int cmDisabled=	0;
	public static final int cmUnknown=	1;
	public static final int cmDiscovery=	2;
	public static final int cmSlaveRestore= 3;
	public static final int cmSlaveSync=	4;
	public static final int cmMaster=	5;

	// Translator for cluster mode to string. Needs to be updated when above messages are changed.
	public static final String[] saModes= {"","Unknown","Discovery","Restoring from active server","Standby","Active"};


	// How long to wait between attempts to detect a master server (ms)
	private static final int msDiscoveryInterval= 500;	// Used in Discovery mode only

	// Number of times to attempt restore and sync operations before aborting.
	private static final int cDefaultMaxRestoreTries= 3;
	private static final int cDefaultMaxSyncTries= 3;


	public ClusterMan (Server s)
		{
		this.s= s;

		iClusterMode= cmDiscovery;
		sm= new SyncMan();
		sbm= new SplitBrainMan(s, this);

		// Max time for read or connection attempts
		iConnectTimeout= s.getConfig().getClusterConnectTimeout();
		iResponseTimeout= s.getConfig().getClusterResponseTimeout();
		}


	public int getClusterMode ()
		{
		return iClusterMode;
		}


	public static String getClusterModeString (int iClusterMode)
		{
		// A mode outside 0 to 5, for example one read from another host, throws
		// ArrayIndexOutOfBoundsException.
		return saModes[iClusterMode];
		}


	public ClusterStatusSet getClusterStatusAll ()
		{
		StringSet ssCluster= getClusterMembers();
		ClusterStatusSet clss= new ClusterStatusSet();

		for (int i=0; i<ssCluster.size(); i++)
			clss.addMulti(getClusterStatus(ssCluster.elementAt(i)));

		return clss;
		}

	// Get the hostname of the active server. Used for alerts and standby connects
	public String getMasterHostName ()
		{
		switch (iClusterMode)
			{
			case cmSlaveRestore:
			case cmSlaveSync:
				// csMaster is assigned in computeClusterMode before any switch into these modes.
				return csMaster.getHost();
			default:
				return getThisHostName();
			}
		}


	public boolean isMasterMode ()
		{
		// A server with clustering disabled acts as the active server.
		return (iClusterMode == cmDisabled || iClusterMode == cmMaster);
		}

	
	public boolean isSyncMode ()
		{
		return (iClusterMode == cmSlaveSync);
		}


	// Send an alert if this server took over from a failed active server
	public void checkFailoverAlert ()
		{
		if (bMasterFailed && iClusterMode == cmMaster)
			{
			Log.log("Taking over from failed active server");
			s.getMailMan().sendAlert(Text.format("T.WARNING: Failover occurred on Vocera cluster. New active server has host name %1", NetworkMan.getHostName()));
			}
		}

	// True if we failed to restore and there is no configuration
	public boolean isEmptyAfterFailedRestore ()
		{
		// cRestoreTries is reset after a successful restore, so a nonzero value means the last
		// restore failed.
		return (cRestoreTries > 0 && isEmpty());
		}

	// Return true if there is no configuration.
	public boolean isEmpty ()
		{
		// Up to one site and two groups, with no users or locations, still counts as empty.
		if (s.getSiteMan().getCountSites() > 1)
			return false;
		if (s.getUserMan().getCountAllUsers() > 0)
			return false;
		if (s.getGroupMan().getCountGroups() > 2)
			return false;
		if (s.getLocationMan().getCountLocations() > 0)
			return false;

		return true;
		}

	// Send alert for split brain situation
	public void handleSplitBrain (String sHost, long iStartTime)
		{
		sbm.handleSplitBrain(sHost, iStartTime);
		}


	// Return the name of the current host as it is spelled in the full host list
	private String getThisHostName ()
		{
		StringSet ssCluster= getClusterMembers();
		for (int i=0; i<ssCluster.size(); i++)
			{
			if (NetworkMan.isThisHost(ssCluster.elementAt(i)))
				return ssCluster.elementAt(i);
			}
		return NetworkMan.getHostName();
		}


	public void start ()
		{
		// Defer grammar update requests during restore and discovery
		s.getGrammarMan().pushDeferGrammarUpdates();

		// Load the entities for the sync man.
		if (!RestoreMan.isRestored() && !s.getConfig().isEmptyDB() && !s.getSystemInfoMan().isVirgin())
			loadEntities();

		if (!isClusteringEnabled())
			updateMode(cmDisabled);	// We're it!
		else
			{
			// Look for a master server that's running
			if (RestoreMan.isRestored()
				|| (s.getConfig().isStartStandalone() && s.getConfig().isTestSplitBrain())
				)
				updateMode(cmMaster);
			else
				{
				// Otherwise drive state machine forward until active server mode reached.
				createStreams();
				// This thread stays here for the whole time the server is a standby. It leaves
				// only when the mode becomes cmMaster.
				while (iClusterMode != cmMaster)
					{
					switch (iClusterMode)
						{
						case cmDiscovery:
							startDiscoveryMode();
							break;

						case cmSlaveRestore:
							startRestoreMode();
							break;

						case cmSlaveSync:
							startSyncMode();
							break;

						default:
							Debug.fail();
							break;
						}
					}
				}
			}

		if (s.getConfig().isUpdateGrammarsOnStartUp())
			s.getGrammarMan().updateAll();

		// Balances the push at the top of this method. It runs only after the loop has reached
		// active mode.
		s.getGrammarMan().popDeferGrammarUpdates();

		// Now that cluster is started, we can start split brain detection
		sbm.start();
		}


	private void createStreams ()
		{
		StringSet ssCluster= getClusterMembers();

		css= new ClusterStreamSet();
		for (int i=0; i<ssCluster.size(); i++)
			{
			String sHost= ssCluster.elementAt(i);
			if (!NetworkMan.isThisHost(sHost))
				{
				Log.log("Creating cluster stream for host "+sHost);
				// Streams are made only for other hosts. iPriority is this host's index in the
				// member list. If this host is not listed, iPriority keeps its previous value.
				css.add(new ClusterStream(sHost, iConnectTimeout, iResponseTimeout));
				}
			else
				iPriority= i;	// Update priority.
			}
		}


	private void closeStreams ()
		{
		for (int i=0; i<css.size(); i++)
			css.elementAt(i).disconnect();
		}

	
	// Find out if another server in the set is running and active
	private void startDiscoveryMode ()
		{
		Log.log("Starting cluster discovery...");

		while (!discover())
			{
			try {Thread.sleep(msDiscoveryInterval);} catch (Exception e) {Debug.fail(e);}
			}
		}

	
	private boolean discover ()
		{
		ClusterStream cs;

		Log.log("In discover");

		// Client mode stream state is initially unknown, so that it can be initialized
		for (int i=0; i<css.size(); i++)
			{
			cs= css.elementAt(i);
			if (cs.getServerState() == 0)
				cs.startSession(new ErrorInfo());
			Log.log("Server state of host "+ cs.getHost() + ": " +
					ServerController.getStateString(cs.getServerState()) +
				" Cluster Mode: " + getClusterModeString(cs.getClusterMode()));
			}

		updateMode(computeClusterMode());
		// A result of cmDiscovery keeps startDiscoveryMode polling every msDiscoveryInterval ms.
		return (iClusterMode == cmMaster || iClusterMode == cmSlaveRestore);
		}


	private int computeClusterMode ()
		{
		int i;
		ClusterStream cs;

		// If there is a master server that has already initialized, then restore or sync from it.
		for (i=0; i<css.size(); i++)
			{
			cs= css.elementAt(i);
			// The first active server, in stream order, that accepts the login is taken.
			if (cs.getClusterMode() == cmMaster && tryLoginToMaster(cs))
				{
				csMaster= cs;	// Remember the active server for its host's name
				bMasterFailed= false;
				return cmSlaveRestore;
				}
			}

		// No master found. Keep discovering while a server higher on the priority list is still discovering
		for (i=0; i<css.size(); i++)
			{
			// Stream indices skip this host. Hosts listed before it keep their member index, and
			// hosts after it move down to at least iPriority. For members A, B, C with this host
			// B, iPriority is 1 and the streams are A at 0 and C at 1, so only A can hold this
			// host in discovery.
			if (css.elementAt(i).getClusterMode() == cmDiscovery && i < iPriority)
				return cmDiscovery;
			}

		// No other master servers, so its ours for the taking
		return cmMaster;
		}

	// If the box requires authentication, perform it.
	private boolean tryLoginToMaster (ClusterStream cs)
		{
		ClusterStream csMaster;

		// A paused active server counts as reachable without a login. startRestoreMode then waits
		// for it.
		if (isPausedMaster(cs))
			return true;
		
		if (!cs.login())
			{
			csMaster= this.csMaster;

			// Stop if this server is not a cluster member on the active server
			if (cs.getResultCode() == 31)
				{
				s.stop(Text.get("T.This server is not configured as a cluster member on the active server"));
				return false;
				}
			Log.log("Could not log into active server ["+cs.getDottedIPAddr()+"]: "+ ControlStream.getErrorMessage(cs.getResultCode()) + " Ignoring this server.");
			return false;
			}

		return true;
		}


	// Restore from the specified stream to the server
	private void startRestoreMode ()
		{
		// Wait while the active server is paused
		checkForPausedMaster();

		if (csMaster.startSyncSession())
			{
			Log.log(32, "Backing up system before restoring...");
			BackupMan.blockingBackup(0);

			if (restore(csMaster))
				{
				s.getUpdater().start();

				updateMode(cmSlaveSync);
				cRestoreTries= 0;
				return;
				}
			else
				{
				// With a limit of 3, failures that see counts 0 to 2 retry, and the fourth
				// consecutive failure stops the server.
				if (cRestoreTries++ >= s.getConfig().getClusterMaxRestoreTries(cDefaultMaxRestoreTries))
					s.stop(Text.get("T.Restore from active server failed"));

				}
			}
		else
			Log.log("Could not start sync session on active server.");
		restartDiscovery();
		}


	private void checkForPausedMaster ()
		{
		while (isPausedMaster(csMaster))
			{
			log("Waiting for active server to restart...");
			// Waiting on a paused active server does not count as a failed restore.
			cRestoreTries= 0;
			try {Thread.sleep(10000L);} catch (Exception e) {Debug.fail(e);}
			}
		}


	private boolean isPausedMaster (ClusterStream cs)
		{
		return (cs.getClusterMode() == ClusterMan.cmMaster
			&& cs.getServerState() != 2 && cs.getServerState() != 0);
		}


	// Synchronize to the specified master and wait for asynchronous updates until the master fails
	private void startSyncMode ()
		{
		log("Starting standby mode. Active server is [" + getMasterHostName() + "].  This standby server is [" + NetworkMan.getHostName() + "].");
		if (sync(csMaster))
			{
			// After a sync session ends, becoming active from discovery is treated as a failover,
			// and checkFailoverAlert then sends an alert.
			bMasterFailed= true;
			cSyncTries= 0;

			removeDeferred();
			}
		else
			{
			// With a limit of 3, three failures are only logged, and the fourth stops the server.
			if (cSyncTries++ < s.getConfig().getClusterMaxSyncTries(cDefaultMaxSyncTries))
				log("Synchronization with active server failed.");
			else
				s.stop(Text.get("T.Sync from active server failed"));
			}

		restartDiscovery();

		// By returning to cmDiscovery mode we can detect if another node has arisen in a clean master state,
		// and sync from that.
		}


	// Return to discovery mode to determine the new state.
	private void restartDiscovery ()
		{
		closeStreams();
		// Streams are rebuilt and iPriority is recomputed from the current member list before each
		// discovery pass.
		createStreams();
		updateMode(cmDiscovery);
		}


	private void updateMode (int iClusterMode)
		{
		// Listeners are notified only on a real change of mode.
		if (this.iClusterMode != iClusterMode)
			{
			log("Updating cluster mode from " + getClusterModeString(this.iClusterMode) + " to " + getClusterModeString(iClusterMode));
			this.iClusterMode= iClusterMode;

			s.getServerStream().updateClusterMode(iClusterMode);
			LogItem.updateClusterMode(iClusterMode);
			}
		}
	}
