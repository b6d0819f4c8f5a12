/*
 * Ordered set of CallMan objects backed by a Vector: insertion order is kept and an element
 * already present is not added again.
 */
package server;

import java.util.Vector;

public class CallManSet
{
  private Vector               vCallMan = new Vector();

  public			       CallManSet        () {}
  public                       CallManSet        (CallMan cm) { add(cm); }
  /**
   * Presence is tested with Vector.contains, which uses equals. The result is true only when cm
   * was newly appended.
   */
  public boolean               add               (CallMan cm)
  { if (vCallMan.contains(cm))
    { return false;
    }
    else
    { vCallMan.addElement(cm);
      return true;
    }
  }
  public void                  add               (CallManSet cms)
  { for (int i = 0; i < cms.size(); i++)
    { add(cms.elementAt(i));
    }
  }
  public void                  remove            (CallMan cm)
  { vCallMan.removeElement(cm);
  }
  public int                   indexOf           (CallMan cm)
  { return vCallMan.indexOf(cm);
  }
  public boolean               contains          (CallMan cm)
  { return vCallMan.contains(cm);
  }
  /**
   * The index must lie in 0 to size()-1, and Debug.assertx checks this before the cast.
   */
  public CallMan               elementAt         (int i)
  { Debug.assertx(0 <= i && i < size());
    return (CallMan)vCallMan.elementAt(i);
  }
  public int                   size              () { return vCallMan.size(); }
}
