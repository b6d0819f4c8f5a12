/*
 * Builds a concatenated prompt with one digit atom per character.
 */
package server;

//
// Speak a sequence of digits.
//
class DigitsPrompt extends CatPrompt {

    public DigitsPrompt(String sDigits) {
        for (int i = 0; i < sDigits.length(); i++) {
            add(getDigitPrompt(sDigits.charAt(i)));
        }
    }

    private Prompt getDigitPrompt(char ch) {
        // Subtracting '0' maps '0' through '9' to indices 0 through 9.
        return new AtomPrompt(Prompt.saDigitPrompts[ch - '0']);
    }
}
