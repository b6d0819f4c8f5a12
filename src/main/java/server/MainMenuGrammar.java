package server;

// Grammar of the main menu.  Every action of the menu is a rule of the
// static main menu grammar; the reference to it returns the action name in
// the slot snAction, the names MenuCMState.MenuDialog turns into results.
// The names spoken in the actions are redefined to the names of the
// party's sites, and the learned commands to the user's enrollments.
//

public class MainMenuGrammar extends LocalNamesGrammar {

  private static MainMenuGrammar g;

  // These names must correspond to the actions in MenuCMState.MenuDialog.
  private static final String[] saActions = {
    "Call", "Screen", "WhoIsBlocked", "RecordGreeting", "PlayGreeting", "EraseGreeting",
    "Goodbye", "SendMessage", "SendEMail", "PlayMessages", "DeleteMessages", "WhoCalled",
    "WhereIs", "WhoAmI", "TestVoiceprints", "Invite", "Dial", "ForwardToPhone",
    "ForwardToOther", "ForwardToName", "ForwardGroupCalls", "StopForwarding",
    "StopForwardingGroupCalls", "LogIn", "LogOut", "RecordName", "Transfer",
    "TransferToExt", "AddToGroup", "RemoveFromGroup", "WhatGroups", "WhoIsInGroup",
    "Locate", "WhereAmI", "Tour", "AssignLocation", "Help", "LearnName", "UnlearnName",
    "Broadcast", "RecordVoiceprint", "EraseVoiceprint", "EraseVoiceprintFor", "WhatTimeIsIt", "AutoAnswer",
    "Chat", "WhatChat", "WhoIsInChat", "SendPage", "EnablePages", "LearnCommands",
    "UnlearnCommands", "AnnounceThroughSpeaker", "Redial", "PlayWelcome", "BeamMeUp", "PlayTestTone",
    "ConnectTo", "FunnyGenie", "Dictation", "AddToMultipleGroups", "RemoveFromMultipleGroups",
    "RecordNotes", "PlayNotes", "HandOff", "FaceToFace", "Unimplemented" };

  private static final String[] saRedefRuleNames = {
    "UserName", "GroupName", "AddressName", "LocationName", "SiteName" };

  // The learned commands (LearnCommandsCMState) and digits used in the menu
  private static final String[] saEnrolledPhraseRules = {
    "VECall", "VEPlayMessages", "VEPlayOldMessages", "VEPage", "VEBroadcastTo",
    "VEDialExtension", "VELogOut",
    "VEOne", "VETwo", "VEThree", "VEFour", "VEFive", "VESix", "VESeven", "VEEight",
    "VENine", "VEZero", "VEOh",
    "VEAddMeToGroup", "VERemoveMeFromGroup", "VERecordAMessageFor", "VEForwardMyCallsTo",
    "VEStopForwarding", "VELocate", "VELearn", "VEUnlearn", "VETransfer", "VEConference",
    "VEUrgentCallTo", "VEUrgentBroadcastTo", "VECallOutside" };

  private static final String[] saEnrolledPhrases = {
    "k-call", "k-play_messages", "k-play_old_messages", "k-page", "k-broadcast_to",
    "k-dial_extension", "k-log_out",
    "k-one", "k-two", "k-three", "k-four", "k-five", "k-six", "k-seven", "k-eight",
    "k-nine", "k-zero", "k-oh",
    "k-add_me_to_group", "k-remove_me_from_group", "k-record_a_message_for", "k-forward_my_calls_to",
    "k-stop_forwarding", "k-locate", "k-learn", "k-unlearn", "k-transfer", "k-conference",
    "k-urgent-call-to", "k-urgent-broadcast-to", "k-call-outside" };

  public static void init() {
    g = new MainMenuGrammar();
  }

  public static String getGSL(Party p) {
    g.init(p, p.getUser(), new StringSet(p.getConnectedSiteName(), SiteMan.getGlobal()));
    return g.getJIT();
  }

  private MainMenuGrammar() {
    super("mainmenu");
    makeRuleSet();
  }

  private void makeRuleSet() {
    makeMainRule();
    makeUserRule();
    makeGroupRule();
    makeAddressRule();
    makeLocationRule();
    makeSiteRule();
    makeEnrolledPhraseRules();
  }

  private void makeMainRule() {
    Grammar.Disj p = new Grammar.Disj();
    for (int i = 0; i < saActions.length; i++)
      p.add(new ActionFileRef(saActions[i]));
    rs.add(new Grammar.Rule("Main:public", p));
  }

  private void makeEnrolledPhraseRules() {
    for (int i = 0; i < saEnrolledPhraseRules.length; i++)
      rs.add(new EnrolledPhraseRule(saEnrolledPhraseRules[i], saEnrolledPhrases[i]));
  }

  // Reference to the rule of one action in the static grammar, returning
  // the action in snAction.
  private class ActionFileRef extends Grammar.FileRef {

    private String sAction;

    public ActionFileRef(String sAction) {
      this.sAction = sAction;
    }

    protected String getGrammarDir() { return getSystemGrammarDir(); }

    protected String getGrammarName() { return "mainmenu.ngo"; }

    protected String getRuleName() { return sAction; }

    protected String getHTTPFileName() {
      return getHTTPSystemGrammarDir() + "/" + getGrammarName();
    }

    protected StringSet getRedefRules() {
      StringSet ssRedefs = new StringSet();
      for (int i = 0; i < saRedefRuleNames.length; i++)
        ssRedefs.addMulti(saRedefRuleNames[i]);
      for (int i = 0; i < saEnrolledPhraseRules.length; i++)
        if (ssEnrolledNames.contains(saEnrolledPhrases[i]))
          ssRedefs.addMulti(saEnrolledPhraseRules[i]);
      return ssRedefs;
    }

    protected Grammar.PhraseSet getRedefPhrases() {
      Grammar.PhraseSet psRedefs = new Grammar.PhraseSet();
      for (int i = 0; i < saRedefRuleNames.length; i++)
        psRedefs.add(new Grammar.Local(saRedefRuleNames[i]));
      for (int i = 0; i < saEnrolledPhraseRules.length; i++)
        if (ssEnrolledNames.contains(saEnrolledPhrases[i]))
          psRedefs.add(new Grammar.Local(saEnrolledPhraseRules[i]));
      return psRedefs;
    }

    public void write(StringBuffer sb) {
      super.write(sb);
      sb.append("{<snAction " + sAction + ">}");
    }
  }

  // Rule for a learned command; enabled only if the user has learned it.
  private class EnrolledPhraseRule extends Grammar.Rule {

    private String sEnrolledPhrase;

    public EnrolledPhraseRule(String sEnrolledPhraseRule, String sEnrolledPhrase) {
      super(sEnrolledPhraseRule + ":public",
            new Grammar.Disj(new EnrolledPhraseKey(sEnrolledPhrase)));
      this.sEnrolledPhrase = sEnrolledPhrase;
    }

    protected boolean isEnabled() {
      return ssEnrolledNames.contains(sEnrolledPhrase);
    }
  }

  private class EnrolledPhraseKey extends Grammar.EnrollmentKey {

    public EnrolledPhraseKey(String sPhrase) {
      super(sPhrase);
    }

    public User getUser() {
      return u;
    }
  }
}
