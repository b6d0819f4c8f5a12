/*
 * Dialog result that can be confirmed, and that by default takes the same action state after
 * confirming.
 */
package server;

abstract class ConfirmResult extends DialogResult
{
    public ConfirmResult( SpeechDialog d, int iResult )
    {
        super( d, iResult );
    }

    public CMState getActionStateAfterConfirm( CallMan cm )
    {
        return getActionState( cm );
    }

    public abstract Prompt getConfirmPrompt( CallMan cm );
}
