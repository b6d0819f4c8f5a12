/*
 * Holds speech recognition parameters per grammar, parsed from a string of records separated by
 * "&", each a comma list of grammar name, rejection threshold, grammar feedback, end-point
 * seconds, pruning, barge-in and confirm threshold. init picks the frequent-department or plain
 * string from the server config and builds two static tables keyed by grammar name, one from the
 * built-in defaults and one from the configured string, so init must run before any lookup.
 * Lookups fall back to the "default" record for unknown grammars, and SRT parameters can override
 * some fields on a fresh copy.
 */
package server;

import java.util.Hashtable;

/**
 * Recognition parameters for SRT or CMGrammarState.
**/
public class RecParms
{
    private static Hashtable ht;
    private static Hashtable htDefault;

    /**
     * The configured string chosen by init, returned unchanged by getRecParms.
     */
    private static String sRecParms;

    /**
     * Canonical form rebuilt by makeParms from the parsed fields, so it holds all seven fields
     * even when the source record was short.
     */
    public String sParms;
    public String sGrammarName;
    public int iRejectionThreshold;
    public boolean bGrammarFeedback;
    /**
     * Holds fractional seconds, such as 2.0.
     */
    public double iEndPointSecs;
    public int iPruning;
    public boolean bBargeIn;
    public int iConfirmThreshold;

    private static final String sDefaultParms =
        "mainmenu,42,true,2.0,1050,true,50&default,40,true,2.0,1000,true,50";
    private static final String sDefaultFreqDeptParms =
        "mainmenu,38,true,2.0,1250,true,50&default,40,true,2.0,1000,true,50";

    public static void init(Server s)
    {
        ServerConfig sc = s.getConfig();
        sRecParms = sc.isEnableFreqDepts()
            ? sc.getFreqDeptRecParms(sDefaultFreqDeptParms)
            : sc.getRecParms(sDefaultParms);
        // Defaults must be built first: the constructor fills missing fields from htDefault, which
        // parsing the configured string relies on; the built-in strings carry all seven fields, so
        // building them needs no lookup.
        htDefault = createHash(sDefaultParms);
        ht = createHash(sRecParms);
    }

    private static Hashtable createHash(String sParms)
    {
        Hashtable ht = new Hashtable();
        // One record per grammar; a later record for the same name replaces an earlier one.
        StringSet ssParms = StringSet.fromDelimited(sParms, "&");
        for (int i = 0; i < ssParms.size(); i++)
        {
            RecParms rp = new RecParms(ssParms.elementAt(i));
            ht.put(rp.sGrammarName, rp);
        }
        // Ensures each table has a default entry so unknown names have a fallback; the configured
        // table takes the built-in default record.
        if (ht.get("default") == null)
        {
            ht.put("default", getDefaultParms("default"));
        }
        return ht;
    }

    public RecParms(String sRecParms)
    {
        StringSet ss = StringSet.fromDelimited(sRecParms, ",");
        sGrammarName = getString(ss, 0);
        // Short records borrow missing fields from the built-in record for the same grammar, or
        // default: "mainmenu,45" takes 45 and the rest, true,2.0,1050,true,50, from the built-in
        // mainmenu record.
        iRejectionThreshold = (ss.size() > 1) ?
            getInt(ss, 1) : getDefaultParms(sGrammarName).iRejectionThreshold;
        bGrammarFeedback = (ss.size() > 2) ?
            getBoolean(ss, 2) : getDefaultParms(sGrammarName).bGrammarFeedback;
        iEndPointSecs = (ss.size() > 3) ?
            getDouble(ss, 3) : getDefaultParms(sGrammarName).iEndPointSecs;
        iPruning = (ss.size() > 4) ?
            getInt(ss, 4) : getDefaultParms(sGrammarName).iPruning;
        bBargeIn = (ss.size() > 5) ?
            getBoolean(ss, 5): getDefaultParms(sGrammarName).bBargeIn;
        iConfirmThreshold = (ss.size() > 6) ?
            getInt(ss, 6) : getDefaultParms(sGrammarName).iConfirmThreshold;
        sParms = makeParms();
    }

    private String makeParms()
    {
        return sGrammarName + ","
            + iRejectionThreshold + ","
            + (bGrammarFeedback ? "true" : "false") + ","
            + iEndPointSecs + ","
            + iPruning + ","
            + (bBargeIn ? "true" : "false") + ","
            + iConfirmThreshold;
    }

    public static String getRecParms()
    {
        return sRecParms;
    }

    public static RecParms getParms(String sGrammarName)
    {
        return getParms(sGrammarName, ht);
    }

    private static RecParms getDefaultParms(String sGrammarName)
    {
        return getParms(sGrammarName, htDefault);
    }

    private static RecParms getParms(String sGrammarName, Hashtable ht)
    {
        RecParms rp = (RecParms)ht.get(sGrammarName);
        // Unknown names recurse once to "default", which createHash always adds, so the recursion
        // ends.
        return (rp == null) ? getParms("default", ht) : rp;
    }

    /**
     * Returns the parameters for the grammar with the SRT overrides applied.
     */
    public static RecParms getParms(SRTParms srp)
    {
        // Rebuilding from the canonical string gives a new object, so the overrides below do not
        // change the shared table entry.
        RecParms rp = new RecParms(getParms(srp.sGrammarName).sParms);
        // -1 and an empty string mark SRT fields left unset; barge-in and confirm threshold are
        // not overridden here.
        if (srp.iPruning != -1)
        {
            rp.iPruning = srp.iPruning;
        }
        if (srp.iRejectionThreshold != -1)
        {
            rp.iRejectionThreshold = srp.iRejectionThreshold;
        }
        if (!srp.sGrammarFeedback.equals(""))
        {
            rp.bGrammarFeedback = srp.sGrammarFeedback.equalsIgnoreCase("true");
        }
        if (srp.iEndPointSecs != -1)
        {
            rp.iEndPointSecs = srp.iEndPointSecs;
        }
        // sParms must be rebuilt or it would still show the values before the overrides.
        rp.sParms = rp.makeParms();
        return rp;
    }

    public String toString()
    {
        return sParms;
    }

    private String getString(StringSet ss, int iField)
    {
        try
        {
            return ss.elementAt(iField).trim();
        }
        catch (Exception e)
        {
            Debug.fail(e);
            return null;
        }
    }
    
    private int getInt(StringSet ss, int iField)
    {
        try
        {
            return Integer.parseInt(getString(ss, iField));
        }
        catch (Exception e)
        {
            // A missing or non-numeric field yields 0 after Debug.fail.
            Debug.fail(e);
            return 0;
        }
    }
    
    private double getDouble(StringSet ss, int iField)
    {
        try
        {
            return Double.parseDouble(getString(ss, iField));
        }
        catch (Exception e)
        {
            Debug.fail(e);
            return 0;
        }
    }
    
    private boolean getBoolean(StringSet ss, int iField)
    {
        // Any text other than true, in any case, reads as false.
        return (getString(ss, iField)).equalsIgnoreCase("true");
    }
}
