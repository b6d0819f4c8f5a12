// Stand-in for the Nuance/vCommerce speech SDK: PlaybackStartedEvent, prompt playback
// on a speech channel has started.
package vcommerce.core.sc;

import java.util.EventObject;

public class PlaybackStartedEvent extends EventObject
{
	public PlaybackStartedEvent( Object oChannel )
	{
		super( oChannel );
	}
}
