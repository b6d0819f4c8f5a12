/*
 * Client side of a control stream to the launcher that opens a session, then sends stop, start or
 * standalone-start requests tagged with the session number, reporting errors into one shared
 * ErrorInfo. Incoming signals are dispatched back onto this stream, and server state changes reach
 * the optional Listener.
 */
package server;

public class LauncherStream extends CControlStream
{
    private Listener l;
    private ErrorInfo ei;

    public LauncherStream(String sHost, Listener l) {
        this(l);
    }
	
    public LauncherStream(Listener l) 
    {
        super("LauncherStream", "", "Launcher");
        this.l = l;
        ei = new ErrorInfo();
    }

    public void receiveSignal(Signal si) 
    {
        ((ControlStream.ControlSignal)si).dispatch(this);
    }

    public boolean startSession() 
    {
        return super.startSession(ei);
    }

    public boolean stopServer() 
    {
        return send(new ControlStream.StopServer(iSession, "", 2, 3), ei);
    }

    public boolean startServer() 
    {
        return send(new ControlStream.StartServer(iSession, ""), ei);
    }

    public boolean startServerStandalone() 
    {
        return send(new ControlStream.StartServerStandalone(iSession, ""), ei);
    }

    protected void handleServerStateChange(int iState) 
    {
        // With no listener, state changes are dropped.
        if (l != null)
            l.handleServerStateChange(iState);
    }

    public interface Listener 
    {
        public void handleServerStateChange(int iState);
    }
}
