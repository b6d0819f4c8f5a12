/*
 * Speech state that plays one prompt to every member of a group over a group broadcast call. start
 * skips empty groups, and yields to a broadcast already running on the group unless this one is
 * urgent, in which case it ends that call first. Once the speech port is allocated the call is
 * placed, and only if placement succeeds does the state move to a nested prompt state that starts
 * broadcast audio and disconnects the party after the prompt.
 */
package server;

public class PromptBroadcastCMState extends SpeechCMState
{
    private Group g;
    private boolean bUrgent;
    private Prompt pr;
    private GroupBroadcastCall c;

    protected PromptBroadcastCMState(CallMan cm, String sGroupName,
        boolean bUrgent, Prompt pr)
    {
        super("PromptBroadcast", cm);
        g = getGroupMan().getGroup(sGroupName);
        this.bUrgent = bUrgent;
        this.pr = pr;
    }

    public void start()
    {
        // An empty group gets no broadcast; super.start is never reached.
        if (g.isEmpty())
        {
            return;
        }

        GroupBroadcastCall call = GroupBroadcastCall.find(g);
        if (call != null)
        {
            // Only an urgent broadcast interrupts an existing one.
            if (!bUrgent)
            {
                return;
            }
            call.endCall();
        }

        super.start();
    }

    public void handleSpeechPortAllocated()
    {
        c = new GroupBroadcastCall(p, g,
            bUrgent ? 2 : 0);
        // If place fails the state is left unchanged.
        if (c.place())
        {
            setState(new BroadcastPrompt(this, cm, pr));
        }
    }

    private static class BroadcastPrompt extends PlayPromptCMState
    {
        /**
         * Gives the nested state the outer call c for its broadcast address and for disconnecting.
         */
        private final PromptBroadcastCMState state;

        public BroadcastPrompt(PromptBroadcastCMState state,
            CallMan cm, Prompt pr)
        {
            // After the prompt, the state moves to an InactiveCMState.
            super("BroadcastPrompt", cm, new InactiveCMState(cm), pr);
            this.state = state;
        }

        protected void startAudio()
        {
            cm.startBroadcastPrompt(state.c.getBroadcastAddr());
        }

        public void promptPlayed()
        {
            // Removes this party from the broadcast call once the prompt has played.
            state.c.disconnect(getParty());
        }
    }
}
