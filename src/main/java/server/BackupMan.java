/*
 * Runs a backup as a chain of queue events: each entity type is unloaded in turn into one stream,
 * the result is written as an unload text file, and a separate thread then zips the collected
 * files, with BackupDoneEvent closing the chain. Status goes through reportStatus and reportDone,
 * and notifyBackupDone marks the end, which BlockingBackupMan uses to release a waiting caller.
 */
package server;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import util.QuickSort;

public class BackupMan extends BackupRestoreMan {

	private static final int cMaxUnloadFiles = 1;
	private VSDataBackupStream dos;

	// -------------- Static inteface -----------------

	public static void start() {
		if (s.getConfig().isBackup()) {
			// Session 0 means status goes to the log only.
			backup(0);
		}
	}

	/**
	 * Initiates an unload, and a backup.
	 */
	public static void backup (int iSession) {
		// Only this path notifies the cluster manager; blockingBackup does not.
		s.getClusterMan().notifyBackup();
		new BackupMan(iSession).backup();
	}

	/**
	 * Does an unload and a backup, and waits for the backup to finish.
	 */
	public static void blockingBackup (int iSession) {
		new BlockingBackupMan(iSession).backup();
	}

	// ------------- Instance interface --------------

	private BackupMan (int iSession) {
		super(iSession);
	}

	private void backup() {
		dos = new VSDataBackupStream();
		class UnloadDoneEvent extends Q.Event {
			public void log()
			{
			}
			public void dispatch() {
				writeUnloadFile(dos.getKVSet());
			}
			/**
			 * 1000000 ms is about 16.7 minutes.
			 */
			public long getTimeoutMillis() {
				// allow a very long time; this number is in milliseconds.
				return 1000000;
			}
			public String toString() { return "Unload"; }
		}
		Unloader un = new Unloader(new UnloadDoneEvent());
		un.unloadData();
	}

	protected void notifyBackupDone() {
	}

	private void writeUnloadFile(KVSet kvs) {
		class Done extends KVWriter.DoneEvent {
			public void dispatch() {
				if (getException() == null) {
					// Keeps only the newest unload file, since cMaxUnloadFiles is 1.
					deleteOldest(getUnloadDir(), cMaxUnloadFiles, "unload-");
					reportStatus(Text.get("T.Writing backup file..."), "", 0);
					writeBackupFile();
				} else {
					reportDone("", Text.format("T.Error creating unload text file: %1", getException().getMessage()));
					notifyBackupDone();
				}
			}
			public String toString() { return "Write Unload Done"; }
		}
		KVWriter w = new KVWriter(s, makeFileName(getUnloadDir(), "unload", ".txt"), new KV("Data", kvs, 1), new Done());
		reportStatus(Text.get("T.Writing unload text file..."), "", 0);
		w.start();
	}

	private void writeBackupFile() {
		makeBackupDir();
        BackupZipThread th = new BackupZipThread(this);
        th.start();
	}

	private class Unloader {

		private Q.Event evDone;

		public Unloader (Q.Event evDone) {
			this.evDone = evDone;
		}

		public void unloadData() {
			s.post(new UnloadEvent(evDone));
		}

		private class UnloadEvent extends Q.Event {
			private Q.Event evDone;
			private int iState; // index into iaEntityTypes

			public UnloadEvent (Q.Event evDone) {
				this.evDone = evDone;
			}

			/**
			 * Each dispatch unloads one entity type, passing this event to the loader, and
			 * advances iState. The reaper is marked active on the first step and released once all
			 * six types are done, just before evDone is posted.
			 */
			public void dispatch() {
				if (iState == 0) {
					s.getReaper().addActive();
				}
				if (iState == iaEntityTypes.length) {
					s.getReaper().removeActive();
					s.post(evDone);
				} else {
					getLoader(iaEntityTypes[iState]).unload(dos, saEntityKeys[iState], this);
					iState++;
				}
			}

			public void log() {}

			public String toString() {
				return "Unload";
			}
		}
	}

	private void makeBackupDir() {
		File fDir = new File(getBackupDir());
		if (!fDir.isDirectory() && !fDir.mkdir()) {
			DebugX.fail("Could not create backup directory " + sDir);
		}
	}

	private String getUnloadDir() {
		return s.getSystemInfo().getUnloadDir();
	}

	static String makeFileName(String sDir, String sRoot, String sExt) {
		return sDir + "/" + sRoot + "-" + getTimeStamp() + sExt;
	}

	private static String getTimeStamp() {
		// The name part is month abbreviation, day, hour and minute, lowercased, so two runs in
		// the same minute share a name.
		SimpleDateFormat df = new SimpleDateFormat("MMMdd-HHmm");
		return df.format(new Date()).toLowerCase();
	}

	/**
	 * Files whose names start with sPrefix are sorted oldest first by modification time, and all
	 * but the newest cMaxFiles are deleted; with 5 files and cMaxFiles 3, the two oldest go. A
	 * missing directory, or too few files, does nothing, and a failed delete is only logged.
	 */
	static void deleteOldest (String sDir, int cMaxFiles, final String sPrefix) {
		File fDir = new File(sDir);
		class Filter implements FileFilter {
			public boolean accept (File f) {
				return f.isFile() && f.getName().startsWith(sPrefix);
			}
		}
		File[] fa = fDir.listFiles(new Filter());
		if (fa == null || fa.length <= cMaxFiles) {
			return;
		}
		sort(fa);
		for (int i = 0; i < fa.length - cMaxFiles; i++) {
			if (!fa[i].delete()) {
				Log.log("WARNING - Could not delete file " + fa[i].getPath());
			}
		}
	}

	private static void sort (File[] fa) {
		// QuickSort works on an Object array, so the files are copied in and copied back out after
		// sorting.
		Object[] oa = new Object[fa.length];
		for (int i = 0; i < fa.length; i++) {
			oa[i] = fa[i];
		}
		class FileComparator implements Comparator {
			public int compare (Object oA, Object oB) {
				long iLastModA = ((File)oA).lastModified();
				long iLastModB = ((File)oB).lastModified();
				return iLastModA < iLastModB ? -1 : iLastModA > iLastModB ? 1 : 0;
			}
			public boolean equals (Object oC) {
				return (oC == this);
			}
		}
		QuickSort qs = new QuickSort(oa, new FileComparator());
		qs.sort();
		for (int i = 0; i < fa.length; i++) {
			fa[i] = (File)oa[i];
		}
	}

	// Blocking backup thread.
	//
    private static class BlockingBackupMan extends BackupMan {

        public BlockingBackupMan(int iSession) {
            super(iSession);
        }

        /**
         * Both methods are synchronized, so notify cannot run until wait has released the monitor;
         * the caller blocks until the chain reaches notifyBackupDone.
         */
        public synchronized void backup() {
            super.backup();
            try {
                wait();
            } catch (Exception e) {
                Debug.fail(e);
            }
        }

        protected synchronized void notifyBackupDone() {
        	notify();
        }
    }
}
