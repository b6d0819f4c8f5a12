/*
 * Invites named entities into the call on hold. start checks that there is a call on hold, that it
 * is not a broadcast, and that no named group is empty and not forwarding. AnnounceInvite then
 * speaks the invitation, and Invite asks the call to conference the entities in. The result of
 * conference decides the closing prompt.
 */
package server;

class InviteCMState extends PromptCMState {

    /**
     * Captured once when the state object is built; the nested states read this field rather than
     * looking up the call on hold again.
     */
    private LiveCall c = getCallOnHold();
    private EntitySet esInvite;
    private boolean bUrgent;

    public InviteCMState(CallMan cm, StringSet ssNames, boolean bUrgent) {
        super("Invite", cm);
        // The names are resolved once, and the same set is used for the checks, the prompt and the
        // conference request.
        esInvite = Entity.getEntities(getServer(), ssNames);
        this.bUrgent = bUrgent;
    }
    public void start() {
        // checkEmptyGroups plays its own goodbye prompt when it fails, so no further branch is
        // needed.
        if (c == null)
            promptBye("P.no_call_in_progress");
        else if (c.isBroadcast())
            promptBye("P.cannot_invite_to_broadcast");
        else if (checkEmptyGroups()) {
            setState(new AnnounceInvite(this, cm));
        }
    }
    private boolean checkEmptyGroups() {
        for (int i = 0; i < esInvite.size(); i++) {
            Entity e = esInvite.elementAt(i);
            // A group with no members that is not forwarding cannot be reached, so the invite
            // stops at the first such group.
            if (e.isGroup() && ((Group)e).isEmpty() && !((Group)e).isForwarding()) {
                promptBye(new FatPrompt("P.no_members_in_group,1", e.getNamePrompt(getParty())));
                return false;
            }
        }
        return true;
    }

    public void handleCancel() {
        promptBye("P.cancelled_invitation");
    }

    private static class AnnounceInvite extends PromptCMState {
        
        private final InviteCMState state;
        
        public AnnounceInvite(InviteCMState state, CallMan cm) {
            super("AnnounceInvite", cm);
            this.state = state;
        }
        public Prompt getPrompt() {
            // Urgent invites use a different spoken phrase; both forms end with the confirmation
            // silence.
            if (state.c != null) {
                if (state.bUrgent)
                    return new CatPrompt(new FatPrompt("P.urgently_inviting,1,P.to_join_the_call", new NamesPrompt(state.esInvite, 1, getParty())),
                                        SpeechCMState.getConfirmSilence());
                else
                    return new CatPrompt(new FatPrompt("P.inviting,1,P.to_join_the_call", new NamesPrompt(state.esInvite, 1, getParty())),
                                        SpeechCMState.getConfirmSilence());
            }
            else
                return new AtomPrompt("P.no_call_in_progress");
        }
        public CMState getNextState() {
            if (state.c == null)
                return new GoodbyeCMState(cm);
            else
                return new Invite(state, cm);
        }
        public void handleCancel() {
            state.handleCancel();
        }
    }
    private static class Invite extends CMState {
        
        private final InviteCMState state;
        
        public Invite(InviteCMState state, CallMan cm) {
            super("Invite", cm);
            this.state = state;
        }
        public void start() {
            if (state.c.isFinished()) {  // call on hold can automatically finish
                setCallOnHold(null);
                promptBye("P.party_on_hold_disconnected");
            }
            else {
                // Urgent invites pass 2 to conference and normal ones pass 0. A result of 0 goes
                // straight to goodbye, 9 and 10 play an explanatory prompt first, and any other
                // result reaches Debug.fail.
                switch (((UnicastCall)state.c).conference(p, state.esInvite, state.bUrgent ? 2 : 
                                0)) {
                    case 0:
                        setState(new GoodbyeCMState(cm));
                        break;
                    case 9:
                        promptBye("P.cannot_conference");
                        break;
                    case 10:
                        promptBye(getUnavailablePrompt());
                        break;
                    default:
                        Debug.fail();
                        break;
                }
            }
        }
        /**
         * A forwarding reported during the invite forwards the held call to the other party.
         */
        public void handleForwarding(Entity eForwarding, Party pOther) {
            ((UnicastCall)state.c).forward(pOther);
        }
        /**
         * With several invitees, one all-unavailable prompt is used. With a single invitee, its
         * greeting is played if it has one; otherwise its name is spoken in a not-available
         * sentence.
         */
        private Prompt getUnavailablePrompt() {
            if (state.esInvite.size() > 1)
                return new AtomPrompt("P.all_others_unavailable");
            else {
                Entity e = state.esInvite.elementAt(0);
                if (e.isGreeting())
                    return e.getGreetingPrompt();
                else
                    return new FatPrompt("P.sorry,1,P.is_not_available", e.getNamePrompt(1));
            }
        }
    }
}
