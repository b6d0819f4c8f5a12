/*
 * Reads and writes per-application data files kept under the configured applications directory,
 * each holding a single "Data" key whose value is a VSet. Read and write requests are queued as
 * events on a dedicated Q, which start starts. Results, acks and cluster notifications are posted
 * back to the server's queue rather than sent directly. Parsed files are cached in ht by full
 * path, so later reads come from memory and each write replaces the cached entry. App and file
 * names are checked against canonical paths so that each file stays inside its app directory and
 * each app directory stays inside the applications directory.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class ApplicationDataMan {

// fields

    private Server s;
    private ServerStream ss;
    private String sAppsDirName;
    private Q q;
    /**
     * Maps a full file path to the KV last read or written; only contents that passed validation
     * or were just written are stored.
     */
    private Hashtable ht;

    private static final int cMaxVersions = 3;

// interface

    public ApplicationDataMan(Server s) {
        this.s = s;
        ss = s.getServerStream();
        q = new Q("ApplicationDataQueue");
        ht = new Hashtable();
        sAppsDirName = s.getSystemInfo().getApplicationsDir();
    }

    public void start() {
        q.start();
    }

    public void read(int iSession, String sAppName, String sFileName, String sPath) {
        q.post(new ReadRequest(iSession, sAppName, sFileName, sPath));
    }

    public void write(int iSession, String sAppName, String sFileName, String sPath, VSet vs) {
        q.post(new WriteRequest(iSession, sAppName, sFileName, sPath, vs));
    }

    public int writeCertificateFile(String sAppName, String sFileName, Certificate c) {
        try {
            // Any DLException from the name check or from directory creation is returned as 35,
            // regardless of its own result code.
            checkFullName(sAppName, sFileName);
            createDirs(sAppName);
        } catch (DLException e) {
            return 35;
        }
        return s.getAuthenticationMan().writeAppCertificateFile(sAppName, sFileName, c);
    }

