/*
 * Builds a call state that tells the caller which members of a named group are near a location.
 * The constructor resolves the group entity and a target location, taking the caller's own
 * location when the location name is empty. start then hands control to the inner Locate prompt
 * state, which reads these fields through its state reference. A member counts as near when at the
 * same location or a direct neighbor, or, when no target location resolved, when sharing the
 * caller's access point MAC address.
 */
package server;

/**
 * This state tells the caller which members of group sGroupName are near
 * location l.
 */

public class LocateCMState extends CMState {
    private String sGroupName;
    private String sLocationName;
    private Group g;
    private Location l;

    public LocateCMState( CallMan cm, String sGroupName, String sLocationName )
    {
        super( "Locate", cm );
        this.sGroupName = sGroupName;
        this.sLocationName = sLocationName;

        // The result of getEntity is cast to Group without a check, so sGroupName is expected to
        // name a group.
        g = (Group) getEntity( sGroupName );
        // An empty name means near the caller: the caller's own location is used, and if that is
        // null, isNear falls back to access point matching.
        if (sLocationName.equals("")) 
            l = u.getLocation();
        else
            l = getLocationMan().getLocation( sLocationName );
    }

    public void start()
    {
        setState( new Locate(this,cm) );
    }

    // ----------------------------------------
    //                Locate
    // ----------------------------------------

    private static class Locate extends PromptCMState {
        private final LocateCMState state;

        public Locate( LocateCMState state, CallMan cm )
        {
            super( "Locate", cm );
            this.state = state;
        }

        public Prompt getPrompt()
        {
            // One of three phrasings is chosen by match count: none found, exactly one ("is
            // near"), or several ("are near"), spoken as a list of names.
            UserSet usFound = getNearUsers();
            Prompt pLocation = 
                (state.l == null) ? u.getLocationPrompt()
                                  : state.l.getNamePrompt( getParty() );
            if (usFound.size() == 0)
                return new FatPrompt( "P.did_not_find,1,P.near,2",
                          state.g.getNamePrompt(getParty(),2), pLocation );
            else if (usFound.size() == 1)
                return new FatPrompt( "1,P.is_near,2",
                          usFound.elementAt(0).getNamePrompt(getParty()), 
                          pLocation );
            else 
                return new FatPrompt( "1,P.are_near,2",
                          new NamesPrompt(usFound,0,getParty()), pLocation );
        }

        public void handleCancel()
        {
            promptBye( "P.cancelled_locate" );
        }

        public UserSet getNearUsers()
        {
            UserSet usFound = new UserSet();
            // The group is looked up again by name and expanded to users each time, so membership
            // is read when the prompt is built, not when the state was constructed.
            UserSet usMembers = getEntity( state.sGroupName ).expand();
            for (int i=0; i<usMembers.size(); i++)
                if (isNear(usMembers.elementAt(i)))
                    usFound.add( usMembers.elementAt(i) );
            return usFound;
        }

        private boolean isNear( User uMember )
        {
            if (state.l != null) {
                Location lMember = uMember.getLocation();
                // Only direct neighbors count: hasNeighbor checks the member location's neighbor
                // list for the target's name, so a location two hops away does not match.
                return lMember != null &&
                       (lMember == state.l || lMember.hasNeighbor(state.l));
            }
            else {
                return u.getAPMACAddr().equals(uMember.getAPMACAddr());
            }
        }
    }
}
