package server;

//----------------------------------------------------------------------------
// VSDataOutputStream
//----------------------------------------------------------------------------

// Interface for writing entity data values to a VSet.
//
public class VSDataOutputStream extends VSOutputStream
  {
    //------------------------------------------------------------------------
    // Construction
    //------------------------------------------------------------------------

    // VSDataOutputStream (also see write and its flavors in super class)
    //
    // Construct a VSDataOutputStream to write values to the given vs.
    //
    // Parameter:
    //  vs	The VSet to write to.
    //
    public VSDataOutputStream(VSet vs)
      { super(vs);
      }

    //------------------------------------------------------------------------
    // writing values with formatting
    //------------------------------------------------------------------------

    // write
    // writeDeviceStatus
    // writeEntityName
    // writeEntityNames
    //
    // Write a value to the key "sKey" of the current subset.  No data format
    // validation is performed by these methods.  MAC addresses are written
    // as hex strings.
    //
    // Parameters:
    //  sKey	The key under which to store the value.
    //  ma	The value to write.
    //  mas
    //  sStatus
    //  sName
    //  ssNames
    //

    public void write
		  (String sKey, MACAddr ma)
      { write(sKey, ma.toHexString());
      }

    /**
     * Each address is converted with toHexString in set order, matching what checkMACAddr parses
     * on read. An empty set writes an empty StringSet.
     */
    public void write
		  (String sKey, MACAddrSet mas)
      { StringSet ss = new StringSet();
	for (int i=0;i<mas.size();i++)
	  ss.addMulti(mas.elementAt(i).toHexString());
	write(sKey, ss);
      }

    /**
     * Written verbatim; readDeviceStatus likewise reads it back without validation.
     */
    public void writeDeviceStatus(String sKey, String sStatus)
      { write(sKey, sStatus);
      }

    /**
     * No type check is made on write; the input stream checks names when they are read back.
     */
    public void writeEntityName(String sKey, String sName)
      { write(sKey, sName);
      }

    public void writeEntityNames(String sKey, StringSet ssNames)
      { write(sKey, ssNames);
      }
  }
