package updater;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;


// A badge at its own loopback address (127.0.0.2). The server answers a badge on the port the
// badge wrote to (signals 5002, updater 5400); the tests bind the server to 127.0.0.1
// (VOCERA_LOCAL_HOST_ADDRESS), and the badge holds the same ports at its address.
class FakeBadge {

    static final int iSignature = 0xAEAEAEAE;

    private static final String sBadgeAddr = "127.0.0.2";
    private static final String sServerAddr = "127.0.0.1";

    private DatagramSocket dsSignal;
    private DatagramSocket dsUpdater;
    private byte[] byMAC;
    private int iSequenceNumber;

    FakeBadge(byte[] byMAC) throws IOException
    {
        this.byMAC = byMAC;
        InetAddress ina = InetAddress.getByName(sBadgeAddr);
        dsSignal = new DatagramSocket(new InetSocketAddress(ina, 5002));
        dsUpdater = new DatagramSocket(new InetSocketAddress(ina, 5400));
        dsSignal.setSoTimeout(5000);
        dsUpdater.setSoTimeout(5000);
    }

    void close()
    {
        dsSignal.close();
        dsUpdater.close();
    }

    // Sends a ping with the version word given to the badge signal port.
    void sendPing(int iVersion) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(iSignature);
        dos.writeShort(3);
        dos.writeInt(iVersion);
        dos.writeInt(1);
        dos.write(byMAC);
        send(dsSignal, bos.toByteArray(), 5002);
    }

    // Waits for the badge signal with the code given and returns its version word.
    int receiveSignal(int iCode) throws IOException
    {
        while (true) {
            DataInputStream dis = receive(dsSignal);
            if (dis.readInt() != iSignature)
                continue;
            int iCodeRead = dis.readShort();
            int iVersion = dis.readInt();
            if (iCodeRead == iCode)
                return iVersion;
        }
    }

    // Sends an updater request: the code and the body that follows the sequence number. Returns
    // the body of the answer with the same code and sequence number.
    DataInputStream request(int iCode, byte[] byBody) throws IOException
    {
        iSequenceNumber++;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(iSignature);
        dos.writeShort(iCode);
        dos.writeInt(iSequenceNumber);
        dos.write(byBody);
        send(dsUpdater, bos.toByteArray(), 5400);
        while (true) {
            DataInputStream dis = receive(dsUpdater);
            if (dis.readInt() == iSignature && dis.readShort() == iCode && dis.readInt() == iSequenceNumber)
                return dis;
        }
    }

    // Reads a whole Gen 2 file, in chunks, by its index in the file list (-1 for the list).
    byte[] readGen2File(int iFileIndex) throws IOException
    {
        ByteArrayOutputStream bosFile = new ByteArrayOutputStream();
        while (true) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(0);
            dos.write(byMAC);
            dos.writeInt(bosFile.size());
            dos.writeInt(200);
            dos.writeInt(iFileIndex);
            DataInputStream dis = request(0x10, bos.toByteArray());
            byte[] byChunk = new byte[dis.readInt()];
            dis.readFully(byChunk);
            bosFile.write(byChunk);
            if (byChunk.length < 200)
                return bosFile.toByteArray();
        }
    }

    private void send(DatagramSocket ds, byte[] by, int iPort) throws IOException
    {
        ds.send(new DatagramPacket(by, by.length, InetAddress.getByName(sServerAddr), iPort));
    }

    private DataInputStream receive(DatagramSocket ds) throws IOException
    {
        byte[] by = new byte[70000];
        DatagramPacket dp = new DatagramPacket(by, by.length);
        try {
            ds.receive(dp);
        }
        catch (SocketTimeoutException e) {
            throw new AssertionError("no answer on port " + ds.getLocalPort());
        }
        return new DataInputStream(new ByteArrayInputStream(by, 0, dp.getLength()));
    }
}
