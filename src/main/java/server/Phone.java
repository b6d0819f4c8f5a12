package server;

public class Phone extends Party {

   	public static final int drError = 0,
        drHuman = 1,
        drAnsweringMachine = 2,
        drFaxModem = 3,
        drNoAnswer = 4,
        drBusy = 5,
        drNoLineAvailable = 6;

    public static final String sEntityName = "p-phone";

    // Default phone number for security calls.
    public static final String sDefaultSecurityPhoneNo = "0";

    private PhoneCallMan cm = new PhoneCallMan(this);// call management logic
    private PhoneGateway.Line l; // line handling call, or null
    private PhoneNumber pn; // phone # (or null)
    private String sCallerID; // CallerID name
    private User u; // affiliated user, or null
    private String sDID;    // direct inward dial name
    private boolean bVIP; // VIP flag
    private Site sitPBX; // site for which we do telephony
    private int ipAddr; // IP address
    private String sIPAddr; // dotted version of ipAddr
    private int iPort, iLine; // port and line no
    private boolean bPhoneAccess; // Indicates this party is accessible by means of the phone only.
    
    // Construct dynamic phone for specified phone number, without a line.
    public Phone(Server s, PhoneNumber pn) {
        // A phone made from a number alone has no line. Its IP, port and line stay 0, its address
        // string is "", and its CallerID and DID are empty.
        this(s, null, pn, "", "", pn.getPBXSite(), null);
    }
    
    // Construct dynamic phone for specified line, CallerID, and DID.
    public Phone(Server s, PhoneGateway.Line l, String sCallerID, String sDID, User u) {
    	// A line-only phone gets a NullExtension on the line's site as its number, so pn is never
    	// null for it.
    	this(s, l, new NullExtension(l.getSite()), sCallerID, sDID, l.getSite(), u);
    }

    // Construct line-specific phone.
    public Phone(Server s, PhoneGateway.Line l, PhoneNumber pn,
        String sCallerID, String sDID, Site sitPBX, User uAssigned) {

        // All phones share the same entity name, so that name does not tell one phone from
        // another.
        super(6, s, sEntityName);
        this.l = l;
        this.pn = pn;
        this.sCallerID = sCallerID;
        this.sDID = sDID;
        this.sitPBX = sitPBX;
        this.u = uAssigned;
        // Without a line, ipAddr, iPort and iLine keep their default of 0.
        if (l == null) {
            sIPAddr = "";
        } else {
            ipAddr = l.getIPAddr();
            sIPAddr = l.getDottedIPAddr();
            iPort = l.getPortNo();
            iLine = l.getLineNo();
        }
    }
    
    // Return site name.
    public String getSiteName() {
    	return sitPBX.getName();
    }

    // Return primary Site for the purposes of telephony.
    public Site getPBXSite() {
        return sitPBX;
    }

    // Return CallerID name
    public String getCallerID() {
        return sCallerID;
    }

    // Return the affiliated user's site, or the sites served by the PBX
    // site for this line.
    public SiteSet getLocalSites() {
        if (u != null)
            return new SiteSet(u.getSite());
        else
            return sitPBX.getServedSites(iLine);
    }
    
    // Return the "local" site of this phone for prompting purposes: the
    // affiliated user's site, otherwise this entity's site.
    public Site getLocalSite() {
        if (u != null)
            return u.getSite();
        else
            return getSite();
    }

    // Return the PIN of the PBX site.
    public String getPIN() {
        return sitPBX.getPIN();
    }

    // Return DID name.
    public String getDID() {
        return sDID;
    }

    // Return call manager.
    public CallMan getCallMan() {
        return cm;
    }

    public User getUser() {
        return u;
    }

    public void setUser(User u) {
        this.u = u;
    }

    // Return phone call manager.
    public PhoneCallMan getPhoneCallMan() {
        return cm;
    }

    // Return phone gateway line.
    public PhoneGateway.Line getLine() {
        return l;
    }

    public String getTelephonySessionString() {
        return (l == null ? "" : l.getSessionNo() + "");
    }

    public void setLine(PhoneGateway.Line l) {
        this.l = l;
        // Setting a null line keeps the previous IP, port and line values. Only the session string
        // falls back to "".
        if (l != null) {
            ipAddr = l.getIPAddr();
            sIPAddr = l.getDottedIPAddr();
            iPort = l.getPortNo();
            iLine = l.getLineNo();
        }
    }

    // Return phone number (possibly blank) or null if none.
    public PhoneNumber getPhoneNumber() {
        return pn;
    }

    // Return string for dialing (possibly extension or digits-now);
    // return security string if unknown.
    public String getDialString() {
        // pn must be non-null here, unlike in getDisplayName and getNamePrompt.
        if (pn.isValid())
            return pn.getDialString();
        else
            return s.getConfig().getTelephonySecurityPhoneNo();
    }

    // Return the affiliated user's display name (or "") and the CallerID,
    // separated by ';'.
    public String getCallerInfo() {
        // With no user and CallerID "5551234", this returns ";5551234".
        return (u == null ? "" : u.getDisplayName()) + ";" + sCallerID;
    }

    // Send specified DTMF string to caller, delayed by specified interval.
    public void sendDTMF(String sDTMF, long iSpacing) {
        getPhoneCallMan().sendDTMF(sDTMF, iSpacing);
    }

    public CMState getState() {
        return cm.getState();
    }

    // Getters.
    public int getIPAddr() {
        return ipAddr;
    }
    public String getDottedIPAddr() {
        return sIPAddr;
    }
    public int getPortNo() {
        return iPort;
    }
    public MACAddr getMACAddr() {
        return MACAddr.maNull;
    }

