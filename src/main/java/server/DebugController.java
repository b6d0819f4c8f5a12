package server;

public class DebugController extends ServerController
{
    private String[] saArgs;

    /**
     * Runs the server controller and the server itself in the same JVM,
     * so the whole server can be debugged in one process.
     */
    public static void main(String[] saArgs) {
        try {
            DebugController sc = new DebugController(saArgs);
            sc.start(saArgs);
        } catch(Exception e) {
            Debug.fail(e);
        }
    }

    public DebugController(String[] saArgs) {
       super(new ServerConfig());
       this.saArgs = saArgs;
    }

    /**
     * super.start() runs before the server starts. The server then runs on this thread with the
     * constructor's arguments; the parameter is not used.
     */
    public void start(String[] saArgs) {
        super.start();
        Server.main(this.saArgs);  // host the entire server in this JVM to make debugging easy
    }

    /**
     * Perform periodic checks.  None are performed by this class.
     */
    public void handleServerHeartbeat() {
    }
}
