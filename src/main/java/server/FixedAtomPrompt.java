package server;

/**
 * FixedAtomPrompt is an AtomPrompt that ignores any variations.
 * 
 */
class FixedAtomPrompt extends AtomPrompt {

    // Constructor
    // @param   sPrompt  Prompt reference with optional variations.
    public FixedAtomPrompt(String sPrompt) {
        super(sPrompt);
    }

    // Gets the variation for this prompt; always the plain file name
    // @param   pi  Party information
    // @return  File name
    public String getVariation(PartyInfo pi) {
        // Ignores the party information, so no variation is ever chosen and the plain file name is
        // always played.
        return sFileName;
    }
}
