/*
 * Runs a spoken dialog that gets a phone number, confirms it and places the call. It does this as
 * a chain of nested states, each handing control to the next through setState. Every nested state
 * holds the same outer DialCMState and writes what it hears into pn, pnAreaCode or pnSubscriber,
 * so later states read what earlier ones stored. CheckEnabled picks the first step from the given
 * number's type. A number that fails confirmation may be asked for again, either whole or as an
 * area code and the rest of the number. Paths that get past CheckEnabled end in CheckPermissions,
 * whose next state applies pager setup when needed and places the call.
 */
package server;

/**
 * Asks for and confirms an extension, pager or outside phone number,
 * then checks the caller's permissions and places the call.
 */
public class DialCMState extends CMState
{
    /**
     * Number to dial; nested states replace it as the caller answers. CheckEnabled reads it before
     * any prompt, so it must not be null when start runs.
     */
    private PhoneNumber pn;
    /**
     * Area code heard on its own by AskForAreaCode; it is later joined with pnSubscriber into a
     * full number.
     */
    private AreaCode pnAreaCode;
    /**
     * Rest of the number heard by AskForSubscriber; it is kept until a full AreaSubscriber is
     * built from it.
     */
    private Subscriber pnSubscriber;
    /**
     * Read only in CheckEnabled when pn.getType() returns 1: when set, the ConfirmExtension step
     * is skipped.
     */
    private boolean bAfterConfirm;
    /**
     * Selects the pager prompt keys and makes CheckEnabled require a desk or dynamic phone before
     * anything else. It also makes CheckPermissions apply page setup to the number.
     */
    private boolean bPager;

    public DialCMState(CallMan cm, PhoneNumber pn, boolean bAfterConfirm, boolean bPager)
    {
        super("Dial", cm);
        this.pn = pn;
        this.bAfterConfirm = bAfterConfirm;
        this.bPager = bPager;
    }

    public void start()
    {
        // All work starts in CheckEnabled; the outer state only holds the shared fields and the
        // common cancel handling.
        setState(new CheckEnabled(this, cm));
    }

    
    /**
     * First nested state: it ends the call when paging has no desk phone or when the number's PBX
     * site has no free lines, then routes by pn.getType().
     */
    private static class CheckEnabled extends CMState
    {
        private final DialCMState dialState;
        
        public CheckEnabled(DialCMState dialState, CallMan cm)
        {
            super("CheckTelephonyEnabled", cm);
            this.dialState = dialState;
        }

