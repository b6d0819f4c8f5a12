package server;

/**
 * Phone class for Cisco phones.
 */
public class CiscoPhone extends Phone {

    /**
     * Constructor for a user's phone number.
     */
    public CiscoPhone(User u, PhoneNumber pn) {
        // The line is null and the caller ID and DID are empty; the PBX site comes from the
        // number.
        super(u.getServer(), null, pn, "", "", pn.getPBXSite(), u);
    }

    public CiscoPhone(Server s, PhoneGateway.Line l, String sCallerID, String sDID) {
	super(s, l, sCallerID, sDID, null);
    }
    
    /**
     * Handle "user hung up the phone" event.
     */
    public void handleHangUp() {
        // Hang-up goes to the user's state whatever state it is in.
        getUser().getState().handleHangUp();
    }

    /**
     * Handle DTMF tone while our user is on the phone.
     * @param chDTMF The char corresponding to DTMF tone
     */
    public void handleDTMF(char chDTMF) {
        CMState csUser = getUser().getState();
	// Dead states ignore DTMF, and inactive states never receive it.
	if (csUser.isDead())
	    return;
        if (csUser.isActive())
            csUser.handleDTMF(chDTMF);
    }

}
