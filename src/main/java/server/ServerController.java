package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

import controlpanel.ControlPanel;

/**
 * The server controller accepts every control stream connection on the
 * control port: the server's own stream, the control panel, the launcher,
 * admin clients and peer servers.  It relays client requests to the server
 * and replies back to the client by session number, starts and stops the
 * server as a child process, and hosts the control panel.
 */
public class ServerController implements HeartbeatMan.Monitor
{
  // server states
  private static final int stUnknown = 0;
  private static final int stStopped = 1;
  private static final int stStarted = 2;
  private static final int stStopping = 3;
  private static final int stStarting = 4;
  private static final int stRestarting = 5;
  private static final int stEmptying = 6;
  private static final int stRestoring = 7;
  private static final int stStandby = 8;

  private static final String[] saStates = { "Unknown", "Stopped", "Started",
    "Stopping", "Starting", "Restarting", "Emptying", "Restoring", "Standby" };

  // Ack code for a server signal when no server is running
  private static final int rcNoServer = 23;

  private ServerConfig sc;

  // dispatches every controller stream
  private Q q;

  private ServerSocket ss;

  // controller streams by session number
  private Hashtable htStreams = new Hashtable();

  // login names of authenticated sessions by session number
  private Hashtable htLogins = new Hashtable();

  // last session number given out; numbers start at 1
  private int iLastSession;

  // the server's own stream, once it has identified itself
  private ControllerStream csServer;

  // the server process; the controller holds its standard input, so the
  // server stops when the controller goes away
  private Process p;

  // exit code to assume for a server process which the controller destroyed
  private int iKillExitCode = -1;

  private int iState = stStopped;
  private int iClusterMode = ClusterMan.cmDisabled;
  private long iStartTime;
  private String sErrorMessage = "";

  // options of the last start, kept across restarts
  private String sLogin = "";
  private boolean bStandalone;

  // one-shot options of the start which follows the current stop
  private String sOptionsNext;

  // a client asked for a stop with ecStop; a server which stops by itself
  // (without a licence, say) leaves the controller and its panel running
  private boolean bExitOnStop;

  private HeartbeatMan hm;
  private boolean bMonitoring;

  private ControlPanel cp;

  public static void main( String[] saArgs )
  {
    new ServerController( new ServerConfig( saArgs ) ).start();
  }

  public ServerController( ServerConfig sc )
  {
    this.sc = sc;

    q = new Q( "ServerController" );
    hm = new HeartbeatMan( this, q );
  }

  public static String getStateString( int iState )
  {
    return saStates[iState];
  }

  public Q getQ()
  {
    return q;
  }

  /**
   * Starts listening on the control port on a thread of its own, then
   * starts the control panel unless it runs out of process.
   */
  public void start()
  {
    // controller streams check for local clients
    NetworkMan.init();

    q.start();

    try {
      if ( ServerConfig.isSingleHosted() ) {
        ss = new ServerSocket( sc.getControlListeningPortNo() );
      }
      else {
        // bind to a specific IP address if multiple networks
        ss = new ServerSocket( sc.getControlListeningPortNo(), 50,
                               ServerConfig.getHostInetAddress() );
      }
    }
    catch ( IOException e ) {
      DebugX.fail( "Could not listen on control port "
                   + sc.getControlListeningPortNo() + ": ", e );
    }

    new Listener().start();

    if ( sc.isControlPanelOutOfProcess() == false ) {
      ControlPanel cpNew = new ControlPanel();
      cpNew.start();
      cp = cpNew;
    }
  }

  private class Listener extends Thread
  {
    public Listener()
    {
      super( "ServerControllerListener" );
    }

    public void run()
    {
      while ( true ) {
        try {
          Socket so = ss.accept();
          ControllerStream cs = new ControllerStream( ServerController.this,
                                                      ++iLastSession );
          htStreams.put( Integer.valueOf( cs.getSessionNo() ), cs );
          cs.start( so );
          log( "Session " + cs.getSessionNo() + " from "
               + cs.getDottedIPAddr() );
        }
        catch ( IOException e ) {
          display( "Server controller could not accept a connection: "
                   + e.getMessage() );
        }
      }
    }
  }

