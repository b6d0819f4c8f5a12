// Stand-in for the Nuance/vCommerce speech SDK: VerificationResult, the speaker
// verification outcome for the last utterance(s), with the cumulative result over the
// verification so far.
package vcommerce.core.util;

public class VerificationResult
{
	private float fScore;
	private VerificationResult vrCumulative;
	private boolean bMoreDataNeeded;
	private String sDecision;

	// vrCumulative null: this result is itself the cumulative one
	public VerificationResult( float fScore, VerificationResult vrCumulative, boolean bMoreDataNeeded, String sDecision )
	{
		this.fScore = fScore;
		this.vrCumulative = vrCumulative;
		this.bMoreDataNeeded = bMoreDataNeeded;
		this.sDecision = sDecision;
	}

	public float getScore()
	{
		return fScore;
	}

	public VerificationResult getCumulativeResult()
	{
		return vrCumulative == null ? this : vrCumulative;
	}

	public boolean isMoreDataNeeded()
	{
		return bMoreDataNeeded;
	}

	public String getDecision()
	{
		return sDecision;
	}
}
