package vai;

import server.BadgeStatusSet;

/** Information about the on-line status of a badge. */
public class BadgeStatus
    {
    // The user of the badge
    public User u;
    
    // The dotted IP address of the badge
    public String sIPAddr;
    
    // The location of the badge
    public String sLocation;
    
    // Whether the badge is in do-not-disturb mode
    public boolean bDND;
    
    // Whether the badge is on hold
    public boolean bHold;
    
    // The call state of the badge
    public String sCallState;
    
    // The most local site
    public Site siLocalSite;
    
    // The MAC address of the badge
    public String sMACAddr;
    
    
    ///////////////////////////////////////////////////////
    // Internal
    ///////////////////////////////////////////////////////
    private BadgeStatus (VAI vai, server.BadgeStatus bs)
        throws VAIException
        {
        // Any failed lookup throws VAIException, so one bad badge fails the whole array.
        u = User.getUserWithInternalName (vai, bs.sUser);
        sIPAddr = bs.sIPAddr;
        sLocation = bs.sLocation;
        bDND = bs.bDND;
        bHold = bs.bHold;
        sCallState = bs.sCallState;
        siLocalSite = Site.getSiteWithInternalName (vai, bs.sLocalSite);
        // The MAC is kept only in the hex form returned by toHexString.
        sMACAddr = bs.ma.toHexString();
        }
    
    
    static BadgeStatus[] getBadgeStatusArray (VAI vai, BadgeStatusSet bss)
        throws VAIException
        {
        BadgeStatus[] bsa = new BadgeStatus[bss.size()];
        for (int i = 0; i < bsa.length; i++)
            {
            // Keeps the order of bss, so bsa[i] matches bss.elementAt(i).
            bsa[i] = new BadgeStatus (vai, bss.elementAt (i));
            }
        
        return bsa;
        }
    
    
    }