  // Server Process *******************************************************

  private void startServer( int iStateNew, String sOptionsOnce )
  {
    String sOptions = "Login=" + sLogin;
    if ( bStandalone ) {
      sOptions += ",StartStandalone=true";
    }
    if ( sOptionsOnce.equals( "" ) == false ) {
      sOptions += "," + sOptionsOnce;
    }

    iKillExitCode = -1;
    csServer = null;

    // the server starts discovering; a master that restarts is reported
    // as a paused master meanwhile
    if ( iClusterMode != ClusterMan.cmMaster ) {
      setClusterMode( ClusterMan.cmDiscovery );
    }

    log( "Starting server: " + sOptions );
    try {
      ProcessBuilder pb = new ProcessBuilder( new String[] {
        System.getProperty( "java.home" ) + File.separator + "bin"
          + File.separator + "java",
        "-cp", System.getProperty( "java.class.path" ),
        "server.Server",
        sOptions } );
      pb.redirectErrorStream( true );
      p = pb.start();
      new OutputReader( p ).start();
      setState( iStateNew );
    }
    catch ( IOException e ) {
      p = null;
      display( "Could not start server: " + e.getMessage() );
      setClusterMode( ClusterMan.cmDisabled );
      setState( stStopped );
    }
  }

  /**
   * Asks the running server to shut down.  A server process which has not
   * connected yet is destroyed; with no server at all the exit code is
   * acted on at once.
   */
  private void stopServer( String sLogin, int iExitCode, int iReasonCode,
                           int iStateNew )
  {
    if ( csServer != null ) {
      setState( iStateNew );
      csServer.shutDown( sLogin, iExitCode, iReasonCode );
    }
    else if ( p != null ) {
      setState( iStateNew );
      iKillExitCode = iExitCode;
      p.destroy();
    }
    else {
      handleServerExit( iExitCode );
    }
  }

  private void handleServerExit( int iExitCode )
  {
    log( "Server exited with code " + iExitCode );

    p = null;
    csServer = null;

    if ( iExitCode == Server.ecStop && bExitOnStop ) {
      // a client asked to stop: exit the controller with its control panel
      setClusterMode( ClusterMan.cmDisabled );
      setState( stStopped );
      System.exit( Server.ecStop );
    }
    else if ( sOptionsNext != null
              || iExitCode == Server.ecRestart
              || iExitCode == Server.ecSoftRestart
              || iExitCode == Server.ecFastRestart ) {
      String sOptions = sOptionsNext == null ? "" : sOptionsNext;
      sOptionsNext = null;
      startServer( iExitCode == Server.ecNormal ? stStarting : stRestarting,
                   sOptions );
    }
    else {
      setClusterMode( ClusterMan.cmDisabled );
      setState( stStopped );
    }
  }

  /**
   * Shows the server's output lines, and signals its exit on the Q.
   */
  private class OutputReader extends Thread
  {
    private Process p;

    public OutputReader( Process p )
    {
      super( "ServerOutputReader" );
      this.p = p;
    }

    public void run()
    {
      try {
        BufferedReader br =
          new BufferedReader( new InputStreamReader( p.getInputStream() ) );
        String sLine;
        while ( ( sLine = br.readLine() ) != null ) {
          display( sLine );
        }
      }
      catch ( IOException e ) {
      }

      int iExitCode;
      while ( true ) {
        try {
          iExitCode = p.waitFor();
          break;
        }
        catch ( InterruptedException e ) {
        }
      }

      q.post( new ServerExit( p, iExitCode ) );
    }
  }

  private class ServerExit extends Q.Event
  {
    private Process p;
    private int iExitCode;

    public ServerExit( Process p, int iExitCode )
    {
      this.p = p;
      this.iExitCode = iExitCode;
    }

