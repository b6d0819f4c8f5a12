/*
 * Holds a bit set of department options and reads or writes it either as one raw int or as a named
 * set in a VarSet stream.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DepartmentInfo
{
    // Department options
    public final static int boFirstName = 1<<0;
    public final static int boFullName = 1<<1;

    public final static int boDefault = boFirstName | boFullName;

    /**
     * Listed in the same order as the option bits, for the VarSet read and write.
     */
    public static final String[] saOptions = {
        "Rec First Name and Department",
        "Rec Full Name and Department"
    };

    // State
    public int iOptions;

    /**
     * Create the default department info, using ServerConfig default options.
     */
    public DepartmentInfo(ServerConfig sc) {
        iOptions = sc.getDepartmentOptions();
    }

    /**
     * Create the department info with all options turned off.
     */
    public DepartmentInfo() {
    }

    /**
    * Create a copy of a department info
      */
    public DepartmentInfo(DepartmentInfo di) {
        iOptions = di.iOptions;
    }

    public DepartmentInfo copy() {
        return new DepartmentInfo(this);
    }

    public boolean hasOptions(long iMask) {
        // True only if every bit of the mask is set. With iOptions = boFirstName,
        // hasOptions(boDefault) gives 1 & 3 = 1, not 3, so the result is false.
        return (iOptions & iMask) == iMask;
    }

    public void setOptions(long iMask, boolean bSet) {
        // The compound assignment narrows the long mask back to int, so only its low 32 bits
        // matter.
        if (bSet) iOptions |= iMask;
        else iOptions &= ~iMask;
    }

    // I/O
    public void write(DataOutputStream s)
    throws IOException
    {
        s.writeInt(iOptions);
    }

    public static DepartmentInfo read(DataInputStream s)
    throws IOException
    {
        DepartmentInfo di = new DepartmentInfo();
        di.iOptions = s.readInt();
        return di;
    }

    // VarSet I/O
    public void write(VSDataOutputStream s, String sKey)
    {
        s.writeSet(sKey);
        s.write(saOptions, iOptions);
        s.endWriteSet();
    }

    public static DepartmentInfo read(VSDataInputStream s, String sKey, DepartmentInfo diDefault)
    throws DLException
    {
        // A missing key yields a copy of the default, so callers can change the result without
        // touching diDefault.
        if (!s.readSet(sKey)) return diDefault.copy();

        DepartmentInfo di = new DepartmentInfo();
        di.iOptions = s.read(saOptions, diDefault.iOptions);
        s.endReadSet();
        return di;
    }
}
