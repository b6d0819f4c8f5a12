/*
 * Plays recorded family notes for a patient ID entered by the caller. Callers with a user take the
 * spoken or keyed AskForPatientID path, which walks note files by index through getNextFileName
 * and can chain into earlier notes. Callers without a user enter the ID digit by digit in DTMF
 * under a timer, confirm it, and hear only the most recent note. The nested states share the outer
 * object's patient ID, current note file name and file index.
 */
package server;

import java.io.File;
import java.util.Date;

/**
 * Play the notes for a patient ID 
 *
 */
public class PlayFamilyNotesCMState extends CMState
{
  /**
   * After the first request, the ID request is repeated this many more times (4 prompts in all)
   * before saying goodbye.
   */
  private final static int cMaxAskForPatientID = 3;
  /**
   * Used both as the silence after the ID request and as the gap allowed between keyed digits.
   */
  private final static long cDTMFTimeoutMillis = 6000;
  private String sPatient;
  private String sPatientFileName;
  private String sNotesFileName;
  private FamilyNotesMan fnm;
  private boolean bEarlier; // play earlier family notes for this patient
  /**
   * Index of the next note file to fetch. getNextFileName reads it and then increments it, so the
   * calls go 0, 1, 2 and so on.
   */
  private int iMostRecent;
  
  public PlayFamilyNotesCMState(CallMan cm, boolean bEarlier)
  {
    super("PlayFamilyNotes", cm);
    this.bEarlier = bEarlier;
    fnm = getServer().getFamilyNotesMan();
  }
    
  /**
   * Only a caller without a user gets the DTMF entry path with confirmation.
   */
  public void start()
  {
    if (u == null)
      setState(new AskToEnterPatientID(this, cm));
    else
      setState(new AskForPatientID(this, cm));
  }

  public void handleCancel()
  {
    promptBye("P.cancelled_play_family_notes");
  }  

  public void handleUrgent(Call cUrgent)
  {
    setState(new IncomingCMState(cm, cUrgent));
  }

  /**
   * Returns false once FamilyNotesMan has no file at the current index. The index still advances
   * even then.
   */
  private boolean getNextFileName()
  {
    sNotesFileName = 
      fnm.getFileName(sPatient, iMostRecent++, false);
    return sNotesFileName != null;
  }

  // AskForPatientID
  // 
  private static class AskForPatientID extends AskForDigitsCMState
  {
    private final PlayFamilyNotesCMState familyNotesState;
    
    public AskForPatientID(PlayFamilyNotesCMState state, CallMan cm)
    {
      // The expected number of digits comes from FamilyNotesMan's patient ID length.
      super("AskForDigits", cm, state.fnm.getPatientIDLength(), true);
      familyNotesState = state;
    }
    
    public Prompt getPrompt()
    {
      return new AtomPrompt("P.say_the_patient_id");
    }
    
    public void handleCancel()
    {
      familyNotesState.handleCancel();
    }
    
    public void handleConfirmFailed()
    {
      setState(new AskForPatientID(familyNotesState, cm));
    }
    
    /**
     * The accepted digits become the shared patient ID before any note file is looked up.
     */
    public CMState getNextState(CallMan cm, String sDigits)
    {
      familyNotesState.sPatient = sDigits;
      return new GetNextNotes(familyNotesState, cm);
    }
  }
  
  // GetNextNotes
  // 
  private static class GetNextNotes extends CMState
  {
    private final PlayFamilyNotesCMState familyNotesState;
    
    public GetNextNotes(PlayFamilyNotesCMState state, CallMan cm)
    {
      super("GetNextNotes", cm);
      familyNotesState = state;
    }
    
    public void start()
    {
      if (familyNotesState.getNextFileName())
        setState(new Play(familyNotesState, cm, true));
      else    
      {
        // The wording depends on whether earlier notes were asked for.
        if (familyNotesState.bEarlier)
          promptBye(new FatPrompt("P.no_earlier_family_notes_for,1", 
            new DigitsPrompt(familyNotesState.sPatient)));
        else
          promptBye(new FatPrompt("P.no_family_notes_for,1", 
            new DigitsPrompt(familyNotesState.sPatient)));
      }
    }
  }

