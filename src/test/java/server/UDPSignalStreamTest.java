package server;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

// The server sends badge signals on one UDP stream from its main thread and from the speech
// ports' threads (prompt hints) at once: each datagram must hold one whole signal, for the
// badge it is sent to.
public class UDPSignalStreamTest {

    private static final int iPort = 5302;
    private static final int cSignals = 2000;

    @Test
    public void concurrentSignalsStayWhole() throws Exception
    {
        UDPSignalStream ss = new UDPSignalStream("TestSignalStream", iPort, iPort, false) {
            public Signal readSignal(DataInputStream is, InetAddress ina) { return null; }
            public void receiveSignal(Signal si) { }
        };
        ss.start(new Q("TestQ"));
        Field f = UDPSignalStream.class.getDeclaredField("so");
        f.setAccessible(true);
        long iEnd = System.currentTimeMillis() + 5000;
        while (f.get(ss) == null && System.currentTimeMillis() < iEnd)
            Thread.sleep(10);
        Badge b1 = new Badge("127.0.0.5", 1);
        Badge b2 = new Badge("127.0.0.6", 2);
        Thread t1 = b1.sendAll(ss);
        Thread t2 = b2.sendAll(ss);
        t1.join();
        t2.join();
        iEnd = System.currentTimeMillis() + 2000;
        while (b1.cReceived + b2.cReceived < 2 * cSignals && System.currentTimeMillis() < iEnd)
            Thread.sleep(10);
        assertEquals(0, b1.cWrong);
        assertEquals(0, b2.cWrong);
    }

    // A badge address that counts the datagrams that are not one whole signal sent to it
    private static class Badge extends Thread {
        private InetAddress ina;
        private int iMark;
        private DatagramSocket ds;
        volatile int cReceived;
        volatile int cWrong;

        Badge(String sIPAddr, int iMark) throws IOException
        {
            ina = InetAddress.getByName(sIPAddr);
            this.iMark = iMark;
            ds = new DatagramSocket(new InetSocketAddress(ina, iPort));
            setDaemon(true);
            start();
        }

        public void run()
        {
            byte[] by = new byte[1024];
            try {
                while (true) {
                    DatagramPacket dp = new DatagramPacket(by, by.length);
                    ds.receive(dp);
                    DataInputStream is = new DataInputStream(new ByteArrayInputStream(by, 0, dp.getLength()));
                    boolean bWhole = dp.getLength() == 6 + 100 && is.readInt() == Signal.iSignalSignature && is.readShort() == iMark;
                    for (int i = 0; bWhole && i < 100; i++)
                        bWhole = is.readByte() == iMark;
                    if (!bWhole)
                        cWrong++;
                    cReceived++;
                }
            }
            catch (IOException e) {
            }
        }

        Thread sendAll(final UDPSignalStream ss)
        {
            Thread t = new Thread() {
                public void run() {
                    for (int i = 0; i < cSignals; i++)
                        ss.sendSignal(new Signal(iMark) {
                            public void write(DataOutputStream os) throws IOException {
                                super.write(os);
                                for (int j = 0; j < 100; j++)
                                    os.writeByte(iMark);
                            }
                        }, ina);
                }
            };
            t.start();
            return t;
        }
    }
}
