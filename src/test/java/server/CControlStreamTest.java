package server;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class CControlStreamTest
{
  private static class TestStream extends CControlStream
  {
    private int iPort;

    TestStream( int iPort, long iResponseTimeout )
    {
      super( "TestStream", "127.0.0.1", "Test", 2000, iResponseTimeout );
      this.iPort = iPort;
    }

    public int getPortNo()
    {
      return iPort;
    }

    public void receiveSignal( Signal si )
    {
      ((ControlSignal)si).dispatch( this );
    }
  }

  // A controller that gives session 7, reads one request, and then either
  // closes the connection or never answers.
  private static ServerSocket startController( final boolean bClose )
    throws Exception
  {
    final ServerSocket ss = new ServerSocket( 0 );
    Thread th = new Thread() {
      public void run()
      {
        try {
          Socket so = ss.accept();
          DataInputStream is = new DataInputStream(
            new BufferedInputStream( so.getInputStream() ) );
          DataOutputStream os = new DataOutputStream( so.getOutputStream() );
          ControlStream.ControlSignal.read( is );
          new ControlStream.SetSessionNo( 7, 1, 0, 99 ).write( os );
          os.flush();
          ControlStream.ControlSignal.read( is );
          if ( bClose ) {
            so.close();
          }
          else {
            Thread.sleep( 60000 );
          }
        }
        catch ( Exception e ) {
        }
      }
    };
    th.setDaemon( true );
    th.start();
    return ss;
  }

  @Test( timeout = 10000 )
  public void sendIsReleasedOnConnectionLoss() throws Exception
  {
    ServerSocket ss = startController( true );
    TestStream ts = new TestStream( ss.getLocalPort(), 0 );
    ErrorInfo ei = new ErrorInfo();

    assertTrue( ts.startSession( ei ) );
    assertEquals( 7, ts.iSession );
    assertFalse( ts.send( new ControlStream.StartServer( 7, "" ), ei ) );
    assertTrue( ei.getResultCode() != 0 );
    assertEquals( 0, ts.getServerState() );

    ts.disconnect();
    ss.close();
  }

  @Test( timeout = 10000 )
  public void sendIsReleasedOnResponseTimeout() throws Exception
  {
    ServerSocket ss = startController( false );
    TestStream ts = new TestStream( ss.getLocalPort(), 500 );

    assertTrue( ts.startSession( null ) );
    long iStart = System.currentTimeMillis();
    assertFalse( ts.send( new ControlStream.StartServer( 7, "" ), null ) );
    assertTrue( System.currentTimeMillis() - iStart < 5000 );
    assertTrue( ts.getResultCode() != 0 );
    // a late Ack must not release the next request
    assertTrue( ts.isClosed() );

    ss.close();
  }

  @Test( timeout = 10000 )
  public void connectFailureIsReturned() throws Exception
  {
    ServerSocket ss = new ServerSocket( 0 );
    int iPort = ss.getLocalPort();
    ss.close();
    TestStream ts = new TestStream( iPort, 0 );
    ErrorInfo ei = new ErrorInfo();

    assertFalse( ts.startSession( ei ) );
    assertTrue( ei.getResultCode() != 0 );
    ts.disconnect();
  }
}
