/*
 * Records family notes for a patient: it asks for the patient ID as digits, records the patient's
 * name, then records the notes. The shared FamilyNotesMan builds both file names from the same
 * patient ID and one timestamp, taken when this state is created. Each recording calls fs.save on
 * the real file before it records into its temp name. After the notes are saved it commits,
 * deletes the patient's old notes and ends the call, while cancel, an urgent call or a link
 * failure call fs.restore.
 */
package server;

public class RecordFamilyNotesCMState extends CMState
{
    private FamilyNotesMan fnm = getServer().getFamilyNotesMan();
    private String sPatient;
    /**
     * Taken once, so the patient-name file and the notes file of one call share the same
     * timestamp.
     */
    private long iTimeStamp = fnm.getUniqueTimeStamp();
    private String sPatientFileName;
    private FileSaver fs = new FileSaver(getServer());

    public RecordFamilyNotesCMState(CallMan cm)
    { super("RecordFamilyNotes", cm); }

    public void start()
    { setState(new AskForPatientID(this, cm)); }

    public void handleCancel()
    { promptBye("P.cancelled_record_family_notes");
        fs.restore(); }

    public void handleUrgent(Call cUrgent)
    { setState(new IncomingCMState(cm, cUrgent));
        fs.restore();}

    public void handleLinkFailed()
    { super.handleLinkFailed();
        fs.restore(); }


    private static class AskForPatientID extends AskForDigitsCMState {
        private final RecordFamilyNotesCMState outer;

        public AskForPatientID(RecordFamilyNotesCMState state, CallMan cm)
        { super("AskForDigits", cm, state.fnm.getPatientIDLength(), true); outer = state; }
        public Prompt getPrompt() { return new AtomPrompt("P.say_the_patient_id"); }
        public void handleCancel() { outer.handleCancel(); }
        /**
         * A failed confirmation starts the digit entry over in a fresh state.
         */
        public void handleConfirmFailed() { setState(new AskForPatientID(outer, cm)); }
        public CMState getNextState(CallMan cm, String sDigits) {
            // Must be set before the next state is built, because RecordPatientName's constructor
            // reads sPatientFileName for its temp name.
            outer.sPatient = sDigits;
            outer.sPatientFileName = outer.fnm.createPatientFileName(outer.sPatient, outer.iTimeStamp);
            return new AnnounceRecordPatientName(outer, cm); }
    }

    private static class AnnounceRecordPatientName extends CMState
    {
        private final RecordFamilyNotesCMState outer;
        public AnnounceRecordPatientName(RecordFamilyNotesCMState state, CallMan cm)
        { super("AnnounceRecordPatientName", cm); outer = state; }
        public void start() {
            // Plays the instruction and beep, then moves on to RecordPatientName.
            prompt(new CatPrompt("P.say_the_patient_name", "P.beep"), new RecordPatientName(outer, cm));
        }
    }

    private static class RecordPatientName extends RecordCMState {
        private final RecordFamilyNotesCMState outer;


        public RecordPatientName(RecordFamilyNotesCMState state, CallMan cm)
        { super("RecordPatientName", cm,  state.fs.getTempName(state.sPatientFileName), null, null); outer = state; }
        public void start() { outer.fs.save(outer.sPatientFileName); super.start(); }
        public CMState getNextState() { return new Record(outer, cm); }
        /**
         * A failed name recording repeats the instruction and beep before recording again.
         */
        public CMState getErrorState() { return new AnnounceRecordPatientName(outer, cm); }
        public void handleCancel() { outer.handleCancel(); }
        public void handleUrgent(Call c) { outer.handleUrgent(c); }
        public void handleLinkFailed() { outer.handleLinkFailed(); }
    }

    private static class Record extends RecorderCMState
    {
        private String sNotesFileName;  
        private final RecordFamilyNotesCMState outer;

        public Record(RecordFamilyNotesCMState state, CallMan cm)
        { super(cm); outer = state; sNotesFileName = state.fnm.createNotesFileName(state.sPatient, state.iTimeStamp);}
        public void start() { outer.fs.save(sNotesFileName); super.start(); }
        /**
         * Order matters: the saved files are committed first, then the patient's older notes are
         * deleted, and only then does the caller hear the final prompt.
         */
        protected void handleSaved(int cRecordingLength) {
            outer.fs.commit();
            outer.fnm.deleteOld(outer.sPatient);
            promptBye("P.final_record");
        }
        public void handleCancel() { outer.handleCancel(); }
        public void handleUrgent(Call c) { outer.handleUrgent(c); }
        public void handleLinkFailed() { outer.handleLinkFailed(); }
        //This returns the temporary filename for the notes recording
        public String getFileName() { return outer.fs.getTempName(sNotesFileName); }
        /**
         * The recording time limit comes from FamilyNotesMan, not from this state.
         */
        protected int getRecordTimeoutMillis() { return outer.fnm.getRecordTimeoutMillis(); }
    }


}
