/*
 * Records a voice note for a group. After checking that note recording is enabled, it announces
 * the group and hands off to Record, which saves a new note file name, records into its temporary
 * name, then commits it and deletes the group's old notes. On cancel, an urgent call or a link
 * failure, Record restores its saver before delegating to the outer state.
 */
package server;

/**
 * This state handles recording notes.
 * 
 */
public class RecordNotesCMState extends CMState
{
    /**
     * Default maximum note length in seconds, used when the config gives none. For example, 600
     * becomes 600 * 1000 = 600000 ms.
     */
    private static final int cDefaultRecordTimeout = 600;
    
    private Group g;
    private NotesMan nm;
    private int cRecordTimeoutMillis;
    
    public RecordNotesCMState(CallMan cm, String sGroupName)
    {
        super("RecordNotes", cm);
        
        g = (Group)getEntity(sGroupName);
        nm = getServer().getNotesMan();
        // The config value is in seconds and is turned into milliseconds here.
        cRecordTimeoutMillis = getConfig().getMaxNotesLength(
            cDefaultRecordTimeout) * 1000;
    }
    
    ///////////////////////
    // Concrete commands
    
    public void start()
    {
        if (getConfig().isRecordNotes())
            prompt(new CatPrompt("P.recording_notes_for",
                    g.getNamePrompt()),
                    new Record(this, cm));
        else
            promptBye("P.record_notes_not_enabled");
    }
    
    public void handleCancel()
    {
        promptBye("P.cancelled_record_notes");
    }

    public void handleUrgent(Call cUrgent)
    {
        setState(new IncomingCMState(cm, cUrgent));
    }

    /////////////////////////
    // modal inner classes
    
    private static class Record extends RecorderCMState
    {
        private final RecordNotesCMState outer;
        private FileSaver fs;
        private String sFileName;
        
        public Record(RecordNotesCMState state, CallMan cm)
        {
            super(cm);
            outer = state;
            // A new file name for each Record instance, made by NotesMan from the group.
            sFileName = state.nm.createFileName(state.g);
            fs = new FileSaver(getServer());
        }
        
        public void start()
        {
            fs.save(sFileName);
            super.start();
        }
        
        protected void handleSaved(int cRecordingLength)
        {
            // Commits under the group's name, then prunes the group's older notes, then says
            // goodbye.
            fs.commit(getServer(), outer.g.getName());
            outer.nm.deleteOld(outer.g);
            
            promptBye("P.final_record");
        }
        
        public void handleCancel()
        {
            fs.restore();
            outer.handleCancel();
        }
        
        public void handleUrgent(Call c)
        {
            fs.restore();
            outer.handleUrgent(c);
        }
        
        public void handleLinkFailed()
        {
            fs.restore();
            outer.handleLinkFailed();
        }
        
        public String getFileName()
        {
            // The recorder writes to the saver's temporary name. sFileName itself is passed only
            // to save.
            return fs.getTempName(sFileName);
        }
        
        protected int getRecordTimeoutMillis()
        {
            return outer.cRecordTimeoutMillis;
        }
    }
}
