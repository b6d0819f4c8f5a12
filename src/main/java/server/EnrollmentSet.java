package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An ordered list that keeps duplicates. Membership, removal and set operations all use
 * Enrollment.equals.
 */
public class EnrollmentSet
{
  private Vector vEnrollments = new Vector();

  public EnrollmentSet()
  {
  }

  public EnrollmentSet(Enrollment e)
  {
    this();
    addMulti(e);
  }

  /**
   * The new set holds the same Enrollment objects. Changes to one set's membership do not affect
   * the other.
   */
  public EnrollmentSet(EnrollmentSet es)
  {
    this();
    for (int i=0; i<es.size(); i++)
      addMulti(es.elementAt(i));
  }

  public EnrollmentSet copy()
  {
    return new EnrollmentSet(this);
  }

  public Enrollment elementAt(int i)
  {
    Debug.assertx(0 <= i && i < size());
    return (Enrollment)vEnrollments.elementAt(i);
  }

  public int size()
  {
    return vEnrollments.size();
  }

  public void addMulti(Enrollment e)
  {
    vEnrollments.addElement(e);
  }

  public void addMulti(EnrollmentSet es)
  {
    for (int i=0; i<es.size(); i++)
      addMulti(es.elementAt(i));
  }

  /**
   * Runs backwards so removals do not shift elements still to be checked.
   */
  public void remove(Enrollment e) // remove all instances of e
  {
    for (int i=size(); i-- > 0; )
    {
      if (elementAt(i).equals(e))
        vEnrollments.removeElementAt(i);
    }
  }

  /**
   * Keeps this set's order and duplicates. An element is kept if any equal element is in es.
   */
  public EnrollmentSet intersect(EnrollmentSet es)
  {
    EnrollmentSet esI = new EnrollmentSet();

    for (int i=0; i<size(); i++)
    {
      if (es.contains(elementAt(i)))
        esI.addMulti(elementAt(i));
    }

    return esI;
  }

  public EnrollmentSet difference(EnrollmentSet es)
  {
    EnrollmentSet esD = new EnrollmentSet();

    for (int i=0; i<size(); i++)
    {
      if (!es.contains(elementAt(i)))
        esD.addMulti(elementAt(i));
    }

    return esD;
  }

  public boolean contains(Enrollment e)
  {
    for (int i=0; i<size(); i++)
    {
      if (e.equals(elementAt(i)))
        return true;
    }

    return false;
  }

  // get all enrollments matching the specified name and user name;
  // if a name or user name is the empty string, any name or user name
  // will be considered a match

  public EnrollmentSet getEnrollments(String sUserName, String sName)
  {
    EnrollmentSet es = new EnrollmentSet();

    for (int i=0; i<size(); i++)
    {
      Enrollment e = elementAt(i);
      if (enrollmentMatches(e, sUserName, sName))
        es.addMulti(e);
    }

    return es;
  }

  public StringSet getNames()
  {
    StringSet ssNames = new StringSet();

    for (int i=0; i<size(); i++)
      ssNames.add(elementAt(i).sName);

    return ssNames;
  }

  // remove all enrollments matching the user name and name

  public void removeEnrollments(String sUserName, String sName)
  {
    for (int i=0; i<size(); i++)
    {
      Enrollment e = elementAt(i);

      if (enrollmentMatches(e, sUserName, sName))
      {
        remove(e);
        i--; // the next element has moved into this slot
      }
    }
  }

  // return the first enrollment with the same voice phrase id, or null if none is found

  public Enrollment findPhraseID(String sPhraseID)
  {
    for (int i=0; i<size(); i++)
    {
      if (elementAt(i).sPhraseID.equals(sPhraseID))
        return elementAt(i);
    }

    return null;
  }

  // stream read/write methods

  public void write(DataOutputStream s) throws IOException
  {
    // Format is a count followed by each enrollment. read must consume the same order.
    s.writeInt(size());

    for (int i=0; i<size(); i++)
      elementAt(i).write(s);
  }

  public static EnrollmentSet read(DataInputStream s) throws IOException
  {
    EnrollmentSet es = new EnrollmentSet();

    int c = s.readInt();

    for (int i=0; i<c; i++)
      es.addMulti(Enrollment.read(s));

    return es;
  }

  // keyed read/write; the user name is passed in on read rather than
  // being written with every enrollment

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

  public static EnrollmentSet read(VSDataInputStream s, String sKey, String sUserName, EnrollmentSet esDefault) throws DLException
  {
    // A missing key yields a copy of esDefault, so the caller's default is never shared with the
    // result.
    if (!s.readSetX(sKey))
      return esDefault.copy();

    EnrollmentSet es = new EnrollmentSet();

    for (int i=0; i<s.size(); i++)
    {
      s.readSet(i);
      es.addMulti(Enrollment.read(s, sUserName));
      s.endReadSet();
    }

    s.endReadSet();

    return es;
  }

  /////////// Private ////////////////

  private boolean enrollmentMatches(Enrollment e, String sUserName, String sName)
  {
    return (sUserName.equals("") || sUserName.equals(e.sUserName)) && (sName.equals("") || sName.equals(e.sName));
  }
}