        public void start()
        {
            // The && short-circuits, so the phone lookup runs only for pager calls; an empty
            // string from it ends the call with a prompt.
            if (dialState.bPager &&
                u.getOrAllocVoceraDeskOrDynamicPhone().equals(""))
                promptBye("P.no_desk_phone_for_page");
            else
            {
                // The line check runs for every type, including those that ask for a new number,
                // so the PBX site of the incoming pn decides even when that number will be
                // replaced.
                if (getServer().getPhoneMan().getCountLinesAvailable(dialState.pn.getPBXSite()) == 0)
                {
                    Log.log("No phone lines available");
                    promptBye(getNoLinesAvailablePrompt(dialState.pn.getPBXSite()));
                }
                else
                {
                    // Cases 0 and 2 ask for a number and case 3 confirms the given one; case 1
                    // confirms it unless bAfterConfirm is set. Any other value goes straight to
                    // the permission check with no confirmation.
                    switch (dialState.pn.getType())
                    {
                        case 0:
                            setState(new AskForExtension(dialState, cm));
                            break;
                        case 1:
                            if (dialState.bAfterConfirm)
                                setState(new CheckPermissions(dialState, cm, dialState.pn));
                            else
                                setState(new ConfirmExtension(dialState, cm));
                            break;
                        case 2:
                            setState(new AskForAreaSubscriber(dialState, cm, false));
                            break;
                        case 3:
                            setState(new ConfirmAreaSubscriber(dialState, cm));
                            break;
                        default:
                            setState(new CheckPermissions(dialState, cm, dialState.pn));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Every nested state's handleCancel calls this, so a cancel at any step plays the same prompt
     * and ends the call.
     */
    public void handleCancel()
    {
        promptBye("P.cancelled_call");
    }

    /**
     * Asks the user for an extension or pager number.
     */
    private static class AskForExtension extends AskForPhoneNumberCMState
    {
        private final DialCMState dialState;

        public AskForExtension(DialCMState dialState, CallMan cm)
        {
            // The default prompt escalates on retries; bPager only changes which key is spoken.
            this(dialState, cm, // first prompt, escalating: "Please say the extension/pager number"
                new EscalatingPrompt
                    (dialState.bPager
                        ? "P.say_the_pager_number"
                        : "P.say_the_extension"));
        }
        
        /**
         * This constructor lets retries supply their own prompt, such as one with a try-again
         * prefix.
         */
        public AskForExtension(DialCMState dialState, CallMan cm, Prompt pr)
        {
            super("AskForExtension", cm, "Extension_K", pr);
            this.dialState = dialState;
        }

        /**
         * Stores the heard number on the shared state, because ConfirmExtension reads it back
         * through dialState.pn.
         */
        public CMState getNextState(PhoneNumber pn)
        {
            dialState.pn = pn;
            return new ConfirmExtension(dialState, cm);
        }
        
        /**
         * Does the same store but skips confirmation and goes straight to the permission check.
         */
        public CMState getNextStateAfterConfirm(PhoneNumber pn)
        {
            dialState.pn = pn;
            return new CheckPermissions(dialState, cm, pn);
        }

        /**
         * Unlike handleNo in ConfirmExtension, this retry prompt is a CatPrompt of two plain keys,
         * not wrapped in an EscalatingPrompt.
         */
        public void handleConfirmFailed()
        {
            setState(new AskForExtension // "Try again; please say the extension/pager number"
            (dialState, cm,
                new CatPrompt
                    ("P.try_again",
                        dialState.bPager
                        ? "P.say_the_pager_number"
                        : "P.say_the_extension")));
        }

        public void handleCancel()
        {
            dialState.handleCancel();
        }

        /**
         * Hook read by the base state, answered from the outer bPager flag.
         */
        protected boolean isPagerNumber()
        {
            return dialState.bPager;
        }
    }

    /**
     * Asks the user to confirm the extension or pager number.
     */
    private static class ConfirmExtension extends YesOrNoCMState
    {
        private final DialCMState dialState;

        public ConfirmExtension(DialCMState dialState, CallMan cm)
        {
            super("ConfirmExtension", cm);
            this.dialState = dialState;
        }

        /**
         * Speaks the stored number's own prompt, followed by the confirmation question.
         */
        public Prompt getPrompt()
        {
            return new CatPrompt(dialState.pn.getPrompt(), "P.is_this_correct");
        }
        
        public void handleYes()
        {
            setState(new CheckPermissions(dialState, cm, dialState.pn));
        }
        
        /**
         * A no answer starts a fresh AskForExtension with a try-again prefix. pn keeps the
         * rejected value until the new answer overwrites it.
         */
        public void handleNo()
        {
            setState(new AskForExtension(dialState, cm, // "Try again; say the extension/say the pager number."
                new CatPrompt
                ("P.try_again",
                    new EscalatingPrompt
                        (dialState.bPager
                            ? "P.say_the_pager_number"
                            : "P.say_the_extension"))
                ));
        }

        public void handleCancel()
        {
            dialState.handleCancel();
        }
    }

    /**
     * Asks for the whole number in one answer. Unlike the other ask states, it passes no prompt to
     * super and supplies one through getPrompt.
     */
    private static class AskForAreaSubscriber extends AskForPhoneNumberCMState
    {
        /**
         * Set on retries; it changes the prompt only when the locale does not require an area
         * code.
         */
        private boolean bAfterConfirmFailed;
        private final DialCMState dialState;

        public AskForAreaSubscriber(DialCMState dialState, CallMan cm, boolean bAfterConfirmFailed)
        {
            super("AskForAreaSubscriber", cm, "AreaSubscriber_K");
            this.dialState = dialState;
            this.bAfterConfirmFailed = bAfterConfirmFailed;
        }

        /**
         * Example: if the locale requires an area code and bPager is true, the key is
         * P.say_the_area_code_and_number_of_pager. With no such requirement on a retry, it is
         * P.say_the_full_number_include_area_code.
         */
        public Prompt getPrompt()
        {
            if (getLocaleMan().isRequireAreaCode())
                return new AtomPrompt(dialState.bPager
                    ? "P.say_the_area_code_and_number_of_pager"
                    : "P.say_the_area_code_and_number");
            else
                return new AtomPrompt(bAfterConfirmFailed
                    ? "P.say_the_full_number_include_area_code"
                    : "P.say_the_full_number");
        }

        public CMState getNextState(PhoneNumber pn)
        {
            dialState.pn = pn;
            return new ConfirmAreaSubscriber(dialState, cm);
        }

        public CMState getNextStateAfterConfirm(PhoneNumber pn)
        {
            dialState.pn = pn;
            return new CheckPermissions(dialState, cm, pn);
        }

        /**
         * When the locale requires an area code, a failed confirmation switches to asking for the
         * area code and the rest separately, rather than repeating the whole-number question.
         */
        public void handleConfirmFailed()
        {
            if (getLocaleMan().isRequireAreaCode())
                setState(new AskForAreaCode(dialState, cm));
            else
                setState(new AskForAreaSubscriber(dialState, cm, true));
        }

        public void handleCancel()
        {
            dialState.handleCancel();
        }
    }

    /**
     * Confirms a whole number; its no branch routes the same way as
     * AskForAreaSubscriber.handleConfirmFailed.
     */
    private static class ConfirmAreaSubscriber extends YesOrNoCMState
    {
        private final DialCMState dialState;

        public ConfirmAreaSubscriber(DialCMState dialState, CallMan cm)
        {
            super("ConfirmAreaSubscriber", cm);
            this.dialState = dialState;
        }

        public Prompt getPrompt()
        {
            return new CatPrompt(dialState.pn.getPrompt(), "P.is_this_correct");
        }
        
        public void handleYes()
        {
            setState(new CheckPermissions(dialState, cm, dialState.pn));
        }
        
        public void handleNo()
        {
            if (getLocaleMan().isRequireAreaCode())
                setState(new AskForAreaCode(dialState, cm));
            else
                setState(new AskForAreaSubscriber(dialState, cm, true));
        }

        public void handleCancel()
        {
            dialState.handleCancel();
        }
    }

    /**
     * Collects only the area code and stores it in pnAreaCode, leaving pn unchanged.
     */
    private static class AskForAreaCode extends AskForPhoneNumberCMState
    {
        private final DialCMState dialState;

        public AskForAreaCode(DialCMState dialState, CallMan cm)
        {
            this(dialState, cm, new AtomPrompt("P.say_just_the_area_code"));
        }
        
        public AskForAreaCode(DialCMState dialState, CallMan cm, Prompt pr)
        {
            super("AskForAreaCode", cm, "AreaCode_K", pr);
            this.dialState = dialState;
        }

        public CMState getNextState(PhoneNumber pn)
        {
            // The cast throws ClassCastException if the result handed in is anything other than an
            // AreaCode.
            dialState.pnAreaCode = (AreaCode)pn;
            return new ConfirmAreaCode(dialState, cm);
        }

        public CMState getNextStateAfterConfirm(PhoneNumber pn)
        {
            dialState.pnAreaCode = (AreaCode)pn;
            return new AskForSubscriber(dialState, cm);
        }

        public void handleConfirmFailed()
        {
            setState(new AskForAreaCode(dialState, cm, new CatPrompt("P.try_again", "P.say_just_the_area_code")));
        }

        public void handleCancel()
        {
            dialState.handleCancel();
        }
    }

    /**
     * A yes moves on to the remaining digits; a no re-asks for the area code with a try-again
     * prefix.
     */
    private static class ConfirmAreaCode extends YesOrNoCMState
    {
        private final DialCMState dialState;

        public ConfirmAreaCode(DialCMState dialState, CallMan cm)
        {
            super("ConfirmAreaCode", cm);
            this.dialState = dialState;
        }

        public Prompt getPrompt()
        {
            return new CatPrompt(dialState.pnAreaCode.getPrompt(), "P.is_this_correct");
        }
        
        public void handleYes()
        {
            setState(new AskForSubscriber(dialState, cm));
        }
        
        public void handleNo()
        {
            setState(new AskForAreaCode(dialState, cm, new CatPrompt("P.try_again", "P.say_just_the_area_code")));
        }

        public void handleCancel()
        {
            dialState.handleCancel();
        }
    }

    /**
     * Collects the digits after the area code. Every place in this class that creates it runs
     * after pnAreaCode has been stored.
     */
    private static class AskForSubscriber extends AskForPhoneNumberCMState
    {
        private final DialCMState dialState;

        public AskForSubscriber(DialCMState dialState, CallMan cm)
        {
            this(dialState, cm, new EscalatingPrompt("P.say_the_rest_of_the_number"));
        }
        
        public AskForSubscriber(DialCMState dialState, CallMan cm, Prompt pr)
        {
            super("AskForSubscriber", cm, "Subscriber_K", pr);
            this.dialState = dialState;
        }

        public CMState getNextState(PhoneNumber pn)
        {
            // Same cast rule as in AskForAreaCode: a result that is not a Subscriber throws.
            dialState.pnSubscriber = (Subscriber)pn;
            return new ConfirmSubscriber(dialState, cm);
        }

        public CMState getNextStateAfterConfirm(PhoneNumber pnSubscriber)
        {
            // Joins the user's local site, the stored area code, the new subscriber and the user's
            // PIN into one number. It makes that the shared pn so CheckPermissions gets the full
            // number.
            dialState.pn = new AreaSubscriber(
                u.getLocalSite(), 
                dialState.pnAreaCode, 
                (Subscriber)pnSubscriber, 
                u.getPIN());
            return new CheckPermissions(dialState, cm, dialState.pn);
        }
       
        public void handleConfirmFailed()
        {
            setState(new AskForSubscriber(dialState, cm, new CatPrompt("P.try_again", "P.say_the_rest_of_the_number")));
        }

        public void handleCancel()
        {
            dialState.handleCancel();
        }
    }

    private static class ConfirmSubscriber extends YesOrNoCMState
    {
        private final DialCMState dialState;

        public ConfirmSubscriber(DialCMState dialState, CallMan cm)
        {
            super("ConfirmSubscriber", cm);
            this.dialState = dialState;
        }

        public Prompt getPrompt()
        {
            return new CatPrompt(dialState.pnSubscriber.getPrompt(), "P.is_this_correct");
        }
        
        public void handleYes()
        {
            // Builds the same combined number as AskForSubscriber.getNextStateAfterConfirm, using
            // the stored pnSubscriber.
            dialState.pn = new AreaSubscriber(u.getLocalSite(), dialState.pnAreaCode, dialState.pnSubscriber, u.getPIN());
            setState(new CheckPermissions(dialState, cm, dialState.pn));
        }
        
        public void handleNo()
        {
            setState(new AskForSubscriber(dialState, cm, new CatPrompt("P.try_again", "P.say_the_rest_of_the_number")));
        }

        public void handleCancel()
        {
            dialState.handleCancel();
        }
    }

    /**
     * Hands the number to the inherited permission check; getNextState supplies the state that
     * follows it.
     */
    private static class CheckPermissions extends CheckPhonePermissionsCMState
    {
        private final DialCMState dialState;

        public CheckPermissions(DialCMState dialState, CallMan cm, PhoneNumber pn)
        {
            super(cm, pn);
            this.dialState = dialState;
        }

        public CMState getNextState()
        {
            // Page setup is applied to the number only for pager calls, just before the number is
            // placed.
            if (dialState.bPager)
                pn.applyPageSetUp(u);
            
            return new PlacePhoneCMState(cm, pn);
        }
    }
}
