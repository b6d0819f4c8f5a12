/*
 * Holds an ordered, growable list of FreqDeptInfo entries, each with a department name and a
 * probability. It supports copies, lookup by name, and summing and scaling of the probabilities.
 * It has two serialized forms: the binary form writes a count followed by each entry, and the
 * VSData form wraps the entries in a keyed set with one nested set per entry. Reading the keyed
 * form falls back to a copy of a supplied default when the key is absent.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class FreqDeptInfoSet
  {
    private Vector vFreqDeptInfo = new Vector();

    public FreqDeptInfoSet()
      {
      }

    /**
     * Builds the new set from the copy() of each entry of fdis, in the same order, rather than
     * adding the entries of fdis themselves.
     */
    public FreqDeptInfoSet(FreqDeptInfoSet fdis)
      {
        this();
        for (int i=0; i<fdis.size(); i++)
          {
            addMulti(fdis.elementAt(i).copy());
          }
      }

    public FreqDeptInfoSet copy()
      {
        return new FreqDeptInfoSet(this);
      }

    public FreqDeptInfo elementAt(int i)
      {
        return (FreqDeptInfo)vFreqDeptInfo.elementAt(i);
      }

    /**
     * Appends without looking for an entry of the same name, so duplicates are kept; find() then
     * reports only the first.
     */
    public void addMulti(FreqDeptInfo fdi)
      {
        vFreqDeptInfo.addElement(fdi);
      }

    /**
     * Linear scan giving the index of the first entry whose name equals sDeptName, or -1 when none
     * does or the set is empty; sDeptName must be non-null because equals is called on it.
     */
    public int find(String sDeptName)
      {
        int c = size();
        for (int i=0; i<c; i++)
          {
            if (sDeptName.equals(elementAt(i).sDeptName)) return i;
          }
        return -1;
      }

    public StringSet getDeptNames()
      {
        StringSet ss = new StringSet();
        for (int i=0; i<size(); i++)
          {
            ss.addMulti(elementAt(i).sDeptName);
          }
        return ss;
      }

    /**
     * Returns 0.0 for an empty set; entries of 0.2 and 0.3 give 0.5.
     */
    public double getTotalProbability()
      {
        double dTotal = 0.0;
        for (int i=0; i<size(); i++)
          {
            dTotal = dTotal + elementAt(i).dProbability;
          }
        return dTotal;
      }

    /**
     * Scales each probability in place; with a total of 0.5, a factor of 1/0.5 = 2.0 turns 0.2 and
     * 0.3 into 0.4 and 0.6, which sum to 1.
     */
    public void adjustProbabilities(double dFactor)
      {
        for (int i=0; i<size(); i++)
          {
            elementAt(i).dProbability = elementAt(i).dProbability * dFactor;
          }
      }

    public int size()
      {
        return vFreqDeptInfo.size();
      }

    /**
     * The count goes first because read() uses it to know how many entries follow, so the two
     * methods must stay in step.
     */
    public void write(DataOutputStream s)
        throws IOException
      {
        int c = size();
        s.writeInt(c);
        for (int i=0; i<c; i++)
          {
            elementAt(i).write(s);
          }
      }

    public static FreqDeptInfoSet read(DataInputStream s)
        throws IOException
      {
        FreqDeptInfoSet fdis = new FreqDeptInfoSet();
        int c = s.readInt();
        for (int i=0; i<c; i++)
          {
            fdis.addMulti(FreqDeptInfo.read(s));
          }
        return fdis;
      }

    public void write(VSDataOutputStream s, String sKey)
      {
        s.writeSetX(sKey);
        for (int i=0; i<size(); i++)
          {
            s.writeSet();
            elementAt(i).write(s);
            s.endWriteSet();
          }
        s.endWriteSet();
      }

    /**
     * When sKey is absent, returns a new set built from fdisDefault, never fdisDefault itself, so
     * fdisDefault must be non-null on that path. Otherwise each nested set i is opened, read as
     * one entry and closed, and then the outer set is closed.
     */
    public static FreqDeptInfoSet read(VSDataInputStream s, String sKey, FreqDeptInfoSet fdisDefault)
        throws DLException
      {
        if (!s.readSetX(sKey))
          {
            return fdisDefault.copy();
          }
        FreqDeptInfoSet fdis = new FreqDeptInfoSet();
        for (int i=0; i<s.size(); i++)
          {
            s.readSet(i);
            fdis.addMulti(FreqDeptInfo.read(s));
            s.endReadSet();
          }
        s.endReadSet();
        return fdis;
      }

  }
