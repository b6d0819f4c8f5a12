// Stand-in for the Nuance/vCommerce speech SDK: SpeechChannelListener, told by a speech
// channel when prompt playback starts and stops. Subclasses override what they need.
package vcommerce.core.sc;

public class SpeechChannelListener
{
	public SpeechChannelListener()
	{
	}

	public void handlePlaybackStarted( PlaybackStartedEvent e )
	{
	}

	public void handlePlaybackStopped( PlaybackStoppedEvent e )
	{
	}
}
