package server;

//----------------------------------------------------------------------------
// VSInputStream
//----------------------------------------------------------------------------

// Interface for reading values from a VSet.  A default value may always be
// provided to be returned when no value for the desired key exists.
//
public class VSInputStream extends VSStream
  {
    //------------------------------------------------------------------------
    // Construction
    //------------------------------------------------------------------------

    // VSInputStream (also see subclass read methods)
    //
    // Construct a VSInputStream to read values from the given vset.
    //
    // Parameter:
    //  vs	The VSet to read from.
    //
    public VSInputStream(VSet vs)
      { super(vs);
      }

    //------------------------------------------------------------------------
    // changing the current subset
    //------------------------------------------------------------------------

    // readSet
    // readSetX
    //
    // Make a new current subset with this stream's "push" method.
    //
    // If the existing current subset is of type KVSet, the new subset is the
    // subset given by key "sKey".
    //
    // If the existing current subset is of type XVSet, the new subset is the
    // KVSet at index "iKey".
    //
    // The methods without "sLabel" use a label value of "".
    //
    // Parameters:
    //  sKey	The key of the desired subset.
    //  sLabel	A label value to push onto the subset stack.
    //  iKey	The index of the desired subset.
    //
    // Returns:
    //  Return value of "readSet(sKey)" or "readSetX(sKey)" is true if the
    //  desired subset exists, and false otherwise.
    //
    // Exceptions:
    //  DLException  The subset found is not of the expected type.
    //

    public void readSet(int iKey)
      throws DLException
      { readSet(iKey, "");
      }

    /**
     * No type check is done on the element pushed, unlike readSet(String). getXVSet asserts that
     * the current subset is indexed.
     */
    public void readSet(int iKey, String sLabel)
      throws DLException
      { push(getXVSet().getKVSet(iKey), sLabel);
      }

    public boolean readSet(String sKey)
      throws DLException
      { VSet vsRead = getKVSet().get(sKey, (VSet)null);
	// An absent key pushes nothing. Callers must call endReadSet only when this returns true.
	if (vsRead==null)
	  return false;
	// An indexed set under this key is rejected. error throws, so push is never reached with the
	// wrong kind.
	if (vsRead.isIndexed())
	  error(sKey, Text.format
			("T.A key-value set must be provided for %1", sKey));
	// Pushed with label "" so that the no-argument endReadSet matches it.
	push(vsRead, "");
	return true;
      }

    public boolean readSetX(String sKey)
      throws DLException
      { VSet vsRead = getKVSet().get(sKey, (VSet)null);
	if (vsRead==null)
	  return false;
	// The mirror of readSet: only an indexed set is accepted here.
	if (!vsRead.isIndexed())
	  error(sKey, Text.format
			("T.An indexed value set must be provided for %1", sKey));
	push(vsRead, "");
	return true;
      }

    // endReadSet
    //
    // Return to the subset preceding the matching "readSet".
    //
    // Parameters:
    //  sLabel	Value of "sLabel" passed with the corresponding "readSet".
    //
    public void endReadSet()
      { endReadSet("");
      }

    /**
     * Pops down to the most recent push carrying sLabel, discarding any pushes above it.
     */
    public void endReadSet(String sLabel)
      { pop(sLabel);
      }

    // size
    //
    // Return the size (number of elements) of the current subset.
    //
    // Returns:
    //  Desired size.
    //
    public int size()
      { return vs.size();
      }

    //------------------------------------------------------------------------
    // reading values
    //------------------------------------------------------------------------

    // The "read" methods (and their flavors) are used to read values from the
    // current subset.
    //
    // If the current subset is of type KVSet, a string key must be specified.
    //
    // If the current subset is of type XVSet, an index must be specified.
    //
    // Parameters:
    //  sKey	  The key of the value to read.
    //  iKey	  The index of the value to read.
    //  sDefault  The value to return if the desired value does not exist.
    //  iDefault
    //  lDefault
    //  dDefault
    //  daDefault
    //  bDefault
    //  ssDefault
    //  saOptions A string array used as an enumeration to decode the value.
    //
    // Returns:
    //  Desired value, or the default value.
    //

    public String read(String sKey, String sDefault)
      throws DLException
      { return getKVSet().get(sKey, sDefault);
      }

    public int read(String sKey, int iDefault)
      throws DLException
      { return getKVSet().get(sKey, iDefault);
      }

    public long read(String sKey, long lDefault)
      throws DLException
      { return getKVSet().get(sKey, lDefault);
      }

    public double read(String sKey, double dDefault)
      throws DLException
      { return getKVSet().get(sKey, dDefault);
      }

    public long[] read(String sKey, String[] saDefaultKeys, long[] daDefault)
      throws DLException
      { return getKVSet().get(sKey, saDefaultKeys, daDefault);
      }

    public boolean read(String sKey, boolean bDefault)
      throws DLException
      { return getKVSet().get(sKey, bDefault);
      }

    public StringSet read(String sKey, StringSet ssDefault)
      throws DLException
      { // ssDefault may be null
	// The default is copied so the caller's set is not handed out as the result. A null default
	// passes through, letting callers detect an absent key.
	return getKVSet().get(sKey, (ssDefault==null)?ssDefault:ssDefault.copy());
      }



    public String readText(String sKey, String sDefault)
      throws DLException
      { return getKVSet().getText(sKey, sDefault);
      }

    /**
     * Dates are plain longs, the same encoding writeDate uses.
     */
    public long readDate(String sKey, long iDefault)
      throws DLException
      { return (read(sKey, iDefault));
      }

    public String readFingerPrint(String sKey, String sDefault)
      throws DLException
      { return getKVSet().getFingerPrint(sKey, sDefault);
      }

    public String readEncrypted(String sKey, String sDefault)
      throws DLException
      { return getKVSet().getEncrypted(sKey, sDefault);
      }

    public String readFingerPrint
      (String sKeyOld, String sKeyNew, String sDefault)
      throws DLException
      { return getKVSet().getFingerPrint(sKeyOld, sKeyNew, sDefault);
      }

    public String
      readEncrypted(String sKeyOld, String sKeyNew, String sDefault)
      throws DLException
      { return getKVSet().getEncrypted(sKeyOld, sKeyNew, sDefault);
      }

    public int read(String sKey, String[] saOptions, int iDefault)
      throws DLException
      { return getKVSet().get(sKey, saOptions, iDefault);
      }

    public int read(String[] saBitDefaultKeys, int iDefault)
      throws DLException
      { return getKVSet().get(saBitDefaultKeys, iDefault);
      }

    public int readBitVector(String sKey, String[] saDefaultKeys, int iDefault)
      throws DLException
      { if (!readSet(sKey)) return iDefault;
        // The bit keys are read inside the pushed subset, and endReadSet restores the caller's
        // subset before returning. An absent subset returns iDefault without any push.
        int iValue = read(saDefaultKeys, iDefault);
        endReadSet();
        return iValue;
      }

    public long read(String[] saBitDefaultKeys, long iDefault)
      throws DLException
      { return getKVSet().get(saBitDefaultKeys, iDefault);
      }

    public long readBitVector(String sKey, String[] saDefaultKeys, long iDefault)
      throws DLException
      { if (!readSet(sKey)) return iDefault;
        long iValue = read(saDefaultKeys, iDefault);
        endReadSet();
        return iValue;
      }

    public String readString(int iKey)
      throws DLException
      { return getXVSet().getString(iKey);
      }

    //------------------------------------------------------------------------
    // Miscellaneous
    //------------------------------------------------------------------------

    // error
    //
    // Throw an appropriate DLException for a value-decoding error found when
    // reading from the current subset.  May be overridden by a derived class.
    //
    // Parameters:
    //  sKey	The string key of the value being decoded.
    //  kv	The entry of the value being decoded.
    //  sError	A description of the problem found.
    //
    // Exceptions:
    //  DLException  This method always terminates by throwing a DLException
    //               describing the error.
    //
    protected void error(String sKey, String sError)
      throws DLException
      { if (getKVSet().find(sKey)!=null)
	  error(getKVSet().find(sKey), sError);
	else
	  error(sError);
      }

    /**
     * All decoding errors from this stream carry result code 28.
     */
    protected void error(String sError)
      throws DLException
      { throw new DLException(sError, 28);
      }

    protected void error(KV kv, String sError)
      throws DLException
      { throw new DLException(kv, sError, 28);
      }

  }
