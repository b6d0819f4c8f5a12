/*
 * Holds a site name and its SiteInfo as a separate copy for creating and editing sites. It has a
 * binary form over Java data streams and a named-field form over the VS data streams. The binary
 * read takes the name from the caller, while the named-field read falls back to sdDefault for the
 * name and the info.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// This object represents a copy of a site's data,
// for use in creating and editing sites in the client.
//

public class SiteData extends EntityData {
  
  public SiteInfo si;

  
  public SiteData( String sName, SiteInfo si ) {
    super( 1, sName );
    this.si = si;
  }

  public SiteData( SiteInfo si ) { this( "", si ); }
  
  public SiteData() {}

  
  public void write( DataOutputStream s ) throws IOException {
    super.write( s );
    si.write( s );
  }

  public static SiteData read( DataInputStream s, String sName )
    throws IOException
  {
    // Only the SiteInfo is read from the stream, and the name comes from the caller.
    SiteInfo si = SiteInfo.read(s);
    return new SiteData( sName, si );
  } 
  

  public void write( VSDataOutputStream s ) {
    s.writeEntityName( "Internal Name", sName );
    si.write( s );
  }

  public static SiteData read( VSDataInputStream s, SiteData sdDefault )
    throws DLException
  {
    // The name is read from the "Internal Name" field, falling back to the default's name.
    String sName = s.readSiteName( "Internal Name", sdDefault.sName, false );
    SiteInfo si = SiteInfo.read( s, sdDefault.si );
    return new SiteData( sName, si );
  } 
  
}
