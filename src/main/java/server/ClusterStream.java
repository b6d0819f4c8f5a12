/*
 * Client end of a control stream to another cluster server, used to pull its system info,
 * partition counts, entity names and info, file chunks and sync transactions. Each getter sends a
 * request signal through send, which always records the outcome in the shared eri. Reply signals
 * come back through receiveSignal and are dispatched to a handleSet method. That method stores the
 * value in a field, and the getter returns that field. A failed send makes the getter disconnect
 * and throw CSException.
 */
package server;

/**
 * Stream used to talk to other servers in the cluster to copy their state.
 */
public class ClusterStream extends CControlStream
{
  // info which is set by handler methods
  private KVSet kvsSystemInfo;
  /**
   * Each reply field holds only the value its handler last stored, and the next request of the
   * same kind overwrites it.
   */
  private FileInfoSet fisSystem;
  private int cPartitions;
  private StringSet ssEntityNames;
  private EntityInfo ei;
  private byte [] byFileChunk;
  private int nFileChunk;
  private SyncTrans st;

  private long iConnectTimeout;
  private long iResponseTimeout;

  /**
   * Every send from this stream shares this object, so error() reports the code and message of the
   * most recent failed request.
   */
  private ErrorInfo eri = new ErrorInfo();


  /**
   * Constructor.  One should call login() soon after this.
   */
  public ClusterStream( String sHost,
                        long iConnectTimeout,
                        long iResponseTimeout )
  {
    // Uses "Cluster" as the login name passed to the full constructor.
    this( sHost, "Cluster", iConnectTimeout, iResponseTimeout );
  }

  public ClusterStream( String sHost,
                        String sLogin,
                        long iConnectTimeout,
                        long iResponseTimeout )
  {
    super( "ClusterStream", sHost, sLogin, iConnectTimeout, iResponseTimeout );
  }




  /**
   * Sends an admin login for this stream's client.
   */
  public boolean login()
  {
    // Returns send's result instead of throwing, unlike the getRemote methods.
    return send( new LoginAdmin( iSession,
                                 sClient,
                                 "",
                                 "",
                                 "",
                                 0,
                                 "",
                                 "" ) );
  }


  /**
   * Sends the request, then merges the file list stored by handleSetRemoteSystemInfo into the
   * caller's fis and returns the KV set stored by that same handler.
   */
  public KVSet getRemoteSystemInfo( FileInfoSet fis )
      throws CSException
  {
    if ( send( new GetRemoteSystemInfo( iSession, "" ) ) == false ) {
      error( "RemoteSystemInfo" );
    }

    fis.addMulti( fisSystem );

    return kvsSystemInfo;
  }

  public int getRemoteCountPartitions( String sSite ) throws CSException
  {
    if ( send( new GetRemoteCountPartitions( iSession, "", sSite ) )
                   == false ) {
      error( "RemoteCountPartitions" );
    }

    return cPartitions;
  }

  public StringSet getRemoteEntityNames( int iEntityType,
                                         String sSite,
                                         int iPartition )
      throws CSException
  {
    if ( send( new GetRemoteEntityNames( iSession,
                                         "",
                                         iEntityType,
                                         sSite,
                                         iPartition ) ) == false ) {
      error( "RemoteEntityNames" );
    }

    return ssEntityNames;
  }


  public EntityInfo getRemoteEntityInfo( String sName ) throws CSException
  {
    if ( send( new GetRemoteEntityInfo( iSession,
                                        "",
                                        sName ) ) == false ) {
      error( "RemoteEntityInfo" );
    }

    return ei;
  }


  /**
   * Copies the whole reply array to the start of by, so by must be at least byFileChunk.length
   * long or arraycopy throws IndexOutOfBoundsException. The value returned is the reply's
   * nFileChunk count, not the array length.
   */
  public int getRemoteFileChunk( FileInfo fi,
                                 long iPos,
                                 int nMaxBytes,
                                 byte [] by )
      throws CSException
  {
    if ( send( new GetRemoteFileChunk( iSession, "", fi, iPos, nMaxBytes ) )
                == false ) {
      error( "RemoteFileChunk" );
    }

    System.arraycopy( byFileChunk, 0, by, 0, byFileChunk.length );
    return nFileChunk;
  }

  public boolean startSyncSession()
  {
    // Identifies this side by the name NetworkMan.getHostName() returns, and reports failure by
    // return value rather than by exception.
    return send( new StartSyncSession( iSession, "", NetworkMan.getHostName() ) );
  }

  public SyncTrans getNextTrans() throws CSException
  {
    if ( send( new GetNextTrans( iSession, "" ) ) == false )
    {
      error( "GetNextTrans" );
    }
    return st;
  }


  protected void handleConnectionFailed()
  {
    // immediate connection failure message
    Log.log( "Cluster Stream socket connection failed!" );
    super.handleConnectionFailed();
  }

  // tells the remote server about a split brain; the result is ignored
  public void splitBrain( String sHost, long iStartTime )
  {
    send( new SplitBrain( iSession, "", sHost, iStartTime ) );
  }

  /**
   * Routes every request through the two-argument send with eri, so the result code is there for
   * error().
   */
  public boolean send( ControlSignal si )
  {
    return send( si, eri );
  }

  /**
   * Any incoming signal must be a ControlSignal, or the cast throws ClassCastException. Dispatch
   * calls the matching handleSet method below.
   */
  public void receiveSignal( Signal si )
  {
    ((ControlSignal)si).dispatch( this );
  }

  public void handleSetRemoteSystemInfo( KVSet kvsSystemInfo,
                                         FileInfoSet fisSystem )
  {
    this.kvsSystemInfo = kvsSystemInfo;
    this.fisSystem = fisSystem;
  }

  public void handleSetRemoteCountPartitions( int cPartitions )
  {
    this.cPartitions = cPartitions;
  }

  public void handleSetRemoteEntityNames( StringSet ssEntityNames )
  {
    this.ssEntityNames = ssEntityNames;
  }

  public void handleSetRemoteEntityInfo( EntityInfo ei )
  {
    this.ei = ei;
  }

  public void handleSetRemoteFileChunk( int nFileChunk, byte [] byFileChunk )
  {
    this.nFileChunk = nFileChunk;
    this.byFileChunk = byFileChunk;
  }

  public void handleSetNextTrans( SyncTrans st )
  {
    this.st = st;
  }

  /**
   * Disconnect and throw an exception with the error message
   */
  private void error( String sError ) throws CSException
  {
    // Disconnects before throwing so the stream is not left connected after a failed request. For
    // example, code 5 on an entity-name request gives "RemoteEntityNames Code: 5 Message: "
    // followed by eri's message.
    disconnect();

    throw new CSException( sError + " Code: " + eri.getResultCode()
                                  + " Message: "
                                  + eri.getErrorMessage() );
  }


  /**
   * Its own result code stays 0 because the one-string DLException constructor does not set it, so
   * the remote code appears only in the message text.
   */
  public static class CSException extends DLException
  {
    public CSException( String sError )
    {
      super( sError );
    }
  }
}
