package server;

import vcommerce.core.sc.CorePromptPlayer;
import vcommerce.core.util.VCommerceException;

/**
 * A CatPrompt with a format.  The format dictates how the prompt items are arranged.
 * The format must be a comma delimited list of these elements:
 * <ul>
 * <li> \<n\> - n'th subprompt (1-based)
 * <li> P.\<filename\> - file
 * <li> S\<float\> - float seconds of silence
 * </ul>
 * For example:
 * <pre>
 *      P.m1,S0.2,P.m2,3
 * </pre>
 * Prompt formats are localizable.
 *
 */
public class FatPrompt extends CatPrompt {

    // The prompt format
    String sFormat;

    /**
     * Instantiates an empty fat prompt with a given format.
     *
     * @param   sFormat  Prompt format
     */
    public FatPrompt(String sFormat) {
        // With no subprompts, any numbered element in the format has nothing to refer to.
        this.sFormat = sFormat;
    }

    /**
     * Instantiates a fat prompt with one subprompt and a given format.
     *
     * @param   sFormat  Prompt format
     * @param   p  Prompt to initially add to this prompt
     */
    public FatPrompt(String sFormat, Prompt p) {
        add(p);
        this.sFormat = sFormat;
    }

    /**
     * Instantiates a fat prompt with two subprompt and a given format.
     *
     * @param   sFormat  Prompt format
     * @param   pFirst  first subprompt
     * @param   pSecond  second subprompt
     */
    public FatPrompt(String sFormat, Prompt pFirst, Prompt pSecond) {
        super(pFirst, pSecond);
        this.sFormat = sFormat;
    }

    /**
     * Instantiates a fat prompt with three subprompt and a given format.
     *
     * @param   sFormat  Prompt format
     * @param   pFirst  first subprompt
     * @param   pSecond  second subprompt
     * @param   pThird   third subprompt
     */
    public FatPrompt(String sFormat, Prompt pFirst, Prompt pSecond, Prompt pThird) {
        add(pFirst);
        add(pSecond);
        add(pThird);
        this.sFormat = sFormat;
    }

    // Build a prompt player file phrase corresponding to this prompt
    public void appendTo(CorePromptPlayer pp, PartyInfo pi) throws VCommerceException {
        // Elements are appended in format order, so a subprompt may be played several times or not
        // at all.
        StringSet ss = StringSet.fromDelimited(localizeFormat(pi), ",");
        for (int i = 0; i < ss.size(); i++) getPrompt(ss.elementAt(i)).appendTo(pp, pi);
    }

    // Get the localized prompt format
    private String localizeFormat(PartyInfo pi) {
        // The format string itself is the lookup key. If there is no localized entry, the format
        // is used as given.
        String sLocalized = pi.lm.getString("resources.promptformats", pi.sLocale, sFormat);
        if (sLocalized == null) return sFormat;
        else                    return sLocalized;
    }

    // Get the prompt corresponding to a prompt format element
    private Prompt getPrompt(String s) {
        try {
            // Number
            if (Character.isDigit(s.charAt(0))) {
                // Format numbers are 1-based, so "3" selects element 2.
                return elementAt(Integer.parseInt(s)-1);
            }
            
            // Silence
            else if (s.startsWith("S")) {
                // For example, "S0.2" gives 0.2 s of silence.
                return new SilencePrompt(Double.parseDouble(s.substring(1)));
            }

            // Literal
            else if (s.startsWith("P.")) {
                // The whole element, "P." prefix included, is passed on as the prompt reference.
                return new AtomPrompt(s);
            }
            
            // Error
            else {
                Debug.fail("Invalid prompt format element: " + s);
                return null;
            }
        }
        catch (Exception e) {
            Debug.fail("Invalid prompt format element: " + s);
            return null;
        }
    }

    /**
     * Checks the validity of a prompt format.
     * See this class for a definition of a valid format.
     * Does NOT check of nested formats are valid (only checks one level).
     * 
     * @param   sFormat  Format
     * @return  True is valid.
     */
    public static boolean checkFormat(String sFormat) {
        StringSet ss = StringSet.fromDelimited(sFormat, ",");
        for (int i = 0; i < ss.size(); i++) {
            if (! checkElement(ss.elementAt(i))) return false;
        }
        return true;
    }

    // Checks an prompt format element.
    // See class description for the format of an element.                                                       
    private static boolean checkElement(String s) {
        // "P." is tested first, so anything after it is accepted. "S" must be followed by a number
        // above 0. Numbers must be above 0, but here they aren't checked against the number of
        // subprompts.
        if      (s.startsWith("P."))                  return true;
        else if (s.startsWith("S") && isPositiveDouble(s.substring(1))) return true;
        else if (isPositiveInteger(s))                return true;
        else                                          return false;
    }

    // Determines if a string represents a positive double.
    // @param   s  String to check
    // @return  True if positive double
    private static boolean isPositiveDouble(String s) {
        try {
            double d = Double.parseDouble(s);
            // Zero and negative values are rejected. "NaN" also fails this test.
            return d > 0.0;
        }
        catch (Exception e) {
            return false;
        }
    }

    // Determines if a string represents a positive integer.
    // @param   s  String to check
    // @return  True if positive integer
    private static boolean isPositiveInteger(String s) {
        try {
            int i = Integer.parseInt(s);
            return i > 0;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Gets the list of prompt names used by a given prompt format.
     * 
     * @param   sFormat  Format format
     * @return  Prompt names, without the 'P.' prefix, in order that they
     *          occur in the format.
     */
    public static StringSet getPromptNames(String sFormat) {
        StringSet ssPrompts = new StringSet();
        StringSet ss = StringSet.fromDelimited(sFormat, ",");
        for (int i = 0; i < ss.size(); i++) {
            // Numbered and silence elements are skipped. The two-character "P." prefix is
            // stripped.
            if (ss.elementAt(i).startsWith("P.")) 
                ssPrompts.add(ss.elementAt(i).substring(2));
        }
        return ssPrompts;
    }
}
