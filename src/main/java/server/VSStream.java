package server;

import java.util.Vector;

//----------------------------------------------------------------------------
// VSStream
//----------------------------------------------------------------------------

// Utility class for subclasses that push VSets onto a stack as the current
// subset (for reading or writing nested subsets).  Saved subsets are labeled
// by strings to aid in subset matching.
//
public class VSStream
  {
    // kss
    //
    // Stack of saved subsets.
    //
    protected VSetStack	kss = new VSetStack();
			/**
			 * vVSets and ssLabels are parallel: push adds to both and pop removes from both, so
			 * index i in one always pairs with index i in the other.
			 */
			private class VSetStack
			  { private Vector	vVSets  = new Vector();
			    private StringSet	ssLabels= new StringSet();
			    //----------------------------------------------------
			    // push
			    //----------------------------------------------------
			    public void push(VSet vsNew, String sLabel)
			      { vVSets.addElement(vsNew);
				ssLabels.addMulti(sLabel);
			      }
			    //----------------------------------------------------
			    // pop
			    //----------------------------------------------------
			    // Removes entries from the top down to and including
			    // the first one labeled "sLabel", returning its set.
			    public VSet pop(String sLabel)
			      { for (int iLabel = ssLabels.size(); iLabel-->0; )
				  { String sLabelAt = ssLabels.elementAt(iLabel);
				    ssLabels.remove(iLabel);
				    VSet vsFound = elementAt(iLabel);
				    vVSets.removeElementAt(iLabel);
				    if (sLabel.equals(sLabelAt))
				      return vsFound;
				  }
				// No entry matched; by now the whole stack has been emptied.
				DebugX.fail();
				return null;
			      }
			    //----------------------------------------------------
			    // stack-level operations
			    //----------------------------------------------------
			    public VSet elementAt(int iIndex)
			      { return (VSet)vVSets.elementAt(iIndex);
			      }
			  }

    //------------------------------------------------------------------------
    // Construction
    //------------------------------------------------------------------------

    // VSStream (also see subclass read methods)
    //
    // Construct a VSStream as a stream for reading or writing the given vset.
    //
    // Parameter:
    //  vs	The VSet to read or write.
    //
    public VSStream(VSet vs)
      { this.vs = vs;
      }

    //------------------------------------------------------------------------
    // current-subset retrieval
    //------------------------------------------------------------------------

    // getKVSet
    // getXVSet
    //
		// Get the current subset, assumed to be of type KVSet or XVSet
    // respectively.
    //
    // Returns:
    //  Current subset of appropriate type.
    //
    public KVSet getKVSet()
      { DebugX.assertx(vs instanceof KVSet); return (KVSet)vs;
      }

    public XVSet getXVSet()
      { DebugX.assertx(vs instanceof XVSet); return (XVSet)vs;
      }

    // getVSet
    //
    // Get the current subset as a VSet.
    //
    public VSet getVSet()
      { return vs;
      }

    //------------------------------------------------------------------------
    // current-subset stack operations
    //------------------------------------------------------------------------

    // push
    //
    // For the sake of subclasses, saves current subset on the stack.
    //
    // Parameters:
    //  vsNew	The new current subset.
    //  sLabel	A label value with which to associate the subset pushed.
    //
    public void push(VSet vsNew, String sLabel)
      { kss.push(vs, sLabel);
	// The stack holds the previous current subset, not vsNew, so pop restores the parent. The root
	// set is never on the stack.
	vs = vsNew;
      }

    // pop
    //
    // Undoes the effect of the most recent "push" whose "sLabel" value matches
    // "sLabel".
    //
    // Parameter:
    //  sLabel	Value of "sLabel" passed with the "push" we are undoing.
    //
    public void pop(String sLabel)
      { vs = kss.pop(sLabel);
      }

    //------------------------------------------------------------------------
    // Data
    //------------------------------------------------------------------------

    // vs
    //
    // The current subset.
    //
		protected VSet vs;
  }
