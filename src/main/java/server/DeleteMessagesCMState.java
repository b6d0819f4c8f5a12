/*
 * Call state that deletes a caller's text or voice messages, optionally limited to messages from
 * named parties; subclasses decide the kind, how messages are fetched and how one is deleted. The
 * constructor resolves the names to entities and expands them to users. start() gathers the
 * matching messages once, and then either a yes/no confirmation state or a no-messages prompt
 * takes over. Both nested states read the outer state's fields, and both route cancelling back to
 * its handleCancel.
 */
package server;

public abstract class DeleteMessagesCMState extends CMState
{
    // State
    private EntitySet es;
    /**
     * Users obtained from es.expand(); messages are fetched once per user in this set.
     */
    private UserSet us;
    /**
     * Filled by start() and read by ConfirmDelete, so the deletion acts on the messages found when
     * the state started, not on any that arrive later.
     */
    private MessageSet ms;

    // Constructors
    public DeleteMessagesCMState(String sState, CallMan cm, StringSet ssNames)
    {
        this(sState, cm, Entity.getEntities(cm.getServer(), ssNames));
    }

    public DeleteMessagesCMState(String sState, CallMan cm, EntitySet es)
    {
        super(sState, cm);
        this.es = es;
        this.us = es.expand();
    }

    /**
    * Starts deleting messages.
    */
    public void start() {
        ms = getMessagesToDelete();
        if (ms.size() > 0) setState(new ConfirmDelete(this, cm));
        else setState(new NoMessagesToDelete(this, cm));
    }

    /**
    * Returns messages to delete.
    */
    private MessageSet getMessagesToDelete() {
        MessageSet ms = new MessageSet();
        // With no users, one fetch with a null party is made, and what null covers is left to the
        // subclass. Otherwise the results for each user are added together.
        if (us.size() > 0) {
            for (int i = 0; i < us.size(); ++i) {
                ms.add(getMessagesFromParty(us.elementAt(i)));
            }
        } else {
            ms.add(getMessagesFromParty(null));
        }
        return ms;
    }

    // Events
    public void handleCancel()
    {
        promptBye("P.cancelled_delete_messages");
    }

    // Customization
    protected abstract boolean isText();
    protected abstract MessageSet getMessagesFromParty(Party p);
    protected abstract void handleDelete(Message m);

    private static class ConfirmDelete extends YesOrNoCMState
    {

        private final DeleteMessagesCMState state;

        public ConfirmDelete(DeleteMessagesCMState state, CallMan cm)
        {
            super("ConfirmDelete", cm);
            this.state = state;
        }

        public Prompt getPrompt()
        {
            // Names the requested senders when es is non-empty, and otherwise uses the generic
            // text or voice confirmation.
            if (state.es.size() > 0) {
                if (state.isText()) {
                    return new FatPrompt(
                        "P.confirm_delete_text_messages_from,1",
                        new NamesPrompt(state.es, 3, getParty()));
                } else {
                    return new FatPrompt(
                        "P.confirm_delete_voice_messages_from,1",
                        new NamesPrompt(state.es, 3, getParty()));
                }
            } else {
                return new AtomPrompt(
                    state.isText() ?
                        "P.confirm_delete_text_messages" :
                        "P.confirm_delete_voice_messages");
            }
        }

        public void handleYes()
        {
            // Every collected message is deleted first; the goodbye prompt then repeats the sender
            // names only when names were given.
            deleteMessages();
            if (state.isText()) {
                if (state.es.size() > 0) {
                    promptBye(
                        new FatPrompt("P.deleted_text_messages,P.from,1",
                            new NamesPrompt(state.es, 3, getParty())));
                } else {
                    promptBye(new AtomPrompt("P.deleted_text_messages"));
                }
            } else {
                if (state.es.size() > 0) {
                    promptBye(
                        new FatPrompt("P.deleted_voice_messages,P.from,1",
                            new NamesPrompt(state.es, 3, getParty())));
                } else {
                    promptBye(new AtomPrompt("P.deleted_voice_messages"));
                }
            }
        }

        private void deleteMessages()
        {
            for (int i = 0; i < state.ms.size(); ++i) {
                state.handleDelete(state.ms.get(i));
            }
        }

        public void handleNo()
        {
            // Saying no is treated exactly like cancelling, which ends at the outer state's
            // cancelled-delete goodbye.
            handleCancel();
        }

        public void handleCancel()
        {
            state.handleCancel();
        }
    }

    private static class NoMessagesToDelete extends PromptCMState
    {
        private final DeleteMessagesCMState state;

        public NoMessagesToDelete(DeleteMessagesCMState state, CallMan cm)
        {
            // A GoodbyeCMState is handed over as the state to follow this prompt.
            super("NoMessagesToDelete", cm, new GoodbyeCMState(cm));
            this.state = state;
        }

        public Prompt getPrompt()
        {
            if (state.isText()) {
                if (state.es.size() > 0) {
                    return new FatPrompt("P.you_have_no_text_messages_from,1",
                        new NamesPrompt(state.es, 3, getParty()));
                } else {
                    return new AtomPrompt("P.you_have_no_text_messages");
                }
            } else {
                if (state.es.size() > 0) {
                    return new FatPrompt("P.you_have_no_voice_messages_from,1",
                        new NamesPrompt(state.es, 3, getParty()));
                } else {
                    return new AtomPrompt("P.you_have_no_voice_messages");
                }
            }
        }

        public void handleCancel()
        {
            state.handleCancel();
        }
    }
}
