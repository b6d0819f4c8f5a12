package server;

import java.net.Socket;

/**
 * The server controller's end of a control stream connection with a client.
 * Incoming signals are checked for authentication and passed on to the
 * server controller.
 */
public class ControllerStream extends ControlStream
{
  private ServerController sc;

  // session id of this stream
  private int iSession;

  // time stamp when stream was created
  private long iTimestamp;

  // clients may or may not be authenticated
  private boolean bAuthenticated;

  // client's login name
  private String sLogin;

  // client's dotted ip address which he/she used to connect
  private String sIPAddr;

  // server and client are located on same machine
  private boolean bLocal;

  /**
   * Constructor
   *
   * @param sc  previously constructed server controller
   */
  public ControllerStream( ServerController sc, int iSession )
  {
    super( "ServerStream" );

    this.sc = sc;

    this.iSession = iSession;

    // Starts empty rather than null until login info sets it.
    sIPAddr = "";

    // Stamped onto login signals and onto the session number reply, so it stays fixed for the life
    // of the stream.
    iTimestamp = System.currentTimeMillis();
  }

  public int getSessionNo()
  {
    return iSession;
  }

  public boolean isAuthenticated()
  {
    // conditional always true for local clients
    return bLocal || bAuthenticated;
  }

  public String getClientIPAddr()
  {
    return sIPAddr;
  }

  /**
   * Sets login information for this stream.  Once authenticated, the
   * stream stays authenticated.
   */
  public void setLoginInfo( String sLogin, String sIPAddr, boolean bAuthenticated )
  {
    this.sLogin = sLogin;
    this.sIPAddr = sIPAddr;
    // Because of |= a later false never revokes authentication.
    this.bAuthenticated |= bAuthenticated;
  }

  /**
   * Start the ServerStream thread
   *
   * @param so  socket from Java serversocket
   */
  public void start( Socket so )
  {
    super.start( so, sc.getQ() );

    // Local clients count as authenticated from here on; until this line bLocal is false.
    bLocal = NetworkMan.isThisHost( getDottedIPAddr() );
  }

  public void receiveSignal( Signal si )
  {
    ((ControlSignal)si).dispatch( this );
  }

  // ControllerStream Outgoing Signals ************************************

  public void setSessionNo( int iState, int iClusterMode )
  {
      // Carries the creation timestamp taken in the constructor.
      sendSignal( new SetSessionNo( iSession, iState, iClusterMode, iTimestamp ) );
  }

  public void sendStateChange( int iState )
  {
      sendSignal( new StateChange( iSession, iState ) );
  }

  public void shutDown( String sLogin, int iExitCode, int iReason )
  {
      sendSignal( new ShutDown( iSession, sLogin, iExitCode, iReason ) );
  }

  public void sendClusterMode( int iClusterMode )
  {
      sendSignal( new SetClusterMode( iSession, iClusterMode ) );
  }

  public void removeSyncSession( int iSession )
  {
      // The parameter shadows the field, so the signal carries the given sync session number, not
      // this stream's.
      sendSignal( new RemoveSyncSession( iSession ) );
  }

  public void setStartTime( long iStartTime )
  {
      sendSignal( new SetStartTime( iSession, iStartTime ) );
  }

  public void sendAck( int iReturnCode )
  {
      sendSignal( new Ack( iSession, iReturnCode ) );
  }

  // End ControllerStream Outgoing Signals ********************************

  // Factored Receive Handlers ********************************************

  protected void handleConnectionFailed()
  {
    // Close before notifying the controller.
    close();
    sc.handleConnectionFailed( this );
  }

