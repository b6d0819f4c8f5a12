package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/** A gateway for e.g. Inet gateway and VMI server and NCI.
* The gateway is really just a listener for signals from connected clients.
*/

public abstract class Gateway extends TCPSignalStream
  {
    /**
     * Interval in milliseconds between heartbeats sent to the client.
     */
    public static final long msHeartRate = 5000L;
    
    private Server s; // the server that we gateway
    private String sClientID;

    // result codes
    public static final int rcAccepted = 0;
    public static final int rcFailed = 1;
    public static final int rcNotConnected = 2;
    public static final int rcInvalidLoginID = 3;
    public static final int rcLicenseFailed = 4;
    public static final int rcInvalidClientID = 5;
        
    public Gateway(String sName, Server s)
      {
        super(sName);
        this.s = s;
      }

    public void start(Socket so, Q q)
      {
        super.start(so, q);
        // Started after the stream starts, so the first heartbeat goes out on an open socket.
        startHeartbeat();
      }

      
    public String getClientID()
      {
        return sClientID;
      }

    /** Kick off a repeater for sending heartbeats
    * Start another call if we are still open.
    */
    private void startHeartbeat()
      {
        class HeartbeatEvent extends Q.Event
          {
            public void log()
              {
              }
              
            public void dispatch()
              {
                // Each event reposts itself every msHeartRate. Once the stream is closed the chain
                // stops by itself, so nothing has to cancel it.
                if (!isClosed())
                  {
                    sendSignal(new HeartbeatSignal());
                    s.post(msHeartRate, this);
                  }
              }
          }
        s.post(msHeartRate, new HeartbeatEvent());
      }

    public Signal readSignal(DataInputStream is)
        throws IOException
      {
        return GatewaySignal.read(is);
      }

    /** Deliver the specified signal to ourselves (calls its dispatch() method).
    */
    public void receiveSignal(Signal si)
      {
        Log.log(34, null, "RX ", si);
        ((GatewaySignal)si).dispatch(this);
      }

    protected void handleConnectionFailed()
      {
        close();
      }


    public void sendAck(int iResultCode)
      {
        sendSignal(new AckSignal(iResultCode));
      }
              
    /** Send the specified signal out (a threadsafe call)
    * If si is loggable, then spit it out to the log file.
    */
    public void sendSignal(GatewaySignal si)
      {
        if (si.isLoggable())
          {
            Log.log(35, null, "TX ", si);
          }
        super.sendSignal(si);
      }

    protected boolean setClientID(String sClientID)
      {
        // Stored before checkLicense so an implementation can read it through getClientID. It
        // stays set even when the check fails. An ack is sent in both cases.
        this.sClientID = sClientID;
        if (checkLicense())
          {
            sendAck(rcAccepted);
            return true;
          }
        else
          {
            sendAck(rcLicenseFailed);
            return false;
          }
      }

    /** Return TRUE if the system license for the client exists and OK.
    * Issue a message to log describing why the license failed if we decide to do that.
    */
    protected abstract boolean checkLicense();

    ////////////////////////////////////////////////////////
    // GatewaySignal
    public abstract static class GatewaySignal extends Signal
      {
        public static final int stControl = 0;
        public static final int stNCI = 1;
        public static final int stVMI = 2; 

        private int iType;

        // constructor (for subclass use only)
        protected GatewaySignal(int iType, int iCode)
          {
            super(iCode);
            this.iType = iType;
          }

        /** Read the specified signal from the specified stream.
        * Can't do this generically, so we have to be a bit dirty with the types here.
        */
        public static Signal read(DataInputStream s)
            throws IOException
          {
            int iSignature = s.readInt();
            // Every signal starts with this fixed marker; a mismatch means the stream is out of
            // step, and reading stops with an exception.
            if (iSignature != -1364283730)
              {
                throw new IOException("Invalid signal or corrupt stream");
              }
            // Read order is marker, short code, then int type; write must produce the type after
            // the base fields. stNCI has no case here, so that type is rejected.
            int iCode = s.readShort();
            int iType = s.readInt();
            switch (iType)
              {
                case stControl:
                  return ControlSignal.read(s, iCode);
                case stVMI:
                  return VMIMan.VMISignal.read(s, iCode);
                default:
                  throw new IOException("Invalid signal or corrupt stream.");
              }
          }

        public void write(DataOutputStream s)
          throws IOException
          {
            super.write(s);
            // The type goes after the base signal fields, where read expects it.
            s.writeInt(iType);
          }

        /** This will give us the signal name
        */
        public String toString()
          {
            return getName();
          }

        /** Default dispatch method (fail!)
        */
        public void dispatch(Gateway g)
          {
            // Any signal type delivered through receiveSignal must override this.
            Debug.fail();
          }
          
        /** Return the name of the signal type, for logging purposes.
        */
        public abstract String getName();
          
      }

    private abstract static class ControlSignal extends GatewaySignal
      {
        public static final int siAck = 0;
        public static final int siHeartbeat = 1;
        public static final int siClientID = 2;

        protected ControlSignal(int iCode)
          {
            super(stControl, iCode);
          }

        /** Acks and heartbeats from the client need no handling.
        */
        public void dispatch(Gateway g)
          {
          }

        public static Signal read(DataInputStream s, int iCode)
            throws IOException
          {
            // An unknown code hits Debug.fail and then null is returned to the caller.
            switch(iCode)
              {
                case siAck:
                  return new AckSignal(s.readInt());
                case siHeartbeat:
                  return new HeartbeatSignal();
                case siClientID:
                  return ClientIDSignal.read(s);
                default:
                  Debug.fail();
                  return null;
              }
          }
      }

    /** Acknowledgement carrying a result code back to the client
    */
    private static class AckSignal extends ControlSignal
      {
        private int iResultCode;

        /**
         * Indexed by iCode. An AckSignal is always built with siAck, which is 0, so one entry
         * covers it.
         */
        public static final String[] sNames =
          {
            "AckGateway"
          };

        public AckSignal(int iResultCode)
          {
            super(siAck);
            this.iResultCode = iResultCode;
          }

        public String getName()
          {
            Debug.assertx(0 <= iCode && iCode < sNames.length);
            return sNames[iCode];
          }
          
        public void write(DataOutputStream s)
            throws IOException
          {
            super.write(s);
            s.writeInt(iResultCode);
          }

        public String toString()
          {
            return super.toString() + " iResultCode=" + iResultCode;
          }
          
      }

    private static class HeartbeatSignal extends ControlSignal
      {
        public HeartbeatSignal()
          {
            super(siHeartbeat);
          }

        public String getName()
          {
            return "Gateway Heartbeat";
          }
            
        /**
         * Heartbeats are not logged on send; they go out every five seconds and would flood the
         * log.
         */
        public boolean isLoggable()
          {
            return false;
          }
            
        public String toString()
          {
            return super.toString();
          }
      }

    private static class ClientIDSignal extends ControlSignal
      {
        private String sClientID;
        private String sVersion;

        public ClientIDSignal(String sClientID, String sVersion)
          {
            super(siClientID);
            this.sClientID = sClientID;
            this.sVersion = sVersion;
          }

        public String getName()
          {
            return "ClientID";
          }

        public static Signal read(DataInputStream s)
            throws IOException
          {
            // The version is read to keep the stream aligned, but only the client ID reaches the
            // gateway.
            String sClientID = s.readUTF();
            String sVersion = s.readUTF();
            return new ClientIDSignal(sClientID, sVersion);
          }

        /** Dispatch to the Gateway (we're doing it here which is ok
        * because there's just one dispatch() method for all
        * Gateway signals.
        */
        public void dispatch(Gateway g)
          {
            // The boolean result is not needed here because setClientID has already sent the ack.
            g.setClientID(sClientID);
          }

      }

  }
