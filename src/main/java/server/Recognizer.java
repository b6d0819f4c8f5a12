/*
 * Runs one speech-recognition turn for a dialog: it queues a prompt, then asks the speech port to
 * recognize until it gets at least one usable result or fails. Each recognized SingleResult is
 * wrapped in a Result at its index in rResults, so the dialog can read slot values, confidences
 * and interpretations through the index-based accessors. Recognition errors are reported, counted
 * and answered with a reprompt, and the turn then loops. Static counters gather outcomes across
 * all instances for the accuracy report.
 */
package server;

import util.Util;

import vcommerce.core.util.KVSet;
import vcommerce.core.util.RecResult;
import vcommerce.core.util.SingleResult;

//
// Manages uniform speech recognition results
//
public class Recognizer {
    /**
     * Shared by every Recognizer instance. processRecResults and handleRecError increment them,
     * and the static accessors and getAccuracyReport read them.
     */
    private static int cRecognitions;
    private static int cRejections;
    private static int cSpeechTooEarly;
    private static int cNoSpeechTimeout;

    protected SpeechDialog d;
    protected SpeechPort sp;
    protected String sGrammar;
    protected Prompt p;
    protected Prompt pNoResult;
    protected boolean bHotWord;
    protected RecResult rr;
    /**
     * One slot per SingleResult index, sized from the configured maximum. processSingleResult
     * fills slot iResult, and a slot stays null until some recognition fills it.
     */
    protected Result[] rResults;
    protected StringSet ssReportLogFilter;

    /**
     * Parallel to saErrors: the index of an error type here selects its report label there. For
     * example, NO_SPEECH_TIMEOUT is index 2 and is reported as "NoSpeech"; indices 5 to 9 all
     * report "Error".
     */
    static String[] saErrorTypes = {"REJECTED", "SPEECH_TOO_EARLY", "NO_SPEECH_TIMEOUT", "TOO_MUCH_SPEECH_TIMEOUT",
                                    "RECOGNIZER_TOO_SLOW_TIMEOUT", "UNEXPECTED_KEY", "ENROLLMENT", "EMPTY", "EXCEPTION", "RECOGNITION"};
    static String[] saErrors = {"Rejected", "SpeechTooEarly", "NoSpeech", "TooMuchSpeech", "RecognizerTooSlow",
                                "Error", "Error", "Error", "Error", "Error"};

    public Recognizer(SpeechDialog d, String sGrammar, Prompt p, boolean bHotWord) {
        this.d = d;
        this.sGrammar = sGrammar;
        this.p = p;
        this.bHotWord = bHotWord;

        sp = d.getSpeechPort();
        // The escalating "do not understand" prompt followed by the original prompt; this is
        // queued after a rejection.
        pNoResult = new CatPrompt(new EscalatingPrompt("P.do_not_understand"), p);
        rResults = new Result[d.getServer().getConfig().getMaxResults()];

        ssReportLogFilter = StringSet.fromDelimited(d.getServer().getConfig().getRecResultsLogFilter(), ",");
    }

    /**
     * Appends p only once. Each pass that yields an empty set has already queued its own reprompt,
     * if any, so the loop simply tries again. An exception, including an abort, ends the loop and
     * returns the empty set held at that point.
     */
    public DialogResultSet invoke() {
        DialogResultSet rs = new DialogResultSet();

        try {
            logDetail("Entering Recognizer.invoke()");
            sp.appendPrompt(p);
            while (rs.size() == 0)
                rs = playAndRecognize();
            logDetail("Exiting Recognizer.invoke()");
        } catch (Exception e) {
            logDetail("Exiting Recognizer.invoke() with exception: ", e.getMessage());
        }

        return rs;
    }

    protected DialogResultSet playAndRecognize() throws Exception {
        logDetail("Entering Recognizer.playAndRecognize.  Hotword=" + bHotWord);

        // The hot-word path passes only the grammar; the normal path also passes the dialog's
        // recognition parameters.
        if (bHotWord) {
            rr = sp.playAndRecognizeHotWord(sGrammar);
        } else {
            rr = sp.playAndRecognize(sGrammar, d.getRecParms());
        }

        // Turning an abort into an exception is what lets invoke leave its loop.
        if (rr == null || d.isAborted())
            throw new Exception("playAndRecognize aborted");

        KVSet kv = (KVSet)rr;
        String sType = kv.getString("type");
        logDetail("Leaving Recognizer.playAndRecognize. type=", sType);
        // The result type is sent as a hint before it is dispatched, for both recognitions and
        // errors.
        d.getCMState().sendHint(sType);

        if (sType.equals("RECOGNITION"))
            return processRecResults();
        else
            return handleRecError(sType);
    }

