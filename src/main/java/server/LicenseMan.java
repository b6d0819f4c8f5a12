/*
 * Loads and checks the server license when built, and stops the server if the license is invalid,
 * expired, short on languages or has no speech ports. It then exposes the licensed limits, some of
 * them adjusted, such as a floor of three phone-access seats and raised limits when the user count
 * is zero. start() compares the database's user, login, phone-access and device counts against
 * those limits and stops the server on any excess. It then schedules a timer that runs once a day,
 * stops the server once the license has expired and mails a warning in the last few days. The
 * license and server are held in static fields, so every instance shares them.
 */
package server;

public class LicenseMan {
    /**
     * 86,400,000 ms. It is the delay both before the first expiration check and between each later
     * check.
     */
    private static final long   cMillisPerDay       = 1000 * 60 * 60 * 24;
    private static final int    cExpireWarningDays  = 5;

    /**
     * Assigned by load() in the constructor; every getter reads it, so none may be called before
     * construction finishes.
     */
    private static VoceraLicense li;
    private static Server        s;

    private AppLicenseMan        alm;

    public LicenseMan(Server s) {
        this.s = s;
        // load() must run before AppLicenseMan is built, because that step reads the license's app
        // list from li.
        load();
        alm = new AppLicenseMan(s, li.sApps);
    }

    /**
     * Any check that finds an excess calls s.stop; the daily expiration timer is scheduled last.
     */
    public void start() {
        checkUserLicenses();
        checkUserLogins();
        checkPhoneAccess();
        checkDevices();
        checkExpiration();
    }

    public VoceraLicense getVoceraLicense() { return li; }

    /**
     * A licensed user count of zero skips the user check and raises the device and VRS limits.
     */
    public int getCountUsers() { return li.cUsers; }

    public int getCountLogins() { return li.cLogins; }

    public int getCountAnalog() { return li.cAnalogLines; }

    public int getCountDigital() { return li.cDigitalLines; }

    public int getCountIP() { return li.cIPLines; }

    public int getCountVMI()  	{ return li.cVMI; }

    public int getCountDictation()  	{ return li.cDictation; }

    public int getCountDevices() {
	// Hack to release devices license limitation in users=0.
	if (getCountUsers() == 0)
	    return 100000;
	else
	    return li.cDevices;
    }

    public int getCountPhoneAccess() {
        // The licensed seat count is raised to at least 3: a license granting 0 gives 3, and one
        // granting 10 gives 10.
        return Math.max(3, li.cPhoneAccess);
    }

    public int getCountPhoneClient() {
        return 100000;
    }

    public boolean getAppLicense(String sUserName, String sAppID) {
        return alm.getAppLicense(sUserName, sAppID);
    }

    public boolean isExpired()
    {
       return li.isExpired();
    }

    public int getCountSpeechPorts() 	{ 
    	return li.cSpeechPorts; 
    }

    public int getCountLanguages() 	{ return li.cLanguages; }
    public int getVRSLevel()       	{
	// Hack to release VRS level in users=0.
	if (getCountUsers() == 0)
	    return 2;
	else
	    return li.iVRS; 
    }
    public int getGovernmentCode()  { return li.iGovernment; }
    public boolean isDOD()		{ return li.iGovernment == 1; }

    /**
     * Pairs the license's limits with the current usage read from the user, site, dictation and
     * device managers and the app license manager.
     */
    public LicenseInfo getLicenseInfo() {
        UserMan um = s.getUserMan();
	SiteMan sm = s.getSiteMan();
	DeviceMan dm = s.getDeviceMan();
        DictMan dim = s.getDictMan();
        return new LicenseInfo(li, um.getCountUsers(), um.getCountLogins(), 
			       sm.getCountAnalog(),  sm.getCountDigital(), sm.getCountIP(),
                               dim.getCountProfiles()
                              ,dm.getCountDevices()
                              ,um.getCountPhoneAccess()
                              ,alm.getAppUsage()
                              );
    }

