/*
 * Holds an access point's location name and MAC address and moves them through the VS data
 * streams; read builds a new instance from values read against the fields of apDefault.
 */
package server;

public class APData
{
    public String sLocationName;
    public MACAddr ma;
    
    public APData(String sLocationName, MACAddr ma)
    {
        this.sLocationName = sLocationName;
        this.ma = ma;
    }

    public void write(VSDataOutputStream s)
    {
        s.writeEntityName("Location", sLocationName);
        s.write("MAC Address", ma);
    }

    /**
     * apDefault must not be null, since both of its fields are read before the stream is
     * consulted.
     */
    public static APData read(VSDataInputStream s, APData apDefault) throws DLException
    {
        String sLocationName = s.readLocationName("Location", apDefault.sLocationName, true);
        MACAddr ma = s.read("MAC Address", apDefault.ma, true);
        return new APData(sLocationName, ma);
    }
}
