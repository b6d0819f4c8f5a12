package server;

import java.text.CollationKey;
import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import util.QuickSort;
import util.Util;

//
// Localized text service.
//
public class Text  {
    
    private static String sLocale;                // configured primary locale code
    private static Locale locale;                 // Java Locale
    private static RuleBasedCollator collator;    // collator for the default locale
    private static RuleBasedCollator collatorCI;  // case-insensitive ("C")
    private static Hashtable ht;
    private static boolean bInitialized = false;
    private static LocaleMan lm;
    
    private static String sValidNameChars;   // allowable name characters
    private static String sValidLoginChars;  // allowable login characters
    
    private static String
        sAccentedChars    = "ÀàÈèÌìÒòÙùÁáÉéÍíÓóÚúÝýÂâÊêÎîÔôÛûÃãÑñÕõÄäËëÏïÖöÜü",
        sNonAccentedChars = "AaEeIiOoUuAaEeIiOoUuYyAaEeIiOoUuAaNnOoAaEeIiOoUu";
    
    //
    // initialisation
    //
    
    //
    // init() with a Server
    //
    public static void init(Server srv) {
        init(srv.getLocaleMan());
    }
    
    //
    // init() with a LocaleMan
    //
    public static void init(LocaleMan lm) {
        Text.lm = lm;
        sLocale = lm.getPrimaryLocale();
        locale = lm.getLocale(sLocale);
        sValidNameChars = lm.getValidNameChars();
        sValidLoginChars = lm.getValidLoginChars();
        String sRules = lm.getSortRules();
        // init replaces the cache, so re-initialising with a new LocaleMan drops every string
        // localised earlier.
        ht = new Hashtable(1000);
        
        // initialise collators
        try {
            collator = new RuleBasedCollator(sRules);
            // Each collator gets its own instance because setStrength changes the instance it is
            // called on. Sharing one instance would make the case-sensitive methods ignore case
            // too.
            collatorCI = new RuleBasedCollator(sRules);
        } catch (ParseException e) {
            DebugX.fail(e);
        }

        // SECONDARY strength still tells accents apart but ignores tertiary differences such as
        // case. So "Élan" equals "élan" but not "elan".
        collatorCI.setStrength(Collator.SECONDARY);
        
        bInitialized = true;
    }
    
    //
    // getLocale
    //
    public static Locale getLocale() {
        return locale;
    }
    
    
    //
    // ensure we are initialised (no-Server execution mode)
    //
    private static void checkInit() {
        if (! bInitialized) {
            // Lets callers use Text without a Server, falling back to a default configuration the
            // first time any lookup or comparison needs it.
            init(new LocaleMan(new ServerConfig()));
        }
    }
    
    
    //
    // string interface
    //
    
    //
    // return a formatted string (no arguments)
    //
    public static String format(String sFormatString) {
        return format(sFormatString, "resources.text");
    }
    
    
    //
    // formatted string interface
    //
    
    //
    // return a formatted string using supplied arguments
    //
    public static String format(String sFormatString, Object oA) {
        return format(sFormatString, oA, "resources.text");
    }
    
    
    //
    // return a formatted string using supplied arguments
    //
    public static String format(
            String sFormatString,
            Object oA,
            Object oB) {
        return formatFromBundle(sFormatString, oA, oB, "resources.text");
    }
    
    
    //
    // return a formatted string using supplied arguments
    //
    public static String format(
            String sFormatString,
            Object oA,
            Object oB,
            Object oC) {
        return formatFromBundle(sFormatString, oA, oB, oC, "resources.text");
    }
    
    
    //
    // return a formatted string using supplied arguments
    //
    public static String format(
            String sFormatString,
            Object oA,
            Object oB,
            Object oC,
            Object oD) {
        return formatFromBundle(sFormatString, oA, oB, oC, oD, "resources.text");
    }
    
