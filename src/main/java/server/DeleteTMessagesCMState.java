/*
 * Text-message variant of the delete flow, fetching and deleting through the user's TMessageMan.
 */
package server;

class DeleteTMessagesCMState extends DeleteMessagesCMState
{
    private TMessageMan mm;

    public DeleteTMessagesCMState(CallMan cm, StringSet ssNames)
    {
        super("DeleteTMessages", cm, ssNames);
        mm = u.getTMessageMan();
    }

    protected boolean isText()
    {
        return true;
    }

    protected MessageSet getMessagesFromParty(Party p)
    {
        return mm.getMessagesFromParty(p);
    }

    protected void handleDelete(Message m)
    {
        // Already-deleted messages are skipped; the others get status 4 added.
        if (!mm.isDeleted((TMessage)m)) {
            mm.handleAddStatus((TMessage)m, 4);
        }
    }
}
