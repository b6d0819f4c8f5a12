package util;

/***
 A string pattern matching class, supporting '*' and '?' wildcards
 ***/
public class Pattern {
    // returns true if a string matches a given pattern - the string is lowercased before comparing
    public static boolean matches(String s, String sPattern) {
        // end of pattern must match end of string
        if (sPattern.equals("")) {
            return s.equals("");
        }

        // handle wildcards:
        // for '*' match any substring otherwise must match a character
        switch (sPattern.charAt(0)) {
            case '*': // any string (len>=0)
                return substringMatches(s, sPattern.substring(1));
            case '?': // any character
                return !s.equals("") && matches(s.substring(1), sPattern.substring(1));
            default: // match character
                // Only the string side is lowercased, so letters in the pattern must already be
                // lower case to match.
                return !s.equals("") &&
                        Character.toLowerCase(s.charAt(0)) == sPattern.charAt(0) &&
                        matches(s.substring(1), sPattern.substring(1));
        }
    }

    // recursively find a matching substring
    private static boolean substringMatches(String s, String sPattern) {
        // i runs up to s.length(), so '*' can take the whole rest or nothing. For example, "a*"
        // matches both "a" and "abc".
        for (int i = 0; i <= s.length(); i++) {
            if (matches(s.substring(i), sPattern)) {
                return true;
            }
        }

        return false;
    }
}
