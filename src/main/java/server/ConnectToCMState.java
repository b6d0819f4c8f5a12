package server;

/**
 * This state implements simple connections to other sites.  A site
 * to connect to is passed in along with the constructor.
 */
public class ConnectToCMState extends CMState
{
    private String sName;
    private Site sit;

    public ConnectToCMState(CallMan cm, String sName )
    {
        super( "ConnectTo", cm );
        this.sName = sName;
        // sit is used for the name prompts below, so the entity must be a Site.
        this.sit = (Site)getEntity( sName );   // it better be ...
    }

    public void start()
    {
        // Already connected to this site: say so and end, without announcing or connecting.
        if ( sName.equals( getParty().getConnectedSiteName() ) ) {
            promptBye( new FatPrompt( "P.you_are_already_connected_to,1",
                                      sit.getNamePrompt() ) );
        }
        else {
            setState( new AnnounceConnecting( this, cm ) );
        }

    }


    //
    // A private upstart class to announce that we are conecting to a site before
    // actually doing so
    //
    private static class AnnounceConnecting extends PromptCMState
    {
        private final ConnectToCMState outer;

        public AnnounceConnecting( ConnectToCMState state, CallMan cm )
        {
            super( "AnnounceConnecting", cm );
            this.outer = state;
        }

        public Prompt getPrompt()
        {
            // announce the name of the site we are connecting to
            return outer.sit.getNamePrompt();
        }

        public CMState getNextState()
        {
            // The site name is announced first; the connection is made only in the next state.
            return new Connect( outer, cm );
        }

        public void handleCancel() {
            promptBye( "P.cancelled_connect_to" );
        }
    }


    //
    // A private upstart class to set the connected site on the party
    // and return to the menu
    //
    private static class Connect extends CMState
    {
        private final ConnectToCMState outer;

        public Connect( ConnectToCMState state, CallMan cm )
        {
            super( "Connect", cm );
            this.outer = state;
        }

        public void start()
        {
            //
            // Here's where we actually connect
            //
            getParty().setConnectedSiteName( outer.sName );
            Log.log( getParty(), "Connecting to site " + outer.sName );

            // Connecting is only this setting on the party; afterwards the call returns to the
            // menu.
            cm.setState( new MenuCMState( cm ) );
        }
    }
}
