/*
 * Routes an incoming phone call to a destination chosen by dialled number, spoken name or keypad
 * digits. getStartState sends a DID that matches a site's genie number to the genie. On the first
 * pass, any other DID goes through DID extension lookup, and everything else asks for a name.
 * Failed attempts restart the outer state with bFirstTime false, which drops the greeting and
 * skips DID lookup. A key press while the name is being asked for moves to the DTMF state. There,
 * digits are collected and looked up after a pause, with a second timer that announces failure.
 * getServedSiteNames sets which sites name searches cover, based on the DID or the phone line.
 */
package server;

public class IncomingPhoneCMState
extends CMState {
    /**
     * True only on the first entry; retries build a new instance with false.
     */
    private boolean bFirstTime;
    private static final int cMaxDTMF = 50;

    public IncomingPhoneCMState(CallMan cm) {
        this(cm, true);
    }
    public IncomingPhoneCMState(CallMan cm, boolean bFirstTime) {
        super("IncomingPhoneCMState", cm);
        this.bFirstTime = bFirstTime;
    }
    public void start() {
        setState(getStartState());
    }
    private CMState getStartState() {
        // An empty DID skips both the genie check and DID lookup and goes straight to AskForName.
        if (!ph.getDID().equals("")) {
            StringSet ssSites = getServer().getSiteMan().getSitesWithGeniePhoneNo(ph.getDID()).getNames();
            if (ssSites.size() > 0) {
                return new GenieFromPhoneCMState(cm, ssSites);
            }
            // The genie check runs on every entry, but DID lookup only runs on the first one, so a
            // retry after a failed name confirmation asks for the name again.
            if (bFirstTime) {
                return new DID();
            }
        }
        return new AskForName();
    }
    public void handleHangUp() {
        setState(new InactiveCMState(cm));
    }

    private class AskForName
    extends AskForUserGroupAddressNameCMState {
        public AskForName() { super("AskForName", IncomingPhoneCMState.this.cm, (Prompt) null); }
        public StringSet getSiteNames() {
            return IncomingPhoneCMState.this.getServedSiteNames();
        }
        public Prompt getPrompt() {
            if (IncomingPhoneCMState.this.bFirstTime) {
                // The first time, the greeting is played before the request for a name.
                return new CatPrompt(getWelcomePrompt(), new EscalatingAtomPrompt("P.say_the_full_name_to_reach"));
            } else {
                return new EscalatingAtomPrompt("P.say_the_full_name_to_reach");
            }
        }
        private Prompt getWelcomePrompt() {
            CatPrompt p = new CatPrompt();
            p.add(new GoodDayPrompt());
            return p;
        }
        public CMState getNextState(String sName) {
            return new PlaceCMState(cm, new StringSet(sName), false);
        }
        public void handleConfirmFailed() {
            // Restarting through the outer state re-runs getStartState with bFirstTime false.
            setState(new IncomingPhoneCMState(cm, false));
        }
        public void handleCancel() {
            setState(new GoodbyeCMState(cm));
        }
        public void handleHangUp() { IncomingPhoneCMState.this.handleHangUp(); }
        protected void playBusy() { }
        public void handleDTMF(char chDTMF) {
            // The key that interrupted the name prompt is carried into DTMF, whose start replays
            // it as the first digit.
            setState(new DTMF(chDTMF));
        }
    }

    /**
     * The global sites are always included; with no line they are the whole result. A DID that
     * matches system phone numbers adds those sites. Otherwise the sites served by the party's PBX
     * site for the line number are added, and the chosen scope is logged.
     */
    public StringSet getServedSiteNames() {
        StringSet ssSites = new StringSet(SiteMan.getGlobal());
        if (ph.getLine() == null) {
            return ssSites;
        }
        SiteSet ssDNIS = getDNISSites();
        if (ssDNIS.size() > 0) {
            ssSites.add(ssDNIS.getNames());
            Log.log("Incoming call from hunt group number " + ph.getDID()
                + ".  Searching sites: " + getEntities(ssSites).getExtNames());
        } else {
            ssSites.add(getParty().getSite().getPBXSite().getServedSiteNames(ph.getLine().getLineNo()));
            Log.log("Incoming call on line " + ph.getLine().getLineNo()
                + ". Searching sites: " + getEntities(ssSites).getExtNames());
        }
        return ssSites;
    }
    private SiteSet getDNISSites() {
        // An empty DID yields an empty set, so getServedSiteNames falls back to line-based sites.
        if (ph.getDID().equals("")) {
            return new SiteSet();
        }
        return getServer().getSiteMan().getSitesWithSystemPhoneNo(ph.getDID());
    }

    private class DTMF
    extends CMState {
        private char chDTMF;
        private String sDTMF;
        /**
         * These fields hold only the most recently posted timer, so older timers can tell they are
         * stale by identity.
         */
        private LookUpTimer evLookUpTimer;
        private LookUpFailedTimer evLookUpFailedTimer;
        private static final long cLookUpMillis = 1000L;
        private static final long cLookUpFailedMillis = 2000L;

        public DTMF(char chDTMF) {
            super("DTMF", IncomingPhoneCMState.this.cm);
            this.chDTMF = chDTMF;
            sDTMF = "";
        }
        public void start() {
            handleDTMF(chDTMF);
        }
        /**
         * The order matters. '*' or '0' as the first key goes to the genie or the operator. '#'
         * after some digits looks up immediately, and if nothing matches it falls through to the
         * append step. Any other key adds its digits and restarts the one-second lookup timer.
         * Example: 1, 2, then a pause gives a lookup of "12"; if that fails, a failure prompt
         * follows two seconds later.
         */
        public void handleDTMF(char chDTMF) {
            if (checkGenieAccess(chDTMF) || checkOperator(chDTMF)) {
                return;
            }
            // '#' ends the extension and triggers an immediate lookup
            if (!sDTMF.equals("") && chDTMF == '#'
                && (lookUpUserExtension() || lookUpGroupExtension() || checkBroadcast())) {
                return;
            }
            sDTMF = sDTMF + PhoneNumber.getDigits("" + chDTMF);
            // A new timer makes any earlier pending lookup stale, and clearing evLookUpFailedTimer
            // silences a pending failure notice because its identity check then fails.
            evLookUpTimer = new LookUpTimer();
            getServer().post(cLookUpMillis, evLookUpTimer);
            evLookUpFailedTimer = null;
        }
        public void handleHangUp() { IncomingPhoneCMState.this.handleHangUp(); }

        private boolean checkGenieAccess(char chDTMF) {
            if (chDTMF == '*' && sDTMF.equals("")) {
                setState(new GenieFromPhoneCMState(cm, IncomingPhoneCMState.this.getServedSiteNames()));
                return true;
            }
            return false;
        }
        private boolean checkOperator(char chDTMF) {
            // '0' is special only as the first key and only when an operator group exists at the
            // phone's site; otherwise it becomes an ordinary digit.
            if (chDTMF == '0' && sDTMF.equals("")) {
                Group gOperator = getGroupMan().getGroupWithExtName(Text.get("T.Operator"), ph.getSiteName());
                if (gOperator != null) {
                    setState(new PlaceCMState(cm, gOperator, false));
                    return true;
                }
            }
            return false;
        }

        private class LookUpTimer extends Q.Event {
            public void log() {}
            public void dispatch() {
                // Ignores timers replaced by a later key press or arriving after the state has
                // ended.
                if (DTMF.this.isDead() || this != DTMF.this.evLookUpTimer) { return; }
                if (DTMF.this.lookUpUserExtension() || DTMF.this.lookUpGroupExtension()
                    || DTMF.this.checkBroadcast()) {
                    return;
                }
                // After a failed lookup the caller still has two more seconds to add digits before
                // the failure is announced.
                DTMF.this.evLookUpFailedTimer = new LookUpFailedTimer();
                DTMF.this.getServer().post(cLookUpFailedMillis, DTMF.this.evLookUpFailedTimer);
            }
            public String toString() {
                return "LookUpTimer";
            }
        }

        private boolean lookUpUserExtension() {
            if (sDTMF.equals("")) {
                return false;
            }
            User u = getUserMan().getUserWithVoceraDeskOrDynamicPhone(sDTMF, ph.getPBXSite());
            if (u != null) {
                setState(new PlaceCMState(cm, u, false));
                return true;
            }
            return false;
        }
        private boolean lookUpGroupExtension() {
            if (sDTMF.equals("")) {
                return false;
            }
            Group g = getGroupMan().getGroupWithPhoneNo(sDTMF, ph.getPBXSite());
            if (g != null) {
                setState(new PlaceCMState(cm, g, false));
                return true;
            }
            // Fixed extension for leaving a message
            if (sDTMF.equals("555")) {
                setState(new LeaveMessage());
                return true;
            }
            return false;
        }
        private boolean checkBroadcast() {
            String sCode = getServer().getConfig().getPhoneBroadcastCode();
            // The broadcast code must be followed by at least one more digit, and the rest is
            // looked up as a group phone number. Example: code "9" and digits "9123" look up
            // "123". The phone is marked VIP before the broadcast starts.
            if (sDTMF.startsWith(sCode) && sDTMF.length() > sCode.length()) {
                Group g = getGroupMan().getGroupWithPhoneNo(sDTMF.substring(sCode.length()), ph.getPBXSite());
                if (g != null) {
                    ph.setVIP(true);
                    setState(new GroupBroadcastCMState(cm, g.getName(), true));
                    return true;
                }
            }
            return false;
        }

        private class LookUpFailedTimer extends Q.Event {
            public void log() {}
            public void dispatch() {
                if (DTMF.this.isDead() || this != DTMF.this.evLookUpFailedTimer) { return; }
                // The digits are cleared and the outer state restarts with bFirstTime false after
                // the prompt.
                DTMF.this.sDTMF = "";
                DTMF.this.prompt("P.extension_not_recognized", new IncomingPhoneCMState(DTMF.this.cm, false));
            }
            public String toString() {
                return "LookUpFailedTimer";
            }
        }
    }

    private class DID
    extends CMState {
        public DID() { super("DID", IncomingPhoneCMState.this.cm); }
        public void start() {
            Log.log(getParty(), "DID number received: " + ph.getDID());
            String sDIDExt = ph.getPBXSite().getTelephonyInfo().dis.getDIDExtension(ph.getDID());
            // A DID outside any known range goes to AskForName without the not-recognized prompt.
            if (sDIDExt == null) {
                Log.log(getParty(), "DID range not recognized");
                setState(new AskForName());
            } else {
                Log.log(getParty(), "DID extension: " + sDIDExt);
                if (!lookupDID(sDIDExt)) {
                    Log.log(getParty(), "No user or group found with DID extension: " + sDIDExt);
                    prompt("P.extension_not_recognized", new AskForName());
                }
            }
        }
        private boolean lookupDID(String sDIDExt) {
            User u = getUserMan().getUserWithVoceraDeskOrDynamicPhone(sDIDExt, ph.getPBXSite());
            // A matching user who is not ordinary is passed over, and the group lookup and then
            // the family-notes check are tried.
            if (u != null && u.isOrdinary()) {
                setState(new PlaceCMState(cm, u, false));
            } else {
                Group g = getGroupMan().getGroupWithPhoneNo(sDIDExt, ph.getPBXSite());
                if (g == null) {
                    return checkFamilyNotes(sDIDExt);
                }
                setState(new PlaceCMState(cm, g, false));
            }
            return true;
        }
        private boolean checkFamilyNotes(String sDIDExt) {
            // Matches only a non-empty extension equal to the configured family-notes extension.
            if (sDIDExt.equals(getConfig().getFamilyNotesExtension()) && !sDIDExt.equals("")) {
                setState(new PlayFamilyNotesCMState(cm, false));
                return true;
            }
            return false;
        }
    }

    private class LeaveMessage
    extends AskForUserGroupAddressNameCMState {
        public LeaveMessage(Prompt p) { super("LeaveMessage", IncomingPhoneCMState.this.cm, p); }
        public LeaveMessage() {
            this(new EscalatingPrompt("P.say_the_full_name_to_leave_message"));
        }
        public StringSet getSiteNames() {
            return IncomingPhoneCMState.this.getServedSiteNames();
        }
        public CMState getNextState(String sName) {
            return new SendMessageCMState(cm, new StringSet(sName), false, true, false);
        }
        public void handleConfirmFailed() {
            // Each retry adds the try-again prompt in front of this state's current prompt.
            setState(new LeaveMessage(new CatPrompt("P.try_again", getPrompt())));
        }
        public void handleCancel() {
            setState(new GoodbyeCMState(cm));
        }
        public void handleHangUp() {
            // Hanging up goes straight to inactive with no goodbye.
            setState(new InactiveCMState(cm));
        }
    }
}