    public void dispatch()
    {
      if ( p == ServerController.this.p ) {
        handleServerExit( iKillExitCode >= 0 ? iKillExitCode : iExitCode );
      }
    }

    public String toString()
    {
      return "ServerExit " + iExitCode;
    }
  }

  /**
   * The server missed its heartbeats: destroy it and start it again.
   */
  public void handleHeartFailure()
  {
    if ( iState == stStarted && p != null ) {
      display( "Server heartbeat failed: restarting server" );
      iKillExitCode = Server.ecRestart;
      p.destroy();
    }
  }

  // State ****************************************************************

  private void setState( int iState )
  {
    if ( this.iState != iState ) {
      log( "Server state " + getStateString( iState ) );
      this.iState = iState;

      Enumeration e = htStreams.elements();
      while ( e.hasMoreElements() ) {
        ControllerStream cs = (ControllerStream)e.nextElement();
        if ( cs != csServer ) {
          cs.sendStateChange( iState );
        }
      }
    }
  }

  private void setClusterMode( int iClusterMode )
  {
    if ( this.iClusterMode != iClusterMode ) {
      this.iClusterMode = iClusterMode;

      Enumeration e = htStreams.elements();
      while ( e.hasMoreElements() ) {
        ControllerStream cs = (ControllerStream)e.nextElement();
        if ( cs != csServer ) {
          cs.sendClusterMode( iClusterMode );
        }
      }
    }
  }

  private void setServerStream( ControllerStream cs )
  {
    csServer = cs;
  }

  private ControllerStream getStream( int iSession )
  {
    return (ControllerStream)htStreams.get( Integer.valueOf( iSession ) );
  }

  // login name for audits: controller commands carry "" as their login
  private String getLogin( ControllerStream cs, String sLogin )
  {
    if ( sLogin != null && sLogin.equals( "" ) == false ) {
      return sLogin;
    }

    String sLoginSession =
      (String)htLogins.get( Integer.valueOf( cs.getSessionNo() ) );
    return sLoginSession == null ? "" : sLoginSession;
  }

  private void display( String sLine )
  {
    ControlPanel cp = this.cp;
    if ( cp != null ) {
      cp.displayLine( sLine );
    }
    else {
      System.out.println( sLine );
    }
  }

  private void log( String sLine )
  {
    if ( sc.isServerControllerLogging() ) {
      display( "ServerController: " + sLine );
    }
  }

  // Controller Stream Callbacks ******************************************

  public void handleConnectionFailed( ControllerStream cs )
  {
    if ( htStreams.remove( Integer.valueOf( cs.getSessionNo() ) ) == null ) {
      return;
    }
    htLogins.remove( Integer.valueOf( cs.getSessionNo() ) );
    log( "Session " + cs.getSessionNo() + " closed" );

    if ( cs == csServer ) {
      csServer = null;

      // a server which the controller did not start is gone for good
      if ( p == null ) {
        setClusterMode( ClusterMan.cmDisabled );
        setState( stStopped );
      }
    }
    else if ( csServer != null ) {
      csServer.removeSyncSession( cs.getSessionNo() );
    }
  }

  public void handleServerSignal( ControllerStream cs,
                                  ControlStream.ServerSignal si )
  {
    if ( csServer != null ) {
      csServer.sendSignal( si );
    }
    else {
      cs.sendAck( rcNoServer );
    }
  }

  public void handleClientSignal( ControllerStream cs,
                                  ControlStream.ClientSignal si )
  {
    // only the server sends replies; the local server is authenticated
    if ( cs.isAuthenticated() ) {
      setServerStream( cs );
    }

    ControllerStream csClient = getStream( si.getSessionNo() );
    if ( csClient != null ) {
      csClient.sendSignal( si );
    }
  }

  public void handleStartSession( ControllerStream cs )
  {
    cs.setSessionNo( iState, iClusterMode );
  }

  public void handleStartServer( ControllerStream cs, String sLogin )
  {
    startServer( cs, sLogin, false );
  }

  public void handleStartServerStandalone( ControllerStream cs, String sLogin )
  {
    startServer( cs, sLogin, true );
  }

