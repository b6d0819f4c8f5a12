/*
 * Parses the comma-separated record-parameter string from config into a start silence, an end
 * silence, a grammar-feedback flag and an end-point time, and keeps one shared instance.
 * getRecordParms returns null until init has run.
 */
package server;

/**
 * Manages the record parameter we get from the config files.
 * This is a global (very) controlled via the config file.
 * 
 */
public class RecordParms
{
    private static RecordParms rp;
    private static String sRecordParms;
    
    public String sParms;
    public double dStartSilence;
    public double dEndSilence;
    public boolean bGrammarFeedback;
    public double dEndPointSecs;
    
    /**
     * This parses to start 0.6, end 0.65, feedback false and end point 0.75.
     */
    private static final String sDefaultParms = "0.6,0.65,false,.75";
    
    public static void init(Server s)
    {
        sRecordParms = s.getConfig().getRecordParms(sDefaultParms);
        rp = new RecordParms(sRecordParms);
    }
    
    public RecordParms(String sParms)
    {
        StringSet ss = StringSet.fromDelimited(sParms, ",");
        this.sParms = sParms;
        dStartSilence = getDouble(ss, 0);
        dEndSilence = getDouble(ss, 1);
        bGrammarFeedback = getBoolean(ss, 2);
        dEndPointSecs = getDouble(ss, 3);
    }

    public static RecordParms getRecordParms()
    {
        return rp;
    }
    
    public String toString() { return sParms; }
   
    ////////////////////////
    // internals
    
    private String getString(StringSet ss, int iField)
    {
        try
        {
            // A missing field makes elementAt throw. The failure is reported through Debug.fail
            // and, if that returns, the result is null.
            return ss.elementAt(iField).trim();
        }
        catch (Exception e)
        {
            Debug.fail(e);
            return null;
        }
    }
    
    private double getDouble(StringSet ss, int iField)
    {
        try
        {
            // A null or non-numeric field lands in the catch and yields 0.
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
        // Only a case-insensitive "true" gives true.
        return getString(ss, iField).equalsIgnoreCase("true");
    }
}