// implementation

    private void handleReadRequest(int iSession, String sAppName, String sFileName, String sPath) {
        try {
            VSet vsPath = read(sAppName, sFileName, sPath);
            // Session 0 means no reply is wanted, but the read still runs and fills the cache.
            // Errors go nowhere for session 0 either, since sendError checks it.
            if (iSession != 0) {
                sendSignal(iSession, new ControlStream.SetVSet(iSession, vsPath));
            }
        } catch (DLException e) {
            sendError(iSession, e);
        }
    }

    private VSet read(String sAppName, String sFileName, String sPath) throws DLException {
        String sFullName;
        KV kv;
        KVReader r;
        VSet vsPath;
        checkFullName(sAppName, sFileName);
        sFullName = getFullName(sAppName, sFileName);
        kv = (KV)ht.get(sFullName);
        if (kv == null) {
            r = new KVReader(s, sFullName);
            kv = r.read();
            // The file must parse to a KV keyed "Data" with a VSet value. Anything else fails with
            // result 26 and is not cached.
            if (!kv.getKey().equals("Data") || !kv.isVSet()) {
                throw new DLException(Text.get("T.Invalid application data file"), 26);
            }
            ht.put(sFullName, kv);
        }
        vsPath = ((VSet)kv.getValue()).getSetOnPath(sPath);
        return vsPath;
    }

    private void handleWriteRequest(int iSession, String sAppName, String sFileName, String sPath, VSet vs) {
        // An empty path replaces the whole file; any other path merges vs into the existing
        // top-level set at that path.
        if (sPath.equals("")) {
            writeTopLevel(iSession, sAppName, sFileName, vs);
        } else {
            writeOnPath(iSession, sAppName, sFileName, sPath, vs);
        }
        class Sync extends Q.Event {

            private String sAppName;
            private String sFileName;
            private String sPath;
            private VSet vs;

            public Sync(String sAppName, String sFileName, String sPath, VSet vs) {
                this.sAppName = sAppName;
                this.sFileName = sFileName;
                this.sPath = sPath;
                this.vs = vs;
            }

            public void log() {
            }
            // override
            public void dispatch() {
                s.getClusterMan().notifyApplicationData(sAppName, sFileName, sPath, vs);
            }
        }

        // This is posted whether or not the write succeeded, because both write paths catch their
        // own errors. The cluster manager receives the request as given, not the merged file.
        s.post(new Sync(sAppName, sFileName, sPath, vs));
    }

    private void writeTopLevel(int iSession, String sAppName, String sFileName, VSet vs) {
        try {
            createDirs(sAppName);
            writeTopLevel(sAppName, sFileName, vs);
            if (iSession != 0) {
                sendAck(iSession, 0, "");
            }
        } catch (DLException e) {
            sendError(iSession, e);
        }
    }

    /**
     * The cache is updated only after write returns, so a failed write leaves the earlier cached
     * contents in place.
     */
    private void writeTopLevel(String sAppName, String sFileName, VSet vs) throws DLException {
        String sFullName;
        KV kv;
        KVWriter w;
        checkFullName(sAppName, sFileName);
        sFullName = getFullName(sAppName, sFileName);
        kv = new KV("Data", vs, 0);
        w = new KVWriter(s, sFullName, kv, null);
        w.write();
        ht.put(sFullName, kv);
    }

    private void writeOnPath(int iSession, String sAppName, String sFileName, String sPath, VSet vs) {
        VSet vsTop;
        try {
            // Reading with the empty path yields the top-level set, which takes vs at sPath before
            // the whole set is written back.
            vsTop = read(sAppName, sFileName, "");
            vsTop.putSetOnPath(sPath, vs);
            writeTopLevel(iSession, sAppName, sFileName, vsTop);
        } catch (DLException e) {
            sendError(iSession, e);
        }
    }

    private void checkFullName(String sAppName, String sFileName) throws DLException {
        // Both checks are needed. The first rejects an app name such as "../x" that leaves the
        // applications directory, and the second rejects a file name such as "../other/f" that
        // leaves the app directory.
        if (!isInside(sAppsDirName, getAppDirName(sAppName))
            || !isInside(getAppDirName(sAppName), getFullName(sAppName, sFileName))) {
            throw new DLException(Text.get("T.Invalid application data file"), 26);
        }
    }

    private boolean isInside(String sDirName, String sName) {
        try {
            String sDir = new File(sDirName).getCanonicalPath();
            // The trailing separator stops a sibling such as "/apps2" from passing as inside
            // "/apps". An IOException counts as outside, so the name is rejected.
            if (!sDir.endsWith(File.separator)) {
                sDir = sDir + File.separator;
            }
            return new File(sName).getCanonicalPath().startsWith(sDir);
        } catch (IOException e) {
            return false;
        }
    }

    private void createDirs(String sAppName) throws DLException {
        if (!isInside(sAppsDirName, getAppDirName(sAppName))) {
            throw new DLException(Text.get("T.Invalid application data file"), 26);
        }
        // The parent is created first because mkdir creates a single level. The applications
        // directory's own parent must already exist.
        createDir(sAppsDirName);
        createDir(getAppDirName(sAppName));
    }

    private void createDir(String sDirName) throws DLException {
        File fDir;
        fDir = new File(sDirName);
        // An existing directory is left alone; only a failed mkdir raises result 35.
        if (!fDir.exists()) {
            if (!fDir.mkdir()) {
                Log.log("Could not create directory " + sDirName);
                throw new DLException(Text.format("T.Could not create directory %1", sDirName),
                    35);
            }
        }
    }

    private String getFullName(String sAppName, String sFileName) {
        return new StringBuffer()
            .append(getAppDirName(sAppName))
            .append("/")
            .append(sFileName).toString();
    }

    private String getAppDirName(String sAppName) {
        return new StringBuffer()
            .append(sAppsDirName)
            .append("/")
            .append(sAppName).toString();
    }

    private void sendError(int iSession, DLException e) {
        sendError(iSession, e.getResultCode(), e.getMessage());
    }

    private void sendError(int iSession, int iResultCode, String sMessage) {
        if (iSession != 0) {
            sendAck(iSession, iResultCode, sMessage);
        }
    }

    private void sendSignal(int iSession, Signal si) {
        class Post extends Q.Event {

            public void log() {
            }
            public void dispatch() {
                // The signal carrying the data is sent before the success ack for the same
                // session.
                ss.sendSignal(si);
                ss.sendAck(iSession, 0);
            }
        }
        s.post(new Post());
    }

    private void sendAck(int iSession, int iResultCode, String sMessage) {
        class Post extends Q.Event {

            public void log() {
            }
            public void dispatch() {
                ss.sendAck(iSession, iResultCode, sMessage);
            }
        }
        s.post(new Post());
    }

// inner types

    private class Request extends Q.Event {

        /**
         * Session 0 suppresses every reply to the requester for this request.
         */
        protected int iSession;
        protected String sAppName;
        protected String sFileName;
        protected String sPath;            // vset path

        public Request(int iSession, String sAppName, String sFileName, String sPath) {
            this.iSession = iSession;
            this.sAppName = sAppName;
            this.sFileName = sFileName;
            this.sPath = sPath;
        }

        public void log() {
        }

    }

    private class ReadRequest extends Request {

        public ReadRequest(int iSession, String sAppName, String sFileName, String sPath) {
            super(iSession, sAppName, sFileName, sPath);
        }

        // override
        public void dispatch() {
            handleReadRequest(iSession, sAppName, sFileName, sPath);
        }
    }

    private class WriteRequest extends Request {

        private VSet vs;

        public WriteRequest(int iSession, String sAppName, String sFileName, String sPath, VSet vs) {
            super(iSession, sAppName, sFileName, sPath);
            this.vs = vs;
        }

        // override
        public void dispatch() {
            handleWriteRequest(iSession, sAppName, sFileName, sPath, vs);
        }
    }

}
