package server;

import util.Util;

/**
 * Voice dialog that sets the caller's forwarding. It runs CheckPermissions, then Forward, then
 * ForwardWhen, then SetForwarding. iForwarding codes per the cases below: 0 none, 1 desk, 2 cell,
 * 3 home, 4 voice mail, 5 outside number (sForwardingNo), 6 another user (sForwardingName).
 * iForwardWhen is 1 to 3 and indexes saWhen.
 */
public class ForwardCMState extends CMState
{
    /** Forwarding setting */
    private int iForwarding;
    /** Forwarding number (if applicable) */
    private String sForwardingNo;
    /** Name of entity to which calls are forwarded (might not be a local
        user, or an entity at all) */
    private String sForwardingName;
    /** Specification of when calls should be forwarded */
    private int iForwardWhen;

    /** String for iForwardWhen */
    static private String[] saWhen = { "", "all", "unanswered", "offline" };

    /** Constructor */
    public ForwardCMState(CallMan cm, int iForwarding, String sForwardingNo,
      String sForwardingName)
    {
        // iForwardWhen starts at 2 (unanswered). When forwarding is being turned off (0),
        // ForwardWhen is skipped, so this default is the value setForwarding stores.
        super("Forward", cm);
        this.iForwarding = iForwarding;
        this.sForwardingNo = sForwardingNo;
        this.sForwardingName = sForwardingName;
        // Unanswered calls by default
        this.iForwardWhen = 2;
    }

    /** Starts subdialog. */
    public void start()
    {
        // Permissions are checked before anything is announced, so a caller without rights hears
        // only the refusal.
        setState(new CheckPermissions(this, cm));
    }

    /** Cancel at any point will cancel entire operation */
    public void handleCancel()
    {
        promptBye("P.cancelled_forward");
    }

    /** Private class for subdialog */
    private static class CheckPermissions extends CMState
    {
        private final ForwardCMState owner;

        public CheckPermissions(ForwardCMState owner, CallMan cm)
        {
            super("CheckPermissions", cm);
            this.owner = owner;
        }

        public void start()
        {
            // A refusal for code 6 names other users; a refusal for any other code names the
            // number.
            if (owner.hasForwardingPermissions())
                setState(new Forward(owner, cm));
            else if (owner.iForwarding == 6) // forwarding to another user
            {
                promptBye("P.no_permission_forward_calls_to_other_users");
            }
            else
                promptBye("P.no_permission_forward_calls_to_this_number");
        }
    }

    /** Returns true if current user has permission to use the forwarding
        setting specified by this object's owner. */
    private boolean hasForwardingPermissions()
    {
        // An outside number (5) is checked by its number string; every other setting is checked by
        // its code.
        if (iForwarding == 5) // forwarding to an outside number
        {
            return u.hasForwardingPermissions(sForwardingNo);
        }
        else
            return u.hasForwardingPermissions(iForwarding);
    }

    /** Private class for subdialog */
    private static class Forward extends PromptCMState
    {
        /** Error prompt */
        private Prompt pError;
        private final ForwardCMState owner;

        /** Constructor */
        public Forward(ForwardCMState owner, CallMan cm)
        {
            super("Forward", cm);
            this.owner = owner;
            // The error prompt is worked out once, here. getPrompt and getNextState both read it,
            // so a non-null value means the error plays and the call ends without saving anything.
            pError = getErrorPrompt();
        }

        /** Returns the prompt to play before going to the next state.
            Forwarding prompt or error prompt if not appropriate. */
        public Prompt getPrompt()
        {
            if (pError == null)
            {
                // A confirm silence follows the announcement before the next state.
                return new CatPrompt(
                  getForwardingPrompt(), SpeechCMState.getConfirmSilence());
            }
            else
                return pError;
        }

