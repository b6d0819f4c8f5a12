// Stand-in for the Nuance/vCommerce speech SDK: SingleResult, one entry of the n-best
// list of a RecResult: its confidence (0-100) and its interpretations.
package vcommerce.core.util;

public class SingleResult
{
	private int iConfidence;
	private Interpretation[] aInterpretations;

	public SingleResult( int iConfidence, Interpretation[] aInterpretations )
	{
		this.iConfidence = iConfidence;
		this.aInterpretations = aInterpretations;
	}

	public int getConfidence()
	{
		return iConfidence;
	}

	public int getNumInterpretations()
	{
		return aInterpretations.length;
	}

	public Interpretation getInterpretation( int i )
	{
		return aInterpretations[i];
	}
}
