/*
 * Call-manager state that turns the caller's funny-genie setting on or off, as chosen by the
 * constructor flag, and ends with a goodbye prompt that reports the outcome.
 */
package server;

public class FunnyGenieCMState extends CMState
  {
    private boolean bOn;

    public FunnyGenieCMState(CallMan cm, boolean bOn)
      {
        super("FunnyGenie", cm);
      
        this.bOn = bOn;
      }

    public void start()
      {
        // Checked first, so the user's setting is never changed while the feature is disabled;
        // asking for the state the user already has only reports it.
        if (!getConfig().isFunnyGenieEnabled())
          {
            promptBye("P.funny_genie_is_not_enabled");
          }
        else if (bOn)
          {
            if (u.isFunnyGenie())
              {
                promptBye("P.funny_genie_already_on");
              }
            else
              {
                u.setFunnyGenie(true);
                
                promptBye("P.funny_genie_on");
              }
          }
        else
          {
            if (!u.isFunnyGenie())
              {
                promptBye("P.funny_genie_already_off");
              }
            else
              {
                u.setFunnyGenie(false);
                
                promptBye("P.funny_genie_off");
              }
          }
      }
  }
