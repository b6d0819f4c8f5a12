/*
 * Handles a request to call or broadcast to an entity. start rejects an unknown operation or a
 * missing entity with a farewell prompt. Otherwise it passes a permission mask, a denial prompt
 * and the state that places the call to CheckUserPermissionsCMState. The next state is
 * PlacePhoneCall for a phone, PlaceCall for other calls, or GroupBroadcastCMState for broadcasts.
 */
package server;

//------------------------------------------------------------------------------------------
public class CallEntityCMState extends CMState
{
    /**
     * These operation codes index saOps, so their values must match the array order.
     */
    public final static int opCall = 0;
    public final static int opUrgentCall = 1;
    public final static int opBroadcast = 2;
    public final static int opUrgentBroadcast = 3;
    
    private final static String[] saOps = {  "Call",
                                            "Urgent Call",
                                            "Broadcast",
                                            "Urgent Broadcast"};

    private int iOp;
    private Entity e;

    /**
     * Resolves the entity by name, which may give null; start checks for that before use.
     */
    public CallEntityCMState(CallMan cm, ContactCallInfo cci) {
        super("CallEntity", cm);
        this.iOp = cci.iOp;
        this.e = getEntity(cci.sEntityName);
    }
    
    public CallEntityCMState(CallMan cm, int iOp, Entity e) {
        super("CallEntity", cm);
        this.iOp = iOp;
        this.e = e;
    }
    
    @SuppressWarnings("boxing")
    public void start() {
        // This range check also guards the saOps lookup in log and the switches below, whose
        // default branches only fail.
        if (iOp >= 0 && iOp < saOps.length) {
            if (e == null) {
                promptBye("P.no_such_entity");
            } else {
                // getNextState logs the request and builds the next state here, so the log entry
                // is written before the permission check runs.
                setState(new CheckUserPermissionsCMState(cm, getPermissions(u, e, iOp), getPermissionsPrompt(e),
                                                         getNextState(e)));
            }
        } else {
            Log.log("WARNING - Invalid entity calling operation: " + iOp);
            promptBye("P.call_did_not_go_through");
        }
    }
    
    /**
     * Builds the permission mask the user must hold. A phone uses its number's own mask. Other
     * targets add pIntersite when the entity's site differs from the user's local site. For
     * example, an urgent call to a contact on another site needs pUrgentCall | pIntersite, and on
     * the same site only pUrgentCall.
     */
    public static long getPermissions(User u, Entity e, int iOp) {
        switch (iOp) {
        case opCall:
            return e.isPhone() ? ((Phone)e).getPhoneNumber().getPermissionsMask()
                               : (e.getSite() == u.getLocalSite() ? 0 : GroupInfo.PermissionsInfo.pIntersite);     
        case opUrgentCall:
            return GroupInfo.PermissionsInfo.pUrgentCall | (e.getSite() == u.getLocalSite() ? 0 : GroupInfo.PermissionsInfo.pIntersite);
        case opBroadcast:
            // Broadcast operations cast the entity to Group, so they require a group target.
            return getBroadcastPermissions(u, (Group)e);
        case opUrgentBroadcast:
            return GroupInfo.PermissionsInfo.pUrgentBroadcast | getBroadcastPermissions(u, (Group)e);
        default:
            Debug.fail();
            return 0;
        }
    }

    /**
     * Broadcasting to everyone needs pBroadcastToEveryone, otherwise pBroadcast, with pIntersite
     * added for another site.
     */
    private static long getBroadcastPermissions(User u, Group g) {
        return (g.isEveryone() ? GroupInfo.PermissionsInfo.pBroadcastToEveryone : GroupInfo.PermissionsInfo.pBroadcast)
                   | (g.getSite() == u.getLocalSite() ? 0 : GroupInfo.PermissionsInfo.pIntersite);
    }
    
