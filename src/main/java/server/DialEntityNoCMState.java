package server;

/**
 * Implements calls and broadcasts to a user or group dialed by entity number.
 * The first digit of the phone number selects the operation (call, urgent call,
 * broadcast, urgent broadcast); the rest is the entity number.
 * This is the base class of DialFromPhoneClientCMState.
 */
public class DialEntityNoCMState extends CMState
{
    // Operation digits at the start of the phone number.
    private static final int opCall = '0';
    /**
     * The codes must stay consecutive from opCall, because getNextState indexes saOps by chOp -
     * opCall, for example '2' - '0' = 2 gives "Broadcast".
     */
    private static final int opUrgentCall = '1';
    private static final int opBroadcast = '2';
    private static final int opUrgentBroadcast = '3';

    private static final String[] saOps = 
        { "Call", "Urgent call", "Broadcast", "Urgent broadcast" };

    // The phone number including the Entity-number
    protected String sPhoneNo;

    public DialEntityNoCMState(CallMan cm, String sPhoneNo) {
        this("DialEntityNo", cm, sPhoneNo);
    }

    public DialEntityNoCMState(String sName, CallMan cm, String sPhoneNo)
    {
        super(sName, cm);
        this.sPhoneNo = sPhoneNo;
    }

    public void start()
    {
        if (!checkEntityNo())
            promptBye("P.call_did_not_go_through");
    }


    /**
     * Returns true when the number was handled, either by a state change or a prompt, and false
     * only when it is not an entity number, so a subclass can try other forms.
     */
    protected boolean checkEntityNo()
    {
        if (sPhoneNo.length() < 2) {
            // Needs the operation digit and at least one digit of the entity number.
            return false;
        }

        // Drops the operation digit, for example "2123" looks up entity "123".
        String sDial = sPhoneNo.substring(1);
        EntityPhoneNumberMan epm = getServer().getEntityPhoneNumberMan();
        Entity e = epm.getEntityWithPhoneNo(sDial);
        if (e == null)
        {
            // A number that has entity-number form but matches no entity is handled here, so no
            // other interpretation is tried.
            if (EntityPhoneNumberMan.isEntityPhoneNo(sDial))
            {
                promptBye("P.no_such_entity");
                return true;
            }
            return false;
        }

        // Arguments are evaluated left to right, so getNextState, and its log entry, runs before
        // the permission check.
        setState(new CheckUserPermissionsCMState(cm, getPermissions(e), getPermissionsPrompt(e), getNextState(e)));

        return true;
    }

    // Returns the permissions the calling user needs for the dialed operation.
    private long getPermissions(Entity e)
    {
        // The first character is never validated, so any value other than '0' to '3' reaches
        // Debug.fail here.
        char chOp = sPhoneNo.charAt(0);
        switch (chOp)
        {
            case opCall:
                // A call needs no permission bits locally and pIntersite for an entity at another
                // site.
                return e.getSite() == u.getLocalSite()
                    ? 0L
                    : GroupInfo.PermissionsInfo.pIntersite;
            case opUrgentCall:
                return GroupInfo.PermissionsInfo.pUrgentCall |
                    (e.getSite() == u.getLocalSite()
                        ? 0L
                        : GroupInfo.PermissionsInfo.pIntersite);
            case opBroadcast:
                return e instanceof Group && ((Group)e).isEveryone()
                    ? GroupInfo.PermissionsInfo.pBroadcastToEveryone
                    : GroupInfo.PermissionsInfo.pBroadcast;
            case opUrgentBroadcast:
                // An urgent broadcast needs pUrgentBroadcast, plus pBroadcastToEveryone when the
                // target is the everyone group.
                return GroupInfo.PermissionsInfo.pUrgentBroadcast |
                    (e instanceof Group && ((Group)e).isEveryone()
                        ? GroupInfo.PermissionsInfo.pBroadcastToEveryone
                        : 0L);
            default:
                Debug.fail("Invalid phone client dialing operation: " + chOp);
                return 0L;
        }
    }

    // Returns a prompt to play if the calling user does not have the appropriate permissions.
    private String getPermissionsPrompt(Entity e)
    {
        char chOp = sPhoneNo.charAt(0);
        switch (chOp)
        {
            case opCall: // Called a member of some remote site
                return "P.no_permission_connect_to_other_site";
            case opUrgentCall:
                // A user who already has pUrgentCall can only be missing pIntersite, so the
                // other-site prompt is chosen.
                return u.hasPermissions(GroupInfo.PermissionsInfo.pUrgentCall)
                    ? "P.no_permission_connect_to_other_site"
                    : "P.no_permission_urgent_call";
            case opBroadcast:
                return e instanceof Group && ((Group)e).isEveryone()
                    ? "P.no_permission_broadcast_to_everyone"
                    : "P.no_permission_broadcast";
            case opUrgentBroadcast:
                // The everyone prompt is chosen only when that permission is the one missing;
                // otherwise the urgent-broadcast permission is blamed.
                return e instanceof Group && ((Group)e).isEveryone() && !u.hasPermissions(GroupInfo.PermissionsInfo.pBroadcastToEveryone)
                    ? "P.no_permission_broadcast_to_everyone"
                    : "P.no_permission_urgent_broadcast";
            default:
                Debug.fail("Invalid phone client dialing operation: " + chOp);
                return null;
        }
    }

    private CMState getNextState(Entity e)
    {
        char chOp = sPhoneNo.charAt(0);
        // This range check keeps the saOps index within 0 to 3.
        if (chOp >= opCall && chOp <= opUrgentBroadcast)
            log(chOp - opCall, e);
        switch (chOp)
        {
            case opCall:
                return new PlaceCMState(cm, e, false);
            case opUrgentCall:
                return new PlaceCMState(cm, e, true);
            case opBroadcast:
                return new GroupBroadcastCMState(cm, e.getName(), false);
            case opUrgentBroadcast:
                return new GroupBroadcastCMState(cm, e.getName(), true);
            default:
                Debug.fail("Invalid phone client dialing operation: " + chOp);
                return null;
        }
    }

    /**
     * log - Logs the event.
     * @param iOp Operation index into saOps (call, urgent call, broadcast, urgent broadcast)
     * @param e Target of operation.
     */
    private void log(int iOp, Entity e) {
        Log.log(saOps[iOp] + " from Vocera Smartphone user " + u.getName() + " to contact " + e.getName());
    }

    public void handleCancel()
    {
        promptBye("P.cancelled_call");
    }
    
}
