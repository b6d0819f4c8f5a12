package server;

import java.util.Vector;

// This is a set of signal objects kept in a vector.  Adding a
// signal that is already present has no effect.
//

public class SignalSet {

  private Vector vSignal = new Vector();

  
  public SignalSet() {}

  public SignalSet( Signal si ) { add(si); }
  
  /**
   * Vector.contains compares with equals, so what counts as a duplicate follows Signal.equals.
   * Returns false and leaves the set unchanged when the signal is already present.
   */
  public boolean add( Signal si ) {
    if (vSignal.contains(si)) return false;
    vSignal.addElement( si );
    return true;
  }

  /**
   * Each element goes through add, so signals already present are skipped. Passing this same set
   * adds nothing.
   */
  public void add( SignalSet sis ) {
    int i;
    for (i=0; i<sis.size(); ++i) add(sis.elementAt(i));
  }

  public void remove( Signal si ) { vSignal.removeElement(si); }


  public int indexOf( Signal si ) { return vSignal.indexOf(si); }

  public boolean contains( Signal si ) { return vSignal.contains(si); }
  
  public Signal elementAt( int i ) {
    // The index must be in 0..size()-1.
    Debug.assertx(0 <= i && i < size());
    return (Signal) vSignal.elementAt(i);
  }

  public int size() { return vSignal.size(); }


  public void empty() { vSignal.removeAllElements(); }
  
}
