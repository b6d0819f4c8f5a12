/*
 * Listens for SSL connections on the configured port and passes each client to accept only once
 * its TLS handshake has finished within a time limit. createSocket must run before listenLoop,
 * because the loop reads the socket it stores.
 */
package server;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

/**
  * A SocketMan for SSL connections.
  */
public abstract class SSLSocketMan extends SocketMan
{
  private SSLServerSocket ss;

  // a client that does not finish its handshake in this time is dropped
  private static final int cHandshakeTimeoutMillis = 10000;

  public SSLSocketMan(String sThread, int iPort)
  {
    super(sThread, iPort);
  }

  @Override
  protected void createSocket() throws IOException
  {
    SSLContext sslContext = ServerSSLContext.getSSLContext();
    SSLServerSocketFactory f = sslContext.getServerSocketFactory();
    // Closing the old socket first lets createSocket be called again to rebind.
    if (ss != null)
      ss.close();
    if (ServerConfig.isSingleHosted())
    {
      ss = (SSLServerSocket) f.createServerSocket(getListeningPort());
    }
    else
    {
      // 50 is the backlog of pending connections.
      ss = (SSLServerSocket) f.createServerSocket(
        getListeningPort(), 50, ServerConfig.getHostInetAddress());
    }
    // Zero makes accept block with no time limit.
    ss.setSoTimeout(0);
  }

  @Override
  protected void listenLoop() throws IOException
  {
    while (true)
    {
      Socket so = ss.accept();
      try
      {
        so.setSoTimeout(cHandshakeTimeoutMillis);
        ((SSLSocket) so).startHandshake();
        // Clears the handshake limit so it does not apply to later reads.
        so.setSoTimeout(0);
        accept(so);
      }
      catch (IOException ioe)
      {
        // A failed or timed-out handshake drops only this client, and the loop keeps listening.
        Log.log("SSL Handshake Failed: " + ioe.getMessage());
        so.close();
      }
    }
  }

  public String toString()
  {
    return new StringBuffer().append("SSLSocketMan. ").append(" ListeningPort=").append(getListeningPort()).toString();
  }

}
