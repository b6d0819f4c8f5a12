package server;

import java.io.File;
import java.util.Date;

/**
 * This class manages playing of notes for a specified group.
 */

public class PlayNotesCMState extends CMState
{
    private Group g;
    private String sFileName;
    private NotesMan nm;
    private boolean bEarlier;

    private int iMostRecent;


    public PlayNotesCMState(CallMan cm, String sGroupName, boolean bEarlier)
    {
        super("PlayNotes", cm);
        // The cast throws ClassCastException if the name resolves to an entity that isn't a Group.
        g = (Group)getEntity(sGroupName);
        nm = getServer().getNotesMan();
        this.bEarlier = bEarlier;
        // Index 0 is the most recent note. Earlier-notes mode starts at 1, skipping that note.
        iMostRecent = bEarlier ? 1 : 0;
    }


    // CMState override
    
    public void start()
    {
        if (getNextFileName()) {
        	// there are notes: play the first
        	setState(new Play(this, cm, true));
        }
        else {
        	// there are no notes: say so
			if (bEarlier) {
            	promptBye(new FatPrompt("P.no_earlier_notes_for,1",
									    g.getNamePrompt()));
            }
			else {
            	promptBye(new FatPrompt("P.no_notes_for,1",
									    g.getNamePrompt()));
            }
        }
    }


    // Return true if there are more notes to play.
    
    private boolean getNextFileName()
    {
        // Post-increment, so each call fetches the next older note. A null file name means none
        // remain.
        sFileName = nm.getFileName(g, iMostRecent++);
        return(sFileName != null);
    }
    
    
    // CMState override for cancel
    
    public void handleCancel()
    {
    	promptBye("P.cancelled_notes");
    }


	/////////////////////////////////////////////////////////////////////
    	
	// Internal class that plays the prompt
	
	private static class Play extends PlayerCMState
	{
        private boolean bFirstTime;
        private final PlayNotesCMState owner;

        public Play(PlayNotesCMState state, CallMan cm, boolean bFirstTime)
        {
            super(cm);
            owner = state;
            this.bFirstTime = bFirstTime;
        }

        public Prompt getPrompt()
        {
            // the first time we play one of these, announce who it's
            // for; on subsequent plays, skip it
            Prompt pTimestamp = new TimeDatePrompt(new Date(owner.nm.extractTimestamp(owner.g, new File(owner.sFileName).getName())), true);

            if (bFirstTime) {
                return
                    new CatPrompt(owner.g.getNamePrompt(),pTimestamp);
       		}
            else {
                return pTimestamp;
            }
        }
		
        // PlayerCMState override. See if there are any more
		// notes to play; if not, finish up the call.
		
        public void handleDone()
        {
            // Only earlier-notes mode walks on through older notes. Otherwise just the most recent
            // note is played.
            if (owner.bEarlier && owner.getNextFileName()) {
            	// play the next file
                setState(new Play(owner, cm, false));
            }
            else {
            	// no more notes to play
            	setState(new GoodbyeCMState(cm));
            }
        }

        // PlayerCMState override
        
        public void handleCancel()
        {
            owner.handleCancel();
        }


        // PlayerCMState override
        
        public void handleUrgent(Call c)
        {
        	owner.handleUrgent(c);
        }

        
        // PlayerCMState override for lost link
        
        public void handleLinkFailed()
        {
            owner.handleLinkFailed();
        }
        

        // PlayerCMState override
        
        public String getFileName()
        {
            return owner.sFileName;
        }
    }
}
