/*
 * Drives a call through paging a person or room: it checks that the target can be paged, collects
 * a callback number by touch tones when u is null, then places the page either by dialing the
 * pager phone or through the VMP gateway. Every inner state holds the same outer SendPageCMState,
 * which carries the target entity, its pager phone and the callback retry counter shared by
 * successive AskForCallbackNo instances. Control runs start, CheckPageable, then AskForCallbackNo
 * and DTMF or straight to PlacePage, which picks PlaceVMPPage or PlacePhonePage. The cancel
 * handlers in AskForCallbackNo, DTMF and PlaceVMPPage all end in the outer handleCancel goodbye.
 */
package server;

// Send a pager message
public class SendPageCMState extends CMState {
    private Entity ePage;   // person or room to be paged
    private String sPagerPhone;
    /**
     * Lives in the outer state because each retry builds a new AskForCallbackNo, so a per-instance
     * counter would reset every time.
     */
    private int cAskForCallbackNo;  // count of number of tries
    private static final int cMaxAskForCallbackNo = 3;
    private static final long cDTMFTimeoutMillis = 6 * 1000;

    // Constructor
    public SendPageCMState(CallMan cm, String sName) {
        super("SendPage", cm);
        ePage = getEntity(sName);
        // An empty string here is meaningful: CheckPageable and PlacePage both send the page
        // through VMP when the pager phone is empty.
        sPagerPhone = ePage.getPagerPhone();
    }

    // State entrance
    public void start() {
        setState(new CheckPageable(this, cm));
    }

    // Handle cancel
    public void handleCancel() {
        promptBye("P.cancelled_send_page");
    }

    // This state checks to see the person can be paged
    private static class CheckPageable extends CMState {
        private final SendPageCMState pageState;

        // Consructor
        public CheckPageable(SendPageCMState state, CallMan cm) {
            super("CheckPageable", cm);
            pageState = state;
        }

        // State entrance
        public void start() {
            // Checks run in order and the first failure ends the call; a room always gives an
            // empty e-mail, so a room without a pager phone stops here.
            if (pageState.sPagerPhone.equals("") && pageState.getEMail().equals(""))
                promptBye(new FatPrompt("P.no_pager_number_for,1", pageState.ePage.getNamePrompt(getParty())));
            else if (pageState.ePage.isUser() && !((User)pageState.ePage).hasOptions(UserInfo.Options.boEnablePages))
                promptBye(new FatPrompt("P.paging_is_disabled_for,1", pageState.ePage.getNamePrompt(getParty())));
            else if (pageState.ePage.isUser() && !((User)pageState.ePage).hasPagingPermissions())
                promptBye("P.no_permission_call_pager");
            else if (u != null && u.getOrAllocVoceraDeskOrDynamicPhone().equals(""))
                promptBye("P.no_desk_phone_for_page");
            else if (VMPPageMan.isVMPPagerPhone(pageState.sPagerPhone) || pageState.sPagerPhone.equals("")) {
                // An empty pager phone reaches this branch only for a user with a non-empty
                // e-mail, since the first test rejects empty pager phone plus empty e-mail.
                if (!getServer().getVMPPageMan().isGatewayRegistered())
                    promptBye("P.vmp_not_available");
                else if (getUser() != null) {
                    Prompt pr = new FatPrompt("P.paging,1", pageState.ePage.getNamePrompt(getParty()));
                    // When u is set, PlacePage gets an empty callback string instead of collected
                    // digits.
                    if (u == null) {
                        // Collect the callback phone number
                        prompt(pr, new AskForCallbackNo(pageState, cm));
                    } else {
                        // Caller is the callback phone number
                        prompt(pr, new PlacePage(pageState, cm, ""));
                    }
                }
                else
                    promptBye("P.page_vmp_sender_unknown");
            }
            else {
                // Same prompt and callback choice as the VMP branch, reached when the pager phone
                // is an ordinary number.
                Prompt pr = new FatPrompt("P.paging,1", pageState.ePage.getNamePrompt(getParty()));
                if (u == null) {
                    // Collect the callback phone number
                    prompt(pr, new AskForCallbackNo(pageState, cm));
                } else {
                    // Caller is the callback phone number
                    prompt(pr, new PlacePage(pageState, cm, ""));
                }
            }
        }
    }

