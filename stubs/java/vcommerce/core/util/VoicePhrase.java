// Stand-in for the Nuance/vCommerce speech SDK: VoicePhrase, a phrase enrolled by voice
// and committed into a dynamic grammar (CoreDynamicGrammarControl.enrollCommitPhrase).
package vcommerce.core.util;

public class VoicePhrase
{
	private String sPhraseID;
	private String sText;
	private String sFormat;
	private String sInterpretation;
	private double dWeight;

	// sText: written form of the phrase ("" for a phrase known only by voice)
	// sFormat: audio format of the enrollment data ("riff")
	// sInterpretation: what recognising the phrase returns, e.g. "{return (John)}"
	public VoicePhrase( String sPhraseID, String sText, String sFormat, String sInterpretation, double dWeight )
	{
		this.sPhraseID = sPhraseID;
		this.sText = sText;
		this.sFormat = sFormat;
		this.sInterpretation = sInterpretation;
		this.dWeight = dWeight;
	}

	public String getPhraseID()
	{
		return sPhraseID;
	}

	// one line of a dynamic grammar's contents: ID, text, format, interpretation, weight
	public String toString()
	{
		return sPhraseID + "\t" + sText + "\t" + sFormat + "\t" + sInterpretation + "\t" + dWeight;
	}
}
