package server;

/** A base class for a dialog that does speaker verification.  When the
    user speaks an utterance, it is sent for verification.  The
    utterance is ignored if it is not valid. */
abstract class SVDialog extends SpeechDialog
{
  public SVDialog(SpeechCMState cs)
  {
    super(cs, false);
  }

  /**
   * Uses the dialog's grammar, prompt and hot-word flag, with this dialog supplying the security
   * level and prompts.
   */
  protected Recognizer createRecognizer()
  {
    return new SVRecognizer(this, sGrammar, pr, bHotWord);
  }

  /** Returns the message to be spoken when more data is needed
      before we can verify. */
  abstract Prompt getMoreDataNeededPrompt();

  /** Returns the message to be spoken when an utterance is invalid. */
  abstract Prompt getInvalidUtterancePrompt();

  /** Returns the symbolic speaker verification security level to be
      used for this dialog. */
  abstract String getSecurityLevel();

}
