package server;

/**
 * Implements dialing from a phone client: the dialed number is tried as an
 * entity number, an extension, a group broadcast code and finally an outside
 * phone number.
 */
public class DialFromPhoneClientCMState extends DialEntityNoCMState
{
    private PhoneNumber pn;

    // Operation digits at the start of the phone number.
    private static final int opCall = '0';
    private static final int opUrgentCall = '1';
    private static final int opBroadcast = '2';
    private static final int opUrgentBroadcast = '3';
    
    public DialFromPhoneClientCMState(CallMan cm, String sPhoneNo)
    {
        super("DialFromPhoneClient", cm, sPhoneNo);
    }

    public void start()
    {
        // An empty number returns without setting a new state or prompting.
        if (sPhoneNo.equals(""))
            return;

        // If we don't have a user name, that means we never logged in to the server
        // from this phone.
        if (u.getName().equals(""))
        {
            promptBye("P.please_log_in_to_dial");
            return;
        }
    
        // Send the caller name.
        cm.sendCallerName("VOCERA");
        
        // Check for an entity number first, then an extension, a broadcast code
        // and finally an outside phone number.
        if (checkEntityNo())
            return;

        if (checkExtension())
            return;

        if (checkBroadcast())
            return;

        checkDial();
    }
    
    private boolean checkExtension()
    {
        // A user's desk or dynamic phone is tried before a group phone number, both at this site's
        // PBX site, and either gets a non-urgent call.
        Entity e = getUserMan().getUserWithVoceraDeskOrDynamicPhone(sPhoneNo, getSite().getPBXSite());
        if (e == null) {
            e = getGroupMan().getGroupWithPhoneNo(sPhoneNo, getSite().getPBXSite());
            if (e == null)
                return false;
        }
        Log.log("Call from Vocera Smartphone user " + u.getName() + " to extension of " + e.getName());
        setState(new PlaceCMState(cm, e, false));
        return true;
    }
    
    private boolean checkBroadcast()
    {
        String sCode = getServer().getConfig().getPhoneBroadcastCode();
        // The number must be longer than the code, for example code "88" and number "88123" look
        // up group "123" at the local site; a broadcast placed this way is always urgent.
        if (sPhoneNo.startsWith(sCode) &&
            sPhoneNo.length() > sCode.length())
        {
            Group g = getGroupMan().getGroupWithPhoneNo(
                sPhoneNo.substring(sCode.length()),
                u.getLocalSite());
            if (g != null)
            {
                setState(new GroupBroadcastCMState(cm, g.getName(), true));
                return true;
            }
        }
        return false;
    }

    /**
     * Anything not matched earlier is dialled as an outside number.
     */
    private boolean checkDial()
    {
        pn = PhoneNumber.create(
            u.getLocalSite(),
            u,
            sPhoneNo,
            u.getPIN());
        if (checkEnabled())
        {
            setState(new CheckPermissions(this, cm, pn));
            // The last number dialled is recorded only when lines are available.
            cm.setLastNumberDialed(pn);
            return true;
        }
        
        return false;
    }
    
    private boolean checkEnabled()
    {
        // Unlike DialCMState, there is no pager check here, only the line count.
        if (getServer().getPhoneMan().getCountLinesAvailable(pn.getPBXSite()) == 0)
        {
            Log.log("No phone lines available");
            promptBye(getNoLinesAvailablePrompt(pn.getPBXSite()));
            return false;
        }
        
        return true;
    }

    
    private static class CheckPermissions extends CheckPhonePermissionsCMState
    {
        private final DialFromPhoneClientCMState dialState;

        public CheckPermissions(DialFromPhoneClientCMState dialState, CallMan cm, PhoneNumber pn)
        {
            super(cm, pn);
            this.dialState = dialState;
        }

        public CMState getNextState()
        {
            // No pager set-up is applied, unlike DialCMState.CheckPermissions.
            return new PlacePhoneCMState(cm, pn);
        }
    }
}
