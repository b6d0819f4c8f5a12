package server;

import java.util.Enumeration;

public class AutoLogoutMan {

	// Check for auto-logout users this often
	//
	public static final int cDefaultPeriod = 60; // minutes
	public static final long cMinCheckInterval = 10; // minutes

	private Server s;
	private SystemInfo.AutoLogoutInfo ali;
	private long cCheckIntervalMillis;
	private Q.Event ev;

	public AutoLogoutMan (Server s) {
		this.s = s;
	}

	/**
	 * Starts the auto-logout man.
	 */
	public void start() {
		ali = s.getSystemInfo().ali;
		if (ali.bEnabled) {
			// Half the period (cPeriod in minutes, 30000 ms per unit), capped at 10 minutes.
			// cPeriod=4 gives 120,000 ms; cPeriod=60 gives the cap of 600,000 ms.
			cCheckIntervalMillis = Math.min(30000*ali.cPeriod, 1000*60*cMinCheckInterval);
			// A fresh event on each start makes any earlier chain stale, so only one chain keeps
			// rescheduling.
			ev = new AutoLogoutCheckEvent();
			s.post(cCheckIntervalMillis, ev);
		} else {
			// Clearing ev stops an already-posted chain at its next dispatch.
			ev = null;
		}
	}

	// -------------- Private methods ----------------

	private class AutoLogoutCheckEvent extends Q.Event {

		public void dispatch() {
			if (this != ev) {
				// stale event
				return;
			}
			if (check()) {
				// search for more users due for auto-logout
				s.post(this);
			} else {
				// come back in the scheduled interval
				s.post(cCheckIntervalMillis, this);
			}
		}

		public void log() {}
	}

	/**
	 * Performs one auto-logout check.  Logs out one user due for auto-logout, if any.
	 * Call this method again immediately if more users are due for auto-logout, 
	 * or after the normal check period if no user is due for auto-logout.
	 * @return true if a user was due for auto-logout.
	 */
	private boolean check() {
		// Users whose last ping is older than cPeriod minutes are due. cPeriod=60 gives now minus
		// 3,600,000 ms.
		long iEarliestLastPing = System.currentTimeMillis() - ali.cPeriod*60000;
		Enumeration e = s.getUserMan().getAllUsersWithMAC();
		while (e.hasMoreElements()) {
			User u = (User)e.nextElement();
			// Users with an empty name are never logged out here.
			if (!u.getName().equals("") && u.getLastPingTime() < iEarliestLastPing) {
				// the user may still be logged in using a connected Cisco phone.
				// in that case we don't auto logout
				if (!u.isCiscoPhone() || !u.isConnected()) {
					Log.log(u, "Autologout");
					u.logout();
					// At most one user per pass; returning true makes dispatch repost at once.
					return true;
				}
			}
		}
		return false;
	}
}
