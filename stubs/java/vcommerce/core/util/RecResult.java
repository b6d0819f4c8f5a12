// Stand-in for the Nuance/vCommerce speech SDK: RecResult, the result of a recognition,
// enrollment or verification. As a KVSet it holds "type" (RECOGNITION, REJECTED,
// NO_SPEECH_TIMEOUT, ENROLLMENT, ...); it also carries the n-best SingleResults and,
// where they apply, an EnrollmentResult and a VerificationResult.
package vcommerce.core.util;

public class RecResult extends KVSet
{
	private SingleResult[] aResults = new SingleResult[0];
	private EnrollmentResult er;
	private VerificationResult vr;

	public RecResult()
	{
	}


	//----------------------------------------------
	// setResult
	//
	// sGrammarLabel: label of the grammar the result answers ("" if none)
	// sType: result type, read back with getString("type")
	// aResults: n-best list (null for none)
	//
	public void setResult( String sGrammarLabel, String sType, SingleResult[] aResults )
	{
		put( "grammar", sGrammarLabel );
		put( "type", sType );
		this.aResults = aResults == null ? new SingleResult[0] : aResults;
	}


	public int getNumResults()
	{
		return aResults.length;
	}

	public SingleResult getSingleResult( int i )
	{
		return aResults[i];
	}

	public void setEnrollmentResult( EnrollmentResult er )
	{
		this.er = er;
	}

	public EnrollmentResult getEnrollmentResult()
	{
		return er;
	}

	public void setVerificationResult( VerificationResult vr )
	{
		this.vr = vr;
	}

	public VerificationResult getVerificationResult()
	{
		return vr;
	}
}