    private void load() {
	s.getConfig();
	// Trimming makes a value of only whitespace count as missing.
	String sVoceraLicense = ServerConfig.getVoceraLicense().trim();
	if(sVoceraLicense.equals(""))
	    Debug.fail(3, Text.get("T.Vocera license is missing"));
	li = new VoceraLicense(sVoceraLicense);
	
	// The checks run in this order, so an invalid license is reported before expiry, languages or
	// speech ports are looked at.
	if (!li.isValid())
	    s.stop(Text.get("T.Invalid Vocera License"));
	    
	if (li.isExpired())
	    s.stop(Text.get("T.Vocera license has expired"));

	if (isLanguageViolation(li))
	    s.stop(Text.get("T.Vocera license does not cover installed language variant(s)"));

	if (li.cSpeechPorts==0) s.stop(Text.get("T.Vocera license has no speech ports - must be updated"));
            
	// The license fields are passed in two string arguments: the license number and users in one,
	// the remaining counts in the other.
	Log.log(2, null, 
		"LicenseNo="+li.iLicenseNo
		+ " Users="+li.cUsers, 
		" Logins="+li.cLogins
		 + " AnalogLines="+li.cAnalogLines 
		 + " DigitalLines="+li.cDigitalLines 
		 + " IPLines="+li.cIPLines
		 + " SpeechPorts="+li.cSpeechPorts 
		 + " Langs="+li.cLanguages
		 + " VMI="+li.cVMI
		 + " Dict="+li.cDictation
	         + " Devices="+li.cDevices
   		 + " PhoneAccess="+li.cPhoneAccess
                 + " VRS="+li.iVRS
                 + " Apps="+li.sApps
                 + " GovernmentCode="+li.iGovernment
		 );

	// Writes one comma-separated line with a fixed field order; anything that reads the report
	// depends on that order.
	ReportLog.log("Server", 0, null, 
		      "License,"+li.cUsers
		      +","+li.cLogins
		      +","+li.cAnalogLines
		      +","+li.cDigitalLines
		      +","+li.cIPLines
		      +","+li.cSpeechPorts
		      +","+li.cLanguages
		      +","+li.cVMI
		      +","+li.cDictation
		      +","+li.cDevices
		      +","+li.cPhoneAccess
		      );
    }

    private boolean isLanguageViolation(VoceraLicense li) {
	LocaleMan lm = s.getLocaleMan();
	StringSet ssLanguages = lm.getLanguageNames();
	// One exception applies: a single installed language named "North American English" with a US
	// or CA locale never counts as a violation, whatever cLanguages is.
	if (ssLanguages.size() == 1 &&
	    (lm.getLocaleNames().contains("US") || lm.getLocaleNames().contains("CA")) &&
	    ssLanguages.elementAt(0).equals("North American English"))
         	return false;

	// Otherwise there is a violation when more languages are installed than licensed, e.g. 3
	// installed against cLanguages 2 gives true.
	return li.cLanguages < ssLanguages.size();
    }

    private void checkUserLicenses() {
        int cUsers = s.getUserMan().getCountUsers();
        // A limit of 0 is never enforced; with a limit of 500, a database holding 501 users stops
        // the server.
        if (li.cUsers>0 && li.cUsers<cUsers) s.stop(Text.format("T.Number of users in database (%1) exceeds number of licenses (%2)", new Integer(cUsers), new Integer(li.cUsers)));
    }

    private void checkUserLogins() {
        int cLogins = s.getUserMan().getCountLogins();
        if (li.cLogins>0 && li.cLogins<cLogins) s.stop(Text.format("T.Number of logins in database (%1) exceeds number of licenses (%2)", new Integer(cLogins), new Integer(li.cLogins)));
    }

    private void checkPhoneAccess() {
        int cPhoneAccess = s.getUserMan().getCountPhoneAccess();
        // Compares against the floored limit from getCountPhoneAccess, not the raw
        // li.cPhoneAccess.
        if (getCountPhoneAccess()<cPhoneAccess) s.stop(Text.format("T.Number of users with phone access to Genie enabled (%1) exceeds number of licenses (%2)", new Integer(cPhoneAccess), new Integer(li.cPhoneAccess)));
    }

    private void checkDevices() {
        int cDevices = s.getDeviceMan().getCountDevices();
        // Goes through getCountDevices, so a license with zero users never trips this check.
        if (getCountDevices()<cDevices) s.stop(Text.format("T.Number of devices in database (%1) exceeds number of licenses (%2)", new Integer(cDevices), new Integer(li.cDevices)));
    }

    private void checkExpiration() {
        class ExpirationCheckTimer extends Q.Event
        {
            public void log()
            {}

            /**
             * Each run checks both conditions and then reposts this same event one day later, so
             * the chain runs until the server stops.
             */
            public void dispatch()
            {
                checkExpired();
                checkNearlyExpired();
                // react again tomorrow
                s.post(cMillisPerDay, this);
            }

            private void checkExpired()
            {
                if (LicenseMan.this.isExpired())
                {
                    String sMessage = Text.get("T.WARNING: Vocera license expired, and server has been stopped");
                    s.getMailMan().sendAlert(sMessage);
                    s.stop(sMessage);
                }
            }

            private void checkNearlyExpired()
            {
                // checked each time, because the license can be updated
                if (li.getDaysToExpiration() != -1 && li.getDaysToExpiration() <= cExpireWarningDays)
                {
                    String sMessage = Text.format("T.WARNING: Vocera license expires in %1 day(s)", new Integer(li.getDaysToExpiration()));
                    s.getMailMan().sendAlert(sMessage);
                }
            }
        }

        // The first check runs one day after start, not at once; an expired license at startup is
        // already caught in load().
        s.post(cMillisPerDay, new ExpirationCheckTimer());
    }

}
