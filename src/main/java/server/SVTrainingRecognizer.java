package server;

/** Recognizes utterances and trains them for speaker verification.  The
    utterances are ignored if they are not valid. */
public class SVTrainingRecognizer extends Recognizer
{
  private SVTrainingDialog d;
  /**
   * Counts only valid non-universal utterances; the equality test below fires when the count
   * reaches the minimum.
   */
  private int cValidUtterances;   /* Number of utterances that are valid. */

  public SVTrainingRecognizer(SVTrainingDialog d, String sGrammar, Prompt p, boolean bHotWord)
  {
    super(d, sGrammar, p, bHotWord);
    this.d = d;
  }

  /**
    * Start SV enrollment and does recognition with initial prompt.
    * Invalid utterances are ignored.
    *
    * @return  The result that was recognized.  If training could not be started,
    * an empty result set is returned.
    */
  public DialogResultSet invoke()
  {
    logDetail("Entering SVTrainingRecognizer.invoke()");
    DialogResultSet rs = new DialogResultSet();
    // Training must start before any prompt plays; if it fails, an empty set is returned.
    if (!sp.startSVTraining(d.getSVKey()))
    {
      logDetail("Returning null from SVTrainingRecognizer.invoke()");
      return rs;
    }
    try
    {
      sp.appendPrompt(p);

      while (true)
      {
        rs = playAndRecognize();
        if (rs.size() > 0)
        {
          DialogResult r = rs.getFirst();
          if (r.isValid())
          {
            if (r.isUniversal())
            {
              sp.abortSVTraining();
              logDetail("Leaving SVTrainingRecognizer.invoke() with universal");
              return rs;
            }
            else if (++cValidUtterances == d.getMinValidUtterances())
            {
              // Training is stopped before the model file is written for the same key.
              sp.stopSVTraining();
              SpeechPort.writeSVFile(d.getServer(), d.getSVKey());
              logDetail("Leaving SVTrainingRecognizer.invoke() with enough utterances");
              return rs;
            }
            else
            {
              sp.appendPrompt(d.getMoreDataNeededPrompt());
            }
          }
          else
          {
            // Invalid utterances are removed from training so they do not count toward the model.
            sp.ignoreLastSVUtterance();
            sp.appendPrompt(d.getInvalidUtterancePrompt());
          }
        }
        else
        {
          // An empty result also discards the last training utterance, with no new prompt.
          sp.ignoreLastSVUtterance();
        }
      }
    }

    /* This shouldn't happen.*/
    catch (Exception se)
    {
      logDetail("Exception in SVTrainingRecognizer.invoke(). Exception=", se.getMessage());
      // Training is aborted, and the set from the last pass is returned, which may not be empty.
      sp.abortSVTraining();
      return rs;
    }

  }


}
