package server;

//----------------------------------------------------------------------------
// VSOutputStream
//----------------------------------------------------------------------------

// Interface for writing values to a VSet.
//
public class VSOutputStream extends VSStream
  {
    //------------------------------------------------------------------------
    // Construction
    //------------------------------------------------------------------------

    // VSOutputStream (also see write and its flavors in super class)
    //
    // Construct a VSOutputStream to write values to the given vset.
    //
    // Parameter:
    //  vs	The VSet to write to.
    //
    public VSOutputStream(VSet vs)
      { super(vs);
      }

    //------------------------------------------------------------------------
    // writing values
    //------------------------------------------------------------------------

    // writeSet
    // writeSetX
    //
    // Make a new current subset with this stream's "push" method.
    //
    // If the existing current subset is of type KVSet, a new subset is
    // written with key "sKey".
    //
    // If the existing current subset is of type XVSet, a new KVSet is
    // appended to it.
    //
    // Parameters:
    //  sKey	The key of the new subset.
    //
    public void writeSet(String sKey)
      { KVSet kvsNew = new KVSet();
	// Attached under sKey before the push, so later writes go into the new subset until
	// endWriteSet.
	getKVSet().put(sKey, kvsNew);
	push(kvsNew, "");
      }

    public void writeSetX(String sKey)
      { XVSet xvsNew = new XVSet();
	// Same as writeSet, but the new subset is indexed, so later writes must use the index-based
	// flavors.
	getKVSet().put(sKey, xvsNew);
	push(xvsNew, "");
      }

    public void writeSet()
    { KVSet kvsNew = new KVSet();
      // Appends a new keyed subset to the current indexed set. getXVSet asserts that the current
      // subset is indexed.
      getXVSet().put(kvsNew);
			push(kvsNew, "");
		}

    // endWriteSet
    //
    // Return to the subset preceding the most recent "writeSet".
    //
    public void endWriteSet()
    { pop("");
		}


    // The "write" methods (and their flavors) write values to the current
    // subset:
    //
    // If writing to a subset of type KVSet, the value is stored under a
    // string key.
    //
    // If writing to a subset of type XVSet, the value is appended.
    //
    // Parameters:
    //  sKey	The string key under which to store the value.
    //  sValue	The value to write.
    //  iValue
    //  dValue
    //  daValue
    //  bValue
    //  ss
    //  vsWrite
    //  saOptions A string array used as an enumeration to encode value.
    //  iLine	  The line number to write to the subset.
    //

    public void write(String sKey, String sValue)
      { getKVSet().put(sKey, sValue);
      }

    /**
     * iLine is stored alongside the value.
     */
    public void write(String sKey, String sValue, int iLine)
      { getKVSet().put(sKey, sValue, iLine);
      }

    public void write(String sKey, int iValue)
      { getKVSet().put(sKey, iValue);
      }

    public void write(String sKey, int iValue, int iLine)
      { getKVSet().put(sKey, iValue, iLine);
      }

    public void write(String sKey, long iValue)
      { getKVSet().put(sKey, iValue);
      }

    public void write(String sKey, double dValue)
      { getKVSet().put(sKey, dValue);
      }

    public void write(String sKey, String[] l1dVariantKeys, long[] daValue)
      { getKVSet().put(sKey, l1dVariantKeys, daValue);
      }

    public void write(String sKey, boolean bValue)
      { getKVSet().put(sKey, bValue);
      }

    public void write(String sKey, StringSet ss)
      { getKVSet().put(sKey, ss);
      }

    public void write(String sKey, StringSet ss, int iLine)
      { getKVSet().put(sKey, ss, iLine);
      }

    public void writeText(String sKey, String sValue)
      { getKVSet().putText(sKey, sValue);
      }

    /**
     * Stored as a plain long, which readDate reads back.
     */
    public void writeDate(String sKey, long iTime)
      { write(sKey, iTime);
      }

    public void writeFingerPrint(String sKey, String sValue)
      { getKVSet().putFingerPrint(sKey, sValue);
      }

    public void writeEncrypted(String sKey, String sDefault)
      { getKVSet().putEncrypted(sKey, sDefault);
      }

    /**
     * Appends without a key, so the current subset must be indexed.
     */
    public void write(String sValue)
      { getXVSet().put(sValue);
      }

    public void write(String sKey, String[] saOptions, int iOption)
      { getKVSet().put(sKey, saOptions, iOption);
      }

    public void write(String[] l1IfSetCaseVariantKeys, int iBitMask)
      { getKVSet().put(l1IfSetCaseVariantKeys, iBitMask);
      }

    public void write(String[] l1IfSetCaseVariantKeys, long iBitMask)
      { getKVSet().put(l1IfSetCaseVariantKeys, iBitMask);
      }

    // Writes the bit mask into a new subset under "sKey".
    public void write(String sKey,
		      String[] l1IfSetCaseVariantKeys, long iBitMask)
      { writeSet(sKey);
	// The bits go into their own subset, matching the layout readBitVector expects.
	write(l1IfSetCaseVariantKeys, iBitMask);
	endWriteSet();
      }

    public void write(String sKey, VSet vsWrite)
      { getKVSet().put(sKey, vsWrite);
      }

  }