  protected void handleServerSignal( ServerSignal si )
  {
    // if a login message is sent then check for a valid IP address and
    // set the values appropriately
    if ( si.isLoginSignal() ) {
      LoginSignal lsi = (LoginSignal)si;

      // Remote clients always get the socket's address, replacing any address they sent; local
      // clients keep theirs unless it is empty.
      if ( bLocal == false || lsi.getIPAddr().equals( "" ) ) {
        lsi.setIPAddr( getDottedIPAddr() );
      }
      lsi.setTimestamp( iTimestamp );
    }

    // server should only process messages when the client has authenticated
    // itself, or when the client is trying to authenticate itself
    if ( isAuthenticated() || si.isLoginSignal() ) {
      // propagate login name
      if ( si.isLoginSignal() == false && sLogin != null ) {
        // all signals except login signals are propagated up with the
        // logged in user's name
        si.setLogin( sLogin );
      }
      // Non-login signals reach the controller only when the client is authenticated; login
      // signals always do.
      sc.handleServerSignal( this, si );
    }
    else {
      // acknowledge the server signal with an error code to let the client
      // know the server can't process the message
      sendAck( 21 );
    }
  }

  protected void handleClientSignal( ClientSignal si )
  {
    sc.handleClientSignal( this, si );
  }

  protected void handleStartSession()
  {
    sc.handleStartSession( this );
  }

  protected void handleStartServer( String sLogin )
  {
    // The start, stop, empty, restore and start-time handlers send the same ack code 21 as
    // handleServerSignal when the client is not authenticated.
    if ( isAuthenticated() ) {
        sc.handleStartServer( this, sLogin );
    }
    else {
      sendAck( 21 );
    }
  }

  protected void handleStartServerStandalone( String sLogin )
  {
    if ( isAuthenticated() ) {
        sc.handleStartServerStandalone( this, sLogin );
    }
    else {
      sendAck( 21 );
    }
  }

  protected void handleStopServer( String sLogin, int iExitCode, int iReasonCode )
  {
    if ( isAuthenticated() ) {
        sc.handleStopServer( this, sLogin, iExitCode, iReasonCode );
    }
    else {
      sendAck( 21 );
    }
  }

  protected void handleEmpty( String sLogin )
  {
    if ( isAuthenticated() ) {
      sc.handleEmpty( this, sLogin );
    }
    else {
      sendAck( 21 );
    }
  }

  protected void handleRestore( String sLogin, String sFileName )
  {
    if ( isAuthenticated() ) {
      sc.handleRestore( this, sLogin, sFileName );
    }
    else {
      sendAck( 21 );
    }
  }

  protected void handleServerStarted()
  {
    // This handler and the heartbeat, cluster mode and error message handlers drop unauthenticated
    // signals silently, with no ack.
    if ( isAuthenticated() ) {
        sc.handleServerStarted( this );
    }
  }

  protected void handleHeartbeat()
  {
    if ( isAuthenticated() ) {
        sc.handleServerHeartbeat();
    }
  }

  protected void handleUpdateClusterMode( int iClusterMode )
  {
    if ( isAuthenticated() ) {
        sc.handleUpdateClusterMode( this, iClusterMode );
    }
  }

  protected void handleSetErrorMessage( String sError )
  {
    if ( isAuthenticated() ) {
        sc.handleSetErrorMessage( sError );
    }
  }

  // End Factored Receive Handlers ****************************************

  // Factored Receive Handlers Generated by handleLoginSignal() ***********

  protected void handleSetLoginInfo( int iSession,
                     String sLogin,
                                     String sIPAddr,
                                     boolean bAuthenticated )
  {
    // only pass the login info on to the server controller when authenticated
    if ( isAuthenticated() ) {
      // The iSession parameter shadows the field, and the controller receives the values from the
      // signal, not this stream's.
      sc.handleSetLoginInfo( iSession, sLogin, sIPAddr, bAuthenticated );
    }
  }

  protected void handleSetLoginName( int iSession, String sLogin )
  {
    // Caches the name so that later non-login signals carry it, then acks with 0.
    if ( isAuthenticated() ) {
      // cache login name so the less specific login signal has correct login
      this.sLogin = sLogin;

      // acknowledge the login signal
      sendAck( 0 );
    }
    else {
      sendAck( 21 );
    }
  }

  protected void handleGetStartTime( int iSession, String sLogin )
  {
    if ( isAuthenticated() ) {
      sc.handleGetStartTime( this );
    }
    else {
      sendAck( 21 );
    }
  }
}
