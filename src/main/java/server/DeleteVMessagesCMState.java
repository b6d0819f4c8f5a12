/*
 * Voice-message variant of the delete flow, fetching with getMessages(p, 3, 7) and deleting each
 * message through the VMessageMan.
 */
package server;

class DeleteVMessagesCMState extends DeleteMessagesCMState
{
    private VMessageMan mm;

    public DeleteVMessagesCMState(CallMan cm, StringSet ssNames)
    {
        super("DeleteVMessages", cm, ssNames);
        mm = u.getVMessageMan();
    }

    protected boolean isText()
    {
        return false;
    }

    protected MessageSet getMessagesFromParty(Party p)
    {
        return mm.getMessages(p, 3, 7);
    }

    protected void handleDelete(Message m)
    {
        mm.handleDelete((VMessage)m);
    }
}
