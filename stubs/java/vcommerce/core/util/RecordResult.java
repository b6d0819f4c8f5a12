// Stand-in for the Nuance/vCommerce speech SDK: RecordResult, the outcome of a
// recording. getRecordingStatus() is one of the channel's stop reasons ("COMPLETED",
// ...), which SpeechPort maps to its speech event codes.
package vcommerce.core.util;

public class RecordResult
{
	private String sStatus;

	public RecordResult( String sStatus )
	{
		this.sStatus = sStatus;
	}

	public String getRecordingStatus()
	{
		return sStatus;
	}
}
