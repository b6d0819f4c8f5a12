/*
 * Shared base for backup and restore: init must store the Server before any instance or static
 * helper runs, since all of them read the static s. Each instance holds a session id and an error
 * buffer that it hands to every loader it creates, and entity type numbers 0 to 5 line up by
 * position with saEntityKeys. The static helpers gather file paths for the zip, and reportStatus
 * and reportDone send progress to the log and, for a nonzero session, to that session.
 */
package server;

import java.io.File;
import java.io.FileFilter;

import util.Pattern;

public class BackupRestoreMan {

	protected static Server s;

	protected int iSession;
	protected String sDir;
	protected StringBuffer sbError;

	protected static final int[] iaEntityTypes = { 0, 1, 2, 3, 4, 5 };
	protected static final String[] saEntityKeys = { "System", "Sites", "Groups", "Users", "Locations", "Devices" };

	public static void init (Server s) {
		BackupRestoreMan.s = s;
	}

	protected BackupRestoreMan (int iSession) {
		this.iSession = iSession;
		sDir = getBackupDir();
		sbError = new StringBuffer();
	}

	protected SystemLoader getSystemLoader() {
		return new SystemLoader(s, iSession, sbError);
	}

	protected UserLoader getUserLoader() {
		return new UserLoader(s, iSession, sbError);
	}

	protected GroupLoader getGroupLoader() {
		return new GroupLoader(s, iSession, sbError);
	}

	protected DeviceLoader getDeviceLoader() {
		return new DeviceLoader(s, iSession, sbError);
	}

	/**
	 * Subclasses can override this to change loaders; the base version delegates to getBaseLoader.
	 */
	protected Loader getLoader (int iEntityType) {
		return getBaseLoader(iEntityType);
	}

	protected Loader getBaseLoader (int iEntityType) {
		switch (iEntityType) {
		case 0:
			return new SystemLoader(s, iSession, sbError);
		case 1:
			return new SiteLoader(s, iSession, sbError);
		case 2:
			return new GroupLoader(s, iSession, sbError);
		case 3:
			return new UserLoader(s, iSession, sbError);
		case 4:
			return new LocationLoader(s, iSession, sbError);
		case 5:
			return new DeviceLoader(s, iSession, sbError);
		// An unknown type reaches Debug.fail and yields null.
		default:
			Debug.fail();
			return null;
		}
	}

	protected Loader getLoader (String sName) {
		return getLoader(Entity.getType(sName));
	}

	protected String getBackupDir() {
		return s.getSystemInfo().getBackupDir();
	}

	/**
	 * Each call pairs a name pattern with a directory, and all matches go into one set.
	 */
	protected static StringSet getFilesToZip() {
		SystemInfo si = s.getSystemInfo();
		StringSet ss = new StringSet();
		getFiles("unload*.txt", si.getUnloadDir(), ss);
		getFiles("*.wav", si.getPromptsDir(), ss);
		getFiles("*.wav", si.getVMessageDir(), ss);
		getFiles("*.vp", si.getVoiceprintsDir(), ss);
		getFiles("*.en", si.getEnrollmentsDir(), ss);
		getFiles("*.*", si.getDictationDir(), ss);
		getFiles("*.wav", si.getCustomPromptsDir(), ss);
		getFiles("*.*", SystemInfo.getCustomDictsDir(), ss);
		getCustomBadgeFiles(ss);
		getApplicationFiles(ss);
		return ss;
	}

	public static void getApplicationFiles (StringSet ss) {
		getFilesInSubdirs(s.getSystemInfo().getApplicationsDir(), ss);
	}

	public static void getBadgeCertificateFiles (StringSet ss) {
		getFilesInSubdirs(s.getSystemInfo().getBadgeCertificatesDir(), ss);
	}

	public static void getCustomBadgeFiles (StringSet ss) {
		getFilesInSubdirs(s.getSystemInfo().getCustomBadgeDir(), ss);
	}

	/**
	 * Only files inside the immediate subdirectories of sDir are added; files directly in sDir,
	 * and deeper levels, are not.
	 */
	private static void getFilesInSubdirs (String sDir, StringSet ss) {
		StringSet ssDirs = getSubdirNames(sDir);
		for (int i = 0; i < ssDirs.size(); i++) {
			getFiles("*", ssDirs.elementAt(i), ss);
		}
	}

	private static StringSet getSubdirNames (String sDir) {
		final File fDir = new File(sDir);
		class Filter implements FileFilter {
			public boolean accept (File f) {
				return f.isDirectory();
			}
		}
		File[] faSubdirs = fDir.listFiles(new Filter());
		// listFiles returns null when the directory is missing or unreadable, so that case yields
		// no entries.
		if (faSubdirs == null) {
			faSubdirs = new File[0];
		}

		StringSet ssSubdirs = new StringSet();
		for (int i = 0; i < faSubdirs.length; i++) {
			ssSubdirs.addMulti(sDir + "/" + faSubdirs[i].getName());
		}
		return ssSubdirs;
	}

	protected static StringSet getGrammarFiles() {
		StringSet ss = new StringSet();
		getFiles("*.*", SystemInfo.getNamesGrammarsDir(), ss);
		return ss;
	}

	protected static void getFiles (final String sPattern, String sDir, StringSet ss) {
		final File fDir = new File(sDir);
		class Filter implements FileFilter {
			public boolean accept (File f) {
				return (f.isFile() && Pattern.matches(f.getName(), sPattern));
			}
		}
		File[] faFiles = fDir.listFiles(new Filter());
		// A missing directory adds nothing; each match is added as sDir/name.
		if (faFiles == null) {
			faFiles = new File[0];
		}
		for (int i = 0; i < faFiles.length; i++) {
			ss.add(sDir + "/" + faFiles[i].getName());
		}
	}

	protected void reportStatus (String sTitle, String sStatus, int iPercentDone) {
		reportStatus(sTitle, 0, sStatus, iPercentDone, "");
	}

	/**
	 * Code 0 is used while work is in progress, and reportDone uses 1 or 2; a blank title logs
	 * just the status text.
	 */
	protected void reportStatus (String sTitle, int iStatus, String sStatus, int iPercentDone, String sError) {
		if (sTitle.equals("")) {
			Log.log(32, null, sStatus);
		} else {
			Log.log(32, null, sTitle + " " + sStatus);
		}
		if (iSession != 0) {
			s.getServerStream().reportStatus(iSession, sTitle, iStatus, sStatus, iPercentDone, sError);
		}
	}

	protected void reportDone (String sTitle, String sStatus) {
		String sError = sbError.toString();
		// The code depends only on the errors the loaders collect in sbError; text passed in
		// sStatus does not change it.
		if (sError.equals("")) {
			reportStatus(sTitle, 1, sStatus, 100, "");
		} else {
			reportStatus(sTitle, 2, sStatus, 100, sError);
		}
	}
}
