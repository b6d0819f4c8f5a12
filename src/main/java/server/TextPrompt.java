package server;

//
// CatPrompt subclass for localised text string (composite prompt)
//
class TextPrompt extends CatPrompt {
    //
    // construct
    //
    public TextPrompt(String sText) {
        // tokenise sText
        addTokenPrompts(sText);
    }

    //
    // populate
    //
    private void addTokenPrompts(String sText) {
        PromptTokenizer pt = new PromptTokenizer(sText);

        while (pt.hasMorePrompts()) {
            Prompt p = pt.nextPrompt();

            // empty prompt?
            if (p != null) {
                add(p);
            }
        }
    }


    //
    // inner class PromptTokenizer - a single-use tokenizer for
    // text strings to be spoken
    //
    private static class PromptTokenizer {
        private final static String sBreak = "+/@.%-0123456789 \n\r\t,";

        /**
         * Entries align by index with the first six characters of sBreak: '+', '/', '@', '.', '%',
         * '-'. getBreakCharPrompt relies on this, so the two must be reordered together, and only
         * those six characters may reach it.
         */
        private final static String[] sTokenPrompts = {
                "P.plus",
                "P.forward_slash",
                "P.at",
                "P.point",
                "P.percent",
                "P.minus"
        };

        private String s;
        private int i;

        //
        // construct
        //
        public PromptTokenizer(String s) {
            this.s = s;
        }

        //
        // hasMore
        //
        public boolean hasMorePrompts() {
            // Every nextPrompt branch advances i by at least one, so the loop in addTokenPrompts
            // always ends.
            return i < s.length();
        }

        //
        // return the prompt for the next token and advance past it
        //
        public Prompt nextPrompt() {
            char ch = s.charAt(i);

            switch (ch) {
                case ' ':
                case '\n':
                case '\r':
                case '\t':
                    return getWhitespacePrompt();

                case '+':
                case '/':
                case '@':
                case '%':
                    return getBreakCharPrompt();

                case '.':
                    return getDotPrompt();

                case ':':
                case ';':
                case ',':
                    return getCommaOrColonPrompt(ch);

                case '-':
                    return getDashPrompt();

                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    return getDigitsPrompt();

                default:
                    if (Character.isLetter(ch)) {
                        return getTextPrompt();
                    } else {
                        return getLiteralPrompt();
                    }
            }
        }

        //
        // return a one-space prompt
        //
        private Prompt getWhitespacePrompt() {
            i++;
            return new TTSPrompt(" ");
        }


        //
        // return a DigitsPrompt (composite)
        //
        private Prompt getDigitsPrompt() {
            // Starts at i + 1 because the switch has already seen a digit at i. The run always
            // holds at least one digit.
            int j = i + 1;

            while (j < s.length()) {
                if (! Character.isDigit(s.charAt(j))) {
                    break;
                }

                j++;
            }

            // string of digits
            String sDigits = s.substring(i, j);
            i = j;

            // create ourselves a Prompt object
            return new DigitsPrompt(sDigits);
        }


        //
        // speak comma character / colon character (pause in text-to-speech)
        //
        private Prompt getCommaOrColonPrompt(char ch) {
            i++;
            return new TTSPrompt(""+ch);
        }


        //
        // dash character
        //
        private Prompt getDashPrompt() {
            i++;

            //  previous char was a digit OR at end of string OR next char is not a digit
            if (i >= 2 && Character.isDigit(s.charAt(i - 2)) ||
                    i == s.length() ||
                    ! Character.isDigit(s.charAt(i))) {
                // i has already moved past the dash, so s.charAt(i - 2) is the character before it
                // and s.charAt(i) the one after. "3-5" and a trailing "-" are read as a dash; "-5"
                // at the start of the text reads as minus.
                return new AtomPrompt("P.dash");
            }

            return new AtomPrompt("P.minus");
        }


        //
        // test for a break character
        //
        private boolean isBreakChar(char ch) {
            return sBreak.indexOf(ch) != -1;
        }


        //
        // return the prompt for the break character at the current position
        // Note - must advance position
        //
        private Prompt getBreakCharPrompt() {
            // test for break characters
            int j = sBreak.indexOf(s.charAt(i++));

            Debug.assertx(j != -1);

            return new AtomPrompt(sTokenPrompts[j]);
        }


        //
        // handle decimal points (e.g. 12.12)
        //
        private Prompt getDotPrompt() {
            // A dot with a digit after it is read as a decimal point, so "12.5" speaks "point".
            // Any other dot, including one at the end, becomes a pause like a comma. The bounds
            // test keeps charAt(i + 1) in range.
            if (i < s.length() - 1 && Character.isDigit(s.charAt(i + 1))) {
                return getBreakCharPrompt();
            }

            return getCommaOrColonPrompt('.');
        }


        //
        // return an AtomPrompt for text token
        //
        private Prompt getTextPrompt() {
            int j = i;

            // find next token break
            while (j < s.length()) {
                // A word runs until the next break character. ':' and ';' are not break
                // characters, so "a:b" forms a single token, and non-letters after the first
                // letter stay in the token.
                if (isBreakChar(s.charAt(j))) {
                    break;
                }

                j++;
            }

            // token
            String sToken = s.substring(i, j);
            i = j;

            // create prompt
            return new AtomPrompt("P._" + sToken, sToken);
        }

        //
        // return prompt corresponding to character itself
        //
        private Prompt getLiteralPrompt() {
            String sLiteral = s.substring(i, i + 1);
            i++;

            return new TTSPrompt(sLiteral);
        }
    }
}