  // Play
  // 
  private static class Play extends PlayerCMState
  {
    private boolean bFirstTime;
    private final PlayFamilyNotesCMState familyNotesState;
  
    public Play(PlayFamilyNotesCMState state, CallMan cm, boolean bFirstTime)
    {
      super(cm);
      familyNotesState = state;
      this.bFirstTime = bFirstTime;
    }
    
    public Prompt getPrompt()
    {
      // The timestamp is taken from the note file's base name. File.getName removes any directory
      // part before extraction.
      Prompt pTimestamp = new TimeDatePrompt(new Date(
        familyNotesState.fnm.extractTimestamp(
          familyNotesState.sPatient,
          new File(familyNotesState.sNotesFileName).getName(),
          false)), true);
      // Only the first note spoken is preceded by the patient ID digits.
      if (bFirstTime)
        return new CatPrompt(new DigitsPrompt(familyNotesState.sPatient), 
          pTimestamp);
      else
        return pTimestamp;
    }
    
    public void handleDone()
    {
      // Further files are played only in earlier-notes mode. Otherwise one note is played and the
      // call ends.
      if (familyNotesState.bEarlier && familyNotesState.getNextFileName())
        setState(new Play(familyNotesState, cm, false));
      else    
        setState(new GoodbyeCMState(cm));
    }
    
    public void handleCancel()
    {
      familyNotesState.handleCancel();
    }

    public void handleUrgent(Call c)
    {
      familyNotesState.handleUrgent(c);
    }
    
    public void handleLinkFailed()
    {
      familyNotesState.handleLinkFailed();
    }
    
    public String getFileName()
    {
      return familyNotesState.sNotesFileName;
    }
  }
  
  // AskToEnterPatientID
  // 
  private static class AskToEnterPatientID extends PromptCMState 
  {
    /**
     * How many times the request has already been repeated. A DTMF timeout goes back through the
     * public constructor and resets it to 0.
     */
    private int cAskForPatientID;
    private final PlayFamilyNotesCMState familyNotesState;
    
    public AskToEnterPatientID(PlayFamilyNotesCMState state, CallMan cm)
    {
      this(state, cm, 0);
    }

    // cAsked: how often the caller has already been asked without answering
    private AskToEnterPatientID(PlayFamilyNotesCMState state, CallMan cm, int cAsked)
    {
      super("AskToEnterPatientID", cm);
      familyNotesState = state;
      cAskForPatientID = cAsked;
    }

    public Prompt getPrompt()
    {
      return new CatPrompt("P.enter_access_code", 
        new SilencePrompt(cDTMFTimeoutMillis/1000.0));
    }

    public CMState getNextState()
    {
      // Trace: the counts 0, 1 and 2 each lead to another request, while 3 fails the test and ends
      // the call.
      if (cAskForPatientID++ < cMaxAskForPatientID)
        return new AskToEnterPatientID(familyNotesState, cm, cAskForPatientID);
      return new GoodbyeCMState(cm);
    }
    
    public void handleDTMF(char chDTMF)
    {
      setState(new DTMF(familyNotesState, cm, chDTMF));
    }
  
    public void handleCancel()
    {
      familyNotesState.handleCancel();
    }
  }

  // DTMF
  // 
  private static class DTMF extends CMState 
  {
    private char chDTMF; // The last digit pressed
    private String sDTMF;
    private TouchToneTimer evTimer;
    private final static int cMaxDTMF = 20;
    private final PlayFamilyNotesCMState familyNotesState;
    
    public DTMF(PlayFamilyNotesCMState state, CallMan cm, char chDTMF) 
    {
      super("DTMF", cm);
      familyNotesState = state;
      this.chDTMF = chDTMF;
      sDTMF = "";
    }

    public void start()
    {
      handleDTMF(chDTMF);
    }

