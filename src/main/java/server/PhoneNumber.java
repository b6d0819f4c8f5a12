package server;

/**
 *	A phone number as dialed from a site: an extension, an area code and
 *	subscriber number, a subscriber number, an area code alone, some other
 *	number, or a number still to be asked for (the "null" kinds).
 *
 *	Types: 0 NullExtension, 1 Extension, 2 NullAreaSubscriber,
 *	3 AreaSubscriber, 4 AreaCode, 5 Subscriber, 6 OtherNumber.
 *
 *	The dial string sent to the telephony server is the access code and the
 *	phone number, put through the PBX site's PIN set-up when there is a PIN
 *	(%N number, %P PIN), then ';' and the post-dial digits, if any.
 *	A page set-up (%N number, %P PIN, %V system phone number, %D sender's
 *	extension, %I sender's DID number, %X callback number) replaces the dial
 *	part with what precedes its ';' and the post with what follows it.
 */
public abstract class PhoneNumber {
	protected int iType;
	protected Site sit;			// site the number is dialed from
	protected Site sitPBX;		// PBX site of sit
	protected TelephonyInfo ti;	// telephony info of the PBX site
	protected String sPhoneNo;	// filtered dial part, as given
	protected String sDigits;	// digits of sPhoneNo
	protected String sPost;		// post-dial digits
	protected String sPIN;
	private String sPageDial;	// dial part of an applied page set-up, or null

	private static final String sDialChars = "0123456789*#,";
	private static final String sPINMacros = "NP";
	private static final String sPageMacros = "NPVDIX";

	protected PhoneNumber(int iType, Site sit, String sPhoneNo, String sPost, String sPIN) {
		this.iType = iType;
		this.sit = sit;
		this.sitPBX = sit.getPBXSite();
		this.ti = sitPBX.getTelephonyInfo();
		this.sPhoneNo = filterPhoneNo(sPhoneNo);
		this.sDigits = getDigits(sPhoneNo);
		this.sPost = sPost;
		this.sPIN = sPIN;
	}

	//////////////////////////////////////////////////////////////////////
	// Creation
	//

	/**
	 *	Classify a free-form number dialed from site sit. A ';' separates
	 *	the number from post-dial digits. By digit count: up to the extension
	 *	length (or exactly the pager number length) an Extension, the locale's
	 *	subscriber length a Subscriber, longer up to its area code and
	 *	subscriber length an AreaSubscriber, else an OtherNumber, dialed as
	 *	given. The locale is e's when e is a party.
	 */
	public static PhoneNumber create(Site sit, Entity e, String sNumber, String sPIN) {
		int iPost = sNumber.indexOf(';');
		String sPhoneNo = iPost == -1 ? sNumber : sNumber.substring(0, iPost);
		String sPost = iPost == -1 ? "" : sNumber.substring(iPost + 1);
		int cDigits = getDigits(sPhoneNo).length();

		if (cDigits == 0)
			return new NullExtension(sit);

		TelephonyInfo ti = sit.getPBXSite().getTelephonyInfo();
		LocaleMan lm = sit.getServer().getLocaleMan();
		String sLocale = e instanceof Party ? ((Party) e).getLocale() : lm.getPrimaryLocale();
		int cSubscriber = lm.getSubscriberLength(sLocale);
		int cExtension = ti.getExtensionLength();
		int cPager = ti.pi.getPagerNumberLength();

		if ((cExtension > 0 ? cDigits <= cExtension : cDigits < cSubscriber)
				|| (cPager > 0 && cDigits == cPager))
			return new Extension(sit, sPhoneNo, sPost);
		else if (cDigits == cSubscriber)
			return new Subscriber(sit, sPhoneNo, sPost, sPIN);
		else if (cDigits > cSubscriber && cDigits <= lm.getMaxAreaSubscriberLength(sLocale))
			return new AreaSubscriber(sit, sPhoneNo, sPost, sPIN);
		else
			return new OtherNumber(sit, sPhoneNo, sPost, sPIN);
	}

	/**
	 *	Create a number of the named kind (the class name). sAreaCode, if
	 *	any, precedes the number of an AreaSubscriber.
	 */
	public static PhoneNumber create(Site sit, String sType, String sPhoneNo,
									 String sPost, String sPIN, String sAreaCode) {
		if (sType.equals("NullExtension"))
			return new NullExtension(sit);
		else if (sType.equals("Extension"))
			return new Extension(sit, sPhoneNo, sPost);
		else if (sType.equals("NullAreaSubscriber"))
			return new NullAreaSubscriber(sit);
		else if (sType.equals("AreaSubscriber"))
			return new AreaSubscriber(sit, sAreaCode + sPhoneNo, sPost, sPIN);
		else if (sType.equals("AreaCode"))
			return new AreaCode(sit, sPhoneNo);
		else if (sType.equals("Subscriber"))
			return new Subscriber(sit, sPhoneNo, sPost, sPIN);
		else if (sType.equals("OtherNumber"))
			return new OtherNumber(sit, sPhoneNo, sPost, sPIN);
		Debug.fail();
		return null;
	}

	/**
	 *	The voice mail access number of u's PBX site; u's desk phone follows
	 *	as post-dial digits to select the mailbox.
	 */
	public static PhoneNumber createVoiceMail(User u) {
		String sMailbox = filterPhoneNo(u.getDeskPhone());
		String sAccess = u.getTelephonyInfo().sVoiceMailAccess;
		return create(u.getSite(), u,
					  sMailbox.equals("") ? sAccess : sAccess + ";" + sMailbox,
					  u.getPIN());
	}

