/*
 * An event that holds a WaveReader and an error message; its log and dispatch methods do nothing.
 */
package server;

class PromptReadEvent extends Q.Event
{
	private String sError;
	private final WaveReader reader;

	public PromptReadEvent( WaveReader reader, String sError)
	{
		this.reader = reader;
		this.sError = sError;
	}

	public void log(){}
	public void dispatch(){}
}