    /**
     * A SingleResult with no interpretations, or one the dialog turns into null, adds nothing to
     * the set. If every result adds nothing, this turn counts as one rejection and the reprompt is
     * queued. The empty set it returns makes invoke try again.
     */
    protected DialogResultSet processRecResults() {
        logDetail("Entering Recognizer.processRecResults()");

        DialogResultSet rs = new DialogResultSet();
        int cResults = rr.getNumResults();
        for (int iResult = 0; iResult < cResults; iResult++) {
            DialogResult r = processSingleResult(iResult, rr.getSingleResult(iResult));
            if (r != null)
                rs.add(r);
        }

        if (rs.size() == 0) {
            // We received results but all were rejected
            reportRecError("Rejected");
            cRejections++;
            sp.appendPrompt(pNoResult);
        } else
            cRecognitions++;

        // This logs the number of raw results, not the number kept in rs.
        logDetail("Leaving Recognizer.processRecResult(). # of results=" + cResults);
        return rs;
    }

    private DialogResult processSingleResult(int iResult, SingleResult sr) {
        logDetail("Entering Recognizer.processSingleResult");

        // Stored before d.processUniversalsAndResult(iResult) is called, so the Result is already
        // at that index when the dialog is handed it.
        rResults[iResult] = new Result(sr);
        DialogResult r;

        int cInterps = sr.getNumInterpretations();
        if (cInterps > 0)
            r = d.processUniversalsAndResult(iResult);
        else
            r = null;

        logDetail("Leaving Recognizer.processSingleResult.  # of interpretations=" + cInterps);
        return r;
    }

    /**
     * Report to the ReportLog (if appropriate) and select the appropriate prompt to play.
     *
     * @param sErrorType One of REJECTED, SPEECH_TOO_EARLY, NO_SPEECH_TIMEOUT, TOO_MUCH_SPEECH_TIMEOUT,
     *        RECOGNIZER_TOO_SLOW_TIMEOUT, UNEXPECTED_KEY, ENROLLMENT, EMPTY, EXCEPTION or RECOGNITION.
     */
    private DialogResultSet handleRecError(String sErrorType) {
        log("RecResults=Error ErrorType=", sErrorType);
        DialogResultSet rs = new DialogResultSet();

        // Maps the type string to the shared index used by both saErrorTypes and saErrors and by
        // the switch below.
        int iError = Util.findStringInArray(sErrorType, saErrorTypes);

        reportRecError(saErrors[iError]);

        switch (iError) {
            case 0: // REJECTED
                sp.appendPrompt(pNoResult);
                cRejections++;
                break;

            case 1: // SPEECH_TOO_EARLY
                sp.appendPrompt(pNoResult);
                cSpeechTooEarly++;
                break;

            // If the dialog asks for a no-speech result, adding it makes the set non-empty, so
            // invoke returns. Otherwise the set stays empty and invoke loops, with the "did not
            // hear" prompt except in battery tests. The counter is incremented in both cases.
            case 2: // NO_SPEECH_TIMEOUT
                Log.log(22, d.getParty(), sp.getDebugInfo());
                if ( d.isNoSpeechResult() ) {
                    rs.add(new UniversalResult.NoSpeechResult(d));
                } else if ( !d.getServer().getConfig().isBatteryTest() ) {
                    sp.appendPrompt(new AtomPrompt("P.did_not_hear_you"));
                }
                cNoSpeechTimeout++;
                break;

            // All other error types are treated and counted as rejections.
            default:
                sp.appendPrompt(pNoResult);
                cRejections++;
                break;
        }

        return rs;
    }

    // 
    // Access to Results
    // 
    public String getStringValue(int iResult, String sSlot) {
        return getResult(iResult).getStringValue(sSlot);
    }

    public String getStringValue(int iResult, int i, String sSlot) {
        return getResult(iResult).getStringValue(i, sSlot);
    }

    public StringSet getStringSetValue(int iResult, String sSlot) {
        return getResult(iResult).getStringSetValue(sSlot);
    }

    public StringSet getAssignedSlots(int iResult) {
        return getResult(iResult).getAssignedSlots();
    }

