/*
 * Ends a finished interaction in three steps. It first looks for a call on hold, rejoining it or
 * reporting that the party left. It then picks a parting prompt by phone type and prompt key.
 * Finally, in Disconnect, it either checks for new voice messages or ends the call and goes to the
 * inactive state. The nested states share the outer object for its prompt and its no-check flag,
 * and subclasses can replace the final state through getInactiveState.
 */
package server;

/** The prompt after common interactions has accomplished their ends.
* In addition to thanking you, this checks some common stuff like
* 1) end call
* 2) return to other call on hold
* 3) VERY DUBIOUS miscellaneous doodads to avoid duplication elsewhere
*/
public class GoodbyeCMState extends CMState
  {
    private String sPrompt;
    /**
     * When true, Disconnect skips the voice-message check, and a phone-access caller on a line
     * goes back to the main menu instead.
     */
    private boolean bNoMessageCheck;

    public GoodbyeCMState(CallMan cm)
      {
        this(cm, "P.bye");
      }
      
    public GoodbyeCMState(CallMan cm, String sPrompt)
      {
        this(cm, sPrompt, false);
      }

    public GoodbyeCMState(CallMan cm, String sPrompt, boolean bNoMessageCheck)
      {
        super("Goodbye", cm);

        this.sPrompt = sPrompt;
        this.bNoMessageCheck = bNoMessageCheck;
      }

    public void start()
      {
        // A finished held call is cleared and reported; a live one is announced and then rejoined.
        if (cm.isCallOnHold())
          {
            if (cm.getCallOnHold().isFinished())
              {
                cm.setCallOnHold(null);
                prompt(new CatPrompt("P.your_party_disconnected", "P.bye"), new CheckChatRoom(this, cm));
              }
            else
              {
                prompt("P.rejoining_call_on_hold", new RejoinCallOnHold(this, cm));
              }
          }
        else if (ph == null // recorded
            || isCiscoPhone())
          {
            prompt(sPrompt,
              new CheckChatRoom(this, cm));
          }
        else if (ph.getLine() == null // Inet
            || isPhoneAccess()) // phone
          {
            // Inet and phone-access calls skip the parting prompt.
            setState(new Disconnect(this, cm));
          }
        else if (sPrompt.equals("P.party_left"))
          {
            // P.party_left goes straight to disconnect without speaking anything.
            setState(new Disconnect(this, cm));
          }
        else if (sPrompt.equals("P.bye"))
          {
            // The default key P.bye is spoken as P.goodbye followed by two seconds of silence; any
            // other key is spoken as given, with the same silence.
            prompt(new CatPrompt("P.goodbye", new SilencePrompt(2.0)), new Disconnect(this, cm));
          }
        else
          {
            prompt(new CatPrompt(sPrompt, new SilencePrompt(2.0)), new Disconnect(this, cm));
          }
      }

    /** Get back into a call that's on hold
    */
    private static class RejoinCallOnHold extends SpeechCMState
      {
        private final GoodbyeCMState goodbyeState;

        public RejoinCallOnHold(GoodbyeCMState state, CallMan cm)
          {
            super("RejoinCallOnHold", cm);

            goodbyeState = state;
          }
          
        public void start()
          {
            LiveCall c = getCallOnHold();
            setCallOnHold(null);
            c.unhold(getParty());
            // Checked again after unhold in case the held party has gone; otherwise control passes
            // to the live call's in-progress state after the new-party prompt.
            if (c.isFinished())
              {
                prompt(new CatPrompt("P.your_party_disconnected", "P.bye"), new CheckChatRoom(goodbyeState, cm));
              }
            else
              {
                prompt("P.new_party", c.getInProgressState(cm));
              }
          }
      }
      
    private static class CheckChatRoom extends CMState
      {
        private final GoodbyeCMState goodbyeState;

        public CheckChatRoom(GoodbyeCMState state, CallMan cm)
          {
            super("CheckChatRoom", cm);

            goodbyeState = state;
          }
          
        public void start()
          {
            // When ph is null and the user has an active chat room, no next state is set here.
            if (ph == null
                && u.checkActiveChatRoom())
              // chat room => hang up first, check for messages later.
              // Don't wait for chat room session to finish!!
              {
              }
            else
              {
                setState(new Disconnect(goodbyeState, cm));
              }
          }
      }
      
    private static class Disconnect extends CMState
      {
        private final GoodbyeCMState goodbyeState;

        public Disconnect(GoodbyeCMState state, CallMan cm)
          {
            super("Disconnect", cm);

            goodbyeState = state;
          }
          
        public void start()
          {
            // A phone-access caller on a line stays in the call: either back to the menu, or to
            // the new-message check with its result ignored.
            if (isPhoneAccess()
                && ph.getLine() != null)
              {
                if (goodbyeState.bNoMessageCheck)
                  {
                    setState(new MenuCMState(cm));
                  }
                else
                  {
                    u.checkNewVMessages(cm, true, false);
                  }
              }
            else if (ph == null // recorded
              || u == null // phone of no user
              || goodbyeState.bNoMessageCheck
              || !u.checkNewVMessages(cm, false, false))
              {
                // Reached when there is no phone handle, no user, the check is skipped, or
                // checkNewVMessages returns false; a true result leaves the call to that check.
                cm.endCall(false);
                setState(goodbyeState.getInactiveState());
              }
          }
      }
      
    /**
     * Overridable hook for the state entered after the call ends in Disconnect.
     */
    protected CMState getInactiveState()
      {
        return new InactiveCMState(cm);
      }
  }
