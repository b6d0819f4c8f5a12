/*
 * Validates a candidate password against length and character-class rules chosen by a government
 * code, which comes either from a license read at construction or from the caller. The public
 * check methods pick minimum counts of upper case, lower case, digit and other characters. The
 * private check then tests length first and each class in turn. The first failing rule appends one
 * formatted message to the caller's buffer and ends the chain. Code 1 needs 15 to 25 characters
 * with at least two of each class; any other code needs only 5 to 25 characters.
 */
package server;

public class PasswordChecker {
  
    /**
     * Only the value 1 changes the rules; any other value gets the default ones.
     */
    private int iGovernment;
  
    public PasswordChecker() {
        // The license is parsed from an environment variable each time this constructor runs; the
        // other constructor takes the code directly and skips this.
        VoceraLicense vl = new VoceraLicense(System.getenv("VOCERA_LICENSE"));
        iGovernment = vl.iGovernment;
    }

    public PasswordChecker(int iGovernment) {
        this.iGovernment = iGovernment;
    }
  
    public boolean check(String sPassword,  StringBuffer sb) {
    	// With code 0, "abc12" passes, since all class minimums are zero and its 5 characters meet
    	// the minimum. With code 1 the same string fails at the length rule.
    	switch(iGovernment) {
    		case 1:
    			return check(2,2,2,2,sPassword, sb);
    		default:
    			return check(0,0,0,0,sPassword, sb);
      	}
    }
  
    public boolean check(String sPassword, boolean bRequired, StringBuffer sb) {
        // An empty password is accepted only when it is not required. A required empty password
        // falls through to the length rule and fails there.
        return ( (!bRequired) && sPassword.equals("") ) ||
            check(sPassword, sb);
    }
  
    public int getMaxLength() {
      	// Both branches give 25, so the maximum does not depend on the code.
      	switch(iGovernment) {
	    	case 1: 	return 25;
	    	default: 	return 25;
        }
    }
  
	public int getMinLength() {
      	switch(iGovernment) {
	    	case 1: 	return 15;
	    	default: 	return 5;
        }
    }
	
	public int getGovernmentCode() {
		return this.iGovernment;
	}
  
	public boolean isDoD() {
		return this.getGovernmentCode() == 1;
	}
  
	private boolean checkDOD(String sPassword, StringBuffer sb) {
	    return checkUpper(2, sPassword, sb) &&
	    	checkLower(2, sPassword, sb) &&
	    	checkDigits(2, sPassword, sb) &&
	    	checkSpecial(2, sPassword, sb);	
	}

    private boolean check(int cUpper, int cLower, int cDigits, int cSpecial, String sPassword, StringBuffer sb) {
        // The && chain stops at the first failing rule, so sb gets at most one message per call
        // and later rules are not tested.
        return
            checkLength(sPassword, sb) &&
            checkUpper(cUpper, sPassword, sb) &&
            checkLower(cLower, sPassword, sb) &&
            checkDigits(cDigits, sPassword, sb) &&
            checkSpecial(cSpecial, sPassword, sb);
    }
  
    private boolean checkLength(String sPassword, StringBuffer sb) {
        if (sPassword.length() < getMinLength()) {
            sb.append(Text.format(
                "T.Password must have at least %1 characters",
                    new Integer(getMinLength())));
            return false;
        }
        if (sPassword.length() > getMaxLength()) {
            sb.append(Text.format(
                "T.Password must have no more than %1 characters",
                new Integer(getMaxLength())));
            return false;
        }
        return true;
    }
  
    private boolean checkUpper(int cMin, String sPassword, StringBuffer sb) {
        int c = 0;
        // Character.isUpperCase is applied to each char, so upper case letters outside ASCII count
        // too.
        for (int i = 0; i < sPassword.length(); i++)
            if (Character.isUpperCase(sPassword.charAt(i)))
                c++;
        if (c < cMin) {
            sb.append(Text.format(
                "T.Password must contain at least %1 upper case characters",
                new Integer(cMin)));
            return false;
        }
        return true;
    }
  
    private boolean checkLower(int cMin, String sPassword, StringBuffer sb) {
        int c = 0;
        for (int i = 0; i < sPassword.length(); i++)
            if (Character.isLowerCase(sPassword.charAt(i)))
                c++;
        if (c < cMin) {
            sb.append(Text.format(
                "T.Password must contain at least %1 lower case characters",
                new Integer(cMin)));
            return false;
        }
        return true;
    }
  
    private boolean checkDigits(int cMin, String sPassword, StringBuffer sb) {
        int c = 0;
        for (int i = 0; i < sPassword.length(); i++)
            if (Character.isDigit(sPassword.charAt(i)))
                c++;
        if (c < cMin) {
            sb.append(Text.format(
                "T.Password must contain at least %1 digits",
                new Integer(cMin)));
            return false;
        }
        return true;
    }
  
    private boolean checkSpecial(int cMin, String sPassword, StringBuffer sb) {
        int c = 0;
        for (int i = 0; i < sPassword.length(); i++)
            if (!Character.isLetterOrDigit(sPassword.charAt(i)))
                c++;
        if (c < cMin) {
            sb.append(Text.format(
                "T.Password must contain at least %1 non-letter, " +
                "non-digit characters",
                new Integer(cMin)));
            return false;
        }
        return true;
    }
}
