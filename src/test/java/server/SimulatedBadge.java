package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Vector;

import updater.Updater;

// A badge on UDP, for tests against a RunningServer. It speaks the badge protocol as BadgeSignal
// reads and writes it: every signal is the signature 0xAEAEAEAE, a short code, an int version
// word, an int serial number and the MAC address, then the signal's fields. The badge acks every
// signal the server sends but Acks; the server acks every signal the badge sends.
//
// The server sends its signals to the badge's address at its own signal port, so each badge has
// an address of its own on the loopback network (127.0.0.2, 127.0.0.3, ...) and the server binds
// to 127.0.0.1 (VOCERA_LOCAL_HOST_ADDRESS, set for the tests in pom.xml). The badge's audio port
// is where StartAudio points the others' audio and where the speech stand-in answers; from there
// the badge sends the stand-in's utterance datagrams ("UTT <label> slot=value ...") and collects
// its text answers (PLAYED, LISTENING, RECOGNIZED, RECORDING), and sends it audio (sendAudio);
// other datagrams there are audio played to the badge (waitForAudio).
//
// Use: an AdminConsole creates the user with the badge's MAC address; then logIn(), pressCall(),
// waitForSpeech("LISTENING mainmenu"), say("mainmenu snAction=WhoAmI"), waitForSpeech("PLAYED"),
// waitFor(BadgeSignal.si...) for what the server sends. A signal's fields that readFields does not
// read are in Received.byFields. A text message read on the badge: setMessageStatus(), then ping().
public class SimulatedBadge {

    // touch codes: CMState.handleTouch
    public static final int tcCall = 1;
    public static final int tcDND = 2;
    public static final int tcCallReleased = 3;

    private static final long cWaitMillis = 10000;

    private InetAddress ina;
    private MACAddr ma;
    private int iVersion;
    private InetAddress inaServer;
    private int iSignalPort;
    private DatagramSocket dsSignal;
    private DatagramSocket dsAudio;

    private int iSerialTx;
    private int cPings;
    private String sUserName = "";
    private String sFullName = "";
    private int iOptions;
    private MACAddr maAP = MACAddr.fromHexString("000b86000001");
    private byte[] byMessageStatus = new byte[20];  // TMessage.ms... of each message slot

    private Vector vSignals = new Vector();    // Received, in order of arrival
    private Vector vSpeech = new Vector();     // String datagrams from the speech stand-in
    private ByteArrayOutputStream baosAudio = new ByteArrayOutputStream();  // other audio datagrams

    private InetSocketAddress isaSpeech;       // speech port of the last StartAudio to one

    // A badge with the address and MAC address given ("0009ef000001"), with the version word of
    // the server's firmware, bound to the server's signal and badge audio ports.
    public SimulatedBadge(Server s, String sIPAddr, String sMACAddr) throws IOException
    {
        ina = InetAddress.getByName(sIPAddr);
        ma = MACAddr.fromHexString(sMACAddr);
        iVersion = Updater.get().getVersion();
        inaServer = ServerConfig.getHostInetAddress();
        iSignalPort = s.getConfig().getSignalPortNo();
        dsSignal = new DatagramSocket(new InetSocketAddress(ina, iSignalPort));
        dsAudio = new DatagramSocket(new InetSocketAddress(ina, s.getConfig().getBadgeAudioPortNo()));
        startReader("signal", dsSignal);
        startReader("audio", dsAudio);
    }

    public MACAddr getMACAddr()
    {
        return ma;
    }

    public String getIPAddr()
    {
        return ina.getHostAddress();
    }

    public void close()
    {
        dsSignal.close();
        dsAudio.close();
    }

    //**********************************************************************
    // Signals to the server

    // A ping: the first after power-on (badge state FirstPing), then Standby
    public void ping() throws IOException
    {
        ping(cPings == 0 ? BadgeMan.usFirstPing : BadgeMan.usStandby, false);
    }

    // A ping in a badge state of BadgeMan (usFirstPing, usStandby, usActive...)
    public void ping(int iBadgeState, boolean bDND) throws IOException
    {
        Out os = startSignal(BadgeSignal.siPing, ++iSerialTx);
        synchronized (this) {
            os.writeShort(iBadgeState);
            os.writeInt(iOptions);
            os.writeBoolean(bDND);
            maAP.write(os);                                 // access point
            os.writeBoolean(false);                         // not in the charger
            os.writeUTF(sUserName);
            os.writeUTF(sFullName);
            os.write(byMessageStatus);                      // message status
            os.writeInt(0);                                 // server names hash
            os.writeInt(cPings);                            // first pings sent before
            os.writeInt(0);                                 // label hash
        }
        if (iBadgeState == BadgeMan.usFirstPing)
            cPings++;
        send(os);
    }

