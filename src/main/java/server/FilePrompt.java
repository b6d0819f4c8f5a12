package server;

/**
 * FilePrompt is an AtomPrompt having one recording file, with a given default text.
 * 
 */
class FilePrompt extends AtomPrompt {

    // Constructor
    // @param   sFileName  Prompt reference (filename)
    // @param   sText  Text to display and speak if the recording file does not exist
    public FilePrompt(String sFileName, String sText) {
        // Callers pass the bare file name; the "P." prefix is added here.
        super("P." + sFileName, sText);
    }
    
    // Constructor with missing prompt text.
    // @param   sFileName  Prompt reference (filename)
    public FilePrompt(String sFileName) {
        // The text for the missing-file key is what gets shown and spoken when the recording is
        // absent.
        this(sFileName, Text.get("T.missing file"));
    }
}
