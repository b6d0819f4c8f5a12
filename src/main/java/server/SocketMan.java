/*
 * Runs an accept loop on its own thread: run creates the listening socket, then blocks accepting
 * connections and hands each one to the subclass's accept. An IOException is reported through
 * Debug.fail and the outer loop creates the socket again, closing the old one first. With a single
 * host it binds on all interfaces, otherwise on the configured host address with a backlog of 50.
 */
package server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

//////////////////////////////////////////////////////////////////////////////

abstract public class SocketMan extends Thread {

   private int iPort;                     // listening port

   private ServerSocket ss;               // listening socket

///////////////////////////////////////////////////////////////////////////////

   public SocketMan(String sThread, int iPort) {
      super(sThread);
      this.iPort = iPort;
   }

   public int getListeningPort() {
      return iPort;
   }

///////////////////////////////////////////////////////////////////////////////

   public void run() {
      while(true) {
         try {
            createSocket();
            listenLoop();
         } catch ( IOException e ) {
            Debug.fail(e);
         }
      }
   }

   protected void createSocket() throws IOException {
      if( ss != null )
         ss.close();
      if( ServerConfig.isSingleHosted() )
         ss = new ServerSocket(iPort);
      else
         ss = new ServerSocket(iPort, 50, ServerConfig.getHostInetAddress());
      // A timeout of 0 makes accept wait indefinitely, so listenLoop leaves only through an
      // exception.
      ss.setSoTimeout(0);
   }

   protected void listenLoop() throws IOException {
      Socket so;
      while ( true ) {
         so = ss.accept(); //closing this socket also closes all sub-streams
         // accept runs on this thread, so a slow handler delays the next connection.
         accept(so);
      }
   }

///////////////////////////////////////////////////////////////////////////////

   public String toString() {
      return "SocketMan.  ListeningPort=" + iPort;
   }

///////////////////////////////////////////////////////////////////////////////

   protected abstract void accept(Socket so);

}

//////////////////////////////////////////////////////////////////////////////
