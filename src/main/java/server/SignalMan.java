/*
 * Base signal manager tied to one User, with empty defaults for sending, handling, flushing and
 * address changes that subclasses can override. A link failure is handed to the user's state. A
 * Server reference shared by all instances and set once by init is used to build ServerNames
 * signals from cluster data.
 */
package server;

import java.net.InetAddress;

// This is a master class for signal managers, including
// ClientSignalMan and BadgeSignalMan.
//

public class SignalMan {

  protected static Server s;
  
  protected User u;

  // Initialize all signal men.
  //
  public static void init( Server s ) {
    // The Server is stored before the subclass inits run, so any static use of s during or after
    // them, including getServerNamesSignal, sees it.
    SignalMan.s = s;
    BadgeSignalMan.init();
    ClientSignalMan.init();
  }
  
  public SignalMan( User u ) { this.u = u; }
  
  public void setUser( User u ) { this.u = u; }

  public void sendSignal( BadgeSignal si ) {}
  
  public void handleSignal( BadgeSignal si ) {}

  public void flush() {}

  public int getPortNo() { return 0; }
  
  public boolean isPhoneClient() { return false; }
  
  public void linkFailed() { u.getState().handleLinkFailed(); }

  public void changeIPAddr( InetAddress inaOld, InetAddress inaNew ) {}
  
  public void sendServerNamesSignal() {}
  
  protected static BadgeSignal.ServerNames getServerNamesSignal
    ( int iSerialNo, MACAddr ma, InetAddress ina, boolean bRedirect )
  {
    // Cluster members are joined with commas, and the master host name is passed alongside. This
    // needs init to have run first, otherwise s is null.
    ClusterMan clm = s.getClusterMan();
    return new BadgeSignal.ServerNames
      ( iSerialNo, ma, ina, clm.getClusterMembers().toDelimited(","),
        clm.getMasterHostName(), bRedirect );
  }

}
