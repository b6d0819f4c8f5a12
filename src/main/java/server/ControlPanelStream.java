package server;

/**
 * This class is the stream used by the ControlPanel to communicate with the
 * ServerController.  It sends the server commands to stop, start, etc.
 */
public class ControlPanelStream extends CControlStream
{
  public interface Listener
  {
    public void handleServerStateChange( int iState );
    public void handleClusterModeChange( int iClusterMode );
  }

  private Listener l;

  private int iDisplayLevel;

  /**
   * One ErrorInfo is shared by every send, so after a failure getErrorInfo() gives the details of
   * the most recent failure.
   */
  private ErrorInfo ei;

  public ControlPanelStream( Listener l )
  {
    super( "ControlPanelStream", "", "ControlPanel" );

    this.l = l;

    ei = new ErrorInfo();
  }

  public ErrorInfo getErrorInfo()
  {
    return ei;
  }

  public boolean startSession()
  {
    // use superclass's synchronous implementation
    return super.startSession( ei );
  }

  public void receiveSignal( Signal si )
  {
    ((ControlSignal)si).dispatch( this );
  }

  /**
   * This method issues a stop command to the server.
   */
  public boolean stopServer( int iExitCode, int iReasonCode )
  {
    return send( new StopServer( iSession, "", iExitCode, iReasonCode ), ei );
  }

  /**
   * This method issues a start command to the server.
   */
  public boolean startServer()
  {
    return send( new StartServer( iSession, "" ), ei );
  }

  public boolean startServerStandalone()
  {
    return send( new StartServerStandalone( iSession, "" ), ei );
  }

  /**
   * This method issues a restart command to the server, sent as a stop
   * command with exit code 1 and reason code 2.
   */
  public boolean restartServer()
  {
    return send( new StopServer( iSession, "", 1, 2 ), ei );
  }

  public int getDisplayLevel()
  {
    // Returns -1 when the send fails; otherwise the value last stored by handleSetDisplayLevel.
    if ( send( new GetDisplayLevel( iSession, "" ), ei ) ) {
      return iDisplayLevel;
    }
    else {
      return -1;
    }
  }

  public boolean updateDisplayLevel( int iLevel )
  {
    return send( new UpdateDisplayLevel( iSession, "", iLevel ), ei );
  }

  protected void handleServerStateChange( int iState )
  {
    // The listener may be null, in which case state changes are dropped.
    if ( l != null ) {
      l.handleServerStateChange( iState );
    }
  }

  protected void handleClusterModeChange( int iClusterMode )
  {
    // Same null rule as for server state changes.
    if ( l != null ) {
      l.handleClusterModeChange( iClusterMode );
    }
  }

  protected void handleSetDisplayLevel( int iDisplayLevel )
  {
    this.iDisplayLevel = iDisplayLevel;
  }
}
