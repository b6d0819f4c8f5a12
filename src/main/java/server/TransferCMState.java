/*
 * Runs a spoken dialog that transfers the call captured as on hold to a named entity or a phone
 * number. start first rejects an empty non-forwarding group, a non-ordinary user with no desk
 * phone, or a personal user without forwarding permission. Phone targets then pass a free-line
 * check, an optional spoken confirmation that can loop back to asking for the extension, and an
 * internal-call permission check. AnnounceTransfer plays the result and performs the transfer once
 * the prompt finishes. The nested states share the outer instance, so they all read and may
 * replace its target.
 */
package server;

class TransferCMState extends PromptCMState {
    /**
     * Taken once in the constructor and never refreshed; it may be null, in which case
     * AnnounceTransfer only reports that no call is in progress.
     */
    private LiveCall c;

    /**
     * Transfer target; AskForExtension overwrites it with a new Phone when the caller supplies a
     * different number.
     */
    private Entity eTransfer;
    /**
     * When true, phone targets skip ConfirmExtension and go straight from the line check to
     * CheckPermissions.
     */
    private boolean bAfterConfirm;

    public TransferCMState(CallMan cm, String sName, boolean bAfterConfirm) {
        this(cm, Entity.getEntity(cm.getServer(), sName), bAfterConfirm);
    }

    public TransferCMState(CallMan cm, PhoneNumber pn, boolean bAfterConfirm) {
        this(cm, new Phone(cm.getServer(), pn), bAfterConfirm);
    }

    private TransferCMState(CallMan cm, Entity eTransfer, boolean bAfterConfirm) {
        super("Transfer", cm);

        this.eTransfer = eTransfer;
        this.bAfterConfirm = bAfterConfirm;
        // The hold is read here, before any sub-state runs; AnnounceTransfer clears it later but
        // keeps using this reference.
        c = getCallOnHold();
    }

    public void handleCancel() {
        promptBye("P.cancelled_transfer");
    }

    public void start() {
        // A failed check has already played its goodbye prompt, so there is nothing more to do.
        if (!checkEmptyGroupsAndBuddyPermissions()) {
            return;
        }
        // Only phone targets need a free line and an extension check; named entities are announced
        // directly.
        if (eTransfer.isPhone()) {
            setState(new CheckEnabled(this, cm));
        } else {
            setState(new AnnounceTransfer(this, cm));
        }
    }

    /**
     * Returns false right after playing a goodbye prompt that names the target, so the caller must
     * stop.
     */
    private boolean checkEmptyGroupsAndBuddyPermissions() {
        if (eTransfer.isGroup() && ((Group)eTransfer).isEmpty() &&
        !((Group) eTransfer).isForwarding()) {

            promptBye(new FatPrompt("P.no_members_in_group,1",
                eTransfer.getNamePrompt(getParty())));
            return false;
        }

        if (eTransfer.isUser()) {
            User uOther = (User)eTransfer;

            if (!uOther.isOrdinary() && uOther.getDeskPhone().equals("")) {
                promptBye(new FatPrompt("P.no_phone_for_user,1",
                    uOther.getNamePrompt(getParty())));
                return false;
            }
            if(uOther.isPersonal() && !uOther.hasForwardingPermissions()){
                promptBye(new FatPrompt("P.no_permission_call_number_for,1",
                uOther.getNamePrompt(getParty())));
                return false;
            }
        }
        return true;
    }

    private static class CheckEnabled extends CMState {
        private final TransferCMState transfer;

        public CheckEnabled(TransferCMState transfer, CallMan cm) {
            super("CheckTelephonyEnabled", cm);
            this.transfer = transfer;
        }

        public void start() {
            // Zero free lines at the local site ends the dialog before any confirmation is asked.
            if (getServer().getPhoneMan().getCountLinesAvailable(getLocalSite()) == 0){
                Log.log("No phone lines available for tranfer");
                promptBye(getNoLinesAvailablePrompt(getLocalSite()));
            }else if (transfer.bAfterConfirm) {
                setState(new CheckPermissions(transfer, cm));
            } else {
                setState(new ConfirmExtension(transfer, cm));
            }
        }
    }

    private static class ConfirmExtension extends YesOrNoCMState {
        private final TransferCMState transfer;

