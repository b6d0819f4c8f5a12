/*
 * Collects an outside phone number for call forwarding by voice dialogue, then hands it to
 * ForwardCMState as setting 5 with an empty forwarding name. start picks an entry state from the
 * number's type. The nested states all hold the same owner and write the collected pieces into its
 * pn, pnAreaCode and pnSubscriber fields, so later states read what earlier ones stored. Each path
 * ends in getForwardCMState once the number is confirmed. Cancel in any nested state goes back to
 * the owner's handleCancel, which says the forward was cancelled and hangs up.
 */
package server;

public class ForwardToOtherCMState extends CMState
{
    /** Special forwarding number */
    private PhoneNumber pn;
    /** Area code object */
    private AreaCode pnAreaCode;
    /** Subscriber object */
    private Subscriber pnSubscriber;
    /** True if the number has already been confirmed */
    private boolean bAfterConfirm;

    /** Timeout in secs */
    public static final double dTimeoutSecs = 15;

    /** Constructor */
    public ForwardToOtherCMState(CallMan cm, PhoneNumber pn,
      boolean bAfterConfirm)
    {
        // bAfterConfirm only matters for type 1 numbers: when true, CheckExtensionPermissions
        // skips the ConfirmExtension yes/no step and goes straight to forwarding.
        super("ForwardToOther", cm);
        this.pn = pn;
        this.bAfterConfirm = bAfterConfirm;
    }

    /** Starts subdialog. */
    public void start()
    {
        setState(getStartState());
    }

    /** Returns the first state for the type of the phone number */
    public CMState getStartState()
    {
        // Types 0 and 1 both pass through the permission check first; type 2 asks for the number
        // by voice, and type 3 goes straight to confirming the number already held in pn.
        switch (pn.getType())
        {
        case 0:
        case 1:
            return new CheckExtensionPermissions(this, cm);
        case 2:
            return new AskForAreaSubscriber(this, cm);
        case 3:
            return new ConfirmAreaSubscriber(this, cm);
        default:
            Debug.fail();
        }
        return null;
    }

    /** Cancel at any point will cancel entire operation */
    public void handleCancel()
    {
        promptBye("P.cancelled_forward");
    }

    /** Private class for subdialog */
    private static class CheckExtensionPermissions extends CMState
    {
        private final ForwardToOtherCMState owner;

        public CheckExtensionPermissions(ForwardToOtherCMState owner,
          CallMan cm)
        {
            super("CheckExtensionPermissions", cm);
            this.owner = owner;
        }

        public void start()
        {
            // Permission is checked on the number passed in. For type 0 the extension spoken next
            // replaces pn, and ForwardCMState, built with setting 5, checks permission again on
            // that final number before anything is stored.
            if (u.hasForwardingPermissions(owner.pn.toString()))
            {
                // Type 0 still needs the extension asked for; type 1 already holds a number to
                // confirm or use.
                if (owner.pn.getType() == 0)
                    setState(new AskForExtension(owner, cm));
                else
                {
                    if (owner.bAfterConfirm)
                        setState(owner.getForwardCMState());
                    else
                        setState(new ConfirmExtension(owner, cm));
                }
            }
            else
                promptBye("P.no_permission_forward_calls_to_this_number");
        }
    }

    /** Private class for subdialog */
    private static class AskForExtension extends AskForPhoneNumberCMState
    {
        private final ForwardToOtherCMState owner;

        public AskForExtension(ForwardToOtherCMState owner, CallMan cm)
        {
            this(owner, cm, new EscalatingPrompt(
              "P.say_the_extension_to_forward"));
        }

        public AskForExtension(ForwardToOtherCMState owner, CallMan cm,
          Prompt pr)
        {
            super("AskForExtension", cm, "Extension_K", pr);
            this.owner = owner;
        }

        /**
         * Stores the spoken number in the owner before confirming, because ConfirmExtension reads
         * owner.pn for its prompt and getForwardCMState uses it afterwards.
         */
        public CMState getNextState(PhoneNumber pn)
        {
            owner.pn = pn;
            return new ConfirmExtension(owner, cm);
        }

        /**
         * Used in place of getNextState when no separate yes/no step follows, so it goes straight
         * to forwarding.
         */
        public CMState getNextStateAfterConfirm(PhoneNumber pn)
        {
            owner.pn = pn;
            return owner.getForwardCMState();
        }

