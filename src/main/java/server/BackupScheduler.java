/*
 * Posts backups at the configured local time of day through the server queue, and schedules each
 * run cFrequency days after the previous one.
 */
package server;

import java.util.Calendar;

class BackupScheduler {
	private static final long cMillisPerDay = 24*60*60*1000;

	private Server s;
	private SystemInfo.BackupInfo bi;
	private long iNextBackup;
	/**
	 * Computed once at construction, so the offset in force then is used for every later
	 * calculation.
	 */
	private long iZoneOffsetMillis;

	public BackupScheduler (Server s) {
		this.s = s;
		bi = s.getSystemInfo().bi;
		iZoneOffsetMillis = getTimeZoneOffset();
	}

	public void updateSystemInfo() {
		bi = s.getSystemInfo().bi;
		start();
	}

	private static long getTimeZoneOffset() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
	}

	private long getLocalTime() {
		return (System.currentTimeMillis() + iZoneOffsetMillis) % cMillisPerDay;
	}

	public void start() {
		if (bi.bEnabled) {
			// With iTime at 2:00 (7,200,000 ms) and local time 23:00 (82,800,000 ms), cWait is
			// -75,600,000; adding one day gives 10,800,000, three hours.
			long cWait = bi.iTime - getLocalTime();
			if (cWait < 0) cWait += cMillisPerDay;
			iNextBackup = System.currentTimeMillis() + cWait;
			class BackupEvent extends Q.Event {
				private long iTime;
				public BackupEvent (long iTime) {
					this.iTime = iTime;
				}
				public void dispatch() {
					// Events whose time no longer matches iNextBackup, such as those left by an
					// earlier start, do nothing.
					if (bi.bEnabled && iNextBackup == iTime) {
						iNextBackup += bi.cFrequency*cMillisPerDay;
						long cWait = iNextBackup - System.currentTimeMillis();
						s.post(cWait, new BackupEvent(iNextBackup));
						BackupMan.backup(0);
					}
				}
				public void log() {}
				public String toString() {
					return "Scheduled Backup";
				}
			}
			s.post(cWait, new BackupEvent(iNextBackup));
		}
	}
}
