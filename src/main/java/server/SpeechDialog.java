package server;

/**
 * Runs speech recognition using a given grammar and prompt.  Seeks out and posts back
 * all relevant speech results. 
 * Executed as an independent thread, and posts back any exceptions
 * encountered during execution.
 */
abstract public class SpeechDialog extends SpeechThread {

    /**
     * Shared by every dialog thread. It is changed only through the synchronized
     * incrementGrammarsInUse and read through the synchronized getter.
     */
    private static int cGrammarsInUse = 0; // total count of all grammars in use simultaneously

    protected Recognizer re;       // speech recognition engine
   
    protected String sGrammar;     // grammar to use for recognition
    protected Prompt pr;
    protected boolean bHotWord;    // whether this dialog allows hot word detection

    protected SpeechDialog(SpeechCMState cs)               { this(cs, false); }
    protected SpeechDialog(SpeechCMState cs, boolean bHotWord) { 
	super("SpeechDialog", cs); 
	this.bHotWord = bHotWord;
    }

    public boolean isNoSpeechResult() { return false; }

    public abstract DialogResult processResult(int iResult);
    public abstract String getGrammarName();
    public abstract Prompt createInitialPrompt();
    public abstract String createGrammar();
    public String getRuleName() { Debug.fail(); return null; }

    public void init() {
        logDetail("Entering SpeechDialog.init()");
        // Failures here go to Debug.fail instead of propagating, so sGrammar or pr can stay unset
        // if creation throws.
        try {
            sGrammar = createGrammar();
            pr = createInitialPrompt();
        } catch (Exception e) {
            Debug.fail(e);
        }
        logDetail("Leaving SpeechDialog.init()");
    }

    public Recognizer getRecognizer() { return re; }
    
    public RecParms getRecParms() { return RecParms.getParms(getGrammarName());  }

    // Set up recognition object and invoke.  The result set, or an empty one on
    // exception, is posted as a DialogResultEvent.
    public void run() {
        logDetail("Beginning SpeechDialog.run()");
        begin();

        // Counted even when already aborted, so the decrement below always balances it.
        incrementGrammarsInUse(1);

        if (!isAborted()) {
            class DialogResultEvent extends Q.Event {
                DialogResultSet rs;
                
                public DialogResultEvent (DialogResultSet rs) {
                    this.rs = rs;
                }
                
                public void log() {
                    // Nothing is traced once aborted. Recognition results are reported and hinted
                    // only when non-empty and the first entry is not a no-speech result; an empty
                    // set never touches re.
                    if (!isAborted()) {
                        // Skip tracing empty results from hot-word dialogs.
                        if ( ! (rs.size() == 0 && bHotWord)) Log.log(22, getParty(), this);                       
                        if ( (rs.size() != 0) && (! rs.getFirst().isNoSpeechResult()) ) {
                        	re.reportRecResults(rs);
                            cs.sendHint(cs.getStateName() + ": " + toString());
                        }
                    } 
                }
                public void dispatch() {
                    // Abort is checked again at dispatch because it can happen between posting and
                    // dispatch. The cast requires the owning state to be a DialogCMState.
                    if (!isAborted()) ((DialogCMState)cs).apply(rs);;
                }
                public String toString() {
                    if (rs.size() == 0)
                        return "RecResults=none Grammar: " + getGrammarName();
                    else
                        return "RecResults=" + rs + " Grammar=" + getGrammarName();
                }
            }
            
            try {
                // re is assigned before invoke so the slot accessors below work while the result
                // is processed.
                re = createRecognizer();
                DialogResultSet rs = re.invoke();
                s.post(new DialogResultEvent(rs));
            }
            catch (Exception e) {
                logDetail("Posting null DialogResult in SpeechDialog.run(). Exception: " + e.getMessage());
                // Any failure still posts a result, an empty set, so the state always hears back
                // from the dialog.
                s.post(new DialogResultEvent(new DialogResultSet()));
            }
        } 
        
        incrementGrammarsInUse(-1);         
        done();
        
        logDetail("Ending SpeechDialog.run()"); 
    }
    
    synchronized private static void incrementGrammarsInUse(int iDelta) {            
        cGrammarsInUse += iDelta;
    }
    
    protected Recognizer createRecognizer() {
        if (cs.isSRT()) return new SRTRecognizer(this, sGrammar, pr, bHotWord);
        else return new Recognizer(this, sGrammar, pr, bHotWord);
    }

    // The following methods provide services for derived classes

    // if result is a universal, immediately handles it, otherwise calls abstract
    // processResult() in derived class
    public DialogResult processUniversalsAndResult(int iResult) {
        // A result counts as universal when its snUniversal slot holds a non-empty value.
        if (isAssigned(iResult, "snUniversal")) {
            logDetail("Creating universal in processUniversalsAndResult()");
            return UniversalResult.create(this, iResult);
        } else {
            logDetail("Processing result in processUniversalsAndResult()");
            return processResult(iResult);
        }
    }

    public String getStringValue (int iResult, String sSlot) {
	return re.getStringValue(iResult, sSlot);
    }

    public int getCountInterps(int iResult) {
	return re.getCountInterps(iResult);
    }

    public boolean isRejectedInterp(int iResult, int i) {
	return re.isRejectedInterp(iResult, i);
    }

    public int getFirstUnrejected(int iResult) {
	return re.getFirstUnrejected(iResult);
    }
    
    public void rejectInterp(int iResult, int i) {
	re.rejectInterp(iResult, i);
    }

    public String getStringValue (int iResult, int i, String sSlot) {
	return re.getStringValue(iResult, i, sSlot);
    }   
    
    public StringSet getStringSetValue (int iResult, String sSlot) {
        return re.getStringSetValue(iResult, sSlot);
    }

    // Return true if the particular slot was assigned a value
    public boolean isAssigned (int iResult, String sSlot) {
	// Assigned means a non-empty string, so getStringValue must not return null for an unset slot.
	return getStringValue(iResult, sSlot).length() > 0;
    }

    // Get the set of assigned slots from the 1st interpretation
    public StringSet getAssignedSlots (int iResult) { 
	return re.getAssignedSlots(iResult); 
    }

    // Get the set of assigned slots from the i'th interpretation
    public StringSet getAssignedSlots(int iResult, int i) {
	return re.getAssignedSlots(iResult, i);
    }
    
    // Get the confidence score of a result
    public int getConfidence(int iResult) {
        return re.getConfidence(iResult);
    }
    
    // Get the confidence score of a slot
    public int getSlotConfidence(int iResult, String sSlot) {
        return re.getConfidence(iResult, sSlot);
    }
    
    // Get whether a slot has ambiguous values
    public boolean isAmbiguous(int iResult, String sSlot) {
        return re.isAmbiguous(iResult, sSlot);
    }
    
    /**
     * Resolve an ambiguous slot to the given value, optionally confirming it.
     */
    public void resolveAmbiguity(int iResult, String sSlot, String sValue, boolean bConfirm) {
        re.resolveAmbiguity(iResult, sSlot, sValue, bConfirm);
    }
    
    // Get total number of grammars currently in use
    synchronized public static int getCountGrammarsInUse() { return cGrammarsInUse; }
}
