/*
 * A PhoneNumber for a full number with area code, whose access code, dialed form and toll-free
 * status are chosen by comparing its digits with ti.sAreaCode.
 */
package server;

class AreaSubscriber extends PhoneNumber {
	public AreaSubscriber(Site sit, String sPhoneNo, String sPost, String sPIN) {
		super(3, sit, sPhoneNo, sPost, sPIN);
	}

	public AreaSubscriber(Site sit, 
						  AreaCode pnArea, 
						  Subscriber pnSubscriber,
						  String sPIN) {
		// Joins the two sPhoneNo values, area first, with an empty post string.
		this(sit, pnArea.sPhoneNo + pnSubscriber.sPhoneNo, "", sPIN);
	}

	//////////////////////////////////////////////////////////////////////
	// API
	//

	public String getAccessCode() {
		// Do we have an exception for this area?
		String sAccessCode = ti.acs.getAccessCode(sDigits);
		if (sAccessCode != null) {
			return sAccessCode;
		}

		// No exception. This number is either local or long-distance
		return sDigits.startsWith(ti.sAreaCode) 
				? ti.sLocalAccess
				: ti.sLongDistanceAccess; 
	}

	public String getPhoneNo() {
		// With seven-digit dialing, local numbers are dialed without
		// the local area code
		return (sDigits.startsWith(ti.sAreaCode) && ti.bSevenDigit)
					? stripLocalAreaCode()
					: sPhoneNo;
	}

	public boolean isInternal() {
		return false;
	}

	//////////////////////////////////////////////////////////////////////
	// AbstractPhoneNumber API		
	//

	public boolean isTollFree() {
		Boolean bTollFree = ti.tis.isTollFree(sDigits);
		// With no entry from ti.tis, numbers in the local area count as toll-free and others do
		// not.
		if (bTollFree == null) {
			return sDigits.startsWith(ti.sAreaCode);
		} else {
			return bTollFree.booleanValue();
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Implementation
	//

	private String stripLocalAreaCode() {
		StringBuffer sb = new StringBuffer();
		int cAreaCode = ti.sAreaCode.length();
		int cStripped = 0;
		// Skips as many leading digit characters as ti.sAreaCode has characters and keeps
		// everything else, so area code 123 and 1235551234 give 5551234.
		for (int i = 0; i < sPhoneNo.length(); i++) {
			char c = sPhoneNo.charAt(i);
			if (cStripped < cAreaCode && Character.isDigit(c)) {
				cStripped++;
				continue;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
