/*
 * Call-manager state that logs a caller into phone access to their genie, then moves on to
 * new-message review or the main menu. With no known caller it asks for a name first. A caller
 * whose group allows access by Caller-ID skips the password, and goes straight to
 * CallEntityCMState if their ContactCallInfo exists and hasn't expired. Every other caller has
 * their phone password checked. The nested states share this outer object, which holds the caller
 * and site names and ends the call with a spoken reason when access is refused.
 */
package server;

public class GenieFromPhoneCMState extends CMState
  {
    /**
     * Starts as the user already bound to the call, or null if unknown, and is set by AskForName
     * once the caller gives their name.
     */
    private User uCaller;
    /**
     * Sites searched for the caller's name; narrowed to the one connected site after a connect.
     */
    private StringSet ssSites;

    public GenieFromPhoneCMState(CallMan cm, StringSet ssSites)
      {
        super("GenieFromPhone", cm);
        
        this.uCaller = getUser();
        this.ssSites = ssSites;
      }

    public void start()
      {
        if (uCaller == null)
            // haven't yet figure out who the call is from (non Caller-ID case)
          {
            setState(new AskForName(this, cm));
          }
        else if (uCaller.hasPermissions(GroupInfo.PermissionsInfo.pGenieAccessWithCallerID))
            // no password needed (trust Caller-ID) ("From Phone" access)
          {
            ContactCallInfo cci = uCaller.getContactCallInfo();
            // With no contact call info, or only an expired one, the caller gets the welcome and
            // genie access, but only if genie access is enabled in the config.
            if (cci == null || cci.isExpired())
              {
                if (!getConfig().isGenieAccessEnabled())
                  {
                    promptEndCall("P.genie_access_disabled");
                  }
                else
                  {
                    prompt(getWelcomePrompt(), new GenieAccess(this, cm));
                  }
              }
            else
              {
                setState(new CallEntityCMState(cm, cci));
              }
          }
        else
            // password needed
          {
            prompt(getWelcomePrompt(), new CheckPassword(this, cm));
          }
      }

    public void handleHangUp()
      {
        setState(new InactiveCMState(cm));
      }

      
    private static class AskForName extends AskForUserNameOrConnectCMState
      {
        private final GenieFromPhoneCMState genieState;

        public AskForName(GenieFromPhoneCMState state, CallMan cm)
          {
            this(state, cm, new EscalatingPrompt("P.say_or_spell_your_first_and_last_name"));
          }
          
        public AskForName(GenieFromPhoneCMState state, CallMan cm, Prompt p)
          {
            super("AskForName", cm, p);

            genieState = state;
          }

        protected StringSet getSiteNames()
          {
            return genieState.ssSites;
          }

        public CMState getNextState(String sName)
          {
            // The entity found is cast to User, and the phone handle is bound to that user before
            // the password check.
            genieState.uCaller = (User)getEntity(sName);
            ph.setUser(genieState.uCaller);
            return new CheckPassword(genieState, cm);
          }

        public CMState getNextStateAfterConnect(CallMan cm)
          {
            // After connecting to another site, the search is limited to that site and the name is
            // asked for again in a fresh AskForName.
            genieState.ssSites = new StringSet(getParty().getConnectedSiteName());
            return new AskForName(genieState, cm);
          }

        public void handleConfirmFailed()
          {
            // A failed confirmation restarts the name question with a try-again prompt in front.
            setState(new AskForName(genieState, cm, new CatPrompt("P.try_again", "P.say_or_spell_your_first_and_last_name")));
          }
          
        public void handleCancel()
          {
            genieState.promptEndCall("P.cancelled_log_in");
          }

        public void handleHangUp()
          {
            genieState.handleHangUp();
          }

      }
      
    private static class CheckPassword extends CMState
      {
        private final GenieFromPhoneCMState genieState;

        public CheckPassword(GenieFromPhoneCMState state, CallMan cm)
          {
            super("CheckPassword", cm);
            
            genieState = state;
          }
          
        public void start()
          {
            // The config is checked here because neither the name path nor the password path of
            // start() checked it. An empty phone password counts as none set and ends the call
            // instead of asking for one.
            if (!getConfig().isGenieAccessEnabled())
              {
                genieState.promptEndCall("P.genie_access_disabled");
              }
            else if (genieState.uCaller.isPhoneAccess())
              {
                if (!genieState.uCaller.getPhonePassword().equals(""))
                  {
                    setState(new AskForPassword(genieState, cm));
                  }
                else
                  {
                    genieState.promptEndCall("P.no_password_to_access_genie");
                  }
              }
            else
              {
                genieState.promptEndCall("P.no_permission_access_genie");
              }
          }
      }
      
    private static class AskForPassword extends AskForPasswordCMState
      {
        private final GenieFromPhoneCMState genieState;

        public AskForPassword(GenieFromPhoneCMState state, CallMan cm)
          {
            super("AskForPassword", cm);
            
            genieState = state;
          }
        
        public String getPassword()
          {
            // Reads the password from u, the user on the call, rather than from
            // genieState.uCaller.
            return u.getPhonePassword();
          }

        public void handleAccepted()
          {
            prompt(genieState.getWelcomePrompt(), new GenieAccess(genieState, cm));
          }

        /**
         * A rejected password hangs up at once, with no goodbye prompt.
         */
        public void handleRejected()
          {
            cm.endCall(false);
            setState(new InactiveCMState(cm));
          }

        public void handleHangUp()
          {
            genieState.handleHangUp();
          }

      }
      
    private static class GenieAccess extends CMState
      {
        private final GenieFromPhoneCMState genieState;

        public GenieAccess(GenieFromPhoneCMState state, CallMan cm)
          {
            super("GenieAccess", cm);
            
            genieState = state;
          }
          
        public void start()
          {
            // Marks the phone handle for phone access; then a caller with new messages goes to
            // WhoCalledCMState, and any other caller goes to the main menu.
            ph.setPhoneAccess(true);
            if (genieState.uCaller.areNewMessages())
              {
                setState(new WhoCalledCMState(cm, true, false));
              }
            else
              {
                setState(new MenuCMState(cm));
              }
          }
      }
      
    /**
     * Time-of-day greeting followed by the caller's first name, so uCaller must be set before this
     * is called.
     */
    private Prompt getWelcomePrompt()
      {
        return new CatPrompt(new GoodDayPrompt(), uCaller.getFirstNamePrompt());
      }

    private void promptEndCall(String sPrompt)
      {
        promptEndCall(new AtomPrompt(sPrompt));
      }
      
    /**
     * Plays the reason, then goodbye and half a second of silence, with EndCall given as the state
     * to follow.
     */
    private void promptEndCall(Prompt pr)
      {
        CatPrompt p = new CatPrompt();
        p.add(pr);
        p.add("P.goodbye");
        p.add(new SilencePrompt(0.5));
        prompt(p, new EndCall(this, cm));
      }

    private static class EndCall extends SpeechCMState
      {
        private final GenieFromPhoneCMState genieState;

        public EndCall(GenieFromPhoneCMState state, CallMan cm)
          {
            super("EndCall", cm);

            genieState = state;
          }
          
        public void start()
          {
            // Ends the call and leaves the call manager inactive.
            cm.endCall(false);
            setState(new InactiveCMState(cm));
          }

      }    
      
  }