	//////////////////////////////////////////////////////////////////////
	// API
	//

	public int getType() {
		return iType;
	}

	public Site getPBXSite() {
		return sitPBX;
	}

	public boolean isValid() {
		return !sPhoneNo.equals("");
	}

	public String getAccessCode() {
		return "";
	}

	public String getPhoneNo() {
		return sPhoneNo;
	}

	public String getPost() {
		return sPost;
	}

	public String getDialString() {
		String sDial = sPageDial != null ? sPageDial : getDialNumber();
		return sPost.equals("") ? sDial : sDial + ";" + sPost;
	}

	// Types 0 and 1 are extensions
	public boolean isInternal() {
		return iType <= 1;
	}

	public boolean isTollFree() {
		return isInternal();
	}

	public long getPermissionsMask() {
		if (isInternal())
			return GroupInfo.PermissionsInfo.pInternalCalls;
		else if (isTollFree())
			return GroupInfo.PermissionsInfo.pTollFreeCalls;
		else
			return GroupInfo.PermissionsInfo.pTollCalls;
	}

	public Prompt getPermissionsPrompt() {
		if (isInternal())
			return new AtomPrompt("P.no_permission_inside_calls"); //$NON-NLS-1$
		else if (isTollFree())
			return new AtomPrompt("P.no_permission_toll_free_calls"); //$NON-NLS-1$
		else
			return new AtomPrompt("P.no_permission_toll_calls"); //$NON-NLS-1$
	}

	// Speak the number digit by digit
	public Prompt getPrompt() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sPhoneNo.length(); i++)
			if (sPhoneNo.charAt(i) != ',')
				sb.append(sPhoneNo.charAt(i));
		return new DTMFPrompt(sb.toString());
	}

	// Page from u, who is the callback
	public void applyPageSetUp(User u) {
		applyPageSetUp(u, ""); //$NON-NLS-1$
	}

	// Page from p; sCallback is the callback number entered, or ""
	public void applyPageSetUp(Party p, String sCallback) {
		User u = p.isUser() ? (User) p : null;
		String sPage = expand(getPageSetUp(p, sCallback), sPageMacros, new String[] {
				getDialNumber(),
				sPIN,
				u == null ? "" : filterPhoneNo(u.getSite().getSystemPhoneNo()),
				u == null ? "" : filterPhoneNo(u.getOrAllocVoceraDeskOrDynamicPhone()),
				u == null ? "" : filterPhoneNo(u.getDIDPhone()),
				filterPhoneNo(sCallback) });
		int iPost = sPage.indexOf(';');
		sPageDial = iPost == -1 ? sPage : sPage.substring(0, iPost);
		sPost = iPost == -1 ? "" : sPage.substring(iPost + 1);
	}

	// The DTMF digit string
	public String toString() {
		return sPost.equals("") ? sPhoneNo : sPhoneNo + ";" + sPost;
	}

	//////////////////////////////////////////////////////////////////////
	// Static helpers
	//

	// Return only the digits 0-9 of s
	public static String getDigits(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9')
				sb.append(c);
		}
		return sb.toString();
	}

	// Return the dialable characters of s (digits, '*', '#' and ',' for a pause)
	public static String filterPhoneNo(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (sDialChars.indexOf(c) != -1)
				sb.append(c);
		}
		return sb.toString();
	}

	public static StringSet filterPhoneNos(StringSet ss) {
		StringSet ssFiltered = new StringSet();
		for (int i = 0; i < ss.size(); i++)
			ssFiltered.add(filterPhoneNo(ss.elementAt(i)));
		return ssFiltered;
	}

	// Fingerprint of a phone password; an empty password stays empty (none)
	public static String makeFingerPrint(String sPassword) {
		return sPassword.equals("") ? "" : PKCrypto.makeFingerPrint(sPassword);
	}

	//////////////////////////////////////////////////////////////////////
	// Implementation
	//

	protected String getPageSetUp(Entity eMacros, String sCallback) {
		if (!sCallback.equals(""))
			return ti.pi.getOutsidePageSetUpDI();
		else if (eMacros.isUser() && !((User) eMacros).getDIDPhone().equals(""))
			return ti.pi.getOutsidePageSetUpDID();
		else
			return ti.pi.getOutsidePageSetUp();
	}

	// Access code and number, through the PIN set-up when there is a PIN
	private String getDialNumber() {
		String sNumber = getAccessCode() + getPhoneNo();
		if (sPIN.equals(""))
			return sNumber;
		return expand(ti.getPINSetUp(), sPINMacros, new String[] {sNumber, sPIN});
	}

	// Replace each %X of sSetUp, X being the i-th of sMacros, by saValues[i]
	private static String expand(String sSetUp, String sMacros, String[] saValues) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sSetUp.length(); i++) {
			char c = sSetUp.charAt(i);
			int iMacro = (c == '%' && i + 1 < sSetUp.length())
				? sMacros.indexOf(sSetUp.charAt(i + 1)) : -1;
			if (iMacro == -1)
				sb.append(c);
			else {
				sb.append(saValues[iMacro]);
				i++;
			}
		}
		return sb.toString();
	}
}
