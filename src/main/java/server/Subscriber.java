/*
 * A phone number kind that never counts as internal, and whose access code and toll-free status
 * come from lookups keyed on the area code joined with its digits.
 */
package server;

class Subscriber extends PhoneNumber
{
    public Subscriber(Site sit, String sSubscriber, String sPost, String sPIN)
    {
        super(5, sit, sSubscriber, sPost, sPIN);
    }
    public String getAccessCode()
    {
        // When the lookup finds no entry, the local access code is used instead.
        String sAccessCode = ti.acs.getAccessCode(ti.sAreaCode +  sDigits);
        if (sAccessCode != null)
            return  sAccessCode;
        return ti.sLocalAccess;
    }

    public String getPhoneNo()
    {
        if (ti.bSevenDigit)
            return sPhoneNo;
        return ti.sAreaCode + sPhoneNo;
    }

    public boolean isInternal()
    {
        return false;
    }

    public boolean isTollFree()
    {
        Boolean bTollFree = ti.tis.isTollFree(ti.sAreaCode + sDigits);
        // A missing lookup result counts as toll free.
        return bTollFree == null || bTollFree.booleanValue();
    }
}
