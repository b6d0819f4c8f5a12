// Stand-in for the Nuance/vCommerce speech SDK: CorePromptPlayer, the prompt queue of a
// speech channel. Prompts (recorded prompt names found in the prompt path), TTS text
// and silences are appended, then played by play() or by the channel's next
// playAndRecognize/playAndRecord/... (see nuance.core.sc.NuanceSpeechChannel).
package vcommerce.core.sc;

import vcommerce.core.util.VCommerceException;

public interface CorePromptPlayer
{
	// directories searched for recorded prompts
	public void clearPromptPath();
	public void appendToPromptPath( String sDir );
	public String[] getPromptPath();

	// queue items
	public void appendPrompt( String sName ) throws VCommerceException;
	public void appendTTS( String sText ) throws VCommerceException;
	public void appendSilence( double dSecs ) throws VCommerceException;

	// play the queue now
	public void play( boolean bBargeIn ) throws VCommerceException;
}
