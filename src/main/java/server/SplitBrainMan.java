/*
 * Detects when another cluster member is active at the same time and decides which node keeps
 * running. start schedules a repeating server event. While the cluster list is not empty, that
 * event contacts each member that has no sync session. If a member logs in and reports cluster
 * mode 5 and server state 2, it is sent this host's name and start time. The receiving node's
 * handleSplitBrain shuts that node down if the sender started earlier or if the receiver holds no
 * data. Otherwise the receiver drops its sync session to the sender.
 */
package server;

import java.util.Date;

/**
 * The SplitBrainMan manages the detection of when two servers are
 * simultaneously active.  The implementation does not allow
 * two simultaneously active servers so it will fully shutdown this node.
 * 
 */
public class SplitBrainMan {

	private Server s;
	private ClusterMan clm;
	private long iStartTime;
	private long iFirstCheckMillis;
	private long iCheckIntervalMillis;
	
	/**
	 * Both default to 30 seconds unless the config supplies other values.
	 */
	private static final long iDefaultFirstCheckTimeMillis = 30 * 1000;
	private static final long iDefaultCheckIntervalMillis = 30 * 1000;
	private static final long iConnectTimeoutMillis = 1000; // 1 sec
	private static final long iResponseTimeoutMillis = 1000; // 1 sec
	
	
	public SplitBrainMan(Server s, ClusterMan clm){
		this.s = s;
		this.clm = clm;
		this.iFirstCheckMillis = s.getConfig().getFirstSplitBrainCheckTimeMillis(iDefaultFirstCheckTimeMillis);
		this.iCheckIntervalMillis = s.getConfig().getSplitBrainCheckIntervalMillis(iDefaultCheckIntervalMillis);
	}

	public void start(){
		iStartTime = System.currentTimeMillis();
		// A configured first-check time of -1 turns the check off entirely.
		if(iFirstCheckMillis != -1){
			class SplitBrainCheckEvent extends Q.Event {
				public void log() {
				}
				public boolean isLogLongDispatchTime() {
					return false;
				}
				public void dispatch() {
					if(!clm.isEmpty())
						check();
					// The event reposts itself after every dispatch, so it keeps firing at the
					// interval even while the cluster list is empty.
					s.post(iCheckIntervalMillis, this);
				}
			}
			s.post(iFirstCheckMillis, new SplitBrainCheckEvent());
		}
	}

	public void handleSplitBrain(String sHost, long iStartTime){
		// Notifications from hosts outside the cluster member list are logged and ignored.
		if(!NetworkMan.contains(clm.getClusterMembers(), sHost)){
			Log.log("Received split brain notification from host ["+sHost+"] not in cluster list.  Ignoring");
			return;
		}
		Log.log("Received split brain notification from host ["+sHost+"] that started active mode at: "+new Date(iStartTime)+". This host started at "+new Date(this.iStartTime));
		// Example: if the sender started at 1000 ms and this node at 2000 ms, this node shuts
		// down. With equal start times neither is earlier, so this node keeps running unless it is
		// empty.
		if(iStartTime < this.iStartTime || isEmpty()){
			String sW = "T.WARNING: Your Vocera Server cluster had multiple active nodes. The server that was active the longest [%1] (or is non-empty) is still active.  The other [%2] has automatically reverted to standby mode";
			String sWarning = Text.format(sW, sHost, NetworkMan.getHostName());
			Log.log(sWarning);
			// The current cluster member list is recorded before the shutdown.
			s.getSystemInfoMan().setClusterMembers(s.getClusterMan().getClusterMembers());
			s.getMailMan().sendAlert(sWarning);
            s.shutDown("Split Brain", 4, 11);
		}else{
			// This node stays active and drops its sync session with the sender.
			s.getClusterMan().removeSyncSession(sHost);
		}
	}

	private void check(){
		StringSet ssSync = clm.getSyncSessionHosts();
		// Members that already have a sync session are skipped, as are this host's own names.
		StringSet ssHosts = NetworkMan.difference(clm.getClusterMembers(), ssSync);

		for (int i=0;i< ssHosts.size();i++) {
			String sHost = ssHosts.elementAt(i);			
			if (!NetworkMan.isThisHost(sHost)){
				check(sHost);
			}
		}
	}
	
	private void check(String sHost){
		if(NetworkMan.isThisHost(sHost))
			return;
		ClusterStream cs = new ClusterStream(sHost, "SplitBrain",
				iConnectTimeoutMillis, iResponseTimeoutMillis);
		ErrorInfo ei = new ErrorInfo();
		if(cs.startSession(ei)) {
			if (!cs.login()){
				Log.log("SplitBrain check.  Could not login to cluster host ["+sHost+"]: "+cs.getErrorMessage());
			}else{
				if(cs.getClusterMode() != 5){
					Log.log("SplitBrain check.  Cluster host ["+sHost+"] is not active.");
				}else{
					if(cs.getServerState() != 2){
						Log.log("SplitBrain check.  Cluster host ["+sHost+"] is not started.");
					}else{
						Log.log("SplitBrain check.  Cluster host is ["+sHost+"]");
						cs.splitBrain(NetworkMan.getHostName(), iStartTime);
					}
				}
			}
		}else{
			Log.log("SplitBrain check.  Could not connect to cluster host ["+sHost+"]");
		}
		// Runs on every path, including a failed connect or a failed login.
		cs.disconnect();
	}
	
	/**
	 * Empty means at most one site, no users, at most two groups and no locations; any higher
	 * count makes the node non-empty.
	 */
	private boolean isEmpty(){
		if(s.getSiteMan().getCountSites() > 1)
			return false;
		if(s.getUserMan().getCountAllUsers() > 0)
			return false;
        if(s.getGroupMan().getCountGroups() > 2)
			return false;
		if(s.getLocationMan().getCountLocations() > 0)
			return false;
		return true;
	}
}
