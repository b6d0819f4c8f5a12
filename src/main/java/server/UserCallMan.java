package server;

//
// Call manager for a user; sends call signals to the user's badge.
//
class UserCallMan
    extends CallMan
{
    private User u;						// user for this call

    public UserCallMan (User u)
    {
        super (u);
        this.u = u;
        // A new manager always starts in the inactive state.
        cs = new InactiveCMState (this);
    }

    // Get the User object associated with this UserCallMan object.
    public User getUser ()
    {
        return u;
    }

    // Change the User object associated with this UserCallMan object
    public void setUser (User u)
    {
        this.u = u;
        // Both the party and the current state are repointed, so neither keeps a reference to the
        // old user.
        setParty (u);
        cs.setCallMan (this);
    }

    // Get the IP address of the user's badge.
    public int getIPAddr ()
    {
        return u.getBadgeMan ().getIPAddr ();
    }

    public String getDottedIPAddr ()
    {
        return u.getBadgeMan ().getDottedIPAddr ();
    }

    public String getDottedDeviceIPAddr ()
    {
        return u.getBadgeMan ().getDottedDeviceIPAddr ();
    }

    // Get the port number of the user's signal manager.
    public int getPortNo ()
    {
        return u.getSignalMan ().getPortNo ();
    }

    // Send audio settings to the user's badge.
    public void sendAudioSettings (AudioSettings as)
    {
        sendSignal (new BadgeSignal.StartAudio (u, as, cs));
    }

    // Tell the badge to play a prompt, if the user is connected
    public void playPrompt (String sPrompt, boolean bForceSpeaker)
    {
        // Prompts and hints are dropped for a disconnected user. The other signals here are sent
        // without this check.
        if (u.isConnected ())
            sendSignal (new BadgeSignal.PlayPrompt (u, sPrompt, bForceSpeaker));
    }

    public void sendHint (String sHint)
    {
        if (u.isConnected ())
            sendSignal (new BadgeSignal.Hint (u, sHint));
    }

    // Send a badge signal to the badge for user u.
    private void sendSignal (Signal s)
    {
    	// Every caller in this class passes a BadgeSignal; any other Signal would fail this cast
    	// with ClassCastException.
    	u.getSignalMan ().sendSignal ((BadgeSignal) s);
    }

    // Send caller ID signal sDisplayName with call type and name for the user u.
    public void sendCallerName (String sDisplayName, String sName, Call c)
    {
        if (u.isGen1 ())                        // Gen 1 badges cannot display accented characters
            sDisplayName = Text.mapAccentedChars (sDisplayName);
        // With no call only the display name is sent. Phone number, call type and priority all
        // come from the call.
        if (c == null)
            sendSignal (new BadgeSignal.CallerName (u, sDisplayName));
        else
        {
            Party pCaller = c.getCaller ();
            String sEntityPhoneNo = pCaller.isUser () ? Entity.getEntityPhoneNo (sName, cs.getConfig ()) : "";	// phone no. of caller, users only

            // Extract the call type
            int iCallType = c.getCallType ();
            int iPriority = c.getPriority ();

            sendSignal (new BadgeSignal.CallerName (u, sDisplayName, sEntityPhoneNo, iCallType, iPriority));
        }
    }

    // Send User name for user u to badge.
    public void sendName ()
    {
        sendSignal (new BadgeSignal.Name (u));
    }

    // Send hold call status signal to the badge for user u.
    public void sendHoldStatus ()
    {
        sendSignal (new BadgeSignal.Hold (u, isCallOnHold ()));
    }

    // End call on the badge.
    public void endCall (boolean bLinkFailed)
    {
        // No EndCall signal goes to the badge when the link has failed.
        if (!bLinkFailed)
            sendSignal (new BadgeSignal.EndCall (u));
    }

    // Whether the user's badge is connected.
    public boolean isConnected ()
    {
        return u.getBadgeMan ().isConnected ();
    }

    // Tell the badge of user u that the badge of uOther moved from
    // ipAddrOld to its current IP address.
    public void changeIPAddr (User uOther, int ipAddrOld)
    {
        // The new address is read from uOther at the time of the call, so this must run after
        // uOther's badge has moved.
        sendSignal (new BadgeSignal.ChangeIPAddr (u, ipAddrOld, uOther.getIPAddr ()));
    }

    // Point the speech path at the party's current address and port.
    public void changeIPAddr ()
    {
        sp.setIPAddress (p.getDottedIPAddr (), p.getPortNo ());
    }
}