    // Get user's e-mail address
    private String getEMail() {
        // Rooms have no e-mail, so they count as having none.
        if (ePage.isUser())
            return ((User) ePage).getEMail();
        else
            return ""; // room
    }

    // This state asks for the call back number
    private static class AskForCallbackNo extends PromptCMState {
        private final SendPageCMState pageState;

        // Constructor
        public AskForCallbackNo(SendPageCMState state, CallMan cm) {
            super("AskForCallbackNo", cm);
            pageState = state;
        }

        // Instructions
        public Prompt getPrompt() {
            // The trailing six seconds of silence keep the prompt running, leaving time for a
            // first digit before getNextState decides what follows.
            return new CatPrompt("P.enter_callback_number", new SilencePrompt(6.0));
        }

        // State exit
        public CMState getNextState() {
            // The counter is compared before incrementing: values 0, 1 and 2 each re-ask, so after
            // the first prompt three repeats play and the fourth time here, seeing 3, gives up.
            if (pageState.cAskForCallbackNo++ < cMaxAskForCallbackNo)
                return new AskForCallbackNo(pageState, cm);
            return new GoodbyeCMState(cm); // give up after too many tries
        }

        // Handle DTMF
        public void handleDTMF(char chDTMF) {
            // The first key leaves this state; DTMF's start replays that digit so it is not lost.
            setState(new DTMF(pageState, cm, chDTMF));
        }

        // Cancel
        public void handleCancel() {
            pageState.handleCancel();
        }
    }

    // This state collects digits (or waits for timeout)
    private static class DTMF extends CMState {
        private char chDTMF;
        private String sDTMF;
        private TouchToneTimer evTimer;
        private static final int cMaxDTMF = 20;
        private final SendPageCMState pageState;

        // Constructor
        public DTMF(SendPageCMState state, CallMan cm, char chDTMF) {
            super("DTMF", cm);
            pageState = state;
            this.chDTMF = chDTMF;
            sDTMF = "";
        }

        // State entrance
        public void start() {
            handleDTMF(chDTMF);
        }

        // Handle DTMF
        public void handleDTMF(char chDTMF) {
            // Length is tested before appending, so up to 21 digits are kept and a 22nd key, even
            // '#', cancels: after 20 digits the length is 20, the 21st appends to 21, the next key
            // sees 21 > 20.
            if (sDTMF.length() > cMaxDTMF)
                pageState.handleCancel();
            else {
                // Kill timer
                if (evTimer != null)
                    getServer().removeTimer(evTimer);

                // Handle #
                if (chDTMF == '#')                  // end of string
                    setState(new PlacePage(pageState, cm, sDTMF));
                else
                    sDTMF = sDTMF+chDTMF;           // continue collecting digits

                // Reset timer
                evTimer = new TouchToneTimer();
                // A fresh six-second timer follows every key, so the caller may pause up to six
                // seconds between digits.
                getServer().post(cDTMFTimeoutMillis, evTimer);
            }
        }

        // Handle end of call
        public void handleHangUp() {
            pageState.handleCancel();
        }

        // Handle busy
        public void handleBusy() {
            pageState.handleCancel();
        }

        // Timeout -- no more digits
        private class TouchToneTimer extends Q.Event {
            // Report
            public void log() {
            }

            // Dispatch
            public void dispatch() {
                // Acts only if this state is still current and this is the newest timer; it
                // restarts the callback prompt without touching the retry counter.
                if (!isDead() && this == evTimer)
                    setState(new AskForCallbackNo(pageState, cm));
            }

            // To string
            public String toString() {
                return "TouchToneTimer";
            }
        }
    }

    // This state is responsible for placing the page (either by phone or by VMP)
    private static class PlacePage extends CMState {
        private String sCallbackNo;
        private final SendPageCMState pageState;

        // Constructor
        public PlacePage(SendPageCMState state, CallMan cm, String sCallbackNo) {
            super("PlacePage", cm);
            pageState = state;
            this.sCallbackNo = sCallbackNo;
        }

