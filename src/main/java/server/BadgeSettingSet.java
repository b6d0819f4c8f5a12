/*
 * Holds an ordered list of badge settings, with lookups by device type and name, merging, and
 * binary or keyed serialization. addMulti appends without checking for duplicates, whereas merge
 * replaces entries that share a device type and name. Copies and filtered results hold the same
 * BadgeSetting objects as the source set, not new ones.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class BadgeSettingSet
{
    private Vector vBadgeSettings = new Vector();

    public BadgeSettingSet()
    {
        // do nothing
    }

    /**
     * The new list is independent of the source, but its BadgeSetting elements are shared with it.
     */
    public BadgeSettingSet(BadgeSettingSet bss)
        {
            this();
            for (int i = 0; i < bss.size(); i++) {
                BadgeSetting bs = bss.elementAt(i);
                    addMulti(bs);
            }
        }

    public BadgeSettingSet copy()
    {
        return new BadgeSettingSet(this);
    }

    public void addMulti(BadgeSetting bs)
    {
        vBadgeSettings.addElement(bs);
    }

    public BadgeSetting elementAt(int i)
    {
        Debug.assertx(0 <= i && i < size());
        return (BadgeSetting)vBadgeSettings.elementAt(i);
    }

    public int size()
    {
        return vBadgeSettings.size();
    }

    public BadgeSettingSet find(int iDeviceType)
        {
            // Passing -1 returns every setting, including those for specific types.
            if (iDeviceType == -1)
                return copy();

            BadgeSettingSet bss = new BadgeSettingSet();
            for (int i = 0; i < size(); i++) {
                BadgeSetting bs = elementAt(i);
                // An unqualified badge setting applies to all types of badges.
                if (bs.iDeviceType == -1 || bs.iDeviceType == iDeviceType)
                        bss.addMulti(bs);
            }

            return bss;
        }
    
    /**
     * Matches the exact device type and name and returns the first match; here -1 is not a
     * wildcard, and null means no match.
     */
    public BadgeSetting find(int iDeviceType, String sName)
        {
            for (int i = 0; i < size(); i++) {
                BadgeSetting bs = elementAt(i);
                if (bs.iDeviceType == iDeviceType && bs.sName.equals(sName))
                    return bs;
            }//for

            return null;
        }
    
    /**
     * An existing setting with the same type and name is replaced at its position, keeping the
     * order; unmatched settings are appended.
     */
    public void merge(BadgeSettingSet bss)
        {
            for (int i = 0; i < bss.size(); i++) {
                BadgeSetting bs = bss.elementAt(i);

                BadgeSetting bsF = find(bs.iDeviceType, bs.sName);
                if (bsF == null)
                    addMulti(bs);
                else
                    vBadgeSettings.setElementAt(bs, vBadgeSettings.indexOf(bsF));
            }//for
        }
    
    /**
     * The binary form is a count followed by that many settings, matching write.
     */
    public static BadgeSettingSet read(DataInputStream s) throws IOException
    {
        BadgeSettingSet bss = new BadgeSettingSet();

        int c = s.readInt();
        for (int i = 0; i < c; i++) {
            bss.addMulti(BadgeSetting.read(s));
        }

        return bss;
    }

    public void write(DataOutputStream s) throws IOException
    {
        int c = size();
        s.writeInt(c);
        for (int i = 0; i < c; i++) {
            elementAt(i).write(s);
        }
    }

    /**
     * Each setting is written in its own nested set inside the outer set named by sKey.
     */
    public void write(VSDataOutputStream s, String sKey)
    {
        s.writeSetX(sKey);
        for (int i = 0; i < size(); i++) {
            s.writeSet();
            elementAt(i).write(s);
            s.endWriteSet();
        }
        s.endWriteSet();
    }

    public static BadgeSettingSet read(VSDataInputStream s, String sKey, BadgeSettingSet bssDefault) throws DLException
    {
        // A missing key yields a copy of the default, so callers can change the result without
        // altering bssDefault.
        if (!s.readSetX(sKey))
            return bssDefault.copy();

        BadgeSettingSet bss = new BadgeSettingSet();
        for (int i = 0; i < s.size(); i++) {
            s.readSet(i);
            bss.addMulti(BadgeSetting.read(s));
            s.endReadSet();
        }
        s.endReadSet();

        return bss;
    }

    /**
     * Produces name=value[type] joined by commas, for example "vol=5[-1],ring=loud[2]"; an empty
     * set gives "".
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < size(); i++) {
            if (i > 0)
                sb.append(",");
            BadgeSetting bs = elementAt(i);
            sb.append(new StringBuffer().append(bs.sName).append("=").append(bs.sValue).append("[").append(bs.iDeviceType).append("]").toString());
        }

        return sb.toString();
    }

}