        /** Returns prompt to announce the new forwarding setting */
        private Prompt getForwardingPrompt()
        {
            switch (owner.iForwarding)
            {
            case 0: // no forwarding
                return new AtomPrompt("P.stopping_forwarding");
            case 1: // desk
                return new AtomPrompt("P.forwarding_to_desk");
            case 2: // cell
                return new AtomPrompt("P.forwarding_to_cell");
            case 3: // home
                return new AtomPrompt("P.forwarding_to_home");
            case 4: // voice mail
                return new AtomPrompt("P.forwarding_to_voicemail");
            case 5: // outside number
                return new AtomPrompt("P.forwarding_your_calls");
            case 6: // another user
                return new FatPrompt("P.forwarding_your_calls_to,1",
                  getEntity(owner.sForwardingName).getNamePrompt(getParty()));
            default:
                // An unknown code fails here and falls through to return null.
                Debug.fail();
            }
            return null;
        }

        /** Returns an error prompt, in case we have no forwarding info for
            the selected forwarding setting, or null if everything is
            safe. */
        private Prompt getErrorPrompt()
        {
            // An empty string in a profile or telephony field means that destination is not set
            // up. Codes 0 and 5 need no stored number.
            UserInfo.Profile p = u.getUserInfo().p;
            switch (owner.iForwarding)
            {
            case 0:
            case 5:
                break;
            case 1:
                if (p.sDeskPhone.equals(""))
                    return new AtomPrompt("P.no_desk_phone");
                break;
            case 2:
                if (p.sCellPhone.equals(""))
                    return new AtomPrompt("P.no_cell_phone");
                break;
            case 3:
                if (p.sHomePhone.equals(""))
                    return new AtomPrompt("P.no_home_phone");
                break;
            case 4:
                // Voice mail needs both a voice mail access number and a desk phone. Voice mail is
                // checked first, so when both are missing the caller hears the voice mail message.
                if (u.getTelephonyInfo().sVoiceMailAccess.equals(""))
                    return new AtomPrompt("P.no_voice_mail_forwarding");
                if (p.sDeskPhone.equals(""))
                    return new AtomPrompt("P.no_desk_phone");
                break;
            case 6:
                // Compares with equals, so a name that differs only in letter case does not count
                // as self.
                if (owner.sForwardingName.equals(u.getName()))
                    return new AtomPrompt("P.cannot_forward_to_self");
                break;
            default:
                Debug.fail();
            }
            return null;
        }

        /** Returns new ForwardWhen state if no error, otherwise hangup */
        public CMState getNextState()
        {
            // Errors are checked before the unforwarding case, so a failed check never saves
            // anything.
            if (pError != null)
                return new GoodbyeCMState(cm);
            // Don't ask when/if unforwarding
            if (owner.iForwarding == 0)
            {
                // Turning forwarding off saves at once and ends the call, with no when question.
                owner.setForwarding();
                return new GoodbyeCMState(cm);
            }
            return new ForwardWhen(owner, cm);
        }

        /** Cancel at any point will cancel entire operation */
        public void handleCancel()
        {
            owner.handleCancel();
        }
    }

    /** Private class for subdialog */
    private static class ForwardWhen extends ConfirmDialogCMState
    {
        private final ForwardCMState owner;
        private Prompt pr;

        /** Constructor with specified prompt */
        public ForwardWhen(ForwardCMState owner, CallMan cm, Prompt pr)
        {
            super("ForwardWhen", cm);
            this.owner = owner;
            this.pr = pr;
            setThread(new ForwardWhenDialog(this, this));
        }

        /** Constructor */
        public ForwardWhen(ForwardCMState owner, CallMan cm)
        {
            this(owner, cm, new EscalatingPrompt(
              new FixedAtomPrompt("P.forward_when"),
              new CatPrompt("P.try_again",
              new EscalatingPrompt("P.forward_when"))));
        }

        /** Returns the prompt stored at construction */
        public Prompt getPrompt()
        {
            return pr;
        }

        /** Sets a new ForwardWhen state to let the user "try again" */
        public void handleConfirmFailed()
        {
            // Retries reuse the prompt given at construction rather than building the default one
            // again.
            setState(new ForwardWhen(owner, cm, pr));
        }

        /** Cancel at any point will cancel entire operation */
        public void handleCancel()
        {
            owner.handleCancel();
        }

