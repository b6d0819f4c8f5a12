package server;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Manages ephemeral notes files.<br>
 * Notes files are files used to store "notes" reports for a group.
 * Notes files are named
 * with the following format:
 * <b>notes-<i>(group name)</i>#<i>(long timestamp)</i>.wav</b>
 */
public class NotesMan {

	private Server s;

	/**
	 * Full or relative path to directory where notes files are saved
	 */
	private String sDir;
	
	private File fDir;

	/**
	 * Last timestamp created
	 */
	private long iLastTimeStamp;

	/**
	 * Number of notes files to keep per group.
	 */
	private static final int cDefaultMaxNotes = 3;

	/**
	 * Creates a new notes file manager
	 */
	public NotesMan(Server s) {
		this.s = s;
	}

	/**
	 * Initialize notes file manager
	 */
	public void start() {
		// Create notes directory
		sDir = s.getSystemInfo().getNotesDir();
		fDir = new File(sDir);
		if (!fDir.exists()) {
			if (!fDir.mkdir()) {
				Debug.fail("Could not create directory " + sDir);
			}
		}

	}

	/**
	 * Delete notes files older than the specified timestamp.
	 */
	public void sweep(long iNewest) {
		// Deletes every file in the directory older than iNewest, whatever its group or name. A
		// failed delete is ignored.
		Log.log("Sweeping notes files...");
		
		File[] fa = fDir.listFiles();
		
		// listFiles returns null when the directory is missing or unreadable, and that case is
		// treated as no files.
		if(fa == null) {
			fa = new File[0];
		}

		for (int i = 0; i < fa.length; i++) {
			if (fa[i].lastModified() < iNewest) {
				fa[i].delete();
			}
		}
	}

	/**
	 * Returns filename to be used for newly-created notes file,
	 * for a given group.
	 * @return full filename (with pathname)
	 */
	public String createFileName(Group g) {
		// The timestamp is unique within this manager, so two notes made in the same millisecond
		// still get distinct names.
		return sDir + "/notes-" + g.getName() + "#" + getUniqueTimeStamp()
				+ ".wav";
	}

	/**
	 * Deletes all but the most recent notes files for a given group
	 * (to prevent them from accumulating indefinitely).
	 */
	public void deleteOld(Group g) {
		int cMaxFiles = s.getConfig().getMaxNotesReports(cDefaultMaxNotes);
		// Indices below cMaxFiles are the newest files and are kept.
		int iNext = cMaxFiles;

		while (true) {
			// Each pass re-lists and re-sorts, so after a successful delete the same index names
			// the next older file. Example: max 3 and 5 files deletes at index 3 twice.
			String sFileName = getFileName(g, iNext);
			if (sFileName == null) {
				break;
			}

			// Delete the file
			if (!(new File(sFileName)).delete()) {
				// A file that cannot be deleted is stepped over; otherwise the loop would retry it
				// forever.
				iNext++;
			}
		}
	}

	/**
	 * Returns names of all existing notes files for a given group
	 * @return set of full pathname filenames
	 */
	public StringSet getNotesFiles(final Group g) {
		class Filter implements FilenameFilter {

			public boolean accept(File fDir, String sFileName) {
				// Matches by prefix only, so a file with a malformed timestamp is still listed,
				// unlike in getFileName.
				return sFileName.startsWith("notes-" + g.getName() + "#");
			}
		}
		
		File[] faFiles = fDir.listFiles(new Filter());
		
		if(faFiles == null) {
			faFiles = new File[0];
		}

		StringSet ssFiles = new StringSet();
		for (int i = 0; i < faFiles.length; i++) {
			ssFiles.addMulti(faFiles[i].getPath());
		}
		Log.log("Notes files for: " + g.getExtName() + ": " + ssFiles);
		return ssFiles;
	}

	/**
	 * Returns the name of the ith newest notes file for group g (0 being the
	 * newest). If no such file exists for that group, returns null.
	 */
	public String getFileName(final Group g, int i) {
		class Filter implements FilenameFilter {

			public boolean accept(File f, String sFileName) {
				// Only names carrying a parseable timestamp for this group are counted.
				return extractTimestamp(g, sFileName) != -1;
			}
		}

		File[] fa = fDir.listFiles(new Filter());
		// i is zero-based, so at least i + 1 matching files are needed.
		if ((fa == null) || (fa.length <  (i + 1))) {
			return null;
		} else {
			sort(g, fa);
			return fa[i].getPath();
		}
	}

	/**
	 * Extracts timestamp from notes file name for group g. If sFileName is not
	 * the file name of a notes file for group g, returns -1.
	 */
	public long extractTimestamp(Group g, String sFileName) {
		String sPrefix = "notes-" + g.getName() + "#";

		if (!sFileName.startsWith(sPrefix)) {
			return -1;
		}

		try {
			// The timestamp lies between the prefix and the last ".wav". A missing suffix or
			// non-numeric text lands in the catch and gives -1.
			return Long.parseLong(sFileName.substring(sPrefix.length(),
					sFileName.lastIndexOf(".wav")));
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Sort array of files in order of increasing age (so index 0 contains the
	 * newest notes file).
	 */
	private void sort(Group g, File[] fa) {
		// Orders newest first. Timestamps are re-parsed on every comparison, and the cost is
		// quadratic in the file count.
		for (int i = 0; i < fa.length; i++) {
			for (int j = i + 1; j < fa.length; j++) {
				if (extractTimestamp(g, fa[j].getName()) > extractTimestamp(g,
						fa[i].getName())) {
					File fSwap = fa[i];
					fa[i] = fa[j];
					fa[j] = fSwap;
				}
			}
		}
	}

	/**
	 * Returns a new timestamp whose numerical value is larger than that of any timestamp of a notes file returned so far.
	 */
	private long getUniqueTimeStamp() {
		// Strictly increasing: if the clock has not moved past the last value, that value plus 1
		// is used. Example: clock 1000 and last 1000 give 1001.
		iLastTimeStamp = Math.max(System.currentTimeMillis(), iLastTimeStamp + 1);
		return iLastTimeStamp;
	}
}