    /**
     * Each key press cancels the pending timer, so the timeout measures the gap since the last
     * digit and not since the first one.
     */
    public void handleDTMF(char chDTMF)
    {
      if (evTimer != null)
        getServer().removeTimer(evTimer);

      sDTMF += chDTMF;
      // The ID is complete when its length equals the configured length, and it then goes to
      // confirmation. A shorter entry waits for more digits.
      if (sDTMF.length() == familyNotesState.fnm.getPatientIDLength())
      {
        familyNotesState.sPatient = sDTMF;
        setState(new ConfirmPatientID(familyNotesState, cm));
      }
      else
      {
        evTimer = new TouchToneTimer();
        getServer().post(cDTMFTimeoutMillis, evTimer);
      }
    }

    public void handleHangUp()
    {
      familyNotesState.handleCancel();
    }

    public void handleBusy()
    {
      familyNotesState.handleCancel();
    }

    private class TouchToneTimer extends Q.Event
    {
      public String toString() { return "TouchToneTimer"; }
      public void log() {}

      public void dispatch()
      {
        // A timer that is no longer the current one, or that fires after this state has ended, is
        // ignored. Only a real pause restarts the request.
        if (!isDead() && this == evTimer)
          setState(new AskToEnterPatientID(familyNotesState, cm));
      }
    }
  }

  // ConfirmPatientID
  // 
  private static class ConfirmPatientID extends YesOrNoCMState
  {
    private final PlayFamilyNotesCMState familyNotesState;
    
    public ConfirmPatientID(PlayFamilyNotesCMState state, CallMan cm)
    {
      super("ConfirmPatientID", cm);
      familyNotesState = state;
    }

    public Prompt getPrompt()
    {
      return new FatPrompt("1,P.press_one_if_correct", 
        new DigitsPrompt(familyNotesState.sPatient));
    }

    public void handleYes()
    {
      // Index 0 with true checks that a patient file exists before the most recent note is played.
      familyNotesState.sPatientFileName = 
        familyNotesState.fnm.getFileName(familyNotesState.sPatient, 0, true);
      if (familyNotesState.sPatientFileName == null)
      {
        promptBye(new FatPrompt("P.no_family_notes_for,1", 
          new DigitsPrompt(familyNotesState.sPatient)));
      }
      else
        setState(new PlayMostRecent(familyNotesState, cm));
    }
    
    public void handleNo()
    {
      setState(new AskToEnterPatientID(familyNotesState, cm));
    }    
    
    /**
     * Key 1 confirms and 2 rejects. Any other key repeats the confirmation.
     */
    public void handleDTMF(char ch)
    {
      switch(ch)
      {
        case '1':
          handleYes();
          break;
        case '2':
          handleNo();
          break;
        default:
          setState(new ConfirmPatientID(familyNotesState, cm));
      }
    }    
    
    public void handleCancel()
    {
      familyNotesState.handleCancel();
    }    
  }
  
  // PlayMostRecent
  // 
  private static class PlayMostRecent extends CMState
  {
    private final PlayFamilyNotesCMState familyNotesState;
    
    public PlayMostRecent(PlayFamilyNotesCMState state, CallMan cm)
    {
      super("PlayMostRecent", cm);
      familyNotesState = state;
    }
    
    /**
     * Plays the patient's name recording, a 2 second pause, then the most recent note, and ends
     * the call.
     */
    public void start()
    {
      promptBye(getPrompt());
    }
    
    private Prompt getPrompt()
    {
      CatPrompt p = new CatPrompt();
      p.add(new FatPrompt("P.this_message_is_for,1,P.if_incorrect_please_hang_up",
        new FilePrompt(familyNotesState.fnm.getPromptName(familyNotesState.sPatient, 0, true))));
      p.add(new SilencePrompt(2.0));
      p.add(new FilePrompt(familyNotesState.fnm.getPromptName(familyNotesState.sPatient, 0, false)));
      return p;
    }
  }
}
