package server;

import vcommerce.core.util.KVSet;
import vcommerce.core.util.SingleResult;

/**
 * SRT recognizer. It returns at most one recognition result, wrapped in an SRT result.
 * 
 */
public class SRTRecognizer extends Recognizer {
  /**
   * Create a new recognizer.
   * 
   * @param d the dialog
   * @param sGrammar the grammar to use
   * @param p the prompt to recognize
   * @param bHotword true if hotwords should be enabled
   */
  public SRTRecognizer(SpeechDialog d, String sGrammar, Prompt p, boolean bHotword) {
    super(d, sGrammar, p, bHotword);
  }

  /**
   * Play the prompt and return recognition results.
   * 
   * @return the result set
   */
  public DialogResultSet invoke() {
    logDetail("Entering SRTRecognizer.invoke()");
    sp.appendPrompt(p);
    DialogResultSet rs = playAndRecognize();
    logDetail("Exiting SRTRecognizer.invoke()");
    return rs;
  }

  /**
   * Play the current prompt and return recognition results.
   * 
   * @return the result set
   */
  protected DialogResultSet playAndRecognize() {
    DialogResultSet rs;
    String sType;

    logDetail("Entering SRTRecognizer.playAndRecognize.  Hotword=" + bHotWord);
    if (bHotWord) {
      // In hotword mode the dialog's recognition parameters are not passed.
      rr = sp.playAndRecognizeHotWord(sGrammar);
    }
    else {
      rr = sp.playAndRecognize(sGrammar, d.getRecParms());
    }
    // A null result or an aborted dialog both produce an ABORTED result at index 0.
    if (rr != null && !d.isAborted()) {
      // The "type" value decides the path. Only "RECOGNITION" is parsed further; any other value
      // is passed through with no dialog result.
      sType = ((KVSet) rr).getString("type");
      if (sType.equals("RECOGNITION")) {
        rs = processRecResults();
      }
      else {
        rs = new DialogResultSet(new SRTRecResult(d, 0, sType, null));
      }
      logDetail("Leaving SRTRecognizer.playAndRecognize. type=", sType);
    }
    else {
      // If we were interrupted, return an ABORTED result.
      rs = new DialogResultSet(new SRTRecResult(d, 0, "ABORTED", null));
    }
    return rs;
  }

  /**
   * Process recognition results (i.e., SingleResult) and return the set of recognition results.
   * The set holds at most one result: the first one that yields a dialog result.
   * 
   * @return the set of recognition results
   */
  protected DialogResultSet processRecResults() {
    DialogResultSet rs = new DialogResultSet();
    DialogResult r;
    int cResults; // number of recognition result
    int iResult; // index of recognition result

    cResults = rr.getNumResults();
    // The loop stops at the first result that yields a dialog result. If none does, the returned
    // set is empty rather than ABORTED.
    for (iResult = 0; iResult < cResults; iResult++) {
      r = processSingleResult(iResult, rr.getSingleResult(iResult));
      if (r != null) {
        rs.add(new SRTRecResult(d, iResult, "RECOGNITION", r));
        break;
      }
    }
    return rs;
  }

  /**
   * Process a recognition result and return it if it has interpretations. Stores the single
   * recognition result in rResults.
   * 
   * @param iResult the index of the recognition result
   * @param rsSingle the single recognition result
   * @return the result, or null if it had no interpretations
   */
  private DialogResult processSingleResult(int iResult, SingleResult rsSingle) {
    DialogResult r;
    int cInterps;

    logDetail("Entering SRTRecognizer.processSingleResult");
    // The entry is stored before processUniversalsAndResult, which is given only the index.
    // Results after the one that matched are never stored.
    rResults[iResult] = new Recognizer.Result(rsSingle);
    cInterps = rsSingle.getNumInterpretations();
    // A result with no interpretations is skipped, and the loop goes on to the next one.
    if (cInterps > 0) {
      r = d.processUniversalsAndResult(iResult);
    }
    else {
      r = null;
    }
    logDetail("Leaving SRTRecognizer.processSingleResult.  # of interpretations=" + cInterps);
    return r;
  }
}
