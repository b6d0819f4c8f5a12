package server;

/**
  * State to send a voice e-mail message.
  */
public class SendEMailCMState extends CMState
{
  /** Set of entities to whom the message will be sent. */
  private EntitySet es;

  /** Expanded set of entities to whom the message will be sent.
      No groups.  Groups are expanded and the union of all
      members is used. */
  private UserSet us;

  /** List of recipients for whom no e-mail addresses are known. */
  private UserSet usNo;

  /** Filename where message will be saved. */
  private String sFileName;

  /** Used to backup and restore recording. */
  private FileSaver fs;

  //*************************************************************

  /**
    * Constructor.
    */
  public SendEMailCMState(CallMan cm, StringSet ssNames)
  {
    super("SendEMail", cm);
    // Recipients are resolved once here; later states use es for names and the expanded us for
    // addresses and sending.
    this.es = getEntities(ssNames);
    us = es.expand();
    // The path is fixed once per state from user name and unique timestamp; recording, backup and
    // sending all use it.
    sFileName = getSystemInfo().getVMessageDir() + "/"
      + u.getUserName() + "-EMail-"
      + MessageMan.getUniqueTimeStamp() + ".wav";
    fs = new FileSaver(getServer());
    // Missing addresses are computed at construction, before start() checks that outgoing mail is
    // enabled.
    setRecipientsWithNoEMail();
  }

  /** Starts the state. */
  public void start()
  {
    // The outgoing check comes first, so empty groups are not reported when sending is disabled.
    if (!getSystemInfo().mi.isOutgoingEnabled())
    {
      promptBye("P.sending_email_not_enabled");
    }
    else
    {
      if (checkEmptyGroups())
      {
        setState(new AnnounceRecording(this, cm));
      }
    }
  }

  /** Checks whether any groups in the StringSet are empty.
      Plays an error message and returns false if yes.
      Normal entity-not-found processing is allowed to
      handle other errors. */
  private boolean checkEmptyGroups()
  {
    for (int i = 0; i < es.size(); i++)
    {
      Entity e = es.elementAt(i);
      if (e.isGroup() && ((Group) e).isEmpty())
      {
        // Only the first empty group is named before the call ends.
        promptBye(new FatPrompt("P.no_members_in_group,1", e.getNamePrompt(getParty())));
        return false;
      }
    }
    return true;
  }

  /** Inspects list of recipients and remembers the ones with
      no e-mail addresses. */
  private void setRecipientsWithNoEMail()
  {
    usNo = new UserSet();
    for (int i = 0 ; i < us.size(); i++)
    {
      // Users whose e-mail equals "" are treated as having no address.
      if (us.elementAt(i).getEMail().equals(""))
      {
        usNo.add(us.elementAt(i));
      }
    }
  }

  public void handleCancel()
  {
    promptBye("P.cancelled_send_email");
  }

  //*******************************************************************************************
  // Announce recording.  Branch based on whether e-mail addresses exist.
  //*******************************************************************************************
  /** State to announce recording. */
  private static class AnnounceRecording extends PromptCMState
  {
    private final SendEMailCMState sendEMail;

    public AnnounceRecording(SendEMailCMState state, CallMan cm)
    {
      super("AnnounceRecording", cm);
      this.sendEMail = state;
    }

    public Prompt getPrompt()
    {
      CatPrompt p = new CatPrompt();
      p.add(new FatPrompt("P.recording_an_email_for,1", new NamesPrompt(sendEMail.es, 3, getParty())));
      p.add(SpeechCMState.getConfirmSilence());
      return p;
    }

    public CMState getNextState()
    {
      return new CheckAddresses(sendEMail, cm);
    }

    public void handleCancel()
    {
      sendEMail.handleCancel();
    }

  }

  //*************************************************************************************************
  // Check e-mail addresses. Confirm addressing if some not known.
  //*************************************************************************************************
  /** State to check e-mail addresses. */
  private static class CheckAddresses extends CMState
  {
    private final SendEMailCMState sendEMail;

    public CheckAddresses(SendEMailCMState state, CallMan cm)
    {
      super("CheckAddresses", cm);
      this.sendEMail = state;
    }

    public void start()
    {
      // If us is empty, usNo is also empty, so this first branch wins and recording proceeds.
      if (sendEMail.usNo.size() == 0)
      {
        setState(new PromptForMessage(sendEMail, cm));
      }
      else
      {
        // All missing ends the call; some missing asks whether to continue.
        if (sendEMail.usNo.size() == sendEMail.us.size())
        {
          // No members have e-mail addresses at all.
          promptBye(sendEMail.getNoAddrPrompt());
        }
        else
        {
          // Some members have addresses, some don't.
          prompt(sendEMail.getNoAddrPrompt(), new ConfirmNoAddr(sendEMail, cm));
        }
      }
    }
  }