  private void startServer( ControllerStream cs, String sLogin,
                            boolean bStandalone )
  {
    if ( iState == stStopped ) {
      this.sLogin = getLogin( cs, sLogin );
      this.bStandalone = bStandalone;
      startServer( stStarting, "" );
    }
    cs.sendAck( 0 );
  }

  public void handleStopServer( ControllerStream cs,
                                String sLogin,
                                int iExitCode,
                                int iReasonCode )
  {
    cs.sendAck( 0 );

    bExitOnStop = iExitCode == Server.ecStop;
    boolean bRestart = iExitCode == Server.ecRestart
                       || iExitCode == Server.ecSoftRestart
                       || iExitCode == Server.ecFastRestart;
    stopServer( getLogin( cs, sLogin ), iExitCode, iReasonCode,
                bRestart ? stRestarting : stStopping );
  }

  public void handleEmpty( ControllerStream cs, String sLogin )
  {
    cs.sendAck( 0 );

    this.sLogin = getLogin( cs, sLogin );
    sOptionsNext = "DbEmpty=true";
    stopServer( this.sLogin, Server.ecNormal, Server.rcEmpty, stEmptying );
  }

  public void handleRestore( ControllerStream cs, String sLogin,
                             String sFileName )
  {
    cs.sendAck( 0 );

    // the options are comma separated, so the file name may hold no comma
    if ( sFileName != null && sFileName.indexOf( ',' ) >= 0 ) {
      display( "Could not restore: file name contains ',': " + sFileName );
      return;
    }

    // the restored server reports its progress to this session
    this.sLogin = getLogin( cs, sLogin );
    sOptionsNext = "Restore=true,RestoreFile=" + sFileName
                   + ",RestoreSession=" + cs.getSessionNo();
    stopServer( this.sLogin, Server.ecNormal, Server.rcRestore, stRestoring );
  }

  public void handleServerStarted( ControllerStream cs )
  {
    setServerStream( cs );

    iStartTime = System.currentTimeMillis();
    setState( stStarted );

    if ( sc.isHeartbeatEnabled() ) {
      if ( bMonitoring ) {
        hm.resetMonitor();
      }
      else {
        hm.startMonitor();
        bMonitoring = true;
      }
    }
  }

  /**
   * Perform periodic checks: a heartbeat resets the heartbeat monitor.
   */
  public void handleServerHeartbeat()
  {
    if ( bMonitoring ) {
      hm.resetMonitor();
    }
  }

  public void handleUpdateClusterMode( ControllerStream cs, int iClusterMode )
  {
    setServerStream( cs );
    setClusterMode( iClusterMode );

    // a server which is alive but not started is standby while it
    // restores or syncs from the active server; a server which the
    // controller did not start (DebugController) is alive all the same
    if ( iState == stStopped || iState == stStarting
         || iState == stRestarting || iState == stStandby ) {
      if ( iClusterMode == ClusterMan.cmSlaveRestore
           || iClusterMode == ClusterMan.cmSlaveSync ) {
        setState( stStandby );
      }
      else if ( iState == stStandby ) {
        setState( stStarting );
      }
    }
  }

  public void handleSetErrorMessage( String sError )
  {
    sErrorMessage = sError;

    display( sErrorMessage );
    if ( cp != null ) {
      cp.displayErrorDialog( sErrorMessage );
    }
  }

  public void handleSetLoginInfo( int iSession,
                                  String sLogin,
                                  String sIPAddr,
                                  boolean bAuthenticated )
  {
    ControllerStream cs = getStream( iSession );
    if ( cs != null ) {
      cs.setLoginInfo( sLogin, sIPAddr, bAuthenticated );
      if ( bAuthenticated && sLogin != null ) {
        htLogins.put( Integer.valueOf( iSession ), sLogin );
      }
    }
  }

  public void handleGetStartTime( ControllerStream cs )
  {
    cs.setStartTime( iStartTime );
    cs.sendAck( 0 );
  }
}
