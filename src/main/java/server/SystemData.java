package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SystemData extends EntityData
{
    public SystemInfo si;

    public SystemData(SystemInfo si)
    {
        // System data always uses id 0 and name "x-system".
        super(0, "x-system");
        this.si = si;
    }
    /**
     * Leaves si null.
     */
    public SystemData()
    {
    }

    /**
     * Write out the system info into the raw stream.
     *
     * @param s The stream to write to.
     * @exception IOException If there is a data access problem.
     */
    public void write(DataOutputStream s) throws IOException
    {
        super.write(s);
        si.write(s);
    }
    public static SystemData read(DataInputStream s, String sName) throws IOException
    {
        // Only the SystemInfo is read, and sName is not used.
        SystemInfo si = SystemInfo.read(s);
        return new SystemData(si);
    }

    /**
     * Write out the system info into the VS data stream.
     *
     * @param s The stream to write in.
     */
    public void write(VSDataOutputStream s)
    {
        si.write(s);
    }
    public static SystemData read(VSDataInputStream s, SystemData sdDefault) throws DLException
    {
        // sdDefault must be non-null, since its si is passed on.
        SystemInfo si = SystemInfo.read(s, sdDefault.si);
        return new SystemData(si);
    }
}
