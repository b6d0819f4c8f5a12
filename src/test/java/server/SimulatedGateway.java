package server;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

// A VTS telephony gateway for the tests: it connects to PhoneMan's port and writes and reads the
// phone signals as PhoneSignal does (signature, code, line, session, then the signal's fields). It
// answers the server's heartbeats and keeps every other signal the server sends, with its fields.
// Each line's audio port (IPBasePhonePortNo + line) can be opened to hear the speech port's side
// channel, which plays the line's prompts there, and to speak to it.
public class SimulatedGateway {

    // A signal from the server: its code, line, session and fields in the order written.
    public static class Received {
        public int iCode;
        public int iLine;
        public int iSession;
        public Vector vFields = new Vector();

        public Object get(int i)
        {
            return vFields.elementAt(i);
        }

        public String toString()
        {
            return PhoneSignal.sNames[iCode] + " line=" + iLine + " session=" + iSession + " " + vFields;
        }
    }

    private Socket so;
    private DataInputStream is;
    private DataOutputStream os;
    private Vector vReceived = new Vector();

    public SimulatedGateway(Server s) throws IOException
    {
        so = new Socket("127.0.0.1", s.getConfig().getPhoneListeningPortNo());
        is = new DataInputStream(new BufferedInputStream(so.getInputStream()));
        os = new DataOutputStream(so.getOutputStream());
        Thread t = new Thread("SimulatedGateway") {
            public void run() {
                read();
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public synchronized void initGateway(String sExtSiteName) throws IOException
    {
        DataOutputStream s = begin(PhoneSignal.siInitGateway, 0, 0);
        s.writeUTF(sExtSiteName);
        end();
    }

    public synchronized void ready() throws IOException
    {
        begin(PhoneSignal.siReady, 0, 0);
        end();
    }

    public synchronized void incoming(int iLine, int iSession, String sCallerID, String sDID) throws IOException
    {
        DataOutputStream s = begin(PhoneSignal.siIncoming, iLine, iSession);
        s.writeUTF(sCallerID);
        s.writeUTF(sDID);
        end();
    }

    public synchronized void dialResult(int iLine, int iSession, int iDialResult) throws IOException
    {
        DataOutputStream s = begin(PhoneSignal.siDialResult, iLine, iSession);
        s.writeInt(iDialResult);
        end();
    }

    public synchronized void dtmf(int iLine, int iSession, String sDigits) throws IOException
    {
        for (int i = 0; i < sDigits.length(); i++) {
            DataOutputStream s = begin(PhoneSignal.siDTMF, iLine, iSession);
            s.writeShort(sDigits.charAt(i));
            end();
        }
    }

    public synchronized void hangUp(int iLine, int iSession, int iReason) throws IOException
    {
        DataOutputStream s = begin(PhoneSignal.siHangUp, iLine, iSession);
        s.writeInt(iReason);
        end();
    }

    // Waits for the next signal of the code given that has not been taken yet, and takes it.
    public Received waitFor(int iCode, long cMillis) throws InterruptedException
    {
        long iEnd = System.currentTimeMillis() + cMillis;
        synchronized (vReceived) {
            while (true) {
                for (int i = 0; i < vReceived.size(); i++) {
                    Received r = (Received)vReceived.elementAt(i);
                    if (r.iCode == iCode) {
                        vReceived.removeElementAt(i);
                        return r;
                    }
                }
                long cLeft = iEnd - System.currentTimeMillis();
                if (cLeft <= 0)
                    throw new AssertionError("no " + PhoneSignal.sNames[iCode] + " signal; received " + vReceived);
                vReceived.wait(cLeft);
            }
        }
    }

    public void close() throws IOException
    {
        so.close();
    }

    // The line's audio port, where the speech port plays the line's prompts.
    public static DatagramSocket openLine(Server s, int iLine) throws IOException
    {
        DatagramSocket ds = new DatagramSocket(s.getConfig().getBasePhonePortNo() + iLine);
        ds.setSoTimeout(15000);
        return ds;
    }

    // Waits on the line for a side-channel datagram that starts with the text given, and returns
    // what was heard until then, that datagram last, one datagram a line.
    public static String hear(DatagramSocket ds, String sStart) throws IOException
    {
        byte[] by = new byte[65507];
        StringBuffer sb = new StringBuffer();
        long iEnd = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < iEnd) {
            DatagramPacket dp = new DatagramPacket(by, by.length);
            ds.receive(dp);
            String s = new String(dp.getData(), 0, dp.getLength(), "UTF-8");
            sb.append(s).append('\n');
            if (s.startsWith(sStart))
                return sb.toString();
        }
        throw new AssertionError("nothing starting with " + sStart + "; heard " + sb);
    }

    // Says the utterance (a side-channel UTT datagram) on the line, to the speech port that the
    // StartAudio signal given sends the line's audio to.
    public static void speak(DatagramSocket ds, Received rStartAudio, String sUtterance) throws IOException
    {
        byte[] by = sUtterance.getBytes("UTF-8");
        ds.send(new DatagramPacket(by, by.length, InetAddress.getByName((String)rStartAudio.get(2)),
            ((Integer)rStartAudio.get(3)).intValue()));
    }

    private DataOutputStream begin(int iCode, int iLine, int iSession) throws IOException
    {
        os.writeInt(Signal.iSignalSignature);
        os.writeShort(iCode);
        os.writeInt(iLine);
        os.writeInt(iSession);
        return os;
    }

    private void end() throws IOException
    {
        os.flush();
    }

    private void read()
    {
        try {
            while (true) {
                if (is.readInt() != Signal.iSignalSignature)
                    throw new IOException("bad signature");
                Received r = new Received();
                r.iCode = is.readShort();
                r.iLine = is.readInt();
                r.iSession = is.readInt();
                readFields(r);
                if (r.iCode == PhoneSignal.siHeartbeat) {
                    synchronized (this) {
                        begin(PhoneSignal.siHeartbeat, 0, 0);
                        end();
                    }
                    continue;
                }
                synchronized (vReceived) {
                    vReceived.addElement(r);
                    vReceived.notifyAll();
                }
            }
        }
        catch (IOException e) {
            // closed
        }
    }

    // The fields each signal from the server carries, as its write() puts them.
    private void readFields(Received r) throws IOException
    {
        Vector v = r.vFields;
        switch (r.iCode) {
        case PhoneSignal.siConfiguration:
            v.addElement(Boolean.valueOf(is.readBoolean()));    // enabled
            v.addElement(Integer.valueOf(is.readInt()));        // lines
            v.addElement(Integer.valueOf(is.readInt()));        // interface
            v.addElement(Integer.valueOf(is.readInt()));        // protocol
            v.addElement(Integer.valueOf(is.readInt()));        // ISDN protocol
            v.addElement(is.readUTF());                         // calling party number
            v.addElement(Integer.valueOf(is.readInt()));        // framing
            v.addElement(Integer.valueOf(is.readInt()));        // line code
            v.addElement(Integer.valueOf(is.readInt()));        // lines allowed
            v.addElement(is.readUTF());                         // call signaling address
            break;
        case PhoneSignal.siStartAudio:
            v.addElement(Integer.valueOf(is.readShort()));      // mode
            v.addElement(Integer.valueOf(is.readShort()));      // vocoder
            int cOthers = is.readShort();
            for (int i = 0; i < cOthers; i++) {
                v.addElement(NetworkMan.getDottedAddr(is.readInt()));
                v.addElement(Integer.valueOf(is.readShort() & 0xffff));
            }
            v.addElement(Integer.valueOf(is.readShort()));      // packets per chunk
            v.addElement(Boolean.valueOf(is.readBoolean()));    // force speaker
            break;
        case PhoneSignal.siChangeIPAddr:
            v.addElement(Integer.valueOf(is.readInt()));
            v.addElement(Integer.valueOf(is.readInt()));
            break;
        case PhoneSignal.siDial:
            v.addElement(is.readUTF());                         // phone number
            v.addElement(Boolean.valueOf(is.readBoolean()));    // auto answer
            v.addElement(is.readUTF());                         // caller info
            if (new ServerConfig().is42SP2DialSignaling())
                v.addElement(Boolean.valueOf(is.readBoolean())); // ringback
            break;
        case PhoneSignal.siHangUp:
            v.addElement(Integer.valueOf(is.readInt()));        // reason
            break;
        case PhoneSignal.siDTMF:
            v.addElement(Character.valueOf((char)is.readShort()));
            break;
        case PhoneSignal.siSetServerIPAddrs:
            v.addElement(is.readUTF());
            break;
        default:
            // Restart, Heartbeat, StartDChannelTrace: no fields
            break;
        }
    }
}
