/*
 * Call state for a speech dialog whose best result may need a yes/no confirmation before it is
 * acted on. apply(rs) runs the empty, non-isomorphic and confirm checks in order, and the first
 * false stops the chain. A low-confidence, unambiguous first result switches to the nested Confirm
 * state instead. A yes there re-enters apply with bAfterConfirm true, while a no goes to the
 * subclass's handleConfirmFailed.
 */
package server;

/**
 * A dialog which may be confirmed.
 */
abstract class ConfirmDialogCMState extends DialogCMState
{
    public ConfirmDialogCMState( String sState, CallMan cm )
    {
        super( sState, cm );
    }

    public void apply( DialogResultSet rs )
    {
        if ( checkEmpty( rs ) &&
             checkNonIsomorphic( rs ) &&
             checkConfirm( rs ) ) {
            apply( rs.getFirst(), false );
        }
    }


    /**
     * The universal and permission checks run again after a confirmation too. bAfterConfirm picks
     * getActionStateAfterConfirm over getActionState, which needs r to be a ConfirmResult.
     */
    protected void apply( DialogResult r, boolean bAfterConfirm )
    {
        if ( checkUniversal( r ) &&
             checkPermissions( r ) ) {
            r.reportRecResult();

            setState( bAfterConfirm ?
                          ((ConfirmResult)r).getActionStateAfterConfirm( cm ) :
                          r.getActionState( cm ) );
        }
    }

    protected boolean checkConfirm( DialogResultSet rs )
    {
        // Returning false stops apply(rs) while the Confirm state asks the user. Ambiguous results
        // skip confirmation and go straight on.
        if ( isConfidenceLow( rs ) && !rs.getFirst().isAmbiguous() ) {
            setState( new Confirm( this, cm, rs.getFirst() ) );
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * For example, a first confidence of 40 below a threshold of 50 is low. So is 70 against a
     * second result of 65 with delta 10, since 5 <= 10. A single result gets only the threshold
     * test.
     */
    protected boolean isConfidenceLow( DialogResultSet rs )
    {
        if ( rs.getFirst().getConfidence() <
             rs.getFirst().getConfirmThreshold() ) {
            return true;
        }
        else if ( rs.size() >= 2 &&
                  rs.getFirst().getConfidence() -
                  rs.getSecond().getConfidence() <=
                  rs.getFirst().getConfirmConfidenceDelta() ) {
            return true;
        }
        else {
            return false;
        }
    }


    protected abstract void handleConfirmFailed();

    protected static class Confirm extends YesOrNoCMState
    {
        protected ConfirmResult r;
        private final ConfirmDialogCMState outer;

        public Confirm( ConfirmDialogCMState state, CallMan cm, DialogResult r )
        {
            super( "ConfirmResult", cm );
            this.outer = state;
            // The cast throws ClassCastException unless the dialog's first result is a
            // ConfirmResult.
            this.r = (ConfirmResult)r;
        }

        public Prompt getPrompt()
        {
            return new CatPrompt( r.getConfirmPrompt( cm ),
                                  new EscalatingPrompt( "P.is_this_correct" ) );
        }


        public void handleYes()
        {
            outer.apply( r, true );
        }

        public void handleNo()
        {
            outer.handleConfirmFailed();
        }

        public void handleCancel()
        {
            outer.handleCancel();
        }

        public void handleAllOthersDisconnected( boolean bUrgent )
        {
            outer.handleAllOthersDisconnected( bUrgent );
        }

        public void handleOtherDisconnected( Party p )
        {
            outer.handleOtherDisconnected( p );
        }

    }

}