    //
    // formatFromBundle (0 args)
    //
    public static String formatFromBundle(String sFormatString, String sResBundle) {
        Object oA[] = new Object[0];
        return formatFromBundle(sFormatString, oA, sResBundle);
    }
    
    
    //
    // formatFromBundle (1 arg)
    //
    public static String formatFromBundle(String sFormatString, Object oA, String sResBundle) {
        Object oA2[] = new Object[1];
        oA2[0] = oA;
        return formatFromBundle(sFormatString, oA2, sResBundle);
    }
    
    
    //
    // formatFromBundle (2 args)
    //
    public static String formatFromBundle(
            String sFormatString,
            Object oA,
            Object oB,
            String sResBundle) {
        Object oA2[] = new Object[2];
        oA2[0] = oA;
        oA2[1] = oB;
        return formatFromBundle(sFormatString, oA2, sResBundle);
    }
    
    
    //
    // formatFromBundle (3 args)
    //
    public static String formatFromBundle(
            String sFormatString,
            Object oA,
            Object oB,
            Object oC,
            String sResBundle) {
        Object oA2[] = new Object[3];
        oA2[0] = oA;
        oA2[1] = oB;
        oA2[2] = oC;
        return formatFromBundle(sFormatString, oA2, sResBundle);
    }
    
    
    //
    // formatFromBundle (4 args)
    //
    public static String formatFromBundle(
            String sFormatString,
            Object oA,
            Object oB,
            Object oC,
            Object oD,
            String sResBundle) {
        Object oA2[] = new Object[4];
        oA2[0] = oA;
        oA2[1] = oB;
        oA2[2] = oC;
        oA2[3] = oD;
        return formatFromBundle(sFormatString, oA2, sResBundle);
    }
    
    
    //
    // formatFromBundle - main driver for the formatted string interface
    //
    public static String formatFromBundle(String sFormatString, Object oA[], String sResBundle) {
        // The format string is itself a resource key, so it is localised before any substitution.
        String s = get(sFormatString, sResBundle);
        
        try {
            int i = 0;
            // Each '%' must be followed by one digit from 1 to 9, naming an argument from 1. For
            // example, "%1 of %2" with ("3", "10") gives "3 of 10". A trailing '%' or a non-digit
            // makes charAt or parseInt throw, and the catch then reports the format string.
            while ((i = s.indexOf('%', i)) != -1) {
                int iArg = Integer.parseInt("" + s.charAt(i + 1));
                
                Debug.assertx(0 < iArg && iArg <= oA.length);
                
                String sSub = oA[iArg-1].toString();
                
                s = s.substring(0, i) + sSub + s.substring(i+2);
                
                // Skipping past the substituted text means a '%' inside an argument value is never
                // expanded again.
                i += sSub.length();
            }
        } catch (Exception e) {
            
            Debug.fail("Invalid Text format: " + s);
        }
        
        return s;
    }
    
    
    
    //
    // get text for one or more keys
    //
    
    //
    // isolate and localise a particular resource bundle string
    //
    public static String get(String sText) {
        return get(sText, "resources.text");
    }
    
    
    //
    // get text for one or more keys
    // (when processing prompts, an array of text is required)
    //
    public static String[] get(String[] saText) {
        return get(saText, "resources.text");
    }
    
    
    //
    // isolate and localise a particular resource bundle string
    //
    public static String get(String sText, String sResBundle) {
        String sLocalized;
   
        checkInit();
        
        // The cache is keyed by the key text alone, not by bundle. Once a key is cached, that text
        // is returned whatever bundle is asked for.
        sLocalized = (String)ht.get(sText);
        
        if (sLocalized == null)  {
            String sStrip;

            // strip leading T.
            if (sText.startsWith("T.")) {
                sStrip = sText.substring(2);
            } else {
                Log.log("WARNING: Missing T.:  " + sText);
                
                sStrip = sText;
            }           
            
            // retrieve text, or some default string
            sLocalized = lm.getString(
                    sResBundle,
                    locale,
                    Util.replaceString(sStrip, " ", "_"),
                    null);
            
            if (sLocalized == null) {
                sLocalized = sStrip;
            }
            
            // Fallbacks are cached as well. A missing key is looked up in the bundle and logged
            // only once per init.
            ht.put(sText, sLocalized);
        }
        
        return sLocalized;
    }
    
    
    //
    // get text for one or more keys
    // (when processing prompts, an array of text is required)
    //
    public static String[] get(String[] saText, String sResBundle) {
        String[] saLocalized = new String[saText.length];
        
        // localise each string
        for (int i=0; i < saText.length; i++) {
            saLocalized[i] = get(saText[i], sResBundle);
        }
        
        return saLocalized;
    }
    

