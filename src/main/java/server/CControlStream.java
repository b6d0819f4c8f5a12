package server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The client's end of a control stream connection with the server
 * controller.  Requests are sent one at a time: send() blocks until the
 * request's Ack arrives, because an Ack carries no request id.  Incoming
 * signals are dispatched on this stream's own Q; callbacks which need to
 * send requests of their own are posted on qCallback.
 */
public abstract class CControlStream extends ControlStream
{
  // session id given by the server controller
  protected int iSession;

  // client name, e.g. "Console", "VAI", "ControlPanel", "Launcher"
  protected String sClient;

  // time stamp of the session, given by the server controller
  protected long iTimestamp;

  // started Q for callbacks that must not run on the dispatch Q
  protected Q qCallback;

  // result code of requests that fail on this side of the connection
  private static final int rcNotConnected = 23;

  // comma-delimited list of server controller hosts, "" for this host
  private String sHosts;

  // host this stream is connected to
  private String sHost = "";

  // connect timeout and response timeout in milliseconds, 0 for none
  private long iConnectTimeout;
  private long iResponseTimeout;

  // started Q on which the incoming signals are dispatched
  private Q qDispatch;

  // the Q's are stopped by disconnect() and restarted by connect()
  private boolean bQsStopped;

  // server state and cluster mode reported by the server controller
  private int iServerState;
  private int iClusterMode;

  // master host name reported by the server
  private String sMasterHostName;

  // result of the last request
  private int iResultCode;
  private String sErrorMessage = "";

  // only one request may wait for its reply at a time
  private Object oRequest = new Object();

  // state of the request waiting for its reply
  private boolean bWaiting;
  private boolean bSessionWait;
  private boolean bReplied;
  private int iReplyCode;
  private String sReplyMessage;

  /**
   * Constructor
   *
   * @param sHosts   comma-delimited list of hosts, "" for this host
   * @param sClient  client name
   */
  public CControlStream( String sName, String sHosts, String sClient )
  {
    this( sName, sHosts, sClient, 0, 0 );
  }

  public CControlStream( String sName,
                         String sHost,
                         String sClient,
                         long iConnectTimeout,
                         long iResponseTimeout )
  {
    super( sName );

    this.sHosts = sHost;
    this.sClient = sClient;
    this.iConnectTimeout = iConnectTimeout;
    this.iResponseTimeout = iResponseTimeout;

    qCallback = startQ( sName + "Callback" );
  }

  public int getServerState()
  {
    return iServerState;
  }

  public int getClusterMode()
  {
    return iClusterMode;
  }

  public int getResultCode()
  {
    return iResultCode;
  }

  public String getErrorMessage()
  {
    return sErrorMessage;
  }

  public String getHost()
  {
    return sHost;
  }

  /**
   * Connects to the server controller on the given host.  The failure is
   * handled here: TCPSignalStream.start() would route it to Debug.fail().
   */
  protected boolean connect( String sHost, ErrorInfo ei )
  {
    Socket so = new Socket();
    try {
      // a host bound to its own address connects from it, as ServerStream
      // does, so that peers see the address of this host
      if ( ServerConfig.isSingleHosted() == false ) {
        so.bind( new InetSocketAddress( ServerConfig.getHostInetAddress(), 0 ) );
      }
      so.connect( new InetSocketAddress( sHost, getPortNo() ),
                  (int)iConnectTimeout );
    }
    catch ( IOException e ) {
      try {
        so.close();
      }
      catch ( IOException e2 ) {
      }
      return setResult( rcNotConnected,
                        "Could not connect to server controller at " + sHost
                        + ": " + e.getMessage(), ei );
    }

    this.sHost = sHost;

    if ( bQsStopped ) {
      qCallback = startQ( sName + "Callback" );
      bQsStopped = false;
    }
    qDispatch = startQ( sName + "Dispatch" );

    start( so, qDispatch );
    return true;
  }

  /**
   * Connects and waits for the session number.  With more than one host,
   * a stream that redirects to the master prefers the active server.
   */
  public boolean startSession( ErrorInfo ei )
  {
    synchronized ( oRequest ) {
      StringSet ssHosts = StringSet.fromDelimitedTrim( sHosts, "," );
      if ( ssHosts.size() == 0 ) {
        ssHosts.addMulti( ServerConfig.getHostIPAddress() );
      }

      String sFallback = null;
      for ( int i = 0; i < ssHosts.size(); i++ ) {
        if ( open( ssHosts.elementAt( i ), ei ) ) {
          if ( ssHosts.size() == 1 || isRedirectToMaster() == false
               || iClusterMode == ClusterMan.cmMaster ) {
            return true;
          }
          if ( sFallback == null ) {
            sFallback = ssHosts.elementAt( i );
          }
          disconnect();
        }
      }

      return sFallback != null && open( sFallback, ei );
    }
  }

  private boolean open( String sHost, ErrorInfo ei )
  {
    if ( isClosed() == false ) {
      disconnect();
    }
    if ( connect( sHost, ei ) == false ) {
      return false;
    }

    synchronized ( this ) {
      bSessionWait = true;
    }
    if ( request( new StartSession(), ei ) ) {
      return true;
    }

    disconnect();
    return false;
  }