    /**
     * Chooses the prompt played when the check fails. For urgent calls, a user who already holds
     * pUrgentCall can only be missing the intersite bit, so the other-site prompt is chosen.
     * Urgent broadcasts likewise fall back to the broadcast prompt.
     */
    private Prompt getPermissionsPrompt(Entity e) {
        switch (iOp) {
        case opCall:
            return e.isPhone() ? ((Phone)e).getPhoneNumber().getPermissionsPrompt()
                               : new AtomPrompt("P.no_permission_connect_to_other_site");   //$NON-NLS-1$
        case opUrgentCall:
            return u.hasPermissions(GroupInfo.PermissionsInfo.pUrgentCall) ? new AtomPrompt("P.no_permission_connect_to_other_site")   //$NON-NLS-1$
                                                                 : new AtomPrompt("P.no_permission_urgent_call");   //$NON-NLS-1$
        case opBroadcast:
            return getBroadcastPermissionsPrompt((Group)e);
        case opUrgentBroadcast:
            return u.hasPermissions(GroupInfo.PermissionsInfo.pUrgentBroadcast) ? getBroadcastPermissionsPrompt((Group)e)
                                                                      : new AtomPrompt("P.no_permission_urgent_broadcast");   //$NON-NLS-1$
        default:
            Debug.fail("Invalid phone client dialing operation: " + iOp);   //$NON-NLS-1$
            return null;    //satisfy javac
        }
    }

    /**
     * The missing intersite permission is reported first; otherwise the prompt matches the kind of
     * broadcast.
     */
    private Prompt getBroadcastPermissionsPrompt(Group g) {
        if (g.getSite() != u.getLocalSite() && !u.hasPermissions(GroupInfo.PermissionsInfo.pIntersite)) {
            return new AtomPrompt("no_permission_connect_to_other_site");   //$NON-NLS-1$
        }
        return g.isEveryone() ? new AtomPrompt("P.no_permission_broadcast_to_everyone") : new AtomPrompt("P.no_permission_broadcast");   //$NON-NLS-1$   //$NON-NLS-2$
    }
    
    /**
     * Phones go to PlacePhoneCall and other call targets to PlaceCall. Broadcasts hand the group's
     * name, not the entity, to GroupBroadcastCMState.
     */
    private CMState getNextState(Entity e) {
        log(iOp, e);
        switch (iOp) {
        case opCall:
            return e.isPhone() ? new PlacePhoneCall(this, cm) : new PlaceCall(this, cm, false);
        case opUrgentCall:
            return new PlaceCall(this, cm, true);
        case opBroadcast:
            return new GroupBroadcastCMState(cm, e.getName(), false);
        case opUrgentBroadcast:
            return new GroupBroadcastCMState(cm, e.getName(), true);
        default:
            Debug.fail();
            return null;    // Satisfy javac
        }
    }
    /**
     * Static class that reads the phone through the outer state's field. It plays a short silence,
     * then moves to PlacePhoneCMState with the phone's number.
     */
    private static class PlacePhoneCall extends CMState {
        private final CallEntityCMState state;
        
        public PlacePhoneCall(CallEntityCMState state, CallMan cm)
        {
            super("PlacePhoneCall", cm);    //$NON-NLS-1$
            this.state = state;
        }
        
        @SuppressWarnings("boxing")
        public void start() {
            prompt(new SilencePrompt(0.1), new PlacePhoneCMState(cm, ((Phone)state.e).getPhoneNumber()));
        }

    }
    /**
     * Sends a fixed caller name first, then plays a short silence before PlaceCMState places the
     * call to the entity with the urgency flag.
     */
    private static class PlaceCall extends CMState {
        private boolean bUrgent;
        private final CallEntityCMState state;
        
        public PlaceCall(CallEntityCMState state, CallMan cm, boolean bUrgent)
        {
            super("PlaceCall", cm);    //$NON-NLS-1$
            this.state = state;
            this.bUrgent = bUrgent;
        }
        
        @SuppressWarnings("boxing")
        public void start() {
            cm.sendCallerName("VOCERA");
            prompt(new SilencePrompt(0.1), new PlaceCMState(cm, state.e, bUrgent));
        }

    }
    /**
     * Looks up saOps by iOp, which start has already range-checked before getNextState calls this.
     */
    private void log(int iOp, Entity e) {
        Log.log(saOps[iOp] + " from cell phone user " + u.getName() + " to contact " + e.getName());
    }

    /**
     * A cancel during this state ends the interaction with the cancelled-call prompt.
     */
    public void handleCancel() {
        promptBye("P.cancelled_call");
    }
}
