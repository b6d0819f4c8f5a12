// Stand-in for the Nuance/vCommerce speech SDK: EnrollmentResult, the state of a voice
// enrollment after one more utterance: clashes with phrases already in the grammar and
// the count of consistent utterances collected so far.
package vcommerce.core.util;

public class EnrollmentResult
{
	private int cClashes;
	private int cConsistentUtterances;

	public EnrollmentResult( int cClashes, int cConsistentUtterances )
	{
		this.cClashes = cClashes;
		this.cConsistentUtterances = cConsistentUtterances;
	}

	public int getNumClashes()
	{
		return cClashes;
	}

	public int getNumConsistentUtterances()
	{
		return cConsistentUtterances;
	}
}
