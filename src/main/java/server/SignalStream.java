package server;

import java.io.IOException;

// This abstract class operates as the driver for a signal stream.
// Incoming signals are not handled directly, but rather posted on
// the Q for delivery to the main processor.
//

public abstract class SignalStream implements Runnable {

  protected Q q;
  
  protected Server s;
  
  protected Thread th;
  
  protected String sName; 

  public SignalStream( String sName ) { this.sName = sName; }

  public String getName() { return sName; }
  

  // Start up the signal stream on its own thread, posting
  // events to the given Q.
  //
  public void start( Q q ) {
    // q is assigned before the thread starts so that postSignal calls from run() see it.
    // postSignal before start() would fail on a null q.
    this.q = q;
    th = new Thread(this,sName);
    th.start();
  }

  // This method is the driver for the stream, run on the
  // stream's own thread.
  //
  public abstract void run();

  // This gets called from the Q when a posted signal is
  // dispatched to this stream.
  //
  public abstract void receiveSignal( Signal s );

  
  // A subclass should call this to post a signal to the server.
  //
  protected void postSignal( Signal si ) {
    // A null signal is dropped without posting anything.
    if (si != null) {
      q.post(new Signal.Event(si,this));
    }
  }
  
  // A subclass should call this when a link problem is detected.
  //
  protected void postFailed( IOException e ) {
    // This event carries the failure over to the Q, so handleConnectionFailed runs on the
    // dispatching thread rather than on the stream's thread. The exception itself is not passed
    // on.
    class ConnectionFailed extends Q.Event {
      public void log() {}
      public void dispatch() { handleConnectionFailed(); }
      public String toString() { return "ConnectionFailed"; }
    }
    q.post( new ConnectionFailed() );
  }
  
  /**
   * The default ignores failures; subclasses override it to react.
   */
  protected void handleConnectionFailed() {}
  
}