    public StringSet getAssignedSlots(int iResult, int i) {
        return getResult(iResult).getAssignedSlots(i);
    }

    // 
    // Tests and methods for resolving ambiguity
    // 
    public boolean isAmbiguous(int iResult, String sSlot) {
        return getResult(iResult).isAmbiguous(sSlot);
    }

    public void resolveAmbiguity(int iResult, String sSlot, String sValue, boolean bConfirm) {
        logDetail("Entering Recognizer.resolveambiguity(). iResult=" + iResult + " sSlot=", sSlot, " sValue=", sValue, " bConfirm=" + bConfirm);
        getResult(iResult).resolveAmbiguity(sSlot, sValue, bConfirm);
    }

    // 
    // Tests for rejection
    // 
    public int getConfidence(int iResult, int i, String sSlot) {
        return getResult(iResult).getConfidence(i, sSlot);
    }

    public int getConfidence(int iResult) {
        return getResult(iResult).getConfidence();
    }

    public int getConfidence(int iResult, String sSlot) {
        return getResult(iResult).getConfidence(sSlot);
    }

    /**
     * Unlike the other accessors, this one tolerates a slot that was never filled and returns 0
     * for it.
     */
    public int getCountInterps(int iResult) {
        Result r = getResult(iResult);
        if (r != null)
            return r.getCountInterps();
        else
            return 0;
    }

    public int getFirstUnrejected(int iResult) {
        return getResult(iResult).getFirstUnrejected();
    }

    public boolean isRejectedInterp(int iResult, int i) {
        return getResult(iResult).isRejected(i);
    }

    public void rejectInterp(int iResult, int i) {
        getResult(iResult).rejectInterp(i);
    }

    private Result getResult(int iResult) {
        return rResults[iResult];
    }


    //
    // Public accessors for accuracy stats.
    //
    public static String getAccuracyReport() {
        // Prints the percentage followed by the four counts. For example, 8 recognitions, 1
        // rejection, 1 too-early and 0 no-speech give "80% 8/1/1/0".
        return "" + getRecAccuracyPercent() + "% " + cRecognitions + "/" + cRejections +
               "/" + cSpeechTooEarly + "/" + cNoSpeechTimeout;
    }

    public static int getRecAccuracyPercent() {
        int cTotal = (cRecognitions + cRejections + cSpeechTooEarly + cNoSpeechTimeout);

        // Uses integer division, so 2 of 3 gives 66. With no attempts yet, it reports 100.
        return ((cTotal == 0) ? 100 : (cRecognitions * 100) / cTotal);
    }

    public static int getCountRecognitions() {
        return cRecognitions;
    }

    public static int getCountRejections() {
        return cRejections;
    }

    public static int getCountSpeechTooEarly() {
        return cSpeechTooEarly;
    }

    public static int getCountNoSpeechTimeout() {
        return cNoSpeechTimeout;
    }

    //
    // Logging of recognition results
    //

    /**
     * Report a recognition result that failed.
     */
    private void reportRecError(String sResult) {
        // Failures carry confidence 0 and an empty interpretation.
        reportRecResult(sResult, 0, "");
    }

    /**
     * Log a recognition result to the ReportLog, unless the grammar is filtered out.
     */
    public void reportRecResult(String sResult, int iConfidence, String sInterpretation) {
        Party p = d.getParty();
        // Only users have an access-point address; other parties log maNull.
        MACAddr maAP = (p.isUser() ? ((User)p).getAPMACAddr() : MACAddr.maNull);
        // The filter is the configured comma-delimited list of grammar names; a listed grammar is
        // logged only at detail level.
        if ( ! ssReportLogFilter.contains(d.getGrammarName())) {
            ReportLog.log("RecResult", sp.getSessionNo(), p, p.getMACAddr().toString() + "," +
                          maAP + "," + sResult + "," + iConfidence + "," + sInterpretation + "," +
                          NetworkMan.getHostName() + "," + d.getGrammarName());
        } else {
            logDetail("RecResult report log filtered for session: " + sp.getSessionNo() + " grammar: " + d.getGrammarName());
        }

    }

