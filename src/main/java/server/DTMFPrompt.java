package server;

/**
 * A prompt for DTMF digits.  Each digit, '*', '#' or letter a-d is
 * spoken in turn.
 */
class DTMFPrompt extends CatPrompt
{
    public DTMFPrompt( String sDigits )
    {
        for ( int i = 0 ; i < sDigits.length() ; i++ ) {
            add( new AtomPrompt( getDTMFPromptString( sDigits.charAt( i ) ) ) );
        }
    }

    public String getDTMFPromptString( char ch )
    {
        switch ( ch ) {
            case '*': return "P.star";
            case '#': return "P.pound";
            case 'a': return "P.a";
            case 'b': return "P.b";
            case 'c': return "P.c";
            case 'd': return "P.d";
            default:
                // Only lowercase a-d are matched by name; any other character is taken as a digit,
                // e.g. '7' gives index 7.
                return Prompt.saDigitPrompts[ch - '0'];
        }
    }
}