  /** Returns the prompt to be used when no e-mail addresses
      are known. */
  private Prompt getNoAddrPrompt()
  {
    // At most three names are spoken; for example, five missing gives three names followed by
    // P.and_others.
    if (usNo.size() <= 3)
    {
      return new FatPrompt("P.i_have_no_address_for,1",
        new NamesPrompt(new EntitySet(usNo), 1, getParty()));
    }
    else
    {
      return new FatPrompt("P.i_have_no_address_for,1,P.and_others",
        new NamesPrompt(new EntitySet(usNo.getFirstN(3)), 1, getParty()));
    }
  }
  //*****************************************************************************************
  // Confirm whether to continue.  Continue if yes.
  //*****************************************************************************************
  /** State to confirm continuing in-spite of lack of e-mail addresses to some recipients. */
  private static class ConfirmNoAddr extends YesOrNoCMState
  {
    private final SendEMailCMState sendEMail;

    public ConfirmNoAddr(SendEMailCMState state, CallMan cm)
    {
      super("ConfirmNoAddresses", cm, new EscalatingPrompt("P.do_you_still_want_to_send"));
      this.sendEMail = state;
    }

    public void handleYes()
    {
      setState(new PromptForMessage(sendEMail, cm));
    }

    public void handleNo()
    {
      handleCancel();
    }

    public void handleCancel()
    {
      sendEMail.handleCancel();
    }
  }

  //*****************************************************************************************
  // Record the message.
  //*****************************************************************************************
  /** State to prompt for message.
      Plays the record-at-beep prompt and a beep, then sets state to record. */
  private static class PromptForMessage extends PromptCMState
  {
    private final SendEMailCMState sendEMail;

    public PromptForMessage(SendEMailCMState state, CallMan cm)
    {
      super("PromptForMessage", cm);
      this.sendEMail = state;
    }

    public Prompt getPrompt()
    {
      return new CatPrompt("P.record_message_at_beep", "P.beep");
    }

    public CMState getNextState()
    {
      return new RecordMessage(sendEMail, cm, sendEMail.sFileName);
    }

    public void handleCancel()
    {
      sendEMail.handleCancel();
    }

  }

  /** State to record user's message into a temporary file.  The existing
      file is restored if the recording is interrupted. */
  private static class RecordMessage extends RecordLongCMState
  {
    private String sFileName;
    private final SendEMailCMState sendEMail;

    public RecordMessage(SendEMailCMState state, CallMan cm, String sFileName)
    {
      // Recording goes to the FileSaver's temporary name; sFileName itself is only backed up here.
      super("RecordMessage", cm, state.fs.getTempName(sFileName), null);
      this.sendEMail = state;
      this.sFileName = sFileName;
    }

    /** Backs up existing file and starts recording. */
    public void start()
    {
      // The existing file is saved before super.start() so the backup exists before recording
      // begins.
      sendEMail.fs.save(sFileName);
      super.start();
    }

    public boolean isSpeechPortTimeoutEnabled()
    {
      return false;
    }

    public CMState getNextState()
    {
      return new AnnounceConfirm(sendEMail, cm);
    }

    public void handleCancel()
    {
      sendEMail.handleCancel();
    }

    public void handleUrgent(Call c)
    {
      // Recording is aborted before restore, so the restore runs after the recorder has stopped.
      abortRecording();
      sendEMail.fs.restore();
      super.handleUrgent(c);
    }

    public void handleLinkFailed()
    {
      // The link is lost, so the backup is restored before normal link-failure handling.
      sendEMail.fs.restore();
      super.handleLinkFailed();
    }
  }

  //********************************************************************************************
  // Confirm sending.  Then send.
  //********************************************************************************************
  /** State to announce send confirmation. */
  private static class AnnounceConfirm extends CMState
  {
    private final SendEMailCMState sendEMail;

    public AnnounceConfirm(SendEMailCMState state, CallMan cm)
    {
      super("AnnounceConfirm", cm);
      this.sendEMail = state;
    }

    public void start()
    {
      prompt("P.confirm_send_message", new Confirm(sendEMail, cm));
    }
  }

  /** State to confirm message.  Send if confirmed. */
  private static class Confirm extends YesOrNoCMState
  {
    private final SendEMailCMState sendEMail;

    private Confirm(SendEMailCMState state, CallMan cm)
    {
      // A zero-length prompt, because AnnounceConfirm has already asked the question.
      super("ConfirmSend", cm, new SilencePrompt(0.0));
      this.sendEMail = state;
    }

    public void handleYes()
    {
      // Commit happens only on yes; every other exit from recording onward calls restore instead.
      sendEMail.fs.commit();
      // Sends to the expanded users, including those with no address the caller chose to keep.
      getServer().getMailMan().sendVoiceEMail(u, sendEMail.us, sendEMail.sFileName);
      promptBye("P.message_sent");
    }

    public void handleNo()
    {
      handleCancel();
    }

    public void handleCancel()
    {
      // Cancel after recording discards the new message by restoring the backup.
      sendEMail.fs.restore();
      promptBye("P.cancelled_message");
    }

    public void handleUrgent(Call c)
    {
      sendEMail.fs.restore();
      super.handleUrgent(c);
    }

    public void handleLinkFailed()
    {
      sendEMail.fs.restore();
      super.handleLinkFailed();
    }

  }

}
