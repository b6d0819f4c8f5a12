package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;

import org.junit.Test;

public class ControlStreamTest {

    // records what the handlers receive
    private static class Recorder extends ControlStream
    {
        String sLogin = "unset";
        long iReceiveTime;
        int nFileChunk;
        byte[] byFileChunk;

        Recorder()
        {
            super("Recorder");
        }

        public void receiveSignal(Signal si)
        {
            ((ControlSignal)si).dispatch(this);
        }

        protected void handleGetSystemInfo(int iSession, String sLogin)
        {
            this.sLogin = sLogin;
        }

        protected void handleGetNextTrans(int iSession, String sLogin, long iReceiveTime)
        {
            this.iReceiveTime = iReceiveTime;
        }

        protected void handleSetFileChunk(int nFileChunk, byte[] byFileChunk)
        {
            this.nFileChunk = nFileChunk;
            this.byFileChunk = byFileChunk;
        }
    }

    private static byte[] toBytes(Signal si) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        si.write(dos);
        dos.flush();
        return bos.toByteArray();
    }

    private static Signal fromBytes(byte[] by) throws IOException
    {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(by));
        Signal si = ControlStream.ControlSignal.read(dis);
        assertEquals("bytes left unread", 0, dis.available());
        return si;
    }

    private int iNext = 3;

    // a distinct value of each type, so that fields swapped by a reader show up
    private Object sample(Class c) throws Exception
    {
        int i = iNext++;
        if (c == int.class)
            return new Integer(i);
        if (c == long.class)
            return new Long(1000L * i);
        if (c == boolean.class)
            return Boolean.valueOf(i % 2 == 0);
        if (c == String.class)
            return "s" + i;
        if (c == int[].class)
            return new int[] { i, i + 1 };
        if (c == byte[].class)
            return new byte[100];
        if (c == StringSet.class)
            return new StringSet("a" + i, "b" + i);
        if (c == VSet.class)
            return new KVSet();
        if (c == MACAddr.class)
            return new MACAddr(1, 2, 3, 4, 5, i);
        if (c == FileInfo.class)
            return new FileInfo("f" + i, 5L, 6L);
        if (c == FileInfoSet.class)
            return new FileInfoSet(new FileInfo("g" + i, 7L, 8L));
        if (c == Certificate.class)
            return new Certificate("admin" + i, "pw", new StringSet("p"), true);
        if (c == HandOffRequest.class)
            return new HandOffRequest.EndSession("id" + i, "prompt");
        if (c == HandOffSessionInfo.class)
            return new HandOffSessionInfo("id" + i, 1, 2, "u", "o");
        if (c == ThirdPartyCallInfo.class)
            return new ThirdPartyCallInfo("u" + i, "555", "o", 1);
        if (c == SRTParms.class)
            return new SRTParms(i, "dir", "u", "g", "f", 1, 2, "fb", 3);
        if (c == SRTResult.class)
            return new SRTResult("u" + i, "t", 50, "r", 9L, 1);
        if (c == BadgeStatus.class)
            return new BadgeStatus("u" + i, new MACAddr(), "sn", "ip", "l", true, false, "c", "site", true, "b");
        if (c == SyncTrans.class)
            return new SyncTrans.Null(i);
        return c.getConstructor(new Class[0]).newInstance(new Object[0]);
    }

    // the system, entity and licence data have no sample that can be written
    private static boolean isSkipped(Class c)
    {
        Class[] ac = c.getConstructors()[0].getParameterTypes();
        for (int i = 0; i < ac.length; i++)
            if (ac[i] == SystemInfo.class || ac[i] == EntityData.class || ac[i] == LicenseInfo.class)
                return true;
        return false;
    }

    // every code names its class, and every signal reads back as it was written
    @Test
    public void everySignalReadsBackAsWritten() throws Exception
    {
        int cChecked = 0;
        for (int iCode = 1; iCode < ControlStream.sNames.length; iCode++) {
            Class c = Class.forName("server.ControlStream$" + ControlStream.sNames[iCode]);
            if (isSkipped(c))
                continue;
            Constructor ctor = c.getConstructors()[0];
            for (int i = 1; i < c.getConstructors().length; i++)
                if (c.getConstructors()[i].getParameterTypes().length > ctor.getParameterTypes().length)
                    ctor = c.getConstructors()[i];
            Class[] ac = ctor.getParameterTypes();
            Object[] ao = new Object[ac.length];
            iNext = 3;
            for (int i = 0; i < ac.length; i++)
                ao[i] = sample(ac[i]);
            Signal si = (Signal)ctor.newInstance(ao);
            assertEquals(ControlStream.sNames[iCode], iCode, si.getCode());

            byte[] by = toBytes(si);
            Signal siRead = fromBytes(by);
            assertEquals(c, siRead.getClass());
            assertEquals(si.toString(), siRead.toString());
            assertArrayEquals(ControlStream.sNames[iCode], by, toBytes(siRead));
            cChecked++;
        }
        assertTrue(cChecked > 180);
    }

    @Test
    public void unknownCodeIsAnError() throws Exception
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(Signal.iSignalSignature);
        dos.writeShort(ControlStream.sNames.length);
        dos.writeInt(0);
        try {
            fromBytes(bos.toByteArray());
            fail("unknown code read");
        }
        catch (IOException e) {
        }
    }

    @Test
    public void corruptSignatureIsAnError() throws Exception
    {
        byte[] by = toBytes(new ControlStream.Heartbeat());
        by[0] = 0;
        try {
            fromBytes(by);
            fail("corrupt signal read");
        }
        catch (IOException e) {
        }
    }

    // a request relayed for a stream that has no login yet keeps its null login
    @Test
    public void nullLoginReachesTheHandler() throws Exception
    {
        Recorder r = new Recorder();
        r.receiveSignal(fromBytes(toBytes(new ControlStream.GetSystemInfo(4, null))));
        assertNull(r.sLogin);
    }

    // the server times the sync service from the arrival of GetNextTrans
    @Test
    public void nextTransCarriesItsReceiveTime() throws Exception
    {
        Signal si = fromBytes(toBytes(new ControlStream.GetNextTrans(4, "Cluster")));
        long iBefore = System.currentTimeMillis();
        si.setReceiveTime();
        Recorder r = new Recorder();
        r.receiveSignal(si);
        assertTrue(r.iReceiveTime >= iBefore);
    }

    // a chunk arrives as exactly its bytes; a negative count (end of file) as none
    @Test
    public void fileChunkCarriesExactlyItsBytes() throws Exception
    {
        byte[] by = new byte[4000];
        by[2] = 42;
        Recorder r = new Recorder();
        r.receiveSignal(fromBytes(toBytes(new ControlStream.SetFileChunk(4, 3, by))));
        assertEquals(3, r.nFileChunk);
        assertArrayEquals(new byte[] { 0, 0, 42 }, r.byFileChunk);

        r.receiveSignal(fromBytes(toBytes(new ControlStream.SetFileChunk(4, -1, by))));
        assertEquals(-1, r.nFileChunk);
        assertEquals(0, r.byFileChunk.length);
    }
}