    //
    // compare two (possibly-accented) strings
    //
    public static int compare(String sA, String sB) {
        checkInit();
        return collator.compare(sA, sB);
    }
    
    
    //
    // compare two (possibly-accented) strings - case-insensitive
    //
    public static int compareCI(String sA, String sB) {
        checkInit();
        return collatorCI.compare(sA, sB);
    }
    
    
    //
    // test two (possibly-accented) strings for equality
    //
    public static boolean equals(String sA, String sB) {
        checkInit();
        // Equality follows collation strength, not String.equals. Strings that differ only in ways
        // the sort rules ignore count as equal.
        return collator.equals(sA, sB);
    }
    
    
    //
    // test two (possibly-accented) strings for equality - case-insensitive
    //
    public static boolean equalsIgnoreCase(String sA, String sB) {
        checkInit();
        return collatorCI.equals(sA, sB);
    }
    
    
    //
    // test whether sA starts with sB.
    //
    public static boolean startsWith(String sA, String sB) {
        checkInit();
        
        // check length
        if (sB.length() > sA.length()) {
            // The length check keeps substring in range. The prefix is then compared with the same
            // collation rules as equals.
            return false;
        }
        
        // test sB for equality with corresponding characters in sA
        return equals(sB, sA.substring(0, sB.length()));
    }
    
    
    //
    // test whether sA starts with sB.
    // case-insensitive
    //
    public static boolean startsWithCI(String sA, String sB) {
        checkInit();

        // check length
        if (sB.length() > sA.length()) {
            return false;
        }

        // test sB for equality with corresponding characters in sA
        return equalsIgnoreCase(sB, sA.substring(0, sB.length()));
    }
    
    
    //
    // uppercase
    //
    public static String toUpperCase(String s) {
        // Uses the configured locale rather than the JVM default, so case mapping follows that
        // language's rules.
        return s.toUpperCase(locale);
    }
    
    
    //
    // lowercase
    //
    public static String toLowerCase(String s) {
        return s.toLowerCase(locale);
    }
    
    
    //
    // sort vector elements using a corresponding key set
    // (for objects not strings)
    //
    public static void sort(
            Vector v,
            StringSet ssKeys) {
        checkInit();
        sort(collator, v, ssKeys);
    }
    
    
    //
    // sort vector elements using the corresponding string keys
    // (for objects not strings)
    //
    public static void sortCI(
            Vector v,
            StringSet ssKeys) {
        checkInit();
        sort(collatorCI, v, ssKeys);
    }
    
    
    //
    // get allowable name characters
    //
    public static String getValidNameChars() {
        return sValidNameChars;
    }
    
    
    //
    // get allowable login characters
    //
    public static String getValidLoginChars() {
        return sValidLoginChars;
    }
    
    
    //
    // map accented characters to their non-accented equivalents
    //
    public static String mapAccentedChars(String s) {
        StringBuffer sb = new StringBuffer();
        int c = s.length();
        
        // extract non-accented characters, 0<=i<c
        //   replace char by base char
        for (int i=0; i < c; i++) {
            char ch = s.charAt(i);
            int j;
            
            // The two tables are aligned by position, so the character at index j maps to the one
            // at index j. For example, 'é' becomes 'e'. Characters not in the table pass through
            // unchanged, and both strings must stay the same length.
            if ((j = sAccentedChars.indexOf(ch)) == -1) {
                sb.append(ch);
            } else {
                sb.append(sNonAccentedChars.charAt(j));
            }
        }
        
        return sb.toString();
    }
    
    
    //
    // implementations (private)
    //
    
    //
    // sort vector elements using the corresponding string keys
    //
    private static void sort(
            Collator collator,
            Vector v,
            StringSet ssKeys) {
        long iStart = System.currentTimeMillis();
        int c = v.size();
                
        //
        // create sort object that bundles object values and keys (CollationKey objects for fast compare)
        //
        class SortObject {
            public Object o;
            public CollationKey ck;
            public SortObject(
                    Object o,
                    CollationKey ck) {
                this.o = o;
                this.ck = ck;
            }
        }
        
        // create array to be sorted
        SortObject soa[] = new SortObject[c];
        for (int i=0; i < c; i++) {
            // ssKeys must run parallel to v, with key i belonging to element i and at least
            // v.size() entries. Each key is converted once, so every comparison during the sort is
            // a cheap CollationKey compare rather than a full collation.
            soa[i] = new SortObject(v.elementAt(i), collator.getCollationKey(ssKeys.elementAt(i)));
        }
        
        //
        // create the basic sort comparator - it sorts our SortObject objects by key
        //
        class SortComparator implements Comparator {
            public int compare(Object oA, Object oB) {
                return ((SortObject)oA).ck.compareTo(((SortObject)oB).ck);
            }
        }
        
        //
        // sort by collation key
        //
        QuickSort qs = new QuickSort(soa, new SortComparator());
        
        qs.sort();

        // copy back into Vector v
        for (int j=0; j < c; j++) {
            // Only v is reordered. ssKeys keeps its original order and no longer lines up with v
            // after the sort.
            v.setElementAt(soa[j].o, j);
        }
        
        long iTime = System.currentTimeMillis() - iStart;
    }
    
    
    //
    // swap Vector elements
    //
    private static void swap(Vector v, int i, int j) {
        Object oSwap;
        
        oSwap = v.elementAt(i);
        v.setElementAt(v.elementAt(j), i);
        v.setElementAt(oSwap, j);
    }
    
    
    //
    // swap array elements
    //
    private static void swap(CollationKey[] ck, int i, int j) {
        CollationKey ckSwap;
        
        ckSwap = ck[i];
        ck[i] = ck[j];
        ck[j] = ckSwap;
    }
}