        /** Returns the next state */
        public CMState getNextState(int iForwardWhen)
        {
            // Stored on the owner before SetForwarding is built, so both its prompt and
            // setForwarding see the chosen value.
            owner.iForwardWhen = iForwardWhen;
            return new SetForwarding(owner, cm);
        }

        /** Dialog which asks for forward when information by grammar */
        private static class ForwardWhenDialog extends SpeechDialog
        {
            private final ForwardWhen owner;

            public ForwardWhenDialog(ForwardWhen owner, ForwardWhen cs)
            {
                super(cs, false);
                this.owner = owner;
            }

            public String createGrammar()
            {
                return FileRefGrammar.getGSL(getParty(),
                  "forwardwhen.ngo", "ForwardWhen");
            }

            public String getGrammarName()
            {
                return "forwardwhen";
            }

            public Prompt createInitialPrompt()
            {
                return owner.getPrompt();
            }

            public DialogResult processResult(int iResult)
            {
                String sWhen = getStringValue(iResult, "snWhen");
                // The index in saWhen is the iForwardWhen code. The "" at index 0 puts all,
                // unanswered and offline at 1, 2 and 3; for example "offline" gives 3. A value not
                // in the array gives -1, which the assertion rejects.
                int iWhen = Util.findStringInArray(sWhen, saWhen);
                Debug.assertx(iWhen != -1);
                return new ForwardWhenResult(this, iResult, iWhen);
            }

            private class ForwardWhenResult extends ConfirmResult
            {
                /** Forwarding when integer value */
                private int iForwardWhen;

                /** Constructor */
                public ForwardWhenResult(ForwardWhenDialog d, int iResult,
                  int iForwardWhen)
                {
                    super(d, iResult);
                    this.iForwardWhen = iForwardWhen;
                }

                /** Returns SetForwarding */
                public CMState getActionState(CallMan cm)
                {
                    return owner.getNextState(iForwardWhen);
                }

                /** Returns prompt to confirm forward when */
                public Prompt getConfirmPrompt(CallMan cm)
                {
                    switch (iForwardWhen)
                    {
                    case 1: // all
                        return new AtomPrompt("P.itys_to_forward_all");
                    case 2: // unanswered
                        return new AtomPrompt(
                          "P.itys_to_forward_unanswered");
                    case 3: // offline
                        return new AtomPrompt(
                          "P.itys_to_forward_off_line");
                    default:
                        Debug.fail();
                    }
                    return null;
                }

                /** Returns event string */
                public String toString()
                {
                    // For example, code 2 gives the event string "ForwardWhen,unanswered".
                    Debug.assertx(iForwardWhen < saWhen.length);
                    return "ForwardWhen," + saWhen[iForwardWhen];
                }
            };
        };
    }

    /** Private class for subdialog */
    private static class SetForwarding extends PromptCMState
    {
        private final ForwardCMState owner;

        /** Constructor */
        public SetForwarding(ForwardCMState owner, CallMan cm)
        {
            super("SetForwarding", cm);
            this.owner = owner;
        }

        /** Returns prompt to announce when forwarding */
        public Prompt getPrompt()
        {
            switch (owner.iForwardWhen)
            {
            case 1: // all
                return new AtomPrompt("P.forwarding_all");
            case 2: // unanswered
                return new AtomPrompt("P.forwarding_unanswered");
            case 3: // offline
                return new AtomPrompt("P.forwarding_off_line");
            default:
                Debug.fail();
            }
            return null;
        }

        /** Cancel at any point will cancel entire operation */
        public void handleCancel()
        {
            owner.handleCancel();
        }

        /** After playing prompt, sets the new forwarding setting */
        public void promptPlayed()
        {
            // The setting is saved only after the announcement has finished playing.
            owner.setForwarding();
        }
    }

    /** Sets Forwarding setting to this object's stored values */
    private void setForwarding()
    {
        // The group-call fields are copied from the caller's current values, so this dialog leaves
        // group forwarding unchanged.
        getUserMan().setForwarding(u.getName(), new UserInfo.ForwardingInfo(
          iForwarding, sForwardingNo, sForwardingName, iForwardWhen,
            u.getForwardingUserGC(), u.getForwardingGroupGC()));
    }
}