    // The access point the badge reports in its pings from now on ("000b86000001" at first)
    public synchronized void setAccessPoint(String sMACAddr)
    {
        maAP = MACAddr.fromHexString(sMACAddr);
    }

    // The first ping of a badge whose MAC address a user has: waits for the user's name
    public String logIn() throws IOException, InterruptedException
    {
        ping();
        return (String)waitFor(BadgeSignal.siName).getField(0);
    }

    // The status (TMessage.ms...) of the text message in the slot given that the badge reports
    // in its pings from now on
    public synchronized void setMessageStatus(int iSlot, int iStatus)
    {
        byMessageStatus[iSlot] = (byte)iStatus;
    }

    // The user answers the text message of the sequence number given with the response given,
    // or asks for the responses with ""
    public void respond(int iSeqNo, String sResponse) throws IOException
    {
        Out os = startSignal(BadgeSignal.siResponses, ++iSerialTx);
        os.writeInt(iSeqNo);
        os.writeUTF(sResponse);
        send(os);
    }

    public void touch(int iTouchCode) throws IOException
    {
        Out os = startSignal(BadgeSignal.siTouch, ++iSerialTx);
        os.writeShort(iTouchCode);
        send(os);
    }

    // Touch and release of the call button
    public void pressCall() throws IOException
    {
        touch(tcCall);
        touch(tcCallReleased);
    }

    public void pressDND() throws IOException
    {
        touch(tcDND);
    }

    // The signature, code, version word, serial number and MAC address of a signal
    private Out startSignal(int iCode, int iSerialNo) throws IOException
    {
        Out os = new Out();
        os.writeInt(Signal.iSignalSignature);
        os.writeShort(iCode);
        os.writeInt(iVersion);
        os.writeInt(iSerialNo);
        ma.write(os);
        return os;
    }

    private void send(Out os) throws IOException
    {
        byte[] by = os.toByteArray();
        dsSignal.send(new DatagramPacket(by, by.length, inaServer, iSignalPort));
    }

    private void sendAck(int iSerialNo) throws IOException
    {
        send(startSignal(BadgeSignal.siAck, iSerialNo));
    }

    private static class Out extends DataOutputStream {
        Out()
        {
            super(new ByteArrayOutputStream());
        }

        byte[] toByteArray()
        {
            return ((ByteArrayOutputStream)out).toByteArray();
        }
    }

    //**********************************************************************
    // Signals from the server

    // A signal the server sent, with its fields as BadgeSignal writes them
    public static class Received {
        public int iCode;
        public int iSerialNo;
        public Vector vFields = new Vector();      // String, Integer, Boolean in order
        public byte[] byFields;                    // the fields as sent, also those not read here
        public String[] saOthers = new String[0];  // StartAudio: "address:port" of the others

        public String getName()
        {
            return iCode < BadgeSignal.sNames.length ? BadgeSignal.sNames[iCode] : "" + iCode;
        }

        // StartAudio: the audio mode (AudioSettings.m...)
        public int getMode()
        {
            return ((Integer)getField(0)).intValue();
        }

        public Object getField(int i)
        {
            return vFields.elementAt(i);
        }

        public String toString()
        {
            String s = getName() + " " + vFields;
            for (int i = 0; i < saOthers.length; i++)
                s += " " + saOthers[i];
            return s;
        }
    }

    // Waits for the next signal of the code given that arrived since the last one taken, and
    // takes it (and those before it)
    public Received waitFor(int iCode) throws InterruptedException
    {
        return waitFor(iCode, cWaitMillis);
    }

    public Received waitFor(int iCode, long cMillis) throws InterruptedException
    {
        long iEnd = System.currentTimeMillis() + cMillis;
        synchronized (this) {
            while (true) {
                while (vSignals.size() > 0) {
                    Received r = (Received)vSignals.elementAt(0);
                    vSignals.removeElementAt(0);
                    if (r.iCode == iCode)
                        return r;
                }
                long cLeft = iEnd - System.currentTimeMillis();
                if (cLeft <= 0)
                    throw new AssertionError(BadgeSignal.sNames[iCode] + " not received by badge " + ma);
                wait(cLeft);
            }
        }
    }

