/*
 * Lets a caller bind the access point they are connected through to a named location.
 * AskForLocation recognizes a location name from the caller's local site only, and AssignLocation
 * announces it. Once the prompt has played, the access point is removed from any location that
 * lists it and added to the chosen one. Cancelling at any step ends the call through the outer
 * state.
 */
package server;

/**
 * The call flow for assigning the caller's access point to a location.
 */
public class AssignLocationCMState extends CMState
{
   public AssignLocationCMState(CallMan cm)
   {
      super("AssignLocation", cm);
   }

   public void start()
   {
      setState(new AskForLocation(this, cm));
   }

   public void handleCancel()
   {
      promptBye("P.cancelled_assign_location");
   }

   private static class AskForLocation extends AskForLocationNameCMState
   {
      private final AssignLocationCMState owner;
      
      public AskForLocation(AssignLocationCMState state, CallMan cm)
      {
         this(state, cm, new EscalatingPrompt("P.what_location"));
      }

      public AskForLocation(AssignLocationCMState state, CallMan cm, Prompt pr)
      {
         super("AskForLocation", cm, pr);
         this.owner = state;
      }

      public StringSet getSiteNames()
      {
         // Restricting the grammar to the caller's local site keeps locations of other sites out
         // of recognition.
         return new StringSet(getParty().getLocalSiteName());
      }

      public CMState getNextState(String sLocationName)
      {
         return new AssignLocation(owner, cm, sLocationName);
      }

      public void handleConfirmFailed()
      {
         setState(new AskForLocation(owner, cm,
               new CatPrompt("P.try_again", getPrompt())));
      }

      public void handleCancel()
      {
         owner.handleCancel();
      }
   }

   /**
    * Private class that does the assignment after the location is played
    * and hopefully heard by the user.
    */
   private static class AssignLocation extends PromptCMState
   {
      private String sLocationName;
      private Location l;
      private final AssignLocationCMState owner;
      
      public AssignLocation(AssignLocationCMState state, CallMan cm, String sLocationName)
      {
         super("AssignLocation", cm);
         this.owner = state;
         this.sLocationName = sLocationName;
         // The name came from the location grammar, so the lookup is expected to find it;
         // getPrompt uses the result directly.
         this.l = getLocationMan().getLocation(sLocationName);
      }

      public Prompt getPrompt()
      {
         return new FatPrompt("P.assigning_ap_to_location,1",
            l.getNamePrompt());
      }

      public void promptPlayed()
      {
         LocationMan lm = getLocationMan();
         MACAddr ma = u.getAPMACAddr();

         // Removing the old entry first keeps the access point from being listed under two
         // locations.
         Location lOld = lm.getLocation(ma);
         if (lOld != null)
            lm.removeAP(lOld, ma);
         lm.addAP(l, ma);
      }

      public void handleCancel()
      {
         owner.handleCancel();
      }
   }
}
