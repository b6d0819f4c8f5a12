/*
 * Vector-backed list of ClusterStreams with add, remove-first-equal, indexed lookup cast back to
 * ClusterStream, and size.
 */
package server;

import java.util.Vector;

public class ClusterStreamSet
{
    private Vector vStreams = new Vector();

    public void add( ClusterStream cs )
    {
        vStreams.addElement( cs );
    }

    public void remove( ClusterStream cs )
    {
        vStreams.removeElement( cs );
    }

    public ClusterStream elementAt( int i )
    {
        return (ClusterStream) vStreams.elementAt( i );
    }

    public int size()
    {
        return vStreams.size();
    }
}
