package server;

//----------------------------------------------------------------------------
// VSDataInputStream
//----------------------------------------------------------------------------

// Interface for reading values from a VSet and performing data format
// validation checks on the values read.
//
public class VSDataInputStream extends VSInputStream
  {
    //------------------------------------------------------------------------
    // Construction
    //------------------------------------------------------------------------

    // VSDataInputStream (also see read and its flavors in super class)
    //
    // Construct a VSDataInputStream to read values from the given vs.
    //
    // Parameter:
    //  vs	The VSet to read from.
    //
    public VSDataInputStream(VSet vs)
      { super(vs);
      }

    //------------------------------------------------------------------------
    // reading values with data format validation
    //------------------------------------------------------------------------

    // read
    // readLoginName
    // readName
    // readNames
    // readIdentPhrase
    // readDescription
    // readPhoneNo
    // readEMailAddr
    // readOrdinaryUserName
    // readOrdinaryUserNames
    // readBuddyName
    // readNickName
    // readUserName
    // readGroupName
    // readGroupNames
    // readDepartmentNames
    // readLocationName
    // readLocationNames
    // readDeviceName
    // readSiteName
    // readMemberName
    // readMemberNames
    // readScreeningNames
    // readForwardingName
    //
    // Read the key "sKey" from the current subset, and perform data format
    // validation on the value read, throwing the appropriate exception should
    // any problem be found.
    //
    // Parameters:
    //  sKey		The key to read.
    //  sDefault	The default value to return if no value is found.
    //  ssDefault
    //  maDefault
    //  masDefault
    //  bRequired	Set if a value is required to be present in the
    //			subset.  If true, an exception will be thrown if
    //			the value otherwise read is empty, unless the
    //			default value is nonempty.
    //
    // Returns:
    //  The value read.
    //
    // Exceptions:
    //  DLException	A problem was found with the value.
    //

    public String read(String sKey, String sDefault, boolean bRequired)
      throws DLException
      { String sValue = read(sKey, sDefault);
	// Only an empty string counts as missing here. An absent key already yields sDefault from
	// read, so this branch is reached by a present-but-empty value or by an empty default.
	if (bRequired && sValue.equals(""))
	  { if (!sDefault.equals("")) return sDefault;
	    // error always throws, so control never reaches the return below with a missing required
	    // value.
	    error(sKey,Text.format("T.A non-blank value must be provided for %1",
				   sKey));
	  }
	return sValue;
      }

    public String readLoginName(String sKey, String sDefault, boolean bRequired)
      throws DLException
      { String sLogin = read(sKey, sDefault, bRequired);
	StringBuffer sb = new StringBuffer();
	// An empty login name skips format validation entirely. Whether it is allowed is decided only
	// by bRequired in read above.
	if (!sLogin.equals("") && !Entity.isValidLoginName(sLogin, sb))
	  { error(sKey, sb.toString());
	  }
	return sLogin;
      }

    /**
     * sKeyA wins whenever it is present at all, even with an empty value. sKeyB is consulted only
     * when sKeyA is absent. The default and bRequired apply to whichever key is chosen.
     */
    public String readLoginName(String sKeyA, String sKeyB, String sDefault,
				boolean bRequired)
      throws DLException
      { if (read(sKeyA,(String)null)!=null)
	  return readLoginName(sKeyA, sDefault, bRequired);
	else
	  return readLoginName(sKeyB, sDefault, bRequired);
      }

    public String readName(String sKey, String sDefault, boolean bRequired)
      throws DLException
      { String sName = read(sKey, sDefault, bRequired);
	StringBuffer sb = new StringBuffer();
	// Unlike readLoginName, the name is validated even when empty, so Entity.isValidName decides
	// whether "" is acceptable.
	if (!Entity.isValidName(sName, sb))
	  { error(sKey, sb.toString());
	  }
	return sName;
      }

    public StringSet readNames(String sKey, StringSet ssDefault)
      throws DLException
      { StringSet ssNames = read(sKey, ssDefault);
	StringBuffer sb = new StringBuffer();
	// The first invalid element throws, so later elements are not checked. An empty set passes
	// unchanged.
	for (int i=0;i<ssNames.size();i++)
	  if (!Entity.isValidName(ssNames.elementAt(i), sb))
	    { error(sKey, sb.toString());
	    }
	return ssNames;
      }

    public String readIdentPhrase(String sKey, String sDefault)
      throws DLException
      { String sName = read(sKey, sDefault);
	StringBuffer sb = new StringBuffer();
	// No bRequired flavor exists; emptiness is left to Entity.isValidIdentPhrase.
	if (!Entity.isValidIdentPhrase(sName, sb))
	  { error(sKey, sb.toString());
	  }
	return sName;
      }

    public String readDescription(String sKey, String sDefault)
      throws DLException
      { String sDescription = read(sKey, sDefault);
	StringBuffer sb = new StringBuffer();
	if (!Entity.isValidDescription(sDescription, sb))
	  { error(sKey, sb.toString());
	  }
	return sDescription;
      }

    public String readPhoneNo(String sKey, String sDefault)
      throws DLException
      { return readPhoneNo(sKey, sDefault, false);
      }

    public String readPhoneNo(String sKey, String sDefault, boolean bRequired)
      throws DLException
      { String sPhoneNo = read(sKey, sDefault, bRequired);
	StringBuffer sb = new StringBuffer();
	// Validation runs on the empty string too when the value is optional, so Entity.isValidPhoneNo
	// must accept "" for optional reads to succeed.
	if (!Entity.isValidPhoneNo(sPhoneNo, sb))
	  { error(sKey, sb.toString());
	  }
	return sPhoneNo;
      }

    public String readEMailAddr(String sKey, String sDefault)
      throws DLException
      { String sEMail = read(sKey, sDefault);
	StringBuffer sb = new StringBuffer();
	if (!Entity.isValidEMailAddr(sEMail, sb))
	  { error(sKey, sb.toString());
	  }
	return sEMail;
      }

    public MACAddr read(String sKey, MACAddr maDefault, boolean bRequired)
      throws DLException
      { MACAddr ma = read(sKey, maDefault);
	// A null address counts as missing. A non-null default is then returned in its place,
	// mirroring the String flavor of read above.
	if (bRequired && ma.isNull())
	  { if (!maDefault.isNull()) return maDefault;
	    error
	      (sKey, Text.format
		     ("T.A non-blank MAC address must be provided for %1",
		      sKey));
	  }
	return ma;
      }

    public MACAddr read(String sKey, MACAddr maDefault)
      throws DLException
      { String sMACAddr = read(sKey, (String)null);
	// An absent key returns maDefault as given, without parsing. Only a present value goes through
	// checkMACAddr.
	return (sMACAddr==null)?maDefault:checkMACAddr(sKey, sMACAddr);
      }

    public MACAddrSet read(String sKey, MACAddrSet masDefault)
      throws DLException
      { StringSet ssMACAddrs = read(sKey, (StringSet)null);
	// An absent key returns a copy of the default, so callers that modify the result do not alter
	// the default. A null default stays null.
	if (ssMACAddrs==null)
	  { return (masDefault==null)?null:masDefault.copy();
	  }
	else
	  { MACAddrSet mas = new MACAddrSet();
	    // Elements are parsed in order, and one unparseable entry throws for the whole set.
	    for (int i=0;i<ssMACAddrs.size();i++)
	      mas.addMulti(checkMACAddr(sKey, ssMACAddrs.elementAt(i)));
	    return mas;
	  }
      }

    private MACAddr checkMACAddr(String sKey, String sMACAddr)
      throws DLException
      { MACAddr ma = MACAddr.fromHexString(sMACAddr);
	// fromHexString reporting null is treated as an invalid address. error throws, so the return
	// is reached only with a parsed value.
	if (ma==null)
	  { error(sKey, Text.format("T.Invalid MAC Address: %1", sMACAddr));
	  }
	return ma;
      }

    public String readOrdinaryUserName(String sKey, String sDefault)
      throws DLException
      { return readOrdinaryUserName(sKey, sDefault, false);
      }

    /**
     * The read happens first, so a missing required value fails before any subtype check.
     */
    public String readOrdinaryUserName(String sKey, String sDefault,
				       boolean bRequired)
      throws DLException
      { return checkEntitySubtype
		 (sKey,
		  read(sKey, sDefault, bRequired),
		  0);
      }

    /**
     * Every element must have subtype 0 under Entity.getSubtype; empty elements are skipped by
     * checkEntitySubtype.
     */
    public StringSet readOrdinaryUserNames(String sKey, StringSet ssDefault)
      throws DLException
      { return checkEntitySubtypes
		 (sKey,
		  read(sKey, ssDefault),
		  0);
      }

    /**
     * Buddy names are checked by Entity.getType, not by subtype, and accept types 2 and 3.
     */
    public String readBuddyName(String sKey, String sDefault, boolean bRequired)
      throws DLException
      { return checkBuddyType(sKey, read(sKey, sDefault, bRequired));
      }

    public String readNickName(String sKey, String sDefault, boolean bRequired)
      throws DLException
      { String sName = read(sKey, sDefault, bRequired);
	StringBuffer sb = new StringBuffer();
	if (!Entity.isValidNickName(sName, sb))
	  { error(sKey, sb.toString());
	  }
	return sName;
      }

    public String readUserName(String sKey, String sDefault, boolean bRequired)
      throws DLException
      { return checkEntityType
		 (sKey, read(sKey, sDefault, bRequired), 3);
      }

    public String readGroupName(String sKey, String sDefault, boolean bRequired)
      throws DLException
      { return checkEntityType
		 (sKey, read(sKey, sDefault, bRequired), 2);
      }

    public StringSet readGroupNames(String sKey, StringSet ssDefault)
      throws DLException
      { return checkEntityTypes
		 (sKey, read(sKey, ssDefault), 2);
      }

    /**
     * Uses the same type code, 2, as readGroupNames, so both accept exactly the same names.
     */
    public StringSet readDepartmentNames(String sKey, StringSet ssDefault)
      throws DLException
      { return checkEntityTypes
		 (sKey, read(sKey, ssDefault), 2);
      }

    public String readLocationName(String sKey, String sDefault,
				   boolean bRequired)
      throws DLException
      { return checkEntityType
		 (sKey, read(sKey, sDefault, bRequired), 4);
      }

    public String readDeviceName(String sKey, String sDefault,
				   boolean bRequired)
      throws DLException
      { return checkEntityType
		 (sKey, read(sKey, sDefault, bRequired), 5);
      }

    /**
     * Returned without any validation, unlike the other readers here.
     */
    public String readDeviceStatus(String sKey, String sDefault)
      throws DLException
      { return read(sKey, sDefault);
      }

    public StringSet readLocationNames(String sKey, StringSet ssDefault)
      throws DLException
      { return checkEntityTypes
		 (sKey, read(sKey, ssDefault), 4);
      }

    public String readSiteName(String sKey, String sDefault, boolean bRequired)
      throws DLException
      { return checkEntityType
		 (sKey, read(sKey, sDefault, bRequired), 1);
      }

    public String readMemberName(String sKey, String sDefault,
				 boolean bRequired)
      throws DLException
      { return checkMemberType
		 (sKey, read(sKey, sDefault, bRequired));
      }

    public StringSet readMemberNames(String sKey, StringSet ssDefault)
      throws DLException
      { return checkMemberTypes
		 (sKey, read(sKey, ssDefault));
      }

    public StringSet readScreeningNames(String sKey, StringSet ssDefault)
      throws DLException
      { return checkScreeningTypes
		 (sKey, read(sKey, ssDefault));
      }

    public String readForwardingName(String sKey, String sDefault,
				     boolean bRequired)
      throws DLException
      { return checkForwardingType
		 (sKey, read(sKey, sDefault, bRequired));
      }

    //------------------------------------------------------------------------
    // type-checking
    //------------------------------------------------------------------------

    // checkEntitySubtype
    // checkEntitySubtypes
    //
    // Do type-checking on an internal entity name or set thereof,
    // throwing the appropriate exception if the check fails.  Empty names
    // are not checked.
    //
    // Parameters:
    //  sKey	The key of the name or set thereof.
    //  sName or  The internal entity name or set thereof.
    //  ssNames
    //  iSubtype	The expected entity subtype.
    //
    // Returns:
    //  "sName" or "ssNames".
    //
    // Exceptions:
    //  DLException  "sName" or some member of "ssNames" has an incorrect
    //	             subtype.
    //

    protected String checkEntitySubtype
			(String sKey, String sName, int iSubtype)
      throws DLException
      { if (!sName.equals("") && Entity.getSubtype(sName)!=iSubtype)
	  { error(sKey,
		  Text.format
		    ("T.Invalid internal %1 name: %2",
		     Entity.getSubtypeName(iSubtype), sName));
	  }
	// Returned unchanged, so callers can chain the check around a read.
	return sName;
      }

    protected StringSet checkEntitySubtypes
			(String sKey, StringSet ssNames, int iSubtype)
      throws DLException
      { for (int i=0;i<ssNames.size();i++)
	  checkEntitySubtype(sKey, ssNames.elementAt(i), iSubtype);
	// Stops at the first mismatch, since checkEntitySubtype throws through error.
	return ssNames;
      }

    // checkEntityType
    // checkEntityTypes
    //
    // Do type-checking on an internal entity name or set thereof,
    // throwing the appropriate exception if the check fails.  Empty names
    // are not checked.
    //
    // Parameters:
    //  sKey	The key of the name or set thereof.
    //  sName or  The internal entity name or set thereof.
    //  ssNames
    //  iType	The expected entity type.
    //
    // Returns:
    //  "sName" or "ssNames".
    //
    // Exceptions:
    //  DLException  "sName" or some member of "ssNames" has an incorrect type.
    //

    protected String checkEntityType
			(String sKey, String sName, int iType)
      throws DLException
      { if (!sName.equals("") && Entity.getType(sName)!=iType)
	  { error(sKey,
		  Text.format
		    ("T.Invalid internal %1 name: %2",
		     Entity.getTypeName(iType), sName));
	  }
	return sName;
      }

    protected StringSet checkEntityTypes
			(String sKey, StringSet ssNames, int iType)
      throws DLException
      { for (int i=0;i<ssNames.size();i++)
	  checkEntityType(sKey, ssNames.elementAt(i), iType);
	return ssNames;
      }

    // checkBuddyType
    // checkMemberType
    // checkMemberTypes
    // checkScreeningType
    // checkScreeningTypes
    // checkForwardingType
    //
    // Do type-checking on an internal entity name or set thereof,
    // throwing the appropriate exception if the check fails.  Empty names
    // are not checked.
    //
    // Parameters:
    //  sKey	The key of the name or set thereof.
    //  sName or  The internal entity name or set thereof.
    //  ssNames
    //
    // Returns:
    //  "sName" or "ssNames".
    //
    // Exceptions:
    //  DLException  "sName" or some member of "ssNames" has an incorrect type.
    //

    protected String checkBuddyType
			(String sKey, String sName)
      throws DLException
      { if (!sName.equals(""))
	  { switch (Entity.getType(sName))
	      { case 2:
		case 3:
		  // Types 2 and 3 pass; every other type, including unrecognized ones, is rejected below.
		  break;
		default:
		  error(sKey,
			Text.format("T.Invalid internal buddy name: %1",sName));
		  break;
	      }
	  }
	return sName;
      }

    protected String checkMemberType
			(String sKey, String sName)
      throws DLException
      { if (!sName.equals(""))
	  { switch (Entity.getSubtype(sName))
	      { case 0:
		case 3:
		  // Subtypes 0 and 3 pass as group members.
		  break;
		default:
		  error(sKey,
			Text.format
			  ("T.Invalid internal group member name: %1", sName));
		  break;
	      }
	  }
	return sName;
      }

    protected StringSet checkMemberTypes
			(String sKey, StringSet ssNames)
      throws DLException
      { for (int i=0;i<ssNames.size();i++)
	  checkMemberType(sKey, ssNames.elementAt(i));
	return ssNames;
      }

    protected String checkScreeningType
			(String sKey, String sName)
      throws DLException
      { if (!sName.equals(""))
	  { switch (Entity.getSubtype(sName))
	      { case 0:
		case 2:
		// Accept and block lists allow subtypes 0, 2 and 3, one more than group members.
		case 3:
		  break;
		default:
		  error(sKey,
			Text.format
			  ("T.Invalid internal accept or block list name: %1",
			   sName));
		  break;
	      }
	  }
	return sName;
      }

    protected StringSet checkScreeningTypes
			(String sKey, StringSet ssNames)
      throws DLException
      { for (int i=0;i<ssNames.size();i++)
	  checkScreeningType(sKey, ssNames.elementAt(i));
	return ssNames;
      }

    protected String checkForwardingType
			(String sKey, String sName)
      throws DLException
      { if (!sName.equals(""))
	  { switch (Entity.getSubtype(sName))
	      { case 0:
		case 1:
		case 2:
		// Forwarding targets allow subtypes 0 through 3, the widest set checked in this class.
		case 3:
		  break;
		default:
		  error(sKey,
			Text.format
			  ("T.Invalid internal name of forwarding target: %1",
			   sName));
		  break;
	      }
	  }
	return sName;
      }

  }
