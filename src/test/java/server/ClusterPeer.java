package server;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.TimeUnit;

// The other server of a cluster, in a process of its own, as a RunningServer of its own: bound to
// the host address 127.0.0.3 (the tests' servers are bound to 127.0.0.1), with the home folder
// target/home2 and the database vocera802_11_2 that bin/setup makes. Its main starts the server
// with the options of its argument and keeps it running until its standard input ends, so that
// it ends with the test's JVM. Its one speech port listens on 5150, away from the speech
// stand-in of the server in the test's JVM, which listens on 5100 of every address. The output
// of the peers is added to target/ClusterPeer.txt.
public class ClusterPeer {

    static final String sHost = "127.0.0.3";

    private static final File fOutput = new File("target/ClusterPeer.txt");

    private Process p;
    private long iOutputStart;

    // Starts the peer with the options given ("key=value,...").
    public ClusterPeer(String sOptions) throws Exception
    {
        ProcessBuilder pb = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), "server.ClusterPeer", "IPBaseSpeechPortNo=5150," + sOptions });
        Map mEnv = pb.environment();
        mEnv.put("VOCERA_LOCAL_HOST_ADDRESS", sHost);
        mEnv.put("VOCERA_DRIVE", System.getenv("VOCERA_DRIVE") + "2");
        mEnv.put("VOCERA_DB_URL", "jdbc:mysql://localhost:3306/vocera802_11_2");
        pb.redirectErrorStream(true);
        pb.redirectOutput(ProcessBuilder.Redirect.appendTo(fOutput));
        iOutputStart = fOutput.length();
        p = pb.start();
    }

    // What the peer has written so far
    public String getOutput() throws Exception
    {
        RandomAccessFile raf = new RandomAccessFile(fOutput, "r");
        byte[] by = new byte[(int)(raf.length() - iOutputStart)];
        raf.seek(iOutputStart);
        raf.readFully(by);
        raf.close();
        return new String(by);
    }

    // Waits until the peer's controller reports the server state and cluster mode given.
    public void waitFor(int iState, int iClusterMode) throws Exception
    {
        waitFor(sHost, iState, iClusterMode);
    }

    // Waits until the controller of the host given reports the server state and cluster mode
    // given, as a peer server sees them.
    public static void waitFor(String sHost, int iState, int iClusterMode) throws Exception
    {
        long iEnd = System.currentTimeMillis() + 60000;
        int iStateNow = 0;
        int iClusterModeNow = 0;
        while (System.currentTimeMillis() < iEnd) {
            ClusterStream cs = new ClusterStream(sHost, 1000, 5000);
            if (cs.startSession(new ErrorInfo())) {
                iStateNow = cs.getServerState();
                iClusterModeNow = cs.getClusterMode();
            }
            cs.disconnect();
            if (iStateNow == iState && iClusterModeNow == iClusterMode)
                return;
            Thread.sleep(200);
        }
        throw new IllegalStateException(sHost + ": server state " + iStateNow + ", cluster mode " + iClusterModeNow);
    }

    // Waits for the peer to end by itself; returns its exit code.
    public int waitForExit() throws Exception
    {
        if (!p.waitFor(60, TimeUnit.SECONDS))
            throw new IllegalStateException("the peer did not end");
        return p.exitValue();
    }

    // Ends the peer at once, as a machine that fails.
    public void kill() throws Exception
    {
        p.destroyForcibly();
        p.waitFor(10, TimeUnit.SECONDS);
    }

    public static void main(String[] saArgs) throws Exception
    {
        InputStream is = System.in;
        RunningServer.start(saArgs[0], RunningServer.makeLicence(10, 1), false);
        while (is.read() != -1)
            ;
        System.exit(0);
    }
}
