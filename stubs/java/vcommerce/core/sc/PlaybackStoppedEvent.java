// Stand-in for the Nuance/vCommerce speech SDK: PlaybackStoppedEvent, prompt playback
// on a speech channel has stopped; getReason() is "COMPLETED" (played to the end) or
// "BARGE_IN" (the caller spoke during the prompt).
package vcommerce.core.sc;

import java.util.EventObject;

public class PlaybackStoppedEvent extends EventObject
{
	private String sReason;

	public PlaybackStoppedEvent( Object oChannel, String sReason )
	{
		super( oChannel );
		this.sReason = sReason;
	}

	public String getReason()
	{
		return sReason;
	}
}
