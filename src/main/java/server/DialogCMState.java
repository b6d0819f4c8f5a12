/*
 * Turns a recognizer result set into the next state. apply checks that the set is non-empty and
 * prunes non-isomorphic interpretations. It then takes the first result through the universal,
 * phone and permission checks before switching to that result's action state.
 */
package server;

abstract class DialogCMState extends SpeechCMState
{
    public DialogCMState(String sState, CallMan cm)
    {
        super(sState, cm);
    }
    
    /**
     * Each check returns false once it has dealt with the input itself, so the later steps are
     * skipped.
     */
    public void apply(DialogResultSet rs)
    {
        if (checkEmpty(rs))
         if (checkNonIsomorphic(rs))
            apply(rs.getFirst());
    }
    
    protected void apply(DialogResult r)
    {
        if (checkUniversal(r))
         if (checkPermissions(r))
         {
            r.reportRecResult();
            setState(r.getActionState(cm));
         }
    }
    
    protected boolean checkEmpty(DialogResultSet rs)
    {
        if (rs.size() >= 1)
            return true;
        
        // An empty set in an aborted state is dropped silently; otherwise handleNoResult decides
        // what happens.
        if (!isAborted())
            handleNoResult();
        
        return false;
    }

    protected boolean checkNonIsomorphic(DialogResultSet rs)
    {
        for (int i = 0; i < rs.size(); i++) {
            rs.elementAt(i).preferIsomorphicInterpretations();
        }
        // Always true: it only prunes interpretations and never stops apply.
        return true;
    }

    /**
     * The base versions only call Debug.fail, so a state that can see these cases must override
     * them.
     */
    protected void handleNoResult()
    {
        Debug.fail();
    }
    
    protected void handleNoSpeech()
    {
        Debug.fail();
    }
    
    // Universal results are applied here; returns false if the result was universal.
    protected boolean checkUniversal(DialogResult r)
    {
        if (!r.isUniversal())
            return true;
        
        r.reportRecResult();
        ((UniversalResult)r).apply(this);
        return false;
    }

    protected boolean checkPermissions(DialogResult r)
    {
        // The phone check comes before the user-permission check, so a badge-only command gets
        // that prompt even when permissions are also missing.
        if (ph != null &&
            !isEnabledForPhone(r))
        {
            promptBye(r.getBadgeOnlyPrompt());
            return false;
        }
        
        if (!r.hasPermissions()) 
        {
            promptBye(r.getPermissionsPrompt());
            return false;
        }
        
        return true;
    }
    
    private boolean isEnabledForPhone(DialogResult r)
    {
        if (r.isEnabledForPhone())
            return true;
        
        if (u != null &&
            u.isCiscoPhone())
            return r.isEnabledForCiscoPhone();
        
        return false;
    }

    public abstract void handleCancel(); 
}