    public String[] getPromptPath() {
        if (u != null)
            return u.getPromptPath();
        else
            return s.getSystemInfo().getDefaultPromptPath(s.getLocaleMan());
    }

    public String getExtName() {
        return getDisplayName();
    }

    // Return phone ID for use in logs
    public String getLogName() {
        String sSession = getTelephonySessionString();
        // A phone with a line session logs as name plus "line:session", e.g. "Room 5 2:417".
        // Without a session, just the name is logged.
        if (sSession.equals(""))
            return getDisplayName();
        else
            return getDisplayName() + " " + iLine + ":" + sSession;
    }

    // Return the user's name, the CallerID name (without a "[Rauland...]"
    // prefix), the phone number, or a generic label.
    public String getDisplayName() {
        if (u != null)
            return u.getDisplayName();
        else if (!sCallerID.equals("")) {
            // The split drops trailing empty strings. "[tag]Room 5" yields "", "tag", "Room 5",
            // and "Room 5" is shown. "[tag]" yields only two pieces, so the full CallerID is
            // shown.
            if (sCallerID.matches("\\[Rauland.*\\].*")) {
                String[] saSplit = sCallerID.split("\\[|\\]");
                if (saSplit.length > 2)
                    return saSplit[2];
            }
            return sCallerID;
        }
        else if (pn != null && !pn.toString().equals(""))
            return pn.toString();
        else
            return Text.get("T.PHONE");
    }

    public void setVIP(boolean bVIP) {
        this.bVIP = bVIP;
    }
    
    public boolean isVIP() {
        return bVIP;
    }

    public boolean isPhoneAccess() {
        return bPhoneAccess;
    }

    public void setPhoneAccess(boolean bPhoneAccess) {
        this.bPhoneAccess = bPhoneAccess;
    }

    // This method returns 0 always; you can 'call' anonymous phones at any time.
    public int getAvailability(Party pCaller,
        int iPriority, boolean bMessage, boolean bForwarding) {

        // Always 0, so isAvailable is always true for a phone.
        return 0; // ok to call anonymous phones at any time
    }

    // Return name prompt.
    public Prompt getNamePrompt() {
        if (u != null)
            return u.getNamePrompt();
        else if (pn == null)
            return new AtomPrompt("P.a_telephone_caller");
        else
            return pn.getPrompt();
    }

    public boolean isGreeting() {
        return false;
    }

    // Return empty user set.
    public UserSet expand() {
        return new UserSet();
    }

    // Return spoken name. (Hack that avoids spelling #s.)
    public String getSpokenName() {
        return "";
    }

    // Return IdentPrompt.
    public Prompt getIdentPrompt() {
        return getNamePrompt();
    }

    // Return true iff these phones are the same.
    public boolean equals(Phone ph) {
        // Lines are compared by reference. Numbers compare by their text, and two null numbers
        // count as equal.
        if (l != ph.l)
            return false;
        else if (pn == null || ph.pn == null)
            return pn == null && ph.pn == null;
        else
            return pn.toString().equals(ph.pn.toString());
    }

    public boolean hasPermissions(long iMask) {
        // Only an empty mask passes, so any permission check fails for a phone.
        return (iMask == 0); // anonymous phones have no permissions
    }

    public boolean isRecordUtterances() {
        return s.getConfig().isRecordPhoneUtterances();
    }

    public String getDeviceTypeString() {
        if (!sCallerID.equals("") && sCallerID.matches("\\[Rauland.*\\].*")) {
            String[] saSplit = sCallerID.split("\\[|\\]");
            // saSplit[1] is the text inside the first brackets, e.g. "tag" for "[tag]Room 5".
            return saSplit[1];
        }
        return Text.get("T.Phone");
    }

    // These handle various types of events that might arrive from
    // the telephony subsystem

    public void handleHangUp() {
        getState().handleHangUp();
    }

    public void handleDTMF(char chDTMF) {
        CMState cs = getState();
        // DTMF arriving in a dead or inactive state is dropped without notice.
        if (!cs.isDead() && cs.isActive()) {
            cs.handleDTMF(chDTMF);
        }
    }

    public String toString() {
        String
            sLine = iLine + "",
            sPhoneNo = (pn == null ? "" : pn.toString());
        // E.g. "Phone [2:417] 5551234". With no line or number, it reads "Phone [0:] ".
        return "Phone [" + sLine + ":" + getTelephonySessionString()
            + "] " + sPhoneNo;
    }

    // Log an outgoing Telephony call report for the specified call.
    public void report(Call c) {
        report(c.getCaller(), "Outgoing", c.getSessionNo());
    }

    public void report(Party pCaller, String sType) {
        // A report made without a call records call session 0.
        report(pCaller, sType, 0);
    }

    private void report(Party pCaller, String sType, int iCallSession) {
        String sPBXSite = sitPBX.getReportName();
        int iTotalLines = getTelephonyInfo().getCountLicenses(s);
        // A "GatewayFailed" report records 0 available lines without asking the phone manager.
        int iAvailableLines = sType.equals("GatewayFailed") ? 0
            : s.getPhoneMan().getCountLinesAvailable(sitPBX);

        // The site field uses this phone's site, not the caller's. It is blank when there is no
        // caller.
        String sSite = (pCaller == null ? "" : getSite().getReportName());
        // Report fields are comma-separated: PBX site, total lines, available lines, site, type,
        // call session.
        ReportLog.log("Telephony", (l == null ? 0 : l.getSessionNo()), pCaller,
            sPBXSite + "," + iTotalLines + "," + iAvailableLines
            + "," + sSite + "," +  sType + "," + iCallSession);
    }
}
