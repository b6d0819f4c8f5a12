/*
 * A prompt that appends nothing when played, so it adds no output.
 */
package server;

import vcommerce.core.sc.CorePromptPlayer;

class NullPrompt extends Prompt {

    @Override
    public void appendTo(CorePromptPlayer pp, PartyInfo pi) {
    }
}