    // Waits for the next StartAudio in the mode given (AudioSettings.m...) that points at the
    // address given ("127.0.0.3:5200", or null for any), and takes it (and those before it)
    public Received waitForStartAudio(int iMode, String sOther) throws InterruptedException
    {
        while (true) {
            Received r = waitFor(BadgeSignal.siStartAudio);
            if (r.getMode() == iMode && (sOther == null || (r.saOthers.length == 1 && r.saOthers[0].equals(sOther))))
                return r;
        }
    }

    private void receiveSignal(byte[] by, int cb) throws IOException
    {
        DataInputStream is = new DataInputStream(new ByteArrayInputStream(by, 0, cb));
        if (is.readInt() != Signal.iSignalSignature)
            return;
        Received r = new Received();
        r.iCode = is.readShort();
        is.readInt();
        r.iSerialNo = is.readInt();
        MACAddr.read(is);
        r.byFields = new byte[is.available()];
        is.readFully(r.byFields);
        readFields(r, new DataInputStream(new ByteArrayInputStream(r.byFields)));
        synchronized (this) {
            if (r.iCode == BadgeSignal.siName) {
                sUserName = (String)r.getField(0);
                sFullName = (String)r.getField(1);
            }
            else if (r.iCode == BadgeSignal.siOptions)
                iOptions = ((Integer)r.getField(0)).intValue();
            else if (r.iCode == BadgeSignal.siLogOut) {
                sUserName = "";
                sFullName = "";
            }
            else if (r.iCode == BadgeSignal.siStartAudio && r.saOthers.length == 1)
                isaSpeech = toAddress(r.saOthers[0]);
            vSignals.addElement(r);
            notifyAll();
        }
        // acknowledged once taken in: the server starts what follows a signal (the speech port's
        // LISTENING after a StartAudio) when the signal is acknowledged
        if (r.iCode != BadgeSignal.siAck)
            sendAck(r.iSerialNo);
    }

    private static void readFields(Received r, DataInputStream is) throws IOException
    {
        Vector v = r.vFields;
        switch (r.iCode) {
        case BadgeSignal.siAck:
            v.addElement(Integer.valueOf(is.readInt()));
            v.addElement(Integer.valueOf(is.readInt()));
            break;
        case BadgeSignal.siOptions:
            v.addElement(Integer.valueOf(is.readInt()));
            break;
        case BadgeSignal.siName:
            v.addElement(is.readUTF());
            v.addElement(is.readUTF());
            break;
        case BadgeSignal.siAPName:
        case BadgeSignal.siHint:
        case BadgeSignal.siLabel:
            v.addElement(is.readUTF());
            break;
        case BadgeSignal.siPlayPrompt:
            v.addElement(is.readUTF());
            v.addElement(Boolean.valueOf(is.readBoolean()));
            break;
        case BadgeSignal.siCallerName:
            v.addElement(is.readUTF());
            v.addElement(is.readUTF());
            v.addElement(Integer.valueOf(is.readInt()));
            v.addElement(Integer.valueOf(is.readInt()));
            break;
        case BadgeSignal.siHold:
            v.addElement(Boolean.valueOf(is.readBoolean()));
            break;
        case BadgeSignal.siVMessages:
            v.addElement(Integer.valueOf(is.readShort()));
            v.addElement(Boolean.valueOf(is.readBoolean()));
            v.addElement(is.readUTF());
            break;
        case BadgeSignal.siMessage:
            // TMessage.writeToBadge: sequence number, slot, header, text, status
            v.addElement(Integer.valueOf(is.readInt()));
            v.addElement(Integer.valueOf(is.readShort()));
            v.addElement(is.readUTF());
            v.addElement(is.readUTF());
            v.addElement(Integer.valueOf(is.readByte()));
            break;
        case BadgeSignal.siResponses:
            v.addElement(Integer.valueOf(is.readInt()));
            v.addElement(is.readUTF());
            break;
        case BadgeSignal.siStartAudio:
            // AudioSettings: mode, vocoder, the others' addresses and ports, packets per chunk
            v.addElement(Integer.valueOf(is.readShort()));
            v.addElement(Integer.valueOf(is.readShort()));
            int cOthers = is.readShort();
            r.saOthers = new String[cOthers];
            for (int i = 0; i < cOthers; i++)
                r.saOthers[i] = NetworkMan.getDottedAddr(is.readInt()) + ":" + is.readUnsignedShort();
            v.addElement(Integer.valueOf(is.readShort()));
            v.addElement(Boolean.valueOf(is.readBoolean()));
            break;
        }
    }

