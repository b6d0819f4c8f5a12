package server;

/** A base class for a dialog that enrolls a speaker for speaker verification. */
abstract class SVTrainingDialog extends SpeechDialog
{
  public SVTrainingDialog(SpeechCMState cs)
  {
    super(cs, false);
  }

  /**
   * getSVKey() is called both when training starts and when the file is written, so it must return
   * the same key both times.
   */
  protected Recognizer createRecognizer()
  {
    return new SVTrainingRecognizer(this, sGrammar, pr, bHotWord);
  }

  /** Returns the symbolic name for the speaker to be enrolled.  For example,
      the current person's user name. */
  abstract String getSVKey();

  /** Returns the minimum number of utterances to be enrolled. */
  abstract int getMinValidUtterances();

  /** Returns the prompt to be played as a status update. */
  abstract Prompt getMoreDataNeededPrompt();

  /** Returns the prompt to be played when an utterance is rejected. */
  abstract Prompt getInvalidUtterancePrompt();

}