        // State entrance
        public void start() {
            // Same routing rule as CheckPageable: VMP-style or empty pager phone goes to VMP,
            // anything else is dialed.
            if (VMPPageMan.isVMPPagerPhone(pageState.sPagerPhone) || pageState.sPagerPhone.equals(""))
                setState(new PlaceVMPPage(pageState, cm, sCallbackNo));
            else
                setState(new PlacePhonePage(pageState, cm, sCallbackNo));
        }
    }

    // Place a page by phone
    private static class PlacePhonePage extends PlacePhoneCMState {
        private String sCallbackNo;
        private final SendPageCMState pageState;

        // Constructor
        public PlacePhonePage(SendPageCMState state, CallMan cm, String sCallbackNo) {
            super(cm);
            pageState = state;
            this.sCallbackNo = sCallbackNo;
        }

        // Get the phone number to call
        protected Phone getPhoneToCall() {
            // The dial string is built from the target's site, pager phone and PIN, then the page
            // setup applies the collected callback digits.
            PhoneNumber pn = PhoneNumber.create(pageState.ePage.getSite(), pageState.ePage, pageState.sPagerPhone, pageState.ePage.getPIN());
            pn.applyPageSetUp(p, sCallbackNo);
            return new Phone(getServer(), pn);
        }
    }

    // Place a page by VMP
    private static class PlaceVMPPage extends CMState {
        private String sCallbackNo;
        private final SendPageCMState pageState;

        // Constructor
        public PlaceVMPPage(SendPageCMState state, CallMan cm, String sCallbackNo) {
            super("PlaceVMPPage", cm);
            pageState = state;
            this.sCallbackNo = sCallbackNo;
        }

        // State entrance
        public void start() {
            // Passing this as the listener lets the gateway report back through handlePageResult.
            getServer().getVMPPageMan().sendPage(u.getName(), pageState.ePage.getName(), Text.get("T.Alert from Vocera User"), getCallbackString(), this);
        }

        // Get the string from which we can construct the post
        private String getCallbackString() {
            // Built like the phone page but with an empty number; getPost supplies the text sent
            // to the gateway as the callback string.
            PhoneNumber pn = PhoneNumber.create(pageState.ePage.getSite(), pageState.ePage, "", pageState.ePage.getPIN());
            pn.applyPageSetUp(p, sCallbackNo);
            return pn.getPost();
        }

        // Handle page result
        public void handlePageResult(int iResult) {
            // The raw code is logged before it is turned into a spoken result.
            Log.log("VMP result code for page sent by "+getParty().getName()+" to "+pageState.ePage.getName()+": "+iResult);
            promptBye(getResultPrompt(iResult));
        }

        // Return prompt appropriate for page result
        private Prompt getResultPrompt(int iResult) {
            getServer().getVMPPageMan();
            // Tests go from most to least complete outcome; for an unknown recipient with no pager
            // phone the caller hears the no-pager-number prompt, and any unrecognized code falls
            // through to the generic error.
            if (VMPPageMan.isPageSentAndDelivered(iResult))
                return new AtomPrompt("P.page_sent_and_delivered");
            else if (VMPPageMan.isPageSent(iResult))
                return new AtomPrompt("P.page_sent");
            else if (VMPPageMan.isRecipientUnknown(iResult))
                if (pageState.sPagerPhone.equals(""))
                    return new FatPrompt("P.no_pager_number_for,1", pageState.ePage.getNamePrompt(getParty()));
                else
                    return new AtomPrompt("P.page_vmp_recipient_unknown");
            else if (VMPPageMan.isSenderUnknown(iResult))
                return new AtomPrompt("P.page_vmp_sender_unknown");
            return new AtomPrompt("P.page_vmp_error");
        }

        // Handle cancel
        public void handleCancel() {
            // Touch call, do not disturb and hang-up all route here, so leaving while waiting for
            // the gateway ends as a cancel.
            pageState.handleCancel();
        }

        // Handle touch call
        public void handleTouchCall() { handleCancel(); }

        // Handle touch do not disturb
        public void handleTouchDND() { handleCancel(); }

        // Handle hang up
        public void handleHangUp() { handleCancel(); }
    }
}
