package server;

/**
 * Sets group-call forwarding to a local user. An empty sForwardingName stops it. The steps are
 * CheckPermissions, then AnnounceForwarding, then AskForGroup, then CheckMembership, then
 * SetForwarding.
 */
public class ForwardGroupCallsCMState extends CMState
{
    /** Name of entity to which group calls are forwarded (must be a local
        user) */
    private String sForwardingName;

    /** Constructor */
    public ForwardGroupCallsCMState(CallMan cm, String sForwardingName)
    {
        super("ForwardGroupCalls", cm);
        this.sForwardingName = sForwardingName;
    }

    /** Starts subdialog. */
    public void start()
    {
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
        private final ForwardGroupCallsCMState owner;

        public CheckPermissions(ForwardGroupCallsCMState owner, CallMan cm)
        {
            super("CheckPermissions", cm);
            this.owner = owner;
        }

        /**
         * Uses the same permission code as forwarding to another user (6). The self check runs
         * only after the permission check passes.
         */
        public void start()
        {
            // 6: forwarding to another user
            if (!u.hasForwardingPermissions(6))
            {
                promptBye("P.no_permission_forward_calls_to_other_users");
            }
            else if (u.getName().equals(owner.sForwardingName))
                promptBye(new AtomPrompt("P.cannot_forward_to_self"));
            else
                setState(new AnnounceForwarding(owner, cm));
        }
    }

    /** Private class for subdialog */
    private static class AnnounceForwarding extends PlayPromptCMState
    {
        private final ForwardGroupCallsCMState owner;

        /** Constructor */
        public AnnounceForwarding(ForwardGroupCallsCMState owner, CallMan cm)
        {
            super("AnnounceForwarding", cm);
            this.owner = owner;
        }

        /** Returns the prompt to play before going to the next state. */
        public Prompt getPrompt()
        {
            return new CatPrompt(getForwardingPrompt(),
              SpeechCMState.getConfirmSilence());
        }

        /** Returns prompt to announce the new forwarding setting */
        private Prompt getForwardingPrompt()
        {
            if (owner.sForwardingName.equals(""))
                return new AtomPrompt("P.stopping_group_forwarding");
            else
            {
                return new FatPrompt("P.forwarding_your_group_calls_to,1",
                  getEntity(owner.sForwardingName).getNamePrompt(u));
            }
        }

        /** Returns AskForGroup, or hangup after unforwarding */
        public CMState getNextState()
        {
            // Don't ask for group if unforwarding
            if (owner.sForwardingName.equals(""))
            {
                // Stopping also clears the group name, and the group question is skipped.
                owner.setForwarding("");
                return new GoodbyeCMState(cm);
            }
            return new AskForGroup(owner, cm);
        }

        /** Cancel at any point will cancel entire operation */
        public void handleCancel()
        {
            owner.handleCancel();
        }
    }

    /** Private class for subdialog */
    private static class AskForGroup extends AskForGroupNameOrAllCMState
    {
        private final ForwardGroupCallsCMState owner;

        /** Constructor */
        public AskForGroup(ForwardGroupCallsCMState owner, CallMan cm)
        {
            this(owner, cm, new AtomPrompt(
              "P.say_the_name_of_the_group_or_all"));
        }

        /** Constructor with specified prompt */
        public AskForGroup(ForwardGroupCallsCMState owner, CallMan cm,
          Prompt pr)
        {
            super("AskForGroup", cm, pr);
            this.owner = owner;
        }

        /** Returns the next state */
        public CMState getNextState(String sGroupName)
        {
            return new CheckMembership(owner, cm, sGroupName);
        }

        /** Resets state to ask name/all again. */
        public void handleConfirmFailed()
        {
            setState(new AskForGroup(owner, cm, new CatPrompt("P.try_again",
              "P.say_the_name_of_the_group_or_all")));
        }

        /** Cancel at any point will cancel entire operation */
        public void handleCancel()
        {
            owner.handleCancel();
        }
    }

    /** Checks if user is a member of the group (or all) and ends if not */
    private static class CheckMembership extends CMState
    {
        private final ForwardGroupCallsCMState owner;
        /** Group or null for all groups */
        private Group g;

        public CheckMembership(ForwardGroupCallsCMState owner, CallMan cm,
          String sGroupName)
        {
            super("CheckMembership", cm);
            this.owner = owner;
            // An empty group name means all groups and is held as null.
            g = sGroupName.equals("") ? null : getServer().getGroupMan().
              getGroup(sGroupName);
        }

        public void start()
        {
            // Only direct membership counts. The all-groups case (null) always passes.
            if (g != null && !g.hasImmediateMember(u))
            {
                promptBye(new FatPrompt("P.not_a_member,1",
                  g.getNamePrompt(getParty())));
            }
            else
                setState(new SetForwarding(owner, cm, g));
        }
    }

    /** Private class for subdialog */
    private static class SetForwarding extends PromptCMState
    {
        private final ForwardGroupCallsCMState owner;
        /** Group or null */
        private Group g;

        /** Constructor */
        public SetForwarding(ForwardGroupCallsCMState owner, CallMan cm,
          Group g)
        {
            super("SetGroupCallForwarding", cm);
            this.owner = owner;
            this.g = g;
        }

        /** Returns prompt to announce forwarding */
        public Prompt getPrompt()
        {
            if (g != null)
            {
                return new FatPrompt(
                  "P.forwarding_group_calls_for_group,1,P.to_user,2",
                  g.getNamePrompt(getParty()),
                  getEntity(owner.sForwardingName).getNamePrompt(getParty()));
            }
            else
                return new FatPrompt("P.forwarding_all_group_calls");
        }

        /** Cancel at any point will cancel entire operation */
        public void handleCancel()
        {
            owner.handleCancel();
        }

        /** After playing prompt, sets the new forwarding setting */
        public void promptPlayed()
        {
            // All groups is stored as an empty group name.
            owner.setForwarding(g == null ? "" : g.getName());
        }
    }

    /** Sets group call forwarding and group name */
    private void setForwarding(String sGroupName)
    {
        // Starts from a copy of the caller's current forwarding info and changes only the two
        // group-call fields, so personal forwarding stays as it was.
        UserInfo.ForwardingInfo fi = u.getUserInfo().fi.copy();
        fi.sUserNameGC = sForwardingName;
        fi.sGroupNameGC = sGroupName;
        getUserMan().setForwarding(u.getName(), fi);
    }
}