        public ConfirmExtension(TransferCMState transfer, CallMan cm) {
            super("ConfirmExtension", cm);
            this.transfer = transfer;
        }

        public Prompt getPrompt() {
            CatPrompt p = new CatPrompt();

            // Spoken as the target's name followed by the question, for example a name and then
            // "is this correct".
            p.add(transfer.eTransfer.getNamePrompt(getParty()));
            p.add(new FixedAtomPrompt("P.is_this_correct"));

            return p;
        }

        public void handleYes() {
            setState(new CheckPermissions(transfer, cm));
        }

        public void handleNo() {
            // Rejecting the number asks for a new extension, prefixed with a try-again prompt.
            setState(new AskForExtension(transfer, cm, 
                new CatPrompt("P.try_again", 
                new EscalatingPrompt("P.say_the_extension"))));
        }

        public void handleCancel() {
            transfer.handleCancel();
        }
    }

    private static class AskForExtension
    extends AskForPhoneNumberCMState {
        private final TransferCMState transfer;

        public AskForExtension(TransferCMState transfer, CallMan cm) {
            this(transfer, cm, new EscalatingPrompt("P.say_the_extension"));
        }

        public AskForExtension(TransferCMState transfer, CallMan cm, Prompt pr) {
            super("AskForExtension", cm, "Extension_K", pr);
            this.transfer = transfer;
        }

        public CMState getNextState(PhoneNumber pn) {
            // Replaces the shared target, then confirms the new number before checking
            // permissions.
            transfer.eTransfer = new Phone(getServer(), pn);
            return new ConfirmExtension(transfer, cm);
        }

        public CMState getNextStateAfterConfirm(PhoneNumber pn) {
            // Same replacement, but goes straight to the permission check without asking again.
            transfer.eTransfer = new Phone(getServer(), pn);
            return new CheckPermissions(transfer, cm);
        }

        public void handleConfirmFailed() {
            // Starts a fresh ask with a plain try-again prompt instead of the escalating one.
            setState(new AskForExtension(transfer, cm, 
                new CatPrompt("P.try_again", "P.say_the_extension")));
        }

        public void handleCancel() {
            transfer.handleCancel();
        }
    }

    private static class CheckPermissions extends CheckUserPermissionsCMState {
        private final TransferCMState transfer;

        public CheckPermissions(TransferCMState transfer, CallMan cm) {
            super(cm, 0L, null);

            this.transfer = transfer;
        }

        public CMState getNextState() {
            return new AnnounceTransfer(transfer, cm);
        }

        /**
         * Only the internal-calls permission bit is required; getPrompt supplies the refusal
         * message.
         */
        public long getMask() {
            return GroupInfo.PermissionsInfo.pInternalCalls;
        }

        public Prompt getPrompt() {
            return new AtomPrompt("P.no_permission_inside_calls");
        }
    }

    private static class AnnounceTransfer extends PromptCMState {
        private final TransferCMState transfer;

        public AnnounceTransfer(TransferCMState transfer, CallMan cm) {
            super("AnnounceTransfer", cm);

            this.transfer = transfer;
        }

        public void handleCancel() {
            transfer.handleCancel();
        }

        public Prompt getPrompt() {
            // Order matters: null and broadcast are ruled out before the cast to UnicastCall.
            if (transfer.c == null) {
                return new AtomPrompt("P.no_call_in_progress");
            } else if (transfer.c.isBroadcast()) {
                return new AtomPrompt("P.cannot_transfer_broadcast");
            } else if (((UnicastCall)transfer.c).isEveryoneHolding()) {
                return new AtomPrompt("P.cannot_transfer");
            } else {
                CatPrompt p = new CatPrompt();

                p.add(new FatPrompt("P.transferring_to,1", transfer.eTransfer.getNamePrompt(getParty(), 1)));
                p.add(SpeechCMState.getConfirmSilence());

                return p;
            }
        }

        public void promptPlayed() {
            // Repeats the prompt's checks so the transfer happens only after the "transferring to"
            // prompt, and the hold is cleared before transferring.
            if (transfer.c != null && !transfer.c.isBroadcast() && !((UnicastCall)transfer.c).isEveryoneHolding()) {
                setCallOnHold(null);

                ((UnicastCall)transfer.c).transfer(getParty(), transfer.eTransfer);
            }
        }
    }
}