  /**
   * Sends a request and waits for its Ack.  Connection loss and response
   * timeout release the request with a non-zero code.
   *
   * @param ei  can be null
   */
  public boolean send( ControlSignal si, ErrorInfo ei )
  {
    synchronized ( oRequest ) {
      return request( si, ei );
    }
  }

  private boolean request( ControlSignal si, ErrorInfo ei )
  {
    synchronized ( this ) {
      if ( isClosed() ) {
        bSessionWait = false;
        return setResult( rcNotConnected,
                          "Not connected to server controller", ei );
      }
      bWaiting = true;
      bReplied = false;
    }

    sendSignal( si );

    boolean bTimedOut = false;
    synchronized ( this ) {
      long iDeadline = System.currentTimeMillis() + iResponseTimeout;
      while ( bReplied == false && isClosed() == false ) {
        long iWait = 0;
        if ( iResponseTimeout > 0 ) {
          iWait = iDeadline - System.currentTimeMillis();
          if ( iWait <= 0 ) {
            bTimedOut = true;
            break;
          }
        }
        try {
          wait( iWait );
        }
        catch ( InterruptedException e ) {
          // keep the interrupt so that a stopped Q thread ends
          Thread.currentThread().interrupt();
          break;
        }
      }
      bWaiting = false;
      bSessionWait = false;

      if ( bReplied ) {
        return setResult( iReplyCode, sReplyMessage, ei );
      }
    }

    if ( bTimedOut ) {
      // a late Ack would release the next request: drop the connection
      disconnect();
      return setResult( rcNotConnected,
                        "No response from server controller at " + sHost, ei );
    }
    return setResult( rcNotConnected,
                      "Connection to server controller at " + sHost + " lost",
                      ei );
  }

  private boolean setResult( int iResultCode, String sMessage, ErrorInfo ei )
  {
    this.iResultCode = iResultCode;
    this.sErrorMessage = sMessage;

    if ( ei != null ) {
      ei.init( iResultCode, sMessage );
    }

    return iResultCode == 0;
  }

  /**
   * Closes the connection and stops the Q's.  Safe on a stream which was
   * never connected or is already closed.
   */
  public void disconnect()
  {
    if ( isClosed() == false ) {
      close();
    }

    // the reader thread posts its failure before it ends: wait for it so
    // that it cannot post onto the Q of a later connection
    if ( th != null && th != Thread.currentThread() ) {
      try {
        th.join();
      }
      catch ( InterruptedException e ) {
        Thread.currentThread().interrupt();
      }
    }

    iServerState = 0;

    if ( bQsStopped == false ) {
      if ( qDispatch != null ) {
        qDispatch.interrupt();
      }
      qCallback.interrupt();
      bQsStopped = true;
    }

    synchronized ( this ) {
      notifyAll();
    }
  }

  private static Q startQ( String sName )
  {
    Q q = new Q( sName );
    q.setDaemon( true );
    q.start();
    return q;
  }

  /**
   * Override to connect to the active server of a cluster.
   */
  protected boolean isRedirectToMaster()
  {
    return false;
  }

  // Factored Receive Handlers ********************************************

  protected void handleConnectionFailed()
  {
    // ignore the failure of an earlier connection
    if ( Thread.currentThread() != qDispatch ) {
      return;
    }

    if ( isClosed() == false ) {
      close();
    }

    // the state is unknown again, so that it can be initialized
    iServerState = 0;

    synchronized ( this ) {
      notifyAll();
    }
  }

  protected void handleSetSessionNo( int iSession,
                                     int iState,
                                     int iClusterMode,
                                     long iTimestamp )
  {
    int iStateOld = iServerState;
    int iClusterModeOld = this.iClusterMode;

    this.iSession = iSession;
    this.iTimestamp = iTimestamp;
    this.iServerState = iState;
    this.iClusterMode = iClusterMode;

    // the listeners hear of the session's state before startSession returns
    if ( iClusterMode != iClusterModeOld ) {
      handleClusterModeChange( iClusterMode );
    }
    if ( iState != iStateOld ) {
      handleServerStateChange( iState );
    }

    synchronized ( this ) {
      if ( bWaiting && bSessionWait ) {
        reply( 0, "" );
      }
    }
  }

  protected void handleStateChange( int iState )
  {
    iServerState = iState;
    handleServerStateChange( iState );
  }

  protected void handleSetClusterMode( int iClusterMode )
  {
    this.iClusterMode = iClusterMode;
    handleClusterModeChange( iClusterMode );
  }

  protected synchronized void handleAck( int iResultCode, String sMessage )
  {
    // an Ack that no request waits for is ignored
    if ( bWaiting && bSessionWait == false ) {
      reply( iResultCode, sMessage );
    }
  }

  protected void handleSetMasterHostName( String sMasterHostName )
  {
    this.sMasterHostName = sMasterHostName;
  }

  private void reply( int iResultCode, String sMessage )
  {
    iReplyCode = iResultCode;
    sReplyMessage = sMessage;
    bReplied = true;
    notifyAll();
  }

  protected void handleServerStateChange( int iState )
  {
  }

  protected void handleClusterModeChange( int iClusterMode )
  {
  }

  // End Factored Receive Handlers ****************************************
}
