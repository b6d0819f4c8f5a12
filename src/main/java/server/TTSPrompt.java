/*
 * A prompt backed by plain text: appendTo hands the text to the player as text-to-speech and sends
 * the same text as a hint for the party.
 */
package server;

import vcommerce.core.sc.CorePromptPlayer;
import vcommerce.core.util.VCommerceException;

class TTSPrompt extends Prompt {
    protected String sText;

    /**
     * Leaves sText null.
     */
    public TTSPrompt() {
    }

    public TTSPrompt(String sText) {
        this.sText = sText;
    }

    public String getText() {
        return sText;
    }

    public void appendTo(CorePromptPlayer pp, PartyInfo pi) throws VCommerceException {
        Prompt.appendTTS(pp, sText);
        sendHint(sText, pi);
    }

    public String getTTSText(CorePromptPlayer pp) {
        return sText;
    }
}
