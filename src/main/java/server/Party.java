package server;

// Abstract superclass of phones and users. A party has only one CallMan.
public abstract class Party extends Entity {

    /**
     * Limit on the character count of a name shown on a badge. The cut happens before any accent
     * mapping.
     */
    public static final int cMaxFullNameOnBadge = 40;

    private String sConnectedSiteName; // connected site, or null to use the local site

    public Party(int iEntityType, Server s, String sName) {
        super(iEntityType, s, sName);
    }

    public CMState getState() {
        return getCallMan().getState();
    }

    // Return true iff Party is available to be called.
    public boolean isAvailable(Party pCaller, int iPriority,
        boolean bMessage, boolean bForwarding) {

        // Any nonzero value from getAvailability means the party can't be called now, whatever the
        // code.
        return getAvailability(pCaller, iPriority, bMessage, bForwarding) == 0;
    }

    // Return a PartySet containing the specified Entities,
    // which must be Parties.
    public static PartySet getParties(Server s, StringSet ssNames) {
        PartySet ps = new PartySet();
        for (int i = 0; i < ssNames.size(); i++)
            ps.add((Party)Entity.getEntity(s, ssNames.elementAt(i)));
        return ps;
    }

    // Return full name (the external name).
    public String getFullName() {
        return getExtName();
    }

    // Return full name for badge communicator (truncated).
    public String getFullNameOnBadge(User u) {
        String sFullName = getFullName();
        // The receiving user u, not this party, decides whether accents are mapped. The cut counts
        // chars before mapping, so a 50-char name keeps its first 40.
        if (sFullName.length() > cMaxFullNameOnBadge)
            sFullName = sFullName.substring(0, cMaxFullNameOnBadge);
        return u.isGen1() ? Text.mapAccentedChars(sFullName) : sFullName;
    }

    // Return Gen1 flag.
    public boolean isGen1() {
        return false;
    }

    // Return phone type.
    public boolean isPhoneClient() {
        return false;
    }

    public boolean isCiscoPhone() {
        return false;
    }

    public boolean isTCPGenie() {
        return false;
    }

    // Ensure that audio port is allocated.
    public boolean checkAllocAudioPort(CMState cs, boolean bAutoAnswer) {
        return true;
    }

    public String toString() {
        return getFullName();
    }

    // Return speech session no.
    public int getSessionNo() {
        SpeechPort sp = getCallMan().getSpeechPort();
        // 0 means no speech port is attached.
        return (sp == null ? 0 : sp.getSessionNo());
    }

    public int getSpeechPortNo() {
        SpeechPort sp = getCallMan().getSpeechPort();
        // -1, not 0, means no speech port, so 0 can be a real port number.
        return (sp == null ? -1 : sp.getSpeechPortNo());
    }

    // Return true iff this party is 'p'.
    public boolean equals(Party p) {
        // This overloads equals and does not override equals(Object). Phones compare by line and
        // number, all other parties by identity. p must be non-null.
        if (getType() != p.getType())
            return false;
        else if (isPhone())
            return ((Phone)this).equals((Phone)p);
        else
            return (this == p);
    }

    // Return telephony info of this party's site's PBX site.
    public TelephonyInfo getTelephonyInfo() {
        // Uses getSite(), whereas getLocalTelephonyInfo uses getLocalSite(). For a phone with an
        // affiliated user these can differ.
        return getSite().getPBXSite().getTelephonyInfo();
    }

    // Return telephony info of this party's local site's PBX site.
    public TelephonyInfo getLocalTelephonyInfo() {
        return getLocalSite().getPBXSite().getTelephonyInfo();
    }

    public String getConnectedSiteName() {
        // A null connected site falls back to the local site, so the result follows the local site
        // until a name is set.
        if (sConnectedSiteName == null)
            return getLocalSiteName();
        else
            return sConnectedSiteName;
    }

    public Site getConnectedSite() {
        return s.getSiteMan().getSite(getConnectedSiteName());
    }

    public void setConnectedSiteName(String sConnectedSiteName) {
        this.sConnectedSiteName = sConnectedSiteName;
    }

    // Return primary locale name.
    public String getLocale() {
        return s.getLocaleMan().getPrimaryLocale();
    }

    // Return voice name for current locale.
    public String getVoice() {
        return s.getLocaleMan().getVoice(getLocale());
    }

    // Get string from string section of specified file
    // in current locale's language.
    public String getResource(String sBundle, String sKey) {
        return s.getLocaleMan().getString(sBundle, getLocale(), sKey);
    }

    // If this Party is a user, return the user instance; else null.
    public User getUser() {
        return null;
    }

    // Returns "name;callerID" for phones; must not be called for other parties.
    public String getCallerInfo() {
        // Reaching here for a party that doesn't override this trips Debug.fail.
        Debug.fail();
        return null;
    }

    // Return true iff phone calls should be recorded.
    public boolean isRecordUtterances() {
        return false;
    }

    // Return true if this party's announcements and VUI should go through
    // the remote speaker if one exists.
    public boolean isAnnounceThroughSpeaker() {
        return false;
    }

    // Getters.
    public abstract int getAvailability(Party pCaller,
        int iPriority, boolean bMessage, boolean bForwarding);
    public abstract CallMan getCallMan();
    public abstract String getDisplayName();
    public abstract int getIPAddr();
    public abstract String getDottedIPAddr();
    public abstract int getPortNo();
    public abstract MACAddr getMACAddr();
    public abstract String[] getPromptPath();

    // Return true iff party is a VIP.
    public abstract boolean isVIP();

    // Return true iff party has the permissions in the specified mask.
    public abstract boolean hasPermissions(long iMask);

    public abstract String getDeviceTypeString();
}