        public void handleConfirmFailed()
        {
            // Rebuilds this state with P.try_again put before p.
            setState(new AskForExtension(owner, cm,
              new CatPrompt("P.try_again", p)));
        }

        public void handleCancel()
        {
            owner.handleCancel();
        }
    }

    /** Private class for subdialog */
    private static class ConfirmExtension extends YesOrNoCMState
    {
        private final ForwardToOtherCMState owner;

        public ConfirmExtension(ForwardToOtherCMState owner, CallMan cm)
        {
            super("ConfirmExtension", cm);
            this.owner = owner;
        }

        public Prompt getPrompt()
        {
            return new CatPrompt(owner.pn.getPrompt(), "P.is_this_correct");
        }

        public void handleYes()
        {
            setState(owner.getForwardCMState());
        }

        public void handleNo()
        {
            // A no answer re-asks with a fresh escalating prompt after try-again, not the earlier
            // prompt object.
            setState(new AskForExtension(owner, cm,
              new CatPrompt("P.try_again", new EscalatingPrompt(
              "P.say_the_extension_to_forward"))));
        }

        public void handleCancel()
        {
            owner.handleCancel();
        }
    }

    /** Private class for subdialog */
    private static class AskForAreaSubscriber extends AskForPhoneNumberCMState
    {
        private final ForwardToOtherCMState owner;

        public AskForAreaSubscriber(ForwardToOtherCMState owner, CallMan cm)
        {
            super("AskForAreaSubscriber", cm, "AreaSubscriber_K");
            this.owner = owner;
        }

        public Prompt getPrompt()
        {
            // A user with a local area code is asked for the area code and number together; with
            // an empty local area code only the number is asked for.
            if (owner.isLocalAreaCode())
            {
                return new AtomPrompt("P.say_the_area_code_and_number_to_" +
                  "forward");
            }
            else
            {
                return new AtomPrompt("P.say_the_number_to_" +
                    "forward");
            }
        }

        public CMState getNextState(PhoneNumber pn)
        {
            owner.pn = pn;
            return new ConfirmAreaSubscriber(owner, cm);
        }

        public CMState getNextStateAfterConfirm(PhoneNumber pn)
        {
            owner.pn = pn;
            return owner.getForwardCMState();
        }

        public void handleConfirmFailed()
        {
            // Same fallback as ConfirmAreaSubscriber.handleNo.
            if (owner.isLocalAreaCode())
                setState(new AskForAreaCode(owner, cm));
            else
                setState(new AskForAreaSubscriber(owner, cm));
        }

        public void handleCancel()
        {
            owner.handleCancel();
        }
    }

    /** Private class for subdialog */
    private static class ConfirmAreaSubscriber extends YesOrNoCMState
    {
        private final ForwardToOtherCMState owner;

        public ConfirmAreaSubscriber(ForwardToOtherCMState owner, CallMan cm)
        {
            super("ConfirmAreaSubscriber", cm);
            this.owner = owner;
        }

        public Prompt getPrompt()
        {
            return new CatPrompt(owner.pn.getPrompt(), "P.is_this_correct");
        }

        public void handleYes()
        {
            setState(owner.getForwardCMState());
        }

        public void handleNo()
        {
            // With a local area code the number is split into two questions, area code first and
            // then the rest, each confirmed on its own; otherwise the combined question is simply
            // asked again.
            if (owner.isLocalAreaCode())
                setState(new AskForAreaCode(owner, cm));
            else
                setState(new AskForAreaSubscriber(owner, cm));
        }

        public void handleCancel()
        {
            owner.handleCancel();
        }
    }

    /** Private class for subdialog */
    private static class AskForAreaCode extends AskForPhoneNumberCMState
    {
        private final ForwardToOtherCMState owner;

        public AskForAreaCode(ForwardToOtherCMState owner, CallMan cm)
        {
            this(owner, cm, new EscalatingPrompt("P.say_just_the_area_code"));
        }

        public AskForAreaCode(ForwardToOtherCMState owner, CallMan cm,
          Prompt pr)
        {
            super("AskForAreaCode", cm, "AreaCode_K", pr);
            this.owner = owner;
        }

        public CMState getNextState(PhoneNumber pn)
        {
            // The cast assumes the number collected for this state is an AreaCode; any other
            // PhoneNumber subtype would throw ClassCastException.
            owner.pnAreaCode = (AreaCode)pn;
            return new ConfirmAreaCode(owner, cm);
        }

