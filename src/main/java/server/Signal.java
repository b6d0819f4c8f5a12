package server;

import java.io.DataOutputStream;
import java.io.IOException;

// This is the abstract base class for all signals that get sent to
// or from the server.  Subclasses provide concrete types for
// specific signals that this server deals with.
//

public abstract class Signal {

  // Every signal written to a stream starts with this signature.
  public static final int iSignalSignature = -1364283730;

  int iSignature = iSignalSignature;
  int iCode; 
  
  public Signal( int iCode ) {
    this.iCode = iCode;  
  }

  // Signals have a code, which represents their type
  //
  public int getCode() { return iCode; }

  // Immediate signals can be processed as they arrive without
  // waiting for the main thread.
  //
  public boolean isImmediate() { return false; }
  
  // Most signals get logged; signals that are too numerous to list
  // individually can override this.
  //
  public boolean isLoggable() { return true; }

  // Set the receive time in the signal.  Signals that don't store
  // times should ignore this message.
  //
  public void setReceiveTime() { }
  
  /**
   * The stream form is the signature, then the code via writeShort, which keeps only the low 16
   * bits of iCode. Codes must fit in 16 bits to come back unchanged.
   */
  public void write( DataOutputStream s ) throws IOException {
    s.writeInt( iSignature );
    s.writeShort( iCode );
  }

  public String toString() { return getClass().getName(); }
  
  public static class Event extends Q.Event {
    protected Signal s;
    protected SignalStream ss;

    public Event( Signal s, SignalStream ss ) { this.s = s; this.ss = ss; }
    
    public void log() {}
    
    /**
     * This runs when the Q dispatches the event, not on the stream's own thread, so receiveSignal
     * sees signals in the order they were posted.
     */
    public void dispatch() { ss.receiveSignal(s); }
    
    public String toString() { return "SignalEvent: "+s; }

  }

}
