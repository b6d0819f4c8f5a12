/*
 * Holds one numbered result of a SpeechDialog and answers questions about it by passing iResult to
 * the dialog, which keeps the slots, confidences and interpretations. Subclasses override hooks
 * for ambiguity, names, permissions, phone limits and the action state. The base defaults describe
 * a non-universal result that needs no permissions and is allowed on phones. Results can be
 * chained through setNext and getNext.
 */
package server;

public abstract class DialogResult
{
    protected SpeechDialog d;
    protected Recognizer re;
    protected int iResult;
    /**
     * Next result in a chain built with setNext; it is null until set.
     */
    protected DialogResult rNext;
    
    protected DialogResult(SpeechDialog d, int iResult)
    {
        this.d = d;
        this.iResult = iResult;
        this.re = d.getRecognizer();
    }
    
    public int getResultNo()
    {
        return iResult;
    }
    
    public void setNext(DialogResult rNext)
    {
        this.rNext = rNext;
    }

    public DialogResult getNext()
    {
        return rNext;
    }
    
    public Party getParty()
    {
        return d.getParty();
    }

    public User getUser()
    {
        return d.getUser();
    }
    
    public int getConfidence()
    {
        return d.getConfidence(iResult);
    }
    
    public int getConfirmThreshold()
    {
        return d.getRecParms().iConfirmThreshold;
    }
    
    public int getConfirmConfidenceDelta()
    {
        return d.getServer().getConfig().getConfirmConfidenceDelta();
    }
    
    public SpeechDialog getDialog()
    {
        return d;
    }
    
    public boolean isAssigned(String sSlot)
    {
        return d.isAssigned(iResult, sSlot);
    }

    public String getStringValue(String sSlot)
    {
        return d.getStringValue(iResult, sSlot);
    }
    
    public boolean isAmbiguous()
    {
        // The base getAmbiguousSlot returns null, so a result is unambiguous unless a subclass
        // names a slot.
        return getAmbiguousSlot() != null;
    }
    
    public String getAmbiguousSlot()
    {
        return null;
    }
    
    public void resolveSiteAmbiguities()
    {
    }

    public void preferUndeletedNameInterps()
    {
    }

    public boolean checkUndeletedNames()
    {
        return true;
    }

    public StringSet getNames()
    {
        return new StringSet();
    }

    /**
     * Name slots are left out of the value comparison in isIsomorphic; the base treats no slot as
     * a name slot.
     */
    protected boolean isNameSlot(String sSlot)
    {
        return false;
    }

    /**
     * Rejects all interpretations not isomorphic to the first unrejected one. 
     */
    public void preferIsomorphicInterpretations()
    {
        // Example: with three interpretations and 0 as the first unrejected, 1 and 2 are each
        // compared with 0 and rejected if they differ. Interpretations before the first unrejected
        // one are not touched.
        if (d.getCountInterps(iResult) > 1)
        {
            int i = d.getFirstUnrejected(iResult);
            for (int j = i+1; j < d.getCountInterps(iResult); j++)
                if (!isIsomorphic(this, i, j))
                    d.rejectInterp(iResult, j);
        }
    }

    public boolean isIsomorphic(DialogResult r)
    {
        return isIsomorphic(r,
            d.getFirstUnrejected(iResult),
            r.d.getFirstUnrejected(r.getResultNo()));
    }

    /**
     * i and j are interpretation indexes in this result and in r. The assigned slot sets must
     * match exactly, then every non-name slot value must be equal.
     */
    public boolean isIsomorphic(DialogResult r, int i, int j)
    {
        StringSet ssSlots = d.getAssignedSlots(iResult, i);
        if (!ssSlots.equals(r.d.getAssignedSlots(r.getResultNo(), j)))
            return false;
        
        for (int iSlot = 0; iSlot < ssSlots.size(); iSlot++)
        {
            String sSlot = ssSlots.elementAt(iSlot);
            if (!isNameSlot(sSlot)
                    && !d.getStringValue(iResult, i, sSlot).equals
                (r.d.getStringValue(r.getResultNo(), j, sSlot)))
                
                return false;
        }
        
        return true;
    }
    
    public boolean hasPermissions()
    {
        long iPermissions = getPermissions();
        // Zero required permissions passes even without a user; otherwise a null user fails.
        return iPermissions == 0L ||
            getUser() != null &&
            getUser().hasPermissions(iPermissions);
    }
    
    public long getPermissions()
    {
        return 0L;
    }
    
    public Prompt getPermissionsPrompt()
    {
        // Reached from a caller only when hasPermissions is false, which the zero default of
        // getPermissions never causes. So a subclass hits it only if it requires permissions
        // without overriding this.
        Debug.fail();
        return null;
    }
    
    public Prompt getBadgeOnlyPrompt()
    {
        // Generic prompt for all commands that may be invoked only from the badge.
        return new AtomPrompt("P.command_available_only_from_badge");
    }
    
    public boolean isUniversal()
    {
        return false;
    }
    
    public boolean isNoSpeechResult()
    {
        return false;
    }
    
    public boolean isEnabledForPhone()
    {
        return true;
    }
    
    public boolean isEnabledForCiscoPhone()
    {
        // Cisco phones default to the general phone rule.
        return isEnabledForPhone();
    }
    
    public abstract CMState getActionState(CallMan cm);
    
    public boolean isVerificationEnabled()
    {
        Debug.fail();
        return false;
    }
    
    public String getSVKey()
    {
        Debug.fail();
        return null;
    }
    
    public boolean isValid()
    {
       return true;
    }
    
    public void setAccepted(boolean bAccepted)
    {
       Debug.fail();
    }
    
    public void reportRecResult()
    {
        // No-speech results are not reported to the recognizer.
        if (!isNoSpeechResult())
            d.getRecognizer().reportRecResult("Recognized", getConfidence(), toString());
    }
}
