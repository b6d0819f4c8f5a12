package server;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Vector;

// An outside application on VMIMan's port (IPVMIListeningPortNo, or the SSL port): it writes the
// signals Gateway.GatewaySignal.read and VMIMan.VMISignal.read read, and reads those the server
// writes: the gateway's Ack and Heartbeat, and VMIMan's AckVMI and ResponseVMI.
public class SimulatedApplication {

    // signal types and codes as Gateway and VMIMan number them
    public static final int stControl = 0;
    public static final int stVMI = 2;
    private static final int siAck = 0;
    private static final int siHeartbeat = 1;
    private static final int siClientID = 2;
    public static final int siMessage = 0;
    public static final int siAckVMI = 1;
    public static final int siResponseVMI = 2;
    public static final int siDeleteMessage = 3;

    private Socket so;
    private DataInputStream is;
    private DataOutputStream os;
    private Vector vPending = new Vector();     // signals read while waiting for another

    public SimulatedApplication(Socket so) throws IOException
    {
        this.so = so;
        so.setSoTimeout(10000);
        is = new DataInputStream(new BufferedInputStream(so.getInputStream()));
        os = new DataOutputStream(so.getOutputStream());
    }

    public static SimulatedApplication connect(int iPort) throws IOException
    {
        return new SimulatedApplication(new Socket("127.0.0.1", iPort));
    }

    // Sends the client ID and returns the gateway's result code.
    public int logIn(String sClientID) throws IOException
    {
        writeHeader(siClientID, stControl);
        os.writeUTF(sClientID);
        os.writeUTF("1.0");
        os.flush();
        return readAck();
    }

    // Sends a message for a user's login or a group and returns the result code.
    public int sendMessage(int iMessageID, String sLogin, String sText, int iPriority, String sResponses) throws IOException
    {
        return sendMessage(iMessageID, sLogin, sText, iPriority, "", sResponses);
    }

    // The same, with the phone number to call back ("" for none).
    public int sendMessage(int iMessageID, String sLogin, String sText, int iPriority, String sPhoneNo, String sResponses) throws IOException
    {
        writeHeader(siMessage, stVMI);
        os.writeInt(iMessageID);
        os.writeUTF(sLogin);
        os.writeUTF(sText);
        os.writeInt(0);
        os.writeInt(iPriority);
        os.writeUTF(sPhoneNo);
        os.writeUTF(sResponses);
        os.writeUTF("");
        os.flush();
        return readAck();
    }

    // Asks for a message sent to a user's login to be deleted and returns the result code.
    public int deleteMessage(int iMessageID, String sLogin) throws IOException
    {
        writeHeader(siDeleteMessage, stVMI);
        os.writeInt(iMessageID);
        os.writeUTF(sLogin);
        os.flush();
        return readAck();
    }

    // Answers the gateway with a heartbeat and an Ack of the result code given.
    public void sendHeartbeatAndAck(int iResultCode) throws IOException
    {
        writeHeader(siHeartbeat, stControl);
        writeHeader(siAck, stControl);
        os.writeInt(iResultCode);
        os.flush();
    }

    // Reads the next gateway Ack and returns its result code.
    public int readAck() throws IOException
    {
        Vector v = read(stControl, siAck);
        return ((Integer)v.elementAt(0)).intValue();
    }

    // Reads the next VMI signal of the code given, keeping others for later and skipping
    // heartbeats, and returns its fields: message ID, login and the ack code or the response.
    public Vector readVMISignal(int iCode) throws IOException
    {
        return read(stVMI, iCode);
    }

    // True when the server closes the connection within a few seconds.
    public boolean isClosedByServer() throws IOException
    {
        long iEnd = System.currentTimeMillis() + 5000;
        so.setSoTimeout(500);
        while (System.currentTimeMillis() < iEnd) {
            try {
                if (is.read() == -1)
                    return true;
            }
            catch (SocketTimeoutException e) {
            }
        }
        return false;
    }

    public void close() throws IOException
    {
        so.close();
    }

    private void writeHeader(int iCode, int iType) throws IOException
    {
        os.writeInt(Signal.iSignalSignature);
        os.writeShort(iCode);
        os.writeInt(iType);
    }

    private Vector read(int iTypeWanted, int iCodeWanted) throws IOException
    {
        for (int i = 0; i < vPending.size(); i++) {
            Vector v = (Vector)vPending.elementAt(i);
            if (((Integer)v.elementAt(0)).intValue() == iTypeWanted && ((Integer)v.elementAt(1)).intValue() == iCodeWanted) {
                vPending.removeElementAt(i);
                return new Vector(v.subList(2, v.size()));
            }
        }
        // heartbeats keep coming: give up on the wanted signal after a while all the same
        long iEnd = System.currentTimeMillis() + 10000;
        while (true) {
            if (System.currentTimeMillis() > iEnd)
                throw new SocketTimeoutException("no signal type " + iTypeWanted + " code " + iCodeWanted);
            if (is.readInt() != Signal.iSignalSignature)
                throw new IOException("corrupt stream");
            int iCode = is.readShort();
            int iType = is.readInt();
            Vector v = new Vector();
            if (iType == stControl && iCode == siAck)
                v.addElement(Integer.valueOf(is.readInt()));
            else if (iType == stVMI && iCode == siAckVMI) {
                v.addElement(Integer.valueOf(is.readInt()));
                v.addElement(is.readUTF());
                v.addElement(Integer.valueOf(is.readInt()));
            }
            else if (iType == stVMI && iCode == siResponseVMI) {
                v.addElement(Integer.valueOf(is.readInt()));
                v.addElement(is.readUTF());
                v.addElement(is.readUTF());
            }
            else if (!(iType == stControl && iCode == siHeartbeat))
                throw new IOException("unexpected signal type " + iType + " code " + iCode);
            if (iType == iTypeWanted && iCode == iCodeWanted)
                return v;
            if (!(iType == stControl && iCode == siHeartbeat)) {
                v.insertElementAt(Integer.valueOf(iCode), 0);
                v.insertElementAt(Integer.valueOf(iType), 0);
                vPending.addElement(v);
            }
        }
    }
}
