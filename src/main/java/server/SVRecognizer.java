package server;

import vcommerce.core.util.VerificationResult;

/** Recognizes utterances and does speaker verification. */
public class SVRecognizer extends Recognizer
{
  private SVDialog d;
  /**
   * Null until the first valid non-universal result; it marks whether verification has started.
   */
  private String sSVKey;

  public SVRecognizer(SVDialog d, String sGrammar, Prompt p, boolean bHotWord)
  {
    super(d, sGrammar, p, bHotWord);
    this.d = d;
  }

  /**
    * Enables verification and does recognition with an initial prompt.
    * Invalid utterances are ignored.
    *
    * @return  The result that was recognized.  If an exception occurred, an empty
    * set is returned.
    */
  public DialogResultSet invoke()
  {
    // Audio is buffered from the start because the speaker key is known only after the first valid
    // result.
    sp.setSVParms(d.getSecurityLevel());
    sp.startBufferingData();

    try
    {
      sp.appendPrompt(p);
      DialogResultSet rs;

      // Loops until a universal command or a verification decision; an empty result set loops
      // again with no new prompt.
      while (true)
      {
        rs = playAndRecognize();
        if (rs.size() > 0)
        {
          DialogResult r = rs.elementAt(0);
          if (r.isValid())
          {
            if (r.isUniversal())
            {
              stopVerification();
              return rs;
            }
            else if (checkVerification(r))
            {
              return rs;
            }
          }
          else
          {
            // The prompt is queued before the utterance is dropped, so it plays on the next pass.
            sp.appendPrompt(d.getInvalidUtterancePrompt());
            ignoreLastUtterance();
          }
        }
      }
    }

    /* This shouldn't happen.*/
    catch (Exception se)
    {
      stopVerification();
      return new DialogResultSet();
    }

  }

  /**
    * Handles ignoring last utterances. Depends on sSVKey to determine whether we're
    * past verification.
    */
  private void ignoreLastUtterance()
  {
    // Before the key is known, the utterance is still in the buffer; after that, it belongs to the
    // verification session.
    if (sSVKey == null)
    {
      sp.removeLastBufferedUtterance();
    }
    else
    {
      sp.ignoreLastSVUtterance();
    }
  }

  /**
    * Handles stopping all forms of verification once we're past the verification phase.
    * Depends on sSVKey to determine whether we're past verification.
    */
  private void stopVerification()
  {
    if (sSVKey == null)
    {
      sp.stopBufferingData();
    }
    else
    {
      sp.stopVerification();
    }
  }

  /**
    * Determines if we've completed verification and taken the appropriate action.
    * On the first valid utterance the buffered data is sent for verification.
    * If more data is needed before a decision can be made, an appropriate
    * prompt will be played and false is returned.
    */
  private boolean checkVerification(DialogResult r)
  {
    VerificationResult vr;
    if (sSVKey == null)
    {
      // The key comes from the first valid result only; keys in later results are never read.
      sSVKey = r.getSVKey();
      // When verification is off or cannot start, buffering stops and the result is marked
      // accepted.
      if (!r.isVerificationEnabled())
      {
        sp.stopBufferingData();
        r.setAccepted(true);
        return true;
      }
      else if (!SpeechPort.querySVModelExists(sSVKey)  || !sp.startVerification(sSVKey))
      {
        sp.stopBufferingData();
        r.setAccepted(true);
        return true;
      }
      // The first score covers every buffered utterance, including earlier invalid ones not
      // removed.
      vr = sp.verifyBufferedData().getVerificationResult();
      sp.stopBufferingData();
    }
    else
    {
      // Later passes use the result of the utterance just recognized within the running session.
      vr = rr.getVerificationResult();
    }

    Log.log(22, d.getParty(), "Verification Score=" + vr.getScore(),
      " CumulativeScore=" + vr.getCumulativeResult().getScore());
    ReportLog.log("Verification", sp.getSessionNo(), d.getParty(),
      "" + vr.getScore() + ", "
      + vr.getCumulativeResult().getScore());

    if (vr.isMoreDataNeeded())
    {
      sp.appendPrompt(d.getMoreDataNeededPrompt());
      return false;
    }
    else
    {
      // Only the exact decision string "accepted" accepts; any other value rejects.
      r.setAccepted(vr.getDecision().equals("accepted"));
      stopVerification();
      return true;
    }
  }
}
