/*
 * Pairs a department name with a probability and moves the pair through two stream formats: a
 * positional binary one, and a keyed one under the Department and Probability labels.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class FreqDeptInfo
{
    public String sDeptName; // This is the department name
    public double dProbability; // This is the probability

    public FreqDeptInfo(String sDeptName, double dProbability)
    {
        this.sDeptName = sDeptName;
        this.dProbability = dProbability;
    }

    public FreqDeptInfo(FreqDeptInfo fdi)
    {
        this(fdi.sDeptName, fdi.dProbability);
    }

    public FreqDeptInfo copy()
    {
        return new FreqDeptInfo(this);
    }

    public void write(DataOutputStream s) throws IOException
    {
        // writeUTF throws UTFDataFormatException for a name over 65535 encoded bytes and
        // NullPointerException for a null name.
        s.writeUTF(sDeptName);
        s.writeDouble(dProbability);
    }

    public static FreqDeptInfo read(DataInputStream s) throws IOException
    {
        // Fields must be read in the order write stores them: name, then probability.
        String sDeptName = s.readUTF();
        double dProbability = s.readDouble();
        return new FreqDeptInfo(sDeptName, dProbability);
    }

    public void write(VSDataOutputStream s)
    {
        s.write("Department", sDeptName);
        s.write("Probability", dProbability);
    }

    public static FreqDeptInfo read(VSDataInputStream s) throws DLException
    {
        String sDeptName = s.read("Department", "");
        double dProbability = s.read("Probability", 0.0);
        return new FreqDeptInfo(sDeptName, dProbability);
    }
}
