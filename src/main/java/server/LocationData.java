package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * LocationData is a simple data class that holds data about a 
 * location.  The same class is used internally in the server and as a data
 * transfer class to move locations in and out of the system.
 */
public class LocationData extends EntityData {
    public LocationInfo li;

    public LocationData( LocationInfo li )
    {
        this( "", li );
    }

    public LocationData( String sName, LocationInfo li )
    {
        // Same entity type code as Location.
        super( 4, sName );
        this.li = li;
    }

    /**
     * Leaves li null, so it must be set before write.
     */
    public LocationData()
    {
    }

    public void write( DataOutputStream s )
        throws IOException
    {
        super.write( s );
        li.write( s );
    }

    /**
     * Reads only the LocationInfo part; the name comes from the caller.
     */
    public static LocationData read( DataInputStream s, String sName )
        throws IOException
    {
        LocationInfo li = LocationInfo.read( s );
        return new LocationData( sName, li );
    }

    public void write( VSDataOutputStream s )
    {
        s.writeEntityName( "Internal Name", sName );
        li.write( s );
    }

    /**
     * ldDefault supplies the fallback name and info passed to the field readers.
     */
    public static LocationData read( VSDataInputStream s, LocationData ldDefault )
        throws DLException
    {
        String sName = s.readLocationName( "Internal Name", ldDefault.sName, false );
        LocationInfo li = LocationInfo.read( s, ldDefault.li );
        return new LocationData( sName, li );
    }
}
