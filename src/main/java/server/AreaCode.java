/*
 * A PhoneNumber holding only an area code, whose digits are returned as the area code.
 */
package server;

class AreaCode extends PhoneNumber {
	public AreaCode(Site sit, String sAreaCode) {
		super(4, sit, sAreaCode, "", "");
	}

	//////////////////////////////////////////////////////////////////////
	// API
	//

	public String getAreaCode() {
		return sDigits;
	}
}
