/*
 * Builds the server password checker with the government code from the current license, so the
 * password rules follow that license; each method forwards to the server class unchanged.
 */
package vai;

public class PasswordChecker extends server.PasswordChecker {

	public static final int gcNone = 0;
	public static final int gcDoD = 1;
	
	public PasswordChecker (VAI vai) {
		super(vai.getLicenseInfo().iGovernment);
	}

	public boolean check (String sPassword, StringBuffer sbError) {
		return super.check(sPassword, sbError);
	}
	
	public boolean check (String sPassword, boolean bRequired, StringBuffer sbError) {
		return super.check (sPassword, bRequired, sbError);
	}
	
	public int getMaxLength() {
		return super.getMaxLength();
	}
	
	public int getGovernmentCode() {
		return super.getGovernmentCode();
	}
	
}