    private static InetSocketAddress toAddress(String sAddress)
    {
        int i = sAddress.indexOf(':');
        return new InetSocketAddress(sAddress.substring(0, i), Integer.parseInt(sAddress.substring(i + 1)));
    }

    //**********************************************************************
    // Speech

    // Says an utterance to the speech port the server last started the badge's audio to, as
    // the recogniser stand-in reads it: "mainmenu snAction=WhoAmI"
    public void say(String sUtterance) throws IOException
    {
        InetSocketAddress isa;
        synchronized (this) {
            isa = isaSpeech;
        }
        if (isa == null)
            throw new AssertionError("no StartAudio to a speech port");
        byte[] by = ("UTT " + sUtterance).getBytes("UTF-8");
        dsAudio.send(new DatagramPacket(by, by.length, isa));
    }

    // Sends mu-law audio to the speech port the server last started the badge's audio to, as
    // the badge speaks: a packet of 160 samples every 20 ms
    public void sendAudio(byte[] byMuLaw) throws IOException, InterruptedException
    {
        InetSocketAddress isa;
        synchronized (this) {
            isa = isaSpeech;
        }
        if (isa == null)
            throw new AssertionError("no StartAudio to a speech port");
        for (int i = 0; i < byMuLaw.length; i += 160) {
            dsAudio.send(new DatagramPacket(byMuLaw, i, Math.min(160, byMuLaw.length - i), isa));
            Thread.sleep(20);
        }
    }

    // Waits for the speech stand-in's next answer that starts with the text given (PLAYED,
    // LISTENING <label>, RECOGNIZED ..., RECORDING), and takes it (and those before it)
    public String waitForSpeech(String sStart) throws InterruptedException
    {
        long iEnd = System.currentTimeMillis() + cWaitMillis;
        synchronized (this) {
            while (true) {
                while (vSpeech.size() > 0) {
                    String s = (String)vSpeech.elementAt(0);
                    vSpeech.removeElementAt(0);
                    if (s.startsWith(sStart))
                        return s;
                }
                long cLeft = iEnd - System.currentTimeMillis();
                if (cLeft <= 0)
                    throw new AssertionError("\"" + sStart + "\" not heard by badge " + ma);
                wait(cLeft);
            }
        }
    }

    // Waits until the badge has received at least the count of audio bytes given (mu-law, from
    // a player) and takes all it has received
    public byte[] waitForAudio(int cb) throws InterruptedException
    {
        long iEnd = System.currentTimeMillis() + cWaitMillis;
        synchronized (this) {
            while (baosAudio.size() < cb) {
                long cLeft = iEnd - System.currentTimeMillis();
                if (cLeft <= 0)
                    throw new AssertionError(baosAudio.size() + " of " + cb + " audio bytes received by badge " + ma);
                wait(cLeft);
            }
            byte[] by = baosAudio.toByteArray();
            baosAudio.reset();
            return by;
        }
    }

    private synchronized void receiveAudio(byte[] by, int cb) throws IOException
    {
        String s = new String(by, 0, cb, "UTF-8");
        if (s.startsWith("PLAYED") || s.startsWith("LISTENING") || s.startsWith("RECOGNIZED") || s.startsWith("RECORDING"))
            vSpeech.addElement(s);
        else
            baosAudio.write(by, 0, cb);
        notifyAll();
    }

    private void startReader(String sName, final DatagramSocket ds)
    {
        Thread t = new Thread("SimulatedBadge " + sName + " " + getIPAddr()) {
            public void run() {
                byte[] by = new byte[2048];
                while (true) {
                    try {
                        DatagramPacket dp = new DatagramPacket(by, by.length);
                        ds.receive(dp);
                        if (ds == dsSignal)
                            receiveSignal(dp.getData(), dp.getLength());
                        else
                            receiveAudio(dp.getData(), dp.getLength());
                    }
                    catch (SocketException e) {
                        return;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }
}
