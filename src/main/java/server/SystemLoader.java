/*
 * Loads the system settings from a keyed set in a backup data stream and applies them to the
 * running server. Values read from the stream are filled in from the current system data, then
 * merged with the live system info against a base copy. They are checked for locale, cluster size,
 * mail interval, message length, device status choices, Phone Access licenses and dictation before
 * the system info manager takes them. Unloading writes the current system info under the key and
 * then posts the completion event.
 */
package server;

public class SystemLoader extends Loader {
	/**
	 * Helper loaders are built with the same server and session. Only the device loader is used
	 * here, to check device status choices.
	 */
	private UserLoader ul;
	private SiteLoader sl;
	protected DeviceLoader dl;

	public SystemLoader(Server s, int iSession) {
		this(s, iSession, null);
	}
	public SystemLoader(Server s, int iSession, StringBuffer sbError) {
		super(s, iSession, sbError);
		ul = new UserLoader(s, iSession);
		sl = new SiteLoader(s, iSession);
		dl = new DeviceLoader(s, iSession);
	}

	/**
	 * The key must open a set in the stream; the set is closed again only after the system data
	 * inside it has been applied.
	 */
	public void load(VSDataInputStream dis, String sKey) throws DLException {
		if (!dis.readSet(sKey))
			error(Text.format("T.Expecting system data on key %1.", sKey));
		update(dis);
		dis.endReadSet();
	}
	public EntityData update(VSDataInputStream dis) throws DLException {
		// Fields missing from the stream take their values from the server's current system data.
		return update(SystemData.read(dis, getDefaultSystemData()));
	}
	protected SystemData getDefaultSystemData() {
		return s.getSystemInfoMan().getSystemData();
	}

	public EntityData update(EntityData edNew, EntityData edBase)
			throws DLException {
		return updateSystem((SystemData)edNew, (SystemData)edBase);
	}
	public EntityData updateSystem(
			SystemData sdNew, SystemData sdBase)
			throws DLException {
		// Folds the live system info into the new info, using the base as the reference point, so
		// settings not changed against the base are kept.
		sdNew.si.merge(
				s.getSystemInfoMan().getSystemInfo(), sdBase.si);
		return update(sdNew);
	}
	private SystemData update(SystemData sdNew) throws DLException {
		SystemInfo siOld = s.getSystemInfo();
		SystemInfo siNew = sdNew.si;
		// Every check runs before updateSystem is called, so the system info manager only sees the
		// new info after all checks have been made.
		checkCompatibleLocale(siNew.sLocale);
		initClusterInfo(siNew);
		checkMailCheckInterval(siNew);
		checkMaxMessageLength(siNew);
		checkDeviceStatusChoices(siNew);
		checkPhoneAccessLicense(siNew);
		checkLoadDictation(siOld, siNew);
		s.getSystemInfoMan().updateSystem(siNew);
		return sdNew;
	}
	/**
	 * The locale must be installed and also use the same package as the primary install locale. A
	 * locale that is installed but lives in another package is still reported.
	 */
	private void checkCompatibleLocale(String sLocale) throws DLException {
		LocaleMan lm = s.getLocaleMan();
		if (!lm.getLocaleNames().contains(sLocale))
			error(Text.format("T.Locale %1 of backup file is not installed.",
					sLocale));
		String sPackage = lm.getPackage(sLocale);
		String sPrimaryPackage = lm.getPackage(lm.getPrimaryLocale());
		if (!sPackage.equals(sPrimaryPackage))
			error(Text.format("T.Locale %1 of backup file is incompatible with install locale %2.",
					sLocale, lm.getPrimaryLocale()));
	}
	private void initClusterInfo(SystemInfo siNew) throws DLException {
		// A cluster list longer than the configured maximum is reported. A list exactly at the
		// limit passes.
		if (siNew.ci.msCluster.size() > s.getConfig().getMaxClusterMembers())
			error(Text.format("T.Number of cluster members exceeds maximum limit of %1.",
					new Integer(s.getConfig().getMaxClusterMembers())));
	}
	protected void checkMailCheckInterval(SystemInfo siNew) throws DLException
	{
		int iCheckInterval = siNew.mi.iCheckIntervalMillis;
		int iMax = s.getConfig().getMaxMailCheckInterval();
		int iMin = s.getConfig().getMinMailCheckInterval();
		// Both bounds are inclusive. With limits of 1000 and 600000, for example, 500 and 700000
		// are reported, while 1000 passes.
		if ((iCheckInterval > iMax) || (iCheckInterval < iMin))
			error(Text.format("T.Mail check interval %1 is not within limits %2 and %3",
					new Integer(iCheckInterval), new Integer(iMin), new Integer(iMax)), 28);
	}
	protected void checkMaxMessageLength(SystemInfo siNew) throws DLException
	{
		int cMaxMessageLength = siNew.cMaxMessageLength;
		if (cMaxMessageLength > s.getConfig().getMaxMaxMessageLength())
			error(Text.format("T.Max message length %1 exceeds limit %2.",
					 new Integer(cMaxMessageLength),
					 new Integer(s.getConfig().getMaxMaxMessageLength())), 28);
	}
	protected void checkDeviceStatusChoices(SystemInfo siNew) throws DLException {
		dl.checkDeviceStatusChoices(siNew, false);
	}
	private void checkPhoneAccessLicense(SystemInfo siNew) throws DLException {
		// Licenses are checked only when the Phone Access option is overridden and the default
		// user has it on. With 10 users and 8 licenses, this reports that 10 licenses are required
		// and only 8 are available.
		if (siNew.oi.areOverridden(UserInfo.Options.boPhoneAccess)) {
			if (siNew.uiDefault.o.hasOptions(UserInfo.Options.boPhoneAccess)) {
				int cLicenses = s.getLicenseMan().getCountPhoneAccess();
				int cUsers = s.getUserMan().getCountUsers();
				if (cLicenses < cUsers)
					error(Text.format("T.Cannot set override for Phone Access. %1 licenses are required.  Only %2 are available.",
							new Integer(cUsers), new Integer(cLicenses)),
							36);
			}
		}
	}
	//	load dictation when its option is newly switched on
	protected void checkLoadDictation(
			SystemInfo siOld, SystemInfo siNew) throws DLException {
		// Dictation loads only when the flag goes from off to on, so applying the same settings
		// again does not reload it. A null result from load means success; otherwise the string is
		// the error message.
		if (siNew.hasOptions(16L)
				&& !siOld.hasOptions(16L)) {
			String sError = s.getDictMan().load();
			if (sError != null)
				error(sError, 37);
		}
	}
	public void unload(VSDataOutputStream dos, String sKey, Q.Event evDone) {
		s.getSystemInfo().write(dos, sKey);
		s.post(evDone);
	}

}
