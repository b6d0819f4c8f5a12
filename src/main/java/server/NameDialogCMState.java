/*
 * Screens a set of recognized dialog results through a fixed sequence of checks, then reports the
 * first surviving result and moves the call to that result's action state. apply(DialogResultSet)
 * runs the set-level checks and then hands one result to apply(DialogResult, boolean), which runs
 * the per-result checks; the boolean chooses which action state follows. When a name slot is still
 * ambiguous, control passes to a chain of ResolveAmbiguity yes/no states. Each of those states
 * asks about one candidate name and is replaced by the next until no ambiguous slot remains or the
 * call ends.
 */
package server;

//****************************************************************************
abstract class NameDialogCMState
        extends ConfirmDialogCMState {

    public NameDialogCMState(String sState, CallMan cm) {
        super(sState, cm);
    }

    public void apply(DialogResultSet rs) {
        // The checks run in this order and stop at the first one that returns false.
        // checkUndeletedNames can shrink rs, so only the first result that survives it reaches the
        // per-result apply, with bAfterConfirm false.
        if (checkEmpty(rs) &&
                checkNonIsomorphic(rs) &&
                checkUndeletedNames(rs) &&
                checkConfirm(rs))
            apply(rs.getFirst(), false);
    }

    public void apply(DialogResult r, boolean bAfterConfirm) {
        // checkAmbiguity may switch to a ResolveAmbiguity state and return false; the result is
        // then not reported here, and that state reports it once every slot is settled.
        if (checkUniversal(r) && checkPermissions(r) && checkAmbiguity(r)) {
            r.reportRecResult();

            // When bAfterConfirm is true, r must be a ConfirmResult, because the action state
            // comes from the cast.
            if (bAfterConfirm)
                setState(((ConfirmResult)r).getActionStateAfterConfirm(cm));
            else
                setState(r.getActionState(cm));
        }
    }

    // Check if some of the selected names are deleted that are no longer
    // selectable.  Remove selections with such deleted names.
    private boolean checkUndeletedNames(DialogResultSet rs) {
        // Walks from the end so rs.remove does not shift entries not yet visited; with three
        // results, i takes 2, 1 and 0. Each result first prefers undeleted interpretations, so a
        // result is dropped only if it still holds deleted names after that.
        for (int i = rs.size(); i-- > 0;) {
            DialogResult r = rs.elementAt(i);
            r.preferUndeletedNameInterps();
            if (!r.checkUndeletedNames())
                rs.remove(r);
        }

        if (rs.size() == 0) {
            promptBye("P.name_was_deleted");
            return false;
        }

        return true;
    }

    private boolean checkAmbiguity(DialogResult r) {
        // Site ambiguities are resolved first, so only slots still ambiguous afterwards are put to
        // a yes/no question.
        r.resolveSiteAmbiguities();

        String sSlot = r.getAmbiguousSlot();
        if (sSlot == null)
            return true;

        // A remaining ambiguous slot requires r to be a NameResult. The question state takes over,
        // and the caller of this method sets no action state.
        setState(new ResolveAmbiguity(this, cm, (NameResult)r));
        return false;
    }

    /**
     * A Yes answer accepts the offered name and either finishes with the action state or asks
     * about the next ambiguous slot. A No answer rejects the name and asks again about the same
     * slot.
     */
    private static class ResolveAmbiguity extends YesOrNoCMState {
        public ResolveAmbiguity(NameDialogCMState state,
                                CallMan cm, NameResult r)
        {
            this(state, cm, r, r.getAmbiguousSlot());
        }

        private ResolveAmbiguity(NameDialogCMState state,
                                 CallMan cm, NameResult r, String sSlot)
        {
            // The multi-site flag is computed once per slot and passed along unchanged when a No
            // answer re-asks the same slot.
            this(state, cm, r, sSlot, r.isMultiSiteAmbiguousSlot(sSlot));
        }

        private ResolveAmbiguity(NameDialogCMState state, CallMan cm,
                                 NameResult r, String sSlot, boolean bMultiSite)
        {
            super("ResolveAmbiguity", cm);

            outer = state;
            this.r = r;
            this.sSlot = sSlot;
            // The candidate name is fixed when the state is built, so each re-asked state offers
            // whatever name the slot holds after the previous answer.
            sName = r.getName(sSlot);
            this.bMultiSite = bMultiSite;
        }

        public Prompt getPrompt() {
            Entity e = Entity.getEntity(getServer(), sName);
            return new FatPrompt("P.do_you_mean,1",
                                 e.getIdentPrompt(bMultiSite ? null :
                                                  getParty()));
        }

        public void handleYes() {
            r.resolveAmbiguousName(sName, true);

            if (r.getAmbiguousSlot() == null) {
                r.reportRecResult();
                setState(r.getActionStateAfterConfirm(cm));
            }
            else
                setState(new ResolveAmbiguity(outer, cm, r));
        }

        public void handleNo() {
            // The slot is tested before the rejection is applied. The re-asked state then reads
            // the slot's next name from r.
            if (r.isAmbiguousSlot(sSlot)) {
                r.resolveAmbiguousName(sName, false);
                setState(new ResolveAmbiguity(outer, cm, r, sSlot,
                                              bMultiSite));
            }
            else
                promptBye("P.no_more_choices_with_name");
        }

        public void handleCancel() {
            outer.handleCancel();
        }

        private NameResult r;
        private String sSlot;
        private String sName;
        private boolean bMultiSite;

        /**
         * Passed unchanged to every chained ResolveAmbiguity, so a cancel at any step reaches the
         * dialog state that started the chain.
         */
        private final NameDialogCMState outer;
    }
}
