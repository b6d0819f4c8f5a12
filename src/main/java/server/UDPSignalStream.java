package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A UDPSignalStream is a SignalStream to communicate with Signals past a 
 * socket.  This class handles the lower levels of handling the communications
 * except for actually reading the signal.  Subclasses must deal with that.
 */

public abstract class UDPSignalStream extends SignalStream {

    /**
     * Largest datagram read. Longer packets are cut to this many bytes.
     */
    static final int nMaxSignalStream= 300;

    private int iSendPort;
    private int iReceivePort;
    private DatagramSocket so;
    private DatagramPacket dpWrite;
    private ByteArrayOutputStream bos;
    private DataOutputStream os;
    private boolean bWriteCheckSum;

    /**
     * Create a signal stream with the given name.
     *
     * @param sName         name of the interface
     * @param iSendPort     port to send packets on
     * @param iReceivePort  port to listen for packets on
     * @param bWriteCheckSum whether or not a check sum should be written
     */
    public UDPSignalStream(String sName, int iSendPort, int iReceivePort, boolean bWriteCheckSum) {
        super(sName);

        this.iSendPort = iSendPort;
        this.iReceivePort = iReceivePort;
        this.bWriteCheckSum = bWriteCheckSum;

        bos = new ByteArrayOutputStream();
        os = new DataOutputStream(bos);
    }

    /**
     * Closing the socket makes the blocked receive in run throw, and run then returns.
     */
    public void close() {
        try {
            os.close();
            so.close();
        }
        catch(IOException e) { }
    }

    /**
     * Send the given signal to the client.
     *
     * @param si    signal to send
     * @param ina the IP address to send it to
     */
    public synchronized void sendSignal(Signal si, InetAddress ina) {
        if(ina != null){
            try {
                si.write(os);
                byte[] bySignal = appendCheckSum(bos.toByteArray());
                so.send(new DatagramPacket(bySignal, bySignal.length, ina, iSendPort));
                // The buffer is reset after a send and after a failure, so the next signal never
                // carries leftover bytes.
                bos.reset();
            }
            catch(IOException e) { bos.reset(); postFailed(e); }
        }else{
            Log.log(15,
                    "Attempted to send signal to badge with no IP addr assigned: " + si);
        }
    }

    /**
     * Appends one byte, the XOR of all bytes. Example: 01 02 04 becomes 01 02 04 07, one byte
     * longer.
     */
    private byte[] appendCheckSum(byte[] bySignal){
        if(bWriteCheckSum){
            int nSignal = bySignal.length;
            byte[] byCheckSumSignal = new byte[nSignal+1];
            System.arraycopy(bySignal, 0, byCheckSumSignal, 0, nSignal);
            byte byCheckSum = 0;
            for(int i = 0; i < nSignal; i++){
                byCheckSum = (byte)(byCheckSum ^ bySignal[i]);
            }
            byCheckSumSignal[nSignal] = byCheckSum;
            return byCheckSumSignal;
        }
        else{
            return bySignal;
        }
    }

    /**
     * Read signals from the client.  This method continuously reads from
     * the socket.  This should be started when this object is constructed.
     * This method also should NOT be synchronized.
     */
    public void run() {
        byte[] byRead;
        DatagramPacket dpRead;
        DataInputStream is;
        ByteArrayInputStream bis;

        while (true) {
            try {
                if (ServerConfig.isSingleHosted()) {
                    // The socket is rebuilt on each pass of the outer loop, so a failure leads to
                    // a fresh bind.
                    so = new DatagramSocket(iReceivePort);
                } else {
                    // bind to a specific IP address if multiple networks
                    so = new DatagramSocket(iReceivePort,
                    ServerConfig.getHostInetAddress());
                }

                byRead = new byte[nMaxSignalStream];

                while (true) {
                    try {
                        // A new packet each time restores the full length, because receive shrinks
                        // the length to the data received.
                        dpRead = new DatagramPacket(byRead, nMaxSignalStream);
                        so.receive(dpRead);
                        bis = new ByteArrayInputStream(byRead);
                        is = new DataInputStream(bis);
                        postSignal(readSignal(is, dpRead.getAddress()));
                    }
                    catch(IOException e) {
                        // A closed socket means close() was called, so the reader stops instead of
                        // reporting a failure.
                        if (so.isClosed()) {
                            return;
                        }
                        postFailed(e);
                    }
                }
            }
            catch(Exception e) {
                // close the socket if we can
                if (so != null) {
                    // The socket is closed before retrying, so the rebind can reuse the port.
                    so.close();
                }
                Debug.fail(e);
            }
        }
    }

    /**
     * Prints out something that will identify this instance of UDPSignalStream
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("UDPSignalStream.");
        sb.append(" Send Port: ");
        sb.append(iSendPort);
        sb.append(" Receive Port: ");
        sb.append(iReceivePort);

        return sb.toString();
    }

    /**
     * Read a signal from the client.
     *
     * @param is    intput stream
     * @param ina IP address that the packet came from
     * @return signal read
     * @exception IOException in case of I/O problems
     */
    protected abstract Signal readSignal(DataInputStream is, InetAddress ina) throws IOException;
}