        public CMState getNextStateAfterConfirm(PhoneNumber pn)
        {
            owner.pnAreaCode = (AreaCode)pn;
            // Skips ConfirmAreaCode and moves on to the rest of the number.
            return new AskForSubscriber(owner, cm);
        }

        public void handleConfirmFailed()
        {
            setState(new AskForAreaCode(owner, cm,
              new CatPrompt("P.try_again", p)));
        }

        public void handleCancel()
        {
            owner.handleCancel();
        }
    }

    /** Private class for subdialog */
    private static class ConfirmAreaCode extends YesOrNoCMState
    {
        private final ForwardToOtherCMState owner;

        public ConfirmAreaCode(ForwardToOtherCMState owner, CallMan cm)
        {
            super("ConfirmAreaCode", cm);
            this.owner = owner;
        }

        public Prompt getPrompt()
        {
            return new CatPrompt(owner.pnAreaCode.getPrompt(),
              "P.is_this_correct");
        }

        public void handleYes()
        {
            setState(new AskForSubscriber(owner, cm));
        }

        public void handleNo()
        {
            setState(new AskForAreaCode(owner, cm,
              new CatPrompt("P.try_again", new EscalatingPrompt(
              "P.say_just_the_area_code"))));
        }

        public void handleCancel()
        {
            owner.handleCancel();
        }
    }

    /** Private class for subdialog */
    private static class AskForSubscriber extends AskForPhoneNumberCMState
    {
        private final ForwardToOtherCMState owner;

        public AskForSubscriber(ForwardToOtherCMState owner, CallMan cm)
        {
            this(owner, cm, new EscalatingPrompt("P.say_the_rest_of_the_" +
              "number"));
        }

        public AskForSubscriber(ForwardToOtherCMState owner, CallMan cm,
          Prompt pr)
        {
            super("AskForSubscriber", cm, "Subscriber_K", pr);
            this.owner = owner;
        }

        public CMState getNextState(PhoneNumber pn)
        {
            // Only the subscriber part is kept here; the full number is built once
            // ConfirmSubscriber gets a yes.
            owner.pnSubscriber = (Subscriber)pn;
            return new ConfirmSubscriber(owner, cm);
        }

        public CMState getNextStateAfterConfirm(PhoneNumber pnSubscriber)
        {
            // Joins the site, the stored area code, the subscriber part and the user's PIN into
            // one AreaSubscriber, which becomes pn.
            owner.pn = new AreaSubscriber(getSite(), owner.pnAreaCode,
              (Subscriber)pnSubscriber, u.getPIN());
            return owner.getForwardCMState();
        }

        public void handleConfirmFailed()
        {
            setState(new AskForSubscriber(owner, cm,
              new CatPrompt("P.try_again", p)));
        }

        public void handleCancel()
        {
            owner.handleCancel();
        }
    }

    /** Private class for subdialog */
    private static class ConfirmSubscriber extends YesOrNoCMState
    {
        private final ForwardToOtherCMState owner;

        public ConfirmSubscriber(ForwardToOtherCMState owner, CallMan cm)
        {
            super("ConfirmSubscriber", cm);
            this.owner = owner;
        }

        public Prompt getPrompt()
        {
            return new CatPrompt(owner.pnSubscriber.getPrompt(),
              "P.is_this_correct");
        }

        public void handleYes()
        {
            // Same assembly as AskForSubscriber.getNextStateAfterConfirm, so both confirmed paths
            // leave a complete AreaSubscriber in pn before forwarding.
            owner.pn = new AreaSubscriber(getSite(), owner.pnAreaCode,
              owner.pnSubscriber, u.getPIN());
            setState(owner.getForwardCMState());
        }

        public void handleNo()
        {
            setState(new AskForSubscriber(owner, cm,
              new CatPrompt("P.try_again", new EscalatingPrompt(
              "P.say_the_rest_of_the_number"))));
        }

        public void handleCancel()
        {
            owner.handleCancel();
        }
    }

    /** Returns corresponding local forwarding CMState */
    private CMState getForwardCMState()
    {
        // 5: forwarding to an outside number
        return new ForwardCMState(cm, 5, pn.toString(), "");
    }

    /** Returns true if current user has a local area code */
    private boolean isLocalAreaCode()
    {
        // An empty area code string in the user's local telephony info counts as no local area
        // code.
        return !u.getLocalTelephonyInfo().sAreaCode.equals("");
    }
}