    /**
     * Report N-Best API results.
     */
    public void reportRecResults(DialogResultSet rs) {
        Party p = d.getParty();
        MACAddr maAP = (p.isUser() ? ((User)p).getAPMACAddr() : MACAddr.maNull);
        if ( ! ssReportLogFilter.contains(d.getGrammarName())) {
            ReportLog.log("NBestResults", sp.getSessionNo(), p, p.getMACAddr().toString() + "," +
                          maAP + "," + d.getGrammarName() + "," + rs);
        } else {
            logDetail("NBestResults report log filtered for session " + sp.getSessionNo() +
                      " grammar " + d.getGrammarName());
        }
    }


    //
    // Logging
    // 
    protected void log(Object o) {
        Log.log(21, d.getParty(), o);
    }
    protected void log(Object o1, Object o2) {
        Log.log(21, d.getParty(), o1, o2);
    }
    protected void logDetail(Object o) {
        Log.log(30, d.getParty(), o);
    }
    protected void logDetail(Object o1, Object o2) {
        Log.log(30, d.getParty(), o1, o2);
    }
    protected void logDetail(Object o1, Object o2, Object o3, Object o4, Object o5) {
        Log.log(30, d.getParty(), o1, o2, o3, o4, o5);
    }

    // 
    // Results
    // 
    protected class Result {
        /**
         * bRejected has one flag per interpretation. All flags start false, and nothing in this
         * class clears a flag once set.
         */
        public SingleResult sr;
        public int cInterps;
        public boolean[] bRejected;

        public Result(SingleResult sr) {
            this.sr = sr;
            cInterps = sr.getNumInterpretations();
            bRejected = new boolean[cInterps];
        }

        public int getCountInterps() {
            return cInterps;
        }

        public boolean isRejected(int i) {
            return bRejected[i];
        }

        public boolean isAmbiguous(String sSlot) {
            return getStringSetValue(sSlot).size() > 1;
        }

        /**
         * Reject interpretations with slot values that are -/+ sValue, depending on bConfirm.
         *
         * Call with bConfirm=true when a user is asked to confirm a choice.
         * Call with bConfirm=false when a user is asked to resolve an ambiguity.
         */
        public void resolveAmbiguity(String sSlot, String sValue, boolean bConfirm) {
            // Example with slot values A, B, A and sValue A: bConfirm true rejects index 1 and
            // keeps the A entries; bConfirm false rejects indices 0 and 2.
            for (int i = 0; i < bRejected.length; ++i) {
                if (bConfirm ^ getStringValue(i, sSlot).equals(sValue))
                    rejectInterp(i);
            }
        }

        public void rejectInterp(int i) {
            bRejected[i] = true;
        }

        public int getConfidence(int i, String sSlot) {
            // Reads the "necessaryWordConfidence" value from the slot's info in interpretation i.
            KVSet kvSlotInfo = (KVSet)sr.getInterpretation(i).getSlotInfo().getObject(sSlot);
            return kvSlotInfo.getInt("necessaryWordConfidence");
        }

        /**
         * @return SingleResult confidence.
         */
        public int getConfidence() {
            return sr.getConfidence();
        }

        public int getConfidence(String sSlot) {
            // The overloads that take no interpretation index use the first unrejected
            // interpretation.
            return getConfidence(getFirstUnrejected(), sSlot);
        }

        public String getStringValue(String sSlot) {
            return getStringValue(getFirstUnrejected(), sSlot);
        }

        public String getStringValue(int i, String sSlot) {
            // A missing slot yields "", which getStringSetValue leaves out.
            return sr.getInterpretation(i).getSlots().getStringOrDefault(sSlot, "");
        }

        /**
         * Collects the non-empty values of the slot from unrejected interpretations only;
         * isAmbiguous is true when more than one value is collected.
         */
        public StringSet getStringSetValue(String sSlot) {
            StringSet ss = new StringSet();
            for (int i = 0; i < sr.getNumInterpretations(); ++i) {
                if (!bRejected[i]) {
                    String s = getStringValue(i, sSlot);
                    if (s.length() > 0) ss.add(s);
                }
            }
            return ss;
        }

        public StringSet getAssignedSlots() {
            return getAssignedSlots(getFirstUnrejected());
        }
        
        public StringSet getAssignedSlots(int i) {
            return new StringSet(sr.getInterpretation(i).getSlots().getKeysArray());
        }
        
        /**
         * Returns the lowest unrejected index. If every interpretation is rejected, it calls
         * Debug.fail and then returns 0.
         */
        private int getFirstUnrejected() {
            for (int i = 0; i < bRejected.length; ++i) {
                if (!bRejected[i]) return i;
            }
            Debug.fail();
            return 0;
        }
    }
}
