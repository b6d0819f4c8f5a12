package server;

/**
 * Holds an operation and an entity name for a contact call, together
 * with the time at which this information expires.
 */
public class ContactCallInfo
{
    public int iOp;
    public String sEntityName;
    /**
     * Absolute time in milliseconds, compared with System.currentTimeMillis().
     */
    public long iExpireTime;  // time at which this info expires;

    //
    // Default lifetime of 30 seconds.
    //
    private final static long msLifetime = 30000;

    public ContactCallInfo( int iOp, String sEntityName )
    {
        // Expires 30 seconds from now; e.g. created at 1000 ms, it expires at 31000 ms.
        this( iOp, sEntityName, System.currentTimeMillis() + msLifetime );
    }

    public ContactCallInfo( int iOp, String sEntityName, long iExpireTime )
    {
        this.iOp = iOp;
        this.sEntityName = sEntityName;
        this.iExpireTime = iExpireTime;
    }


    public boolean isExpired()
    {
        // Counts as expired at exactly the expiry time, because the test is >=.
        return System.currentTimeMillis() >= iExpireTime;
    }

}
